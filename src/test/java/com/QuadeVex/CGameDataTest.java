/*
 * Builds levels through the game screen's SetLevel and checks the generator against CGameMain. The
 * first test plays each level's answer back with PutBox and expects the board to be filled and the
 * level to finish. The second runs PutTest and PutBox from the same board and checks that both
 * grow the same cells.
 */
package com.QuadeVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level generator, through CGameMain as the game joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CGameDataTest
{
	CAppHW m_app = new CAppHW();
	CGameMain m_main = (CGameMain)CGV.m_mapUi.get(10000);
	CGameData m_data = m_main.m_cData;

	void SetLevel(int mode, int lv)
	{
		CGV.sysData.an[9] = mode;
		m_main.m_lvNow = lv;
		// The mode and level are set first because SetData builds the level from them.
		m_main.SetData();
	}

	@Test public void AnswerSolvesEveryModesLevels()
	{
		// These are the largest an[3], an[4] and an[5] allowed for each ray count an[2], matching
		// GetData's Rand bounds: one ray has a direction below 4 and a turn below 4, and two rays
		// have a value below 6 and turns below 3.
		int[][] aaArrowMax = {{0, 0, 0}, {3, 3, 0}, {5, 2, 2}, {3, 0, 0}, {0, 0, 0}};
		for(int mode = 0; mode < 6; mode++)
		{
			for(int lv : new int[] {0, 7, 30, 89})
			{
				SetLevel(mode, lv);
				int[][] aaData = new int[9][];
				// A copy is needed because the board is checked against a rebuild of the same
				// level at the end.
				for(int y = 0; y < 9; y++) aaData[y] = m_data.aaData[y].clone();
				int cnt = m_data.cntBoxFinal;
				// The test expects mode 0 to have at most two boxes below level 30 and three from
				// there on, and the other modes at most 8, the number of rows in aaAnswer.
				assertTrue(cnt >= 1 && cnt <= (mode == 0 ? (lv < 30 ? 2 : 3) : 8));

				boolean isEdgeL = false, isEdgeR = false, isEdgeT = false, isEdgeB = false;
				for(int y = 0; y < m_data.hFinal; y++)
				{
					for(int x = 0; x < m_data.wFinal; x++)
					{
						isEdgeL |= x == 0 && aaData[y][x] >= 0;
						isEdgeR |= x == m_data.wFinal - 1 && aaData[y][x] >= 0;
						isEdgeT |= y == 0 && aaData[y][x] >= 0;
						isEdgeB |= y == m_data.hFinal - 1 && aaData[y][x] >= 0;
					}
				}
				// After trimming, the shape must touch all four sides of the wFinal x hFinal
				// board.
				assertTrue(isEdgeL && isEdgeR && isEdgeT && isEdgeB);

				// The answers are placed from last to first, the order that GetData says fills the
				// shape exactly.
				for(int i = cnt - 1; i >= 0; i--)
				{
					int[] an = m_data.aaAnswer[i];
					int[] anMax = aaArrowMax[an[2]];
					// Two rays with an[3] below 4 take no turn modes, so only the direction is
					// bounded.
					if(an[2] == 2 && an[3] < 4) anMax = new int[] {3, 0, 0};
					assertTrue(an[3] <= anMax[0] && an[4] <= anMax[1] && an[5] <= anMax[2]);
					int btn = m_main.m_aIdxAnswerToBox[i];
					if(an[2] == 0) assertNull(m_main.m_aPicArrow[btn].m_bmpArea);
					else assertNotNull(m_main.m_aPicArrow[btn].m_bmpArea);
					m_main.PutBox(btn, an[0], an[1]);
				}
				for(int y = 0; y < 9; y++)
				{
					for(int x = 0; x < 8; x++)
					{
						// Cells in the shape must hold their answer index, and cells in the
						// trimmed rectangle but outside the shape must hold -2. Cells past the
						// rectangle are compared with themselves, so they are not checked.
						assertEquals(aaData[y][x] >= 0 ? aaData[y][x] : (y < m_data.hFinal && x < m_data.wFinal ? -2 : m_main.m_aaData[y][x]), m_main.m_aaData[y][x]);
					}
				}
				m_main.m_nowBox = cnt;
				assertTrue(m_main.CheckFinish());
				assertEquals(10000, m_main.m_flagNext);

				SetLevel(mode, lv);
				// Rebuilding the same mode and level must give the same shape, so each level can
				// be reproduced.
				assertArrayEquals(aaData, m_data.aaData);
			}
		}
	}

	@Test public void PutTestGrowsAsPutBox()
	{
		SetLevel(4, 0);
		// 6x5 board: '#' is outside the shape, 'o' a placed box, '.' empty
		String[] board = {"..#...", "......", ".o..#.", "......", "#....."};
		m_data.wFinal = 6;
		m_data.hFinal = 5;
		// Maps box 0 to answer 7, so PutBox(0, ...) grows the rays set in aaAnswer[7].
		m_main.m_aIdxBoxToAnswer[0] = 7;
		// Each row gives an[2..5], the ray count, direction or pattern, and two turn modes,
		// covering straight, turning and splitting rays.
		int[][] aaArrow = {{0, 0, 0, 0}, {1, 0, 0, 0}, {1, 1, 1, 0}, {1, 2, 2, 0}, {1, 3, 3, 0}, {1, 0, 3, 0}, {2, 0, 0, 0}, {2, 3, 0, 0},
			{2, 4, 1, 2}, {2, 4, 2, 0}, {2, 5, 0, 1}, {2, 5, 2, 2}, {3, 0, 0, 0}, {3, 2, 0, 0}, {4, 0, 0, 0}};
		for(int[] arrow : aaArrow)
		{
			System.arraycopy(arrow, 0, m_data.aaAnswer[7], 2, 4);
			for(int n = 0; n < 30; n++)
			{
				int x = n % 6, y = n / 6;
				if(board[y].charAt(x) != '.') continue;
				for(int yy = 0; yy < 5; yy++)
				{
					for(int xx = 0; xx < 8; xx++)
					{
						char c = xx < 6 ? board[yy].charAt(xx) : '#';
						// Columns 6 and 7 count as outside; -2 is outside, 3 stands for a box
						// placed earlier and -1 is empty, and both grids start from the same
						// board.
						m_main.m_aaData[yy][xx] = c == '#' ? -2 : (c == 'o' ? 3 : -1);
						m_data.aaTest[yy][xx] = m_main.m_aaData[yy][xx];
					}
				}
				m_data.PutTest(7, x, y);
				m_main.PutBox(0, x, y);
				for(int yy = 0; yy < 5; yy++) assertArrayEquals(m_main.m_aaData[yy], m_data.aaTest[yy]);
			}
		}
		assertFalse(m_data.IsTestFinish());
		// IsTestFinish scans only the wFinal x hFinal area for -1, so filling the cells that are
		// still empty there makes it true.
		for(int y = 0; y < 5; y++) for(int x = 0; x < 6; x++) if(m_data.aaTest[y][x] == -1) m_data.aaTest[y][x] = 0;
		assertTrue(m_data.IsTestFinish());
	}
}
