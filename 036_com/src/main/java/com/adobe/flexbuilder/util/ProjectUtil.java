package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Static project utility methods.
 */
public class ProjectUtil 
{
	/**
	 * Get the set of mxml files in a project and its subfolders.
	 */
	public static Set<IFile> getMXMLFiles(IContainer container) throws CoreException
	{	
        // Matching is a case-sensitive suffix test without a dot, so Main.mxml is found but
        // Main.MXML is not.
        return getFilesWithExtensions(container, Collections.singleton("mxml")); //$NON-NLS-1$
	}

	/**
	 * Get the set of files of a given list of extensions in a project and its subfolders
	 */
	public static Set<IFile> getFilesWithExtensions(IContainer container, Set<String> extensions) throws CoreException
	{
		// Recursion follows every subfolder, linked ones included, and the result has no defined
		// order. members() throws CoreException for a container that does not exist or is closed.
		Set<IFile> files = new HashSet<IFile>();
		
        IResource[] resources = container.members();
        for(IResource child : resources)
        {
            if (child instanceof IFile)
            {
                IFile file = (IFile)child;
                
                // Add the file if its extension matches one of the given extenions.
                for(String extension : extensions)
                {
                    // A file is added once, on the first extension it ends with.
                    if (file.getName().endsWith(extension))
                    {
                        files.add(file);
                        break;
                    }
                }
            }
            else if (child instanceof IContainer)
            {
                // Recurse into subfolders to get matching files there.
                files.addAll(getFilesWithExtensions((IContainer)child, extensions));
            }
        }
		
		return files;
	}

