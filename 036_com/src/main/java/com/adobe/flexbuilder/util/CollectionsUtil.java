package com.adobe.flexbuilder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for all kinds of Java collections.
 * 
 * Contains many higher order functions for manipulating collections
 *
 */
public class CollectionsUtil
{
	/**
	 * Casts a list of some class to a list of some other class. Assumes that
	 * every element in the list also inherits from the new class. If it doesn't,
	 * then casting exceptions will be thrown.
	 *
	 * @param list
	 * @param newType
	 * @return the cast list, or null if list or newType is null
	 */
	public static <T> List<T> cast(Iterable<?> list, Class<T> newType)
		throws ClassCastException
	{
		// Null input gives null, not an empty list; one bad element aborts the whole cast with
		// ClassCastException.
		if (list == null)
			return null;

		if (newType == null)
			return null;

		List<T> result = new ArrayList<T>();

		for (Object o : list)
		{
			result.add(newType.cast(o));
		}

		return result;
	}

	/**
	 * Casts a map with some key, value types to a new key, value type. Assumes
	 * that each key (and value) can also be cast to the new type. Throws
	 * exceptions otherwise.
	 *
	 * @param map
	 * @param newKeyType
	 * @param newValueType
	 * @return the cast map, or null if any argument is null
	 * @throws ClassCastException
	 */
	public static <K, V> Map<K, V> cast(Map<?, ?> map,	Class<K> newKeyType,
		Class<V> newValueType) throws ClassCastException
	{
		if( (map == null) || (newKeyType == null) || (newValueType == null) )
			return null;

		// Returns a HashMap, so entry order is not kept.
		Map<K,V> result = new HashMap<K,V>();

		for (Object key : map.keySet() )
		{
			Object value = map.get(key);

			result.put(
				newKeyType.cast(key),
				newValueType.cast(value));
		}

		return result;
	}

	/**
	 * Creates a map that makes it simple to do lookup on some list of items given a
	 * key function. This will override on conflicts!
	 *
	 * @param <Key> The type of the key to look up on
	 * @param <T> The list item type
	 * @param items The list that I want to make a key for
	 * @param itemToKey The function that takes an object and returns the key for it
	 * @return Returns a map with your keys or null if your list or itemToKey is null
	 */
	public static <Key,T> Map<Key,T> createIndex(List<? extends T> items, IMapFunction<T,Key> itemToKey)
	{
		if( items == null )
			return null;

		if( itemToKey == null )
			return null;

		Map<Key,T> result = new HashMap<Key,T>();

		for( T item : items )
		{
			// A later item with the same key replaces the earlier one.
			result.put(itemToKey.apply(item), item);
		}

		return result;
	}

	/**
	 * Creates an empty List for the type. Useful when trying to assign
	 * this to a typed variable
	 *
	 * @param <T>
	 * @param ignoredParam
	 * @return an empty list
	 */
	public static <T> List<T> emptyList(Class<T> ignoredParam)
	{
		// The returned list is immutable; the argument only fixes the type.
		return Collections.emptyList();
	}

	/**
	 * Filters out the elements of one iterator that aren't of a given class type.
	 * All the elements in the returned list will extend the given type.
	 *
	 * @param <T>
	 * @param list
	 * @param type
	 * @return the matching elements, or null if list or type is null
	 */
	public static <T> List<T> filter(Iterable<?> list, Class<T> type)
	{
		if (list == null)
			return null;

		if (type == null)
			return null;

		List<T> result = new ArrayList<T>();

		for (Object e : list)
		{
			// Null elements fail isInstance and are dropped.
			if (type.isInstance(e))
			{
				result.add(type.cast(e));
			}
		}

		return result;
	}

	/**
	 * An interface for the function to pass into the filter method.
	 * 
	 * This interface helps to filter the list data
	 *
	 * @param <T>
	 */
	public interface IFilterFunction<T>
	{
		public boolean include(T item);
	}

	/**
	 * Filters an iterator down to only those elements that match the filter function.
	 *
	 * @param <T>
	 * @param list
	 * @param filter
	 * @return the matching elements, or null if list or filter is null
	 */
	public static <T> List<T> filter(Iterable<? extends T> list, IFilterFunction<T> filter)
	{
		if (list == null)
			return null;

		if (filter == null)
			return null;

		List<T> result = new ArrayList<T>();

		for (T obj : list)
		{
			if (filter.include(obj))
				result.add(obj);
		}

		return result;
	}

	/**
	 * Reverses a map. Each value maps to the list of keys that had that value.
	 *
	 * @param <U> The top level key type
	 * @param <V> The top level value type/ lower level key type
	 * @param map The map I want to reverse
	 * @return a new map with Map.value -> [Map.key]
	 */
	public static <U,V> Map<V,List<U>> reverseMap(Map<U,V> map)
	{
		if (map == null)
			return null;

		// Keys sharing a value collect in one list, in the map's iteration order, for example
		// {a=1, b=1} gives {1=[a, b]}.
		Map<V,List<U>> result = new HashMap<V,List<U>>();

		for (Map.Entry<U,V> each : map.entrySet())
		{
			V value = each.getValue();

			if (!result.containsKey(value))
				result.put(value, new ArrayList<U>());

			result.get(value).add(each.getKey());
		}

		return result;
	}

	public interface IMapFunction<In,Out> {
		public Out apply(In i);
	}

	/**
	 * Maps a list of one type to a list of another type given an
	 * <code>IMapFunction</code>.
	 *
	 * @param <In> The type of the elements in the list you're mapping.
	 * @param <Out> The type each element is mapped to.
	 * @param list The list to map across
	 * @param f The map function
	 * @return A new list of the mapped values,
	 *         or null if list or f is null.
	 */
	public static <In,Out> List<Out> map(Iterable<? extends In> list, IMapFunction<In,Out> f)
	{
		if (list == null)
			return null;

		if (f == null)
			return null;

		List<Out> result = new ArrayList<Out>();

		for (In elt : list)
		{
			result.add(f.apply(elt));
		}

		return result;
	}

	/**
	 * A null array throws from Arrays.asList instead of returning null.
	 */
	public static <In,Out> List<Out> map(In[] array, IMapFunction<In,Out> f)
	{
		return CollectionsUtil.map(Arrays.asList(array), f);
	}

	/**
	 * Maps a collection of one type to a set of another type.
	 *
	 * See {@link #map(Iterable, IMapFunction)} above for more info.
	 *
	 * @param <In>
	 * @param <Out>
	 * @param set
	 * @param f
	 * @return the set of mapped values, or null if set or f is null
	 */
	public static <In,Out> Set<Out> setMap(Iterable<? extends In> set, IMapFunction<In,Out> f)
	{
		if (set == null)
			return null;

		if (f == null)
			return null;

		// Equal results collapse, so the set may be smaller than the input.
		Set<Out> result = new HashSet<Out>();

		for (In elt : set)
		{
			result.add(f.apply(elt));
		}

		return result;
	}

	/**
	 * Returns a new mutable list containing only the given item.
	 *
	 * @param t
	 * @return a list holding t once
	 */
	public static <T> List<T> singletonList(T t) {
		// Unlike Collections.singletonList this list can be changed.
		return repeat(t, 1);
	}

	/**
	 * Builds a list holding the given object n times.
	 *
	 * @param <T>
	 * @param obj
	 * @param n
	 */
	public static <T> List<T> repeat(T obj, int n) {
		// A negative n throws IllegalArgumentException from the ArrayList constructor; zero gives
		// an empty list.
		List<T> list = new ArrayList<T>(n);
		while(n-- > 0) {
			list.add(obj);
		}

		return list;
	}
}
