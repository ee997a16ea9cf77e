package fi.valnotia.utils.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * An iterator that allows peeking and conditional consumption.
 */
public class EnhancedIterator<T> implements Iterator<T> {

	private final Iterator<T> iterator;
	private final Predicate<T> predicate;
	/**
	 * Holds the next matching element ahead of time; empty means exhausted. A matching null
	 * element makes Optional.of throw NullPointerException.
	 */
	private Optional<T> next;

	/**
	 * Constructs the iterator based on the given {@link Iterable}.
	 */
	public EnhancedIterator(Iterable<T> iterable) {
		this(iterable.iterator());
	}

	/**
	 * Constructs the iterator based on the given {@link Iterator}.
	 */
	public EnhancedIterator(Iterator<T> iterator) {
		this(iterator, v -> true);
	}

	/**
	 * Constructs the iterator based on the given {@link Iterable} and {@link Predicate}. Only values matching the predicate will be iterated over. 
	 */
	public EnhancedIterator(Iterable<T> iterable, Predicate<T> predicate) {
		this(iterable.iterator(), predicate);
	}

	/**
	 * Constructs the iterator based on the given {@link Iterator} and {@link Predicate}. Only values matching the predicate will be iterated over.
	 */
	public EnhancedIterator(Iterator<T> iterator, Predicate<T> predicate) {
		this.iterator = iterator;
		this.predicate = predicate;
		// Prefetching here means the source is advanced, and the predicate run, as soon as the
		// iterator is built.
		this.proceed();
	}

	private void proceed() {
		while (this.iterator.hasNext()) {
			var value = this.iterator.next();
			if (this.predicate.test(value)) {
				this.next = Optional.of(value);
				return;
			}
		}
		this.next = Optional.empty();
	}

	/**
	 * @return true if there is a next element and it matches the given predicate
	 */
	public boolean has(Predicate<T> predicate) {
		// Consumes nothing, and returns false when exhausted.
		return next.filter(predicate).isPresent();
	}

	/**
	 * @return the next element.
	 * @throws NoSuchElementException if hasNext() == false.
	 */
	@Override
	public T next() {
		var result = this.next.orElseThrow(NoSuchElementException::new);
		// Fetch the following match before returning, so hasNext() and peek() stay answerable
		// without touching the source.
		this.proceed();
		return result;
	}

	/**
	 * @return the next element, without consuming it.
	 * @throws NoSuchElementException if hasNext() == false.
	 */
	public T peek() {
		return this.next.orElseThrow(NoSuchElementException::new);
	}

	/**
	 * Consume the next element if the given predicate returns true of it. Otherwise, do nothing.
	 *
	 * @return an {@link Optional} containing the value if the predicate returned true, or an empty {@link Optional} if not (including when `hasNext()` returns false).
	 */
	public Optional<T> accept(Predicate<T> predicate) {
		// When the predicate fails nothing is advanced, so the element stays available to peek()
		// and next().
		var result = this.next.filter(predicate);
		if (result.isPresent()) {
			this.proceed();
		}
		return result;
	}

	/**
	 * Consume the iterator from the current position until the condition returns false or the last element is reached.
	 *
	 * @return the list of items that were consumed
	 */
	public List<T> takeWhile(Predicate<T> predicate) {
		var results = new ArrayList<T>();
		Optional<T> t;
		// Stops at the first non-matching element, which is left unconsumed.
		while ((t = this.accept(predicate)).isPresent()) {
			results.add(t.get());
		}
		return results;
	}

	/**
	 * Consume the iterator from the current position until the condition returns true or the last element is reached.
	 *
	 * @return the list of items that were consumed
	 */
	public List<T> takeUntil(Predicate<T> predicate) {
		return takeWhile(predicate.negate());
	}

	/**
	 * @return true if there is a next value
	 */
	@Override
	public boolean hasNext() {
		return this.next.isPresent();
	}

}
