/*
 * Keeps key-value pairs together with an expiry instant for each entry, hides entries whose
 * instant has passed, and loads missing values through one shared asynchronous future per key.
 * Reads take the read lock of a shared ReentrantReadWriteLock and writes take its write lock. The
 * bulk views first purge expired entries under the write lock, then downgrade to the read lock
 * before reading. Expired entries stay in the backing map until cleanup or one of those views
 * runs, so get only hides them. getOrLoad falls through from get to supplyValue, whose loader
 * stores the result with put.
 */
package fi.valnotia.utils.collection;

import fi.valnotia.utils.AutoCloseableLock;

import java.time.Duration;
import java.time.Instant;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A {@link Map} whose entries expire after a maximum age.
 */
public class ExpiringMap<K, V> implements Map<K, V> {

	/**
	 * Each value is wrapped with its absolute expiry instant; every access is guarded by lock.
	 */
	private final Map<K, CacheEntry<V>> cache;
	/**
	 * Loads in progress, keyed by key; kept outside the lock and relying on ConcurrentHashMap's
	 * atomic computeIfAbsent.
	 */
	private final ConcurrentHashMap<K, CompletableFuture<V>> loadingFutures = new ConcurrentHashMap<>();
	private final Duration defaultMaxAge;
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	public ExpiringMap(Duration maxAge, int maxItems) {
		this.defaultMaxAge = maxAge;
		// maxItems above zero selects BoundedLinkedHashMap with that limit; zero or negative, as
		// passed by the single-argument constructors, gives a plain HashMap.
		if (maxItems > 0) {
			this.cache = new BoundedLinkedHashMap<>(maxItems);
		} else {
			this.cache = new HashMap<>();
		}
	}

	@Deprecated
	public ExpiringMap(long maxAgeMs, int maxItems) {
		this(Duration.ofMillis(maxAgeMs), maxItems);
	}

	public ExpiringMap(Duration maxAge) {
		this(maxAge, -1);
	}

	@Deprecated
	public ExpiringMap(long maxAgeMs) {
		this(Duration.ofMillis(maxAgeMs), -1);
	}

	public V getOrLoad(K key, Supplier<V> supplier) {
		return getOrLoad(key, supplier, defaultMaxAge);
	}

	public V getOrLoad(K key, Supplier<V> supplier, Duration maxAge) {
		// A null here means absent, expired or stored as null, and all three cases start a load.
		V value = get(key);
		if (value != null) {
			return value;
		}
		return supplyValue(key, supplier, maxAge);
	}

	@Override
	public boolean containsKey(Object key) {
		// Goes through get so an expired entry counts as missing even before cleanup removes it.
		return get(key) != null;
	}

	public void cleanup() {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			cleanupInternal();
		}
	}

	/**
	 * Takes the read lock while still holding the write lock, which ReentrantReadWriteLock allows;
	 * leaving the try releases only the write lock, so no writer can run between the purge and the
	 * caller's read. The caller must close the returned lock.
	 */
	private AutoCloseableLock cleanupAndAcquireReadLock() {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			cleanupInternal();
			return new AutoCloseableLock(this.lock.readLock());
		}
	}

	private void cleanupInternal() {
		var currentTime = Instant.now();
		// Keys are collected into a list first so the map is not modified while its entry stream
		// is open.
		var keysToRemove = this.cache.entrySet().stream()
			.filter(e -> currentTime.isAfter(e.getValue().expiresAt()))
			.map(Entry::getKey)
			.toList();
		keysToRemove.forEach(this.cache::remove);
	}

	@Override
	public V put(K key, V value) {
		return put(key, value, defaultMaxAge);
	}
	
	public V put(K key, V value, Duration maxAge) {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			// Expiry is fixed at insertion: with maxAge of 5 minutes, an entry put at instant t
			// stays visible until t plus 5 minutes.
			CacheEntry<V> prev = this.cache.put(key, new CacheEntry<>(value, Instant.now().plus(maxAge)));
			return prev == null ? null : prev.value();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			this.cache.clear();
		}
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		putAll(m, defaultMaxAge);
	}

	public void putAll(Map<? extends K, ? extends V> m, Duration maxAge) {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			// A single expiry instant, computed once, is shared by every entry in the batch.
			var expiry = Instant.now().plus(maxAge);
			this.cache.putAll(m.entrySet().stream()
				.collect(Collectors.toMap(Entry::getKey, e -> new CacheEntry<>(e.getValue(), expiry))));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V remove(Object key) {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.writeLock())) {
			CacheEntry<V> prev = this.cache.remove(key);
			return prev == null ? null : prev.value();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V get(Object key) {
		try (AutoCloseableLock l = new AutoCloseableLock(this.lock.readLock())) {
			CacheEntry<V> entry = this.cache.get(key);
			// isAfter is strict, so an entry is still returned at exactly its expiry instant.
			// Expired entries are not removed here because only the read lock is held.
			return entry == null || Instant.now().isAfter(entry.expiresAt) ? null : entry.value;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsValue(Object value) {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return this.cache.values().stream()
					.map(CacheEntry::value)
					.anyMatch(v -> Objects.equals(v, value));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<Entry<K, V>> entrySet() {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return this.cache.entrySet().stream()
					.map(e -> new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue().value()))
					.collect(Collectors.toUnmodifiableSet());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmpty() {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return this.cache.isEmpty();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<K> keySet() {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return Collections.unmodifiableSet(new LinkedHashSet<>(this.cache.keySet()));
		}
	}

	@Override
	public int size() {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return this.cache.size();
		}
	}

	@Override
	public Collection<V> values() {
		try (AutoCloseableLock l = cleanupAndAcquireReadLock()) {
			return this.cache.values().stream().map(CacheEntry::value).toList();
		}
	}

	private V supplyValue(K key, Supplier<V> supplier, Duration maxAge) {
		// Concurrent callers for the same key share a single loading future
		if (supplier == null) {
			throw new IllegalArgumentException("Supplier cannot be null when loading value");
		}

		// While a future is registered for the key, later callers get that same future instead of
		// starting another load.
		CompletableFuture<V> future = this.loadingFutures.computeIfAbsent(key,
			k -> createLoadingFuture(key, supplier, maxAge));

		try {
			// join blocks until the loader finishes and rethrows supplier failures wrapped in
			// CompletionException.
			return future.join();
		} finally {
			// Removing the future in finally lets a later miss start a fresh load after either
			// success or failure.
			this.loadingFutures.remove(key);
		}
	}

	private CompletableFuture<V> createLoadingFuture(K key, Supplier<V> supplier, Duration maxAge) {
		// supplyAsync runs the supplier on the common ForkJoinPool, and put takes the write lock
		// on that thread, so the value is cached before join returns.
		return CompletableFuture.supplyAsync(() -> {
			V newValue = supplier.get();
			put(key, newValue, maxAge);
			return newValue;
		});
	}

	private record CacheEntry<T>(T value, Instant expiresAt) {}

}
