/*
 * Downloads a file over HTTPS as raw bytes and passes them to the supplied callback. execute
 * builds the URI from basePath plus fileName and lets the Authenticator modify the builder. It
 * then enqueues a ByteArrayRequest whose callback reads the whole response body into memory.
 * Transport errors and read failures both reach the caller's onError, and success delivers a
 * byte[].
 */
package app.requests;

import android.net.Uri;

import core.ChatCallback;
import infra.Command;
import network.RequestManager;
import logging.Logger;
import network.ByteArrayRequest;
import protocol.Authenticator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

public class DownloadFileRequest implements Command {

    private String fileName;
    private Authenticator authenticator;
    private ChatCallback callback;
    private String basePath;
    private List headers;

    public DownloadFileRequest(String basePath, String fileName, Authenticator authenticator, List headers, ChatCallback callback) {
        super();
        this.fileName = fileName;
        this.authenticator = authenticator;
        this.callback = callback;
        this.basePath = basePath;
        this.headers = headers;
    }

    @Override
    public void execute() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.path(basePath + fileName);
        // The authenticator works on the builder before build(), so anything it sets ends up in
        // the final URL.
        authenticator.authenticate(uriBuilder);
        ByteArrayRequest request = new ByteArrayRequest(uriBuilder.build().toString());
        request.setTimeout(30000);
        request.setHeaders(headers);

        Logger.instance.debug("DownloadFileRequest", "Downloading file from swift...");

        request.setCallback(new ChatCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((Response) result);
            }

            @Override
            public void onError(Throwable error) {
                onFailure((Exception) error);
            }

            public void onFailure(Exception error) {
                callback.onError(error);
            }

            public void handleResponse(Response response) {

                InputStream input = response.body().byteStream();

                try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    Logger.instance.debug("DownloadFileRequest", "Downloading file from swift....  ");

                    // Reads in 16 KiB chunks until read returns -1. For example, a 40 KiB body
                    // takes reads of 16, 16 and 8 KiB before end of stream.
                    byte[] buffer = new byte[16 * 1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    bos.flush();
                    byte[] byteArray = bos.toByteArray();
                    Logger.instance.debug("DownloadFileRequest", "Downloading file from swift - byteArray.length  = " + byteArray.length);

                    callback.onSuccess(byteArray);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });

        RequestManager.enqueue(request);
    }
}
