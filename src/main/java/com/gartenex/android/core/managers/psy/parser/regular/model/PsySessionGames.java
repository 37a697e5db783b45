/*
 * Holds the session's games in a map keyed by string, which callers fill through the map returned
 * by getGames.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PsySessionGames 
{	
	private Map<String, PsyGame> mGames;
	
	public PsySessionGames()
	{
		mGames = new HashMap<String, PsyGame>();
	}
	
	public Map<String, PsyGame> getGames()
	{
		return mGames;
	}
	
	/**
	 * Prints only the values, each under GAME:, and leaves the keys out. Because the map is a
	 * HashMap, the print order is not tied to insertion order.
	 */
	@Override
	public String toString()
	{
		String sessionGames = "";
		
		Iterator<PsyGame> iterator = mGames.values().iterator();
		PsyGame psyGame;
		
		while(iterator.hasNext())
		{
			psyGame = iterator.next();
			
			sessionGames += "GAME:\n";
			sessionGames += psyGame.toString();		
		}
		
		return sessionGames;
	}
}
