package fi.valnotia.utils.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

class CharStreamTest {

    @Test
    void looksAheadAndConsumes() throws IOException, ParseException {
        CharStream stream = new CharStream("abcdef", 3);
        assertTrue(stream.has("abc"));
        assertFalse(stream.accept("abd"));
        assertTrue(stream.accept("ab"));
        assertEquals(2, stream.getCurrentPosition());
        stream.expect('c');
        assertEquals('d', stream.expectAny('x', 'e', 'd'));
        ParseException e = assertThrows(ParseException.class, () -> stream.expect('x'));
        assertEquals(4, e.getErrorOffset());
        assertThrows(ParseException.class, () -> stream.expectAny('x', 'y'));
        assertEquals('e', stream.next());
        assertThrows(IllegalArgumentException.class, () -> stream.has("abcd"));
    }
}
