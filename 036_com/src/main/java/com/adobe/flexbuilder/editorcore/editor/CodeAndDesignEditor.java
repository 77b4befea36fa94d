package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.editor.ICodeAndDesignEditor;
import com.adobe.flexide.editorcore.ui.SharedImages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.DefaultSaveable;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.Version;

public abstract class CodeAndDesignEditor extends MultiPageEditorPart
        implements ICodeAndDesignEditor, ISaveablesSource
{

    
    protected AbstractModelAwareEditor myCodeEditor;
    protected int myCodePageIndex;
    protected DesignEditorPart myDesignEditor;
    protected int myDesignPageIndex = -1;
    private Control myCodeToolbar;      // the toolbar shown with the code page
    private Control myDesignToolbar;    // the toolbar shown with the design page
    protected boolean myDesignModeAvailable = true;    

    protected ButtonBar myPageSwitcher;
    private IClickListener myPageSwitchListener;
    private Composite    myModeToolbar;     //the container of the mode buttonbar and refresh button
    protected ButtonBar  m_ModeButtonBar;
    protected IClickListener m_modeClickListener;
    protected ICursorModeChangeListener m_modeChangeListener;
    
    private ListenerList myPageChangeListeners = new ListenerList();

    private LocalPartListener myPartListener;
    private LocalResourceListener myResourceListener;

    /**
     * The activation is static, so it is shared across all editors of this class; the editor that
     * deactivates last clears it for all of them.
     */
    private static IContextActivation myActivation;
    
    private ToolItem myRefreshButton;                   // The source preview refresh button
    
    private Image myEditorTitleImage; // The default (non-decorated) title image for this editor

    
    protected static final String CODE_VIEW_ID = "code";
    protected static final String DESIGN_VIEW_ID = "design";
    
    public static int page_Active =-1;
    public static int page_Code =0;
    public static int page_Design =1;
    
    
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        super.init(site, input);
        myPartListener = new LocalPartListener(site.getWorkbenchWindow().getPartService());
        myResourceListener = new LocalResourceListener();
    }
    
    public int getActivePage() {
    	return super.getActivePage();
    }

    
    protected Composite createPageContainer(Composite parent) { 
        // Returning null here makes no page container, so the editor opens empty; this happens on
        // an old Mac Java or when the product action indicator is 2 or more.
        if (!checkJavaVersion(parent.getShell()))
        	return null; //if java version is too low, don't let the file open   	
    	if(ASNBridge.getDefault().getProductActionIndicator()<2)
    		return super.createPageContainer(parent);
    	else
    		return null;
    }
 

    /**
     * A direct child class must implement createCodeEditor by providing
     * view ID.  
     */
    protected void createPages() 
    {
        // First create the code editor and its source viewer
        try {
            // By default, the tab will be hidden (tab height = 0).
            ((CTabFolder)getContainer()).setTabHeight(0);        
            // Pages may be created more than once; the code editor is built and added only the
            // first time.
            if (myCodeEditor == null)
            {
                myCodeEditor = createCodeEditor();
                myCodePageIndex = addPage(myCodeEditor, getEditorInput());
            }        
        } 
        catch (Exception e) 
        {
            FlexBuilderEditorCore.log("Error creating pages for Code and Design editor", e); //$NON-NLS-1$
            // Failing to create the code editor is fatal, since every delegate method depends on
            // it.
            throw new RuntimeException(e.getMessage());
        }
        
        try
        {
	        // The code page must be the first page added, because page_Code is fixed at 0 and
	        // isCodeEditorActive compares against it.
	        assert myCodePageIndex == page_Code;
	            
	        updateTitle();
	
	        // The following check must not be done before the CodeEditorPart is
	        // created.
	        myDesignModeAvailable = isProjectDocument();
	        
	        // The design toolbar is built only for workspace files; external files stay code-only.
	        if ( myDesignModeAvailable )
	            createMultiViews();        
	        
        } 
        catch (Exception e) 
        {
            FlexBuilderEditorCore.log("Error creating pages for Code and Design editor", e); //$NON-NLS-1$
        }
    }

    
    protected abstract AbstractModelAwareEditor createCodeEditor();
    
    public abstract String getEditorType();
    

    public AbstractModelAwareEditor getCodeEditorPart() 
    {
        return myCodeEditor;
    }

    /*
     * Indicates whether code editor is active
     * @see com.adobe.flexide.editorcore.editor.ICodeAndDesignEditor#isCodeEditorActive()
     */
    public boolean isCodeEditorActive()
    {
        if ( getActivePage()== page_Code)
            return true;
        else 
            return false;        
            
    }

    /*
     * Indicates whether design (WYSISYG)editor is active. Default to false. 
     * @see com.adobe.flexide.editorcore.editor.ICodeAndDesignEditor#isDesignEditorActive()
     */
    public boolean isDesignEditorActive()
    {
        return myDesignEditor != null && myDesignPageIndex >= 0 && getActivePage() == myDesignPageIndex;
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.editor.ICodeAndDesignEditor#isCodeOrDesignEditorActive()
     */
    public boolean isCodeOrDesignEditorActive()
    {
        if ( getActivePage()!= -1 )
            return true;
        else 
            return false;      
    }
    
    public  IEditorPart  getActiveEditor()
    {
    		return isDesignEditorActive() ? myDesignEditor : myCodeEditor;
    }
    
    public boolean isDesignModeAvailable() 
    {
    	return myDesignModeAvailable; // false for files outside the workspace; subclasses narrow it
    }
    
    /**
     * Whether the editor may switch to its design page now; subclasses refuse it while the
     * source cannot be shown in design mode.
     */
    public boolean canShiftToDesignView()
    {
    	return isDesignModeAvailable();
    }
    
    
    protected void editorActivated() {
    	// subclasses can override to be notified when editor became active
    }    
    
    protected void editorDeactivated() {
    	// subclasses can override to be notified when editor has deactivated
    }
    
    protected void editorClosed() {
    	// subclasses can override to be notified when editor has closed
    }
    
    protected void editorHidden() {
    	// subclasses can override to be notified when the editor has been hidden
    }    

    protected void editorVisible() {
    	// subclases can override to be notified when the editor has been made visible
    }    
    
    private void createMultiViews() throws Exception 
      {
        // Lay out the editor container with a toolbar row above the
        // page container, then activate the initial page.
            Composite multiPageContainer = getContainer();
            // The toolbar row is added to the parent of the page container, so the parent's layout
            // is replaced with a one-column grid.
            Composite editorContainer = multiPageContainer.getParent();
        
            GridLayout edLayout = new GridLayout();
            edLayout.numColumns = 1;
            edLayout.horizontalSpacing= 0;
            edLayout.marginHeight = 0;
            edLayout.marginWidth = 0;
            edLayout.verticalSpacing = 2;
            editorContainer.setLayout(edLayout); 
            
            multiPageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
            // Editor Mode toolbar   
            Composite toolbarContainer = new Composite(editorContainer, SWT.NONE);   
            // The toolbar fills horizontally but does not grab extra vertical space; the page
            // container below takes the rest.
            toolbarContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));      
             
            GridLayout tbLayout = new GridLayout();
            tbLayout.numColumns = 2;
            tbLayout.horizontalSpacing= 1;
            tbLayout.marginHeight = 1;
            tbLayout.marginWidth = 1;
            tbLayout.verticalSpacing = 0;
            toolbarContainer.setLayout(tbLayout);  
            // The toolbar is created after the page container, so it is moved above it to become
            // the top row.
            toolbarContainer.moveAbove(multiPageContainer);
            
            // The code/design switcher is the first column; the second holds the toolbar of the
            // page shown.
            myPageSwitcher = new ButtonBar(toolbarContainer, SWT.RADIO);
            installPageSwitchButtons(myPageSwitcher);
            myPageSwitcher.create();
            myPageSwitcher.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            myPageSwitchListener = new IClickListener()
            {
                public void clicked(AbstractButton button)
                {
                    if (DESIGN_VIEW_ID.equals(button.getId()))
                        shiftToDesignEditor();
                    else if (CODE_VIEW_ID.equals(button.getId()))
                        activateCodeEditor();
                }

                public void doubleClicked(AbstractButton button)
                {
                }
            };
            myPageSwitcher.addClickListener(myPageSwitchListener);
            myPageSwitcher.setButtonSelected(CODE_VIEW_ID, true);
            
            myModeToolbar = new Composite(toolbarContainer, SWT.NONE);
            myModeToolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            myModeToolbar.setLayout(new StackLayout());
            myCodeToolbar = createCodeToolbar(myModeToolbar);
            showToolbar(myCodeToolbar);
            
            // Subclasses choose the starting page here, before the container is laid out and
            // redrawn.
            activateInitialPage();

            editorContainer.layout();
            editorContainer.redraw();
       } 

    protected void pageChange(int newPageIndex) 
      {
		super.pageChange( newPageIndex);
		boolean design = myDesignEditor != null && newPageIndex == myDesignPageIndex;
		if (design)
		{
			if (myDesignToolbar == null && myModeToolbar != null)
				myDesignToolbar = createDesignToolbar(myModeToolbar);
			showToolbar(myDesignToolbar);
			activateEditorContext(getDesignEditorContext());
			myDesignEditor.parentPageChanged(this);
		}
		else
		{
			showToolbar(myCodeToolbar);
			activateCodeEditorContext();
		}
		if (myPageSwitcher != null)
		{
			myPageSwitcher.setButtonSelected(CODE_VIEW_ID, !design);
			myPageSwitcher.setButtonSelected(DESIGN_VIEW_ID, design);
		}
		if (myPageChangeListeners != null)
		{
			Object[] listeners = myPageChangeListeners.getListeners();
			for (int i = 0; i < listeners.length; i++)
				((IMultiPageListener)listeners[i]).pageChanged(this, newPageIndex);
		}
      }
    
    /**
     * Shows a toolbar of the page in the toolbar row (none when null).
     */
    private void showToolbar(Control toolbar)
    {
        if (myModeToolbar == null || myModeToolbar.isDisposed())
            return;
        StackLayout layout = (StackLayout)myModeToolbar.getLayout();
        layout.topControl = toolbar;
        myModeToolbar.layout();
        if (myModeToolbar.getParent() != null)
            myModeToolbar.getParent().layout(true, true);
    }
    
    protected void pageAboutToChange(int inNewPageIndex) 
    {
        if (myPageChangeListeners != null)
        {
            Object[] listeners = myPageChangeListeners.getListeners();
            for (int i = 0; i < listeners.length; i++)
                ((IMultiPageListener)listeners[i]).pageAboutToChange(this, inNewPageIndex);
        }
    }
    
    protected abstract void activateInitialPage(); // for subclases to implement
    
    /*
     * overriden to check for activePage !=  newPageIndex
     * (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
     */
    protected void setActivePage(int pageIndex) 
    {
    	// Re-selecting the current page is ignored, so pageAboutToChange runs only for a real page
    	// change.
    	if (pageIndex !=  getActivePage() ) //only if it's a really new page
    	{
    		// Subclasses are told before the base class switches pages, while getActivePage still
    		// returns the old page.
    		pageAboutToChange(pageIndex);
    		super.setActivePage(pageIndex);
    	}
    }
    
    public void activateCodeEditor() 
    {
        setActivePage(myCodePageIndex);
    }
    
    /**
     * Creates the design page of the editor for the model of the code page, or returns null
     * when the editor has none.
     */
    protected DesignEditorPart createDesignEditor(IDesignModel inModel)
    {
        return null;
    }
    
    /**
     * Adds the code and design buttons to the page switcher; the ids are "code" and "design".
     */
    protected void installPageSwitchButtons(ButtonBar inButtonBar)
    {
    }
    
    /**
     * Creates the toolbar shown above the code page, or returns null for none.
     */
    protected Control createCodeToolbar(Composite inContainer)
    {
        return null;
    }
    
    /**
     * Creates the toolbar shown above the design page, or returns null for none.
     */
    protected Control createDesignToolbar(Composite inContainer)
    {
        return null;
    }
    
    /**
     * Id of the key binding context of the design page (empty for none).
     */
    protected String getDesignEditorContext()
    {
        return IXMLConstants.emptyString;
    }
    
    /**
     * Shows the design page, creating it first if needed. Nothing happens when the editor may
     * not switch to its design page.
     */
    public void activateDesignEditor()
    {
        if (!canShiftToDesignView())
            return;
        try
        {
            if (myDesignEditor == null)
                myDesignEditor = createDesignEditor(myCodeEditor.getDesignModel());
            if (myDesignEditor == null)
                return;
            if (myDesignPageIndex < 0)
                myDesignPageIndex = addPage(myDesignEditor, getEditorInput());
            setActivePage(myDesignPageIndex);
        }
        catch (Exception e)
        {
            FlexBuilderEditorCore.log("Error creating the design page", e); //$NON-NLS-1$
        }
    }
    
    /**
     * The user asked for the design page (page switcher).
     */
    protected void shiftToDesignEditor()
    {
        activateDesignEditor();
        // the design page may have been refused: the switcher shows the page really shown
        if (myPageSwitcher != null && !isDesignEditorActive())
        {
            myPageSwitcher.setButtonSelected(CODE_VIEW_ID, true);
            myPageSwitcher.setButtonSelected(DESIGN_VIEW_ID, false);
        }
    }
    
    public DesignEditorPart getDesignEditorPart()
    {
        return myDesignEditor;
    }
    
    public boolean isDesignViewReady()
    {
        return myDesignEditor != null && myDesignEditor.isDesignViewReady();
    }
    
    /**
     * Design view has been turned on in the preferences.
     */
    public void enableDesignMode()
    {
        enablePageSwitcher();
    }
    
    /**
     * Design view has been turned off in the preferences: the editor shows only its code.
     */
    public void disbleDesignMode()
    {
        if (isDesignEditorActive())
            activateCodeEditor();
        disablePageSwitcher();
    }
    
    public void enablePageSwitcher()
    {
        if (myPageSwitcher != null && !myPageSwitcher.isDisposed())
            myPageSwitcher.setBarEnabled(true);
    }
    
    public void disablePageSwitcher()
    {
        if (myPageSwitcher != null && !myPageSwitcher.isDisposed())
            myPageSwitcher.setBarEnabled(false);
    }
    
    public void addMultiPageListener(IMultiPageListener listener)
    {
        if (myPageChangeListeners != null)
            myPageChangeListeners.add(listener);
    }
    
    public void removeMultiPageListener(IMultiPageListener listener)
    {
        if (myPageChangeListeners != null)
            myPageChangeListeners.remove(listener);
    }
    
    /**
     * Tells the page listeners that the design page has loaded its content.
     */
    public void designViewReady()
    {
        if (myPageChangeListeners != null)
        {
            Object[] listeners = myPageChangeListeners.getListeners();
            for (int i = 0; i < listeners.length; i++)
                ((IMultiPageListener)listeners[i]).designViewReady(this);
        }
    }
    
    /**
     * Adds the button that refreshes the design page to a toolbar.
     */
    protected void createRefreshButton(ToolBar toolBar)
    {
        myRefreshButton = new ToolItem(toolBar, SWT.PUSH);
        myRefreshButton.setImage(FlexImageDatabase.get("C_Refresh_md.png")); //$NON-NLS-1$
        myRefreshButton.setToolTipText(Messages.getString("CodeAndDesignEditor.Refresh")); //$NON-NLS-1$
        myRefreshButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (myDesignEditor != null)
                    myDesignEditor.refreshDesignView();
            }
        });
    }
    
    /**
     * Adds the buttons of the design page's cursor modes (select, pan, zoom) to a container.
     */
    protected void createModeBtns(Composite inContainer, boolean enabled)
    {
        m_ModeButtonBar = new ButtonBar(inContainer, SWT.RADIO);
        m_ModeButtonBar.addToggleButton(String.valueOf(DesignEditorPart.MODE_SELECT),
                FlexImageDatabase.get("C_Select_md_up.png"), FlexImageDatabase.get("C_Select_md_down.png"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("CodeAndDesignEditor.SelectMode")); //$NON-NLS-1$
        m_ModeButtonBar.addToggleButton(String.valueOf(DesignEditorPart.MODE_PAN),
                FlexImageDatabase.get("C_Pan_md_up.png"), FlexImageDatabase.get("C_Pan_md_down.png"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("CodeAndDesignEditor.PanMode")); //$NON-NLS-1$
        m_ModeButtonBar.addToggleButton(String.valueOf(DesignEditorPart.MODE_ZOOM),
                FlexImageDatabase.get("C_Zoom_md_up.png"), FlexImageDatabase.get("C_Zoom_md_down.png"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("CodeAndDesignEditor.ZoomMode")); //$NON-NLS-1$
        m_ModeButtonBar.create();
        m_ModeButtonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        m_ModeButtonBar.setButtonSelected(String.valueOf(DesignEditorPart.MODE_SELECT), true);
        m_ModeButtonBar.setBarEnabled(enabled);
        m_modeClickListener = new IClickListener()
        {
            public void clicked(AbstractButton button)
            {
                if (myDesignEditor != null)
                    myDesignEditor.setMode(Integer.parseInt(button.getId()));
            }

            public void doubleClicked(AbstractButton button)
            {
            }
        };
        m_ModeButtonBar.addClickListener(m_modeClickListener);
        m_modeChangeListener = new ICursorModeChangeListener()
        {
            public void cursorModeChanged(int inMode)
            {
                if (m_ModeButtonBar != null && !m_ModeButtonBar.isDisposed())
                    m_ModeButtonBar.setButtonSelected(String.valueOf(inMode), true);
            }
        };
        if (myDesignEditor != null)
            myDesignEditor.addListener(m_modeChangeListener);
    }

    private void deactivateEditorContext()
    {
        // The activation is cleared only when the context service can be reached; otherwise it is
        // kept so a later call can still deactivate it.
        if (myActivation != null)
        {
            Object adapter = FlexBuilderEditorCore.getDefault().getWorkbench().getAdapter(IContextService.class);
            if (adapter != null)
            {
                ((IContextService)adapter).deactivateContext(myActivation);
                myActivation = null;
            }
        }
    }
    
    private void activateEditorContext(String context) 
    {
    	Object adapter = FlexBuilderEditorCore.getDefault().getWorkbench().getAdapter(IContextService.class);
    	if ( adapter != null ) {
    	    // Deactivate the currently registered context
    	    if (myActivation != null) {
    	    	// We need to de-activate the context if either (a) 
    	    	// the context we want to activate is non-null and it 
    	    	// isn't what it's already set to, or (b) the context 
    	    	// we want to activate is empty and should be deactivated
    	    	if (!context.equals( myActivation.getContextId())) {
    	            ((IContextService)adapter).deactivateContext(myActivation);
    	            myActivation = null;
    	    	}
    	    }

    	    //Activate the new context if one was not already active
    	    if (myActivation == null && context.length() > 0) 
    	    {   	 	
    	    	myActivation = ((IContextService)adapter).activateContext(context);
    	    }

    	} 
    }
   
    private void activateCodeEditorContext()
    {
    	String context = getCodeEditorContext();
    	activateEditorContext( context );
    }
    
    protected String getCodeEditorContext()
    {
    	return IXMLConstants.emptyString;
    }
    
    public void dispose() 
    {
	      // The context goes first and listeners are told editorAboutToDispose before any widget
	      // or listener is torn down, so they still see a complete editor.
	      deactivateEditorContext();
	          
	      if (myPageChangeListeners != null )
	      {
	          Object[] listeners = myPageChangeListeners.getListeners();
	          for (int i = 0; i < listeners.length; i++)
	              ((IMultiPageListener)listeners[i]).editorAboutToDispose(this);
	      }
	      
	      if (myPageSwitcher != null)
	      {
	          // The click listener is removed before the switcher is disposed so no click reaches
	          // a half-disposed editor.
	          myPageSwitcher.removeClickListener(myPageSwitchListener);
	          myPageSwitchListener = null;
	          myPageSwitcher.dispose();
	          myPageSwitcher = null;
	      }
	      
	      if (myResourceListener != null)
	      {
	          myResourceListener.dispose();
	          myResourceListener = null;
	      }
	      
	      if (myPartListener != null)
	      {
	          myPartListener.dispose();
	          myPartListener = null;
	      }
	      
	      myCodeEditor = null;
	      myPageChangeListeners = null;
	      myEditorTitleImage = null;
	      if (m_ModeButtonBar != null)
	      {
              m_ModeButtonBar.dispose();
              m_ModeButtonBar = null;
	      }
           
	      if (myModeToolbar != null)
	      {
	    	  myModeToolbar.dispose();
	    	  myModeToolbar = null;
	      }
	      
	      if( myRefreshButton != null )
	      {
	        myRefreshButton.dispose();
	        myRefreshButton = null;
	      }
	      
	      // The superclass is disposed last because it disposes the page editors and the container
	      // that the widgets above belong to.
	      super.dispose();    	  
    }
    
    public IFlexDocument getCurrentActiveDocument()
    {
        return (myCodeEditor == null) ?  null : myCodeEditor.getCurrentActiveDocument();
    }
  
    public ISourceViewer getViewer()
    {
        return (myCodeEditor != null) ?  myCodeEditor.getISourceViewer() : null;
    }

    public int getInsertionPointOffset()
    {
        // With no code editor the insertion point is 0, not -1.
        return (myCodeEditor != null) ?  myCodeEditor.getInsertionPointOffset() : 0;
    }
    
    public Point getSelectedRange()
    {
        return (myCodeEditor != null) ?  myCodeEditor.getSelectedRange() : null;
    }

    public void selectAndRevealInCodeView(int offset, int length, boolean showCodeView)
    {
    	if (myCodeEditor != null) {
    		// The code page is switched to before revealing, so the selection shows in a visible
    		// viewer.
    		if (showCodeView) {
    			activateCodeEditor();
    		}
  			myCodeEditor.selectAndReveal(offset, length);
    	}
    }
    
    public void selectAndRevealInCodeView(int offset, int length)
    {
    	selectAndRevealInCodeView(offset, length, true);
    }

    public boolean enableEditing()
    {
        return (myCodeEditor != null) ?  myCodeEditor.enableEditing() : false;
    }

    public void refreshSourceViewer()
    {
        if (myCodeEditor != null)
	        myCodeEditor.refreshSourceViewer();
    }

    public IPreferenceStore getEditorPreferenceStore()
    {
        return (myCodeEditor != null) ?  myCodeEditor.getEditorPreferenceStore() : null;        
    }
    
    /**
     * Helper to determine if this editor was opened on a file in the workspace.
     * If this is opened on an external resource, then we have to disable
     * Design mode.
     * 
     * @return true if there is a current document and it does not represent an external file.
     */
    private boolean isProjectDocument()
    {
        IFlexDocument currentDoc = getCurrentActiveDocument();
        // A missing document counts as non-project, so design mode is off.
        if ((currentDoc != null) && (!currentDoc.isExternalFile()))
            return true; 
        
        return false;
    }
    
    
    /**
     * Returns the version of the Flex SDK for the edited file: the SDK of
     * the file's ActionScript or Flex project if it has one, otherwise
     * the default Flex SDK.
     */
    public Version getFlexSDKVersion()
    {
        Version version = null;
        // The default SDK is used for file inputs with no project; for any other kind of input the
        // result is null.
        IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
     
        // Get the current file resource
        IEditorInput input = getEditorInput();
              
        if (input instanceof FileEditorInput)
        {            
            IFile file = ((IFileEditorInput)input).getFile();
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);           
            
            // If there is an associated project, use that
            // Flex SDK
            if (asProject != null)
            {
                sdk = asProject.getProjectSettings().getFlexSDK();
                // A project with no SDK set gives null and does not fall back to the default SDK.
                if (sdk != null)
                    version = sdk.getVersion();
            }
            else
                version = sdk.getVersion();
        }
        
        return version;
    }
    
    /*
     * (non-Javadoc)
     * Method declared on IAdaptable.
     * Ask the code editor first, then fall back to the document and the superclass.
     */ 
    public Object getAdapter(Class adapter)
    {
        // The AbstractFlexEditor adapter always returns the code editor, even when it is null.
        if (AbstractFlexEditor.class.equals(adapter))
            return myCodeEditor;       
        
        if (myCodeEditor != null)
        {
        	Object codeAdapter = myCodeEditor.getAdapter(adapter);
        	if (codeAdapter != null)
        		return codeAdapter;
        }
        
		// The current document is returned for IDocument only if the code editor gives no adapter
		// for it.
		if( adapter.equals(IDocument.class) )
        {
            return getCurrentActiveDocument();
        }
        else
            return super.getAdapter(adapter);
    }
    
    public void doSave(IProgressMonitor monitor) {
    	// capture the old document to update the Design Model with
    	IDocument oldDocument = getCurrentActiveDocument();
    	// The cast assumes the active document implements IDocumentWithModel; the model is
    	// captured before saving so it can be handed to updateDocument if the input changes.
    	IDesignModel oldModel = ((DesignModelPlugin.IDocumentWithModel)oldDocument).getExistingModel();
    	
        // If the input was deleted, saving turns into a Save As
        // and the new input has to be picked up afterwards.
        if (myCodeEditor != null)
        {
            boolean willPerformSaveAs = false;            
        	IDocumentProvider p = myCodeEditor.getDocumentProvider();
            // Deletion must be checked before doSave, because saving a deleted input turns into a
            // Save As and replaces the code editor's input.
            if (p.isDeleted(getEditorInput()))
            {
            	willPerformSaveAs = true;
            }
        	myCodeEditor.doSave(monitor);
        	if (willPerformSaveAs)
        	{
        		// Only after a Save As does the outer editor adopt the code editor's new input and
        		// rebind the design model to the new document.
        		setInput(myCodeEditor.getEditorInput());
        		updateFromEditorInput(oldModel);
        	}
        }
    }    
    
    public void doSaveAs() {
    	// capture the old document to update the Design Model with
    	IDocument oldDocument = getCurrentActiveDocument();
    	// The old model is read before doSaveAs, since afterwards the active document may already
    	// be the one for the new input.
    	IDesignModel oldModel = ((DesignModelPlugin.IDocumentWithModel)oldDocument).getExistingModel();

        myCodeEditor.doSaveAs();

        // This runs even if the Save As was cancelled; updateFromEditorInput then re-reads the
        // unchanged input.
        updateFromEditorInput(oldModel);
    }
    
    /**
     * This is called after the inputs to the embedded code editor have changed
     * and you need a utility method that will update all the relevant parts.
     * Since the inputs have been updated, this method will notify the document
     * to update its input data to the model.
     * 
     * @param  oldModel The old model so it can be taken back to an orphan state.
     */
    protected void updateFromEditorInput(IDesignModel oldModel) {
    	// The code editor's input is the source of truth; the multi-page part copies it so both
    	// stay on the same file.
    	IEditorInput newInput = myCodeEditor.getEditorInput();
    	setInput(newInput);

    	ISelectionProvider selProvider = myCodeEditor.getSite().getSelectionProvider();
		IUndoManager undoMgr = myCodeEditor.getUndoManager();
		IDocument newDocument = getCurrentActiveDocument();
    	
		// The old model is passed so it can be detached from the old document and the new document
		// gets the code editor's selection provider and undo manager.
		DesignModelPlugin.getDefault().updateDocument(oldModel, newDocument, selProvider, undoMgr);
    }
   
    
    public boolean isSaveAsAllowed() {
    	return (myCodeEditor == null) ?  false : myCodeEditor.isSaveAsAllowed();
    }

    public IEditorInput getEditorInput() {
    	IEditorInput input = super.getEditorInput();
    	// Only path-based inputs can be checked for a path, so any other input is returned
    	// unchanged.
    	if (!(input instanceof IPathEditorInput))
    		return input;
    	
        // Inputs without an existing path are replaced with a fake
        // file editor input.
    	IPath inputPath = (input.exists()) ? ((IPathEditorInput)input).getPath() : null;
    	// A path input whose resource no longer exists is wrapped in a FakeFileEditorInput; the
    	// cast assumes such an input is a FileEditorInput.
    	return (inputPath == null) ?
    			(IEditorInput)new AbstractFlexEditor.FakeFileEditorInput((FileEditorInput)input) : input;
    }

    protected void setInput(IEditorInput input) {
    	super.setInput(input);
        // The default title image is captured before updateTitleImage decorates it, so decorations
        // are always built on the plain image and never stack.
        myEditorTitleImage = getTitleImage();
        updateTitle();
        updateTitleImage();
    }
    
    protected void updateTitle() {
    	// Updates part name from the current editor part
    	if (myCodeEditor != null)
    		setPartName(myCodeEditor.getPartName());
    }
    
    private class LocalPartListener implements IPartListener2
    {
        private IPartService myPartService;
        
        public LocalPartListener(IPartService inPartService)
        {
            myPartService = inPartService;
            myPartService.addPartListener(this);
        }
        
        public void dispose()
        {
            if (myPartService != null)
            {
                myPartService.removePartListener(this);
                myPartService = null;
            }
        }
        
        public void partActivated(IWorkbenchPartReference partRef)
        {
            if (isThisEditorPart(partRef))
            {
                // Validate the input by doing a sanity check
                // on the file. Again, make sure this is done
                // before activating the other editor in editorActivated
                boolean inputIsValid = false;
                // The sanity check may replace or invalidate the input, so existence is read after
                // it; this must happen before editorActivated starts other editors.
                if (myCodeEditor != null)
                {
                	myCodeEditor.doSanityCheck();
                	inputIsValid = myCodeEditor.getEditorInput().exists();
                }
                // Sanity check may have decided that we shouldn't proceed.
                if (inputIsValid) {
                	editorActivated();
                }
                
                // The context is activated even when the input is not valid.
                activateCodeEditorContext();
            }
        }
               
        public void partBroughtToTop(IWorkbenchPartReference partRef)
        {
        }
        
        public void partClosed(IWorkbenchPartReference partRef)
        {
            if (isThisEditorPart(partRef))
            {
            	editorClosed();
                deactivateEditorContext();
            }
        }
        
        public void partDeactivated(IWorkbenchPartReference partRef)
        {
            if (isThisEditorPart(partRef))
            {
            	editorDeactivated();         	
                deactivateEditorContext();
            }
        }
        
        public void partOpened(IWorkbenchPartReference partRef)
        {
        }
        
        public void partHidden(IWorkbenchPartReference partRef)
        {
            if (isThisEditorPart(partRef))
            	editorHidden();
        }
        
        public void partVisible(IWorkbenchPartReference partRef) { 
            if (isThisEditorPart(partRef))
            	editorVisible(); 
        }
        
        public void partInputChanged(IWorkbenchPartReference partRef)
        {
        }
        
        private boolean isThisEditorPart(IWorkbenchPartReference partRef)
        {
            // getPart(false) does not restore the part, so an editor that was never created never
            // matches.
            if (partRef.getPart(false) == CodeAndDesignEditor.this)
                return true;
            
            return false;
        }
    }
    
    private class LocalResourceListener implements IResourceChangeListener
    {
        public LocalResourceListener()
        {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        }
        
        public void dispose()
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        }
        
        public void resourceChanged(IResourceChangeEvent event)
        {
            // Only POST_CHANGE carries a delta tree, so other event types are ignored.
            if (event.getType() == IResourceChangeEvent.POST_CHANGE)
            {
                IFile fileForEditor = EditorUtility.getFileForEditor(CodeAndDesignEditor.this);
                
                if( fileForEditor != null && event.getDelta() != null )
                {
                    IResourceDelta delta = event.getDelta().findMember(fileForEditor.getFullPath());
                    if (delta != null)
                    {
                        // A move gets a new input on the UI thread later; the old model is
                        // captured now, while the document still has it.
                        if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
                        {
                	        IDocument document = getCurrentActiveDocument();
                	        IDesignModel oldModel = ((DesignModelPlugin.IDocumentWithModel)document).getExistingModel();

                	        IPath destPath = delta.getMovedToPath();
                            // The cast assumes the move target in the workspace is a file.
                            final IFile destFile = (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(destPath);  
                            
                            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                public void run()
                                {
                                	// The editor may already have been closed by the time this runs
                                	if (myCodeEditor == null)
                                		return;
                                	IEditorInput newInput = new FileEditorInput(destFile);
                                	myCodeEditor.setInput(newInput);
                                	updateFromEditorInput(oldModel);
                                }
                            });
                        }
                        // Handle title decorators
                        if ((delta.getFlags() & IResourceDelta.MARKERS) != 0)
                            updateTitleImage();
                    }
                    else 
                    {
                        // Find out if the file listed is the project description
	                    IFile projectDescFile = fileForEditor.getProject().getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
	                    // With no delta for the file itself, a project-description change can
	                    // still alter the project decoration on the title.
	                    if (projectDescFile != null)
	                    {
		                    IPath projectPropertiesPath = projectDescFile.getFullPath();
		                    delta = event.getDelta().findMember(projectPropertiesPath);
		                    if (delta != null)
		                    {
		                        // Handle title decorators
		                        if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0)
		                            updateTitleImage();
		                    }
	                    }                    
                    }
                }
            }

        }
    }
    


	public static boolean checkJavaVersion(Shell shell)
	{
		if( Platform.OS_MACOSX.equals(Platform.getOS( )) )
        {
        	String javaVersion = System.getProperty( "java.version" );
        	// Only Mac Java 1.3 and 1.4 are refused; "1.4" matches by prefix, so every 1.4.x
        	// release is refused too.
        	if( javaVersion.startsWith( "1.3" ) || 
        		javaVersion.startsWith( "1.4" ))
        	{
        		MessageDialog.openError(shell, Messages.getString("FlexBuilderJavaVersionTitle"), Messages.getString("FlexBuilderJavaVersionMessage"));	//$NON-NLS-1$ //$NON-NLS-2$
        		return false;
        	}
        }
		return true;
	}
    
    protected void updateTitleImage() 
    {
		// This runs later on the UI thread, so the input and images are read when it runs;
		// resource change events may come from any thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() 
			{
				IResource resource = getEditorInput().getAdapter(IResource.class);
				if (resource == null)
					return;
				
				Image titleImage = getProjectDecoratedTitleImage();
				if (titleImage == null)
					return;
				
				// Problem markers are looked up to depth one over the resource.
				Image decoratedImage = SharedImages.getProblemDecoratedImage(titleImage, resource, IResource.DEPTH_ONE);
				// The title image is left unchanged if there is no decorated image or it was
				// disposed.
				if (decoratedImage == null || decoratedImage.isDisposed())
					return;
				setTitleImage(decoratedImage);
			}
		});
    }
    
    /**
     * Get the project-decorated version of the default title image.
     * @return Decorated title image
     */
    protected Image getProjectDecoratedTitleImage()
    {
        IEditorInput input = getEditorInput();
        if( input instanceof IFileEditorInput ) {
            IFile file = ((IFileEditorInput)input).getFile();
            ActionScriptApplicationBasicDecorator titleImageLabelProvider = new ActionScriptApplicationBasicDecorator();
            Image image = titleImageLabelProvider.getProjectDecoratedImage(file, getDefaultEditorImage());
            // The decorator is disposed right after use; the returned image is still used after
            // this call.
            titleImageLabelProvider.dispose();
            return image;
        }
        return null;
    }
    
    protected final Image getDefaultEditorImage()
    {
        return myEditorTitleImage;
    }
    
    public Saveable[] getSaveables() {
        // A fresh saveable is made on each call, so both methods always report exactly one.
        Saveable fSavable = new DefaultSaveable(this);
    	return new Saveable[] {fSavable};
    }
    
    public Saveable[] getActiveSaveables() {
        return getSaveables();
    }

    private com.adobe.flexbuilder.editorcore.DVProblems myDVProblems;

    /**
     * Shows a problem the design view reported as a warning marker on the edited file; it
     * replaces the one added before.
     */
    public void addProblem(String problem)
    {
        if (myDVProblems == null)
            myDVProblems = com.adobe.flexbuilder.editorcore.DVProblems.create(this);
        myDVProblems.add(problem);
    }

    /**
     * The design page announced it is ready; the page listeners hear of it.
     */
    public void notifyDesignViewReady()
    {
        designViewReady();
    }
}
