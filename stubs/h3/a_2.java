// Stand-in for the 3D library's morph-animated object: over a shared mesh, it moves the vertices and
// normals from one key frame to the next as c0() is called over time.
package h3;

import android.os.SystemClock;

public class a_2 extends min3d.core.a_2 {
    private b_2[] frames;
    private int framesPerSecond = 1, from, to;
    private long startTime;
    private boolean playing;

    public a_2(Vertices vertices, i3.b_2 faces, Textures textures, b_2[] frames) {
        super(vertices, faces, textures);
        this.frames = frames;
    }

    public void j0(int framesPerSecond) { this.framesPerSecond = framesPerSecond; }

    public b_2[] g0() { return frames; }

    public void k0(b_2[] frames) { this.frames = frames; }

    public boolean h0() { return playing; }

    /** Plays from the frame of that name to the next one (after the last comes the first). */
    public void i0(String name) {
        for (int index = 0; index < frames.length; index++)
            if (frames[index].c().equals(name)) {
                from = index;
                to = (index + 1) % frames.length;
                startTime = SystemClock.uptimeMillis();
                playing = true;
                return;
            }
    }

    /** While playing, sets the mesh between the two frames for the time passed; stops on the second. */
    @Override
    public void c0() {
        if (!playing) return;
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) * framesPerSecond / 1000f);
        T().j(blend(frames[from].e(), frames[to].e(), progress));
        O().j(blend(frames[from].d(), frames[to].d(), progress));
        playing = progress < 1f;
    }

    private static float[] blend(float[] first, float[] second, float progress) {
        float[] values = new float[first.length];
        for (int i = 0; i < values.length; i++) values[i] = first[i] + (second[i] - first[i]) * progress;
        return values;
    }
}
