/*
 * The source page of an MXML multi-page editor, owned by a parent MXMLEditor that it reaches for
 * the model, the site, adapters and closing. Mouse-up and key-up events on the text widget call
 * sendSelectionChanged, which wraps the widget's current range in a selection event and sends it
 * to the model plugin and the parent's multi-page selection provider. activate and deactivate
 * toggle fActive: deactivating detaches the document partitioner and suppresses folding updates,
 * and activating restores both. Compound operations on the operation history call deactivate
 * before and activate after, but only while the parent reports the code page active. Fields filled
 * in createActions and createPartControl are torn down in dispose, so dispose expects both to have
 * run.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoDefinitionAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoMatchingBraceAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.ShowHelpAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.EnableFoldingAction;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewer;
import com.adobe.flexbuilder.editors.common.extensions.IEditorAdapter;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingScanner;
import com.adobe.flexbuilder.editors.derived.editor.FlexMultiPageSelectionProvider;
import com.adobe.flexbuilder.editors.derived.navigation.MultiPageTextSelectionLocation;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLExtensionPointManager;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.AddBlockCommentAction;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.AddCdataBlockAction;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLQuickOutlineAction;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;

public class MXMLCodeEditor extends AbstractFlexEditor
{
	/**
	 * Set in the constructor and cleared in dispose; getFoldingScanner returns null once it is
	 * cleared.
	 */
	private MXMLEditor fParent;

	/**
	 * Created and installed on the source viewer in createPartControl, uninstalled in dispose.
	 */
	private NamespaceChangedReconciler fNamespaceReconciler;
	
	/**
	 * Passed to the source viewer configuration in the constructor and disposed with this editor.
	 */
	private GraphicsManager graphicsManager = new GraphicsManager();

	/**
	 * Created and installed against this editor in createActions, uninstalled in dispose.
	 */
	private AddCdataBlockAction fAddCdataAction;
	private AddBlockCommentAction fAddCommentAction;

	/**
	 * Installed in createActions, shown in the ruler's folding submenu and uninstalled in dispose.
	 */
	private EnableFoldingAction fEnableFolding;
	
	/**
	 * The configuration and document provider are set here, before the part control exists,
	 * because the text editor framework reads them when it creates and configures the viewer.
	 */
	public MXMLCodeEditor(MXMLEditor parent) 
	{
		fParent = parent;
		setHelpContextId("com.adobe.flexbuilder.help.MXMLCodeEditor"); //$NON-NLS-1$
		setSourceViewerConfiguration(new MXMLSourceViewerConfig(graphicsManager));

		setDocumentProvider( MXMLPlugin.getDefault().getDocumentProvider() );
		
		setRulerContextMenuId("#com.adobe.flexbuilder.editors.mxml.MXMLCodeRulerContext"); //$NON-NLS-1$
		setEditorContextMenuId("#com.adobe.flexbuilder.editors.mxml.MXMLCodeContext"); //$NON-NLS-1$
	}
	
	/**
	 * Clears the parent link first, then uninstalls the actions, the graphics manager and the
	 * reconciler, and calls super.dispose last.
	 */
	public void dispose() 
	{
		fParent = null;
		
		fAddCdataAction.uninstall(this);
		fAddCommentAction.uninstall(this);

		graphicsManager.dispose();
		fNamespaceReconciler.uninstall();

		fEnableFolding.uninstall();
		
		super.dispose();
	}
	
	/**
	 * Starts true, so activate does nothing until deactivate has run once.
	 */
	private boolean fActive = true;

	public void activate()
	{
        // Repeated calls return at once, so a second activate cannot install a second partitioner.
        if (fActive) return;   

        // Set before the folding update, because the updateFoldingStructure override skips the
        // work while fActive is false.
        fActive = true;
        
        // re-enable folding
		updateFoldingStructure(getCurrentActiveDocument());
				
		// synchronize the document partitioner
		IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
		
		// deactivate leaves the document without a partitioner; a new MXMLFastPartitioner is
		// connected to the document before it is set on it.
		if (partitioner == null)
		{
			MXMLFastPartitioner fastPartitioner = new MXMLFastPartitioner();
			fastPartitioner.connect(getCurrentActiveDocument());
			getCurrentActiveDocument().setDocumentPartitioner(fastPartitioner);
		}
	}
	
	public void deactivate()
	{
		// deactivate is also called from compoundOperationAboutToBegin
		if (!fActive) return;
		
		// Cleared first, so folding updates stop for as long as the editor stays inactive.
		fActive = false;
		
		// detach the document partitioner
		IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
		if (partitioner != null)
		{
			// Disconnected and removed, so the document has no partitioner until activate installs
			// a fresh one.
			partitioner.disconnect();
			getCurrentActiveDocument().setDocumentPartitioner(null);
		}		
	}
	
	/**
	 * Folding requests made while inactive are dropped, not queued; activate runs one update when
	 * it re-enables the editor.
	 */
	protected void updateFoldingStructure(IDocument document)
	{
	    // don't update the folding while we're inactive
		if (fActive)
		{
			super.updateFoldingStructure(document);
		}
	}
	
    /**
     * Returns true only if the widget is editable and no SWT.Verify listener clears doit.
     */
    public boolean enableEditing() 
    {
    	// ask the text widget's verify listeners whether editing is allowed
		if (!getSourceViewer().getTextWidget().getEditable()) return false;
		
		// The synthetic event carries no start, end or text, so listeners that read those fields
		// see the Event defaults.
		Event event = new Event();
		// Starts true, as for a real Verify event; a listener vetoes editing by clearing it.
		event.doit = true;
  
		getSourceViewer().getTextWidget().notifyListeners( SWT.Verify, event );
		
		// notifyListeners runs the listeners synchronously, so doit already holds their verdict
		// here.
		return event.doit;
    }
    
	/**
	 * Does not call super.init; it sets site, input and part name itself and registers this
	 * editor's selection provider on the site.
	 */
	public void init(IEditorSite site, IEditorInput input) 
	{    
		setSite(site);
		setInput(input);
		setPartName( input.getName() );
		getSite().setSelectionProvider( getSelectionProvider() );
	}

	/**
	 * Publishes only when the parent has a model. A widget selection of (10, 25) becomes a
	 * TextSelection with offset 10 and length 15.
	 */
	void sendSelectionChanged()
	{
		if (fParent.hasModel())
		{
			StyledText st = getSourceViewer().getTextWidget();
			Point selection = st.getSelection();
			TextSelection textSelection =  new TextSelection(getSourceViewer().getDocument(),selection.x,selection.y - selection.x);

			// Any exception from reading the model or from the cast below is logged, and the event
			// is dropped.
			try {
				IMXMLModel model = fParent.getModel();
				SelectionChangedEvent newEvent = new SelectionChangedEvent(model.getSelectionProvider(), textSelection);
				
				// The model plugin is notified first, then the parent's selection provider; the
				// cast requires the parent site's provider to be a FlexMultiPageSelectionProvider.
				MXMLModelPlugin.getDefault().selectionEvent(model,newEvent);
				((FlexMultiPageSelectionProvider)fParent.getSite().getSelectionProvider()).fireSelectionChanged(newEvent);
			}
			catch (Exception e)
			{
				MXMLPlugin.log("Error getting model",e);
			}
		}
	}
	
    public void createPartControl(Composite parent) 
    {
        super.createPartControl(parent);
        
        // Both cases make the same call, on the release, after the click or keystroke has already
        // moved the widget selection.
        Listener	listener = new Listener() {
        								public void handleEvent(Event event) 
        								{
        									switch (event.type)
        									{
        										case SWT.MouseUp:
        											sendSelectionChanged();
        											break;
        											
        										case SWT.KeyUp:
        											sendSelectionChanged();
        											break;
        									}
        								}
        							};
        
		if (getSourceViewer().getTextWidget() != null)
		{
            getSourceViewer().getTextWidget().addListener(SWT.MouseUp, listener);
            getSourceViewer().getTextWidget().addListener(SWT.KeyUp, listener);
		}
		// Installed only after super.createPartControl has created the source viewer it attaches
		// to.
		fNamespaceReconciler = new NamespaceChangedReconciler();
		fNamespaceReconciler.install(getSourceViewer());
	}
    
    protected void createActions() 
    {
    	// Each action is stored under a string id and given a command definition id;
    	// editorContextMenuAboutToShow finds the comment and CDATA actions by these ids.
    	super.createActions();
    	
    	// add an action for Goto Definition command  
        IAction gotoDef = new GotoDefinitionAction();
        gotoDef.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.definition"); //$NON-NLS-1$
        setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction",gotoDef); //$NON-NLS-1$

        IAction gotoBrace = new GotoMatchingBraceAction();
        gotoBrace.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.brace"); //$NON-NLS-1$
        setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoMatchingBraceAction",gotoBrace); //$NON-NLS-1$

    	IAction quickOutline = 	new MXMLQuickOutlineAction();
    	quickOutline.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.quick.outline"); //$NON-NLS-1$
    	// Enabled explicitly here; the other actions keep whatever enabled state their own
    	// constructors give them.
    	quickOutline.setEnabled(true);
    	setAction("com.adobe.flexbuilder.editors.actionscript.quickoutline",quickOutline); //$NON-NLS-1$
    	
    	// register our "Show Help" action 
		IAction helpAction = new ShowHelpAction();
		helpAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.show.help"); //$NON-NLS-1$
		setAction("com.adobe.flexbuilder.editors.actionscript.show.help.action", helpAction); //$NON-NLS-1$

    	// register our "Add CDATA Block" action 
    	fAddCdataAction = new AddCdataBlockAction();
    	fAddCdataAction.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.other.comment"); //$NON-NLS-1$
    	setAction("com.adobe.flexbuilder.editors.mxml.add.cdata.action", fAddCdataAction); //$NON-NLS-1$
		// Installed on this editor; dispose calls the matching uninstall.
		fAddCdataAction.install(this);

    	// register our "Add Comment" action 
    	fAddCommentAction = new AddBlockCommentAction();
    	fAddCommentAction.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.comment"); //$NON-NLS-1$
    	setAction("com.adobe.flexbuilder.editors.mxml.add.comment.action", fAddCommentAction); //$NON-NLS-1$
		fAddCommentAction.install(this);

		fEnableFolding = new EnableFoldingAction();
		fEnableFolding.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.enable");
		setAction("com.adobe.flexbuilder.editors.actionscript.folding.enable.action", fEnableFolding);
		// Unlike the two actions above, this one installs without the editor argument.
		fEnableFolding.install();
	}
    
    /**
     * Adds the comment and CDATA actions to the source.contextmenu group, using the ids registered
     * in createActions, followed by content assist and open type.
     */
    protected void editorContextMenuAboutToShow(IMenuManager menu) 
	{	
		super.editorContextMenuAboutToShow(menu);

		// add the comment and CDATA actions
		this.addAction( menu, "source.contextmenu", "com.adobe.flexbuilder.editors.mxml.add.comment.action");
		this.addAction( menu, "source.contextmenu", "com.adobe.flexbuilder.editors.mxml.add.cdata.action");

		addAction(menu, "ContentAssistProposal"); //$NON-NLS-1$
		addAction(menu, "com.adobe.flexbuilder.editors.actionscript.ui.OpenTypeAction");
	}
 
    /**
     * Puts a folding submenu in the rulers group that holds only the folding action.
     */
    protected void rulerContextMenuAboutToShow(IMenuManager menu) 
    {
		super.rulerContextMenuAboutToShow(menu);
		
		// add our folding menu
		IMenuManager	foldingMenu = new MenuManager(Messages.getString("MXMLCodeEditor.0")); //$NON-NLS-1$
		menu.appendToGroup("rulers", foldingMenu); //$NON-NLS-1$
		foldingMenu.add(fEnableFolding);		
    }
    
	/**
	 * A non-static inner class, so getAdapter can forward to the enclosing editor's parent; it
	 * also exposes the viewer's undo manager.
	 */
	public class MXMLSourceViewer extends FlexSourceViewer implements IAdaptable {

		public MXMLSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles) {
			super(parent, ruler, overviewRuler, showAnnotationsOverview, styles);
		}

		public IUndoManager getUndoManager()
		{
			return fUndoManager;
		}
		
		public void configure(SourceViewerConfiguration configuration) 
		{		
			super.configure(configuration);
		}
		
		/**
		 * Returns a plain StyledText built with the styles handed to the viewer.
		 */
		protected StyledText createTextWidget(Composite parent, int styles) 
		{
			return new StyledText(parent, styles);
		}
		
		/**
		 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
		 */
		public Object getAdapter(Class adapter)
		{
			return fParent.getAdapter(adapter);
		}
	}

	/**
	 * The annotation access and overview ruler fields are set before the viewer is built, because
	 * getOverviewRuler() returns that field. The decoration support is then created for the new
	 * viewer.
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) 
	{
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler( getSharedColors() );
		ISourceViewer viewer = new MXMLSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles );

		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}
	
	/**
	 * The cast holds because createSourceViewer always builds an MXMLSourceViewer.
	 */
	public IUndoManager getUndoManager()
	{
		return ((MXMLSourceViewer)getSourceViewer()).getUndoManager();
		
	}
	
	/**
	 * The close is posted with asyncExec, so it runs later on the UI thread. It closes the whole
	 * parent editor, and does nothing if the source viewer is gone by then.
	 */
	public void close(boolean save)
	{        
		enableSanityChecking(false);
		final boolean saveMe = save;
		Display display= getSite().getShell().getDisplay();
		display.asyncExec(new Runnable() {
		    public void run() {
		        if (getSourceViewer() != null) {
		            getSite().getPage().closeEditor(fParent,saveMe);
		        }
		    }
		});
	}

	/**
	 * Preference pages offered from the editor's context menu; the first two come from the MXML
	 * editor.
	 */
	protected String[] collectContextMenuPreferencePages() 
	{
		return new String[]{
					"com.adobe.flexbuilder.editors.mxml.preferences.general", //$NON-NLS-1$
		            "com.adobe.flexbuilder.editors.mxml.preferences.codeassist", //$NON-NLS-1$	
					"org.eclipse.ui.preferencePages.GeneralTextEditor", //$NON-NLS-1$
					"org.eclipse.ui.editors.preferencePages.Annotations", //$NON-NLS-1$
					"org.eclipse.ui.editors.preferencePages.QuickDiff", //$NON-NLS-1$
					"org.eclipse.ui.editors.preferencePages.Accessibility", //$NON-NLS-1$
					"org.eclipse.ui.editors.preferencePages.Spelling"};  //$NON-NLS-1$
	}
	
	/**
	 * Information controls for this editor are MXMLInformationControl instances using the JFace
	 * text font.
	 */
	protected IInformationControlCreator getInformationControlCreator()
	{
		return new IInformationControlCreator () {
			public IInformationControl createInformationControl(Shell parent)
			{
				return new MXMLInformationControl(parent, JFaceResources.TEXT_FONT);
			}
		};
	}
	
	/**
	 * Builds the folding scanner from the parent's model. Any exception, or a cleared parent after
	 * dispose, yields null.
	 */
	protected IFoldingScanner getFoldingScanner(IDocument document)
	{
		try {
			if (fParent != null)
			{
				return new MXMLModelScanner(fParent.getModel());
			}
		}
		catch (Exception e)
		{
			// squelch
		}

		return null;
	}
	
	public IPreferenceStore getEditorPreferenceStore() 
	{
		return MXMLPlugin.getDefault().getPreferenceStore();		
	}
	
	/**
	 * Tries the registered extension adapters first, and the first one that accepts the type wins.
	 * Next it answers the help context provider type, loading that class by name once and caching
	 * it. Everything else goes to super.
	 */
	public Object getAdapter(Class adapter)
	{
		IEditorAdapter[] adapters = MXMLExtensionPointManager.getInstance().getAdapters();
	
		for(int i=0; i<adapters.length; i++)
		{
			if(adapters[i].isAdaptable(adapter))
			{
				return adapters[i].getAdapter(adapter, this);
			}
		}
		
		Class c = helpContextProviderClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("org.eclipse.help.IContextProvider"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				// A missing help context provider class is thrown as NoClassDefFoundError, not a
				// checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			helpContextProviderClass = c;
		}
		
		if (adapter.equals(c))
		{
			return new ActionScriptHelpProvider();
		}

		return super.getAdapter(adapter);
	}
	
	/**
	 * Static cache for the help context provider class, shared by all instances and filled on
	 * first use by getAdapter.
	 */
	static Class helpContextProviderClass;
	
	/**
	 * The two factory methods differ only in the boolean passed to MultiPageTextSelectionLocation.
	 */
	public INavigationLocation createEmptyNavigationLocation() 
	{
		return new MultiPageTextSelectionLocation(this, false);
	}
	public INavigationLocation createNavigationLocation() 
	{
		return new MultiPageTextSelectionLocation(this, true);
	}

	public ISourceViewer getMySourceViewer()
	{
		return getSourceViewer();
	}
	
	/**
	 * Detaches the partitioner and suspends folding for the whole compound operation, but only
	 * while the parent says the code page is active.
	 */
	protected void compoundOperationAboutToBegin(OperationHistoryEvent event)
	{
		if (fParent.isCodeEditorActive())
		{
			deactivate();
		}
	}

	/**
	 * Pairs with compoundOperationAboutToBegin and uses the same parent check, which reinstalls a
	 * partitioner and refreshes folding once.
	 */
	protected void compoundOperationCompleted(OperationHistoryEvent event)
	{
		if (fParent.isCodeEditorActive())
		{
			activate();
		}
	}
	
}
