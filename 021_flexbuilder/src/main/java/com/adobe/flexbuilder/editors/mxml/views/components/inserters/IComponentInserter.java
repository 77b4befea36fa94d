package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

/**
 * Interface for component inserters.
 */
public interface IComponentInserter
{
    /**
     * Insert the component into the provided model using the provided
     * selection.
     *
     * @param componentInsertParams parameters for the insertion.
     * @param showEditUI Whether to show the edit-on-insert UI.
     */
    public void insertComponent(ComponentInsertParams componentInsertParams, boolean showEditUI);
}
