/*
 * Implements a two-page MXML editor, with a code editor on page 0 and a design editor on page 1,
 * both built by factory hooks that the superclass calls while it creates pages. The design page
 * gets a toolbar of refresh, overlays, states, view-size, mode and magnification controls, wired
 * to the design editor and the model. The editor remembers which page and which design view size
 * were used last. It keeps them per file as persistent resource properties and globally in the
 * plugin preferences, and restores them when the initial page is activated. Models come from the
 * design model plugin, keyed by the code page's document, selection provider and undo manager, may
 * be wrapped in a stateful model, and are released again on dispose.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.editor.DesignEditorPart;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.MagnificationCombo;
import com.adobe.flexbuilder.editors.common.ui.controls.ButtonBar;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditorSite;
import com.adobe.flexbuilder.editors.mxml.design.DesignViewActionContributor;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.ui.outliner.MXMLOutliner;
import com.adobe.flexbuilder.editors.mxml.views.DesignViewSizeControl;
import com.adobe.flexbuilder.editors.mxml.views.states.StatesCombo;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * MXML editor.
 * 
 * <p>The MXML editor has two pages: &quot;source code&quot; and &quot;design&quot;,
 * which are then represented by instances of {@link com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor}
 * and the {@link MXMLDesignEditor} class. It implements the {@link IGotoMarker}
 * and {@link INavigationLocationProvider} interfaces.</p>
 */
public class MXMLEditor extends CodeAndDesignEditor implements IGotoMarker, INavigationLocationProvider, IMXMLEditor
{
    // save mode (to restore same mode when opening the file next time) 	
	private static final String PROP_MXML_EDITOR_VIEW = "MXMLEditorView";
	/**
	 * Key for the per-file design view size property, qualified below as m_mxmlDVViewSize.
	 */
	private static final String PROP_MXML_DV_VIEW_SIZE = "DVViewSize";
	/**
	 * Preference keys give the global fallback for a file that has no persistent property of its
	 * own.
	 */
	private static final String PREF_LAST_MXML_EDITOR_VIEW = "lastEditorView";
	private static final String PREF_LAST_DV_VIEW_SIZE = "lastDVViewSize";
	/**
	 * The localized labels are also the values stored by getEditorViewDescriptor.
	 * activateInitialPage compares a stored value only against the design label, so any other
	 * value, including an empty string, opens the code page.
	 */
	private static final String MXML_EDITOR_VIEW_DESIGN = Messages.getString( "MXMLEditor.Design" );
	private static final String MXML_EDITOR_VIEW_CODE = Messages.getString( "MXMLEditor.Code" );
	/**
	 * Qualified by the plugin bundle's symbolic name, so the property has its own namespace among
	 * the properties kept on the same file.
	 */
	private static final QualifiedName m_mxmlEditorViewProperty = new QualifiedName( MXMLPlugin.getDefault().getBundle().getSymbolicName(), PROP_MXML_EDITOR_VIEW );		
	private static final QualifiedName m_mxmlDVViewSize = new QualifiedName( MXMLPlugin.getDefault().getBundle().getSymbolicName(), PROP_MXML_DV_VIEW_SIZE );		

	/**
	 * The controls to add to the Design View toolbar.
	 */
	private ToolBar m_toolBar;
	/**
	 * Check-style item whose selection is set from outside through setOverlaysShowing; clicking it
	 * runs the expand-containers action.
	 */
	private ToolItem m_overlaysItem;
	/**
	 * Created only when the model is stateful and null otherwise; showStatesCombo and dispose both
	 * test for null.
	 */
	private StatesCombo m_statesCombo;
	private DesignViewSizeControl m_dvSizeCombo;
	private MagnificationCombo m_magnificationCombo;
	
	/**
	 * Starts empty so that activateInitialPage can tell whether the file supplied a size before it
	 * falls back to the preference.
	 */
	private String m_dvViewSize = IMXMLConstants.emptyString;
	/**
	 * Both indices stay -1 until the superclass calls the matching factory method.
	 * getNonStatefulModel looks the code editor up by m_codePageIndex, so it depends on
	 * createCodeEditor having run.
	 */
	private int m_codePageIndex = -1;
	private int m_designPageIndex = -1;
	/**
	 * True between editorActivated and editorDeactivated. setFocusIfActive moves focus only while
	 * it is true, so page switches in an inactive editor leave focus alone.
	 */
	private boolean m_isCurrentlyActivePart = false;

	// core components for Code editor and Design editor
	private MXMLCodeEditor m_codeEditor;
	private MXMLDesignEditor m_designEditor;
	
