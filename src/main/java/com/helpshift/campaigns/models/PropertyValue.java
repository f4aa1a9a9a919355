/*
 * Wraps a property value so that all Number types compare by their double value. For example, new
 * PropertyValue(5) equals both new PropertyValue(5L) and new PropertyValue(5.0), and hashCode
 * agrees with equals.
 */
package com.helpshift.campaigns.models;

import java.util.Objects;

/**
 * A profile property's value; numbers are equal when their values are.
 */
public final class PropertyValue {
    private final Object value;

    public PropertyValue(Object value) {
        this.value = value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PropertyValue && Objects.equals(value, ((PropertyValue) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
