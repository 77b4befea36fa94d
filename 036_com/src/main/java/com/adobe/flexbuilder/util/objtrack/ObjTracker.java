package com.adobe.flexbuilder.util.objtrack;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Track and count specific objects.
 * <p>
 * All members are static, so callers don't have to hold a reference for this
 * to be used.
 * <p>
 * Uses WeakHashMap for internal implementation reasons. Add an object in the
 * constructor or setXXX method of the class you want to track.
 * <p>
 * When you want to dump the current state call:
 * <ul>
 * <li>ObjTracker.dumpInstancesNotGc( class ) to list the tracked objects,
 * filtered to the given class
 * <li>ObjTracker.getNumInstancesNotGc( class ) to get a count of the number of
 * objects filtered to a given class
 * </ul>
 * 
 */
public class ObjTracker
{
    /**
     * The tracked objects, held weakly as keys.
     */
    private static WeakHashMap<Object, Object> objects = new WeakHashMap<Object, Object>();

    static public void track(final Object o)
    {
        // Objects are weak keys, so tracking never keeps an object from being collected; tracking
        // the same object twice counts it once.
        objects.put(o, null);
    }

    /**
     * Used to dump only the objects that were not GC'd. NOTE: this does not
     * stricktly filter out only those that are not GC'd. It is possible that
     * some objects may be GC'd at the same time we're tripping through this
     * list. Calling getNumInstancesNotGc just before this will minimize the non
     * GC instances listed here.
     * 
     * @param cls class to filter by, or null for all objects
     */
    static public void dumpInstancesNotGc(Class<? extends Object> cls)
    {
        // Not synchronized and not retried; a concurrent track call can make this iteration throw
        // ConcurrentModificationException to the caller.
        Set<Object> keys = objects.keySet();
        Iterator<Object> iter = keys.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if ((cls == null) || (cls.isInstance(obj)))
            {
                System.out.println("Obj: " + obj + " hash: " + obj.hashCode());
            }
        }
    }

    /**
     * Return the number of objects being tracked.
     * 
     * A ConcurrentModificationException may be thrown while counting; in that
     * case the count is started over.
     * 
     * @param cls class to filter by, or null for all objects
     */
    static public int getNumInstancesNotGc(Class<? extends Object> cls)
    {

        int ret = 0;
        boolean done = false;
        while (!done)
        {
            // The count restarts from zero on each attempt so a partial count from a failed pass
            // is discarded.
            ret = 0;
            try
            {
                Iterator<Object> iter = objects.keySet().iterator();
                while (iter.hasNext())
                {
                    Object obj = iter.next();

                    if (cls == null)
                        ret++;
                    else if (cls.isInstance(obj))
                        ret++;
                }
                done = true;
            }
            catch (ConcurrentModificationException e)
            {
                // Retries until one full pass finishes without concurrent modification; continuous
                // tracking on other threads can keep this looping.
                done = false;
            }
        }
        return ret;
    }
}
