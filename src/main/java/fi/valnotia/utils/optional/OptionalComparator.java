/*
 * Orders Optional values by placing empty ones before or after every present one, and compares
 * present values with the wrapped comparator.
 */
package fi.valnotia.utils.optional;

import java.util.Comparator;
import java.util.Optional;

public class OptionalComparator<T> implements Comparator<Optional<T>> {
    private final Comparator<T> comparator;
    private final int emptyResult;

    private OptionalComparator(Comparator<T> comparator, int emptyResult) {
        this.comparator = comparator;
        this.emptyResult = emptyResult;
    }

    @Override
    public int compare(Optional<T> o1, Optional<T> o2) {
        if (o1.isPresent() == o2.isPresent()) {
            // Two empty values compare equal; two present values go to the wrapped comparator.
            return o1.isPresent() ? comparator.compare(o1.get(), o2.get()) : 0;
        } else {
            // With emptyFirst (emptyResult -1), present against empty gives 1, so the empty one
            // sorts first; emptyLast flips both signs.
            return o1.isPresent() ? -emptyResult : emptyResult;
        }
    }

    public static <T> OptionalComparator<T> emptyFirst(Comparator<T> comparator) {
        return new OptionalComparator<>(comparator, -1);
    }

    public static <T extends Comparable<T>> OptionalComparator<T> emptyFirst() {
        return new OptionalComparator<T>(Comparator.naturalOrder(), -1);
    }

    public static <T> OptionalComparator<T> emptyLast(Comparator<T> comparator) {
        return new OptionalComparator<>(comparator, 1);
    }

    public static <T extends Comparable<T>> OptionalComparator<T> emptyLast() {
        return new OptionalComparator<T>(Comparator.naturalOrder(), 1);
    }
}
