/*
 * Handles a renderer written inside the property tag by putting a zero-length caret in the
 * property's own document on the inline component markup.
 */
package com.adobe.flexbuilder.mxml.editor.wrappers.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import org.eclipse.core.resources.IFile;

public class InlineRendererWrapper extends AbstractRendererWrapper
{

    /**
     * @param component The {@link IComponentInstance} which owns this property.
     */
    public InlineRendererWrapper(IComponentInstance component, String rendererPropertyName, IMXMLProperty rendererProperty,
            IComponentInstance rendererPropertyHolder, IFile fileContainingRenderer)
    {
        super(component, rendererPropertyName, rendererProperty, rendererPropertyHolder, fileContainingRenderer);
    }

    @Override
    protected void doShowInCodeEditor()
    {
        int offsetToReveal;

        // The property tag itself is the target whenever it has no non-attribute child.
        offsetToReveal = getProperty().getOffset();
        IDesignItem firstNonAttributeChild = getProperty().getFirstNonAttributeChild();
        
        //Reveal the first child of the inline renderer tag if it has any, otherwise the tag itself.
        IDesignItem componentTag = firstNonAttributeChild;
        // A null tag counts as childless, so the tag's own offset is used when it has no children,
        // and its first child's offset when it has some.
        int childCount = componentTag != null ? componentTag.getChildren().size() : 0;
        if(childCount == 0)
        {
            if (firstNonAttributeChild != null)
            {
                offsetToReveal = firstNonAttributeChild.getOffset();
            }
        }
        else
        {
            if (firstNonAttributeChild != null)
            {
                if(firstNonAttributeChild.getChildren().size() > 0)
                {
                    IDesignItem firstChild = (IDesignItem) firstNonAttributeChild.getChildren().get(0);

                    if (firstChild != null)
                    {
                        // For a property tag holding tag C with children D and E, the caret lands
                        // on D rather than on C.
                        offsetToReveal = firstChild.getOffset();
                    }
                }
            }
        }
        selectAndRevealCodeView(getProperty(), offsetToReveal, 0);
    }
}
