package fi.valnotia.utils.collection;

import java.util.Collection;
import java.util.Comparator;

/**
 * Compares two {@link Collection} instances. Can be configured to either compare the size of the collections first, or compare the elements and only fall back to size comparison if elements equal.
 */
public class SortedCollectionComparator<T> implements Comparator<Collection<? extends T>> {

	private final Comparator<? super T> comparator;
	private final boolean sizeFirst;

	private SortedCollectionComparator(Comparator<? super T> comparator, boolean sizeFirst) {
		this.comparator = comparator;
		this.sizeFirst = sizeFirst;
	}

	/**
	 * Compares two collections element by element in iteration order, using the size as configured.
	 * @param a The first collection.
	 * @param b The second collection.
	 * @return The negative integer, zero, or positive integer as {@code a} is less than, equal to, or greater than {@code b}
	 */
	@Override
	public int compare(Collection<? extends T> a, Collection<? extends T> b) {
		if (sizeFirst) {
			// Sizes are non-negative ints, so their difference cannot overflow; e.g. sizes 3 and 5
			// give -2.
			var sizeComparison = a.size() - b.size();
			if (sizeComparison != 0) {
				return sizeComparison;
			}
		}
		// Elements are paired in iteration order, so both collections need a consistent order for
		// the result to mean anything.
		var ia = a.iterator();
		var ib = b.iterator();
		while (ia.hasNext() && ib.hasNext()) {
			var eCompare = this.comparator.compare(ia.next(), ib.next());
			if (eCompare != 0) {
				return eCompare;
			}
		}
		// All shared elements equal: the shorter collection sorts first, e.g. [1, 2] before [1, 2,
		// 3].
		return a.size() - b.size();
	}

	/**
	 * Creates a new comparator that compares first the size and only if that is equal, the elements.
	 */
	public static <T> SortedCollectionComparator<T> sizeFirst(Comparator<? super T> comparator) {
		return new SortedCollectionComparator<>(comparator, true);
	}

	/**
	 * Creates a new comparator that compares first the elements and only if they're equal, the size.
	 */
	public static <T> SortedCollectionComparator<T> sizeLast(Comparator<? super T> comparator) {
		return new SortedCollectionComparator<>(comparator, false);
	}

}
