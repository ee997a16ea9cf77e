/*
 * Keeps a per-thread map of named values that code deep in a call stack can read and write without
 * extra parameters. put, putAll and register need a context to exist. ensureContext creates one
 * when needed and returns a closer that destroys it only if that call created it, so nested scopes
 * can close freely. Registered attributes live in a registry inside the map. getContext snapshots
 * both the map and the attribute values, so ensureContext or the context-aware executors can
 * rebuild them on another thread.
 */
package fi.valnotia.utils;

import fi.valnotia.utils.attribute.ContextAttribute;
import fi.valnotia.utils.attribute.ContextRegistrableAttribute;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Utility class for handling local context i.e. pass variables into methods that are called further deeper in the
 * stack without making the parameter chain longer.
 */
public class ContextUtils {

	private ContextUtils() {
	}

	/**
	 * Null means this thread has no context; initContext sets the map and destroyContext drops it.
	 */
	private static final ThreadLocal<Map<String, Object>> contextHolder = new ThreadLocal<>();

	/**
	 * Its name is "ContextUtils.ContextLifeCycleAttributes"; Context stores a registry copy in its
	 * data under that name, so merging the data back also restores the registry.
	 */
	private static final ContextAttribute<ContextLifeCycleAttributes> REGISTERED_ATTRIBUTES =
			new ContextAttribute<>(
					"%s.%s".formatted(ContextUtils.class.getSimpleName(), ContextLifeCycleAttributes.class.getSimpleName()),
					ContextLifeCycleAttributes.class);

	public static boolean withinContext() {
		return contextHolder.get() != null;
	}

	public static ContextCloser ensureContext() {
		return ensureContext(null);
	}

	/**
	 * Order matters: the snapshot data is merged first, overwriting existing keys and carrying the
	 * registry copy. Then the registry is replaced by a fresh copy, so registrations made here
	 * don't reach the snapshot. Last, each registered attribute is set from the snapshot's values,
	 * getting null if it had none.
	 */
	public static ContextCloser ensureContext(Context context) {
		boolean withinContext = withinContext();

		if (!withinContext) {
			initContext();
		}

		if (context != null) {
			contextHolder.get().putAll(context.data);
			REGISTERED_ATTRIBUTES.computeIfPresent(ContextLifeCycleAttributes::copy);

			// Iterates a copy so the loop is unaffected if setting an attribute changes the
			// registry.
			for (ContextRegistrableAttribute<?> attribute : List.copyOf(getRegisteredAttributes().values())) {
				setAttributeValue(attribute, context.attributeValues.get(attribute.name()));
			}
		}

		return new ContextCloser(!withinContext);
	}

	/**
	 * Casts the untyped snapshot value to the attribute's declared type; null passes through and a
	 * value of another type throws ClassCastException.
	 */
	private static <T> void setAttributeValue(ContextRegistrableAttribute<T> attribute, Object value) {
		attribute.set(attribute.type().cast(value));
	}

	/**
	 * Unlike ensureContext this refuses to nest and throws IllegalStateException if a context
	 * already exists.
	 */
	public static void createContext() {
		if (withinContext()) {
			throw new IllegalStateException("Already inside context!");
		}

		initContext();
	}

	private static void initContext() {
		contextHolder.set(new LinkedHashMap<>());
	}

	/**
	 * Empty when there is no context or no such key; a stored value of another type throws
	 * ClassCastException, unlike getOrDefault.
	 */
	public static <T> Optional<T> get(String key, Class<T> clazz) {
		return Optional.ofNullable(contextHolder.get())
				.map(c -> c.get(key))
				.map(clazz::cast);
	}

	/**
	 * Falls back to defaultValue when there is no context, no key, or a value that is not an
	 * instance of clazz, e.g. a stored Integer requested as String.
	 */
	public static <T> T getOrDefault(String key, Class<T> clazz, T defaultValue) {
		return Optional.ofNullable(contextHolder.get())
				.map(c -> c.get(key))
				.filter(Objects::nonNull)
				.filter(c -> clazz.isAssignableFrom(c.getClass()))
				.map(clazz::cast)
				.orElse(defaultValue);
	}

	/**
	 * The supplier runs whenever no matching value exists, even outside a context; its result is
	 * stored only when it is non-null and a context exists, so without a context every call
	 * recomputes.
	 */
	public static <T> T computeIfAbsent(String key, Class<T> clazz, Supplier<T> defaultSupplier) {
		Optional<T> value = Optional.ofNullable(contextHolder.get())
				.map(c -> c.get(key))
				.filter(Objects::nonNull)
				.filter(c -> clazz.isAssignableFrom(c.getClass()))
				.map(clazz::cast);
		if (value.isPresent()) {
			return value.get();
		}

		T computed = defaultSupplier.get();
		if (computed != null && withinContext()) {
			put(key, computed);
		}
		return computed;
	}

	/**
	 * A null value removes the key, so put never stores null.
	 */
	public static void put(String key, Object value) {
		if (!withinContext()) {
			throw new IllegalStateException("No context available");
		}

		if (value == null) {
			remove(key);
		} else {
			contextHolder.get().put(key, value);
		}
	}

