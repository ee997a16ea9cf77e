package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fi.valnotia.utils.NullSafetyUtils.NullSafeComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class NullSafetyUtilsTest {

	@Test
	void ordersNullsFirstOrLast() {
		assertEquals(-1, NullSafetyUtils.nullSafeCompare(null, 5));
		assertEquals(-1, NullSafetyUtils.nullSafeCompare(5, null, false));
		assertEquals(0, NullSafetyUtils.nullSafeCompare(null, null, false));
		List<Integer> values = new ArrayList<>(Arrays.asList(2, null, 1));
		values.sort(new NullSafeComparator<>(Comparator.<Integer>naturalOrder(), false));
		assertEquals(Arrays.asList(1, 2, null), values);
		values.sort(new NullSafeComparator<>(Comparator.<Integer>naturalOrder()));
		assertEquals(Arrays.asList(null, 1, 2), values);
	}

	@Test
	void denullGivesFirstNonNull() {
		assertEquals("b", NullSafetyUtils.denull(null, "b", "c"));
		assertNull(NullSafetyUtils.denull((String) null));
	}
}
