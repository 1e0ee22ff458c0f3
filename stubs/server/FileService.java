// Stands in for the messaging server's file service (upload and download URLs, the stored files), served by MessagingServer.
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

/**
 * Gives out upload URLs (a new path under /files/ per file), keeps the bytes PUT to such a path and
 * serves them back by GET; a download URL is asked for a path it has. When told to refuse
 * uploads, a PUT is answered 403 and nothing is kept.
 */
public class FileService {

    /**
     * Path to bytes; a path given out for upload and not yet used maps to null.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private boolean refuseUploads;

    /**
     * While true, uploads are refused.
     */
    public synchronized void setRefuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /**
     * The bytes stored at the path, or null.
     */
    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /**
     * The paths of the stored files, in no order.
     */
    public synchronized Set<String> storedPaths() {
        Set<String> stored = new HashSet<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getValue() != null) {
                stored.add(file.getKey());
            }
        }
        return stored;
    }

    /**
     * A new path for a file of this name, where it may be uploaded once.
     */
    public synchronized String uploadPath(String fileName) {
        String path = "/files/" + UUID.randomUUID() + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, null);
        return path;
    }

    /**
     * Stores a file at a new path (a file that the agent sends) and returns the path.
     */
    public synchronized String store(String fileName, byte[] bytes) {
        String path = uploadPath(fileName);
        files.put(path, bytes);
        return path;
    }

    /**
     * The path to download a stored file from, or null when there is no file there.
     */
    public synchronized String downloadPath(String path) {
        return files.get(path) != null ? path : null;
    }

    /**
     * Answers an upload (PUT) or a download (GET) at a path under /files/, or null for other
     * requests.
     */
    synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (!path.startsWith("/files/") || !files.containsKey(path)) {
            return null;
        }
        if (request.getMethod().equals("PUT")) {
            if (refuseUploads || files.get(path) != null) {
                return new MockResponse().setResponseCode(403).setBody("upload refused");
            }
            files.put(path, request.getBody().readByteArray());
            return new MockResponse().setResponseCode(201);
        }
        byte[] bytes = files.get(path);
        if (!request.getMethod().equals("GET") || bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setResponseCode(200).setBody(new Buffer().write(bytes));
    }
}
