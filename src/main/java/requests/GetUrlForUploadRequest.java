/*
 * Requests an upload URL for a file of a given name and size. The body is a GetUploadUrl, and the
 * base class reports the returned URL data or a failure message to the callback.
 */
package requests;

import protocol.GetUploadUrl;

import callbacks.RequestCallback;

import messaging.core.MessagingController;

public class GetUrlForUploadRequest extends BaseUrlRequest {

    private int fileSize;
    private String fileName;

    public GetUrlForUploadRequest(MessagingController messagingController, String brandId, int fileSize, String fileName, RequestCallback callback) {
        super(messagingController, brandId, callback);
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    @Override
    protected String buildBody() {
        // GetUploadUrl takes the name first and the size second.
        return new GetUploadUrl(fileName, fileSize).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "GetUrlForUploadRequest";
    }
}
