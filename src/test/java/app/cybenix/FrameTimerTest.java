/*
 * Drives FrameTimer.tick through a subclass whose update records lastUpdateTime and calls tick
 * again from inside itself, checking which ticks reach update and that the nested call never does.
 */
package app.cybenix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FrameTimerTest {
    private final List<Long> seen = new ArrayList<>();
    private final FrameTimer timer = new FrameTimer() {
        @Override
        public void update(long now) {
            seen.add(lastUpdateTime);
            // The nested tick is a second later; the expected list shows it adds no extra entry.
            tick(now + 1000);
        }
    };

    @Test
    public void tickRunsUpdateOnlyPastMinIntervalAndNeverFromInsideIt() {
        timer.lastUpdateTime = 1000;
        timer.tick(1050);
        timer.tick(1051);
        timer.tick(4000); // after a pause over 2 s only one interval counts
        assertEquals(List.of(1000L, 3950L), seen);
        assertEquals(4000, timer.lastUpdateTime);
    }
}
