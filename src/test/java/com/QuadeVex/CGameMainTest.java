/*
 * Drives a level of screen 10000 through taps, drags and frame steps on a CAppHW, then checks the
 * board arrays, flags, button state and painted pixels. Play opens a mode, and Cell and Drag turn
 * grid cells and answer indices into screen points. Tests that build a new CAppHW fetch m_main
 * from CGV.m_mapUi again before playing.
 */
package com.QuadeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing a level through touches on CMainActivity's view. Mode 1's first level has two boxes:
 * answer 1 (three rays) at (0,2), then answer 0 (no ray) at (3,3).
 */
@RunWith(RobolectricTestRunner.class)
public class CGameMainTest
{
	CAppHW m_app = new CAppHW();
	CGameMain m_main = (CGameMain)CGV.m_mapUi.get(10000);
	CGameData m_data = m_main.m_cData;

	void Play(int mode)
	{
		m_app.Frame(50);
		// Modes sit three to a row: mode 0 is tapped at (110,130), and mode 5 at (2*145+110,
		// 1*220+130) = (400,350).
		m_app.Tap(mode % 3 * 145 + 110, mode / 3 * 220 + 130);
		m_app.Frames(12, 100);
	}

	Point Cell(int x, int y)
	{
		Point pt = m_main.m_aaEffBox[y][x].m_ptPos;
		// Points 30 pixels in from the cell's stored corner, so a caller subtracting 25 lands 5
		// pixels in.
		return new Point(pt.x + 30, pt.y + 30);
	}

