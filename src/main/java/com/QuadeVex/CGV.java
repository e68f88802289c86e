package com.QuadeVex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Random;

/**
 * Globals shared by the screens: the game canvas and clocks, the saved data, the screen registry
 * with its pending change, and the touch message being handled.
 */
public class CGV
{
	static final int wGame = 480;
	static final int hGame = 800;
	static final int timeBlend = 300;

	static Canvas cv = null;
	static long _timeSys = 0;
	static long _timeNow = 0;
	static boolean m_isPause = false;

	static CSysData sysData = new CSysData();
	static boolean isNeedSaveData = false;
	static SharedPreferences m_pref = null;

	static int[] anLevelMax = {90, 90, 90, 90, 90};
	static int modeGame = 0;
	static boolean flagGameReStart = false;
	static boolean m_isFirstPlayOver = false;
	static boolean _isBlendRight = true;

	static HashMap<Integer, CUiBase> m_mapUi = new HashMap<Integer, CUiBase>();
	static CUiBase m_uiNow = null;
	static int m_idUiNext = -1;
	static long m_timeBlendStart = 0;

	static int m_message = 0;
	static CUiBase m_uiDown = null;
	static CUiBase m_uiUp = null;

	static Random m_rand = new Random();

	/**
	 * an[0] current level, an[1..6] progress of modes 0..5, an[9] the mode.
	 */
	static class CSysData
	{
		int[] an = new int[10];
	}

	/**
	 * Starts a new run of the app: clears the screens, flags and clocks, and reads the saved data.
	 */
	public static void Init(Context context)
	{
		m_mapUi.clear();
		m_uiNow = null;
		m_idUiNext = -1;
		m_uiDown = null;
		modeGame = 0;
		flagGameReStart = false;
		m_isFirstPlayOver = false;
		_isBlendRight = true;
		_timeSys = 0;
		_timeNow = 0;
		m_isPause = false;
		isNeedSaveData = false;

		m_pref = context.getSharedPreferences("sys", Context.MODE_PRIVATE);
		sysData = new CSysData();
		for(int i = 0; i < sysData.an.length; i++)
		{
			sysData.an[i] = m_pref.getInt("an" + i, 0);
		}
	}

	public static void SaveSys()
	{
		if(isNeedSaveData == false || m_pref == null)
		{
			return;
		}
		isNeedSaveData = false;
		SharedPreferences.Editor editor = m_pref.edit();
		for(int i = 0; i < sysData.an.length; i++)
		{
			editor.putInt("an" + i, sysData.an[i]);
		}
		editor.apply();
	}

	public static void SetFalgGameData(int id, CUiBase ui, boolean isHide)
	{
		m_mapUi.put(id, ui);
		if(isHide == true)
		{
			ui.m_isShow = false;
			ui.m_isActive = false;
		}
	}

	public static void SetFlagUiNext(int id)
	{
		m_idUiNext = id;
	}

	public static boolean IsMouseDown(CUiBase ui)
	{
		return m_message == 2 && m_uiDown == ui;
	}

	public static boolean IsMouseUp(CUiBase ui)
	{
		return m_message == -1 && m_uiUp == ui;
	}

	public static int Rand(int n)
	{
		return m_rand.nextInt(n);
	}

	/**
	 * Brings both clocks to now; _timeNow stands still while paused.
	 */
	public static void SetTime()
	{
		long time = SystemClock.uptimeMillis();
		if(m_isPause == false)
		{
			_timeNow += time - _timeSys;
		}
		_timeSys = time;
	}

	public static void SetPause(boolean isPause)
	{
		SetTime();
		m_isPause = isPause;
	}

	/**
	 * One frame on the game canvas: clocks, the pending screen change, then the current screen,
	 * sliding in over timeBlend from the right or the left.
	 */
	public static void OnFrame(Canvas canvas)
	{
		SetTime();
		cv = canvas;
		CUiBase ui = m_mapUi.get(m_idUiNext);
		m_idUiNext = -1;
		if(ui != null)
		{
			if(m_uiNow != null)
			{
				m_uiNow.SetEnable(false);
			}
			ui.SetEnable(true);
			m_uiNow = ui;
			m_timeBlendStart = _timeSys;
		}
		if(m_uiNow != null)
		{
			long time = _timeSys - m_timeBlendStart;
			int x = time >= timeBlend ? 0 : (int)(wGame * (timeBlend - time) / timeBlend);
			m_uiNow.OnPaint(new Point(_isBlendRight == true ? x : -x, 0));
		}
	}

	/**
	 * Hands a touch in game coordinates to the current screen: 2 press, 1 move, -1 release.
	 */
	public static void OnMessage(int message, int x, int y)
	{
		if(m_uiNow == null)
		{
			return;
		}
		m_message = message;
		m_uiUp = null;
		if(message == 2)
		{
			m_uiDown = null;
		}
		m_uiNow.OnMessage(new Point(x, y), message, 0, 0);
		if(message == -1)
		{
			m_uiDown = null;
		}
		m_message = 0;
	}

	/**
	 * Returns false when the current screen asks for no other screen.
	 */
	public static boolean OnBack()
	{
		if(m_uiNow == null)
		{
			return false;
		}
		m_idUiNext = -1;
		m_uiNow.OnBack();
		return m_idUiNext != -1;
	}
}
