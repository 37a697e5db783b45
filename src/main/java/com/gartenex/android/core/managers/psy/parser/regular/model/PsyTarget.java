/*
 * Holds one target's num and key as ints. PsyBlock stores targets in its target map and prints
 * each one through this toString as two lines.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

public class PsyTarget
{
	private int mNum;
	private int mKey;
	
	public void setNum(int num)
	{
		mNum = num;
	}
	
	public int getNum()
	{
		return mNum;
	}
	
	public void setKey(int key)
	{
		mKey = key;
	}
	
	public int getKey()
	{
		return mKey;
	}

	@Override
	public String toString()
	{
		String target = "";
		
		target += "num: " + mNum;
		target += "\nkey: " + mKey;
		
		return target;
	}
}
