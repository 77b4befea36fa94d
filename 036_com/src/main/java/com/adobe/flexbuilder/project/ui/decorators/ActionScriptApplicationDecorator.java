/*
 * Extends the basic decorator so that viewers are told to refresh when a project's settings
 * change. The constructor registers a project listener with the core. Each change schedules a UI
 * job, which builds one event naming every candidate source file and source folder in that project
 * and hands it to every registered label listener. dispose sets the listener set to null and
 * unregisters from the core, so it is meant to be the last call on an instance.
 */
package com.adobe.flexbuilder.project.ui.decorators;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.progress.UIJob;

/**
 * ActionScript decorator that listens to changes on the projects (ie, main application or module)
 * to update the labels
 */
public class ActionScriptApplicationDecorator extends
		ActionScriptApplicationBasicDecorator {

	/**
	 * A HashSet, so adding the same listener twice registers it once and one removal drops it.
	 */
	private Set<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>();
	
	private IActionScriptProjectListener projectListener;
	
	public ActionScriptApplicationDecorator() {
		super();
		registerProjectChangeListener();
	}

	private void registerProjectChangeListener() {
		projectListener = new IActionScriptProjectListener() {
			public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings prevSettings) {
				final IActionScriptProject fproject = project;
				fireProjectChanged(fproject);
			}
		};
		FlexProjectCore.getDefault().addProjectListener(projectListener);
	}

	protected void fireProjectChanged(IActionScriptProject project) {
		final IActionScriptProject fproject = project;
		// The notification runs as a UIJob, which runs it on the UI thread; the job title comes
		// from the localized string key.
		UIJob job = new UIJob(FlexProjectUI.getString("ActionScriptApplicationDecorator.updatingLabelDecorations")) { //$NON-NLS-1$
			/* (non-Javadoc)
			 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
			 */
			@SuppressWarnings("synthetic-access")
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Naming concrete elements lets viewers refresh just those items. The element list
				// is computed when the job runs, not when the change was reported.
				LabelProviderChangedEvent event = new LabelProviderChangedEvent(ActionScriptApplicationDecorator.this, getAllPossibleApplicationsOrClasspaths(fproject.getProject()));
				Iterator<ILabelProviderListener> i = listeners.iterator();
				while (i.hasNext()) {
					ILabelProviderListener listener = i.next();
					listener.labelProviderChanged(event);
				}
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}
	
	/**
	 * Walks the whole project tree with a visitor. A null or nonexistent project yields an empty
	 * array.
	 */
	protected Object[] getAllPossibleApplicationsOrClasspaths(IProject project) {
		if (project == null) {
			return new Object[] {};
		}
		final Set<IResource> appsOrClasspaths = new HashSet<IResource>();
		try
		{
			if (project.exists()) {
				project.accept(new IResourceVisitor() {
					@SuppressWarnings("synthetic-access")
					public boolean visit(IResource resource) throws CoreException {
						// Returning false skips a derived resource together with all of its
						// children.
						if (resource.isDerived()) {
							return false;
						}

						if (resource instanceof IFolder) {
							IFolder folder = (IFolder) resource;
							// A folder is listed only if its project treats it as a source
							// container, but every non-derived folder is still descended into.
							IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(folder);
							if (asProject != null && asProject.isSourceContainer(folder)) {
								appsOrClasspaths.add(resource);
							}
							return true;
						}

						// The project root is an IContainer but not an IFolder, so it lands here
						// and its children are visited.
						if (resource instanceof IContainer) {
							return true;
						}

						// ext holds the whole file name; the suffix test is case-sensitive, so
						// names ending in ".MXML" or ".AS" are not listed.
						String ext = resource.getName();
						if (ext.endsWith(".as") || ext.endsWith(".mxml")) { //$NON-NLS-1$ //$NON-NLS-2$
							appsOrClasspaths.add(resource);
						}

						return false;
					}
				});
			}			
		}
		catch (CoreException e) {
			// A failure mid-walk is logged, and the resources collected up to that point are still
			// returned.
			FlexBuilderProjectUI.log("Encountered errors while determining the possible list of applications", e); //$NON-NLS-1$
		}
		return appsOrClasspaths.toArray();
	}	
	
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	/**
	 * The listener set is cleared before the project listener is removed.
	 */
	public void dispose() {
		listeners = null;
		unregisterProjectChangeListener();
	}

	private void unregisterProjectChangeListener() {
		FlexProjectCore.getDefault().removeProjectListener(projectListener);
	}

	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}
}
