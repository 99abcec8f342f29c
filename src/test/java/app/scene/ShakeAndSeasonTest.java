/*
 * Checks under Robolectric that ShakeDetector reports strong accelerometer readings at most once
 * per half second, and that ChristmasCalendar's season check holds on its boundary dates.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ShakeAndSeasonTest {
    /**
     * JUnit makes a new test object for each test, so this count starts at zero in each.
     */
    private int shakes;

    private void accelerate(ShakeDetector detector, float x) {
        // Only x varies; z keeps 9.81, gravity on a resting device.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0, 9.81f}).build());
    }

    @Test
    public void aShakeIsAStrongAccelerationAtMostOnceEveryHalfSecond() {
        ShakeDetector detector = new ShakeDetector();
        detector.setOnShakeListener(() -> shakes++);
        accelerate(detector, 20); // about 2.2 g: a turn of the hand
        assertEquals(0, shakes);
        // Two strong readings in a row count as a single shake.
        accelerate(detector, 30);
        accelerate(detector, 30);
        assertEquals(1, shakes);
        // Advances Robolectric's fake clock by 500 ms, so the next strong reading counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        accelerate(detector, 30);
        assertEquals(2, shakes);
    }

    @Test
    public void theChristmasSeasonRunsFromTheFirstOfDecemberToTheSixthOfJanuary() {
        // GregorianCalendar months start at 0: 10 is November, 11 is December and 0 is January.
        assertFalse(ChristmasCalendar.isChristmasTime(new GregorianCalendar(2026, 10, 30)));
        assertTrue(ChristmasCalendar.isChristmasTime(new GregorianCalendar(2026, 11, 1)));
        assertTrue(ChristmasCalendar.isChristmasTime(new GregorianCalendar(2027, 0, 6)));
        assertFalse(ChristmasCalendar.isChristmasTime(new GregorianCalendar(2027, 0, 7)));
    }
}
