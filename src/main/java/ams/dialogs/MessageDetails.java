package ams.dialogs;

/**
 * The details of a voice message a row shows: its file (path at the files service and row id)
 * and its audio (length in ms, -1 when not known, and local path).
 */
public class MessageDetails {

    private final FileInfo file;
    private final AudioInfo audio;

    public MessageDetails(FileRecord record) {
        this.file = new FileInfo(record.getSwiftPath(), record.getRowId());
        this.audio = new AudioInfo(-1, record.getLocalUrl());
    }

    public FileInfo getFile() {
        return file;
    }

    public AudioInfo getAudio() {
        return audio;
    }

    public static class FileInfo {
        private final String uri;
        private final long rowId;

        FileInfo(String uri, long rowId) {
            this.uri = uri;
            this.rowId = rowId;
        }

        public String getUri() {
            return uri;
        }

        public long getRowId() {
            return rowId;
        }
    }

    public static class AudioInfo {
        private final long durationMs;
        private final String path;

        AudioInfo(long durationMs, String path) {
            this.durationMs = durationMs;
            this.path = path;
        }

        public long getDurationMs() {
            return durationMs;
        }

        public String getPath() {
            return path;
        }
    }
}
