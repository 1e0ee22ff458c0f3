package requests;

import ams.dialogs.Account;

import java.util.List;

import network.HttpRequest;

import telemetry.RequestType;

/**
 * An HTTPS DELETE of pending proactive messages; the callback receives the reply body as text.
 */
public class DeleteProactiveRequest extends HttpRequest {

    /**
     * The accounts the messages were fetched for.
     */
    private List<Account> accountList;

    public DeleteProactiveRequest(String url, RequestType requestType) {
        super(url, requestType);
    }

    public void setAccountList(List<Account> accountList) {
        this.accountList = accountList;
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }
}
