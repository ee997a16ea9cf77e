package fi.valnotia.utils.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FilterUtilsTest {

	@Test
	void parsesEachOperatorAndSkipsInvalidItem() {
		Map<String, Filter> filters = FilterUtils.parseFilters(
				"name = bob, num=5, nick!=x, code =~ a\\d+, broken, lt<5, le<=5, ge >= 2.5, gt>2.5, day<=@TIMESTAMP:yyyyMMdd@");
		assertEquals(List.of("name", "num", "nick", "code", "lt", "le", "ge", "gt", "day"), List.copyOf(filters.keySet()));

		assertTrue(filters.get("name").passes("bob"));
		assertFalse(filters.get("name").passes("bobby"));
		assertFalse(filters.get("name").passes(null));
		assertTrue(filters.get("num").passes(5));

		assertTrue(filters.get("nick").passes(null));
		assertTrue(filters.get("nick").passes("y"));
		assertFalse(filters.get("nick").passes("x"));

		assertTrue(filters.get("code").passes("a12"));
		assertFalse(filters.get("code").passes("a12b"));

		assertTrue(filters.get("lt").passes(4));
		assertTrue(filters.get("lt").passes("-3"));
		assertFalse(filters.get("lt").passes("5"));
		assertTrue(filters.get("le").passes(5));
		assertFalse(filters.get("le").passes("5.5"));
		assertTrue(filters.get("ge").passes("2.5"));
		assertFalse(filters.get("ge").passes(2));
		assertTrue(filters.get("gt").passes("3"));
		assertFalse(filters.get("gt").passes(2.5));
		assertFalse(filters.get("gt").passes("abc"));
		assertFalse(filters.get("gt").passes(null));

		int today = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		assertTrue(filters.get("day").passes(today));
		assertFalse(filters.get("day").passes(today + 1));
	}
}
