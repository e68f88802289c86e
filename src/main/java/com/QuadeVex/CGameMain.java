/*
 * Runs one puzzle screen: a generated level defines a grid of playable cells and a tray of boxes,
 * and the player drags each box onto an empty cell, where it grows along its arrow directions
 * until blocked. SetData builds the level and DrawHole renders the cell shape into one bitmap.
 * OnMessage turns touches into picks, drags and drops, and PutBox fills cells and schedules their
 * animations. OnPaint drives a state machine each frame: Timer proposes m_flagNext once
 * m_ctimeFlag reaches m_timeFlag, UpdateFlag applies it and restarts the timer, and CheckFinish
 * moves to the win (10000) or stuck (20000) state. Each drop is snapshotted by SaveData so the
 * back button can restore the previous step through LoadData.
 */
package com.QuadeVex;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.nio.IntBuffer;

public class CGameMain extends CUiBase
{
	/**
	 * m_lvNow is the zero-based level being played (the title shows it plus one); m_lvGet is the
	 * highest reached level, written to sysData on a win.
	 */
	int    m_lvNow  = 0
		  ,m_lvGet  = 0
		  ;
	/**
	 * Grid capacity in columns (MX) and rows (MY); every board, tray and snapshot array is sized
	 * from these, so a generated level can be at most 8 wide and 9 high with at most 8 boxes.
	 */
	int    MX     = 8
		  ,MY     = 9
		  ;
	
	/**
	 * Cell size in pixels, used for layout, the hole bitmap and every touch hit test.
	 */
	int m_spaceBox = 60;
	/**
	 * Slot 0 is never loaded. DrawHole uses slots 1-9 in a keypad layout (7,8,9 top
	 * corner/edge/corner, 4,5,6 left edge/fill/right edge, 1,2,3 bottom row) and 10-13 as inner
	 * corners.
	 */
	Bitmap[] abmpHole = new Bitmap[14];
	/**
	 * m_flagMain is the active state and m_flagNext the requested one; while m_flagMain is 0 or
	 * below OnMessage ignores all input.
	 */
	int    m_flagMain = 0
		  ,m_flagNext = -1
		  ;

	Point           m_ptHole    = new Point();
	CTimeHW         m_ctimeFlag = new CTimeHW(0,999999999);
	int             m_timeFlag  = 1000;
	/**
	 * Permutation choosing which of the 8 box bitmaps each tray slot shows; reshuffled per level.
	 */
	int[]           m_aIdxBmpBox = new int[8];
	Bitmap          m_bmpHole   = null;
	Bitmap[]        m_aBmpBox   = new Bitmap[8];
	Bitmap          m_bmpBoxRed   = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap          m_bmpBoxWhite   = ImageHW.GetBmp(R.drawable.square_white);
	
	/**
	 * Indexed by fields 2, 3, 4 and 5 of a box's aaAnswer row; entries the constructor does not
	 * load stay null, which is why OnPaint checks the arrow bitmap before drawing it.
	 */
	Bitmap[][][][] m_aaaaBmpArrow = new Bitmap[5][6][4][3];
	
	CGameData       m_cData     = new CGameData();
	CUiBase         m_uibAllBox = new CUiBase();
	CUiEffect[][]   m_aaEffBox = new CUiEffect[MY][MX];
	CUiEffect[] 	m_aEffArrow = new CUiEffect[MX];
	CUiEffect 		m_effEnd = new CUiEffect();
	CUiEffect[][]   m_aaEffHelp=new CUiEffect[MX][4];
	CUiEffect[]     m_aEffLast = new CUiEffect[3];
	CUiButton[] 	m_aBtnBox = new CUiButton[MX]; 
	CUiPic[] 		m_aPicArrow = new CUiPic[MX];
	/**
	 * Tray slot to answer index, shuffled per level so the tray order differs from the answer
	 * order; m_aIdxAnswerToBox holds the inverse.
	 */
	int[]			m_aIdxBoxToAnswer = new int[MX];
	int[]			m_aIdxAnswerToBox = new int[MX];
	CUiEmpty 	    empBack    = new CUiEmpty(CGV.wGame,CGV.hGame);
	int[] 		    m_anTitle = new int[6];
	CUiPic 			m_picTitle = new CUiPic(R.drawable.title_1);
	CUiPic          m_picHole  = new CUiPic(-1);
	CUiText         m_txtTitle = new CUiText(50,-1,1);
	CUiButton       btnHelp    = new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiButton       btnPre     = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	Bitmap 			bmpEnd 	= ImageHW.GetBmp(R.drawable.txt_end);
	/**
	 * Number of boxes dropped so far; also the snapshot slot SaveData writes and LoadData
	 * restores.
	 */
	int             m_nowBox  = 0; 
	/**
	 * m_aaData per cell: -2 outside the shape, -1 empty and playable, 0 or more the answer index
	 * of the box covering it. m_aaaSaveData[step] copies it and m_aaSaveBox[step][slot] is 1 when
	 * that tray box was shown.
	 */
	int[][]         m_aaData = new int[MY][MX]
			       ,m_aaaSaveData[] = new int[MX][MY][MX]
			       ,m_aaSaveBox = new int[MX][MX];
	/**
	 * Slots 1-13 hold pixel copies of the hole tiles and slot 14 the working copy of m_bmpHole;
	 * slot 0 is unused.
	 */
	IntBuffer[] 	m_aIntBuf	= new IntBuffer[15];
	/**
	 * Row strides in pixels and the sizes of tile 13 and of m_bmpHole; the blending DrawHole
	 * applies these to every tile, so all tiles must match tile 13.
	 */
	int    _wRowBytes4Src
	      ,_wRowBytes4Dst
	      ,_wHoleSrc
	      ,_wHoleDst
	      ,_hHoleSrc
	      ,_hHoleDst
	      ;
	/**
	 * Gap between tray boxes, reused in OnMessage as the touch tolerance around them.
	 */
	int 	m_spaceBtnBox = 0
		   ,m_timePlayPre  = -1
		   ;
	int[]   m_anPutLast = new int[3];		// 0=button index,1=boxX,2=boxY
	/**
	 * Tray slot being dragged, or -1 when nothing is held.
	 */
	int 	m_nSelectBox = -1;
	/**
	 * Grid cell the held box would drop into; (-1,-1) means none, and releasing then returns the
	 * box to the tray.
	 */
	Point	m_ptBoxMove = new Point();
	/**
	 * Offset of the finger inside the box at the moment it was picked.
	 */
	Point	m_ptTouchSpace = new Point();
	/**
	 * Last touch point; OnPaint draws the finger-following copy at this point minus
	 * m_ptTouchSpace.
	 */
	Point	m_ptMessageSave = new Point();
	/**
	 * flagShowHelp is -1 while the help overlay is hidden and 1 while it is shown.
	 */
	int     flagShowHelp
		   ,cntTestLast=0;
	/**
	 * Empty cells (x,y) collected when one box remains; sized for every grid cell.
	 */
	int[][]   aaTestLast = new int[MX*MY][2];
	int		  cntGrow = 0;
	/**
	 * One row per growth ray: [0] x (-1 once the ray stops), [1] y, [2] direction (0 up, 1 left, 2
	 * down, 3 right), [3] turn mode, [4] 1 once the ray has turned.
	 */
	int[][] aaGrow = new int[8][5];
	
	/**
	 * Time at which the last growth animation ends, or 0; states 100 and 9001 wait for it before
	 * calling CheckFinish.
	 */
	long 	m_timeEffectEnd = 0;
	
