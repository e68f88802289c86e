/*
 * Sets an[2] to 35, opens that mode's board, then walks back through its list and page screens. A
 * tap on one page leaves screen 100 in place, one on the first page opens list 001-030, and two
 * backs reach screen 1.
 */
package com.QuadeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screen 100: after the first board, back from the list shows the pages of the mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CGamePageTest
{
	@Test public void LockedPageIgnoredOpenPageOpensList()
	{
		CAppHW app = new CAppHW();
		app.Frame(50);
		CGV.sysData.an[2] = 35;
		// (255,130) is the second mode in the top row, the spot Play(1) taps in CGameMainTest.
		app.Tap(255, 130);
		app.Frames(5, 50);
		app.m_activity.onBackPressed();
		app.Frame(50);
		// Progress 35 falls in the 031-060 range, so the list opens on that page.
		assertEquals("031-060", ((CGameList)CGV.m_uiNow).m_txtTitle.m_strText);
		app.m_activity.onBackPressed();
		app.Frames(3, 200);
		CGamePage page = (CGamePage)CGV.m_mapUi.get(100);
		assertSame(page, CGV.m_uiNow);
		assertEquals("061-090", page.m_aTxtPage[2].m_strText);

		app.Tap(230, 155);
		app.Frame(50);
		assertSame(page, CGV.m_uiNow);
		app.Tap(50, 155);
		app.Frame(50);
		assertEquals("001-030", ((CGameList)CGV.m_uiNow).m_txtTitle.m_strText);

		app.m_activity.onBackPressed();
		app.Frame(50);
		app.m_activity.onBackPressed();
		app.Frame(50);
		assertSame(CGV.m_mapUi.get(1), CGV.m_uiNow);
	}
}
