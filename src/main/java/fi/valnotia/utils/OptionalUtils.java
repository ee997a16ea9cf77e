/*
 * Works on groups of Optionals: it skips empty ones, compares two values only when both are
 * present, and sorts present before empty.
 */
package fi.valnotia.utils;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

public class OptionalUtils {

	private OptionalUtils() {
	}


	@SafeVarargs
	public static <T> Optional<T> getFirst(Optional<? extends T>... optionals) {
		return stream(optionals)
				.findFirst();
	}

	/**
	 * Two empty Optionals give false, not true.
	 */
	public static <T> boolean equalBothPresent(Optional<T> optional1, Optional<T> optional2) {
		if (optional1.isPresent() && optional2.isPresent()) {
			return optional1.get().equals(optional2.get());
		} else {
			return false;
		}
	}

	@SafeVarargs
	public static <T> Stream<T> stream(Optional<? extends T>... optionals) {
		return Arrays.stream(optionals)
				.filter(Optional::isPresent)
				.map(Optional::get);
	}

	/**
	 * Present sorts before empty: (Optional.of(3), empty) gives -1, and two empties give 0.
	 */
	public static <T extends Comparable<T>> int compareEmptyLast(Optional<T> optional1, Optional<T> optional2) {
		if (optional1.isPresent() && optional2.isPresent()) {
			return optional1.get().compareTo(optional2.get());
		} else if (optional1.isPresent() != optional2.isPresent()) {
			return optional1.isPresent() ? -1 : 1;
		} else {
			return 0;
		}
	}

}
