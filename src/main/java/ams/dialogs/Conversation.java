/*
 * Holds one conversation's state, built from a placeholder, from a ConversationData, or from a
 * conversations-table row, and exposes it through getters and setters. Enum columns are stored by
 * ordinal, so out-of-range values leave the field at its default. Each conversation owns a
 * TimeTracker that collects response-time entries per target. close() on the tracker finishes the
 * open entries and refuses new ones, while cancel and clear drop entries.
 */
package ams.dialogs;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.ConversationCloseReason;
import model.ConversationState;
import model.Csat;
import model.TtrType;

/**
 * State of one conversation of a brand, as kept in memory and in the conversations table.
 */
public class Conversation {

    private String conversationId;
    private String brandId;
    private String targetId;
    private ConversationState state;
    /**
     * NORMAL unless a source gives a kind or a valid ordinal.
     */
    private TtrType ttrType = TtrType.NORMAL;
    private long requestId = -1;
    private ConversationCloseReason closeReason;
    private long startTimestamp;
    /**
     * -1 until the conversation ends, so getLastUpdateTime falls back to the start time.
     */
    private long endTimestamp = -1;
    private int unreadCount;
    private Csat.Status csatStatus = Csat.Status.NOT_SHOWN;
    private int concurrentRequestsCounter;
    private final TimeTracker timeTracker = new TimeTracker();

    /**
     * A placeholder conversation of the brand (its own target) under a temporary id.
     */
    public Conversation(String brandId, String tempId) {
        this.brandId = brandId;
        // A placeholder targets the brand itself; its state stays null and the other fields keep
        // their defaults.
        this.targetId = brandId;
        this.conversationId = tempId;
    }

    /**
     * name is the brand and displayName the target, as in ConversationData.
     */
    public Conversation(ConversationData data) {
        this.brandId = data.name;
        this.targetId = data.displayName;
        this.conversationId = data.conversationId;
        this.state = data.state;
        // A null kind keeps the NORMAL default rather than clearing it.
        if (data.kind != null) {
            this.ttrType = data.kind;
        }
        // ConversationData's fields map across as named here: rowId becomes the request id, origin
        // the close reason and retries the unread count. The end timestamp stays -1.
        this.requestId = data.rowId;
        this.closeReason = data.origin;
        this.startTimestamp = data.startTime;
        this.unreadCount = data.retries;
    }

