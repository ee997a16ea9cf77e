/*
 * Streams the given group of each successive match of a Matcher, advancing that matcher itself, so
 * each find continues where the previous match ended.
 */
package fi.valnotia.utils.spliterator;

import fi.valnotia.utils.NullSafetyUtils;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.regex.Matcher;

public class MatcherSpliterator extends Spliterators.AbstractSpliterator<String> {
    private final Matcher matcher;
    private final int group;

    public MatcherSpliterator(Matcher matcher, int group) {
        // The region length serves only as a size estimate; the spliterator reports ORDERED but
        // not SIZED.
        super((long) matcher.regionEnd() - matcher.regionStart(), Spliterator.ORDERED);
        this.matcher = matcher;
        this.group = group;
    }

    @Override
    public boolean tryAdvance(Consumer<? super String> action) {
        if (matcher.find()) {
            // A group that took no part in the match goes through NullSafetyUtils.denull with ""
            // as the fallback.
            action.accept(NullSafetyUtils.denull(matcher.group(group), ""));
            return true;
        } else {
            return false;
        }
    }
}
