package com.altarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.MessagingServer;

/**
 * The start command's file lines: `agent file NAME PATH` (the agent sends the file at PATH as NAME; `agent bot-file NAME PATH`
 * as a bot), `agent refuse
 * uploads` and `agent accept uploads` (the stand-in's file service refuses uploads, or takes them again),
 * `screen pick PATH` (the user's choice in the picker or camera that the screen opened: the file at PATH) and
 * `screen file CAPTION` (a tap on the file of the row with that caption) and `host ACTION [KEY=true|false]` (one of the hybrid host's broadcasts, with a boolean extra).
 */
final class StartFiles {

    private StartFiles() {
    }

    /** Acts out the line when it is a file line (and then answers true). */
    static boolean act(String action, String given, MessagingServer server, Activity screen) throws Exception {
        switch (action) {
            case "agent file":
            case "agent bot-file": {
                String[] file = given.split("\\s+", 2);
                server.postAgentFile(file[0], file[1], action.endsWith("bot-file") ? "CONTROLLER" : "AGENT");
                return true;
            }
            case "agent refuse":
            case "agent accept":
                server.files.setRefuseUploads(action.equals("agent refuse"));
                return true;
            case "screen pick":
                // The device's media decoder: every audio file plays for 59 minutes.
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3540000, 0));
                // Frames run as the screen's clock moves: a voice message's progress does not advance it to the end.
                ShadowChoreographer.setPaused(true);
                pick(screen, new File(given));
                return true;
            case "screen file":
                tapFile(screen, given);
                return true;
            default:
                if (!action.startsWith("host ")) {
                    return false;
                }
                Intent broadcast = new Intent(action.substring(5)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
                if (!given.isEmpty()) {
                    String[] extra = given.split("=", 2);
                    broadcast.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                }
                RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
                shadowOf(Looper.getMainLooper()).idle();
                if (screen != null) {
                    FormLines.promptOf(screen);
                    System.out.println("  input: " + (screen.findViewById(R.id.conversation_input).isShown() ? "on" : "off"));
                }
                return true;
        }
    }

    /**
     * Taps the file (its icon or image) of the row whose caption is the text.
     */
    private static void tapFile(Activity screen, String caption) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.conversation_messages);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.messageText);
            if (text != null && caption.contentEquals(text.getText())) {
                // A bot's row shows its file in the thumbnail.
                View file = row.findViewById(R.id.file_icon);
                if (!StartScreen.tap(file.hasOnClickListeners() ? file : row.findViewById(R.id.file_thumbnail), caption)) {
                    return;
                }
                // A stored file opens once the database said so; a download changes the row later.
                for (int wait = 0; wait < 20; wait++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0)
                            .getChildFragmentManager().findFragmentById(R.id.conversation_child);
                    if (shown != null) {
                        System.out.println("  over the conversation: " + shown.getClass().getSimpleName());
                        return;
                    }
                }
                return;
            }
        }
        throw new IllegalArgumentException("no file row \"" + caption + "\"");
    }

    /**
     * Answers the picker the screen started with the file: a content URI of a copy in the app's cache for a
     * picker, the file written where the camera was asked to put its photo.
     */
    private static void pick(Activity screen, File file) throws Exception {
        if (screen == null) {
            throw new IllegalStateException("the conversation screen is not open");
        }
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("no picker is open");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent answer = new Intent();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream photo = app.getContentResolver().openOutputStream(output)) {
                Files.copy(file.toPath(), photo);
            }
            System.out.println("  camera: took " + file + " as " + output);
        } else {
            File copy = new File(app.getCacheDir(), file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            answer.setData(FileProvider.getUriForFile(app, "fileprovider." + app.getPackageName(), copy));
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
    }
}
