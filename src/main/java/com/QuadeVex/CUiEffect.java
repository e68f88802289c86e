package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * One animated picture on CGV._timeNow: after a delay it moves, fades, turns and scales from a
 * start to an end over a time, count times over for a flash. Positions are offsets from m_ptPos.
 * Mode 2 shows nothing during the delay, the others show the start; mode 0 hides when done, the
 * others keep the end.
 */
public class CUiEffect extends CUiBase
{
	int m_mode = 0;
	long m_timeStart = 0;
	int m_delay = 0;
	int m_time = 1;
	int m_count = 1;
	// x, y, alpha, angle, scale x, scale y
	float[] m_aStart = new float[6];
	float[] m_aEnd = new float[6];
	float[] m_aNow = new float[6];
	Paint m_paint = new Paint();
	Matrix m_matrix = new Matrix();

	public void SetMove1(int mode, int delay, int time, Bitmap bmp, int x0, int y0, int x1, int y1)
	{
		SetFlash(mode, delay, time, bmp, 1, x0, y0, x1, y1, 255, 255, 0, 0, 1, 1, 1, 1);
	}

	public void SetMove2(int mode, int delay, int time, Bitmap bmp, int x0, int y0, int x1, int y1, int alpha0, int alpha1,
			float angle0, float angle1, float xScale0, float xScale1, float yScale0, float yScale1)
	{
		SetFlash(mode, delay, time, bmp, 1, x0, y0, x1, y1, alpha0, alpha1, angle0, angle1, xScale0, xScale1, yScale0, yScale1);
	}

	public void SetFlash(int mode, int delay, int time, Bitmap bmp, int count, int x0, int y0, int x1, int y1, int alpha0, int alpha1,
			float angle0, float angle1, float xScale0, float xScale1, float yScale0, float yScale1)
	{
		m_mode = mode;
		m_timeStart = CGV._timeNow;
		m_delay = delay;
		m_time = Math.max(time, 1);
		m_count = Math.max(count, 1);
		m_bmpArea = bmp;
		m_aStart = new float[] {x0, y0, alpha0, angle0, xScale0, yScale0};
		m_aEnd = new float[] {x1, y1, alpha1, angle1, xScale1, yScale1};
		m_isShow = true;
	}

	@Override public void OnPaint(Point pt)
	{
		long time = CGV._timeNow - m_timeStart - m_delay;
		if(time >= m_time && m_mode == 0)
		{
			m_isShow = false;
		}
		if(m_isShow == false || m_bmpArea == null || (time < 0 && m_mode == 2))
		{
			return;
		}
		long timeOnce = Math.max(m_time / m_count, 1);
		float rate = time < 0 ? 0 : (time >= m_time ? 1 : (float)(time % timeOnce) / timeOnce);
		float[] a = m_aNow;
		for(int i = 0; i < 6; i++)
		{
			a[i] = m_aStart[i] + (m_aEnd[i] - m_aStart[i]) * rate;
		}
		float xCenter = m_bmpArea.getWidth() / 2.0f;
		float yCenter = m_bmpArea.getHeight() / 2.0f;
		m_matrix.setRotate(a[3], xCenter, yCenter);
		m_matrix.postScale(a[4], a[5], xCenter, yCenter);
		m_matrix.postTranslate(pt.x + m_ptPos.x + a[0], pt.y + m_ptPos.y + a[1]);
		m_paint.setAlpha((int)a[2]);
		CGV.cv.drawBitmap(m_bmpArea, m_matrix, m_paint);
	}
}
