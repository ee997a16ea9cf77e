/*
 * Reads characters from a Reader through a fixed-size ring buffer, so a parser can look up to
 * lookahead characters ahead before consuming them. hasNext refills the buffer, has compares
 * without consuming, and accept, next and the expect methods consume. getCurrentPosition counts
 * the characters consumed and serves as the ParseException offset.
 */
package fi.valnotia.utils.parse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;

public class CharStream {
    private final Reader reader;
    private final char[] buffer;
    /**
     * head is the ring index of the next unread character, and buffered is how many characters
     * from there hold data.
     */
    private int head = 0;
    private int buffered = 0;
    /**
     * Counts every character pulled from the reader, so readCount minus buffered is the number
     * consumed.
     */
    private int readCount;

    public CharStream(Reader reader, int lookahead) {
        this.reader = reader;
        this.buffer = new char[lookahead];
    }

    public CharStream(String text, int lookahead) {
        this(new StringReader(text), lookahead);
    }

    public boolean hasNext() throws IOException {
        // Fills the buffer to its full lookahead on each call. With lookahead 4 over "abcdef", the
        // first call buffers abcd; after next returns 'a', the next call writes 'e' at index (1 +
        // 3) % 4 = 0.
        while (buffered < buffer.length) {
            int value = reader.read();

            if (value == -1) {
                break;
            } else {
                readCount++;

                buffer[(head + buffered) % buffer.length] = (char) value;
                buffered++;
            }
        }

        return buffered > 0;
    }

    public char next() throws IOException {
        if (!hasNext()) {
            throw new IOException("Nothing more to read!");
        } else {
            buffered--;

            char value = buffer[head];
            head = (head + 1) % buffer.length;

            return value;
        }
    }

    public boolean accept(char... chars) throws IOException {
        boolean result = has(chars);

        if (result) {
            // Wrapping head is valid here because has has just confirmed that chars.length
            // characters are buffered.
            head = (head + chars.length) % buffer.length;
            buffered -= chars.length;
        }

        return result;
    }

    public boolean accept(String text) throws IOException {
        return accept(text.toCharArray());
    }

    public boolean acceptWhitespace() throws IOException {
        if (hasNext() && Character.isWhitespace(buffer[head])) {
            next();
            return true;
        } else {
            return false;
        }
    }

    public boolean has(char... chars) throws IOException {
        // A query longer than the lookahead could never match, so it is an error rather than
        // false. An empty query is true exactly while input remains.
        if (chars.length > buffer.length) {
            throw new IllegalArgumentException("Too many characters (%d) queried with a lookahead of %d".formatted(chars.length, buffer.length));
        } else if (!hasNext() || buffered < chars.length) {
            return false;
        } else {
            for (int i = 0; i < chars.length; i++) {
                if (buffer[(head + i) % buffer.length] != chars[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    public boolean has(String text) throws IOException {
        return has(text.toCharArray());
    }

    public void expect(char... chars) throws IOException, ParseException {
        if (!accept(chars)) {
            throw new ParseException("No '" + new String(chars) + "' at the head of the stream", getCurrentPosition());
        }
    }

    public char expectAny(char... validChars) throws IOException, ParseException {
        // Tries the characters in the given order and consumes only the first one that matches;
        // with no characters it always throws.
        for (char c : validChars) {
            if (accept(c)) {
                return c;
            }
        }

        throw new ParseException("None of [" + new String(validChars) + "] at the head of the stream", getCurrentPosition());
    }

    /**
     * After the 'e' refill above, readCount 5 minus buffered 4 gives position 1.
     */
    public int getCurrentPosition() {
        return readCount - buffered;
    }
}
