/*
 * Each time screen 100 is shown, SetEnable fills in the title for the mode in sysData.an[9] and
 * sets every page button's label, pictures, lock and visibility from that mode's progress. The
 * constructor registers the screen hidden under id 100 and builds as many page buttons as the
 * largest mode needs. A press on an open page stores that page's first level in an[0] and asks for
 * screen 200, and back asks for screen 1. While the first play is not over, OnPaint asks for
 * screen 200 on its own.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * Screen 100: one button per page of CGameList.maxlist levels of the mode in sysData.an[9]; a page
 * whose first level is past the mode's progress is locked.
 */
public class CGamePage extends CUiBase
{
	CUiPic m_picTitle = new CUiPic(R.drawable.title_1);
	int[] m_anTitle = {R.drawable.title_1, R.drawable.title_2, R.drawable.title_3, R.drawable.title_4, R.drawable.title_5, R.drawable.title_6};
	CUiButton[] m_aBtnPage;
	CUiText[] m_aTxtPage;
	/**
	 * The three pictures shared by all page buttons; SetEnable copies them into each button's
	 * normal and pressed slots to show it open or locked.
	 */
	Bitmap[] m_aBmpBtn = new Bitmap[3];

	public CGamePage()
	{
		CGV.SetFalgGameData(100, this, true);

		m_aBmpBtn[0] = ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[1] = ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[2] = ImageHW.GetBmp(R.drawable.btn_select2);

		Add(m_picTitle, 114, 25);

		int cntPage = 0;
		for(int n : CGV.anLevelMax)
		{
			// Rounds up, so a partly filled last page still gets a button: n levels need (n +
			// maxlist - 1) / maxlist pages, and the largest count over all modes is kept.
			cntPage = Math.max(cntPage, (n + CGameList.maxlist - 1) / CGameList.maxlist);
		}
		m_aBtnPage = new CUiButton[cntPage];
		m_aTxtPage = new CUiText[cntPage];
		for(int i = 0; i < cntPage; i++)
		{
			m_aBtnPage[i] = new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_1, R.drawable.btn_select2, false, true);
			m_aBtnPage[i].m_yDownFlashChild0 = 2;
			// Five buttons per row on a 90 px pitch (70 plus a gap of 20), starting at (15, 120);
			// button 6 lands at (105, 210).
			Add(m_aBtnPage[i], (i%5)*(70+20) + 15, (i/5)*(70+20) + 120);
			m_aTxtPage[i] = new CUiText(16.0f, Color.BLACK, 1);
			m_aBtnPage[i].Add(m_aTxtPage[i], 35, 35);
		}
	}

	@Override public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		// Children are handled first, so a page button has already set CGV.m_uiDown for this press
		// when IsMouseDown checks it.
		super.OnMessage(pt, message, wParam, lParam);

		for(int i = 0; i < m_aBtnPage.length; i++)
		{
			if(CGV.IsMouseDown(m_aBtnPage[i]))
			{
				// Levels are counted from zero, so page i starts at level i * maxlist.
				CGV.sysData.an[0] = i * CGameList.maxlist;
				CGV.SetFlagUiNext(200);
				break;
			}
		}
	}

	@Override public void OnBack()
	{
		super.OnBack();

		CGV.SetFlagUiNext(1);
	}

	@Override public void SetEnable(boolean isEnable)
	{
		if(isEnable == true)
		{
			m_picTitle.SetBmp(m_anTitle[CGV.sysData.an[9]]);
			for(int i = 0; i < m_aBtnPage.length; i++)
			{
				int lvFirst = i * CGameList.maxlist;
				m_aTxtPage[i].SetText(String.format("%03d-%03d", lvFirst + 1, lvFirst + CGameList.maxlist));
				// an[an[9]+1] is the current mode's progress; a page is open when its first level
				// is at or below it, so with progress 0 only page 0 is open.
				boolean isOpen = lvFirst <= CGV.sysData.an[CGV.sysData.an[9]+1];
				// A locked page shows the locked picture both normally and when pressed, and
				// clearing m_isActive keeps touches from reaching it.
				m_aBtnPage[i].m_aBmp[0] = m_aBmpBtn[isOpen == true ? 0 : 2];
				m_aBtnPage[i].m_aBmp[1] = m_aBmpBtn[isOpen == true ? 1 : 2];
				m_aBtnPage[i].m_isActive = isOpen;
				// Pages past the mode's own level count stay hidden, because the grid is sized for
				// the largest mode.
				m_aBtnPage[i].m_isShow = lvFirst < CGV.anLevelMax[CGV.sysData.an[9]];
				m_aTxtPage[i].m_isShow = isOpen;
			}
		}
		// The parent call comes last, after the buttons are set up, because it shows and activates
		// the screen.
		super.SetEnable(isEnable);
	}

	@Override public void OnPaint(Point pt)
	{
		super.OnPaint(pt);
		// Until the first play is over, goes straight on to the list as CGameList goes on to the game.
		if(CGV.m_isFirstPlayOver == false && m_isActive == true)
		{
			// The jump only happens while the mode still has levels left; a mode whose progress
			// has reached its maximum stays on this screen.
			if(CGV.sysData.an[CGV.sysData.an[9]+1] < CGV.anLevelMax[CGV.sysData.an[9]])
			{
				CGV.SetFlagUiNext(200);
			}
		}
	}
}
