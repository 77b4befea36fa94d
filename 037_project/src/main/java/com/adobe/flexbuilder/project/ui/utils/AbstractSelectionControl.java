package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.UIJob;

/**
 * Base class for a selection control that allows user to select different
 * resources, e.g. class files, external library swc files.
 * 
 * This selection control contains a tree that displays files and folders of
 * the actionscript/mxml source path. This tree filters folders that are not
 * part of the actionscript/mxml source path.
 * 
 * The tree will also filter differently on the last level based on sub-classes
 * isExtensionMatch implementation.
 */
@SuppressWarnings("restriction")
public abstract class AbstractSelectionControl extends Observable
{

	// //////////////////////////////////////////////////////////////////////////
	//
	// Protected Constants
	//
	// //////////////////////////////////////////////////////////////////////////

	protected static final String PROJECT_FILE = ".project"; //$NON-NLS-1$

	// //////////////////////////////////////////////////////////////////////////
	//
	// Protected Abtract Methods
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the actionscript/mxml source folder for this selection tree.
	 * 
	 * @return The actionscript/mxml source folder.
	 */
	abstract protected IContainer getMainContainer();

	/**
	 * Whether to show files with the given extension.
	 * 
	 * @param extension
	 * @return True if this control should show files with the given extension.
	 */
	protected abstract boolean isExtensionMatch(String extension);

	// //////////////////////////////////////////////////////////////////////////
	//
	// Protected Variables
	//
	// //////////////////////////////////////////////////////////////////////////

	protected String fDescription;

	/**
	 * The job name labels the UIJob that refresh schedules.
	 */
	protected String fJobName;

	protected IActionScriptProject fProject;

	protected IContainer[] fSourceContainers;

	protected FontMetrics fFontMetrics;

	protected ContainerCheckedTreeViewer fTree;

	protected Button fSelectAllButton;

	protected Button fDeselectAllButton;
	
	protected WorkbenchContentProvider fContentProvider;

