/*
 * Holds the decompressed content stream itself, which convert returns unread. It is paired with an
 * optional sub-argument whose name adds ":filename" and whose default is "?". Reading the stream
 * is left to the caller, and toString cannot turn it back into text.
 */
package fi.valnotia.utils.arg;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileInputStreamArg extends Arg<InputStream> {

	private final StringArg filenameArg;

	public FileInputStreamArg(String name) {
		this(name, true);
	}

	public FileInputStreamArg(String name, boolean required) {
		super(InputStream.class, name, required, null);
		this.filenameArg = new StringArg(name + ":filename", false, null, null, "?");
	}

	public String getFilename(Map<String, ?> args) {
		return filenameArg.get(args);
	}

	@Override
	public String getType() {
		return File.class.getName();
	}

	@Override
	protected List<Arg<?>> getSubArgs() {
		return Collections.singletonList(filenameArg);
	}

	@Override
	protected InputStream convert(InputStream in) {
		return in;
	}

	@Override
	public String toString(InputStream value) {
		throw new UnsupportedOperationException();
	}

}
