/*
 * Turns each rotation vector event into a 3x3 rotation matrix and then into orientation angles,
 * storing the negated pitch and the roll in the fields that getValues reports; both arrays are
 * reused for every event.
 */
package app.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Tilt from the rotation vector sensor: the pitch and roll of the device's orientation.
 */
public class RotationVectorStrategy extends SensorStrategy {
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public RotationVectorStrategy(SensorManager sensorManager) {
        super(sensorManager, Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0], the azimuth, is not read, so turning the device about its vertical axis
        // leaves the tilt unchanged.
        pitch = -orientation[1];
        roll = orientation[2];
    }
}
