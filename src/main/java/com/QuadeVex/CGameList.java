/*
 * Shows one page of 30 numbered level buttons in a 5-by-6 grid, for the page that holds the value
 * in CGV.sysData.an[0], and writes the chosen level back into that same entry. SetEnable(true)
 * must run before the page is shown: it derives the page base, sets the title, and restyles every
 * button by comparing it with the entry an[an[9]+1]. OnMessage then stores the pressed index and
 * requests UI 10000 with a restart. OnPaint can make the same request by itself while
 * CGV.m_isFirstPlayOver is false.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameList extends CUiBase
{
	/**
	 * Buttons per page, and also the divisor that rounds an[0] down to the page base, so changing
	 * it changes both the grid and the numbering.
	 */
	static int maxlist = 30;

	CUiPic m_picTitle = new CUiPic(R.drawable.title_1);

	CUiButton[] m_aBtnList = new CUiButton[maxlist];
	CUiNumber[] m_aNumList = new CUiNumber[maxlist];
	/**
	 * Title bitmap ids indexed by CGV.sysData.an[9], which CGameOption sets from a button index of
	 * 0 to 5, hence six entries.
	 */
	int[] m_anTitle = new int[6];
	CUiText m_txtTitle = new CUiText(50.0f, Color.WHITE, 1);
	Bitmap[] m_aBmpBtn = new Bitmap[6];
	
	public CGameList()
	{
		CGV.SetFalgGameData(200, this, true);
		
		m_aBmpBtn[0] = ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1] = ImageHW.GetBmp(R.drawable.btn_select0_1);
		m_aBmpBtn[2] = ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3] = ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[4] = ImageHW.GetBmp(R.drawable.btn_select2);
		m_aBmpBtn[5] = ImageHW.GetBmp(R.drawable.btn_select2);
		
		Add(m_picTitle, 114, 25);

		for(int i= 0; i < maxlist; i++)
		{
			m_aBtnList[i] = new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_0, R.drawable.btn_select1_0, false, true);
			m_aBtnList[i].m_yDownFlashChild0 = 2;
			// Five columns with a 90 px pitch: button 7 goes to x = 2*90+15 = 195 and y = 1*90+120
			// = 210.
			Add(m_aBtnList[i], (i%5)*(70+20) + 15, (i/5)*(70+20) + 120);
			
			m_aNumList[i] = new CUiNumber(R.drawable.num_sa0, R.drawable.num_sa1, R.drawable.num_sa2, R.drawable.num_sa3, R.drawable.num_sa4, 
					R.drawable.num_sa5, R.drawable.num_sa6, R.drawable.num_sa7, R.drawable.num_sa8, R.drawable.num_sa9, 3, 3, 18, true);
			// Placeholder value; SetEnable(true) replaces it with the level number before the page
			// is shown.
			m_aNumList[i].SetNumber(i*30);
			m_aNumList[i].m_isActive = false;
			m_aBtnList[i].Add(m_aNumList[i], 12, 28);
		}
		m_anTitle[0] = R.drawable.title_1;
		m_anTitle[1] = R.drawable.title_2;
		m_anTitle[2] = R.drawable.title_3;
		m_anTitle[3] = R.drawable.title_4;
		m_anTitle[4] = R.drawable.title_5;
		m_anTitle[5] = R.drawable.title_6;
		m_picTitle.Add(m_txtTitle, 150, 45);
	}
	
	@Override public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		super.OnMessage(pt, message, wParam, lParam);

		for(int i= 0; i < maxlist; i++)
		{
			if(CGV.IsMouseDown(m_aBtnList[i]))
			{
				// Keeps the page and replaces the position within it: with an[0] = 47 the base is
				// 47/30*30 = 30, so pressing button 5 stores 35.
				CGV.sysData.an[0] = CGV.sysData.an[0] / maxlist * maxlist + i;
				CGV.SetFlagUiNext(10000);
				CGV.flagGameReStart = true;
				break;
			}
		}
	}
	
	@Override public void OnBack()
	{
		super.OnBack();
		
		// Back requests UI 100, the same target CGameOption uses for its first five buttons.
		CGV.SetFlagUiNext(100);
	}
	
	@Override public void SetEnable(boolean isEnable)
	{
		if(isEnable == true)
		{
			m_picTitle.SetBmp(m_anTitle[CGV.sysData.an[9]]);
			// For base 30 this prints 031-060; the labels count from one while the stored indices
			// count from zero.
			m_txtTitle.SetText(String.format("%03d-%03d", CGV.sysData.an[0] / maxlist * maxlist + 1, CGV.sysData.an[0] / maxlist * maxlist + maxlist));
			for (int i = 0; i < maxlist; i++)
			{
				m_aNumList[i].SetNumber(CGV.sysData.an[0] / maxlist * maxlist + i + 1);
				// Buttons past the stored entry are drawn locked, made inactive and lose their
				// number. Those before it are active and numbered. The one equal to it is active
				// but has no number.
				if(CGV.sysData.an[0] / maxlist * maxlist + i > CGV.sysData.an[CGV.sysData.an[9]+1])
				{
					m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[4];
					m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[5];
					m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[5];
					m_aBtnList[i].m_isActive = false;
					m_aNumList[i].m_isShow = false;
				}
				else if(CGV.sysData.an[0] / maxlist * maxlist + i < CGV.sysData.an[CGV.sysData.an[9]+1])
				{
					m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[2];
					m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[3];
					m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[3];
					m_aBtnList[i].m_isActive = true;
					m_aNumList[i].m_isShow = true;
				}
				else
				{
					m_aBtnList[i].m_aBmp[0] = m_aBmpBtn[0];
					m_aBtnList[i].m_aBmp[1] = m_aBmpBtn[1];
					m_aBtnList[i].m_aBmp[2] = m_aBmpBtn[1];
					m_aBtnList[i].m_isActive = true;
					m_aNumList[i].m_isShow = false;
				}
			}
		}
		super.SetEnable(isEnable);
	}
	
	@Override public void OnPaint(Point pt)
	{
		super.OnPaint(pt);
		if(CGV.m_isFirstPlayOver == false && m_isActive == true)
		{
			// While the entry an[an[9]+1] is below CGV.anLevelMax for the same index, every paint
			// requests UI 10000 and a restart.
			if(CGV.sysData.an[CGV.sysData.an[9]+1] < CGV.anLevelMax[CGV.sysData.an[9]])
			{
				CGV.SetFlagUiNext(10000);
				CGV.flagGameReStart = true;
			}
		}
	}
}
