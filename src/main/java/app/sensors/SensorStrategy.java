package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.tilt.TiltReading;

/**
 * Reads the device's tilt from one sensor while started. Subclasses turn the sensor's events into
 * pitch and roll.
 */
public abstract class SensorStrategy implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    /** Pitch and roll in radians. */
    protected float pitch;
    protected float roll;

    /** sensorType 0 is no sensor: the reading stays at zero. */
    protected SensorStrategy(SensorManager sensorManager, int sensorType) {
        this.sensorManager = sensorManager;
        this.sensor = sensorType == 0 ? null : sensorManager.getDefaultSensor(sensorType);
    }

    public void start() {
        if (sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensor != null)
            sensorManager.unregisterListener(this);
    }

    public TiltReading getValues() {
        return new TiltReading(pitch, roll);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
