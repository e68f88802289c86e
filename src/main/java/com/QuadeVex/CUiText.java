package com.QuadeVex;

import android.graphics.Paint;
import android.graphics.Point;

/**
 * A line of text; align 0 left, 1 centre, 2 right of its position, centred on it vertically.
 */
public class CUiText extends CUiBase
{
	Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String m_strText = "";

	public CUiText(float size, int color, int align)
	{
		m_paint.setTextSize(size);
		m_paint.setColor(color);
		m_paint.setTextAlign(Paint.Align.values()[align]);
	}

	public void SetText(String s)
	{
		m_strText = s;
	}

	@Override public void OnPaint(Point pt)
	{
		super.OnPaint(pt);
		if(m_isShow == true)
		{
			Paint.FontMetrics fm = m_paint.getFontMetrics();
			CGV.cv.drawText(m_strText, pt.x + m_ptPos.x, pt.y + m_ptPos.y - (fm.ascent + fm.descent) / 2, m_paint);
		}
	}
}
