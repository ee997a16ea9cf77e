/*
 * Reads a multipart body, such as an HTTP form upload, one part at a time from a single input
 * stream, without buffering whole parts. The boundary token comes from the Content-Type value, and
 * one StreamParser, shared by every part, reads all the bytes. Each part's stream returns bytes
 * until it meets the boundary. It then records in the shared state whether another part follows or
 * the closing delimiter was seen. Callers must loop: hasNext, then next or expect, then read or
 * close that part's stream to its end before calling hasNext again.
 */
package fi.valnotia.utils.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultipartStream {
    /**
     * Finds "boundary=" in any letter case, with optional quotes and 1 to 70 characters; for
     * 'multipart/form-data; boundary="xyz"', group 1 is xyz.
     */
    private static final Pattern BOUNDARY_PATTERN = Pattern.compile("\\bboundary\\s*=\\s*\"?([^\";\\s]{1,70})\"?", Pattern.CASE_INSENSITIVE);
    private static final byte[] DOUBLE_DASH = new byte[] { '-', '-' };
    private static final byte[] LINE_CHANGE = new byte[] { '\r', '\n' };

    /**
     * PART_BEGIN means the next part's headers come next, MID_PART lasts while a part's stream has
     * not reached its boundary, and FINISHED follows the closing "--".
     */
    private enum State {
        PART_BEGIN, MID_PART, FINISHED
    }

    private final StreamParser parser;
    /**
     * This is CRLF, then "--", then the boundary, so the line break before a delimiter belongs to
     * the delimiter and part bodies end without a trailing CRLF.
     */
    private final byte[] fullBoundary;
    private State state;

    public MultipartStream(String contentType, InputStream inputStream) throws IOException {
        // The first delimiter may open the body with no CRLF before it, so the preamble skip below
        // matches plain "--boundary" while later parts use fullBoundary.
        byte[] boundary = join(DOUBLE_DASH, parseBoundary(contentType));
        this.fullBoundary = join(LINE_CHANGE, boundary);
        parser = new StreamParser(inputStream);

        // Position at the first part, closing the never created stream to get state setup
        new PartInputStream(parser, boundary).close();
    }

    /**
     * Returns the next part only if its Content-Disposition name equals name; a part without a
     * name is reported as "found null". The mismatched part is already consumed when the exception
     * is thrown.
     */
    public Part expect(String name) throws IOException {
        if (!hasNext()) {
            throw new IOException("Missing expected part " + name + " in HTTP multipart request");
        } else {
            Part next = next();
            String partName = next.getName();

            if (!name.equals(partName)) {
                throw new IOException("Missing expected part " + name + " in HTTP multipart request, found " + partName + " instead");
            } else {
                return next;
            }
        }
    }

    /**
     * Throws while the previous part's stream has not been drained to its boundary, because the
     * parser is still inside that body.
     */
    public boolean hasNext() {
        if (state == State.MID_PART) {
            throw new IllegalStateException("The hasNext method was called while mid-part");
        } else {
            return state == State.PART_BEGIN;
        }
    }

    /**
     * Does not check the state, so it must follow a true hasNext; otherwise body bytes or the end
     * of input would be read as headers.
     */
    public Part next() throws IOException {
        Map<String, String> headers = parseHeaders(parser);
        return new Part(headers, new PartInputStream(parser, fullBoundary));
    }

    private static Map<String, String> parseHeaders(StreamParser parser) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] line;

        // Stops at the blank line that ends the headers; the end of input also yields an empty
        // line.
        while ((line = parser.readLine()).length > 0) {
            String data = new String(line, StandardCharsets.ISO_8859_1);
            // "Content-Type: text/plain" gives the key Content-Type and the value text/plain; a
            // line without ": " is stored as a name with a null value, and a repeated name keeps
            // only its last value.
            String[] parts = data.split(": ", 2);

            headers.put(parts[0], parts.length == 2 ? parts[1] : null);
        }

        return headers;
    }

    private static byte[] parseBoundary(String contentType) throws IOException {
        Matcher matcher = BOUNDARY_PATTERN.matcher(contentType);

        if (!matcher.find()) {
            throw new IOException("Could not parse boundary from content type: " + contentType);
        } else {
            return matcher.group(1).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] join(byte[]... arrays) {
        int length = 0;

        for (byte[] array : arrays) {
            length += array.length;
        }

        int i = 0;
        byte[] result = new byte[length];

        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, i, array.length);
            i += array.length;
        }

        return result;
    }

    private static class StreamParser {
        private final BufferedInputStream in;

        public StreamParser(InputStream in) {
            this.in = new BufferedInputStream(in);
        }

        /**
         * Consumes token only on a full match. The mark limit equals the token length, so reset
         * can rewind every byte read. End of input matches no byte, so it rewinds and returns
         * false.
         */
        public boolean accept(byte[] token) throws IOException {
            in.mark(token.length);

            for (int i = 0; i < token.length; i++) {
                if (in.read() != token[i]) {
                    in.reset();
                    return false;
                }
            }

            return true;
        }

        /**
         * A line ends at CR, optionally followed by LF, or at the end of input; a lone LF stays
         * inside the line.
         */
        public byte[] readLine() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;

            // End of stream also ends the line
            while ((c = in.read()) != '\r' && c != -1) {
                out.write(c);
            }

            in.mark(1);

            if (in.read() != '\n') {
                in.reset();
            }

            return out.toByteArray();
        }
    }

    private class PartInputStream extends InputStream {
        private final StreamParser partParser;
        private final byte[] boundary;
        private boolean finished;

        public PartInputStream(StreamParser parser, byte[] boundary) {
            // Every new part stream marks the multipart stream as mid-part until read reaches a
            // boundary.
            MultipartStream.this.state = State.MID_PART;
            partParser = parser;
            this.boundary = boundary;
        }

        /**
         * Checks for the boundary before every byte, so a byte is returned only when no boundary
         * starts at the current position. After a boundary, a following "--" marks the last part,
         * and the CRLF after the delimiter is skipped so the parser sits at the next headers. If
         * the input ends without a boundary, -1 comes from the underlying stream and the state
         * stays MID_PART.
         */
        @Override
        public int read() throws IOException {
            if (finished) {
                return -1;
            } else if (partParser.accept(boundary)) {
                finished = true;
                MultipartStream.this.state = partParser.accept(MultipartStream.DOUBLE_DASH) ? State.FINISHED : State.PART_BEGIN;

                partParser.accept(MultipartStream.LINE_CHANGE);
                return -1;
            } else {
                return partParser.in.read();
            }
        }

        /**
         * Draining to the boundary is what moves the shared parser and the state forward; closing
         * an unread part discards its body.
         */
        @Override
        public void close() throws IOException {
            while (read() != -1) {
                // Skip the rest of the part
            }

        }
    }
}
