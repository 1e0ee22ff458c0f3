/*
 * Maps each supported span or resource attribute to the key string it is exported under.
 * Span.addAttribute and TelemetryManager's resource read that string through getKey.
 */
package telemetry;

public enum TelemetryAttribute {

    // Default OTEL supported attributes
    METHOD("http.request.method"),
    URL_FULL("url.full"),
    SERVICE_NAME("service.name"),
    TELEMETRY_SDK_VERSION("telemetry.sdk.version"),
    TELEMETRY_SDK_NAME("telemetry.sdk.name"),
    TELEMETRY_SDK_LANGUAGE("telemetry.sdk.language"),

    OS_VERSION("os.version"),
    OS_TYPE("os.type"),
    DEVICE_MODEL_IDENTIFIER("device.model.identifier"),

    // LP related supported attributes
    LP_CAMPAIGN_ID("lp.engagement.campaignId"),
    LP_ENGAGEMENT_ID("lp.engagement.engagementId"),
    LP_CONTEXT_ID("lp.engagement.contextId"),
    LP_SESSION_ID("lp.engagement.sessionId"),
    LP_VISITOR_ID("lp.engagement.visitorId"),
    LP_ACCOUNT_ID("lp.account.id");

    /**
     * These strings are the exported attribute names, so changing one changes what the exported
     * data carries.
     */
    private final String key;

    TelemetryAttribute(String key)
    {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
