/*
 * Looks up source for debugger stack frames through a fixed chain of participants, and picks among
 * several candidates by exact path. The participants are registered in order: native methods, an
 * optional editor participant from an extension point, existing breakpoints, absolute paths, and a
 * general participant. When a lookup returns several sources, the one whose location equals the
 * frame's full path is chosen before the default choice. Generic project containers and Java
 * launching container types are rejected, so these searches go through the Flex-specific
 * containers.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

/**
 *  Class responsible for looking up appropriate source code for the stack frames
 *  shown by the debugger.
 */
public class FlexSourceLookupDirector extends AbstractSourceLookupDirector
{
    /**
     * Order matters, because the director consults participants in the order they are added.
     * Cheaper or more specific matches, such as native methods, open editors and breakpoints,
     * therefore come before the path-based searches.
     */
    public void initializeParticipants()
    {
        List<ISourceLookupParticipant> sourceLookupParticipants = new ArrayList<ISourceLookupParticipant>();

        sourceLookupParticipants.add(new FlexNativeMethodParticipant());
        
        ISourceLookupParticipant flexExistingEditorLookupParticipant = loadFlexExistingEditorLookupParticipant();
        if (flexExistingEditorLookupParticipant != null)
        {
        	sourceLookupParticipants.add(flexExistingEditorLookupParticipant);
        }
        //  Locate the first breakpoint which matches the file being 
        //  stepped into and return it.
        sourceLookupParticipants.add(new FlexExistingBreakpointLookupParticipant());

        sourceLookupParticipants.add(new FlexAbsolutePathLookupParticipant());
        
        sourceLookupParticipants.add(new FlexSourceLookupParticipant());
        
        addParticipants(sourceLookupParticipants.toArray(new ISourceLookupParticipant[sourceLookupParticipants.size()]));
    }
    
    private ISourceLookupParticipant loadFlexExistingEditorLookupParticipant()
    {
    	// Only the first configuration element that instantiates as a participant is used. A
    	// failure to create or cast one is logged and the next element is tried, and null means
    	// none was available.
    	IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(FlexDebugPlugin.getUniqueIdentifier(), "flexExistingEditorLookupParticipant");  //$NON-NLS-1$
    	IConfigurationElement[] configurationElements = ep.getConfigurationElements();
    	for(IConfigurationElement element : configurationElements)
    	{
    		try
    		{
    			return (ISourceLookupParticipant)element.createExecutableExtension("class"); //$NON-NLS-1$
    		}
    		catch(CoreException ce)
    		{
    			GlobalLog.log("Error loading Flex editor lookup participant", ce);//$NON-NLS-1$
    		}
    		catch(ClassCastException cce)
    		{
    			GlobalLog.log("Error loading Flex editor lookup participant", cce);//$NON-NLS-1$
    		}
    	}
    	return null;
    }
    
    /**
     * Among several candidates, returns the first whose path equals the frame's full path, and
     * otherwise defers to the default choice. IResource is tested before IStorage, so a workspace
     * file, which is both, is compared by its file system location rather than its workspace path.
     */
    @Override
    public Object resolveSourceElement(Object element, List sources)
    {
        if (element instanceof FlexStackFrame)
        {
            IPath frameFullPath = ((FlexStackFrame)element).getFullPath();
            if (frameFullPath != null)
            {
                for (Object source : sources )
                {
                    IPath sourceFullPath = null;

                    if (source instanceof IResource)
                    {
                        sourceFullPath=((IResource)source).getLocation();
                    }
                    else if (source instanceof IStorage)
                    {
                        sourceFullPath=((IStorage)source).getFullPath();
                    }

                    if (PathUtils.arePathsEqual(frameFullPath, sourceFullPath))
                    {
                        return source;
                    }
                }                
            }
        }

        return super.resolveSourceElement(element, sources);
    }

    @Override
    public boolean supportsSourceContainerType(ISourceContainerType type)
    {
        String typeId = type.getId();
        
        // Plain project containers are refused; FlexProjectSourceContainer serves projects
        // instead.
        if (typeId.equals(ProjectSourceContainer.TYPE_ID))
        {
            return false;
        }

        // Java project, classpath variable and classpath container types are refused as well;
        // every other type is left to the superclass.
        if (typeId.equals("org.eclipse.jdt.launching.sourceContainer.javaProject") //$NON-NLS-1$
            || typeId.equals("org.eclipse.jdt.launching.sourceContainer.classpathVariable") //$NON-NLS-1$
            || typeId.equals("org.eclipse.jdt.launching.sourceContainer.classpathContainer")) //$NON-NLS-1$
        {
            return false;
        }

        return super.supportsSourceContainerType(type);
    }

}
