/*
 * Holds a Boolean argument, which is required unless it is built with a default.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class BooleanArg extends Arg<Boolean> {


	public BooleanArg(String name, Boolean defaultValue) {
		super(Boolean.class, name, false, defaultValue);
	}

	public BooleanArg(String name) {
		super(Boolean.class, name, true, null);
	}

	@Override
	protected Boolean convert(InputStream in) throws IOException {
		try (final Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			// Only the first six characters are read. "on" or "true" in any case gives true, and
			// anything else gives false, including an empty payload, for which read returns -1.
			final char[] buffer = new char[6];
			final int length = reader.read(buffer);
			final String value = new String(buffer, 0, Math.max(0, length));
			return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
	}

}
