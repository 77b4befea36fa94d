/*
 * Supplies the icon and text for each node of the MXML outline tree. An invalid item always gets
 * the invalid-node icon. A component instance asks the SWC manager of the active code-model
 * project for an icon for its tag name, and any other item, or an instance with no icon, gets the
 * generic tag icon. Text comes from ModelUtils.createBriefText. Listener registration and dispose
 * do nothing, and no property change ever asks for a label update.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class MXMLLabelProvider implements ILabelProvider
{	
	public Image getImage(Object element)
	{
	    if (element instanceof IMXMLItem)
	    {
	    	if (((IMXMLItem)element).isValid() == false)
	    		return FlexImageDatabase.get("icons/invalidNode.gif"); //$NON-NLS-1$
	    	
            if (element instanceof IComponentInstance)
            {
                Image icon;
                // The project lookup and the icon fetch both run while holding the CMFactory lock
                // object; when no project is active the block is left and the generic tag icon
                // below is returned.
                synchronized (CMFactory.getLockObject())
                {
                    IProject project = EditorUtility.getActiveCodeModelProject(false);
                    if (project != null)
                    {
    					XMLName name = ((IMXMLItem) element).getName();
    					icon = CMFactory.getSwcManager().getIcon(project, name);
    					if (icon == null)
    						return FlexImageDatabase.get("icons/tag_18_18.jpg"); //$NON-NLS-1$
    					else
    						return  icon;
                    }
                }
            }
            return FlexImageDatabase.get("icons/tag_18_18.jpg"); //$NON-NLS-1$
	    }
	    // Elements that are not MXML items get no image.
	    return null;
	}
	
	public String getText(Object element)
	{
		if (element instanceof IMXMLItem)
			return ModelUtils.createBriefText((IMXMLItem) element);
		else
			assert false;
		return IMXMLConstants.emptyString;
	}
	
	public void addListener(ILabelProviderListener listener)
	{
	}
	
	public void dispose()
	{
	}
	
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}
	
	public void removeListener(ILabelProviderListener listener)
	{
	}
}
