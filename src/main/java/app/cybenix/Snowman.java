package app.cybenix;

import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import i3.f_2;
import min3d.core.a_2;
import min3d.core.b_2;
import min3d.core.d_2;
import app.scene.SceneUtil;

public class Snowman extends Behavior
{
	// Minimum tilt change before the head vertices are rotated again
	private static final float MIN_TILT_CHANGE = (float) Math.toRadians(3);
	
	// Lock object
	private static final Object lock = new Object();
	
	// Models
	private d_2 scene;
	private a_2 head, hat, hat1, hat2, carrot, branchOne, branchTwo;
	private h3.a_2 mouth;
	private h3.b_2[] mouthShapes;
	
	// Christmas mode
	private boolean christmasMode;
	private f_2 christmasHat1Frames, christmasHat2Frames;
	
	// Wobble variables
	private float wobbleSpeed, wobblePhase;
	private long wobbleTimer;
	private boolean wobbling;
	
	// Look variables
	private long lookTimer, lookReturnTimer;
	private float lastAngle;
	private boolean animating, sad;
	private int rapidClicks;
	private long lastClickTime;
	
	// Transform variables
	private m3.j_2 headCenter;	// Center coordinates
	private f_2 hatBase, headBase, carrotBase;	// Vertex frames for resetting
	
	// Set up
	public Snowman(b_2 s, a_2 target)
	{
		super(target);
		scene = (d_2) s.R();
		
		// Grab models
		branchOne = SceneFactory.getCachedObject(s, "Snowman_branch01");
		branchTwo = SceneFactory.getCachedObject(s, "Snowman_branch");
		// The wobble turns each branch about its vertex with the greatest z.
		setPivotAtTop(branchOne);
		setPivotAtTop(branchTwo);
		wobbleSpeed = .004f;
		wobblePhase = 0;
		head = SceneFactory.getCachedObject(s, "Snowman_head");
		hat = SceneFactory.getCachedObject(s, "Snowman_hat");
		hat1 = SceneFactory.getCachedObject(s, "Snowman_christmas_hat_1");
		hat2 = SceneFactory.getCachedObject(s, "Snowman_christmas_hat_2");
		// The Christmas hats stay hidden until setChristmasMode(true).
		hat1.G(false); hat2.G(false);
		carrot = SceneFactory.getCachedObject(s, "Snowman_carrot");
		a_2 mouthFram1 = SceneFactory.getCachedObject(s, "Snowman_statolith_frame0");
		a_2 mouthFram2 = SceneFactory.getCachedObject(s, "Snowman_statolith_frame1");
		
		// Grab center coordinates
		headCenter = SceneUtil.getCenter(head);
		// Move pivot points
		SceneUtil.setCenter(head, headCenter.a, headCenter.b, headCenter.c);
		// Every head part shares the head's centre as its pivot, so all parts turn together.
		SceneUtil.setCenter(hat, headCenter.a, headCenter.b, headCenter.c);
		SceneUtil.setCenter(carrot, headCenter.a, headCenter.b, headCenter.c);
		SceneUtil.setCenter(mouthFram1, headCenter.a, headCenter.b, headCenter.c);
		SceneUtil.setCenter(mouthFram2, headCenter.a, headCenter.b, headCenter.c);
		
		// Grab base frames
		headBase = head.T().clone();
		hatBase = hat.T().clone();
		carrotBase = carrot.T().clone();
		
		// Create mouth morphs
		createMouthMorph(s, mouthFram1, mouthFram2);
	}
	
	// Pivot
	private static void setPivotAtTop(a_2 m)
	{
		// Reading through a duplicate leaves the model's own buffer position untouched. clear()
		// rewinds the duplicate to the start.
		FloatBuffer fb = m.T().c().duplicate();
	    ((Buffer) fb).clear();
	    float[] vertex = new float[3];
	    // Starting at negative infinity means the first vertex always wins. On a tie the earlier
	    // vertex is kept.
	    float[] topVertex = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };

