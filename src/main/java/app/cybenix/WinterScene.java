/*
 * Drives the winter house scene: the constructor gathers cached parts, and two visibility setters
 * build their geometry on first use. buildSnowParticles copies two template objects to every house
 * light point and deals the points round-robin into three fine and three coarse parts, each
 * holding one of six static colours. update counts down flashTimer and rotates those colours about
 * once per 1100 time units while the house is visible. buildAntelope copies each antelope part to
 * every antelope point with cloneOffsetMesh and adds two glow objects. setLightsOn decides which
 * of two window glass objects gets true.
 */
package app.cybenix;

import java.nio.FloatBuffer;

import app.scene.SceneUtil;
import k3.c_2;
import m3.d_2;
import m3.f_2;
import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class WinterScene extends Behavior
{
   /**
    * Static templates shared by all instances. buildSnowParticles reads them as the source
    * geometry for every house light point.
    */
   private static a_2 snowFine = new c_2(0.006f, 6, 5);
   private static a_2 snowCoarse = new c_2(0.01f, 6, 5);

   /**
    * These colours are static and rewritten in place by rotateSnowColors, so every instance shares
    * one rotation.
    */
   private static d_2 redColor = new d_2(255, 0, 0, 255);
   private static d_2 greenColor = new d_2(0, 255, 0, 255);
   private static d_2 blueColor = new d_2(0, 0, 255, 255);
   /**
    * The fade colours repeat the full ones but carry 80 instead of 255 in their last component.
    * The coarse parts take these colours and the fine parts take the full ones.
    */
   private static d_2 redFadeColor = new d_2(255, 0, 0, 80);
   private static d_2 greenFadeColor = new d_2(0, 255, 0, 80);
   private static d_2 blueFadeColor = new d_2(0, 0, 255, 80);
   private a_2 coarseSnowPartA, coarseSnowPartB, coarseSnowPartC;
   private boolean houseVisible;
   /**
    * Time left until the next colour rotation. buildSnowParticles starts it at a random value in
    * [0, 1100), and update reloads it.
    */
   private long flashTimer;
   private boolean antelopeVisible;
   private a_2 fineSnowPartA, fineSnowPartB, fineSnowPartC;
   private boolean lightsOn = true;
   /**
    * Scratch holders used by rotateSnowColors to keep blue's values before blue is overwritten.
    */
   private d_2 cycleColorA = new d_2();
   private d_2 cycleColorB = new d_2();
   /**
    * Stay null until buildAntelope runs, which is why setShaders checks them.
    */
   private a_2 antelopeGlowNear = null, antelopeGlowFar = null;
   private a_2 yellowWindowGlass, blueWindowGlass;
   private a_2 houseLightPoints;
   private a_2 sledge1, sledge2, sledge3, sledgeBox1, sledgeBox2;
   private a_2 antelopeAntler, antelopeEar, antelopeEyes, antelopeHooves, antelopeMouth, antelopeNose, antelopeSkin, antelopePoints;
   private b_2 antelopeGroup, houseLightsGroup;

   /**
    * The yellow glass is the cached instance itself, so the colour given to it below changes it
    * for every caller of getCachedObject with that name. The blue glass is a numbered clone added
    * to the root.
    */
   public WinterScene(b_2 root) {
      super(root);
      yellowWindowGlass = SceneFactory.getCachedObject(root, "house_window_glass");
      blueWindowGlass = SceneFactory.cloneSceneObject(root, "house_window_glass");
      yellowWindowGlass.l(new d_2(255, 255, 60, 255));
      blueWindowGlass.l(new d_2(205, 230, 230, 255));

      blueWindowGlass.d0(false);
      blueWindowGlass.G(false);
      root.g0(blueWindowGlass);

      houseLightPoints = SceneFactory.getCachedObject(root, "house_lights_points");
      houseLightPoints.G(false);

      sledge1 = SceneFactory.getCachedObject(root, "sledge_1");
      sledge2 = SceneFactory.getCachedObject(root, "sledge_2");
      sledge3 = SceneFactory.getCachedObject(root, "sledge_3");
      sledgeBox1 = SceneFactory.getCachedObject(root, "sledge_box_1");
      sledgeBox2 = SceneFactory.getCachedObject(root, "sledge_box_2");

      sledge1.G(false);
      sledge2.G(false);
      sledge3.G(false);
      sledgeBox1.G(false);
      sledgeBox2.G(false);

      antelopeAntler = SceneFactory.getCachedObject(root, "antelope_antler");
      antelopeEar = SceneFactory.getCachedObject(root, "antelope_ear");
      antelopeEyes = SceneFactory.getCachedObject(root, "antelope_eyes");
      antelopeHooves = SceneFactory.getCachedObject(root, "antelope_hoofes");
      antelopeMouth = SceneFactory.getCachedObject(root, "antelope_mouth");
      antelopeNose = SceneFactory.getCachedObject(root, "antelope_nose");
      antelopeSkin = SceneFactory.getCachedObject(root, "antelope_skin");
      antelopePoints = SceneFactory.getCachedObject(root, "antelope_points");

      antelopeAntler.G(false);
      antelopeEar.G(false);
      antelopeEyes.G(false);
      antelopeHooves.G(false);
      antelopeMouth.G(false);
      antelopeNose.G(false);
      antelopeSkin.G(false);
      antelopePoints.G(false);

      // Both groups start empty. The c() checks in the visibility setters decide whether their
      // contents get built.
      antelopeGroup = new b_2();
      antelopeGroup.N("antelopes");
      root.g0(antelopeGroup);

      houseLightsGroup = new b_2();
      houseLightsGroup.N("house_lights");
      houseLightsGroup.U().j(houseLightPoints.U());
      root.g0(houseLightsGroup);
   }

   // Builds one mesh holding a copy of source at every antelope point
   private a_2 cloneOffsetMesh(a_2 source) {
      // The result holds one copy of source per antelope point, so its capacity is vertexCount
      // times meshCount: 5 points and a 40-vertex source give room for 200 vertices.
      int meshCount = antelopePoints.T().m();

      float offset[] = new float[3];
      FloatBuffer positionsA = antelopePoints.T().c().duplicate();
      float vertex[] = new float[3];
      // duplicate() gives each buffer its own position over the same content, so the reads below
      // do not move the position of the original buffers.
      FloatBuffer positionsB = source.T().clone().c().duplicate();
      float normal[] = new float[3];
      FloatBuffer normals = source.O().clone().c().duplicate();
      int vertexCount = source.T().m();

      i3.b_2 indices = source.n().clone();
      int indexCount = source.n().j();
      a_2 extraMesh = new a_2(vertexCount * meshCount, indexCount * meshCount, false, true, true);

      // clear() sets the position back to 0, so each get reads the next three floats from the
      // start.
      positionsA.clear();
      for(int meshIndex = 0; meshIndex < meshCount; meshIndex++) {
         positionsA.get(offset);
         // Vertex count before this copy is appended. It becomes the base that the source's
         // indices are shifted by.
         int offsetIndex = extraMesh.T().m();

         positionsB.clear();
         normals.clear();
         for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
            positionsB.get(vertex);

            normals.get(normal);
            vertex[0] += offset[0];
            vertex[1] += offset[1];
            vertex[2] += offset[2];

            extraMesh.f0().a(vertex[0], vertex[1], vertex[2], 0, 0, normal[0], normal[1], normal[2], (short)0, (short)0, (short)0, (short)0);
         }

         extraMesh.l(source.k());
         extraMesh.d0(false);

         indices.e();
         for(int indexIndex = 0; indexIndex < indices.j(); indexIndex++) {
            f_2 element = indices.g(indexIndex);
            // Rebases each index onto this copy's vertices. If the first copy ends with 40
            // vertices, the second copy's index 0 becomes 40.
            element.a += offsetIndex;
            element.b += offsetIndex;
            element.c += offsetIndex;
            extraMesh.n().b(element);
         }
      }
      return extraMesh;
   }

   private void buildSnowParticles() {
      // Points are dealt to three parts, so each part is sized for the ceiling of a third. With 10
      // points the ceiling is 4: part A gets points 0, 3, 6 and 9, while B and C get three points
      // each.
      int meshCount = houseLightPoints.T().m();
      double third = meshCount / 3.0f;
      fineSnowPartA = new a_2((int) (Math.ceil(third) * snowFine.f0().m()), (int) (Math.ceil(third) * snowFine.n().j()), false, true, true);
      fineSnowPartB = new a_2((int) (Math.ceil(third) * snowFine.f0().m()), (int) (Math.ceil(third) * snowFine.n().j()), false, true, true);
      fineSnowPartC = new a_2((int) (Math.ceil(third) * snowFine.f0().m()), (int) (Math.ceil(third) * snowFine.n().j()), false, true, true);
      coarseSnowPartA = new a_2((int) (Math.ceil(third) * snowCoarse.f0().m()), (int) (Math.ceil(third) * snowCoarse.n().j()), false, true, true);
      coarseSnowPartB = new a_2((int) (Math.ceil(third) * snowCoarse.f0().m()), (int) (Math.ceil(third) * snowCoarse.n().j()), false, true, true);
      coarseSnowPartC = new a_2((int) (Math.ceil(third) * snowCoarse.f0().m()), (int) (Math.ceil(third) * snowCoarse.n().j()), false, true, true);

      houseLightsGroup.g0(fineSnowPartA);
      houseLightsGroup.g0(fineSnowPartB);
      houseLightsGroup.g0(fineSnowPartC);
      houseLightsGroup.g0(coarseSnowPartA);
      houseLightsGroup.g0(coarseSnowPartB);
      houseLightsGroup.g0(coarseSnowPartC);

      float smallVertex[] = new float[3];
      FloatBuffer smallPositions = snowFine.T().c().duplicate();
      float largeVertex[] = new float[3];
      FloatBuffer largePositions = snowCoarse.T().c().duplicate();
      float offset[] = new float[3];
      FloatBuffer positions = houseLightPoints.T().c().duplicate();
      positions.clear();

      // The remainder of meshIndex modulo 3 picks the pair, so each point adds one fine copy and
      // one coarse copy to the same letter.
      for(int meshIndex = 0; meshIndex < meshCount; meshIndex++) {
         positions.get(offset);
         a_2 mesh = fineSnowPartA;
         a_2 mainMesh = coarseSnowPartA;
         switch(meshIndex % 3) {
            case 0:
               mesh = fineSnowPartA;
               mainMesh = coarseSnowPartA;
               break;
            case 1:
               mesh = fineSnowPartB;
               mainMesh = coarseSnowPartB;
               break;
            case 2:
               mesh = fineSnowPartC;
               mainMesh = coarseSnowPartC;
               break;
         }
         
         // Vertex counts before this point's copies are appended. They shift the template indices
         // below in the same way as in cloneOffsetMesh.
         int smallOffsetIndex = mesh.T().m();
         int largeOffsetIndex = mainMesh.T().m();

         smallPositions.clear();
         for(int vertexIndex = 0; vertexIndex < snowFine.T().m(); vertexIndex++) {
            smallPositions.get(smallVertex);
            smallVertex[0] += offset[0];
            smallVertex[1] += offset[1];
            smallVertex[2] += offset[2];

            mesh.f0().a(smallVertex[0], smallVertex[1], smallVertex[2], 0, 0, 0, 0, 0, (short)0, (short)0, (short)0, (short)0);
         }

         largePositions.clear();
         for(int vertexIndex = 0; vertexIndex < snowCoarse.T().m(); vertexIndex++) {
            largePositions.get(largeVertex);
            largeVertex[0] += offset[0];
            largeVertex[1] += offset[1];
            largeVertex[2] += offset[2];

            mainMesh.f0().a(largeVertex[0], largeVertex[1], largeVertex[2], 0, 0, 0, 0, 0, (short)0, (short)0, (short)0, (short)0);
         }

         i3.b_2 indices = snowFine.n();
         for(int indexIndex = 0; indexIndex < indices.j(); indexIndex++) {
            f_2 element = indices.g(indexIndex);
            element.a += smallOffsetIndex;
            element.b += smallOffsetIndex;
            element.c += smallOffsetIndex;
            mesh.n().b(element);
         }

         indices = snowCoarse.n();
         for(int indexIndex = 0; indexIndex < indices.j(); indexIndex++) {
            f_2 element = indices.g(indexIndex);
            element.a += largeOffsetIndex;
            element.b += largeOffsetIndex;
            element.c += largeOffsetIndex;
            mainMesh.n().b(element);
         }
      }

      // Random start in [0, 1100), so the first rotation can fall anywhere within the first
      // period.
      flashTimer = (long) (1100 * random.nextFloat());
      fineSnowPartA.l(redColor);
      fineSnowPartB.l(greenColor);
      fineSnowPartC.l(blueColor);
      coarseSnowPartA.l(redFadeColor);
      coarseSnowPartB.l(greenFadeColor);
      coarseSnowPartC.l(blueFadeColor);

      fineSnowPartA.d0(false);
      fineSnowPartB.d0(false);
      fineSnowPartC.d0(false);
      coarseSnowPartA.d0(false);
      coarseSnowPartB.d0(false);
      coarseSnowPartC.d0(false);
   }

   private void buildAntelope() {
      j_2 center = SceneUtil.getCenter(antelopeSkin);
      SceneUtil.setCenter(antelopeAntler, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeEar, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeEyes, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeHooves, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeMouth, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeNose, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopeSkin, center.a, center.b, center.c);
      SceneUtil.setCenter(antelopePoints, center.a, center.b, center.c);

      antelopeGroup.U().j(center);

      antelopeGroup.g0(cloneOffsetMesh(antelopeAntler));
      antelopeGroup.g0(cloneOffsetMesh(antelopeEar));
      antelopeGroup.g0(cloneOffsetMesh(antelopeEyes));
      antelopeGroup.g0(cloneOffsetMesh(antelopeHooves));
      antelopeGroup.g0(cloneOffsetMesh(antelopeMouth));
      antelopeGroup.g0(cloneOffsetMesh(antelopeNose));
      antelopeGroup.g0(cloneOffsetMesh(antelopeSkin));

      j_2 glowLocation = j_2.a(findNearestAntelopePoint(), SceneUtil.getCenter(antelopeNose));
      antelopeGlowNear = new c_2(0.004f, 6, 5);
      antelopeGlowFar = new c_2(0.006f, 6, 5);
      antelopeGlowNear.U().j(glowLocation);
      antelopeGlowFar.U().j(glowLocation);
      // These are new colour objects, so rotateSnowColors does not touch the glow.
      antelopeGlowNear.l(new d_2(255, 0, 0, 255));
      antelopeGlowFar.l(new d_2(255, 0, 0, 80));
      antelopeGlowNear.d0(false);
      antelopeGlowFar.d0(false);

      antelopeGroup.g0(antelopeGlowNear);
      antelopeGroup.g0(antelopeGlowFar);
   }

   /**
    * Measures each point after adding antelopePoints.U() components but stores the unshifted
    * coordinates. A strict comparison keeps the first point on a tie, and with no points the
    * untouched new j_2 is returned.
    */
   private j_2 findNearestAntelopePoint() {
      j_2 nearestPoint = new j_2();
      float position[] = new float[3];
      FloatBuffer positions = antelopePoints.T().c().duplicate();
      positions.clear();

      double distance;
      double minimumDistance = Double.MAX_VALUE;

      for(int vertexIndex = 0; vertexIndex < antelopePoints.T().m(); vertexIndex++) {
         positions.get(position);
         float locationX = position[0] + antelopePoints.U().a;
         float locationY = position[1] + antelopePoints.U().b;
         float locationZ = position[2] + antelopePoints.U().c;
         distance = Math.sqrt(locationX * locationX + locationY * locationY + locationZ * locationZ);
         if(distance < minimumDistance)
            {
            minimumDistance = distance;
            nearestPoint.i(position[0], position[1], position[2]);
            }
      }
      return nearestPoint;
   }

   // Shifts the colours one slot on: the first set takes the third's colours, the second the first's, the third the second's
   private void rotateSnowColors() {
      // Blue is saved first because it is overwritten next. After one call, redColor holds blue's
      // former values, greenColor red's and blueColor green's, so three calls restore the start.
      cycleColorA.a(blueColor.a, blueColor.b, blueColor.c, blueColor.d);
      cycleColorB.a(blueFadeColor.a, blueFadeColor.b, blueFadeColor.c, blueFadeColor.d);
      blueColor.a(greenColor.a, greenColor.b, greenColor.c, greenColor.d);
      blueFadeColor.a(greenFadeColor.a, greenFadeColor.b, greenFadeColor.c, greenFadeColor.d);
      greenColor.a(redColor.a, redColor.b, redColor.c, redColor.d);
      greenFadeColor.a(redFadeColor.a, redFadeColor.b, redFadeColor.c, redFadeColor.d);
      redColor.a(cycleColorA.a, cycleColorA.b, cycleColorA.c, cycleColorA.d);
      redFadeColor.a(cycleColorB.a, cycleColorB.b, cycleColorB.c, cycleColorB.d);

      fineSnowPartA.l(redColor);
      fineSnowPartB.l(greenColor);
      fineSnowPartC.l(blueColor);
      coarseSnowPartA.l(redFadeColor);
      coarseSnowPartB.l(greenFadeColor);
      coarseSnowPartC.l(blueFadeColor);
   }

   @Override
   public void update(long time) {
      // On the first call elapsedTime is 0, so the countdown does not jump.
      if(lastUpdateTime == 0)lastUpdateTime = time;
      long elapsedTime = Math.abs(time - this.lastUpdateTime);
      // rotateSnowColors needs the particle meshes, which exist once setHouseVisible(true) has run.
      // While the house is hidden, the timer stays paused.
      if(isHouseVisible())
         {
         flashTimer -= elapsedTime;
         if(flashTimer <= 0) {
            this.rotateSnowColors();
            // The overshoot carries into the next period. With flashTimer at 100 and 250 elapsed
            // it drops to -150, and -150 % 1100 + 1100 gives 950. A large overshoot of -2500 gives
            // 800, so each update rotates at most once.
            flashTimer = (flashTimer % 1100) + 1100;
         }
      }
   }

   @Override
   public void tick(long time) {
      super.tick(time);
   }

   /**
    * The particle parts are null until buildSnowParticles runs, so their calls are guarded by the
    * size of houseLightsGroup.h0().
    */
   public void setShaders(int vertexShader, int fragmentShader) {
      yellowWindowGlass.L(vertexShader, fragmentShader);
      if(houseLightsGroup.h0().size() > 0) {
         fineSnowPartA.L(vertexShader, fragmentShader);
         fineSnowPartB.L(vertexShader, fragmentShader);
         fineSnowPartC.L(vertexShader, fragmentShader);
         coarseSnowPartA.L(vertexShader, fragmentShader);
         coarseSnowPartB.L(vertexShader, fragmentShader);
         coarseSnowPartC.L(vertexShader, fragmentShader);
      }
      if (antelopeGlowNear != null) {
         antelopeGlowNear.L(vertexShader, fragmentShader);
      }
      if (antelopeGlowFar != null) {
         antelopeGlowFar.L(vertexShader, fragmentShader);
      }
   }

   public boolean isHouseVisible() {
      return houseVisible;
   }

   public void setHouseVisible(boolean houseVisible, int vertexShader, int fragmentShader) {
      if(houseVisible) {
         // Builds the particles only while houseLightsGroup.c() is 0, so later calls skip the
         // build. The flag is set at the end, so update sees true only once the parts exist.
         if(houseLightsGroup.c() == 0) buildSnowParticles();
         houseLightsGroup.K();
         fineSnowPartA.K();
         fineSnowPartB.K();
         fineSnowPartC.K();
         coarseSnowPartA.K();
         coarseSnowPartB.K();
         coarseSnowPartC.K();
         houseLightsGroup.L(vertexShader, fragmentShader);
         fineSnowPartA.L(vertexShader, fragmentShader);
         fineSnowPartB.L(vertexShader, fragmentShader);
         fineSnowPartC.L(vertexShader, fragmentShader);
         coarseSnowPartA.L(vertexShader, fragmentShader);
         coarseSnowPartB.L(vertexShader, fragmentShader);
         coarseSnowPartC.L(vertexShader, fragmentShader);
         houseLightsGroup.c0();
      }

      // Runs for both values. A false call changes only this flag and the group's G, and leaves
      // the parts in place.
      houseLightsGroup.G(houseVisible);
      this.houseVisible = houseVisible;
   }

   public void setAntelopeVisible(boolean value, int vertexShader, int fragmentShader, int glowVertexShader) {
      if(value) {
         // Like the house, the antelope geometry is built only while antelopeGroup.c() is 0. After
         // the build antelopeGlowNear and antelopeGlowFar are non-null, so the calls to them below
         // can run.
         if(antelopeGroup.c() == 0) buildAntelope();
         antelopeAntler.K();
         antelopeEar.K();
         antelopeEyes.K();
         antelopeHooves.K();
         antelopeMouth.K();
         antelopeNose.K();
         antelopeSkin.K();
         antelopeGroup.K();
         antelopeGroup.L(vertexShader, fragmentShader);
         for (int index = 0; index < antelopeGroup.h0().size(); index++) {
            a_2 mesh = antelopeGroup.h0().get(index);
            mesh.K();
            mesh.L(vertexShader, fragmentShader);
         }
         // These calls follow the loop, so they are the last L calls this method makes on the glow
         // objects.
         antelopeGlowNear.K();
         antelopeGlowFar.K();
         // The glow takes glowVertexShader where the other meshes take vertexShader.
         antelopeGlowNear.L(glowVertexShader, fragmentShader);
         antelopeGlowFar.L(glowVertexShader, fragmentShader);
         antelopeAntler.L(vertexShader, fragmentShader);
         antelopeEar.L(vertexShader, fragmentShader);
         antelopeEyes.L(vertexShader, fragmentShader);
         antelopeHooves.L(vertexShader, fragmentShader);
         antelopeMouth.L(vertexShader, fragmentShader);
         antelopeNose.L(vertexShader, fragmentShader);
         antelopeSkin.L(vertexShader, fragmentShader);
         antelopeAntler.c0();
         antelopeEar.c0();
         antelopeEyes.c0();
         antelopeHooves.c0();
         antelopeMouth.c0();
         antelopeNose.c0();
         antelopeSkin.c0();
         antelopeGroup.c0();
      }

      // The sledges and original antelope parts follow the flag on every call, including when
      // value is false and nothing is built.
      sledge1.G(value);
      sledge2.G(value);
      sledge3.G(value);
      sledgeBox1.G(value);
      sledgeBox2.G(value);
      antelopeAntler.G(value);
      antelopeEar.G(value);
      antelopeEyes.G(value);
      antelopeHooves.G(value);
      antelopeMouth.G(value);
      antelopeNose.G(value);
      antelopeSkin.G(value);
      antelopeGroup.G(value);

      antelopeVisible = value;
   }

   /**
    * The two glass objects always get opposite flags.
    */
   public void setLightsOn(boolean value) {
      if(value) {
         yellowWindowGlass.G(true);
         blueWindowGlass.G(false);
      } else {
         yellowWindowGlass.G(false);
         blueWindowGlass.G(true);
      }

      this.lightsOn = value;
   }
}
