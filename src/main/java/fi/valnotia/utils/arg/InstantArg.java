/*
 * Holds an Instant argument parsed from ISO-8601 instant text in UTC, such as a timestamp ending
 * in 'Z'. Its type name is reported as java.sql.Date.
 */
package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.time.Instant;

public class InstantArg extends Arg<Instant> {


	public InstantArg(String name, Instant defaultValue) {
		super(Instant.class, name, false, defaultValue);
	}

	public InstantArg(String name) {
		super(Instant.class, name, true, null);
	}

	@Override
	public String getType() {
		return Date.class.getName();
	}


	@Override
	protected Instant convert(InputStream in) throws IOException {
		// Text that Instant.parse cannot read throws DateTimeParseException.
		return Instant.parse(readUtf8Value(in));
	}

}
