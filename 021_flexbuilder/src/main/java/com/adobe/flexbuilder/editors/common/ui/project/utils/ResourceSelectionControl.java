package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A SWT control for selecting project resources (all the resources)
 * except mxml, as and swc files.
 * Used as part of build paths properties project.
 */
public class ResourceSelectionControl extends AbstractSelectionControl
{   
    /**
     * Creates a selection control on the tree level
     * @param sourceContainer the source container shown as the root of the tree.
     */
    public ResourceSelectionControl(IContainer sourceContainer)
    {
        super(sourceContainer, 
                FlexProjectUI.getString("BuildPathsPropertyPage.resourcesTabDesc"),
                FlexProjectUI.getString("ResourceSelectionControl.refresh"));
    }
   
    /**
     * Determines if extension is none of "mxml", "as" or "swc".
     * @param extension 
     * @return boolean
     */
    protected boolean isExtensionMatch(String extension)
    {
        // Every extension other than "mxml", "as" and "swc" is a resource; the comparison is
        // case-sensitive.
        return !extension.equals("mxml") && !extension.equals("as") && !extension.equals("swc");
    }

    /**
     * Gets the name of the main container in the tree.
     * @return IContainer the main container in the tree
     */
    protected IContainer getMainContainer()
    {
        return sourceContainer;
    }
    
    /**
     * Gets the actual list of resources. Only in the project boundaries.
     * @return Map of resources, relative to the source.
     */    
    public Map getIncludeResources()
    {
        Object[] checkedItems = fTree.getCheckedElements();
        Map selectedResources = new HashMap();
       
        for (int i = 0; i < checkedItems.length; i++)
        {
            if (checkedItems[i] instanceof IFile)
            {
                IFile file = (IFile)checkedItems[i];                
                IPath path = getSourceRelativePath(file);
                // An empty source-relative path is dropped, so the source container itself never
                // becomes an entry.
                if (!path.isEmpty())    // Exclude current dir
                {
                    // Key and value are the same path; callers use the keys.
                    selectedResources.put(path, path);
                }
            }
        }
        return selectedResources;
    }
    
    /**
     * Sets the resources from the given map
     * The keys are IPaths that are relative to the source container.
     * @param resources Map the resources to check.
     */
    public void setIncludeResources(Map resources)
    {
        // Always nothing selected (to reflect the preset config)
        fTree.setCheckedElements(new Object[0]);
        
        // That's it, there was nothing selected, we don't need to go further
        if (resources.size() == 0)
            return;

        Iterator iter = resources.keySet().iterator();
        while (iter.hasNext())
        {
            IPath path = (IPath)iter.next();
            IContainer parent = sourceContainer;
           
            // Expand to the file
            for (int j = 0; j < path.segmentCount() - 1; j++)
            {
                IFolder item = parent.getFolder(new Path(path.segment(j)));
                fTree.setExpandedState(item, true);
                parent = item;
            }
          
            // Set the check state for item
            IFile item = sourceContainer.getFile(path);
            if (item != null)
                fTree.setChecked(item, true);
        }
    }
    
    /**
     * Modifies the container of this viewer.
     * @param newInput - Instance of IContainer the new container.
     */
    public void setInputContainer(IContainer newInput)
    {
        // Checks and expansion come from the new input; call setIncludeResources afterwards to
        // restore a selection.
        sourceContainer = newInput;
        fTree.setInput(sourceContainer);
    }
}
