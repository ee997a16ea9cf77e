/*
 * Reformats XML text by streaming it through a character state machine, without building a tree.
 * Whitespace between tags is dropped, and child elements, end tags and some comments are placed on
 * new indented lines, while text content stays inline. format(Reader, Writer) wraps the reader in
 * a CharStream and runs the main loop, which calls itself to copy a comment body up to its closing
 * marker.
 */
package fi.valnotia.utils.format;

import fi.valnotia.utils.parse.CharStream;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Simple pretty printer for XML formatted data.
 */
public class XmlPrettyPrinter {
	public static final XmlPrettyPrinter INSTANCE = new XmlPrettyPrinter("  ");
		
	private enum State {
		TEXT,
		START_TAG,
		END_TAG,
		ATTRIBUTE,
		CONTENT_START,
		;
		
		public boolean is(State... states) {
			for (State s : states) {
				if (s == this) return true;
			}
			return false;
		}
	}

	private final String indentString;
	
	public XmlPrettyPrinter(String indentString) {
		this.indentString = indentString;
	}
	
	/**
	 * Pretty format provided XML string without looping an input stream and an output stream.
	 */
	public static String format(String xml) {
		Reader reader = new StringReader(xml);
		xml = null;
		StringWriter writer = new StringWriter();
		try {
			// Uses tab indentation, unlike INSTANCE, and maps an IOException to an empty string.
			new XmlPrettyPrinter("\t").format(reader, writer);
			return writer.toString();
		} catch (IOException e) {
			return "";
		}
	}
	
	/**
	 * Format input one character at a time.
	 */
	public void format(Reader reader, Writer output) throws IOException {
		CharStream stream = new CharStream(reader, 4);
		format(stream, output, 0, false);
	}
	
	/**
	 * Format stream one character at a time.
	 */
	public void format(CharStream stream, Writer output, int baseIndentation, boolean inComment) throws IOException {
		int indentation = baseIndentation;
		State state = State.TEXT;
		
		// A leading "<?" prolog starts in START_TAG, so its closing '>' is handled like a tag end.
		if (stream.accept('<', '?')) {
			state = State.START_TAG;
			output.write("<?");
		}
		
		// Tracks whether the current element held child markup, which decides whether the end tag
		// starts a new line. With "<a><b/></a>" the "/>" sets it, so "</a>" goes on its own line,
		// while "<a>x</a>" stays on one line.
		boolean containsXml = false;
		StringBuilder whitespace = new StringBuilder();
		while (stream.hasNext()) {
			if (state.is(State.CONTENT_START) && stream.acceptWhitespace()) {
				// Ignore leading whitespace
				continue;
			}
			
			// Skipped inside a comment, so a nested "<!--" is copied as text; the recursive call
			// returns at the matching "-->". A comment that starts between tags and whose body
			// begins with '<' is laid out on its own indented lines.
			if (!inComment && stream.accept('<', '!', '-', '-')) {				
				while (stream.acceptWhitespace()) {}
				boolean xml = state.is(State.CONTENT_START) && stream.has('<'); 
				if (xml) {
					indent(output, indentation);
				}
				
				output.append("<!-- ");
				if (xml) {
					indent(output, indentation + 1);
				}

				format(stream, output, indentation + 1, true);
				if (xml) {
					indent(output, indentation);
				}
				
				output.append(" -->");
				if (xml) {
					containsXml = true;
					while (stream.acceptWhitespace()) {}
					if (!stream.has('<')) {
						indent(output, indentation);
					}
				}
			} else if (stream.accept('-', '-', '>')) {
				// Outside a comment, a stray "-->" is copied as is.
				if (inComment) {
					return;
				} else {
					output.append("-->");
				}
			} else if (state.is(State.TEXT, State.CONTENT_START) && stream.accept('<', '/')) {
				// START END TAG
				indentation--;
				if (containsXml) {
					indent(output, indentation);
				}
				
				state = State.END_TAG;
				debug(output, "[END]");
				output.append("</");
				containsXml = true;
			} else if (state.is(State.TEXT, State.CONTENT_START) && stream.accept('<')) {
				// START START TAG
				if (state == State.CONTENT_START) {
					indent(output, indentation);
				}
				
				debug(output, "[START]");
				state = State.START_TAG;
				indentation++;
				output.append('<');
				containsXml = false;
			} else if (state.is(State.START_TAG) && stream.accept('/', '>')) {
				// CLOSE START TAG
				debug(output, "[CONTENT]");
				output.append("/>");
				indentation--;
				state = State.CONTENT_START;
				containsXml = true;
			} else if (state.is(State.START_TAG, State.END_TAG) && stream.accept('>')) {
				output.append('>');
				debug(output, "[CONTENT]");
				containsXml = state.is(State.END_TAG);
				state = State.CONTENT_START;
			} else if (state.is(State.START_TAG, State.END_TAG) && stream.accept('"')) {
				// START ATTRIBUTE
				debug(output, "[ATTRIBUTE]");
				// Quoted values switch to ATTRIBUTE, so a '>' or "/>" inside them is copied rather
				// than treated as a tag end.
				state = State.ATTRIBUTE;
				output.append('"');
			} else if (state.is(State.ATTRIBUTE) && stream.accept('"')) {
				// END ATTRIBUTE
				state = State.START_TAG;
				output.append('"');
				debug(output, "[START]");
			} else {
				// TEXT
				if (state.is(State.CONTENT_START)) {
					debug(output, "[TEXT]");
					state = State.TEXT;
				}
				
				char c = stream.next();
				// Whitespace in text is held back and written only before the next visible
				// character, so whitespace that ends a text run before a tag is dropped once the
				// state leaves TEXT.
				if (state.is(State.TEXT) && Character.isWhitespace(c)) {
					whitespace.append(c);
				} else {
					flushWhitespace(output, whitespace);
					output.append(c);
				}
			}
			
			if (!state.is(State.TEXT)) {
				whitespace.setLength(0);
			}
		}
		// Each top-level call ends with a newline; a comment call returns before this unless the
		// input runs out.
		output.append('\n');
	}

	private static void flushWhitespace(Writer output, StringBuilder whitespace) throws IOException {
		if (whitespace.length() > 0) {
			output.append(whitespace);
			whitespace.setLength(0);
		}
	}

	private void indent(Writer writer, int amount) throws IOException {
		writer.append('\n');
		for (int i = 0; i < amount; i++) {
			writer.append(indentString);
		}
	}
	
	private void debug(Writer output, String text) throws IOException {
	}
}