	public CGameMain()
	{
		super();

		CGV.SetFalgGameData(10000, this, true);
		
		// Covers the full 8x9 grid, 480x540 pixels, so any generated shape fits.
		m_bmpHole = ImageHW.CreateBmp(m_spaceBox*MX, m_spaceBox*MY);
		Add(m_picHole, 0, 0);		
		m_picHole.m_bmpArea = m_bmpHole;

		//------- Box -------
		m_aBmpBox[0] = ImageHW.GetBmp(R.drawable.square_1);
		m_aBmpBox[1] = ImageHW.GetBmp(R.drawable.square_2);
		m_aBmpBox[2] = ImageHW.GetBmp(R.drawable.square_3);
		m_aBmpBox[3] = ImageHW.GetBmp(R.drawable.square_4);
		m_aBmpBox[4] = ImageHW.GetBmp(R.drawable.square_5);
		m_aBmpBox[5] = ImageHW.GetBmp(R.drawable.square_12);
		m_aBmpBox[6] = ImageHW.GetBmp(R.drawable.square_8);
		m_aBmpBox[7] = ImageHW.GetBmp(R.drawable.square_9);
		//------- Hole -------
		abmpHole[1] = ImageHW.GetBmp(R.drawable.square_hole_7);
		abmpHole[2] = ImageHW.GetBmp(R.drawable.square_hole_8);
		abmpHole[3] = ImageHW.GetBmp(R.drawable.square_hole_9);
		abmpHole[4] = ImageHW.GetBmp(R.drawable.square_hole_4);
		abmpHole[5] = ImageHW.GetBmp(R.drawable.square_hole_5);
		abmpHole[6] = ImageHW.GetBmp(R.drawable.square_hole_6);
		abmpHole[7] = ImageHW.GetBmp(R.drawable.square_hole_1);
		abmpHole[8] = ImageHW.GetBmp(R.drawable.square_hole_2);
		abmpHole[9] = ImageHW.GetBmp(R.drawable.square_hole_3);
		abmpHole[10]= ImageHW.GetBmp(R.drawable.square_hole_x7);
		abmpHole[11]= ImageHW.GetBmp(R.drawable.square_hole_x1);
		abmpHole[12]= ImageHW.GetBmp(R.drawable.square_hole_x3);
		abmpHole[13]= ImageHW.GetBmp(R.drawable.square_hole_x9);
		
		// Dividing row bytes by 4 gives the stride in whole pixels, so int buffers can be indexed
		// as y*stride+x.
		_wRowBytes4Src = abmpHole[13].getRowBytes()/4;
		_wRowBytes4Dst = m_bmpHole.getRowBytes()/4;
        _wHoleSrc = abmpHole[13].getWidth();
        _wHoleDst = m_bmpHole.getWidth();
        _hHoleSrc = abmpHole[13].getHeight();
        _hHoleDst = m_bmpHole.getHeight();
        
        // Every tile buffer is sized from tile 13, so copying a larger tile would overflow it.
        for(int i=1;i<14;i++)
        {
       		m_aIntBuf[i] = IntBuffer.allocate(_wRowBytes4Src*_hHoleSrc);
       		abmpHole[i].copyPixelsToBuffer(m_aIntBuf[i]);	
        }
        // DrawHole allocates this buffer again for every level.
        m_aIntBuf[14] = IntBuffer.allocate(_wRowBytes4Dst*_hHoleDst);
		
		//------- Arrow -------
		
		m_aaaaBmpArrow[0][0][0][0] = ImageHW.GetBmp(-1);
		
		// layer1000 : 傳送門前有格子
		m_aaaaBmpArrow[1][0][0][0] = ImageHW.GetBmp(R.drawable.arrow1000);
		m_aaaaBmpArrow[1][0][1][0] = ImageHW.GetBmp(R.drawable.arrow1010);
		m_aaaaBmpArrow[1][0][2][0] = ImageHW.GetBmp(R.drawable.arrow1020);
		m_aaaaBmpArrow[1][0][3][0] = ImageHW.GetBmp(R.drawable.arrow1030);
		
		m_aaaaBmpArrow[1][1][0][0] = ImageHW.GetBmp(R.drawable.arrow1100);
		m_aaaaBmpArrow[1][1][1][0] = ImageHW.GetBmp(R.drawable.arrow1110);
		m_aaaaBmpArrow[1][1][2][0] = ImageHW.GetBmp(R.drawable.arrow1120);
		m_aaaaBmpArrow[1][1][3][0] = ImageHW.GetBmp(R.drawable.arrow1130);

		m_aaaaBmpArrow[1][2][0][0] = ImageHW.GetBmp(R.drawable.arrow1200);
		m_aaaaBmpArrow[1][2][1][0] = ImageHW.GetBmp(R.drawable.arrow1210);
		m_aaaaBmpArrow[1][2][2][0] = ImageHW.GetBmp(R.drawable.arrow1220);
		m_aaaaBmpArrow[1][2][3][0] = ImageHW.GetBmp(R.drawable.arrow1230);

		m_aaaaBmpArrow[1][3][0][0] = ImageHW.GetBmp(R.drawable.arrow1300);
		m_aaaaBmpArrow[1][3][1][0] = ImageHW.GetBmp(R.drawable.arrow1310);
		m_aaaaBmpArrow[1][3][2][0] = ImageHW.GetBmp(R.drawable.arrow1320);
		m_aaaaBmpArrow[1][3][3][0] = ImageHW.GetBmp(R.drawable.arrow1330);
		
		// layer2000 : 水平線格子
		m_aaaaBmpArrow[2][0][0][0] = ImageHW.GetBmp(R.drawable.arrow2000);

		m_aaaaBmpArrow[2][1][0][0] = ImageHW.GetBmp(R.drawable.arrow2100);

		m_aaaaBmpArrow[2][2][0][0] = ImageHW.GetBmp(R.drawable.arrow2200);		

		m_aaaaBmpArrow[2][3][0][0] = ImageHW.GetBmp(R.drawable.arrow2300);
		
		// layer2000 : 邊線格子
		m_aaaaBmpArrow[2][4][0][0] = ImageHW.GetBmp(R.drawable.arrow2400);
		m_aaaaBmpArrow[2][4][0][1] = ImageHW.GetBmp(R.drawable.arrow2401);
		m_aaaaBmpArrow[2][4][0][2] = ImageHW.GetBmp(R.drawable.arrow2402);

		m_aaaaBmpArrow[2][4][1][0] = ImageHW.GetBmp(R.drawable.arrow2410);
		m_aaaaBmpArrow[2][4][1][1] = ImageHW.GetBmp(R.drawable.arrow2411);
		m_aaaaBmpArrow[2][4][1][2] = ImageHW.GetBmp(R.drawable.arrow2412);

		m_aaaaBmpArrow[2][4][2][0] = ImageHW.GetBmp(R.drawable.arrow2420);
		m_aaaaBmpArrow[2][4][2][1] = ImageHW.GetBmp(R.drawable.arrow2421);
		m_aaaaBmpArrow[2][4][2][2] = ImageHW.GetBmp(R.drawable.arrow2422);

		// layer2000 : 角落格子
		m_aaaaBmpArrow[2][5][0][0] = ImageHW.GetBmp(R.drawable.arrow2500);
		m_aaaaBmpArrow[2][5][0][1] = ImageHW.GetBmp(R.drawable.arrow2501);
		m_aaaaBmpArrow[2][5][0][2] = ImageHW.GetBmp(R.drawable.arrow2502);
		
		m_aaaaBmpArrow[2][5][1][0] = ImageHW.GetBmp(R.drawable.arrow2510);
		m_aaaaBmpArrow[2][5][1][1] = ImageHW.GetBmp(R.drawable.arrow2511);
		m_aaaaBmpArrow[2][5][1][2] = ImageHW.GetBmp(R.drawable.arrow2512);
		
		m_aaaaBmpArrow[2][5][2][0] = ImageHW.GetBmp(R.drawable.arrow2520);
		m_aaaaBmpArrow[2][5][2][1] = ImageHW.GetBmp(R.drawable.arrow2521);
		m_aaaaBmpArrow[2][5][2][2] = ImageHW.GetBmp(R.drawable.arrow2522);
		
		
		// layer3000 : 螢幕四邊的格子
		m_aaaaBmpArrow[3][0][0][0] = ImageHW.GetBmp(R.drawable.arrow3000);
		
		m_aaaaBmpArrow[3][1][0][0] = ImageHW.GetBmp(R.drawable.arrow3100);
		
		m_aaaaBmpArrow[3][2][0][0] = ImageHW.GetBmp(R.drawable.arrow3200);
		
		m_aaaaBmpArrow[3][3][0][0] = ImageHW.GetBmp(R.drawable.arrow3300);
		
		// layer4000 :無限小螺旋
		m_aaaaBmpArrow[4][0][0][0] = ImageHW.GetBmp(R.drawable.arrow4000);

		
		Add(m_picTitle, 114, 5);
		Add(empBack, 0, 0);
		Add(m_uibAllBox, 0, 0);
		// One effect per grid cell, placed per level in SetData; it shows dropped boxes, growth
		// animations and the red flash on a stuck board.
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				m_aaEffBox[y][x] = new CUiEffect();
				m_uibAllBox.Add(m_aaEffBox[y][x], 0, 0);
			}			
		}
		for(int x=0;x<MX;x++)
		{
			// The arrow picture is a child of its button, so both move and hide together.
			m_aBtnBox[x] = new CUiButton(R.drawable.square_1,R.drawable.square_1,-1,false,false);
			m_uibAllBox.Add(m_aBtnBox[x], 0, 0);
			m_aPicArrow[x]= new CUiPic(-1);
			m_aBtnBox[x].Add(m_aPicArrow[x],0,0);
		}
		for(int x=0;x<MX;x++)
		{
			m_aEffArrow[x] = new CUiEffect();
			m_uibAllBox.Add(m_aEffArrow[x], 0, 0);
			// Four help effects per answer index: 0 and 1 are the box and arrow landing on the
			// answer cell, 2 and 3 the box and arrow at the tray slot.
			for(int i=0;i<4;i++)
			{
				m_aaEffHelp[x][i] = new CUiEffect();
				Add(m_aaEffHelp[x][i], 0, 0);
			}
		}
		for(int x=0;x<3;x++)
		{
			m_aEffLast[x] = new CUiEffect();
			Add(m_aEffLast[x], 0, 0);
		}
		
		m_anTitle[0] = R.drawable.title_1;
		m_anTitle[1] = R.drawable.title_2;
		m_anTitle[2] = R.drawable.title_3;
		m_anTitle[3] = R.drawable.title_4;
		m_anTitle[4] = R.drawable.title_5;
		m_anTitle[5] = R.drawable.title_6;
		m_picTitle.Add(m_txtTitle,150,46);

		Add(btnHelp,2,5);
		Add(btnPre,367,5);

		Add(m_effEnd, 0, 0);
		
	}

	/**
	 * Builds the current level: clears leftover effects, generates the board, shuffles box bitmaps
	 * and tray order, lays out cells and tray, and stores snapshot 0. Needs m_lvNow and
	 * sysData.an[9] set first, as SetEnable does.
	 */
	public void SetData()
	{
		//------- 所有虛線框特效消失 -------
		for(int x=0;x<3;x++)
		{
			m_aEffLast[x].m_isShow = false;
		}
		
		//------- 所有Btn特效消失 -------
		for(int x=0;x<MX;x++)
		{
			for(int i=0;i<4;i++)m_aaEffHelp[x][i].m_isShow = false;
			m_aEffArrow[x].m_isShow = false;
		}
		
		// Going from 0 to 1 starts the intro chain 1, 2, 100 run by Timer; input stays ignored
		// until UpdateFlag applies state 1.
		m_flagMain = 0;
		m_flagNext = 1;
		m_uibAllBox.m_isShow = true;
		m_effEnd.m_isShow = false;
		
		//------- 取得裝修size 及 箱子數量 -------
		boolean isNeedReSetData = true;
		for(int cntTry=0;isNeedReSetData;)
		{
			// Cleared at the start of each pass, and the loop only repeats while it is true;
			// cntTry enters the seed so each pass gets a different one.
			isNeedReSetData = false;
			// Seed example: an[9]=2, level 5, first pass gives 2*10000+5+0 = 20005, so the seed
			// depends only on the setting, the level and the pass.
			m_cData.SetRandSeed(CGV.sysData.an[9]*10000+m_lvNow+100000*(cntTry++));
			int w,h,cnt;
			switch(CGV.sysData.an[9])
			{
				// Worked sizes: case 0 gives 5x5 with 25/9 = 2 boxes, or 5x6 with 3 boxes from
				// level 30; case 2 gives 6x7 with 42/9 = 4 boxes plus Rand(2); case 4 gives 8x9
				// with 8 boxes, exactly filling the tray.
				case 0:
					w = 5;
					h = m_lvNow<30 ? 5 : 6;
					cnt = w*h/9;
					break;
				case 1:
					w = 5;
					h = 6;
					cnt = 3+m_cData.Rand(2);
					break;
				case 2:
					w = MX-2;
					h = MY-2;
					cnt = w*h/9+m_cData.Rand(2);
					break;
				case 3:
					w = MX-1;
					h = MY-1;
					cnt = w*h/9;
					break;
				case 4:
					w = MX;
					h = MY;
					cnt = w*h/9;
					break;
				default:
					w = m_cData.Rand(3)+MX-2;
					h = m_cData.Rand(3)+MY-2;
					cnt = w*h/9;
					break;
			}
			m_cData.GetData(w, h, cnt);
		}
		for(int i=0;i<m_aIdxBmpBox.length;i++)m_aIdxBmpBox[i] = i;
		// Swaps each position with a randomly drawn one to shuffle the bitmap order.
		for(int i=0;i<m_aIdxBmpBox.length;i++)
		{
			int n = m_cData.Rand(m_aIdxBmpBox.length);
			if(i!=n)
			{
				int t = m_aIdxBmpBox[i];
				m_aIdxBmpBox[i] = m_aIdxBmpBox[n];
				m_aIdxBmpBox[n] = t;
			}
		}
		DrawHole();
		// Centres the shape on the grid: wFinal=5 gives (8-5)*60/2 = 90 pixels; the vertical
		// offset adds 80 to clear the title.
		int x0=(MX-m_cData.wFinal)*m_spaceBox/2;
		int y0=(MY-m_cData.hFinal)*m_spaceBox/2+80;
		SetChildPos(m_picHole, x0, y0);
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				// The generator's -1 (outside the shape) becomes -2 so that -1 can mean an empty
				// playable cell.
				m_aaData[y][x] = m_cData.aaData[y][x]==-1 ? -2 : -1; 
				m_aaEffBox[y][x].m_isShow = false;
				m_uibAllBox.SetChildPos(m_aaEffBox[y][x], x0+x*m_spaceBox, y0+y*m_spaceBox);
			}
		}
		
		for(int i=0;i<m_cData.cntBoxFinal;i++)m_aIdxBoxToAnswer[i] = i;
		// Same swap shuffle on the tray order; the next loop inverts it so help can find the tray
		// slot for an answer.
		for(int i=0;i<m_cData.cntBoxFinal;i++)
		{
			int n = m_cData.Rand(m_cData.cntBoxFinal);
			
			if(i!=n)
			{
				int t = m_aIdxBoxToAnswer[i];
				m_aIdxBoxToAnswer[i] = m_aIdxBoxToAnswer[n];
				m_aIdxBoxToAnswer[n] = t;
			}
			
		}
		for(int i=0;i<m_cData.cntBoxFinal;i++)m_aIdxAnswerToBox[m_aIdxBoxToAnswer[i]] = i; 
		
		// Spreads the boxes evenly with cnt+1 equal gaps: 4 boxes give (wGame-240)/5; a full tray
		// of 8 uses no gap.
		int spaceBtnBox = m_cData.cntBoxFinal==MX ? 0 : (CGV.wGame-m_spaceBox*m_cData.cntBoxFinal)/(m_cData.cntBoxFinal+1); 
		int x;
		for(x=0;x<m_cData.cntBoxFinal;x++)
		{
			m_aBtnBox[x].m_aBmp[0] = m_aBmpBox[m_aIdxBmpBox[x]]; 
			m_aBtnBox[x].m_aBmp[1] = m_aBmpBox[m_aIdxBmpBox[x]];
			m_aPicArrow[x].m_bmpArea = m_aaaaBmpArrow[m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][2]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][3]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][4]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][5]];
			m_aBtnBox[x].SetEnable(true);
			// All tray boxes sit on one row at y=640.
			m_uibAllBox.SetChildPos(m_aBtnBox[x], spaceBtnBox+x*(m_spaceBox+spaceBtnBox), 640);
		}
		m_spaceBtnBox = spaceBtnBox;
		// Slots beyond the box count are disabled so they take no touches.
		for(;x<MX;x++)
		{
			m_aBtnBox[x].SetEnable(false);
		}
		
		m_nowBox = 0;
		// Snapshot 0 is the untouched board, the target of the first undo.
		SaveData();
		
		flagShowHelp = -1;
		m_nSelectBox = -1;
	}

	/**
	 * Stores the board and tray visibility into slot m_nowBox; called after SetData and after each
	 * drop.
	 */
	public void SaveData()
	{
		// Snapshot arrays hold MX slots, so a step of MX or more is not stored.
		if(m_nowBox<MX)
		{
			for(int y=0;y<m_cData.hFinal;y++)
			{
				for(int x=0;x<m_cData.wFinal;x++)
				{
					m_aaaSaveData[m_nowBox][y][x] = m_aaData[y][x];
				}
			}
			for(int x=0;x<MX;x++)	m_aaSaveBox[m_nowBox][x] = m_aBtnBox[x].m_isShow ? 1 : 0 ;

			// Sets flag 2 on the button at step 0, where there is nothing earlier to restore, and
			// 0 otherwise.
			btnPre.SetFlag(m_nowBox<=0 ? 2 : 0);
		}
	}

	/**
	 * Restores snapshot n as the current step and returns to play state 100, cancelling help, the
	 * held box, the end banner and the last-box flight.
	 */
	public void LoadData(int n)
	{
		m_nowBox = n;
		for(int y=0;y<m_cData.hFinal;y++)
		{
			for(int x=0;x<m_cData.wFinal;x++)
			{
				m_aaData[y][x] = m_aaaSaveData[n][y][x];
				// Cells emptied by the restore also hide their effect; filled cells keep what they
				// show.
				if(m_aaData[y][x]<0)m_aaEffBox[y][x].m_isShow = false;
			}
		}
		for(int x=0;x<m_cData.cntBoxFinal;x++)
		{
			if(m_aaSaveBox[n][x]>0)
			{
				m_aBtnBox[x].SetEnable(true);
				// Boxes back in the tray hide the arrow effect that PutBox left on the board.
				m_aEffArrow[x].m_isShow = false;
			}
			else m_aBtnBox[x].SetEnable(false);
		}
		m_effEnd.m_isShow = false;
		for(int x=0;x<3;x++)m_aEffLast[x].m_isShow = false;
		btnPre.SetFlag(m_nowBox<=0 ? 2 : 0);

		m_flagNext = 100;
		flagShowHelp = -1;
		m_nSelectBox = -1;
	}
	
	/**
	 * Applies a pending state once per change and sets how long the state lasts before Timer acts,
	 * e.g. 50 ms for state 1 and 500 ms for state 2.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain == m_flagNext) return;
		m_flagMain = m_flagNext;
		
		switch(m_flagMain)
		{
		case 1 :
			m_timeFlag = 50;
			m_timeEffectEnd = 0;
			break;
		case 2 :
			m_timeFlag = 500;
			break;
		case 100 :
			m_timeFlag = 100;
			break;
		case 9001 :
			m_timeFlag = 100;
			break;
		case 10000 :
			m_effEnd.SetMove1( 1, 0, 1000, bmpEnd,0,-100,0,CGV.hGame-100);
			m_timeFlag = 100; 

			// Level mode only raises the reached level and caps it at the setting's maximum:
			// lvNow=4, lvGet=3 gives 5; otherwise the reached level is always lvNow+1.
			if(CGV.modeGame==0)
			{
				if(m_lvGet<m_lvNow+1)m_lvGet = m_lvNow+1;
				if(m_lvGet>CGV.anLevelMax[CGV.sysData.an[9]])m_lvGet = CGV.anLevelMax[CGV.sysData.an[9]];
			}
			else
			{
				m_lvGet = m_lvNow+1;
			}
			// an[0] keeps the level in play and an[an[9]+1] the reached level for the current
			// setting.
			CGV.sysData.an[0] = m_lvNow;
			CGV.sysData.an[CGV.sysData.an[9]+1] = m_lvGet;
	    	CGV.isNeedSaveData = true;
	    	CGV.SaveSys();
			break;
		}
		
		// Restarts the countdown so Timer sees the new state's own duration.
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	
	/**
	 * Proposes the next state once the state timer has run for m_timeFlag; states 100 and 9001
	 * instead wait for m_timeEffectEnd before checking the board.
	 */
	public void Timer()
	{
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag)
		{
			switch(m_flagMain)
			{
			case 1 :
				m_flagNext = 2;
				break;
			case 2 :
				m_flagNext = 100;
				break;
			case 100 :
				if(m_timeEffectEnd>0 && CGV._timeNow>=m_timeEffectEnd)
				{
					m_timeEffectEnd = 0;
					CheckFinish();
				}
				break;
			case 9000 :
				// place the last box automatically
				m_flagNext = 9001;
				PutBox(m_anPutLast[0],m_anPutLast[1],m_anPutLast[2]);
				break;
			case 9001 :
				if(m_timeEffectEnd>0 && CGV._timeNow>=m_timeEffectEnd)
				{
					m_timeEffectEnd = 0;
					CheckFinish(); 
				}
				break;
			case 10000  :
				m_flagNext = 10001;
				break;
			}
		}
	}
	
	/**
	 * Returns true and sets the next state when the board is decided: 10000 when every playable
	 * cell is filled, 20000 when all boxes are used and cells stay empty; otherwise false.
	 */
	public boolean CheckFinish()
	{
		int cntEmpty=0;
		for(int y=0;y<m_cData.hFinal;y++)
		{
			for(int x=0;x<m_cData.wFinal;x++)
			{
				// A cell counts only if the generator marks it playable and no box covers it yet.
				if(m_cData.aaData[y][x]>=0 && m_aaData[y][x]<0)cntEmpty++;
			}
		}
		if(cntEmpty==0)
		{
			m_flagNext = 10000;
			return true;
		}
		else if(m_nowBox>=m_cData.cntBoxFinal)
		{
			int x;
			// Any tray box still shown means the player can act, so the board is not stuck.
			for(x=0;x<m_cData.cntBoxFinal && !m_aBtnBox[x].m_isShow;x++);
			if(x<m_cData.cntBoxFinal)return false;

			// mark the cells left empty
			for(int y=0;y<m_cData.hFinal;y++)
			{
				for(x=0;x<m_cData.wFinal;x++)
				{
					if(m_cData.aaData[y][x]>=0 && m_aaData[y][x]<0)
					{
						// Leftover empty cells flash red to show what was missed.
						m_aaEffBox[y][x].SetFlash(1, 0, 10000000, m_bmpBoxRed, 10000, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1); 
					}
				}
			}
			m_flagNext = 20000;
			return true;
		}
		return false;
	}
	
	public void OnPaint(Point pt)
	{	
		// Timer runs before UpdateFlag so a state proposed this frame is applied before drawing.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);

		if(m_nSelectBox>=0)
		{
			// Adds this screen's position so the drawing uses absolute coordinates.
			pt = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			int x,y;
			// First copy marks where a release would leave the box: its tray slot when no valid
			// cell is targeted, otherwise the target cell.
			if(m_ptBoxMove.x<0)
			{
				x = pt.x+m_aBtnBox[m_nSelectBox].m_ptPos.x;
				y = pt.y+m_aBtnBox[m_nSelectBox].m_ptPos.y;
			}
			else
			{
				x = pt.x+m_aaEffBox[m_ptBoxMove.y][m_ptBoxMove.x].m_ptPos.x;
				y = pt.y+m_aaEffBox[m_ptBoxMove.y][m_ptBoxMove.x].m_ptPos.y;
			}

			CGV.cv.drawBitmap(m_aBtnBox[m_nSelectBox].m_aBmp[0], x, y, null);
			if(m_aPicArrow[m_nSelectBox].m_bmpArea!=null)CGV.cv.drawBitmap(m_aPicArrow[m_nSelectBox].m_bmpArea, x, y, null);

			// Second copy follows the finger, keeping the grab offset, with the white frame drawn
			// on top.
			x = pt.x+m_ptMessageSave.x-m_ptTouchSpace.x;
			y = pt.y+m_ptMessageSave.y-m_ptTouchSpace.y;
			CGV.cv.drawBitmap(m_aBtnBox[m_nSelectBox].m_aBmp[0], x, y, null);
			if(m_aPicArrow[m_nSelectBox].m_bmpArea!=null)CGV.cv.drawBitmap(m_aPicArrow[m_nSelectBox].m_bmpArea, x, y, null);
			CGV.cv.drawBitmap(m_bmpBoxWhite, x, y, null);
		}	
	}
	
	/**
	 * Message 2 picks a box, 1 drags it and -1 releases; the help and back buttons are checked
	 * through CGV.
	 */
	public void OnMessage(Point pt,int message, int wParam,int lParam)
	{
		if(m_flagMain<=0)return;
		
		super.OnMessage(pt, message, wParam, lParam);

		// Help is allowed in play, state 200 and the stuck state, and only when not already open.
		if(flagShowHelp==-1 && (m_flagMain==100 || m_flagMain==200 || m_flagMain == 20000) && CGV.IsMouseDown(btnHelp))
		{
			flagShowHelp = 1;
			m_uibAllBox.m_isShow = false;
			int x,y;
			// Example: 5 boxes give i0=2, so answers 4, 3 and 2 are animated and answers 1 and 0
			// only stay lit in the tray; with 2 or fewer boxes all answers are animated.
			int i0 = m_cData.cntBoxFinal/2;
			if(m_cData.cntBoxFinal<=2)i0 = 0;
			for(int i=m_cData.cntBoxFinal-1;i>=i0;i--)
			{
				x = m_aaEffBox[m_cData.aaAnswer[i][1]][m_cData.aaAnswer[i][0]].m_ptPos.x;
				y = m_aaEffBox[m_cData.aaAnswer[i][1]][m_cData.aaAnswer[i][0]].m_ptPos.y;
				// Each answer starts 500 ms after the previous one, fading in as it slides 30
				// pixels down onto its cell while the tray copy fades out.
				m_aaEffHelp[i][0].SetMove2(2, (m_cData.cntBoxFinal-1-i)*500, 500, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y-30,x,y,   0, 255, 0, 0,1,1,1,1);
				m_aaEffHelp[i][1].SetMove2(2, (m_cData.cntBoxFinal-1-i)*500, 500, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y-30,x,y,   0, 255, 0, 0,1,1,1,1);
				x = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.x;
				y = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.y;
				m_aaEffHelp[i][2].SetMove2(3, (m_cData.cntBoxFinal-1-i)*500, 500, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y,x,y,   255, 0, 0, 0,1,1,1,1);
				m_aaEffHelp[i][3].SetMove2(3, (m_cData.cntBoxFinal-1-i)*500, 500, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y,x,y,   255, 0, 0, 0,1,1,1,1);
			}
			for(i0--;i0>=0;i0--)
			{
				x = m_aBtnBox[m_aIdxAnswerToBox[i0]].m_ptPos.x;
				y = m_aBtnBox[m_aIdxAnswerToBox[i0]].m_ptPos.y;
				m_aaEffHelp[i0][2].SetMove1(1, 0, 500, m_aBtnBox[m_aIdxAnswerToBox[i0]].m_aBmp[0], x,y,x,y);
				m_aaEffHelp[i0][3].SetMove1(1, 0, 500, m_aPicArrow[m_aIdxAnswerToBox[i0]].m_bmpArea, x,y,x,y);
			}
			return;
		}
		
		// Saved only when x is positive; OnPaint draws the dragged copy from this saved point.
		if(pt.x>0)m_ptMessageSave.set(pt.x,pt.y);
		if(message==-1)
		{
			if(flagShowHelp>0)
			{
				flagShowHelp = -1;
				m_uibAllBox.m_isShow = true;
			for(int i=m_cData.cntBoxFinal-1;i>=0;i--)
			{
				m_aaEffHelp[i][0].m_isShow = false;
				m_aaEffHelp[i][1].m_isShow = false;
				m_aaEffHelp[i][2].m_isShow = false;
				m_aaEffHelp[i][3].m_isShow = false;
				// Only boxes still active come back, so boxes already placed stay hidden.
				if(m_aBtnBox[i].m_isActive)m_aBtnBox[i].m_isShow = true;
			}
			}
			else if(m_nSelectBox>=0 && m_ptBoxMove.x>=0)
			{
				// Released over a valid empty cell: advance one step, place the box and snapshot
				// it, so the back button can undo the step.
				m_nowBox++;
				PutBox(m_nSelectBox,m_ptBoxMove.x,m_ptBoxMove.y);

				SaveData();
				// True when exactly one box is left after this drop; the game then looks for a
				// cell where it finishes the board.
				if(m_nowBox+1==m_cData.cntBoxFinal)
				{
					int x,y,x0,y0,w;
					
					cntTestLast=0;
					for(y=0;y<m_cData.hFinal;y++)
					{
						for(x=0;x<m_cData.wFinal;x++)
						{
							if(m_aaData[y][x] == -1)
							{
								aaTestLast[cntTestLast][0] = x;
								aaTestLast[cntTestLast][1] = y;
								cntTestLast++;
							}
						}
					}
					// try the first remaining box on every empty cell
					testLast:for(int i=0;i<m_cData.cntBoxFinal;i++)
					{
						// Boxes already placed are skipped.
						if(!m_aBtnBox[i].m_isActive)continue;
						int idx = m_aIdxBoxToAnswer[i];
						
						for(int n=0;n<cntTestLast;n++)
						{
							for(y=0;y<m_cData.hFinal;y++)
							{
								for(x=0;x<m_cData.wFinal;x++)
								{
									// Each trial starts from a fresh copy of the board so earlier
									// trials leave no cells behind.
									m_cData.aaTest[y][x] = m_aaData[y][x];
								}
							}
							m_cData.PutTest(idx, aaTestLast[n][0], aaTestLast[n][1]);

							if(m_cData.IsTestFinish())
							{
								m_anPutLast[0] = i;
								m_anPutLast[1] = aaTestLast[n][0];	// x
								m_anPutLast[2] = aaTestLast[n][1];	// y
								x0 = m_aBtnBox[i].m_ptPos.x;
								y0 = m_aBtnBox[i].m_ptPos.y;
								x  = m_aaEffBox[m_anPutLast[2]][m_anPutLast[1]].m_ptPos.x;
								y  = m_aaEffBox[m_anPutLast[2]][m_anPutLast[1]].m_ptPos.y;
								// Flight time is the pixel distance plus 10: from (100,640) to
								// (160,320) it is sqrt(3600+102400) = 325 plus 10 = 335 ms.
								w = (int)Math.pow(Math.abs(x0-x)*Math.abs(x0-x)+Math.abs(y0-y)*Math.abs(y0-y), 0.5)+10;
								m_aEffLast[0].SetMove1(0, 100, w, m_aBtnBox[i].m_aBmp[0], x0, y0, x, y);
								m_aEffLast[1].SetMove1(0, 100, w, m_aPicArrow[i].m_bmpArea, x0, y0, x, y);
								m_aEffLast[2].SetMove1(0, 100, w, m_bmpBoxWhite, x0, y0, x, y);
								m_aBtnBox[i].SetEnable(false);
								// State 9000 waits for the flight plus 100 ms before PutBox places
								// the box for real.
								m_timeFlag=100+w;
								m_flagNext = 9000;
								break testLast;
							}
						}
						break;
					}
				}
			}
			else if(m_nSelectBox>=0)
			{
				// Released away from a valid cell: the box returns to its tray slot.
				m_aBtnBox[m_nSelectBox].SetEnable(true);
			}
			m_nSelectBox = -1;
		}
		if(flagShowHelp<=0)
		{
			if(CGV.IsMouseUp(btnPre))
			{
				// Steps back one snapshot; at step 0 it reloads snapshot 0.
				LoadData(m_nowBox>0 ? m_nowBox-1 : 0);
			}
			else 
			{
				if(m_flagMain == 10001 && message==-1)
				{
					// Last level of level mode: leave to screen 200 instead of starting another
					// level.
					if(CGV.modeGame==0 && m_lvNow+1>=CGV.anLevelMax[CGV.sysData.an[9]])
					{
						CGV._isBlendRight = false;
						CGV.SetFlagUiNext(200);
					}
					else
					{
						// Stores the next level and sets flagGameReStart so SetEnable rebuilds the
						// board through SetData.
						m_lvNow ++;
						CGV.sysData.an[0] = m_lvNow;
						CGV.flagGameReStart = true;
						SetEnable(true);
					}
				}
			
				if(m_flagMain == 100)
				{
					if(message==2)
					{
						int x,y,i;
						for(i=0;i<m_cData.cntBoxFinal;i++)
						{
							// Exact hit on a tray button is tried first.
							if(CGV.IsMouseDown(m_aBtnBox[i]))
							{
								m_nSelectBox = i; 
								break;
							}
						}
						
						if(i<m_cData.cntBoxFinal)
						{
							m_nSelectBox = i;
							m_ptBoxMove.set(-1, -1);
							m_aBtnBox[m_nSelectBox].SetEnable(false);
							m_ptTouchSpace.set(pt.x-m_aBtnBox[i].m_ptPos.x,pt.y-m_aBtnBox[i].m_ptPos.y);
							
						}
						else
						{
							// accept touches slightly outside a box
							x = m_spaceBtnBox/2 > 30 ? 30 : m_spaceBtnBox/2;
							// Tolerance is half the tray gap, capped at 30 pixels: a gap of 50
							// accepts touches up to 25 pixels outside a box.
							y = x;
							for(i=0;i<m_cData.cntBoxFinal;i++)
							{
								if(!m_aBtnBox[i].m_isActive) continue;
								if(m_aBtnBox[i].m_ptPos.x-x<=pt.x && pt.x <= m_aBtnBox[i].m_ptPos.x+m_spaceBox+x
								  &&m_aBtnBox[i].m_ptPos.y-y<=pt.y && pt.y <= m_aBtnBox[i].m_ptPos.y+m_spaceBox+y
								  )
								{
									m_nSelectBox = i; 
									m_ptBoxMove.set(-1, -1);
									m_aBtnBox[m_nSelectBox].SetEnable(false);
									m_ptTouchSpace.set(pt.x-m_aBtnBox[i].m_ptPos.x,pt.y-m_aBtnBox[i].m_ptPos.y);
									break;
								}
							}
							// A press that hits no box ends handling with nothing selected.
							if(i>=m_cData.cntBoxFinal) return;
						}
					}
					else if(message==1)
					{
						boolean isCheckInData = false;
						int x,y;
						
						// Moves the point to the centre of the held box: a grab offset of (10,15)
						// shifts it by (20,15).
						pt.x -= m_ptTouchSpace.x-m_spaceBox/2;
						pt.y -= m_ptTouchSpace.y-m_spaceBox/2;
						
						for(y=0;y<m_cData.hFinal;y++)
						{
							for(x=0;x<m_cData.wFinal;x++)
							{
								if(m_aaEffBox[y][x].m_ptPos.x<=pt.x && pt.x<=m_aaEffBox[y][x].m_ptPos.x+m_spaceBox
								  && m_aaEffBox[y][x].m_ptPos.y<=pt.y && pt.y<=m_aaEffBox[y][x].m_ptPos.y+m_spaceBox)
								{
									isCheckInData = true;
									// Over a filled or outside cell the previous target is kept;
									// only a point off every cell clears it below.
									if(m_aaData[y][x]==-1) m_ptBoxMove.set(x,y);
									break;
								}
							}
						}
						if(!isCheckInData) m_ptBoxMove.set(-1, -1);

						return;
					}
				}
			}
		}
	}


	/**
	 * Places the tray box idxBtn on cell (x,y) and grows it: the box writes its answer index into
	 * each cell it covers and schedules one animation per cell. Call with an empty target cell.
	 */
	public void PutBox(int idxBtn,int x,int y)
	{
		int idx = m_aIdxBoxToAnswer[idxBtn];
		
		m_aaData[y][x] = idx;
		m_aaEffBox[y][x].SetMove1(1, 0, 100, m_aBtnBox[idxBtn].m_aBmp[0], 0, 0, 0, 0); 
		m_aEffArrow[idxBtn].SetMove1(1, 0, 100, m_aPicArrow[idxBtn].m_bmpArea, m_aaEffBox[y][x].m_ptPos.x,m_aaEffBox[y][x].m_ptPos.y,m_aaEffBox[y][x].m_ptPos.x,m_aaEffBox[y][x].m_ptPos.y);
		
		// Field 2 of the answer row is the number of growth rays, 1 to 4; any other value leaves
		// cntGrow as given with no rays set up.
		cntGrow = m_cData.aaAnswer[idx][2];
		switch(m_cData.aaAnswer[idx][2])
		{
		case 1:
			aaGrow[0][0] = x;//position x
			aaGrow[0][1] = y;//position y
			aaGrow[0][2] = m_cData.aaAnswer[idx][3];//direct
			// Field 3 is the ray direction and field 4 its turn mode.
			aaGrow[0][3] = m_cData.aaAnswer[idx][4];
			break;
		case 2:
			aaGrow[0][0] = x;
			aaGrow[0][1] = y;
			aaGrow[1][0] = x;
			aaGrow[1][1] = y;
			// Field 3 selects a pair: 0-3 two neighbouring directions (up+left, left+down,
			// down+right, right+up) that stop when blocked, 4 up+down and 5 left+right with turn
			// modes from fields 4 and 5.
			switch(m_cData.aaAnswer[idx][3])
			{
			case 0:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 1;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 1:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 2;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 2:
				aaGrow[0][2] = 2;
				aaGrow[1][2] = 3;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 3:
				aaGrow[0][2] = 3;
				aaGrow[1][2] = 0;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 4:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 2;
				aaGrow[0][3] = m_cData.aaAnswer[idx][4];
				aaGrow[1][3] = m_cData.aaAnswer[idx][5];
				break;
			case 5:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 3;
				aaGrow[0][3] = m_cData.aaAnswer[idx][4];
				aaGrow[1][3] = m_cData.aaAnswer[idx][5];
				break;
			}
			break;
		case 3:
			for(int i=0;i<3;i++)
			{
				aaGrow[i][0] = x;
				aaGrow[i][1] = y;
				aaGrow[i][3] = 0;
			}
			// Three rays in every direction except one: case 0 sends right, up and left, leaving
			// out down.
			switch(m_cData.aaAnswer[idx][3])
			{
			case 0:
				aaGrow[0][2] = 3;
				aaGrow[1][2] = 0;
				aaGrow[2][2] = 1;
				break;
			case 1:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 1;
				aaGrow[2][2] = 2;
				break;
			case 2:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 2;
				aaGrow[2][2] = 3;
				break;
			case 3:
				aaGrow[0][2] = 2;
				aaGrow[1][2] = 3;
				aaGrow[2][2] = 0;
				break;
			}
			break;
		case 4:
			for(int i=0;i<4;i++)
			{
				aaGrow[i][0] = x;
				aaGrow[i][1] = y;
				aaGrow[i][2] = i;
				aaGrow[i][3] = 0;
			}
			break;
		}
		// No ray has turned yet.
		for(int i=0;i<cntGrow;i++)
		{
			aaGrow[i][4] = 0;	// bReflect:0|1
		}
		boolean isGrow = true;
		int	n;
		int	cntEff = 0;
		int timeGrow = 200;
		Bitmap bmpBox = m_aBtnBox[idxBtn].m_aBmp[0];
		// Each pass moves every live ray one cell, so rays grow in parallel and the loop ends once
		// every ray has stopped.
		while(cntGrow>0 && isGrow)
		{
			isGrow = false;
			boolean isEff = false;
			// Rays spawned during this pass are appended past n and start moving on the next pass.
			n = cntGrow;
			for(int i=0;i<n;i++)
			{
				// A ray with x = -1 has stopped.
				if(aaGrow[i][0]<0) continue;
				isGrow = true;
				switch(aaGrow[i][2])
				{
				case 0 :
					if(IsDataEmpty(aaGrow[i][0],aaGrow[i][1]-1))
					{
						aaGrow[i][1]--;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff*timeGrow/2, timeGrow, bmpBox, 0, 0, 0, 0,   0, 255, 0, 0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4]==1)
					{
						aaGrow[i][0] = -1;
					}
					else
					{
						// On the first block, turn mode 1 turns the ray one step (up to left), 2
						// turns it the other way (up to right), 3 does both by spawning a second
						// ray, and any other mode stops it.
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default :
							aaGrow[i][0] = -1;
							break;
						case 1 :
							aaGrow[i][2] = 1;
							break;
						case 2 :
							aaGrow[i][2] = 3;
							break;
						case 3 :
							aaGrow[i][2] = 1;
							aaGrow[i][3] = 1;
							// The spawned ray starts at the same cell, heads the opposite way and
							// is already marked as turned.
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 3;
							aaGrow[cntGrow][3] = 2;
							aaGrow[cntGrow][4] = 1;
							cntGrow++;
							break;
						}
					}
					break;
				case 1 :
					if(IsDataEmpty(aaGrow[i][0]-1,aaGrow[i][1]))
					{
						aaGrow[i][0]--;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff*timeGrow/2, timeGrow, bmpBox, 0, 0, 0, 0,   0, 255, 0, 0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4]==1)
					{
						aaGrow[i][0] = -1;
					}
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default :
							aaGrow[i][0] = -1;
							break;
						case 1 :
							aaGrow[i][2] = 2;
							break;
						case 2 :
							aaGrow[i][2] = 0;
							break;
						case 3 :
							aaGrow[i][2] = 2;
							aaGrow[i][3] = 1;
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 0;
							aaGrow[cntGrow][3] = 2;
							aaGrow[cntGrow][4] = 1;
							cntGrow++;
							break;
						}
					}
					break;
				case 2 :
					if(IsDataEmpty(aaGrow[i][0],aaGrow[i][1]+1))
					{
						aaGrow[i][1]++;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff*timeGrow/2, timeGrow, bmpBox, 0, 0, 0, 0,   0, 255, 0, 0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4]==1)
					{
						aaGrow[i][0] = -1;
					}
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default :
							aaGrow[i][0] = -1;
							break;
						case 1 :
							aaGrow[i][2] = 3;
							break;
						case 2 :
							aaGrow[i][2] = 1;
							break;
						case 3 :
							aaGrow[i][2] = 3;
							aaGrow[i][3] = 1;
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 1;
							aaGrow[cntGrow][3] = 2;
							aaGrow[cntGrow][4] = 1;
							cntGrow++;
							break;
						}
					}
					break;
				case 3 :
					if(IsDataEmpty(aaGrow[i][0]+1,aaGrow[i][1]))
					{
						aaGrow[i][0]++;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff*timeGrow/2, timeGrow, bmpBox, 0, 0, 0, 0,   0, 255, 0, 0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4]==1)
					{
						aaGrow[i][0] = -1;
					}
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default :
							aaGrow[i][0] = -1;
							break;
						case 1 :
							aaGrow[i][2] = 0;
							break;
						case 2 :
							aaGrow[i][2] = 2;
							break;
						case 3 :
							aaGrow[i][2] = 0;
							aaGrow[i][3] = 1;
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 2;
							aaGrow[cntGrow][3] = 2;
							aaGrow[cntGrow][4] = 1;
							cntGrow++;
							break;
						}
					}
					break;
				}
			}
			// Only passes that grew a cell add to the delay, so animations advance 100 ms per
			// pass.
			if(isEff)cntEff++;
		}
		// End time is the last animation's delay plus its length: 3 growing passes give
		// now+3*100+200 = now+500 ms, and a later value already pending is kept.
		if(cntEff>0 && m_timeEffectEnd<CGV._timeNow+cntEff*timeGrow/2+timeGrow)
		{
			m_timeEffectEnd = CGV._timeNow+cntEff*timeGrow/2+timeGrow;
		}
		// With no animation pending the board is checked at once; otherwise Timer checks it when
		// m_timeEffectEnd passes.
		if(m_timeEffectEnd==0)CheckFinish();
	}
	
	public boolean IsDataEmpty(int x,int y)
	{
		// Cells outside the generated size count as blocked, so rays stop at the board edge.
		if(x<0 || x>=m_cData.wFinal) return false;
		if(y<0 || y>=m_cData.hFinal) return false;
		return m_aaData[y][x]==-1;
	}
	public void OnBack()
	{
		super.OnBack();
		if(CGV.modeGame==0)CGV.SetFlagUiNext(200);
		else CGV.SetFlagUiNext(1);
	}

	/**
	 * When flagGameReStart is set, consumes it and, on enabling, loads the level and reached level
	 * from sysData, sets the title and rebuilds the board before the base class is enabled.
	 */
	public void SetEnable(boolean isEnable)
	{
		if(CGV.flagGameReStart)
		{
			CGV.flagGameReStart = false;
			if(isEnable)
			{
				CGV.m_isFirstPlayOver = true;
				m_lvNow = CGV.sysData.an[0];
				m_lvGet = CGV.sysData.an[CGV.sysData.an[9]+1];
				m_picTitle.SetBmp(m_anTitle[CGV.sysData.an[9]]);
				if(CGV.modeGame==0)
				{
					// Level mode shows level/total, e.g. "005/100"; otherwise level 12 reads
					// "0000013".
					m_txtTitle.SetText(String.format("%03d/%03d",m_lvNow+1,CGV.anLevelMax[CGV.sysData.an[9]]));
				}
				else
				{
					m_txtTitle.SetText(String.format("%07d",m_lvNow+1));
				}
				SetData();
			}
		}		

		super.SetEnable(isEnable);
	}

	/**
	 * Renders the playable shape into m_bmpHole: each playable cell is cut into a 3x3 grid of
	 * pieces, and each piece's tile depends on which neighbours are playable, so shared borders
	 * blend into one outline.
	 */
	public void DrawHole()
	{
		int     x,y;
		int[]   adj = new int[4];
		// Piece size is one third of a cell, 20 pixels.
		int     off = m_spaceBox/3;
		ImageHW.FillBmp(m_bmpHole, 0);
		// A fresh buffer holding the cleared bitmap's pixels; copyPixelsToBuffer leaves its
		// position at the end, hence the rewind.
		m_aIntBuf[14] = IntBuffer.allocate(_wRowBytes4Dst*_hHoleDst);
		m_bmpHole.copyPixelsToBuffer(m_aIntBuf[14]);
		m_aIntBuf[14].rewind();
		
		for(y=0;y<m_cData.hFinal;y++)
		{
			for(x=0;x<m_cData.wFinal;x++)
			{
				if(m_cData.aaData[y][x]==-1)continue;
				
				// neighbours: 0=up,1=left,2=down,3=right
				adj[0] = y<1 || m_cData.aaData[y-1][x]==-1 ? 0 : 1;
				adj[1] = x<1 || m_cData.aaData[y][x-1]==-1 ? 0 : 1;
				adj[2] = y+1>=m_cData.hFinal || m_cData.aaData[y+1][x]==-1 ? 0 : 1;
				adj[3] = x+1>=m_cData.wFinal || m_cData.aaData[y][x+1]==-1 ? 0 : 1;
				
				// Top-left piece by up and left neighbours: neither gives outer corner 7, left
				// only top edge 8, up only left edge 4, both the inner corner 10 when the diagonal
				// is outside, else fill 5.
				switch(0+adj[0]*2+adj[1]*1)
				{
				case 0:DrawHole(m_aIntBuf[7],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*0);break;
				case 1:DrawHole(m_aIntBuf[8],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*0);break;
				case 2:DrawHole(m_aIntBuf[4],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*0);break;
				case 3:
					// Both neighbours present implies x and y are at least 1, so the diagonal read
					// stays in range.
					if(m_cData.aaData[y-1][x-1]==-1)DrawHole(m_aIntBuf[10],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*0);
					else DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*0);
					break;
				}
				switch(adj[0])
				{
				case 0:DrawHole(m_aIntBuf[8],m_aIntBuf[14],m_spaceBox*x+off*1, m_spaceBox*y+off*0);break;
				case 1:DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*1, m_spaceBox*y+off*0);break;
				}

				switch(0+adj[0]*2+adj[3]*1)
				{
				case 0:DrawHole(m_aIntBuf[9],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*0);break;
				case 1:DrawHole(m_aIntBuf[8],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*0);break;
				case 2:DrawHole(m_aIntBuf[6],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*0);break;
				case 3:
					if(m_cData.aaData[y-1][x+1]==-1)DrawHole(m_aIntBuf[13],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*0);
					else DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*0);
					break;
				}
				
				switch(adj[1])
				{
				case 0:DrawHole(m_aIntBuf[4],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*1);break;
				case 1:DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*1);break;
				}
				
				// The centre piece is always plain fill.
				DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*1, m_spaceBox*y+off*1);
				
				switch(adj[3])
				{
				case 0:DrawHole(m_aIntBuf[6],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*1);break;
				case 1:DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*1);break;
				}

				switch(0+adj[2]*2+adj[1]*1)
				{
				case 0:DrawHole(m_aIntBuf[1],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*2);break;
				case 1:DrawHole(m_aIntBuf[2],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*2);break;
				case 2:DrawHole(m_aIntBuf[4],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*2);break;
				case 3:
					if(m_cData.aaData[y+1][x-1]==-1)DrawHole(m_aIntBuf[11],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*2);
					else DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*0, m_spaceBox*y+off*2);
					break;
				}
	
				switch(adj[2])
				{
				case 0:DrawHole(m_aIntBuf[2],m_aIntBuf[14],m_spaceBox*x+off*1, m_spaceBox*y+off*2);break;
				case 1:DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*1, m_spaceBox*y+off*2);break;
				}

				switch(0+adj[2]*2+adj[3]*1)
				{
				case 0:DrawHole(m_aIntBuf[3],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*2);break;
				case 1:DrawHole(m_aIntBuf[2],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*2);break;
				case 2:DrawHole(m_aIntBuf[6],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*2);break;
				case 3:
					if(m_cData.aaData[y+1][x+1]==-1)DrawHole(m_aIntBuf[12],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*2);
					else DrawHole(m_aIntBuf[5],m_aIntBuf[14],m_spaceBox*x+off*2, m_spaceBox*y+off*2);
					break;
				}
			}
		}
		// Rewinding is needed so the copy back reads from the first pixel.
		m_aIntBuf[14].rewind();
		m_bmpHole.copyPixelsFromBuffer(m_aIntBuf[14]);
	}

	// alpha-blends one hole tile onto the destination buffer at (px,py)
	public void DrawHole(IntBuffer bufSrc,IntBuffer bufDst,int px,int py)
	{
		int ys,ye,xs,xe,ns,nd,as,ad,wSrc,wDst,wRowBytes4Src,wRowBytes4Dst,hSrc,hDst ;
		int[] s,d;
		
		wSrc = _wHoleSrc;
		wDst = _wHoleDst;
		wRowBytes4Src = _wRowBytes4Src;
		wRowBytes4Dst = _wRowBytes4Dst;
		hSrc = _hHoleSrc;
		hDst = _hHoleDst;
		
		s = bufSrc.array();
		d = bufDst.array();
		
		// Clips at the right and bottom edges only: a tile at py = hDst-10 copies just 10 rows; px
		// and py are assumed non-negative.
		if(hSrc<hDst-py)ye = hSrc;
		else ye = hDst-py;
		
		if(wSrc<wDst-px)xe = wSrc;
		else xe = wDst-px;
		
		for(ys=0;ys<ye;ys++)
		{
			for(xs=0;xs<xe;xs++)
			{
				ns = s[ys*wRowBytes4Src+xs];
				nd = d[(py+ys)*wRowBytes4Dst+px+xs];
				as = ns>>>24;
				ad = nd>>>24;
				// Result alpha is the larger of the two, and each colour is the source weighted by
				// its alpha over the destination: as=128, source 200, destination 100 gives
				// (100*127+200*128)>>8 = 149.
				d[(py+ys)*wRowBytes4Dst+px+xs] =  
						 ((as>=ad ? as : ad)<<24)
						 							|(((((nd>>>16)&0xFF)*(255-as)+((ns>>>16)&0xFF)*as)>>8)<<16)
						 							|(((((nd>>>8)&0xFF)*(255-as)+((ns>>>8)&0xFF)*as)>>8)<<8)
						 							|((((nd&0xFF)*(255-as)+((ns)&0xFF)*as)>>8));
			}	
		}
		// Leaves the destination at position 0 for the next copy.
		bufDst.rewind();
	}
}
