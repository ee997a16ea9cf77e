/*
 * Keeps gzip-compressed data in memory: callers write through a compressing stream or writer, then
 * read the decompressed data back or take the compressed bytes. Only one output may be open at a
 * time. Reading and exporting are refused until that output is closed, since gzip writes its
 * trailer on close. Each output stream adds its own gzip member after any earlier data, and reset
 * discards all of it.
 */
package fi.valnotia.utils.temp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipBuffer {
    private final ByteArrayOutputStream data;
    /**
     * Holds the most recent output only, and its inUse flag is the sole check for an open output.
     */
    private TempBufferOutputStream activeOutput;

    public GzipBuffer(int size) {
        data = new ByteArrayOutputStream(size);
    }

    public GzipBuffer() {
        // 256 KiB is only the starting capacity; the array grows as needed.
        this(256 * 1024);
    }

    public OutputStream createOutputStream() throws IllegalStateException {
        if (activeOutput != null && activeOutput.inUse) {
            throw new IllegalStateException("A previous output stream or writer is still open");
        } else {
            try {
                // GZIPOutputStream writes its header into data at once, which is why this
                // constructor can throw.
                activeOutput = new TempBufferOutputStream(data);
                return activeOutput;
            } catch (IOException e) {
                throw new UncheckedIOException("Failed creating output stream", e);
            }
        }
    }

    public Writer createWriter() throws IllegalStateException {
        // There is a buffered wrapping for the GZIPOutputStream, so a new one is not needed
        return new OutputStreamWriter(createOutputStream());
    }

    public InputStream createInputStream() throws IllegalStateException {
        if (activeOutput != null && activeOutput.inUse) {
            throw new IllegalStateException("An output stream or writer is still open");
        } else {
            try {
                // Reads a copy of the current bytes, and several members decompress as one
                // concatenated stream. With no data at all, the GZIPInputStream constructor finds
                // no header and fails, which surfaces as UncheckedIOException.
                return new GZIPInputStream(new ByteArrayInputStream(data.toByteArray()));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed creating input stream", e);
            }
        }
    }

    public Reader createReader() throws IllegalStateException {
        // There is a buffered wrapping for the GZIPInputStream, so a new one is not needed
        return new InputStreamReader(createInputStream());
    }

    public byte[] toGzipArray() {
        if (activeOutput != null && activeOutput.inUse) {
            throw new IllegalStateException("An output stream or writer is still open");
        } else {
            return data.toByteArray();
        }
    }

    public void reset() {
        data.reset();
    }

    private static class TempBufferOutputStream extends GZIPOutputStream {
        private boolean inUse = true;

        public TempBufferOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        public void close() throws IOException {
            super.close();
            // Cleared only after super.close, so the buffer counts as free only once the trailer
            // is written.
            inUse = false;
        }
    }
}
