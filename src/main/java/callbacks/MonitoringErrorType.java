package callbacks;

/**
 * Why a monitoring (engagement) request failed.
 */
public enum MonitoringErrorType {
    REQUEST_ERROR,
    PARAMETER_MISSING,
    ACCDN_ERROR,
    CSDS_ERROR
}
