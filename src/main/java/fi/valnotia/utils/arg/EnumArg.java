/*
 * Holds an enum constant, resolved by name through the enum's static valueOf method, which is
 * found by reflection. The allowed names are listed once at construction from values(). toString
 * writes name(), so a value written back parses to the same constant.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class EnumArg<T extends Enum<?>> extends Arg<T> {

	private final Class<T> type;
	private final Method parseMethod;
	private final List<String> options;

	public EnumArg(Class<T> type, String name) {
		this(type, name, true, null);
	}

	public EnumArg(Class<T> type, String name, T defaultValue) {
		this(type, name, false, defaultValue);
	}

	private EnumArg(Class<T> type, String name, boolean required, T defaultValue) {
		super(type, name, required, defaultValue);
		this.type = type;
		this.options = listOptions(type);
		this.parseMethod = getValueOfMethod(type);
	}

	@Override
	public String getType() {
		// Reports String, not the enum class, as this argument's type name.
		return String.class.getName();
	}

	public List<String> getOptions() {
		return options;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T convert(InputStream in) throws IOException {
		String value = readUtf8Value(in);
		try {
			// Matching is exact and case-sensitive, so "red" fails for a constant named RED. An
			// unknown name arrives as an IllegalArgumentException wrapped in an
			// InvocationTargetException, and it is rethrown with a message naming the value and
			// the enum.
			return type.cast(parseMethod.invoke(null, value));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(String.format("Invalid value '%s' for enum %s", value, type.getSimpleName()));
		} catch (InvocationTargetException e) {
			// valueOf reports an unknown constant through the wrapped cause
			if (e.getCause() instanceof IllegalArgumentException) {
				throw new IllegalArgumentException(String.format("Invalid value '%s' for enum %s", value, type.getSimpleName()));
			}
			throw new IllegalArgumentException(
					"Could not get valueOf method for enum class " + type.getSimpleName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"Could not get valueOf method for enum class " + type.getSimpleName(), e);
		}
	}

	/**
	 * Names follow declaration order. If values cannot be found or invoked, the constructor fails
	 * with an IllegalArgumentException.
	 */
	private List<String> listOptions(Class<T> type) {
		try {
			return Arrays.stream(
					(Enum<?>[]) type.getMethod("values").invoke(null)).map(Enum::name).collect(Collectors.toList());
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException(
					"Could not list possible values for enum class " + type.getSimpleName(), e);
		}
	}

	private Method getValueOfMethod(Class<T> type) {
		try {
			return type.getMethod("valueOf", String.class);
		} catch (NoSuchMethodException | SecurityException e) {
			throw new IllegalArgumentException("Could not get valueOf method for enum class " + type.getSimpleName(), e);
		}
	}

	@Override
	public String toString(T value) {
		return value == null ? null : value.name();
	}

}
