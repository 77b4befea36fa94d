/*
 * Provides the source-text page for MXML documents. It works standalone or embedded in a parent
 * MXMLEditor held in fParent. createPartControl builds the viewer, publishes selection on mouse-up
 * and key-up, and connects the function-override, state-overlay and live-error decorators.
 * createActions registers navigation, search and state actions under string IDs, plus editing and
 * refactoring actions for file inputs only; editorContextMenuAboutToShow then places them in menus
 * by those same IDs. While embedded, selection events, closing, state changes and activation
 * around compound operations go through the parent, and operation-history events are forwarded to
 * the design model's text provider. dispose removes the listeners, installed actions and
 * decorators, then delegates to the superclass.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.as.editor.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.as.editor.ui.actions.FindAllDeclarationsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.FindAllReferencesAction;
import com.adobe.flexbuilder.as.editor.ui.actions.GotoDefinitionAction;
import com.adobe.flexbuilder.as.editor.ui.actions.GotoMatchingBraceAction;
import com.adobe.flexbuilder.as.editor.ui.actions.OpenCallHierarchyAction;
import com.adobe.flexbuilder.as.editor.ui.actions.OrganizeImportsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.OverrideImplementMethodsAction;
import com.adobe.flexbuilder.as.editor.ui.actions.ShowHelpAction;
import com.adobe.flexbuilder.as.editor.ui.actions.folding.EnableFoldingAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.MoveRefactorAction;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.RenameRefactorAction;
import com.adobe.flexbuilder.as.editor.ui.asdoc.ShowInAsDocAction;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLExtensionPointManager;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.AddBlockCommentAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.AddCdataBlockAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.MXMLAutoIndentAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.MXMLFormatterAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.MXMLMarkOccurencesActionFactory;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.MXMLQuickOutlineAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.actions.ShowStateAction;
import com.adobe.flexbuilder.mxml.editor.code.ui.refactoring.MXMLGenerateGetterSetterAction;
import com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.editor.IUnknownIdentiferDecoratorUpdater;
import com.adobe.flexide.editorcore.extensions.IEditorAdapter;
import com.adobe.flexide.editorcore.ui.ColorUtils;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.mxml.core.editor.decorators.MXMLFunctionOverrideDecorator;
import com.adobe.flexide.mxml.core.editor.decorators.MXMLLiveErrorDecorator;
import com.adobe.flexide.mxml.core.editor.decorators.StateOverlayPresenter;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implements IUnknownIdentiferDecoratorUpdater so that reconcile and focus callbacks can drive
 * fUnknownTagDecorator through updateDecorator and lostFocus. getAdapter hands out this same
 * instance when that interface is requested.
 */
