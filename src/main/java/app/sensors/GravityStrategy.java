package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Tilt from the direction of gravity: pitch leans the top of the device back, roll to the side.
 */
public class GravityStrategy extends SensorStrategy {
    public GravityStrategy(SensorManager sensorManager) {
        this(sensorManager, Sensor.TYPE_GRAVITY);
    }

    protected GravityStrategy(SensorManager sensorManager, int sensorType) {
        super(sensorManager, sensorType);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        pitch = (float) Math.atan2(z, y);
        roll = (float) Math.atan2(x, Math.hypot(y, z));
    }
}
