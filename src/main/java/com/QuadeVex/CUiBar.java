/*
 * Draws a frame picture, then its bar child cropped from the left to m_lenBar thousandths of the
 * bar's width, then the other children.
 */
package com.QuadeVex;

import android.graphics.Point;
import android.graphics.Rect;

public class CUiBar extends CUiPic
{
	CUiPic m_picBar = null;
	Rect m_rtSrc = new Rect(0, 0, 0, 0);
	Rect m_rtDst = new Rect(0, 0, 0, 0);
	int m_lenBar = 1000;

	public CUiBar(int idFrame, int idBar, int xBar, int yBar)
	{
		super(idFrame);
		m_picBar = new CUiPic(idBar);
		Add(m_picBar, xBar, yBar);
		m_rtSrc.bottom = m_picBar.GetHeight();
		// Hidden so that painting the children never draws the full bar over the clipped one.
		m_picBar.m_isShow = false;
	}
	
	@Override public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow == true)
		{
			if(m_bmpArea != null)
			{
				CGV.cv.drawBitmap(m_bmpArea, pt.x + m_ptPos.x, pt.y + m_ptPos.y, null);
			}

			// A bar 200 px wide at length 350 gives a 70 px source strip, drawn unscaled because
			// the destination rectangle has the same width.
			m_rtSrc.right = m_picBar.GetWidth()*m_lenBar/1000;
			m_rtDst.left = pt.x + m_ptPos.x + m_picBar.m_ptPos.x;
			m_rtDst.top = pt.y + m_ptPos.y + m_picBar.m_ptPos.y;
			m_rtDst.right = m_rtDst.left + m_rtSrc.right;
			m_rtDst.bottom = m_rtDst.top + m_picBar.GetHeight();
			if(m_picBar.m_bmpArea != null)
			{
				CGV.cv.drawBitmap(m_picBar.m_bmpArea, m_rtSrc, m_rtDst, null);
			}
			OnPaintChild(new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y));
		}
	}
	
	public void SetLen(int lenBar)
	{
		// Only values above 1000 are clamped; smaller ones are stored as given.
		if(lenBar > 1000)
		{
			lenBar = 1000;
		}
		if(m_lenBar != lenBar)
		{
			m_lenBar = lenBar;
		}
	}
}
