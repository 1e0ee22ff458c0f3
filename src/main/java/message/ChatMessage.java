package message;

/**
 * A message that the selection can share as a file: its content type and local file path.
 */
public interface ChatMessage {

    String getContentType();

    String getFilePath();
}
