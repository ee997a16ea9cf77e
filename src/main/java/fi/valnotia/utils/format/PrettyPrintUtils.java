package fi.valnotia.utils.format;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class PrettyPrintUtils {
	public enum Format {
		UNKNOWN,
		JSON,
		XML,
	}
	
	private PrettyPrintUtils() {}
	
	public static void prettyPrint(Reader input, Writer output, Format format) throws IOException {
		switch (format) {
			case UNKNOWN: IOUtils.copy(input, output); break;
			case JSON   : JsonPrettyPrinter.INSTANCE.format(input, output); break;
			case XML    : XmlPrettyPrinter.INSTANCE.format(input, output); break;
		}
	}
	
	/**
	 * Substitute for automatic content type detection.
	 * Peek into the input stream to get some leading characters and infer the type from those.
	 * Only considering first 5 characters, if reader doesn't support mark then cannot infer format.
	 */
	public static Format inferFormat(Reader input) throws IOException {
		if (!input.markSupported()) {
			return Format.UNKNOWN;
		}
		
		return inferFormat(peek(input, 5));
	}
	
	/**
	 * Read data into a buffer but then reset the stream so that the data can be read again.
	 */
	private static char[] peek(Reader reader, int chars) throws IOException {
		char[] buffer = new char[chars];
		reader.mark(buffer.length);
		reader.read(buffer);
		reader.reset();
		return buffer;
	}
	
	private static Format inferFormat(char[] data) {
		for (char c : data) {
			switch (c) {
				case '<':
				case '>': return Format.XML;
				case '[':
				case ']':
				case '{':
				case '}': return Format.JSON;
			}
		}
		
		return Format.UNKNOWN;
	}
}
