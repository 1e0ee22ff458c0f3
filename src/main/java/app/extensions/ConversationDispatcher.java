/*
 * Decides whether to add a proactive message or a welcome message when conversations load, and
 * stops early when the consumer already has an open conversation. addInitialMessages checks, in
 * order, the server-side list passed in, the locally stored conversation for the active brand, and
 * the view's connection filter. Only after those checks does it consult the welcome-message
 * settings. getClickedProactiveMessageId picks a proactive message id from the shared
 * NotificationStore and validates it, and a valid id wins over any welcome message. Every decision
 * is logged under the "InitialMessageUtils" tag.
 */
package app.extensions;

import ams.dialogs.Conversation;
import ams.dialogs.ConversationData;
import ams.dialogs.ConversationRepository;
import ams.dialogs.ConversationUtils;

import app.res.ids.IntResIds;

import auth.error.TokenRefreshMode;

import kotlin.jvm.internal.Intrinsics;

import com.evdedex.messaging.wm.WelcomeMessageManager;

import config.ConfigReader;

import model.ConversationState;

import logging.Logger;

import pusher.ProactiveMessage;
import model.WelcomeMessage;

import messaging.core.MessagingController;

import sdk.ConnectionState;

import pusher.NotificationStore;

import tasks.AsyncTask;

