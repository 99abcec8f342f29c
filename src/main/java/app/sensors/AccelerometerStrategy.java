package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tilt from the accelerometer, read as gravity (the renderer smooths out the device's own moves).
 */
public class AccelerometerStrategy extends GravityStrategy {
    public AccelerometerStrategy(SensorManager sensorManager) {
        super(sensorManager, Sensor.TYPE_ACCELEROMETER);
    }
}
