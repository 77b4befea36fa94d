/*
 * Hosts a CSS file in a two-page editor: a code page, plus a design page when the Flex SDK version
 * is at least FLEX_VERSION_3. The design page has a style sample, a style combo, new and delete
 * style buttons, mode buttons and a magnification combo. The style sample is built under the
 * code-model lock from the project that owns the current document, and it is shared with the
 * design editor and the style combo. The page opened first comes from a persistent property on the
 * file, or else a plugin preference; both are rewritten on initial activation and on every page
 * change. The outline view gets a lazily created CSS outliner.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.editor.DesignEditorPart;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.MagnificationCombo;
import com.adobe.flexbuilder.editors.common.ui.controls.ButtonBar;
import com.adobe.flexbuilder.editors.css.code.CSSCodeEditor;
import com.adobe.flexbuilder.editors.css.design.CSSDesignEditor;
import com.adobe.flexbuilder.editors.css.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.editors.css.ui.actions.NewStyleAction;
import com.adobe.flexbuilder.editors.css.ui.controls.StyleCombo;
import com.adobe.flexbuilder.editors.css.ui.outliner.CSSOutliner;
import com.adobe.flexbuilder.editors.css.ui.sample.StyleSample;
import com.adobe.flexbuilder.project.FlexProjectConstants;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.framework.Version;

public class CSSEditor extends CodeAndDesignEditor {
	
	/**
	 * Both page references are assigned by the create methods and stay null until the base class
	 * asks for that page.
	 */
	private CSSCodeEditor myCSSCodeEditor;
	private CSSDesignEditor myCSSDesignEditor;
	
	private CSSOutliner myCSSOutliner;	
	
	private StyleSample myStyleSample;
	
	/**
	 * Cached SDK version, filled by createDesignEditor or by the first design-support check.
	 */
	private Version myFlexVersion;

	private StyleCombo myStyleCombo;
	private MagnificationCombo m_magnificationCombo;
	/**
	 * Per-file persistent property that remembers the last mode shown for that file, qualified by
	 * this plugin's bundle name.
	 */
	private static final QualifiedName ourCSSEditorViewProperty = new QualifiedName(
			CSSEditorPlugin.getDefault().getBundle().getSymbolicName(),
			"CSSEditorView"); //$NON-NLS-1$

	/**
	 * Workspace-wide preference used as the fallback when a file has no stored mode.
	 */
	private static final String PREF_LAST_CSS_EDITOR_VIEW = "LastCSSEditorView";//$NON-NLS-1$

	/**
	 * The stored mode values are these localized strings, so a saved value that differs from the
	 * current CSSEditor.Design text is read back as the code mode.
	 */
	private static final String CSS_MODE_CODE = Messages.getString("CSSEditor.Code");//$NON-NLS-1$
	private static final String CSS_MODE_DESIGN = Messages.getString("CSSEditor.Design");//$NON-NLS-1$
	
	/**
	 * Disposes only the widgets this class created itself and clears the references before the
	 * base class disposes the pages; the outliner reference is dropped, not disposed.
	 */
	@Override
    public void dispose(){
		
		if(myStyleSample != null){
			myStyleSample.dispose();
			myStyleSample = null;
		}
		
		if(myStyleCombo != null){
			myStyleCombo.dispose();
			myStyleCombo = null;
		}
		
		if (m_magnificationCombo != null) {
		    m_magnificationCombo.dispose();
		    m_magnificationCombo = null;
		}
		
		myCSSOutliner = null;
		super.dispose();
	}

	@Override
	protected AbstractFlexEditor createCodeEditor() {
		myCSSCodeEditor = new CSSCodeEditor(this);
		return myCSSCodeEditor;
	}
	
	public CSSCodeEditor getCodeEditor()
	{
		return myCSSCodeEditor;
	}

	@Override
	protected DesignEditorPart createDesignEditor(IDesignModel model) {		
		// Checked only when assertions are enabled; otherwise the cast below is the only type
		// check.
		assert (model instanceof ICSSModel);
		
		// The cached version is refreshed each time a design page is built.
		myFlexVersion = getFlexSDKVersion();
		
		// The project lookup and the construction of the style sample both run while holding the
		// code-model lock.
		synchronized (CMFactory.getLockObject()) {
		    IProject activeProject = CMFactory.getManager().getProjectForDocument(getCurrentActiveDocument());
		    myStyleSample = new StyleSample(model, activeProject);
		}
		
		myCSSDesignEditor = new CSSDesignEditor((ICSSModel)model, myFlexVersion, myStyleSample, this);
		return myCSSDesignEditor;
	}
	
	/**
	 * Returns true when the version compares at or above FLEX_VERSION_3, and false for any lower
	 * version.
	 */
	private boolean sdkSupportsCSSDesignMode()
	{
		// Lazy load, so the check also works before the design page exists, for example when the
		// page buttons are installed.
		if(myFlexVersion == null)
		{
			myFlexVersion = getFlexSDKVersion();
		}
		
		if(myFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public boolean isDesignModeAvailable(){
		// Design mode needs both the base class's conditions and a supporting SDK.
		if (super.isDesignModeAvailable() && sdkSupportsCSSDesignMode())
			return true;
		else
			return false;
	}

	@Override
	public String getEditorType() {
		return "css"; //$NON-NLS-1$
	}
	
	@Override
	protected void installPageSwitchButtons(ButtonBar buttonBar) {
	    String codeToolTip = Messages.getString("CSSEditor.CodeToolTip");
	    String designToolTip = Messages.getString("CSSEditor.DesignToolTip");

        // Use mac specific images for mac
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            buttonBar.addToggleButton("code", //$NON-NLS-1$
                    FlexImageDatabase.get("C_SourceMode_md_up_mac.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_SourceMode_md_down_mac.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_SourceMode_md_disabled_mac.png"), //$NON-NLS-1$
                    codeToolTip);
            buttonBar.addToggleButton("design", //$NON-NLS-1$
                    FlexImageDatabase.get("C_DesignMode_md_up_mac.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_DesignMode_md_down_mac.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_DesignMode_md_disabled_mac.png"), //$NON-NLS-1$
                    designToolTip);
        }
        else
        {
            buttonBar.addToggleButton("code", //$NON-NLS-1$
                    FlexImageDatabase.get("C_SourceMode_md_up.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_SourceMode_md_down.png"), //$NON-NLS-1$
                    codeToolTip);
            buttonBar.addToggleButton("design", //$NON-NLS-1$
                    FlexImageDatabase.get("C_DesignMode_md_up.png"), //$NON-NLS-1$
                    FlexImageDatabase.get("C_DesignMode_md_down.png"), //$NON-NLS-1$
                    designToolTip);
        }
        // disable the design mode button if the sdk does not support it
        buttonBar.setBarEnabled(sdkSupportsCSSDesignMode());

	}
	
	
	/**
	 * Shows a notice that design mode is not available when the SDK is too old for it;
	 * no code toolbar is shown otherwise.
	 */
	@Override
	protected Control createCodeToolbar(Composite parent){
		// When design mode is supported, no code toolbar is created and null is returned.
		if(sdkSupportsCSSDesignMode())
		{
			return null;
		}
		
		Composite toolBar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		toolBar.setLayout(layout);
		
		Label label = new Label(toolBar, SWT.LEFT);
		
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		data.horizontalIndent = 12;
		label.setLayoutData(data);
		
		label.setText(Messages.getString("CSSEditor.DesignModeNotAvailable")); //$NON-NLS-1$
		return toolBar;
	}
	
	@Override
	protected Control createDesignToolbar(Composite parent) {
		// The children fill the six grid columns in the order they are created.
		Composite designToolbar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 6;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		designToolbar.setLayout(layout);
		
		designToolbar.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		
		ToolBar reload = new ToolBar(designToolbar,SWT.FLAT);
		reload.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		createRefreshButton(reload); 
		new ToolItem( reload, SWT.SEPARATOR );

		Label styleLabel = new Label(designToolbar, SWT.NONE);
		styleLabel.setText(Messages.getString("CSSEditor.StyleLabel")); //$NON-NLS-1$
		styleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// If StyleCombo construction throws, for example because getModel fails, the error is
		// logged and myStyleCombo stays null; the rest of the toolbar is still built, and dispose
		// skips the null combo.
		try {
		myStyleCombo = new StyleCombo(getModel(), myStyleSample, designToolbar, SWT.READ_ONLY);
		}catch(Exception e){
			CSSEditorPlugin.log(
					"CSSModel: Exception thrown while trying to get model",//$NON-NLS-1$
					e);
		}
		
		ToolBar newStyleBar = new ToolBar(designToolbar,SWT.FLAT);
		reload.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		createNewStyleButton(newStyleBar);
		createDeleteStyleButton(newStyleBar);

		new ToolItem(newStyleBar,SWT.SEPARATOR);
		
		createModeBtns(designToolbar, true);

		// Receives myCSSDesignEditor as it is at this moment, so it is null unless
		// createDesignEditor has already run.
		m_magnificationCombo = new MagnificationCombo(myCSSDesignEditor, designToolbar, SWT.READ_ONLY,
				false);
		m_magnificationCombo.getCombo().setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		return designToolbar;
	}
	private void createNewStyleButton(ToolBar parent)
	{
		ToolItem item = new ToolItem(parent, SWT.PUSH);
		item.setImage(FlexImageDatabase.get("newStyle")); //$NON-NLS-1$
		item.setToolTipText(Messages.getString("CSSEditor.NewStyleToolTip")); //$NON-NLS-1$

		item.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button does nothing until a design page exists; otherwise a new action
				// instance is created and run on each click.
				if (myCSSDesignEditor != null){
					new NewStyleAction().run();
				}
			}		
		});
	}
	
	private void createDeleteStyleButton(ToolBar parent)
	{
		ToolItem item = new ToolItem(parent, SWT.PUSH);
		item.setImage(FlexImageDatabase.get("deleteStyle")); //$NON-NLS-1$
		item.setToolTipText(Messages.getString("DeleteStyleAction.Name")); //$NON-NLS-1$

		item.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guarded the same way as the new-style button.
				if(myCSSDesignEditor != null){
					new DeleteStyleAction().run();
				}
			}
		});
	} 
	/**
	 * Opens the stored mode and then writes the page actually shown back to both stores. If design
	 * is stored but unsupported, activateDesignEditor does nothing, and the saved value follows
	 * whatever isCodeEditorActive then reports.
	 */
	@Override
	protected void activateInitialPage() {
		if (getInitialMode() == page_Code) {
			activateCodeEditor();
		} else {
			activateDesignEditor();
		}
		saveCurrentEditorViewMode();
		saveEditorViewModeForFile();
		// myStyleSample is set only in createDesignEditor, and stays null when that failed.
		if (myStyleSample != null)
			myStyleSample.syncToModelSelection();
	}
	
	/**
	 * Returns null before the code page exists; otherwise it delegates, and any exception from the
	 * code editor propagates to the caller.
	 */
	public ICSSModel getModel() throws Exception
	{
		return myCSSCodeEditor != null ?
				myCSSCodeEditor.getModel() : 
					null;
	}

	public StyleSample getStyleSample() {
		return myStyleSample;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		
		// the outline view gets the CSS outliner, created on first request
		if (IContentOutlinePage.class.equals(adapter))
		{
			if (myCSSOutliner == null)
			{
				myCSSOutliner = new CSSOutliner(this);
			}			
			return myCSSOutliner;					
		}
		
		return super.getAdapter(adapter);
	}
	
	@Override
	public void activateDesignEditor() {
		// Requests for the design page are ignored on an SDK that does not support it.
		if (sdkSupportsCSSDesignMode()) {
			super.activateDesignEditor();
		}
	}

	@Override
	protected String getDesignEditorContext() {
		return "com.adobe.flexbuilder.editors.common.flexEditorScope.design.css"; //$NON-NLS-1$
	}	

	/**
	 * Only the workspace preference is updated here, so the most recently activated CSS editor's
	 * mode becomes the default for files with no stored mode.
	 */
	@Override
	protected void editorActivated()
	{
		saveCurrentEditorViewMode();
	}

	@Override
	protected void editorHidden()
	{
		// The design editor may not exist yet, so hide and show notices are forwarded only when it
		// does.
		if (myCSSDesignEditor != null)
		{
			myCSSDesignEditor.editorHidden();
		}
	}
	@Override
	protected void editorVisible()
	{
		if (myCSSDesignEditor != null)
		{
			myCSSDesignEditor.editorVisible();
		}
	}
	@Override
	protected void pageChange(int newPageIndex)
	{
		// Both stores are written after the base class switches, so the mode recorded is the one
		// for the new page.
		super.pageChange(newPageIndex);
		saveCurrentEditorViewMode();
		saveEditorViewModeForFile();
	}

	/**
	 * Any state other than code-active maps to the design string.
	 */
	private String getActiveModeDescriptor()
	{
		return isCodeEditorActive() ? CSS_MODE_CODE : CSS_MODE_DESIGN;
	}

	private void saveCurrentEditorViewMode()
	{
		CSSEditorPlugin.getDefault().getPluginPreferences().setValue(PREF_LAST_CSS_EDITOR_VIEW, getActiveModeDescriptor());
	}
	
	/**
	 * Only file inputs whose file still exists get the property; other inputs are skipped, and a
	 * failed write is logged rather than thrown.
	 */
	private void saveEditorViewModeForFile()
	{
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput)
		{
			IFile file = ((FileEditorInput)input).getFile();
			if (file.exists())
			{
				try
				{
					file.setPersistentProperty(ourCSSEditorViewProperty, getActiveModeDescriptor());
				}
				catch (Exception e)
				{
					CSSEditorPlugin.log("Couldn't save css editor view mode",e);
				}
			}
		}
	}
	
	/**
	 * Lookup order is the file's property, then the workspace preference. Any value other than the
	 * design string, including a missing one, yields the code page. For example, a file whose
	 * property holds the design text opens in design even if the preference says code.
	 */
	private int getInitialMode() 
	{
		int initialMode = page_Code;
		String desc = null;
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput)
		{
			IFile file = ((FileEditorInput)input).getFile();
			if (file.exists())
			{
				try
				{
					desc = file.getPersistentProperty(ourCSSEditorViewProperty);					
				}
				catch (Exception e)
				{
					CSSEditorPlugin.log("Couldn't read saved css editor view mode",e);
				}
			}
		}
		
		// The preference is consulted only when the input is not an existing file, the property is
		// unset, or the read failed.
		if (desc == null)
		{
			desc = CSSEditorPlugin.getDefault().getPluginPreferences().getString(PREF_LAST_CSS_EDITOR_VIEW);
		}
		
		initialMode = CSS_MODE_DESIGN.equals(desc) ? 
							page_Design : page_Code;
		
		return initialMode;		
	}
	
	/**
	 * Both preview setters dereference the design editor directly, so they require the design page
	 * to have been created.
	 */
	public void setPreviewAsButton(String selector) {
		this.myCSSDesignEditor.setPreviewAsButton(selector);
	}
	
	public void setPreviewBackgroundColor(RGB color) {
		this.myCSSDesignEditor.setPreviewBackgroundColor(color);
	}	
	
	public void reportDesignViewError(ArrayList errorPacket) {

 	    // Index 0 of errorPacket is appended to "CSSEditor.dvError." to pick the message key; for
 	    // example, a suffix X selects CSSEditor.dvError.X. Indexes 1 and 2 fill the format
 	    // arguments, so the list needs at least three entries.
 	    String message = MessageFormat.format(Messages.getString("CSSEditor.dvError." + errorPacket.get(0)),  //$NON-NLS-1$
	    		errorPacket.get(1), errorPacket.get(2) );

 	    // The formatted text is recorded as an editor problem and also echoed to standard output.
 	    addProblem(message);
 	    System.out.println(message);
		
	}
}
