package fi.valnotia.utils.attribute;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A typed attribute that can be retrieved or set.
 * @param <T> The type of the value.
 */
public interface TypedAttribute<T> {

	/**
	 * The name of the attribute.
	 */
	String name();

	/**
	 * @return The value of the attribute if set.
	 */
	Optional<T> get();

	/**
	 * Throws IllegalStateException naming the attribute when get() is empty.
	 */
	default T getOrThrow() {
		return get().orElseThrow(() -> new IllegalStateException("Missing value for attribute %s".formatted(name())));
	}

	/**
	 * Sets a new value for the attribute.
	 * @param value The value to set.
	 */
	void set(T value);

	/**
	 * Retrieves the value of the attribute if set, or uses the supplier to retrieve and set a new value if the current value is null.
	 * @return The value of the attribute if set, or the new value if it was previously null.
	 */
	default T computeIfAbsent(Supplier<T> supplier) {
		Optional<T> result = get();
		if (result.isEmpty()) {
			// A null from the supplier is never stored; the attribute stays unset and null is
			// returned.
			result = Optional.ofNullable(supplier.get());
			result.ifPresent(this::set);
		}
		return result.orElse(null);
	}

	/**
	 * Replaces the current value of the attribute if set with the value mapped by the function. If the current value is null or if the mapper function returns null, the attribute is removed.
	 * @return The new mapped value of the attribute if set, or null if not present.
	 */
	default T computeIfPresent(Function<T, T> mapper) {
		// set() always runs, so an empty current value or a null mapper result removes the
		// attribute.
		T result = get().map(mapper).orElse(null);
		set(result);
		return result;
	}

	/**
	 * Removes the value of the attribute.
	 */
	default void remove() {
		set(null);
	}

	/**
	 * Sets a new value to be valid within the context of this method call. The previous value will be restored upon exiting the scope, even in case of exception.
	 */
	default ValueRestorer<T> setForScope(T value) {
		// The previous value is captured before set(), so close() can restore it; an empty
		// previous value makes close() remove the attribute.
		var result = new ValueRestorer<>(this, get());
		set(value);
		return result;
	}

	/**
	 * Meant for try-with-resources; each close() call writes the captured value again.
	 */
	class ValueRestorer<T> implements AutoCloseable {

		private final TypedAttribute<T> attribute;
		private final Optional<T> previousValue;

		public ValueRestorer(TypedAttribute<T> attribute, Optional<T> previousValue) {
			this.attribute = attribute;
			this.previousValue = previousValue;
		}

		@Override
		public void close() {
			attribute.set(previousValue.orElse(null));
		}

	}

}