import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public abstract class ConversationDispatcher {

    /**
     * Resolves only a candidate id; whether the id is usable is decided by
     * getClickedProactiveMessageId. Without a primary id and with the PROACTIVE_FROM_ACTIVE_BRAND
     * config flag off, no id is looked up at all.
     */
    private static String getProactiveMessageId(MessagingController controller) {
        NotificationStore store = NotificationStore.INSTANCE;

        if (store.hasPrimaryMessageId()) {
            // A primary message ID takes precedence
            return store.getPrimaryMessageId();
        } else if (ConfigReader.getBoolean(IntResIds.PROACTIVE_FROM_ACTIVE_BRAND)) {
            // Fetch the message ID for the active brand
            String activeBrandId = controller.getBrandId();
            return store.getMessageIdForBrand(activeBrandId);
        } else {
            // Neither condition is met, return null
            return null;
        }
    }

    /**
     * True only for EVERY_CONVERSATION; any other frequency falls through to the
     * first-conversation rule in addInitialMessages.
     */
    private static boolean isEveryConversation(WelcomeMessage welcomeMessage) {
        return welcomeMessage.getMessageFrequency() == WelcomeMessage.MessageFrequency.EVERY_CONVERSATION;
    }

    /**
     * Returns the id only if it is non-blank and non-null, exists for the active brand, is not
     * expired, has a type, and that type is not REGULAR. The checks run in this order, and the
     * first failure logs and returns null.
     */
    private static String getClickedProactiveMessageId(MessagingController controller) {
        String messageId = getProactiveMessageId(controller);
        // An id made only of whitespace, such as "  ", is treated the same as no id.
        if (messageId != null && !StringsKt.isBlank(messageId)) {
            NotificationStore store = NotificationStore.INSTANCE;
            String activeBrandId = controller.getBrandId();

            // The lookup is keyed by both id and brand, so an id stored for a different brand
            // yields null here.
            ProactiveMessage message = store.getProactiveMessage(messageId, activeBrandId);
            if (message == null) {
                Logger.INSTANCE.info("InitialMessageUtils", "No push message found for id " + messageId);
                return null;
            }

            if (message.isExpired()) {
                Logger.INSTANCE.info("InitialMessageUtils", "Requested proactive for id " + messageId + " is expired");
                return null;
            }

            TokenRefreshMode type = message.getType();
            if (type == null) {
                Logger.INSTANCE.info("InitialMessageUtils", "Can't define message type for required push message id: " + messageId +
                        ". Skipping showing proactive message");
                return null;
            }

            switch (type) {
                case REGULAR:
                    Logger.INSTANCE.info("InitialMessageUtils", "Clicked push notification is a regular one. Skipping showing proactive message");
                    return null;
                default:
                    return messageId;
            }
        } else {
            Logger.INSTANCE.info("InitialMessageUtils", "No clicked proactive message found.");
            return null;
        }
    }


    /**
     * Adds at most one initial message: either a proactive outbound message or a welcome-message
     * fetch, both done through a new ConversationUtils. umsConversations must be non-null, while
     * otherConversations may be null and only matters for the first-conversation rule. Nothing is
     * added when an open conversation is found, when the view is filtered to closed conversations,
     * or when there is no repository, no welcome-message manager or no welcome message for the
     * brand.
     */
    public static final void addInitialMessages(MessagingController controller, List umsConversations, List otherConversations) {
        Intrinsics.checkNotNullParameter(controller, "<this>");
        Intrinsics.checkNotNullParameter(umsConversations, "umsConversations");
        // A single OPEN entry in the server list ends the method before any local state is read.
        if (umsConversations == null || !umsConversations.isEmpty()) {
            Iterator iterator = umsConversations.iterator();

            while(iterator.hasNext()) {
                if (((ConversationData)iterator.next()).state == ConversationState.OPEN) {
                    Logger.INSTANCE.info("InitialMessageUtils", "Consumer has an active conversation. Skipping adding proactive/welcome message");
                    return;
                }
            }
        }

        // Only a locally stored conversation that is open counts as active
        ConversationRepository localConversations = controller.consumerConversations;
        AsyncTask openConversationTask;
        Conversation activeAmsConversation;
        // openConversationTask.get() supplies the stored conversation for the brand; a missing
        // repository, task or result, or any state other than OPEN, leaves activeAmsConversation
        // null.
        if (localConversations == null
                || (openConversationTask = localConversations.findOpenOrPendingDeferred(controller.getBrandId())) == null
                || (activeAmsConversation = (Conversation)openConversationTask.get()) == null
                || activeAmsConversation.getState() != ConversationState.OPEN) {
            activeAmsConversation = null;
        }

        // Set when the server list holds the local open conversation's id with a non-OPEN state;
        // the server then no longer reports it open, and the local copy stops blocking the
        // message.
        boolean activeClosedInUms = false;
        if (umsConversations == null || !umsConversations.isEmpty()) {
            Iterator iterator = umsConversations.iterator();

            while(iterator.hasNext()) {
                ConversationData conversation = (ConversationData)iterator.next();
                // When activeAmsConversation is null, the id being compared is null, so only an
                // entry with a null conversationId could match.
                if (Intrinsics.areEqual(conversation.conversationId, activeAmsConversation != null ? activeAmsConversation.getConversationId() : null)
                        && conversation.state != ConversationState.OPEN) {
                    activeClosedInUms = true;
                    break;
                }
            }
        }

        boolean activeEndedInUms = false;
        if (umsConversations == null || !umsConversations.isEmpty()) {
            Iterator iterator = umsConversations.iterator();

            while(iterator.hasNext()) {
                ConversationData conversation = (ConversationData)iterator.next();
                if (Intrinsics.areEqual(conversation.conversationId, activeAmsConversation != null ? activeAmsConversation.getConversationId() : null)
                        && conversation.state != ConversationState.OPEN) {
                    activeEndedInUms = true;
                    break;
                }
            }
        }

        // The local conversation blocks the message only when neither flag is set; for example,
        // local open "c1" with server entry "c1" in a closed state sets the flags, so the method
        // goes on to the next checks.
        if (activeAmsConversation != null && !activeClosedInUms && !activeEndedInUms) {
            Logger.INSTANCE.info("InitialMessageUtils", "Consumer has an active conversation locally. Skipping adding proactive/welcome message");
        } else if (controller.getConversationViewParams().getConnectionState() == ConnectionState.CLOSE) {
            Logger.INSTANCE.info("InitialMessageUtils", "Conversation params filtering is set to closed conversation. Skipping adding proactive/welcome message");
        } else {
            ConversationRepository amsConversations = controller.consumerConversations;
            // If the repository is null, this branch only logs and adds nothing.
            if (amsConversations == null) {
                Logger.INSTANCE.info("InitialMessageUtils", "Ams conversation is null");
            } else {
                WelcomeMessageManager welcomeMessageManager = controller.getWelcomeMessageManager();
                if (welcomeMessageManager != null) {
                    String activeBrandId = controller.getBrandId();
                    Intrinsics.checkNotNullExpressionValue(activeBrandId, "activeBrandId");
                    // A brand with no welcome-message configuration gets no proactive message
                    // either, because the proactive check runs only inside this branch.
                    WelcomeMessage welcomeMessage = welcomeMessageManager.getWelcomeMessage(activeBrandId);
                    if (welcomeMessage != null) {

                        // The proactive id is resolved before the branch so that a valid clicked
                        // id takes priority over both welcome-message rules.
                        String clickedProactiveId = getClickedProactiveMessageId(controller);
                        // areConversations is false only when umsConversations is empty and
                        // otherConversations is null or empty; an empty list together with null
                        // gives false.
                        boolean areConversations = !(umsConversations.isEmpty()
                                && (otherConversations == null || otherConversations.isEmpty()));
                        ConversationUtils utils = new ConversationUtils(controller);
                        final Logger logger = Logger.INSTANCE;

                        if (clickedProactiveId != null) {
                            logger.info("InitialMessageUtils", "Showing proactive message");
                            utils.newOutboundMessage(controller.getBrandId(), clickedProactiveId);
                        } else if (isEveryConversation(welcomeMessage)) {
                            logger.info("InitialMessageUtils", "Showing welcome message for each conversation");
                            // When history was cleared for the brand, the
                            // HIDE_WELCOME_ON_CLEAR_HISTORY flag decides the outcome, and
                            // returning early skips fetchWelcomeMessage.
                            if (!controller.isHistoryCleared(controller.getBrandId())) {
                                logger.info("InitialMessageUtils", "History is not cleared. Showing welcome message");
                            } else {
                                if (ConfigReader.getBoolean(IntResIds.HIDE_WELCOME_ON_CLEAR_HISTORY)) {
                                    logger.info("InitialMessageUtils", "History is cleare and lp_hide_welcome_message_on_clear_history. Skipping welcome message");
                                    return;
                                }
                                logger.info("InitialMessageUtils", "lp_hide_welcome_message_on_clear_history is not enabled. Showing welcome message");
                            }
                            utils.fetchWelcomeMessage(controller.getBrandId());
                        } else if (!areConversations && !amsConversations.isHistoryExistForConsumer(controller.getBrandId())) {
                            logger.info("InitialMessageUtils", "Showing welcome message for the first conversation");
                            // This is the same cleared-history check as in the every-conversation
                            // branch.
                            if (!controller.isHistoryCleared(controller.getBrandId())) {
                                logger.info("InitialMessageUtils", "History is not cleared. Showing welcome message");
                            } else {
                                if (ConfigReader.getBoolean(IntResIds.HIDE_WELCOME_ON_CLEAR_HISTORY)) {
                                    logger.info("InitialMessageUtils", "History is cleare and lp_hide_welcome_message_on_clear_history. Skipping welcome message");
                                    return;
                                }
                                logger.info("InitialMessageUtils", "lp_hide_welcome_message_on_clear_history is not enabled. Showing welcome message");
                            }
                            utils.fetchWelcomeMessage(controller.getBrandId());
                        } else {
                            // Reached, for example, when the frequency is not every-conversation
                            // and conversations or history already exist.
                            logger.info("InitialMessageUtils", "Skipping showing message");
                        }
                    }
                }
            }
        }
    }
}
