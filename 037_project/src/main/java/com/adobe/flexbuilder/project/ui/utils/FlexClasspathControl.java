/*
 * Builds and runs an SWT tree editor for a project's class path or library path, backed by a
 * working list of node wrappers around IClassPathEntry copies. setClassPath loads cloned entries
 * as top-level nodes. The side buttons, double-click and the radio buttons then add, edit, remove
 * or reorder nodes, and these changes end in fireEvent, which updates button states and notifies
 * Observers, including the one that refreshes the tree. On a library path the control also offers
 * a default link type combo, component-set radio buttons that move framework swcs in and out of
 * the SDK node's exclusion list, and RSL checkboxes that callers read back through the is...
 * getters. It registers as a project listener and rebuilds itself in a UI job when the SDK or
 * library path changes. createListButtonControl must run before setClassPath or any method that
 * touches the tree or side buttons.
 */
package com.adobe.flexbuilder.project.ui.utils;

import org.apache.flex.compiler.common.DependencyType;
import org.apache.flex.compiler.common.DependencyTypeSet;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.projects.ProjectFactory;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKChangeTracker;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.editorcore.ui.project.dialogs.FTEMessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.UIJob;

// Entry kinds used below: 1 folder, 3 swc, 4 SDK.
// Link types used below: 0 default, 1 internal, 2 external, 3 RSL, 4 cross-domain RSL.
public class FlexClasspathControl extends Observable implements IActionScriptProjectListener
{
	/**
	 * These combo indexes map to link types 0, 1 and 3 in getDefaultLinkType and
	 * setDefaultLinkType; the item at index 2 exists only when createListButtonControl adds the
	 * RSL entry for Flex application projects.
	 */
	private static final int LINK_TYPE_DEFAULT_COMBO_INDEX = 0;
	private static final int LINK_TYPE_INTERNAL_COMBO_INDEX = 1;
	private static final int LINK_TYPE_RSL_COMBO_INDEX = 2;
	/**
	 * Support preference defined font metrics.
	 */
	private FontMetrics fFontMetrics;

	/**
	 * Side buttons
	 */
	private Button fAddFolderButton;
	private Button fRemoveButton;
	private Button fUpButton;
	private Button fDownButton;
	private Button fEditButton;
	private Button fAddSwcButton;
	private Button fAddProjectButton;
	private Button fAddSDKButton;

	/**
	 * The classpath's tree viewer.
	 */
	private TreeViewer fClasspathTree;

	/**
	 * The enclosing shell.
	 */
	private Shell fShell;

	/**
	 * The internal list of nodes and subnodes of the classpath.
	 * Do not modify directly.
	 */
	private ArrayList<ElementNode> classPath;

	/**
	 * The selected combo index is kept apart from the widget, so getDefaultLinkType and
	 * getEffectiveDefaultLinkType work before the combo is created or after it is disposed; it
	 * starts at the internal index, which is link type 1.
	 */
	private int defaultLinkTypeComboIndex = LINK_TYPE_INTERNAL_COMBO_INDEX;

	/**
	 * Created only for library paths whose SDK is null or not a Flash SDK, so it can stay null for
	 * the life of the control.
	 */
	private Combo defaultLinkTypeCombo;
	/**
	 * These checkboxes exist only on the library path of a non-library project without a Flash
	 * SDK; while they are null the matching is... getters return a fixed fallback value.
	 */
	private Button fVerifyDigestsButton;
	private Button fRemoveUnusedRSLButton;

	private Button fUseLocalDebugSwf;

	/**
	 * While this box is checked, updateButtonUI keeps Up and Down disabled, so manual reordering
	 * is turned off.
	 */
	private Button fAutoOrdering;

	/**
	 * The component-set widgets are created only when createListButtonControl is called with
	 * hasComponentSetControls; updateComponentSetArea keeps their selection in step with which
	 * framework swcs are on the path.
	 */
	private Label fComponentSetLabel;
	private Composite fSparkComponentSelectArea;
	private Button fMxOnlyButton;
	private Button fMxAndSparkButton;
	private Button fSparkOnlyButton;

	/**
	 * A file extension filter.
	 */
	private final String[] filterExtensions = new String[] {
		"*.swc", "*.ane", "*.*"}; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The project that defines this classpath.
	 */
	private IActionScriptProject project;
	/**
	 * setProject replaces this tracker; projectDescriptionChanged asks it whether the SDK changed
	 * before deciding to rebuild the tree.
	 */
	private FlexSDKChangeTracker flexSDKChangeTracker;

	private final boolean bIsLibPath; // false if class path
	private final boolean bIsFlexProject;
	private final boolean bIsFlexLibProject;

	/**
	 * When true, createButton disables each side button and the nodes refuse edit and removal; it
	 * is fixed once in the constructor.
	 */
	private final boolean bReadOnly;

	/**
	 * Source attachment entries passed to setClassPath; they are handed to getChildLibraries when
	 * folder nodes build children and to the link options dialog.
	 */
	private IClassPathEntry[] srcPath;

	/**
	 * These flags record the component-set switch the user confirmed in the radio buttons; callers
	 * read them through isSettingToMXOnly and isSettingToSparkOnly.
	 */
	private boolean bSettingMXOnly;
	private boolean bSettingSparkOnly;
	/**
	 * The SDK node's child entries, filled by getSDKChildEntries so the tree, getSwcEntry and
	 * removeSwc all see the same list; setClassPath and appendEntry clear it so it is rebuilt from
	 * the SDK entry.
	 */
	private List<IClassPathEntry> cachedSdkChildren = null;

	/**
	 * Creates a new Flex classpath control.
	 */
	public FlexClasspathControl(IActionScriptProject project, boolean isLibPath, boolean isFlexProject)
	{
		// setProject also creates the SDK change tracker, so it must run before any project change
		// notification is handled.
		this.setProject(project);
		this.bIsLibPath = isLibPath;
		this.bIsFlexProject = isFlexProject;
		this.bReadOnly = false;
		// The library-project test uses the concrete class; it selects the branches that default
		// to external linking, hide the RSL combo item and skip the RSL dependents warning.
		bIsFlexLibProject = project instanceof FlexLibraryProject;
	}

	/**
	 * Translate a path string into a path.
	 * 
	 * If the path definition starts with "//" or "\\", then translate using the two-argument constructor.
	 * 
	 * This is used for IPv6 compatibility.
	 */
	private IPath getIPv6CompatiblePath(String path)
	{
		IPath returnPath;

		// A leading double slash or double backslash marks a network path; Path(null, path) sets
		// no device, so a colon inside the host part is not split off as a device separator the
		// way the one-argument constructor would.
		if (path.startsWith("//") || path.startsWith("\\\\"))
		{
			returnPath = new Path(null, path);
		}
		else
		{
			returnPath = new Path(path);
		}

		return returnPath;
	}

	public void setProject(IActionScriptProject project)
	{
		// Each new project gets a fresh tracker, so SDK change detection starts again from the new
		// project's current SDK.
		this.project = project;

		// start tracking SDK changes on behalf of this classpath control
		flexSDKChangeTracker = new FlexSDKChangeTracker(project);
	}

	private void updateDefaultLinkTypeText()
	{
		// Called at creation and from the project-change UI job, so the combo may not exist or may
		// already be disposed.
		if (defaultLinkTypeCombo == null || defaultLinkTypeCombo.isDisposed())
			return;

		String text;
		// The label follows the SDK default: 3 or 4 shows the RSL default text, 2 the external
		// text, and anything else the SDK internal text for Flex or library projects or the plain
		// internal text otherwise.
		int linkType = getDefaultLinkTypeFromSDK();
		if (linkType == 3 || linkType == 4)
		{
			text = LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_RSL_STR;
		}
		else
		{
			if (linkType == 2)
				text = LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_EXTERNAL_STR;
			else
			{
				if (bIsFlexProject || bIsFlexLibProject)
					text = LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_SDK_INTERNAL_STR;
				else
					text = LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_INTERNAL_STR;
			}
		}

		// Only item 0, the default entry, is replaced; removing it can clear the selection, so the
		// index is saved first and reselected afterwards.
		int index = defaultLinkTypeCombo.getSelectionIndex();
		defaultLinkTypeCombo.remove(0);
		defaultLinkTypeCombo.add(text, 0);
		if (index != -1)
			defaultLinkTypeCombo.select(index);
	}

	private int getDefaultLinkTypeFromSDK()
	{
		// Library projects always default to external (2); other projects start at internal (1)
		// and take the SDK's default when an SDK is set, using the settings' own lookup when
		// useAIRConfig is on.
		int linkType = 1;
		if (bIsFlexLibProject)
		{
			linkType = 2;
		}
		else
		{
			IFlexSDK sdk = project.getProjectSettings().getFlexSDK();

			if (sdk != null)
			{
				if (project.getProjectSettings().useAIRConfig())
					linkType = ((ActionScriptProjectSettings) project.getProjectSettings()).getAirDefaultLinkTypeFromSDK(sdk);
				else
					linkType = sdk.getDefaultLinkType();
			}

			if (bIsFlexProject == false)
			{
				// Non-Flex projects cannot use RSL link types; fall back to internal.
				if (linkType == 3
					|| linkType == 4)
					linkType = 1;
			}
		}
		return linkType;
	}

	/**
	 * Creates the classpath tree, its side buttons and the library path options.
	 * 
	 * @param parent the parent control
	 * @return the created control
	 */
	public Control createListButtonControl(Composite parent, boolean hasComponentSetControls)
	{
		// A temporary GC measures the dialog font and is disposed at once to free the native
		// handle; fFontMetrics must be set before createButton and initGridLayout use it for
		// sizes.
		GC gc = new GC(parent);
		gc.setFont(JFaceResources.getDialogFont());
		fFontMetrics = gc.getFontMetrics();
		gc.dispose();

		fShell = parent.getShell();

		// Create class path tree control and side buttons.
		Composite classpathGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		classpathGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		classpathGroup.setLayoutData(gridData);
		classpathGroup.setFont(parent.getFont());

		// On a library path a row above the tree holds the component-set radios and, unless the
		// SDK is a Flash SDK, the default link type label and combo.
		if (bIsLibPath)
		{
			Composite defaultLinkTypeComposite = new Composite(classpathGroup, SWT.NONE);
			GridLayout gd = new GridLayout(2, false);
			gd.marginWidth = 0;
			defaultLinkTypeComposite.setLayout(gd);

			//add mx/spark/both components radio buttons
			if (hasComponentSetControls)
			{
				fComponentSetLabel = new Label(defaultLinkTypeComposite, SWT.NONE);
				fComponentSetLabel.setText(FlexProjectUI.getString("BuildPathsPropertyPage.componentSet")); //$NON-NLS-1$

				fSparkComponentSelectArea = new EnablingComposite(defaultLinkTypeComposite, SWT.NONE);
				layout = new GridLayout(4, false);
				layout.marginWidth = 0;
				fSparkComponentSelectArea.setLayout(layout);

				fMxAndSparkButton = new Button(fSparkComponentSelectArea, SWT.RADIO);
				fMxAndSparkButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.mxAndSpark")); //$NON-NLS-1$
				fMxAndSparkButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// SWT sends widgetSelected to both the radio that lost and the one that
						// gained the selection, so each handler acts only when its own button
						// ended up selected.
						if (fMxAndSparkButton.getSelection())
						{
							bSettingMXOnly = false;
							bSettingSparkOnly = false;
							// Mixed mode puts back every framework swc that is missing; each add
							// call restores the entry only if the SDK node currently excludes it,
							// so swcs the SDK never had are not added.
							if (!hasSparkSwc(getClassPath(), getSourcePath()))
								addSparkSwc();
							if (!hasSparkSkinsSwc(getClassPath(), getSourcePath()))
								addSparkSkinsSwc();
							if (project.getProjectSettings().useAIRConfig())
							{
								if (!hasAirSparkSwc(getClassPath(), getSourcePath()))
									addAirSparkSwc();
							}
							if (!hasMxSwc(getClassPath(), getSourcePath()))
								addMxSwc();
							if (!hasDMVSwc(getClassPath(), getSourcePath()))
								addDMVSwc();
							if (!hasDMVSparkSwc(getClassPath(), getSourcePath()))
								addDMVSparkSwc();
						}
					}
				});

