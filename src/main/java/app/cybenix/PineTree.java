/*
 * Drives one pine tree built from cached trunk, branch, snow and two star objects placed at a
 * given position. The constructor clones their vertex buffers as snapshots and measures treeHeight
 * from the snow mesh; setLit builds six flake groups the first time it lights the tree.
 * startShedding, also called from onSceneChanged when no Snowman is present, arms the sway timers,
 * and update then rewrites vertices from the snapshots and rotates the static palette when a lit
 * tree's countdown runs out. Each sway starts from a snapshot, so displacement does not build up
 * across frames.
 */
package app.cybenix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import k3.c_2;
import m3.d_2;
import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class PineTree extends Behavior {

	/**
	 * swayPhase must gain more than this (about 0.01745) since lastAppliedPhase before update
	 * rewrites vertices, unless the fade scale differs from 1.
	 */
	public static final float 
	ONE_DEGREE = (float)Math.toRadians(1);

	private static a_2
	smallFlakeModel = new c_2(0.006f, 6, 5),
	largeFlakeModel = new c_2(0.01f, 6, 5);

	/**
	 * These colours are static and are changed in place by rotateColors, so every PineTree shares
	 * one palette. Each lit tree that flashes advances it for all of them.
	 */
	static d_2 
	RED = new d_2(255,0,0,255),
	GREEN = new d_2(0,255,0,255),
	BLUE = new d_2(0,0,255,255),
	RED_FADED = new d_2(255,0,0,80),
	GREEN_FADED = new d_2(0,255,0,80),
	BLUE_FADED = new d_2(0,0,255,80);

	/**
	 * Snapshots of the six flake groups (1 to 3 small, 4 to 6 large) and both stars, taken once
	 * their meshes are filled; swayVertices reads these, not the live buffers.
	 */
	private i3.f_2
	puffVerts1, puffVerts2, puffVerts3,
	puffVerts4, puffVerts5, puffVerts6,
	starInnerVerts, starOuterVerts;

	private boolean lit;

	private long 
	flashCountdown;

	/**
	 * shedding with shedRemaining above 0 makes update sway; shedding with shedRemaining at or
	 * below 0 makes update run one reset pass and clear the flag.
	 */
	private boolean shedding;
	private long shedRemaining, fadeRemaining;
	public float periodX,
	periodZ,
	windSpeed;

	// three small and three large flake groups, each with its own colour
	private a_2
	flakeGroup1Small, flakeGroup2Small, flakeGroup3Small,
	flakeGroup1Large, flakeGroup2Large, flakeGroup3Large;

	private d_2 
	tempColorA = new d_2(), tempColorB = new d_2(); // scratch colours for rotating the palette

	/**
	 * lastAppliedPhase starts at -1, so the first swaying frame passes the ONE_DEGREE test even
	 * though swayPhase starts at 0.
	 */
	public float swayPhase, lastAppliedPhase;

	private a_2 trunk, branches, snow, starInner, starOuter;

	private i3.f_2 trunkVerts, branchVerts, snowVerts;

	/**
	 * Starts at 0 and only grows: the largest -c among the snow vertices, used as maxDist by
	 * swayVertices and as the height scale in buildSnowflakes.
	 */
	public float
	treeHeight;

	/**
	 * setLit calls buildSnowflakes only while lightGroup.c() is 0; the six flake groups are passed
	 * to its g0 there.
	 */
	private b_2 lightGroup;

	public PineTree(j_2 position, b_2 sceneRoot, a_2 target) {
		super(target);
		randomizeSway(); 
		swayPhase = 0f;
		lastAppliedPhase = -1f;

		trunk = SceneFactory.getCachedObject(sceneRoot, "pine_trunk");
		branches = SceneFactory.getCachedObject(sceneRoot, "pine_branches");
		snow = SceneFactory.getCachedObject(sceneRoot, "pine_snow");
		starInner = SceneFactory.getCachedObject(sceneRoot, "pine_star_internal");
		starOuter = SceneFactory.getCachedObject(sceneRoot, "pine_star_external");
		starInner.G(false);
		starOuter.G(false);

		trunkVerts = trunk.T().clone();
		branchVerts = branches.T().clone();
		snowVerts = snow.T().clone();
		for (int i = 0; i < snowVerts.m(); i++) {
			treeHeight = Math.max(treeHeight, -snowVerts.f(i).c);
		}

		trunk.U().i( position.a, position.b, position.c );
		branches.U().i( position.a, position.b, position.c );
		snow.U().i( position.a, position.b, position.c );
		starInner.U().i( position.a, position.b, position.c );
		starOuter.U().i( position.a, position.b, position.c );

		lightGroup = new b_2();
		lightGroup.N("pine_lights");
		// Flake vertices are built from raw snowVerts coordinates, so lightGroup takes snow.U()
		// after snow's own i call above.
		lightGroup.U().j( snow.U() );
		sceneRoot.g0(lightGroup);
	}

	private void buildSnowflakes() {
		float[] vertexArr = new float[3];
		ArrayList<j_2> placedVerts = new ArrayList<j_2>();
		// pick snow vertices, fewer towards the top and none in the top tenth
		for (int i = 0; i < snowVerts.m(); i+=10) {
			j_2 vert = snowVerts.f(i);
			if (-vert.c < treeHeight * 0.9f 
					&& FrameTimer.random.nextFloat() > -vert.c / treeHeight) {
				placedVerts.add(vert);
			}
		}

		// Each group is sized for ceil(n/3) template copies because the round-robin below never
		// puts more in one group; e.g. 10 picked vertices split 4, 3, 3.
		flakeGroup1Small = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.n().j(),
				false, true, true	);
		flakeGroup2Small = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.n().j(),
				false, true, true	);
		flakeGroup3Small = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * smallFlakeModel.n().j(),
				false, true, true	);
		flakeGroup1Large = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.n().j(),
				false, true, true	);
		flakeGroup2Large = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.n().j(),
				false, true, true	);
		flakeGroup3Large = new a_2(
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.f0().m(),
				(int)Math.ceil(placedVerts.size() / 3f) * largeFlakeModel.n().j(),
				false, true, true	);

		lightGroup.g0(flakeGroup1Small);
		lightGroup.g0(flakeGroup2Small);
		lightGroup.g0(flakeGroup3Small);
		lightGroup.g0(flakeGroup1Large);
		lightGroup.g0(flakeGroup2Large);
		lightGroup.g0(flakeGroup3Large);

		float[] vertexArr2 = new float[3];
		// duplicate() gives a separate position and limit over the same data, so clear() can
		// rewind it for each flake without moving the template's own buffer.
		FloatBuffer modelVerts = smallFlakeModel.T().c().duplicate();
		FloatBuffer modelVertsLarge = largeFlakeModel.T().c().duplicate();

		int flakesPlaced = 0;
		for (j_2 vert : placedVerts) {
			a_2 selectedGroup = flakeGroup1Small;
			a_2 selectedGroupLarge = flakeGroup1Large;
			if (flakesPlaced % 3 == 1) {
				selectedGroup = flakeGroup2Small;
				selectedGroupLarge = flakeGroup2Large;
			} else if (flakesPlaced % 3 == 2) {
				selectedGroup = flakeGroup3Small;
				selectedGroupLarge = flakeGroup3Large;
			}
			// Read before this flake's vertices are appended, so template face (0, 1, 2) joins a
			// group whose T().m() is 60 as (60, 61, 62).
			int indexOffset = selectedGroup.T().m();
			int indexOffsetLarge = selectedGroupLarge.T().m();

			modelVerts.clear();
			for (int j = 0; j < smallFlakeModel.T().m(); j++) {
				modelVerts.get(vertexArr);
				vertexArr[0] += vert.a;
				vertexArr[1] += vert.b;
				vertexArr[2] += vert.c;
				selectedGroup.f0().a(
						vertexArr[0], vertexArr[1], vertexArr[2],
						0, 0, 0, 0, 0,
						(short)0, (short)0, (short)0, (short)0
						);
			}
			modelVertsLarge.clear();
			for (int j = 0; j < largeFlakeModel.T().m(); j++) {
				modelVertsLarge.get(vertexArr2);
				vertexArr2[0] += vert.a;
				vertexArr2[1] += vert.b;
				vertexArr2[2] += vert.c;
				selectedGroupLarge.f0().a(
						vertexArr2[0], vertexArr2[1], vertexArr2[2],
						0, 0, 0, 0, 0,
						(short)0, (short)0, (short)0, (short)0
						);
			}
			i3.b_2 faces = smallFlakeModel.n();
			for (int j = 0; j < faces.j(); j++) {
				m3.f_2 face = faces.g(j);
				face.a += indexOffset;
				face.b += indexOffset;
				face.c += indexOffset;
				selectedGroup.n().b(face);
			}
			faces = largeFlakeModel.n();
			for (int j = 0; j < faces.j(); j++) {
				m3.f_2 face = faces.g(j);
				face.a += indexOffsetLarge;
				face.b += indexOffsetLarge;
				face.c += indexOffsetLarge;
				selectedGroupLarge.n().b(face);
			}
			flakesPlaced++;
		}

		// keep the unswayed vertices
		puffVerts1 = flakeGroup1Small.T().clone();
		puffVerts2 = flakeGroup2Small.T().clone();
		puffVerts3 = flakeGroup3Small.T().clone();
		puffVerts4 = flakeGroup1Large.T().clone();
		puffVerts5 = flakeGroup2Large.T().clone();
		puffVerts6 = flakeGroup3Large.T().clone();
		starInnerVerts = starInner.T().clone();
		starOuterVerts = starOuter.T().clone();

		// Group k takes palette entry k and starInner shares RED with group 1; rotateColors
		// reapplies them in the same pattern.
		flakeGroup1Small.l(RED);
		flakeGroup2Small.l(GREEN);
		flakeGroup3Small.l(BLUE);

		flakeGroup1Large.l(RED_FADED);
		flakeGroup2Large.l(GREEN_FADED);
		flakeGroup3Large.l(BLUE_FADED);

		starInner.l(RED);
		flakeGroup1Small.d0(false);
		flakeGroup2Small.d0(false);
		flakeGroup3Small.d0(false);
		flakeGroup1Large.d0(false);
		flakeGroup2Large.d0(false);
		flakeGroup3Large.d0(false);
		starInner.d0(false);

		// Each tree gets its own first rotation time in [0, 1100), so trees lit together usually
		// rotate the shared palette at different moments.
		flashCountdown = (long)(FrameTimer.random.nextFloat()*1100);
	}

	// displaces the original vertices by the current sway phase;
	// no sway at the base, most at the top, scaled by xzScale
	private void swayVertices(a_2 model, i3.f_2 oldVerts, float maxDist, float xzScale) {
		float
		z, falloff, swayX, swayZ;
		float[] oldVertexArr = new float[3];
		float[] newVerts = new float[model.T().m() * 3];
		FloatBuffer vertsBuf = oldVerts.c().duplicate();
		vertsBuf.clear();

		for (int i = 0; i < model.T().m(); i++) {
			vertsBuf.get(oldVertexArr);
			// z runs from maxDist at c = 0 to 2 * maxDist at c = -maxDist, so falloff goes from
			// cos(pi/2) = 0 to cos(pi) = -1; e.g. maxDist 2 and c = -1 give about -0.707.
			z = maxDist - oldVertexArr[2];

			falloff = (float)Math.cos( z * (Math.PI * 0.5) / maxDist );
			swayX = (float)Math.sin( this.swayPhase / periodX ) * 0.025f * falloff * xzScale;
			swayZ = (float)Math.cos( this.swayPhase / periodZ ) * 0.025f * falloff * xzScale;

			newVerts[i * 3] = oldVertexArr[0] + swayX;
			// swayZ is added to the second coordinate; the third gets maxDist - sqrt(maxDist² -
			// swayX² - swayZ²), e.g. maxDist 2 and swayX 0.025 add about 0.00016.
			newVerts[i * 3 + 1] = oldVertexArr[1] + swayZ;
			newVerts[i * 3 + 2] = oldVertexArr[2] + (float)(maxDist - Math.sqrt(maxDist * maxDist - swayX * swayX - swayZ * swayZ));
		}

		model.T().j(newVerts);
	}

	private void rotateColors() {
		// BLUE's values are saved in the temp colours first because BLUE is overwritten next; then
		// each entry takes the one before it: BLUE from GREEN, GREEN from RED, RED from the old
		// BLUE.
		tempColorA.a(BLUE.a, BLUE.b, BLUE.c, BLUE.d);
		tempColorB.a(BLUE_FADED.a, BLUE_FADED.b, BLUE_FADED.c, BLUE_FADED.d);
		BLUE.a(GREEN.a, GREEN.b, GREEN.c, GREEN.d);
		BLUE_FADED.a(GREEN_FADED.a, GREEN_FADED.b, GREEN_FADED.c, GREEN_FADED.d);
		GREEN.a(RED.a, RED.b, RED.c, RED.d);
		GREEN_FADED.a(RED_FADED.a, RED_FADED.b, RED_FADED.c, RED_FADED.d);
		RED.a(tempColorA.a, tempColorA.b, tempColorA.c, tempColorA.d);
		RED_FADED.a(tempColorB.a, tempColorB.b, tempColorB.c, tempColorB.d);
		flakeGroup1Small.l(RED);
		flakeGroup2Small.l(GREEN);
		flakeGroup3Small.l(BLUE);
		flakeGroup1Large.l(RED_FADED);
		flakeGroup2Large.l(GREEN_FADED);
		flakeGroup3Large.l(BLUE_FADED);
		starInner.l(RED);
	}

	private void setScale( float scale ) {
		trunk.W().i(scale, scale, scale);
		branches.W().i(scale, scale, scale);
		snow.W().i(scale, scale, scale);
		target.W().i(scale, scale, scale);
		starInner.W().i(scale, scale, scale);
		starOuter.W().i(scale, scale, scale);
		lightGroup.W().i(scale, scale, scale);
	}

	@Override
	public void update(long time) {
		// A zero lastUpdateTime is treated as the first call, giving an elapsed time of 0; abs
		// turns a backwards clock step into a positive gap.
		if (lastUpdateTime == 0) lastUpdateTime = time;
		long elapsedTime = Math.abs(time - lastUpdateTime);

		// while shedding, sway the tree; the sway fades in and out over 800 ms
		if (shedding && shedRemaining > 0) {
			// E.g. windSpeed 2e-5 and 16 elapsed give about 0.0168, under ONE_DEGREE, so unless
			// fading that frame skips the rewrite and the next frame's total of 0.0335 passes.
			float effectiveSpeed = elapsedTime * 0.05235988f * windSpeed * 1000f;
			this.swayPhase = (this.swayPhase + effectiveSpeed);
			float scaleOffset = 1f;
			// Fade-out reduces to max(shedRemaining - elapsed, 0) / 800, e.g. 400 left and 16
			// elapsed give 0.48; the fade-in branch with fadeRemaining 800 and 16 elapsed gives
			// 0.02.
			if (shedRemaining <= 800) {
				scaleOffset = 1f - ((800L - Math.max(shedRemaining - elapsedTime, 0L)) / 800f);
			} else if (fadeRemaining > 0) {
				scaleOffset = ((800L - Math.max(fadeRemaining - elapsedTime, 0L)) / 800f);
				fadeRemaining -= elapsedTime;
			}

			if (this.swayPhase - lastAppliedPhase > ONE_DEGREE || scaleOffset != 1f) {
				swayVertices(this.trunk, trunkVerts, treeHeight, scaleOffset);
				swayVertices(branches, branchVerts, treeHeight, scaleOffset);
				swayVertices(snow, snowVerts, treeHeight, scaleOffset);
				if (isLit()) {
					swayVertices(this.flakeGroup1Small, puffVerts1, treeHeight, scaleOffset);
					swayVertices(flakeGroup2Small, puffVerts2, treeHeight, scaleOffset);
					swayVertices(flakeGroup3Small, puffVerts3, treeHeight, scaleOffset);
					swayVertices(flakeGroup1Large, puffVerts4, treeHeight, scaleOffset);
					swayVertices(flakeGroup2Large, puffVerts5, treeHeight, scaleOffset);
					swayVertices(flakeGroup3Large, puffVerts6, treeHeight, scaleOffset);
					swayVertices(starInner, starInnerVerts, treeHeight, scaleOffset);
					swayVertices(starOuter, starOuterVerts, treeHeight, scaleOffset);
				}
				lastAppliedPhase = this.swayPhase;
			}
			shedRemaining -= (elapsedTime);
		} else if (shedding) {
			// An xzScale of 0 makes both offsets 0 and the third-coordinate term maxDist -
			// sqrt(maxDist²) also 0, so every mesh takes its snapshot shape again.
			swayVertices(this.trunk, trunkVerts, treeHeight, 0);
			swayVertices(branches, branchVerts, treeHeight, 0);
			swayVertices(snow, snowVerts, treeHeight, 0);
			if (isLit()) {
				swayVertices(this.flakeGroup1Small, puffVerts1, treeHeight, 0);
				swayVertices(flakeGroup2Small, puffVerts2, treeHeight, 0);
				swayVertices(flakeGroup3Small, puffVerts3, treeHeight, 0);
				swayVertices(flakeGroup1Large, puffVerts4, treeHeight, 0);
				swayVertices(flakeGroup2Large, puffVerts5, treeHeight, 0);
				swayVertices(flakeGroup3Large, puffVerts6, treeHeight, 0);
				swayVertices(starInner, starInnerVerts, treeHeight, 0);
				swayVertices(starOuter, starOuterVerts, treeHeight, 0);
			}

			lastAppliedPhase = swayPhase;
			shedding = false;
		}

		if (isLit()) {
			if ((flashCountdown -= elapsedTime) <= 0) {
				rotateColors();
				// % then + carries any overshoot into the next period: -30 becomes 1070, and the
				// result always lies in (0, 1100].
				flashCountdown %= 1100;
				flashCountdown += 1100;
			}
		}
	}

	@Override
	public void tick(long time) {
		super.tick(time);
	}

	@Override
	public void onSceneChanged(ArrayList<Behavior> newScene) {
		if (Behavior.findByClass(newScene, Snowman.class) == null) {
			startShedding();
		}
	}

	public void startShedding() {
		// nextFloat in [0, 1) puts shedRemaining in [5250, 8750]; fadeRemaining is reset only when
		// not already shedding, so a repeat call extends the sway without restarting its fade-in.
		this.shedRemaining = Math.round((0.5f - FrameTimer.random.nextFloat()) * 3500f) + 7000L;
		if (!shedding)
			this.fadeRemaining = 800L;
		shedding = true;
	}

	public void setShaders( int vertexShader, int fragmentShader ) {
		// The size check keeps these calls off the flake fields, which stay null until
		// buildSnowflakes assigns them.
		if (lightGroup.h0().size() > 0) {
			flakeGroup1Small.L( vertexShader, fragmentShader );
			flakeGroup2Small.L( vertexShader, fragmentShader );
			flakeGroup3Small.L( vertexShader, fragmentShader );
			flakeGroup1Large.L( vertexShader, fragmentShader );
			flakeGroup2Large.L( vertexShader, fragmentShader );
			flakeGroup3Large.L( vertexShader, fragmentShader );
		}
	}

	public boolean isLit() {
		return lit;
	}

	public void randomizeSway() {
		// Only windSpeed varies: 2e-5 plus up to 2.5e-6 either way, in (1.75e-5, 2.25e-5].
		periodX = 0.34906587f; // period in radians
		periodZ = 0.43633232f;
		windSpeed = 2e-5f + (0.5f - FrameTimer.random.nextFloat()) * 5e-6f; 
	}

	public void setLit( boolean isLit, int vertexShader, int fragmentShader ) {
		// The flake groups are built before the K and L calls because those fields are null until
		// then; the inherited minInterval is set to 100 when lit and 50 when not.
		if (isLit) {
			if (lightGroup.c() == 0) {
				buildSnowflakes();
			}
			setScale( 0.9f );
			minInterval = 100;
			this.lightGroup.K();
			this.flakeGroup1Small.K();
			this.flakeGroup2Small.K();
			this.flakeGroup3Small.K();
			this.flakeGroup1Large.K();
			this.flakeGroup2Large.K();
			this.flakeGroup3Large.K();
			this.starInner.K();
			this.lightGroup.L( vertexShader, fragmentShader );
			this.flakeGroup1Small.L( vertexShader, fragmentShader );
			this.flakeGroup2Small.L( vertexShader, fragmentShader );
			this.flakeGroup3Small.L( vertexShader, fragmentShader );
			this.flakeGroup1Large.L( vertexShader, fragmentShader );
			this.flakeGroup2Large.L( vertexShader, fragmentShader );
			this.flakeGroup3Large.L( vertexShader, fragmentShader );
			this.starInner.L( vertexShader, fragmentShader );
		} else {
			setScale( 1.0f );
			minInterval = 50;
		}
		lightGroup.G(isLit);
		starInner.G(isLit);
		starOuter.G(isLit);
		// c0 runs on the four tree objects every time, and on lightGroup and both stars only when
		// lighting.
		trunk.c0();
		branches.c0();
		snow.c0();
		target.c0();
		if (isLit) {
			lightGroup.c0();
			starInner.c0();
			starOuter.c0();
		}

		lit = isLit;
	}


}
