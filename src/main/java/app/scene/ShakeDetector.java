/*
 * Turns accelerometer readings into shake callbacks: each event's three axes are divided by
 * standard gravity, and the length of that vector is compared with the threshold. A strong reading
 * fires the listener unless the last shake was under half a second ago. Nothing happens until a
 * listener is set and this object receives sensor events.
 */
package app.scene;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: an acceleration of more than 2.7 g, at most
 * once every half second.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_TIME_MS = 500;

    public interface OnShakeListener {
        void onShake();
    }

    private OnShakeListener listener;
    /**
     * Starting one slop below zero lets the first shake fire even while uptime is still under 500
     * ms.
     */
    private long lastShakeTime = -SHAKE_SLOP_TIME_MS;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Readings (0, 0, 9.81) give about 1 g, a device at rest; exceeding 2.7 g needs roughly
        // 26.5 m/s² in total.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = SystemClock.uptimeMillis();
        // With no listener a strong reading is dropped and lastShakeTime stays where it was.
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime >= SHAKE_SLOP_TIME_MS && listener != null) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