				fSparkOnlyButton = new Button(fSparkComponentSelectArea, SWT.RADIO);
				fSparkOnlyButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.sparkOnly")); //$NON-NLS-1$
				fSparkOnlyButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						if (fSparkOnlyButton.getSelection())
						{
							// The compatibility check may ask for confirmation; if the user
							// declines, the else branch below rolls the radios back to the
							// previous choice.
							boolean shouldProceed = true;
							IActionScriptProjectSettings projectSettings = project.getProjectSettings();
							boolean useFTEInMXComponents = projectSettings.isUseFTEInMXComponents();
							boolean flex3compatibility = projectSettings.isFlex3CompatibilityMode();
							// These compatibility settings need confirmation before switching to
							// Spark only. The Spark-only flag is set once the switch goes ahead.
							if (useFTEInMXComponents || flex3compatibility)
							{
								String title = FlexProjectUI.getString("BuildPathsPropertyPage.compatibility.title");
								String message = "";
								if (useFTEInMXComponents && flex3compatibility)
									message = FlexProjectUI.getString("BuildPathsPropertyPage.ftecompatibility.message");
								else if (flex3compatibility)
									message = FlexProjectUI.getString("BuildPathsPropertyPage.compatibility.message");
								else
									message = FlexProjectUI.getString("BuildPathsPropertyPage.fte.message");
								// openConfirm returns true only for OK, so cancelling or closing
								// the dialog leaves shouldProceed false.
								shouldProceed = MessageDialog.openConfirm(fShell, title, message);
							}
							else
							{
								bSettingSparkOnly = true;
							}

							if (shouldProceed)
							{
								if (!hasSparkSwc(getClassPath(), getSourcePath()))
									addSparkSwc();
								if (!hasSparkSkinsSwc(getClassPath(), getSourcePath()))
									addSparkSkinsSwc();
								if (projectSettings.useAIRConfig())
								{
									if (!hasAirSparkSwc(getClassPath(), getSourcePath()))
										addAirSparkSwc();
								}
								// Spark-only removes the mx, data-visualization and spark_dmv
								// swcs, each by adding it to the SDK node's exclusion list through
								// removeSwc.
								if (hasMxSwc(getClassPath(), getSourcePath()))
									removeMxSwc();
								if (hasDMVSwc(getClassPath(), getSourcePath()))
									removeDMVSwc();
								if (hasDMVSparkSwc(getClassPath(), getSourcePath()))
									removeDMVSparkSwc();
								bSettingMXOnly = false;
								bSettingSparkOnly = true;
							}
							else
							{
								// Declining restores the radios from bSettingMXOnly: if MX-only
								// was the last confirmed setting it is checked again, otherwise
								// the mixed option is.
								bSettingSparkOnly = false;
								e.doit = false;
								fSparkOnlyButton.setSelection(false);
								fMxAndSparkButton.setSelection(!bSettingMXOnly);
								fMxOnlyButton.setSelection(bSettingMXOnly);
							}
						}
					}
				});

				fMxOnlyButton = new Button(fSparkComponentSelectArea, SWT.RADIO);
				fMxOnlyButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.mxOnly")); //$NON-NLS-1$
				fMxOnlyButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						if (fMxOnlyButton.getSelection())
						{
							// When FTE in MX components is on, the FTE dialog must be accepted
							// first, and bSettingMXOnly is then set only after the swcs have been
							// changed.
							boolean shouldProceed = true;
							boolean useFTEInMXComponents = project.getProjectSettings().isUseFTEInMXComponents();
							if (useFTEInMXComponents) //put up additional message
							{
								FTEMessageDialog dialog = new FTEMessageDialog(fShell);
								int choice = dialog.open();
								shouldProceed = (choice == Window.OK);
							}
							else
							{
								bSettingMXOnly = true;
							}

							if (shouldProceed)
							{
								// MX-only removes the Spark swcs, the useAIRConfig Spark swc and
								// spark_dmv, then makes sure the mx and data-visualization swcs
								// are present.
								if (hasSparkSwc(getClassPath(), getSourcePath()))
									removeSparkSwc();
								if (hasSparkSkinsSwc(getClassPath(), getSourcePath()))
									removeSparkSkinsSwc();
								if (project.getProjectSettings().useAIRConfig())
								{
									if (hasAirSparkSwc(getClassPath(), getSourcePath()))
										removeAirSparkSwc();
								}
								if (useFTEInMXComponents)
									bSettingMXOnly = true;
								if (hasDMVSparkSwc(getClassPath(), getSourcePath()))
									removeDMVSparkSwc();

								if (!hasMxSwc(getClassPath(), getSourcePath()))
									addMxSwc();
								if (!hasDMVSwc(getClassPath(), getSourcePath()))
									addDMVSwc();
								bSettingSparkOnly = false;
							}
							else
							{
								// Same rollback as the Spark-only handler, using bSettingSparkOnly
								// to decide which radio to check again.
								bSettingMXOnly = false;
								e.doit = false;
								fMxOnlyButton.setSelection(false);
								fMxAndSparkButton.setSelection(!bSettingSparkOnly);
								fSparkOnlyButton.setSelection(bSettingSparkOnly);
							}
						}
					}
				});

				Link hint = new Link(fSparkComponentSelectArea, SWT.WRAP);
				GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
						| GridData.GRAB_VERTICAL);
				hint.setLayoutData(data);
				hint.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event)
					{
						PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.MXonlyWorkflow"); //$NON-NLS-1$
					}
				});
				// The text is wrapped in an anchor tag because a Link widget only makes anchored
				// text clickable and fires selection events for it.
				hint.setText(new StringBuilder("[<A>").append(FlexProjectUI.getString("BuildPathsPropertyPage.learnMore")).append("</A>]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// For a Flash SDK the label and combo are skipped, leaving defaultLinkTypeCombo null.
			if (project.getProjectSettings().getFlexSDK() == null || !project.getProjectSettings().getFlexSDK().isFlashSDK())
			{
				Label defaultLinkTypeLabel = new Label(defaultLinkTypeComposite, SWT.LEFT);
				defaultLinkTypeLabel.setText(FlexProjectUI
						.getString("BuildPathsPropertyPage.libraryPathDefaultLinkType")); //$NON-NLS-1$

				defaultLinkTypeCombo = new Combo(defaultLinkTypeComposite, SWT.READ_ONLY);
				// Item 0 is the default entry; updateDefaultLinkTypeText later replaces its text
				// with the SDK-derived default, so the initial string only matters until then.
				if (!bIsFlexLibProject)
					defaultLinkTypeCombo.add(LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_INTERNAL_STR);
				else
					defaultLinkTypeCombo.add(LibraryItemLinkOptionsDialog.LINK_TYPE_DEFAULT_EXTERNAL_STR);

				defaultLinkTypeCombo.add(LibraryItemLinkOptionsDialog.LINK_TYPE_INTERNAL_STR);

				// Only Flex application projects get the third item, whose index matches
				// LINK_TYPE_RSL_COMBO_INDEX; other projects see just two items.
				if (!bIsFlexLibProject && bIsFlexProject)
				{
					defaultLinkTypeCombo.add(LibraryItemLinkOptionsDialog.LINK_TYPE_RSL_STR);
				}

				// Selects the stored index, which setDefaultLinkType may have set before the combo
				// existed.
				defaultLinkTypeCombo.select(defaultLinkTypeComboIndex);
				defaultLinkTypeCombo.setData("name", "Project.Properties.libPath.defaultLinkTypeCombo");
				defaultLinkTypeCombo.addSelectionListener(new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}

					public void widgetSelected(SelectionEvent e)
					{
						// Storing the index lets link-type labels read it through
						// getEffectiveDefaultLinkType; fireEvent then refreshes the tree so labels
						// of entries on the default link type show the new value.
						defaultLinkTypeComboIndex = defaultLinkTypeCombo.getSelectionIndex();
						fireEvent();
					}
				});
				updateDefaultLinkTypeText();
			}
		}

		Label label = new Label(classpathGroup, SWT.LEFT);
		if (bIsLibPath)
		{
			label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.libraryPathTabDesc")); //$NON-NLS-1$
		}
		else
		{
			label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classPathTabDesc")); //$NON-NLS-1$
		}
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);

		// Class path tree
		fClasspathTree = new TreeViewer(classpathGroup,
				SWT.SINGLE | SWT.BORDER);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 1;
		// Sizes the tree at 50 characters wide and 6 lines high in the dialog font; the FILL
		// alignment and grab flags let it grow beyond that.
		gridData.widthHint = Dialog.convertWidthInCharsToPixels(fFontMetrics, 50);
		gridData.heightHint = Dialog.convertHeightInCharsToPixels(fFontMetrics, 6);
		fClasspathTree.getControl().setLayoutData(gridData);

		// The providers are fields declared at the end of the class; the tree's input is set later
		// by setClassPath or by the first appendEntry.
		fClasspathTree.setContentProvider(treeContentProvider);
		fClasspathTree.setLabelProvider(labelProvider);
		fClasspathTree.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateButtonUI();
			}
		});

		// Double-click edits the selected node
		fClasspathTree.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				// Double-click edits only when Edit is enabled, which updateButtonUI sets from the
				// node's canEdit, so SDK nodes and their direct children are not edited this way.
				if (fEditButton.isEnabled())
				{
					IStructuredSelection selection = (IStructuredSelection) fClasspathTree.getSelection();
					if (editSelection(selection))
						fireEvent();
				}
			}
		});

		// Registering here and unregistering when the tree is disposed ties project change
		// notifications to the life of the widget.
		FlexProjectCore.getDefault().addProjectListener(this);
		fClasspathTree.getControl().addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent event)
			{
				FlexProjectCore.getDefault().removeProjectListener(FlexClasspathControl.this);
			}
		});

		// Class path buttons
		Composite buttonsArea = new EnablingComposite(classpathGroup, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 1;
		buttonsArea.setLayout(initGridLayout(new GridLayout(1, false), false));
		buttonsArea.setLayoutData(gridData);

		// Create buttons area
		String label1;

		// Buttons stack in creation order in the one-column area: add project, add folder, add swc
		// and add SDK on a library path, then edit, remove, a hidden separator, up and down.
		if (bIsLibPath)
		{
			// add a add project button
			fAddProjectButton = new Button(buttonsArea, SWT.PUSH);
			label1 = FlexProjectUI.getString("FlexClasspathControl.libpath.addproject.desc"); //$NON-NLS-1$
			createButton(fAddProjectButton, label1);
		}

		// add a add folder button
		fAddFolderButton = new Button(buttonsArea, SWT.PUSH);
		if (bIsLibPath)
		{
			label1 = FlexProjectUI.getString("FlexClasspathControl.addswcfolder.desc"); //$NON-NLS-1$
		}
		else
		{
			label1 = FlexProjectUI.getString("FlexClasspathControl.add.desc"); //$NON-NLS-1$
		}

		createButton(fAddFolderButton, label1);

		if (bIsLibPath)
		{
			// add a add swc button
			fAddSwcButton = new Button(buttonsArea, SWT.PUSH);
			label1 = FlexProjectUI.getString("FlexClasspathControl.libpath.addswc.desc"); //$NON-NLS-1$
			createButton(fAddSwcButton, label1);

			// add a add SDK button
			String addSDK = ""; // $NON-NLS-1$
			// A Flash SDK gets a formatted label with a fixed argument; other SDKs get the plain
			// add-SDK label.
			if (project.getProjectSettings().getFlexSDK() != null && project.getProjectSettings().getFlexSDK().isFlashSDK())
			{
				addSDK = FlexProjectUI.formatString("FlexClasspathControl.libpath.addflashsdk.desc", new String[] { "AIR SDK " }); //$NON-NLS-1$ 
			}
			else
			{
				addSDK = FlexProjectUI.getString("FlexClasspathControl.libpath.addsdk.desc"); //$NON-NLS-1$
			}
			fAddSDKButton = new Button(buttonsArea, SWT.PUSH);
			createButton(fAddSDKButton, addSDK);
		}

		// add a edit button
		fEditButton = new Button(buttonsArea, SWT.PUSH);
		label1 = FlexProjectUI.getString("FlexClasspathControl.edit.desc"); //$NON-NLS-1$
		createButton(fEditButton, label1);

		// add a remove button
		fRemoveButton = new Button(buttonsArea, SWT.PUSH);
		label1 = FlexProjectUI.getString("FlexClasspathControl.remove.desc"); //$NON-NLS-1$
		createButton(fRemoveButton, label1);

		Label separator = new Label(buttonsArea, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setFont(parent.getFont());
		separator.setVisible(false); // separator is kept hidden
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		separator.setLayoutData(gridData);

		// add a up button
		fUpButton = new Button(buttonsArea, SWT.PUSH);
		label1 = FlexProjectUI.getString("FlexClasspathControl.up.desc"); //$NON-NLS-1$
		createButton(fUpButton, label1);
		// add a down button
		fDownButton = new Button(buttonsArea, SWT.PUSH);
		label1 = FlexProjectUI.getString("FlexClasspathControl.down.desc"); //$NON-NLS-1$
		createButton(fDownButton, label1);

		// Every fireEvent reaches this observer, which refreshes the whole tree after the node
		// model has changed.
		addObserver(new Observer()
		{
			public void update(Observable o, Object arg)
			{
				fClasspathTree.refresh();
			}
		});

		// The RSL-related checkboxes start from the project settings; the update calls then adjust
		// their labels, enabled state and selection to the SDK version.
		if (bIsLibPath && !bIsFlexLibProject && (project.getProjectSettings().getFlexSDK() == null || !project.getProjectSettings().getFlexSDK().isFlashSDK()))
		{
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = GridData.FILL;

			fVerifyDigestsButton = new Button(classpathGroup, SWT.CHECK);
			fVerifyDigestsButton.setData("name", "Project.Properties.libPath.VerifyDigests");
			fVerifyDigestsButton.setSelection(project.getProjectSettings().isVerifyDigests());
			fVerifyDigestsButton.setLayoutData(gd);
			updateVerifyDigestsButton();

			fRemoveUnusedRSLButton = new Button(classpathGroup, SWT.CHECK);
			fRemoveUnusedRSLButton.setData("name", "Project.Properties.libPath.RemoveUnusedRSL");
			fRemoveUnusedRSLButton.setSelection(project.getProjectSettings().isRemoveUnusedRSL());
			fRemoveUnusedRSLButton.setLayoutData(gd);
			updateUnusedRSLButton();

			fUseLocalDebugSwf = new Button(classpathGroup, SWT.CHECK);
			fUseLocalDebugSwf
					.setText(FlexProjectUI
							.getString("properties.FlexLocalCompilePropertyPage.useLocalDebugSwf.desc"));
			fUseLocalDebugSwf.setSelection(project.getProjectSettings().isUseDebugRSLSwfs());
			fUseLocalDebugSwf.setLayoutData(gd);
			fUseLocalDebugSwf.setData("name", "Project.Properties.libPath.UseLocalDebugSwf");

			fAutoOrdering = new Button(classpathGroup, SWT.CHECK);
			fAutoOrdering.setText(FlexProjectUI
					.getString("properties.FlexLocalCompilePropertyPage.autoOrderRSLs.desc"));
			fAutoOrdering.setLayoutData(gd);
			fAutoOrdering.setData("name", "Project.Properties.libPath.AutoOrdering");
			fAutoOrdering.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					updateButtonUI(); // auto ordering disables the up/down buttons
				}
			});

			updateAutoOrderingButton();
		}

		// Does nothing until setClassPath or appendEntry has filled classPath.
		updateComponentSetArea();
		return classpathGroup;
	}

	public boolean isSettingToMXOnly()
	{
		return bSettingMXOnly;
	}

	public boolean isSettingToSparkOnly()
	{
		return bSettingSparkOnly;
	}

	private void updateVerifyDigestsButton()
	{
		if (fVerifyDigestsButton == null || fVerifyDigestsButton.isDisposed())
		{
			return;
		}

		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		// With no SDK this is treated as the 2.0.1 case and the box is disabled; otherwise the SDK
		// version string must equal FLEX_VERSION_201 exactly.
		boolean isUsing201SDK = true;
		if (flexSDK != null)
		{
			isUsing201SDK = FlexProjectConstants.FLEX_VERSION_201.equals(flexSDK.getVersion());
		}

		fVerifyDigestsButton
				.setText(FlexProjectUI
						.getString(isUsing201SDK ? "properties.FlexLocalCompilePropertyPage.verify30.desc" : "properties.FlexLocalCompilePropertyPage.verify.desc")); //$NON-NLS-1$ //$NON-NLS-2$
		fVerifyDigestsButton.setEnabled(!isUsing201SDK);
	}

	private void updateUnusedRSLButton()
	{
		if (fRemoveUnusedRSLButton == null || fRemoveUnusedRSLButton.isDisposed())
		{
			return;
		}

		boolean isPreFlex450 = isPreFlex450();

		fRemoveUnusedRSLButton
				.setText(FlexProjectUI
						.getString(isPreFlex450 ? "properties.FlexLocalCompilePropertyPage.removeUnusedRSL45.desc" : "properties.FlexLocalCompilePropertyPage.removeUnusedRSL.desc")); //$NON-NLS-1$ //$NON-NLS-2$
		fRemoveUnusedRSLButton.setEnabled(!isPreFlex450);
	}

	private boolean isPreFlex450()
	{
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		// True when FLEX_VERSION_450 sorts after the SDK's version under String.compareTo, which
		// compares character by character rather than numerically; with no SDK the result is
		// false.
		boolean isPreFlex450 = false;
		if (flexSDK != null)
		{
			isPreFlex450 = FlexProjectConstants.FLEX_VERSION_450.compareTo(flexSDK.getVersion()) > 0;
		}
		return isPreFlex450;
	}

	private void updateAutoOrderingButton()
	{
		if (fAutoOrdering == null || fAutoOrdering.isDisposed())
		{
			return;
		}

		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		// Without an SDK the box stays enabled and shows the project setting; an SDK whose version
		// sorts before FLEX_VERSION_4 disables and unchecks it.
		boolean isUsing4orHigherSDK = true;
		if (flexSDK != null)
		{
			isUsing4orHigherSDK = flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0;
		}

		fAutoOrdering.setEnabled(isUsing4orHigherSDK);
		if (!isUsing4orHigherSDK)
			fAutoOrdering.setSelection(false);
		else
			fAutoOrdering.setSelection(project.getProjectSettings().isAutoRSLOrdering());
	}

	/**
	 * Creates the UI button with the specified text.
	 * 
	 * @param button the button
	 * @param label the button's label
	 */
	private void createButton(Button button, String label)
	{
		// Every side button shares the one listener from getButtonSelectionAdapter, which tells
		// buttons apart by comparing e.widget with the fields.
		button.setText(label);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(button);
		button.setLayoutData(gridData);
		button.addSelectionListener(getButtonSelectionAdapter());

		if (bReadOnly)
			button.setEnabled(false);
	}

	/**
	 * The single selection listener that listens to all UI button events
	 * relevant to the SWT tree viewer.
	 */
	private SelectionListener buttonListener;

	private SelectionListener getButtonSelectionAdapter()
	{
		// The listener is created once, lazily, under a lock on this, and then reused for every
		// button.
		synchronized (this)
		{
			if (buttonListener == null)
			{
				buttonListener = new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// changed records whether the model really changed; only then are the
						// radios resynced and observers notified.
						boolean changed = false;
						if (e.widget == fUpButton)
						{
							changed = moveSelection(true);
						}
						else if (e.widget == fDownButton)
						{
							changed = moveSelection(false);
						}
						else if (e.widget == fRemoveButton)
						{
							changed = removeSelection();
						}
						else if (e.widget == fAddFolderButton || e.widget == fAddSwcButton
								|| e.widget == fAddProjectButton || e.widget == fAddSDKButton)
						{
							IClassPathEntry entry = null;
							if (e.widget == fAddProjectButton)
							{
								// The dialog gets the projects already on the library path and no
								// preselected project, and yields an entry only when the user
								// presses OK.
								IFlexClasspathDialog dialog = new FlexLibraryProjectSelectionDialog(fShell,
										project.getProject(), getProjectsOnLibpath(), null);
								if (dialog.open() == Window.OK)
								{
									entry = dialog.getEntry();
								}
							}
							else if (e.widget == fAddSDKButton)
							{
								// Add SDK opens no dialog: it takes the first kind-4 entry from
								// the project's default library path, and updateButtonUI enables
								// the button only while no top-level SDK node exists.
								IClassPathEntry[] defaultLibraryPath = project.getProjectSettings()
										.getDefaultLibraryPath();
								for (int i = 0; i < defaultLibraryPath.length; i++)
								{
									if (defaultLibraryPath[i].getKind() == 4)
									{
										entry = defaultLibraryPath[i];
										break;
									}
								}
							}
							else
							{
								// Add Folder opens the dialog on kind 1 with the current class
								// path; Add SWC opens it on kind 3 in swc mode with no class path.
								IFlexClasspathDialog dialog = new FlexClasspathDialog(
										fShell,
										project != null ? project : null,
										null,
										(e.widget != fAddFolderButton),
										e.widget == fAddFolderButton ? 1 : 3,
										filterExtensions,
										e.widget == fAddFolderButton ? getClassPath() : null);
								if (dialog.open() == Window.OK)
								{
									entry = dialog.getEntry();
									if (e.widget == fAddSwcButton)
									{
										// playerglobal.swc and airglobal.swc added by hand are
										// forced to external linking (2), and
										// LinkOptionsElementNode.canEdit keeps their link options
										// fixed.
										String swcFilename = new Path(entry.getValue()).lastSegment();
										if (swcFilename != null
												&& ("playerglobal.swc".equals(swcFilename)
														|| "airglobal.swc".equals(swcFilename)))
										{
											entry.setLinkType(2);
										}
									}
								}
							}
							if (entry != null)
							{
								ClassPathEntryElementNode node = new ClassPathEntryElementNode(entry, null);
								// appendEntry returns the node it appended or, when the entry came
								// out of the SDK's exclusion list, the existing SDK child node
								// that keeps its link settings.
								final ClassPathEntryElementNode appendedNode = appendEntry(node);
								changed = (appendedNode != null); // add of entry actually caused change

								if (changed)
								{
									// The expand, select and RSL dependents check run in a UI job,
									// so they happen after this handler's fireEvent has refreshed
									// the tree and the new node has an item to select.
									UIJob job = new UIJob(FlexProjectUI.getString("FlexClasspathControl.expandTree"))
									{
										@Override
										public IStatus runInUIThread(IProgressMonitor monitor)
										{
											fClasspathTree.setExpandedState(appendedNode, true);
											fClasspathTree.setSelection(new StructuredSelection(appendedNode), true);
											doRslDependentsWarning(appendedNode.getEntry());
											return Status.OK_STATUS;
										}
									};
									job.setSystem(true);
									job.schedule();
								}
							}
						}
						else if (e.widget == fEditButton)
						{
							IStructuredSelection selection = (IStructuredSelection) fClasspathTree.getSelection();
							changed = editSelection(selection);
						}

						if (changed)
						{
							updateComponentSetArea();
							fireEvent();
						}
					}
				};
			}
		}

		return buttonListener;
	}

	private IProject[] getProjectsOnLibpath()
	{
		// Only top-level nodes are scanned; each entry backed by a library project contributes
		// that project.
		Object[] elements = treeContentProvider.getElements(fClasspathTree.getInput());
		ArrayList<IProject> projects = new ArrayList<IProject>(elements.length);
		for (int i = 0; i < elements.length; i++)
		{
			if (elements[i] instanceof ClassPathEntryElementNode)
			{
				ClassPathEntryElementNode node = (ClassPathEntryElementNode) elements[i];
				IClassPathEntry entry = node.getEntry();
				IFlexLibraryProject flexLibraryProject = entry.getFlexLibraryProject();
				if (flexLibraryProject != null)
				{
					projects.add(flexLibraryProject.getProject());
				}
			}
		}
		return projects.toArray(new IProject[projects.size()]);
	}

	/**
	 * Returns the preferred width for the specified button.
	 * 
	 * @param button the button
	 * @return the width hint
	 */
	private int getButtonWidthHint(Button button)
	{
		button.setFont(JFaceResources.getDialogFont());
		// The width hint is the larger of the standard dialog button width and the label's
		// preferred width, so long translated labels are not clipped.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fFontMetrics,
				IDialogConstants.BUTTON_WIDTH);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	/**
	 * An event was generated.
	 */
	private void fireEvent()
	{
		// Buttons are updated before observers run, and the tree observer then refreshes the
		// viewer from the changed model.
		updateButtonUI();
		setChanged();
		notifyObservers();
	}

	/**
	 * Performs edit actions.
	 * 
	 * @param selection
	 */
	private boolean editSelection(IStructuredSelection selection)
	{
		boolean changed = false;
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof ElementNode)
		{
			// Each node type opens its own dialog in edit and returns true only when the user
			// confirms, so cancelling fires no event.
			changed = ((ElementNode) firstElement).edit();
		}

		return changed;
	}

	private void updateButtonUI()
	{
		// Update the side buttons
		IStructuredSelection selection = (IStructuredSelection) fClasspathTree.getSelection();
		if (selection.size() > 0)
		{
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof ElementNode)
			{
				// edit and remove
				ElementNode node = (ElementNode) firstElement;
				fEditButton.setEnabled(node.canEdit());
				fRemoveButton.setEnabled(node.canRemove());
			}
			else
			{
				fEditButton.setEnabled(false);
				fRemoveButton.setEnabled(false);
			}

			// Up and Down apply only to entry nodes while auto ordering is off; top-level nodes
			// move within classPath and SDK swc children within their SDK node, while any other
			// child keeps index -1 so both stay disabled. With three items, index 0 enables only
			// Down and index 2 enables only Up.
			if (firstElement instanceof ClassPathEntryElementNode && !bReadOnly
					&& (fAutoOrdering == null || fAutoOrdering.getSelection() == false))
			{
				ClassPathEntryElementNode selEntry = (ClassPathEntryElementNode) firstElement;

				// up and down
				int itemCount = 0;
				int index = -1;

				if (selEntry.getParent() == null)
				{
					itemCount = classPath.size();
					index = classPath.indexOf(firstElement);
				}
				else if (isSDKLibraryEntry(selEntry))
				{
					List<ElementNode> children = selEntry.getParent().getChildren();
					itemCount = children.size();
					index = children.indexOf(selEntry);
				}
				if (index > 0)
				{
					fUpButton.setEnabled(true);
				}
				else
				{
					fUpButton.setEnabled(false);
				}
				if (index != -1 && index < (itemCount - 1))
				{
					fDownButton.setEnabled(true);
				}
				else
				{
					fDownButton.setEnabled(false);
				}
			}
			else
			{
				// not a movable entry, or ordering is automatic
				fUpButton.setEnabled(false);
				fDownButton.setEnabled(false);
			}
		}
		else
		{
			// nothing selected.
			fUpButton.setEnabled(false);
			fDownButton.setEnabled(false);
			fEditButton.setEnabled(false);
			fRemoveButton.setEnabled(false);
		}
		// Add SDK is enabled only when editing is allowed and no top-level SDK node exists.
		if (fAddSDKButton != null)
		{
			// check if sdk button should be enabled
			boolean enable = !bReadOnly;
			if (enable)
			{
				if (findFlexSDK() != null)
				{
					enable = false;
				}
			}
			fAddSDKButton.setEnabled(enable);
		}
	}

	public boolean getIsMXOnly()
	{
		// A disabled radio, such as on an older SDK or with no SDK node, counts as not selected
		// even if it is checked.
		if (fMxOnlyButton != null
				&& fMxOnlyButton.isEnabled()
				&& fMxOnlyButton.getSelection())
		{
			return true;
		}
		return false;
	}

	public boolean getIsSparkOnly()
	{
		if (fSparkOnlyButton != null
				&& fSparkOnlyButton.isEnabled()
				&& fSparkOnlyButton.getSelection())
		{
			return true;
		}
		return false;
	}

	private void addSparkSwc()
	{
		String swcPath;
		// Framework swcs are named by their ${PROJECT_FRAMEWORKS}-relative values, which addSwc
		// and removeSwc compare exactly with the SDK's entries.
		swcPath = "${PROJECT_FRAMEWORKS}/libs/spark.swc";
		addSwc(swcPath);
	}

	private void addSparkSkinsSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc";
		addSwc(swcPath);
	}

	private void addAirSparkSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc";
		addSwc(swcPath);
	}

	private void addMxSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc";
		addSwc(swcPath);
	}

	private void addDMVSwc()
	{
		String swcPath;
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		// SDKs whose version sorts at or after FLEX_VERSION_450 use advancedgrids.swc, older ones
		// datavisualization.swc; removeDMVSwc and hasDMVSwc make the same choice and must stay in
		// step.
		boolean isFlex45 = false;
		if (flexSDK != null)
			isFlex45 = flexSDK != null && (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0);
		if (!isFlex45)
			swcPath = "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc";
		else
			swcPath = "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc";
		addSwc(swcPath);
	}

	private void addDMVSparkSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc";
		addSwc(swcPath);
	}

	private void addSwc(String swcPath)
	{
		// addSwc only restores a swc that the first SDK entry currently excludes; with no SDK
		// entry or no matching excluded entry the path is unchanged, though the tree is still
		// refreshed and an event fired.
		IClassPathEntry[] libPath = getClassPath();
		IClassPathEntry sdkEntry = null;
		for (IClassPathEntry entry : libPath)
		{
			if (entry instanceof IFlexSDKClassPathEntry)
			{
				sdkEntry = entry;
				break;
			}
		}

		if (sdkEntry != null)
		{
			IClassPathEntry[] excludedEntries = ((IFlexSDKClassPathEntry) sdkEntry).getExcludedEntries();
			IClassPathEntry sparkEntry = null;
			// If more than one excluded entry has the value, the last one wins.
			for (IClassPathEntry entry : excludedEntries)
			{
				if (entry.getValue().equals(swcPath))
					sparkEntry = entry;
			}
			if (sparkEntry != null)
				appendEntry(new ClassPathEntryElementNode(sparkEntry, null));
		}
		fClasspathTree.refresh();
		fireEvent();
	}

	private void removeSparkSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/spark.swc";
		removeSwc(swcPath);
	}

	private void removeSparkSkinsSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc";
		removeSwc(swcPath);
	}

	private void removeAirSparkSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc";
		removeSwc(swcPath);
	}

	private void removeMxSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc";
		removeSwc(swcPath);
	}

	private void removeDMVSwc()
	{
		String swcPath;
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		boolean isFlex45 = false;
		if (flexSDK != null)
			isFlex45 = flexSDK != null && (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0);
		if (!isFlex45)
			swcPath = "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc";
		else
			swcPath = "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc";
		removeSwc(swcPath);
	}

	private void removeDMVSparkSwc()
	{
		String swcPath;
		swcPath = "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc";
		removeSwc(swcPath);
	}

	private void removeSwc(String swcPath)
	{
		// The matching child's entry is dropped from cachedSdkChildren so getSwcEntry stops
		// reporting it, and remove() then adds it to the SDK's exclusion list; the break leaves
		// the loop right after the children list has been changed.
		ClassPathEntryElementNode node = findFlexSDK();
		if (node != null)
		{
			List<ElementNode> children = node.getChildren();
			for (ElementNode child : children)
			{
				if (((ClassPathEntryElementNode) child).getEntry().getValue().equals(swcPath))
				{
					cachedSdkChildren.remove(((ClassPathEntryElementNode) child).getEntry());
					child.remove();
					break;
				}
			}
		}
		fClasspathTree.refresh();
		fireEvent();
	}

	private boolean haveFlexSDKNode()
	{
		// True as soon as any top-level entry is an SDK entry (kind 4).
		IClassPathEntry[] libPath = getClassPath();
		for (IClassPathEntry next : libPath)
		{
			if (next.getKind() == 4)
				return true;
		}
		return false;
	}

	/**
	 * MX-only means an SDK node exists and neither spark.swc nor sparkskins.swc is found on the
	 * path.
	 */
	private boolean isMXOnlyBasedOnLibPath()
	{
		//need SDK path node
		if (!haveFlexSDKNode())
			return false;
		if (hasSparkSwc(getClassPath(), getSourcePath())) //no spark swc
			return false;
		if (hasSparkSkinsSwc(getClassPath(), getSourcePath())) //no spark skins swc
			return false;
		return true;
	}

	/**
	 * Spark-only means an SDK node exists and none of the mx, data-visualization and spark_dmv
	 * swcs is found.
	 */
	private boolean isSparkOnlyBasedOnLibPath()
	{
		//need SDK path node
		if (!haveFlexSDKNode())
			return false;
		if (hasMxSwc(getClassPath(), getSourcePath())) //no MX swc
			return false;
		if (hasDMVSwc(getClassPath(), getSourcePath())) //no data visualization swc
			return false;
		if (hasDMVSparkSwc(getClassPath(), getSourcePath())) //no Spark DMV swc
			return false;
		return true;
	}

	private IClassPathEntry getSwcEntry(IClassPathEntry[] libPath, IClassPathEntry[] sourcePath, String swcPath)
	{
		// Entries are scanned in order and the search stops at the first SDK entry, recursing into
		// its children (the cached list if set); non-folder entries before it match on exact
		// value. For [folder, spark.swc, SDK] spark.swc is found at top level, while for [SDK,
		// spark.swc] only the SDK's children are searched.
		for (IClassPathEntry next : libPath)
		{
			if (next.getKind() == 4)
			{
				return getSwcEntry(cachedSdkChildren != null ? cachedSdkChildren.toArray(new IClassPathEntry[0])
						: next.getChildLibraries(sourcePath), sourcePath, swcPath);
			}
			else if (next.getKind() != 1 && next.getValue().equals(swcPath))
			{
				return next;
			}
		}
		return null;
	}

	private boolean hasSparkSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/spark.swc") != null;
	}

	private boolean hasAirSparkSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc") != null;
	}

	private boolean hasSparkSkinsSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc") != null;
	}

	private boolean hasMxSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc") != null;
	}

	private boolean hasDMVSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

		boolean isFlex45 = false;
		if (flexSDK != null)
			isFlex45 = flexSDK != null && (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0);
		if (!isFlex45)
			return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc") != null;
		else
			return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc") != null;
	}

	private boolean hasDMVSparkSwc(IClassPathEntry[] items, IClassPathEntry[] sourcePath)
	{
		return getSwcEntry(items, sourcePath, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc") != null;
	}

	private void updateComponentSetArea()
	{
		// Only library paths of Flex application or library projects that created the radios are
		// synced.
		if (bIsLibPath
				&& (bIsFlexProject || bIsFlexLibProject)
				&& fSparkComponentSelectArea != null
				&& !fSparkComponentSelectArea.isDisposed())
		{
			if (classPath == null)
				return;

			IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

			boolean isFlex4 = false;
			if (flexSDK != null)
				isFlex4 = flexSDK != null && (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0);
			// The radios need an SDK whose version sorts at or after FLEX_VERSION_4 and an SDK
			// node; Spark-only also needs the SDK not to be before 4.5.
			boolean enabled = isFlex4 && haveFlexSDKNode();

			fMxAndSparkButton.setEnabled(enabled);
			fMxOnlyButton.setEnabled(enabled);
			fSparkOnlyButton.setEnabled(enabled && !isPreFlex450());
			fComponentSetLabel.setEnabled(enabled);

			boolean isMXOnly = isMXOnlyBasedOnLibPath();
			boolean isSparkOnly = isSparkOnlyBasedOnLibPath();
			// An older SDK, or a path where both checks hold (an SDK node with none of the checked
			// swcs), shows MX-only; otherwise neither check holding selects the mixed option.
			if (!isFlex4 || (isMXOnly && isSparkOnly)) //no libpath defaults.
			{
				fMxOnlyButton.setSelection(true);
				// setSelection on one radio does not clear the others, so the previously selected
				// one is cleared by hand.
				if (fMxAndSparkButton.getSelection())
					fMxAndSparkButton.setSelection(false);
				else if (fSparkOnlyButton.getSelection())
					fSparkOnlyButton.setSelection(false);
			}
			else
			{
				fMxAndSparkButton.setSelection(!isMXOnly && !isSparkOnly);
				fMxOnlyButton.setSelection(isMXOnly);
				fSparkOnlyButton.setSelection(isSparkOnly);
			}
		}
	}

	/**
	 * Initializes the grid layout
	 */
	private GridLayout initGridLayout(GridLayout layout, boolean margins)
	{
		// Before createListButtonControl has measured the font, the layout is returned unchanged.
		if (fFontMetrics == null)
			return layout;
		layout.horizontalSpacing = Dialog.convertHorizontalDLUsToPixels(fFontMetrics,
				IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = Dialog.convertVerticalDLUsToPixels(fFontMetrics,
				IDialogConstants.VERTICAL_SPACING);
		if (margins)
		{
			layout.marginWidth = Dialog.convertHorizontalDLUsToPixels(fFontMetrics,
					IDialogConstants.HORIZONTAL_MARGIN);
			layout.marginHeight = Dialog.convertVerticalDLUsToPixels(fFontMetrics,
					IDialogConstants.VERTICAL_MARGIN);
		}
		else
		{
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		return layout;
	}

	private ClassPathEntryElementNode appendEntry(ClassPathEntryElementNode newEntry)
	{
		// The first add on an empty control creates the list and makes it the tree's input.
		if (classPath == null)
		{
			classPath = new ArrayList<ElementNode>();
			classPath.add(newEntry);
			fClasspathTree.setInput(classPath);
		}
		else
		{
			// Look for this entry in an existing SDK's exclusion list
			ClassPathEntryElementNode sdkWithExclusionList = findInSDKExclusionList(newEntry);

			// An entry the SDK excludes goes back into the SDK instead of the top level: the
			// exclusion is removed, the SDK children and the cache are rebuilt, and the matching
			// child node is returned with its link settings.
			if (sdkWithExclusionList != null)
			{
				IFlexSDKClassPathEntry flexSDK = (IFlexSDKClassPathEntry) sdkWithExclusionList.getEntry();
				IClassPathEntry entry = newEntry.getEntry();
				flexSDK.removeFromExclusionList(entry);
				sdkWithExclusionList.resetChildren();
				cachedSdkChildren = null;
				List<ElementNode> children = sdkWithExclusionList.getChildren();

				// Return the SDK child node matching "newEntry" so that its link settings are kept
				for (int i = 0; i < children.size(); i++)
				{
					ElementNode node = children.get(i);
					if (node instanceof ClassPathEntryElementNode)
					{
						ClassPathEntryElementNode elementNode = (ClassPathEntryElementNode) node;
						if (elementNode.getEntry().equals(newEntry.getEntry()))
						{
							return elementNode;
						}
					}
				}
			}
			// If no matching SDK child is found after the rebuild, the node is appended at top
			// level as usual.
			classPath.add(newEntry);
			return newEntry;
		}
		return newEntry;
	}

	private ClassPathEntryElementNode findInSDKExclusionList(ClassPathEntryElementNode nodeToFind)
	{
		ClassPathEntryElementNode cpeNode = findFlexSDK();
		if (cpeNode != null)
		{
			IClassPathEntry classPathEntry = (cpeNode).getEntry();

			if (classPathEntry instanceof IFlexSDKClassPathEntry)
			{
				IFlexSDKClassPathEntry sdk = (IFlexSDKClassPathEntry) classPathEntry;
				IClassPathEntry[] exclusionList = sdk.getExcludedEntries();
				IClassPathEntry entryToFind = nodeToFind.getEntry();

				// Matching uses the entries' equals through List.contains.
				if (Arrays.asList(exclusionList).contains(entryToFind))
				{
					return cpeNode;
				}
			}
		}

		return null;
	}

	private ClassPathEntryElementNode findFlexSDK()
	{
		// classPath is null until setClassPath or the first appendEntry runs.
		if (classPath == null)
		{
			return null;
		}

		for (int i = 0; i < classPath.size(); i++)
		{
			ElementNode node = classPath.get(i);
			if (node instanceof ClassPathEntryElementNode)
			{
				ClassPathEntryElementNode cpeNode = (ClassPathEntryElementNode) node;
				IClassPathEntry classPathEntry = (cpeNode).getEntry();

				if (classPathEntry.getKind() == 4)
				{
					return cpeNode;
				}
			}
		}
		return null;
	}

	private boolean removeSelection()
	{
		// Do remove
		IStructuredSelection selection = (IStructuredSelection) fClasspathTree.getSelection();
		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof ElementNode)
		{
			// The next selection is chosen before removal: the next sibling, or the previous one
			// when the node is last; top-level removals pick none.
			Object selectionAfterDelete = null;
			if (((ElementNode) firstElement).getParent() != null)
			{
				List<ElementNode> children = ((ElementNode) firstElement).getParent().getChildren();
				int index = children.indexOf(firstElement);
				if (index != -1)
				{
					// Select the next sibling, or the previous one if this is the last
					if (index + 1 < children.size())
						selectionAfterDelete = children.get(index + 1);
					else if (index - 1 >= 0)
						selectionAfterDelete = children.get(index - 1);
				}
			}
			// For an SDK swc child the siblings list is captured before removal; remove() deletes
			// from that same list, so fixupSDKLibraryIndexes then renumbers what remains.
			List<ElementNode> fixupChildren = null;
			// if this is an SDK entry remember the siblings so we can fixup
			// indicies
			if (isSDKLibraryEntry((ElementNode) firstElement))
			{
				ClassPathEntryElementNode node = (ClassPathEntryElementNode) firstElement;
				fixupChildren = node.getParent().getChildren();

			}
			boolean retValue = ((ElementNode) firstElement).remove();

			if (fixupChildren != null)
				fixupSDKLibraryIndexes(fixupChildren);

			if (retValue && selectionAfterDelete != null)
				fClasspathTree.setSelection(new StructuredSelection(selectionAfterDelete));

			return retValue;
		}
		return false;
	}

	private boolean isSDKLibraryEntry(ElementNode entry)
	{
		// An SDK library entry is a swc node directly under an SDK node on a library path; besides
		// top-level nodes only these can be moved.
		if (bIsLibPath && (entry instanceof ClassPathEntryElementNode))
		{
			ClassPathEntryElementNode node = (ClassPathEntryElementNode) entry;
			if (node.getEntry().getKind() == 3
					&& node.getParent() instanceof ClassPathEntryElementNode)
			{
				ClassPathEntryElementNode parent = (ClassPathEntryElementNode) node.getParent();
				if (parent.getEntry().getKind() == 4)
				{
					return true;
				}
			}
		}
		return false;

	}

	private boolean moveSelection(boolean up)
	{
		IStructuredSelection selection = (IStructuredSelection) fClasspathTree.getSelection();
		// The cast relies on updateButtonUI enabling Up and Down only for entry nodes.
		ClassPathEntryElementNode selEntry = (ClassPathEntryElementNode) selection.getFirstElement();
		List<ElementNode> classPathList = null;
		if (selEntry.getParent() == null)
		{
			classPathList = classPath;
		}
		else
		{
			classPathList = selEntry.getParent().getChildren();
		}
		int index = classPathList.indexOf(selection.getFirstElement());

		// Move the element up or down if possible
		int classPathSize = classPathList.size();
		// The move is refused only for the first node going up or the last going down. With four
		// items, moving index 1 down removes it, raises index to 2 and inserts it there.
		if ((index != -1) && (index != 0 || !up) && (index != classPathSize - 1 || up))
		{
			ClassPathEntryElementNode entry = (ClassPathEntryElementNode) classPathList.remove(index);
			if (up)
			{
				index--;
				classPathList.add(index, entry);
			}
			else if (++index == classPathSize)
			{
				classPathList.add(entry);
			}
			else
			{
				classPathList.add(index, entry);
			}
			IClassPathEntry classPathEntry = entry.getEntry();
			if (isSDKLibraryEntry(entry))
			{
				// The moved entry takes its new position as library index, and the neighbour it
				// swapped with takes the vacated one. Moving up from 2 gives the entry 1 and the
				// sibling 2; moving down from 1 gives the entry 2 and the sibling 1.
				classPathEntry.setLibraryIndex(new Integer(index));
				// will need to update one of it's siblings to be this index
				if (up)
				{
					// don't go past the last index
					index = Math.min(classPathSize - 1, ++index);
				}
				else
				{
					// if at 0 don't go to -1
					index--;
					index = Math.max(0, index);
				}
				ClassPathEntryElementNode otherEntry = (ClassPathEntryElementNode) classPathList.get(index);
				IClassPathEntry otherClassPathEntry = otherEntry.getEntry();
				if (otherClassPathEntry.getKind() == 3
						&& otherClassPathEntry.getLibraryIndex() != null)
					otherClassPathEntry.setLibraryIndex(new Integer(index));
			}
			// Reselecting the moved node keeps it selected, so the following fireEvent evaluates
			// Up and Down for its new position.
			fClasspathTree.setSelection(new StructuredSelection(entry));
			return true;
		}
		return false;

	}

	/**
	 * Returns the current classpath.
	 * 
	 * @return an array containing the classpath elements
	 */
	public IClassPathEntry[] getClassPath()
	{
		// Returns the entries held by the top-level nodes; SDK children and exclusions live inside
		// the SDK entry itself, and classPath must already be set.
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPath.size());
		for (int i = 0; i < classPath.size(); i++)
		{
			ClassPathEntryElementNode node = (ClassPathEntryElementNode) classPath.get(i);
			IClassPathEntry entry = node.getEntry();
			pathEntries.add(entry);
		}
		return pathEntries.toArray(new IClassPathEntry[0]);
	}

	/**
	 * Renumbers the library indexes of the given SDK children.
	 */
	private void fixupSDKLibraryIndexes(List<ElementNode> pathEntries)
	{
		// Only swc entries that already carry a library index are renumbered to their position;
		// after removing b from [a, b, c], a gets 0 and c gets 1.
		for (int i = 0; i < pathEntries.size(); i++)
		{
			ClassPathEntryElementNode node = (ClassPathEntryElementNode) pathEntries.get(i);
			IClassPathEntry entry = node.getEntry();
			if (entry.getKind() == 3 && entry.getLibraryIndex() != null)
				entry.setLibraryIndex(new Integer(i));
		}
	}

	/**
	 * Returns the current source attachment paths
	 * 
	 * @return an array containing all source attachment paths
	 */
	public IClassPathEntry[] getSourcePath()
	{
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>();
		// Swc entries with a non-empty source value are collected from the top level and from
		// direct children of folder and SDK nodes, which builds those children lazily; a class
		// path yields an empty array.
		if (bIsLibPath)
		{
			for (int i = 0; i < classPath.size(); i++)
			{
				ClassPathEntryElementNode node = (ClassPathEntryElementNode) classPath.get(i);
				IClassPathEntry entry = node.getEntry();
				switch (entry.getKind())
				{
				case 3:
					if (entry.getSourceValue() != null && entry.getSourceValue().length() > 0)
						pathEntries.add(entry);
					break;
				case 1:
				case 4:
					List<ElementNode> children = node.getChildren();
					for (int j = 0; j < children.size(); j++)
					{
						if (children.get(j) instanceof ClassPathEntryElementNode)
						{
							ClassPathEntryElementNode childNode = (ClassPathEntryElementNode) children.get(j);
							IClassPathEntry childEntry = childNode.getEntry();
							if (childEntry.getKind() == 3)
							{
								if (childEntry.getSourceValue() != null && childEntry.getSourceValue().length() > 0)
									pathEntries.add(childEntry);
							}
						}
					}
					break;
				default:
					assert false;
				}
			}
		}
		return pathEntries.toArray(new IClassPathEntry[0]);
	}

	public void selectAndExpand(IClassPathEntry classPathEntry)
	{
		// Only top-level items and their direct children are searched; each match is expanded one
		// level and selected, so a later match replaces an earlier selection.
		TreeItem[] items = fClasspathTree.getTree().getItems();
		for (int i = 0; i < items.length; i++)
		{
			TreeItem item = items[i];
			Object data = item.getData();
			if (data instanceof ClassPathEntryElementNode)
			{
				ClassPathEntryElementNode node = (ClassPathEntryElementNode) data;

				List<ElementNode> nodeChildren = node.getChildren();

				for (int j = 0; j < nodeChildren.size(); j++)
				{
					ElementNode child = nodeChildren.get(j);
					if (child instanceof ClassPathEntryElementNode)
					{
						ClassPathEntryElementNode cpeElementNode = (ClassPathEntryElementNode) child;
						if (cpeElementNode.getEntry().equals(classPathEntry))
						{
							fClasspathTree.expandToLevel(cpeElementNode, 1);
							fClasspathTree.setSelection(new StructuredSelection(cpeElementNode));
						}
					}
				}

				if (node.getEntry().getValue().equals(classPathEntry.getValue()))
				{
					fClasspathTree.expandToLevel(node, 1);
					fClasspathTree.setSelection(new StructuredSelection(node));
				}
			}
		}
	}

	/**
	 * Sets the build path.
	 * 
	 * @param classPath the classpath items
	 */
	public void setClassPath(IClassPathEntry[] classPath, IClassPathEntry[] sourceAttachmentPath,
			ArrayList<IClassPathEntry> unusedClassPaths, ArrayList<IClassPathEntry> usedLibraries)
	{
		// The SDK child cache is cleared first so a new SDK node loads its children fresh.
		cachedSdkChildren = null;
		this.classPath = new ArrayList<ElementNode>();
		srcPath = sourceAttachmentPath;

		if (classPath == null)
			return;

		// Work on copies of the entries
		for (int i = 0; i < classPath.length; i++)
		{
			// Cloning lets the tree edit copies, leaving the caller's entries unchanged until it
			// reads getClassPath back.
			IClassPathEntry entry = classPath[i].clone();
			if (isEntryNeededByControl(entry))
			{
				// unusedClassPaths and usedLibraries are shared with other tabs: shown entries
				// leave the unused list and join the used list, while others go to unused unless
				// another tab already used them.
				ClassPathEntryElementNode node = new ClassPathEntryElementNode(entry, null);
				this.classPath.add(node);
				// Remove from unused because used in libpath
				if (unusedClassPaths != null)
					unusedClassPaths.remove(entry);
				if (usedLibraries != null)
					usedLibraries.add(entry);
			}
			else
			{
				// Add those not shown by this control to the unused
				boolean usedInSomeOtherTabs = false;
				if (usedLibraries != null)
					usedInSomeOtherTabs = usedLibraries.contains(entry);

				if (!usedInSomeOtherTabs)
				{
					if (unusedClassPaths != null)
						unusedClassPaths.add(entry);
				}
			}
		}
		// Setting the input updates the viewer but notifies no observers, so fireEvent is called
		// at the end of this method.
		fClasspathTree.setInput(this.classPath);
		if (classPath.length > 0)
		{
			fClasspathTree.setSelection(new StructuredSelection(classPath[0]));
		}
		updateButtonUI();

		updateComponentSetArea();

		// Fire event since this is not done by the adjustments to tree
		fireEvent();
	}

	/**
	 * Returns true if the entry is a kind that the control should deal with
	 */
	private boolean isEntryNeededByControl(IClassPathEntry entry)
	{
		// Only folder (1), swc (3) and SDK (4) entries are shown.
		boolean result = false;
		switch (entry.getKind())
		{
		case 1:
		case 3:
		case 4:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	public int getDefaultLinkType()
	{
		// Index 0 gives default (0), 1 internal (1) and 2 RSL (3); any other index throws
		// IllegalStateException.
		switch (defaultLinkTypeComboIndex)
		{
		case LINK_TYPE_DEFAULT_COMBO_INDEX:
			return 0;
		case LINK_TYPE_INTERNAL_COMBO_INDEX:
			return 1;
		case LINK_TYPE_RSL_COMBO_INDEX:
			return 3;
		default:
			throw new IllegalStateException();
		}
	}

	public int getEffectiveDefaultLinkType()
	{
		// When the default item is chosen the SDK-derived type is returned instead of 0; a library
		// project gets 2, for example.
		if (defaultLinkTypeComboIndex == LINK_TYPE_DEFAULT_COMBO_INDEX)
			return getDefaultLinkTypeFromSDK();
		else
			return getDefaultLinkType();
	}

	public void setDefaultLinkType(int linkType)
	{
		// Only 0, 1 and 3 are accepted; external (2) or cross-domain RSL (4) throw
		// IllegalArgumentException, and the index is stored even when the combo does not exist.
		if (linkType == 0)
		{
			defaultLinkTypeComboIndex = LINK_TYPE_DEFAULT_COMBO_INDEX;
		}
		else if (linkType == 1)
		{
			defaultLinkTypeComboIndex = LINK_TYPE_INTERNAL_COMBO_INDEX;
		}
		else if (linkType == 3)
		{
			defaultLinkTypeComboIndex = LINK_TYPE_RSL_COMBO_INDEX;
		}
		else
		{
			throw new IllegalArgumentException();
		}

		if (defaultLinkTypeCombo != null && defaultLinkTypeCombo.isDisposed() == false)
		{
			defaultLinkTypeCombo.select(defaultLinkTypeComboIndex);
		}
	}

	public boolean isVerifyDigests()
	{
		// These getters return the checkbox state, or a fixed fallback while the checkbox was
		// never created.
		if (fVerifyDigestsButton != null)
		{
			return fVerifyDigestsButton.getSelection();
		}
		else
		{
			return true;
		}
	}

	public boolean isRemoveUnusedRSL()
	{
		if (fRemoveUnusedRSLButton != null)
		{
			return fRemoveUnusedRSLButton.getSelection();
		}
		else
		{
			return true;
		}
	}

	public boolean isAutoRSLOrdering()
	{
		// Auto RSL ordering doesn't apply to flex lib projects
		if (bIsFlexLibProject)
			return false;

		if (fAutoOrdering != null && !fAutoOrdering.isDisposed())
		{
			return fAutoOrdering.getSelection();
		}
		else
		{
			return true;
		}
	}

	/**
	 * Get the use local debug swf property
	 * 
	 * @return boolean true if should use local debug swf.
	 */
	public boolean isUseLocalDebugSwf()
	{
		if (fUseLocalDebugSwf != null && !fUseLocalDebugSwf.isDisposed())
		{
			return fUseLocalDebugSwf.getSelection();
		}
		return true;
	}

	/*
	 * This structural node is here to support the viewer's ITreeContentProvider editor.
	 */
	private class ElementNode
	{
		// Not all node have a parent
		protected ElementNode parent;

		// Not all nodes have children
		protected ArrayList<ElementNode> children;

		// Base constructor
		protected ElementNode(ElementNode theParent)
		{
			// Top-level nodes have a null parent; remove() and the move logic use that to tell
			// them from children.
			this.parent = theParent;
		}

		public String getText(WorkbenchLabelProvider workbenchLabelProvider)
		{
			return "";
		}

		public Image getImage(WorkbenchLabelProvider workbenchLabelProvider)
		{
			return null;
		}

		public ElementNode getParent()
		{
			return parent;
		}

		public List<ElementNode> getChildren()
		{
			// The base class leaves children null; subclasses build or return their own lists.
			return children;
		}

		public boolean canEdit()
		{
			return false;
		}

		public boolean edit()
		{
			return false;
		}

		public boolean canRemove()
		{
			return false;
		}

		public boolean remove()
		{
			return false;
		}
	}

	/**
	 * Node for a classpath or library path entry.
	 */
	private class ClassPathEntryElementNode extends ElementNode
	{
		private IClassPathEntry entry;

		/**
		 * @param entry
		 * @param parent
		 */
		public ClassPathEntryElementNode(IClassPathEntry entry, ElementNode parent)
		{
			super(parent);
			this.entry = entry;
		}

		/**
		 * @return Returns the entry.
		 */
		public IClassPathEntry getEntry()
		{
			return entry;
		}

		public void setEntry(IClassPathEntry newEntry)
		{
			// Clearing children makes the next getChildren rebuild the source and link nodes from
			// the new entry.
			entry = newEntry;
			resetChildren();
		}

		/**
		 * True for any child whose parent is not an SDK node, so swcs inside a folder entry get no
		 * link type or RSL URL nodes of their own.
		 */
		public boolean isMemberOfFolder()
		{
			if (parent == null)
				return false;

			if ((parent instanceof ClassPathEntryElementNode)
					&& (((ClassPathEntryElementNode) parent).entry.getKind() == 4))
			{
				return false;
			}

			return true;
		}

		public void resetChildren()
		{
			children = null;
		}

		private String getFlexSDKText(IFlexSDKClassPathEntry sdkEntry)
		{
			IFlexSDK sdk = sdkEntry.getFlexSDK();
			String text;
			// A known SDK reads as name plus location; otherwise the unknown label is used,
			// followed by the SDK name from the entry's settings when there are any.
			if (sdk != null)
			{
				text = new StringBuilder(String.valueOf(sdk.getName())).append(
						" - ").append(sdk.getLocation().toOSString()).toString(); //$NON-NLS-1$
			}
			else
			{
				text = FlexProjectUI.getString("FlexClasspathControl.unknownFlexSDK"); //$NON-NLS-1$
				IActionScriptProjectSettings context = sdkEntry.getContext();
				if (context != null)
				{
					text = new StringBuilder(String.valueOf(text)).append(": ").append(context.getFlexSDKName()).toString();
				}
			}
			return text;
		}

		/**
		 * Children show only their last path segment; top-level entries show the library project's
		 * label, the SDK text, "name - folder" for a swc, or the full OS path for a folder. A
		 * resolved /libs/a.swc shows as a.swc followed by the OS form of /libs.
		 */
		@Override
		public String getText(WorkbenchLabelProvider workbenchLabelProvider)
		{
			// Get the entry from the node, then try to get the label from the entry.
			// Otherwise return free text.
			IClassPathEntry entry = getEntry();

			if (getParent() != null)
				return getIPv6CompatiblePath(entry.getValue()).lastSegment();

			if (entry.getFlexLibraryProject() != null)
				return workbenchLabelProvider.getText(entry.getFlexLibraryProject().getProject());

			if (entry.getKind() == 4)
			{
				return getFlexSDKText((IFlexSDKClassPathEntry) entry);
			}

			IPath path = getIPv6CompatiblePath(entry.getValue());

			// Path variables are resolved for display only when recognised, falling back to the
			// raw path if resolution returns null.
			if (PathVariableResolver.hasRecognizedPathVariable(path))
			{
				IPath resolvedPath = entry.getResolvedPath();
				if (resolvedPath != null)
					path = resolvedPath;
			}

			if (entry.getKind() == 3)
			{
				return new StringBuilder(String.valueOf(path.lastSegment())).append(
						" - ").append(path.removeLastSegments(1).toOSString()).toString();
			}

			return path.toOSString();
		}

		@Override
		public Image getImage(WorkbenchLabelProvider workbenchLabelProvider)
		{
			IClassPathEntry entry = getEntry();
			IFlexLibraryProject libraryProject = entry.getFlexLibraryProject();
			// Top-level entries backed by a library project use the project's workbench image.
			if (getParent() == null && libraryProject != null)
				return workbenchLabelProvider.getImage(libraryProject.getProject());

			switch (entry.getKind())
			{
			case 1:
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			case 4:
				IActionScriptProjectSettings context = entry.getContext();
				IFlexSDK flexSDK = context != null ? context.getFlexSDK() : null;

				if (flexSDK != null)
				{
					return workbenchLabelProvider.getImage(context.getFlexSDK());
				}
				else
				{
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
			case 3:
				return FlexImageDatabase.get("/icons/project/obj/fb_swc_16x16.png"); //$NON-NLS-1$

			default:
				assert false;
				return null;
			}
		}

		@Override
		public List<ElementNode> getChildren()
		{
			// Children are built once per node until resetChildren, and only on a library path; on
			// a class path nodes have none.
			if (bIsLibPath)
			{
				if (children == null)
				{
					children = new ArrayList<ElementNode>();
					switch (entry.getKind())
					{
					// A folder shows its link type node followed by one node per child library.
					case 1:
						children.add(new LinkOptionsElementNode(
								LinkOptionsElementNode.KIND_LINK_TYPE, entry, this));
						IClassPathEntry[] childLibs = entry.getChildLibraries(srcPath);
						for (int i = 0; i < childLibs.length; i++)
							children.add(new ClassPathEntryElementNode(childLibs[i], this));
						break;
					// A swc always shows its source attachment; outside folders it also shows its
					// link type and, when its settings' SDK is null or not a Flash SDK, the RSL
					// URL node.
					case 3:
						children.add(new SourcePathElementNode(entry.getSourceValue(), this));
						if (!isMemberOfFolder())
						{
							children.add(new LinkOptionsElementNode(
									LinkOptionsElementNode.KIND_LINK_TYPE, entry, this));
							if (entry.getContext() != null)
							{
								if (entry.getContext().getFlexSDK() == null || !(entry.getContext().getFlexSDK().isFlashSDK()))
									children
											.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_RSL_URL,
													entry, this));
							}
						}
						break;
					// SDK children come from getSDKChildEntries so they share cachedSdkChildren
					// with getSwcEntry and removeSwc.
					case 4:
						IClassPathEntry[] children2;
						children2 = getSDKChildEntries(entry, srcPath);
						for (int i = 0; i < children2.length; i++)
							children.add(new ClassPathEntryElementNode(children2[i], this));
						break;
					default:
						assert false;
					}
				}
				return children;
			}
			return null;
		}

		@Override
		public boolean canEdit()
		{
			// SDK nodes and their direct children cannot be edited here; their link options stay
			// editable through their own nodes.
			if (bReadOnly)
				return false;

			boolean canEdit = true;
			IClassPathEntry entry = getEntry();

			if (entry.getKind() == 4)
			{
				canEdit = false;
			}
			else
			{
				ElementNode parent = getParent();
				if (parent instanceof ClassPathEntryElementNode)
				{
					IClassPathEntry parentEntry = ((ClassPathEntryElementNode) parent).getEntry();
					if (parentEntry.getKind() == 4)
						canEdit = false;
				}
			}

			return canEdit;
		}

		@Override
		public boolean edit()
		{
			// Library-project entries reopen the project dialog with the current project
			// preselected; other entries open the path dialog, in swc mode only for swcs on a
			// library path, with the class path passed only when editing a class path.
			IFlexLibraryProject libraryProject = getEntry().getFlexLibraryProject();

			IFlexClasspathDialog dialog;
			if (libraryProject != null)
			{
				dialog = new FlexLibraryProjectSelectionDialog(fShell, project.getProject(), getProjectsOnLibpath(),
						libraryProject.getProject());
			}
			else
			{
				boolean editSwcPath = false;
				if (bIsLibPath)
				{
					editSwcPath = (getEntry().getKind() == 3);
				}

				dialog = new FlexClasspathDialog(fShell,
						project != null ? project : null,
						getEntry(), editSwcPath, getEntry().getKind(),
						filterExtensions, bIsLibPath ? null : getClassPath());
			}
			if (dialog.open() == Window.OK)
			{
				// The node takes the entry the dialog returns, and setEntry drops the old
				// children.
				setEntry(dialog.getEntry());
				return true;
			}

			return false;
		}

		@Override
		public boolean canRemove()
		{
			if (bReadOnly)
				return false;

			return true;
		}

		@Override
		public boolean remove()
		{
			// A top-level node leaves classPath; an SDK child is added to the SDK's exclusion list
			// and dropped from the children, from where addSwc or appendEntry can bring it back.
			ElementNode parentNode = getParent();
			if (parentNode == null)
			{
				classPath.remove(this);
				return true;
			}
			else if (parentNode instanceof ClassPathEntryElementNode)
			{
				IClassPathEntry parentEntry = ((ClassPathEntryElementNode) parentNode).entry;
				if (parentEntry instanceof IFlexSDKClassPathEntry)
				{
					IFlexSDKClassPathEntry parentSDK = (IFlexSDKClassPathEntry) parentEntry;
					parentSDK.addToExclusionList(entry);

					parentNode.getChildren().remove(this);
					return true;
				}
				else
				{
					// The assumption is that at this point, the parent node has to
					// be the Flex SDK Container node
					assert false;
					return false;
				}
			}
			else
			{
				assert false;
				return false;
			}
		}

	} // end of class ClassPathEntryElementNode

	/**
	 * Node for the source attachment of a library entry.
	 */
	private class SourcePathElementNode extends ElementNode
	{
		private String path;

		/**
		 * @param srcPath
		 * @param parent
		 */
		public SourcePathElementNode(String srcPath, ElementNode parent)
		{
			super(parent);
			path = srcPath;
		}

		/**
		 * @return Returns the path.
		 */
		public String getPath()
		{
			return path;
		}

		public void setPath(String srcPath)
		{
			path = srcPath;
		}

		@Override
		public String getText(WorkbenchLabelProvider workbenchLabelProvider)
		{
			String text;
			String pathStr = getPath();
			// An empty or null path shows the empty-attachment label; otherwise a recognised path
			// variable is resolved against the project's settings for display.
			if (pathStr == null || pathStr.length() == 0)
			{
				text = FlexProjectUI.getString("FlexClasspathControl.emptySourceAttachment.desc"); //$NON-NLS-1$
			}
			else
			{
				IPath path = new Path(pathStr);
				if (PathVariableResolver.hasRecognizedPathVariable(path))
				{
					IPath resolvedPath = PathVariableResolver.resolvePath(path, project.getProjectSettings());
					if (resolvedPath != null)
						path = resolvedPath;
				}
				text = path.toOSString();
			}
			return new StringBuilder(String.valueOf(FlexProjectUI
					.getString("FlexClasspathControl.sourceAttachmentLabel.desc"))).append(text).toString(); //$NON-NLS-1$
		}

		@Override
		public Image getImage(WorkbenchLabelProvider workbenchLabelProvider)
		{
			return FlexImageDatabase.get("/icons/project/obj/P_Attachment_Sm_N.png");
		}

		@Override
		public List<ElementNode> getChildren()
		{
			return null;
		}

		@Override
		public boolean canEdit()
		{
			return !bReadOnly;
		}

		@Override
		public boolean edit()
		{
			// The path dialog is reused with a temporary folder entry (kind 1) holding the current
			// path; on OK both this node and the parent entry's source value take the chosen
			// value.
			IClassPathEntry dummy = ClassPathEntryFactory.newEntry(
					1,
					getPath() == null ? "" : getPath(),  //$NON-NLS-1$
					project.getProjectSettings());
			FlexClasspathDialog dialog = new FlexClasspathDialog(fShell,
					project != null ? project : null,
					dummy, false, dummy.getKind(),
					filterExtensions, null);
			if (dialog.open() == Window.OK)
			{
				this.setPath(dialog.getEntry().getValue());
				ClassPathEntryElementNode parent = (ClassPathEntryElementNode) getParent();
				assert parent != null;
				if (parent != null)
					parent.getEntry().setSourceValue(dialog.getEntry().getValue());
				return true;
			}

			return false;
		}

		@Override
		public boolean canRemove()
		{
			String path = this.getPath();
			if (path == null || path.length() == 0)
				return false;

			return !bReadOnly;
		}

		@Override
		public boolean remove()
		{
			// Removing only clears the source value to an empty string and the node stays;
			// canRemove then returns false.
			setPath(""); //$NON-NLS-1$
			ClassPathEntryElementNode parent = (ClassPathEntryElementNode) getParent();
			parent.getEntry().setSourceValue(""); //$NON-NLS-1$
			return true;
		}

	} // end of class SourcePathElementNode

	/**
	 * Node for a link option of a library entry.
	 */
	private class LinkOptionsElementNode extends ElementNode
	{
		/**
		 * The kind chooses which link option the node shows; failover, policy file, auto-extract,
		 * application domain and force-load nodes hang under the RSL URL node of a cross-domain
		 * RSL.
		 */
		public static final int KIND_LINK_TYPE = 0;
		public static final int KIND_RSL_URL = 1;
		public static final int KIND_AUTO_EXTRACT = 2;
		public static final int KIND_FAILOVER_RSL_URL = 3;
		public static final int KIND_POLICY_FILE_URL = 4;
		public static final int KIND_FORCE_LOAD = 5;
		public static final int KIND_APP_DOMAIN = 6;

		private final IClassPathEntry entry;

		private final int kind;

		/**
		 * Index into the entry's cross-domain RSL array: 0 for the primary entry, 1 for the
		 * failover node built in getChildren.
		 */
		private final int crossDomainRslIndex;

		/**
		 * @param kind
		 * @param entry
		 * @param parent
		 */
		public LinkOptionsElementNode(int kind, IClassPathEntry entry, ElementNode parent)
		{
			// first one to be used is the root
			this(kind, entry, parent, 0);
		}

		/**
		 * @param kind
		 * @param entry
		 * @param parent
		 * @param crossDomainRslIndex
		 */
		public LinkOptionsElementNode(int kind, IClassPathEntry entry, ElementNode parent,
				int crossDomainRslIndex)
		{
			super(parent);
			this.entry = entry;
			this.kind = kind;
			this.crossDomainRslIndex = crossDomainRslIndex;
		}

		public IClassPathEntry getEntry()
		{
			return entry;
		}

		public int getCrossDomainRslIndex()
		{
			// The stored index is returned only for cross-domain RSLs (4); for other link types
			// the result is -1.
			return entry.getLinkType() == 4 ? crossDomainRslIndex : -1;
		}

		@Override
		public String getText(WorkbenchLabelProvider workbenchLabelProvider)
		{
			IClassPathEntry entry = getEntry();
			if (getKind() == KIND_LINK_TYPE)
			{
				// Entries on the default link type show getEffectiveDefaultLinkType; types 3 and 4
				// display as RSL, 2 as external and anything else as internal.
				boolean useDefault = entry.getUseDefaultLinkType();
				int linkType;
				if (useDefault)
					linkType = getEffectiveDefaultLinkType();
				else
					linkType = entry.getLinkType();

				String linkString;
				switch (linkType)
				{
				case 3:
				case 4:
					linkString = useDefault ? "LibraryItemLinkOptionsDialog.default.linkTypeRsl.desc"
							: "LibraryItemLinkOptionsDialog.linkTypeRsl.desc";
					linkString = FlexProjectUI.getString(linkString);
					break;
				case 2:
					linkString = useDefault ? "LibraryItemLinkOptionsDialog.default.linkTypeExternal.desc"
							: "LibraryItemLinkOptionsDialog.linkTypeExternal.desc";
					linkString = FlexProjectUI.getString(linkString);
					break;
				default:
					linkString = useDefault ? "LibraryItemLinkOptionsDialog.default.linkTypeInternal.desc"
							: "LibraryItemLinkOptionsDialog.linkTypeInternal.desc";
					linkString = FlexProjectUI.getString(linkString);
					break;
				}
				return new StringBuilder(String.valueOf(FlexProjectUI
						.getString("FlexClasspathControl.linkTypeLabel.desc"))).append(linkString).toString(); //$NON-NLS-1$
			}

			if (getKind() == KIND_RSL_URL)
			{
				// A plain RSL uses its own URL and others the first cross-domain entry's URL; an
				// entry on a default that resolves to external or internal shows not applicable,
				// and an empty URL shows the empty label.
				String url = null;
				if (entry.getLinkType() == 3)
				{
					url = entry.getRslUrl();
				}
				else
				{
					CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
					if (rsls != null && rsls.length > 0)
						url = rsls[0].getRslUrl();
				}
				if (entry.getUseDefaultLinkType())
				{
					int defaultLinkType = getEffectiveDefaultLinkType();
					if (defaultLinkType == 2
							|| defaultLinkType == 1)
						url = null;
				}

				if (url == null)
					url = FlexProjectUI.getString("FlexClasspathControl.notApplicable.desc"); //$NON-NLS-1$
				else if (url.length() == 0)
					url = FlexProjectUI.getString("FlexClasspathControl.emptySourceAttachment.desc"); //$NON-NLS-1$
				return new StringBuilder(String.valueOf(FlexProjectUI.getString("FlexClasspathControl.rslUrlLabel.desc"))).append(url).toString(); //$NON-NLS-1$
			}
			if (getKind() == KIND_FAILOVER_RSL_URL)
			{
				String url = null;
				CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
				if (rsls != null && rsls.length > 0)
				{
					// The failover node is created with index 1, so it reads the second
					// cross-domain entry.
					url = rsls[this.getCrossDomainRslIndex()].getRslUrl();
				}

				return new StringBuilder(String.valueOf(FlexProjectUI
						.getString("FlexClasspathControl.FailoverRslUrlLabel.desc"))).append(url).toString(); //$NON-NLS-1$

			}

			if (getKind() == KIND_POLICY_FILE_URL)
			{
				String url = null;
				CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
				if (rsls != null && rsls.length > 0)
				{
					url = rsls[this.getCrossDomainRslIndex()].getPolicyFileUrl();
				}

				if (url == null || url.length() == 0)
					url = FlexProjectUI.getString("FlexClasspathControl.emptySourceAttachment.desc"); //$NON-NLS-1$

				return new StringBuilder(String.valueOf(FlexProjectUI
						.getString("FlexClasspathControl.policyFileUrlLabel.desc"))).append(url).toString(); //$NON-NLS-1$
			}

			if (getKind() == KIND_AUTO_EXTRACT)
			{
				// Auto-extract is read from the entry for a plain RSL and from the indexed
				// cross-domain entry otherwise, and shows as not applicable unless the link type
				// is 3 or 4.
				boolean extract = false;
				if (entry.getLinkType() == 3)
				{
					extract = entry.getAutoExtractSwf();
				}
				else
				{
					CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
					if (rsls != null && rsls.length > 0)
						extract = rsls[this.getCrossDomainRslIndex()].getAutoExtractSwf();
				}
				String value;
				if (entry.getLinkType() == 3
						|| entry.getLinkType() == 4)
				{
					if (extract)
						value = FlexProjectUI.getString("FlexClasspathControl.true.desc"); //$NON-NLS-1$
					else
						value = FlexProjectUI.getString("FlexClasspathControl.false.desc"); //$NON-NLS-1$
				}
				else
				{
					value = FlexProjectUI.getString("FlexClasspathControl.notApplicable.desc"); //$NON-NLS-1$
				}
				return new StringBuilder(String.valueOf(FlexProjectUI.getString("FlexClasspathControl.autoExtractLabel.desc"))).append(value).toString(); //$NON-NLS-1$
			}

			if (getKind() == KIND_FORCE_LOAD)
			{
				boolean force = false;
				// Force load and application domain apply only to cross-domain RSLs on an SDK not
				// before 4.5; otherwise they show not applicable.
				force = (entry.getLinkType() == 4) ? entry
						.isForceLoad() : false;
				String value;
				if (entry.getLinkType() == 4 && !isPreFlex450())
				{
					if (force)
						value = FlexProjectUI.getString("FlexClasspathControl.true.desc"); //$NON-NLS-1$
					else
						value = FlexProjectUI.getString("FlexClasspathControl.false.desc"); //$NON-NLS-1$
				}
				else
				{
					value = FlexProjectUI.getString("FlexClasspathControl.notApplicable.desc"); //$NON-NLS-1$
				}
				return new StringBuilder(String.valueOf(FlexProjectUI.getString("FlexClasspathControl.forceLoadLabel.desc"))).append(value).toString(); //$NON-NLS-1$
			}

			if (getKind() == KIND_APP_DOMAIN)
			{
				String applicationDomain = null;
				if (entry.getLinkType() == 4 && !isPreFlex450())
				{
					applicationDomain = entry.getApplicationDomain();
				}
				if (entry.getLinkType() != 4 || isPreFlex450())
					applicationDomain = FlexProjectUI.getString("FlexClasspathControl.notApplicable.desc"); //$NON-NLS-1$
				return new StringBuilder(String.valueOf(FlexProjectUI.getString("FlexClasspathControl.applicationDomainLabel.desc"))).append(applicationDomain).toString(); //$NON-NLS-1$
			}

			return "";
		}

		@Override
		public Image getImage(WorkbenchLabelProvider workbenchLabelProvider)
		{
			// Several option kinds share the same icon; unknown kinds fall back to the attachment
			// icon.
			switch (getKind())
			{
			case KIND_LINK_TYPE:
				return FlexImageDatabase.get("/icons/project/obj/P_Connect_Md_N.png");
			case KIND_RSL_URL:
				return FlexImageDatabase.get("internal_browser");
			case KIND_AUTO_EXTRACT:
				return FlexImageDatabase.get("/icons/project/obj/P_SWFAutoExtract_Sm_N.png");
			case KIND_POLICY_FILE_URL:
				return FlexImageDatabase.get("/icons/project/obj/P_PolicyFile_Sm_N.png");
			case KIND_FAILOVER_RSL_URL:
				return FlexImageDatabase.get("/icons/project/obj/P_RSL_URLFailover_Sm_N.png");
			case KIND_APP_DOMAIN:
				return FlexImageDatabase.get("/icons/project/obj/P_SWFAutoExtract_Sm_N.png");
			case KIND_FORCE_LOAD:
				return FlexImageDatabase.get("/icons/project/obj/P_SWFAutoExtract_Sm_N.png");
			default:
				return FlexImageDatabase.get("/icons/project/obj/P_Attachment_Sm_N.png");
			}
		}

		@Override
		public List<ElementNode> getChildren()
		{
			// Only the RSL URL node of a cross-domain RSL with at least one cross-domain entry has
			// children: an optional failover node at index 1 when there is more than one, then
			// policy file, auto-extract, application domain and force-load nodes at index 0; the
			// list is rebuilt on each call.
			if (kind != KIND_RSL_URL)
				return null;

			if (entry.getUseDefaultLinkType())
			{
				int defaultLinkType = getEffectiveDefaultLinkType();
				if (defaultLinkType == 2
						|| defaultLinkType == 1)
					return null;
			}

			if (entry.getLinkType() == 4)
			{
				CrossDomainRslEntry[] entries = entry.getCrossDomainRsls();
				int index = this.getCrossDomainRslIndex();

				if (index == 0)
				{
					if (entries.length > 0)
					{
						ArrayList<ElementNode> children = new ArrayList<ElementNode>();
						if (entries.length > 1)
							children
									.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_FAILOVER_RSL_URL,
											entry, this, index + 1));

						children.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_POLICY_FILE_URL, entry,
								this, index));
						children.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_AUTO_EXTRACT, entry,
								this, index));
						children
								.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_APP_DOMAIN, entry, this,
										index));
						children.add(new LinkOptionsElementNode(LinkOptionsElementNode.KIND_FORCE_LOAD, entry, this,
								index));

						return children;
					}
				}
			}

			return null;
		}

		@Override
		public boolean canEdit()
		{
			// Link options of playerglobal.swc and airglobal.swc stay fixed, matching the external
			// type set when they are added.
			if (entry.getValue().endsWith("playerglobal.swc")
					|| entry.getValue().endsWith("airglobal.swc"))
				return false;

			return !bReadOnly;
		}

		@Override
		public boolean edit()
		{
			// The dialog gets the effective default link type; after OK the RSL dependents check
			// runs for the edited entry.
			LibraryItemLinkOptionsDialog dialog = new LibraryItemLinkOptionsDialog(fShell,
					bIsFlexProject, project, getEffectiveDefaultLinkType(), getEntry(), srcPath);
			if (dialog.open() == Window.OK)
			{
				doRslDependentsWarning(getEntry());

				return true;
			}

			return false;
		}

		@Override
		public boolean canRemove()
		{
			return false;
		}

		public int getKind()
		{
			return kind;
		}

	} // end of class LinkOptionsElementNode

	/**
	 * The single tree content provider.
	 */
	private final ITreeContentProvider treeContentProvider = new ITreeContentProvider()
	{
		// Holds the list passed to setInput, which is the classPath list itself, so refresh picks
		// up later changes to it.
		private ArrayList<?> classPathNodes; // the base classpath nodes

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			classPathNodes = (ArrayList<?>) newInput;
		}

		public void dispose()
		{
			// no-op
		}

		public Object[] getElements(Object inputElement)
		{
			return classPathNodes.toArray();
		}

		public boolean hasChildren(Object element)
		{
			// Answering hasChildren builds the node's lazy children list.
			if (getChildren(element).length > 0)
			{
				return true;
			}
			return false;
		}

		public Object getParent(Object element)
		{
			if (element instanceof ElementNode)
			{
				return ((ElementNode) element).getParent();
			}
			return null;
		}

		public Object[] getChildren(Object parentElement)
		{
			// Only a library path shows children; class path nodes are flat.
			if (bIsLibPath && parentElement instanceof ElementNode)
			{
				List<ElementNode> children = ((ElementNode) parentElement).getChildren();
				if (children != null)
					return children.toArray();
			}
			return new Object[0];
		}
	};

	/**
	 * The single tree label provider.
	 */
	private final ILabelProvider labelProvider = new LabelProvider()
	{
		/**
		 * Our internal workbench label provider.
		 */
		private final WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

		@Override
		public String getText(Object element)
		{
			if (element instanceof ElementNode)
			{
				return ((ElementNode) element).getText(workbenchLabelProvider);
			}
			return ""; //$NON-NLS-1$
		}

		@Override
		public Image getImage(Object element)
		{
			if (element instanceof ElementNode)
			{
				return ((ElementNode) element).getImage(workbenchLabelProvider);
			}
			return null;
		}

		@Override
		public void dispose()
		{
			super.dispose();
			workbenchLabelProvider.dispose();
		}

	};

	public void projectDescriptionChanged(IActionScriptProject changedProject,
			IActionScriptProjectSettings oldSettings)
	{
		// Changes to other projects, or before a project is set, are ignored.
		if (project == null || project != changedProject)
			return;
		// The tree is rebuilt only for a library path, and only when the SDK changed or the
		// library path entries differ.
		if (bIsLibPath && (flexSDKChangeTracker.hasSDKChanged()
				|| isLibraryClassPathChanged(oldSettings, changedProject.getProjectSettings())))
		{
			// Updating the tree must be done from within the UI thread. Since
			// the caller may not be in the UI thread at this point, we
			// schedule a UI job.
			UIJob job = new UIJob(FlexProjectUI.getString("FlexClasspathControl.expandTree"))
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					// The job may run after the dialog closed, so the tree is checked for
					// disposal; each update method checks its own widget.
					if (fClasspathTree != null
							&& fClasspathTree.getTree() != null
							&& fClasspathTree.getTree().isDisposed() == false)
					{
						setClassPath(project.getProjectSettings().getLibraryPath(),
								project.getProjectSettings().getSourceAttachmentPaths(), null, null);
					}
					updateDefaultLinkTypeText();
					updateAutoOrderingButton();
					updateComponentSetArea();
					updateUnusedRSLButton();
					updateVerifyDigestsButton();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			// A system job at interactive priority stays out of the progress UI and runs ahead of
			// longer background jobs.
			job.setPriority(Job.INTERACTIVE);
			job.schedule();
		}
	}

	/**
	 * Returns true if the new libpath is different from the old one.
	 */
	private boolean isLibraryClassPathChanged(IActionScriptProjectSettings oldSettings,
			IActionScriptProjectSettings newSettings)
	{
		// Missing settings count as unchanged. Order is ignored: each new entry must match and use
		// up a distinct old entry by equals, so [a, b] to [b, a] is unchanged while [a, a] to [a,
		// b] is a change.
		if (oldSettings == null || newSettings == null)
			return false;

		IClassPathEntry[] oldClassPaths = oldSettings.getLibraryPath();
		IClassPathEntry[] newClassPaths = newSettings.getLibraryPath();

		if (oldClassPaths.length != newClassPaths.length)
			return true;

		List<IClassPathEntry> oldClassPathsList = new ArrayList<IClassPathEntry>(Arrays.asList(oldClassPaths));
		for (IClassPathEntry entry : newClassPaths)
		{
			IClassPathEntry found = null;
			for (IClassPathEntry oldEntry : oldClassPathsList)
			{
				if (oldEntry.equals(entry))
				{
					found = oldEntry;
					break;
				}
			}
			if (found == null)
				return true;
			else
				oldClassPathsList.remove(found);

		}

		return false;
	}

	private IClassPathEntry[] getSDKChildEntries(IClassPathEntry sdkEntry, IClassPathEntry[] sourcePath)
	{
		IClassPathEntry[] childLibs;
		// The first call fills the cache from sdkEntry; later calls return the cache whatever SDK
		// entry or source path is passed.
		if (cachedSdkChildren == null)
		{
			childLibs = sdkEntry.getChildLibraries(sourcePath);
			cachedSdkChildren = new ArrayList<IClassPathEntry>(childLibs.length);
			for (IClassPathEntry childEntry : childLibs)
			{
				cachedSdkChildren.add(childEntry);
			}
		}
		else
			childLibs = cachedSdkChildren.toArray(new IClassPathEntry[0]);
		return childLibs;
	}

	private List<IClassPathEntry> computeCompilerLibraryPath(IClassPathEntry[] libraryPath)
	{
		// Flattens the path for dependency checks: SDK entries are replaced by their child entries
		// and others kept in order; null gives an empty list.
		List<IClassPathEntry> retval = new ArrayList<IClassPathEntry>();
		if (libraryPath != null)
		{
			for (int i = 0; i < libraryPath.length; i++)
			{
				if (libraryPath[i].getKind() == 4)
				{
					IClassPathEntry[] childLibraries = getSDKChildEntries(libraryPath[i], null);
					if (childLibraries != null)
					{
						retval.addAll(Arrays.asList(childLibraries));
					}
				}
				else
				{
					retval.add(libraryPath[i]);
				}
			}
		}
		else
		{
			return retval;
		}
		return retval;
	}

	protected void doRslDependentsWarning(IClassPathEntry entry)
	{
		// warning doesn't apply to flex lib projects
		if (bIsFlexLibProject)
			return;

		// The check runs only when the entry effectively links as RSL (3) or cross-domain RSL (4)
		// and the SDK version sorts at or after FLEX_VERSION_4.
		int defaultLinkType = getEffectiveDefaultLinkType();
		int thisItemLinkType = ProjectUtil.getEffectiveLinkType(entry, defaultLinkType);
		if (thisItemLinkType != 4
				&& thisItemLinkType != 3)
			return;

		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		if (sdk == null || sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
			return;

		try
		{
			File targetLibrary = entry.getResolvedPath().toFile();

			// Collect swcs and setup File->IClassPathEntry lookup
			List<IClassPathEntry> libPath = computeCompilerLibraryPath(getClassPath());
			// Swcs that exist on disk are indexed by absolute path, because the compiler reports
			// dependents as path strings that are looked up here.
			Map<String, IClassPathEntry> libPathMap = new HashMap<String, IClassPathEntry>(libPath.size());
			List<File> librariesList = new ArrayList<File>(libPath.size());

			for (IClassPathEntry libPathEntry : libPath)
			{
				if (libPathEntry.getKind() == 3)
				{
					File swcFile = libPathEntry.getResolvedPath().toFile();
					if (swcFile.exists())
					{
						librariesList.add(swcFile);
						libPathMap.put(swcFile.getAbsolutePath(), libPathEntry);
					}
				}
			}

			boolean didUpdate = false;
			boolean showWarning = false;
			boolean doUpdate = false;

			List<File> targetLibraries = new ArrayList<File>();
			Map<File, File> checkedLibraries = new HashMap<File, File>();
			targetLibraries.add(targetLibrary);

			// Attempt to use pre-existing compiler project first.
			IFlexProject compilerProject = null;
			// Under the code model's lock the project's existing compiler project is used when
			// available; otherwise a simple Flex project is created with only the existing swcs as
			// libraries.
			synchronized (CMFactory.getLockObject())
			{
                com.adobe.flexbuilder.codemodel.project.IProject internalProject =
                    CMFactory.getManager().getProjectFor(project.getProject());

                if (internalProject != null)
                    compilerProject = internalProject.getCompilerProject();

				if (compilerProject == null)
				{
					compilerProject = ProjectFactory.createSimpleFlexProject();

					compilerProject.setLibraries(librariesList);
				}
			}

			// Worklist walk from the target library, each library checked once via
			// checkedLibraries and only for inheritance dependencies. The warning is considered
			// only on the first pass; once the user picks update, doUpdate stays true so later
			// passes also convert dependents found further down.
			for (int i = 0; targetLibraries.size() > 0; i++)
			{
				File libToCheck = targetLibraries.remove(0);
				if (checkedLibraries.containsKey(libToCheck))
					continue;

				Set<String> dependents = null;

				DependencyTypeSet dependencySet = DependencyTypeSet.of(DependencyType.INHERITANCE);

				dependents = compilerProject.computeLibraryDependencies(libToCheck, dependencySet);
				checkedLibraries.put(libToCheck, libToCheck);

				// check for nonrsled dependents
				if (i == 0)
				{
					// The first dependent that is on the path, is not playerglobal or airglobal
					// and does not link as an RSL triggers the warning.
					for (String fullPath : dependents)
					{
						IClassPathEntry libPathEntry = libPathMap.get(fullPath);
						// ignore playerglobal
						if (libPathEntry == null
							|| libPathEntry.getValue().endsWith("playerglobal.swc")
							|| libPathEntry.getValue().endsWith("airglobal.swc"))
							continue;

						// check flag for rsl
						int linkType = ProjectUtil.getEffectiveLinkType(libPathEntry, defaultLinkType);

						if (linkType != 4
								&& linkType != 3)
						{
							showWarning = true;
							break;
						}
					}
				}

				if (showWarning)
				{
					MessageDialog message = new MessageDialog(fShell,
							FlexProjectUI.getString("FlexClasspathControl.rslWarning.title"), //$NON-NLS-1$
							null,
							FlexProjectUI.formatString("FlexClasspathControl.rslWarning.description", //$NON-NLS-1$
									new String[] { targetLibrary.getName() }),
							MessageDialog.WARNING,
							new String[] {
									FlexProjectUI.getString("FlexClasspathControl.rslWarning.update"), //$NON-NLS-1$
									FlexProjectUI.getString("FlexClasspathControl.rslWarning.dontUpdate") },//$NON-NLS-1$
							0);

					// Button 0 is the update choice; closing the dialog returns a different value
					// and leaves doUpdate false.
					doUpdate = message.open() == 0;
					showWarning = false;
				}

				if (doUpdate)
				{
					for (String fullPath : dependents)
					{
						// check against files mapping
						IClassPathEntry libPathEntry = libPathMap.get(fullPath);
						if (libPathEntry == null)
							continue;

						// skip RSLs and playerglobal/airglobal
						int linkType = ProjectUtil.getEffectiveLinkType(libPathEntry, defaultLinkType);

						if (linkType == 4
								|| linkType == 3
								|| libPathEntry.getValue().endsWith("playerglobal.swc")
								|| libPathEntry.getValue().endsWith("airglobal.swc"))
							continue;

						// A framework swc on the default link type switches the whole default
						// combo to RSL, which changes every entry on the default; one with its own
						// type becomes a cross-domain RSL (4). Neither is added to the worklist.
						if (libPathEntry.getValue().startsWith("${PROJECT_FRAMEWORKS}"))
						{

							if (libPathEntry.getUseDefaultLinkType())
							{
								defaultLinkTypeCombo.select(LINK_TYPE_RSL_COMBO_INDEX);
								defaultLinkTypeComboIndex = defaultLinkTypeCombo.getSelectionIndex();
								defaultLinkType = getEffectiveDefaultLinkType();
							}
							else
								libPathEntry.setLinkType(4);
						}
						else
						{
							// Other dependents take the target's link type and a URL built from
							// the swc name by swapping the extension, so foo.swc gives foo.swf.
							libPathEntry.setLinkType(thisItemLinkType);

							String swfName = libPathEntry.getResolvedPath().lastSegment();
							swfName = swfName.substring(0, swfName.lastIndexOf(".") + 1) + "swf"; //$NON-NLS-1$ //$NON-NLS-2$
							if (thisItemLinkType == 4)
							{
								// A cross-domain RSL with no entries gets one default entry built
								// from that swf name.
								if (libPathEntry.getCrossDomainRsls().length == 0)
								{
									// need to add a default cdr entry
									CrossDomainRslEntry cdRslEntry = new CrossDomainRslEntry(swfName, "", true); //$NON-NLS-1$
									libPathEntry.setCrossDomainRsls(new CrossDomainRslEntry[] { cdRslEntry });
								}
							}
							else
							{
								// A plain RSL without a URL gets the swf name and copies the
								// target's auto-extract setting.
								if (libPathEntry.getRslUrl() == null || libPathEntry.getRslUrl().length() == 0)
								{
									libPathEntry.setRslUrl(swfName);
									libPathEntry.setAutoExtractSwf(entry.getAutoExtractSwf());
								}
							}

							// The converted library joins the worklist so its own dependents are
							// checked next.
							targetLibraries.add(libPathEntry.getResolvedPath().toFile());
						}
						didUpdate = true;
					}
				}
			}

			// The tree is refreshed and observers notified once, after all conversions.
			if (didUpdate)
			{
				fClasspathTree.refresh();
				fireEvent();
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and the check stops; conversions already made remain on the
			// entries.
			GlobalLog.log("Failed to create SDK Toolkit class for getLibraryDependencies().", e); //$NON-NLS-1$
		}
	}
}