	// the model for the editor
	private IStatefulMXMLModel m_statefulModel;

	// passed to the design model plugin when the model is obtained and released
	private ISelectionProvider m_selectionProvider;
	/**
	 * Both values are recaptured on every getNonStatefulModel call, so dispose releases the model
	 * with the same pair it was last obtained with.
	 */
	private IUndoManager m_undoManager;

    /**
     * Listens for changes to Overlays toolbar item.
     */
    private SelectionListener m_overlaysSelectionListener;

	//listens for changes to States Combo toolbar item, adjust it's size & visibility
	private ControlListener m_dvStatesListener;

	/**
	 * Global overrides checked in activateInitialPage ahead of any remembered view;
	 * alwaysActivateDesignView wins when both are true.
	 */
	public static boolean neverActivateDesignView = false;
	public static boolean alwaysActivateDesignView = false;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#dispose()
	 */
	public void dispose()
	{
		// Releases the model registration first, using the selection provider and undo manager
		// recorded by getNonStatefulModel; they are still null if no model was ever requested.
		DesignModelPlugin.getDefault().editorGoingAway( getCurrentActiveDocument(), m_selectionProvider, m_undoManager );
		
		if ( m_statesCombo != null )
		{
			m_statesCombo.dispose();
			m_statesCombo = null;
		}

	    if ( m_dvSizeCombo != null )
	    {
	    	m_dvSizeCombo.dispose();
	    	m_dvSizeCombo = null;
	    }
			
		// The stateful wrapper is created by getModel and disposed here, while the plain model is
		// released through editorGoingAway above.
		if (m_statefulModel!=null)
		{
			m_statefulModel.dispose();
			m_statefulModel=null;
		}
		
		if (m_magnificationCombo!=null)
		{
			m_magnificationCombo.dispose();
			m_magnificationCombo = null;
		}
		
		// Unhooks m_modeChangeListener, a superclass field, from the design editor before the
		// pages go away.
		if( m_designEditor != null )
			m_designEditor.removeListener( m_modeChangeListener );

		if( m_ModeButtonBar != null )
		{
			m_ModeButtonBar.removeAll();
			m_ModeButtonBar.dispose();
		}
		
		// Superclass disposal runs last, after every control and listener owned here has been
		// released.
		super.dispose();
	}


	protected AbstractFlexEditor createCodeEditor()
	{
		// Recorded as index 0, the value pageChange and getNonStatefulModel compare against or
		// look up by.
		m_codeEditor = new MXMLCodeEditor( this );
		m_codePageIndex = 0;

		return m_codeEditor;
	}

	protected DesignEditorPart createDesignEditor( final IDesignModel inModel )
	{
		m_designEditor = new MXMLDesignEditor( this, (IMXMLModel)inModel);
		// Recorded as index 1, the value showStatesCombo compares the active page to.
		m_designPageIndex = 1;

		return m_designEditor;
	}


	public String getEditorType()
	{
		return "mxml"; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#createPages()
	 */
	protected void createPages()
	{
		// The pages, and so the current document, exist only after super.createPages(), so the
		// namespace check below has to follow it.
		super.createPages();			// super panel
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(),"com.adobe.flexbuilder.help.MXMLEditor"); //$NON-NLS-1$

        IFlexDocument currentActiveDocument = getCurrentActiveDocument();
        if (currentActiveDocument != null)
        {
			// Scans the whole document text once, when the pages are first created.
			checkForOldNamespace( currentActiveDocument.get() );
        }
	}


	protected void installPageSwitchButtons( final ButtonBar inButtonBar )
	{
		final String codeToolTip = Messages.getString( "MXMLEditor.CodeTooltip" ); //$NON-NLS-1$
		final String designToolTip = Messages.getString( "MXMLEditor.DesignTooltip" ); //$NON-NLS-1$

		// Mac OS X gets its own image set; on every other platform the same two toggle buttons,
		// keyed code and design, use the default images.
		if( Platform.getOS().equals( Platform.OS_MACOSX ) )
		{
			inButtonBar.addToggleButton(
					"code",  //$NON-NLS-1$
					FlexImageDatabase.get( "C_SourceMode_md_up_mac.png" ), //$NON-NLS-1$
					FlexImageDatabase.get( "C_SourceMode_md_down_mac.png" ), //$NON-NLS-1$
					codeToolTip );
			
			inButtonBar.addToggleButton(
					"design",  //$NON-NLS-1$
					FlexImageDatabase.get( "C_DesignMode_md_up_mac.png" ), //$NON-NLS-1$
					FlexImageDatabase.get( "C_DesignMode_md_down_mac.png" ), //$NON-NLS-1$
					designToolTip );
		}
		else
		{
			inButtonBar.addToggleButton(
					"code",  //$NON-NLS-1$
					FlexImageDatabase.get( "C_SourceMode_md_up.png" ), //$NON-NLS-1$
					FlexImageDatabase.get( "C_SourceMode_md_down.png" ), //$NON-NLS-1$
					codeToolTip );
			
			inButtonBar.addToggleButton(
					"design",  //$NON-NLS-1$
					FlexImageDatabase.get( "C_DesignMode_md_up.png" ), //$NON-NLS-1$
					FlexImageDatabase.get( "C_DesignMode_md_down.png" ), //$NON-NLS-1$
					designToolTip );
		}

		
	}

