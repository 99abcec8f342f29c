/*
 * Builds the winter scene's pieces from named objects looked up in a root group, and keeps each
 * lookup in a static map keyed by name so that every caller shares one instance per name. Factory
 * methods either wrap cached objects in behaviour classes, add new objects to the root before
 * handing them on, or return copies of a cached object under a fresh numbered name. clearCache
 * makes the next lookup of any name go back to the root.
 */
package app.cybenix;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.scene.SceneUtil;
import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;
import min3d.core.d_2;

public class SceneFactory {
   public static a_2 skydomeNight;
   public static a_2 skydomeDay;
   /**
    * Keyed by object name alone, so the first root that resolves a name decides which instance
    * later calls get, whatever root they pass.
    */
   private static HashMap<String, a_2> sceneCache;
   /**
    * Shared by both clone methods, so their numbers never repeat between them: cloning "sledge_1"
    * and then "sledge_2" gives "sledge_1_clone_1" and "sledge_2_clone_2".
    */
   private static int cloneCounter;
   private static Object cacheLock = new Object();

   public static void clearCache() {
      synchronized(cacheLock) {
         if(sceneCache != null) sceneCache.clear();
      }
   }

   public static WinterScene createHouseScene(b_2 root) {
      return new WinterScene(root);
   }

   public static ParkLamp createParkLamp(b_2 root) {
      return new ParkLamp(root);
   }

   public static ArrayList<PineTree> createPineTrees(b_2 root) {
      ArrayList<PineTree> pines = new ArrayList<>(1);
      j_2 villageOffset = new j_2();
      villageOffset.i(0.237f, -0.288f, -0.017f);

      // The mask is the cached instance, so every other holder of "pine_mask" sees the changes
      // made below.
      a_2 mask = getCachedObject(root, "pine_mask");
      j_2 maskCenter = SceneUtil.getCenter(mask);
      SceneUtil.setCenter(mask, maskCenter.a, maskCenter.b, maskCenter.c);
      mask.U().b(villageOffset);
      mask.G(false);

      PineTree tree = new PineTree(villageOffset, root, mask);
      pines.add(tree);

      return pines;
   }

   public static LoadingSpinner createLoadingSpinner(d_2 sceneGraph, Context context) {
      LoadingSpinner spinner = new LoadingSpinner(context);
      sceneGraph.f(spinner.getRootGroup());
      return spinner;
   }

   public static void loadSkydomes(b_2 root) {
      skydomeNight = getCachedObject(root, "Skydome_night");
      skydomeDay = getCachedObject(root, "Skydome_day");

      skydomeNight.G(true);
      skydomeDay.G(false);
   }

   public static SnowField createSnowfall(b_2 root, int style) {
      a_2 target = new k3.b_2(2f, 2f, 1, 1);
      target.U().i(0f, 0f, -2f);
      target.G(false);
      // The target is added to the root before SnowField receives it. The snowflake lookups below
      // only fill the cache and pass false to G on the shared objects.
      root.g0(target);
      SnowField snow = new SnowField(root, style, target);

      a_2 textureHolder = getCachedObject(root, "snowflake");
      textureHolder.G(false);
      textureHolder = getCachedObject(root, "snowflake_ld");
      textureHolder.G(false);

      return snow;
   }

   public static Snowman createSnowman(b_2 root) {
      a_2 target = new k3.a_2(0.1f, 0.1f, 0.17f);
      target.U().i(0.08f, -0.06f, -0.143f);
      target.G(false);
      root.g0(target);
      return new Snowman(root, target);
   }

   public static a_2 cloneSceneObject(b_2 root, String name) {
      a_2 source = getCachedObject(root, name);
      a_2 object = source.clone();
      object.N(name + "_clone_" + (++cloneCounter));
      return object;
   }

   public static a_2 cloneSharedObject(b_2 root, String name) {
      a_2 source = getCachedObject(root, name);
      a_2 object = source.h();
      object.N(name + "_clone_" + (++cloneCounter));
      return object;
   }

   public static a_2 getCachedObject(b_2 root, String name) {
      if(sceneCache == null) synchronized(cacheLock) {
         if(sceneCache == null) sceneCache = new HashMap<String, a_2>();
      }
      synchronized(cacheLock) {
         a_2 object = sceneCache.get(name);
         // A null from root.j0 is stored as well, but get then returns null again, so a missing
         // name goes back to the root on every call.
         if(object == null) {
            object = root.j0(name);
            sceneCache.put(name, object);
         }
         return object;
      }
   }
}
