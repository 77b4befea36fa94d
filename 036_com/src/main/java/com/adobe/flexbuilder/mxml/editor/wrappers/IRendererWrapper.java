package com.adobe.flexbuilder.mxml.editor.wrappers;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

/**
 * A wrapper class for three kinds of item renderer : Inline, External and DropIn.
 *
 */
public interface IRendererWrapper
{

    /**
     * @return <code>true</code> if the renderer property has a non-empty value. <code>false</code> otherwise
     */
    public boolean isBound();

    /**
     * @return The {@link IMXMLProperty} corresponding to this wrapper instance
     */
    public IMXMLProperty getProperty();

    /**
     * 
     * @return The {@link IComponentInstance} which owns this property.
     */
    public IComponentInstance getComponent();

    /**
     * The renderer instance wrapped by this object is a inline component instance, this method would select 
     * the renderer source view and set the cursor on start tag of that component.
     * For an external renderer, this method would open the source file containing the renderer's
     * definition in source view; for a dropIn renderer, it reveals the property value.
     * @return <code>false</code> if the renderer's definition could not be resolved.
     */
    public boolean showInCodeEditor();

    /**
     * @param newValue The new item renderer FQN
     * @throws ModelEditException
     */
    public void setValue(String newValue) throws ModelEditException;
}
