/*
 * Supplies the icon and text for design-model items shown in the outline tree. getImage chooses an
 * icon by the item's state and kind, and getText asks ModelUtils for a brief description. Listener
 * registration, disposal and property checks do nothing, so the viewer relabels items only when it
 * refreshes them itself.
 */
package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.SWCIconManager;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class DesignItemLabelProvider implements ILabelProvider
{
    @Override
	public void addListener(ILabelProviderListener listener)
    {
        
    }

    @Override
	public void dispose()
    {
        
    }

    @Override
	public boolean isLabelProperty(Object element, String property)
    {
        // Returning false means no property change ever makes the viewer recompute a label.
        return false;
    }

    @Override
	public void removeListener(ILabelProviderListener listener)
    {
    }

    @Override
	public Image getImage(Object element)
    {
        if (element instanceof IDesignItem)
        {        
            // Validity is checked before kind, so an invalid style rule or component also gets the
            // invalid-node icon.
            if (!((IDesignItem) element).isValid())
            {
                return FlexImageDatabase.get("invalidNode.gif");
            }

            if (element instanceof IComponentInstance)
            {
            	// The project lookup and icon fetch run under the code model's shared lock object.
            	// If no active code-model project is found, control leaves this block and falls
            	// through to the style checks and then to the generic tag icon.
            	synchronized (CMFactory.getLockObject()) 
            	{
	            	IProject project = EditorUtility.getActiveCodeModelProject(false);
	            	if (project != null)
	            	{
	                    XMLName qName = ((IMXMLItem)element).getName();
	        			// The icon is looked up by the item's qualified tag name within the active
	        			// project. A null result falls back to the generic tag image.
	        			Image image = SWCIconManager.getManager().getIcon(project, qName);
	        			if (image == null)
	        			{
	        				return FlexImageDatabase.get("tag_18_18.jpg");
	        			}
	        			else
	        			{
	        				return image;
	        			}
	            	}
            	}
            }
            
            if (element instanceof IStyleRule)
            {
                return FlexImageDatabase.get("C_StyleRule_md.png");
            }
            
            if (element instanceof IStyleProperty)
            {
                return FlexImageDatabase.get("cssProp");
            }
            
            return FlexImageDatabase.get("tag_18_18.jpg");
        }

        // Elements that are not design items get no image, and getText gives them an empty string.
        return null;
    }

    @Override
	public String getText(Object element)
    {
        return element instanceof IDesignItem ? 
            ModelUtils.createBriefText((IDesignItem)element) : IMXMLConstants.emptyString;
    }
}
