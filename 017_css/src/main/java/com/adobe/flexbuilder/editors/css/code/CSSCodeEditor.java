/*
 * Embeds a CSS text editor inside a parent editor part and links it to the design model. The
 * constructor installs the viewer configuration and document provider before the base class builds
 * any controls. createSourceViewer always builds a CSSSourceViewer, and getUndoManager and
 * fireSelectionChanged rely on that when they cast. getModel builds the CSS model once from the
 * current document, selection provider, undo manager and input file, then caches it. dispose
 * clears that model and releases the graphics manager and the two comment actions that
 * createActions installed for the context menu.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewer;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.code.ui.actions.AddBlockCommentAction;
import com.adobe.flexbuilder.editors.css.code.ui.actions.ToggleCSSCommentAction;
import com.adobe.flexbuilder.ui.color.GraphicsManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class CSSCodeEditor extends AbstractFlexEditor
{
	/**
	 * Enclosing editor that close asks the workbench page to close; close never closes this editor
	 * directly.
	 */
	private IEditorPart m_parentEditor;
	/**
	 * Cached model, null until the first getModel call and null again after dispose.
	 */
	private ICSSModel m_cssModel;
    
    /**
     * Shared with the viewer configuration created in the constructor; disposed and set to null in
     * dispose.
     */
    private GraphicsManager graphicsManager = new GraphicsManager();
	
	public CSSCodeEditor(IEditorPart parentEditor)
	{
		m_parentEditor = parentEditor;
		
//		 Set the help context id
        this.setHelpContextId("com.adobe.flexbuilder.help.CSSEditor"); //$NON-NLS-1$
		
		// Configuration and document provider are set here, before createPartControl, because the
		// base text editor reads both when it builds the viewer and connects the input.
		setSourceViewerConfiguration(new CSSSourceViewerConfig(graphicsManager));
		this.setDocumentProvider(CSSEditorPlugin.getDocumentProvider()); 

	}
	
	/**
     * @see AbstractTextEditor#dispose()
     */
    public void dispose()
    {
        graphicsManager.dispose();
        graphicsManager = null;
        
        // The actions exist only once createActions has run, so each one is checked for null
        // before it is uninstalled.
        if( fAddBlockCommentAction != null )
        	fAddBlockCommentAction.uninstall();
        
        
        if( fToggleCSSAction != null )
        	fToggleCSSAction.uninstall();
        
        
        m_cssModel = null;
        
        // Base dispose runs last, after this editor's own resources have been released.
        super.dispose();
    }
	
    /**
     * Both actions are created and installed in createActions and uninstalled in dispose.
     */
    private AddBlockCommentAction fAddBlockCommentAction;
    private ToggleCSSCommentAction fToggleCSSAction;
	
	// setup the ActionsBars 
	@Override
	protected void createActions()
	{
		// Standard editor actions are built first, and the two CSS comment actions are added to
		// the same registry afterwards.
		super.createActions();
        
        // init the block comment action
        fAddBlockCommentAction = new AddBlockCommentAction();
        // The definition id ties the action to a command, so key bindings for that command run it.
        // The id passed to setAction is the one editorContextMenuAboutToShow looks up, so the two
        // places must use the same strings.
        fAddBlockCommentAction.setActionDefinitionId( "com.adobe.flexbuilder.editors.common.add.comment" );
	    setAction("com.adobe.flexbuilder.editors.css.block.comment.action", fAddBlockCommentAction);
	    fAddBlockCommentAction.install(this);
        
	    // init the css toggle comment action
	    fToggleCSSAction = new ToggleCSSCommentAction();
	    fToggleCSSAction.setActionDefinitionId( "com.adobe.flexbuilder.editors.css.toggle.comment" );
	    setAction("com.adobe.flexbuilder.editors.css.toggle.comment.action", fToggleCSSAction);
	    fToggleCSSAction.install(this);
        
	}
	
	
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor#getEditorPreferenceStore()
	 */
	@Override
	public IPreferenceStore getEditorPreferenceStore()
	{
		// Settings come from the CSS plugin's store, which is the same store the coloring
		// preference provider uses.
		return CSSEditorPlugin.getDefault().getPreferenceStore();
	}
	
	@Override
	protected String[] collectContextMenuPreferencePages()
	{
        // Single preference page offered from the context menu's preferences entry.
        String[] result =  { "com.adobe.flexbuilder.editors.css.main.preferences" };
        
        return result;
	}
	
	
	
	
	
	public ICSSModel getModel() throws java.lang.Exception
	{
		// The model is built once and reused, so later calls return the cached instance until
		// dispose clears it.
		if( m_cssModel == null )
		{

			IFlexDocument document = getCurrentActiveDocument();
			
			ISelectionProvider selectionProvider = getSelectionProvider();
			IUndoManager undoManager = getUndoManager();
			
			// Refer to this editor's input
			IEditorInput input = this.getEditorInput();
			// Null when the input cannot be adapted to a workspace file; the value is passed on
			// unchanged either way.
			IFile file = (IFile)input.getAdapter(IFile.class);
			
			DesignModelPlugin plugin = DesignModelPlugin.getDefault();
			
			// The enabler calls this editor's enableEditing each time it is asked, instead of
			// capturing a value now.
			m_cssModel = (ICSSModel)plugin.getModelForDocument(document, selectionProvider, undoManager, file, new DesignModelPlugin.EditEnabler()
	                {

	                    public boolean enableEditing()
	                    {
	                        return CSSCodeEditor.this.enableEditing();
	                    }
	                });
			
		}
	    
	    return m_cssModel;
	}
	
	
	@Override
    public IUndoManager getUndoManager()
    {
        // The cast holds because createSourceViewer always builds a CSSSourceViewer, which exposes
        // the viewer's undo manager.
        return ( (CSSSourceViewer) this.getSourceViewer() ).getUndoManager();
    }
	
    public void close(final boolean save)
    {
        // Sanity checking is turned off at once, before the close itself runs later on the UI
        // thread.
        this.enableSanityChecking(false);
        
                
        Display display = PlatformUI.getWorkbench().getDisplay();
        
        // The close is posted to run after the current event has finished. By then the viewer may
        // be gone, and if it is, nothing is closed.
        display.asyncExec(new Runnable()
        {
        	public void run()
        	{
        		if ( getSourceViewer() != null )
                {
                    // Closes the parent editor given to the constructor and passes the save flag
                    // through.
                    getSite().getPage().closeEditor(m_parentEditor, save);
                }
        	}
        });
        
    }
    

    
    /**
     * Source viewer that makes the undo manager readable and widens fireSelectionChanged to
     * public, so the outer editor can reach both.
     */
    public class CSSSourceViewer extends FlexSourceViewer
    {
    	
    	
        public CSSSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean overviewRulerVisible, int styles)
        {
            super(parent,verticalRuler,overviewRuler,overviewRulerVisible,styles);
        }
        
        
        
        
        public IUndoManager getUndoManager()
        {
            return this.fUndoManager;
        }
        
        
        
        
        public void fireSelectionChanged(SelectionChangedEvent event)
        {
            super.fireSelectionChanged(event);
        }
        
        
    
    }
	
	
    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles)
    {
        // Annotation access and the overview ruler are assigned first, because getOverviewRuler in
        // the constructor call below returns the field set here.
        fAnnotationAccess= createAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());
        
        ISourceViewer viewer = new CSSSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
        
        // Ensure decoration support has been created and configured.
        getSourceViewerDecorationSupport(viewer);
        
        return viewer;
    }
	
	
    
    
    /**
     * Unlike getModel, this only asks the plugin whether a model exists for the current document
     * and never creates one.
     */
    protected boolean hasModel()
	{
 	   IFlexDocument document = getCurrentActiveDocument();
 	   return DesignModelPlugin.getDefault().hasModelForDocument(document);
	}
	
	
	
	public IDesignModel getDesignModel() throws Exception 
	{
	       // Delegates to getModel, so the first call builds and caches the CSS model.
	       return (IDesignModel) getModel();
	}
	
	
    protected void fireSelectionChanged(SelectionChangedEvent event)
    {
        // The text viewer acts as its own selection provider, which is why the cast to
        // CSSSourceViewer works. The cast gives access to the widened public fireSelectionChanged.
        CSSSourceViewer sourceViewer = (CSSSourceViewer)this.getSourceViewer().getSelectionProvider();
        sourceViewer.fireSelectionChanged(event);
    }
    
    
    
    
    @Override
    public void createPartControl(Composite parent)
    {
        // Listeners can be attached only after super.createPartControl has built the text widget.
        super.createPartControl(parent);
        
        // Both key releases and mouse releases trigger sendSelectionChanged, because either can
        // move the caret without changing the text; other event types are ignored.
        Listener cursorListener = new Listener()
        {
           public void handleEvent(Event event)
            {
                // The user moved the cursor in the text, report the selection changed.
                switch (event.type)
                {
                    case SWT.KeyUp:
                        sendSelectionChanged();
                        break;
                        
                    case SWT.MouseUp:
                        sendSelectionChanged();
                        break;
                        
                    default:
                        break;
                }
            }
        };
        
        // If the viewer has no text widget, no cursor listeners are attached.
        if( this.getSourceViewer().getTextWidget() != null )
        {
        	this.getSourceViewer().getTextWidget().addListener(SWT.MouseUp, cursorListener);
        	this.getSourceViewer().getTextWidget().addListener(SWT.KeyUp, cursorListener);
        	
        }
        
        
    }
    
    
    @Override
    protected void editorContextMenuAboutToShow(IMenuManager post)
    {
        super.editorContextMenuAboutToShow(post);

		// These ids must match the ones registered in createActions. Both actions go into the
		// source.contextmenu group after the base menu has been built.
		addAction(post, "source.contextmenu", "com.adobe.flexbuilder.editors.css.block.comment.action");
        
        addAction(post, "source.contextmenu", "com.adobe.flexbuilder.editors.css.toggle.comment.action");
        
    }
    
}
