/*
 * Provides the ActionScript source editor on top of ASCoreEditor. It builds the navigation,
 * search, folding, commenting and refactoring actions and registers each one under a string id.
 * The context-menu methods later look those actions up by the same ids. Two decorators are
 * attached to the editor's document: a FunctionOverrideDecorator and a LiveErrorDecorator. They
 * are re-run on save, before the editor is initialized, and through the
 * IUnknownIdentiferDecoratorUpdater callbacks. Source-changing actions exist only when the input
 * is an IFileEditorInput with a non-null file, so every later use of those fields or ids checks
 * for null or repeats that test. dispose uninstalls the actions and disconnects the decorators
 * before handing off to the superclass.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.as.editor.ui.actions.ActionScriptQuickOnlineAction;
import com.adobe.flexbuilder.as.editor.ui.actions.AddBlockCommentAction;
import com.adobe.flexbuilder.as.editor.ui.actions.AutoIndentAction;
import com.adobe.flexbuilder.as.editor.ui.actions.CreateASDocAction;
import com.adobe.flexbuilder.as.editor.ui.actions.FindAllDeclarationsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.FindAllReferencesAction;
import com.adobe.flexbuilder.as.editor.ui.actions.GotoDefinitionAction;
import com.adobe.flexbuilder.as.editor.ui.actions.GotoMatchingBraceAction;
import com.adobe.flexbuilder.as.editor.ui.actions.MarkOccurencesActionFactory;
import com.adobe.flexbuilder.as.editor.ui.actions.OpenCallHierarchyAction;
import com.adobe.flexbuilder.as.editor.ui.actions.OrganizeImportsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.OverrideImplementMethodsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.ShowHelpAction;
import com.adobe.flexbuilder.as.editor.ui.actions.folding.EnableFoldingAction;
import com.adobe.flexbuilder.as.editor.ui.actions.folding.ToggleASDocAction;
import com.adobe.flexbuilder.as.editor.ui.actions.folding.ToggleCommentsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.folding.ToggleFunctionsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.MoveRefactorAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.RenameRefactorAction;
import com.adobe.flexbuilder.as.editor.ui.asdoc.ShowInAsDocAction;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator;
import com.adobe.flexide.as.core.ASCoreEditor;
import com.adobe.flexide.as.core.decorators.FunctionOverrideDecorator;
import com.adobe.flexide.as.core.decorators.LiveErrorDecorator;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.editor.IUnknownIdentiferDecoratorUpdater;
import com.adobe.flexide.editorcore.extensions.IEditorAdapter;

import org.eclipse.core.resources.IFile;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * The unchecked warning is suppressed because getAdapter overrides a method that takes a raw Class
 * parameter.
 */
@SuppressWarnings("unchecked")
public class ActionScriptEditor extends ASCoreEditor implements IUnknownIdentiferDecoratorUpdater
{
    /**
     * The install/uninstall actions are kept in fields so that dispose can uninstall them; the
     * ones created only for file-backed input stay null otherwise.
     */
    private CreateASDocAction fAddComment;
    private AddBlockCommentAction fAddBlockComment;
    private EnableFoldingAction fEnableFolding;
    private ToggleASDocAction fToggleASDoc;
    private ToggleCommentsAction fToggleComments;
    private ToggleFunctionsAction fToggleFunction;
	private RenameRefactorAction fRenameAction;
	/**
	 * Connected in createPartControl and refreshed with the current document on save and before
	 * initialization.
	 */
	private FunctionOverrideDecorator fFunctionDecorator;
	private GenerateGetterSetterAction fGenerateGetterSetter;
	private ShowInAsDocAction fShowInASDocAction;
	private MoveRefactorAction fMoveRefactorAction;
	private AutoIndentAction fAutoIndent;
	private OpenCallHierarchyAction fCallHierarchyAction;
	/**
	 * Serves the IUnknownIdentiferDecoratorUpdater callbacks; it stays null until
	 * createPartControl runs, which is why every callback checks for null.
	 */
	private LiveErrorDecorator fUnknownTagDecorator = null;
	
	/**
	 * The decorators are created only after the superclass has built the part's controls, and each
	 * connect(this) binds one to this editor.
	 */
	public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        
        fFunctionDecorator = new FunctionOverrideDecorator();
        fFunctionDecorator.connect(this);
        
