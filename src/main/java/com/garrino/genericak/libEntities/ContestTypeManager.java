/*
 * Keeps one registry of contest types keyed by name, plus a default type, and every field is
 * static, so all instances and the static getters share the same data. The instance methods
 * addContestType and setDefaultContestType write into that shared state. Lookups work either by
 * name against the map or by position against a fresh list copied from it, and in both cases order
 * is the order in which names were first added.
 */
package com.garrino.genericak.libEntities;

import com.garrino.genericak.model.ContestType;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContestTypeManager
{
	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 										Fields

	 ******************************************************************************************
	 ******************************************************************************************
	 */


	static ContestType defaultContestType = ContestType.defaultContestType;
	/**
	 * Starts empty with capacity 0. Keys come from ContestType.getName(), so two types with the
	 * same name cannot both be stored.
	 */
	static LinkedHashMap<String, ContestType> allContestTypes = new LinkedHashMap<>(0);

	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 									Static getters and setters

	 ******************************************************************************************
	 ******************************************************************************************
	 */

    public static ContestType getDefaultContestType()
	{
		return defaultContestType;
	}
	/**
	 * Although this is an instance setter, it assigns the static field, so the new default is seen
	 * by every caller of getDefaultContestType.
	 */
	public void setDefaultContestType(ContestType defaultContestType) { this.defaultContestType = defaultContestType; }

	public static ArrayList<ContestType> getAllContestTypes()
	{
		// Builds a new list sized to the current count on each call, so changing the returned list
		// never touches the registry, and types added later do not appear in it.
		ArrayList<ContestType> result = new ArrayList<>(allContestTypes.size());
		for (ContestType contestType : allContestTypes.values())
		{
			result.add(contestType);
		}

		return result;
	}

	public static ContestType getContestType(int position)
	{
		// With three types registered, positions 0 to 2 return them in insertion order and
		// position 3 returns null. Each call copies the whole map first.
		return position < allContestTypes.size() ? getAllContestTypes().get(position) : null;
	}

	/**
	 * Returns null when no type was added under that name.
	 */
	public static ContestType getContestType(String stringName) { return allContestTypes.get(stringName); }

	/*
	 ******************************************************************************************
	 ******************************************************************************************

	 									Non static getters and setters

	 ******************************************************************************************
	 ******************************************************************************************
	 */

	public void addContestType(ContestType contestType)
	{
		// Adding a type whose name is already present replaces the stored value but keeps its
		// original position, because LinkedHashMap keeps the first insertion order for a key.
		allContestTypes.put(contestType.getName(), contestType);
	}
}
