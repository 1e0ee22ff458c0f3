/*
 * Extracts user ids from a JWT. Each method splits the token on dots, Base64URL-decodes the second
 * segment, parses it as JSON and reads a "sub" field. One method reads sub from inside the lp.ext
 * object, the other reads the top-level sub. Both return an empty string for empty input, fewer
 * than three segments, or any decode or parse failure, and they log the failure.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.json.JSONObject;

import logging.LogCategory;
import logging.Logger;
import errors.ErrorCode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TokenUtils {
    public static final TokenUtils INSTANCE = new TokenUtils();
    private static final String TAG = TokenUtils.class.getSimpleName();

    private TokenUtils() {
    }

    public final String getOriginalConsumerId(String jwt) {
        if (TextUtils.isEmpty(jwt)) {
            return "";
        }

        // Only the masked form of the token reaches the log.
        Logger.INSTANCE.log(TAG, LogCategory.LOGIN, "Getting original consumerId from jwt: " +
            Logger.INSTANCE.mask(jwt));

        // Split with limit 0 keeps empty parts, so "a..b" gives three segments. A token with no
        // dot gives one segment and returns empty below.
        Collection<String> listSegments = StringsKt.split(jwt, new String[]{"."}, false, 0);
        String[] segments = listSegments != null ? (String[]) listSegments.toArray(new String[0]) : null;
        Integer length = segments != null ? segments.length : null;
        Intrinsics.checkNotNull(length);
        if (length.intValue() < 3) {
            return "";
        }

        try {
            // Invalid Base64 throws IllegalArgumentException, and the catch turns it into an empty
            // result.
            byte[] secondSegmentsByte = Base64.decode(segments[1], Base64.URL_SAFE);
            Intrinsics.checkNotNullExpressionValue(secondSegmentsByte, "secondSegmentsByte");
            String secondSegmentsStr = new String(secondSegmentsByte, StandardCharsets.UTF_8);

            // A payload that is not a JSON object makes JSONObject throw, which is also caught
            // below.
            JSONObject secondSegmentsJson = new JSONObject(secondSegmentsStr);
            // Getting the original consumer ID from the lp extension
            JSONObject jsonObject = secondSegmentsJson.optJSONObject("lp.ext");
            // optString returns an empty string when sub is absent.
            return jsonObject != null ? jsonObject.optString("sub") : "";
        } catch (Exception e) {
            Logger.INSTANCE.error(TAG, ErrorCode.ERR_000000BA,
                "Exception while getting original consumer ID from JWT.", e);
            return "";
        }
    }

    /**
     * Same parsing steps as getOriginalConsumerId, but reads the top-level sub claim instead of
     * the one nested in lp.ext.
     */
    public final String getConsumerUserId(String jwt) {
        if (TextUtils.isEmpty(jwt)) {
            return "";
        }

        Logger.INSTANCE.log(TAG, LogCategory.LOGIN, "getConsumerUserId: Getting original consumerId from jwt: " +
            Logger.INSTANCE.mask(jwt));

        Collection<String> listSegments = StringsKt.split(jwt, new String[]{"."}, false, 0);
        String[] segments = listSegments != null ? (String[]) listSegments.toArray(new String[0]) : null;
        Integer length = segments != null ? segments.length : null;
        Intrinsics.checkNotNull(length);
        if (length.intValue() < 3) {
            return "";
        }

        try {
            byte[] secondSegmentsByte = Base64.decode(segments[1], Base64.URL_SAFE);
            Intrinsics.checkNotNullExpressionValue(secondSegmentsByte, "secondSegmentsByte");
            String secondSegmentsStr = new String(secondSegmentsByte, StandardCharsets.UTF_8);

            JSONObject secondSegmentsJson = new JSONObject(secondSegmentsStr);
            // A payload of {"sub":"u1"} yields "u1". A missing sub yields "".
            return secondSegmentsJson.optString("sub");
        } catch (Exception e) {
            Logger.INSTANCE.error(TAG, ErrorCode.ERR_00000141,
                    "getConsumerUserId: Exception while getting Consumer User ID.", e);
            return "";
        }
    }
}
