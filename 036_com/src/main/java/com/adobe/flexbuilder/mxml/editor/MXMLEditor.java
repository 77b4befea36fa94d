/*
 * Runs a two-page MXML editor that pairs a text code page with a visual design page. It builds a
 * toolbar for each page and switches between the pages. It also records which page and which
 * design-view size were last used, both on the edited file and as workspace defaults. The model is
 * loaded lazily from the active document and registered with the code editor's selection provider
 * and undo manager. Whether the design page may be entered depends on a preference, the project's
 * SDK version and any running asset compilation, and the design button's image shows these states.
 */
package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.as.editor.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.ui.MagnificationCombo;
import com.adobe.flexbuilder.mxml.editor.code.EditorStatesCombo;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditorSite;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.ICompilationStatusInternalListener;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.ui.outliner.MXMLOutliner;
import com.adobe.flexbuilder.mxml.editor.views.DesignViewSizeControl;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationController;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.DeviceCombo;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.OrientationPicker;
import com.adobe.flexbuilder.mxml.editor.views.states.StatesCombo;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IconButton;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.framework.Version;

/**
 * The MXML editor.
 */
public class MXMLEditor extends CodeAndDesignEditor implements IGotoMarker,
		INavigationLocationProvider, IMXMLEditor, ICompilationStatusInternalListener,
		IActionScriptProjectListener
{
	// editor view persistent properties
	private static final String PROP_MXML_EDITOR_VIEW = "MXMLEditorView"; //$NON-NLS-1$
	/**
	 * Local name of the file persistent property that stores the design-view size string for this
	 * file; it is read in activateInitialPage and written by saveViewSizeForFile.
	 */
	private static final String PROP_MXML_DV_VIEW_SIZE = "DVViewSize"; //$NON-NLS-1$

	// preference store keys (persistent)
	private static final String PREF_LAST_MXML_EDITOR_VIEW = "lastEditorView"; //$NON-NLS-1$
	/**
	 * Plugin preference key for the workspace-wide design-view size; it is only consulted when the
	 * file carries no size of its own.
	 */
	private static final String PREF_LAST_DV_VIEW_SIZE = "lastDVViewSize"; //$NON-NLS-1$	
	
	// last editor view state string constants
	private static final String MXML_EDITOR_VIEW_DESIGN = Messages.getString("MXMLEditor.Design"); //$NON-NLS-1$
	/**
	 * The two localized labels are the values stored as the view descriptor, and
	 * activateInitialPage compares the stored value against MXML_EDITOR_VIEW_DESIGN to decide
	 * whether to open on the design page.
	 */
	private static final String MXML_EDITOR_VIEW_CODE = Messages.getString("MXMLEditor.Code"); //$NON-NLS-1$

	// cached qualified name for editor view property
	private static final QualifiedName m_mxmlEditorViewProperty = new QualifiedName(
			MXMLPlugin.getDefault().getBundle().getSymbolicName(), PROP_MXML_EDITOR_VIEW);

	// cached qualified name for design view size property
	private static final QualifiedName m_mxmlDVViewSize = new QualifiedName(MXMLPlugin.getDefault()
			.getBundle().getSymbolicName(), PROP_MXML_DV_VIEW_SIZE);

	// SDK constants
	private static final int SDK4_VERSION_MAJOR = 4;
	/**
	 * Together with the other version constants these feed isSDKVersionSupoprted: major 4 passes
	 * with minor 5 or 6, and major 3 passes with minor 5 or 6, or with minor 4 when the SDK name
	 * contains SDK_NAME_ExtensionBuilder.
	 */
	private static final int SDK4_VERSION_MINOR2 = 5;
	private static final int SDK4_VERSION_MINOR1 = 6;
	private static final int SDK3_VERSION_MAJOR = 3;
	private static final int SDK3_VERSION_MINOR3 = 4;
	private static final int SDK3_VERSION_MINOR2 = 5;
	private static final int SDK3_VERSION_MINOR1 = 6;
	private static final String SDK_NAME_ExtensionBuilder = "Extension Builder";
	
	// overlaysItem
	private ToolItem m_overlaysItem;

	// all the dropdowns
	private StatesCombo m_statesCombo;
	/**
	 * The code toolbar's states dropdown, as opposed to m_statesCombo, which sits on the design
	 * toolbar and is built from the stateful model.
	 */
	private EditorStatesCombo m_EditorStatesCombo;
	private DesignViewSizeControl m_dvSizeCombo;
	private MagnificationCombo m_magnificationCombo;

	// other stuff
	private String m_dvViewSize = IMXMLConstants.emptyString;
	/**
	 * Both indexes stay at -1 until createCodeEditor and createDesignEditor assign 0 and 1, so
	 * comparisons against getActivePage made before then never match.
	 */
	private int m_codePageIndex = -1;
	private int m_designPageIndex = -1;
	
	/**
	 * Set and cleared by editorActivated and editorDeactivated; setFocusIfActive only moves focus
	 * while this is true, and the time is exposed through getActivatedTime.
	 */
	private boolean m_isCurrentlyActivePart = false;
	private long m_ActivatedTime = 0;

	/**
	 * Cached model; it is null until the first getModel call and again after forgetModel, and the
	 * next getModel reloads it.
	 */
	private MXMLDesignEditor m_designEditor;
	private ISelectionProvider m_selectionProvider;
	private IUndoManager m_undoManager;
	private IMXMLModel m_model;

	/**
	 * Listener references are kept so that dispose can detach them from their widgets.
	 */
	private SelectionListener m_overlaysSelectionListener;
	private ControlListener my_dvSizeListener;
	private ControlListener m_editorStatesListener;

	/**
	 * Only created for multi-platform projects in createDesignToolbar, so both stay null for every
	 * other project.
	 */
	private ConfigurationManager m_ConfigurationManager;
	private ConfigurationController m_ConfigurationController;
	
	/**
	 * When non-null, assetCompilationOver reads its toggle state into
	 * assetCompilationNotificationNeeded before closing it.
	 */
	private MessageDialogWithToggle assetCompilationInfoDialog = null ;
	
	private boolean assetCompilationNotificationNeeded = false ;
	
	/**
	 * While true, shiftToDesignEditor initializes and enters the design page even if an asset
	 * compilation is running; setInPendingList also swaps the design button image.
	 */
	private boolean isInPendingList = false ;
	 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Registering after super.init means project change callbacks can reach
		// projectDescriptionChanged; dispose removes the same registration.
		super.init(site, input);
		FlexProjectCore.getDefault().addProjectListener(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose()
	{
		// Each widget is disposed and its field nulled, so the null checks elsewhere treat the
		// editor as torn down and a second dispose does nothing for these fields.
		if (m_statesCombo != null)
		{
			m_statesCombo.dispose();
			m_statesCombo = null;
		}

		if(m_EditorStatesCombo != null)
		{
			m_EditorStatesCombo.dispose();
			m_EditorStatesCombo = null;
		}
		
		if (m_dvSizeCombo != null)
		{
			m_dvSizeCombo.dispose();
			m_dvSizeCombo = null;
		}
		
		if (m_magnificationCombo != null)
		{
			m_magnificationCombo.dispose();
			m_magnificationCombo = null;
		}

		// Detaches the inherited mode-change listener from the design editor, which exists only
		// once the design page has been created.
		if(m_designEditor != null)
			m_designEditor.removeListener(m_modeChangeListener);
		
		// The mode button bar is emptied before disposal; its field is not nulled here.
		if (m_ModeButtonBar != null)
		{
			m_ModeButtonBar.removeAll();
			m_ModeButtonBar.dispose();
		}

		if (m_ConfigurationController != null)
		{
			m_ConfigurationController.dispose();
			m_ConfigurationController = null;
		}

		if (m_ConfigurationManager != null)
		{
			m_ConfigurationManager.dispose();
			m_ConfigurationManager = null;
		}

		// The tool item can already be disposed together with its toolbar, so the listener is only
		// removed from a live item, while both fields are cleared either way.
		if (m_overlaysItem != null)
		{
			if (!m_overlaysItem.isDisposed())
			{
				m_overlaysItem.removeSelectionListener(m_overlaysSelectionListener);
				m_overlaysItem.dispose();
			}
			m_overlaysItem = null;
			m_overlaysSelectionListener = null;
		}

		// The project listener registered in init is removed before the superclass tears down the
		// pages.
		FlexProjectCore.getDefault().removeProjectListener(this);
		
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	protected AbstractModelAwareEditor createCodeEditor()
	{
		// The code page is always index 0; pageChange and the visibility helpers compare
		// getActivePage against this index.
		myCodeEditor = new MXMLCodeEditor(this);
		m_codePageIndex = 0;

		return myCodeEditor;
	}

	/**
	 * {@inheritDoc}
	 */
	protected DesignEditorPart createDesignEditor(IDesignModel inModel)
	{
		// The design page is index 1; the cast assumes the design model passed in is an MXML
		// model.
		m_designEditor = new MXMLDesignEditor(this, (IMXMLModel)inModel);
		m_designPageIndex = 1;
		return m_designEditor;
	}

	
	/**
	 * Fixed type key returned for every MXML editor instance.
	 */
	public String getEditorType(){
		return "mxml";//$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createPages()
	{
		// The superclass builds the pages first. After that the F1 help context is attached to the
		// page container, and the document text is scanned for legacy namespaces.
		super.createPages();
		// F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(),
				"com.adobe.flexbuilder.help.MXMLEditor"); //$NON-NLS-1$

		IFlexDocument currentActiveDocument = getCurrentActiveDocument();
		if (currentActiveDocument != null)
			checkForOldNamespace(currentActiveDocument.get());
	}

	/**
	 * Creates the switcher buttons.
	 */
	protected void installPageSwitchButtons(ButtonBar inButtonBar)
	{
		// Both branches register toggle buttons with the ids "code" and "design".
		// updatePageSwitcherDetailsToIndicateActiveCodeEditor and updateButtonEnabledImage look
		// buttons up by these ids.
		String codeToolTip = Messages.getString("MXMLEditor.CodeTooltip"); //$NON-NLS-1$
		String designToolTip = Messages.getString("MXMLEditor.DesignTooltip"); //$NON-NLS-1$

		// On macOS the _mac image variants are used; the tooltips are the same on every platform.
		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
		{
			inButtonBar.addToggleButton("code", //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_up_mac.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_down_mac.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_disabled_mac.png"), //$NON-NLS-1$
					codeToolTip);
			inButtonBar.addToggleButton("design", //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_up_mac.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_down_mac.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_disabled_mac.png"), //$NON-NLS-1$
					designToolTip);
		}
		else
		{
			inButtonBar.addToggleButton("code", //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_up.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_down.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_SourceMode_md_disabled.png"), //$NON-NLS-1$
					codeToolTip);
			inButtonBar.addToggleButton("design", //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_up.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_down.png"), //$NON-NLS-1$
					FlexImageDatabase.get("C_DesignMode_md_disabled.png"), //$NON-NLS-1$
					designToolTip);
		}
	}

	/**
	 * Creates the code toolbar, including the States dropdown.
	 */
	protected Control createCodeToolbar(Composite inContainer)
	{
		// outter most Composite to hold the buttons and controls
		Composite barContainer = new Composite(inContainer, SWT.NONE);

		// layout for the barContainer
		GridLayout containerLayout = new GridLayout();
		// A single-column grid with an 8-pixel side margin and no spacing, so the states dropdown,
		// if created, fills the bar.
		containerLayout.numColumns = 1;
		containerLayout.horizontalSpacing = 0;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 8;
		containerLayout.verticalSpacing = 0;
		barContainer.setLayout(containerLayout);

		try
		{
			// getModel can throw; the exception is logged and the empty container is still
			// returned, so the code page opens without a states dropdown.
			IMXMLModel model = getModel();
			if (model instanceof IStatefulMXMLModel)
			{
				m_EditorStatesCombo = new EditorStatesCombo(barContainer, getCodeEditor(),Messages.getString("MXMLEditor.ShowState"),Messages.getString("MXMLEditor.AllStates"), 8); //$NON-NLS-1$ //$NON-NLS-2$
				GridData stateItemData = new GridData(SWT.LEFT,
						GridData.CENTER, true, false);
				m_EditorStatesCombo.setLayoutData(stateItemData);
				// Resizing the dropdown re-runs showEditorStatesCombo, which hides it unless the
				// code page is active.
				m_editorStatesListener = new ControlListener()
				{
					public void controlResized(ControlEvent inEvent)
					{
						showEditorStatesCombo();
					}

					public void controlMoved(ControlEvent e) 
					{
						
					}
				};
				m_EditorStatesCombo.addControlListener(m_editorStatesListener);
			}

		}
		catch(Exception e)
		{
			MXMLPlugin.log("MXMLModel: Exception thrown while trying to get model", e); //$NON-NLS-1$
		}
		
		return barContainer;
	}

	
	/**
	 * Creates the overlays item.
	 */
	private void createOverlaysItem(ToolBar toolbar, Boolean inEnable)
	{
		// Assumes the action bar contributor's design contributor is a
		// DesignViewActionContributor; the expand-containers action is captured once for the
		// listener.
		DesignViewActionContributor dc = (DesignViewActionContributor)getContributor()
				.getDesignContributor();
		final IAction expandAction = dc.getModifyActions().getExpandContainersAction();

		m_overlaysItem = new ToolItem(toolbar, SWT.CHECK);
		m_overlaysItem.setImage(FlexImageDatabase.get("C_ContainerOverlays_md.png")); //$NON-NLS-1$
		m_overlaysItem.setToolTipText(Messages.getString("MXMLEditor.ShowOverlaysTip")); //$NON-NLS-1$
		
		// Each click on the check item runs the expand-containers action; setOverlaysShowing keeps
		// the check state in step when overlays change elsewhere.
		m_overlaysSelectionListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent inEvent)
			{
				expandAction.run();
			}
		};
		m_overlaysItem.addSelectionListener(m_overlaysSelectionListener);
		
		// The Flex 3 toolbar passes true and the standard toolbar passes false, so overlays are
		// only clickable on Flex 3 SDKs.
		if(!inEnable)
			m_overlaysItem.setEnabled(false);
	}

	/**
	 * Returns the state combo for the mxmleditor
	 */
	
	public EditorStatesCombo getEditorStatesCombo()
	{
		return m_EditorStatesCombo;
	}
	/**
	 * Creates the design view toolbar, which contains the size dropdown,
	 * button toggles and design specific controls.
	 */
	protected Control createDesignToolbar(Composite inContainer)
	{
		// outter most Composite to hold the buttons and controls
		Composite barContainer = new Composite(inContainer, SWT.NONE);

		// Chooses one of three toolbar layouts: multi-platform projects get device controls, a
		// major SDK version of 3 gets the Flex 3 layout, and every other SDK gets the standard
		// one.
		IActionScriptProject project = getASProject();
		if (MultiPlatformProjectCore.isMultiPlatformProject(project))
		{
			m_ConfigurationManager = new ConfigurationManager(project);
			m_ConfigurationController = new ConfigurationController(m_ConfigurationManager,
					m_designEditor);

			populateDVMultiPlatformToolbar(barContainer);
		}
		else
		{
			IFlexSDK flexSDK = getFlexSDK();
			// getFlexSDK falls back to the workspace default SDK, so a project without its own SDK
			// still selects a layout.
			if (flexSDK.getVersion().getMajor() == 3)
				populateDV3Toolbar(barContainer);
			else
				populateDVStandardToolbar(barContainer);
		}
		return barContainer;
	}

	/**
	 * Returns null when no document is active or the document has no workspace file, and callers
	 * such as isSDKVersionSupoprted treat null as supported.
	 */
	public IActionScriptProject getASProject()
	{
		IActionScriptProject project = null;
		IFlexDocument currentActiveDocument = getCurrentActiveDocument();
		if (currentActiveDocument != null)
		{
			IFile file = currentActiveDocument.getIFile();
			if (file != null)
			{
				project = ActionScriptCore.getProject(file);
			}
		}
		return project;
	}
	
	/**
	 * Uses the project's SDK when both the project and its SDK are set; otherwise returns the
	 * workspace default SDK from the Flex SDK preferences.
	 */
	protected IFlexSDK getFlexSDK()
	{
		IActionScriptProject project = getASProject();
		if (project != null)
		{
			IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
			if (sdk != null)
				return sdk;
		}

		return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
	}

	/**
	 * Creates the Flex 3 design toolbar, again, with the size dropdown,
	 * button toggles and design specific controls.
	 */
	private void populateDV3Toolbar(Composite inContainer)
	{
		// Five grid columns for the Flex 3 bar, which is the only layout that also holds the
		// design-view size dropdown.
		setUpDVToolbarGrid(inContainer, 5);

		// overlays button
		ToolBar toolBar = new ToolBar(inContainer, SWT.FLAT);
		createRefreshButton(toolBar);
		// Overlays start enabled here, unlike the standard toolbar.
		createOverlaysItem(toolBar, true);
		new ToolItem(toolBar, SWT.SEPARATOR);

		
		// States combo
		IMXMLModel model = getModelNoThrow();
		// getModelNoThrow returns null on failure, and null fails the instanceof check, so no
		// states combo is created.
		if (model instanceof IStatefulMXMLModel)
		{
			m_statesCombo = new StatesCombo((IStatefulMXMLModel)model, inContainer, 8, true);
			GridData stateItemData = new GridData(SWT.LEFT, GridData.CENTER, false, false);
			m_statesCombo.setLayoutData(stateItemData);
		}

		// Design view size combo
		try
		{
			// A failure to build the size control is logged and leaves m_dvSizeCombo null, which
			// activateInitialPage, refreshDVComboSize and showDVSizeDropDown all tolerate.
			m_dvSizeCombo = new DesignViewSizeControl(getModel(), m_designEditor, inContainer,
					SWT.NONE);
			GridData dvSizeItemData = new GridData(SWT.RIGHT, GridData.CENTER, true, false);
			// Resizing the size control re-runs showDVSizeDropDown, which hides it when the states
			// combo needs more width than it has.
			my_dvSizeListener = new ControlListener()
			{
				public void controlResized(ControlEvent inEvent)
				{
					showDVSizeDropDown();
				}

				public void controlMoved(ControlEvent e) {
					
				}
			};
			m_dvSizeCombo.addControlListener(my_dvSizeListener);
			m_dvSizeCombo.setLayoutData(dvSizeItemData);
		}
		catch (Exception e)
		{
			MXMLPlugin.log("MXMLModel: Exception thrown while doing something with dvSizeCombo", e); //$NON-NLS-1$
		}

		
		// Create the mode toggle buttons
		createModeBtns(inContainer, false);
		
		// magnification combo
		m_magnificationCombo = new MagnificationCombo(myDesignEditor, inContainer, 8, true,false);
		m_magnificationCombo.getCombo().setLayoutData(
				new GridData(SWT.RIGHT, GridData.CENTER, false, false));
	}

	/**
	 * Creates the standard design toolbar.
	 */
	private void populateDVStandardToolbar(Composite inContainer)
	{
		// Four columns for the standard bar, with no size dropdown.
		setUpDVToolbarGrid(inContainer, 4);

		// overlays button
		ToolBar toolBar = new ToolBar(inContainer, SWT.FLAT);
		createRefreshButton(toolBar);
		createOverlaysItem(toolBar, false);
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		
		// States combo
		IMXMLModel model = getModelNoThrow();
		if (model instanceof IStatefulMXMLModel)
		{
			m_statesCombo = new StatesCombo((IStatefulMXMLModel)model, inContainer, 8, true);
			GridData stateItemData = new GridData(SWT.LEFT, GridData.CENTER, false, false);
			m_statesCombo.setLayoutData(stateItemData);
		}
	
		// Create the mode toggle buttons
		createModeBtns(inContainer, true);

		// magnification combo
		m_magnificationCombo = new MagnificationCombo(myDesignEditor, inContainer, 8, true,false);
		m_magnificationCombo.getCombo().setLayoutData(
				new GridData(SWT.RIGHT, GridData.CENTER, false, false));
	
	}

	/**
	 * Creates the multiplatform design toolbar.
	 */
	private void populateDVMultiPlatformToolbar(Composite inContainer)
	{
		// A screen-size-adaptive model adds the orientation picker and its separator toolbar,
		// which is why the grid grows from 6 to 8 columns.
		boolean hasOrientation = ConfigurationManager.adaptsToScreenSize(getModelNoThrow());

		setUpDVToolbarGrid(inContainer, (hasOrientation ? 8 : 6));

		// refresh button
		ToolBar toolBar = new ToolBar(inContainer, SWT.FLAT);
		createRefreshButton(toolBar);
		new ToolItem(toolBar, SWT.SEPARATOR);
		// devices
		DeviceCombo device = new DeviceCombo(inContainer, 8, m_ConfigurationManager);
		GridData deviceGridData = new GridData(SWT.LEFT, GridData.CENTER, false, false);
		device.setLayoutData(deviceGridData);
		// Tags the widget with a "name" data value, in the same way as the configure-devices
		// button below.
		device.setData("name", "DeviceCombo"); //$NON-NLS-1$ //$NON-NLS-2$

		// device configuration
		toolBar = new ToolBar(inContainer, SWT.FLAT);
		createConfigureDevicesButton(toolBar);
		new ToolItem(toolBar, SWT.SEPARATOR);

		// orientation
		if (hasOrientation)
		{
			OrientationPicker orientation = new OrientationPicker(inContainer,
					m_ConfigurationManager);
			GridData orientationGridData = new GridData(SWT.LEFT, GridData.CENTER, false,
					false);
			orientation.getControl().setLayoutData(orientationGridData);
			toolBar = new ToolBar(inContainer, SWT.FLAT);
			new ToolItem(toolBar, SWT.SEPARATOR);
		}
		
		// States combo
		try
		{
			// getModel is called twice here; if it throws, the failure is logged and the bar is
			// built without a states combo.
			IMXMLModel model = getModel();
			if (model instanceof IStatefulMXMLModel)
			{
				m_statesCombo = new StatesCombo((IStatefulMXMLModel)getModel(), inContainer, 8, true);
				GridData stateItemData = new GridData(SWT.LEFT, GridData.CENTER, true,
						false);
				m_statesCombo.setLayoutData(stateItemData);
			}

		}
		catch(Exception e)
		{
			MXMLPlugin.log("MXMLModel: Exception thrown while trying to get model", e); //$NON-NLS-1$
		}

		// Create the mode toggle buttons
		createModeBtns(inContainer, true);

		// magnification combo
		m_magnificationCombo = new MagnificationCombo(myDesignEditor, inContainer, 8, true,false);
		m_magnificationCombo.getCombo().setLayoutData(
				new GridData(SWT.RIGHT, GridData.CENTER, false, false));
	}

	/**
	 * Helper method for setting up the toolbar grid layout.
	 */
	private void setUpDVToolbarGrid(Composite inContainer, int inNumColums)
	{
		// layout for the barContainer
		GridLayout containerLayout = new GridLayout();
		// The caller's column count has to match the number of controls it adds, or the grid wraps
		// controls onto a second row.
		containerLayout.numColumns = inNumColums;
		containerLayout.horizontalSpacing = 5;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 0;
		inContainer.setLayout(containerLayout);
	}

	private void createConfigureDevicesButton(final ToolBar inToolBar)
	{
		ToolItem configButton = new ToolItem(inToolBar, SWT.PUSH);
		configButton.setImage(FlexImageDatabase.get("C_ConfigureDevices.png")); //$NON-NLS-1$
		configButton.setToolTipText(Messages.getString("ConfigureDevices.Tooltip")); //$NON-NLS-1$
		configButton.setData("name", "EditDevices"); //$NON-NLS-1$ //$NON-NLS-2$

		configButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The preference dialog opens on this page id, and the id is also the only entry
				// in the dialog's page filter.
				String id = "com.adobe.flashbuilder.project.multiplatform.ui.devices.DevicePreferences"; //$NON-NLS-1$
				PreferencesUtil.createPreferenceDialogOn(inToolBar.getShell(), id,
						new String[]
						{ id }, null).open();
			}
		});
	}

	/**
	 * Chooses the opening page. A persistent property on the file wins over the plugin preference,
	 * and the design-view size is looked up the same way, before either value is applied and saved
	 * back.
	 */
	protected void activateInitialPage()
	{
		IEditorInput input = getEditorInput();
		String viewToActivate = null;

		if (input instanceof FileEditorInput)
		{
			IFile file = ((FileEditorInput)input).getFile();
			try
			{
				// Properties are only read from files that still exist, and a read failure is
				// logged so the editor still opens using the defaults.
				if (file.exists())
				{
					String property = file.getPersistentProperty(m_mxmlEditorViewProperty);
					if (property != null)
					{
						viewToActivate = property;
					}

					property = file.getPersistentProperty(m_mxmlDVViewSize);
					if (property != null)
					{
						m_dvViewSize = property;
					}
				}
			}
			catch (Exception e)
			{
				MXMLPlugin.log("Couldn't load editor view state", e); //$NON-NLS-1$
			}
		}

		if (viewToActivate == null)
		{ // We didn't find a last-used value on the file.
			viewToActivate = MXMLPlugin.getDefault().getPluginPreferences().getString(
					PREF_LAST_MXML_EDITOR_VIEW);
		}
		
		// Falls back to the workspace size when the file gave no size or an empty one.
		if ((m_dvViewSize == null) || (m_dvViewSize.equals(IMXMLConstants.emptyString)))
		{
			m_dvViewSize = MXMLPlugin.getDefault().getPluginPreferences().getString(
					PREF_LAST_DV_VIEW_SIZE);
		}

		// Only the Flex 3 toolbar creates the size control, so other layouts skip restoring the
		// size.
		if (m_dvSizeCombo != null)
		{
			m_dvSizeCombo.setDVComboSize(m_dvViewSize);
		}
		
		// Opens on the design page only when design view is globally enabled and the stored
		// descriptor equals the localized design label; in every other case the code page is shown
		// without activating the code editor.
		if (MXMLCoreEditor.designViewEnabled && viewToActivate.equals(MXML_EDITOR_VIEW_DESIGN))
		{
			activateDesignEditor();
		}
		else
		{
			activateCodeEditor(false);
		}

		// Persist the view state for this file and as the workspace default.
		saveEditorViewStateForFile();	
		saveLastEditorViewState();
	}

	/**
	 * Re-applies the stored size, reads back what the control actually selected, and returns that
	 * size's values. When there is no size control it returns null.
	 */
	public float[] refreshDVComboSize()
	{
		if (m_dvSizeCombo != null)
		{
			m_dvSizeCombo.setDVComboSize(m_dvViewSize);
			// get the current selected dv size
			m_dvViewSize = m_dvSizeCombo.getDVComboSize();
			return m_dvSizeCombo.getSizes(m_dvViewSize);
		}

		return null;
	}

	/**
	 * Get the contributor responsible for actions.
	 */
	
	public MXMLEditorContributor getContributor()
	{
		// Assumes the site's action bar contributor is an MXMLEditorContributor.
		return (MXMLEditorContributor)getEditorSite().getActionBarContributor();
	}
	

	/**
	 * This method gets called when switching views.
	 * 
	 * @param newPageIndex The index of the new view.
	 */
	@Override
	protected void pageChange(int newPageIndex)
	{
		super.pageChange(newPageIndex);

		// The quick outline action is enabled only while the code page is the new page.
		IAction action = getCodeEditor().getAction("com.adobe.flexbuilder.as.editor.quickoutline"); //$NON-NLS-1$
		if (action != null)
			action.setEnabled(newPageIndex == m_codePageIndex);

		// page_Code and page_Design come from the superclass; pageChange then runs the same
		// activation path as an explicit switch and saves the new page for the file and workspace.
		if (newPageIndex == page_Code)
			activateCodeEditor();
		else if (newPageIndex == page_Design)
			activateDesignEditor();
		
		// Remember the last state for the next time we open this file...
		saveEditorViewStateForFile();
		// ...and set this as the default in case we're opening something else
		saveLastEditorViewState();
	}

	private void saveLastEditorViewState()
	{	
		// Stores the current descriptor as the workspace default used by activateInitialPage for
		// files without their own property.
		MXMLPlugin.getDefault().getPluginPreferences().setValue(PREF_LAST_MXML_EDITOR_VIEW,
				getEditorViewDescriptor());
	}

	private void saveEditorViewStateForFile()
	{
		savePropertyForFile(m_mxmlEditorViewProperty, getEditorViewDescriptor());
	}
	
	/**
	 * Reads the current size from the control before storing it, so the field and the file
	 * property agree; nothing happens without a size control.
	 */
	public void saveViewSizeForFile() 
	{	
		if (m_dvSizeCombo != null)
		{
			m_dvViewSize = m_dvSizeCombo.getDVComboSize();
			savePropertyForFile(m_mxmlDVViewSize, m_dvViewSize);
		}
	}
	

	/**
	 * Writes nothing for editor inputs other than FileEditorInput or for files that no longer
	 * exist, and logs a failed write instead of throwing.
	 */
	public void savePropertyForFile(QualifiedName inPropertyKey,
			String inValue) 
	{		
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput)
		{
			IFile file = ((FileEditorInput)input).getFile();
			try
			{
				if (file.exists())
				{
					file.setPersistentProperty(inPropertyKey, inValue);
				}
			}
			catch (Exception e)
			{
				// Fine, we can't save the state, so the next file we open might not default to this one,
				// but that's okay.
				MXMLPlugin.log("MXMLEditor could not save persistent property "+inPropertyKey.getLocalName(), e); //$NON-NLS-1$
			}
		}
	}
	

	
	/**
	 * Returns null for editor inputs other than FileEditorInput, for missing files, for an unset
	 * property, and when the read fails, which is logged.
	 */
	public String getPropertyForFile(QualifiedName inPropertyKey) 
	{
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput)
		{
			IFile file = ((FileEditorInput)input).getFile();
			try
			{
				if(file.exists())
				{
					return file.getPersistentProperty(inPropertyKey);
				}
			}
			catch (Exception e) 
			{
				MXMLPlugin.log("MXMLEditor could not get persistent property "+inPropertyKey.getLocalName(), e); //$NON-NLS-1$
			}			
		}
		return null;
	}

	
	/**
	 * When the "mxmlFileOpeningOptions" preference is set, code is reported regardless of the
	 * active page, so files are remembered as opening in code.
	 */
	private String getEditorViewDescriptor()
	{
		IPreferenceStore iPrefStore = MXMLPlugin.getDefault().getPreferenceStore();
		if(iPrefStore.getBoolean("mxmlFileOpeningOptions")) //$NON-NLS-1$
			return MXML_EDITOR_VIEW_CODE;
		else
			return isDesignEditorActive() ? MXML_EDITOR_VIEW_DESIGN : MXML_EDITOR_VIEW_CODE;
	}

	/**
	 * This should be the only method used to set the active editor.
	 */
	@Override
	protected void setActivePage(int pageIndex)
	{
		// Skips the switch and the contributor update when the page is already active.
		if (pageIndex != getActivePage())
		{
			// of type MultiPageEditorPart
			super.setActivePage(pageIndex);
			updateActionBarContributor(pageIndex);
		}
	}

	/**
	 * Updates the action bar contributor to match the given active page index.
	 */
	private void updateActionBarContributor(int pageIndex)
	{
		// The instanceof test also rejects null, so the explicit null check adds no extra case.
		IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
		if (contributor != null && contributor instanceof MultiPageEditorActionBarContributor)
		{
			((MultiPageEditorActionBarContributor)contributor).setActiveEditor(getEditor(pageIndex));			
		}

	}
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter)
	{
		// A new outliner is created on every request for an outline page.
		if (adapter.equals(IContentOutlinePage.class))
		{
			return new MXMLOutliner(this);
		}
		else if (adapter.equals(IMXMLModel.class))
		{
			// A model load failure is printed and reported as no adapter, rather than thrown to
			// the caller.
			try
			{
				return getModel();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else if (adapter.equals(IContextProvider.class))
		{
			return new ActionScriptHelpProvider(this);
		} 
		else if (adapter.equals(ITextEditor.class))
		{
			// When the code editor is missing, the lookup falls through to the superclass adapter.
			MXMLCodeEditor editor = getCodeEditor();
			if (editor != null)
			{
				return editor;
			}
		}
		else if (adapter.equals(IUndoContext.class))
		{
			// Wraps the code editor's undo manager in a new undo context on every call, so callers
			// compare contexts by the wrapped object.
			return new ObjectUndoContext(getUndoManager());
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Sets the current editor mode to "code".
	 */
	@Override
	public void activateCodeEditor()
	{
		// The public switch also activates the code editor, while activateInitialPage uses the
		// private variant with false.
		activateCodeEditor(true);
	}
	
	/**
	 * Sets the current editor mode to "code".
	 */
	private void activateCodeEditor(boolean activate)
	{
		// Superclass switch first, then focus if this editor is the active part, then optional
		// code editor activation, and finally the states dropdown visibility check.
		super.activateCodeEditor();

		setFocusIfActive();
		
		if (activate)
		{
			MXMLCodeEditor codeEditor = getCodeEditor();
			if (codeEditor != null)
			{
				codeEditor.activate();
			}
		}
			
		showEditorStatesCombo();
	}
	
	
	/**
	 * Sets the current editor mode to "design".
	 */
	
	@Override
	public void activateDesignEditor()
	{
		// Unsupported SDKs get an information dialog instead of a switch.
		if(isSDKVersionSupoprted())
			activateDesignEditor(false);
		else
			showUnsupportedSDKMessage();
	}
	
	
	/**
	 * When the superclass did not make the design page active, the method returns before changing
	 * focus or the size dropdown.
	 */
	private void activateDesignEditor(boolean deactivateCodeEditor)
	{
		super.activateDesignEditor();
		
		if(!isDesignEditorActive())	
			return;
		
		setFocusIfActive();
		if (deactivateCodeEditor)
		{
			MXMLCodeEditor codeEditor = getCodeEditor();
			if (codeEditor != null)
			{
				codeEditor.deactivate();
			}
		}
		
		// The size dropdown is re-evaluated because its visibility depends on the active page.
		showDVSizeDropDown();
	}

	protected String getDesignEditorContext()
	{
		return "com.adobe.flexbuilder.mxml.editor.flexEditorScope.design.mxml"; //$NON-NLS-1$
	}

	protected String getCodeEditorContext()
	{
		return "com.adobe.flexide.as.core.flexEditorScope.actionscript"; //$NON-NLS-1$
	}

	/**
	 * Prevents page switches from taking focus while another workbench part is active.
	 */
	private void setFocusIfActive()
	{
		if (m_isCurrentlyActivePart)
			setFocus();
	}

	/**
	 * Gets the design editor.
	 */
	public MXMLDesignEditor getDesignEditor()
	{
		return m_designEditor;
	}

	/**
	 * Gets the code editor.
	 */
	public MXMLCodeEditor getCodeEditor()
	{
		return (MXMLCodeEditor)myCodeEditor;
	}

	/**
	 * Gets the current model, loading it first if needed.
	 */
	public IMXMLModel getModel() throws ModelEditException
	{
		// Lazy load; when no document is active, updateModel leaves the field null and null is
		// returned.
		if (m_model == null)
			updateModel();

		return m_model;
	}

	/**
	 * Same lookup as getModel, but failures are logged and turned into null.
	 */
	public IMXMLModel getModelNoThrow()
	{
		try
		{
			return getModel();
		}
		catch (Exception e)
		{
			MXMLPlugin.log("MXMLModel: Exception thrown while trying to get model", e); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Clears the model.
	 */
	public void forgetModel()
	{
		m_model = null;
	}

	/**
	 * Updates the model that is associated with this editor.
	 */
	private void updateModel() throws ModelEditException
	{
		// no document is open
		if (getCurrentActiveDocument() == null)
			return;

		// Assumes the active document is an MXMLDocument and uses its stateful model.
		m_model = ((MXMLDocument)getCurrentActiveDocument()).getStatefulModel();
		if (m_model != null)
		{
			// A fresh feedback callback is registered each time the model is loaded.
			m_model.registerUserFeedbackCallback(new MyUserFeedbackCallback());

			// The design model environment shares the code editor's selection provider and undo
			// manager, so design-page edits land in the code editor's undo history.
			MXMLCodeEditor codeEditor = (MXMLCodeEditor)getEditor(m_codePageIndex);
			m_selectionProvider = getEditor(m_codePageIndex).getSite().getSelectionProvider();
			m_undoManager = codeEditor.getUndoManager();
			DesignModelPlugin.getDefault().setModelEnvironment(m_model, m_selectionProvider,
					m_undoManager, new DesignModelPlugin.EditEnabler()
					{
						public boolean enableEditing()
						{
							// The enabler asks the code editor at call time, so editing permission
							// follows the code editor's current state.
							return ((MXMLCodeEditor)getEditor(m_codePageIndex)).enableEditing();
						}
					});
		}
	}

	/**
	 * Returns the non-stateful model.
	 * 
	 * @return The Non-Stateful mxml model.
	 * @throws Exception
	 */
	public IMXMLModel getNonStatefulMXMLModel() throws Exception
	{
		// Unwraps the base model of a stateful model; any other model is returned unchanged.
		IMXMLModel model = getModel();
		if (model instanceof IStatefulMXMLModel)
			return ((IStatefulMXMLModel)model).getBaseModel();
		else
			return model;
	}

	/**
	 * Shows the location of the specified marker in this editor.
	 */
	public void gotoMarker(IMarker marker)
	{
		// Switches to the code page first, because markers are positioned in the text editor.
		activateCodeEditor();
		IDE.gotoMarker(getCodeEditor(), marker);
	}

	/**
	 * Callback when the editor is activated.
	 */
	protected void editorActivated()
	{
		// Records activation and time, then saves the current page as the workspace default,
		// before design mode is checked.
		m_isCurrentlyActivePart = true;
		m_ActivatedTime = System.currentTimeMillis();
		setFocusIfActive();

		// Save the current editor view (code vs. design) as the default for files
		// opened later without last-used information.
		saveLastEditorViewState();

		// With design mode on, the page switcher is enabled and either the design view is prepared
		// or the button is marked as unsupported.
		if (isDesignModeEnabled())
		{
			enablePageSwitcher();			
			

			if (isSDKVersionSupoprted())
		{
				initializeDesignViewFromCodeView();
			}
			else
			{
				handleNonSupportedSDK();
			}
		}
		else
		{
			// Only switch to code editor if current page is the design editor
			if (getActivePage() == m_designPageIndex)
					activateCodeEditor();

			// Design mode is off, so release the design view's player.
			if (m_designEditor != null)
				m_designEditor.disposePlayer();

			disablePageSwitcher();
		}

		// Runs on every activation so the design-mode problems view follows the active page and
		// the preference.
		showOrHideDesignModeProblemsView();
	}


	protected void editorClosed()
	{
		if (m_designEditor != null)
			m_designEditor.editorClosing();	
	}
	
	
	/**
	 * Callback when the editor is deactivated.
	 */
	protected void editorDeactivated()
	{
		m_isCurrentlyActivePart = false;
	}

	public boolean isEditorActive()
	{
		return m_isCurrentlyActivePart;
	}

	protected void editorHidden()
	{
		if (m_designEditor != null)
			m_designEditor.editorHidden();
	}
	
	protected void editorVisible()
	{
		if (m_designEditor != null)
			m_designEditor.editorVisible();
	}

	/**
	 * Creates the IEditorSite for the editors.
	 */
	@Override
	protected IEditorSite createSite(IEditorPart editor)
	{
		// The code editor gets its own site type; every other nested editor uses the superclass
		// site.
		if (editor instanceof MXMLCodeEditor)
			return new MXMLCodeEditorSite(this, editor);
		else
			return super.createSite(editor);
	}

	/**
	 * Gets the specified action. Checks both the code and design editors.
	 */
	public IAction getAction(String actionId)
	{
		// Searches the code editor first and only then the design editor, so an id defined by both
		// resolves to the code editor's action. Without a code editor it returns null.
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor == null)
			return null;

		IAction action = getCodeEditor().getAction(actionId);
		if (action != null)
			return action;

		// The design editor is created only when the design page is first shown.
		MXMLDesignEditor designEditor = getDesignEditor();
		if (designEditor == null)
			return null;
		action = designEditor.getAction(actionId);
		if (action != null)
			return action;

		return null;
	}

	/**
	 * Provides user feedback for various actions.
	 */
	private static class MyUserFeedbackCallback implements UserFeedbackCallback
	{
		/**
		 * Shows one dialog per paste that renamed ids: nothing for an empty map, a single-id
		 * message for one entry, otherwise a list message.
		 */
		public void newIDsCreatedDuringPaste(Map<String, String> oldToNewIDs)
		{
			if (oldToNewIDs.isEmpty())
				return;

			String message;
			if (oldToNewIDs.size() != 1)
			{
				// For {a→a1, b→b1}, each entry is formatted with the per-item template, prefixed
				// with four spaces, and the combined text fills the many-ids message, in map
				// iteration order.
				StringBuffer itemList = new StringBuffer(""); //$NON-NLS-1$
				String itemTemplate = com.adobe.flexbuilder.mxml.editor.design.Messages
						.getString("DesignModel.NewIDCreatedDuringPaste"); //$NON-NLS-1$
				Iterator<Map.Entry<String, String>> iter = oldToNewIDs.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry<String, String> entry = iter.next();
					itemList.append("    "); //$NON-NLS-1$
					itemList.append(MessageFormat.format(itemTemplate, entry.getKey(), entry
							.getValue()));
				}
				message = MessageFormat.format(com.adobe.flexbuilder.mxml.editor.design.Messages
						.getString("DesignModel.ManyNewIDsCreatedDuringPaste"), itemList); //$NON-NLS-1$
			}
			else
			{
				message = MessageFormat
						.format(
								com.adobe.flexbuilder.mxml.editor.design.Messages
										.getString("DesignModel.OneNewIDCreatedDuringPaste"), //$NON-NLS-1$
								oldToNewIDs.keySet().iterator().next(), oldToNewIDs.values()
										.iterator().next());
			}

			// The dialog is parented to the active workbench window's shell.
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getShell();

			MessageDialog.openInformation(shell, null, message);
		}
	}

	/**
	 * Simple feature to scan the document when it is opened for the offending
	 * namespaces. and warn the user that it is time to get with the program
	 */
	private static void checkForOldNamespace(String text)
	{
		// Matches either legacy namespace string anywhere in the text and shows at most one dialog
		// per call.
		if (text.indexOf("http://www.macromedia.com/2003/mxml") >= 0 //$NON-NLS-1$
				|| text.indexOf("http://www.macromedia.com/2005/mxml") >= 0) //$NON-NLS-1$
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getShell();
			MessageDialog.openInformation(shell, null, Messages
					.getString("MXMLEditor.OldNamespaceInDocument")); //$NON-NLS-1$
		}
	}

	/**
	 * Turns the overlays mode on or off.
	 */
	public void setOverlaysShowing(boolean inShowing)
	{
		// Ignores calls before the overlays item exists or after it is disposed, which is the case
		// on toolbars that do not create it.
		if (m_overlaysItem == null || m_overlaysItem.isDisposed())
			return;

			m_overlaysItem.setSelection(inShowing);
	}


	public IPreferenceStore getEditorPreferenceStore()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor != null)
		{
			// Switches to the code editor before handing out its preference store.
			activateCodeEditor();
			return codeEditor.getEditorPreferenceStore();
		}

		return null;
	}

	public INavigationLocation createEmptyNavigationLocation()
	{
		// The navigation methods below delegate to the code editor and return null when there is
		// none.
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor != null)
		{
			return codeEditor.createEmptyNavigationLocation();
		}
		return null;
	}

	public INavigationLocation createNavigationLocation()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor != null)
		{
			return codeEditor.createNavigationLocation();
		}
		return null;
	}

	public ITextEditor getTextEditor()
	{
		return getCodeEditor();
	}

	public boolean isTextEditorActive()
	{
		return !isDesignEditorActive();
	}

	/**
	 * Same as getModel, but a failure is printed and null is returned.
	 */
	public IMXMLModel getStatefulMXMLModel()
	{
		try
		{
			return getModel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ISourceViewer getISourceViewer()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		// These accessors all delegate to the code editor and return null without one.
		return codeEditor != null ? codeEditor.getISourceViewer() : null;
	}

	public IDesignModel getDesignModel() throws Exception
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		return codeEditor != null ? codeEditor.getDesignModel() : null;
	}

	public ISelectionProvider getSelectionProvider()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		return codeEditor != null ? codeEditor.getSelectionProvider() : null;
	}

	public IUndoManager getUndoManager()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		return codeEditor != null ? codeEditor.getUndoManager() : null;
	}

	/**
	 * @SideEffect : makes the DropDown list Visible as well
	 */
	
	private void showDVSizeDropDown()
	{
	  // Does nothing unless both the size control and the states combo exist, which only happens
	  // on the Flex 3 toolbar.
	  if((m_dvSizeCombo!=null) && (m_statesCombo!=null))
	  {
	   Point naturalSize = m_statesCombo.computeSize(-1, -1);
	   Rectangle clientArea = m_dvSizeCombo.getClientArea();
		
	   int pageIndex = getActivePage();
	   // If the states combo's natural width of 180 exceeds the size control's client width of
	   // 150, the size control is hidden whatever page is active.
	   if(naturalSize.x>clientArea.width)
	   {		
		m_dvSizeCombo.setVisible(false);
	   }
	   else
	   {
		boolean flexVersion3 =false;
		// the size dropdown is only shown in design mode for Flex 3 SDKs
		if(getFlexSDKVersion()!=null)
		{
			// With enough room, the control is visible only on the design page with an SDK of
			// major version 3 or lower; an unknown SDK version keeps it hidden.
			flexVersion3 = getFlexSDKVersion().getMajor() <= 3;
	}
		m_dvSizeCombo.setVisible((pageIndex == m_designPageIndex) && flexVersion3);
	   	}
	  }
	}
	
	/**
	 * @SideEffect : makes the Editor States Drop Down  Visible if applicable
	 */
	private void showEditorStatesCombo()
	{
		if(m_EditorStatesCombo != null)
		{
			int pageIndex = getActivePage();
			// Hidden on any page other than code; on the code page the dropdown decides for itself
			// through checkVisibility.
			if(pageIndex!= m_codePageIndex)
			{
				m_EditorStatesCombo.setVisible(false);
			}
			else
			{
				m_EditorStatesCombo.checkVisibility();
			}
		}
	}
	
	
	/*
	 * This initalization will occur on the following scenarios
	 * 
	 * 1. Design Mode enabled in Preferences
	 * 2. Design Mode toggle button enabled
	 * 
	 * This will not occur if the Code View is toggled
	 * This is strictly to handle the code to design rendering issues
	 */
	
	
	private void initializeDesignViewFromCodeView()
	{
		// Only acts when the design editor exists and the code page is showing, and it defers the
		// work with asyncExec so it runs after the current UI event.
		if (m_designEditor != null && getActivePage() == m_codePageIndex)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					m_designEditor.initializeDesignViewFromCodeView();
				}
			};
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display != null)
				display.asyncExec(r);
		}
	}

	
	/**
	 * Syncs only for multi-platform projects, the only ones with a configuration controller.
	 */
	public void syncRootItemSize()
	{
		if (m_ConfigurationController != null)
			m_ConfigurationController.syncConfiguration();
	}

	public ConfigurationManager getConfigurationManager()
	{
		return m_ConfigurationManager;
	}	
	
	@Override
	public void disbleDesignMode()
	{
		// Leaves the design page only if a design editor was ever created, then disables the
		// switcher in all cases.
		if (m_designEditor != null)// design view has been created and might be designMode
		{
			activateCodeEditor();
		}
		// Disable code view design toggle button
		disablePageSwitcher();
	}

	@Override
	public void enableDesignMode()
	{

		// The switcher is enabled even for unsupported SDKs, which then only get the
		// incompatible-SDK button image.
		enablePageSwitcher();

		if(!isSDKVersionSupoprted())
		{
			handleNonSupportedSDK();
			return;
		}
		
		// try to create the design view
		if (m_designEditor == null)
		{
			try
			{
				// A failure to build the design editor is logged and leaves m_designEditor null,
				// so the later initialization step does nothing.
				createDesignEditor(getCodeEditor().getDesignModel());
			}
			catch (Exception e)
			{
				MXMLPlugin.log("MXMLModel: Exception thrown while enable Design View", e); //$NON-NLS-1$
			}
		}

		initializeDesignViewFromCodeView();
	}

	public boolean isDesignModeEnabled()
	{
		IPreferenceStore prefStore = FlexBuilderEditorCore.getDefault().getPreferenceStore();
		return prefStore.getBoolean("enableDV"); //$NON-NLS-1$
	}

	@Override
	protected void shiftToDesignEditor()
	{
			// A pending editor is initialized and switched immediately; a running compilation
			// refuses the switch and resets the toggle buttons to code.
			if(isAssetCompilationInProgress() || isInPendingList)
			{
				if(isInPendingList)
				{
					m_designEditor.initializeDesignViewFromCodeView();
					super.shiftToDesignEditor();	
				}
				else
				{
					updatePageSwitcherDetailsToIndicateActiveCodeEditor() ;			
				}
			}
			else
			{
				// With no compilation pending, the switch depends only on SDK support; a refusal
				// also resets the toggles and shows the SDK dialog.
				if(isSDKVersionSupoprted())
				{
					super.shiftToDesignEditor();
				}
				else
				{
					updatePageSwitcherDetailsToIndicateActiveCodeEditor() ;
					showUnsupportedSDKMessage();
				}
			}
	}

	/**
	 * The design editor is made on the first switch to design: before that no assets compile.
	 */
	private boolean isAssetCompilationInProgress()
	{
		return m_designEditor != null && m_designEditor.isAssetCompilationInProgress() ;
	}

	private void updatePageSwitcherDetailsToIndicateActiveCodeEditor()
	{
		if(myPageSwitcher != null)
		{
			// Re-selects the code toggle so the buttons match the page that actually stays active
			// after a refused switch.
			myPageSwitcher.setButtonSelected("code", true); //$NON-NLS-1$
			myPageSwitcher.setButtonSelected("design", false); //$NON-NLS-1$
		}
	}

	public void assetCompilationStarted()
	{
		changeDesignModeButtonEnabledImageToIndicateBusyStatus();
	}

	/**
	 * Closes any open information dialog and keeps its toggle state, restores the normal design
	 * button image, and shows the completion dialog if it was requested.
	 */
	public void assetCompilationOver(boolean result)
	{
		if(assetCompilationInfoDialog != null)
		{
			assetCompilationNotificationNeeded = assetCompilationInfoDialog.getToggleState();
			assetCompilationInfoDialog.close();
			assetCompilationInfoDialog = null;
		}
		if(myPageSwitcher != null)
		{
			resetDesignModeButtonEnabledImage();
		}
		
		if(assetCompilationNotificationNeeded)
		{
			assetCompilationNotificationNeeded = false;
			// myDesignEditor is the superclass's reference; the project-relative path is prepended
			// only when it is non-blank.
			String fileName = myDesignEditor
					.getEditorFileRelativePathWithProjectName();
	
			String titleString = Messages.getString(
					"MXMLEditor.PreLoading.Title"); //$NON-NLS-1$
	
			String messageString = Messages.getString(
					"MXMLEditor.PreLoading.CompletionMessage"); //$NON-NLS-1$
			
			if(fileName != null && fileName.trim().length() != 0)
			{
				messageString = fileName + "\n \n" + messageString; //$NON-NLS-1$
			}
				
			// The dialog is parented to the current display's active shell, so this is expected to
			// run on the UI thread.
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), titleString,
					messageString);
		}
	}
	
	private void changeDesignModeButtonEnabledImageToIndicateNoSupportedSDK()
	{
		String busyToolTipString = Messages.getString("MXMLEditor.DesignNonSupportedSDK");
		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
		{
			updateButtonEnabledImage("design", "C_DesignMode_incompatible_sdk_mac.png",busyToolTipString); //$NON-NLS-1$
		}
		else
		{
			updateButtonEnabledImage("design", "C_DesignMode_incompatible_sdk.png",busyToolTipString) ; //$NON-NLS-1$
		}
		
	}

	private void changeDesignModeButtonEnabledImageToIndicateBusyStatus()
	{
		String busyToolTipString = Messages.getString("MXMLEditor.DesignBusyTooltip");
		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
		{
			updateButtonEnabledImage("design", "C_DesignMode_md_busy_mac.png",busyToolTipString); //$NON-NLS-1$
		}
		else
		{
			updateButtonEnabledImage("design", "C_DesignMode_md_busy.png",busyToolTipString) ; //$NON-NLS-1$
		}
		
	}

	private void changeDesignModeButtonEnabledImageToIndicateNotStartedStatus()
	{
		String notYetStartedToolTipString = Messages.getString("MXMLEditor.DesignNotStartedTooltip");
		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
		{
			updateButtonEnabledImage("design", "C_DesignMode_md_queue_mac.png",notYetStartedToolTipString); //$NON-NLS-1$
		}
		else
		{
			updateButtonEnabledImage("design", "C_DesignMode_md_queue_mac.png",notYetStartedToolTipString) ; //$NON-NLS-1$
		}
		
	}
	
	
	private void updateButtonEnabledImage(String buttonId, String ImageName,String toolTipString)
	{
		// Silently does nothing when the id, image name, switcher, button map, button or image is
		// missing.
		if((ImageName == null) || (myPageSwitcher == null) || (buttonId == null))
			return ;
		Map<String, IconButton> iconButtons = myPageSwitcher.getIconButtons();
		if(iconButtons != null)
		{
			IconButton requriedButton = iconButtons.get(buttonId);
			if(requriedButton != null)
			{
				Image requiredImage = FlexImageDatabase.get(ImageName);
				if(requiredImage != null)
				{
					requriedButton.setEnabledDisplayImage(requiredImage,toolTipString);
				}
			}
		}
	}
	
	/**
	 * Restores the design button's default image and tooltip, undoing any busy, queued or
	 * incompatible-SDK image.
	 */
	public void resetDesignModeButtonEnabledImage()
	{
		if(myPageSwitcher == null)
			return ;

		String buttonId = "design"; //$NON-NLS-1$
		
		Map<String, IconButton> iconButtons = myPageSwitcher.getIconButtons();
		if(iconButtons != null)
		{
			IconButton requriedButton = iconButtons.get(buttonId);
			if(requriedButton != null)
			{
				requriedButton.resetEnabledDisplayImageAndToolTip();
			}
		}

	}

	public boolean isInPendingList()
	{
		return isInPendingList;
	}

	/**
	 * true shows the queued image and false restores the default one, so the button mirrors the
	 * flag.
	 */
	public void setInPendingList(boolean isInPendingList)
	{
		this.isInPendingList = isInPendingList;
		if(this.isInPendingList)
		{
			changeDesignModeButtonEnabledImageToIndicateNotStartedStatus() ;
		}
		else
		{
			resetDesignModeButtonEnabledImage();
		}
	}

	
	public long getActivatedTime()
	{
		return m_ActivatedTime ;
	}

	/**
	 * MXML documents have a design mode; whether the user may switch to it now is decided by
	 * canShiftToDesignView.
	 */
	@Override
	public boolean isDesignModeAvailable()
	{
		return true;
	}

	/**
	 * isDesignModeAvailable is always true here, so the answer rests on the enableDV preference
	 * and whether an asset compilation is running.
	 */
	public boolean canShiftToDesignView()
	{
		if((!isDesignModeAvailable()) || (!isDesignModeEnabled()) || isAssetCompilationInProgress())
		{
			return false ;
		}
		
		return true ;
	}
	
	public void showLoadingErrorDetailsInDV()
	{
		// Both methods use the superclass's design editor reference directly.
		myDesignEditor.showLoadingErrorDetailsInDV();
	}

	public void showDesignModeProblemsView()
	{
		myDesignEditor.showDesignModeProblemsView();
	}

	public void hideDesignModeProblemsView()
	{
		IDesignModeErrorHandler errorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(errorHandler != null)
		{
			errorHandler.hideDesignModeProbelmView();
		}
	}
	
	private void showOrHideDesignModeProblemsView()
	{
		// On the design page the problems view is shown; otherwise it is hidden, either fully when
		// design mode is off or only when not yet initialized.
		IDesignModeErrorHandler errorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(errorHandler != null)
		{
			if(getActiveEditor() == myDesignEditor)
				myDesignEditor.showDesignModeProblemsView();
			else 
			{
				if(isDesignModeEnabled())
				{
					errorHandler.hideDesignModeProbelmViewInCodeEditorIfNotInitialized();
				}
				else
				errorHandler.hideDesignModeProbelmView();
			}
		}
	}
	
	public void showUnsupportedSDKMessage()
	{
		// Shows the dialog on the active workbench window's shell.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String title = Messages.getString("MXMLEditor.DesignNonSupportedSDK.MessageTitle");
		String message = Messages.getString("MXMLEditor.DesignNonSupportedSDK.MessageContent");
		MessageDialog.openInformation(window.getShell(), title, message);
	}
	
	
	public boolean isSDKVersionSupoprted()
	{
		boolean supported = true;
		// A missing project counts as supported.
		IActionScriptProject project = getASProject();
		if (project != null)
		{
			supported = isSDKVersionSupoprted(project.getProjectSettings());
		}
		return supported;
	}
	
	public boolean isSDKVersionSupoprted(IActionScriptProjectSettings settings)
	{
		// Null settings or a null SDK count as supported. For example, 4.5 and 4.6 pass, 4.1
		// fails, 3.5 and 3.6 pass, 3.3 fails, and any other major version fails.
		boolean supported = true;
		 if(settings != null)
		 {
			 IFlexSDK sdk = settings.getFlexSDK();
			 if(sdk != null)
			 {	
				 Version sdkVersion	= sdk.getVersion();	 
				 int majorVersion	= sdkVersion.getMajor();
				 int minorVersion	= sdkVersion.getMinor();
				 if(majorVersion == SDK4_VERSION_MAJOR )
				 {
					 if(minorVersion == SDK4_VERSION_MINOR2  || minorVersion == SDK4_VERSION_MINOR1 )
					 {
						 supported = true;
					 }
					 else
					 {
						 supported = false;
					 }
					 
				 }
				 else if(majorVersion == SDK3_VERSION_MAJOR)
				 {
					 if(minorVersion == SDK3_VERSION_MINOR1 || minorVersion == SDK3_VERSION_MINOR2)
					 {
						 supported = true;
					 }
					 else
					 {
						 supported = false;
					 }
					 
					  // This runs after the if/else above, so a 3.4 SDK first set to false becomes
					  // supported when its name contains SDK_NAME_ExtensionBuilder.
					  if(minorVersion == SDK3_VERSION_MINOR3)
					 {
						String name = sdk.getName();
						if(name != null && name.contains(SDK_NAME_ExtensionBuilder))
						{
							 supported = true;	
						}
					 }
				 }
				 else
				 {
					 supported = false ;
				 }
			 } 
		 }
		 
		 return supported;
	}
	
	private void handleNonSupportedSDK()
	{
		changeDesignModeButtonEnabledImageToIndicateNoSupportedSDK();
	}

	
	public void projectDescriptionChanged(final IActionScriptProject actionScriptProject,
			final IActionScriptProjectSettings oldSettings)
	{
		// Defers the check to the UI thread; setSystem(true) keeps the job out of the progress
		// views.
		UIJob job = new UIJob(Messages.getString("MXMLEditor.Design")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				checkProjectSettings(actionScriptProject,oldSettings);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();	
	}

	private void checkProjectSettings(IActionScriptProject actionScriptProject,	IActionScriptProjectSettings oldSettings)
	{
		// A move from unsupported to supported settings restores the button and prepares the
		// design view, while any unsupported result marks the button again.
		if(!isSDKVersionSupoprted(oldSettings) && isSDKVersionSupoprted())
		{
			resetDesignModeButtonEnabledImage();
			initializeDesignViewFromCodeView();
		}
		else if(!isSDKVersionSupoprted())
		{
			handleNonSupportedSDK();
		}
	}

	private com.adobe.flexbuilder.editorcore.DVProblems myProblems;
	private ToolItem myRefreshItem;

	/**
	 * The problem markers the design view put on the edited file.
	 */
	public com.adobe.flexbuilder.editorcore.DVProblems getProblems()
	{
		// Created on first use and reused afterwards.
		if (myProblems == null)
			myProblems = com.adobe.flexbuilder.editorcore.DVProblems.create(this);
		return myProblems;
	}

	public void addProblem(String problem)
	{
		getProblems().add(problem);
	}

	/**
	 * Removes the problem markers the design view added.
	 */
	public void removeProblems()
	{
		getProblems().removeAll();
	}

	protected void createRefreshButton(ToolBar toolBar)
	{
		super.createRefreshButton(toolBar);
		// Assumes the superclass appended the refresh button as the toolbar's last item; the
		// enable and disable methods below skip a missing or disposed item.
		myRefreshItem = toolBar.getItem(toolBar.getItemCount() - 1);
	}

	public void disableRefreshAction()
	{
		if (myRefreshItem != null && !myRefreshItem.isDisposed())
			myRefreshItem.setEnabled(false);
	}

	public void enableRefreshAction()
	{
		if (myRefreshItem != null && !myRefreshItem.isDisposed())
			myRefreshItem.setEnabled(true);
	}
}
