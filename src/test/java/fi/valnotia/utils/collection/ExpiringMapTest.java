package fi.valnotia.utils.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ExpiringMapTest {

	@Test
	void hidesEntryAfterMaxAge() throws InterruptedException {
		ExpiringMap<String, String> map = new ExpiringMap<>(Duration.ofMillis(200));
		map.put("a", "1");
		assertEquals("1", map.get("a"));
		Thread.sleep(300);
		assertNull(map.get("a"));
		assertEquals(0, map.size());
	}

	@Test
	void dropsEldestEntryPastMaxItems() {
		ExpiringMap<String, String> map = new ExpiringMap<>(Duration.ofMinutes(1), 2);
		map.put("a", "1");
		map.put("b", "2");
		map.put("c", "3");
		assertEquals(Set.of("b", "c"), map.keySet());
	}

	@Test
	void keySetAndEntrySetAreSnapshotsThatHoldNullValues() {
		ExpiringMap<String, String> map = new ExpiringMap<>(Duration.ofMinutes(1));
		map.put("a", null);
		map.put("b", "2");
		assertEquals(Set.of(new AbstractMap.SimpleEntry<>("a", null), Map.entry("b", "2")), map.entrySet());
		for (String key : map.keySet()) {
			map.remove(key);
		}
		assertEquals(0, map.size());
	}

	@Test
	void getOrLoadLoadsOnceThenServesStoredValue() {
		ExpiringMap<String, Integer> map = new ExpiringMap<>(Duration.ofMinutes(1));
		AtomicInteger loads = new AtomicInteger();
		assertEquals(1, map.getOrLoad("k", loads::incrementAndGet));
		assertEquals(1, map.getOrLoad("k", loads::incrementAndGet));
		assertEquals(1, loads.get());
	}
}
