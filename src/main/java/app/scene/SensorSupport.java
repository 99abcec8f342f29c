/*
 * Answers whether the device has a sensor of a given type by asking the SensorManager for its
 * default one; a null manager counts as having no sensors, so both the gyroscope and the
 * accelerometer checks then give false.
 */
package app.scene;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Which sensors the device has.
 */
public class SensorSupport {
    private final SensorManager sensorManager;

    public SensorSupport(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public boolean isSupported(int sensorType) {
        return sensorManager != null && sensorManager.getDefaultSensor(sensorType) != null;
    }

    public boolean hasGyroscope() {
        return isSupported(Sensor.TYPE_GYROSCOPE);
    }

    public boolean hasAccelerometer() {
        return isSupported(Sensor.TYPE_ACCELEROMETER);
    }
}
