package fi.valnotia.utils.attribute;

import fi.valnotia.utils.ContextUtils;

import java.util.Optional;

/**
 * A typed context attribute, i.e., a named attribute in the application's {@link ContextUtils}.
 */
public record ContextAttribute<T>(String name, Class<T> type) implements TypedAttribute<T> {

	/**
	 * A null value is handed to ContextUtils.put as is; this record adds no removal of its own.
	 */
	@Override
	public Optional<T> get() {
		return ContextUtils.get(name,  type);
	}

	@Override
	public void set(T value) {
		ContextUtils.put(name, value);
	}

}
