/*
 * Assembles a park lamp under parent from objects that SceneFactory clones or looks up by name,
 * plus two c_2 objects and their h() results, shifts them by one shared offset and adds them to
 * parent. Afterwards setChristmasMode swaps which lamp pair gets G(true), setBulbsOn swaps G
 * between litBulb with its copy and glassBulb with its copy while recolouring bulb, and setShaders
 * hands one shader pair to the bulb objects; update does nothing.
 */
package app.cybenix;

import k3.c_2;
import m3.d_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class ParkLamp extends FrameTimer {
	
	private boolean christmasMode,
			bulbsOn = true;
	
	private a_2 
	plainLamp, christmasLamp, plainLampGlow, christmasLampGlow,
	 bulb,
	 bulbGlow,
	 glassBulb,
	 glassHalo,
	 litBulb,
	 litBulbGlow,
	 snowCap;
	
	public ParkLamp( b_2 parent ) {
		super();
		plainLamp = SceneFactory.cloneSharedObject(parent, "Park_lamp");
		christmasLamp = SceneFactory.cloneSharedObject(parent, "Park_lamp_christmas");
		// The glow fields hold what getCachedObject returns for the same names, not the clones, so
		// they get no offset and are never passed to parent.g0.
		plainLampGlow = SceneFactory.getCachedObject(parent, "Park_lamp");
		christmasLampGlow = SceneFactory.getCachedObject(parent, "Park_lamp_christmas");
		bulb = SceneFactory.cloneSharedObject(parent, "Park_lamp_bulb");
		bulbGlow = SceneFactory.getCachedObject(parent, "Park_lamp_bulb");
		glassBulb = new c_2( 0.0255f, 10, 10, new d_2(200,225,225,200) );
		glassHalo = glassBulb.h();
		litBulb = new c_2( 0.0255f, 10, 10, new d_2(255,255,60,200) );
		litBulbGlow = litBulb.h();
		snowCap = SceneFactory.cloneSharedObject(parent, "Park_lamp_snow");
		
		litBulb.d0( false );
		litBulbGlow.d0( false );
		glassBulb.P( true );
		glassBulb.d0( false );
		glassHalo.P( true );
		glassHalo.d0( false );
		
		// shared position for the bulb spheres
		litBulb.U().i( -0.16834f, 0.10121f, -0.40126f );
		// These copies run before the offset block, which adds 0.4 and -0.08 to each object on its
		// own, so moving them below it would shift the copies twice.
		litBulbGlow.U().j(litBulb.U());
		glassBulb.U().j(litBulb.U());
		glassHalo.U().j(litBulb.U());
		
		// offset the lamp parts by (0.4, -0.08, 0)
		plainLamp.U().a += 0.4f;
		plainLamp.U().b += -0.08f;
		plainLamp.U().c += 0f;
		christmasLamp.U().a += 0.4f;
		christmasLamp.U().b += -0.08f;
		christmasLamp.U().c += 0f;
		// The christmas pair starts with G(false), the same state setChristmasMode(false) leaves.
		christmasLamp.G(false);
		christmasLampGlow.G(false);
		bulb.U().a += 0.4f;
		bulb.U().b += -0.08f;
		bulb.U().c += 0f;
		litBulb.U().a += 0.4f;
		litBulb.U().b += -0.08f;
		litBulb.U().c += 0f;
		litBulbGlow.U().a += 0.4f;
		litBulbGlow.U().b += -0.08f;
		litBulbGlow.U().c += 0f;
		glassBulb.U().a += 0.4f;
		glassBulb.U().b += -0.08f;
		glassBulb.U().c += 0f;
		glassHalo.U().a += 0.4f;
		glassHalo.U().b += -0.08f;
		glassHalo.U().c += 0f;
		snowCap.U().a += 0.4f;
		snowCap.U().b += -0.08f;
		snowCap.U().c += 0f;
		
		// hide the glass
		a_2 glass = SceneFactory.getCachedObject(parent, "Park_lamp_glass");
		glass.G(false);
		glassBulb.G(false);
		glassHalo.G(false);
		
		parent.g0( plainLamp );
		parent.g0( christmasLamp );
		parent.g0( snowCap );
		parent.g0( bulb );
		parent.g0( litBulb );
		parent.g0( litBulbGlow );
		parent.g0( glassBulb );
		parent.g0( glassHalo );
	}
	
	@Override
	public void update(long time) {
		
	}
	
	@Override
	public void tick(long time) {
		super.tick(time);
	}
	
	/**
	 * Only the four bulb objects get the pair; the lamp bodies and the glass pair keep whatever
	 * they had.
	 */
	public void setShaders( int vertexShader, int fragmentShader ) {
		litBulb.L( vertexShader, fragmentShader );
		litBulbGlow.L( vertexShader, fragmentShader );
		bulb.L( vertexShader, fragmentShader );
		bulbGlow.L( vertexShader, fragmentShader );
	}
	
	public void setChristmasMode( boolean isChristmas ) {
		(isChristmas ? christmasLamp : plainLamp).G(true);
		(isChristmas ? christmasLampGlow : plainLampGlow).G(true);
		(isChristmas ? plainLamp : christmasLamp).G(false);
		(isChristmas ? plainLampGlow : christmasLampGlow).G(false);
		christmasMode = isChristmas;
	}
	
	/**
	 * bulbGlow copies bulb.k() right after bulb.l in both branches, so the two stay matched; the
	 * on branch passes 255 as the fourth d_2 argument, the off branch 127.
	 */
	public void setBulbsOn( boolean on ) {
		if (on) {
			bulb.l( new d_2(255,255,60,255) );
			bulbGlow.l(bulb.k());
			glassBulb.G(false);
			glassHalo.G(false);
			litBulb.G(true);
			litBulbGlow.G(true);
		} else {
			litBulb.G(false);
			litBulbGlow.G(false);
			glassBulb.G(true);
			glassHalo.G(true);
			bulb.l( new d_2(120,136,140,127) );
			bulbGlow.l(bulb.k());
		}
		bulbsOn = on;
	}
	
}
