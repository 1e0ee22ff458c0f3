package requests;

import core.ChatCallback;

import handlers.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.Frames;

/**
 * Sends the consumer's survey answers ("ms.SubmitSurvey"; body {"brandId", "accountId",
 * "answers": the answers' JSON text, "isSurvey"}). The optional callback gets the reply code for a
 * 2xx "StringResponse", else an exception whose message is the code.
 */
public class SurveyRequest extends BaseRequest {

    public static final String TYPE = "ms.SubmitSurvey";

    private final String questions;
    private final String accountId;
    private final boolean isSurvey;
    private ChatCallback callback;

    public SurveyRequest(String brandAccountId, String questions, String accountId, boolean isSurvey) {
        super(brandAccountId);
        this.questions = questions;
        this.accountId = accountId;
        this.isSurvey = isSurvey;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("brandId", getBrandId());
            body.put("accountId", accountId);
            body.put("answers", questions);
            body.put("isSurvey", isSurvey);
            return Frames.request(getRequestId(), TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "SurveyRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new StringResponseHandler(getName(), callback, 200);
    }
}
