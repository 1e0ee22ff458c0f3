package parsers;

import messages.MessageRecord;

import model.MessageParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "messageEventRecords" of a history reply, each
 * {"eventId", "dialogId", "conversationId", "sequence", "originatorId", "role" (AGENT, CONTROLLER
 * or CONSUMER), "timestamp" (ms), "text", "contentType", "metadata" (a JSON array), and for a file message "file" {"fileUrl", "dataUri"}}.
 */
public class MessageEventParser {

    private final JSONArray records;

    public MessageEventParser(JSONArray records) {
        this.records = records;
    }

    /**
     * The records in the reply's order; none for a missing array.
     */
    public ArrayList<MessageRecord> parse() throws JSONException {
        ArrayList<MessageRecord> result = new ArrayList<>();
        if (records == null) {
            return result;
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject json = records.getJSONObject(i);
            MessageRecord record = new MessageRecord();
            record.eventId = json.optString("eventId", null);
            record.dialogId = json.optString("dialogId", null);
            record.conversationId = json.optString("conversationId", null);
            record.sequence = json.optInt("sequence", -1);
            record.originatorId = json.optString("originatorId", null);
            String role = json.optString("role", null);
            record.role = role != null ? MessageParams.ParticipantRole.valueOf(role) : null;
            record.timestamp = json.optLong("timestamp");
            record.text = json.optString("text", null);
            record.contentType = json.optString("contentType", null);
            JSONArray metadata = json.optJSONArray("metadata");
            record.metadata = metadata != null ? metadata.toString() : null;
            JSONObject file = json.optJSONObject("file");
            if (file != null) {
                record.fileUrl = file.optString("fileUrl", null);
                record.filePreview = file.optString("dataUri", null);
            }
            result.add(record);
        }
        return result;
    }
}
