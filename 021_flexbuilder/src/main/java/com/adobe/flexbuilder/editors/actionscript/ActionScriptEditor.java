/*
 * Sets up the ActionScript text editor on top of AbstractFlexEditor. The constructor creates a
 * GraphicsManager for the source viewer configuration and sets the help id, document provider and
 * menu ids. createActions registers each command under an action id. The folding, ASDoc, block
 * comment and organize imports actions are kept in fields so dispose can uninstall them, and the
 * ruler menu reuses the folding ones, so that menu relies on createActions having run. getAdapter
 * lets contributed extension adapters answer before the editor's own outline and help providers.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.ActionScriptQuickOnlineAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.AddBlockCommentAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.CreateASDocAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoDefinitionAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.GotoMatchingBraceAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.OrganizeImportsAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.ShowHelpAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.EnableFoldingAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.ToggleASDocAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.ToggleCommentsAction;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.ToggleFunctionsAction;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptOutliner;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.extensions.IEditorAdapter;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Various actions and operations available on ActionScript editor.
 *  
 */
public class ActionScriptEditor extends AbstractFlexEditor
{
	
    /**
     * The graphics manager
     */
    private GraphicsManager graphicsManager;
            
    /** Created ASDoc **/
    private CreateASDocAction fAddComment;
    
    /** Add Comment ** */
    private AddBlockCommentAction fAddBlockComment;
    
    /**  Enable folding action. */
    private EnableFoldingAction fEnableFolding;
    
    /** Toggle ASDOC */
    private ToggleASDocAction fToggleASDoc;
    
    /** Toggle Comments ** */
    private ToggleCommentsAction fToggleComments;
    
    /** Toggle Function */
    private ToggleFunctionsAction fToggleFunction;

	/** Organize imports action */
    private OrganizeImportsAction fOrganizeAction;

    /**
     * Constructs the ActionScriptEditor.
     */
    public ActionScriptEditor()
    {
        super();
               
        /** Create the graphics manager */
        graphicsManager = new GraphicsManager();
        
        // The help id.
        setHelpContextId("com.adobe.flexbuilder.help.ActionScriptEditor");

        // Specify the source configuration understood by this editor.
        ActionScriptSourceViewerConfig sourceConfig = new ActionScriptSourceViewerConfig(graphicsManager); 
        // The configuration gets the editor's GraphicsManager, which dispose() releases, so its
        // colors live only as long as this editor.
        setSourceViewerConfiguration(sourceConfig);
        
        // Set the document provider.
        ActionScriptPlugin plugin = ActionScriptPlugin.getDefault();
        // The document provider comes from the plug-in's default instance rather than being built
        // here.
        setDocumentProvider(plugin.getDocumentProvider());
        
        // Set the ruler context menu
        setRulerContextMenuId("#com.adobe.flexbuilder.editors.actionscript.RulerContext");

        // Set the context menu.
        setEditorContextMenuId("#com.adobe.flexbuilder.editors.actionscript.ContextMenuContext");
    }

    /**
     * Method dispose.
     */
    public void dispose()
    {
        // Releases the manager created in the constructor before the actions and the base editor
        // are torn down.
        graphicsManager.dispose();
        
		// Each action field stays null if createActions never ran, so every uninstall is guarded
		// by a null check.
		if (fAddBlockComment != null)
			fAddBlockComment.uninstall(this);

		if (fAddComment != null)
			fAddComment.uninstall(this);

		// The folding actions uninstall with no argument, while the comment and organize actions
		// take the editor, matching how each was installed in createActions.
		if (fToggleASDoc != null)
			fToggleASDoc.uninstall();

		if (fEnableFolding != null)
			fEnableFolding.uninstall();

		if (fToggleComments != null)
			fToggleComments.uninstall();
		
		if (fToggleFunction != null)
			fToggleFunction.uninstall();

		if (fOrganizeAction != null)
			fOrganizeAction.uninstall(this);
		
		// The base editor is disposed last, after every action has detached from it.
		super.dispose();
    }
	
    
    /**
     * Create the editor actions.
     */
	protected void createActions()
	{
	    // The base actions are created first; the quick fix action looked up by id at the end of
	    // this method comes from there.
	    super.createActions();
	    
        // Call the go to definition command
	    IAction goToDefinitionAction = new GotoDefinitionAction();
	    // The definition id ties the action to a key-bound command. The id passed to setAction is
	    // the one that menus and getAction use, as editorContextMenuAboutToShow does.
	    goToDefinitionAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.definition");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction", goToDefinitionAction);