        fUnknownTagDecorator = new LiveErrorDecorator();
        fUnknownTagDecorator.connect(this);
    }
	
	/**
	 * Every field is null-checked because file-only actions, or the decorators themselves, may
	 * never have been created. The superclass is disposed last, after all of this editor's own
	 * hooks are released.
	 */
	public void dispose()
    {
	    if (fFunctionDecorator != null)
	    {
	        fFunctionDecorator.disconnect();
	    }
	    if (fUnknownTagDecorator != null)
	    {
	    	fUnknownTagDecorator.disconnect();
	    }
        if (fAddBlockComment != null)
        {
            fAddBlockComment.uninstall();
        }
        if (fAddComment != null)
        {
            fAddComment.uninstall();
        }
        if (fToggleASDoc != null)
        {
            fToggleASDoc.uninstall();
        }
        if (fEnableFolding != null)
        {
            fEnableFolding.uninstall();
        }
        if (fToggleComments != null)
        {
            fToggleComments.uninstall();
        }
        if (fToggleFunction != null)
        {
            fToggleFunction.uninstall();
        }
        if (fRenameAction != null)
        {
        	fRenameAction.uninstall();
        }
        if (fMoveRefactorAction != null)
        {
        	fMoveRefactorAction.uninstall();
        }
        if (fGenerateGetterSetter != null)
        {
        	fGenerateGetterSetter.uninstall();
        }
        if (fShowInASDocAction != null)
        {
            fShowInASDocAction.uninstall();
        }
        
        // Releases the mark-occurrences action that the factory created for this editor in
        // createActions; the factory is keyed by the editor instance.
        MarkOccurencesActionFactory.getFactory().destoryAction(this);
        
        super.dispose();
    }
	
	/**
	 * On save, both decorators re-process the current active document before the superclass
	 * handles the save.
	 */
	protected void editorSaved()
    {
		if (fFunctionDecorator != null)
		{
			fFunctionDecorator.doneTyping(getCurrentActiveDocument());
		}
		if (fUnknownTagDecorator != null)
		{
			fUnknownTagDecorator.doneTyping(getCurrentActiveDocument());
		}
        super.editorSaved();
    }
	
    /**
     * Decorators are refreshed here only while the editor is not yet initialized, giving an
     * initial pass. After initialization, updates arrive through editorSaved and updateDecorator
     * instead.
     */
    protected void updateContentDependentActions()
    {
    	if (fFunctionDecorator != null && !editorHasBeenInitialized())
    	{
    		fFunctionDecorator.doneTyping(getCurrentActiveDocument());
    	}
		if (fUnknownTagDecorator != null && !editorHasBeenInitialized())
		{
			fUnknownTagDecorator.doneTyping(getCurrentActiveDocument());
		}
        super.updateContentDependentActions();
    }

    /**
     * Each action gets a command definition id for key bindings and is stored under an action id
     * with setAction. The action ids must match the strings that the context-menu methods pass to
     * getAction and addAction.
     */
    protected void createActions()
    {
        super.createActions();
        
        IAction action = new GotoDefinitionAction();
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.definition");
        setAction("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction", action);
        
        fCallHierarchyAction = new OpenCallHierarchyAction();
        fCallHierarchyAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.open.callhierarchy");
        setAction("com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction", fCallHierarchyAction);
      
        // References and declarations are each offered in three scopes: project, workspace and
        // file. That gives six actions, all created whatever the editor input is.
        action = new FindAllReferencesAction(SearchScope.PROJECT_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.project");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction", action);
        
        action = new FindAllReferencesAction(SearchScope.WORKSPACE_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.workspace");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction", action);
        
        action = new FindAllReferencesAction(SearchScope.FILE_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.file");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction", action);
        
        action = new FindAllDeclarationsAction(SearchScope.PROJECT_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.project");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction", action);
        
        action = new FindAllDeclarationsAction(SearchScope.WORKSPACE_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.workspace");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction", action);
        
        action = new FindAllDeclarationsAction(SearchScope.FILE_CONTEXT);
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.file");
        setAction("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction", action);
        
        // The factory creates this action per editor, and dispose hands the same editor back to
        // destoryAction.
        action = MarkOccurencesActionFactory.getFactory().createAction(this);
        setAction("com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction", action);
        
        action = new ActionScriptQuickOnlineAction();
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.quick.outline");
        setAction("com.adobe.flexbuilder.as.editor.quickoutline", action);
        
        action = new ShowHelpAction();
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.show.help");
        setAction("com.adobe.flexbuilder.as.editor.show.help.action", action);
        
        // The three folding actions registered here are always created, so
        // rulerContextMenuAboutToShow adds them without a null check.
        fEnableFolding = new EnableFoldingAction();
        fEnableFolding.setActionDefinitionId("com.adobe.flexbuilder.as.editor.folding.enable");
        setAction("com.adobe.flexbuilder.as.editor.folding.enable.action", fEnableFolding);
        fEnableFolding.install();
        
        
        fToggleASDoc = new ToggleASDocAction();
        fToggleASDoc.setActionDefinitionId("com.adobe.flexbuilder.as.editor.folding.asdoc");
        setAction("com.adobe.flexbuilder.as.editor.folding.toggle.asdoc.action", fToggleASDoc);
        fToggleASDoc.install();
        
        fToggleFunction = new ToggleFunctionsAction();
        fToggleFunction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.folding.toggle.functions");
        setAction("com.adobe.flexbuilder.as.editor.folding.toggle.functions.action", fToggleFunction);
        fToggleFunction.install();
        
        // Unlike the folding actions, this one is installed with the editor as its argument.
        fShowInASDocAction = new ShowInAsDocAction();
        fShowInASDocAction.install(this);
        fShowInASDocAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.showInASDocDef");
        setAction("com.adobe.flexbuilder.as.editor.showInASDoc", fShowInASDocAction);
        
        action = new GotoMatchingBraceAction();
        action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.brace");
        setAction("com.adobe.flexbuilder.as.editor.gotobrace", action);
        
        // The actions in this block exist only for input backed by a workspace file.
        // editorContextMenuAboutToShow repeats this exact test before it looks up their ids, and
        // dispose and the ruler menu null-check the fields.
        if (getEditorInput() instanceof IFileEditorInput && ((IFileEditorInput) getEditorInput()).getFile() != null)
        {
            fToggleComments = new ToggleCommentsAction();
            fToggleComments.setActionDefinitionId("com.adobe.flexbuilder.as.editor.folding.toggle.comments");
            setAction("com.adobe.flexbuilder.as.editor.folding.toggle.comments.action", fToggleComments);
            fToggleComments.install();
            
            fAddBlockComment = new AddBlockCommentAction();
            fAddBlockComment.setActionDefinitionId("com.adobe.flexide.editorcore.add.comment");
            setAction("com.adobe.flexbuilder.as.editor.block.comment.action", fAddBlockComment);
            fAddBlockComment.install(this);
            
            // fAddComment holds the ASDoc-creation action and is bound to the editorcore "add
            // other comment" command, while fAddBlockComment takes the "add comment" command.
            fAddComment = new CreateASDocAction();
            fAddComment.setActionDefinitionId("com.adobe.flexide.editorcore.add.other.comment");
            setAction("com.adobe.flexbuilder.as.editor.create.asdoc.action", fAddComment);
            fAddComment.install(this);
            
            fAutoIndent = new AutoIndentAction();
            fAutoIndent.setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.autoindent");
            setAction("com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction", fAutoIndent);
            fAutoIndent.install(this);
            
            fGenerateGetterSetter = new GenerateGetterSetterAction();
            fGenerateGetterSetter.setActionDefinitionId("com.adobe.flexbuilder.as.editor.generate.gettersetter");
            setAction("com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction", fGenerateGetterSetter);
            fGenerateGetterSetter.install(this);
    
            // Organize Imports is only registered; no field keeps it and no install call is made.
            action = new OrganizeImportsAction();
            action.setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.imports");
            setAction("com.adobe.flexbuilder.as.editor.organize.imports.action", action);
            
            fRenameAction = new RenameRefactorAction();
            fRenameAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.rename.element");
            setAction("com.adobe.flexbuilder.as.editor.ui.RenameElementAction", fRenameAction);
            fRenameAction.install(this);
            
            fMoveRefactorAction = new MoveRefactorAction();
            fMoveRefactorAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.move.element");
            setAction("com.adobe.flexbuilder.as.editor.ui.MoveElementAction", fMoveRefactorAction);
            fMoveRefactorAction.install(this);
            
            // Like Organize Imports, this action is registered without install. Its ids use the
            // flashbuilder prefix, and the source menu looks it up by that same prefix.
            OverrideImplementMethodsAction overrideImplementMethodsAction = new OverrideImplementMethodsAction();
            overrideImplementMethodsAction.setActionDefinitionId("com.adobe.flashbuilder.as.editor.generate.overrideimplementmethods");
            setAction("com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction", overrideImplementMethodsAction);
        }
    }
    
    /**
     * Builds a fresh help provider for this editor and asks the workbench help system to show the
     * context with the fixed ActionScript editor id.
     */
    protected void displayHelp() throws org.eclipse.core.runtime.CoreException
    {
        ActionScriptHelpProvider helpProvider = new ActionScriptHelpProvider(this);
        org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem().displayHelp(
                helpProvider.getContext("com.adobe.flexbuilder.help.ActionScriptEditor")); //$NON-NLS-1$
    }

    /**
     * Requests are resolved in order: a new help provider for IContextProvider, then the editor
     * itself for the updater interface, then the extension adapters. The superclass is asked only
     * when nothing else matched.
     */
    public Object getAdapter(Class adapter)
    {
    	if (adapter.equals(IContextProvider.class))
    	{
    		return new ActionScriptHelpProvider(this);
    	}
    	else if (adapter.equals(IUnknownIdentiferDecoratorUpdater.class))
    	{
    		return this;
    	}
    	else
    	{
    		// The first extension adapter whose isAdaptable returns true supplies the result, and
    		// any later adapters are never consulted. For example, if two adapters both accept a
    		// class, only the one at the lower index answers.
    		IEditorAdapter[] adapters = ASExtensionPointManager.getInstance().getAdapters();
    		
    		for (int i = 0; i < adapters.length; i++)
    		{
    			if (adapters[i].isAdaptable(adapter))
    			{
    				return adapters[i].getAdapter(adapter, this);
    			}
    		}
    	}
        return super.getAdapter(adapter);
    }

    /**
     * Appends a Folding submenu to the ruler's "rulers" group, with the enable action first and
     * the toggles after a separator.
     */
    protected void rulerContextMenuAboutToShow(IMenuManager menu)
    {
        super.rulerContextMenuAboutToShow(menu);
        
        IMenuManager foldingMenu = new MenuManager("Folding");
        menu.appendToGroup("rulers", foldingMenu);
        
        foldingMenu.add(fEnableFolding);
        foldingMenu.add(new Separator());
        
        foldingMenu.add(fToggleASDoc);
        // fToggleComments exists only for file-backed input, so the submenu omits it for other
        // inputs.
        if (fToggleComments != null)
        {
            foldingMenu.add(fToggleComments);
        }
        foldingMenu.add(fToggleFunction);
    }

    /**
     * Each prependToGroup call inserts ahead of the previous one, so the final order in
     * "group.open" reverses the call order. First [marker], then [quick outline, marker], then
     * [call hierarchy, quick outline, marker], and finally [goto definition, call hierarchy, quick
     * outline, marker].
     */
    protected void editorContextMenuAboutToShow(IMenuManager menu)
    {
        super.editorContextMenuAboutToShow(menu);
        
        menu.prependToGroup("group.open", new GroupMarker("show.contextmenu"));
        
       menu.prependToGroup("group.open", getAction("com.adobe.flexbuilder.as.editor.quickoutline"));
       
       menu.prependToGroup("group.open", getAction("com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction"));
       
       menu.prependToGroup("group.open", getAction("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction"));
       
        // The same file-input test as in createActions, so only ids registered there are looked
        // up.
        if (getEditorInput() instanceof IFileEditorInput && ((IFileEditorInput) getEditorInput()).getFile() != null)
        {     
	        // This relies on the superclass menu already containing the "source.contextmenu"
	        // submenu. Actions are added by path, while separators go directly onto the found
	        // submenu, so the two interleave in call order.
	        IMenuManager sourceMenu = menu.findMenuUsingPath("source.contextmenu");
	        
	        addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.as.editor.block.comment.action");
	        addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.as.editor.create.asdoc.action");
	        sourceMenu.add(new Separator());
	        addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction");
	        sourceMenu.add(new Separator());
	        addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.as.editor.organize.imports.action");
	        sourceMenu.add(new Separator());
	        addAction(menu, "source.contextmenu", "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction");
	        addAction(menu, "source.contextmenu", "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction");
	
	        // Leaves a named slot after the generate actions, where other contributions can add
	        // items.
	        sourceMenu.add(new GroupMarker("generate.contextmenu"));
	
	        // The refactor submenu ends up as rename and move, then a separator, the ext1 slot,
	        // another separator and the ext2 slot. The ext1 and ext2 slots are anchors for other
	        // contributions.
	        IMenuManager refactorMenu = menu.findMenuUsingPath("refactoring.contextMenu");
	        addAction(menu, "refactoring.contextMenu", "com.adobe.flexbuilder.as.editor.ui.RenameElementAction");
	        addAction(menu, "refactoring.contextMenu", "com.adobe.flexbuilder.as.editor.ui.MoveElementAction");
	        refactorMenu.add(new Separator());
	        refactorMenu.add(new GroupMarker("refactorGroup.ext1"));
	        refactorMenu.add(new Separator());
	        refactorMenu.add(new GroupMarker("refactorGroup.ext2"));
        }
        
        // References and declarations are added outside the file test because createActions always
        // registers all six of those actions.
        addAction(menu, "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction");
        addAction(menu, "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction");
        addAction(menu, "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction");
        
        addAction(menu, "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction");
        addAction(menu, "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction");
        addAction(menu, "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction");
    }

    /**
     * Ids of the preference pages the editor's context menu offers: the general editor page and
     * the content-assist page.
     */
    protected String[] collectContextMenuPreferencePages()
    {
        return new String[] { "com.adobe.flexbuilder.as.editor.preferences", "com.adobe.flexbuilder.as.editor.preferences.contentassist" };
    }

    /**
     * The viewer configuration receives this editor's graphics manager from the superclass.
     */
    protected FlexSourceViewerConfiguration createSourceViewerConfig()
    {
        return new ActionScriptSourceViewerConfig(getGraphicsManager());
    }

    /**
     * Only the Flex package explorer is offered as a Show In target.
     */
    public String[] getShowInTargetIds()
    {
        String flexPackageExplorerID = "com.adobe.flexbuilder.packageexplorer";
        
        return new String[] { flexPackageExplorerID };
    }

    /**
     * For file input, a temporary decorator builds an image from the file and the default editor
     * image, and is disposed right after returning it. Input of any other kind yields null.
     */
    protected Image getProjectDecoratedTitleImage()
    {
        IEditorInput input = getEditorInput();
        
        if (input instanceof IFileEditorInput)
        {
            IFile file = ((IFileEditorInput) input).getFile();
            ActionScriptApplicationBasicDecorator titleImageLabelProvider = new ActionScriptApplicationBasicDecorator();
            Image image = titleImageLabelProvider.getProjectDecoratedImage(file, getDefaultEditorImage());
            titleImageLabelProvider.dispose();
            
            return image;
        }
        
        return null;
    }

	/**
	 * Runs the live error decorator with a null dirty region, but only once the editor is
	 * initialized. Before that point, updateContentDependentActions covers the initial pass.
	 */
	public void updateDecorator() 
	{
		if (fUnknownTagDecorator != null && editorHasBeenInitialized())
		{
			fUnknownTagDecorator.doneTyping(getCurrentActiveDocument(), null);
		}
	}
	
	/**
	 * Same as the no-argument form, but passes the changed region through to the decorator.
	 */
	public void updateDecorator(DirtyRegion dirtyRegion) 
	{
		if (fUnknownTagDecorator != null && editorHasBeenInitialized())
		{
			fUnknownTagDecorator.doneTyping(getCurrentActiveDocument(), dirtyRegion);
		}
	}

	/**
	 * Stops any running decoration when focus leaves; it does nothing before initialization or if
	 * the decorator was never created.
	 */
	public void lostFocus() 
	{
		if (fUnknownTagDecorator != null && editorHasBeenInitialized())
		{
			fUnknownTagDecorator.stopDecoration();
		}
	}
}
