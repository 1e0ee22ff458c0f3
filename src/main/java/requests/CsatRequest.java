/*
 * Sends a satisfaction rating for a conversation as a DialogUpdate of kind CSATRate. It carries
 * the score, the maximum score and a rating state derived in the constructor. The reply is parsed
 * as a StringResponse and only its error text is logged.
 */
package requests;

import logging.Logger;

import protocol.BaseRequest;
import protocol.DialogUpdate;
import protocol.GenericResponse;

import model.CsatRating;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public class CsatRequest extends BaseRequest {
    private String conversationId;
    private int score;
    private int maxScore;
    private CsatRating rating;

    public CsatRequest(String requestId, String conversationId, int score, int maxScore) {
        super(requestId);

        this.conversationId = conversationId;
        this.score = score;
        this.maxScore = maxScore;

        // Both values positive gives FILLED, and both exactly -1 gives SKIPPED. Anything else is
        // PARTIALLY_FILLED. For example, (4, 5) is FILLED, (-1, -1) is SKIPPED, and (0, 5) or (-1,
        // 5) is PARTIALLY_FILLED.
        if (score > 0 && maxScore > 0) {
            rating = CsatRating.FILLED;
        } else if (score == -1 && maxScore == -1) {
            rating = CsatRating.SKIPPED;
        } else {
            rating = CsatRating.PARTIALLY_FILLED;
        }
    }

    @Override
    protected String buildBody() {
        // The raw score and maximum score are sent as given, alongside the derived rating, even
        // for a skipped rating.
        return new DialogUpdate(
                conversationId,
                "CSATRate",
                score,
                maxScore,
                rating
        ).build(getRequestId());
    }
    @Override
    protected String getName() {
        return "CsatRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "StringResponse";
            }

            @Override
            protected boolean handle(Object response) {
                return process((GenericResponse) response);
            }

            protected boolean process(GenericResponse response) {
                Logger.appLog.debug("CsatRequest", "Got resolve response: " + response.getError());
                // Every reply is treated as handled, error or not.
                return true;
            }

            @Override
            protected GenericResponse parse(JSONObject json) throws JSONException {
                return new GenericResponse(json);
            }
        };
    }
}
