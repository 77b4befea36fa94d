/*
 * Shows an SWT checkbox tree of an AIR project's build output container so the user can pick which
 * files go into an export package, and turns the unchecked entries into exclude paths relative to
 * that container. The constructor builds the AIRExportSettings that supply the required files,
 * exclude lists and application SWFs. createControl builds the inner ExportFileChooser and must
 * run before the methods that use it. refreshInput resets the tree in a fixed order: label map,
 * then the killList filter, then the viewer input, then check states. Each check change spreads
 * down to descendants and up to ancestors, and required files are then forced back to checked.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.ui.FastGrayCheckboxTreeViewer;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.AIRExportSettings;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A grouping of controls for selecting the content to export for AIR-based
 * projects.
 */
public class ExportContentControl
{

	/**
	 * Created only by createControl, so updateEnablement, refreshInput, getFilesForExport,
	 * getAirExcludeList and saveSettings need createControl to have run first.
	 */
	private ExportFileChooser fileChooser;

	private AIRExportSettings airExportSettings;

	private IAIRBasedProject airProject;

	private Composite container;

	/**
	 * Null means the project's output container is used; read it through getBuildOutputContainer
	 * rather than directly.
	 */
	private IContainer buildOutputFolder;

	/**
	 * Application being exported; when null, refreshFilter hides nothing and every application's
	 * files stay in the tree.
	 */
	private IFile application;
	
	/**
	 * Files of other applications that ExportViewerFilter hides; rebuilt by refreshFilter, which
	 * reset calls before setting the viewer input so the filter sees the current set.
	 */
	private Set<IFile> killList;		

	/**
	 * @param buildOutputFolder May be null, in which case the project's
	 * output container is used.
	 * @param autoExcludeExtensions the initial file extensions to pre-exclude.
	 * Additional ones may be added later.
	 */
	public ExportContentControl(IAIRBasedProject airProject, String buildTarget,
			Set<String> autoExcludeExtensions, IContainer buildOutputFolder,
			IFile application)
	{
		this.airProject = airProject;
		this.buildOutputFolder = buildOutputFolder;
		this.application = application;
		// The settings get the same fallback as getBuildOutputContainer: the explicit folder if
		// given, otherwise the project's output container.
		this.airExportSettings =
				new AIRExportSettings(airProject, buildTarget, application,
						this.buildOutputFolder == null ? airProject
								.getOutputContainer() : this.buildOutputFolder);

		if (autoExcludeExtensions != null)
		{
			this.airExportSettings.addAutoExcludeExtensions(autoExcludeExtensions);
		}
	}

	public void addAutoExcludeExtensions(Set<String> autoExcludeExtensions)
	{
		if (autoExcludeExtensions != null)
		{
			this.airExportSettings.addAutoExcludeExtensions(autoExcludeExtensions);
		}
	}	

	public Control createControl(Composite parent)
	{
		// Three columns: header label, tree and button column; the separator above them spans all
		// three.
		container = new EnablingComposite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();

		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 3;

		container.setLayout(gridLayout);

		this.fileChooser = new ExportFileChooser(container);		

		return container;
	}

	public void setEnabled(boolean enabled)
	{
		// Guards calls made before createControl or after the widgets are disposed.
		if (container != null && !container.isDisposed())
		{
			container.setEnabled(enabled);
		}
	}

	/**
	 * Call this whenever some settings have changed that you want to be
	 * reflected in the enablement of the file chooser's required files
	 * (those that the build process force you to package and can't be
	 * deselected).
	 */
	public void updateEnablement()
	{
		// Re-forces required files to checked and recomputes button enablement after the settings
		// behind getRequiredFiles change.
		this.fileChooser.updateRequiredFilesState();
	}

	private class ExportFileChooser
	{
		/**
		 * Height hint in pixels; the tree still grows with the dialog because its GridData grabs
		 * extra space.
		 */
		private static final int TREE_HEIGHT = 150;

		private FastGrayCheckboxTreeViewer fViewer;

		private Composite buttonParent;

		private Label spacer;

		private Button checkAllButton;

		private Button uncheckAllButton;

