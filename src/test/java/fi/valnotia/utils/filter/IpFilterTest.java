package fi.valnotia.utils.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IpFilterTest {

	@Test
	void matchesExactWildcardAndShortPatterns() {
		IpFilter filter = new IpFilter(" 10.0.*, 192.168.1.5 172.16");
		assertTrue(filter.passes("10.0.3.4"));
		assertFalse(filter.passes("10.1.0.1"));
		assertTrue(filter.passes("192.168.1.5"));
		assertFalse(filter.passes("192.168.1.50"));
		assertFalse(filter.passes("192x168.1.5"));
		assertTrue(filter.passes("172.16.200.1"));
		assertFalse(filter.passes("172.17.0.1"));
	}

	@Test
	void skipsInvalidPiecesAndKeepsTheOthers() {
		IpFilter filter = new IpFilter("1.2.x.4, 1.2.3.4.5, 10.0.0.1");
		assertTrue(filter.passes("10.0.0.1"));
		assertFalse(filter.passes("1.2.3.4"));
		assertFalse(filter.passes("1.2.x.4"));
	}
}
