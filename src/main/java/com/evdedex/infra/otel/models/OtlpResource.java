package com.evdedex.infra.otel.models;

import java.util.List;

/**
 * The OTLP resource that every exported span belongs to, serialized as {"attributes": [...]}.
 */
public final class OtlpResource {

    private final List<OtlpAttribute> attributes;

    public OtlpResource(List<OtlpAttribute> attributes) {
        this.attributes = attributes;
    }
}
