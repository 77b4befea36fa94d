package com.adobe.flexide.designitems.styles;

import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class. It represents the styles applied to a particular selector.
 *
 */
public class Selector
{
    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    protected Selector()
    {
    }

    public Selector(IStyleSelector inSelector, IDesignAssetContext inDesignContext)
    {
        mySelector = inSelector;
        myDesignContext = inDesignContext;
    }

    public Selector(IStyleSelector inSelector, IStyleRule inStyleRule, IDesignAssetContext inDesignContext)
    {
        mySelector = inSelector;
        myDesignContext = inDesignContext;

        addSettings(inStyleRule.getStyleProperties());
    }

    /**
     * This is a shallow copy. The Setting objects are shared, but the map is new, so removing
     * entries from the copy leaves the original unchanged.
     */
    public Selector(Selector inOther)
    {
        // Copy the selector and its settings
        mySelector = inOther.mySelector;
        myDesignContext = inOther.myDesignContext;
        mySettings.putAll(inOther.mySettings);
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public void clearSettings()
    {
        mySettings.clear();
    }

    /**
     * Settings from this selector override inOther's when names collide. For example, inOther
     * {color:red, size:9} merged with this {color:blue} gives {color:blue, size:9}, keeping this
     * selector's identity.
     */
    public Selector merge(Selector inOther)
    {
        if (inOther == null)
        {
            return new Selector(this);
        }
        else
        {
            Selector newSelector = new Selector(inOther);
            newSelector.mySelector = mySelector;
            newSelector.mySettings.putAll(mySettings);
            return newSelector;
        }
    }

    /**
     * Overlay the settings in inOther's selector on ours. Whatever is in
     * inOther wins. Selectors named must match.
     *
     * @param inOther Selector whose settings win if selector names match.
     */
    protected void mergeSettings(Selector inOther)
    {
        if( inOther!=null)
        {
            mySettings.putAll(inOther.mySettings);
        }    
    }

    /**
     * Subtract one selector from another. This returns a new selector and leaves this one unchanged.
     * The settings returned are those that exist in this selector but not in inOther
     * selector.
     *
     * @param inOther Selector whose settings are removed from the result.
     * @param inSameValue If true, remove the settings if the values are the same as the existing
     *   setting.  If false, then remove setting independent of the value.
     */
    public Selector subtract(Selector inOther, boolean inSameValue)
    {
        // The work is done on a copy, so callers can subtract from the applied or pending groups
        // without changing them.
        Selector newSelector = new Selector(this);

        if (inOther == null)
            return newSelector;

        for (Setting setting : inOther.getSettings())
        {
            Setting ourSetting = newSelector.getSetting(setting.getName());
            // Values are compared with equals. A setting with a null value in inOther throws when
            // inSameValue is true.
            if (ourSetting != null && (! inSameValue || setting.getValue().equals(ourSetting.getValue())))
            {
                newSelector.removeSetting(ourSetting);
            }
        }

        return newSelector;
    }

    //--------------------------------------------------------------------------
    //
    // Getters/Setters
    //
    //--------------------------------------------------------------------------

    public ISelectorFullName getFullName()
    {
        return mySelector.getFullName();
    }

    public ISelectorFlexName getFlexName()
    {
        return mySelector.getFlexName();
    }

    public IStyleSelector getSelector()
    {
        return mySelector;
    }

    protected void setSelector(IStyleSelector inSelector)
    {
        mySelector = inSelector;
    }

    public Collection<Setting> getSettings()
    {
        // This is a live view of the settings. Changing the map while iterating over it throws.
        return mySettings.values();
    }

    public Setting getSetting(String inSettingName)
    {
        return mySettings.get(inSettingName);
    }

    public void putSetting(Setting inSetting)
    {
        mySettings.put(inSetting.getName(), inSetting);
    }

    //--------------------------------------------------------------------------
    //
    // Protected/ Private Methods
    //
    //--------------------------------------------------------------------------

    private void addSettings(Collection<? extends IStyleProperty> inSettings)
    {
        for(IStyleProperty styleProp : inSettings)
        {
            putSetting(new Setting(styleProp, myDesignContext));
        }
    }

    private void removeSetting(Setting inSetting)
    {
        mySettings.remove(inSetting.getName());
    }

    //--------------------------------------------------------------------------
    //
    // Member Variables
    //
    //--------------------------------------------------------------------------

    private IStyleSelector mySelector;

    /**
     * Keys are setting names, so a second setting with the same name replaces the first.
     */
    private Map<String, Setting> mySettings = new HashMap<String, Setting>();

    private IDesignAssetContext myDesignContext;

}
