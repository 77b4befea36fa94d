/*
 * Chooses and builds the wrapper for a control's itemRenderer property, as an inline, drop-in or
 * external renderer. Both public overloads funnel into the three-argument getRendererWrapper,
 * which runs under the code model lock. It finds the property on the component, or else on the
 * single DataGroup inside the component's MXML skin, and records which component holds it and
 * which file contains it. A non-string value gives an inline wrapper, and a string naming a
 * drop-in renderer that is not an MXItemRenderer gives a drop-in wrapper. Everything else,
 * including a missing property, gives an external wrapper.
 */
package com.adobe.flexbuilder.mxml.editor.wrappers;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.mxml.editor.wrappers.internal.DropInRendererWrapper;
import com.adobe.flexbuilder.mxml.editor.wrappers.internal.ExternalRendererWrapper;
import com.adobe.flexbuilder.mxml.editor.wrappers.internal.InlineRendererWrapper;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;

/**
 * A factory class for {@link IRendererWrapper} objects.
 *
 */
public class RendererWrapperFactory
{

    /**
     * 
     * @param component The component instance which corresponds to data provider control such as List, Tree etc..
     * @param rendererPropertyName The name of renderer property such as <code>itemRenderer</code>
     * @return A {@link IRendererWrapper} corresponding to particular renderer
     */
    public static IRendererWrapper getRendererWrapperForMXMLProperty(IComponentInstance component, String rendererPropertyName)
    {
        // Passing false skips classification, so this always yields an ExternalRendererWrapper
        // whatever the property holds.
        return getRendererWrapper(component, rendererPropertyName, false);
    }
    
    /**
     * 
     * @param component The component instance which corresponds to data provider control such as List, Tree etc..
     * @param rendererPropertyName The name of renderer property such as <code>itemRenderer</code>
     * @return A {@link IRendererWrapper} corresponding to particular renderer
     */
    public static IRendererWrapper getRendererWrapper(IComponentInstance component, String rendererPropertyName)
    {
        // Passing true lets the property's value decide between inline, drop-in and external
        // wrappers.
        return getRendererWrapper(component, rendererPropertyName, true);
    }

    /**
     * 
     * @param component
     * @param rendererPropertyName
     * @param checkRendererType Whether to distinguish inline and dropIn renderers; otherwise an external wrapper is created.
     * @return A {@link IRendererWrapper} corresponding to particular renderer
     */
    public static IRendererWrapper getRendererWrapper(IComponentInstance component, String rendererPropertyName, boolean checkRendererType)
    {
        // The lookups, definition resolution and project queries below all read the shared code
        // model, so the whole choice is made while holding its lock.
        synchronized (CMFactory.getLockObject())
        {
            // Any name other than itemRenderer fails this assertion before anything is looked up.
            Assert.isTrue(
                    "itemRenderer".equals(rendererPropertyName),
                    "This workflow is currently supported for item renderer property only."); //$NON-NLS-1$

            IRendererWrapper rw = null;
            IMXMLProperty rendererProperty = component.getProperty(rendererPropertyName);
            IFile fileContainingRenderer = null;
            IComponentInstance rendererPropertyHolder = component;
            // The renderer is first taken to live in the active editor document's file; the skin
            // branch below replaces this only when it finds a holder.
            fileContainingRenderer = EditorUtility.getActiveDocument().getIFile();
            
            if (rendererProperty == null)
            {
                //If null then look up the skin class
                Pair<IComponentInstance, IMXMLProperty> pair = getRendererFromSkin(component, rendererPropertyName);
                rendererPropertyHolder = pair.getLeft();
                rendererProperty = pair.getRight();
                if (rendererPropertyHolder != null)
                {
                    fileContainingRenderer = rendererPropertyHolder.getDesignModel().getTextProvider().getFile();
                }
            }
            
            // With classification off or no property found, rw stays null and the external
            // fallback below is used.
            if(checkRendererType && rendererProperty != null)
            {
                // A string value names a renderer class; any other value is taken as inline
                // markup.
                if (rendererProperty.getValue() instanceof String)
                {
                    // The definition is resolved against the original control even when the
                    // property came from its skin, using the file found above.
                    IDefinition rendererDefinition = RendererUtility.getPropertyDefinition(component,
                            rendererProperty, fileContainingRenderer);
    
                    IProject project = EditorUtility.getActiveActionScriptOrFlexProject().getProject();
                    // Drop-in means implementing IDropInListItemRenderer without descending from
                    // MXItemRenderer; a class that does both, or a definition that does not
                    // resolve, falls through to the external wrapper.
                    if (rendererDefinition != null
                            && MXMLQueries.isDerivedFrom(rendererDefinition.getQualifiedName(),
                                    "mx.controls.listClasses.IDropInListItemRenderer",
                                    CMFactory.getManager().getProjectFor(project)) //$NON-NLS-1$
                            && !MXMLQueries.isDerivedFrom(rendererDefinition.getQualifiedName(),
                                    "mx.controls.listClasses.MXItemRenderer", CMFactory.getManager().getProjectFor(project))) //$NON-NLS-1$
                    {
                        rw = new DropInRendererWrapper(component, rendererPropertyName, rendererProperty, rendererPropertyHolder,
                                fileContainingRenderer);
                    }
                }
                else 
                {
                    rw = new InlineRendererWrapper(component, rendererPropertyName, rendererProperty, rendererPropertyHolder,
                            fileContainingRenderer);
                }
            }
            
            // Reached for a non-drop-in string, a missing property, or classification turned off,
            // so the property and holder passed on may be null.
            if (rw == null)
            {
                rw = new ExternalRendererWrapper(component, rendererPropertyName, rendererProperty,
                        rendererPropertyHolder, fileContainingRenderer);
            }
            
            return rw;
        }
    }

    /**
     * Looks for the renderer property on the skin's DataGroup. The skinClass value must be a
     * string whose definition file opens as an MXML document, and only a skin with exactly one
     * DataGroup is used; a skin with two DataGroups, a non-MXML skin or a non-string skinClass
     * value each give a pair of two nulls.
     */
    private static Pair<IComponentInstance, IMXMLProperty> getRendererFromSkin(IComponentInstance component,
            String rendererPropertyName)
    {
        IMXMLProperty skinClassProperty = component.getProperty("skinClass");
        IMXMLProperty rendererProperty = null;
        IComponentInstance dataGroupComponent = null;
        if (skinClassProperty != null)
        {
            Object value = skinClassProperty.getValue();

            if (value instanceof String)
            {
                IResource resource = ModelUtils.getFactoryDefinitionFile(component, "skinClass");
                IASModel skinClassModel = null;
                if (resource instanceof IFile)
                {
                    skinClassModel = ASModelProvider.getProvider().getModel((IFile) resource);
                    if(skinClassModel instanceof MXMLDocument)
                    {
                        IMXMLModel mxmlModel = ((MXMLDocument)skinClassModel).getStatefulModel();
                        List<? extends IComponentInstance> dataGroups = 
                            mxmlModel.findComponentInstanceByClassname("spark.components.DataGroup");
                        if(dataGroups != null && dataGroups.size() > 0)
                        {
                            if(dataGroups.size() == 1) // Handling this case only. 
                            {
                                dataGroupComponent = dataGroups.get(0);
                                // The holder is set even if this DataGroup does not set the
                                // property, so the pair can be a holder with a null property.
                                rendererProperty = dataGroupComponent.getProperty(rendererPropertyName);
                            }
                        }
                    }
                }
            }
        }
        return new Pair(dataGroupComponent, rendererProperty);
    }
}