    /**
     * Enums are stored by ordinal (-1 for none) and the CSAT status by value.
     */
    public Conversation(Cursor cursor) {
        this.conversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));
        this.brandId = cursor.getString(cursor.getColumnIndex("brand_id"));
        this.targetId = cursor.getString(cursor.getColumnIndex("target_id"));
        // fromOrdinal handles the state column itself; the other enum ordinals are range-checked
        // here.
        this.state = ConversationState.fromOrdinal(cursor.getInt(cursor.getColumnIndex("state")));
        int ttr = cursor.getInt(cursor.getColumnIndex("ttr_type"));
        // A stored -1 or an unknown ordinal leaves ttrType at NORMAL; for example, -1 fails ttr >=
        // 0.
        if (ttr >= 0 && ttr < TtrType.values().length) {
            this.ttrType = TtrType.values()[ttr];
        }
        this.requestId = cursor.getLong(cursor.getColumnIndex("request_id"));
        int reason = cursor.getInt(cursor.getColumnIndex("close_reason"));
        // When the ordinal is out of range, closeReason stays null.
        if (reason >= 0 && reason < ConversationCloseReason.values().length) {
            this.closeReason = ConversationCloseReason.values()[reason];
        }
        this.startTimestamp = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
        this.endTimestamp = cursor.getLong(cursor.getColumnIndex("end_timestamp"));
        // CSAT status is stored by its value, not its ordinal, and is mapped back through
        // fromValue.
        this.csatStatus = Csat.Status.fromValue(cursor.getInt(cursor.getColumnIndex("csat_status")));
        this.unreadCount = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));
        this.concurrentRequestsCounter = cursor.getInt(cursor.getColumnIndex("concurrent_requests_counter"));
    }

    /**
     * False while the conversation still has one of the local placeholder ids.
     */
    public boolean hasServerId() {
        // A null id also counts as having no server id; any id other than the two placeholder
        // strings counts as server-assigned.
        return conversationId != null
                && !conversationId.equals("TEMP_CONVERSATION")
                && !conversationId.equals("OFFLINE_CONVERSATION");
    }

    /**
     * The latest time known for the conversation: its end, else its start.
     */
    public long getLastUpdateTime() {
        // Max works because an unset end is -1: a start of 1000 and an end of -1 give 1000, while
        // a start of 1000 and an end of 5000 give 5000.
        return Math.max(startTimestamp, endTimestamp);
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getTargetId() {
        return targetId;
    }

    public ConversationState getState() {
        return state;
    }

    public void setState(ConversationState state) {
        this.state = state;
    }

    public TtrType getTtrType() {
        return ttrType;
    }

    public void setTtrType(TtrType ttrType) {
        this.ttrType = ttrType;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public ConversationCloseReason getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(ConversationCloseReason closeReason) {
        this.closeReason = closeReason;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Csat.Status getCsatStatus() {
        return csatStatus;
    }

    public void setCsatStatus(Csat.Status csatStatus) {
        this.csatStatus = csatStatus;
    }

    public int getConcurrentRequestsCounter() {
        return concurrentRequestsCounter;
    }

    public void setConcurrentRequestsCounter(int concurrentRequestsCounter) {
        this.concurrentRequestsCounter = concurrentRequestsCounter;
    }

    public TimeTracker getTimeTracker() {
        return timeTracker;
    }

    @Override
    public String toString() {
        return "Conversation: {conversationId: " + conversationId + ", state: " + state + ", ttr: " + ttrType + "}";
    }

    /**
     * Response-time entries of the conversation's requests, per target, in memory.
     */
    public static class TimeTracker {

        /**
         * One tracked request: its id and target are fixed, while the timestamps and the read flag
         * change in place.
         */
        private static class Entry {
            final long id;
            final String targetId;
            long chatStartTime;
            long msgStartTime;
            long endTimestamp;
            long killTimestamp;
            boolean read;

            Entry(long id, String targetId) {
                this.id = id;
                this.targetId = targetId;
            }
        }

        /**
         * Holds the open entries; finished receives them on flush or close.
         */
        private final List<Entry> entries = new ArrayList<>();
        private final List<Entry> finished = new ArrayList<>();
        /**
         * Ids start at 1 and only grow, so the -1 returned after closing never collides with a
         * real id.
         */
        private long nextId = 1;
        /**
         * Set by close and never cleared, not even by clear().
         */
        private boolean closed;

        /**
         * Adds an entry and returns its id; -1 once the conversation is closed.
         */
        public synchronized long addTime(String targetId, long chatStartTime, long msgStartTime, long endTimestamp, long killTimestamp) {
            if (closed) {
                return -1;
            }
            Entry entry = new Entry(nextId++, targetId);
            entry.chatStartTime = chatStartTime;
            entry.msgStartTime = msgStartTime;
            entry.endTimestamp = endTimestamp;
            entry.killTimestamp = killTimestamp;
            entries.add(entry);
            return entry.id;
        }

        /**
         * Drops the target's open entries.
         */
        public synchronized void removeRequest(String targetId) {
            // Iterator.remove is used because removing from the list inside a for-each loop would
            // throw ConcurrentModificationException.
            Iterator<Entry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().targetId.equals(targetId)) {
                    iterator.remove();
                }
            }
        }

        /**
         * Moves the target's open entries to a new start time.
         */
        public synchronized void updateTimestamp(String targetId, long timestamp) {
            // Only the message start time moves; the chat start, end and kill times stay as they
            // were added.
            for (Entry entry : entries) {
                if (entry.targetId.equals(targetId)) {
                    entry.msgStartTime = timestamp;
                }
            }
        }

        /**
         * Flags every open entry of the target as read; finished entries are not touched.
         */
        public synchronized void markRead(String targetId) {
            for (Entry entry : entries) {
                if (entry.targetId.equals(targetId)) {
                    entry.read = true;
                }
            }
        }

        /**
         * The conversation ended: open entries are finished and no new ones are taken.
         */
        public synchronized void close() {
            // Both steps run under the same lock as addTime, so no entry can be added between
            // setting the flag and flushing.
            closed = true;
            flush();
        }

        /**
         * Drops the open entries without finishing them.
         */
        public synchronized void cancel() {
            // Finished entries survive; only the open ones are dropped.
            entries.clear();
        }

        /**
         * Finishes the open entries.
         */
        public synchronized void flush() {
            // Open entries move to finished in insertion order, and the open list ends empty.
            finished.addAll(entries);
            entries.clear();
        }

        /**
         * Drops both open and finished entries, but leaves the closed flag and the id counter as
         * they were.
         */
        public synchronized void clear() {
            entries.clear();
            finished.clear();
        }
    }
}
