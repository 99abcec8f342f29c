package app.sensors;

import android.hardware.SensorManager;

/**
 * The fixed view: no sensor, no tilt.
 */
public class FixedStrategy extends SensorStrategy {
    public FixedStrategy(SensorManager sensorManager) {
        super(sensorManager, 0);
    }
}
