package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ExpiringValueTest {

	@Test
	void loadsOnceUntilExpiredOrInvalidated() throws InterruptedException {
		ExpiringValue<Integer> value = new ExpiringValue<>(200);
		AtomicInteger loads = new AtomicInteger();
		assertEquals(1, value.getOrLoad(loads::incrementAndGet));
		assertEquals(1, value.getOrLoad(loads::incrementAndGet));
		Thread.sleep(300);
		assertNull(value.get());
		assertEquals(2, value.getOrLoad(loads::incrementAndGet));
		value.invalidate();
		assertNull(value.get());
	}
}
