/*
 * Keeps one GroupingStopWatch per thread, created lazily on first use, and hands out AutoCloser
 * handles that end tasks until the watch is back at a recorded depth, so try-with-resources blocks
 * nest timed tasks. createTimer discards any earlier watch on the thread and starts fresh;
 * destroyTimer ends one task, detaches the watch from the thread and returns it.
 */
package fi.valnotia.utils.timing;

public class TimingUtils
{
    private static final ThreadLocal<GroupingStopWatch> watchHolder = new ThreadLocal<>();
    private static final int MAX_DEPTH = 10;

    private TimingUtils()
    {

    }

    private static GroupingStopWatch getWatch()
    {
        GroupingStopWatch watch = watchHolder.get();
        if (watch == null)
        {
            watch = new GroupingStopWatch();
            watchHolder.set(watch);
        }
        return watch;
    }

    public static GroupingStopWatch destroyTimer()
    {
        final GroupingStopWatch watch = getWatch();
        watch.end();
        watchHolder.remove();
        return watch;
    }

    public static AutoCloser createTimer()
    {
        watchHolder.remove();
        return new AutoCloser(getWatch(), 0);
    }

    public static AutoCloser begin(final String task, final String... subTasks)
    {
        final GroupingStopWatch watch = getWatch();
        // Depth is recorded before any task starts, so closing returns to the caller's level even
        // when the cap skips names: at depth 9, begin("a", "b") starts only "a", and close ends
        // just that one.
        final int depth = watch.getDepth();
        if (depth < MAX_DEPTH)
        {
            watch.begin(task);
        }
        for (final String subTask : subTasks)
        {
            if (watch.getDepth() >= MAX_DEPTH)
            {
                break;
            }
            watch.begin(subTask);
        }
        return new AutoCloser(watch, depth);
    }

    public static class AutoCloser implements AutoCloseable
    {
        private final GroupingStopWatch watch;
        private final int targetDepth;

        public AutoCloser(final GroupingStopWatch watch, final int targetDepth)
        {
            this.watch = watch;
            this.targetDepth = targetDepth;
        }

        @Override
        public void close()
        {
            while (this.watch.getDepth() > this.targetDepth)
            {
                this.watch.end();
            }
        }
    }
}
