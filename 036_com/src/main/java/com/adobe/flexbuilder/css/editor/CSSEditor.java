/*
 * A multi-page CSS editor that pairs a nested CSSCodeEditor with a design page and keeps the two
 * in step. Design view is offered only when the project's Flex SDK version is at least 3 and below
 * 4; otherwise createPages builds just the code page with a hidden tab strip and a label saying
 * design mode is unavailable. The SDK version is cached and refreshed when this editor, registered
 * as a project listener from construction until dispose, hears that its own project's settings
 * changed. The starting page is read from a per-file persistent property, then from a plugin-wide
 * preference, and each page change writes the current mode back to both. The design toolbar wires
 * refresh, style selection, new and delete style, mode buttons and magnification around the shared
 * StyleSample.
 */
package com.adobe.flexbuilder.css.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.css.editor.design.CSSDesignEditor;
import com.adobe.flexbuilder.css.editor.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.css.editor.ui.actions.NewStyleAction;
import com.adobe.flexbuilder.css.editor.ui.controls.StyleCombo;
import com.adobe.flexbuilder.css.editor.ui.outliner.CSSFBOutliner;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.ui.MagnificationCombo;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.framework.Version;

/**
 * An interesting side effect of the active relationship between AS and CSS
 * is that AS may need to do stuff when a CSS editor is involved.  So, the 
 * CSSEditor can implement the ActionScriptProjectListener interface.
 */
