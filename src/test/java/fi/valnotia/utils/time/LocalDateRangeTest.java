package fi.valnotia.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocalDateRangeTest
{
    private static LocalDateRange range(final String text)
    {
        return LocalDateRange.parse(text);
    }

    @Test
    void parsesAndPrints()
    {
        final LocalDateRange range = range("2026-12-01 - 2026-12-03");
        assertEquals("2026-12-01 - 2026-12-03", range.toString());
        assertEquals(3, range.getLength());
        assertEquals(List.of(LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 2), LocalDate.of(2026, 12, 3)), range.stream().toList());
    }

    @Test
    void intersectsMergesAndShifts()
    {
        final LocalDateRange range = range("2026-12-01 - 2026-12-05");
        assertEquals(range("2026-12-04 - 2026-12-05"), range.intersect(range("2026-12-04 - 2026-12-09")));
        assertEquals(range("2026-12-05 - 2026-12-05"), range.intersect(range("2026-12-05 - 2026-12-09")));
        assertEquals(range("2026-12-06 - 2026-12-05"), range.intersect(range("2026-12-06 - 2026-12-09")));
        assertTrue(range.intersect(range("2026-12-08 - 2026-12-09")).isEmpty());
        assertEquals(range("2026-12-08 - 2026-12-07"), range.intersect(range("2026-12-08 - 2026-12-09")));
        assertEquals(range("2026-12-01 - 2026-12-09"), range.merge(range("2026-12-08 - 2026-12-09")));
        assertEquals(range("2026-12-03 - 2026-12-07"), range.shift(2));
        assertEquals(range("2026-12-07 - 2026-12-06"), range.withStart(LocalDate.of(2026, 12, 7)));
    }

    @Test
    void weekStartsOnMondayWithIsoNumber()
    {
        final LocalWeek week = new LocalWeek(LocalDate.of(2027, 1, 1));
        assertEquals(LocalDate.of(2026, 12, 28), week.getStartDate());
        assertEquals(53, week.getWeekNumber());
        assertEquals(1, new LocalWeek(LocalDate.of(2027, 1, 10)).getWeekNumber());
    }
}
