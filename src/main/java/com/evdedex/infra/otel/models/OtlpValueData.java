/*
 * Holds an OTLP attribute value; the private constructor lets only nested subclasses, such as the
 * string value, extend this base type.
 */
package com.evdedex.infra.otel.models;

/**
 * An OTLP attribute value.
 */
public abstract class OtlpValueData {

    private OtlpValueData() {
    }

    /**
     * Serialized as {"stringValue": "..."}.
     */
    public static final class StringValue extends OtlpValueData {

        private final String stringValue;

        public StringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public String getStringValue() {
            return stringValue;
        }
    }
}
