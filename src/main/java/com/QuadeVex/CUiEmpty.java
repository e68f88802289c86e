package com.QuadeVex;

/**
 * An empty node of a given size.
 */
public class CUiEmpty extends CUiBase
{
	int m_wArea;
	int m_hArea;

	public CUiEmpty(int w, int h)
	{
		m_wArea = w;
		m_hArea = h;
	}
}
