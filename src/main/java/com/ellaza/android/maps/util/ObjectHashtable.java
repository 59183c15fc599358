/*
 * Chained hash table keyed only by String hashCode. Entries keep the hash but not the key, and
 * every value stored is null, so put and remove return null and two keys with the same hashCode
 * count as one entry. put adds an entry when the hash is absent, growing the table first when
 * count has reached threshold.
 */
package com.ellaza.android.maps.util;

public class ObjectHashtable {
	private float loadFactor;

	private transient int count;

	private transient Entry[] table;

	private int threshold;

	public ObjectHashtable() {
		this(20, 0.75F);
	}

	/**
	 * The arguments are ignored: capacity is 20, load factor 0.75 and threshold 15.
	 */
	private ObjectHashtable(int initialCapacity, float factor) {
		loadFactor = 0.75F;
		table = new Entry[20];
		threshold = 15;
	}

	public final Object put(String key, Object value) {
		Object oldValue = null;
		Entry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7fffffff) % tab.length;
		Entry entry = tab[index];
		while (entry != null) {
			if (entry.hash == hash) {
				oldValue = entry.value;
				entry.value = null;
				return oldValue;
			}
			entry = entry.next;
		}
		if (count >= threshold) {
			int oldCapacity = table.length;
			Entry oldTable[] = table;
			// Capacity becomes 2n + 1, e.g. 20 to 41 with threshold 30; moved entries are linked
			// at the head of their new chains.
			int newCapacity = (oldCapacity << 1) + 1;
			Entry newTable[] = new Entry[newCapacity];
			threshold = (int) ((float) newCapacity * loadFactor);
			table = newTable;
			for (int bucket = oldCapacity - 1; bucket >= 0; bucket--) {
				Entry next;
				for (Entry current = oldTable[bucket]; current != null; current = next) {
					next = current.next;
					int newIndex = (current.hash & 0x7fffffff) % newCapacity;
					current.next = newTable[newIndex];
					newTable[newIndex] = current;
				}
			}
			tab = table;
			// The bucket is recomputed because the new capacity changes the modulus.
			index = (hash & 0x7fffffff) % tab.length;
		}
		tab[index] = new Entry(hash, key, null, tab[index]);
		count++;
		return oldValue;
	}

	public final Object remove(String key) {
		Object oldValue = null;
		Entry tab[] = table;
		int hash = key.hashCode();
		int index = (0x7fffffff & hash) % tab.length;
		Entry entry = tab[index];
		Entry prev = null;
		while (entry != null) {
			if (entry.hash == hash) {
				if (prev != null) {
					prev.next = entry.next;
				} else {
					tab[index] = entry.next;
				}
				count--;
				oldValue = entry.value;
				entry.value = null;
				return oldValue;
			}
			prev = entry;
			entry = entry.next;
		}
		return oldValue;
	}

	/**
	 * Empties every bucket from the last one down; capacity and threshold stay as grown.
	 */
	public final synchronized void clear() {
		Entry tab[] = table;
		int i = tab.length;
		do {
			int tmp = --i;
			if (tmp < 0) {
				break;
			}
			tab[i] = null;
		} while (true);
		count = 0;
	}

	private static class Entry {
		int hash;
		Object value;
		Entry next;

		protected Entry(int hash, String key, Object value, Entry next) {
			this.hash = hash;
			this.value = value;
			this.next = next;
		}
	}
}
