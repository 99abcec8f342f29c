package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Tilt from the gyroscope: the turn rates about the device's x and y axes, added up over time.
 */
public class GyroscopeStrategy extends SensorStrategy {
    private long lastTimestamp;

    public GyroscopeStrategy(SensorManager sensorManager) {
        super(sensorManager, Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void start() {
        lastTimestamp = 0;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            float seconds = (event.timestamp - lastTimestamp) / 1e9f;
            pitch += event.values[0] * seconds;
            roll += event.values[1] * seconds;
        }
        lastTimestamp = event.timestamp;
    }
}
