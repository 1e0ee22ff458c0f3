/*
 * Subscribes to existing conversations for the brand. When the controller holds a stored value for
 * the brand, it sends a SubscribeRequest through the event bus carrying the connection manager,
 * brand info, that value and how long the previous connection lasted. The request's listener then
 * completes or fails the task.
 */
package app.task;

import requests.SubscribeRequest;

import logging.Logger;

import android.text.TextUtils;

import responses.SubscribeResponse;

import messaging.core.ConnectionStep;
import messaging.core.MessagingController;

import events.EventBus;

public class SubscribeExConversationsTask extends ControllerTask {

    protected final MessagingController controller;

    public SubscribeExConversationsTask(MessagingController controller) {

        this.controller = controller;
    }

    @Override
    public void execute() {

        Logger.appLog.info("SubscribeExConversationsTask", "Running SubscribeExConversation task...");

        String storedValue = controller.getStoredValue(brandId);
        // An empty stored value returns early without calling the callback at all.
        if (TextUtils.isEmpty(storedValue)) {
            return;
        }
        long endTime = controller.connectionManager.getEndTime(brandId);
        long startTime = controller.connectionManager.getStartTime(brandId);
        long disconnectedInterval = 0;
        // With an end time of 0 the interval stays 0; otherwise it is end minus start. For
        // example, start 1000 and end 4000 give 3000.
        if (endTime != 0) {
            disconnectedInterval = endTime - startTime;
        }
        SubscribeRequest subscribeRequest = new SubscribeRequest(controller.connectionManager, disconnectedInterval, brandId, controller.brandManager.getBrandInfo(brandId), storedValue);
        subscribeRequest.addListener(new events.EventListener() {

            @Override
            public void onError() {

                // Any error fails the SUBSCRIBE step with a generic exception named after the
                // task.
                callback.fail(ConnectionStep.SUBSCRIBE, new Exception("SubscribeExConversationsTask"));
            }

            @Override // from interface EventListener
            public void onResult(Object result) {

                handleSubscribed((SubscribeResponse.Payload) result);
            }

            // The payload's contents are not inspected; any result completes the task.
            public void handleSubscribed(SubscribeResponse.Payload response) {

                callback.complete();
            }
        });
        EventBus.getInstance().send(subscribeRequest);
    }
}
