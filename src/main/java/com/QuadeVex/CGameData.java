package com.QuadeVex;

import java.util.Random;

/**
 * Builds a level by placing boxes one after another on random empty cells of a w x h board and
 * growing their rays with the rules of CGameMain.PutBox; what they cover is the shape. Placing
 * aaAnswer[cntBoxFinal-1] first down to aaAnswer[0] fills the shape exactly.
 */
public class CGameData
{
	static final int MX = 8;
	static final int MY = 9;

	int wFinal = 0;
	int hFinal = 0;
	int cntBoxFinal = 0;
	// -1 outside the shape, else the answer index covering the cell
	int[][] aaData = new int[MY][MX];
	// x, y, rays, type, turn0, turn1
	int[][] aaAnswer = new int[MX][6];
	// only -1 is empty
	int[][] aaTest = new int[MY][MX];
	Random m_rand = new Random();

	public void SetRandSeed(int seed)
	{
		m_rand = new Random(seed);
	}

	public int Rand(int n)
	{
		return m_rand.nextInt(n);
	}

	public void GetData(int w, int h, int cnt)
	{
		wFinal = w;
		hFinal = h;
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				aaTest[y][x] = -1;
			}
		}
		for(cntBoxFinal = 0; cntBoxFinal < cnt; cntBoxFinal++)
		{
			int cntEmpty = 0;
			for(int n = 0; n < w * h; n++)
			{
				if(aaTest[n / w][n % w] == -1) cntEmpty++;
			}
			if(cntEmpty == 0)
			{
				break;
			}
			int n = 0;
			for(int i = Rand(cntEmpty); aaTest[n / w][n % w] != -1 || i-- > 0; n++);
			int[] an = aaAnswer[cntBoxFinal];
			an[0] = n % w;
			an[1] = n / w;
			an[2] = Rand(5);
			an[3] = an[2] == 1 || an[2] == 3 ? Rand(4) : (an[2] == 2 ? Rand(6) : 0);
			an[4] = an[2] == 1 ? Rand(4) : (an[2] == 2 && an[3] >= 4 ? Rand(3) : 0);
			an[5] = an[2] == 2 && an[3] >= 4 ? Rand(3) : 0;
			PutTest(cntBoxFinal, an[0], an[1]);
		}

		// trim the empty outer rows and columns, and number the answers from the last placed
		int x0 = w, y0 = h, x1 = 0, y1 = 0;
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				if(aaTest[y][x] >= 0)
				{
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		wFinal = x1 - x0 + 1;
		hFinal = y1 - y0 + 1;
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				aaData[y][x] = x < wFinal && y < hFinal && aaTest[y + y0][x + x0] >= 0 ? cntBoxFinal - 1 - aaTest[y + y0][x + x0] : -1;
			}
		}
		for(int i = 0; i < cntBoxFinal / 2; i++)
		{
			int[] an = aaAnswer[i];
			aaAnswer[i] = aaAnswer[cntBoxFinal - 1 - i];
			aaAnswer[cntBoxFinal - 1 - i] = an;
		}
		for(int i = 0; i < cntBoxFinal; i++)
		{
			aaAnswer[i][0] -= x0;
			aaAnswer[i][1] -= y0;
		}
	}

	/**
	 * CGameMain.PutBox's growth on aaTest, without effects: rays in the same order, turning on a
	 * first block by their turn mode (1 and 2 turn, 3 splits), ending on a second.
	 */
	public void PutTest(int idx, int x, int y)
	{
		int[] an = aaAnswer[idx];
		int[] adx = {0, -1, 0, 1};
		int[] ady = {-1, 0, 1, 0};
		// x, y, direction, turn mode, has turned
		int[][] aaGrow = new int[8][5];
		int cntGrow = an[2];
		for(int i = 0; i < cntGrow; i++)
		{
			aaGrow[i][0] = x;
			aaGrow[i][1] = y;
			aaGrow[i][2] = cntGrow == 1 ? an[3] : (cntGrow == 4 ? i : (an[3] + i + (cntGrow == 3 ? 3 : 0)) % 4);
		}
		if(cntGrow == 1)
		{
			aaGrow[0][3] = an[4];
		}
		else if(cntGrow == 2 && an[3] >= 4)
		{
			aaGrow[0][2] = an[3] - 4;
			aaGrow[1][2] = an[3] - 2;
			aaGrow[0][3] = an[4];
			aaGrow[1][3] = an[5];
		}
		aaTest[y][x] = idx;
		for(boolean isGrow = true; cntGrow > 0 && isGrow;)
		{
			isGrow = false;
			for(int i = 0, n = cntGrow; i < n; i++)
			{
				int[] g = aaGrow[i];
				if(g[0] < 0) continue;
				isGrow = true;
				int xNext = g[0] + adx[g[2]];
				int yNext = g[1] + ady[g[2]];
				if(xNext >= 0 && xNext < wFinal && yNext >= 0 && yNext < hFinal && aaTest[yNext][xNext] == -1)
				{
					g[0] = xNext;
					g[1] = yNext;
					aaTest[yNext][xNext] = idx;
				}
				else if(g[4] == 1 || g[3] < 1 || g[3] > 3)
				{
					g[0] = -1;
				}
				else
				{
					g[4] = 1;
					if(g[3] == 3)
					{
						aaGrow[cntGrow++] = new int[] {g[0], g[1], (g[2] + 3) % 4, 2, 1};
						g[3] = 1;
					}
					g[2] = (g[2] + (g[3] == 1 ? 1 : 3)) % 4;
				}
			}
		}
	}

	public boolean IsTestFinish()
	{
		for(int y = 0; y < hFinal; y++)
		{
			for(int x = 0; x < wFinal; x++)
			{
				if(aaTest[y][x] == -1) return false;
			}
		}
		return true;
	}
}
