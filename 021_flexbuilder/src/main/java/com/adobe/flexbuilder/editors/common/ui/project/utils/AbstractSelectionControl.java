/*
 * Builds a checkable tree of the source container's resources, with Select All and Deselect All
 * buttons, and tells its observers whenever the set of checked items may have changed. Subclasses
 * choose which file extensions appear and which container's changes trigger a refresh.
 * createListButtonControl must run first, because it creates the tree, the content provider and
 * the font metrics that the other methods use. It also registers a workspace listener that
 * reschedules a tree refresh through refresh() and removes that listener when the group is
 * disposed.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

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
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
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

public abstract class AbstractSelectionControl extends Observable
{
	/**
	 * Root of the tree input, and the boundary that decides which files with an extension are
	 * shown and what paths are relative to.
	 */
	protected IContainer sourceContainer;
	/**
	 * Null until createListButtonControl runs; refresh() checks for this and for disposal before
	 * touching it.
	 */
	protected ContainerCheckedTreeViewer fTree;
	protected WorkbenchContentProvider fContentProvider;
	/**
	 * Dialog-font metrics captured in createListButtonControl; getButtonWidthHint depends on them
	 * being set first.
	 */
	protected FontMetrics fFontMetrics;
	protected Button fSelectAllButton, fDeselectAllButton;
	protected String fDescription, fJobName;

	protected static final String PROJECT_FILE = ".project";

	/**
	 * Kept so the dispose listener can unregister exactly the listener that was added.
	 */
	protected IResourceChangeListener fSourceContainerChangedListener;

	/**
	 * Returns true iff <code>file</code> is a descendant of <code>parent</code> (or if they are the same resource).
	 * 
	 * @param parent
	 * @param file
	 * @return
	 */
	protected static boolean isDescendantOf(final IContainer parent, final IResource file)
	{
		// Null input on either side counts as not related.
		if (parent == null || file == null)
			return false;

		if (file.equals(parent))
			return true;

		// Walks up from the file's parent until it reaches the parent or runs out of ancestors;
		// for example, with parent /p/src and file /p/src/a/B.as, it visits /p/src/a and then
		// stops at /p/src, so the result is true.
		IContainer curParent;
		for (curParent = file.getParent(); curParent != null && !curParent.equals(parent); curParent = curParent
			.getParent())
		{

		}

		// A non-null curParent means the loop stopped on a match rather than at the top of the
		// hierarchy.
		if (curParent != null)
			return true;
		return false;
	}

	protected AbstractSelectionControl(IContainer sourceContainer, String description, String jobName)
	{
		this.sourceContainer = sourceContainer;
		fDescription = description;
		fJobName = jobName;
	}

	/**
	 * @return The label provider to use with the tree. Defaults to a WorkbenchLabelProvider.
	 */
	protected IBaseLabelProvider getLabelProvider()
	{
		return new WorkbenchLabelProvider();
	}

	/**
	 * @param extension
	 *            Lowercase string specifying a file extension.
	 * @return Does <code>extension</code> match what the concrete subclass wants to display?
	 */
	protected abstract boolean isExtensionMatch(final String extension);

	/**
	 * @return The main IContainer associate with the page.
	 */
	protected abstract IContainer getMainContainer();

	/**
	 * Creates a group labelled by fDescription containing a tree of checkable resources of the source container,
	 * with buttons below it for selecting/deselecting all elements.
	 * 
	 * @param parent
	 *            the parent control
	 * @return the control
	 */
	public Control createListButtonControl(Composite parent)
	{
		// A temporary GC measures the dialog font; it is disposed straight away because only the
		// metrics are kept.
		GC gc = new GC(parent);
		gc.setFont(JFaceResources.getDialogFont());
		fFontMetrics = gc.getFontMetrics();
		gc.dispose();

		Composite resourcesGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns so the buttons sit side by side below the tree, while the label and the tree
		// span both columns.
		layout.numColumns = 2;
		resourcesGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		resourcesGroup.setLayoutData(gridData);
		resourcesGroup.setFont(parent.getFont());

		Label label = new Label(resourcesGroup, SWT.LEFT);
		label.setText(fDescription);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);

		// Add composite for list, selection method of list.
		fTree = new ContainerCheckedTreeViewer(resourcesGroup, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 2;
		// Sizes the tree at about 50 average characters wide and 6 lines tall in the dialog font.
		gridData.widthHint = Dialog.convertWidthInCharsToPixels(fFontMetrics, 50);
		gridData.heightHint = Dialog.convertHeightInCharsToPixels(fFontMetrics, 6);
		fTree.getControl().setLayoutData(gridData);
		// The provider is kept in a field because Select All asks it for the source container's
		// elements.
		fTree.setContentProvider(fContentProvider = new WorkbenchContentProvider());
		fTree.setLabelProvider(this.getLabelProvider());
		fTree.setInput(sourceContainer);
		fTree.addFilter(new ViewerFilter()
		{

			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element)
			{
				// Folders are visible if they are classpath links, or if they are the source
				// container or one of its ancestors, so the path down to it stays reachable;
				// otherwise they are visible unless derived or the project's .settings folder.
				if (element instanceof IFolder)
				{
					final IFolder folder = (IFolder) element;

					// make sure we allow folders that are classpath links even if they live inside the source folder
					final IClasspathLinkUpdater linkUpdater =
						FlexProjectCore.getDefault().getClasspathLinkUpdater();
					if (linkUpdater.isClasspathLink(folder))
						return true;

					// The arguments are reversed on purpose: this asks whether the source
					// container lies inside the folder.
					if (isDescendantOf(folder, sourceContainer))
						return true;
					else if (folder.isDerived())
						// derived folders are hidden
						return false;
					else if (folder.getProjectRelativePath().equals(new Path(".settings")))
					{
						// don't include the .settings folder
						return false;
					}
					else
					{
						return true;
					}
				}
				else if (element instanceof IFile)
				{
					final IFile file = (IFile) element;

					// don't allow the .project and project description files at the project root

					if (file.getParent() instanceof IProject)
					{
						final String name = file.getName();
						if (name.equals(PROJECT_FILE)
							|| name.equals(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment())
							|| name.equals(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment()))
							return false;
					}

					final String extension = file.getFileExtension();

					// don't filter out extensionless files
					if (extension == null)
						return true;

					// only display files which are part of the source directory
					if (!isDescendantOf(sourceContainer, file))
						return false;

					// The extension is lowercased here, so subclasses only ever compare against
					// lowercase strings.
					return isExtensionMatch(extension.toLowerCase());
				}
				else
				{
					// Any element that is neither a folder nor a file, such as a project, is
					// hidden.
					return false;
				}
			}
		});

		fTree.addCheckStateListener(new ICheckStateListener()
		{
			/*
			 * @see ICheckStateListener#checkStateChanged
			 */
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				// Observable only notifies after setChanged, so each notification here and in the
				// buttons is preceded by it.
				setChanged();
				notifyObservers();
			}
		});

		// Add selection buttons
		fSelectAllButton = new Button(resourcesGroup, SWT.PUSH);
		fSelectAllButton.setText(FlexProjectUI.getString("ProjectClassSelectionControl.selectAll.desc")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(fSelectAllButton);
		fSelectAllButton.setLayoutData(gridData);
		fSelectAllButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Checks the elements the content provider returns for the source container, then
				// notifies observers even if nothing actually changed.
				fTree.setCheckedElements(fContentProvider.getElements(sourceContainer));
				setChanged();
				notifyObservers();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		fDeselectAllButton = new Button(resourcesGroup, SWT.PUSH);
		fDeselectAllButton.setText(FlexProjectUI.getString("ProjectClassSelectionControl.deselectAll.desc")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(fDeselectAllButton);
		fDeselectAllButton.setLayoutData(gridData);
		fDeselectAllButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fTree.setCheckedElements(new Object[0]);
				setChanged();
				notifyObservers();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Keep track of changes to the source container so that we can update
		// the page state.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
			fSourceContainerChangedListener = createResourceChangeListener(), IResourceChangeEvent.POST_CHANGE);
		// Removes the workspace listener when the group goes away; without this, the listener
		// would outlive the widgets and keep scheduling refreshes.
		resourcesGroup.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if (fSourceContainerChangedListener != null)
				{
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(fSourceContainerChangedListener);
				}
			}
		});

		return resourcesGroup;
	}

	/**
	 * @param button
	 *            A button to determine the font and message string from.
	 * @return A width hint appropriate for <code>button</code>
	 */
	private int getButtonWidthHint(Button button)
	{
		button.setFont(JFaceResources.getDialogFont());
		// The button gets at least 61 horizontal dialog units, widened to fit its text; with an
		// average character width of 7 px this is (7*61+2)/4 = 107 px, so a label needing 80 px
		// still gets 107.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fFontMetrics, 61);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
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
							public boolean visit(IResourceDelta delta) throws CoreException
							{
								// Only CHANGED deltas are looked at; added or removed resources at
								// this level are ignored.
								if (delta.getKind() == IResourceDelta.CHANGED)
								{
									IResource resource = delta.getResource();
									if (resource instanceof IWorkspaceRoot)
									{
										// Returning true only for the workspace root lets the
										// visitor descend exactly one level, to the root's direct
										// children.
										return true;
									}

									// Since the visit stops one level below the root, this matches
									// only when the main container is one of those top-level
									// resources.
									if (resource instanceof IContainer
										&& resource.equals(AbstractSelectionControl.this.getMainContainer()))
									{
										AbstractSelectionControl.this.refresh();
									}
								}
								// False stops descent below the current resource, which keeps each
								// event cheap to process.
								return false;
							}
						});
					}
					catch (CoreException e)
					{
						// A failure during the delta walk is logged and the event is otherwise
						// dropped, so the tree is not refreshed for it.
						CommonPlugin.log("Exception during resource change event.", e);
					}
				}
			}
		};
	}

	/**
	 * Schedules a UI job that refreshes the tree if it has not been disposed.
	 */
	public void refresh()
	{
		// Resource events need not arrive on the UI thread, so the tree refresh is deferred to a
		// UI job instead of touching widgets directly.
		UIJob job = new UIJob(fJobName)
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// By the time the job runs the control may already be disposed, so the tree is
				// refreshed only while it still exists.
				if (fTree != null && fTree.getControl() != null && !fTree.getControl().isDisposed())
				{
					fTree.refresh();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true); // hide this job from the user
		job.schedule();
	}

	protected IPath getSourceRelativePath(IResource file)
	{
		IPath fullSrcPath = sourceContainer.getFullPath();
		IPath fileFullPath = file.getFullPath();

		// PathUtils converts the file's workspace path into one relative to the source container's
		// full path.
		return PathUtils.absoluteToRelative(fileFullPath, fullSrcPath);
	}
}
