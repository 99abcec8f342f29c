/*
 * Builds and drives a field of snowflakes attached to a target model. The constructor places
 * flakes by style, and each flake reads this field's gusting flag, gust timer and depth through
 * its owner. While enabled, tick advances every flake and then this behavior; update counts the
 * gust timer down, and attaching starts the first gust. Setters push speed, depth, size and
 * visibility out to every flake.
 */
package app.cybenix;

import java.util.ArrayList;

import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class SnowField extends Behavior
{
	private boolean enabled, gusting, mirrored;
	private float speed = -1, depth = -.6f;
	private long gustTimer;
	
	// Snowflakes
	public ArrayList<Snowflake> flakes = new ArrayList<Snowflake>();
	
	// Init
	public SnowField(b_2 scene, int style, a_2 target)
	{
		super(target); enabled = true; mirrored = false;
		
		// Cases fall through: style 0 adds 30 kind-0 flakes plus everything style 1 adds, style 1
		// adds 60 kind-1 flakes plus the grid, and any other style adds only the grid.
		switch (style)
		{
			case 0: // Normal snow
			{
				float rot = (float) Math.abs(Math.PI), 		rotStp = rot / 10,
					dep = Math.abs(depth - 0), 				depStp = dep / 4;
				j_2 rol = new j_2();
				
				// With depth -0.6, depStp is 0.15, so the three rings sit near z -0.45, -0.3 and
				// -0.15.
				for (int i = 1; i < 4; i++)
				{
					float r = (float) (-Math.PI / 2);
					for (int j = 0; j < 10; j++)
					{
						rol.i(
							(random.nextFloat() * 2 - 1) * 0.1f,
							(random.nextFloat() * 2 - 1) * 0.1f,
							depth + (random.nextFloat() * 2 - 1) * 0.1f + depStp * i);
						// r is stepped before use, so the ten flakes run from -pi/2 + pi/10 to
						// pi/2, a half circle of radius 0.2 around the jittered point.
						r += rotStp;
						j_2 p = new j_2();
						p.j(rol);
						p.a -= Math.sin(r) * 0.2f;
						p.b += Math.cos(r) * 0.2f;
						flakes.add(new Snowflake(p, scene, this, 0));
					}
				}
			} // Fall through to small snow
			case 1: // Small snow
			{
				float rot = (float) Math.abs(Math.PI), 		rotStp = rot / 20,
					dep = Math.abs(depth - 0), 				depStp = dep / 4;
				j_2 rol = new j_2();
				
				for (int i = 1; i < 4; i++)
				{
					float r = (float) (-Math.PI / 2);
					for (int j = 0; j < 20; j++)
					{
						rol.i(
							(random.nextFloat() * 2 - 1) * 0.1f,
							(random.nextFloat() * 2 - 1) * 0.1f,
							depth + (random.nextFloat() * 2 - 1) * 0.1f + depStp * i);
						r += rotStp;
						j_2 p = new j_2();
						p.j(rol);
						p.a -= Math.sin(r) * 0.5f;
						p.b += Math.cos(r) * 0.5f;
						flakes.add(new Snowflake(p, scene, this, 1));
					}
				}
			} // Fall through to the final snow; the middle layer
			default: // Middle snow (starting layer)
			{
				// With depth -0.6 the step is 0.2, giving layers near z -0.6, -0.4 and -0.2, and
				// about five rows and five columns starting at -0.5.
				float dep = Math.abs(depth - 0), 			depStp = dep / 3;
				
				for (float z = depth; z < 0; z += depStp)
				{
					for (float y = -0.5f; y < 0.5f; y += depStp)
					{
						for (float x = -0.5f; x < 0.5f; x += depStp)
						{
							j_2 p = new j_2();
							p.i(
								x + (random.nextFloat() * 2 - 1) * 0.1f,
								y + (random.nextFloat() * 2 - 1) * 0.1f,
								z + (random.nextFloat() * 2 - 1) * 0.1f);
							flakes.add(new Snowflake(p, scene, this, 2));
						}
					}
				}
			}
		}
	}
	
	// Update
	@Override
	public void update(long gameTime)
	{
		// The first call seeds lastUpdateTime, so the first elapsed time is zero.
		if (lastUpdateTime == 0) lastUpdateTime = gameTime;
		
		if (gusting)
		{
			if (gustTimer > 0)
			{
				// Time passed
				long passed = Math.abs(gameTime - lastUpdateTime);
				// Once the timer reaches zero or below, the next call clears gusting, and flakes
				// go back to their plain fall rate.
				gustTimer -= passed;
			}
			else gusting = false;
		}
	}
	
	// Tick
	@Override
	public void tick(long time)
	{
		if (isEnabled())
		{
			for (Snowflake s : flakes)
			{
				s.tick(time);
			}
			
			// Tick
			super.tick(time);
		}
	}
	
	@Override
	public void onAttached(ArrayList<Behavior> behaviors)
	{
		startGust();
	}
	
	// Getters and setters
	public float getSpeed() { return speed; }
	public float getDepth() { return depth; }
	public long getGustTimer() { return gustTimer; }
	public boolean isGusting() { return gusting; }
	public boolean isEnabled() { return enabled; }
	
	public void setSpeed(float value)
	{
		// baseSpeed is static, so this changes the base for every Snowflake; rates are re-rolled
		// so the new base takes effect.
		Snowflake.baseSpeed = value;
		for (Snowflake s : flakes)
			s.randomizeRates();
		speed = value;
	}
	
	public void setDepth(float value)
	{
		// Scales current z by the depth ratio: going from -0.6 to -0.3 gives mult 0.5, halving
		// each flake's z and the target's.
		float mult = value/depth;
		for (Snowflake f : flakes)
			f.currentModel().U().c *= mult;
		depth = value;
		target.U().c *= mult;
	}
	
	public void setMirrored(boolean mirrored)
	{
		// Flakes swap models only when the value changes; flakes without a small model keep their
		// large one.
		if (mirrored != this.mirrored)
			for (Snowflake s : flakes)
				s.setSmall(mirrored);
		this.mirrored = mirrored;
	}
	
	public void setEnabled(boolean value)
	{
		for (Snowflake s : flakes)
			s.setVisible(value);
		
		enabled = value;
	}
	
	public void startGust()
	{
		// (0.5 - r) lies in (-0.5, 0.5], so a gust lasts from just over 4500 ms up to 7500 ms.
		gustTimer = Math.round((0.5f - random.nextFloat()) * 3000f) + 6000;
		gusting = true;
	}
}