		IAction quickOutlineAction = new ActionScriptQuickOnlineAction();
        quickOutlineAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.quick.outline");
        setAction("com.adobe.flexbuilder.editors.actionscript.quickoutline", quickOutlineAction);
        
        // Call the Help Command command
        IAction helpAction = new ShowHelpAction();
        helpAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.show.help");
		setAction("com.adobe.flexbuilder.editors.actionscript.show.help.action", helpAction);
    	
		// Folding actions are kept in fields because dispose uninstalls them and
		// rulerContextMenuAboutToShow adds these same instances to the Folding submenu.
		fEnableFolding = new EnableFoldingAction();
		fEnableFolding.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.enable");
		setAction("com.adobe.flexbuilder.editors.actionscript.folding.enable.action", fEnableFolding);
		// install() is called only after the action has been registered with setAction.
		fEnableFolding.install();

		fToggleASDoc = new ToggleASDocAction();
		fToggleASDoc.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.asdoc");
		setAction("com.adobe.flexbuilder.editors.actionscript.folding.toggle.asdoc.action", fToggleASDoc);
		fToggleASDoc.install();

		fToggleComments = new ToggleCommentsAction();
		fToggleComments.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.toggle.comments");
		setAction("com.adobe.flexbuilder.editors.actionscript.folding.toggle.comments.action", fToggleComments);
		fToggleComments.install();
		
		fToggleFunction = new ToggleFunctionsAction();
		fToggleFunction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.folding.toggle.functions");
		setAction("com.adobe.flexbuilder.editors.actionscript.folding.toggle.functions.action", fToggleFunction);
		fToggleFunction.install();	
		
		// The ASDoc action is bound to the common add.other.comment command, but menus find it
		// under the create.asdoc.action id.
		fAddComment = new CreateASDocAction();
		fAddComment.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.other.comment");
		setAction("com.adobe.flexbuilder.editors.actionscript.create.asdoc.action", fAddComment);
		// install(this) pairs with uninstall(this) in dispose.
		fAddComment.install(this);

		fAddBlockComment = new AddBlockCommentAction();
		fAddBlockComment.setActionDefinitionId("com.adobe.flexbuilder.editors.common.add.comment");
		setAction("com.adobe.flexbuilder.editors.actionscript.block.comment.action", fAddBlockComment);
		fAddBlockComment.install(this);
		
		fOrganizeAction = new OrganizeImportsAction();
		fOrganizeAction.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.organize.imports");
		setAction("com.adobe.flexbuilder.editors.actionscript.organize.imports.action", fOrganizeAction);
		fOrganizeAction.install(this);
		