public class MXMLCodeEditor extends MXMLCoreEditor implements
        IUnknownIdentiferDecoratorUpdater {
    /**
     * Enclosing multi-page editor, or null when built with the no-argument constructor. A null
     * value switches close, fireSelectionChanged, the viewer's getAdapter and the state-combo sync
     * to their standalone paths.
     */
    private MXMLEditor fParent = null;
    /**
     * Created with the editor, passed to the viewer configuration in createSourceViewerConfig, and
     * released in dispose.
     */
    private GraphicsManager graphicsManager = new GraphicsManager();
    /**
     * This action and the comment, indent, formatter, getter/setter, rename and move actions are
     * created only for file-backed inputs. They can therefore stay null, and dispose and activate
     * check them before use.
     */
    private AddCdataBlockAction fAddCdataAction;
    private AddBlockCommentAction fAddCommentAction;
    /**
     * Always created and installed in createActions. It is also the only item of the folding
     * submenu built in rulerContextMenuAboutToShow.
     */
    private EnableFoldingAction fEnableFolding;
    private RenameRefactorAction fRenameAction;
    /**
     * Created and connected in createPartControl. It refreshes after saves and on content updates
     * made before initialization completes.
     */
    private MXMLFunctionOverrideDecorator fFunctionDecorator;
    private GenerateGetterSetterAction fGenerateGetterSetter;
    private MoveRefactorAction fMoveRefactorAction;
    private ShowInAsDocAction fShowInASDocAction;
    /**
     * Presents state overlays. It is refreshed when the visualized state changes, when the
     * parent's state combo is used, or when updateStateOverlays is called.
     */
    private StateOverlayPresenter fStateDecorator;
    /**
     * The three ShowStateAction fields differ only in their direction: forward, back or toggle.
     * Each is connected to this editor in createActions and disconnected in dispose.
     */
    private ShowStateAction fNextStateAction;
    private ShowStateAction fPreviousStateAction;
    private ShowStateAction fToggleStateAction;

    private MXMLAutoIndentAction fAutoIndentAction;
    private MXMLFormatterAction fFormatterAction;
    private OpenCallHierarchyAction fCallHierarchyAction;
    private GoToSkinDefinitionAction myGoToSkinDefinitionAction;
    /**
     * Registered on the workbench-wide operation history in createUndoRedoActions and removed in
     * dispose. Without that removal it would stay registered after this editor is gone.
     */
    private IOperationHistoryListener fHistoryListener;

    /**
     * Standalone form: fParent stays null, so every parent-routed behaviour takes its local
     * branch.
     */
    public MXMLCodeEditor() {
    }

    /**
     * Embedded form: the parent supplies the states combo, fallback adapters, the selection
     * provider and the editor to close.
     */
    public MXMLCodeEditor(MXMLEditor parent) {
        fParent = parent;
    }

    /**
     * Builds the MXML viewer configuration around the graphics manager owned by this editor, so
     * both share one set of resources.
     */
    public FlexSourceViewerConfiguration createSourceViewerConfig() {
        return new MXMLSourceViewerConfig(this.getGraphicsManager());
    }

    /**
     * All teardown runs inside one try block. An exception stops the remaining steps and is
     * logged, and super.dispose still runs from the finally block.
     */
    @Override
    public void dispose() {
        try {
            // Cleared first, so any code that checks fParent takes the standalone path from here
            // on.
            fParent = null;
            if (fHistoryListener != null) {
                PlatformUI.getWorkbench().getOperationSupport()
                        .getOperationHistory()
                        .removeOperationHistoryListener(fHistoryListener);
            }
            // These null checks cover the actions that createActions creates only for file inputs.
            if (fAddCdataAction != null)
                fAddCdataAction.uninstall();
            if (fAddCommentAction != null)
                fAddCommentAction.uninstall();
            if (fAutoIndentAction != null)
                fAutoIndentAction.uninstall();
            if (fFormatterAction != null)
                fFormatterAction.uninstall();
            if (myGoToSkinDefinitionAction != null)
                myGoToSkinDefinitionAction.uninstallCodeAction();
            graphicsManager.dispose();
            // Not checked for null, because createActions installs the folding action
            // unconditionally.
            fEnableFolding.uninstall();
            if (fGenerateGetterSetter != null)
                fGenerateGetterSetter.uninstall();
            // The mark-occurrences action is owned by a shared factory rather than a field, so it
            // is released through the factory, keyed on this editor.
            MXMLMarkOccurencesActionFactory.getFactory().destoryAction(this);
            if (fRenameAction != null)
                fRenameAction.uninstall();
            if (fMoveRefactorAction != null)
                fMoveRefactorAction.uninstall();
            if (fShowInASDocAction != null)
                fShowInASDocAction.uninstall();
            fFunctionDecorator.disconnect();
            if (fUnknownTagDecorator != null)
                fUnknownTagDecorator.disconnect();
            // The state presenter and the three state actions are unchecked: they are created in
            // createPartControl and createActions, which this teardown expects to have run.
            fStateDecorator.disconnect();
            fNextStateAction.disconnect();
            fPreviousStateAction.disconnect();
            fToggleStateAction.disconnect();
        } catch (Exception e) {
            GlobalLog.log(e.getLocalizedMessage(), e);
        } finally {
            super.dispose();
        }
    }

    /**
     * After a save, both decorators re-run over the current document before the superclass handles
     * the save.
     */
    @Override
    protected void editorSaved() {
        if (fFunctionDecorator != null) {
            fFunctionDecorator.doneTyping(getCurrentActiveDocument());
        }
        if (fUnknownTagDecorator != null) {
            fUnknownTagDecorator.doneTyping(getCurrentActiveDocument());
        }
        super.editorSaved();
    }

    /**
     * Before initialization finishes, each content-dependent update re-runs both decorators. After
     * that, the live-error decorator is driven by updateDecorator, and the function decorator
     * refreshes only on save.
     */
    @Override
    protected void updateContentDependentActions() {
        if (fFunctionDecorator != null && !editorHasBeenInitialized()) {
            fFunctionDecorator.doneTyping(getCurrentActiveDocument());
        }
        if (fUnknownTagDecorator != null && !editorHasBeenInitialized()) {
            fUnknownTagDecorator.doneTyping(getCurrentActiveDocument());
        }
        super.updateContentDependentActions();
    }

    /**
     * Exposes the inherited protected getSourceViewer to callers outside the editor hierarchy.
     */
    public ISourceViewer getISourceViewer() {
        return getSourceViewer();
    }

    /**
     * Returns this editor itself as the text editor.
     */
    public ITextEditor getTextEditor() {
        return this;
    }

    /**
     * After the standard undo and redo actions exist, adds a listener to the workbench operation
     * history. The listener forwards every history event to the design model's text provider, but
     * only when that provider itself implements IOperationHistoryListener.
     */
    @Override
    protected void createUndoRedoActions() {
        super.createUndoRedoActions();

        IOperationHistory history = PlatformUI.getWorkbench()
                .getOperationSupport().getOperationHistory();
        fHistoryListener = new IOperationHistoryListener() {
            public void historyNotification(OperationHistoryEvent event) {
                // Any exception from the model lookup or the provider is logged here rather than
                // propagated out of the history notification.
                try {
                    IDesignModel model = getDesignModel();
                    // A null design model means the event is dropped.
                    if (model != null) {
                        ITextProvider provider = model.getTextProvider();
                        if (provider instanceof IOperationHistoryListener) {
                            ((IOperationHistoryListener) provider)
                                    .historyNotification(event);
                        }
                    }
                } catch (Exception e) {
                    GlobalLog.log(e.getLocalizedMessage(), e);
                }
            }
        };
        history.addOperationHistoryListener(fHistoryListener);
    }

    /**
     * Sets the state in the superclass, then mirrors it into the parent's state combo and
     * refreshes the overlays. Overlays are refreshed even when standalone.
     */
    @Override
    public void setVisualizedState(String p_stateName) {
        super.setVisualizedState(p_stateName);

        if (fParent != null) {
            EditorStatesCombo combo = fParent.getEditorStatesCombo();
            // The combo is updated only while it is still undisposed and enabled; otherwise it
            // keeps its old selection.
            if (combo != null && !combo.isDisposed() && combo.isEnabled())
                combo.setCurrentState(p_stateName);
        }
        fStateDecorator.updateOverlays();

    }

    /**
     * Handle changes made to the preference store. Overriden to update pref
     * store with theme changes.
     */
    protected void handlePreferenceStoreChanged(PropertyChangeEvent p_event) {
        // handle theme color changes; we only care about stateStylePref
        if (p_event.getSource() instanceof ColorRegistry
                && p_event.getProperty().equals(
                        "com.adobe.flexide.mxml.core.stateStylePref")) //$NON-NLS-1$
        {
            // using same method from ColorUtils in editor-core
            MXMLPlugin
                    .getDefault()
                    .getPreferenceStore()
                    .setValue(
                            "stateColor", ColorUtils.makePrefStringFromRGB((RGB) p_event.getNewValue())); //$NON-NLS-1$
            // Overview decorations are refreshed after stateColor is rewritten from the theme's
            // new RGB value.
            fSourceViewerDecorationSupport.updateOverviewDecorations();
            // This theme event is fully handled here and is not passed to the superclass.
            return;
        }
        // Every other property change, including other theme keys, goes through the normal
        // handling.
        super.handlePreferenceStoreChanged(p_event);
    }

    /**
     * Constant true, because this page is the text editor itself. Whether the code page is
     * currently showing is asked of the parent instead, in the compound-operation hooks.
     */
    public boolean isTextEditorActive() {
        return true;
    }

    /**
     * Writes the current theme color into stateColor before the superclass builds the controls.
     * The preference therefore has a value before any theme change event arrives.
     */
    @Override
    public void createPartControl(Composite parent) {
        // theme issue:
        // store the theme color so that we have a default value
        MXMLPlugin
                .getDefault()
                .getPreferenceStore()
                .setValue(
                        "stateColor", getThemeColor("com.adobe.flexide.mxml.core.stateStylePref")); //$NON-NLS-1$ //$NON-NLS-2$

        super.createPartControl(parent);
        // Mouse-up and key-up both publish the selection, so caret moves made by click or keyboard
        // are reported as selection changes.
        Listener listener = new Listener() {
            public void handleEvent(Event event) {

                switch (event.type) {
                case SWT.MouseUp:
                    sendSelectionChanged();
                    break;
                case SWT.KeyUp:
                    sendSelectionChanged();
                    break;
                default:
                    break;

                }
            }
        };
        // If the viewer has no text widget, the listener is simply not added.
        if (getSourceViewer().getTextWidget() != null) {
            getSourceViewer().getTextWidget().addListener(SWT.MouseUp, listener);
            getSourceViewer().getTextWidget().addListener(SWT.KeyUp, listener);
        }

        // The decorators are connected only after super.createPartControl, once the source viewer
        // they attach to exists.
        fFunctionDecorator = new MXMLFunctionOverrideDecorator();
        fFunctionDecorator.connect(this);

        fStateDecorator = new StateOverlayPresenter();
        fStateDecorator.connect(this);

        // This live-error decorator is the one that editorSaved, updateContentDependentActions,
        // both updateDecorator overloads and lostFocus feed.
        fUnknownTagDecorator = new MXMLLiveErrorDecorator();
        fUnknownTagDecorator.connect(this);
    }

    /**
     * Stays null until createPartControl runs, so each method that uses it, dispose included,
     * checks for null first.
     */
    private MXMLLiveErrorDecorator fUnknownTagDecorator = null;

    /**
     * Each action is stored under a string ID through setAction and bound to a command through
     * setActionDefinitionId. The context menus later look actions up by these same IDs, so an ID
     * changed here must also change there. Navigation, search, state and folding actions are
     * always created; editing and refactoring actions depend on the input type.
     */
    @Override
    protected void createActions() {
        super.createActions();

        IAction gotoDef = new GotoDefinitionAction();
        gotoDef.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.definition"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction", gotoDef); //$NON-NLS-1$

        IAction gotoBrace = new GotoMatchingBraceAction();
        gotoBrace.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.brace"); //$NON-NLS-1$
        this
                .setAction("com.adobe.flexbuilder.as.editor.gotobrace", gotoBrace); //$NON-NLS-1$

        // The three reference searches differ only in SearchScope (project, workspace, file), and
        // each gets its own action and command ID. The declaration searches below repeat the same
        // pattern.
        IAction findInProject = new FindAllReferencesAction(
                SearchScope.PROJECT_CONTEXT);
        findInProject
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.project"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction", findInProject); //$NON-NLS-1$

        IAction findInWorkspace = new FindAllReferencesAction(
                SearchScope.WORKSPACE_CONTEXT);
        findInWorkspace
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.workspace"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction", findInWorkspace); //$NON-NLS-1$

        IAction findInFile = new FindAllReferencesAction(
                SearchScope.FILE_CONTEXT);
        findInFile
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.file"); //$NON-NLS-1$

        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction", findInFile); //$NON-NLS-1$

        IAction dfindInProject = new FindAllDeclarationsAction(
                SearchScope.PROJECT_CONTEXT);
        dfindInProject
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.project"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction", dfindInProject); //$NON-NLS-1$

        IAction dfindInWorkspace = new FindAllDeclarationsAction(
                SearchScope.WORKSPACE_CONTEXT);
        dfindInWorkspace
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.workspace"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction", dfindInWorkspace); //$NON-NLS-1$

        IAction dfindInFile = new FindAllDeclarationsAction(
                SearchScope.FILE_CONTEXT);
        dfindInFile
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.file"); //$NON-NLS-1$

        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction", dfindInFile); //$NON-NLS-1$

        // Created by the shared factory keyed on this editor; dispose asks the same factory to
        // destroy it.
        this
                .setAction(
                        "com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction", MXMLMarkOccurencesActionFactory.getFactory().createAction(this)); //$NON-NLS-1$

        IAction quickOutline = new MXMLQuickOutlineAction();
        quickOutline
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.quick.outline"); //$NON-NLS-1$
        // Enabled explicitly, since the context menu always shows Quick Outline.
        quickOutline.setEnabled(true);
        this.setAction("com.adobe.flexbuilder.as.editor.quickoutline",
                quickOutline);

        IAction helpAction = new ShowHelpAction();
        helpAction
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.show.help"); //$NON-NLS-1$
        this.setAction(
                "com.adobe.flexbuilder.as.editor.show.help.action", helpAction); //$NON-NLS-1$

        fEnableFolding = new EnableFoldingAction();
        fEnableFolding
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.folding.enable"); //$NON-NLS-1$
        this.setAction(
                "com.adobe.flexbuilder.as.editor.folding.enable.action", fEnableFolding); //$NON-NLS-1$
        // Installed unconditionally, which is why dispose can uninstall it without a null check.
        fEnableFolding.install();
        // asdoc icons: add action with ID showInASDoc

        fShowInASDocAction = new ShowInAsDocAction();
        // Installed on this editor before its command ID and registry entry are set.
        fShowInASDocAction.install(this);
        fShowInASDocAction
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.showInASDocDef"); //$NON-NLS-1$
        this.setAction("com.adobe.flexbuilder.as.editor.showInASDoc",
                fShowInASDocAction);

        // Each state action is connected to this editor and given a direction before being
        // registered; the rest of the setup is identical.
        fNextStateAction = new ShowStateAction();
        fNextStateAction.connect(this);
        fNextStateAction
                .setDirection(ShowStateAction.StateNavDirection.FORWARD);
        fNextStateAction
                .setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.ShowNextStateCommand"); //$NON-NLS-1$
        this.setAction("com.adobe.flexbuilder.mxml.editor.ShowNextState",
                fNextStateAction);

        fPreviousStateAction = new ShowStateAction();
        fPreviousStateAction.connect(this);
        fPreviousStateAction
                .setDirection(ShowStateAction.StateNavDirection.BACK);
        fPreviousStateAction
                .setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.ShowPreviousStateCommand"); //$NON-NLS-1$
        this.setAction("com.adobe.flexbuilder.mxml.editor.PreviousNextState",
                fPreviousStateAction);

        fToggleStateAction = new ShowStateAction();
        fToggleStateAction.connect(this);
        fToggleStateAction
                .setDirection(ShowStateAction.StateNavDirection.TOGGLE);
        fToggleStateAction
                .setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.ToggleStateCommand"); //$NON-NLS-1$
        this.setAction(
                "com.adobe.flexbuilder.mxml.editor.ToggleStateVisualization",
                fToggleStateAction);

        fCallHierarchyAction = new OpenCallHierarchyAction();
        fCallHierarchyAction
                .setActionDefinitionId("com.adobe.flexbuilder.as.editor.open.callhierarchy"); //$NON-NLS-1$
        this.setAction(
                "com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction", fCallHierarchyAction); //$NON-NLS-1$

        // installCodeAction ties the action to this editor; dispose reverses it with
        // uninstallCodeAction.
        myGoToSkinDefinitionAction = new GoToSkinDefinitionAction();
        myGoToSkinDefinitionAction.installCodeAction(this);
        myGoToSkinDefinitionAction
                .setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.ui.actions.gotoskindefinition"); //$NON-NLS-1$
        this
                .setAction(
                        "com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction", myGoToSkinDefinitionAction); //$NON-NLS-1$
        myGoToSkinDefinitionAction.setEnabled(true);

        // Only file-backed inputs with a non-null file get these actions. For any other input
        // these fields stay null, and editorContextMenuAboutToShow skips the matching menu entries
        // under the same condition.
        if (this.getEditorInput() instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) this.getEditorInput()).getFile();
            if (file != null) {
                fAddCommentAction = new AddBlockCommentAction();
                fAddCommentAction
                        .setActionDefinitionId("com.adobe.flexide.editorcore.add.comment"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.mxml.editor.add.comment.action", fAddCommentAction); //$NON-NLS-1$
                fAddCommentAction.install(this);

                fAddCdataAction = new AddCdataBlockAction();
                fAddCdataAction
                        .setActionDefinitionId("com.adobe.flexide.editorcore.add.other.comment"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.mxml.editor.add.cdata.action", fAddCdataAction); //$NON-NLS-1$
                fAddCdataAction.install(this);

                fAutoIndentAction = new MXMLAutoIndentAction();
                fAutoIndentAction
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.autoindent"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction", fAutoIndentAction); //$NON-NLS-1$
                fAutoIndentAction.install(this);
                // Enabled right after install, so the action is usable without waiting for a
                // selection change.
                fAutoIndentAction.setEnabled(true);

                fFormatterAction = new MXMLFormatterAction();
                fFormatterAction
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.autoformat"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.as.editor.ui.actions.organize.MXMLFormatterAction", fFormatterAction); //$NON-NLS-1$
                fFormatterAction.install(this);
                fFormatterAction.setEnabled(true);

                IAction organizeAction = new OrganizeImportsAction();
                organizeAction
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.imports"); //$NON-NLS-1$
                this
                        .setAction(
                                "com.adobe.flexbuilder.as.editor.organize.imports.action", organizeAction); //$NON-NLS-1$

                // The MXML subclass is kept in the generic field so that dispose can uninstall it.
                fGenerateGetterSetter = new MXMLGenerateGetterSetterAction();
                fGenerateGetterSetter
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.generate.gettersetter"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction", fGenerateGetterSetter); //$NON-NLS-1$
                fGenerateGetterSetter.install(this);

                // This action and organize imports are held only in the action registry, not in
                // fields, so dispose has nothing to uninstall for them.
                OverrideImplementMethodsAction override = new OverrideImplementMethodsAction();
                override.setActionDefinitionId("com.adobe.flashbuilder.as.editor.generate.overrideimplementmethods"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction", override); //$NON-NLS-1$

                fRenameAction = new RenameRefactorAction();
                fRenameAction
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.rename.element"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.mxml.editor.ui.RenameElementAction", fRenameAction); //$NON-NLS-1$
                fRenameAction.install(this);

                fMoveRefactorAction = new MoveRefactorAction();
                fMoveRefactorAction
                        .setActionDefinitionId("com.adobe.flexbuilder.as.editor.move.element"); //$NON-NLS-1$
                this.setAction(
                        "com.adobe.flexbuilder.mxml.editor.ui.MoveElementAction", fMoveRefactorAction); //$NON-NLS-1$
                fMoveRefactorAction.install(this);

            }
        }

    }

    /**
     * On activation, pushes the current selection into the comment and CDATA actions so their
     * state matches it. It then hooks the parent's state combo so that choosing a state refreshes
     * the overlays.
     */
    @Override
    public void activate() {
        super.activate();

        // getSelectedRange gives a Point whose x is the offset and y the length. For example,
        // (120, 8) becomes an eight-character selection starting at offset 120.
        TextSelection ts = new TextSelection(getSelectedRange().x,
                getSelectedRange().y);
        if (fAddCdataAction != null)
            fAddCdataAction.handleSelectionChanged(ts);

        if (fAddCommentAction != null)
            fAddCommentAction.handleSelectionChanged(ts);

        if (fParent != null) {
            EditorStatesCombo combo = fParent.getEditorStatesCombo();
            if (combo != null && !combo.isDisposed() && combo.isEnabled()) {
                combo.getCombo().addSelectionListener(new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        // Events from a combo that is already disposed are ignored, so overlays
                        // are not refreshed during teardown.
                        if (!e.widget.isDisposed()) {
                            fStateDecorator.updateOverlays();
                        }
                    }

                    // A default selection, such as pressing Enter in the combo, is handled the
                    // same as a normal selection.
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });
            }
        }
    }

    /**
     * Lets outside code force an overlay refresh. It requires createPartControl to have run,
     * because fStateDecorator is not checked for null.
     */
    public void updateStateOverlays() {
        fStateDecorator.updateOverlays();
    }

    /**
     * Because each item is prepended to the open group, items appear in reverse call order. Go To
     * Definition ends up first, then Open Call Hierarchy, Go To Skin Definition, Quick Outline,
     * and finally the show.contextmenu marker.
     */
    @Override
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        menu.prependToGroup(
                "group.open", new GroupMarker("show.contextmenu")); //$NON-NLS-1$//$NON-NLS-2$

        // Add the Quick Outline action. This always gets added.
        menu
                .prependToGroup(
                        "group.open", getAction("com.adobe.flexbuilder.as.editor.quickoutline")); //$NON-NLS-1$ //$NON-NLS-2$

        // Add the "Go To Skin Definition".
        menu
                .prependToGroup(
                        "group.open", getAction("com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction")); //$NON-NLS-1$ //$NON-NLS-2$

        menu
                .prependToGroup(
                        "group.open", getAction("com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction")); //$NON-NLS-1$ //$NON-NLS-2$

        menu
                .prependToGroup(
                        "group.open", getAction("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction")); //$NON-NLS-1$ //$NON-NLS-2$

        // Source and refactoring entries are added under the same file-input condition that
        // createActions used. The submenus found by path must already exist in the menu built by
        // the superclass, since they are used without a null check.
        if (this.getEditorInput() instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput) this.getEditorInput()).getFile();
            if (file != null) {
                IMenuManager sourceMenu = menu
                        .findMenuUsingPath("source.contextmenu"); //$NON-NLS-1$
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.mxml.editor.add.comment.action"); //$NON-NLS-1$ //$NON-NLS-2$
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.mxml.editor.add.cdata.action"); //$NON-NLS-1$ //$NON-NLS-2$
                // Separators split the source menu into sections: comment and CDATA, then indent
                // and format, then imports, then the generate actions.
                sourceMenu.add(new Separator());
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction"); //$NON-NLS-1$ //$NON-NLS-2$
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.as.editor.ui.actions.organize.MXMLFormatterAction"); //$NON-NLS-1$ //$NON-NLS-2$
                sourceMenu.add(new Separator());
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.as.editor.organize.imports.action"); //$NON-NLS-1$ //$NON-NLS-2$
                sourceMenu.add(new Separator());
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction"); //$NON-NLS-1$ //$NON-NLS-2$
                addAction(
                        menu,
                        "source.contextmenu",
                        "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction"); //$NON-NLS-1$ //$NON-NLS-2$
                // A named group marker at the end of the source menu leaves a slot for later
                // contributions after the generate actions.
                sourceMenu.add(new GroupMarker("generate.contextmenu")); //$NON-NLS-1$

                IMenuManager refactorMenu = menu
                        .findMenuUsingPath("refactoring.contextMenu"); //$NON-NLS-1$
                addAction(
                        menu,
                        "refactoring.contextMenu", "com.adobe.flexbuilder.mxml.editor.ui.RenameElementAction"); //$NON-NLS-1$ //$NON-NLS-2$ 
                addAction(
                        menu,
                        "refactoring.contextMenu", "com.adobe.flexbuilder.mxml.editor.ui.MoveElementAction"); //$NON-NLS-1$ //$NON-NLS-2$ 

                // Two named groups, each preceded by a separator, leave extension slots after
                // rename and move in the refactoring menu.
                refactorMenu.add(new Separator());
                refactorMenu.add(new GroupMarker("refactorGroup.ext1")); //$NON-NLS-1$
                refactorMenu.add(new Separator());
                refactorMenu.add(new GroupMarker("refactorGroup.ext2")); //$NON-NLS-1$
            }
        }

        // Reference and declaration searches are added for every input, matching their
        // unconditional registration in createActions. Each submenu lists workspace first, then
        // project, then file.
        addAction(
                menu,
                "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction"); //$NON-NLS-1$ //$NON-NLS-2$
        addAction(
                menu,
                "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction"); //$NON-NLS-1$ //$NON-NLS-2$
        addAction(
                menu,
                "references.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction"); //$NON-NLS-1$ //$NON-NLS-2$

        addAction(
                menu,
                "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction"); //$NON-NLS-1$ //$NON-NLS-2$
        addAction(
                menu,
                "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction"); //$NON-NLS-1$ //$NON-NLS-2$
        addAction(
                menu,
                "declarations.contextMenu", "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Adds a new submenu each time the ruler menu opens, titled from the message bundle and placed
     * in the rulers group. Its only item is the folding toggle.
     */
    @Override
    protected void rulerContextMenuAboutToShow(IMenuManager menu) {
        super.rulerContextMenuAboutToShow(menu);
        IMenuManager foldingMenu = new MenuManager(
                Messages.getString("MXMLCodeEditor.0")); //$NON-NLS-1$
        menu.appendToGroup("rulers", foldingMenu); //$NON-NLS-1$
        foldingMenu.add(fEnableFolding);
    }

    /**
     * Viewer that exposes its undo manager, tells the design-model plugin when it is disposed,
     * adapts to the stateful MXML model, and decides whether comment toggling is allowed.
     */
    public class MXMLSourceViewer extends FlexSourceViewer implements
            IAdaptable {
        public MXMLSourceViewer(Composite parent, IVerticalRuler verticalRuler,
                IOverviewRuler overviewRuler, boolean showAnnotationOverview,
                int styles) {
            super(parent, verticalRuler, overviewRuler,
                    showAnnotationOverview, styles);
        }

        @Override
        public IUndoManager getUndoManager() {
            // Returns the inherited undo manager field, so the outer editor's getUndoManager can
            // reach it through a cast.
            return fUndoManager;
        }

        @Override
        protected void handleDispose() {
            // Reports the document, the site's selection provider and the undo manager to the
            // design-model plugin before the superclass disposal runs.
            DesignModelPlugin.getDefault().editorGoingAway(
                    getCurrentActiveDocument(),
                    getSite().getSelectionProvider(), getUndoManager());
            super.handleDispose();
        }

        @Override
        public void configure(SourceViewerConfiguration configuration) {
            super.configure(configuration);
        }

        /**
         * Creates a plain styled text widget for this viewer.
         */
        protected StyledText createTextWidget(Composite parent, int styles) {
            // Builds a bare StyledText with the given style bits and no extra wrapping.
            return new StyledText(parent, styles);
        }

        /**
         * An IMXMLModel request is answered from the stateful model; if that throws, the trace is
         * printed and null is returned. Any other type goes to the parent editor when embedded,
         * and otherwise yields null.
         */
        public Object getAdapter(Class adapter) {
            if (adapter.equals(IMXMLModel.class)) {
                try {
                    return getStatefulMXMLModel();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (fParent != null) {
                return fParent.getAdapter(adapter);
            }
            return null;
        }

        protected boolean canToggleComment() {
            try {
                Point pt = this.getSelectedRange();
                // The cast requires the document to implement IMXMLDataProvider; a
                // ClassCastException lands in the empty catch and yields false.
                IMXMLDataProvider dp = (IMXMLDataProvider) this.getDocument();
                if (dp == null)
                    return false;
                IMXMLUnitData startU = dp.getMXMLData().findUnitContainingOffset(
                        pt.x);
                // The end offset is start plus length. For a selection at offset 200 with length
                // 15, the unit containing offset 215 is looked up.
                IMXMLUnitData endU = dp.getMXMLData().findUnitContainingOffset(
                        pt.x + pt.y);
                if ((startU instanceof IMXMLTextData)
                        && (endU instanceof IMXMLTextData)) {
                    IMXMLTextData.TextType tt1 = ((IMXMLTextData) startU)
                            .getTextType();
                    IMXMLTextData.TextType tt2 = ((IMXMLTextData) endU)
                            .getTextType();
                    /*
                     * Allow comments within a CDATA block when the selection
                     * ends before the block's last line
                     */
                    if ((tt1 == tt2)
                            && (tt1 == IMXMLTextData.TextType.CDATA)
                            && this.getDocument().getLineOfOffset(
                                    pt.x + pt.y) != this.getDocument()
                                    .getLineOfOffset(endU.getEnd())) {
                        return true;
                    }
                }

            } catch (Exception e) {
            }

            return false;
        }
    }

    /**
     * Annotation access and the overview ruler must be created before the viewer, because the
     * viewer's constructor receives getOverviewRuler() and the ruler's visibility flag.
     */
    protected ISourceViewer createSourceViewer(Composite parent,
            IVerticalRuler ruler, int styles) {
        fAnnotationAccess = createAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());

        ISourceViewer viewer = new MXMLSourceViewer(parent, ruler,
                getOverviewRuler(), isOverviewRulerVisible(), styles);

        // ensure decoration support has been created and configured.
        setupHelp(viewer);
        getSourceViewerDecorationSupport(viewer);

        return viewer;
    }

    /**
     * The cast holds because createSourceViewer always builds an MXMLSourceViewer.
     */
    public IUndoManager getUndoManager() {
        return ((MXMLSourceViewer) this.getSourceViewer()).getUndoManager();
    }

    // When embedded in a parent editor, close the parent asynchronously.
    @Override
    public void close(boolean save) {
        // Standalone editors close normally; embedded ones close their parent instead of just this
        // page.
        if (fParent == null) {
            super.close(save);
        } else {
            this.enableSanityChecking(false);
            final boolean saveMe = save;
            Display dsp = this.getSite().getShell().getDisplay();
            // The parent is closed later on the UI thread, and only if this editor still has a
            // viewer by then. The save flag is copied into a final local so the anonymous Runnable
            // can read it.
            dsp.asyncExec(new Runnable() {
                public void run() {
                    if (getSourceViewer() != null) {
                        getSite().getPage().closeEditor(fParent, saveMe);
                    }
                }
            });
        }
    }

    /**
     * Preference pages offered from the editor's context menu: the two MXML pages first, followed
     * by the standard text-editor pages.
     */
    protected String[] collectContextMenuPreferencePages() {

        return new String[] {
                "com.adobe.flexbuilder.mxml.editor.preferences.general",
                "com.adobe.flexbuilder.mxml.editor.preferences.codeassist", //$NON-NLS-1$
                "org.eclipse.ui.preferencePages.GeneralTextEditor", //$NON-NLS-1$
                "org.eclipse.ui.editors.preferencePages.Annotations", //$NON-NLS-1$
                "org.eclipse.ui.editors.preferencePages.QuickDiff", //$NON-NLS-1$
                "org.eclipse.ui.editors.preferencePages.Accessibility", //$NON-NLS-1$
                "org.eclipse.ui.editors.preferencePages.Spelling" }; //$NON-NLS-1$ 
    }

    /**
     * Preferences are read from the MXML plugin's store, the same store that createPartControl and
     * handlePreferenceStoreChanged write stateColor into.
     */
    public IPreferenceStore getEditorPreferenceStore() {
        return MXMLPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Lookup order is: help context provider, then this editor for the decorator-updater
     * interface, then registered extension adapters, then the superclass.
     */
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IContextProvider.class)) {
            return new ActionScriptHelpProvider(this);
        }
        if (adapter.equals(IUnknownIdentiferDecoratorUpdater.class)) {
            return this;
        }
        // The first extension adapter that claims the type answers for it, and its result is
        // returned even if null, so later adapters and the superclass are not consulted.
        IEditorAdapter[] adapters = MXMLExtensionPointManager.getInstance()
                .getAdapters();
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i].isAdaptable(adapter)) {
                return adapters[i].getAdapter(adapter, this);
            }
        }

        if (adapter.equals(IContextProvider.class)) {
            return new ActionScriptHelpProvider(this);
        }
        return super.getAdapter(adapter);
    }

    /**
     * The two navigation-location factories differ only in the flag passed: false for the empty
     * location, true for a normal one.
     */
    public INavigationLocation createEmptyNavigationLocation() {
        return new MXMLTextNavigationLocation(this, false);
    }

    public INavigationLocation createNavigationLocation() {
        return new MXMLTextNavigationLocation(this, true);
    }

    /**
     * Paired with compoundOperationCompleted. Both act only when embedded and the parent reports
     * the code page active, so a deactivate is matched by an activate only if that condition still
     * holds when the operation ends.
     */
    protected void compoundOperationAboutToBegin(OperationHistoryEvent event) {
        // Deactivate while a compound operation runs in the active code page.
        if (fParent != null && fParent.isCodeEditorActive()) {
            deactivate();
        }
    }

    protected void compoundOperationCompleted(OperationHistoryEvent event) {
        // Reactivate once the compound operation has finished.
        if (fParent != null && fParent.isCodeEditorActive()) {
            activate();
        }
    }

    /**
     * Returns true when getDesignModel yields a model. A null result, or any exception from the
     * lookup, gives false.
     */
    protected boolean hasModel() {
        try {
            IDesignModel model = getDesignModel();
            if (model != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * When embedded, events are sent through the parent site's selection provider, which is cast
     * to MultiPageSelectionProvider. Listeners on the multi-page editor therefore receive this
     * page's text selections.
     */
    @Override
    protected void fireSelectionChanged(SelectionChangedEvent p_event) {
        if (fParent == null) {
            super.fireSelectionChanged(p_event);
        } else {
            MultiPageSelectionProvider selectionProvider = ((MultiPageSelectionProvider) fParent
                    .getSite().getSelectionProvider());
            selectionProvider.fireSelectionChanged(p_event);
        }
    }

    /**
     * Offers the package explorer view ID as the single Show In target.
     */
    public String[] getShowInTargetIds() {
        String flexPackageExplorerID = "com.adobe.flexbuilder.packageexplorer";
        String[] superWorkbenches = new String[1];
        superWorkbenches[0] = flexPackageExplorerID;
        return superWorkbenches;
    }

    /**
     * Supplies a new MXML folding delegate on each call.
     */
    protected IInitialFoldingDelegate getFoldingDelegate() {
        return new MXMLFoldingDelegate();
    }

    /**
     * Reconcile-driven refresh with no dirty region. It is ignored before initialization, when
     * updateContentDependentActions refreshes the decorator instead.
     */
    public void updateDecorator() {
        if (fUnknownTagDecorator != null && editorHasBeenInitialized()) {
            fUnknownTagDecorator.doneTyping(getCurrentActiveDocument(),
                    null);
        }
    }

    /**
     * Same guard as the no-argument form, but passes the reconciler's dirty region on to the
     * decorator.
     */
    public void updateDecorator(DirtyRegion dirtyRegion) {
        if (fUnknownTagDecorator != null && editorHasBeenInitialized()) {
            fUnknownTagDecorator.doneTyping(getCurrentActiveDocument(),
                    dirtyRegion);
        }
    }

    /**
     * Stops live-error decoration when focus is lost, but only once the editor has been
     * initialized.
     */
    public void lostFocus() {
        if (fUnknownTagDecorator != null && editorHasBeenInitialized()) {
            fUnknownTagDecorator.stopDecoration();
        }
    }

    /**
     * Opens the help context registered under the MXML code editor's help ID, resolved through a
     * new ActionScript help provider for this editor.
     */
    protected void displayHelp() throws CoreException {
        ActionScriptHelpProvider helpProvider = new ActionScriptHelpProvider(
                this);
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .displayHelp(
                        helpProvider
                                .getContext("com.adobe.flexbuilder.help.MXMLCodeEditor"));
    }
}
