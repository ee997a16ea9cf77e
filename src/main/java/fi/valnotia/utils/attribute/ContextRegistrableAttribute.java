package fi.valnotia.utils.attribute;

/**
 * An attribute that implements its own get and set methods and can be registered in {@link fi.valnotia.utils.ContextUtils}.
 * @see fi.valnotia.utils.ContextUtils
 */
public interface ContextRegistrableAttribute<T> extends TypedAttribute<T> {

	/**
	 * The expected type of the value
	 */
	Class<T> type();

}
