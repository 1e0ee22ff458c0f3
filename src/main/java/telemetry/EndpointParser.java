package telemetry;

import android.net.Uri;

/**
 * Reads the telemetry endpoint URL, of the form scheme://host[:port][/path]?sample=N: the host
 * (with port) the traces go to, and the sample value N (0 to 100, the percentage of processes
 * that trace).
 */
public final class EndpointParser {

    public static final EndpointParser INSTANCE = new EndpointParser();

    private EndpointParser() {
    }

    /**
     * The host and port, or "" when the URL has none.
     */
    public String getHost(String otelFullUrl) {
        String authority = Uri.parse(otelFullUrl).getEncodedAuthority();
        return authority != null ? authority : "";
    }

    /**
     * The sample value, or 0 (no tracing) when the URL has none or it is not a number.
     */
    public int getSampleValue(String otelFullUrl) {
        String sample = Uri.parse(otelFullUrl).getQueryParameter("sample");
        if (sample == null) {
            return 0;
        }
        try {
            return Integer.parseInt(sample.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
