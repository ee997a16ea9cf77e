/*
 * Builds typed, named arguments from maps of raw values: each payload is gzip-compressed bytes,
 * converted by a subclass and then checked for presence, type and subclass rules. String input
 * goes through parseStringValues, which compresses each text and then runs the same path that
 * parseZipValues uses for compressed input. Sub-arguments are compressed and parsed together with
 * their parent. get and remove read the resulting map later, and they supply the default for an
 * absent optional value.
 */
package fi.valnotia.utils.arg;

import fi.valnotia.utils.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Arg<T> {

	protected static final Logger LOG = LoggerFactory.getLogger(Arg.class);

	private final Class<? extends T> type;
	private final String name;
	private final boolean required;
	private final T defaultValue;

	protected Arg(Class<? extends T> type, String name, boolean required, T defaultValue) {
		super();
		this.type = type;
		this.name = name;
		this.required = required;
		this.defaultValue = defaultValue;
	}

	public String getType() {
		return type.getName();
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	protected List<Arg<?>> getSubArgs() {
		return Collections.emptyList();
	}

	protected abstract T convert(InputStream in) throws IOException;

	public String toString(T value) {
		return value == null ? null : value.toString();
	}

	protected byte[] compressString(String value) {
		return GzipUtils.zip(value, StandardCharsets.UTF_8);
	}

	protected void validate(T value) {
		// Nothing to validate
	}

	public T get(Map<String, ?> args) {
		return checkValue(args.get(getName()));
	}

	public T remove(Map<String, ?> args) {
		return checkValue(args.remove(getName()));
	}

	/**
	 * An absent value throws when the argument is required and otherwise yields the default, which
	 * is not validated. A present value must be an instance of the type before validate runs on
	 * it.
	 */
	private T checkValue(Object value) {
		if (value == null) {
			if (isRequired()) {
				throw new IllegalArgumentException(getName() + ": missing required parameter");
			}
			return defaultValue;
		}
		if (!type.isInstance(value)) {
			throw new IllegalArgumentException(getName() + ": value " + value + " is not an instance of " + getType());
		}

		T result = type.cast(value);
		if (result != null) {
			validate(result);
		}
		return result;
	}

	public static Map<String, Object> parseStringValues(List<Arg<?>> argList, Map<String, String> values) {
		Map<String, byte[]> data = new LinkedHashMap<>();
		compressStringValues(argList, values, data);
		return parseZipValues(argList, data);
	}

	/**
	 * Sub-arguments are included, as parseArg reads their values too.
	 */
	private static void compressStringValues(List<Arg<?>> argList, Map<String, String> values, Map<String, byte[]> data) {
		// Sub-arguments are handled before their parent, so their entries come first in the
		// ordered map.
		for (Arg<?> arg : argList) {
			compressStringValues(arg.getSubArgs(), values, data);
			String value = values.get(arg.getName());
			if (value != null) {
				data.put(arg.getName(), arg.compressString(value));
			}
		}
	}

	public static Map<String, Object> parseZipValues(List<Arg<?>> argList, Map<String, byte[]> values) {
		Map<String, Object> results = new LinkedHashMap<>();
		for (Arg<?> arg : argList) {
			parseArg(arg, values, results);
		}
		return results;
	}

	/**
	 * An absent payload only checks whether the argument is required. Nothing is stored in the
	 * results, so the default is applied later by get or remove.
	 */
	private static void parseArg(Arg<?> arg, Map<String, byte[]> values, Map<String, Object> results) {
		byte[] value = values.get(arg.getName());
		for (Arg<?> subArg : arg.getSubArgs()) {
			parseArg(subArg, values, results);
		}

		if (value == null) {
			arg.checkValue(null);
		} else
			try {
				// The payload is decompressed lazily through the stream handed to convert. An
				// IOException becomes an IllegalArgumentException that names the expected type,
				// but exceptions thrown by convert itself pass through unchanged.
				Object converted = arg.convert(new GZIPInputStream(new ByteArrayInputStream(value)));
				results.put(arg.getName(), arg.checkValue(converted));

			} catch (IOException e) {
				LOG.error("Unexpected I/O issues while parsing arg {}", arg.name, e);
				throw new IllegalArgumentException(arg.getName() + ": could not parse value as " + arg.getType());
			}
	}

	protected static String readUtf8Value(InputStream in) throws IOException {
		return IOUtils.toString(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

}
