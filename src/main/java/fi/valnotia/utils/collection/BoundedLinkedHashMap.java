package fi.valnotia.utils.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link LinkedHashMap} in insertion order that drops its eldest entry once it holds more than
 * maxItems entries.
 */
public class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int maxItems;

	public BoundedLinkedHashMap(final int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
		return size() > maxItems;
	}
}