	/**
	 * @param entry The class path entry.
	 * @param defaultLinkType The default link type either from the project or from the compiler options file.
	 * 
	 * @return The effective link type of the class path entry.
	 */
	public static int getEffectiveLinkType(IClassPathEntry entry, int defaultLinkType)
	{
		// Get the entry and default link types
		int linkType = entry.getLinkType();
		// defaultLinkType is ignored entirely when the entry does not use the default.
		boolean useDefaultLinkType = entry.getUseDefaultLinkType();

		// If this entry uses the default link type, the default applies,
		// except that an entry link type of cross-domain RSL is kept when the default is RSL.
		if (useDefaultLinkType)
		{
			if (defaultLinkType == IClassPathEntry.LINK_TYPE_RSL &&
				linkType == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
			{
				// Keep the entry's own link type.
			}
			else
			{
				linkType = defaultLinkType;
			}
		}
		
		return linkType;
	}
	
	/**
	 * Extract the target player version from the flex-config XML.
	 * 
	 * @param flexConfigXml The XML model of the flex-config.xml file post-substitution.
	 * @return The target player version specified in the XML, or null if none is specified.
	 */
	public static FlashPlayerVersion getTargetPlayerVersionFromConfig(Document flexConfigXml)
	{
		// Null is returned for a missing node, for blank text, or for text that FlashPlayerVersion
		// rejects with IllegalArgumentException.
		FlashPlayerVersion version = null;

		// Get the target player node and grab the version number
		Node targetPlayerNode = XMLUtil.selectSingleNode(flexConfigXml, "flex-config/target-player"); //$NON-NLS-1$
		if (targetPlayerNode != null)
		{
			String targetPlayerText = XMLUtil.getInnerText(targetPlayerNode);
			targetPlayerText = targetPlayerText.trim();
			
			// Parse the version number string.
			if (targetPlayerText.length() > 0)
			{
				try
				{
					version = new FlashPlayerVersion(targetPlayerText);
				}
				catch(IllegalArgumentException ex)
				{
					// An unparsable version is treated as unspecified.
					version = null;
				}
			}
		}

		return version;
	}

	/**
	 * Trim the application extension from the app name.  If the app name does not have
	 * a valid extension, the file name is returned unchanged.
	 *
	 * @param app The application file.
	 * @return The simple application name with application extension trimmed.
	 */
	public static String trimApplicationExtension(IFile app)
	{
		IActionScriptProject asProject = ActionScriptCore.getProject(app);
		String filename = app.getName();
		
		Set<String> exts = asProject.getValidApplicationExtensions();
		Iterator<String> iter = exts.iterator();
		while (iter.hasNext())
		{
			// Only the file name is lowercased, so the extensions must be lower case to match. The
			// name is cut at its last dot, so Main.MXML gives Main.
			if (filename.toLowerCase().endsWith(iter.next()))
			{
				return filename.substring(0, filename.lastIndexOf('.'));
			}
		}
		return filename;
	}
	
	/**
	 * This collects simple names only, so files with the same name in different folders collapse
	 * into one entry.
	 */
	public static Set<String> getMXMLFilesNames(IContainer container) throws CoreException
	{
		Set<String> files = new HashSet<String>();
		
        for(IResource child : container.members())
        {
            if (child != null)
            {
                if (child instanceof IFile)
                {
                    IFile file = (IFile)child;
                    if (file.getName().endsWith("mxml"))
                        files.add(file.getName());
                }
                else
                if (child instanceof IContainer)
                {
                	IContainer cont = (IContainer)child;
                	files.addAll(getMXMLFilesNames(cont));
                }
            }
        }
		
		return files;
	}
	
	/**
	 * True when any source container holds, in any subfolder, an mxml file whose simple name
	 * equals fileName exactly.
	 */
	public static boolean mxmlFileExists( IFlexBasedProject project, String fileName) throws CoreException
	{
		Set<String> mainSet = new HashSet<String>();
	    for( IContainer container :project.getSourceContainers( ))
	    {
	    	mainSet.addAll( getMXMLFilesNames( container ));
	    }		
		return mainSet.contains(fileName);
	}

	/**
	 * Check whether there are any dirty editors in the argument project
	 * @param project
	 * @return true if there are dirty editors associated with the project, otherwise false.
	 */
	public static boolean findUnsavedFilesForProject(IProject project)
	{
		// Every page of every workbench window is scanned. Dirty editors whose input does not
		// adapt to a workspace resource are skipped.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
	    for( int l = 0; l < windows.length; l++ )
	    {
		    IWorkbenchWindow win = windows[l];
		    IWorkbenchPage[] pages = win.getPages();
		    for( int i = 0; i < pages.length; i++ )
		    {
		    	IWorkbenchPage page = pages[i];
		    	IEditorPart[] eparts = page.getDirtyEditors();
		    	for( int j = 0; j < eparts.length; j++ )
		    	{
		    		IEditorPart epart = eparts[j];
		    		IEditorInput input = epart.getEditorInput();
		    		IResource resource = input.getAdapter(IResource.class);
		    		if( ( resource != null ) && project.equals( resource.getProject() ) )
		    		{
		    			return true;
		    		}
		    	}
		    }
	    }
	    return false;
	}
	
	/**
	 * Does the given project use the Flex 4.6 SDK or higher (version greater than or equal to 4.6). 
	 * 
	 * @param project The project object.
	 * @return Whether this project uses the Flex 4.6 SDK or higher.
	 */
    public static boolean isFlexMegaHeroOrHigher(IActionScriptProject project)
    {
		// A project with no SDK set counts as below 4.6.
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		boolean isMegaHeroOrHigher = false;
		if (flexSDK != null)
		{
			isMegaHeroOrHigher = flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_460) >= 0;
		}
		
		return isMegaHeroOrHigher;
    }

	/**
	 * The lowest player version that the next-generation compiler of the Flash SDK can target; a
	 * project built with the Flash SDK must not target an older player.
	 * 
	 * @return the minimum target player version for the next-generation compiler
	 */
	public static FlashPlayerVersion getMinimumPlayerVersionForNextGenCompiler()
	{
		return FlexProjectConstants.DEFAULT_TARGET_PLAYER_VERSION;
	}
}
