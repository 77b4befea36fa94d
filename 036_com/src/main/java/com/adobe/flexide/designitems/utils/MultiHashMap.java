package com.adobe.flexide.designitems.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides a way to store a map between a key and multiple values.
 * @param <K> The type of the object used as keys within this map.
 * @param <V> The type of the object stored as value in this map.
 */
public class MultiHashMap<K, V>
{
    /**
     * The HashMap that will contain values for this MultiHashMap. The values of
     * the hashmap are ArrayLists of V objects.
     */
    private HashMap<K, ArrayList<V>> myMap;
    
    /**
     * Create a MultiHashMap with a default capacity (16) and load factor (.75).
     */
    public MultiHashMap()
    {
        myMap = new HashMap<K, ArrayList<V>>();
    }
    
    /**
     * Constructs an empty MultiHashMap with the specified initial capacity and
     * the default load factor (0.75).
     * @param initialCapacity The initial capacity.
     */
    public MultiHashMap(final int initialCapacity)
    {
        myMap = new HashMap<K, ArrayList<V>>(initialCapacity);
    }
    
    /**
     * Constructs an empty MultiHashMap with the specified initial capacity and
     * load factor.
     * @param initialCapacity The initial capacity.
     * @param loadFactor The load factor.
     */
    public MultiHashMap(final int initialCapacity, final float loadFactor)
    {
        myMap = new HashMap<K, ArrayList<V>>(initialCapacity, loadFactor);
    }
    
    /**
     * Removes all mappings from this map.
     */
    public void clear()
    {
    	// Empties each value list before the map itself is cleared. A collection handed out
    	// earlier by get() or values(key) is the live list, so it also becomes empty instead of
    	// keeping stale values.
    	for(K key : myMap.keySet())
    	{
            this.get(key).clear();
    	}
        myMap.clear();
    }
    
