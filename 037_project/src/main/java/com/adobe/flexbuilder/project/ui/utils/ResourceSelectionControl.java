package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Checkbox tree for choosing resource files, meaning files other than mxml, as and swc, from the
 * project's source containers.
 */
public class ResourceSelectionControl extends AbstractSelectionControl
{
    private IContainer projectContainer;
    
    public ResourceSelectionControl(IActionScriptProject project)
    {
        super(project, 
                project.getSourceContainers(),                     
                FlexProjectUI.getString("BuildPathsPropertyPage.resourcesTabDesc"),
                FlexProjectUI.getString("ResourceSelectionControl.refresh"));
        projectContainer = project.getProject();
    }
    
    /**
     * The comparison is case-sensitive, so an upper-case "MXML" extension counts as a resource.
     */
    @Override
    protected boolean isExtensionMatch(String extension) 
    {
        // Resources are all files other than mxml, as and swc files
        return !extension.equals("mxml") && !extension.equals("as") && !extension.equals("swc");
    }
    
    @Override
    protected IContainer getMainContainer()
    {
        return projectContainer;
    }
    
    /**
     * Returns checked files as source-relative paths, each mapped to itself. The LinkedHashMap
     * keeps the checked order and collapses duplicates.
     */
    public Map<IPath, IPath> getIncludeResources()
    {
        Object[] checkedItems = fTree.getCheckedElements();
        Map<IPath, IPath> selectedResources = new LinkedHashMap<IPath, IPath>();
        for (int i = 0; i < checkedItems.length; i++)
        {
            if (checkedItems[i] instanceof IFile)
            {                       
                IFile file = (IFile)checkedItems[i];                
                // It could be a resource inside a source-path link so need to do check
                IPath path = fProject.makeSourceRelativePath(file);
                if (path.isAbsolute())
                {
                    // Absolute path because it's a resource inside a source-path link
                    // Make it relative to the top level source-path link instead
                    IPath fullPath = file.getFullPath();
                    IPath projectPath = fProject.getProject().getFullPath();
                    // Only files under this project can sit inside one of its source-path links.
                    if (fullPath.matchingFirstSegments(projectPath) == projectPath.segmentCount())
                    {
                    	IPath srcPath = fullPath.removeFirstSegments(projectPath.segmentCount());
                    	IResource srcFolder = fProject.getProject().getFolder(srcPath.segment(0));
                        if (SourcePathLinkUpdater.isSourcePathLink(srcFolder))
                        {
                        	// below the source-path link there will always be at least 2 segments, inside the project
                        	// and inside the source-path link.  so remove the project path and the source-path link segment
                            path = file.getFullPath().removeFirstSegments(projectPath.segmentCount() + 1);
                        }
                    }
                }
                // Files whose relative path comes out empty are not included.
                if (!path.isEmpty())
                {
                	selectedResources.put(path, path);
                }
            }
        }
        return selectedResources;
    }
    
    public void setIncludeResources(Map<IPath, IPath> resources)
    {
        // Clears every check first so files not listed end up unchecked. An empty map leaves
        // nothing checked.
        fTree.setCheckedElements(new Object[0]);
        if (resources.size() == 0)
        {
            return;
        }
                
        // Only need to update the checks on the files
        Iterator<IPath> iter = resources.keySet().iterator();
        while (iter.hasNext())
        {            
            IPath path = iter.next();
            IResource rsrcFile = fProject.resolveSourcePath(path.toString());
            // Paths that no longer resolve are skipped silently.
            if (rsrcFile != null)
            {
                // Force resource expansion since by default any miniumum-depth between project
                //   and include path would be left collapsed
                IPath filePath = rsrcFile.getProjectRelativePath();
                IContainer parent = fProject.getProject();
                // Expands every ancestor folder but not the file itself. For example, src/a/x.png
                // expands src and then src/a.
                for (int k = 0; k < filePath.segmentCount() - 1; k++)
                {
                    IFolder item = parent.getFolder(new Path(filePath.segment(k)));
                    fTree.setExpandedState(item, true);
                    parent = item;
                }                     
                fTree.setChecked(rsrcFile, true);                                           
            }
        }
    }
    
    public void setInputContainer(IContainer newProject, 
                                        IContainer     srcContainer,
                                        IClassPathEntry[] classPath)
    {        
        // The current checks are read before setInput rebuilds the tree, then reapplied. Only
        // paths that still resolve in the new input stay checked.
        ArrayList<IContainer> containers = getContainerList(newProject, srcContainer, classPath);
        
        Map<IPath, IPath> selections = getIncludeResources();   
        fSourceContainers = containers.toArray(new IContainer[0]);
        projectContainer = newProject;  
        fTree.setInput(newProject);            
        setIncludeResources(selections);
    }   
}
