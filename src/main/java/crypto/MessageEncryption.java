/*
 * Encrypts message rows in place before they are stored. encryptValues tags the ContentValues with
 * the current encoding version's ordinal under encryptVer and passes the text and metadata columns
 * through EncryptionUtil. encryptCommand picks which ContentValues of a command go through
 * encryptValues, based on the command's type code.
 */
package crypto;

import android.content.ContentValues;

import command.BatchCommand;
import command.Command;
import command.MessageCommand;
import command.ResumeCommand;

import encoding.EncodingVersion;

import kotlin.jvm.internal.Intrinsics;

public abstract class MessageEncryption {

    public static final ContentValues encryptValues(ContentValues messageValues) {
        Intrinsics.checkNotNullParameter(messageValues, "messageValues");

        // Store the current encryption version along with the values
        EncodingVersion currentEncodingVersion = EncryptionSettings.current.getVersion();
        // The tag is written even when neither text nor metadata is present. The ordinal follows
        // EncodingVersion's declaration order, so reordering that enum changes the meaning of tags
        // already stored.
        messageValues.put("encryptVer", Integer.valueOf(currentEncodingVersion.ordinal()));

        String messageText = messageValues.getAsString("text");
        // Absent or null columns are left as they are. Under a version other than VERSION_1 the
        // text is put back unchanged.
        if (messageText != null) {
            messageValues.put("text", EncryptionUtil.encrypt(currentEncodingVersion, messageText));
        }

        String metadata = messageValues.getAsString("metadata");

        if (metadata != null) {
            messageValues.put("metadata",EncryptionUtil.encrypt(currentEncodingVersion, metadata));
        }

        return messageValues;
    }

    /**
     * Types 0 and 1 encrypt the command's single values map. Type 2 encrypts both the message
     * values and the messages values. Any other type is left untouched, and so is a command whose
     * class does not match its type code.
     */
    public static final void encryptCommand(Command command) {
        Intrinsics.checkNotNullParameter(command, "command");


        switch (command.getType()) {
            case 0: {
                MessageCommand messageCommand = command instanceof MessageCommand ? (MessageCommand) command : null;
                if (messageCommand != null) {
                    ContentValues values = messageCommand.getValues();
                    if (values != null) {
                        MessageEncryption.encryptValues(values);
                    }
                }
                break;
            }
            case 1: {
                ResumeCommand resumeCommand = command instanceof ResumeCommand ? (ResumeCommand) command : null;
                if (resumeCommand != null) {
                    ContentValues values = resumeCommand.getValues();
                    if (values != null) {
                        MessageEncryption.encryptValues(values);
                    }
                }
                break;
            }
            case 2: {
                BatchCommand batchCommand = command instanceof BatchCommand ? (BatchCommand) command : null;
                if (batchCommand != null) {
                    ContentValues messageValues = batchCommand.getMessageValues();
                    if (messageValues != null) {
                        MessageEncryption.encryptValues(messageValues);
                    }
                }

                if (batchCommand != null) {
                    ContentValues messagesValues = batchCommand.getMessagesValues();
                    if (messagesValues != null) {
                        MessageEncryption.encryptValues(messagesValues);
                    }
                }
                break;
            }
        }
    }
}
