/*
 * Converts strings to numbers, returning an empty Optional instead of throwing when the text does
 * not parse.
 */
package fi.valnotia.utils.parse;

import java.util.Optional;
import java.util.function.Function;

public class ParseUtils {
    private ParseUtils() {
    }

    public static Optional<Integer> tryParseInt(String str) {
        return tryParse(str, Integer::parseInt);
    }

    public static Optional<Long> tryParseLong(String str) {
        return tryParse(str, Long::parseLong);
    }

    public static Optional<Double> tryParseDouble(String str) {
        return tryParse(str, Double::parseDouble);
    }

    public static Optional<Float> tryParseFloat(String str) {
        return tryParse(str, Float::parseFloat);
    }

    public static <T> Optional<T> tryParse(String str, Function<String, T> parser) {
        try {
            // Any exception, including one caused by null input, becomes empty, and a parser that
            // returns null also gives empty; so "12x" and null both give empty from tryParseInt.
            return Optional.ofNullable(parser.apply(str));
        } catch (Exception e) {
            // Doesn't matter which exception occurred
        }

        return Optional.empty();
    }
}