		public ExportFileChooser(Composite parent)
		{
			createFileChooser(parent);
		}

		private void createFileChooser(Composite parent)
		{
			// Ten-pixel separator spanning all three columns, so the label, tree and buttons begin
			// on the next grid row.
			spacer = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);

			GridData spacerData = new GridData();

			spacerData.horizontalSpan = 3;
			spacerData.horizontalAlignment = GridData.FILL;
			spacerData.verticalAlignment = GridData.FILL;
			spacerData.heightHint = 10;

			spacer.setLayoutData(spacerData);

			// header label
			Label publishTreeLabel = new Label(parent, SWT.NONE);

			GridData pubTreeLabelData = new GridData();

			pubTreeLabelData.verticalAlignment = SWT.TOP;

			publishTreeLabel.setLayoutData(pubTreeLabelData);
			publishTreeLabel.setText(Messages
					.getString("ExportContentPage.includeFiles")); //$NON-NLS-1$

			Tree tree =
					new Tree(parent, SWT.CHECK | SWT.BORDER);

			GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);

			treeData.heightHint = TREE_HEIGHT;
			tree.setLayoutData(treeData);

			// ExportViewerFilter is the only filter added, and refreshParentState relies on it
			// being at index 0 of getFilters().
			fViewer = new FastGrayCheckboxTreeViewer(tree);
			fViewer.setLabelProvider(new ExportLabelProvider());
			fViewer.setContentProvider(new BaseWorkbenchContentProvider());
			fViewer.addFilter(new ExportViewerFilter());
			fViewer.addCheckStateListener(new ICheckStateListener()
			{
				public void checkStateChanged(CheckStateChangedEvent event)
				{
					// Checking or unchecking a folder applies to every descendant and clears their
					// gray state. Ancestors are then recomputed, and required files are checked
					// again, so unchecking a folder that holds a required file leaves that file
					// checked and the folder grayed.
					fViewer.setSubtreeChecked(event.getElement(), event
							.getChecked());
					fViewer.setSubtreeGrayed(event.getElement(), false);

					refreshParentState(((IResource) event.getElement())
							.getParent());

					updateRequiredFilesState();
				}
			});

			// buttons
			buttonParent = new EnablingComposite(parent, SWT.NONE);

			GridData buttonParentData = new GridData();

			buttonParentData.verticalAlignment = SWT.TOP;

			buttonParent.setLayoutData(buttonParentData);

			RowLayout buttonParentLayout =
					new RowLayout(SWT.VERTICAL | SWT.NONE);

			buttonParentLayout.marginTop = 0;
			buttonParentLayout.marginLeft = 0;
			buttonParentLayout.marginBottom = 0;
			buttonParentLayout.marginRight = 0;

			buttonParentLayout.fill = true;

			buttonParent.setLayout(buttonParentLayout);

			checkAllButton = new Button(buttonParent, SWT.NONE);

			checkAllButton.setText(Messages
					.getString("ExportContentPage.CheckAllButton")); //$NON-NLS-1$
			checkAllButton.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					setAllCheckState(true);

