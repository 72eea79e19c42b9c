package com.obvezo.entityanalytics.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A class used to generate non-duplicate names within a group of name strings.
 * 
 */
public class NonDuplicateNameGenerator
{
	private Map<String, Integer> existedNames = new HashMap<String, Integer>();

	/**
	 * Return a non-duplicate name within group from current name.
	 * @param currentName the current name
	 * @return non-duplicate name
	 */
	public String getNonDuplicateName(String currentName)
	{
		// The first use of a name returns it unchanged, and repeats get a counter suffix: "a",
		// "a", "a" give "a", "a_1", "a_2". Each generated name is registered as well, and a
		// suffix already registered is skipped.
		String newName = currentName;
		if (existedNames.keySet().contains(currentName))
		{
			int postfix = existedNames.get(currentName);
			do
			{
				postfix++;
				newName = currentName + '_' + postfix;
			}
			while (existedNames.containsKey(newName));
			existedNames.put(currentName, postfix);
		}
		existedNames.put(newName, 0);
		return newName;
	}

	/**
	 * Reset all known names.
	 */
	public void reset()
	{
		existedNames.clear();
	}
}
