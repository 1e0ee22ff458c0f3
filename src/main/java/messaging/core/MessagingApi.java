package messaging.core;

import sharing.FileSharingRequest;

/**
 * The messaging operations MessagingController offers to callers that only need the connection
 * check and file sending.
 */
public interface MessagingApi {

    boolean isConnectionOpen(String brandId);

    ActionResult sendFileMessage(String targetId, String brandId, FileSharingRequest fileSharingRequest);
}
