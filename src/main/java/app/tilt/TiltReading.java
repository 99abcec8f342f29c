package app.tilt;

/**
 * A tilt of the device: pitch (x) and roll (y), in radians.
 */
public class TiltReading {
    private final float x;
    private final float y;

    public TiltReading(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
