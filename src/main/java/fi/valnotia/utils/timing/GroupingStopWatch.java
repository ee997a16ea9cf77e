package fi.valnotia.utils.timing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stopwatch that measures total time from creation and provides beginning and ending of individual tasks, which automatically form hierarchical structure and accumulate duration and counts
 * of repeating tasks.
 */
public class GroupingStopWatch
{
    private Task currentTask;
    /**
     * Set when the object is created, so time from creation is counted toward Total.
     */
    private long lapStart = System.nanoTime();
    private int depth;

    /**
     * Creates a new stopwatch and starts measuring from this moment.
     */
    public GroupingStopWatch()
    {
        this.currentTask = new Task(null, "Total");
        // The root counts as one lap. Child laps are counted in getChild.
        this.currentTask.lapCount++;
    }

    /**
     * Begins a new task under the current one. Subtasks can be created by starting more tasks without ending parent tasks.
     * @param task name of started task
     * @return fluent API
     */
    public GroupingStopWatch begin(final String task)
    {
        // Closes the running lap on the current task first, so each interval is charged only to
        // the innermost active task.
        changeLap();
        this.currentTask = this.currentTask.getChild(task);
        this.depth++;
        return this;
    }

    public GroupingStopWatch end()
    {
        // Decremented even at the root, so extra end() calls drive depth below zero while
        // currentTask stays at Total.
        this.depth--;
        changeLap();
        if (this.currentTask.parent != null)
        {
            this.currentTask = this.currentTask.parent;
        }
        return this;
    }

    private void changeLap()
    {
        final long now = System.nanoTime();
        this.currentTask.addDuration(now - this.lapStart);
        this.lapStart = now;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();

        // Side effect: printing closes every open task and leaves the watch at the root with the
        // laps flushed.
        while (this.currentTask.parent != null)
        {
            end();
        }
        changeLap();

        builder.append("    #\t    ms\tCategory\n");

        this.currentTask.print(builder, 0);

        return builder.toString();
    }

    public int getDepth()
    {
        return this.depth;
    }

    private static class Task
    {
        private final Task parent;
        private final Map<String, Task> children = new LinkedHashMap<>();
        private final String name;
        private int lapCount;
        private long duration;

        public Task(final Task parent, final String name)
        {
            this.parent = parent;
            this.name = name;
        }

        public Task getChild(final String name)
        {
            // Reusing the same name under the same parent returns the existing node, so its counts
            // and durations accumulate.
            final Task child = this.children.computeIfAbsent(name, n -> new Task(this, name));
            child.lapCount++;
            return child;
        }

        public void addDuration(final long nanos)
        {
            this.duration += nanos;
        }

        private long print(final StringBuilder builder, final int depth)
        {
            // Each line shows the task's own time plus its subtree. Children render into a
            // separate builder so the parent line can be written above them.
            long total = this.duration;
            final StringBuilder childBuilder = new StringBuilder();
            for (final Task child : this.children.values())
            {
                total += child.print(childBuilder, depth + 1);
            }

            printLine(builder, this.name, this.lapCount, total, depth);
            builder.append(childBuilder);
            return total;
        }

        private static void printLine(final StringBuilder builder, final String name, final int lapCount, final long duration, final int depth)
        {
            // Converts nanoseconds to whole milliseconds; 1_400_000 ns prints as 1.
            builder.append(String.format("%5d\t%6.0f", lapCount, duration / 1e6)).append('\t');
            for (int i = 0; i < depth; i++)
            {
                // Indentation alternates '.' and ' ', so depth 3 gives ". .".
                builder.append(i % 2 == 1 ? ' ' : '.');
            }
            builder.append(name).append('\n');
        }
    }
}
