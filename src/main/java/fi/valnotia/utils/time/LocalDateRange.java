package fi.valnotia.utils.time;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Immutable date range with functions for various common operations. start and end may be the same.
 */
public class LocalDateRange implements Iterable<LocalDate>, Comparable<LocalDateRange>
{
    /**
     * Orders by start, then by end, so ranges that compare as equal also satisfy equals.
     */
    public static final Comparator<LocalDateRange> COMPARATOR = Comparator.comparing(LocalDateRange::getStart).thenComparing(LocalDateRange::getEnd);
    /**
     * The greedy \S+ splits at the last hyphen that still fits, so ISO dates need whitespace
     * around the separator, as toString writes it.
     */
    private static final Pattern REGEX_FORMAT = Pattern.compile("(\\S+)\\s*-\\s*(\\S+)");
    private final LocalDate start;
    private final LocalDate end;

    public LocalDateRange(final LocalDate start, final int length)
    {
        // Length 0 gives end = start - 1, the empty range; a negative length fails in the
        // constructor. For example, length 3 from the 1st ends on the 3rd.
        this(start, start.plusDays(length - 1L));
    }

    public LocalDateRange(final LocalDate date)
    {
        this(date, date);
    }

    public LocalDateRange(final LocalDate start, final LocalDate end)
    {
        if (start == null || end == null)
        {
            throw new NullPointerException();
        }
        this.start = start;
        this.end = end;
        // This runs after the fields are set, because getLength reads them. An empty range (end
        // one day before start) is allowed; anything shorter is rejected.
        if (getLength() < 0)
            throw new IllegalArgumentException("Length may not be negative: [" + start + ", " + end + "].length = " + getLength());
    }

    public LocalDate getStart()
    {
        return this.start;
    }

    public LocalDate getEnd()
    {
        return this.end;
    }

    public int getLength()
    {
        // Both ends count, so start == end gives 1 and end = start - 1 gives 0.
        return (int) ChronoUnit.DAYS.between(this.start, this.end) + 1;
    }

    public boolean contains(final LocalDate date)
    {
        // Both ends are inclusive. An empty range contains no date because its end lies before its
        // start.
        return !date.isBefore(this.start) && !date.isAfter(this.end);
    }

    public boolean contains(final LocalDateRange other)
    {
        return contains(other.start) && contains(other.end);
    }

    public boolean overlaps(final LocalDateRange other)
    {
        // The check is inclusive, so ranges sharing a single day overlap.
        return !this.start.isAfter(other.end) && !this.end.isBefore(other.start);
    }

    /**
     * Intersect operation. Returns this range itself if both ranges are equal.
     * @param other range to compare with
     * @return intersect of two ranges as new range. If the ranges do not correspond, an empty range is returned starting at the later of the two start dates. (Two empty ranges of the same date are equal.)
     */
    public LocalDateRange intersect(final LocalDateRange other)
    {
        if (other.equals(this))
        {
            return this;
        }

        final LocalDate newStart = this.start.compareTo(other.start) > 0 ? this.start : other.start;
        final LocalDate newEnd = this.end.compareTo(other.end) < 0 ? this.end : other.end;
        // Only a gap of two or more days collapses here. [1..5] and [6..9] give newStart 6 and
        // newEnd 5, which is already the empty range at 6.
        if (newEnd.plusDays(1).isBefore(newStart))
        {
            // non corresponding intersect
            return new LocalDateRange(newStart, 0);
        }
        return new LocalDateRange(newStart, newEnd);
    }

    public LocalDateRange shift(final int days)
    {
        // Returning the same instance is harmless because ranges are immutable.
        if (days == 0)
        {
            return this;
        }
        return new LocalDateRange(this.start.plusDays(days), this.end.plusDays(days));
    }

    public LocalDateRange shiftStart(final int days)
    {
        if (days == 0)
        {
            return this;
        }
        // Goes through withStart, so shifting the start past the end gives an empty range instead
        // of an exception.
        return withStart(this.start.plusDays(days));
    }

    public LocalDateRange shiftEnd(final int days)
    {
        if (days == 0)
        {
            return this;
        }
        return withEnd(this.end.plusDays(days));
    }

    public boolean isEmpty()
    {
        return getLength() == 0;
    }

    /**
     * Creates a new range with proposed start date. If the start date is after end date, the end date is moved to the day before it, giving an empty range.
     * @param start proposed start date
     * @return updated range
     */
    public LocalDateRange withStart(final LocalDate start)
    {
        return new LocalDateRange(start, start.isAfter(this.end) ? start.plusDays(-1) : this.end);
    }

    /**
     * Creates a new range with proposed end date. If the end date is before start date, the start date is moved to the day after it, giving an empty range.
     * @param end proposed end date
     * @return updated range
     */
    public LocalDateRange withEnd(final LocalDate end)
    {
        return new LocalDateRange(end.isBefore(this.start) ? end.plusDays(1) : this.start, end);
    }

    public SortedSet<LocalDate> getDays()
    {
        // The TreeSet keeps the days in ascending order.
        return stream().collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Computes a range that contains both this and other range.
     * @param other other range to merge
     * @return range that extends start and end dates to earlier and later date from given ranges.
     */
    public LocalDateRange merge(final LocalDateRange other)
    {
        // The result also covers any gap between the two ranges: [1..2] and [5..6] give [1..6].
        return new LocalDateRange(this.start.isBefore(other.start) ? this.start : other.start,
                this.end.isAfter(other.end) ? this.end : other.end);
    }

    @Override
    public Iterator<LocalDate> iterator()
    {
        return stream().iterator();
    }

    public Stream<LocalDate> stream()
    {
        // The limit stops the otherwise unbounded iteration, so an empty range streams no days.
        return Stream.iterate(this.start, d -> d.plusDays(1)).limit(getLength());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getStart(), getEnd());
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        final LocalDateRange other = (LocalDateRange) obj;

        return getStart().equals(other.getStart()) && getEnd().equals(other.getEnd());
    }

    @Override
    public String toString()
    {
        return String.format("%s - %s", getStart().format(DateTimeFormatter.ISO_DATE), getEnd().format(DateTimeFormatter.ISO_DATE));
    }

    public static LocalDateRange parse(final String value)
    {
        final Matcher matcher = REGEX_FORMAT.matcher(value);
        // find() rather than matches(), so text before or after the two dates is ignored.
        if (!matcher.find())
        {
            throw new DateTimeParseException("Unrecognized format", value, 0);
        }

        final LocalDate[] dates = new LocalDate[2];
        for (int i = 0; i < dates.length; i++)
        {
            try
            {
                dates[i] = LocalDate.parse(matcher.group(i + 1));
            }
            catch (final RuntimeException e)
            {
                // The error offset points at the start of the failing date inside value.
                throw new DateTimeParseException("Could not parse date at index " + matcher.start(i + 1), value, matcher.start(i + 1), e);
            }
        }
        return new LocalDateRange(dates[0], dates[1]);
    }

    @Override
    public int compareTo(final LocalDateRange o)
    {
        return COMPARATOR.compare(this, o);
    }
}
