package fi.valnotia.utils;

import java.util.function.Supplier;

/**
 * An expiring value holder see {@link #ExpiringValue(long)} .
 * <p>
 * Can use {@link #get()} and {@link #set(Object)} simple as that for quite many use cases, or {@link #getOrLoad(Supplier)}
 *
 * @param <V> type used for value
 */
public class ExpiringValue<V> {

	/**
	 * A null value counts as absent, so a supplier returning null is called again on every
	 * getOrLoad.
	 */
	private V cachedValue;
	private long createdAt;
	private final long maxAgeMs;

	public ExpiringValue(long maxAgeMs) {
		this.maxAgeMs = maxAgeMs;
	}

	public synchronized V get() {
		if (cachedValue == null || System.currentTimeMillis() - createdAt > maxAgeMs) {
			return null;
		}

		return cachedValue;
	}

	/**
	 * The supplier runs while holding the lock, so concurrent callers wait rather than load twice.
	 */
	public synchronized V getOrLoad(Supplier<V> supplier) {
		V value = get();
		if (value == null) {
			V newValue = supplier.get();
			set(newValue);
			return newValue;
		}

		return value;
	}

	public synchronized void set(V value) {
		this.cachedValue = value;
		this.createdAt = System.currentTimeMillis();
	}

	public synchronized void invalidate() {
		this.cachedValue = null;
		this.createdAt = 0;
	}

	/**
	 * Also invalidates a never-set holder, since createdAt is 0.
	 */
	public synchronized void cleanup() {
		if (System.currentTimeMillis() - createdAt > maxAgeMs) {
			invalidate();
		}
	}
}
