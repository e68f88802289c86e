/*
 * Sets the resources before the screens are built, because their constructors load bitmaps through
 * ImageHW. The screen wanted first is only requested here, and CGV.OnFrame switches to it on the
 * first draw. CGameView redraws every animation frame and maps each touch back into game
 * coordinates using the scale and offsets from the last draw. Pause and resume freeze and restart
 * the game clock.
 */
package com.QuadeVex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * The start: loads the saved data, creates the four screens, shows screen 1, and hosts one
 * full-screen view that paints the 480x800 game scaled to fit and turns touches into messages.
 */
public class CMainActivity extends Activity
{
	CGameView m_view;

	static class CGameView extends View
	{
		float m_scale = 1;
		float m_xOff = 0;
		float m_yOff = 0;

		public CGameView(Context context)
		{
			super(context);
		}

		@Override protected void onDraw(Canvas canvas)
		{
			// The game area is scaled evenly and centred with black bars; a 1080x1920 view gets
			// min(2.25, 2.4) = 2.25, xOff 0 and yOff (1920 - 1800) / 2 = 60.
			m_scale = Math.min((float)getWidth() / CGV.wGame, (float)getHeight() / CGV.hGame);
			m_xOff = (getWidth() - CGV.wGame * m_scale) / 2;
			m_yOff = (getHeight() - CGV.hGame * m_scale) / 2;
			canvas.drawColor(Color.BLACK);
			canvas.save();
			canvas.translate(m_xOff, m_yOff);
			canvas.scale(m_scale, m_scale);
			// The clip keeps a screen that is still sliding in from painting into the bars.
			canvas.clipRect(0, 0, CGV.wGame, CGV.hGame);
			CGV.OnFrame(canvas);
			canvas.restore();
			// Asking for the next frame here keeps the loop running, so clocks and slides advance
			// without any touch.
			postInvalidateOnAnimation();
		}

		@Override public boolean onTouchEvent(MotionEvent event)
		{
			int message;
			switch(event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				message = 2;
				break;
			case MotionEvent.ACTION_MOVE:
				message = 1;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				message = -1;
				break;
			default:
				// Other actions, such as extra fingers, are taken but not passed on.
				return true;
			}
			// This undoes the translate and scale of onDraw, so it depends on m_scale and the
			// offsets from the most recent draw.
			CGV.OnMessage(message, (int)((event.getX() - m_xOff) / m_scale), (int)((event.getY() - m_yOff) / m_scale));
			return true;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before the screens are created, since ImageHW.GetBmp decodes from m_res.
		ImageHW.m_res = getResources();
		CGV.Init(this);
		new CGameOption();
		new CGamePage();
		new CGameList();
		new CGameMain();
		CGV.SetFlagUiNext(1);
		m_view = new CGameView(this);
		setContentView(m_view);
	}

	@Override protected void onResume()
	{
		super.onResume();
		CGV.SetPause(false);
	}

	@Override protected void onPause()
	{
		CGV.SetPause(true);
		super.onPause();
	}

	@Override public void onBackPressed()
	{
		// CGV.OnBack is true only when the current screen asked for another screen; otherwise the
		// activity's default back handling runs.
		if(CGV.OnBack() == false)
		{
			super.onBackPressed();
		}
	}
}
