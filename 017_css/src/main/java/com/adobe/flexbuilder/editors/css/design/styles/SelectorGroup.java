/*
 * Collects Selectors by name and combines whole groups by merging or subtracting them selector by
 * selector, leaving the per-setting work to Selector. Copies are shallow: a new group shares its
 * source's Selector objects. Changes therefore replace a map entry with a fresh Selector instead
 * of editing a shared one in place.
 */
package com.adobe.flexbuilder.editors.css.design.styles;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectorGroup {
    private Map mySelectors = new HashMap();

    public SelectorGroup() {   
    }
    
    public SelectorGroup( SelectorGroup group ) {
        if (group != null) {
            mySelectors.putAll(group.mySelectors);   
        }
    }
    
    public void addRulesFromBlock( IStyleBlock styleBlock ) {
        Iterator iter = styleBlock.getChildren().iterator();
        while (iter.hasNext()) {
            addSelectorsFromRule((IStyleRule)iter.next());
        }
    }
    
    /**
     * Each selector name listed by the rule gets the rule's settings laid over whatever is already
     * stored under that name, so within a block a later rule wins per property name. On the first
     * occurrence getSelector returns null, and merge(null) just copies.
     */
    public void addSelectorsFromRule(IStyleRule rule) {
        String[] selectors = rule.getSelectors();
        for (int cnt = 0; cnt < selectors.length; cnt++) {
            String selector = selectors[cnt];
            Selector nSelector = (new Selector(selector, rule)).merge(getSelector(selector));
            mySelectors.put(selector, nSelector);
        }    
    }
    
    public Selector getSelector( String name ) {
        return (Selector)mySelectors.get(name);
    }
    
    public Collection getSelectors() {
        return mySelectors.values();
    }    
    
    public void addSelectors( Collection selectors ) {
        Iterator iter = selectors.iterator();
        while (iter.hasNext()) {
            putSelector((Selector)iter.next());
        }
    }
    
    private void putSelector( Selector selector ) {
        mySelectors.put(selector.getName(), selector);
    }
    
    private void putAll( Map map ) {
        mySelectors.putAll(map);
    }
    
    /**
     * The incoming selector's settings beat those already stored here on a name clash, because
     * merge keeps the receiver's settings.
     */
    private void mergeSelectors( Collection selectors ) {
        Iterator iter = selectors.iterator();
        while (iter.hasNext()) {
            Selector tSelector = (Selector)iter.next();
            Selector nSelector = tSelector.merge(getSelector(tSelector.getName()));
            mySelectors.put(nSelector.getName(), nSelector);
        }
    }
    
    /**
     * On a clash this group's settings win over the argument's. Selectors found in only one of the
     * groups are carried over as they are.
     */
    public SelectorGroup merge( SelectorGroup group ) {
    	if (group == null) {
    		return new SelectorGroup(this);
    	}
        SelectorGroup newGroup = new SelectorGroup(group);
        newGroup.mergeSelectors(getSelectors());
        return newGroup;
    }
    
	/**
	 * Only selectors present in both groups change; each is replaced by its subtracted copy. A
	 * selector left with no settings stays in the result.
	 */
	public SelectorGroup subtract( SelectorGroup group, boolean valueTest ) {
	    SelectorGroup newGroup = new SelectorGroup();
	    newGroup.putAll(mySelectors);
	    if (group == null) {
	    	return newGroup;
	    }
	    Iterator iter = group.getSelectors().iterator();
	    while (iter.hasNext()) {
	        Selector selector = (Selector)iter.next();
	        Selector newSelector = newGroup.getSelector(selector.getName());
	        if (newSelector != null) {
	            newGroup.putSelector(newSelector.subtract(selector, valueTest));
	        }
	    }
	    return newGroup;
	}
	
	public Setting getSetting( String selector, String name ) {
	    Selector sel = getSelector(selector);
	    return sel == null ? null : sel.getSetting(name);
	}
	
	/**
	 * Copying the stored selector before adding the setting keeps other groups that share that
	 * Selector object unaffected. The new setting then replaces any setting with the same name.
	 */
	public void putSetting( String selector, IStyleProperty setting ) {
	    Selector sel = getSelector(selector);
	    if (sel == null) {
	        sel = new Selector(selector);
	    } else {
	        sel = new Selector(selector).merge(sel);
	    }
	    putSelector(sel);
	    sel.putSetting(new Setting(setting));
	}
}
