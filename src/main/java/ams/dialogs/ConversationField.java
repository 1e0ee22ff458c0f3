/*
 * Immutable value object made of four required strings: field, type, userId and role, each passed
 * through Checks.checkNotNull before it is stored. equals compares all four with Checks.areEqual
 * and hashCode mixes the same four, so two instances built from equal strings are equal and hash
 * alike. field has no getter and is exposed only through equals, hashCode and toString.
 */
package ams.dialogs;

import common.Checks;

public final class ConversationField {

    private final String field;
    private final String type;
    private final String userId;
    private final String role;

    public ConversationField(String field, String type, String userId, String role) {
        Checks.checkNotNull(field, "field");
        Checks.checkNotNull(type, "type");
        Checks.checkNotNull(userId, "userId");
        Checks.checkNotNull(role, "role");
        this.field = field;
        this.type = type;
        this.userId = userId;
        this.role = role;
    }

    public final String getRole() {
        return this.role;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUserId() {
        return this.userId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConversationField)) {
            return false;
        }
        ConversationField that = (ConversationField) other;
        if (!Checks.areEqual(this.field, that.field)) {
            return false;
        }
        if (!Checks.areEqual(this.type, that.type)) {
            return false;
        }
        if (!Checks.areEqual(this.userId, that.userId)) {
            return false;
        }
        if (!Checks.areEqual(this.role, that.role)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four hashes in order as ((f*31+t)*31+u)*31+r.
        return ((((this.field.hashCode() * 31) + this.type.hashCode()) * 31) + this.userId.hashCode()) * 31 + this.role.hashCode();
    }

    @Override
    public String toString() {
        return "ConversationField(field=" + this.field + ", type=" + this.type + ", userId=" + this.userId + ", role=" + this.role + ")";
    }
}
