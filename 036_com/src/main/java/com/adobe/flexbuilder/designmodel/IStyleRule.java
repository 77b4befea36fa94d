/*
 * A design item for one CSS rule. It looks up and sets properties by name, singly or several at
 * once, and reads, adds and removes selectors in both source and parsed form. It also reports
 * whether the rule is a font face and gives its media query. Each editing method can throw
 * ModelEditException.
 */
package com.adobe.flexbuilder.designmodel;

import java.util.List;

public interface IStyleRule extends IDesignItem
{
    public IStyleProperty getProperty(String name);

    void setProperty(String propertyName, String newValue) throws ModelEditException;

    public void setProperties(String[] names, String[] values) throws ModelEditException;

    public ISelectorSourceName[] getSourceSelectors();

    public IStyleSelector[] getSelectors();

    public void addSelector(IStyleSelector newSelector) throws ModelEditException;

    public void removeSelector(IStyleSelector selectorToRemove) throws ModelEditException;

    public boolean isFontFace();

    public List<? extends IStyleProperty> getStyleProperties();

	public String getMediaQuery();
}
