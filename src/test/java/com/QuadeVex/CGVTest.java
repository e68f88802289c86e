/*
 * Every test gets a fresh running activity from CAppHW and drives it with frames and taps. Most
 * assertions read CGV's static fields directly.
 */
package com.QuadeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen framework: screen changes and their slide, saved data, the bar and the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class CGVTest
{
	CAppHW m_app = new CAppHW();

	@Test public void NumberedModeGoesOnToBoardAndBackToList()
	{
		m_app.Frame(50);
		// The test expects that, after this tap, each following frame takes one automatic step: to
		// screens 100, 200 and then 10000.
		m_app.Tap(110, 130);
		List<CUiBase> listUi = new ArrayList<CUiBase>();
		for(int i = 0; i < 5; i++)
		{
			m_app.Frame(50);
			if(listUi.contains(CGV.m_uiNow) == false) listUi.add(CGV.m_uiNow);
		}
		assertEquals(Arrays.asList(CGV.m_mapUi.get(100), CGV.m_mapUi.get(200), CGV.m_mapUi.get(10000)), listUi);

		// the list slides in from the right, the page from the left
		int colTitle = ImageHW.GetBmp(R.drawable.title_1).getPixel(5, 5);
		// Back from screen 10000 is expected to land on screen 200.
		m_app.m_activity.onBackPressed();
		m_app.Frame(50);
		// The slide began in the previous frame, so 150 ms in, the offset is 480 * (300 - 150) /
		// 300 = 240. Game x 124 of the list is drawn at 364, and x 124 shows the black left
		// uncovered.
		m_app.Frame(150);
		assertSame(CGV.m_mapUi.get(200), CGV.m_uiNow);
		assertEquals(colTitle, m_app.Pixel(364, 50));
		assertEquals(0xFF000000, m_app.Pixel(124, 50));
		// Sliding from the left gives offset -240 instead, so game x 340 of the page is drawn at
		// 100, and x 300 stays black.
		CGV._isBlendRight = false;
		m_app.m_activity.onBackPressed();
		m_app.Frame(50);
		m_app.Frame(150);
		assertEquals(colTitle, m_app.Pixel(100, 50));
		assertEquals(0xFF000000, m_app.Pixel(300, 50));
	}

	@Test public void SavedProgressIsReadBack()
	{
		CGV.sysData.an[3] = 12;
		CGV.isNeedSaveData = true;
		CGV.SaveSys();
		CGV.sysData.an[3] = 20;
		// The first SaveSys cleared isNeedSaveData, so this call writes nothing and 12 stays
		// stored.
		CGV.SaveSys();
		m_app = new CAppHW();
		m_app.Frame(50);
		// A new activity runs CGV.Init, which reads 12 back from the preferences.
		assertEquals("012/090", ((CGameOption)CGV.m_uiNow).aTxtArea[2].m_strText);
	}

	@Test public void BarDrawsToItsLengthCapped()
	{
		CUiBar bar = new CUiBar(R.drawable.title_1, R.drawable.btn_option_no, 4, 3);
		int colFrame = bar.m_bmpArea.getPixel(0, 0);
		int colBar = bar.m_picBar.m_bmpArea.getPixel(0, 0);
		Bitmap bmp = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		CGV.cv = new Canvas(bmp);
		bar.SetLen(500);
		bar.OnPaint(new Point(0, 0));
		// The expected colours are the bar just before the end for the length and the frame just
		// past it, checked for lengths 500 and 1500.
		assertEquals(colBar, bmp.getPixel(4 + 71, 30));
		assertEquals(colFrame, bmp.getPixel(4 + 73, 30));
		bar.SetLen(1500);
		bar.OnPaint(new Point(0, 0));
		assertEquals(colBar, bmp.getPixel(4 + 143, 30));
		assertEquals(colFrame, bmp.getPixel(4 + 145, 30));
	}

	@Test public void TimerLoopsFillsClampsAndPauses()
	{
		// Setting _timeNow directly means no frames are needed; the three timers are read 130 ms
		// and 160 ms after they were created.
		CGV._timeNow = 1000;
		CTimeHW timeLoop = new CTimeHW(1, 100);
		CTimeHW timeFull = new CTimeHW(2, 100);
		CTimeHW timeClamp = new CTimeHW(0, 100);
		CGV._timeNow = 1130;
		assertEquals(Arrays.asList(0, 100, 100), Arrays.asList(timeLoop.Get(), timeFull.Get(), timeClamp.Get()));
		CGV._timeNow = 1160;
		assertEquals(Arrays.asList(30, 30, 100), Arrays.asList(timeLoop.Get(), timeFull.Get(), timeClamp.Get()));

		m_app.Frame(50);
		CTimeHW timeGame = new CTimeHW();
		CTimeHW timeSys = new CTimeHW();
		timeSys.m_isNoPause = true;
		timeSys.Set();
		long timePause = SystemClock.uptimeMillis();
		// Pausing the activity calls CGV.SetPause, which stops _timeNow during the 1000 ms frame
		// while uptime still moves.
		m_app.m_controller.pause();
		m_app.Frame(1000);
		m_app.m_controller.resume();
		long timeResume = SystemClock.uptimeMillis();
		m_app.Frame(100);
		assertTrue(timeResume - timePause >= 1000 && timeGame.Get() >= 100);
		// The game timer falls behind the system timer by exactly the paused time.
		assertEquals(timeSys.Get() - (timeResume - timePause), timeGame.Get());
	}
}
