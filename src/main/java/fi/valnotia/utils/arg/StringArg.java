/*
 * Holds a String argument, read as UTF-8 text and checked for blankness and length. Constructors
 * given a default build an optional argument, while the (name) and (name, blankOk, minLength,
 * maxLength) forms build required ones. Options are only stored and exposed through getOptions.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StringArg extends Arg<String> {

	private final boolean blankOk;
	private final Integer minLength;
	private final Integer maxLength;
	private final List<String> options;

	private StringArg(String name, boolean blankOk, Integer minLength, Integer maxLength, List<String> options, boolean required, String defaultValue) {
		super(String.class, name, required, defaultValue);
		this.blankOk = blankOk;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.options = options;
	}

	public StringArg(String name, List<String> options, String defaultValue) {
		this(name, false, null, null, options, false, defaultValue);
	}

	public StringArg(String name, boolean blankOk, Integer minLength, Integer maxLength) {
		this(name, blankOk, minLength, maxLength, null, true, null);
	}

	public StringArg(String name) {
		this(name, false, null, null);
	}

	public StringArg(String name, boolean blankOk, Integer minLength, Integer maxLength, String defaultValue) {
		this(name, blankOk, minLength, maxLength, null, false, defaultValue);
	}

	public StringArg(String name, String defaultValue) {
		this(name, false, null, null, defaultValue);
	}


	public boolean isBlankOk() {
		return blankOk;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public List<String> getOptions() {
		return options;
	}

	@Override
	protected String convert(InputStream in) throws IOException {
		return readUtf8Value(in);
	}

	@Override
	protected void validate(String value) {
		// The blank test runs first and matches empty or whitespace-only text. With blankOk false,
		// "   " fails as blank before any length check.
		if (!isBlankOk() && value.matches("\\s*")) {
			throw new IllegalArgumentException(getName() + ": value may not be blank");
		}
		// Lengths count UTF-16 chars, and both limits are inclusive. With minLength 3, "ab" is too
		// short and "abc" passes.
		if (minLength != null && value.length() < minLength) {
			throw new IllegalArgumentException(getName() + ": value " + value + " too short, must be at least " + minLength + " chars");
		}
		if (maxLength != null && value.length() > maxLength) {
			throw new IllegalArgumentException(getName() + ": value " + value + " too long, may be at most " + maxLength + " chars");
		}
	}

}
