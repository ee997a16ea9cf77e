/*
 * Holds a Long argument with optional inclusive bounds, read the same way as IntArg but parsed as
 * a long. Constructors with a default make the argument optional.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;

public class LongArg extends Arg<Long> {

	private final Long minValue;
	private final Long maxValue;

	private static final String VALUE = "Value";

	public LongArg(String name, Long minValue, Long maxValue, Long defaultValue) {
		super(Long.class, name, false, defaultValue);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public LongArg(String name, Long defaultValue) {
		this(name, null, null, defaultValue);
	}

	public LongArg(String name, Long minValue, Long maxValue) {
		super(Long.class, name, true, null);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public LongArg(String name) {
		this(name, null, null);
	}


	public Long getMinValue() {
		return minValue;
	}

	public Long getMaxValue() {
		return maxValue;
	}

	@Override
	protected Long convert(InputStream in) throws IOException {
		// The trimmed text must be an optional minus followed by digits, so " -7 " gives -7.
		// Values beyond long range still match and make parseLong throw NumberFormatException.
		final String val = readUtf8Value(in).trim();
		if (!val.matches("-?\\d+")) {
			throw new IllegalArgumentException(VALUE + " " + val + " is not a valid integer");
		}
		return Long.parseLong(val);
	}

	@Override
	protected void validate(Long value) {
		// Both limits are inclusive and are skipped when null. For example, maxValue 10 accepts 10
		// and rejects 11.
		if (minValue != null && value < minValue) {
			throw new IllegalArgumentException(VALUE + " " + value + " is too small, must be at least " + minValue);
		}
		if (maxValue != null && value > maxValue) {
			throw new IllegalArgumentException(VALUE + " " + value + " is too big, may be at most " + maxValue);
		}
	}

}
