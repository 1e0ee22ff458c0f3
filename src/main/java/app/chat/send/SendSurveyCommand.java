/*
 * execute builds a SurveyRequest from the constructor's values, attaches the callback and posts it
 * on the default event bus. Each call posts a new request, so executing twice sends the answers
 * twice.
 */
package app.chat.send;

import core.ChatCallback;

import events.EventBus;

import infra.Command;

import requests.SurveyRequest;

/**
 * Sends the consumer's survey answers. The callback hears the server's answer.
 */
public class SendSurveyCommand implements Command {

    private final String brandAccountId;
    private final String questions;
    private final String accountId;
    /**
     * Passed to the request unchanged, together with the questions text.
     */
    private final boolean isSurvey;
    private final ChatCallback callback;

    public SendSurveyCommand(String brandAccountId, String questions, String accountId, boolean isSurvey, ChatCallback callback) {
        this.brandAccountId = brandAccountId;
        this.questions = questions;
        this.accountId = accountId;
        this.isSurvey = isSurvey;
        this.callback = callback;
    }

    @Override
    public void execute() {
        SurveyRequest request = new SurveyRequest(brandAccountId, questions, accountId, isSurvey);
        request.setCallback(callback);
        EventBus.getDefault().post(request);
    }
}
