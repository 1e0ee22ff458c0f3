/*
 * Requests a download URL for a stored file. The body is a GetDownloadUrl built from the file key,
 * and the base class reports the result or a failure message to the callback.
 */
package requests;

import protocol.GetDownloadUrl;

import callbacks.RequestCallback;

import messaging.core.MessagingController;

public class GetUrlForDownloadRequest extends BaseUrlRequest {

    private String fileKey;

    public GetUrlForDownloadRequest(MessagingController messagingController, String brandId, String fileKey, RequestCallback callback) {
        super(messagingController, brandId, callback);
        this.fileKey = fileKey;
    }

    @Override
    protected String buildBody() {
        return new GetDownloadUrl(fileKey).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "GetUrlForDownloadRequest";
    }
}
