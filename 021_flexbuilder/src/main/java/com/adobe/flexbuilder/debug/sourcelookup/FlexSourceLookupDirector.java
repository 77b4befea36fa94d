package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.ArrayList;
import java.util.Iterator;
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
 * Lookup director for Flex debugging; sets the order of participants and picks an exact path match
 * among the candidate sources.
 */
public class FlexSourceLookupDirector extends AbstractSourceLookupDirector {

	public FlexSourceLookupDirector() {
		super();
	}

	public void initializeParticipants() {
		// Order matters: earlier participants are asked first, so native frames, open editors and
		// existing breakpoints take priority over path and name lookup.
		List sourceLookupParticipants = new ArrayList();
		sourceLookupParticipants.add(new FlexNativeMethodParticipant());
		// The FlexExistingEditorLookupParticipant handles the case where there is already
		// a file opened in the editor that we can associate a stack frame with
		ISourceLookupParticipant flexExistingEditorLookupParticipant = loadFlexExistingEditorLookupParticipant();
		if (flexExistingEditorLookupParticipant != null)
			sourceLookupParticipants.add(flexExistingEditorLookupParticipant);
		
		sourceLookupParticipants.add(new FlexExistingBreakpointLookupParticipant());
		
		sourceLookupParticipants.add(new FlexAbsolutePathLookupParticipant());

		sourceLookupParticipants.add(new FlexSourceLookupParticipant());

		addParticipants((ISourceLookupParticipant[])sourceLookupParticipants.toArray(new ISourceLookupParticipant[sourceLookupParticipants.size()]));
	}

	/**
	 * Returns the first contribution to the extension point that can be created as a participant;
	 * failing ones are logged and skipped, and null means none is available.
	 */
	private ISourceLookupParticipant loadFlexExistingEditorLookupParticipant()
	{
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(FlexDebugPlugin.getUniqueIdentifier(), "flexExistingEditorLookupParticipant"); //$NON-NLS-1$
		IConfigurationElement[] configurationElements = ep.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement element = configurationElements[i];
			try {
				return (ISourceLookupParticipant)element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				FlexDebugPlugin.log(e);
			} catch (ClassCastException e) {
				FlexDebugPlugin.log(e);
			}
		}
		return null;
		
	}

	/**
	 * Return the source element associated with the given stack frame, or
	 * <code>null</code> if none. The default implementation queries all
	 * participants for source elements. Overridden to check for exact path
	 * matches -- if there is an exact path match, use that, otherwise go with
	 * what the supercall returns.
	 */
	public Object resolveSourceElement(Object element, List sources) {
		if (element instanceof FlexStackFrame)
		{
			FlexStackFrame frame = (FlexStackFrame)element;
			IPath frameFullPath = frame.getFullPath();
			
			if (frameFullPath != null)
			{
				Iterator iterator = sources.iterator();
				while (iterator.hasNext())
				{
					Object source = iterator.next();
					
					IPath sourceFullPath = null;
					if (source instanceof IResource) {
						sourceFullPath = ((IResource)source).getLocation();
					} else if (source instanceof IStorage) {
						sourceFullPath = ((IStorage)source).getFullPath();
					}
					
					// Comparing disk locations means a source found by name lookup in another
					// folder is not chosen when the file the player reported is among the
					// candidates.
					if (PathUtils.arePathsEqual(frameFullPath, sourceFullPath))
						return source;
				}
			}
		}

		return super.resolveSourceElement(element, sources);
	}
	
	/**
	 * Rejects the default project container type and the JDT Java project,
	 * classpath variable and classpath container types.
	 */
	public boolean supportsSourceContainerType(ISourceContainerType type) {
		// Java-specific container types are refused so they cannot be added to a Flex launch's
		// source path.
		String typeId = type.getId();
		if (typeId.equals(ProjectSourceContainer.TYPE_ID)) // default Java setup; don't want it
			return false;
			
		if (	typeId.equals("org.eclipse.jdt.launching.sourceContainer.javaProject") || //$NON-NLS-1$
				typeId.equals("org.eclipse.jdt.launching.sourceContainer.classpathVariable") || //$NON-NLS-1$
				typeId.equals("org.eclipse.jdt.launching.sourceContainer.classpathContainer")) //$NON-NLS-1$
				return false;
		return super.supportsSourceContainerType(type);
    }
}