	    for (int i = 0; i < m.T().m(); i++)
	    {
	        fb.get(vertex);
	        
	        if (vertex[2] > topVertex[2]) {
	            topVertex[0] = vertex[0];
	            topVertex[1] = vertex[1];
	            topVertex[2] = vertex[2];
	        }
	    }
	    SceneUtil.setCenter(m, topVertex[0], topVertex[1], topVertex[2]);
	}
	
	// Create mouth morphs
	private void createMouthMorph(b_2 s, a_2 f1, a_2 f2)
	{
		// Create the shapes array
		h3.b_2[] morphShape = new h3.b_2[2];
		// f2 must have at least as many vertices and normals as f1. The arrays are reused for
		// frame 2, which is why each shape gets its own clone.
		float[] verts = new float[f1.T().m() * 3],
			norms = new float[f1.O().m() * 3];
		
		// Frame 1
		FloatBuffer vertBuf = f1.T().c().duplicate();
		((Buffer) vertBuf).clear();
		vertBuf.get(verts);
		FloatBuffer normBuf = f1.O().c().duplicate();
		((Buffer) normBuf).clear();
		normBuf.get(norms);
		// Calls to i0 later pick these names.
		morphShape[0] = new h3.b_2("happy_to_bad", verts.clone(), norms.clone());
		
		// Frame 2
		vertBuf = f2.T().c().duplicate();
		((Buffer) vertBuf).clear();
		vertBuf.get(verts);
		normBuf = f2.O().c().duplicate();
		((Buffer) normBuf).clear();
		normBuf.get(norms);
		morphShape[1] = new h3.b_2("bad_to_happy", verts.clone(), norms.clone());
		
		// Create the mouth object
		mouth = new h3.a_2(f1.f0(), f1.n(), f1.Z(), morphShape);
		mouth.N("mouth_eyes");
		mouth.j0(1);
		mouth.U().j(f1.U());
		mouthShapes = mouth.g0();
		
		// Add mouth morph to scene
		s.g0(mouth);
		// Delete frames out of scene
		s.b(f1);
		s.b(f2);
	}
	
	// Frame rotator
	private void rotateFrameVertices(f_2 frames, float angle, a_2 renderer)
	{
		// Render data set
		float[] verts = new float[renderer.T().m() * 3];
		// Reusable data variables
		float[] v = new float[3];
		m3.j_2 x = new m3.j_2();
		
		// Go through vertices
		FloatBuffer vb = frames.c().duplicate();
		((Buffer) vb).clear();
		// frames must hold at least as many vertices as renderer, or vb.get throws
		// BufferUnderflowException.
		for (int i = 0; i < renderer.T().m(); i++)
		{
			// Grab vertex
			vb.get(v);
			// Rotate vector and save
			x.i(v[0], v[1], v[2]);
			x.f(angle);
			verts[i*3]   = x.a;
			verts[i*3+1] = x.b;
			verts[i*3+2] = x.c;
		}
		// Apply data set
		renderer.T().j(verts);
	}
	
	// Array rotator
	private void rotateArrayVertices(float[] base, float angle, a_2 renderer)
	{
		// Render data set
		float[] verts = new float[renderer.T().m() * 3];
		// Reusable data variables
		m3.j_2 x = new m3.j_2();
		
		// Go through vertices
		for (int i = 0; i < renderer.T().m(); i++)
		{
			// Rotate vector and save
			x.i(base[i*3], base[i*3+1], base[i*3+2]);
			x.f(angle);
			verts[i*3]   = x.a;
			verts[i*3+1] = x.b;
			verts[i*3+2] = x.c;
		}
		// Apply data set
		renderer.T().j(verts);
	}
	
	// Morph rotator
	private void rotateMorphTargets(h3.b_2[] shapes, float angle, h3.a_2 target)
	{
		h3.b_2[] newShapes = new h3.b_2[shapes.length];
		m3.j_2 x = new m3.j_2();
		
		// Go through each shape
		for (int i = 0; i < shapes.length; i++)
		{
			// Grab the frame's vertices
			float[] v = shapes[i].e().clone(),
					n = shapes[i].d().clone();
			// Only vertices receive the angle; normals are copied unchanged.
			for (int j = 0; j < target.T().m(); j++)
			{
				// Rotate each vertice
				x.i(v[j*3], v[j*3+1], v[j*3+2]);
				x.f(angle);
				v[j*3]   = x.a;
				v[j*3+1] = x.b;
				v[j*3+2] = x.c;
			}
			// Create the morph shape
			newShapes[i] = new h3.b_2(shapes[i].c(), v, n);
		}
		// Apply morph data
		target.k0(newShapes);
	}
	
	// Wobbling
	private void updateWobble(long passed)
	{
		if (wobbleTimer > 0)
		{
			// Sway (3 degrees in radians per unit)
			float movement = passed * 0.05235988f * wobbleSpeed * 100;
			wobblePhase += movement;
			branchOne.V().b = (float) (Math.sin(wobblePhase) * 45);
			branchTwo.V().b = -branchOne.V().b;
			
			wobbleTimer -= passed;
		}
		else
		{
			// Stop
			branchOne.V().b = 0;
			branchTwo.V().b = 0;
			wobblePhase = 0;
			wobbling = false;
		}
		
		// Update
		branchOne.c0();
		branchTwo.c0();
	}
	// Looking
	private void updateLook(long passed)
	{
		if (lookTimer > 0)
		{
			// Find current direction to user
			m3.j_2 cam = scene.h().a.clone();
			cam.f((float) -Math.PI / 2);
			// Get the magnitudes
			float vx = cam.a - head.U().a,
			      vy = cam.b - head.U().b,
			      vz = cam.c - head.U().c;
			// Make an angle
			double thetaX = (float) -Math.atan2(vx, vy);
			// Horizontal distance to the user
			double axis = Math.sqrt(vx*vx + vy*vy);
			// Create an angle to the head
			float thetaY = (float) Math.atan2(vz, axis);
			
			// Look at user
			boolean update = false;
			// During the last 800 ms, mult rises from 0 to 1, so the head eases back to zero. For
			// example, 400 ms left gives half the angle.
			if (lookTimer <= 800)
			{
				float mult = ((800 - Math.max(lookTimer - passed, 0)) / 800f);
				// 1 - mult, because decay
				thetaX *= 1 - mult;
				thetaY *= 1 - mult;
				update = true;
			}
			else if (lookReturnTimer > 0)
			{
				// During the first 800 ms of a look, mult rises from 0 to 1, so the head eases
				// toward the user.
				float mult = ((800 - Math.max(lookReturnTimer - passed, 0)) / 800f);
				// Turn further towards the user as the return timer runs out
				thetaX *= mult;
				thetaY *= mult;
				lookReturnTimer -= passed;
				update = true;
			}
			
			// Vertices are only rewritten when pitch changes by at least MIN_TILT_CHANGE, while easing,
			// or while mouth.h0() holds.
			if (Math.abs(thetaY - lastAngle) >= MIN_TILT_CHANGE || update || mouth.h0())
			{
				// Rotate the vertices of the head parts
				rotateFrameVertices(headBase, thetaY, head);
				f_2 base; a_2 renderer;
				// In Christmas mode both hats are tilted; the hidden plain hat is left as it is.
				if (!isChristmasMode())
				{
					base = hatBase;
					renderer = hat;
				}
				else
				{
					rotateFrameVertices(christmasHat1Frames, thetaY, hat1);
					base = christmasHat2Frames;
					renderer = hat2;
				}
				rotateFrameVertices(base, thetaY, renderer);
				rotateFrameVertices(carrotBase, thetaY, carrot);
				// Mouth
				if (mouth.h0())
				{
					rotateMorphTargets(mouthShapes, thetaY, mouth);
				}
				else
				{
					if (sad)
					{
						float[] x = mouthShapes[1].e();
						rotateArrayVertices(x, thetaY, mouth);
					}
					else
					{
						float[] x = mouthShapes[0].e();
						rotateArrayVertices(x, thetaY, mouth);
					}
				}
				
				// Update
				lastAngle = thetaY;
			}
			// Rotate the wrapper
			m3.j_2 headRot = head.V(), hatRot = hat.V(), hat1Rot = hat1.V(),
							hat2Rot = hat2.V(), carrotRot = carrot.V(),
							mouthRot = mouth.V();
			// Yaw goes on the rotation in degrees, while pitch is baked into the vertices.
			headRot.c   = (float) Math.toDegrees(thetaX);
			hatRot.c    = headRot.c;
			hat1Rot.c   = headRot.c;
			hat2Rot.c   = headRot.c;
			carrotRot.c = headRot.c;
			mouthRot.c  = headRot.c;
			
			// Decay effect
			lookTimer -= passed;
		}
		else
		{
			// Stop
				// Reset vertices
			rotateFrameVertices(headBase, 0, head);
			f_2 base; a_2 renderer;
			if (!isChristmasMode())
			{
				base = hatBase;
				renderer = hat;
			}
			else
			{
				rotateFrameVertices(christmasHat1Frames, 0, hat1);
				base = christmasHat2Frames;
				renderer = hat2;
			}
			rotateFrameVertices(base, 0, renderer);
			rotateFrameVertices(carrotBase, 0, carrot);
			// Mouth
			rotateMorphTargets(mouthShapes, 0, mouth);
			lastAngle = 0;
				// Reset rotations
			m3.j_2 headRot = head.V(), hatRot = hat.V(), hat1Rot = hat1.V(),
							hat2Rot = hat2.V(), carrotRot = carrot.V(),
							mouthRot = mouth.V();
			headRot.c = hatRot.c = hat1Rot.c = hat2Rot.c = carrotRot.c = mouthRot.c = 0;
			// The sad mouth animates back when the look ends.
			if (sad) { mouth.i0("bad_to_happy"); sad = false; }
			
			animating = false;
		}
		
		// Update
		head.c0();
		hat.c0();
		hat1.c0();
		hat2.c0();
		carrot.c0();
		mouth.c0();
	}
	
	// Update
	@Override
	public void update(long gameTime)
	{
		if (lastUpdateTime == 0) lastUpdateTime = gameTime;
		
		// Time passed in milliseconds
		long passed = Math.abs(gameTime - lastUpdateTime);
		
		if (wobbling) updateWobble(passed);
		if (animating) updateLook(passed);
		if (mouth.h0()) mouth.c0();
	}
	
	// On load
	@Override
	public void onAttached(ArrayList<Behavior> behaviors)
	{
		onTap();
	}
	
	@Override
	public void onTouch(ArrayList<Touchable> touched)
	{
		onTap();
	}
	
	// Clicking
	public void onTap()
	{
		long tapTime = SystemClock.uptimeMillis();
		// The wobble lasts 1000 ms plus or minus 250 ms.
		wobbleTimer = Math.round((0.5f - random.nextFloat()) * 500f) + 1000;
		wobbling = true;
		
		// Count rapid taps
		if (tapTime - lastClickTime < 2200)
			rapidClicks++;
		else
			rapidClicks = 1;
		if (rapidClicks < 5)
		{
			switch (rapidClicks)
			{
				case 2:
					startMood(false);
					break;
			}
		}
		else
		{
			startMood(true);
		}
		lastClickTime = tapTime + wobbleTimer;
	}
	
	public void startMood(boolean upset)
	{
		// An upset look lasts 7000 ms plus or minus 1750 ms.
		if (upset) lookTimer = Math.round((0.5f - random.nextFloat()) * 3500f) + 7000;
		else			 lookTimer = 2000;
		// Start turning towards the user
		if (!animating) lookReturnTimer = 800;
		// Sad effect
		if (!sad && upset) { mouth.i0("happy_to_bad"); sad = true; }
		
		animating = true;
	}
	
	public boolean isChristmasMode()
	{
		return christmasMode;
	}
	public void setChristmasMode(boolean enabled)
	{
		// Pivots and base frames are captured only the first time; later toggles reuse them.
		if (enabled && (christmasHat1Frames == null || christmasHat2Frames == null))
		{
			// Center the hats
			SceneUtil.setCenter(hat1, headCenter.a, headCenter.b, headCenter.c);
			SceneUtil.setCenter(hat2, headCenter.a, headCenter.b, headCenter.c);
			// Store frames
			christmasHat1Frames = hat1.T().clone();
			christmasHat2Frames = hat2.T().clone();
			hat1.c0(); hat2.c0();
		}
		// Switch display
		hat1.G(enabled); hat2.G(enabled);
		hat.G(!enabled);
		
		christmasMode = enabled;
	}
}