public class CSSEditor extends CodeAndDesignEditor
                       implements IActionScriptProjectListener
{
	/**
	 * Design page typed as CSSDesignEditor, set by createDesignEditor; the style buttons and
	 * design callbacks below do nothing while it is null.
	 */
	private CSSDesignEditor	   myCSSDesignEditor;
	/**
	 * Outline page, built lazily by getAdapter and reused until dispose drops the reference.
	 */
	private CSSFBOutliner m_cssOutliner;

	/**
	 * Style sample created under the code-model lock in createDesignEditor and handed to both the
	 * design editor and the style combo.
	 */
	private StyleSample myStyleSample;

	
	// cached flex version 
	private Version myFlexVersion;
	
	/**
	 * Read-only style selector in the design toolbar; stays null if the model could not be
	 * fetched.
	 */
	private StyleCombo myStyleCombo;	
	private MagnificationCombo m_magnificationCombo;

    // Key for storing persistent property
    private static final QualifiedName ourCSSEditorViewProperty =
        new QualifiedName(CSSEditorPlugin.getDefault().getBundle().getSymbolicName(),
                          "CSSEditorView");
    // Key for storing active view into preferences
    private static final String PREF_LAST_CSS_EDITOR_VIEW = "LastCSSEditorView";
    // Descriptors for CSS editor modes 
    private static final String CSS_MODE_CODE = Messages.getString("CSSEditor.Code");
    /**
     * Modes are persisted as these localized strings; getInitialMode treats only an exact match of
     * CSS_MODE_DESIGN as design, so any other stored text opens the code page.
     */
    private static final String CSS_MODE_DESIGN = Messages.getString("CSSEditor.Design");
    
	public CSSEditor()
    {
		super();

		// init types
		myFlexVersion = null;
		
		// listen for project changes
		FlexProjectCore.getDefault().addProjectListener(this);
	}

	protected AbstractModelAwareEditor createCodeEditor() {
	    // Passing this as the parent makes a close request from the code editor close this whole
	    // multi-page editor.
	    myCodeEditor = new CSSCodeEditor(this);
	    return myCodeEditor;
	}

	public CSSCodeEditor getCodeEditor() {
		return (CSSCodeEditor)myCodeEditor; 
	}

	/**
	* Create the design page
	*/
	protected DesignEditorPart createDesignEditor(IDesignModel inModel) {
	    // The assert only runs with assertions enabled; otherwise a non-CSS model fails at the
	    // cast in the CSSDesignEditor constructor call.
	    assert(inModel instanceof ICSSModel);
	    
	    setFlexVersion();
	    IProject flexProject;
	    // FB4 model code, need to sync the project code is in
	    synchronized (CMFactory.getLockObject()) {
	        // The project lookup and the StyleSample construction both happen while holding the
	        // code-model lock object.
	        flexProject = CMFactory.getManager().getProjectForDocument(getCurrentActiveDocument());
	        myStyleSample = new StyleSample(inModel, flexProject);
	    }
	    // Receives myFlexVersion as just refreshed by setFlexVersion at the top of this method.
	    myCSSDesignEditor = new CSSDesignEditor((ICSSModel) inModel, myFlexVersion, myStyleSample,this);
	    return myCSSDesignEditor;
	}
	
	public void setFlexVersion(){
	    // save the flex version
	    myFlexVersion = getFlexSDKVersion();
	}

    /**
     * Fetches the version only while the cache is null, so a cached value stays until
     * setFlexVersion replaces it; a null result is fetched again on every call.
     */
    private boolean sdkSupportsCSSDesignMode() {
        if (myFlexVersion == null)
            myFlexVersion = getFlexSDKVersion();

        // Half-open range check: for example 3.5 passes, while 4.0, anything below 3 and a null
        // version all return false.
        if (myFlexVersion != null )
            if (myFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0 &&
                myFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
                return true;
                
        return false;
    }

	public boolean isDesignModeAvailable() {
        // Both the inherited availability check and the SDK range must pass.
        if (super.isDesignModeAvailable()){
            if (sdkSupportsCSSDesignMode())
                return true;                
        }
        return false;
	}

	
	public String getEditorType() {
        return  "css";
    }

	protected void installPageSwitchButtons(ButtonBar inButtonBar) {
            String codeToolTip = Messages.getString("CSSEditor.CodeToolTip");
            String designToolTip = Messages.getString("CSSEditor.DesignToolTip");   
            // macOS gets its own image set; on every platform the buttons are then enabled or
            // disabled by SDK support.
            if (Platform.getOS().equals(Platform.OS_MACOSX)){
                inButtonBar.addToggleButton("code", FlexImageDatabase.get("C_SourceMode_md_up_mac.png"),
                        FlexImageDatabase.get("C_SourceMode_md_down_mac.png"), FlexImageDatabase
                                .get("C_SourceMode_md_disabled_mac.png"), codeToolTip);
                inButtonBar.addToggleButton("design", FlexImageDatabase.get("C_DesignMode_md_up_mac.png"),
                        FlexImageDatabase.get("C_DesignMode_md_down_mac.png"), FlexImageDatabase
                                .get("C_DesignMode_md_disabled_mac.png"), designToolTip);
            }else {
                inButtonBar.addToggleButton("code", FlexImageDatabase.get("C_SourceMode_md_up.png"),
                        FlexImageDatabase.get("C_SourceMode_md_down.png"), FlexImageDatabase
                                .get("C_SourceMode_md_disabled.png"), codeToolTip);
                inButtonBar.addToggleButton("design", FlexImageDatabase.get("C_DesignMode_md_up.png"),
                        FlexImageDatabase.get("C_DesignMode_md_down.png"), FlexImageDatabase
                                .get("C_DesignMode_md_disabled.png"), designToolTip);
            }
            setPageSwitcherEnablement(inButtonBar);
        }
	
	
    /**
     * Called when the sdk version may have changed and a
     * new sdk is available
     */
    public void setPageSwitcherEnablement () {
        // if page disable and SDK changed then all of a sudden SDK 3, so we need to
        // enable the page switcer and add the design editor 
        if (!myDesignModeAvailable && sdkSupportsCSSDesignMode()) {
            // Reaching this branch means the earlier code-only createPages ran, which builds no
            // page switcher; calling createPages again builds the full code and design pages now
            // that the SDK allows it.
            assert(myPageSwitcher == null);
            // just create pages, that should do the trick
            if (myPageSwitcher == null)
                createPages();
        } else if (myPageSwitcher != null){
            // otherwise just set the enabement
            setPageSwitcherEnablement(myPageSwitcher);
        }
    }
    
    /**
     * Based on the SDK, enable or disable the toggle button
     */
    public void setPageSwitcherEnablement(ButtonBar pageSwitcher) {
        // Besides greying out the switcher, an unsupported SDK forces the code page to be shown so
        // the user is not left on the design page.
        boolean supportsDV = sdkSupportsCSSDesignMode();
        pageSwitcher.setBarEnabled(supportsDV);
        if (!supportsDV)
           setActivePage(myCodePageIndex);
    }
    
	protected Control createCodeToolbar(Composite inContainer) {
		// don't create the toolbar if design view mode is available
		if (sdkSupportsCSSDesignMode())
			return null;

		// Single-column, zero-margin container whose only child is the explanatory label.
		Composite barContainer = new Composite(inContainer, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 1;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 0;
		barContainer.setLayout(containerLayout);

		Label designUnavailable = new Label(barContainer, SWT.LEFT);
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		layoutData.horizontalIndent = 12;
		designUnavailable.setLayoutData(layoutData);
		designUnavailable.setText(Messages.getString("CSSEditor.DesignModeNotAvailable"));

		return barContainer;
	}

    protected void createPages() {
        try {
            if (sdkSupportsCSSDesignMode())
                super.createPages(); // created by super class, editor will be created at this time
            else {
                // add the code editor
                assert (myCodeEditor == null);
                // Code-only path: a tab height of 0 hides the tab strip, because there is only one
                // page to show.
                CTabFolder folder = (CTabFolder) getContainer();
                folder.setTabHeight(0);

                myCodeEditor = createCodeEditor();
                myCodePageIndex = addPage(myCodeEditor, getEditorInput());
                // The code page must land at the index the base class expects for code
                // (page_Code).
                assert (myCodePageIndex == page_Code);

                updateTitle();
                // Records that design mode is off, which is what setPageSwitcherEnablement()
                // checks before rebuilding the pages.
                myDesignModeAvailable = false;
            }
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(),
                    "com.adobe.flexbuilder.help.CSSEditor");
        } catch (Exception x) {
            // The exception is logged, then rethrown as a RuntimeException carrying its message
            // text, so page creation fails instead of leaving a half-built editor.
            FlexBuilderEditorCore.log("Error creating pages for Code and Design editor", x);
            // temp hack instead of log it
            throw new RuntimeException(x.getMessage());
        }
    }

	
	protected Control createDesignToolbar(Composite inContainer) {
	    
	    Composite barContainer = new Composite(inContainer, SWT.NONE);
	    GridLayout containerLayout = new GridLayout();
	    // Six columns filled left to right in creation order: refresh toolbar, style label, style
	    // combo, new and delete toolbar, then the mode buttons and the magnification combo.
	    containerLayout.numColumns = 6;
	    containerLayout.horizontalSpacing = 5;
	    containerLayout.marginHeight = 0;
	    containerLayout.marginWidth = 0;
	    containerLayout.verticalSpacing = 0;
	    barContainer.setLayout(containerLayout);
	    GridData toolbarLayoutData = new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
        barContainer.setLayoutData(toolbarLayoutData);
	    
	    // refresh button
	    ToolBar buttonTools = new ToolBar(barContainer, SWT.FLAT);
	    GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        buttonTools.setLayoutData(layoutData);
	    createRefreshButton(buttonTools);
	    new ToolItem(buttonTools, SWT.SEPARATOR);
	    
	    // style label
	    Label styleComboLabel = new Label( barContainer, SWT.NONE);
	    styleComboLabel.setText(Messages.getString("CSSEditor.StyleLabel"));
	    GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
	    styleComboLabel.setLayoutData(labelData);
	    
	    // style combo
	    try
        {
            // The combo needs both the CSS model and the style sample; if getModel throws, the
            // failure is logged and the rest of the toolbar is still built.
            myStyleCombo = new StyleCombo( getModel(), myStyleSample, barContainer, SWT.READ_ONLY);
        }
        catch (ModelEditException e)
        {
            GlobalLog.log("CSSModel: Exception thrown while trying to get model", e);
        }
	    // new style button
	    ToolBar buttonTools2 = new ToolBar(barContainer, SWT.FLAT);
	    buttonTools2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	    createNewStyleButton(buttonTools2);
	    createDeleteStyleButton(buttonTools2);
	    new ToolItem(buttonTools2, SWT.SEPARATOR);
        
        // mode buttons
        createModeBtns(barContainer, true);
        // The magnification combo is bound to whatever myCSSDesignEditor holds when the toolbar is
        // built.
        m_magnificationCombo = new MagnificationCombo(myCSSDesignEditor, barContainer, SWT.READ_ONLY, false, false);
        m_magnificationCombo.getCombo().setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	    return barContainer;
	}

	private void createNewStyleButton(ToolBar inToolBar)
	{
	    ToolItem newStyleButton = new ToolItem( inToolBar, SWT.PUSH);
        newStyleButton.setImage(FlexImageDatabase.get("newStyle"));
        newStyleButton.setToolTipText(Messages.getString("CSSEditor.NewStyleToolTip"));
        
        newStyleButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // A new NewStyleAction is created and run on each click, and only while a design
                // editor exists.
                if (myCSSDesignEditor != null) {
                    NewStyleAction action = new NewStyleAction();
                    action.run();
                }
            }
        });
	}
	
	private void createDeleteStyleButton(ToolBar inToolBar)
	{
	    ToolItem newStyleButton = new ToolItem( inToolBar, SWT.PUSH);
        newStyleButton.setImage(FlexImageDatabase.get("deleteStyle"));
        newStyleButton.setToolTipText(Messages.getString("DeleteStyleAction.Name"));
        
        newStyleButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                if (myCSSDesignEditor != null) {
                    DeleteStyleAction action = new DeleteStyleAction();
                    // A fresh DeleteStyleAction computes its enablement against the current state
                    // first, so it runs only when deletion is possible.
                    action.updateEnablement();
                    if (action.isEnabled() == true) 
                        action.run();
                }
            }
        });
	}

    /**
     * Activates the code or design editor according to the saved view mode.
     */
    protected void activateInitialPage() {
        // the style sample, which the code page uses too, comes with the design editor
        if (myDesignEditor == null) {
            // The design editor is built even when the code page will be shown, because it creates
            // the style sample the code side also uses; a failure is logged and activation
            // continues.
            try {
                myDesignEditor = createDesignEditor(myCodeEditor.getDesignModel());
            } catch (Exception e) {
                FlexBuilderEditorCore.log("CSSModel: Exception thrown while creating the design editor", e);
            }
        }
        int initialMode = getInitialMode();
        // getInitialMode returns page_Design only for a saved design mode; design activation is
        // itself skipped when the SDK does not support it.
        if (initialMode == page_Code)
            activateCodeEditor();
        else
            activateDesignEditor();
        // Writes back the mode actually activated to both the global preference and the file
        // property, which may differ from the saved one if design activation was skipped.
        saveCurrentEditorViewMode();
        saveEditorViewModeForFile();    	
        // Aligns the style sample with the current model selection once the initial page is
        // active.
        if (myStyleSample != null)
            myStyleSample.syncToModelSelection();
    }
	
	public void dispose() {
	    // Unregistered first, so no project event reaches an editor whose UI parts are being
	    // disposed.
	    FlexProjectCore.getDefault().removeProjectListener(this);
	    
	    // clean up ui stuff
	    if (myStyleSample != null){
	        myStyleSample.dispose();
	        myStyleSample = null;
	    }
	    
	    if (myStyleCombo != null) {
	        myStyleCombo.dispose();
	        myStyleCombo = null;
	    }
	    
	    if (m_magnificationCombo != null){
            m_magnificationCombo.dispose();
            m_magnificationCombo = null;
	    }
	    
        // The outliner is not disposed here; only the reference is cleared.
        m_cssOutliner = null;

		super.dispose(); 
	}

	public ICSSModel getModel() throws ModelEditException
	{
		// Returns null when there is no code editor yet; otherwise may throw ModelEditException
		// from the code editor's lookup.
		return myCodeEditor != null ? ((CSSCodeEditor) myCodeEditor).getModel() : null;
	}
	
    public ISourceViewer getISourceViewer() {
        return myCodeEditor != null ? myCodeEditor.getISourceViewer() : null;
    }

    public StyleSample getStyleSample() {
		return myStyleSample;
	}

	public Object getAdapter(Class adapter) {
		// The outline page is created on the first request and the same instance is returned after
		// that.
		if(IContentOutlinePage.class.equals(adapter)) {
			if(m_cssOutliner == null){
				m_cssOutliner = new CSSFBOutliner(this);
			}
			
			return m_cssOutliner;
		}  
		return super.getAdapter(adapter);
	}

	public void activateDesignEditor() {
	    // Does nothing when the SDK is outside the supported range.
	    if (sdkSupportsCSSDesignMode())
	        super.activateDesignEditor();
	}

    protected String getDesignEditorContext() {
        return "com.adobe.flexbuilder.editorcore.flexEditorScope.design.css";
    }

    protected void editorActivated() {
        // Ensure the active editor view is correctly remembered.
        saveCurrentEditorViewMode();
       // The enableDV preference decides the switcher; when it is off and the design page is
       // showing, the code page is activated before the switcher is disabled.
       if (isDesignModeEnabled())
            enablePageSwitcher();
        else {
            if (getActivePage() == page_Design)
                activateCodeEditor();
            disablePageSwitcher();
        }
    }

    protected void editorHidden() {
        if (myCSSDesignEditor != null)
            myCSSDesignEditor.editorHidden();
    }

    protected void editorVisible() {
        if (myCSSDesignEditor != null)
            myCSSDesignEditor.editorVisible();
    }

    /**
     * After the inherited page switch, the new mode is stored both globally and on the file.
     */
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);

        // persist the active editor view
        saveCurrentEditorViewMode();
        saveEditorViewModeForFile();    	
    }
    
    // Get descriptor for active mode
    private String getActiveModeDescriptor() {
        return isCodeEditorActive() ? CSS_MODE_CODE : CSS_MODE_DESIGN;
    }
    
    // Save mode in preferences
    private void saveCurrentEditorViewMode() {
        // One preference shared by every CSS editor, so it holds the mode of whichever editor last
        // saved; getInitialMode uses it only when the file has no property.
        CSSEditorPlugin.getDefault().getPluginPreferences().setValue(PREF_LAST_CSS_EDITOR_VIEW, getActiveModeDescriptor());
    }
    
    // Save mode with file
    private void saveEditorViewModeForFile() {
        // Only workspace files that exist get the per-file property; other inputs rely on the
        // global preference alone.
        IEditorInput input = getEditorInput();
        if (input instanceof FileEditorInput) {
            IFile file = ((FileEditorInput)input).getFile();
            if (file.exists()) {
                try {
                    file.setPersistentProperty(ourCSSEditorViewProperty, getActiveModeDescriptor());
                } catch (CoreException e) {
                    GlobalLog.log("Couldn't save css editor view mode", e);
                }
            }
        }
    }
    
    // Determin initial mode for editor
    private int getInitialMode() {
        // Precedence is file property, then global preference, then code; for example a file with
        // no property and a preference equal to CSS_MODE_DESIGN opens on page_Design.
        int initialMode = page_Code;
        String savedMode = null;

        // First check with file
        IEditorInput input = getEditorInput();
        if (input instanceof FileEditorInput) {
        	IFile file = ((FileEditorInput)input).getFile();
        	if (file.exists()) {
        		try {
        			savedMode = file.getPersistentProperty(ourCSSEditorViewProperty);
        		} catch (CoreException e) {
                    GlobalLog.log("Couldn't read saved css editor view mode", e);
        		}
        	}
        }

        // Then check with the last known preference
        if (savedMode == null) {
            // Used only when the file gave no value, including when reading the property failed.
            savedMode = CSSEditorPlugin.getDefault().getPluginPreferences().getString(PREF_LAST_CSS_EDITOR_VIEW);
        }
        
        // Now check for the favorite setting, if exists
        if (CSS_MODE_DESIGN.equals(savedMode)) {
        	initialMode = page_Design;
        }
        
        return initialMode;
    }
    
    public void setPreviewAsButton( String componentName) {
        if (myCSSDesignEditor != null)
        	myCSSDesignEditor.setPreviewAsButton(componentName);
    }
    
    public void setPreviewBackgroundColor(RGB color) {
        if (myCSSDesignEditor != null)
        	myCSSDesignEditor.setPreviewBackgroundColor(color);
    }
    
    public void reportDesignViewError(ArrayList<String> inArgs)
    {
        // The first argument picks the message key suffix and the next two fill its placeholders;
        // for example ["x", "a", "b"] formats "CSSEditor.dvError.x" with "a" and "b", so at least
        // three elements are required.
        String message = Messages.getString("CSSEditor.dvError." + inArgs.get(0));
        message = MessageFormat.format(message, inArgs.get(1), inArgs.get(2) );
        // The formatted message is shown as an editor problem and also written to the global log.
        addProblem(message);
        GlobalLog.log(message, null);
    }
    
    // Implements IActionScriptProjectListener interface.
    public void projectDescriptionChanged(IActionScriptProject actionScriptProject,
            IActionScriptProjectSettings oldSettings) {
        try {
            // No design model means nothing to update; events for other projects are dropped by
            // the check below.
            IDesignModel designModel = myCodeEditor.getDesignModel();
            if (designModel == null)
                return;
        
            // Handle check if project associated with editor's model has changed.
            if (! designModel.getContext().getProject().equals(actionScriptProject.getProject()))
                return;
            
            // Update runtime styles if necessary
            if (myDesignEditor != null)
                ((CSSDesignEditor) myDesignEditor).updateRuntimeStyleDeclarations(actionScriptProject);
            
            // Update flex sdk version
            setFlexVersion();
            
            // Since the sdk may have changed, ensure editor is in the proper state
            setPageSwitcherEnablement();
        } catch (Exception e) {
            // Any failure while handling the project change is logged and swallowed, so the
            // listener never throws back into the project core.
            GlobalLog.log(e.getMessage(), e);
        }
    }

    /**
     * Returns whether design view is enabled in the preferences.
     */
    public boolean isDesignModeEnabled() {
        // Reads the shared editor-core preference, not this plugin's preferences.
        return FlexBuilderEditorCore.getDefault().getPreferenceStore().getBoolean("enableDV");
    }

	public void disbleDesignMode() {
		// Switches to the code page only when a design editor exists; the switcher is disabled
		// either way.
		if (myDesignEditor != null)
			activateCodeEditor();
		disablePageSwitcher();
	}

	public void enableDesignMode() {
		// Builds the design editor on first enable; a failure is logged and the switcher is still
		// enabled.
		if (myDesignEditor == null) {
			try {
				myDesignEditor = createDesignEditor(getCodeEditor().getDesignModel());
			} catch (Exception e) {
				FlexBuilderEditorCore.log(
						"MXMLModel: Exception thrown while enable Design View",
						e);
			}
		}
		enablePageSwitcher();
	}
	
    public boolean canShiftToDesignView()
    {
        // Same test as isDesignModeAvailable: inherited availability plus the SDK range.
        return isDesignModeAvailable();
    }
    
    /**
     * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor#showLoadingErrorDetailsInDV()
     */
    public void showLoadingErrorDetailsInDV() {
    }

	public void showDesignModeProblemsView() {
		// Nothing happens; the CSS editor has no design-mode problems view to show.
		;
	}

	public void hideDesignModeProblemsView() {
		// Nothing happens; the CSS editor has no design-mode problems view to hide.
		;
	}
}
