package model;

/**
 * A consumer identity sent to the monitoring service: its subject (the consumer id, may be null
 * for a guest) and issuer.
 */
public class Identity {

    private final String subject;
    private final String issuer;

    public Identity(String subject, String issuer) {
        this.subject = subject;
        this.issuer = issuer;
    }

    public String subject() {
        return subject;
    }

    public String issuer() {
        return issuer;
    }
}
