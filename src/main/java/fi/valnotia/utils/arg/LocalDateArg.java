package fi.valnotia.utils.arg;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.time.LocalDate;

public class LocalDateArg extends Arg<LocalDate> {


	public LocalDateArg(String name, LocalDate defaultValue) {
		super(LocalDate.class, name, false, defaultValue);
	}

	public LocalDateArg(String name) {
		super(LocalDate.class, name, true, null);
	}

	@Override
	public String getType() {
		return Date.class.getName();
	}


	@Override
	protected LocalDate convert(InputStream in) throws IOException {
		return LocalDate.parse(readUtf8Value(in));
	}

}
