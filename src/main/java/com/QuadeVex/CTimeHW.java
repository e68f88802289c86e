/*
 * Measures elapsed milliseconds against CGV._timeNow, or against CGV._timeSys when m_isNoPause is
 * set, from a start time recorded by Set or SetRunTime. Get then applies the mode's looping or
 * clamping to that value.
 */
package com.QuadeVex;

public class CTimeHW
{
    int m_timeCount;
    long m_timeStart;
    int m_mode = 0;
    boolean m_isNoPause = false;

    public CTimeHW()
    {
        Set(0, Integer.MAX_VALUE);
    }

    public CTimeHW(int mode, int timeCount)
    {
        Set(mode, timeCount);
    }

    public void Set(int mode, int timeCount)
    {
        m_mode = mode;

        // Set m_isNoPause before calling Set, because the start time is read from the clock that
        // flag selects.
        m_timeStart = (m_isNoPause == true) ? CGV._timeSys : CGV._timeNow;
        m_timeCount = timeCount;
    }

    public void Set()
    {
        Set(m_mode, m_timeCount);
    }

    public int Get()
    {
        long timeNow = (m_isNoPause == true) ? CGV._timeSys : CGV._timeNow;
        // A zero start time means the first call to Get starts the timer.
        if (m_timeStart == 0)
        {
            m_timeStart = timeNow;
        }

        long r = timeNow - m_timeStart;

        switch (m_mode)
        {
            case 1: //ループする
            	// Mode 1 with a count of 1000: after starting at 5000, a read at 6200 returns 0
            	// and restarts the timer from 6200.
            	if (r >= this.m_timeCount)
                {
                    r = 0;
                    this.m_timeStart = timeNow;
                }
                break;
            case 2:
            	if (r >= this.m_timeCount)
                {
                    r = this.m_timeCount;
                    this.m_timeStart = timeNow;
                }
                break;
            default:    // 上記以外
                if (this.m_timeCount > 0)
                {
                    if (r > this.m_timeCount)
                    {
                        r = this.m_timeCount;
                    }
                }
                break;
        }
        return (int)r;
    }

    public int GetSetTime()
    {
        return (this.m_timeCount >= 1 ? this.m_timeCount : -1);
    }

    public void SetRunTime(int time)
    {
        this.m_timeStart = (m_isNoPause == true ? CGV._timeSys : CGV._timeNow) - time;
    }
}
