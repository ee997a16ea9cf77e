package fi.valnotia.utils.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class SortedCollectionComparatorTest {

	@Test
	void comparesSizeFirstOrLast() {
		Comparator<Integer> natural = Comparator.naturalOrder();
		assertTrue(SortedCollectionComparator.sizeFirst(natural).compare(List.of(9), List.of(1, 2)) < 0);
		assertTrue(SortedCollectionComparator.sizeLast(natural).compare(List.of(9), List.of(1, 2)) > 0);
		assertTrue(SortedCollectionComparator.sizeLast(natural).compare(List.of(1), List.of(1, 2)) < 0);
		assertEquals(0, SortedCollectionComparator.sizeFirst(natural).compare(List.of(1, 2), List.of(1, 2)));
	}
}
