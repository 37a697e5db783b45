/*
 * Holds session results that Jackson maps from the JSON keys "XmlData" and "TimeDelta", with plain
 * getters, setters and a text dump of both values.
 */
package com.gartenex.android.core.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionResults {
	@JsonProperty("XmlData")
	private String	mXmlData		= "";
	@JsonProperty("TimeDelta")
	private int mCreationTimeDelta;

	public String getXmlData()
	{
		return mXmlData;
	}

	public void setXmlData(String xmlData)
	{
		mXmlData = xmlData;
	}
	
	public int getCreationTimeDelta()
	{
		return mCreationTimeDelta;
	}

	public void setCreationTimeDelta(int creationTimeDelta)
	{
		mCreationTimeDelta = creationTimeDelta;
	}

	@Override
	public String toString()
	{
		// With XmlData "<a/>" and delta 5 this yields "XMLDATA:\n<a/>TimeDelta:\n5", since no line
		// break follows the XML data.
		String res = "" + "XMLDATA:\n" + mXmlData;
		res += "TimeDelta:\n" + mCreationTimeDelta;
		return res;

	}
}