	protected Control createCodeToolbar( final Composite inContainer )
	{
		// No toolbar is shown above the code page.
		return null;
	}

	/**
	 * The contributor's design contributor is cast to DesignViewActionContributor, and each click
	 * on the item runs its expand-containers action; the field keeps the listener.
	 */
	private void createOverlaysItem( final ToolBar toolbar )
	{
		// Get design action for expanding container in design view
		DesignViewActionContributor dc = (DesignViewActionContributor) getContributor().getDesignContributor();
		final IAction expandAction = dc.getModifyActions().getExpandContainersAction();

		m_overlaysItem = new ToolItem(toolbar, SWT.CHECK);
		m_overlaysItem.setImage(FlexImageDatabase.get( "C_ContainerOverlays_md.png" )); //$NON-NLS-1$
		m_overlaysItem.setToolTipText(Messages.getString("MXMLEditor.ShowOverlaysTip")); //$NON-NLS-1$
		m_overlaysSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent inEvent) {
				expandAction.run();
			}
		};
		m_overlaysItem.addSelectionListener(m_overlaysSelectionListener);
	}

	protected Control createDesignToolbar( final Composite inContainer )
	{
		final Composite barContainer = new Composite( inContainer, SWT.NONE );
		GridLayout containerLayout = new GridLayout();
		// Five columns, filled left to right in the order controls are added to barContainer
		// below; zero margins and zero vertical spacing keep the bar flush.
		containerLayout.numColumns = 5;
		containerLayout.horizontalSpacing = 5;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 0;
		barContainer.setLayout( containerLayout );

		m_toolBar = new ToolBar( barContainer, SWT.FLAT );
		createRefreshButton(m_toolBar);
		createOverlaysItem(m_toolBar);
		// The separator divides the two buttons from the controls that follow.
		new ToolItem( m_toolBar, SWT.SEPARATOR );
		
		// add the states combo to the toolbar
		try 
		{
			// A failure while getting the model is logged and only skips the states combo; the
			// rest of the toolbar is still built.
			IMXMLModel model = getModel();
			if ( model instanceof IStatefulMXMLModel )
			{
				// The combo grabs the spare horizontal space (true), so it absorbs width changes
				// and the resize listener below can re-check whether it fits.
				m_statesCombo = new StatesCombo( (IStatefulMXMLModel) getModel(), barContainer, SWT.READ_ONLY );				
				final GridData stateItemData = new GridData( SWT.LEFT, SWT.CENTER, true, false );
				m_statesCombo.setLayoutData( stateItemData );
					
				//add listener for control resize events.
				m_dvStatesListener = new ControlListener() {
					// Every resize re-runs showStatesCombo, which hides the combo when it no
					// longer fits.
					public void controlResized(ControlEvent inEvent){showStatesCombo();}
					public void controlMoved(ControlEvent e){}};
				m_statesCombo.addControlListener(m_dvStatesListener);
			}
		} 
		catch (Exception e) 
		{
			MXMLPlugin.log( "MXMLModel: Exception thrown while trying to get model", e );
		}
		
		
		// A separate try block, so a failure in the size control still lets the mode buttons and
		// the magnification combo be created.
		try {
			// add 'DV View size' dropdown
			m_dvSizeCombo = new DesignViewSizeControl( getModel(), m_designEditor, barContainer, SWT.NONE );
			final GridData dvSizeItemData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
			m_dvSizeCombo.setLayoutData( dvSizeItemData );	
			m_dvSizeCombo.setVisible(true);	
		} catch (Exception e) {
			MXMLPlugin.log ("MXMLModel: Exception thrown while doing something with dvSizeCombo", e);
		}	
		
		createModeBtns( barContainer, false);
		
		// The magnification combo is added last, aligned right; it acts on the design editor.
		m_magnificationCombo = new MagnificationCombo(  m_designEditor,barContainer, SWT.READ_ONLY, true );
		m_magnificationCombo.getCombo().setLayoutData(new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
		return barContainer;
	}
	
	
	/*******************************/
	// View State 
	/*******************************/
	
	// restore the view (code or design) and the design view size last used for the file,
	// falling back to the last values stored in the plugin preferences
	protected void activateInitialPage()
	{
		// The order is the file property, then the global preference. Example: a file whose
		// property holds the design label opens in design view even if the preference says code; a
		// file with neither opens in code view.
		String viewToActivate = null;
		IEditorInput input = getEditorInput();
				
		if ( input instanceof FileEditorInput)
    	{    
	    	IFile file = ((FileEditorInput) input).getFile();    
	    	
	    	try 
	    	{
	    		// Eclipse reads persistent properties only for an existing resource, so a missing
	    		// file goes straight to the preference fallback.
	    		if ( file.exists() )
	    		{	    			
	    			String property = file.getPersistentProperty( m_mxmlEditorViewProperty );
	    			if( property != null )
	    				viewToActivate = property;
	    			
	    			String property2 = file.getPersistentProperty( m_mxmlDVViewSize );
	    			if( property2 != null )
	    				m_dvViewSize = property2;
	    		}		    		
            }
	    	catch (Exception e)
	    	{
	    		MXMLPlugin.log ("Couldn't load editor view state", e);	//$NON-NLS-1$
            }
    	}

		if( viewToActivate == null )
			viewToActivate = MXMLPlugin.getDefault().getPluginPreferences().getString( PREF_LAST_MXML_EDITOR_VIEW );
				
		// An empty string counts as "not set", so a file property that was never saved still falls
		// back to the preference.
		if ( m_dvViewSize == null || m_dvViewSize.equals(IMXMLConstants.emptyString))
			m_dvViewSize = MXMLPlugin.getDefault().getPluginPreferences().getString(PREF_LAST_DV_VIEW_SIZE);
		
		// The size control can be null if its creation failed in createDesignToolbar.
		if (m_dvSizeCombo!= null)
			m_dvSizeCombo.setDVComboSize(m_dvViewSize);
		
		// Both static overrides are tested before the remembered view, so they apply to every
		// file.
		if (MXMLEditor.alwaysActivateDesignView)
			activateDesignEditor();
		else if (MXMLEditor.neverActivateDesignView)
			activateCodeEditor(false);
		else if( viewToActivate.equals( MXML_EDITOR_VIEW_DESIGN ) )
			activateDesignEditor();
		else
			activateCodeEditor(false);
		    

		// Saving right after activation records the page actually shown, which is the code page if
		// the superclass refused design activation.
		saveEditorViewStateForFile();
		saveLastEditorViewState ();
	}


	// check the current size option and set it in the dvSizeCombo text box
	public float[] refreshDVComboSize()
	{
		// Pushes the remembered size into the combo, then reads it back, so m_dvViewSize holds
		// whatever the combo accepted. Returns the combo's sizes for that value, or null when
		// there is no combo.
		if (m_dvSizeCombo != null)
		{
			m_dvSizeCombo.setDVComboSize(m_dvViewSize);
			m_dvViewSize = m_dvSizeCombo.getDVComboSize();

			return m_dvSizeCombo.getSizes(m_dvViewSize);
		}

		return null;
	}

	
	public MXMLEditorContributor getContributor()
	{	
		// The cast needs the site's contributor to be an MXMLEditorContributor.
		return (MXMLEditorContributor)getEditorSite().getActionBarContributor();			
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) 
	{		
		// The superclass switches pages first; the updates below react to the new page.
		super.pageChange(newPageIndex);		

		// Update quick outline enabled state. 
		IAction action = getCodeEditor().getAction("com.adobe.flexbuilder.editors.actionscript.quickoutline"); //$NON-NLS-1$
		// Quick outline is enabled only while the code page is shown.
		if (action != null)
			action.setEnabled( newPageIndex == m_codePageIndex );

		
		// Goes through the public activators, which also activate or deactivate the code editor
		// part itself.
		if (newPageIndex == CodeAndDesignEditor.page_Code)
		{
			activateCodeEditor();
		}
		else if (newPageIndex == CodeAndDesignEditor.page_Design)
		{
			activateDesignEditor();
		}

		// Both the per-file property and the global preference follow every page change.
		saveEditorViewStateForFile();

		saveLastEditorViewState ();
		
		//show trial status message if necessary
		ASNUIBridge.showTrialStatusMessage( this );
	}

	
	private void saveLastEditorViewState ()
	{
		// Only the view is stored globally; the design view size preference is read here but never
		// written.
		MXMLPlugin.getDefault().getPluginPreferences().setValue( PREF_LAST_MXML_EDITOR_VIEW, getEditorViewDescriptor() );
	}
	

	private void saveEditorViewStateForFile ()
	{
		IEditorInput editorInput = getEditorInput();
    	// marking each individual file to remember which editor view it was accessed last time.
		if ( editorInput instanceof FileEditorInput)
    	{    
	    	IFile file = ((FileEditorInput) editorInput).getFile();    
	    	
	    	try 
	    	{
	    		// As in activateInitialPage, properties are written only for a file that exists.
	    		if ( file.exists() )
	    			file.setPersistentProperty( m_mxmlEditorViewProperty , getEditorViewDescriptor() );			    						  
	    	}	    					
	    	catch (Exception e) 
	    	{
	    		MXMLPlugin.log( "Couldn't save editor view state", e );	//$NON-NLS-1$
	    	}
    	}
	}

	/** Public method for external classes to explicitly store dv view size for a file
	 * so that the next time an editor is opened it will open in last selected dv size.
	 */
	public void saveViewSizeForFile()
	{
		// Reads the size from the combo, so the design toolbar must already have been built.
		m_dvViewSize = m_dvSizeCombo.getDVComboSize();
		IEditorInput input = getEditorInput();
		if ( input instanceof FileEditorInput)
		{    
	    	IFile file = ((FileEditorInput) input).getFile();    
	    	
	    	try 
	    	{
    			// There is no exists check here; if the file is missing, setPersistentProperty
    			// throws, and the error is logged.
    			file.setPersistentProperty( m_mxmlDVViewSize , m_dvViewSize );			    						  
	    	}	    					
	    	catch (Exception e) 
	    	{
	    		MXMLPlugin.log( "Couldn't save editor view state", e );	//$NON-NLS-1$
	    	}
    	}
	}
	

	private String getEditorViewDescriptor ()
	{
		// The result is the localized label, so it matches the constants compared against in
		// activateInitialPage.
		return isDesignEditorActive() ? MXML_EDITOR_VIEW_DESIGN : MXML_EDITOR_VIEW_CODE;
	}

	
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
     */
    protected void setActivePage(int pageIndex) 
    {    	
        // Does nothing when the page is already active, so the contributor is not reset when the
        // page does not actually change.
        if ( pageIndex != getActivePage() ) 
        {			
            super.setActivePage( pageIndex );
			
			// keep the action bar contributor's active editor in sync with the new page
            updateActionBarContributor( pageIndex );
        }
    }

    /**
     * Sets proper editor to the active editor for the contributor.
     * 
     * @param pageIndex the index of the page whose editor becomes active
     */
    private void updateActionBarContributor( final int pageIndex )
    {
        // With no contributor, or with one of another type, the page switch leaves the action bars
        // unchanged.
        final IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();

		if (contributor == null)
            return;
        
        if (contributor instanceof MultiPageEditorActionBarContributor)
        {
			// use getEditor(pageIndex) rather than getActiveEditor(), which may still be null here
			((MultiPageEditorActionBarContributor)contributor).setActiveEditor(getEditor(pageIndex));
        }
    }

	/**
	 * Class objects resolved by name once and then reused by getAdapter and getNonStatefulModel.
	 */
	private static Class contentOutlinePageClass; 
	private static Class mxmlModelClass; 
	private static Class contextProviderClass;
	private static Class textEditorClass;
	private static Class fileClass;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) 
	{
		// Checks the request against four types in turn: outline page, MXML model, help context
		// provider and text editor. Anything else, or a text editor request when there is no code
		// editor, goes to the superclass.
		Class c = contentOutlinePageClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.ui.views.contentoutline.IContentOutlinePage"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				// The failed lookup becomes NoClassDefFoundError, an Error that an ordinary catch
				// of Exception does not catch.
				throw new NoClassDefFoundError(e.getMessage());
			}

			contentOutlinePageClass = c;
		}
		// A new outliner is built on every request for an outline page.
		if( adapter.equals( c ) )
			return new MXMLOutliner( this );

		c = mxmlModelClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("com.adobe.flexbuilder.mxmlmodel.IMXMLModel"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

			mxmlModelClass = c;
		}
		if( adapter.equals( c ) )
		{
			try
			{
				// Model errors are printed and turned into a null adapter instead of being thrown.
				return getModel();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		c = contextProviderClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.help.IContextProvider"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			contextProviderClass = c;
		}
		if(adapter.equals(c))
			return new ActionScriptHelpProvider();

		// the code editor serves as the ITextEditor adapter
		c = textEditorClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.ui.texteditor.ITextEditor"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

			textEditorClass = c;
		}
		if( adapter.equals( c ) )
		{
			final MXMLCodeEditor textEditor 
				= getCodeEditor();
				
			// With no code editor, the request falls through to the superclass.
			if ( textEditor != null )
				return textEditor;
		}
					
		return super.getAdapter(adapter);
	}
	
	
	public void activateCodeEditor() 
	{
		activateCodeEditor(true);
	}
	
	
	/**
	 * value says whether to also activate the code editor part; activateInitialPage passes false,
	 * so at startup only the page is switched.
	 */
	private void activateCodeEditor(boolean value)
	{
		super.activateCodeEditor();
		// Focus follows only while this editor is the active workbench part.
		setFocusIfActive();
		
		if(value)
		{
			final MXMLCodeEditor codeEditor = getCodeEditor();
			if ( codeEditor != null )
			{
				codeEditor.activate();
			}
		}
	}
	

	public void activateDesignEditor() 
	{
		activateDesignEditor( true );
	}


	private void activateDesignEditor( boolean value )
	{
		super.activateDesignEditor();

		// Super class may cancel the activation; 
		// Derived class in this case cannot code to the fact that the activation has indeed happened. 
		// Hence, checking in with Super class to ensure if that is true or not.  
		//
		if (!isDesignEditorActive())
			return;
		// Reached only once the design page is confirmed active.
		setFocusIfActive();
		

		// value says whether to also deactivate the code editor part; the public activator always
		// passes true.
		if(value)
		{
			final MXMLCodeEditor codeEditor = getCodeEditor();
			if ( codeEditor != null )
				codeEditor.deactivate();
		}
		
		// Now that the design page is active, the states combo may become visible if it fits.
		showStatesCombo ();
	}

	protected String getDesignEditorContext()
	{
		// Key-binding context used while the design page is shown; the code page uses the one
		// below.
		return "com.adobe.flexbuilder.editors.common.flexEditorScope.design.mxml"; //$NON-NLS-1$
	}

	protected String getCodeEditorContext()
	{
		return "com.adobe.flexbuilder.editors.common.flexEditorScope.actionscript"; //$NON-NLS-1$
	}
	private void setFocusIfActive()
	{
		// Guards against taking focus while another workbench part is active.
		if( m_isCurrentlyActivePart )
			setFocus();
	}
	
    //
	//  Public Accessors
	//
	
	public MXMLDesignEditor getDesignEditor()
	{
		return m_designEditor;
	}
	
	public MXMLCodeEditor getCodeEditor()
	{
		return m_codeEditor;
	}
	
	
	public IMXMLModel getModel() throws Exception
	{
		// Returns the plain model, or, when the plugin uses stateful models, a wrapper built once
		// from the first non-null plain model and then reused. Example: on the first call the
		// wrapper is built; on later calls the plain model is still fetched, refreshing the
		// recorded provider and undo manager, but the same wrapper is returned.
		Object model = getNonStatefulModel();
    	
        if ( MXMLPlugin.isUseStatefulModel() )
        {
        	if ( m_statefulModel == null && model != null)
        		m_statefulModel = StatefulMXMLModelFactory.getStatefulModel( (IMXMLModel)model );
        	
        	model = m_statefulModel;
        }
        
        // Registers a new feedback callback on the returned model on each call, so paste results
        // are reported through MyUserFeedbackCallback.
        if ( model != null )
        	((IMXMLModel)model).registerUserFeedbackCallback(new MyUserFeedbackCallback());
        
		return (IMXMLModel)model;
	}

	// return a model that may not be a stateful model; 
	// use only if you want a live model that isn't changed by the presence of States 
	public IMXMLModel getNonStatefulModel() throws Exception
	{	
        IDocument document = getCurrentActiveDocument();
		// The cast needs the code page to hold an MXMLCodeEditor.
		MXMLCodeEditor mxmlCodeEditor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		
		// Recorded for the editorGoingAway call in dispose.
		m_selectionProvider = getEditor( m_codePageIndex ).getSite().getSelectionProvider();		
		m_undoManager = mxmlCodeEditor.getUndoManager();
		
		final IEditorInput input = getEditorInput();
		Class c = fileClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

			fileClass = c;
		}
		// The file comes from the input's adapter and can be null for an input that has no file
		// behind it.
		IFile file = (IFile)input.getAdapter( c );
		
		// The model is keyed by the document, shared through the design model plugin, and given an
		// EditEnabler to consult before it edits.
		IMXMLModel model = (IMXMLModel)DesignModelPlugin.getDefault().getModelForDocument( document, m_selectionProvider, m_undoManager, file,
				new DesignModelPlugin.EditEnabler()
				{
					public boolean enableEditing()
					{
						// The editor is looked up again on each query, so the permission always
						// follows the code editor's current enableEditing answer.
						return ((MXMLCodeEditor)getEditor( m_codePageIndex )).enableEditing();
					}
				}); 
		
		return model;		
	}
	
	
    public boolean hasModel()
    {
		IDocument document = getCurrentActiveDocument();
		// Asks only whether the plugin already holds a model for this document; it does not create
		// one, unlike getModel.
		return DesignModelPlugin.getDefault().hasModelForDocument( document );
    }

	/**
	 * Implements the interface method {@link IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)}.
	 * 
	 * <p>This implementation activates the code editor and delegates to the
	 * Workbench convenience method {@link IDE#gotoMarker(org.eclipse.ui.IEditorPart, org.eclipse.core.resources.IMarker)}.</p>
	 * 
	 * @param marker the marker to go to
	 */
	public void gotoMarker( final IMarker marker )
	{
		// Switches to the code page first, so that the marker is revealed in a visible editor.
		activateCodeEditor();
		IDE.gotoMarker( getCodeEditor(), marker );
	}
	
    
    protected void editorActivated() 
    {
        // Set before setFocusIfActive so that the focus call takes effect.
        m_isCurrentlyActivePart = true;

        setFocusIfActive();
    	    	
		// Re-saves the current view globally, so the editor activated last decides the view for
		// files without their own property.
		saveLastEditorViewState ();        
    }
    

    protected void editorClosed()
    {
		// Each lifecycle notification is forwarded to the design editor only once it exists.
		if( m_designEditor != null )
			m_designEditor.editorClosing();
    }


    protected void editorDeactivated() 
    {
        // From here on, page activation no longer moves focus.
        m_isCurrentlyActivePart = false;
    }
    
    
    protected void editorHidden() 
    {
		if( m_designEditor != null )
			m_designEditor.editorHidden();
    }
    
    
    protected void editorVisible() 
    {
		if( m_designEditor != null )
			m_designEditor.editorVisible();
    }


	protected IEditorSite createSite( final IEditorPart editor )
	{
		// Code editors get an MXMLCodeEditorSite tied to this editor; all other pages use the
		// superclass site.
		if( editor instanceof MXMLCodeEditor )
			return new MXMLCodeEditorSite( this, editor );
		else
			return super.createSite( editor );
	}

	
	/**
	 * Returns the action with the given ID. The code editor's action is
	 * returned if there is one; otherwise the design editor's action.
	 * 
	 * @param inActionID the action ID for the desired action
	 * @return the action requested or <code>null</code> if the code editor is
	 *         not available or neither editor has the action.
	 */
	public IAction getAction( final String inActionID )
	{
		// Returns null when there is no code editor, even if the design editor has the action. The
		// code editor's action wins when both define it.
		MXMLCodeEditor cEditor = getCodeEditor();
		if (cEditor == null) {
			return null;
		}
		final IAction contAction = getCodeEditor().getAction( inActionID );
		if(contAction == null)
		{
			//check if its a valid design editor action
			final IAction designAction = getDesignEditor() == null ? null : getDesignEditor().getAction( inActionID );
			// A null design editor or a missing design action both end in null.
			if(designAction != null)
				return designAction;
		}else
			return contAction;
				
		return null;
	}
	
	//
	// private static methods
	//
	
	private static class MyUserFeedbackCallback implements UserFeedbackCallback
	{

        /**
         * Reports pasted IDs that were renamed. An empty map shows nothing and a single entry uses
         * the one-item message. Otherwise each entry is formatted with the list template, indented
         * by four spaces, and the lines are joined into the many-items message. Example: two
         * renamed IDs produce two indented lines in one dialog.
         */
        public void newIDsCreatedDuringPaste( Map oldToNewIDs )
        {
        	if (oldToNewIDs.isEmpty())
        		return;
			
			// There has been items added, show dialog for user feedback 
        	String message;
        	
			if (oldToNewIDs.size() != 1)
			{
				StringBuffer items =		// String for whole IDs 
					new StringBuffer(""); //$NON-NLS-1$
				// Each entry fills the template with its old ID as argument 0 and its new ID as
				// argument 1.
				String itemListTemplate = com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.NewIDCreatedDuringPaste" );
				
				for ( Iterator iter=oldToNewIDs.entrySet().iterator(); iter.hasNext(); )
				{
					Map.Entry entry = (Map.Entry) iter.next();
					items.append("    "); //$NON-NLS-1$
					items.append(MessageFormat.format( itemListTemplate, 
							new Object[] {entry.getKey(), entry.getValue()} ));
				}
				
				message = MessageFormat.format(
						com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.ManyNewIDsCreatedDuringPaste" ), 
						new Object[] {items} ); 
			}
			else
			{
				String itemTemplate = com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.OneNewIDCreatedDuringPaste" );
				// The map's only key and value are passed as arguments 0 and 1.
				message = MessageFormat.format( itemTemplate, 
					new Object[] {oldToNewIDs.keySet().iterator().next(), oldToNewIDs.values().iterator().next()} );
			}

			// The dialog is parented to the active workbench window's shell.
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			
			MessageDialog.openInformation (
					shell,
					null, 
					message );
        }
	}

	/**
	 * Shows an information dialog when the content contains either of the two namespace strings
	 * below; the document is not changed.
	 */
	private static void checkForOldNamespace( final String inContent )
	{
		// look for "http://www.macromedia.com/2003/mxml" or "http://www.macromedia.com/2005/mxml"
		if ( inContent.indexOf( "http://www.macromedia.com/2003/mxml" ) >= 0
		     || inContent.indexOf( "http://www.macromedia.com/2005/mxml" ) >= 0 )
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			
			MessageDialog.openInformation (
					shell,
					null,
					Messages.getString( "MXMLEditor.OldNamespaceInDocument" ) );
		}
	}
	
    public void setOverlaysShowing(final boolean inShowing)
    {
        // The item may not exist, or may already be disposed, when this is called.
        if (m_overlaysItem != null && !m_overlaysItem.isDisposed()) {
            m_overlaysItem.setSelection(inShowing);
        }
    }

	public IPreferenceStore getEditorPreferenceStore() {
		final MXMLCodeEditor cEditor = getCodeEditor();
		if (cEditor == null) {
			return null;
		}
		// make the Code Page Active
		this.activateCodeEditor();
		return cEditor.getEditorPreferenceStore();
	}


	public INavigationLocation createEmptyNavigationLocation() {
		final MXMLCodeEditor cEditor = getCodeEditor();
		if (cEditor == null) {
			return null;
		}
		// Delegates navigation history to the code editor; null when there is none.
		return cEditor.createEmptyNavigationLocation();
	}


	public INavigationLocation createNavigationLocation() {
		final MXMLCodeEditor cEditor = getCodeEditor();
		if (cEditor == null) {
			return null;
		}
		return cEditor.createNavigationLocation();	
	}

    public ITextEditor getTextEditor() { return getCodeEditor(); }
	/**
	 * The text editor counts as active whenever the design page is not.
	 */
	public boolean isTextEditorActive() { return !isDesignEditorActive(); }


	/**
	 * Wraps getModel for callers that cannot handle checked exceptions; any failure is printed and
	 * null is returned.
	 */
	public IMXMLModel getMXMLModel() {
		try {
		return getModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public ISourceViewer getSourceViewer()  
	{ 
		MXMLCodeEditor codeEditor = getCodeEditor();
		// Null when the code editor has not been created.
		return (codeEditor != null) ? codeEditor.getMySourceViewer() : null;
	}

    private void showStatesCombo()
    {
    	// the states combo only exists for a stateful model
    	if ( m_statesCombo == null )
    		return;
    	// Hides the combo when its preferred width exceeds the client width it has, and otherwise
    	// shows it only while the design page is active. Example: a preferred width of 180 pixels
    	// in a 150-pixel area hides it even on the design page.
    	Point controlSize = m_statesCombo.computeSize( SWT.DEFAULT, SWT.DEFAULT );
    	Rectangle toolBarSize = m_statesCombo.getClientArea();
    	int pageIndex = getActivePage();
		if( controlSize.x > toolBarSize.width )
			m_statesCombo.setVisible(false);
		else
			m_statesCombo.setVisible( pageIndex == m_designPageIndex );
    }


}
