package com.evdedex.infra.otel.models;

/**
 * An OTLP key/value attribute, serialized as {"key": ..., "value": {...}}.
 */
public final class OtlpAttribute {

    private final String key;
    private final OtlpValueData value;

    public OtlpAttribute(String key, OtlpValueData value) {
        this.key = key;
        this.value = value;
    }
}
