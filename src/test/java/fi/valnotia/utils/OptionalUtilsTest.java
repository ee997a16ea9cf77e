package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.valnotia.utils.optional.OptionalComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class OptionalUtilsTest {

	@Test
	void picksAndComparesPresentValues() {
		assertEquals(Optional.of(2), OptionalUtils.getFirst(Optional.empty(), Optional.of(2), Optional.of(3)));
		assertEquals(Optional.empty(), OptionalUtils.getFirst(Optional.empty()));
		assertTrue(OptionalUtils.equalBothPresent(Optional.of(1), Optional.of(1)));
		assertFalse(OptionalUtils.equalBothPresent(Optional.empty(), Optional.empty()));
		assertEquals(-1, OptionalUtils.compareEmptyLast(Optional.of(9), Optional.empty()));
	}

	@Test
	void ordersEmptiesFirstOrLast() {
		List<Optional<Integer>> values = new ArrayList<>(List.of(Optional.of(2), Optional.empty(), Optional.of(1)));
		values.sort(OptionalComparator.emptyFirst());
		assertEquals(List.of(Optional.empty(), Optional.of(1), Optional.of(2)), values);
		values.sort(OptionalComparator.emptyLast());
		assertEquals(List.of(Optional.of(1), Optional.of(2), Optional.empty()), values);
	}
}
