package io.vov.vitamio;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Vitamio's stream metadata, which no registry serves: the values the stand-in
 * player knows of its source, by key.
 */
public class Metadata {
	private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

	void put(int key, int value) {
		values.put(key, value);
	}

	public int getInt(int key) {
		Integer value = values.get(key);
		return value == null ? 0 : value;
	}
}
