package fi.valnotia.utils.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fi.valnotia.utils.timing.TimingUtils.AutoCloser;

import org.junit.jupiter.api.Test;

class TimingUtilsTest
{
    @Test
    void reportsNestedTasksGrouped()
    {
        try (AutoCloser timer = TimingUtils.createTimer())
        {
            for (int i = 0; i < 2; i++)
            {
                try (AutoCloser load = TimingUtils.begin("load", "parse"))
                {
                    TimingUtils.begin("check").close();
                }
            }
            TimingUtils.begin("save").close();
        }
        final String report = TimingUtils.destroyTimer().toString().replaceAll("\t *\\d+\t", "\t-\t");
        assertEquals("    #\t    ms\tCategory\n    1\t-\tTotal\n    2\t-\t.load\n    2\t-\t. parse\n    2\t-\t. .check\n    1\t-\t.save\n", report);
    }
}
