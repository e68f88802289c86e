package com.QuadeVex;

/**
 * A picture from a drawable id; -1 shows none.
 */
public class CUiPic extends CUiBase
{
	public CUiPic(int id)
	{
		SetBmp(id);
	}

	public void SetBmp(int id)
	{
		m_bmpArea = ImageHW.GetBmp(id);
	}

	public int GetWidth()
	{
		return m_bmpArea == null ? 0 : m_bmpArea.getWidth();
	}

	public int GetHeight()
	{
		return m_bmpArea == null ? 0 : m_bmpArea.getHeight();
	}
}
