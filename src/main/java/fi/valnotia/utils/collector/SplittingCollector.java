/*
 * Groups consecutive stream elements into runs: each element is tested against the one before it,
 * and a true result starts a new inner list. The accumulator grows the list of runs in place. The
 * combiner joins two partial results, merging the runs at the boundary unless the predicate splits
 * them. Splitting where b - a > 1 turns 1, 2, 4, 5 into [[1, 2], [4, 5]].
 */
package fi.valnotia.utils.collector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class SplittingCollector<T> implements Collector<T, List<List<T>>, List<List<T>>> {
	private final BiPredicate<T, T> shouldSplit;

	private SplittingCollector(BiPredicate<T, T> shouldSplit) {
		if (shouldSplit == null) throw new NullPointerException();
		this.shouldSplit = shouldSplit;
	}

	@Override
	public Supplier<List<List<T>>> supplier() {
		return ArrayList::new;
	}

	@Override
	public BiConsumer<List<List<T>>, T> accumulator() {
		return this::accumulator;
	}

	private void accumulator(List<List<T>> acc, T elem) {
		Optional<List<T>> mostRecentInnerList = last(acc);
		Optional<T> lastInMostRecentList = mostRecentInnerList.flatMap(SplittingCollector::last);

		// The first element always opens a list. Inner lists are created holding one element, so
		// whenever a list exists the split test sees the previous element.
		if (!mostRecentInnerList.isPresent() || lastInMostRecentList.map(t -> shouldSplit.test(t, elem)).orElse(false)) {
			acc.add(createNewListFor(elem));
		} else {
			mostRecentInnerList.get().add(elem);
		}
	}

	private static <T> List<T> createNewListFor(T elem) {
		ArrayList<T> list = new ArrayList<>();
		list.add(elem);
		return list;
	}

	@Override
	public BinaryOperator<List<List<T>>> combiner() {
		return this::combiner;
	}

	private List<List<T>> combiner(List<List<T>> left, List<List<T>> right) {
		Optional<List<T>> leftTailList = last(left);
		Optional<List<T>> rightHeadList = first(right);

		if (!leftTailList.isPresent()) {
			return right;
		} else if (!rightHeadList.isPresent()) {
			return left;
		}

		Optional<T> leftTailListLast = last(leftTailList.get());
		Optional<T> rightHeadListFirst = first(rightHeadList.get());

		// Example with a split on b - a > 1: left [[1, 2]] and right [[3], [5]] compare 2 with 3,
		// which gives no split. So 3 joins [1, 2] and the result is [[1, 2, 3], [5]]; left is
		// mutated and returned.
		if (leftTailListLast.isPresent()
				&& rightHeadListFirst.isPresent()
				&& shouldSplit.test(leftTailListLast.get(), rightHeadListFirst.get())) {
			left.addAll(right);
		} else {
			leftTailList.get().addAll(rightHeadList.get());
			left.addAll(tail(right));
		}
		return left;
	}

	@Override
	public Function<List<List<T>>, List<List<T>>> finisher() {
		return Function.identity();
	}

	@Override
	public Set<Characteristics> characteristics() {
		// There is no UNORDERED flag, so encounter order is kept, which the adjacent-pair test
		// depends on.
		return Collections.unmodifiableSet(Collections.singleton(Characteristics.IDENTITY_FINISH));
	}

	private static <U> Optional<U> first(List<U> list) {
		if (list.isEmpty()) {
			return Optional.empty();
		} else {
			return Optional.of(list.get(0));
		}
	}

	private static <U> Optional<U> last(List<U> list) {
		if (list.isEmpty()) {
			return Optional.empty();
		} else {
			return Optional.of(list.get(list.size() - 1));
		}
	}

	private static <U> List<U> tail(List<U> list) {
		return list.stream().skip(1).collect(Collectors.toList());
	}

	public static <T> SplittingCollector<T> splittingAt(BiPredicate<T, T> shouldSplit) {
		return new SplittingCollector<>(shouldSplit);
	}
}
