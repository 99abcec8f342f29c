package app.cybenix;

import k3.c_2;
import m3.d_2;
import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class Snowflake extends FrameTimer
{
	// Static values
		// Base snowflake speed
	public static float baseSpeed = 0.00005f;
		// Total snowflakes created
	public static int createdCount;
		// Prototype snowflake
	private static a_2 prototype = new c_2(
		0.004f, 6, 6,
		new d_2(230, 230, 230, 255));
	
	// Params
	public m3.j_2 origin;
	private SnowField owner;
	public float fallRate, swayRate,	// Default rates
		phase, periodX = (float) (Math.PI / 9), periodY = (float) (Math.PI / 7.2);
	public int kind;
	private boolean visible = true, small;
	
	// Models
	private a_2 largeModel, smallModel;
	
	// Creation
	public Snowflake(j_2 position, b_2 s, SnowField field, int type)
	{
		// Set movement
		randomizeRates();
		phase = random.nextFloat() * (float) (Math.PI * 2);
		// Set base values
		origin = position;
		owner = field;
		kind = type;
		small = false;
		minInterval = 10;
		
		// Setup model
		switch (type)
		{
			// Types match the SnowField layers. Only types 0 and 1 get a small model, so for type
			// 2 smallModel stays null and setSmall only records the flag.
			case 0: largeModel = SceneFactory.cloneSharedObject(s, "snowflake"); smallModel = createModel(); break;
			case 1: largeModel = SceneFactory.cloneSharedObject(s, "snowflake_ld"); smallModel = createModel(); break;
			case 2: largeModel = createModel(); break;
		}
		largeModel.j().d();
		largeModel.l(new d_2(255, 255, 255, 255));
		largeModel.d0(false);
		largeModel.U().j(position);
		s.g0(largeModel);
		if (smallModel != null)
		{
			smallModel.j().d();
			smallModel.d0(false);
			smallModel.l(new d_2(255, 255, 255, 255));
			smallModel.U().j(position);
			smallModel.G(false); // Small model stays hidden until it is switched to
			s.g0(smallModel);
		}
	}
	
	// Clone the prototype snowflake
	private static a_2 createModel()
	{
		a_2 model = prototype.h();
		// The counter is incremented first, so each clone gets a unique name starting at _1.
		model.N("snowflake_little_clon_" + (++createdCount));
		model.P(true);
		model.i(true);
		model.a0(false);
		model.J(true);
		
		return model;
	}
	
	// Update
	@Override
	public void update(long gameTime)
	{
		if (lastUpdateTime == 0) lastUpdateTime = gameTime;
		
		// Time passed in milliseconds
		long passed = Math.abs(gameTime - lastUpdateTime);
		
		// Rate to use for calculations
		float rate;
		// Fade
		float fade = 0;
		
		// If gusting
		if (isGusting())
		{
			// Fade towards the sway rate
			if (getGustRemaining() < 1500) fade = getGustRemaining() / 1500f;
			else											 fade = 1;
			
			// Fade out and in
			rate = swayRate * fade + fallRate * (1 - fade);
		}
		// If normal speed
		else rate = fallRate;
		
		// Movement (3 degrees in radians per unit)
		float movement = 0.05235988f * passed * rate * 100;
		// For example, 16 ms at rate 0.00005 gives 16*0.00005*100*0.0524, about 0.0042 rad.
		phase += movement;
		
		// Sway
			currentModel().U().a += Math.sin(phase / periodX) * 0.05f * rate * 1000;
			currentModel().U().b += Math.cos(phase / periodY) * 0.05f * rate * 1000;
		
		// Adjust
			// While falling
			if (isGusting()) currentModel().U().c += Math.cos(phase / periodY) * 0.05f * rate * 1000 * fade;
			// At full gust (fade 1) there is no steady fall, only the cosine drift. When not
			// gusting, 16 ms at 0.00005 moves z by 0.0008.
			currentModel().U().c += passed * rate * (1 - fade);
		
		// Rotate
		if (kind != 2)
		{
			currentModel().V().a = phase * 180 / (float) Math.PI;
			currentModel().V().b = phase * 180 / (float) Math.PI;
			currentModel().V().c = phase * 180 / (float) Math.PI;
		}
		
		// Reset position
		if (!isGusting() && currentModel().U().c > 0) resetPosition();
		
		// Update
		currentModel().c0();
	}
	
	// Getters and setters
	public a_2 currentModel() { return (isSmall() && smallModel != null) ?
										smallModel : largeModel; }
	public long getGustRemaining() { return owner.getGustTimer(); }
	public void resetPosition()
	{
		// x and y return to the origin, but z takes the owner's current depth, so setDepth also
		// governs where flakes respawn.
		currentModel().U().a = origin.a;
		currentModel().U().b = origin.b;
		// Set to new position
		currentModel().U().c = owner.getDepth();
		
		// Random values
		randomizeRates();
		phase = random.nextFloat() * (float) (Math.PI * 2);
	}
	public boolean isGusting() { return owner.isGusting(); }
	public boolean isSmall() { return small; }
	public boolean isVisible() { return visible; }
	
	public void randomizeRates()
	{
		float base = baseSpeed;
		// fallRate is base plus or minus base/4, for example 0.00005 plus or minus 0.0000125.
		// swayRate is 0.00015 plus or minus 0.0000375.
		fallRate = base + (base / 4) * 2 * (0.5f - random.nextFloat());
		swayRate = 0.00015f + (0.000075f * (0.5f - random.nextFloat()));
	}
	public void setSmall(boolean s)
	{
		if (s && !small && smallModel != null)
		{
			// Change to small model
			smallModel.U().j(largeModel.U());
			largeModel.G(false);
			smallModel.G(isVisible());
		}
		else if (!s && small && smallModel != null)
		{
			// Switch back to large model
			largeModel.U().j(smallModel.U());
			smallModel.G(false);
			largeModel.G(isVisible());
		}
		small = s;
	}
	public void setVisible(boolean visible)
	{
		// Only the active model is toggled; the inactive one stays hidden.
		currentModel().G(visible);
		this.visible = visible;
	}
}