	void Drag(int answer, Point pt, int cntFrame)
	{
		// The button is found through m_aIdxAnswerToBox, so it is the one holding that answer
		// rather than the button at that index.
		Point ptBtn = m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[answer]].m_ptPos;
		m_app.Touch(MotionEvent.ACTION_DOWN, ptBtn.x + 30, ptBtn.y + 30);
		m_app.Touch(MotionEvent.ACTION_MOVE, pt.x, pt.y);
		m_app.Touch(MotionEvent.ACTION_UP, pt.x, pt.y);
		// A cntFrame of 0 leaves the state just after release, before any later frames run.
		m_app.Frames(cntFrame, 100);
	}

	@Test public void BoardShowsHoleBoxesAndTitle()
	{
		Play(0);
		assertEquals("001/090", m_main.m_txtTitle.m_strText);
		for(int y = 0; y < m_data.hFinal; y++)
		{
			for(int x = 0; x < m_data.wFinal; x++)
			{
				assertEquals(m_data.aaData[y][x] >= 0, Color.BLACK != m_app.Pixel(Cell(x, y).x, Cell(x, y).y));
			}
		}
		for(int i = 0; i < 2; i++)
		{
			CUiButton btn = m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[i]];
			assertEquals(640, btn.m_ptPos.y);
			assertEquals(btn.m_aBmp[0].getPixel(5, 5), m_app.Pixel(btn.m_ptPos.x + 5, btn.m_ptPos.y + 5));
			assertEquals(i == 1 ? 0xFFF4F4F4 : btn.m_aBmp[0].getPixel(5, 5), m_app.Pixel(btn.m_ptPos.x + 16, btn.m_ptPos.y + 23));
		}

		m_app = new CAppHW();
		m_main = (CGameMain)CGV.m_mapUi.get(10000);
		Play(5);
		assertEquals("0000001", m_main.m_txtTitle.m_strText);
	}

	@Test public void DragPlacesBoxOrSendsItBack()
	{
		Play(0);
		// (5,600) lies off the board, so the box goes back: its button is still shown and m_nowBox
		// stays 0.
		Drag(1, new Point(5, 600), 10);
		assertTrue(m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[1]].m_isShow);
		assertEquals(0, m_main.m_nowBox);

		Drag(1, Cell(1, 2), 10);
		assertFalse(m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[1]].m_isShow);
		assertEquals(1, m_main.m_nowBox);
		int[] anRow = {1, 1, 1, 1, 1};
		// Answer 1 dropped at (1,2) sets every cell of row 2 to 1, while (0,0) stays -1.
		for(int x = 0; x < 5; x++) assertEquals(anRow[x], m_main.m_aaData[2][x]);
		assertEquals(-1, m_main.m_aaData[0][0]);
	}

	@Test public void UndoStepsBackToStepZero()
	{
		Play(0);
		assertEquals(2, m_main.btnPre.m_flag);
		Drag(1, Cell(1, 2), 10);
		assertEquals(0, m_main.btnPre.m_flag);
		m_app.Tap(420, 40);
		m_app.Frame(100);
		assertEquals(0, m_main.m_nowBox);
		assertEquals(-1, m_main.m_aaData[2][1]);
		assertTrue(m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[1]].m_isShow);
		assertEquals(2, m_main.btnPre.m_flag);
	}

	@Test public void HelpShowsFirstHalfWhilePressed()
	{
		Play(3);
		int cnt = m_data.cntBoxFinal;
		m_app.Touch(MotionEvent.ACTION_DOWN, 52, 40);
		m_app.Frames(4, 500);
		assertEquals(ImageHW.GetBmp(R.drawable.btn_help1).getPixel(5, 5), m_app.Pixel(7, 10));
		assertFalse(m_main.m_uibAllBox.m_isShow);
		for(int i = 0; i < cnt; i++)
		{
			// Integer half: with cnt 5, cnt/2 is 2, so indices 2 to 4 show their help effect and
			// their box colour appears 5 pixels in from the answer cell's corner.
			assertEquals(i >= cnt / 2, m_main.m_aaEffHelp[i][0].m_isShow);
			Point pt = Cell(m_data.aaAnswer[i][0], m_data.aaAnswer[i][1]);
			int colBox = m_main.m_aBtnBox[m_main.m_aIdxAnswerToBox[i]].m_aBmp[0].getPixel(5, 5);
			assertEquals(i >= cnt / 2, colBox == m_app.Pixel(pt.x - 25, pt.y - 25));
		}
		m_app.Touch(MotionEvent.ACTION_UP, 52, 40);
		m_app.Frame(100);
		assertTrue(m_main.m_uibAllBox.m_isShow);
		for(int i = 0; i < cnt; i++) assertFalse(m_main.m_aaEffHelp[i][0].m_isShow);
	}

	@Test public void LastBoxFliesIn()
	{
		Play(0);
		Drag(1, Cell(0, 2), 0);
		// No frames have run since the drop, so the remaining box is pending: m_flagNext is 9000
		// and its fly-in shows, and ten frames later it has landed at (3,3).
		assertEquals(9000, m_main.m_flagNext);
		assertTrue(m_main.m_aEffLast[0].m_isShow);
		m_app.Frames(10, 100);
		assertEquals(0, m_main.m_aaData[3][3]);
		assertFalse(m_main.m_aEffLast[0].m_isShow);
		assertTrue(m_main.m_flagMain >= 10000);
	}

	@Test public void ClearSavesProgressAndGoesOn()
	{
		Play(0);
		Drag(1, Cell(0, 2), 10);
		assertTrue(m_main.m_effEnd.m_isShow);
		// Clearing level 1 of mode 0 raises an[1] to 1, and a new CAppHW below still reads 1.
		assertEquals(1, CGV.sysData.an[1]);
		m_app.Tap(240, 400);
		m_app.Frames(8, 100);
		assertEquals("002/090", m_main.m_txtTitle.m_strText);
		assertEquals(100, m_main.m_flagMain);

		m_app = new CAppHW();
		assertEquals(1, CGV.sysData.an[1]);
		m_main = (CGameMain)CGV.m_mapUi.get(10000);
		CGV.sysData.an[1] = 89;
		Play(0);
		// With an[1] set to 89, the level is the one after 89. The loop stops once m_flagMain
		// reaches 10000, because the last box can fly in on its own.
		for(int i = m_main.m_cData.cntBoxFinal - 1; i >= 0 && m_main.m_flagMain < 10000; i--)
		{
			Drag(i, Cell(m_main.m_cData.aaAnswer[i][0], m_main.m_cData.aaAnswer[i][1]), 10);
		}
		assertEquals(90, CGV.sysData.an[1]);
		m_app.Tap(240, 400);
		m_app.Frame(100);
		// After level 90 the tap leads to list screen 200 on its last page instead of a next
		// level.
		assertSame(CGV.m_mapUi.get(200), CGV.m_uiNow);
		assertEquals("061-090", ((CGameList)CGV.m_uiNow).m_txtTitle.m_strText);
	}

	@Test public void FailFlashesRedAndUndoResumes()
	{
		Play(0);
		Drag(1, Cell(1, 2), 10);
		Drag(0, Cell(0, 0), 5);
		// Answer 0 dropped at (0,0) instead of (3,3) ends the level at 20000 and paints (3,3) with
		// the red bitmap, so its pixel must have red above twice its green.
		assertEquals(20000, m_main.m_flagMain);
		assertTrue(m_main.m_aaEffBox[1][0].m_isShow);
		assertSame(m_main.m_bmpBoxRed, m_main.m_aaEffBox[3][3].m_bmpArea);
		int col = m_app.Pixel(Cell(3, 3).x, Cell(3, 3).y);
		assertTrue(Color.red(col) > 2 * Color.green(col));
		m_app.Tap(420, 40);
		m_app.Frame(200);
		assertEquals(100, m_main.m_flagMain);
		assertFalse(m_main.m_aaEffBox[3][3].m_isShow);
	}

	// the numbered modes' back to the list is in CGVTest
	@Test public void BackKeyLeavesEndlessBoardToModes()
	{
		Play(5);
		m_app.m_activity.onBackPressed();
		m_app.Frame(100);
		assertSame(CGV.m_mapUi.get(1), CGV.m_uiNow);
	}
}
