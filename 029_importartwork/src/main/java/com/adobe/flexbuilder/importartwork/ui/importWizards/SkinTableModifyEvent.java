/*
 * Carries the skin artwork item that a table change concerns; getTable casts the event source to
 * SkinArtworkTable, so a source of any other type makes it throw ClassCastException.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.util.EventObject;

public class SkinTableModifyEvent extends EventObject
{
    private static final long serialVersionUID = 3256443603340244789L;
    private ISkinArtworkItem item;
    
    public SkinTableModifyEvent(Object source, ISkinArtworkItem item)
    {
        super(source);
        this.item = item;
    }
    
    public SkinArtworkTable getTable()
    {
        return (SkinArtworkTable) super.getSource();
    }
    
    public ISkinArtworkItem getItem()
    {
        return item;
    }
}
