/*
 * Plays the start command's push, proactive, badge, welcome and preload lines against the
 * MessagingServer given to begin and against the app's MessagingController, printing each line and
 * what came back. Asynchronous answers from the SDK commands go through one ChatCallback that
 * fills a per-line queue, and await drains it while idling the main looper. The static listed list
 * carries state from line to line: proactive list fills it, and proactive click and proactive
 * delete read it, so a list line must come first. begin must run before play, which reads the
 * static server.
 */
package com.altarex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import app.extensions.ConversationDispatcher;
import app.preload.PreloadUtils;
import core.ChatCallback;
import kotlin.Pair;
import messaging.core.AppContainer;
import messaging.core.MessagingController;
import okhttp3.CertificatePinner;
import okhttp3.tls.Certificates;
import pusher.ClearBadgeCountCommand;
import pusher.CommandContext;
import pusher.GetPendingProactiveMessagesCommand;
import pusher.NotificationStore;
import pusher.ProactiveMessage;
import server.MessagingServer;
import tasks.TaskRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's welcome, proactive and preload lines. `push give TEXT` gives the stand-in's push service a
 * pending proactive message; `proactive list` asks the push service for the consumer's pending messages,
 * `proactive click` is the consumer opening the newest one's notification (then the welcome the app shows),
 * `proactive delete` deletes the listed ones, `badge clear` clears the consumer's badge; `welcome query KEY` and
 * `welcome update KEY VALUE` read and write the brand's welcome-message preference KEY through the app's content
 * provider; `welcome window [TEXT]` sets the welcome the stand-in's engagement window gives (none without TEXT);
 * `preload` preloads the brand's settings while the stand-in asks for one retry of the lookup.
 */
final class StartWelcome {

    private static MessagingServer server;
    /**
     * Messages of the latest proactive list answer that was a List; begin empties it.
     */
    private static final List<ProactiveMessage> listed = new ArrayList<>();

    private StartWelcome() {
    }

    /**
     * Emptying listed keeps messages of an earlier run out of later click and delete lines.
     */
    static void begin(MessagingServer server) {
        StartWelcome.server = server;
        listed.clear();
    }