		// The variable action is reused below to hold the quick fix action.
		IAction action = new GotoMatchingBraceAction();
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.go.to.brace");
		setAction("com.adobe.flexbuilder.editors.actionscript.ui.GotoMatchingBraceAction", action);

		
		// With zero registered quick fix providers, the base class's quick fix action is disabled.
		// Otherwise it keeps whatever state the base class gave it.
		if (ActionScriptQuickFixRegistry.getInstance().getProviders().length == 0)
		{
			// Disable quick fix when no providers are registered
			action = getAction("com.adobe.flexbuilder.editors.common.quickfix.action");
			action.setEnabled(false);
		}
	}
		
	/**
	 * Returns the adapter for the class specified
	 */
	public Object getAdapter(Class required)
	{
		// Retrieve the contributed adapters
		IEditorAdapter[] contributed = ASExtensionPointManager.getInstance().getAdapters();
		// Adapters are tried in array order. The first one whose isAdaptable returns true answers,
		// and its result is returned as is, so later adapters and the built-in cases below are
		// skipped.
		for (int i = 0; i < contributed.length; i++)
		{
			if (contributed[i].isAdaptable(required))
				return contributed[i].getAdapter(required, this);
		}
		
		// If the adapter request wasn't satisfied by the extensions, check here first...
		if (IContentOutlinePage.class.equals(required))
		{
			// A new outliner bound to this editor is built on every request.
			return new ActionScriptOutliner(this);
		}
		else if (required.equals(getHelpContextProviderClass()))
		{
			// Matches when required is the help context provider interface resolved by
			// getHelpContextProviderClass.
			return new ActionScriptHelpProvider();
		}
		else
		{
			// Any other type falls through to the base editor's adapters.
			return super.getAdapter(required);
		}
	}
	
	/**
	 * Returns the provider class and caches it
	 */
	private static Class helpContextProviderClassCache = null; // Cached class object for the help context provider
	/**
	 * Resolves the help context provider interface by name on first use and keeps it in a static
	 * field shared by all editors. A ClassNotFoundException is rethrown as NoClassDefFoundError
	 * with the same message.
	 */
	private static Class getHelpContextProviderClass()
	{
		if (helpContextProviderClassCache == null)
		{
			try { helpContextProviderClassCache = Class.forName("org.eclipse.help.IContextProvider"); }
			catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}
		return helpContextProviderClassCache;
	}
	
	/**
	 * Override the information control creator
	 */
	protected IInformationControlCreator getInformationControlCreator()
	{
		return new IInformationControlCreator()
		{
			public IInformationControl createInformationControl(Shell parent)
			{
				// Every hover popup gets a new control that renders with the JFace text font. Each
				// control builds and disposes its own GraphicsManager.
				return new ActionScriptInformationControl(parent, "org.eclipse.jface.textfont");
			}
		};
	}
	
	/**
	 * Provides the folding scanner
	 */
	protected IFoldingScanner getFoldingScanner(IDocument document)
	{
		// A new scanner is made for each document it is asked about.
		return new ActionScriptFoldingScanner(document);
	}
	
	/**
	 * Returns the preference store of the ActionScript plug-in
	 */
	public IPreferenceStore getEditorPreferenceStore()
	{
		// Preferences come from the ActionScript plug-in's store, not the base editor's.
		return ActionScriptPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * Allow folding commands on the ruler context menu
	 */
	protected void rulerContextMenuAboutToShow(IMenuManager menu)
	{
		super.rulerContextMenuAboutToShow(menu);
		
		// A new Folding submenu is built each time the ruler menu opens and is appended to the
		// "rulers" group.
		IMenuManager foldingMenu = new MenuManager("Folding");
		menu.appendToGroup("rulers", foldingMenu);
		// Order is enable folding, a separator, then the ASDoc, comment and function toggles, all
		// taken from the fields set in createActions.
		foldingMenu.add(fEnableFolding);
		foldingMenu.add(new Separator());
		foldingMenu.add(fToggleASDoc);
		foldingMenu.add(fToggleComments);
		foldingMenu.add(fToggleFunction);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu) 
	{
		super.editorContextMenuAboutToShow(menu);
		// Adds the three source actions by the ids registered in createActions to the
		// "source.contextmenu" group.
		addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.editors.actionscript.create.asdoc.action");
		addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.editors.actionscript.block.comment.action");
		addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.editors.actionscript.organize.imports.action");
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String[] collectContextMenuPreferencePages()
	{
		// These are the preference page ids offered from the editor's context menu.
		return new String[] { "com.adobe.flexbuilder.editors.actionscript.preferences",
				"com.adobe.flexbuilder.editors.actionscript.preferences.contentassist" };
	}
}
