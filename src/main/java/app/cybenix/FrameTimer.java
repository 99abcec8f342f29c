package app.cybenix;

import java.util.Random;

/**
 * Calls update(long) at most once per minInterval.
 */
public abstract class FrameTimer {
    public static Random random = new Random();
    public long lastUpdateTime;
    public boolean updating = false;
    public long minInterval = 50;

    public abstract void update(long time);

    public void tick(long time) {
        // Blocks re-entry, so a tick made from inside update() returns at once.
        if (updating) return;
        // The comparison is strict. With minInterval 50 and lastUpdateTime 1000, a tick at 1050 is
        // skipped and 1051 runs.
        if (time > (lastUpdateTime + minInterval)) {
            updating = true;
            // After a long pause, count only one interval as elapsed
            if ((time - lastUpdateTime) > 2000) lastUpdateTime = (time-minInterval);
            update(time);
            // This is set only after update(), so update() still sees the previous time in
            // lastUpdateTime.
            lastUpdateTime = time;
            updating = false;
        }
    }
}