					updateRequiredFilesState();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					// Default selection (keyboard activation) is treated the same as a click.
					widgetSelected(e);
				}
			});

			uncheckAllButton = new Button(buttonParent, SWT.NONE);

			uncheckAllButton.setText(Messages
					.getString("ExportContentPage.UncheckAllButton")); //$NON-NLS-1$
			uncheckAllButton.addSelectionListener(new SelectionListener()
			{

				public void widgetSelected(SelectionEvent e)
				{
					setAllCheckState(false);

					updateRequiredFilesState();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					widgetSelected(e);
				}

			});
		}

		private void setAllCheckState(boolean check)
		{
			// Only an IFolder input is walked; any other input, such as a project root, leaves
			// check states unchanged.
			Object in = fViewer.getInput();

			if (in instanceof IFolder)
			{
				try
				{
					IResource[] mem = ((IFolder) in).members();

					for (int i = 0; i < mem.length; i++)
					{
						fViewer.setSubtreeChecked(mem[i], check);
						fViewer.setSubtreeGrayed(mem[i], false);
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log("Error setting check state", e); //$NON-NLS-1$
				}
			}
		}

		private void refreshParentState(IResource parent)
		{
			// Walks from the given container up to the root, recomputing each folder's check and
			// gray state from its visible children; non-folder containers are skipped, but the
			// walk continues past them.
			while (parent != null)
			{
				boolean isMixed = false;

				if (parent instanceof IFolder)
				{
					try
					{
						IResource[] children = ((IFolder) parent).members();
						ArrayList<IResource> filteredChildren =
								new ArrayList<IResource>(children.length);

						boolean hasGrayedValue = false;

						for (int i = 0; i < children.length; i++)
						{
							// Children hidden by the killList filter are ignored, so hidden files
							// of other applications do not make a folder look mixed.
							if (fViewer.getFilters()[0].select(fViewer, parent,
									children[i]))
							{
								filteredChildren.add(children[i]);

								if (fViewer.getGrayed(children[i]))
								{
									hasGrayedValue = true;
								}
							}
						}

						children =
								filteredChildren
										.toArray(new IResource[filteredChildren
												.size()]);

						if (children.length > 0)
						{
							boolean firstValue =
									fViewer.getChecked(children[0]);

							// Example: children A checked and B unchecked give isMixed true; two
							// checked, ungrayed children give false. A single child cannot be
							// mixed by itself, but its gray state still counts through
							// hasGrayedValue.
							if (children.length > 1)
							{
								for (int i = 0; i < children.length; i++)
								{
									if (fViewer.getGrayed(children[i]) == true
											|| fViewer.getChecked(children[i]) != firstValue)
									{
										isMixed = true;

										break;
									}
								}
							}

							// A mixed or partly grayed folder shows grayed and checked; otherwise
							// it takes its children's common state. A folder with no visible
							// children keeps its current state.
							fViewer.setGrayed(parent, isMixed || hasGrayedValue);

							if (isMixed)
								fViewer.setChecked(parent, true);
							else
								fViewer.setChecked(parent, firstValue);
						}
					}
					catch (CoreException e)
					{
						GlobalLog.log("Error refreshing tree state", e); //$NON-NLS-1$
					}
				}

				parent = parent.getParent();
			}
		}

		private void updateRequiredFilesState()
		{
			try
			{
				// Required files are always checked, even if they were unchecked or excluded
				// earlier, and a HashSet of their parents makes each ancestor walk start only
				// once.
				Set<IFile> requiredFiles =
						airExportSettings.getRequiredFiles();

				// check every required file and refresh the state of
				// each of their parents
				Set<IContainer> parents = new HashSet<IContainer>();

				for (IFile requiredFile : requiredFiles)
				{
					fViewer.setChecked(requiredFile, true);

					parents.add(requiredFile.getParent());
				}

				for (IContainer parent : parents)
				{
					refreshParentState(parent);
				}

				Color gray =
						PlatformUI.getWorkbench().getDisplay()
								.getSystemColor(SWT.COLOR_DARK_GRAY);

				int numExistingRequiredItems = 0;

				for (IFile requiredFile : requiredFiles)
				{
					// locateItem finds only tree items that already exist, so required files whose
					// items have not been created are neither coloured nor counted.
					Widget treeItem = fViewer.locateItem(requiredFile);

					if (treeItem instanceof TreeItem)
					{
						numExistingRequiredItems++;

						((TreeItem) treeItem).setForeground(gray);
					}
				}

				// Compares the top-level item count with the number of located required items.
				// Example: two top-level files, both required, give 2 == 2, so both buttons are
				// disabled.
				boolean onlyRequiredItems =
						fViewer.getTree().getItemCount() == numExistingRequiredItems;

				// disable these buttons if there is nothing to be doing
				checkAllButton.setEnabled(!onlyRequiredItems);
				uncheckAllButton.setEnabled(!onlyRequiredItems);
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}
		}

		/**
		 * Appends the "required" suffix to each application descriptor and SWF; refresh must build
		 * renameMap before getText is used, which reset does first.
		 */
		private class ExportLabelProvider extends DecoratingLabelProvider
		{
			// Map of application descriptor file to its name, shown
			// with a "required" suffix by getText()
			private HashMap<IFile, String> renameMap;

			public ExportLabelProvider()
			{
				super(new WorkbenchLabelProvider(), PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator());
			}

			/**
			 * Maps each application file's descriptor XML to its plain name; rebuilt on every
			 * reset so that added or removed applications show up.
			 */
			public void refresh()
			{
				IFile[] apps = airProject.getApplicationFiles();

				renameMap = new HashMap<IFile, String>();

				for (int i = 0; i < apps.length; i++)
				{
					IFile appXml = getApplicationXml(apps[i], isDebug());

					renameMap.put(appXml, appXml.getName());
				}
			}

			@Override
			public String getText(Object element)
			{
				if (renameMap.containsKey(element))
				{
					return renameMap.get(element)
							+ Messages.getString("ExportContentPage.required"); //$NON-NLS-1$
				}
				else if (element instanceof IResource)
				{
					String resourceName = ((IResource) element).getName();

					// mark the app's swf file as required as well
					for (IFile app : airProject.getApplicationFiles())
					{
						// Matching is by name only, so any resource in the tree whose name equals
						// an application's SWF name gets the suffix.
						String appSwfName =
								airExportSettings.getApplicationSwf(app,
										isDebug()).getName();

						if (resourceName.equals(appSwfName))
						{
							return resourceName
									+ Messages
											.getString("ExportContentPage.required"); //$NON-NLS-1$
						}
					}

					return resourceName;
				}

				return super.getText(element);
			}
		}

		/**
		 * Only checked IFile elements are returned; checked folders, including grayed partly
		 * checked ones, are dropped.
		 */
		public IFile[] getFilesForExport()
		{
			Object[] elements = fViewer.getCheckedElements();
			ArrayList<Object> files = new ArrayList<Object>(elements.length);

			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] instanceof IFile)
				{
					files.add(elements[i]);
				}
			}

			return files.toArray(new IFile[files.size()]);
		}

		public Set<IResource> getUncheckedResources()
		{
			Set<IResource> retval = new HashSet<IResource>();

			try
			{
				// Breadth-first walk from the input's top-level members. Grayed entries are opened
				// and their children queued, while fully checked or unchecked entries are not.
				// Example: an entirely unchecked assets folder yields just assets, not each file
				// inside it. The input must be an IContainer.
				IContainer root = (IContainer) fViewer.getInput();

				List<IResource> toProcess = new LinkedList<IResource>();

				toProcess.addAll(Arrays.asList(root.members()));

				while (!toProcess.isEmpty())
				{
					IResource r = toProcess.remove(0);

					if (fViewer.getGrayed(r))
					{
						toProcess.addAll(Arrays
								.asList(((IContainer) r).members()));
					}
					else
					{
						if (!fViewer.getChecked(r))
						{
							retval.add(r);
						}
					}
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}

			return retval;
		}

		/**
		 * Hides every resource in killList; everything else passes.
		 */
		private class ExportViewerFilter extends ViewerFilter
		{
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element)
			{
				if (killList.contains(element))
				{
					return false;
				}

				return true;
			}
		}

		/**
		 * Order matters: the label map and killList must be ready before setInput, because the
		 * viewer labels and filters items as it creates them.
		 */
		public void reset()
		{
			// set the input
			((ExportLabelProvider) fViewer.getLabelProvider()).refresh();

			refreshFilter();

			fViewer.setInput(getBuildOutputContainer());

			resetCheckedResources();
		}

		/**
		 * Checks everything, then unchecks each exclude-list entry and updates its ancestors.
		 * Required files are re-checked last, so a required file on the exclude list still ends up
		 * checked.
		 */
		public void resetCheckedResources()
		{
			try
			{
				for (IResource member : getBuildOutputContainer().members())
				{
					fViewer.setSubtreeChecked(member, true);
				}

				Set<IResource> excludeList =
						airExportSettings.getExcludeList();

				for (IResource excluded : excludeList)
				{
					fViewer.setSubtreeChecked(excluded, false);

					refreshParentState(excluded.getParent());
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}

			updateRequiredFilesState();
		}
	}

	/**
	 * Only when a specific application is set: every other application's descriptor XML and SWF go
	 * into killList. Capacity is two per application.
	 */
	public void refreshFilter()
	{
		IFile[] apps = airProject.getApplicationFiles();
		killList = new HashSet<IFile>(apps.length * 2);

		if (application != null)
		{
			for (int i = 0; i < apps.length; i++)
			{
				if (!apps[i].equals(application))
				{
					killList.add(getApplicationXml(apps[i], false));
					killList.add(airExportSettings.getApplicationSwf(apps[i],
							false));
				}
			}
		}
	}
	
	/**
	 * User excludes are the unchecked resources not already in the default exclude list, expressed
	 * relative to the output container. Example: output /proj/bin-debug and unchecked
	 * /proj/bin-debug/assets/a.png give assets/a.png.
	 */
	public List<IPath> getAirExcludeList() throws CoreException
	{
		Set<IResource> uncheckedResources =
				fileChooser.getUncheckedResources();
		Set<IResource> defaultExcludeList =
				airExportSettings.getDefaultExcludeList();
		List<IPath> userExcludePaths =
				new ArrayList<IPath>(uncheckedResources.size());
		IPath outputDir = getBuildOutputContainer().getFullPath();

		for (IResource r : uncheckedResources)
		{
			if (!defaultExcludeList.contains(r))
			{
				IPath absolutePath = r.getFullPath();
				IPath pathRelativeToOutputDir =
						PathUtils.absoluteToRelative(absolutePath, outputDir);

				// An absolute result means the resource is not under the output container; it is
				// logged and left out.
				if (pathRelativeToOutputDir.isAbsolute())
				{
					GlobalLog.log(MessageFormat.format(
							"{0} is not a child of {1}", absolutePath,
							outputDir), null);

					continue;
				}

				userExcludePaths.add(pathRelativeToOutputDir);
			}
		}

		return userExcludePaths;
	}	

	/**
	 * Rebuilds the tree; needs createControl to have run.
	 */
	public void refreshInput()
	{
		loadSettings();
		fileChooser.reset();
	}	
	
	private void loadSettings()
	{
	}
	
	private boolean isDebug()
	{
		return false;
	}
	
	private IFile getApplicationXml(IFile app, boolean debug)
	{
		return airProject.getLaunchApplicationXml(
				LaunchMode.DEBUG,
						airProject.makeSourceRelativePath(app), getBuildOutputContainer());
	}
	public IContainer getBuildOutputContainer()
	{
		return buildOutputFolder != null ? buildOutputFolder : airProject
				.getOutputContainer();
	}

	public IPath getPackageRoot()
	{
		// File-system location of the output container, or null when there is no container.
		return getBuildOutputContainer() == null ? null : getBuildOutputContainer().getLocation();
	}
	
	public IFile[] getFilesForExport()
	{
		return fileChooser.getFilesForExport();
	}

	public String getApplicationName(IFile appFile)
	{
		return ProjectUtil.trimApplicationExtension(appFile);
	}

	/**
	 * Updates both the local field and the settings but leaves the tree as it is; refreshInput is
	 * needed to show the new container.
	 */
	public void setBuildOutputContainer(IContainer container)
	{
		buildOutputFolder = container;
		airExportSettings.setBuildOutputContainer(container);
	}

	/**
	 * Also rebuilds the tree through refreshInput, so the new application's killList and labels
	 * take effect at once.
	 */
	public void setApplication(IFile application)
	{
		this.application = application;
		this.airExportSettings.setApplication(application);
		this.refreshInput();
	}

	// the page/wizard that uses this control can override to add additional
	// validation (i.e. this version does nothing)
	protected IStatus validate()
	{
		return Status.OK_STATUS;
	}
	
	/**
	 * On CoreException the error is logged and the settings' exclude paths are left unchanged.
	 */
	public void saveSettings(IMutableApolloBuildTargetSettings settings)
	{
		try
		{
			settings.setAirExcludePaths(
					getAirExcludeList().toArray(new IPath[0]));			
		}
		catch (CoreException e)
		{
			GlobalLog.log(null, e);
		}
	}	
}
