/*
 * Describes an operation's parameter or return type by its name and an array flag, plus an
 * optional two-level info map from group to key to value. Equality compares the name and the flag,
 * and either part can be skipped. The info map never takes part in equals or clone. The map is
 * created lazily by setInfo, and removeInfo drops a group once it holds no keys.
 */
package com.adobe.flexbuilder.DCDService.core;

import java.util.HashMap;
import java.util.Map;

public class OperationTypeInfo
{
    
    private String name;
    private boolean isArray;
    private Map<String,Map<String,String>> infoMap = null;
    
    /**
     * Copies only the name and the array flag, so the clone starts with no info map.
     */
    @Override
    public OperationTypeInfo clone()
    {
        return new OperationTypeInfo(name, isArray);
    }
    
    public OperationTypeInfo(String name, boolean isArray)
    {
        this.name = name;
        this.isArray = isArray;
    }
    
    public boolean getIsArray()
    {
        return isArray;
    }
    
    public void setIsArray(boolean bArray)
    {
        isArray = bArray;
    }
    
    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        return equals(obj, false, false);
    }

    public boolean equalsIgnoreName(Object obj)
    {
        return equals(obj, true, false);
    }

    public boolean equalsIsArray(Object obj)
    {
    	return equals(obj, false, true);
    }
    
    /**
     * The name comparison is case-sensitive and calls getName on this object, so a null name
     * throws unless ignoreName is true. For example, ("id", false) against ("ID", false) is
     * unequal. equalsIgnoreName on ("a", true) and ("b", true) is true.
     */
    protected boolean equals(Object obj, boolean ignoreName, boolean ignoreIsArray)
    {
        if (! (obj instanceof OperationTypeInfo))
            return false;
        OperationTypeInfo o2 = (OperationTypeInfo) obj;
        if ((ignoreIsArray || (this.getIsArray() == o2.getIsArray()))
            && (ignoreName  || (this.getName().equals(o2.getName()))) )
        {
            return true;
        }
        return false;
    }

    public String getInfo(String groupName, String key)
    {
        if(infoMap == null)
            return null;
        if(infoMap.get(groupName) == null)
            return null;
            
        return infoMap.get(groupName).get(key);
    }


    public Map<String, String> getInfo(String groupName)
    {
        if(infoMap == null)
            return null;
        return infoMap.get(groupName);
    }

    public Map<String, Map<String,String>> getInfoMap()
    {
        return infoMap;
    }
    
    
    public void removeInfo(String groupName, String key)
    {
        if(infoMap == null)
            return;
        if(infoMap.get(groupName) == null)
            return;
            
        infoMap.get(groupName).remove(key);
        
        // Removing the emptied group makes getInfo(groupName) return null rather than an empty
        // map.
        if(infoMap.get(groupName).keySet().size() == 0)
            infoMap.remove(groupName);
    }
    
    public void setInfo(String groupName, String key, String value)
    {
        // On first use this creates both the outer map and the group before storing the value.
        if(infoMap == null)
        {
            infoMap = new HashMap<String, Map<String, String>>();
            infoMap.put(groupName, new HashMap<String, String>());
            getInfo(groupName).put(key, value);
        }
        else
        {
            if(infoMap.get(groupName) == null)
                infoMap.put(groupName, new HashMap<String, String>());
            getInfo(groupName).put(key, value);
        }
    }

    /**
     * Stores the given map itself rather than a copy, so later setInfo and removeInfo calls change
     * the caller's map, and a null argument resets to the lazy state.
     */
    public  void setInfoMap(Map<String, Map<String, String>> infoMap)
    {
        this.infoMap = infoMap;
        
    }

}
