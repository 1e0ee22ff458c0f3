package model;

/**
 * Participants of a conversation by role, as the server lists them. A list the server leaves
 * out is empty.
 */
public class ConsumerInfo {

    public String[] consumerIds = new String[0];
    public String[] primaryIds = new String[0];
    public String[] secondaryIds = new String[0];
    public String[] joinedAgents = new String[0];
    public String[] expiredAgents = new String[0];
    public String[] otherAgents = new String[0];
    public String[] additionalAgents = new String[0];
    public String[] controllers = new String[0];
}
