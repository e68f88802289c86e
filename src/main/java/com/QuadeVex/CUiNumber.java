/*
 * SetNumber turns the value into the digit string that OnPaint later draws left to right, one
 * bitmap per character, on top of whatever the base node paints.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * A number drawn with ten digit pictures, wDigit apart: its last cntDigit digits, padded with
 * zeros to cntDigitMin when isFillZero.
 */
public class CUiNumber extends CUiBase
{
	Bitmap[] m_aBmpDigit = new Bitmap[10];
	int m_cntDigit;
	int m_cntDigitMin;
	int m_wDigit;
	boolean m_isFillZero;
	String m_strNumber = "";

	public CUiNumber(int id0, int id1, int id2, int id3, int id4, int id5, int id6, int id7, int id8, int id9,
			int cntDigit, int cntDigitMin, int wDigit, boolean isFillZero)
	{
		int[] aId = {id0, id1, id2, id3, id4, id5, id6, id7, id8, id9};
		for(int i = 0; i < 10; i++)
		{
			m_aBmpDigit[i] = ImageHW.GetBmp(aId[i]);
		}
		m_cntDigit = cntDigit;
		m_cntDigitMin = cntDigitMin;
		m_wDigit = wDigit;
		m_isFillZero = isFillZero;
	}

	public void SetNumber(int n)
	{
		String s = Integer.toString(n);
		// Padding happens before the cut, so 7 with cntDigitMin 3 becomes "007".
		while(m_isFillZero == true && s.length() < m_cntDigitMin)
		{
			s = "0" + s;
		}
		// Only the last m_cntDigit characters are kept; 12345 with three digits shows "345".
		m_strNumber = s.length() > m_cntDigit ? s.substring(s.length() - m_cntDigit) : s;
	}

	@Override public void OnPaint(Point pt)
	{
		super.OnPaint(pt);
		if(m_isShow == true)
		{
			for(int i = 0; i < m_strNumber.length(); i++)
			{
				// Each character minus '0' picks its digit bitmap, and each digit sits m_wDigit to
				// the right of the one before.
				CGV.cv.drawBitmap(m_aBmpDigit[m_strNumber.charAt(i) - '0'], pt.x + m_ptPos.x + i * m_wDigit, pt.y + m_ptPos.y, null);
			}
		}
	}
}