    /** Plays the line when it is one of these (and then answers true). */
    static boolean play(String line) throws Exception {
        // The limit of 3 keeps the rest of the line, spaces included, in parts[2]: "welcome update
        // KEY some value" gives ["welcome", "update", "KEY some value"].
        String[] parts = line.split("\\s+", 3);
        // Lines with any other first word are left to the caller, which is told so by false.
        if (!List.of("push", "proactive", "badge", "welcome", "preload").contains(parts[0])) {
            return false;
        }
        System.out.println("> " + line);
        // given is empty when the line has only one or two words.
        String given = parts.length > 2 ? parts[2] : "";
        MessagingController controller = AppContainer.getInstance().getMessagingController();
        String brandId = controller.getBrandId();
        // A fresh queue for each line keeps a late answer from an earlier line from being read as
        // this one's.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        ChatCallback<Object, Exception> callback = new ChatCallback<Object, Exception>() {
            @Override
            public void onSuccess(Object value) {
                // A null success is stored as "success" because LinkedBlockingQueue refuses null
                // and await reads a null poll as no answer yet.
                result.add(value == null ? "success" : value);
            }

            @Override
            public void onError(Exception error) {
                result.add("error: " + error.getMessage());
            }
        };
        // The key is the first two words joined by a space; a one-word line such as "preload"
        // gives "preload " with a trailing space, which is why that case label ends in one.
        switch (parts[0] + " " + (parts.length > 1 ? parts[1] : "")) {
            case "push give":
                server.push.addPendingMessage(given, "PROACTIVE");
                System.out.println("  stand-in pending proactive messages: " + server.push.getPendingIds().size());
                return true;
            case "proactive list":
                // The raw ChatCallback cast lets the one Object-typed callback be handed to the
                // command.
                new GetPendingProactiveMessagesCommand(controller, brandId, new CommandContext(brandId, controller).getAppId(),
                        controller.brandManager.getAuthenticationParams(brandId), (ChatCallback) callback).execute();
                Object pending = await(result);
                // An answer that is not a List (an "error: ..." text or "(no answer)") is printed
                // as is and leaves listed as it was.
                if (pending instanceof List) {
                    listed.clear();
                    for (Object message : (List<?>) pending) {
                        listed.add((ProactiveMessage) message);
                        System.out.println("  pending: \"" + ((ProactiveMessage) message).getText() + "\" (" + ((ProactiveMessage) message).getType() + ")");
                    }
                } else {
                    System.out.println("  " + pending);
                }
                return true;
            case "proactive click":
                // Marks the brand's stored message as the primary one before addInitialMessages
                // runs on the TaskRunner, off the test thread.
                String id = NotificationStore.INSTANCE.getMessageIdForBrand(brandId);
                NotificationStore.INSTANCE.setPrimaryMessageId(id);
                System.out.println("  clicked: \"" + NotificationStore.INSTANCE.getProactiveMessage(id, brandId).getText() + "\"");
                TaskRunner.execute(() -> ConversationDispatcher.addInitialMessages(controller, List.of(), null));
                // Polls up to 100 times, 50 ms apart (about 5 s), until the current welcome equals
                // the text of the last listed message; listed must not be empty, or get(size - 1)
                // throws.
                for (int i = 0; i < 100 && !listed.get(listed.size() - 1).getText().equals(controller.conversationManager.getCurrentWelcomeMessage().get()); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                System.out.println("  welcome shown: \"" + controller.conversationManager.getCurrentWelcomeMessage().get() + "\"");
                return true;
            case "proactive delete":
                Set<String> ids = new HashSet<>();
                for (ProactiveMessage message : listed) {
                    ids.add(message.getId());
                }
                // Deletes every listed id, then waits up to about 5 s for the server's pending ids
                // to empty before printing their count.
                controller.deletePendingProactiveMessages(brandId, ids);
                for (int i = 0; i < 100 && !server.push.getPendingIds().isEmpty(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                System.out.println("  stand-in pending proactive messages: " + server.push.getPendingIds().size());
                return true;
            case "badge clear":
                new ClearBadgeCountCommand(controller, brandId, (ChatCallback) callback).execute();
                System.out.println("  cleared for consumers: " + await(result));
                return true;
            case "welcome window":
                // An empty given hands null to Start.engagement, which the next line prints as
                // "none".
                server.monitoring.setEngagements(Start.engagement(given.isEmpty() ? null : given));
                System.out.println("  stand-in window welcome: " + (given.isEmpty() ? "none" : "\"" + given + "\""));
                return true;
            case "welcome query":
            case "welcome update":
                ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
                // keyValue[0] is the preference key; an update line also needs a value in
                // keyValue[1], or the put below throws ArrayIndexOutOfBoundsException.
                String[] keyValue = given.split("\\s+", 2);
                Uri uri = Uri.parse("content://com.altarex.welcome.message/" + brandId + "/" + keyValue[0]);
                if (parts[1].equals("update")) {
                    ContentValues values = new ContentValues();
                    // The stored key is the preference key with the brand id appended: key
                    // "welcome.message.frequency" and brand "123" give
                    // "welcome.message.frequency123".
                    values.put(keyValue[0] + brandId, keyValue[1]);
                    System.out.println("  updated: " + resolver.update(uri, values, null, null));
                    // Idling runs work the update posted to the main looper before the query and
                    // the welcome pick read it back.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                    // An empty cursor prints "(none)" instead of reading column 0.
                    System.out.println("  " + keyValue[0] + ": " + (cursor.moveToFirst() ? cursor.getString(0) : "(none)"));
                }
                System.out.println("  welcome message picked: \"" + controller.getWelcomeMessageManager().getWelcomeMessage(brandId).getContent() + "\"");
                return true;
            case "preload ":
                // Set to 1 so the server asks for one retry of the lookup; the value printed after
                // the preload shows how many retries were left unused.
                server.serviceDomainRetries = 1;
                // Pinned to the stand-in's own certificate.
                PreloadUtils.preload(brandId, List.of(new Pair<>("localhost", CertificatePinner.pin(Certificates.decodeCertificatePem(server.getCertificatePem())))), callback);
                System.out.println("  preload: " + await(result) + " (lookup retries left at the stand-in: " + server.serviceDomainRetries + ")");
                return true;
            default:
                // The first word was one of the five, so the line still counts as played and true
                // is returned.
                System.out.println("  unknown line");
                return true;
        }
    }

    /**
     * Makes up to 200 polls of 50 ms (about 10 s), idling the main looper before each so callbacks
     * posted there can run, and answers "(no answer)" instead of throwing.
     */
    private static Object await(BlockingQueue<Object> result) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object value = result.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        return "(no answer)";
    }
}
