/*
 * Handles a renderer defined as its own class by opening that class's definition in an editor
 * instead of moving within the current file.
 */
package com.adobe.flexbuilder.mxml.editor.wrappers.internal;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.as.core.lookup.ASDefinition;

import org.eclipse.core.resources.IFile;

public class ExternalRendererWrapper extends AbstractRendererWrapper
{

    /**
     * @param component The owning {@link IComponentInstance}
     */
    public ExternalRendererWrapper(IComponentInstance component, String rendererPropertyName, IMXMLProperty rendererProperty,
            IComponentInstance rendererPropertyHolder, IFile fileContainingRenderer)
    {
        super(component, rendererPropertyName, rendererProperty, rendererPropertyHolder, fileContainingRenderer);
    }

    @Override
    protected void doShowInCodeEditor()
    {
        IDefinition propertyDefinition = RendererUtility.getPropertyDefinition(getComponent(), getProperty(),
                getFileContainingRendererProperty());
        ASDefinition asDef = getASDefinition(propertyDefinition);
        // Expects to be reached only through showInCodeEditor, which returns false earlier when
        // this same definition does not resolve, so asDef is non-null here.
        asDef.openInEditor();
    }
}
