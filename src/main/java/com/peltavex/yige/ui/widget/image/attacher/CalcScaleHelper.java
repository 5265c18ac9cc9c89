/*
 * Keeps the last five scale factors in a sliding window that starts as all 1s, and returns their
 * mean so pinch zoom changes gradually.
 */
package com.peltavex.yige.ui.widget.image.attacher;

import java.util.ArrayList;

class CalcScaleHelper
{

	public ArrayList<Float> scales = new ArrayList<Float>();
	public int length = 5;

	public CalcScaleHelper()
	{
		initScales();
	}

	public void initScales()
	{
		scales = new ArrayList<Float>();
		for (int i = 0; i < length; i++)
		{
			scales.add(1f);
		}
	}

	public float add(float f)
	{
		scales.remove(0);
		scales.add(f);
		// From all 1s, add(1.5) returns (4 + 1.5) / 5 = 1.1.
		return getAverage();
	}

	public float getAverage()
	{
		float all = 0;
		for (int i = 0; i < length; i++)
		{
			all += scales.get(i);
		}
		return all / length;
	}
}
