/*
 * Stores an array of launch parameters as repeated items, each with four string attributes: name,
 * value, location and placeBefore. The four StringSetting fields are shared scratch values for
 * every item. When writing, beforeWriteItem(i) fills them from element i. When reading,
 * afterReadItem(i) builds a new element from their current values. A null array is not written,
 * post-processed on read, or copied.
 */
package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexbuilder.project.persist.ArraySetting;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

public class LauchParameterModificationSetting extends ArraySetting<ILaunchParameter>
{
    public LauchParameterModificationSetting(String name,String itemName, boolean isOptional)
    {
        super(name, itemName, isOptional);
    }

    public static final String ArgName = "name";
    public static final String ArgValue = "value";
    public static final String ArgLocation = "location";
    public static final String PlaceBefore = "placeBefore";

    /**
     * Reused across all items, so each holds only the value of the item most recently written or
     * read.
     */
    private StringSetting nameSettings = new StringSetting(ArgName, null);
    private StringSetting valueSettings = new StringSetting(ArgValue, null);
    private StringSetting locationSettings = new StringSetting(ArgLocation, null);
    private StringSetting placeBeforeSettings = new StringSetting(PlaceBefore, null);

    
    
    @Override
    protected ILaunchParameter[] createArray(int length)
    {
        // The runtime element type is NewLaunchParameter, which is the type that afterReadItem(i)
        // stores.
        return new NewLaunchParameter[length];
    }

    
    @Override
    protected boolean beforeWriteItem()
    {
        // With no array there is nothing to write, so false is returned without asking the base
        // class.
        if(value!=null)
            return super.beforeWriteItem();
        else
            return false;
    }
    
    @Override
    protected void beforeWriteItem(int i)
    {
        ILaunchParameter item = value[i];
        nameSettings.value = item.getName();
        valueSettings.value = item.getValue();
        // Plain ILaunchParameter items set only name and value, and the location and placeBefore
        // settings are left as they were.
        if(item instanceof INewLaunchParameter)
        {
            INewLaunchParameter newItem = (INewLaunchParameter)item;
            locationSettings.value = newItem.getLocationInfoString();
            placeBeforeSettings.value = newItem.getPlaceBeforeArgName();
        }
    }
    
    @Override
    protected void afterReadItem()
    {
        if(value!=null)
            super.afterReadItem();
    }
    
    @Override
    public void copyTo(TagSetting dest)
    {
        if(value!=null)
            super.copyTo(dest);
    }
    
    @Override
    protected void afterReadItem(int i)
    {
        // Absent attributes reach the constructor as null, the settings' initial value.
        value[i] = new NewLaunchParameter(nameSettings.value, valueSettings.value,
                locationSettings.value, placeBeforeSettings.value);
    }

    @Override
    protected AttrSetting[] getAttributes()
    {
        // The same four objects written in beforeWriteItem(i) and read in afterReadItem(i).
        return new AttrSetting[]{nameSettings, valueSettings, locationSettings, placeBeforeSettings};
    }

}
