package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A SWT control for selecting project classes.
 * Used as part of Flex build paths property page.
 */
public class ProjectClassSelectionControl extends AbstractSelectionControl
{   
    // This is the container to show
    private IContainer project; 
    
    /**
     * The Label provider class.
     */
    private class CustomizedWorkbenchLabelProvider implements ILabelProvider
    {
        private WorkbenchLabelProvider fLabelProvider = new WorkbenchLabelProvider();
       
        public Image getImage(Object element)
        {
            // Unlinked folders strictly inside the source container get the package icon; the
            // source root itself and linked folders keep the workbench icon.
            if (element instanceof IFolder)
            {
                IFolder folder = (IFolder)element;
                
                if (!folder.isLinked() &&
                        !folder.equals(sourceContainer) && 
                        isDescendantOf(sourceContainer, folder))
                {
                   return FlexImageDatabase.get("/icons/project/obj/package_obj.gif"); 
                }
            }
            return fLabelProvider.getImage(element);
        }

        public String getText(Object element)
        {
            String text = fLabelProvider.getText(element);
            
            if (element instanceof IFile)
            {
                // Files are labelled by name without extension, e.g. "Main.mxml" shows as "Main".
                int lastIndexOf = text.lastIndexOf(".");
                if (lastIndexOf != -1)
                {
                    text = text.substring(0, lastIndexOf);
                }
            }
            return text;
        }

        public void addListener(ILabelProviderListener listener)
        {
            fLabelProvider.addListener(listener);
        }

        public void dispose()
        {
            fLabelProvider.dispose();
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return fLabelProvider.isLabelProperty(element, property);
        }

        public void removeListener(ILabelProviderListener listener)
        {
            fLabelProvider.removeListener(listener);
        }
    }
        
    /**
     * Constructor.
     * @param project Instance of IContainer the root(project) of the project tree.
     * @param sourceContainer Instance of IContainer Root source (that will be previewed)
     */
    public ProjectClassSelectionControl(IContainer project,
                                        IContainer sourceContainer)     
    {
        super(sourceContainer,
           FlexProjectUI.getString("BuildPathsPropertyPage.classesTabDesc"),
           FlexProjectUI.getString("ProjectClassSelectionControl.refresh"));
        
        this.project = project;
    }
    
    /**
     * Returns the default Label Provider for this control.
     */
    protected IBaseLabelProvider getLabelProvider()
    {
        return new CustomizedWorkbenchLabelProvider();
    }
    
    /**
     * Determines if the file has the proper extensions.
     * @return boolean true if the extension matches false otherwise.
     */
    protected boolean isExtensionMatch(String extension)
    {
        // Only "mxml" and "as" files count as classes; the match is case-sensitive.
        if (extension.equals("mxml") ||
               extension.equals("as"))
            return true;
        return false;
    }

    /**
     * Returns the main container in the project (the root of the tree)
     * @return Instance IContainer the root container in the tree.
     */
    protected IContainer getMainContainer()
    {
        return project;
    }
    
    
    /**
     * Gets the selected classes from the tree.
     * @return String[] the actual classes, that are checked.
     */
    public String[] getSelectedClasses()
    {
        Object[] checkedItems = fTree.getCheckedElements();
        List selectedClasses = new ArrayList(checkedItems.length);
      
        IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();

        for (int i = 0; i < checkedItems.length; i++)
        {
            if (checkedItems[i] instanceof IFile)
            {
                IFile file = (IFile)checkedItems[i];
                IPath path = file.getProjectRelativePath();

                // The first project-relative segment decides whether the file lives under a
                // classpath link folder.
                IFolder topFolder = project.getFolder(path.uptoSegment(1));

                // Need to keep the "linked" topFolder segment for library items & linked source-path
                boolean bKeepLinkedFolderSegment = false;
                // Linked library or source-path files keep their project-relative path, since they
                // are not under the source container.
                if (linkUpdater.isClasspathLink(topFolder))
                {
                    bKeepLinkedFolderSegment = true;
                }
                else
                {
                    // leave only folders inside the source
                    path = getSourceRelativePath(file);
                }

                // The class is the name of file without the extension.
                path  = path.removeFileExtension();
                String className = "";
                // Segments join with dots, except that for linked files the first separator is
                // "/"; e.g. "lnk/a/b/C.as" becomes "lnk/a.b.C", while "src/a/C.as" under source
                // "src" becomes "a.C".
                for (int j = 0; j < path.segmentCount(); j++)
                {
                    className += path.segment(j);
                    if (j < path.segmentCount() - 1)
                        if (bKeepLinkedFolderSegment)
                        {
                            className += "/";
                            bKeepLinkedFolderSegment = false;
                        }
                        else className += ".";
                }
                // A file whose path empties after stripping produces no class name and is skipped.
                if (className.length() > 0)
                    selectedClasses.add(className);
            }
        }
        // Returns a copy of classses from the list. 
        String[] classesStrings = new String[selectedClasses.size()];
        for (int i = 0; i < selectedClasses.size(); i++)
        {
            classesStrings[i] = (String)selectedClasses.get(i);
        }
        
        return classesStrings;
    }
    
    /**
     * Sets the already selected classes to checked state.
     * @param classes String[] list of checked classes
     */
    public void setSelectedClasses(String[] classes)
    {
        IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
        
        for (int i = 0; i < classes.length; i++)
        {
            String className = classes[i];
           if (className.length() > 0)
           {
               // Dots become slashes, so a stored "lnk/a.b.C" or "a.b.C" maps back to a path.
               IPath path = (new Path(className.replaceAll("\\.", "/")));
               IFolder topFolder = project.getFolder(new Path(path.segment(0)));

               // Convert the path to source relative(this is needed for mxml file search),
               //if it is inside the source folder. Since we didn't know what folder was it
               //stored earlier.
               // Library items will not be converted, because they don't live inside the source folder
               if (!linkUpdater.isClasspathLink(topFolder))
                  path = sourceContainer.getProjectRelativePath().append(path);
               
               // Now expand the tree down to items, and check that item.
               IContainer parent = project;
            
               // Expand
               for (int j = 0; j < path.segmentCount() - 1; j++)
               {
                   IFolder item = parent.getFolder(new Path(path.segment(j)));
                   fTree.setExpandedState(item, true);
                   parent = item;
               }
            
               // check
               IFile file = parent.getFile(new Path(path.lastSegment() + ".mxml"));
               fTree.setChecked(file, true);
               file = parent.getFile(new Path(path.lastSegment() + ".as"));
               fTree.setChecked(file, true);   
           }
        }             
    }
    
    
    /**
     * Sets the containers.
     * @param newProject - Instance of IContainer
     */
    public void setInputContainer(IContainer newProject, IContainer srcContainer)
    {        
        // Both containers are replaced before setInput so the label provider sees the new source
        // container when it redraws.
        sourceContainer = srcContainer;
        project = newProject;
        
        fTree.setInput(newProject);
    }
}
