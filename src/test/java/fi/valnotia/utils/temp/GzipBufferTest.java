package fi.valnotia.utils.temp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

class GzipBufferTest {

    @Test
    void appendsAndReadsBack() throws IOException {
        GzipBuffer buffer = new GzipBuffer();
        try (Writer writer = buffer.createWriter()) {
            writer.write("first ");
        }
        OutputStream out = buffer.createOutputStream();
        out.write("second".getBytes());
        assertThrows(IllegalStateException.class, buffer::createInputStream);
        out.close();
        try (InputStream in = buffer.createInputStream()) {
            assertEquals("first second", new String(in.readAllBytes()));
        }
        assertEquals("first second", IOUtils.toString(buffer.createReader()));
    }
}
