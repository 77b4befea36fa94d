/*
 * Runs one page of an import wizard that collects where skin artwork comes from (a folder of
 * bitmaps or a SWC/SWF file), which workspace source folder receives it, an artwork subfolder and
 * CSS file relative to that folder, whether to delete existing rules in the CSS file, and which
 * application gets the stylesheet. createControl builds the widgets top to bottom, then loads
 * saved settings, sets enablement, fills the application list and validates. Every source or
 * target change runs the same chain: updateControls, then the default-value updaters, then
 * validatePage, which pushes the page's getters into the wizard's importer and asks it to
 * validate. The selected tree container and the two user-modified flags are the shared state that
 * the getters, defaults and validation all read. The information banner above the page is rebuilt
 * each time the page is shown and disposed when it is hidden.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

public class ImportSkinArtworkSelectSourceDestPage extends WizardPage {

	private final static String DEVNET_ARTICLE = "http://www.adobe.com/go/flex3_cs3_skinning_extensions";

	/**
	 * Default artwork folder name used when the bitmap source is a device root, and the default
	 * name offered by the artwork folder dialog.
	 */
	private static final String DEFAULT_NEW_ARTWORK_FOLDER_NAME = "assets"; //$NON-NLS-1$
	/**
	 * Height hint in pixels for the drill-down tree of target folders.
	 */
	private static final int INITIAL_TREE_HEIGHT = 150;

	private Button folderRadio;
	private Button swcOrSwfRadio;
	private Button browseBitmapFolderButton;
	private Button browseSwfOrSwcButton;
	private Button deleteExistingRules;
	private Button browseArtworkFolderButton;
	private Button browseCSSFileButton;
	
	private Text artworkFolder;
	private Text cssFile;
	private Text swfOrSwcFile;
	private Text bitmapFolder;

	private Composite clientArea;
	private Composite infoArea;
	private Label separator;
	private Control artworkLabel;
	private Label cssLabel;

	private Link createSkinsLink;

	private TreeViewer treeViewer;
	private ComboViewer applicationCombo;
	
	/**
	 * Application files of the target project, sorted by name; combo index i + 1 maps to
	 * applications[i] because index 0 is the "none" entry, and getApplicationFile relies on that
	 * offset.
	 */
	private IFile[] applications;
	
	/**
	 * Container taken from the wizard's starting selection; getInitialContainer prefers it over
	 * the default project lookup.
	 */
	private IContainer initialContainer;
	private IStructuredSelection currentSelection;
	/**
	 * Container selected in the tree; getTargetSourceContainer hands it out only when it is a
	 * source container of its project, so most code reads it through that method.
	 */
	private IContainer selectedContainer;

	/**
	 * Set by any key press or browse in the matching field and never cleared here; once set, the
	 * default updaters stop overwriting that field.
	 */
	private boolean userModifiedArtworkFolder = false;
	private boolean userModifiedCSSFile = false;
	/**
	 * Set when no initial container can be found; validatePage then reports the no-projects error
	 * before any other check.
	 */
	private boolean noFlexProjects = false;
	/**
	 * Set when validatePage rejects a project whose SDK version is too old; createControl reads it
	 * so that this error stays visible on the first display.
	 */
	private boolean oldProjectSelected = false;

	public ImportSkinArtworkSelectSourceDestPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.setTitle(pageName);
		this.setDescription(Messages.getString(
							"ImportSkinArtworkSelectSourceDestPage.description")); //$NON-NLS-1$

		// Kept for createTargetProjectTreeControl and getInitialContainer, which derive the
		// initially selected target from it.
		currentSelection = selection;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The information controls are recreated each time the page
		// is shown and disposed when it is hidden.
		showInfoText(visible);
	}
	/**
	 * On hide, the banner and separator are disposed; on show, createInformationTextControls sees
	 * the disposed banner and builds a new one, so the calls can alternate any number of times.
	 * Relayout of the grandparent is needed because both controls live there, beside the client
	 * area.
	 */
	protected void showInfoText(boolean show) {
		if (show)
		{
			createInformationTextControls(clientArea);
			infoArea.setVisible(true);
			separator.setVisible(true);
		}
		else
		{
			infoArea.setVisible(false);
			separator.setVisible(false);
			infoArea.dispose();
			separator.dispose();
		}
		
		clientArea.getParent().layout();
	}
	protected void createInformationTextControls(Composite parent) 
	{
		// The guard prevents a second banner: createControl builds one and the first
		// setVisible(true) calls this method again.
		if (infoArea == null || infoArea.isDisposed())
		{
			// Created in the client area's parent rather than the page composite, so the banner
			// sits outside and above the page content.
			infoArea = new Composite(parent.getParent(), SWT.NONE);
			GridData infoData = new GridData(GridData.FILL_HORIZONTAL);
			infoArea.setLayoutData(infoData);
			GridLayout infoLayout = new GridLayout();
			infoLayout.numColumns = 2;
			infoLayout.makeColumnsEqualWidth = false;
			infoLayout.marginWidth = 5; // pixels
			infoLayout.marginHeight = 5; // pixels
			infoArea.setLayout(infoLayout);
			
			Label lightBulb = new Label(infoArea, SWT.NONE);
			lightBulb.setImage(FlexImageDatabase.get("C_Tips_med.png")); //$NON-NLS-1$
			
			createSkinsLink = new Link(infoArea, SWT.NONE);
			createSkinsLink.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opens the localized article address with the system's associated program,
					// typically a browser.
					Program.launch(LocalizationUtil.localizeGoURL(DEVNET_ARTICLE));
					
				}
				});
			
			createSkinsLink.setText(Messages.getString(
					"ImportSkinArtworkSelectSourceDestPage.informationText")); //$NON-NLS-1$

			separator = new Label(parent.getParent(), 259);
		
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			separator.setLayoutData(data);

			// The banner is moved above the client area first and the separator second, so in the
			// parent's child order the separator ends up between the banner and the page.
			infoArea.moveAbove(parent);
			separator.moveAbove(parent);
		}
		
	}

	/**
	 * Lays out a three-column grid in which each source option is a row of radio button, path
	 * field and browse button, under a label that spans all three columns.
	 */
	protected void createSourceFileSelectionControls(Composite parent)
	{
		// Create the source radio buttons, text fields and browse buttons
		
		// logical grouping
		Composite fileSelectionArea = new Composite(parent, SWT.NONE);

		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fileSelectionArea.setLayoutData(fileSelectionData);
		
		// The layout manager for the group
		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 3;
		fileSelectionLayout.makeColumnsEqualWidth = false;
		fileSelectionLayout.marginWidth = 0; // pixels
		fileSelectionLayout.marginHeight = 0; // pixels
		fileSelectionArea.setLayout(fileSelectionLayout);
		
		Label importSkinsFromLabel = new Label(fileSelectionArea, SWT.NONE);
		importSkinsFromLabel.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.importSkinsFrom")); //$NON-NLS-1$

		GridData gd = new GridData( );
		gd.horizontalSpan = 3;
		importSkinsFromLabel.setLayoutData(gd);

		// this radio corresponds to a folder of bitmaps
		folderRadio = new Button(fileSelectionArea, SWT.RADIO);
		folderRadio.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.folderOfBitmaps")); //$NON-NLS-1$
		// The bitmap folder option starts selected; loadSavedValues may switch to the SWC/SWF
		// option if the saved path is a file.
		folderRadio.setSelection(true);
		folderRadio.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// updateControls runs first because updateDefaultArtworkFolder skips a disabled
				// artwork field, and validatePage runs last so it sees the defaults just written.
				updateControls();
				updateDefaultArtworkFolder();
				updateDefaultCSSFile();
				validatePage();
			}
		});

		bitmapFolder = new Text(fileSelectionArea, SWT.SINGLE | SWT.BORDER);
		bitmapFolder.setData("name", "ImportSkinArtwork.bitmapFolderText"); //$NON-NLS-1$ //$NON-NLS-2$
		bitmapFolder.setFont(parent.getFont());
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Width hint in pixels that keeps the path field wide enough for long paths.
		gd.widthHint = 400;
		bitmapFolder.setLayoutData(gd);
		bitmapFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				updateControls();
				updateDefaultArtworkFolder();
				updateDefaultCSSFile();
				validatePage();
			}
		});

		browseBitmapFolderButton = new Button(fileSelectionArea, SWT.PUSH);
		browseBitmapFolderButton.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.browseBitmapFolder")); //$NON-NLS-1$
		browseBitmapFolderButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browseForBitmapFolder();
			}
		});
		gd = new GridData();
		browseBitmapFolderButton.setLayoutData(gd);

		// this radio corresponds to a SWC or SWF file
		swcOrSwfRadio = new Button(fileSelectionArea, SWT.RADIO);
		swcOrSwfRadio.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.swcOrSwfFile")); //$NON-NLS-1$
		swcOrSwfRadio.setSelection(false);
		swcOrSwfRadio.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateControls();
				updateDefaultArtworkFolder();
				updateDefaultCSSFile();
				validatePage();
			}
		});

		swfOrSwcFile = new Text(fileSelectionArea, SWT.SINGLE | SWT.BORDER);
		swfOrSwcFile.setFont(parent.getFont());
		swfOrSwcFile.setData("name", "ImportSkinArtwork.swfOrSwcFileText"); //$NON-NLS-1$ //$NON-NLS-2$
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		swfOrSwcFile.setLayoutData(gd);
		swfOrSwcFile.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					updateControls();
					updateDefaultArtworkFolder();
					updateDefaultCSSFile();
					validatePage();
				}
			});

		browseSwfOrSwcButton = new Button(fileSelectionArea,
				SWT.PUSH);
		browseSwfOrSwcButton.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.browseSwcOrSwfFile")); //$NON-NLS-1$
		browseSwfOrSwcButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browseForSwfOrSwcFile();
			}
		});
		gd = new GridData();
		browseSwfOrSwcButton.setLayoutData(gd);

	}

	/**
	 * Builds a drill-down tree over the whole workspace and then selects an initial target,
	 * preferring the root returned by EditorUtility.getRoot over the container itself.
	 */
	protected void createTargetProjectTreeControl(Composite parent)
	{
		Composite targetProjectArea = new Composite(parent, SWT.NONE);
		targetProjectArea.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout targetProjectLayout = new GridLayout();
		targetProjectLayout.numColumns = 1;
		targetProjectLayout.makeColumnsEqualWidth = false;
		targetProjectLayout.marginWidth = 0; // pixels
		targetProjectLayout.marginHeight = 0; // pixels
		targetProjectArea.setLayout(targetProjectLayout);
		Label label = new Label(targetProjectArea, SWT.NONE);
		GridData gd = new GridData();
		gd.verticalIndent = 12;
		label.setLayoutData(gd);
		label.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.importIntoSourceFolder")); //$NON-NLS-1$
		
        DrillDownComposite drillDown= new DrillDownComposite(targetProjectArea, SWT.BORDER);
		GridData spec= new GridData(SWT.FILL, SWT.FILL, true, true);
		spec.heightHint= INITIAL_TREE_HEIGHT;
		drillDown.setLayoutData(spec);

		treeViewer = new TreeViewer(drillDown, SWT.NONE);
		drillDown.setChildTree(treeViewer);
		FlexProjectsContentProvider cp = new FlexProjectsContentProvider();

		treeViewer.setContentProvider(cp);
		treeViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		treeViewer.setSorter(new ViewerSorter());

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection yields a null first element, which clears the target and
				// disables the target-dependent controls through containerSelectionChanged.
				containerSelectionChanged((IContainer) selection.getFirstElement());
			}
		});
		
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection= event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object item= ((IStructuredSelection) selection).getFirstElement();
					// Double-click toggles the item's expansion by one level instead of opening
					// anything.
					if (treeViewer.getExpandedState(item))
						treeViewer.collapseToLevel(item, 1);
					else
						treeViewer.expandToLevel(item, 1);
				}
			}
		});
		treeViewer.setInput(ResourcesPlugin.getWorkspace());

		// setSelectedContainer below fires the tree's selection listener while the artwork, CSS
		// and application controls do not exist yet; the null guards in updateControls,
		// updateDefaultArtworkFolder, updateApplicationsList and validatePage cover that call.
		initialContainer = getContainerFromSelection(currentSelection);
		
		IContainer container = getInitialContainer(false);
		if (container != null) {
			IContainer root = EditorUtility.getRoot(container);
			setSelectedContainer(root != null ? root : container);
		} else {
			// No usable container means no suitable project, which validatePage turns into the
			// no-projects error.
			noFlexProjects = true;
		}
	}
	
	/**
	 * Runs on every tree selection change; the CSS default is not recomputed because it depends
	 * only on the source path, while the application list and artwork enablement depend on the
	 * target.
	 */
	protected void containerSelectionChanged(IContainer container)
	{
		selectedContainer = container;

		updateControls();
		updateDefaultArtworkFolder();

		updateApplicationsList();

		validatePage();
	}

	/**
	 * Builds a three-column grid with rows for the artwork folder, the CSS file, the delete-rules
	 * checkbox flanked by filler labels, and the application combo.
	 */
	protected void createTargetAssetAndCSSFileControls(Composite parent)
	{
		Composite targetArea = new Composite(parent, SWT.NONE);
		GridData targetData = new GridData(GridData.FILL_HORIZONTAL);
		targetData.widthHint = 400;
		targetArea.setLayoutData(targetData);
		GridLayout targetLayout = new GridLayout();
		targetLayout.numColumns = 3;
		targetLayout.makeColumnsEqualWidth = false;
		targetLayout.marginWidth = 0; // pixels
		targetLayout.marginHeight = 0; // pixels
		targetArea.setLayout(targetLayout);

		// on a Mac, the artwork folder label is a link
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			artworkLabel = new Link(targetArea, SWT.NONE);			
			((Link)artworkLabel).setText(
					Messages.getString(
					"ImportSkinArtworkSelectSourceDestPage.artworkFolder")); //$NON-NLS-1$
		}
		else
		{
			artworkLabel = new Label(targetArea, SWT.NONE);
			((Label)artworkLabel).setText(
					Messages.getString(
					"ImportSkinArtworkSelectSourceDestPage.artworkFolder")); //$NON-NLS-1$
		}
		artworkFolder = new Text(targetArea, SWT.SINGLE | SWT.BORDER);
		artworkFolder.setFont(parent.getFont());
		artworkFolder.setData("name", "ImportSkinArtwork.artworkFolderText"); //$NON-NLS-1$ //$NON-NLS-2$
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 400;
		artworkFolder.setLayoutData(gd);
		
		// Only validation is needed here, because no control's enablement depends on the artwork
		// folder text.
		artworkFolder.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		artworkFolder.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Any key press counts, including keys that do not change the text, and from then
				// on updateDefaultArtworkFolder leaves the field alone.
				userModifiedArtworkFolder = true;
			}

			public void keyReleased(KeyEvent e) {
				// nothing todo
			}
		});
		
		browseArtworkFolderButton = new Button(targetArea, SWT.PUSH);
		browseArtworkFolderButton.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.browseArtworkFolder")); //$NON-NLS-1$
		browseArtworkFolderButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseForArtworkFolder();
				// Marked as modified even when the dialog is cancelled without a choice.
				userModifiedArtworkFolder = true;
			}
		});
		gd = new GridData();
		browseArtworkFolderButton.setLayoutData(gd);
		
		cssLabel = new Label(targetArea, SWT.NONE);
		cssLabel.setText(
				Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.importIntoCSSFile")); //$NON-NLS-1$
		cssFile = new Text(targetArea, SWT.SINGLE | SWT.BORDER);
		cssFile.setFont(parent.getFont());
		cssFile.setData("name", "ImportSkinArtwork.cssFileText"); //$NON-NLS-1$ //$NON-NLS-2$
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		cssFile.setLayoutData(gd);
		cssFile.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// updateControls is needed because the delete-rules checkbox is enabled only when
				// the typed path resolves to an existing workspace file.
				updateControls();
				validatePage();
			}
		});
		cssFile.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				userModifiedCSSFile = true;
			}

			public void keyReleased(KeyEvent e) {
				// nothing todo
			}
		});
		browseCSSFileButton = new Button(targetArea, 
				SWT.PUSH);
		browseCSSFileButton.setText(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.browseCSSFile")); //$NON-NLS-1$
		browseCSSFileButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browseForCSSFile();
				userModifiedCSSFile = true;
			}
		});
		gd = new GridData();
		browseCSSFileButton.setLayoutData(gd);
		
		// Empty filler label that keeps the checkbox in the second column.
		Label dummy = new Label(targetArea, SWT.NONE);
		dummy.setText(""); //$NON-NLS-1$
		
		deleteExistingRules = new Button(targetArea, SWT.CHECK);
		deleteExistingRules.setText(
			Messages.getString(
			"ImportSkinArtworkSelectSourceDestPage.deleteAllExistingRulesInFile")); //$NON-NLS-1$
		// Unchecked by default; updateControls enables it only when the CSS file already exists.
		deleteExistingRules.setSelection(false);
		
		// Empty filler label that completes the checkbox row.
		dummy = new Label(targetArea, SWT.NONE);
		dummy.setText(""); //$NON-NLS-1$
		
		// Select which MXML application to add the new CSS file to
		Label addCSSToApp = new Label(targetArea, SWT.NONE);
		addCSSToApp.setText(Messages.getString("ImportSkinArtworkSelectSourceDestPage.addStyleSheetToApplication")); //$NON-NLS-1$

		// Read-only combo whose items are rebuilt by updateApplicationsList every time the target
		// changes.
		applicationCombo = new ComboViewer(targetArea, SWT.BORDER | SWT.READ_ONLY);	

		GridData comboData = new GridData();
		comboData.horizontalAlignment = GridData.FILL;
		comboData.grabExcessHorizontalSpace = true;
		comboData.minimumWidth = 250;
		applicationCombo.getCombo().setLayoutData(comboData);
		
	}
	
	/**
	 * Rebuilds the combo as "none" followed by the project's applications sorted by name, and
	 * preselects the main application. Example: applications B and A with B as main sort to [A,
	 * B], the combo becomes [none, A, B] and index 2 is selected; without a project only "none" is
	 * listed and selected.
	 */
	private void updateApplicationsList() {
		
		// Returns early during construction, before the combo exists, and after disposal.
		if (applicationCombo == null || applicationCombo.getCombo().isDisposed()) {
			return;
		}
		
		applicationCombo.getCombo().removeAll();
		applicationCombo.add(Messages.getString("ImportSkinArtworkSelectSourceDestPage.none")); //$NON-NLS-1$

		IContainer target = getTargetSourceContainer();
		IActionScriptProject project = target != null ? FlexProjectManager.getActionScriptOrFlexProject(target) : null;
		if (project != null) {
			applications = project.getApplicationFiles();

			// get the main application
			IFile mainApp = project.getMainApplication();
			
			// sort list of applications by application name
			Arrays.sort(applications,new Comparator<IFile>() {

				@Override
				public int compare(IFile obj1, IFile obj2) {
					return obj1.getName().compareTo(obj2.getName());
				}
				
			});

			int selIndex = 0;	// "none" will always be the first item, selected by default
			for (int i = 0; i < applications.length; i++) {
				applicationCombo.add(applications[i].getName());
				
				if (mainApp.equals(applications[i])) {
					selIndex = i + 1;
				}				
			}
			// The bounds check falls back to "none" if the computed index lies past the last item.
			applicationCombo.getCombo().select( selIndex < applicationCombo.getCombo().getItemCount() ? selIndex : 0);
		} else {
			applicationCombo.getCombo().select(0);
		}
	}
	
	/**
	 * The order matters: the client area is recorded before the banner is built from it, the tree
	 * is created before the target controls, and loadSavedValues runs after every widget exists
	 * because its setText calls fire the modify listeners.
	 */
	public void createControl(Composite parent)
	{
		clientArea = parent;
		initializeDialogUnits(parent);
		
		createInformationTextControls(parent);
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

		topLevel.setFont(parent.getFont());

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(topLevel,
				"com.adobe.flexbuilder.help.ImportSkinArtworkWizard"); //$NON-NLS-1$

		createSourceFileSelectionControls(topLevel);
		createTargetProjectTreeControl(topLevel);
		createTargetAssetAndCSSFileControls(topLevel);

		loadSavedValues();
		updateControls();
		updateApplicationsList();
		validatePage();

		// Clears the initial error or message so the untouched form does not open with an error,
		// except for the no-projects and old-SDK errors; a message on an already complete page,
		// such as a warning, is kept.
		if (!noFlexProjects && !oldProjectSelected && (!isPageComplete() || getMessage() == null)) {
			setErrorMessage(null);
			setMessage(null);		
		}

		setControl(topLevel);
	}

	/**
	 * Converts dialog units to pixels for the given control's font: a quarter of the average
	 * character width per unit, rounded. Example: an 8-pixel average width gives 2 pixels per
	 * unit, so 10 units become 20 pixels.
	 */
	protected int convertHorizontalDLUsToPixels(Control control, int dlus)
	{
		// Converts dialog units to pixels using the control font's
		// average character width.
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		double horizontalDialogUnitSize = averageWidth * 0.25;

		return (int) Math.round(dlus * horizontalDialogUnitSize);
	}

	/**
	 * Restores the source from the wizard's dialog settings key "sourceFileOrFolder" only if that
	 * path still exists on disk: a directory selects the bitmap option, any other existing path
	 * the SWC/SWF option. The setText calls fire the modify listeners, so defaults and validation
	 * follow.
	 */
	protected void loadSavedValues()
	{
		ImportSkinArtworkWizard wizard = (ImportSkinArtworkWizard)this.getWizard();
		IDialogSettings settings = wizard.getDialogSettings();
		if (settings != null)
		{
			String value = settings.get("sourceFileOrFolder"); //$NON-NLS-1$
			if (value != null && value.length() > 0)
			{
				File fileOrFolder = new File(value);
				// make sure the value is still valid
				if (fileOrFolder.exists())
				{
					if (fileOrFolder.isDirectory())
					{
						folderRadio.setSelection(true);
						swcOrSwfRadio.setSelection(false);
						bitmapFolder.setText(value);
					}
					else
					{
						folderRadio.setSelection(false);
						swcOrSwfRadio.setSelection(true);
						swfOrSwcFile.setText(value);
					}
				}
			}
		}
	}

   /**
	* Returns whether the given resource is the given container or a
	* descendent of it.
	*/
	protected boolean isDescendant(IResource item, IContainer parent)
	{
		// Walks up the parent chain until it meets the container or runs past the workspace root;
		// a resource equal to the container counts as a descendant.
		while ((item != null) && !item.equals(parent))
		{
			item = item.getParent();
		}
		if (item == null)
			return false;
		return true;
	}
	
	/**
	 * Shows a directory chooser starting at the given folder if one is given; returns null on
	 * cancel or on an all-blank result.
	 */
	private File getDirectory(File initialDir)
	{
		DirectoryDialog fileDialog =
				new DirectoryDialog(this.getShell(), SWT.OPEN);
		if (initialDir != null)
		{
			fileDialog.setFilterPath(initialDir.getPath());
		}
		String dir = fileDialog.open();
		if (dir != null)
		{
			dir = dir.trim();
			if (dir.length() > 0)
				return new File(dir);
		}
		return null;
	}

	/**
	 * Returns a File object representing the selected file.
	 */
	private File getFile(File initialDir, String[] extensions)
	{
		FileDialog dialog = new FileDialog(this.getShell(), SWT.OPEN);
		if (initialDir != null)
		{
			dialog.setFileName(initialDir.getPath());
		}
		
		if (extensions != null)
		{
			dialog.setFilterExtensions(extensions);
		}
		
		String file = dialog.open();
		if (file != null)
		{
			file = file.trim();
			if (file.length() > 0)
				return new File(file);
		}
		return null;
	}

	protected void browseForBitmapFolder()
	{
		// set initial directory to be current bitmap folder text
		File f = new File(bitmapFolder.getText());
		// A path that does not exist, including an empty field, gives no starting directory.
		if (!f.exists())
		{
			f = null;
		}
		
		File d = getDirectory(f);
		if (d != null)
		{
			String path = d.getAbsolutePath();
			if (path != null)
			{
				bitmapFolder.setText(path);
			}
		}
	}

	protected void browseForSwfOrSwcFile()
	{
		// set initial file to be current swcOrSwf file text
		File f = new File(swfOrSwcFile.getText());
		if (!f.exists())
		{
			f = null;
		}

		// The dialog's extension filter comes from the plugin's SWC/SWF extension list.
		File d = getFile(f, ImportArtworkPlugin.SWC_OR_SWF_EXTENSIONS);
		if (d != null)
		{
			String path = d.getAbsolutePath();
			if (path != null)
			{
				swfOrSwcFile.setText(path);
			}
		}
	}

	/**
	 * Lets the user pick the artwork folder inside the target source folder and writes it back as
	 * a path relative to that folder; does nothing without a valid target.
	 */
	protected void browseForArtworkFolder()
	{
		IContainer root = this.getTargetSourceContainer();
		if (root == null)
		{
			return;
		}
	
		// get the project container
		IActionScriptProject asProject =
										FlexProjectManager.getActionScriptOrFlexProject(root);
		IContainer outputFolder = asProject.getOutputContainer();

		ResourceSelectionDialog dialog =
				new ResourceSelectionDialog(
					this.getShell(),
					true, /* is a folder selection dialog */
					ImportSkinArtworkSelectSourceDestPage.DEFAULT_NEW_ARTWORK_FOLDER_NAME,
					false /* is save dialog */);

		// Set the title for the dialog
		dialog.setTitle(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.selectSourceFolderTitle")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.selectSourceFolderDialogMessage")); //$NON-NLS-1$

		// Determine the resource object for the actual input
		Object inputRoot;
		// The dialog input is chosen so that the source folder itself appears as a node: the
		// workspace root for a project-level source folder, the project for a folder directly
		// under it, otherwise the folder's parent.
		if (root instanceof IProject)
		{
			inputRoot = ResourcesPlugin.getWorkspace().getRoot();
		}
		else
		{
			if (root.getParent() instanceof IProject)
			{
				inputRoot = root.getProject();
			}
			else
			{
				inputRoot = root.getParent();
			}
		}	

		dialog.setInput(inputRoot);
		dialog.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// A folder is shown only if it is not the project's settings or HTML template
				// folder, not the output folder, not a source path link other than the target
				// itself, and lies at or under the target; files are never shown.
				if (element instanceof IContainer)
				{
					IContainer folder = (IContainer)element;

					// we don't need the settings and html template folders
					if ((parentElement instanceof IProject) && 
						(folder.getName().equals(".settings") || //$NON-NLS-1$
					     folder.getName().equals("html-template"))) //$NON-NLS-1$
					{
						return false;
					}

					// ensure that we filter the output folder
					if ((outputFolder != null) && folder.equals(outputFolder))
					{
						return false;
					}

					// ensure that we filter all classpath links
					// except for the target source folder
					if (!folder.equals(root) && isClasspathLinkFolder(folder))
					{
						return false;
					}

					// we can only select the source folder or its descendents
					if (isDescendant(folder, root))
					{
						return true;
					}
				}
				return false;
			}
		});
		
		// getArtworkFolderPath is null while the artwork controls are disabled, and then no
		// initial selection is made.
		IPath currentPath = this.getArtworkFolderPath();
		if (currentPath != null && !currentPath.isEmpty())
		{
			IFolder currentFolder = root.getFolder(currentPath);
			dialog.setInitialSelection(currentFolder);
		}

		dialog.open();
		if (dialog.getResult() != null)
		{
			// Only the first chosen element is used; the relative path is computed from workspace
			// full paths.
			Object result = dialog.getResult()[0];
			if (result instanceof IContainer)
			{
				IContainer folder = (IContainer)result;
				artworkFolder.setText(
					PathUtils.absoluteToRelative(
					folder.getFullPath(),
					root.getFullPath()).toString());
			}
		}
	}
	
	/**
	 * Only folders are checked; projects and files never count as source path links.
	 */
	private boolean isClasspathLinkFolder(IResource resource) {
		if (resource instanceof IFolder) {
			ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
			if (linkUpdater.isSourcePathLink((IFolder)resource)) {
				return true;
			}			
		}
		return false;
	}

	/**
	 * Same dialog and filter as browseForArtworkFolder, except that CSS files at or under the
	 * target are also shown, with the extension compared case-insensitively.
	 */
	protected void browseForCSSFile()
	{
		IContainer root = this.getTargetSourceContainer();
		if (root == null)
		{
			return;
		}
	
		// get the project container
		IActionScriptProject asProject =
										FlexProjectManager.getActionScriptOrFlexProject(root);
		IContainer outputFolder = asProject.getOutputContainer();

		ResourceSelectionDialog dialog =
				new ResourceSelectionDialog(
					this.getShell(),
					false, /* is not a folder selection dialog */
					null /* no default name */,
					false /* is save dialog */);

		// Set the title for the dialog
		dialog.setTitle(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.selectCSSFileTitle")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString(
				"ImportSkinArtworkSelectSourceDestPage.selectCSSFileDialogMessage")); //$NON-NLS-1$

		// Determine the resource object for the actual input
		Object inputRoot;
		if (root instanceof IProject)
		{
			inputRoot = ResourcesPlugin.getWorkspace().getRoot();
		}
		else
		{
			if (root.getParent() instanceof IProject)
			{
				inputRoot = root.getProject();
			}
			else
			{
				inputRoot = root.getParent();
			}
		}	

		dialog.setInput(inputRoot);
		dialog.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof IContainer)
				{
					IContainer folder = (IContainer)element;

					// we don't need the settings and html template folders
					if ((parentElement instanceof IProject) && 
						(folder.getName().equals(".settings") || //$NON-NLS-1$
					     folder.getName().equals("html-template"))) //$NON-NLS-1$
					{
						return false;
					}

					// ensure that we filter the output folder
					if ((outputFolder != null) && folder.equals(outputFolder))
					{
						return false;
					}

					// ensure that we filter all classpath links
					// except for the target source folder
					if (!folder.equals(root) && isClasspathLinkFolder(folder))
					{
						return false;
					}

					// we can only select the source folder or its descendents
					if (isDescendant(folder, root))
					{
						return true;
					}
				}
				else if (element instanceof IFile)
				{
					IFile file = (IFile)element;
					String fileExtension = file.getFileExtension();
					// A file without an extension returns null from getFileExtension and is
					// hidden.
					if ((fileExtension != null) && (fileExtension.equalsIgnoreCase("css"))) //$NON-NLS-1$
					{
						if (isDescendant(file, root))
						{
							return true;
						}
					}
				}
				return false;
			}
		});
		
		IPath currentPath = this.getCSSFilePath();
		if (currentPath != null && !currentPath.isEmpty())
		{
			IFile currentFile = root.getFile(currentPath);
			dialog.setInitialSelection(currentFile);
		}

		dialog.open();
		if (dialog.getResult() != null)
		{
			Object result = dialog.getResult()[0];
			if (result instanceof IFile)
			{
				IFile file = (IFile)result;
				// Unlike the artwork folder, the relative path is computed from file-system
				// locations rather than workspace paths.
				cssFile.setText(
					PathUtils.absoluteToRelative(
					file.getLocation(),
					root.getLocation()).toString());
			}
		}
	}
	
	protected void updateDefaultCSSFile()
	{
		// Once the user has typed or browsed a CSS file, source changes never replace it.
		if (userModifiedCSSFile)
		{
			return;
		}
		
		// Derives the name from an existing source: a folder named skins gives skins.css, a device
		// root such as C:/ (absolute, no segments) gives assets.css, and a file button.swf gives
		// button.css.
		if (folderRadio.getSelection())
		{
			IPath path = new Path(bitmapFolder.getText());
			if (path.isEmpty())
			{
				return;
			}

			File folder = path.toFile();
			if (!folder.exists() || !folder.isDirectory())
			{
				return;
			}

			if (path.isAbsolute() && path.segmentCount() == 0 &&
					path.getDevice() != null)
			{
				cssFile.setText("assets.css"); //$NON-NLS-1$
			}
			else if (path.lastSegment() != null)
			{
				cssFile.setText(
						path.lastSegment() + "." + "css"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else 
		{
			IPath path = new Path(swfOrSwcFile.getText());
			if (path.isEmpty())
			{
				return;
			}
			File file = path.toFile();
			if (!file.exists() || !file.isFile())
			{
				return;
			}
			String name = path.lastSegment();
			int index = name.lastIndexOf('.');
			// A source file name without a dot leaves the CSS field unchanged.
			if (index >= 0)
			{
				name = name.substring(0, index) + "." + //$NON-NLS-1$
						"css"; //$NON-NLS-1$
				cssFile.setText(name);
			}
		}
	}

	protected void updateDefaultArtworkFolder()
	{
		// These fields are null when the tree's initial selection triggers this method during
		// construction.
		if ((folderRadio == null) || (bitmapFolder == null) ||
				(artworkFolder == null))
		{
			return;
		}
		
		// A disabled artwork field means the source already lies inside the target folder, so no
		// default is written.
		if (userModifiedArtworkFolder || !artworkFolder.getEnabled())
		{
			return;
		}
		
		if (folderRadio.getSelection())
		{
			IPath path = new Path(bitmapFolder.getText());
			if (path.isEmpty())
			{
				return;
			}

			File folder = path.toFile();
			if (!folder.exists() || !folder.isDirectory())
			{
				return;
			}

			if (path.isAbsolute() && path.segmentCount() == 0 &&
					path.getDevice() != null)
			{
				artworkFolder.setText(
					ImportSkinArtworkSelectSourceDestPage.DEFAULT_NEW_ARTWORK_FOLDER_NAME);
			}
			else if (path.lastSegment() != null)
			{
				artworkFolder.setText(path.lastSegment());
			}
		}
		else 
		{
			// For SWC or SWF files, the default is the target
			// source folder itself.
			artworkFolder.setText(""); //$NON-NLS-1$
		}
	}
	
	private void enableArtworkFolderControls(boolean enable) {
		artworkFolder.setEnabled(enable);
		artworkLabel.setEnabled(enable);
		browseArtworkFolderButton.setEnabled(enable);    					
	}

	/**
	 * Sets enablement from the current source option, target and CSS path. The artwork folder
	 * controls are disabled when there is no target, or when the artwork source already lies
	 * inside the target's location; for example, a target at /ws/P/src and bitmaps at
	 * /ws/P/src/img share all four target segments, so the controls are disabled.
	 */
	protected void updateControls()
	{
		// Returns early while the controls are not yet created, as happens during the tree's
		// initial selection, or after disposal.
		if ((folderRadio == null) || folderRadio.isDisposed() || 
				(swcOrSwfRadio == null) || swcOrSwfRadio.isDisposed() ||
				(swfOrSwcFile == null) || (bitmapFolder == null) ||
				(artworkFolder == null) || artworkFolder.isDisposed() ||
				(cssFile == null) || cssFile.isDisposed())
		{
			return;
		}

		swfOrSwcFile.setEnabled(!folderRadio.getSelection());
		browseSwfOrSwcButton.setEnabled(!folderRadio.getSelection());

		cssFile.setEnabled(true);
		browseCSSFileButton.setEnabled(true);

		IContainer container = this.getTargetSourceContainer();
		
		if (container != null)
		{
			IPath sourceLocation = container.getLocation();
			IPath artworkPath = null;
			if (folderRadio.getSelection())
			{
				artworkPath = getBitmapFolderPath();
			}
			else {
				artworkPath = getFlashFilePath();
			}
	
			if (artworkPath != null)
			{
				if (sourceLocation.matchingFirstSegments(artworkPath) ==
										sourceLocation.segmentCount())
				{
					enableArtworkFolderControls(false);
				}
				else
				{
					enableArtworkFolderControls(true);
				}
			}
			else {
				enableArtworkFolderControls(false);
			}
		}
		else {
			// Without a valid target, CSS browsing is impossible and the application choice falls
			// back to "none".
			browseCSSFileButton.setEnabled(false);
			applicationCombo.getCombo().select(0);
			enableArtworkFolderControls(false);
		}
		
		
		// This local variable shadows the cssFile text field for the rest of the method.
		IFile cssFile = getCSSFile();
		if (cssFile != null && cssFile.exists()) {
			deleteExistingRules.setEnabled(true);
		} else {
			deleteExistingRules.setEnabled(false);
		}		

		bitmapFolder.setEnabled(!swcOrSwfRadio.getSelection());
		browseBitmapFolderButton.setEnabled(!swcOrSwfRadio.getSelection());
	}

	/**
	 * Checks, in order: a project exists, a typed CSS path stays inside the source folder, the
	 * project's SDK is at least FLEX_VERSION_3, and finally the importer's own validation. The
	 * first failure sets the error, marks the page incomplete and returns false. Returns true
	 * without checks while the controls are not yet created.
	 */
	protected boolean validatePage()
	{
		if ((folderRadio == null) || folderRadio.isDisposed() || 
			(swcOrSwfRadio == null) || swcOrSwfRadio.isDisposed() ||
			(swfOrSwcFile == null) || (bitmapFolder == null) ||
			(artworkFolder == null) || artworkFolder.isDisposed() ||
			(cssFile == null) || cssFile.isDisposed())
		{
			return true;
		}
		
		// Clears any earlier warning so only the current status is shown.
		this.setMessage(null);
		
		if ( noFlexProjects )
		{
			this.setErrorMessage(Messages.getString( "ImportSkinArtworkSelectSourceDestPage.error.noProjects" ));
			setPageComplete(false);
			return false;
		}
		
		// only allow files located in the selected source folder or its descendents
		if ((getCSSFile() == null) && (getTargetSourceContainer() != null))
		{
			IPath cssFilePath = this.getCSSFilePath();
			if (cssFilePath != null && !cssFilePath.isEmpty())
			{
				// getCSSFilePath has already made paths under the source folder relative, so an
				// absolute path here lies outside it.
				if (cssFilePath.isAbsolute())
				{
					// absolute paths outside the source folder aren't accepted
					this.setErrorMessage(Messages.getString(
							"ImportSkinArtworkSelectSourceDestPage.error.cssFileNotInSourceFolder")); //$NON-NLS-1$
					this.setPageComplete(false);

					return false;
				}

				// we know they are both relative to the project
				IPath targetSourcePath =
						getTargetSourceContainer().getFullPath();
				
				// Appending canonicalizes ".." segments; for /P/src plus ../x.css the result
				// /P/x.css shares one segment instead of two and is rejected.
				IPath absCssFilePath = targetSourcePath.append(cssFilePath);
				if (absCssFilePath.matchingFirstSegments(targetSourcePath) !=
						targetSourcePath.segmentCount())
				{
					this.setErrorMessage(Messages.getString(
						"ImportSkinArtworkSelectSourceDestPage.error.cssFileNotInSourceFolder")); //$NON-NLS-1$
					this.setPageComplete(false);
	
					return false;
				}
			}
		}
		
		IContainer targetSourceContainer = getTargetSourceContainer();
		if (targetSourceContainer != null) {
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(getTargetSourceContainer());
			if (asProject.getProjectSettings().getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0 ) {
				this.setErrorMessage(
					Messages.formatString("SkinArtworkImporter.error.projectNotUsingFlex3orNewer", //$NON-NLS-1$
					new Object[] {FlexProjectConstants.FLEX_VERSION_3.toString()}));

				setPageComplete(false);
				oldProjectSelected = true;
				return false;				
			}
		}

		ImportSkinArtworkWizard wizard = (ImportSkinArtworkWizard)getWizard();
		// The wizard reads this page's getters to configure the importer, so they must reflect the
		// current widgets before validate is called.
		wizard.updateImporterSettings();
		
		IStatus status = wizard.getSkinImporter().validate();
		
		// Errors block the page; a warning is shown as a warning message but still lets the page
		// complete.
		if (status.matches(IStatus.ERROR)) {
			this.setErrorMessage(status.getMessage());
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			if (status.getSeverity() == IStatus.WARNING) {
				setMessage(status.getMessage(), IMessageProvider.WARNING);				
			}
			setPageComplete(true);
		}

		return !status.matches(IStatus.ERROR);
	}

	/**
	 * Returns null when there is no starting container and no suitable project exists; otherwise
	 * uses the starting container or the default project for the selection, optionally switched to
	 * that project's main source container, and passes it through
	 * EditorUtility.getLegalSourceContainer.
	 */
	protected IContainer getInitialContainer(boolean restrictToSourceFolder) {
		Object initialObject = null;
			
		// deal with the selection
		if (initialContainer == null)
		{
			if( !FlexProjectManager.hasActionScriptOrFlexProject() )
			{
				// we won't be able to find a default project
				return null;
			}
			initialObject = EditorUtility.getDefaultEclipseProject( currentSelection );
		}
		else
		{
			initialObject = initialContainer;
		}
		
		if ( restrictToSourceFolder )
		{
			IProject project = ( (IContainer) initialObject ).getProject();
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject( project );
			if ( asProject != null )
				initialObject = asProject.getMainSourceContainer();
		}
		
		return EditorUtility.getLegalSourceContainer( (IResource) initialObject );
	}

	/**
	 * A container is used as is, any other resource (a file, for instance) gives its parent, and
	 * an adaptable is treated the same way through its resource adapter; anything else, or an
	 * empty selection, gives null.
	 */
	protected IContainer getContainerFromSelection(IStructuredSelection selection)
	{
		if (selection == null || selection.isEmpty())
		{
			return null;
		}

		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof IContainer)
		{
			return (IContainer) firstElement;
		}
		else if (firstElement instanceof IResource)
		{
			IResource resource = (IResource) firstElement;
			return resource.getParent();
		}
		else if (firstElement instanceof IAdaptable)
		{
			IAdaptable adaptable = (IAdaptable) firstElement;
			IResource resource = adaptable.getAdapter(
					IResource.class);
			if (resource instanceof IContainer)
			{
				return (IContainer) resource;
			}
			else if (resource != null)
			{
				return resource.getParent();
			}
		}
		return null;
	}	

	/**
	 * Expands every ancestor, root first, and then selects and reveals the container. Example: for
	 * /P/src/skins the list is [workspace root, P, src]. The selection fires the tree's listener,
	 * which sets selectedContainer again through containerSelectionChanged.
	 */
	public void setSelectedContainer(IContainer container) {		
		this.selectedContainer = container;

		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
        IContainer parent= container.getParent();
        while (parent != null) {
        	itemsToExpand.add(0, parent);
        	parent = parent.getParent();
        }
		
        treeViewer.setExpandedElements(itemsToExpand.toArray()); 
        treeViewer.setSelection( new StructuredSelection(container), true );
	}
	
	/**
	 * Recomputed on each call, so a selected project or folder that is not a source container
	 * counts as no target.
	 */
	public IContainer getTargetSourceContainer()
	{
		// make sure that it's a valid source folder
		if (selectedContainer != null) {
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(selectedContainer);
			if (!asProject.isSourceContainer(selectedContainer)) {
				return null;
			}
		}

		return selectedContainer;
	}

	/**
	 * Null unless the bitmap option is selected; an empty field yields an empty path, not null.
	 */
	public IPath getBitmapFolderPath()
	{
		IPath path = null;
		if ((bitmapFolder != null) && !bitmapFolder.isDisposed())
		{
			if (folderRadio.getSelection())
			{
				path = new Path(bitmapFolder.getText());
			}
		}
		return path;
	}
	
	public IPath getFlashFilePath() {
		IPath path = null;
		if ((swfOrSwcFile != null) && !swfOrSwcFile.isDisposed())
		{
			if (swcOrSwfRadio.getSelection())
			{
				path = new Path(swfOrSwcFile.getText());
			}
		}
		return path;
	}

	
	/**
	 * An absolute path inside the source folder's location is made relative to it; any other
	 * absolute path stays absolute, which getCSSFile and validatePage reject. A non-empty path
	 * without an extension gets ".css", so "styles/skin" becomes "styles/skin.css".
	 */
	public IPath getCSSFilePath()
	{
		IPath path = null;
		if ((cssFile != null) && !cssFile.isDisposed())
		{
			path = new Path(cssFile.getText());
			if (path.isAbsolute())
			{
				IPath sourceFolderLocation = getTargetSourceContainer().getLocation();
				if (PathUtils.matchingFirstSegments(path, sourceFolderLocation) ==
						sourceFolderLocation.segmentCount())
				{
					path = PathUtils.absoluteToRelative(path, sourceFolderLocation);
				}
			}
			if ((!path.isEmpty()) && (path.getFileExtension() == null))
			{
				path = new Path(path
					+ "." + "css"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return path;
	}
	
	/**
	 * Resolves the CSS path against the target source folder without requiring the file to exist;
	 * returns null without a target, or for an absolute, escaping or empty path. Example: target
	 * /P/src and path styles/skin.css give the file /P/src/styles/skin.css.
	 */
	public IFile getCSSFile()
	{
		if (getTargetSourceContainer() != null)
		{
			IPath targetSourcePath =
					getTargetSourceContainer().getFullPath();
			IPath cssFilePath = this.getCSSFilePath();
	
			if (cssFilePath.isAbsolute())
			{
				// absolute paths aren't accepted
				return null;
			}
	
			// we know they are both relative to the project
			IPath absCssFilePath = targetSourcePath.append(cssFilePath);
			if (absCssFilePath.matchingFirstSegments(targetSourcePath) !=
					targetSourcePath.segmentCount())
			{
				return null;
			}
	
			if ((cssFilePath != null) && (!cssFilePath.isEmpty()))
			{
				return getTargetSourceContainer().getFile(cssFilePath);
			}
		}
		return null;
	}
	
	/**
	 * Index 0 is "none" and gives null; index k gives applications[k - 1].
	 */
	public IFile getApplicationFile() {
		if (applicationCombo != null && !applicationCombo.getCombo().isDisposed() && getTargetSourceContainer() != null) {
			int index = applicationCombo.getCombo().getSelectionIndex();
			if (index > 0) {
				return applications[--index];
			}		
		}
		return null;
	}

	/**
	 * Null while the artwork controls are disabled, which is how the importer learns that the
	 * source already lies inside the target.
	 */
	public IPath getArtworkFolderPath() {
		IPath path = null;
		if ((artworkFolder != null) && !artworkFolder.isDisposed() && artworkFolder.getEnabled()) {
			path = new Path(artworkFolder.getText());
		}
		return path;
	}
	
	/**
	 * Reports the checkbox state even while the checkbox is disabled.
	 */
	public boolean getDeleteExistingRules() {
		return deleteExistingRules.getSelection();
	}

}