    /**
     * The cast of ArrayList.clone() back to ArrayList<V> is unchecked because of generic erasure.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object clone()
    {
        // The copy is sized to the current key count. It is built directly rather than through
        // super.clone(), and the class does not implement Cloneable.
        MultiHashMap<K, V> theClone =
            new MultiHashMap<K, V>(this.myMap.size());
        for(K key : this.myMap.keySet())
        {
            // Each value list is copied, so adding or removing values in the clone leaves this map
            // alone. The value objects themselves are shared, so the copy is shallow.
            theClone.myMap.put(key, (ArrayList<V>)this.myMap.get(key).clone());
        }
        return theClone;
    }
    
    /**
     * Returns true if this map maps one or more keys to the value.
     * @param value The value to search
     * @return True if this map maps one or more keys to the value.
     * @see #containsValue(Object, Object)
     */
    public boolean containsValue(V value)
    {
        for(K key : this.myMap.keySet())
        {
            if(this.containsValue(key, value))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true if this map maps the given key to the given value.
     * @param key The key to search.
     * @param value The value to search.
     * @return True if this map maps the given key to the given value.
     */
    public boolean containsValue(K key, V value)
    {
        Collection<V> entry = this.get(key);
        if(entry == null)
        {
            return false;
        }
        for(V item : entry)
        {
            // Calls equals on the stored item, so a null value stored through put() throws a
            // NullPointerException here. Searching for a null value against non-null items just
            // returns false.
            if(item.equals(value))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the value to which the specified key is mapped, or null if this
     * map contains no mapping for the key.
     * @param key The key whose associated value is to be returned.
     * @return The associated value, or null if the key has no mapping.
     */
    public Collection<V> get(K key)
    {
        // Returns the live list, not a copy, so callers can change this map through it. Emptying
        // it leaves a key with an empty list, which remove(K, V) would otherwise never leave
        // behind.
        return this.myMap.get(key);
    }
    
    /**
     * Returns true if this map contains no key-value mappings.
     * @return True if this map contains no key-value mappings.
     */
    public boolean isEmpty()
    {
        return this.myMap.isEmpty();
    }
    
    /**
     * Returns the number of keys stored in this MultiHashMap.
     * @return How many keys are stored in this MultiHashMap.
     */
    public int keyCount()
    {
        return this.myMap.size();
    }
    
    /**
     * Returns the key set of the underlying HashMap.
     * @return The key set of the underlying HashMap.
     */
    public Set<K> keySet()
    {
        return this.myMap.keySet();
    }
    
    /**
     * Associates the given key to the given value.
     * @param key The key to map.
     * @param value The value to map to the key.
     * @return The value that was just added to the list of values this map
     * contains for the given key.
     */
    public V put(K key, V value)
    {
        ArrayList<V> entry = this.myMap.get(key);
        if(entry == null)
        {
            entry = new ArrayList<V>();
            this.myMap.put(key, entry);
        }
        // Duplicates are allowed. Putting the same value twice gives valueCount(key) == 2 and
        // needs two remove(key, value) calls to undo.
        entry.add(value);
        // Returns the argument itself, whether or not the key already existed.
        return value;
    }
    
    /**
     * Removes ALL values associated with the given key.
     * @param key The key of which to remove all mappings.
     * @return The values removed for the given key.
     */
    public Collection<V> remove(K key)
    {
        return this.myMap.remove(key);
    }
    
    /**
     * Removes a value from the list of values mapped to the given key.
     * @param key The key to which this value is associated.
     * @param value The value to disassociate from the given key.
     * @return The value that was just removed, or null if the mapping did not
     * exist in this map.
     */
    public V remove(K key, V value)
    {
        V removedValue = null;
        Collection<V> entry = this.get(key);
        if(entry != null)
        {
            // Collection.remove drops only the first equal element. For a list [B, B], one call
            // leaves [B].
            if(entry.remove(value))
            {
                removedValue = value;
                // Dropping the key once its list is empty keeps get() returning null instead of an
                // empty list, and keeps keyCount() and isEmpty() accurate.
                if(entry.size() == 0)
                {
                    // Remove the empty list too
                    this.myMap.remove(key);
                }
            }
        }
        return removedValue;
    }
    
    /**
     * Returns the total count of values in this map. For example, for this
     * mapping: (A, List(B, C, D)), "valueCount" would return 3.
     * @return The total count of values in this map.
     */
    public int valueCount()
    {
        int count = 0;
        for(K key : this.myMap.keySet())
        {
            count += this.valueCount(key);
        }
        return count;
    }
    
    /**
     * The method is similar to the one above, but it returns the number of
     * values mapped to the given key. For example, for this mapping:
     * (A, List(B, C, D)), "valueCount(A)" would return 3.
     * @param key The key whose values to count.
     * @return The number of values mapped to the given key.
     */
    public int valueCount(K key)
    {
        Collection<V> entry = this.get(key);
        // An absent key counts as 0, so the sum in valueCount() needs no null check.
        return (entry == null) ? 0 : entry.size();
    }
    
    /**
     * Returns all the values mapped to the given key. This method will return a
     * Collection that is backed by the underlying map. For this mapping:
     * (A, List(B, C, D), the result of "values(A)" would be List(B, C, D).
     * Any changes to the collection returned will affect the entire MultiHashMap.
     * If the key is not present in the map, the underlying Collection will be
     * null.
     * @param key The key whose values to return.
     * @return All the values mapped to the given key.
     */
    public Collection<V> values(K key)
    {
        // Same as get(): a live view that is null for an absent key. Callers must check for null
        // before iterating.
        return this.myMap.get(key);
    }
    
    /**
     * Returns a list of all the values in this map. This method is useful if we
     * wish to iterate on all the values of a map. For this mapping:
     * (A, List(B, C, D)), the result of "values()" would be List(B, C, D).
     * Changing the returned collection will NOT affect the entire MultiHashMap.
     * @return All the values of this map in a list.
     */
    public Collection<V> values()
    {
        // A new list, so changes to the result do not reach this map. Values are grouped by key,
        // but the key order follows HashMap iteration and is not specified.
        ArrayList<V> allValues = new ArrayList<V>();
        for(K key : this.myMap.keySet())
        {
            // addAll on a null list would throw. This is safe here only because every key in the
            // key set maps to a non-null list.
            allValues.addAll(this.get(key));
        }
        return allValues;
    }
}
