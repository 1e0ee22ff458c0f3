package command;

/**
 * A write of message rows waiting to be stored. The type tells which kind of write it is: 0 a
 * message (MessageCommand), 1 a resumed message (ResumeCommand), 2 a batch (BatchCommand).
 */
public interface Command {

    int getType();
}
