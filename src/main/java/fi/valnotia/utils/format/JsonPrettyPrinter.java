package fi.valnotia.utils.format;

import fi.valnotia.utils.parse.CharStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Simple pretty printer for JSON formatted data.
 */
public class JsonPrettyPrinter {
	public static final JsonPrettyPrinter INSTANCE = new JsonPrettyPrinter("  ");
	
	private enum State {
		OBJECT_START,
		ARRAY_START,
		CONTENT,
	}

	private final String indentString;
	
	public JsonPrettyPrinter(String indentString) {
		this.indentString = indentString;
	}
	
	/**
	 * Format input one character at a time.
	 */
	public void format(Reader input, Writer output) throws IOException {
		CharStream stream = new CharStream(input, 4);
		int indentation = 0;
		State state = State.CONTENT;
		
		while (stream.hasNext()) {
			char c = stream.next();
			switch (c) {
				// Handle whitespace
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					continue;
				// Handle quoted strings
				case '"':
					if (state != State.CONTENT) {
						newLine(output, indentation);
					}
					handleString(stream, output);
					// Strings are always written into stream even if they are used as keys
					// Next ':'-sign will set the state
					state = State.CONTENT;
					continue;
				// Handle start of new section
				case '[':
				case '{':
					if (state != State.CONTENT) {
						newLine(output, indentation);
					}
					indentation++;
					output.write(c);
					state = c == '[' ? State.ARRAY_START : State.OBJECT_START;
					continue;
				// Handle end of section, close empty section on the same line as start
				case ']':
				case '}':
					indentation--;
					if (state != (c == ']' ? State.ARRAY_START : State.OBJECT_START)) {
						newLine(output, indentation);
					}
					output.write(c);
					state = State.CONTENT;
					continue;
				// Handle delimiter between elements
				case ',':
					output.write(',');
					newLine(output, indentation);
					continue;
				case ':':
					output.write(": ");
					state = State.CONTENT;
					continue;
				default:
					if (state != State.CONTENT) {
						newLine(output, indentation);
						state = State.CONTENT;
					}
					// Print anonymous characters as is
					output.write(c);
					continue;
			}
		}
	}

	private static void handleString(CharStream stream, Writer output) throws IOException {
		output.write('"');
		while (stream.hasNext()) {
			if (stream.accept('"')) {
				// End of string
				output.write('"');
				return;
			} else if (stream.accept('\\')) {
				// Escape next character
				output.write('\\');
			}
			// Copy the next character
			if (stream.hasNext()) {
				output.write(stream.next());
			}
		}
	}

	private void newLine(Writer output, int indentation) throws IOException {
		output.write('\n');
		for (int i = 0; i < indentation; i++) {
			output.write(indentString);
		}
	}
}
