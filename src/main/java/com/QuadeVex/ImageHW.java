/*
 * Loads and creates bitmaps; m_res must be set before GetBmp is called.
 */
package com.QuadeVex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmaps from the app's drawables, unscaled.
 */
public class ImageHW
{
	static Resources m_res = null;

	public static Bitmap GetBmp(int id)
	{
		if(id == -1)
		{
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With scaling off, the drawable's own pixel size is kept at any screen density, to match
		// the 480x800 layout.
		opt.inScaled = false;
		return BitmapFactory.decodeResource(m_res, id, opt);
	}

	public static Bitmap CreateBmp(int w, int h)
	{
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	public static void FillBmp(Bitmap bmp, int color)
	{
		bmp.eraseColor(color);
	}
}
