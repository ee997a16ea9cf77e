package fi.valnotia.utils.http;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class MultipartStreamTest {

    private static final String BODY = "--abc\r\nContent-Disposition: form-data; name=\"field\"\r\n\r\nvalue\r\n"
            + "--abc\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + "line 1\r\nline 2\r\n--abc--\r\n";

    private static MultipartStream stream() throws IOException {
        return new MultipartStream("multipart/form-data; boundary=\"abc\"", new ByteArrayInputStream(BODY.getBytes(ISO_8859_1)));
    }

    @Test
    void readsPartsInOrder() throws IOException {
        MultipartStream stream = stream();
        assertTrue(stream.hasNext());
        Part field = stream.expect("field");
        assertThrows(IllegalStateException.class, stream::hasNext);
        assertEquals("value", new String(field.getInputStream().readAllBytes(), ISO_8859_1));
        assertTrue(stream.hasNext());
        Part file = stream.next();
        assertEquals("file", file.getName());
        assertEquals("text/plain", file.getHeader("content-type"));
        assertEquals("a.txt", file.getHeaderAttribute("Content-Disposition", "filename"));
        assertEquals("line 1\r\nline 2", new String(file.getInputStream().readAllBytes(), ISO_8859_1));
        assertFalse(stream.hasNext());
    }

    @Test
    void expectWithWrongNameThrows() throws IOException {
        assertThrows(IOException.class, () -> stream().expect("file"));
    }
}
