package com.adobe.flexbuilder.designmodel;

/**
 * Permits an entity other than the user's usual listeners to hear the
 * beginning and end of an edit (most prominently the IDesignModel itself).
 * Encapsulates the properties of an edit.
 * 
 */
public interface IEditListener
{

    /**
     * The pleaseReparse argument asks that the model be reparsed after the edit.
     */
    void endEdit(IDesignModel designModel, boolean pleaseReparse);

    void beginEdit(IDesignModel designModel);
}
