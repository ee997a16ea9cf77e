package fi.valnotia.utils.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class SplittingCollectorTest {

	@Test
	void splitsRunsSequentially() {
		assertEquals(List.of(List.of(1, 2, 3), List.of(5), List.of(7, 8)),
				List.of(1, 2, 3, 5, 7, 8).stream().collect(SplittingCollector.splittingAt((a, b) -> b != a + 1)));
	}

	@Test
	void splitsRunsInParallel() {
		List<List<Integer>> expected = new ArrayList<>();
		for (int start = 0; start < 10_000; start += 10) {
			expected.add(IntStream.range(start, start + 7).boxed().toList());
		}
		assertEquals(expected, IntStream.range(0, 10_000).filter(i -> i % 10 < 7).boxed().parallel()
				.collect(SplittingCollector.splittingAt((a, b) -> b != a + 1)));
	}
}
