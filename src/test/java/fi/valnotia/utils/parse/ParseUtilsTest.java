package fi.valnotia.utils.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ParseUtilsTest {

    @Test
    void parsesWithoutExceptions() {
        assertEquals(Optional.of(42), ParseUtils.tryParseInt("42"));
        assertEquals(Optional.empty(), ParseUtils.tryParseInt("4x"));
        assertEquals(Optional.empty(), ParseUtils.tryParseLong(null));
        assertEquals(Optional.of(2.5), ParseUtils.tryParseDouble("2.5"));
        assertEquals(Optional.empty(), ParseUtils.tryParseFloat(""));
    }
}
