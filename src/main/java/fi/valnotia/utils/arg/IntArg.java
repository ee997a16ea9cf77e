/*
 * Holds an Integer argument with optional inclusive bounds. Constructors that take a default build
 * an optional argument, and the others build a required one.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;

public class IntArg extends Arg<Integer> {

	private final Integer minValue;
	private final Integer maxValue;

	private static final String VALUE = "Value";

	public IntArg(String name, Integer minValue, Integer maxValue, Integer defaultValue) {
		super(Integer.class, name, false, defaultValue);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public IntArg(String name, Integer minValue, Integer maxValue) {
		super(Integer.class, name, true, null);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public IntArg(String name, Integer defaultValue) {
		this(name, null, null, defaultValue);
	}

	public IntArg(String name) {
		this(name, null, null);
	}


	public Integer getMinValue() {
		return minValue;
	}

	public Integer getMaxValue() {
		return maxValue;
	}

	@Override
	protected Integer convert(InputStream in) throws IOException {
		final String val = readUtf8Value(in).trim();
		// Surrounding whitespace is trimmed, and only an optional minus followed by digits passes.
		// So " 42 " gives 42, while "+5" or "4.0" is rejected. Digits beyond int range still match
		// the pattern and make parseInt throw NumberFormatException.
		if (!val.matches("-?\\d+")) {
			throw new IllegalArgumentException(VALUE + " " + val + " is not a valid integer");
		}
		return Integer.parseInt(val);
	}

	@Override
	protected void validate(Integer value) {
		// Both bounds are inclusive, and null means unbounded. With minValue 1, 0 fails and 1
		// passes.
		if (minValue != null && value < minValue) {
			throw new IllegalArgumentException(VALUE + " " + value + " is too small, must be at least " + minValue);
		}
		if (maxValue != null && value > maxValue) {
			throw new IllegalArgumentException(VALUE + " " + value + " is too big, may be at most " + maxValue);
		}
	}

}
