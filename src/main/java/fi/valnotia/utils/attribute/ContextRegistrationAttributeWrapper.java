/*
 * Pairs a TypedAttribute with an explicit Class token so it can serve as a
 * ContextRegistrableAttribute. Name, value access and toString pass straight to the wrapped
 * attribute, while type returns the stored class.
 */
package fi.valnotia.utils.attribute;

import java.util.Objects;
import java.util.Optional;

/** Wraps a type information to the attribute. */
class ContextRegistrationAttributeWrapper<T> implements ContextRegistrableAttribute<T> {
    private final TypedAttribute<T> attribute;
    /**
     * Kept alongside the attribute because the generic T is erased at runtime, so this token is
     * the only runtime record of the value type.
     */
    private final Class<T> type;

    /**
     * Constructor.
     *
     * @param attribute - the attribute to wrap
     * @param type      - the type of the attribute
     */
    ContextRegistrationAttributeWrapper(final TypedAttribute<T> attribute, final Class<T> type) {
        this.attribute = attribute;
        this.type = type;
    }

    @Override
    public String name() {
        return attribute.name();
    }

    @Override
    public Optional<T> get() {
        return attribute.get();
    }

    @Override
    public void set(final T value) {
        attribute.set(value);
    }

    @Override
    public Class<T> type() {
        return type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, keeping hashCode consistent with equals.
        return Objects.hash(name(), type);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so instances of a subclass never equal a plain wrapper.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ContextRegistrationAttributeWrapper<?> other = (ContextRegistrationAttributeWrapper<?>) obj;
        // The wrapped attribute objects themselves are not compared, so two wrappers sharing a
        // name and type are equal.
        return Objects.equals(name(), other.name()) && Objects.equals(type, other.type);
    }

    @Override
    public String toString() {
        return attribute.toString();
    }
}
