/*
 * Handles a drop-in renderer, named directly in the property value, by putting a zero-length caret
 * at the start of that value in the document that holds the property.
 */
package com.adobe.flexbuilder.mxml.editor.wrappers.internal;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import org.eclipse.core.resources.IFile;

public class DropInRendererWrapper extends AbstractRendererWrapper
{

    /**
     * @param component The owning {@link IComponentInstance}
     */
    public DropInRendererWrapper(IComponentInstance component, String rendererPropertyName, IMXMLProperty rendererProperty,
            IComponentInstance rendererPropertyHolder, IFile fileContainingRenderer)
    {
        super(component, rendererPropertyName, rendererProperty, rendererPropertyHolder, fileContainingRenderer);
    }

    @Override
    protected void doShowInCodeEditor()
    {
        //Cursor positions start from this offset.
        final int offsetToReveal = getPropertyValueOffset();
        // The offset is offset + length - 1 - value length; a property at 100 of length 30 with
        // value "a.B" gives 126.
        selectAndRevealCodeView(getProperty(), offsetToReveal, 0);
    }
}
