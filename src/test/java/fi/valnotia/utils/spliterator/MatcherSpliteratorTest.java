package fi.valnotia.utils.spliterator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

class MatcherSpliteratorTest {

    @Test
    void streamsGroupMatches() {
        MatcherSpliterator matches = new MatcherSpliterator(Pattern.compile("(\\d+)|x").matcher("12 x 3"), 1);
        assertEquals(List.of("12", "", "3"), StreamSupport.stream(matches, false).toList());
    }
}
