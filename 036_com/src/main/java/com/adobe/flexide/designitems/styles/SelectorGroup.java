package com.adobe.flexide.designitems.styles;

import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a helper class. It represents a group of selectors and their applied styles.
 * Settings apply by selector. See the Selector class for more details.
 *
 */
public class SelectorGroup
{
    //--------------------------------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------------------------------

    public SelectorGroup(IDesignAssetContext inDesignContext)
    {
        myDesignContext = inDesignContext;
    }

    public SelectorGroup(SelectorGroup inOther)
    {
        if(inOther!=null)
        {
            myDesignContext = inOther.myDesignContext;
            // A null argument leaves the design context null and the group empty. The Selector
            // objects are shared, not copied.
            mySelectors.putAll(inOther.mySelectors);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public void addRulesFromBlock(IStyleBlock inStyleBlock)
    {
        for (IStyleRule item : inStyleBlock.getRules())
        {
            addSelectorsFromRule(item);
        }
    }

    public void addSelectorsFromRule(IStyleRule inStyleRule)
    {
        IStyleSelector selectors[] = inStyleRule.getSelectors();

        for (int i = 0; i < selectors.length; ++i)
        {
            ISelectorFlexName selectorName = selectors[i].getFlexName();

            // One rule with several selectors produces one Selector per selector, each with all of
            // the rule's properties.
            Selector selector = new Selector(selectors[i], inStyleRule, myDesignContext);

            // The new rule's settings override what this group already holds for that selector,
            // which gives the cascade its "later wins" rule.
            selector = selector.merge(getSelector(selectors[i]));

            // LinkedHashMap keeps the order in which names were first added. Re-putting an
            // existing name does not move it.
            mySelectors.put(selectorName, selector);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Getters/Setters
    //
    //--------------------------------------------------------------------------

    public Selector getSelectorDeprecated(String inSelectorName)
    {
        return mySelectors.get(new StyleSelector(inSelectorName, null, null));
    }

    public Selector getSelector(IStyleSelector inSelector)
    {
        return mySelectors.get(inSelector.getFlexName());
    }

    public Collection<Selector> getSelectors()
    {
        return mySelectors.values();
    }

    public void addSelectors(Collection<Selector> inSelectors)
    {
        for (Selector selector : inSelectors)
        {
            putSelector(selector);
        }
    }

    public void putSelector(Selector inSelector)
    {
        mySelectors.put(inSelector.getFlexName(), inSelector);
    }

    //--------------------------------------------------------------------------
    //
    // Protected/ Private Methods
    //
    //--------------------------------------------------------------------------

    private void putAll(Map<ISelectorFlexName, Selector> inSelectors)
    {
        mySelectors.putAll(inSelectors);
    }

    /**
     * Merge selectors, overwriting existing selectors in our group
     * with the ones passed in.
     *
     * @param inSelectors A list of the selectors to merge into our set.
     */
    private void mergeSelectors(Collection<Selector> inSelectors)
    {
        for (Selector selector : inSelectors)
        {
            // The incoming selector's settings win over our existing ones for the same name.
            selector = selector.merge(getSelector(selector.getSelector()));
            mySelectors.put(selector.getFlexName(), selector);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Public Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Merge two selector groups, overwriting the settings of inOther
     * with ours if there are common selectors.
     *
     * @param inOther Another selector group to merge in.
     * @return A new selector group.
     */
    public SelectorGroup merge(SelectorGroup inOther)
    {
        if (inOther == null)
        {
            return new SelectorGroup(this);
        }
        else
        {
            SelectorGroup newGroup = new SelectorGroup(inOther);

            // This group's selectors override inOther's, because the copy is made from inOther and
            // ours are merged on top.
            newGroup.mergeSelectors(getSelectors());
            return newGroup;
        }
    }

    /**
     * Subtract one selector group from another.
     * The selectors and settings returned are those that exist in this
     * group but not in inOther group.
     *
     * @param inOther Another selector group to subtract from this one.
     * @param inSameValue The value to pass to Selector.subtract()
     * @return A group of new selectors and/or settings. If settings are empty, then the selector is "added"
     *   for one group, and "subtracted" for another.
     */
    public SelectorGroup subtract(SelectorGroup inOther, boolean inSameValue)
    {
        SelectorGroup newSelectors = new SelectorGroup(myDesignContext);
        // The Selector objects are shared with this group at first, but each match below is
        // replaced by a new subtracted Selector, so this group's selectors are never changed.
        newSelectors.putAll(mySelectors);

        if (inOther == null)
            return newSelectors;

        for (Selector otherSelector : inOther.getSelectors())
        {
            Selector ourSelector = newSelectors.getSelector(otherSelector.getSelector());
            if (ourSelector != null) {
                ourSelector = ourSelector.subtract(otherSelector, inSameValue);
                // A selector whose settings all cancel stays in the result with no settings, so it
                // is a no-op when applied or reset.
                newSelectors.putSelector(ourSelector);
            }
        }

        return newSelectors;
    }

    public Setting getSetting(IStyleSelector inSelector, String inSettingName)
    {
        Selector selector = getSelector(inSelector);
        return selector == null ? null : selector.getSetting(inSettingName);
    }

    public void putSetting(IStyleSelector inSelector, IStyleProperty inStyleProp)
    {
        Selector selector = getSelector(inSelector);

        if (selector == null)
        {
            selector = new Selector(inSelector, myDesignContext);
        }
        else
        {
            // Copied first, since groups made by copy, merge or subtract share Selector objects.
            selector = new Selector(selector);
        }
        putSelector(selector);

        // An existing setting with the same name is replaced in this group's own Selector.
        selector.putSetting(new Setting(inStyleProp, myDesignContext));
    }

    //--------------------------------------------------------------------------
    //
    // Member Variables
    //
    //--------------------------------------------------------------------------

    private LinkedHashMap<ISelectorFlexName, Selector> mySelectors = new LinkedHashMap<ISelectorFlexName, Selector>();

    private IDesignAssetContext myDesignContext;

}
