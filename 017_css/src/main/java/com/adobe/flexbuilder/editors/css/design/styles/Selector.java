/*
 * Holds one CSS selector's style settings in a map keyed by setting name, so each name appears at
 * most once and a later put replaces an earlier one. The copy constructor, merge and subtract each
 * build a new Selector and leave both operands unchanged. The copies still share the same Setting
 * objects.
 */
package com.adobe.flexbuilder.editors.css.design.styles;

import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Selector {
    private String myName;
    private Map mySettings = new HashMap();

    public Selector( String name ) {
        myName = name;
    }

    public Selector( String name, IStyleRule rule ) {
        myName = name;
        addSettings(rule.getChildren());
    }
    
    public Selector( Selector selector ) {
        myName = selector.getName();
        mySettings.putAll(selector.mySettings);
    }
    
    /**
     * On a name clash this selector's settings override the argument's, but the result takes the
     * argument's name. For example, this {color:red} merged into {color:blue, margin:0} gives
     * {color:red, margin:0}. A null argument yields a plain copy of this selector.
     */
    public Selector merge( Selector selector ) {
    	if (selector == null) {
    		return new Selector(this);
    	}
        Selector newSelector = new Selector(selector);
        newSelector.mySettings.putAll(mySettings);
        return newSelector;
    }
    
    /**
     * With valueTest false, any setting named in the argument is dropped. With it true, only
     * settings whose string values are equal are dropped, so {color:red} minus {color:blue} keeps
     * color.
     */
    public Selector subtract( Selector selector, boolean valueTest ) {
    	Selector newSelector = new Selector(this);
    	if (selector == null) {
    		return newSelector;
    	}
    	Iterator iter = selector.getSettings().iterator();
    	
    	while (iter.hasNext()) {
    		Setting aSetting = (Setting)iter.next();
    		Setting bSetting = newSelector.getSetting(aSetting.getName());
    		
    		if (bSetting != null) {
    			if (valueTest == false || aSetting.getValue().equals(bSetting.getValue())) {
    				newSelector.removeSetting(bSetting);
    			}
    		}
    	}
    	
    	return newSelector;
    }

    public String getName() {
        return myName;
    }
    
    public Collection getSettings() {
        return mySettings.values();
    }

    public Setting getSetting( String name ) {
        return (Setting)mySettings.get(name);
    }
    
    public void putSetting( Setting setting ) {
        mySettings.put(setting.getName(), setting);
    }

    private void addSettings( Collection list ) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            putSetting(new Setting((IStyleProperty)iter.next()));
        }
    }
    
    private void removeSetting( Setting setting ) {
    	mySettings.remove(setting.getName());
    }
}
