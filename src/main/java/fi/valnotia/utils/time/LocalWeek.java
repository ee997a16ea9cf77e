package fi.valnotia.utils.time;

import java.time.LocalDate;
import java.time.temporal.WeekFields;

/**
 * Represents week of the year in Finnish format (ISO-8601), week starts on monday.
 */
public class LocalWeek implements Comparable<LocalWeek>
{
    private static final WeekFields WEEK_FIELDS = WeekFields.ISO;
    private final LocalDateRange range;

    public LocalWeek(final LocalDate weekDay)
    {
        // Monday has value 1 and Sunday has value 7, so this always steps back to Monday. A Sunday
        // moves back 6 days.
        this.range = new LocalDateRange(weekDay.minusDays(weekDay.getDayOfWeek().getValue() - 1L), 7);
    }

    /**
     * Returns date range that contains full week
     * @return range from monday to sunday
     */
    public LocalDateRange getRange()
    {
        return this.range;
    }

    /**
     * Returns start date of corresponding week, which is monday
     * @return monday of the week
     */
    public LocalDate getStartDate()
    {
        return this.range.getStart();
    }

    public int getWeekNumber()
    {
        // Uses the week of the week-based year, so days near New Year can report a week number
        // belonging to the adjacent year.
        return this.range.getStart().get(WEEK_FIELDS.weekOfWeekBasedYear());
    }

    @Override
    public int compareTo(final LocalWeek other)
    {
        // The start alone determines the range, so this ordering agrees with equals.
        return this.range.getStart().compareTo(other.range.getStart());
    }

    @Override
    public int hashCode()
    {
        return this.range.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final LocalWeek other = (LocalWeek) obj;
        return this.range.equals(other.range);
    }

    @Override
    public String toString()
    {
        return this.range.toString();
    }
}
