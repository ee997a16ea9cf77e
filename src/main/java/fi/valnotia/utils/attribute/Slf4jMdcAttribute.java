package fi.valnotia.utils.attribute;

import fi.valnotia.utils.ContextUtils;

import java.util.Optional;

import org.slf4j.MDC;

/**
 * An implementation of a string {@link ContextRegistrableAttribute} backed by the Slf4j MDC mechanism that is also registered in {@link ContextUtils}
 * though the {@link ContextRegistrableAttribute} API.
 */
public class Slf4jMdcAttribute implements ContextRegistrableAttribute<String> {

	private final String name;

	public Slf4jMdcAttribute(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public Optional<String> get() {
		return Optional.ofNullable(MDC.get(name()));
	}

	@Override
	public void set(String value) {
		// Null removes the MDC entry, which remove(), computeIfPresent and scope restore rely on.
		if (value != null) {
			MDC.put(name(), value);
			// Registration runs on every non-null set, so ContextUtils learns of this attribute
			// once it holds a value.
			ContextUtils.register(this);
		} else {
			MDC.remove(name());
		}
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Class<String> type() {
		return String.class;
	}

}
