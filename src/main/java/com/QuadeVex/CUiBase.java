package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * A node of the screen tree: a picture at m_ptPos in its parent, with children painted over it.
 */
public class CUiBase
{
	Point m_ptPos = new Point(0, 0);
	boolean m_isShow = true;
	boolean m_isActive = true;
	Bitmap m_bmpArea = null;
	ArrayList<CUiBase> m_listChild = new ArrayList<CUiBase>();

	public void Add(CUiBase child, int x, int y)
	{
		m_listChild.add(child);
		SetChildPos(child, x, y);
	}

	public void SetChildPos(CUiBase child, int x, int y)
	{
		child.m_ptPos.set(x, y);
	}

	public void OnPaintPre()
	{
	}

	/**
	 * pt is the parent's origin on CGV.cv.
	 */
	public void OnPaint(Point pt)
	{
		OnPaintPre();
		if(m_isShow == true)
		{
			if(m_bmpArea != null)
			{
				CGV.cv.drawBitmap(m_bmpArea, pt.x + m_ptPos.x, pt.y + m_ptPos.y, null);
			}
			OnPaintChild(new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y));
		}
	}

	public void OnPaintChild(Point pt)
	{
		for(CUiBase child : m_listChild)
		{
			child.OnPaint(pt);
		}
	}

	/**
	 * pt is in the parent's coordinates; the shown, active children get it in this node's.
	 */
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		Point ptChild = new Point(pt.x - m_ptPos.x, pt.y - m_ptPos.y);
		for(CUiBase child : m_listChild)
		{
			if(child.m_isShow == true && child.m_isActive == true)
			{
				child.OnMessage(ptChild, message, wParam, lParam);
			}
		}
	}

	public void OnBack()
	{
	}

	public void SetEnable(boolean isEnable)
	{
		m_isShow = isEnable;
		m_isActive = isEnable;
	}
}
