package app.picking;

import android.opengl.Matrix;

import min3d.core.c_2;

/**
 * The line of sight through a point of the screen, from the near to the far plane, in the camera's
 * space (before the model-view matrix).
 */
public class Ray {
    public final float[] near;
    public final float[] far;

    public Ray(c_2.Matrices matrices, int viewportWidth, int viewportHeight, float x, float y) {
        float[] inverseProjection = new float[16];
        Matrix.invertM(inverseProjection, 0, matrices.projection, 0);
        float ndcX = 2f * x / viewportWidth - 1f;
        float ndcY = 1f - 2f * y / viewportHeight;
        near = unproject(inverseProjection, ndcX, ndcY, -1f);
        far = unproject(inverseProjection, ndcX, ndcY, 1f);
    }

    private static float[] unproject(float[] inverseProjection, float x, float y, float z) {
        float[] point = new float[4];
        Matrix.multiplyMV(point, 0, inverseProjection, 0, new float[]{x, y, z, 1f}, 0);
        return new float[]{point[0] / point[3], point[1] / point[3], point[2] / point[3], 1f};
    }
}
