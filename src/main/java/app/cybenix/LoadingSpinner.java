/*
 * Builds an animated group for a loading display: two identically made c_2 objects at -0.11 and
 * 0.11 and a SphereCap given the loading drawable, all under one named b_2 that getRootGroup
 * returns. Each update turns elapsed time into two running angles and writes them to the group and
 * to the cap.
 */
package app.cybenix;

import alpha.snowfall3d.livewallpaper.R;

import android.content.Context;
import android.graphics.Bitmap;

import app.scene.SphereCap;
import k3.c_2;
import m3.d_2;
import m3.j_2;
import m3.o_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class LoadingSpinner extends FrameTimer {

	private b_2 rootGroup, ring;

	private float spinAngle = 0, wobbleAngle = 0,
			spinSpeed = 0.4f, wobbleSpeed = -0.03f;

	public LoadingSpinner(Context context) {
		a_2 eyeA, eyeB;

		eyeA = new c_2( 0.05f, 15, 15, new d_2(200,200,200,255) );
		eyeA.U().i(-0.11f, 0f, 0f);
		eyeA.P( true );
		eyeA.d0( true );
		eyeA.i( true );
		eyeB = new c_2( 0.05f, 15, 15, new d_2(200,200,200,255) );
		// mirror translation of eyeA
		eyeB.U().i(0.11f, 0f, 0f);
		eyeB.P( true );
		eyeB.d0( true );
		eyeB.i( true );

		ring = new SphereCap( 0.3f, 0.47123894f, 15 );
		ring.U().b = -0.3f;
		ring.l( new d_2(255,255,255,255) );
		ring.m(false);

		// turn every vertex and normal by a quarter turn
		for (int i = 0; i < ring.T().m(); i++) {
			j_2
			vert = ring.T().f(i),
			normal = ring.O().f(i);
			vert.f((float)Math.PI * 0.5f);
			normal.f((float)Math.PI * 0.5f);
			ring.T().l(i, vert);
			ring.O().l(i, normal);
		}

		// The same "loading" key registers the bitmap and names the o_2 below, so both strings
		// must match; ringTexBmp is recycled right after registration and must not be used
		// afterwards.
		Bitmap ringTexBmp = g3.b_2.a(context, R.drawable.loading);
		g3.a_2.c().a(ringTexBmp, "loading", true);
		ringTexBmp.recycle();
		o_2 ringTex = new o_2("loading");
		ring.Z().a( ringTex );
		ring.a0( true );
		ring.i( false );
		ring.d0(false);
		ring.P(false);

		rootGroup = new b_2();
		rootGroup.N("preloadAnimation");
		rootGroup.g0(eyeA);
		rootGroup.g0(eyeB);
		rootGroup.g0(ring);
		rootGroup.U().b = 0.5f;
	}

	@Override
	public void update(long time) {
		// Float % keeps the sign, so with time moving forward spinAngle stays in [0, 360) and
		// wobbleAngle in (-360, 0]; e.g. 100 elapsed adds 40 to one and -3 to the other.
		this.spinAngle = (this.spinAngle + (time - lastUpdateTime) * spinSpeed) % 360f;
		this.wobbleAngle = (this.wobbleAngle + (time - lastUpdateTime) * wobbleSpeed) % 360f;

		rootGroup.V().b = spinAngle;
		ring.V().b = - spinAngle + wobbleAngle;
		getRootGroup().c0();
	}

	public b_2 getRootGroup() {
		return rootGroup;
	}

}
