/*
 * Caches, per project, a map from font name (file name without extension) to the file-system
 * location of each non-derived .ttf file, filled by a recursive scan on first request. A single
 * workspace listener, attached on the first fill, replays post-change resource deltas on the UI
 * thread: it adds or removes entries for added or removed .ttf files and drops a project's cache
 * when the project is removed. getProjectFonts and updateFromDelta are synchronized on the class,
 * and callers keep the same map instance, so they see later updates.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form.controls;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

public class ProjectFontsManager
{
    /**
     * A scan failure is logged and the map holds whatever was gathered before the error, which
     * then stays cached.
     */
    public static synchronized Map getProjectFonts(IActionScriptProject actionScriptProject)
    {
        Map projFonts = (Map)projects.get(actionScriptProject);
        if (projFonts == null)
        {
            projFonts = new HashMap();
            try
            {
                gatherFonts(projFonts, actionScriptProject.getProject());
            }
            catch (CoreException e)
            {
                CSSEditorPlugin.log("Error gathering project fonts", e); //$NON-NLS-1$
            }
            
            // The listener is attached at most once per class load, no matter how many projects
            // are cached.
            if (!isChangeListenerAttached)
            {
                ResourcesPlugin.getWorkspace().addResourceChangeListener(
                    new ProjectFontsListener(), IResourceChangeEvent.POST_CHANGE);
                isChangeListenerAttached = true;
            }
            
            projects.put(actionScriptProject, projFonts);
        }
                
        return projFonts;
    }
    
    private static Map projects = new HashMap();
    private static boolean isChangeListenerAttached = false;
    
    /**
     * Recurses into non-derived folders. Files with the same base name in different folders share
     * one key, so the last one visited wins.
     */
    private static void gatherFonts(Map projFonts, IContainer container) throws CoreException
    {
        IResource[] children = container.members();
        for (int i = 0; i < children.length; i++)
        {
            IResource child = children[i];
            // A derived resource is skipped along with everything under it.
            if (!child.isDerived())
            {
                if (isAllowedFontFile(child))
                    projFonts.put(getFontName(child), child.getLocation());
                else if (child instanceof IContainer)
                    gatherFonts(projFonts, (IContainer)child);
            }
        }
    }

    private static boolean isAllowedFontFile(IResource file)
    {
        // Extension match ignores case, so "TTF" counts; a resource with no extension does not
        // match.
        return ("ttf".equalsIgnoreCase(file.getFileExtension())); //$NON-NLS-1$
    }
    
    private static String getFontName(IResource font)
    {
        String name = font.getName();
        // Cuts at the last dot, so "My.Font.ttf" gives "My.Font".
        return name.substring(0, name.lastIndexOf('.'));
    }
    
    static class ProjectFontsListener implements IResourceChangeListener
    {   
        private ProjectFontsListener() {}
        
        public void resourceChanged(final IResourceChangeEvent event)
        {
            // The delta is applied later on the display thread rather than inside the workspace
            // notification.
            Display.getDefault().asyncExec(new Runnable() {
            	public void run()
            	{
                	try
                	{
                		updateFromDelta(event.getDelta());
                	} 
                	catch (CoreException e)
                	{
                		CSSEditorPlugin.log("Error processing resource change", e); //$NON-NLS-1$
                	} 
            	}
            });
        }
    }
    
    static synchronized void updateFromDelta(IResourceDelta delta) throws CoreException
    {
        for (Iterator it = projects.keySet().iterator(); it.hasNext();)
        {
            IActionScriptProject project = (IActionScriptProject)it.next();
            IResourceDelta projFolder = delta.findMember(project.getProject().getFullPath());
            if (projFolder != null)
            {
                // A removed project's cache is dropped through the iterator, which is the allowed
                // way to remove during this loop.
                if ((projFolder.getKind() & IResourceDelta.REMOVED) != 0)
                {
                    it.remove();
                    continue;
                }
                final Map fontMap = (Map)projects.get(project);
                projFolder.accept(new IResourceDeltaVisitor() {
                    public boolean visit(IResourceDelta resourceDelta)
                    {
                        IResource resource = resourceDelta.getResource();
                        // Returning false prunes derived resources and their children from the
                        // visit.
                        if (resource.isDerived())
                            return false;
                        if ((resourceDelta.getKind() & IResourceDelta.ADDED) != 0)
                        {
                            if (isAllowedFontFile(resource))
                                fontMap.put(getFontName(resource), resource.getLocation());
                        }
                        else if ((resourceDelta.getKind() & IResourceDelta.REMOVED) != 0)
                        {
                            if (isAllowedFontFile(resource))
                                fontMap.remove(getFontName(resource));
                        }
                        // Changed resources are left as they are, but true keeps the visit going
                        // into their children.
                        return true;
                    }
                });
            }
        }
    }
}
