/*
 * The picture drawn comes from m_flag and from whether CGV.m_uiDown is this button. OnMessage
 * hit-tests each touch and records a press in m_uiDown and a matching release in m_uiUp, which
 * CGV.IsMouseDown and IsMouseUp then read.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * A button: m_aBmp[0] normal, [1] pressed, [2] disabled (SetFlag(2)), hit by m_aBmp[0]'s size.
 */
public class CUiButton extends CUiBase
{
	Bitmap[] m_aBmp = new Bitmap[3];
	int m_flag = 0;
	int m_yDownFlashChild0 = 0;
	boolean m_isFlashChild;

	/**
	 * isDisable starts it disabled; with isFlashChild its children move down by
	 * m_yDownFlashChild0 while it is pressed.
	 */
	public CUiButton(int idNormal, int idDown, int idDisabled, boolean isDisable, boolean isFlashChild)
	{
		m_aBmp[0] = ImageHW.GetBmp(idNormal);
		m_aBmp[1] = ImageHW.GetBmp(idDown);
		m_aBmp[2] = ImageHW.GetBmp(idDisabled);
		m_isFlashChild = isFlashChild;
		SetFlag(isDisable == true ? 2 : 0);
	}

	public void SetFlag(int flag)
	{
		m_flag = flag;
	}

	@Override public void OnPaint(Point pt)
	{
		OnPaintPre();
		if(m_isShow == true)
		{
			// The button looks pressed only while it holds the current press and is not disabled.
			boolean isDown = m_flag != 2 && CGV.m_uiDown == this;
			Bitmap bmp = m_aBmp[m_flag == 2 ? 2 : (isDown == true ? 1 : 0)];
			if(bmp != null)
			{
				CGV.cv.drawBitmap(bmp, pt.x + m_ptPos.x, pt.y + m_ptPos.y, null);
			}
			OnPaintChild(new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y + (isDown == true && m_isFlashChild == true ? m_yDownFlashChild0 : 0)));
		}
	}

	@Override public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		// Children get the message before this button tests its own hit.
		super.OnMessage(pt, message, wParam, lParam);
		if(m_flag == 2 || m_aBmp[0] == null)
		{
			return;
		}
		// The hit box is m_aBmp[0]'s size at m_ptPos in parent coordinates; the right and bottom
		// edges are excluded.
		if(pt.x >= m_ptPos.x && pt.x < m_ptPos.x + m_aBmp[0].getWidth() && pt.y >= m_ptPos.y && pt.y < m_ptPos.y + m_aBmp[0].getHeight())
		{
			if(message == 2)
			{
				CGV.m_uiDown = this;
			}
			else if(message == -1 && CGV.m_uiDown == this)
			{
				CGV.m_uiUp = this;
			}
		}
	}
}