	public static void putAll(Map<String, ?> values) {
		if (!withinContext()) {
			throw new IllegalStateException("No context available");
		}

		contextHolder.get().putAll(values);
	}

	public static void remove(String key) {
		if (withinContext()) {
			contextHolder.get().remove(key);
		}
	}

	/**
	 * Registered attributes are removed while the registry can still be looked up; with no context
	 * it returns at once.
	 */
	public static void destroyContext() {
		if (!withinContext()) {
			return;
		}

		for (ContextRegistrableAttribute<?> attribute : getRegisteredAttributes().values()) {
			attribute.remove();
		}

		contextHolder.remove();
	}

	/**
	 * Null without a context; otherwise a snapshot that later changes to this thread's map don't
	 * affect.
	 */
	public static Context getContext() {
		Map<String, Object> data = contextHolder.get();
		return data == null ? null : new Context(data);
	}

	public static class Context {
		private final Map<String, Object> data;
		private final Map<String, Object> attributeValues;

		/**
		 * The copy is shallow, so mutable values stay shared with the source thread.
		 */
		private Context(Map<String, Object> data) {
			this.data = new LinkedHashMap<>(data);
			ContextLifeCycleAttributes registeredAttributes = getRegisteredAttributes().copy();
			this.data.put(REGISTERED_ATTRIBUTES.name(), registeredAttributes);

			// Store the already computed attribute values so they can be restored in the new context
			this.attributeValues = new LinkedHashMap<>();
			for (ContextRegistrableAttribute<?> attribute : registeredAttributes.values()) {
				attribute.get().ifPresent(v -> attributeValues.put(attribute.name(), v));
			}
		}

		@Override
		public String toString() {
			return "Context [data=" + data + ", attributeValues=" + attributeValues + "]";
		}
	}

	public static class ContextCloser implements AutoCloseable {
		private final boolean destroyContext;

		private ContextCloser(boolean destroyContext) {
			this.destroyContext = destroyContext;
		}

		@Override
		public void close() {
			if (destroyContext) {
				destroyContext();
			}
		}

	}

	/**
	 * Maps attribute name to attribute in registration order; copy gives a new map holding the
	 * same attribute instances.
	 */
	private static class ContextLifeCycleAttributes extends LinkedHashMap<String, ContextRegistrableAttribute<?>> {

		private static final long serialVersionUID = 1L;

		private ContextLifeCycleAttributes copy() {
			ContextLifeCycleAttributes copy = new ContextLifeCycleAttributes();
			copy.putAll(this);
			return copy;
		}

	}

	/**
	 * Registering the same instance again is a no-op; a different instance under an existing name
	 * throws IllegalStateException.
	 */
	public static void register(ContextRegistrableAttribute<?> attribute) {
		if (!withinContext()) {
			throw new IllegalStateException("No context available");
		}

		Objects.requireNonNull(attribute, "Cannot register null attribute");

		ContextRegistrableAttribute<?> oldAttribute = getRegisteredAttributes().get(attribute.name());
		if (oldAttribute != null && oldAttribute != attribute) {
			throw new IllegalStateException("Cannot register multiple attributes with the same name %s: %s && %s".formatted(
					attribute.name(),
					attribute,
					oldAttribute));
		}

		getRegisteredAttributes().put(attribute.name(), attribute);
	}

	private static ContextLifeCycleAttributes getRegisteredAttributes() {
		return REGISTERED_ATTRIBUTES.computeIfAbsent(ContextLifeCycleAttributes::new);
	}

	public interface AutoCloseableExecutor extends Executor, AutoCloseable {
		@Override
		public void close();
	}

	public static Executor makeContextAware(Executor executor) {
		return new ContextAwareExecutor(executor);
	}

	public static AutoCloseableExecutor makeContextAware(ExecutorService executorService) {
		return new ContextAwareAutoCloseableExecutor(executorService);
	}

	private static class ContextAwareExecutor implements Executor {

		private final Executor executor;

		public ContextAwareExecutor(final Executor executor) {
			this.executor = executor;
		}

		@Override
		public void execute(final Runnable runnable) {
			// The snapshot is taken on the submitting thread at execute time, so later changes
			// there aren't seen by the task; with no context it is null and the task gets a fresh
			// empty context.
			Context context = getContext();
			executor.execute(() -> runInContext(context, runnable));
		}

		/**
		 * The worker's context is destroyed after the task only if ensureContext created it, not
		 * when the task runs on a thread that already has one.
		 */
		private void runInContext(Context context, Runnable runnable) {
			try (ContextCloser c = ensureContext(context)) {
				runnable.run();
			}
		}
	}

	private static class ContextAwareAutoCloseableExecutor extends ContextAwareExecutor implements AutoCloseableExecutor {

		private final ExecutorService executorService;

		public ContextAwareAutoCloseableExecutor(final ExecutorService executorService) {
			super(executorService);
			this.executorService = executorService;
		}

		/**
		 * Stops new tasks, waits up to 30 seconds, then interrupts what remains; if interrupted
		 * while waiting it forces shutdown and restores the interrupt flag for callers.
		 */
		@Override
		public void close() {
			executorService.shutdown();
			try {
				if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
					executorService.shutdownNow();
				}
			} catch (InterruptedException e) {
				executorService.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
	}
}