	protected IResourceChangeListener fSourceContainerChangedListener;
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * 
	 * @param project
	 *            The actionscript/mxml project which to show.
	 * @param sourceContainers
	 *            The actionscript/mxml source containers which to show.
	 * @param description
	 *            The descrition to show of this control.
	 * @param jobName
	 *            The name of the job that refreshes the tree.
	 */
	protected AbstractSelectionControl(IActionScriptProject project, IContainer[] sourceContainers, String description, 
		                                String jobName)
	{
		fProject = project;
		fSourceContainers = sourceContainers;
		fDescription = description;
		fJobName = jobName;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Protected Methods
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Create and return the label provider of this selection control.
	 * 
	 * @return The new label provider.
	 */
	protected IBaseLabelProvider getLabelProvider()
	{
		return new WorkbenchLabelProvider();
	}

	protected void createDescriptionArea(Composite parent)
	{
		if (fDescription != null && fDescription.length() > 0)
		{
			Label label = new Label(parent, SWT.LEFT);
			label.setText(fDescription);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
		}
	}

	/**
	 * Create the list button control, the composite.
	 * 
	 * @param parent
	 * @return The resource button control.
	 */
	public Control createListButtonControl(Composite parent)
	{
		// Compute the font metrics of the dialog font.
		GC gc = new GC(parent);
		gc.setFont(JFaceResources.getDialogFont());
		fFontMetrics = gc.getFontMetrics();
		gc.dispose();

		Composite resourcesGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		resourcesGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		resourcesGroup.setLayoutData(gridData);
		resourcesGroup.setFont(parent.getFont());

        //add the description label
		createDescriptionArea( resourcesGroup );

		// add the resources tree
		fTree = new ContainerCheckedTreeViewer(resourcesGroup,
				SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.widthHint = Dialog.convertWidthInCharsToPixels(fFontMetrics, 50/* approximate width */);
		gridData.heightHint = Dialog.convertHeightInCharsToPixels(fFontMetrics, 6/* approximate height */);
		fTree.getControl().setLayoutData(gridData);
		fTree.setContentProvider(fContentProvider = new WorkbenchContentProvider());
		fTree.setLabelProvider(getLabelProvider());
		// The whole project is the root of the tree; the filter below hides whatever lies outside
		// the source containers.
		fTree.setInput(fProject.getProject());

		fTree.addFilter(new ViewerFilter()
		{

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element)
			{
				// A folder stays visible if any source container is at or below it, so the
				// ancestors of a nested source folder can still be expanded. This check runs
				// before the derived, .settings and .svn exclusions, so a source path inside one
				// of those is still shown.
				if (element instanceof IFolder)
				{
					IFolder folder = (IFolder) element;

					// if any as/mxml source path is at or below this folder, it is valid
					for ( int i = 0; i < fSourceContainers.length; ++i )
					{
						if ( PathUtils.isDescendantOfOrEqual( folder, fSourceContainers[i], false ))
							return true;
					}
					
					// dont show derived folders
			        if(folder.isDerived())
			            return false;

			        //dont show settings dir
			        if(folder.getProjectRelativePath().equals( new Path(".settings")) ) //$NON-NLS-1$
			            return false;

					// dont show .svn
			        if(folder.getName().equals( ".svn" )) //$NON-NLS-1$
			            return false;

					// Folders that are neither ancestors of a source container nor hidden above
					// are shown only if they lie inside a source container.
					return isDescendantOfOrEqualSourceFolder(folder);
				}
				else if (element instanceof IFile)
				{
					IFile file = (IFile) element;
					if ( !isDescendantOfOrEqualSourceFolder( file ))
						return false;
					
					// Only files directly under the project root are compared with the project
					// configuration names; a file with the same name deeper in a source folder is
					// kept.
					if (file.getParent() instanceof IProject)
					{
						// dont show the main file if it is a configuration file
						String name = file.getName();
						if ( name.equals( PROJECT_FILE ) || name.equals( ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment() ) ||
							name.equals( FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment() ))
						{
							return false;
						}
					}
					
					String extension = file.getFileExtension();
					// consider any extension less file to be a valid file
					if (extension == null)
						return true;

					if ( !isDescendantOfOrEqualSourceFolder( file ))
					{
						return false;
					}

					// The extension is lower-cased first, so an implementation only has to match
					// lower-case names; for example "Main.AS" reaches it as "as".
					return isExtensionMatch(extension.toLowerCase());
				}
				else
				{
					return false;
				}
			}
		});

		fTree.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				// Observable only notifies after setChanged, so both calls are needed for
				// observers to see a change of check state.
				setChanged();
				notifyObservers();
			}
		});

		// Add the buttons for select all & deselect all
		fSelectAllButton = new Button(resourcesGroup, SWT.PUSH);

		fSelectAllButton.setText(FlexProjectUI
				.getString("ProjectClassSelectionControl.selectAll.desc")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(fSelectAllButton);
		fSelectAllButton.setLayoutData(gridData);
		fSelectAllButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// since all check state changes under non-empty folders will
				// also notify this control,
				// it is safe to just do this instead of looping through the
				// children and setting checked state
				fTree.setCheckedElements(fContentProvider.getElements(fProject.getProject()));

				setChanged();
				notifyObservers();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		fDeselectAllButton = new Button(resourcesGroup, SWT.PUSH);

		fDeselectAllButton.setText(FlexProjectUI
				.getString("ProjectClassSelectionControl.deselectAll.desc")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(fDeselectAllButton);
		fDeselectAllButton.setLayoutData(gridData);
		fDeselectAllButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// since all check state changes under non-empty folders will
				// also notify this control,
				// it is safe to just do this instead of looping through the
				// children and setting checked state
				fTree.setCheckedElements(new Object[0]);

				setChanged();
				notifyObservers();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// The listener is removed when the composite is disposed; without that the workspace would
		// keep sending events to this control after it is gone.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				fSourceContainerChangedListener = createResourceChangeListener(),
				IResourceChangeEvent.POST_CHANGE);

		resourcesGroup.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// remove listener
				if (fSourceContainerChangedListener != null)
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(
							fSourceContainerChangedListener);
			}
		});

		return resourcesGroup;
	}

	private int getButtonWidthHint(Button button)
	{
		button.setFont(JFaceResources.getDialogFont());
		// The button is at least the standard dialog button width, and wider if its text needs
		// more room.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fFontMetrics, IDialogConstants.BUTTON_WIDTH);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true).x);
	}

	private IResourceChangeListener createResourceChangeListener()
	{
		return new IResourceChangeListener()
		{
			public void resourceChanged(IResourceChangeEvent event)
			{
				if (event.getType() == IResourceChangeEvent.POST_CHANGE)
				{
					IResourceDelta delta = event.getDelta();
					try
					{
						delta.accept(new IResourceDeltaVisitor()
						{
							public boolean visit(IResourceDelta delta)
									throws CoreException
							{
								// Only CHANGED deltas are examined; resources that were added or
								// removed are neither refreshed nor walked into.
								if (delta.getKind() == IResourceDelta.CHANGED)
								{
									IResource resource = delta.getResource();

									// if workspace root, allow child visiting
									if ( resource instanceof IWorkspaceRoot )
										return true;

									// if we are refreshing the actionscript container where the action links
									// point to, refresh the tree.
									if ( resource instanceof IContainer && resource.equals( getMainContainer() ))
									{
										refresh();
									}
								}

								// Returning false stops the walk below this resource, which keeps
								// each event to a shallow look.
								return false;
							}
						});
					}
					catch (CoreException e)
					{
						FlexBuilderProjectUI.log(
								"Exception during resource change event.", e); //$NON-NLS-1$
					}
				}
			}
		};
	}

	/**
	 * Refresh the tree.
	 */
	public void refresh()
	{
		// Resource events can come on a non-UI thread, so the refresh is run as a UIJob, and the
		// tree is checked for disposal because the job may run after the control has closed.
		UIJob uiJob = new UIJob(fJobName)
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				if (fTree != null && fTree.getControl() != null && !fTree.getControl().isDisposed())
					fTree.refresh();

				return Status.OK_STATUS;
			}
		};
		// Marking the job as a system job keeps it out of the progress views.
		uiJob.setSystem(true);
		uiJob.schedule();
	}

	/**
	 * Gets whether or not the given resource is the same, or descendant of, the
	 * actionscript source folder.
	 * 
	 * @param resource
	 *            The resource which to check.
	 * @return True if the given resource is descendant or equal to the
	 *         actionscript source folder.
	 */
	protected boolean isDescendantOfOrEqualSourceFolder(IResource resource)
	{
		for ( int i = 0; i < fSourceContainers.length; ++i )
		{
			// The argument order is the reverse of the folder check in the filter: here the
			// resource must lie at or below a source container.
			if ( PathUtils.isDescendantOfOrEqual( fSourceContainers[i], resource, false ))
				return true;
		}

		return false;
	}

	/**
	 * Gets whether or not the given resource is descendant of the actionscript
	 * source folder.
	 * 
	 * @param resource
	 *            The resource which to check.
	 * @return True if the given resource is descendant of the actionscript
	 *         source folder.
	 */
	protected boolean isDescendantOfSourceFolder(IResource resource)
	{
		for ( int i = 0; i < fSourceContainers.length; ++i )
		{
			if ( PathUtils.isDescendantOf( fSourceContainers[i], resource, false ))
				return true;
		}

		return false;
	}

	/**
	 * Gets the list of IContainers associated with the given parameters.
	 * 
	 * @param newProject
	 *            The project.
	 * @param srcContainer
	 *            The source container.
	 * @param classPath
	 *            The class path entries associated with the container.
	 * @return The list of containers.
	 */
	protected ArrayList<IContainer> getContainerList(IContainer newProject, IContainer srcContainer,
			IClassPathEntry[] classPath)
	{
		// The capacity covers the source container plus one per classpath entry; an entry that
		// resolves to several containers only makes the list grow past it.
		ArrayList<IContainer> containers = new ArrayList<IContainer>(classPath.length + 1);

		containers.add( srcContainer );
		for ( int i = 0; i < classPath.length; ++i )
		{
			IContainer[] projectContainers = new IContainer[] { PathUtils
					.getContainerFromClassPathEntry( newProject, classPath[i] ) };
			containers.addAll( Arrays.asList( projectContainers ));
		}

		return containers;
	}
}
