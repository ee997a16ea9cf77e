package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.valnotia.utils.ContextUtils.AutoCloseableExecutor;
import fi.valnotia.utils.ContextUtils.ContextCloser;
import fi.valnotia.utils.attribute.ContextAttribute;
import fi.valnotia.utils.attribute.Slf4jMdcAttribute;
import fi.valnotia.utils.attribute.TypedAttribute.ValueRestorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class ContextUtilsTest {

	private final ContextAttribute<String> user = new ContextAttribute<>("user", String.class);
	private final Slf4jMdcAttribute requestId = new Slf4jMdcAttribute("requestId");

	@Test
	void putsAndGetsInsideContextOnly() {
		assertThrows(IllegalStateException.class, () -> ContextUtils.put("k", 1));
		try (ContextCloser outer = ContextUtils.ensureContext()) {
			ContextUtils.put("k", 1);
			assertEquals(2, ContextUtils.computeIfAbsent("n", Integer.class, () -> 2));
			assertEquals(2, ContextUtils.computeIfAbsent("n", Integer.class, () -> 3));
			try (ContextCloser inner = ContextUtils.ensureContext()) {
				assertEquals(Optional.of(1), ContextUtils.get("k", Integer.class));
			}
			assertEquals(Optional.of(1), ContextUtils.get("k", Integer.class));
		}
		assertFalse(ContextUtils.withinContext());
	}

	@Test
	void carriesAttributesToContextAwareExecutor() throws Exception {
		ExecutorService service = Executors.newSingleThreadExecutor();
		List<Object> seen = new ArrayList<>();
		ContextUtils.createContext();
		user.set("alice");
		requestId.set("r1");
		try (AutoCloseableExecutor executor = ContextUtils.makeContextAware(service)) {
			executor.execute(() -> seen.addAll(List.of(user.get(), MDC.get("requestId"))));
			service.execute(() -> seen.addAll(List.of(ContextUtils.withinContext(), Optional.ofNullable(MDC.get("requestId")))));
		}
		assertEquals(List.of(Optional.of("alice"), "r1", false, Optional.empty()), seen);
		ContextUtils.destroyContext();
		assertNull(MDC.get("requestId"));
	}

	@Test
	void restoresScopedValueAndRefusesSecondAttributeOfSameName() {
		try (ContextCloser c = ContextUtils.ensureContext()) {
			user.set("alice");
			try (ValueRestorer<String> r = user.setForScope("bob")) {
				assertEquals("bob", user.getOrThrow());
			}
			assertEquals("alice", user.getOrThrow());
			requestId.set("r1");
			assertThrows(IllegalStateException.class, () -> ContextUtils.register(new Slf4jMdcAttribute("requestId")));
		}
		assertNull(MDC.get("requestId"));
	}
}
