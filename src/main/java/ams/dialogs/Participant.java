package ams.dialogs;

import model.MessageParams;
import protocol.UserProfile;

/**
 * A conversation participant (agent, controller or consumer) as known locally.
 */
public class Participant {

    /**
     * Details older than this are fetched again.
     */
    private static final long MAX_AGE_MS = 24L * 60 * 60 * 1000;

    private String id;
    private String name;
    private String avatarUrl;
    private final MessageParams.ParticipantRole role;
    private final long updateTime;
    private String title;
    private String accountId;
    private String agentId;
    private String displayName;
    private String department;
    private String conversationId;

    public Participant(String name, String avatarUrl, MessageParams.ParticipantRole role) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.role = role;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * A participant from a user profile: first and last name, avatar, role and user id.
     */
    public Participant(UserProfile.Data data) {
        this(data.getLastName() == null || data.getLastName().isEmpty()
                        ? data.getFirstName() : data.getFirstName() + " " + data.getLastName(),
                data.getAvatarUrl(), data.getRole());
        this.id = data.getUserId();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public MessageParams.ParticipantRole getRole() {
        return role;
    }

    /**
     * True while the details are still placeholders (no name) or older than a day.
     */
    public boolean needsUpdate() {
        return name == null || name.isEmpty() || System.currentTimeMillis() - updateTime > MAX_AGE_MS;
    }
}
