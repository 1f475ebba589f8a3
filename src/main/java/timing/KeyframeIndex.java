/*
 * Indexes a list of timed display entries by time. The constructor copies each entry's start and
 * end into bounds in list order, two slots per entry, plus a sorted copy; findIndex and getTime
 * work on the sorted times, and getKeyframesAt scans the unsorted pairs to find active entries.
 * Active entries that have no line are given stacked lines ordered by start time.
 */
package timing;

import util.Checks;
import util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import display.DisplayEntry;
import timeline.Timeline;

final class KeyframeIndex implements Timeline {
    private final List keyframes;
    private final long[] bounds;
    private final long[] sortedBounds;

    public KeyframeIndex(List list) {
        keyframes = Collections.unmodifiableList(new ArrayList(list));
        // Entries (0, 1000) and (500, 1500) give bounds [0, 1000, 500, 1500] and sortedBounds [0,
        // 500, 1000, 1500].
        bounds = new long[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            TimedEntry keyframe = (TimedEntry) list.get(i);
            int i2 = i * 2;
            long[] times = bounds;
            times[i2] = keyframe.startTime; times[i2 + 1] = keyframe.endTime;
        }
        long[] allTimes = bounds;
        sortedBounds = Arrays.copyOf(allTimes, allTimes.length);
        Arrays.sort(sortedBounds);
    }

    @Override 
    public int findIndex(long j) {
        int index = Utils.binarySearch(sortedBounds, j, false, false);
        // A search result past the end of the sorted times is reported as -1.
        if (index < sortedBounds.length) { return index; }
        return -1;
    }

    @Override 
    public long getTime(int i) {
        // Precondition: 0 <= i < size().
        Checks.checkArgument(i >= 0);
        Checks.checkArgument(i < sortedBounds.length);
        return sortedBounds[i];
    }

    @Override 
    public List getKeyframesAt(long j) {
        ArrayList result = new ArrayList();
        ArrayList unpositioned = new ArrayList();
        int i = 0;
        for (int i2 = 0; i2 < keyframes.size(); i2++) {
            long[] times = bounds;
            int i3 = i2 * 2;
            // Half-open: an entry is active when start <= j < end. With the entries above, j =
            // 1000 matches only the second.
            if (times[i3] <= j && j < times[i3 + 1]) {
                TimedEntry entry = (TimedEntry) keyframes.get(i2);
                DisplayEntry value = entry.entry;
                // entries without a line of their own are collected and given one below
                if (value.line == -3.4028235E38f) { unpositioned.add(entry); } else { result.add(value); }
            }
        }
        // Sorted by start time so the earliest gets line -1 and the next -2; entries starting at 0
        // and 500 get -1 and -2. They are added after all positioned entries, which keep list
        // order.
        Collections.sort(unpositioned, (first, second) -> Long.compare(((TimedEntry) first).startTime, ((TimedEntry) second).startTime));
        while (i < unpositioned.size()) {
            result.add(((TimedEntry) unpositioned.get(i)).entry.buildUpon().setLine(-1 - i, 1).build());
            i++;
        }
        return result;
    }

    @Override 
    public int size() {
        // Counts time boundaries, two per entry including duplicates, not entries.
        return sortedBounds.length;
    }
}
