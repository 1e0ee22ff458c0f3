package protocol;

import connection.Brand;

import handlers.ResponseHandler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request sent over the socket. Its frame carries a request id (see Frames) that the server's
 * reply repeats, so connection.ConnectionManager can hand the reply to this request's handler.
 */
public abstract class BaseRequest {

    /**
     * Ids count up from the start time, so they stay unique across app starts (some callers keep
     * them as row ids).
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long requestId = NEXT_ID.incrementAndGet();
    private final String brandId;
    private ResponseHandler responseHandler;

    protected BaseRequest(String brandId) {
        this.brandId = brandId;
    }

    protected BaseRequest(Brand brand) {
        this(brand.getId());
    }

    public long getRequestId() {
        return requestId;
    }

    public String getBrandId() {
        return brandId;
    }

    /**
     * The frame to send (built with Frames.request and this request's id).
     */
    protected abstract String buildBody();

    /**
     * A name for logs.
     */
    protected abstract String getName();

    protected abstract ResponseHandler createResponseHandler();

    public final String getFrame() {
        return buildBody();
    }

    public final String getRequestName() {
        return getName();
    }

    /**
     * The handler for this request's replies, created once.
     */
    public final synchronized ResponseHandler getReplyHandler() {
        if (responseHandler == null) {
            responseHandler = createResponseHandler();
        }
        return responseHandler;
    }
}
