/*
 * Holds a Reader over the decompressed content, plus an optional sub-argument whose name adds
 * ":filename" and whose default is "?". One charset, UTF-8 unless another is given, is used both
 * to compress string input and to decode the content, so text round-trips in that charset. The
 * Reader is not consumed during parsing; the caller reads it.
 */
package fi.valnotia.utils.arg;

import fi.valnotia.utils.GzipUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FileReaderArg extends Arg<Reader> {


	private final StringArg filenameArg;
	private final Charset charset;

	public FileReaderArg(String name) {
		this(name, true);
	}

	public FileReaderArg(String name, Charset charset) {
		this(name, true, charset);
	}

	public FileReaderArg(String name, boolean required) {
		this(name, required, StandardCharsets.UTF_8);
	}

	public FileReaderArg(String name, boolean required, Charset charset) {
		super(Reader.class, name, required, null);
		// A null charset fails here, at construction, instead of at the first compression or read.
		Objects.requireNonNull(charset, "Charset is required");
		this.filenameArg = new StringArg(name + ":filename", "?");
		this.charset = charset;
	}

	public String getFilename(Map<String, ?> args) {
		return filenameArg.get(args);
	}

	@Override
	public String getType() {
		return File.class.getName();
	}

	public Charset getCharset() {
		return charset;
	}

	@Override
	protected List<Arg<?>> getSubArgs() {
		return Collections.singletonList(filenameArg);
	}

	@Override
	protected Reader convert(InputStream in) {
		return new InputStreamReader(in, charset);
	}

	@Override
	protected byte[] compressString(String value) {
		return GzipUtils.zip(value, charset);
	}

	@Override
	public String toString(Reader value) {
		throw new UnsupportedOperationException();
	}

}
