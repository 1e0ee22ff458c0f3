/*
 * Builds the profile request frame for one user id and reads the reply: Response wraps the frame's
 * body, or an empty object when it has none, in a Data holding the profile fields. Data's fields
 * are fixed once parsed except the role, which the requester fills in through setRole after
 * parsing.
 */
package protocol;

import model.MessageParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a participant's profile ("userprofile.GetUserProfile"); answered by
 * "userprofile.GetUserProfileResponse" whose body holds the profile.
 */
public class UserProfile {

    public static final String TYPE = "userprofile.GetUserProfile";

    private final String userId;

    public UserProfile(String userId) {
        this.userId = userId;
    }

    public String build(long requestId) {
        try {
            // put returns the same JSONObject, so the body is built and passed in one expression.
            return Frames.request(requestId, TYPE, new JSONObject().put("userId", userId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The profile in a reply body. The role is not sent by the server; the requester sets it.
     */
    public static class Data {

        private final String userId;
        private final String firstName;
        private final String lastName;
        private final String nickname;
        private final String avatarUrl;
        private final String description;
        /**
         * Stays null until setRole is called, since the constructor never reads a role from the
         * body.
         */
        private MessageParams.ParticipantRole role;

        /**
         * Each field uses optString without a fallback, so a missing key gives an empty string,
         * never null; a reply with no body yields a Data whose text fields are all empty.
         */
        Data(JSONObject body) {
            this.userId = body.optString("userId");
            this.firstName = body.optString("firstName");
            this.lastName = body.optString("lastName");
            this.nickname = body.optString("nickname");
            this.avatarUrl = body.optString("avatarUrl");
            this.description = body.optString("description");
        }

        public String getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getDescription() {
            return description;
        }

        public MessageParams.ParticipantRole getRole() {
            return role;
        }

        public void setRole(MessageParams.ParticipantRole role) {
            this.role = role;
        }
    }

    /**
     * The reply frame.
     */
    public static class Response {

        private final Data data;

        public Response(JSONObject frame) {
            this.data = new Data(Frames.body(frame));
        }

        public Data getData() {
            return data;
        }
    }
}
