/*
 * Each Frame moves the looper clock forward, which moves SystemClock and so the CGV clocks, and
 * then draws the view once into a new bitmap. Touches and Pixel convert game coordinates with the
 * view's last scale and offsets, so they are only correct after at least one Frame.
 */
package com.QuadeVex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: runs CMainActivity, paints its view frame by frame as time goes on, and touches it
 * at game coordinates turned into view coordinates.
 */
class CAppHW
{
	ActivityController<CMainActivity> m_controller = Robolectric.buildActivity(CMainActivity.class).setup();
	CMainActivity m_activity = m_controller.get();
	Bitmap m_bmpView;

	Bitmap Frame(int ms)
	{
		// Idling the main looper moves uptimeMillis forward by ms before the draw reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		m_bmpView = Bitmap.createBitmap(m_activity.m_view.getWidth(), m_activity.m_view.getHeight(), Bitmap.Config.ARGB_8888);
		// draw runs onDraw, which runs exactly one CGV.OnFrame.
		m_activity.m_view.draw(new Canvas(m_bmpView));
		return m_bmpView;
	}

	void Frames(int cnt, int ms)
	{
		for(int i = 0; i < cnt; i++) Frame(ms);
	}

	void Touch(int action, int x, int y)
	{
		CMainActivity.CGameView view = m_activity.m_view;
		long t = SystemClock.uptimeMillis();
		// This is the inverse of CGameView's mapping, so the view turns the touch back into game
		// point (x, y).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * view.m_scale + view.m_xOff, y * view.m_scale + view.m_yOff, 0));
	}

	void Tap(int x, int y)
	{
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Touch(MotionEvent.ACTION_UP, x, y);
	}

	// the colour at game coordinates
	int Pixel(int x, int y)
	{
		CMainActivity.CGameView view = m_activity.m_view;
		// This reads the bitmap from the last Frame call.
		return m_bmpView.getPixel((int)(x * view.m_scale + view.m_xOff), (int)(y * view.m_scale + view.m_yOff));
	}
}
