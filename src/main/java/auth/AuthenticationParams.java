package auth;

import java.util.List;

import ams.dialogs.Account;

/**
 * How a brand's consumer authenticates: the kind of authentication and, for AUTH, the host app's
 * access token. The account key, accounts and connectors come with the brand's account data.
 */
public class AuthenticationParams {

    private final AuthType authType;
    private String accessToken;
    private String accountKey;
    private List<Account> accounts;
    private List<String> connectors;
    private String domain;

    public AuthenticationParams(AuthType authType) {
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    /**
     * The host app's authentication domain, matched against the connectors' issuer names.
     */
    public String getDomain() {
        return domain;
    }

    public List<String> getConnectors() {
        return connectors;
    }
}
