package ams.dialogs;

import app.task.TaskCallback;
import telemetry.Span;

/**
 * Socket openings in progress.
 */
public final class SocketRegistry {

    private SocketRegistry() {
    }

    /**
     * One opening of a brand's socket: who waits for it and the telemetry span measuring it.
     */
    public static class SocketRecord {

        private final String brandId;
        private volatile TaskCallback callback;
        private volatile Span span;

        public SocketRecord(String brandId) {
            this.brandId = brandId;
        }

        public String getBrandId() {
            return brandId;
        }

        public TaskCallback getCallback() {
            return callback;
        }

        public void setCallback(TaskCallback callback) {
            this.callback = callback;
        }

        public Span getSpan() {
            return span;
        }

        public void setSpan(Span span) {
            this.span = span;
        }
    }
}
