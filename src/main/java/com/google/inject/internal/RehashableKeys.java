package com.google.inject.internal;

import com.google.inject.Key;

public interface RehashableKeys 
{
	/** 
	 * Instances are responsible for rehashing keys and updating all  
	 * representations of the keys held by the instance. 
	 */
	void rehashKeys();

	public static class Keys 
	{
		public static boolean needsRehashing(Key<?> key) 
		{
			if (!key.hasAttributes()) 
				return false;
			else 
			{
				// Type hash times 31 plus annotation hash; a key whose hashCode differs needs
				// rehashing.
				int hashCode = key.getTypeLiteral().hashCode() * 31 + key.getAnnotation().hashCode();
				return key.hashCode() != hashCode;
			}
		}

		public static <T> Key<T> rehash(Key<T> key) 
		{
			// Key.get builds a new key from the same type and annotation.
			if (key.hasAttributes())
				return Key.get(key.getTypeLiteral(), key.getAnnotation());
			else 
				return key;
		}

		private Keys() 
		{
		}
	}
}
