package fi.valnotia.utils.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class EnhancedIteratorTest {

	@Test
	void peeksAcceptsAndTakes() {
		EnhancedIterator<Integer> it = new EnhancedIterator<>(List.of(1, 2, 3, 4, 5, 6, 7), v -> v != 4);
		assertEquals(1, it.peek());
		assertEquals(Optional.empty(), it.accept(v -> v > 1));
		assertEquals(Optional.of(1), it.accept(v -> v == 1));
		assertTrue(it.has(v -> v == 2));
		assertEquals(List.of(2, 3, 5), it.takeWhile(v -> v < 6));
		assertEquals(List.of(6), it.takeUntil(v -> v == 7));
		assertEquals(7, it.next());
		assertFalse(it.hasNext());
		assertThrows(NoSuchElementException.class, it::next);
	}
}
