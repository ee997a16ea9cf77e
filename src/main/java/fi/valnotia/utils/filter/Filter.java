/*
 * Base type for per-value checks; subclasses decide the result in passes.
 */
package fi.valnotia.utils.filter;

public abstract class Filter {
	public abstract boolean passes(Object value);
}
