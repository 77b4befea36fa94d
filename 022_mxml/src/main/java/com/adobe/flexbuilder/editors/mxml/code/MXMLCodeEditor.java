/*
 * Provides the source-text page of a multi-page MXML editor. It builds a custom source viewer,
 * registers navigation, search, comment, folding and rename actions, and forwards selection,
 * adapter and model requests to the owning editor held in fParent. activate and deactivate toggle
 * fActive and attach or detach a fast partitioner on the current document; compound operations
 * call deactivate before and activate after, but only while the parent reports the code page
 * active. createActions and createPartControl must run before activate or dispose, since both use
 * the fields those methods fill. The inner MXMLSourceViewer exposes the undo manager and limits
 * comment toggling to Script tag text inside its CDATA markers.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoDefinitionAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoMatchingBraceAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.ShowHelpAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.EnableFoldingAction;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewer;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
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
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLFindDeclarationsAction;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLFindReferencesAction;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLMarkOccurencesActionFactory;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLQuickOutlineAction;
import com.adobe.flexbuilder.editors.mxml.code.ui.actions.MXMLRenameEntryPointAction;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class MXMLCodeEditor extends AbstractFlexEditor
{
	
	/**
	 * Owning multi-page editor that supplies the model, adapters, selection provider and
	 * active-page state; dispose clears it, after which getFoldingScanner returns null.
	 */
	private MXMLEditor fParent;
	/**
	 * Created and installed on the source viewer in createPartControl and uninstalled in dispose.
	 */
	private NamespaceChangedReconciler fNamespaceReconciler; 
	/**
	 * Shared with the viewer configuration built in the constructor and disposed together with
	 * this editor.
	 */
	private GraphicsManager graphicsManager = new GraphicsManager();
	private AddCdataBlockAction fAddCdataAction;
	private AddBlockCommentAction fAddCommentAction;
	private EnableFoldingAction fEnableFolding;
	/**
	 * Starts true, so the first activate call returns at once; only deactivate clears it, and
	 * updateFoldingStructure does nothing while it is false.
	 */
	private boolean fActive = true;
	private MXMLRenameEntryPointAction fRenameAction;
	
	/**
	 * Matches optional leading whitespace and a CDATA opening marker at the very start of the
	 * Script body; its end offset marks where script text begins.
	 */
	private static Pattern cdataStartPatern = Pattern.compile("\\A\\s*<!\\[CDATA\\["); //$NON-NLS-1$
	/**
	 * Matches a CDATA closing marker followed only by whitespace at the very end of the Script
	 * body.
	 */
	private static Pattern cdataEndPattern = Pattern.compile("\\]\\]>\\s*\\z"); //$NON-NLS-1$
	
	/**
	 * The viewer configuration and document provider are set here, before the part control exists,
	 * so the source viewer is created with them.
	 */
	public MXMLCodeEditor(MXMLEditor parent)
	{
		fParent = parent;
		
		setHelpContextId( "com.adobe.flexbuilder.help.MXMLCodeEditor" ); //$NON-NLS-1$
		setSourceViewerConfiguration( new MXMLSourceViewerConfig( graphicsManager ) );
		setDocumentProvider( MXMLPlugin.getDefault().getDocumentProvider() );
		
    	//Set the menus for the Code portion of the editor
		setRulerContextMenuId("#com.adobe.flexbuilder.editors.mxml.MXMLCodeRulerContext"); //$NON-NLS-1$
		setEditorContextMenuId("#com.adobe.flexbuilder.editors.mxml.MXMLCodeContext");   //$NON-NLS-1$

	}
	
	/**
	 * fParent is nulled first; the action and reconciler fields are used without null checks
	 * except fRenameAction, so dispose relies on createActions and createPartControl having run.
	 */
	@Override
	public void dispose()
	{
		fParent = null;
		fAddCdataAction.uninstall();
		fAddCommentAction.uninstall();
		
		graphicsManager.dispose();
		
		fNamespaceReconciler.uninstall();
		fEnableFolding.uninstall();
		MXMLMarkOccurencesActionFactory.getFactory().destoryAction(this);
		if(fRenameAction != null)
		{
			fRenameAction.uninstall();
		}
		super.dispose();
	}
	
	/**
	 * Restores the page after deactivate. fActive is set before folding is recomputed because
	 * updateFoldingStructure ignores calls while inactive. A new fast partitioner is connected
	 * only when the document has none, so repeated activation does not stack partitioners. The
	 * CDATA and comment actions then receive the current selection so their enabled state matches
	 * the caret.
	 */
	public void activate()
	{
		if(fActive) return;
		fActive = true;
	
		updateFoldingStructure(getCurrentActiveDocument());
		
		IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
			
		if ( partitioner == null )
		{    	
			// Create partitioner and document, and setup the partitioner
			MXMLFastPartitioner fastPartitioner = new MXMLFastPartitioner();
			fastPartitioner.connect( getCurrentActiveDocument() );
    	
			// Setup the document to use the new partitioner 
			getCurrentActiveDocument().setDocumentPartitioner( fastPartitioner );
		}
		
		// getSelectedRange holds the offset in x and the length in y; a caret at offset 120 with
		// nothing selected gives offset 120, length 0.
		TextSelection ts = new TextSelection(getSelectedRange().x, getSelectedRange().y);
		fAddCdataAction.handleSelectionChanged(ts);
		fAddCommentAction.handleSelectionChanged(ts);

	}
	
	/**
	 * Disconnects and removes the partitioner so the document carries none while the page is
	 * inactive; activate later installs a fresh MXMLFastPartitioner.
	 */
	public void deactivate()
	{
		if(!fActive) return;
		fActive = false;
		IDocumentPartitioner partitioner = getCurrentActiveDocument().getDocumentPartitioner();
		
		if ( partitioner != null )
		{    	
			// Disconnect the partitioner
			partitioner.disconnect();
    	
			// Remove the partitioner from the document
			getCurrentActiveDocument().setDocumentPartitioner( null );
		}
	}
	
	/**
	 * Folding updates are dropped while inactive; activate calls this again once fActive is true.
	 */
	protected void updateFoldingStructure(IFlexDocument document) {
		if(fActive){
			super.updateFoldingStructure(document);
		}
	}
	
    /**
     * Binds the page to its site and input directly, then makes the site publish this editor's
     * selection provider.
     */
    public void init(IEditorSite site, IEditorInput input)
    {
        setSite( site );
        setInput( input );

		setPartName(input.getName());
		
		getSite().setSelectionProvider(getSelectionProvider());
    }

	@Override
	public void createPartControl( Composite parent )
	{
		super.createPartControl( parent );
		
		// Key and mouse releases both re-send the current selection, so caret moves by keyboard or
		// mouse reach selection listeners.
		Listener listener = new Listener()
		{
			public void handleEvent( Event event )
			{
				switch(event.type)
				{
					case SWT.KeyUp:
					case SWT.MouseUp:
						sendSelectionChanged();
				}
			}    
		};
		
		// Listeners are added only when the viewer has a text widget.
		if (getSourceViewer().getTextWidget() != null)
		{
			getSourceViewer().getTextWidget().addListener(SWT.MouseUp, listener);
			getSourceViewer().getTextWidget().addListener(SWT.KeyUp, listener);
		}
		
		fNamespaceReconciler = new NamespaceChangedReconciler();
		fNamespaceReconciler.install(getSourceViewer());
	}
	
	/**
	 * Each action gets a command definition id for key bindings and a registry id; the context and
	 * ruler menu methods look actions up by those same registry ids. The CDATA, comment, folding
	 * and rename actions are kept in fields and installed here because activate, the ruler menu
	 * and dispose use them.
	 */
	protected void createActions() {
		
		super.createActions();

		IAction action= new GotoDefinitionAction();
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.definition");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction", action);
		
		action= new GotoMatchingBraceAction();
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.brace");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoMatchingBraceAction", action);
		
		action = new MXMLFindReferencesAction(SearchScope.PROJECT_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.references.in.project");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInProjectAction", action);

		action = new MXMLFindReferencesAction(SearchScope.WORKSPACE_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.references.in.workspace");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInWorkspaceAction", action);
		
		action = new MXMLFindReferencesAction(SearchScope.FILE_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.references.in.file");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInFileAction", action);

		action = new MXMLFindDeclarationsAction(SearchScope.PROJECT_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.declarations.in.project");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInProjectAction", action);

		action = new MXMLFindDeclarationsAction(SearchScope.WORKSPACE_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.declarations.in.workspace");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInWorkspaceAction", action);

		action = new MXMLFindDeclarationsAction(SearchScope.FILE_CONTEXT);
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.find.all.declarations.in.file");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInFileAction", action);

		// The factory-made action for this editor is destroyed again in dispose.
		action = MXMLMarkOccurencesActionFactory.getFactory().createAction(this); 
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.MarkReferencesAction", action); //$NON-NLS-1$

		MXMLQuickOutlineAction quickOutlineAction = new MXMLQuickOutlineAction();
        quickOutlineAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.quick.outline");
        quickOutlineAction.setEnabled(true);
		setAction("com.adobe.flexbuilder.editors.actionscript.quickoutline", quickOutlineAction);
		
		action = new ShowHelpAction();
        action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.show.help");
        setAction("com.adobe.flexbuilder.editors.actionscript.show.help.action", action);

        fAddCdataAction = new AddCdataBlockAction();
        fAddCdataAction.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.other.comment");
        setAction("com.adobe.flexbuilder.editors.mxml.add.cdata.action", fAddCdataAction);
        fAddCdataAction.install(this);
      
        fAddCommentAction = new AddBlockCommentAction();
        fAddCommentAction.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.comment");
        setAction("com.adobe.flexbuilder.editors.mxml.add.comment.action", fAddCommentAction);
        fAddCommentAction.install(this);

        fEnableFolding = new EnableFoldingAction();
        fEnableFolding.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.enable");
        setAction("com.adobe.flexbuilder.editors.actionscript.folding.enable.action", fEnableFolding);
        fEnableFolding.install();
        
        fRenameAction = new MXMLRenameEntryPointAction();
        fRenameAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.rename.element");
        setAction("com.adobe.flexbuilder.editors.mxml.ui.RenameElementAction" , fRenameAction );
        fRenameAction.install(this);
	}
	
	/**
	 * Places registered actions into named menu groups, using the registry ids given in
	 * createActions.
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu)
	{
		super.editorContextMenuAboutToShow( menu );
		
		addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.editors.mxml.add.comment.action");		
		addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.editors.mxml.add.cdata.action");		
		
		addAction(menu, "refactoring.contextMenu", "com.adobe.flexbuilder.editors.mxml.ui.RenameElementAction" );

		addAction(menu,"references.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInWorkspaceAction");
		addAction(menu,"references.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInProjectAction");
		addAction(menu,"references.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInFileAction");
		addAction(menu,"declarations.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInWorkspaceAction");
		addAction(menu,"declarations.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInProjectAction");
		addAction(menu,"declarations.contextMenu","com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInFileAction");
		addAction(menu,"ContentAssistProposal");
		addAction(menu,"group.find", "com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction");

	}
	
	protected void rulerContextMenuAboutToShow(IMenuManager menu)
	{
        super.rulerContextMenuAboutToShow(menu);
 
        // Adds a folding submenu to the rulers group, holding the folding toggle action.
        IMenuManager folding= new MenuManager(Messages.getString("MXMLCodeEditor.0")); //$NON-NLS-1$
        menu.appendToGroup(ITextEditorActionConstants.GROUP_RULERS, folding);

        folding.add(fEnableFolding);
	}

	
	/**
	 * Non-static inner class, so adapter queries can reach the enclosing editor's fParent.
	 */
	public class MXMLSourceViewer extends FlexSourceViewer implements IAdaptable
	{

		public MXMLSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles)
		{
			super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
			
			
		}
		/**
		 * Exposes the superclass's protected undo manager field for the outer getUndoManager.
		 */
		public IUndoManager getUndoManager()
		{
			return fUndoManager;
		}
		
		public void configure( SourceViewerConfiguration configuration )
		{
			super.configure( configuration );
		}

		protected StyledText createTextWidget( Composite parent, int styles )
		{
			return new StyledText( parent, styles );
		}
		
		/**
		 * Adapter queries are forwarded to the parent editor.
		 */
		public Object getAdapter( Class adapter )
		{
			return fParent.getAdapter( adapter );
		}
	      /**
	       * Allows toggling only when the selection's parent item is an MXML Script tag and the
	       * selection stays between any CDATA opening and closing markers. The model comes from
	       * the active editor cast to MXMLEditor, and any exception, including a failed cast or a
	       * null, makes the method return true.
	       */
	      protected boolean canToggleComment()
	     {
    	
    	
	    	 IFlexEditor editor = EditorUtility.getActiveEditor(); 

			try
			{
				
				IMXMLModel model = ((MXMLEditor)editor).getModel();
				
				if( model instanceof IStatefulMXMLModel )
				{
					// Stateful models are reduced to their base model before the selection lookup.
					model = ((IStatefulMXMLModel)model).getBaseModel();
				}
				
				Point pt = getSelectedRange();
				
				// findSelection takes start and end offsets; a selection at offset 200 of length
				// 15 searches 200 to 215.
				DesignModelSelection selection = model.findSelection( pt.x, pt.x + pt.y );
				XMLName name = new XMLName("http://www.adobe.com/2006/mxml", "Script");
				IDesignItem parent = selection.getParent();
				if( !parent.getName().equals(name))
				{
					return false;
				}
				
   			    ITag scriptTag = (ITag) parent;
   			    
   			    IDocument doc = getDocument();
   			    
   			    // Text between the end of the opening tag and the start of the closing tag
   			    int docPos = scriptTag.getTag().getOpenRange().getLast()+1;
   			    // For an opening tag ending at offset 40 and a closing tag starting at 100, docPos
   			    // is 41 and docRange is 59, covering offsets 41 through 99.
   			    int docRange = scriptTag.getTag().getCloseRange().getFirst() - scriptTag.getTag().getOpenRange().getLast() -1 ;
   			    
   			    String text = doc.get(docPos, docRange);
   			    
   			    Matcher matchStart = cdataStartPatern.matcher(text);
   			    
   			    if(matchStart.find())
   			    {
   			    	// With docPos 41 and a body starting with a newline, two spaces and the CDATA
   			    	// opening marker, the match ends at 12, so a selection starting before offset
   			    	// 53 touches the marker and is refused.
   			    	if(pt.x < docPos + matchStart.end())
   			    	{
   			    		return false;
   			    	}
   			    }
   			    
   			    Matcher matchEnd= cdataEndPattern.matcher(text);
  			    
   			    if(matchEnd.find())
   			    {
   			    	// The selection end must not pass the start of the closing CDATA marker.
   			    	if(pt.x + pt.y > docPos + matchEnd.start())
   			    	{
   			    		return false;
   			    	}
   			    }
   			    
   			    return true;

				
			}
			catch( Exception e )
			{
				return true;
			}
	    	 
	     }
	}
	
	/**
	 * Annotation access and the overview ruler are created before the viewer because its
	 * constructor receives the ruler through getOverviewRuler.
	 */
	protected ISourceViewer createSourceViewer( Composite parent, IVerticalRuler ruler, int styles )
	{
		fAnnotationAccess= createAnnotationAccess();
		fOverviewRuler= createOverviewRuler( getSharedColors() );
		
		ISourceViewer viewer= new MXMLSourceViewer( parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles );
		
		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);
		
		return viewer;
	}
	
	
	public IUndoManager getUndoManager()
	{
		// The cast holds because createSourceViewer always builds an MXMLSourceViewer.
		return ((MXMLSourceViewer)getSourceViewer()).getUndoManager();
	}

	/**
	 * Closes the whole parent multi-page editor, not just this page, on a later turn of the UI
	 * event loop; the close is skipped if the source viewer is gone by then.
	 */
	public void close(boolean save)
	{
		enableSanityChecking( false );
		final boolean saveMe = save;
		Display display= getSite().getShell().getDisplay();
		display.asyncExec(
		    new Runnable()
		    {
				public void run()
				{
					if( getSourceViewer() != null )
						{
							getSite().getPage().closeEditor(fParent, saveMe);
						}	
				}
		    });
	}
		
	protected String[] collectContextMenuPreferencePages()
	{
		// The array size must equal the number of preference page ids filled in below.
		String[] ids= new String[7];
		ids[0]= "com.adobe.flexbuilder.editors.mxml.preferences.general"; //$NON-NLS-1$
		ids[1]= "com.adobe.flexbuilder.editors.mxml.preferences.codeassist"; //$NON-NLS-1$
		ids[2]= "org.eclipse.ui.preferencePages.GeneralTextEditor"; //$NON-NLS-1$
		ids[3]= "org.eclipse.ui.editors.preferencePages.Annotations"; //$NON-NLS-1$
		ids[4]= "org.eclipse.ui.editors.preferencePages.QuickDiff"; //$NON-NLS-1$
		ids[5]= "org.eclipse.ui.editors.preferencePages.Accessibility"; //$NON-NLS-1$
		ids[6]= "org.eclipse.ui.editors.preferencePages.Spelling"; //$NON-NLS-1$
		return ids;
	}

	protected IInformationControlCreator getInformationControlCreator()
	{
		// Hover and information popups are shown in an MXMLInformationControl using the text font.
		return new IInformationControlCreator()
		{
			public IInformationControl createInformationControl( Shell parent )
			{
				return new MXMLInformationControl( parent, JFaceResources.TEXT_FONT );
			}
		};
	}

   	 /**
	  * Returns the folding scanner for MXML.  Will return null if something goes wrong
	  * Overrides AbstractFlexEditor.getFoldingScanner
	  * 
	  * @see com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor#getFoldingScanner(IFlexDocument)
	  */
	protected IFoldingScanner getFoldingScanner(IFlexDocument document)
    {
	        // Any exception while building the model scanner is swallowed and null returned, the
	        // same result as after dispose has cleared fParent.
	        try
            {
                if(fParent == null)
                    return null;
    	        IMXMLModel model = fParent.getModel();
    	        return new MXMLModelScanner(model, document);
            }
            catch (Exception e)
            {
            }
	        return null;
     }

	 public IPreferenceStore getEditorPreferenceStore()
	 {
	  	return MXMLPlugin.getDefault().getPreferenceStore();
	 }
	 
	 /**
	  * Filled on the first lookup and reused by later adapter requests.
	  */
	 private static Class contextProviderClass;
	 /**
	     * Method from IAdaptable. 
	     * 
	     * @param adapter The interface class used to do the query.
	     * 
	     * @return The new object that implements the adapter interface class.
	     * May be <code>null</code>.
	     */
	    public Object getAdapter(Class adapter)
	    {
	    	
			// Registered editor adapters are asked first, and the first that accepts the type
			// answers, even with null. After them, a request for the help context provider type
			// gets a new ActionScriptHelpProvider; any other type goes to the superclass.
			IEditorAdapter[] adapters = MXMLExtensionPointManager.getInstance().getAdapters();

			for ( int i = 0; i < adapters.length; i++ )
			{
				if ( adapters[i].isAdaptable( adapter ) )
				{
					return adapters[i].getAdapter( adapter, this );
				}
			}
			
			Class c = contextProviderClass;
			if (c == null)
			{
				try
				{
					c = Class.forName("org.eclipse.help.IContextProvider");
				}
				catch (ClassNotFoundException e)
				{
					// A missing help provider class surfaces as NoClassDefFoundError rather than a
					// checked exception.
					throw new NoClassDefFoundError(e.getMessage());
				}
				contextProviderClass = c;
			}
			if( adapter.equals( c ) )
			{
				return new  ActionScriptHelpProvider();
			}
	    	return super.getAdapter(adapter);
	    }
	
	    /**
	     * The two navigation factories differ only in the boolean passed to
	     * MultiPageTextSelectionLocation.
	     */
	    public INavigationLocation createEmptyNavigationLocation() {
		    return new MultiPageTextSelectionLocation(this, false);
	    }


	    public INavigationLocation createNavigationLocation()
 	    {
	    	return new MultiPageTextSelectionLocation(this, true);
	    }

	    /**
	     * Makes the source viewer accessible to other classes in this package.
	     */
	    public ISourceViewer getMySourceViewer()
	    {
	    	return getSourceViewer();
	    }

	   /**
	    * During a compound operation the partitioner is removed and restored on completion, but
	    * only while the parent reports the code page as active.
	    */
	   protected void compoundOperationAboutToBegin(OperationHistoryEvent event)
	   {
		   if(fParent.isCodeEditorActive())
		   {
			   deactivate();
		   }
	   }
	   
	   protected void compoundOperationCompleted(OperationHistoryEvent event)
	   {
		   if(fParent.isCodeEditorActive())
		   {
			   activate();
		   }
	   }
	 
	   /**
	    * These delegate to the parent editor and need fParent, so they are usable only before
	    * dispose.
	    */
	   protected boolean hasModel()
	   {
		 return fParent.hasModel();
	   }
	   public IDesignModel getDesignModel() throws Exception
	   {
		   return fParent.getModel();
	   }
	   /**
	    * Events are re-fired through the parent site's selection provider, which must be a
	    * FlexMultiPageSelectionProvider.
	    */
	   protected void fireSelectionChanged( SelectionChangedEvent event )
	   {
	    	((FlexMultiPageSelectionProvider)fParent.getSite().getSelectionProvider()).fireSelectionChanged(event);
	   }
	 }
