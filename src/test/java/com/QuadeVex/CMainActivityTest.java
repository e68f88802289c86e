/*
 * Launches the app, runs 20 frames, saves the painted view as a PNG and checks that mode screen 1
 * shows six counters at zero. A back press then finishes the activity.
 */
package com.QuadeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches CMainActivity, paints it (target/start.png) and shows the mode screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CMainActivityTest
{
	@Test public void StartShowsModeScreen() throws Exception
	{
		CAppHW app = new CAppHW();
		app.Frames(20, 50);
		// FileOutputStream does not create the target directory, so the test throws if it is
		// missing.
		try(FileOutputStream out = new FileOutputStream(new File("target", "start.png")))
		{
			app.m_bmpView.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("current screen: " + CGV.m_uiNow.getClass().getSimpleName());
		CGameOption option = (CGameOption)CGV.m_uiNow;
		assertSame(CGV.m_mapUi.get(1), option);
		for(int i = 0; i < 6; i++)
		{
			System.out.println("mode " + (i + 1) + ": " + option.aTxtArea[i].m_strText);
			// The first five modes show a count out of 090, and the sixth shows seven digits.
			assertEquals(i < 5 ? "000/090" : "0000000", option.aTxtArea[i].m_strText);
		}
		app.m_activity.onBackPressed();
		assertTrue(app.m_activity.isFinishing());
	}
}
