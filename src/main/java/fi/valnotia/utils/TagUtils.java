/*
 * Replaces @...@ placeholders in text. tag(name, value) builds a tag for @name@ with optional case
 * and whitespace flags and a fallback. TIMESTAMP expands to the current time, optionally shifted
 * and formatted. replaceTags runs each tag over the text in list order, so a later tag also sees
 * text produced by earlier ones. Each Tag finds matches with its own pattern, and its subclass
 * computes each replacement.
 */
package fi.valnotia.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagUtils {

	private TagUtils() {
	}

    public static final Tag TIMESTAMP = new TimestampTag();

    public static String replaceTags(String text, Tag... tags) {
        return replaceTags(text, Arrays.asList(tags));
    }

    public static String replaceTags(String text, List<Tag> tags) {
        String result = text;
        for(Tag tag : tags) {
            result = tag.replaceAll(result);
        }

        return result;
    }

    public static abstract class Tag {
        private final Pattern regex;

        protected Tag(Pattern regex) {
            this.regex = regex;
        }

        /**
         * Copies the text between matches plus each match's replacement. A start still at 0 means
         * nothing matched, because every match starts with @ and has nonzero length, so the
         * original text is returned.
         */
        public String replaceAll(String text) {
            StringBuilder builder = new StringBuilder();

            Matcher matcher = regex.matcher(text);
            int start = 0;
            while (matcher.find()) {
                builder.append(text.substring(start, matcher.start()));
                builder.append(replace(matcher.group()));
                start = matcher.end();
            }

            if(start == 0) {
                return text;
            }

            builder.append(text.subSequence(start, text.length()));

            return builder.toString();
        }

        protected abstract String replace(String occurence);
    }

    public static Tag tag(String name, String value) {
        return new SimpleTag(name, value);
    }

    private static class SimpleTag extends Tag {

        private static final String FLAG_LOWER_CASE = "l";
        private static final String FLAG_UPPER_CASE = "U";
        private static final String FLAG_NO_WHITESPACE = "w";

        private final String value;

        public SimpleTag(String name, String value) {
            // Matches @name@, @name:flags@ or @name:flags:default@ case-insensitively, where flags
            // are any of l, U and w and the default may hold anything but @.
            super(Pattern.compile(String.format("@%s(?::[%s%s%s]*(?::[^@]*)?)?@", Pattern.quote(name), FLAG_LOWER_CASE, FLAG_UPPER_CASE,
                    FLAG_NO_WHITESPACE), Pattern.CASE_INSENSITIVE));
            this.value = value;
        }

        @Override
        protected String replace(String occurence) {
            // Splitting into at most 3 parts keeps colons inside the default, e.g. @NAME::a:b@
            // yields the default a:b.
            String[] parts = occurence.substring(1, occurence.length() -1).split(":", 3);

            String flags = parts.length > 1 ? parts[1] : "";
            String result = value;

            // Flags apply in the order lower, upper, no whitespace, so l with U ends upper case;
            // with value "Foo Bar", @NAME:Uw@ gives FOOBAR.
            if(result != null && flags.contains(FLAG_LOWER_CASE)) {
                result = result.toLowerCase();
            }
            if(result != null && flags.contains(FLAG_UPPER_CASE)) {
                result = result.toUpperCase();
            }
            if(result != null && flags.contains(FLAG_NO_WHITESPACE)) {
                result = result.replaceAll("\\s*", "");
            }

            // The default replaces only a null value; a set value ignores it.
            if(value == null && parts.length > 2) {
                result = parts[2];
            }

            return result;
        }
    }

    private static class TimestampTag extends Tag {
        private static final Pattern REGEX =  Pattern.compile("@TIMESTAMP(?:[-+]\\d+[SsmHhdwMy])*(:[^@]+)?@", Pattern.CASE_INSENSITIVE);
        private static final Pattern DIFF_REGEX = Pattern.compile("([+-]\\d+)([SsmHhdwMy])");
        private static final Pattern NANO_REGEX = Pattern.compile("n{1,6}");

        /**
         * Unit letters for shifts: H and h both mean hours, S is milliseconds, M months and m
         * minutes.
         */
        private static final Map<String, TemporalUnit> DIFF_UNITS;

        static {
            Map<String, TemporalUnit> diffUnits = new HashMap<>();
            diffUnits.put("S", ChronoUnit.MILLIS);
            diffUnits.put("s", ChronoUnit.SECONDS);
            diffUnits.put("m", ChronoUnit.MINUTES);
            diffUnits.put("H", ChronoUnit.HOURS);
            diffUnits.put("h", ChronoUnit.HOURS);
            diffUnits.put("d", ChronoUnit.DAYS);
            diffUnits.put("w", ChronoUnit.WEEKS);
            diffUnits.put("M", ChronoUnit.MONTHS);
            diffUnits.put("y", ChronoUnit.YEARS);

            DIFF_UNITS = Collections.unmodifiableMap(diffUnits);
        }

        public TimestampTag() {
            super(REGEX);
        }

        @Override
        public String replace(final String occurence) {
            // The first colon ends the shift part, since shifts contain no colon; the rest up to
            // the closing @ is the format.
            int formatStart = occurence.indexOf(':');

            LocalDateTime timestamp = generateTimestamp(LocalDateTime.now(),
                occurence.substring(occurence.indexOf("@TIMESTAMP") + 10,
                formatStart < 0 ? occurence.length() : formatStart)
            );

            // Without a format the tag becomes the shifted time in epoch milliseconds.
            if(formatStart < 0) {
                return Long.toString(timestamp.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }

            String format = formatNanoSeconds(occurence.substring(formatStart + 1, occurence.length() - 1));

            return DateTimeFormatter.ofPattern(format).format(timestamp);
        }

        /**
         * Replaces each run of one to six n's with that many trailing digits of System.nanoTime(),
         * e.g. nnn becomes its last three digits, before the pattern reaches DateTimeFormatter,
         * which prints those digits as literal text.
         */
        private static String formatNanoSeconds(String format) {
            if(format.indexOf('n') < 0) {
                return format;
            }

            StringBuilder builder = new StringBuilder();

            String nanos = Long.toString(System.nanoTime());

            int start = 0;
            Matcher matcher = NANO_REGEX.matcher(format);
            while (matcher.find()) {
                builder.append(format.substring(start, matcher.start()));
                builder.append(nanos.substring(nanos.length() - matcher.group().length()));
                start = matcher.end();
            }
            builder.append(format.substring(start));

            return builder.toString();
        }

        /**
         * Applies each shift from left to right, e.g. -1d+2h moves back one day and then forward
         * two hours; parseInt throws NumberFormatException for numbers beyond int range.
         */
        private static LocalDateTime generateTimestamp(LocalDateTime date, String data) {
            LocalDateTime result = date;

            Matcher matcher = DIFF_REGEX.matcher(data);
            while(matcher.find()) {
                int value = Integer.parseInt(matcher.group(1));
                TemporalUnit diffUnit = DIFF_UNITS.get(matcher.group(2));
                if(diffUnit != null) {
                    result = result.plus(value, diffUnit);
                }
            }

            return result;
        }
    }

}
