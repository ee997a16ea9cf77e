/*
 * Compares values that may be null, putting nulls first or last as chosen, and picks the first
 * non-null of several values; NullSafeComparator wraps any Comparator with the same null handling.
 */
package fi.valnotia.utils;

import java.util.Comparator;

public class NullSafetyUtils {

	private NullSafetyUtils() {
		throw new IllegalStateException("Util class");
	}

	/**
	 * With smallNull true nulls sort first: (null, 5) gives -1 and (5, null) gives 1, and false
	 * reverses both. Two nulls give 0; only two non-nulls reach compareTo.
	 */
	public static <T extends Comparable<T>> int nullSafeCompare(T value1, T value2, boolean smallNull) {
		if (value1 == null) {
			return value2 == null ? 0 : smallNull ? -1 : 1;
		} else if (value2 == null) {
			return smallNull ? 1 : -1;
		}

		return value1.compareTo(value2);
	}

	public static <T extends Comparable<T>> int nullSafeCompare(T value1, T value2) {
		return nullSafeCompare(value1, value2, true);
	}


	/**
	 * A simple way to get rid of nulls by providing more values.
	 *
	 * @param values values to check
	 * @param <T> element type
	 * @return the first non-null value or null if they are all null
	 */
	@SafeVarargs
	public static <T> T denull(final T... values) {
		for(T value : values) {
			if(value != null) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Nulls are handled here, so the wrapped comparator only sees two non-null values; smallNull
	 * defaults to true.
	 */
	public static class NullSafeComparator<T> implements Comparator<T> {

		private Comparator<T> realComparator;
		private boolean smallNull = true;

		public NullSafeComparator(final Comparator<T> comparator) {
			this.realComparator = comparator;
		}

		public NullSafeComparator(final Comparator<T> comparator, final boolean smallNull) {
			this.realComparator = comparator;
			this.smallNull = smallNull;
		}

		@Override
		public int compare(final T o1, final T o2) {
			return nullCompare(o1, o2, realComparator, smallNull);
		}
	}

	/**
	 * Defaults to nulls first, like the two-argument nullSafeCompare.
	 */
	public static <T> int nullCompare(T value1, T value2, Comparator<T> nonNullComparator) {
		return nullCompare(value1, value2, nonNullComparator, true);
	}

	public static <T> int nullCompare(T value1, T value2, Comparator<T> nonNullComparator, boolean smallNull) {
		if (value1 == null) {
			return value2 == null ? 0 : smallNull ? -1 : 1;
		} else if (value2 == null) {
			return smallNull ? 1 : -1;
		}

		return nonNullComparator.compare(value1, value2);
	}
}
