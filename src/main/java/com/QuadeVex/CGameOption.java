/*
 * Presents six mode buttons, each with a progress caption, above an animated strip of tiles with
 * arrow overlays. Pressing a button stores its index in CGV.sysData.an[9], copies that button's
 * value from an[index+1] into an[0], and requests the next UI; the sixth button uses a different
 * modeGame and target. SetEnable(true) refreshes the captions and reshuffles the tile and arrow
 * index tables that OnPaint reads. OnPaint derives each slot's position and picture from
 * CGV._timeNow alone, so the strip keeps no animation state between frames.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameOption extends CUiBase
{
	CUiButton[] aBtnPlay = new CUiButton[6];
	CUiPic[] aPicArea = new CUiPic[6];
	CUiText[] aTxtArea = new CUiText[6];
	
	/**
	 * Eight tile bitmaps; abox holds indices into this array.
	 */
	Bitmap[] abmpBox = new Bitmap[8];
	/**
	 * Arrow overlays, each drawn on top of the tile at the same position.
	 */
	Bitmap[] abmpArrow = new Bitmap[43];
	
	/**
	 * The step counter in OnPaint wraps at abox.length, so the strip runs 130 steps before its
	 * order repeats.
	 */
	int[] abox = new int[130];
	int[] aArrow = new int[430];

	Paint pnt = new Paint();
	
	public CGameOption()
	{
		CGV.SetFalgGameData(1, this, true);
	
		abmpBox[0] = ImageHW.GetBmp(R.drawable.square_1);
		abmpBox[1] = ImageHW.GetBmp(R.drawable.square_2);
		abmpBox[2] = ImageHW.GetBmp(R.drawable.square_3);
		abmpBox[3] = ImageHW.GetBmp(R.drawable.square_4);
		abmpBox[4] = ImageHW.GetBmp(R.drawable.square_5);
		abmpBox[5] = ImageHW.GetBmp(R.drawable.square_12);
		abmpBox[6] = ImageHW.GetBmp(R.drawable.square_8);
		abmpBox[7] = ImageHW.GetBmp(R.drawable.square_9);

		abmpArrow[0] = ImageHW.GetBmp(R.drawable.arrow1000);
		abmpArrow[1] = ImageHW.GetBmp(R.drawable.arrow1010);
		abmpArrow[2] = ImageHW.GetBmp(R.drawable.arrow1020);
		abmpArrow[3] = ImageHW.GetBmp(R.drawable.arrow1030);
		
		abmpArrow[4] = ImageHW.GetBmp(R.drawable.arrow1100);
		abmpArrow[5] = ImageHW.GetBmp(R.drawable.arrow1110);
		abmpArrow[6] = ImageHW.GetBmp(R.drawable.arrow1120);
		abmpArrow[7] = ImageHW.GetBmp(R.drawable.arrow1130);

		abmpArrow[8] = ImageHW.GetBmp(R.drawable.arrow1200);
		abmpArrow[9] = ImageHW.GetBmp(R.drawable.arrow1210);
		abmpArrow[10] = ImageHW.GetBmp(R.drawable.arrow1220);
		abmpArrow[11] = ImageHW.GetBmp(R.drawable.arrow1230);
		
		abmpArrow[12] = ImageHW.GetBmp(R.drawable.arrow1300);
		abmpArrow[13] = ImageHW.GetBmp(R.drawable.arrow1310);
		abmpArrow[14] = ImageHW.GetBmp(R.drawable.arrow1320);
		abmpArrow[15] = ImageHW.GetBmp(R.drawable.arrow1330);

		abmpArrow[16] = ImageHW.GetBmp(R.drawable.arrow2000);
		abmpArrow[17] = ImageHW.GetBmp(R.drawable.arrow2100);
		abmpArrow[18] = ImageHW.GetBmp(R.drawable.arrow2200);
		abmpArrow[19] = ImageHW.GetBmp(R.drawable.arrow2300);

		abmpArrow[20] = ImageHW.GetBmp(R.drawable.arrow2400);
		abmpArrow[21] = ImageHW.GetBmp(R.drawable.arrow2401);
		abmpArrow[22] = ImageHW.GetBmp(R.drawable.arrow2402);
		abmpArrow[23] = ImageHW.GetBmp(R.drawable.arrow2410);
		
		abmpArrow[24] = ImageHW.GetBmp(R.drawable.arrow2411);
		abmpArrow[25] = ImageHW.GetBmp(R.drawable.arrow2412);
		abmpArrow[26] = ImageHW.GetBmp(R.drawable.arrow2420);
		abmpArrow[27] = ImageHW.GetBmp(R.drawable.arrow2421);

		abmpArrow[28] = ImageHW.GetBmp(R.drawable.arrow2422);
		abmpArrow[29] = ImageHW.GetBmp(R.drawable.arrow2500);
		abmpArrow[30] = ImageHW.GetBmp(R.drawable.arrow2501);
		abmpArrow[31] = ImageHW.GetBmp(R.drawable.arrow2502);
		
		abmpArrow[32] = ImageHW.GetBmp(R.drawable.arrow2510);
		abmpArrow[33] = ImageHW.GetBmp(R.drawable.arrow2511);
		abmpArrow[34] = ImageHW.GetBmp(R.drawable.arrow2512);
		abmpArrow[35] = ImageHW.GetBmp(R.drawable.arrow2520);

		abmpArrow[36] = ImageHW.GetBmp(R.drawable.arrow2521);
		abmpArrow[37] = ImageHW.GetBmp(R.drawable.arrow2522);
		abmpArrow[38] = ImageHW.GetBmp(R.drawable.arrow3000);
		abmpArrow[39] = ImageHW.GetBmp(R.drawable.arrow3100);
		
		abmpArrow[40] = ImageHW.GetBmp(R.drawable.arrow3200);
		abmpArrow[41] = ImageHW.GetBmp(R.drawable.arrow3300);
		abmpArrow[42] = ImageHW.GetBmp(R.drawable.arrow4000);

		aBtnPlay[0] = new CUiButton(R.drawable.btn_option1_0, R.drawable.btn_option1_1, R.drawable.btn_option1_1, false, true);
		aBtnPlay[1] = new CUiButton(R.drawable.btn_option2_0, R.drawable.btn_option2_1, R.drawable.btn_option2_1, false, true);
		aBtnPlay[2] = new CUiButton(R.drawable.btn_option3_0, R.drawable.btn_option3_1, R.drawable.btn_option3_1, false, true);
		aBtnPlay[3] = new CUiButton(R.drawable.btn_option4_0, R.drawable.btn_option4_1, R.drawable.btn_option4_1, false, true);
		aBtnPlay[4] = new CUiButton(R.drawable.btn_option5_0, R.drawable.btn_option5_1, R.drawable.btn_option5_1, false, true);
		aBtnPlay[5] = new CUiButton(R.drawable.btn_option6_0, R.drawable.btn_option6_1, R.drawable.btn_option6_1, false, true);

		for(int i= 0; i < 6; i++)
		{
			aPicArea[i] = new CUiPic(R.drawable.btn_option_no);
			aTxtArea[i] = new CUiText(30.0f, Color.WHITE, 1);
			aBtnPlay[i].Add(aPicArea[i], -2, 130);
			aPicArea[i].Add(aTxtArea[i], 62, 32);
			// Three columns 145 px apart and two rows 220 px apart: button 4 goes to x = 1*145+40
			// = 185 and y = 1*220+67 = 287.
			Add(aBtnPlay[i], i%3*(140+5) + 40, i/3*(210+10) + 67);
		}
		for(int i= 0; i < abox.length; i++)
		{
			// Starts as 0..7 repeated, so each tile appears 16 or 17 times in the 130 entries;
			// SetEnable only reorders them.
			abox[i] = i % abmpBox.length;
		}
		for(int i= 0; i < aArrow.length; i++)
		{
			// 430 is 10 times 43, so every arrow bitmap appears exactly 10 times.
			aArrow[i] = i % abmpArrow.length;
		}
	}
	
	@Override public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		super.OnMessage(pt, message, wParam, lParam);

		for(int i= 0; i < 6; i++)
		{
			if(CGV.IsMouseDown(aBtnPlay[i]))
			{
				CGV.m_isFirstPlayOver = false;
				CGV.sysData.an[9] = i;
				// Copies the chosen button's value into an[0], which CGameList divides into pages
				// of 30.
				CGV.sysData.an[0] = CGV.sysData.an[i+1];
				CGV._isBlendRight = true;
				CGV.flagGameReStart = true;
				// Only the sixth button sets modeGame 1 and requests UI 10000; the other five set
				// modeGame 0 and request UI 100.
				if(i < 5)
				{
					CGV.modeGame = 0;
					CGV.SetFlagUiNext(100);
				}
				else
				{
					CGV.modeGame = 1;
					CGV.SetFlagUiNext(10000);
				}
				break;
			}
		}
	}
	
	@Override public void SetEnable(boolean isEnable)
	{
		if(isEnable == true)
		{
			int i= 0;
			for(i= 0; i < 5; i++)
			{
				aTxtArea[i].SetText(String.format("%03d/%03d", CGV.sysData.an[i+1], CGV.anLevelMax[i]));
			}
			// After the loop i is 5, so this fills the sixth caption as a seven-digit value with
			// no maximum.
			aTxtArea[i].SetText(String.format("%07d", CGV.sysData.an[i+1]));
			
			for(i= 0; i < abox.length; i++)
			{
				// Swaps each position with one picked by CGV.Rand. This changes only the order of
				// the entries and keeps how many times each value appears.
				int j = CGV.Rand(abox.length);
				if(i != j)
				{
					int t = abox[i];
					abox[i] = abox[j];
					abox[j] = t;
				}
			}
			for(i= 0; i < aArrow.length; i++)
			{
				int j = CGV.Rand(aArrow.length);
				if(i != j)
				{
					int t = aArrow[i];
					aArrow[i] = aArrow[j];
					aArrow[j] = t;
				}
			}
		}
		super.SetEnable(isEnable);
	}

	@Override public void OnPaint(Point pt)
	{
		super.OnPaint(pt);

    	// timeSpace is 986 ms per step and timeOnce 5916 ms for the six slots.
    	int timeSpace = 986;
    	int timeOnce = timeSpace * 6;
		
    	// time is the offset within the current 986 ms step, and box1st counts whole steps modulo
    	// abox.length, so both come straight from the clock.
    	int time = (int)(Math.abs(CGV._timeNow) % timeSpace);
    	int box1st = (int)(Math.abs(CGV._timeNow) / timeSpace % abox.length);

		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);

    	int n;
    	int x;
    	for(x= 0; x < 6; x++)
    	{
    		// Slot x runs x steps ahead of slot 0 in the 5916 ms cycle. For x = 0 and time = 493,
    		// n is 493, so the top row is drawn 493*414/5916 = 34 px in. The bottom row is
    		// mirrored through timeOnce-n and sits 5423*414/5916 = 379 px in, so the two rows move
    		// in opposite directions.
    		n = (x*timeSpace + time) % timeOnce;
    		// the first and last slots fade in/out
    		if(x < 1 || x > 4)
    		{
    			// Clears the alpha left from the previous fading slot before setting the new one.
    			pnt.reset();
    			if(x < 1)
    			{
    				// Ramps alpha from 0 toward 255 over one step; slot 5 fades out over the same
    				// step.
    				pnt.setAlpha(time*255/timeSpace);
    			}
    			else
    			{
    				pnt.setAlpha((timeSpace-time)*255/timeSpace);
    			}
    			// Adding the table length keeps the index non-negative when box1st is smaller than
    			// x, or smaller than x+6 for the bottom row. The extra 6 makes the lower row show
    			// different entries from the upper row. As box1st advances, each entry moves on to
    			// the next slot, so the tiles appear to march along.
    			CGV.cv.drawBitmap(abmpBox[abox[(abox.length+box1st-x) % abox.length]], ptShow.x+n*414/timeOnce, ptShow.y+(460)+70, pnt);
    			CGV.cv.drawBitmap(abmpBox[abox[(abox.length+box1st-x-6) % abox.length]], ptShow.x+(timeOnce-n)*414/timeOnce, ptShow.y+(460)+70+90, pnt);
    			CGV.cv.drawBitmap(abmpArrow[aArrow[(aArrow.length+box1st-x) % aArrow.length]], ptShow.x+n*414/timeOnce, ptShow.y+(460)+70, pnt);
    			CGV.cv.drawBitmap(abmpArrow[aArrow[(aArrow.length+box1st-x-6) % aArrow.length]], ptShow.x+(timeOnce-n)*414/timeOnce, ptShow.y+(460)+70+90, pnt);
    		}
    		else
    		{
    			// The four middle slots are drawn fully opaque with no Paint.
    			CGV.cv.drawBitmap(abmpBox[abox[(abox.length+box1st-x) % abox.length]], ptShow.x+n*414/timeOnce, ptShow.y+(460)+70, null);
    			CGV.cv.drawBitmap(abmpBox[abox[(abox.length+box1st-x-6) % abox.length]], ptShow.x+(timeOnce-n)*414/timeOnce, ptShow.y+(460)+70+90, null);
    			CGV.cv.drawBitmap(abmpArrow[aArrow[(aArrow.length+box1st-x) % aArrow.length]], ptShow.x+n*414/timeOnce, ptShow.y+(460)+70, null);
    			CGV.cv.drawBitmap(abmpArrow[aArrow[(aArrow.length+box1st-x-6) % aArrow.length]], ptShow.x+(timeOnce-n)*414/timeOnce, ptShow.y+(460)+70+90, null);
    		}
    	}
	}
}
