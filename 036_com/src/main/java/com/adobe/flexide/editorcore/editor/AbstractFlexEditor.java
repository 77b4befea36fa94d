/*
 * Abstract workbench text editor that adds code folding, bracket highlighting, automatic text
 * insertion, typing-pause notifications, a key-binding context and problem-decorated title images
 * to DerivedTextEditor. initializeEditor and init register this editor with preference stores, the
 * operation history, the theme color registry, the part service and the workspace, and dispose
 * removes those registrations. createPartControl builds the viewer add-ons: projection support, a
 * replacement decoration support with a custom pair matcher, key and mouse listeners, an
 * idle-typing reconciler and an auto-insert listener. Pauses in typing arrive through doneTyping,
 * which notifies registered listeners and then rebuilds folding annotations from the scanner that
 * subclasses return from getFoldingScanner. The fEditorInited flag is set by the first
 * updateContentDependentActions call, and until then folding regions marked as default-folded
 * start collapsed.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.editors.derived.editor.DerivedTextEditor;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlighter;
import com.adobe.flexide.editorcore.inserters.IAutoInsertData;
import com.adobe.flexide.editorcore.inserters.IAutoInsertProcessor;
import com.adobe.flexide.editorcore.inserters.IAutoInserter;
import com.adobe.flexide.editorcore.ui.ColorUtils;
import com.adobe.flexide.editorcore.ui.SharedImages;
import com.adobe.flexide.editorcore.ui.actions.SmartHomeAction;
import com.adobe.flexide.editorcore.ui.folding.FlexFoldingAnnotation;
import com.adobe.flexide.editorcore.ui.folding.FoldingPosition;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.themes.ITheme;

public abstract class AbstractFlexEditor extends DerivedTextEditor implements IShowInTargetList, IFlexEditor,
		Preferences.IPropertyChangeListener, IDoneTypingListener, IPropertyChangeListener, IOperationHistoryListener {
	/**
	 * Created in createPartControl; it reports pauses in typing by calling doneTyping on this
	 * editor, and dispose detaches and uninstalls it.
	 */
	private IdleTypingReconciler fIdleListener;
	/**
	 * Relayed to from doneTyping on the display thread, in the order they were added; duplicates
	 * are kept and are called once per entry.
	 */
	private final List<IDoneTypingListener> fDoneTypingListeners = new ArrayList<IDoneTypingListener>(5);
	protected ProjectionSupport fProjectionSupport;
	/**
	 * Stays false until the first updateContentDependentActions call; while false, the folding
	 * scanner is told this is the initial scan and default-folded regions are created collapsed.
	 */
	private boolean fEditorInited = false;
	/**
	 * Matched against the operation's class name string in historyNotification, so the check needs
	 * no compile-time reference to that nested class.
	 */
	private static final String COMPOUND_TEXT_CLASS = "org.eclipse.jface.text.DefaultUndoManager$CompoundTextCommand";
	/**
	 * Listeners told of the caret position on each mouse-up in the text widget; see
	 * addMouseClickListener.
	 */
	private final ArrayList<ISelectionChangedListener> fSelectionListeners = new ArrayList<ISelectionChangedListener>(5);
	/**
	 * Listeners told of the caret position on arrow-key release and of every event passed to
	 * handleSelectionChangedEvent.
	 */
	private final ArrayList<ISelectionChangedListener> fEditorSelectionChangeListeners = new ArrayList<ISelectionChangedListener>(
			5);

	/**
	 * Taken from the FlexSourceViewerConfiguration in createPartControl; runAutoInserter uses it
	 * to pick an inserter for each accepted keystroke.
	 */
	private IAutoInsertProcessor fAutoProcessor;

	/**
	 * Two separate actions: one moves the caret and the other has shift mode set. Both are
	 * installed in createActions and uninstalled in dispose.
	 */
	private SmartHomeAction fSmartHome;
	private SmartHomeAction fSmartHomeShift;

	private GraphicsManager fGraphicsManager = new GraphicsManager();

	private IFoldingScanner fFoldingScanner;

	/**
	 * Registered with the workspace in init and removed in dispose.
	 */
	private TitleImageResourceChangeListener fTitleImageResourceChangeListener;
	/**
	 * Title image captured right after each input is set in doSetInput, before any problem
	 * decoration; getDefaultEditorImage returns it.
	 */
	private Image fEditorTitleImage;
	/**
	 * Created in init with this window's part service; dispose releases it along with any context
	 * it activated.
	 */
	private ContextBindingListener fPartListener;

	/**
	 * Keeps the editor's key-binding context active only while this editor part is the active
	 * part. The constructor registers the listener with the part service, so dispose must run to
	 * unregister it and drop any open activation.
	 */
	private class ContextBindingListener implements IPartListener2 {
		private IPartService fPartService;
		private IContextActivation fActivation;

		private final String fContext;

		public ContextBindingListener(IPartService inPartService, String context) {
			fPartService = inPartService;
			fPartService.addPartListener(this);
			fContext = context;
		}

		/**
		 * Clearing fPartService makes a second dispose call a no-op.
		 */
		public void dispose() {
			if (fPartService != null) {
				deactivateEditorContext();
				fPartService.removePartListener(this);
				fPartService = null;
			}
		}

		private void deactivateEditorContext() {
			// The context service is looked up as a workbench adapter; when none is available, the
			// current activation is left unchanged.
			Object adapter = EditorCore.getDefault().getWorkbench().getAdapter(IContextService.class);
			if (adapter != null && fActivation != null) {
				((IContextService) adapter).deactivateContext(fActivation);
				fActivation = null;
			}
		}

		/**
		 * An activation for a different context id is dropped first. A new one is requested only
		 * when none is held, so repeated partActivated events do not stack activations.
		 */
		private void activateEditorContext() {
			Object adapter = EditorCore.getDefault().getWorkbench().getAdapter(IContextService.class);
			if (adapter != null) {
				if (fActivation != null && !fContext.equals(fActivation.getContextId())) {
					((IContextService) adapter).deactivateContext(fActivation);
					fActivation = null;
				}
				
				if (fActivation == null) {
					fActivation = ((IContextService) adapter).activateContext(fContext);
				}
			}
		}

		public void partActivated(IWorkbenchPartReference partRef) {
			if (isThisEditorPart(partRef)) {
				activateEditorContext();
			}			
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			if (isThisEditorPart(partRef)) {
				deactivateEditorContext();
			}
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			if (isThisEditorPart(partRef)) {
				deactivateEditorContext();
			}
		}

		public void partHidden(IWorkbenchPartReference partRef) {
		}

		public void partVisible(IWorkbenchPartReference partRef) {
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {
		}

		/**
		 * Identity comparison with the enclosing editor. getPart(false) does not restore a part,
		 * so a part that has not been restored yields null and does not match.
		 */
		private boolean isThisEditorPart(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part == AbstractFlexEditor.this) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Pair matcher handed to the decoration support. It asks the highlight processor for a
	 * highlighter keyed by partition type and the character before the offset, runs it, and
	 * records that highlighter's anchor for getAnchor.
	 */
	private class HighlightManager implements ICharacterPairMatcher {

		private final IHighlightProcessor fProcessor;
		private int fCurrentAnchor = 0;

		public HighlightManager(IHighlightProcessor proc) {
			fProcessor = proc;
		}

		public void dispose() {
		}

		public void clear() {
			fCurrentAnchor = 0;
		}

		/**
		 * Reads the character just before the offset while taking the partition at the offset
		 * itself. For example, offset 10 uses the character at 9 and the partition containing 10.
		 * It returns null for non-IFlexDocument documents, when no highlighter applies, or on a
		 * bad location.
		 */
		public IRegion match(IDocument document, int offset) {
			if (!(document instanceof IFlexDocument)) {
				return null;
			}
			try {
				ITypedRegion region = document.getPartition(offset);
				if (offset - 1 <= 0) {
					return null;
				}
				IHighlighter highlight = fProcessor.getHighlighter(region.getType(), document.getChar(offset - 1));
				if (highlight == null) {
					return null;
				}

				// The anchor is stored before run, so getAnchor reflects the last highlighter
				// chosen even if run finds no match.
				fCurrentAnchor = highlight.getAnchor();
				return highlight.run((IFlexDocument) document, offset - 1, document.getChar(offset - 1));
			} catch (BadLocationException ble) {
				return null;
			}
		}

		public int getAnchor() {
			return fCurrentAnchor;
		}
	}

	/**
	 * Two-step keystroke hook. verifyKey records whether the keystroke was allowed to change the
	 * text, and the later key event runs the auto inserter only for an accepted keystroke. The
	 * flag is reset after every key event, so one verify can trigger at most one insertion.
	 */
	private class AutoInsertListener implements VerifyKeyListener, Listener {

		private boolean fDoit = false;
		/**
		 * Key event type the listener reacts to: KeyDown on macOS and KeyUp on other systems.
		 * install and uninstall must use the same value.
		 */
		private int fEventFlag = Platform.getOS().equals(Platform.OS_MACOSX) ? SWT.KeyDown : SWT.KeyUp;

		public void install(ISourceViewer viewer) {
			if (viewer != null) {
				StyledText textWidget = viewer.getTextWidget();
				if (textWidget != null) {
					textWidget.addVerifyKeyListener(this);
					textWidget.addListener(fEventFlag, this);
				}
			}
		}

		public void uninstall(ISourceViewer viewer) {
			if (viewer != null) {
				StyledText textWidget = viewer.getTextWidget();
				if (textWidget != null) {
					textWidget.removeVerifyKeyListener(this);
					textWidget.removeListener(fEventFlag, this);
				}
			}
		}

		public void verifyKey(VerifyEvent event) {
			// Records the final doit value, which another verify listener may already have cleared
			// to block the keystroke.
			fDoit = event.doit;
		}

		public void handleEvent(Event event) {
			try {
				if (fDoit) {
					runAutoInserter(event);
				}
			} finally {
				fDoit = false;
			}
		}

	}

	private AutoInsertListener fAutoInsertListener;

	/**
	 * Listens to workbench preference changes and updates the text viewer
	 * accordingly.
	 * 
	 */
	protected void initializeEditor() {
		// Listeners are added after the superclass setup. The same five registrations are removed
		// in dispose, so a new one needs a matching removal there.
		super.initializeEditor();

		// Uses the same scope id that getEditorContext returns by default, and that context is
		// activated per part by ContextBindingListener.
		setKeyBindingScopes(new String[] { "com.adobe.flexide.editorcore.flexEditorScope" });

		FlexProjectCore.getDefault().getPluginPreferences().addPropertyChangeListener(this);
		EditorCore.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		getEditorPreferenceStore().addPropertyChangeListener(this);
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(this);
		EditorCore.getDefault().getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().addListener(this);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// super.init runs first so the site and input are set before the part listener reads the
		// window's part service.
		super.init(site, input);
		fPartListener = new ContextBindingListener(site.getWorkbenchWindow().getPartService(), getEditorContext());

		fTitleImageResourceChangeListener = new TitleImageResourceChangeListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(fTitleImageResourceChangeListener);
	}

	/**
	 * Reconfigures the viewer without losing folding. It snapshots each projection annotation with
	 * its position, unconfigures and configures the viewer, reconnects both models to the
	 * document, sets the document again, re-adds the snapshot, and restores the selection it saved
	 * at the start.
	 */
	public void refreshSourceViewer() {
		rememberSelection();

		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		IFlexDocument document = (IFlexDocument) viewer.getDocument();
		IAnnotationModel aModel = viewer.getAnnotationModel();
		IAnnotationModel paModel = viewer.getProjectionAnnotationModel();
		// The snapshot is taken before unconfigure because reconfiguring and setDocument can reset
		// the projection model's contents.
		HashMap<Annotation, Position> foldingAnnotations = new HashMap<Annotation, Position>();
		if (paModel != null) {
			Iterator<?> paIterator = paModel.getAnnotationIterator();
			while (paIterator.hasNext()) {
				Annotation annotation = (Annotation) paIterator.next();
				Position p = paModel.getPosition(annotation);
				foldingAnnotations.put(annotation, p);
			}
		}
		SourceViewerConfiguration viewerConfiguration = getSourceViewerConfiguration();
		viewer.unconfigure();
		viewer.configure(viewerConfiguration);

		// Both models are connected to the same document before setDocument, so the re-added
		// folding positions are tracked against it.
		aModel.connect(document);
		if (paModel != null) {
			paModel.connect(document);
		}
		viewer.setDocument(document, aModel, -1, -1);
		if (paModel != null) {
			Iterator<Annotation> iterator = foldingAnnotations.keySet().iterator();
			while (iterator.hasNext()) {
				Annotation annotation = iterator.next();
				Position position = foldingAnnotations.get(annotation);
				paModel.addAnnotation(annotation, position);
			}
		}

		restoreSelection();
	}

	protected String getEditorContext() {
		return "com.adobe.flexide.editorcore.flexEditorScope";
	}

	public boolean enableEditing() {
		if (!getSourceViewer().getTextWidget().getEditable()) {
			return false;
		}

		// A synthetic Verify event starts with doit true. Editing is reported as possible only if
		// no verify listener clears doit.
		Event event = new Event();
		// Verify listeners may clear doit to block a change, and the caller reads its final value
		// as the answer.
		event.doit = true;
		getSourceViewer().getTextWidget().notifyListeners(SWT.Verify, event);
		return event.doit;
	}

	/** {@inheritDoc} */
	public void dispose() {
		// Each teardown step is null-guarded because createPartControl can close or return before
		// creating these objects. super.dispose runs in finally even if a removal throws.
		try {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(fTitleImageResourceChangeListener);

			if (fProjectionSupport != null) {
				fProjectionSupport.dispose();
			}

			fGraphicsManager.dispose();

			if (fFoldingScanner != null) {
				fFoldingScanner.dispose();
			}

			FlexProjectCore.getDefault().getPluginPreferences().removePropertyChangeListener(this);
			EditorCore.getDefault().getPreferenceStore().removePropertyChangeListener(this);
			getEditorPreferenceStore().removePropertyChangeListener(this);
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(this);
			EditorCore.getDefault().getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
					.removeListener(this);

			if (fIdleListener != null) {
				// The editor stops receiving done-typing calls before the reconciler is
				// uninstalled.
				fIdleListener.removeDoneTypingListener(this);
				fIdleListener.uninstall();
			}

			if (fAutoInsertListener != null) {
				fAutoInsertListener.uninstall(getSourceViewer());
			}

			if (fSmartHome != null) {
				fSmartHome.uninstall();
			}

			if (fSmartHomeShift != null) {
				fSmartHomeShift.uninstall();
			}
			
			if (fPartListener != null) {
				fPartListener.dispose();
			}
		} finally {
			super.dispose();
		}
	}
	/**
	 * Returns the document of the current SourceViewer.
	 * 
	 * @return IFlexDocument
	 */
	public IFlexDocument getCurrentActiveDocument() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer != null) {
			IDocument document = sourceViewer.getDocument();
			if (document instanceof IFlexDocument) {
				return (IFlexDocument) document;
			}
		}
		return null;
	}

	/**
	 * Called when a context menu is about to be displayed.
	 * 
	 * @param menu
	 *            The menu to contribute to
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// The superclass menu is built first so that the shift entries exist when they are removed
		// and the named groups exist for the appends below.
		super.editorContextMenuAboutToShow(menu);

		// Remove the shift actions from the menu.
		menu.remove("ShiftRight"); //$NON-NLS-1$
		menu.remove("ShiftLeft"); //$NON-NLS-1$

		menu.appendToGroup("group.copy", new Separator()); //$NON-NLS-1$

		// Each submenu gets a fixed id so that other menu contributions can add items to it.
		MenuManager source = new MenuManager(Messages.getString("AbstractFlexEditor.SourceMenu"), //$NON-NLS-1$
				"source.contextmenu"); //$NON-NLS-1$

		MenuManager refactor = new MenuManager(Messages.getString("AbstractFlexEditor.Refactor"), //$NON-NLS-1$
				"refactoring.contextMenu"); //$NON-NLS-1$

		menu.appendToGroup("group.copy", source); //$NON-NLS-1$
		menu.appendToGroup("group.copy", refactor); //$NON-NLS-1$

		MenuManager references = new MenuManager(Messages.getString("AbstractFlexEditor.References"), //$NON-NLS-1$
				"references.contextMenu"); //$NON-NLS-1$

		menu.appendToGroup("group.find", references); //$NON-NLS-1$

		MenuManager declarations = new MenuManager(Messages.getString("AbstractFlexEditor.Declarations"), //$NON-NLS-1$
				"declarations.contextMenu"); //$NON-NLS-1$

		menu.appendToGroup("group.find", declarations); //$NON-NLS-1$
	}

	public IPreferenceStore getEditorPreferenceStore() {
		return null;
	}

	public StyledText getStyledText() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer != null) {
			return sourceViewer.getTextWidget();
		}
		return null;
	}

	protected GraphicsManager getGraphicsManager() {
		// Recreates the manager if the field has been cleared, so callers always get a non-null
		// manager.
		if (fGraphicsManager == null) {
			fGraphicsManager = new GraphicsManager();
		}

		return fGraphicsManager;
	}

	/**
	 * Creates and returns the source viewer to be used by this editor. *
	 * <p>
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// Annotation access and the overview ruler must exist before the viewer is built, because
		// FlexSourceViewer takes the overview ruler in its constructor.
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());

		ISourceViewer viewer = new FlexSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);

		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);
		setupHelp(viewer);

		return viewer;
	}

	/**
	 * Called during creating the viewer to allow the viewer to listen to help
	 * events.
	 * 
	 * @param viewer
	 */
	protected void setupHelp(ITextViewer viewer) {
		assert (viewer != null);

		// The help key in the text widget ends up calling displayHelp on this editor.
		HelpListener listener = new ASUIHelpListener(this);
		viewer.getTextWidget().addHelpListener(listener);
	}

	/**
	 * A CoreException from displayHelp is ignored, so a help request never throws into the SWT
	 * event loop.
	 */
	private static class ASUIHelpListener implements HelpListener {
		private AbstractFlexEditor fEditor;

		public ASUIHelpListener(AbstractFlexEditor editor) {
			fEditor = editor;
		}

		public void helpRequested(HelpEvent e) {
			try {
				fEditor.displayHelp();
			} catch (CoreException ce) {
			}
		}
	}

	public ISourceViewer getISourceViewer() {
		return getSourceViewer();
	}

	/**
	 * @see org.eclipse.ui.editors.text.TextEditor#createActions()
	 */
	protected void createActions() {

		// The superclass actions are created first; the QuickAssist lookup at the end relies on
		// that action already existing.
		super.createActions();

		IAction operationAction = new TextOperationAction(Messages.getResourceBundle(), "ContentAssistProposal.", //$NON-NLS-1$
				this, ISourceViewer.CONTENTASSIST_PROPOSALS);
		operationAction.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		setAction("ContentAssistProposal", operationAction); //$NON-NLS-1$

		operationAction = new TextOperationAction(
				Messages.getResourceBundle(), "ContentAssistTip.", this, ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION); //$NON-NLS-1$
		operationAction.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.contextInformation"); //$NON-NLS-1$
		setAction("ContentAssistTip", operationAction); //$NON-NLS-1$

		fSmartHome = new SmartHomeAction();
		fSmartHome.setActionDefinitionId("com.adobe.flexide.editorcore.smart.home"); //$NON-NLS-1$
		setAction("com.adobe.flexide.editorcore.smart.home", fSmartHome); //$NON-NLS-1$
		// install links the action to this editor, and dispose uninstalls it.
		fSmartHome.install(this);

		fSmartHomeShift = new SmartHomeAction();
		fSmartHomeShift.setShiftAction(true);
		fSmartHomeShift.setActionDefinitionId("com.adobe.flexide.editorcore.smart.home.shift"); //$NON-NLS-1$
		setAction("com.adobe.flexide.editorcore.smart.home.shift", fSmartHomeShift); //$NON-NLS-1$
		fSmartHomeShift.install(this);

		operationAction = new TextOperationAction(
				Messages.getResourceBundle(), "ToggleComment.", this, 1002); //$NON-NLS-1$
		operationAction.setEnabled(true);
		operationAction.setActionDefinitionId("com.adobe.flexide.editorcore.toggle.comment"); //$NON-NLS-1$
		setAction("com.adobe.flexbuilder.common.toggle.comment.action", operationAction); //$NON-NLS-1$
		// Both the action id and the command id are marked selection-dependent, so the action's
		// enabled state is updated on selection changes.
		markAsSelectionDependentAction("com.adobe.flexbuilder.common.toggle.comment.action", true); //$NON-NLS-1$
		markAsSelectionDependentAction("com.adobe.flexide.editorcore.toggle.comment", true); //$NON-NLS-1$

		IAction action = getAction("QuickAssist"); //$NON-NLS-1$
		action.setText(Messages.getString("QuickAssist.label"));
		action.setToolTipText(Messages.getString("QuickAssist.tooltip"));
		action.setDescription(Messages.getString("QuickAssist.description"));
	}

	/** {@inheritDoc} */
	public void propertyChange(Preferences.PropertyChangeEvent event) {
		// Plugin-preference changes are ignored until the viewer exists.
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null) {
			return;
		}

		if (event.getProperty().equals("tabSize")) { //$NON-NLS-1$
			// Values are compared with equals, so an event that reports the same value does no
			// work.
			if (!event.getOldValue().equals(event.getNewValue())) {
				// The tab width comes from FlexProjectCore, not from the event's new value.
				sourceViewer.getTextWidget().setTabs(FlexProjectCore.getDefault().getTabWidth());
			}
		}

		else if (event.getProperty().equals("indentType")) { //$NON-NLS-1$
			if (!event.getOldValue().equals(event.getNewValue())) {
				SourceViewerConfiguration sourceViewerConfiguration = getSourceViewerConfiguration();
				if (sourceViewerConfiguration != null) {
					String[] contentTypes = sourceViewerConfiguration.getConfiguredContentTypes(sourceViewer);
					for (int i = 0; i < contentTypes.length; i++) {
						// Default and indent prefixes are reset for every content type the
						// configuration handles, so shift-indent picks up the new indent string.
						sourceViewer.setDefaultPrefixes(new String[] { FlexProjectCore.getDefault().getIndentString() }, contentTypes[i]);
						sourceViewer.setIndentPrefixes(sourceViewerConfiguration.getIndentPrefixes(sourceViewer,
								contentTypes[i]), contentTypes[i]);
					}
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Property events from the preference stores and the theme color registry all go through
		// handlePreferenceStoreChanged.
		handlePreferenceStoreChanged(event);
	}

	/**
	 * Copies some properties into EditorCore store keys that the decoration support reads, then
	 * passes the event to super. Two properties return early and skip super: the theme matching
	 * color, after updating the overview decorations, and tabWidth.
	 */
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {

		IPreferenceStore store;
		String eventProperty;
		store = EditorCore.getDefault().getPreferenceStore();
		eventProperty = event.getProperty();

		if ((event.getSource() instanceof ColorRegistry) && (eventProperty.equals("com.adobe.flexide.editorcore.matchingColor"))) { //$NON-NLS-1$
			// The new RGB is stored as a preference string under the key that the
			// matching-character painter was configured with in createPartControl.
			store.setValue("defaultColorForMatchFIDE", ColorUtils.makePrefStringFromRGB((RGB) event.getNewValue())); //$NON-NLS-1$
			fSourceViewerDecorationSupport.updateOverviewDecorations();
			return;
		}

		if ("tabWidth".equals(eventProperty)) { //$NON-NLS-1$
			return;
		}

		if ("currentLineColor".equals(eventProperty)) { //$NON-NLS-1$
			store.setValue("defaultCurrentLineColor", event.getNewValue().toString()); //$NON-NLS-1$
		} else if ("hyperlinksEnabled".equals(eventProperty)) { //$NON-NLS-1$
			store.setValue("enableLinks", event.getNewValue().toString()); //$NON-NLS-1$
		} else if ("hyperlinkColor".equals(eventProperty)) { //$NON-NLS-1$
			store.setValue("hyperlinkColor", event.getNewValue().toString()); //$NON-NLS-1$
		} else if ("currentLine".equals(eventProperty)) { //$NON-NLS-1$
			store.setValue("defaultCurrentLine", event.getNewValue().toString()); //$NON-NLS-1$
		} else if ("foldingMode".equals(eventProperty)) { //$NON-NLS-1$
			// TOGGLE flips projection mode, so it runs only on a real change; a repeated event
			// would otherwise flip it back.
			if (!event.getNewValue().equals(event.getOldValue())) {
				ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
				if (projectionViewer != null)
					projectionViewer.doOperation(ProjectionViewer.TOGGLE);
				// Annotations are rebuilt only when folding is now on; turning it off needs only
				// the toggle.
				if (store.getBoolean("foldingMode")) { //$NON-NLS-1$
					updateFoldingStructure(getCurrentActiveDocument());
				}
			}
		} else if ("autoChars".equals(eventProperty) || //$NON-NLS-1$
				"autoEnable".equals(eventProperty) || //$NON-NLS-1$
				"autoDelay".equals(eventProperty) || //$NON-NLS-1$
				"customTriggers".equals(eventProperty)) //$NON-NLS-1$
		{
			// The content assistant is reinstalled when any of its preferences change, so the new
			// settings take effect without reopening the editor.
			ISourceViewer viewer = getSourceViewer();
			if (viewer instanceof FlexSourceViewer)
			{
				((FlexSourceViewer)viewer).reinstallContentAssistant(getSourceViewerConfiguration());
			}
		}
		super.handlePreferenceStoreChanged(event);
	}

	protected void addSummarizableAnnotationTypes(ProjectionSupport support) {
		// Collapsed regions show a summary of annotations of these three types inside them.
		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error"); //$NON-NLS-1$
		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning"); //$NON-NLS-1$
		support.addSummarizableAnnotationType("com.adobe.flexide.as.core.occurencesType"); //$NON-NLS-1$
	}

	public void createPartControl(Composite parent) {
		// The editor controls are built only when the product action indicator is below 2;
		// otherwise the editor closes itself without saving.
		boolean valid = false;
		// code protecting against invalid licenses
		int actionCode = ASNBridge.getDefault().getProductActionIndicator();
		if (actionCode < 2) {
			valid = true;
		}

		if (valid == true) {
			super.createPartControl(parent);
			ISourceViewer viewer = getSourceViewer();
			SourceViewerConfiguration configuration = getSourceViewerConfiguration();
			// Projection support is added only for a ProjectionViewer. The hover creator cast
			// assumes the configuration is a FlexSourceViewerConfiguration.
			if (viewer instanceof ProjectionViewer) {
				fProjectionSupport = new ProjectionSupport((ProjectionViewer) viewer, getAnnotationAccess(),
						getSharedColors());
				addSummarizableAnnotationTypes(fProjectionSupport);
				fProjectionSupport
						.setHoverControlCreator(((FlexSourceViewerConfiguration) configuration).getFoldingInformationControlCreator());
				fProjectionSupport.install();

				// Folding is switched on at startup when the preference is set, matching what
				// handlePreferenceStoreChanged does later.
				if (EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode")) { //$NON-NLS-1$
					((ProjectionViewer) viewer).doOperation(ProjectionViewer.TOGGLE);
				}
			}

			if (configuration instanceof FlexSourceViewerConfiguration) {
				fAutoProcessor = ((FlexSourceViewerConfiguration) configuration).getAutoInsertProcessor();
			}

			// The field is nulled so that getSourceViewerDecorationSupport builds a fresh support,
			// which is then given HighlightManager as its pair matcher before being installed.
			fSourceViewerDecorationSupport.uninstall();
			fSourceViewerDecorationSupport = null;
			getSourceViewerDecorationSupport(getSourceViewer());
			configureSourceViewerDecorationSupport(fSourceViewerDecorationSupport);
			fSourceViewerDecorationSupport
					.setCharacterPairMatcher(new HighlightManager(((FlexSourceViewerConfiguration) getSourceViewerConfiguration())
							.getHighlightProcessor()));
			fSourceViewerDecorationSupport.setMatchingCharacterPainterPreferenceKeys("supportMatchFIDE", //$NON-NLS-1$
					"defaultColorForMatchFIDE"); //$NON-NLS-1$

			// A ChainedPreferenceStore returns a key's value from the first store in this array
			// that contains it, so editor-level values override the general ones.
			ChainedPreferenceStore store = new ChainedPreferenceStore(
					new IPreferenceStore[] { getEditorPreferenceStore(), getPreferenceStore(),
							EditorCore.getDefault().getPreferenceStore(), EditorsPlugin.getDefault().getPreferenceStore() });
			fSourceViewerDecorationSupport.install(store);

			// setup our bracket matching
			EditorCore.getDefault().getPreferenceStore()
					.setValue("defaultColorForMatchFIDE", getThemeColor("com.adobe.flexide.editorcore.matchingColor")); //$NON-NLS-1$ //$NON-NLS-2$

			getStyledText().addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				// Only arrow-key releases notify listeners, each with a one-character selection at
				// the model caret offset.
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
							|| e.keyCode == SWT.ARROW_UP) {
						for (Iterator<ISelectionChangedListener> it = fEditorSelectionChangeListeners.iterator(); it.hasNext();) {
							it.next().selectionChanged(
									new SelectionChangedEvent(getSelectionProvider(), new TextSelection(
											getCurrentActiveDocument(), getInsertionPointOffset(), 1)));
						}
					}
				}
			});

			getStyledText().addMouseListener(new MouseAdapter() {
				// Every mouse-up notifies the click listeners with a one-character selection at
				// the caret, even if the caret did not move.
				public void mouseUp(MouseEvent e) {
					for (Iterator<ISelectionChangedListener> it = fSelectionListeners.iterator(); it.hasNext();) {
						it.next().selectionChanged(
								new SelectionChangedEvent(getSelectionProvider(), new TextSelection(
										getCurrentActiveDocument(), getInsertionPointOffset(), 1)));
					}
				}
			});

			// The editor registers as a done-typing listener before the reconciler is installed,
			// so no pause report is missed.
			fIdleListener = new IdleTypingReconciler();
			fIdleListener.addDoneTypingListener(this);
			fIdleListener.install(getSourceViewer());

			fAutoInsertListener = new AutoInsertListener();
			fAutoInsertListener.install(getSourceViewer());

			IDocument document = getSourceViewer().getDocument();
			// The project checks below apply only to IFlexDocument documents.
			if (document == null || !(document instanceof IFlexDocument)) {
				return;
			}
			IFlexDocument flexDoc = (IFlexDocument) document;

			// A null file means the document is not a workspace resource.
			if (flexDoc.getIFile() == null) {
				IEditorInput input = this.getEditorInput();
				if (input instanceof FlexProjectlessFileInput) {
					FlexProjectlessFileInput fupInput = (FlexProjectlessFileInput) input;
					IPath path = fupInput.getPath();
					// Case-insensitive prefix match of the file's absolute path against each SDK's
					// frameworks directory. A file under any SDK's frameworks folder returns
					// early, so no warning is shown for SDK sources.
					IFlexSDK[] flexSDKs = FlexProjectCore.getDefault().getFlexSDKPreferences().getItems();
					for (int sdkIndex = 0; sdkIndex < flexSDKs.length; ++sdkIndex) {
						File frameworksDir = flexSDKs[sdkIndex].getFrameworksDir();
						if (frameworksDir != null) {
							File currentFile = path.toFile();
							boolean isSDKSource = currentFile.getAbsolutePath().toLowerCase()
											.startsWith(frameworksDir.getAbsolutePath().toLowerCase());
							if (isSDKSource) {
								return;
							}
						}
					}
				}

				// The warning appears while the preference is true. Clicking OK, button index 0,
				// with the toggle checked sets it to false so the warning stops.
				if (EditorCore.getDefault().getPreferenceStore().getBoolean("prefDialogNoProject")) { //$NON-NLS-1$
					MessageDialogWithToggle d = new MessageDialogWithToggle(parent.getShell(), Messages
							.getString("AbstractFlexEditor.NoProjectTitle"), null, Messages
							.getString("AbstractFlexEditor.NoProjectText"), MessageDialog.WARNING,
							new String[] { IDialogConstants.OK_LABEL }, 0, Messages
									.getString("AbstractFlexEditor.NoProjectToggle"), false);
					int ret = d.open();
					if ((ret == 0) && (d.getToggleState())) {
						EditorCore.getDefault().getPreferenceStore().setValue("prefDialogNoProject", false); //$NON-NLS-1$
					}
				}
			}
		} else {
			// licensing invalid, hide the editor
			close(false);
		}
	}

	protected String getThemeColor(String key) {
		// Reads the color from the current theme's registry and converts it to the preference
		// string format the painter keys use.
		ITheme currentTheme = EditorCore.getDefault().getWorkbench().getThemeManager().getCurrentTheme();
		ColorRegistry colorRegistry = currentTheme.getColorRegistry();
		Color color = colorRegistry.get(key);
		return ColorUtils.makePrefStringFromColor(color);
	}

	void runAutoInserter(Event event) {
		// The caret is already past the typed character, so subtracting one points at it. For
		// example, typing at offset 4 moves the caret to 5, and offset becomes 4.
		int offset = getInsertionPointOffset() - 1;
		try {
			ITypedRegion region = getSourceViewer().getDocument().getPartition(offset);
			// The inserter is chosen by the partition type at the typed character and the typed
			// character itself.
			IAutoInserter inserter = fAutoProcessor.getAutoInserter(region.getType(), event.character);
			if (inserter != null) {
				IFlexDocument flexDoc = getCurrentActiveDocument();
				IAutoInsertData insertData = inserter.run(flexDoc, offset, event.character);
				if (insertData != null) {
					// The replacement goes straight into the document, after which the caret is
					// moved only if the inserter supplied a target offset.
					flexDoc.replace(insertData.getOffset(), insertData.getReplaceLength(), insertData.getText());
					if (insertData.hasCursorOffset()) {
						getSourceViewer().setSelectedRange(insertData.getCursorOffset(), 0);
					}
				}
			}

		} catch (BadLocationException ble) {
		}
	}

	// Converts the widget caret offset into a document model offset.
	private int getModelCaretOffset() {
		int offset;
		ISourceViewer viewer = getISourceViewer();
		int widgetCaret = viewer.getTextWidget().getCaretOffset();
		// Viewers with ITextViewerExtension5 map widget offsets through folded regions; the
		// fallback only adds the visible region's start offset.
		if (viewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
			offset = extension.widgetOffset2ModelOffset(widgetCaret);
		} else {
			IRegion visible = viewer.getVisibleRegion();
			offset = widgetCaret + visible.getOffset();
		}

		return offset;
	}

	public int getInsertionPointOffset() {
		return getModelCaretOffset();
	}

	public Point getSelectedRange() {
		return getSourceViewer().getSelectedRange();
	}

	public ITextSelection getSelection() {
		ISelection selection;
		ISelectionProvider provider = getSelectionProvider();

		// Returns an empty selection instead of null when there is no provider or the selection is
		// not textual.
		if (provider != null && (selection = provider.getSelection()) instanceof ITextSelection) {
			return (ITextSelection) selection;
		} else {
			return TextSelection.emptySelection();
		}
	}

	public boolean isCaretAtEndOfSelection(ITextSelection selection) {

		// With a selection at offset 10 and length 5, a caret at 15 returns true (forward) and a
		// caret at 10 returns false (backward).
		int insertionPointOffset = getInsertionPointOffset();
		/**
		 * If this is not the active editor, then insertion point may not be
		 * specified. Don't assert in such cases.
		 */

		if (insertionPointOffset == -1) {
			return true;
		}

		if (insertionPointOffset == selection.getOffset() + selection.getLength()) {
			return true;
		} else {
			return false;
		}
	}

	public void handleSelectionChangedEvent(final SelectionChangedEvent event) {
		// Notify listeners that are registered with the editor
		for (int i = 0; i < fEditorSelectionChangeListeners.size(); i++) {
			final ISelectionChangedListener listener = fEditorSelectionChangeListeners.get(i);
			// make sure a failing listener does not bring down the rest
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					listener.selectionChanged(event);
				}
			});
		}
	}

	public void selectAndRevealInCodeView(int offset, int length) {
		selectAndRevealInCodeView(offset, length, true);
	}

	public void selectAndRevealInCodeView(int offset, int length, boolean showCodeView) {

		try {
			// Reveals the whole line that contains the end of the range before selecting it; if
			// the offset is invalid, only selectAndReveal runs.
			IRegion line = getSourceViewer().getDocument().getLineInformationOfOffset(offset + length);
			getSourceViewer().revealRange(line.getOffset(), line.getLength());
		} catch (BadLocationException e) {
			// Do nothing if we cannot get information about the line
		}

		selectAndReveal(offset, length);
	}

	public void doneTyping(final IFlexDocument document) {
		// syncExec runs on the display thread and blocks the calling thread until done. Listeners
		// are notified first and folding is rebuilt second, as two separate UI runs.
		EditorCore.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (fDoneTypingListeners != null) {
					for (Iterator<IDoneTypingListener> it = fDoneTypingListeners.iterator(); it.hasNext();) {
						it.next().doneTyping(document);
					}
				}
			}
		});
		EditorCore.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				updateFoldingStructure(document);
			}
		});
	}

	public void addDoneTypingListener(IDoneTypingListener listener) {
		fDoneTypingListeners.add(listener);
	}

	public void removeDoneTypingListener(IDoneTypingListener listener) {
		fDoneTypingListeners.remove(listener);
	}

	public void addMouseClickListener(ISelectionChangedListener listener) {
		fSelectionListeners.add(listener);
	}

	public void removeMouseClickListener(ISelectionChangedListener listener) {
		fSelectionListeners.remove(listener);
	}

	public void addEditorSelectionListener(ISelectionChangedListener listener) {
		fEditorSelectionChangeListeners.add(listener);
	}

	public void removeEditorSelectionListener(ISelectionChangedListener listener) {
		fEditorSelectionChangeListeners.remove(listener);
	}

	protected void updateFoldingStructure(IFlexDocument document) {
		// Does nothing when there is no document, no viewer, or folding is turned off.
		if (document == null || getSourceViewer() == null || !EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode")) { //$NON-NLS-1$
			return;
		}

		// The scanner is cached and obtained again only when the document changes, because a
		// scanner is tied to one document.
		if (fFoldingScanner != null) {
			if (fFoldingScanner.getDocument() != document) {
				fFoldingScanner = getFoldingScanner(document);
			}
		} else {
			fFoldingScanner = getFoldingScanner(document);
		}

		// getFoldingScanner returns null here, so folding does nothing unless a subclass supplies
		// a scanner.
		if (fFoldingScanner == null) {
			return;
		}

		// The scanner is told whether this is the initial scan, which is true until fEditorInited
		// is set.
		FoldingPosition[] positions = fFoldingScanner.determineFoldingPositions(!fEditorInited);
		if (positions == null) {
			return;
		}
		ProjectionAnnotationModel model = getAnnotationModel();
		HashMap<String, FlexFoldingAnnotation> rememberedAnnotationStore = new HashMap<String, FlexFoldingAnnotation>();
		List<FlexFoldingAnnotation> modifications = new ArrayList<FlexFoldingAnnotation>();
		Map<FlexFoldingAnnotation, Position> additions = new HashMap<FlexFoldingAnnotation, Position>();
		// Annotations are matched to the new positions by key. A matched key becomes a
		// modification and keeps its collapsed state, a new key becomes an addition, and unmatched
		// old keys are removed. For example, old keys A and B with new keys B and C give removal
		// of A, modification of B and addition of C.
		if (model != null) {
			for (final Iterator<?> it = model.getAnnotationIterator(); it.hasNext();) {
				// The cast requires every annotation in the projection model to be a
				// FlexFoldingAnnotation.
				FlexFoldingAnnotation ann = (FlexFoldingAnnotation) it.next();
				rememberedAnnotationStore.put(ann.getKey(), ann);
			}

			Annotation[] newAnnotations = new Annotation[positions.length];
			Map<FlexFoldingAnnotation, FoldingPosition> annotations = new HashMap<FlexFoldingAnnotation, FoldingPosition>();

			for (int i = 0; i < positions.length; ++i) {
				FlexFoldingAnnotation pa = new FlexFoldingAnnotation(positions[i].getKey());

				// Default collapsing applies only on the initial scan; later scans keep whatever
				// state the user left.
				if (!fEditorInited && positions[i].shouldBeFolded()) {
					pa.markCollapsed();
				}

				FlexFoldingAnnotation rememberedAnnotation = rememberedAnnotationStore.get(pa.getKey());
				if (rememberedAnnotation != null) {
					if (rememberedAnnotation.isCollapsed())
						pa.markCollapsed();
					rememberedAnnotationStore.remove(pa.getKey());
					modifications.add(pa);
					rememberedAnnotationStore.remove(pa.getKey());
				} else {
					additions.put(pa, positions[i]);
				}

				pa.setFoldingType(positions[i].getFoldingType());
				annotations.put(pa, positions[i]);
				newAnnotations[i] = pa;
			}

			// The horizontal scroll position and selection direction are saved before the model
			// changes. Redraw is turned off and content-assist hiding is suppressed so the popup
			// survives the update.
			int horizontalPixel = getStyledText().getHorizontalPixel();

			ITextSelection selection = getSelection();
			boolean isSelectionForward = isCaretAtEndOfSelection(selection);

			((FlexSourceViewer) getSourceViewer()).getTextWidget().setRedraw(false);

			IContentAssistant assistant = ((FlexSourceViewer) getSourceViewer()).getContentAssistant();
			if (assistant instanceof FlexContentAssistant) {
				((FlexContentAssistant) assistant).setIgnoreHiding(true);
			}

			try {
				// modifyAnnotations is given the removals, additions and modifications in one
				// call.
				model.modifyAnnotations(rememberedAnnotationStore.values().toArray(new FlexFoldingAnnotation[] {}),
						additions, modifications.toArray(new FlexFoldingAnnotation[] {}));

				if (horizontalPixel > 0)
					getStyledText().setHorizontalPixel(horizontalPixel);
			} finally {
				// The selection is restored with its direction. A backward selection at offset 10
				// with length 5 becomes (15, -5), which keeps the caret at 10.
				final int offset = isSelectionForward ? selection.getOffset() : selection.getOffset() + selection.getLength();
				final int len = isSelectionForward ? selection.getLength() : -selection.getLength();

				getSourceViewer().setSelectedRange(offset, len);
				((FlexSourceViewer) getSourceViewer()).getTextWidget().setRedraw(true);
				
				// Redraw and content-assist hiding are restored in finally so that a failed model
				// update cannot leave the widget frozen.
				if (assistant instanceof FlexContentAssistant) {
					((FlexContentAssistant) assistant).setIgnoreHiding(false);
				}
			}
		}
	}

	protected void editorSaved() {
		// Saving triggers a folding rebuild from the current document.
		updateFoldingStructure(getCurrentActiveDocument());
	}

	protected void updateContentDependentActions() {
		// The initial folding pass runs before the flag is set, so it is the only pass that
		// collapses default-folded regions.
		super.updateContentDependentActions();

		// Run this once after the editor has been initialized
		if (!fEditorInited) {
			updateFoldingStructure(getCurrentActiveDocument());
			fEditorInited = true;
		}
	}

	protected boolean editorHasBeenInitialized() {
		return fEditorInited;
	}

	protected IFoldingScanner getFoldingScanner(IFlexDocument document) {
		return null;
	}

	protected ProjectionAnnotationModel getAnnotationModel() {
		ProjectionViewer viewer = ((ProjectionViewer) getSourceViewer());
		if (viewer != null) {
			return viewer.getProjectionAnnotationModel();

		} else {
			return null;
		}
	}

	public void toggleFoldingType(IFoldingType type, boolean expanded) {
		// Applies to every annotation whose folding type is the same object as the given type.
		ProjectionAnnotationModel model = this.getAnnotationModel();
		if (model != null) {
			for (@SuppressWarnings("rawtypes")
			final Iterator it = model.getAnnotationIterator(); it.hasNext();) {
				FlexFoldingAnnotation ann = (FlexFoldingAnnotation) it.next();
				if (ann.getFoldingType() == type) {
					if (expanded) {
						model.collapse(ann);
					} else {
						model.expand(ann);
					}
				}
			}
		}
	}

	/**
	 * Wraps the same file but reports no persistable element, so the workbench does not save this
	 * input to reopen the editor on restart.
	 */
	public static class FakeFileEditorInput extends FileEditorInput {

		public FakeFileEditorInput(FileEditorInput input) {
			super(input.getFile());
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

	}
	@Override
	public IEditorInput getEditorInput()
	{
		// Inputs that are not path-based are returned unchanged.
		IEditorInput input = super.getEditorInput();
		if (!(input instanceof IPathEditorInput)) {
			return input;
		}
		
		// The path is read only when the input exists; otherwise it stays null.
		IPath inputPath = input.exists() ? ((IPathEditorInput)input).getPath() : null;
		
		// A file input that yields no path is wrapped in a new FakeFileEditorInput on each call.
		if (inputPath == null && input instanceof FileEditorInput) {
			return new FakeFileEditorInput((FileEditorInput)input);
		}
		
		return input;
	}
	

	/** {@inheritDoc} */
	public void historyNotification(OperationHistoryEvent event) {
		// Only compound text commands, matched by class name, are passed on: about-to-undo and
		// about-to-redo go to compoundOperationAboutToBegin, and undone and redone go to
		// compoundOperationCompleted.
		int eventType = event.getEventType();

		if (event.getOperation().getClass().getName().equals(COMPOUND_TEXT_CLASS)) {
			switch (eventType) {
			case OperationHistoryEvent.ABOUT_TO_UNDO:
			case OperationHistoryEvent.ABOUT_TO_REDO:
				compoundOperationAboutToBegin(event);
				break;
			case OperationHistoryEvent.REDONE:
			case OperationHistoryEvent.UNDONE:
				compoundOperationCompleted(event);
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// The superclass find/replace target is wrapped in a FlexFindReplaceTarget bound to the
		// current document, creating a new wrapper on each request.
		if (IFindReplaceTarget.class.equals(adapter)) {
			IFindReplaceTarget target = (IFindReplaceTarget) super.getAdapter(adapter);
			if (target != null) {
				return new FlexFindReplaceTarget(target, getSourceViewer().getDocument());
			}
		}

		return super.getAdapter(adapter);
	}

	protected void compoundOperationAboutToBegin(OperationHistoryEvent event) {

	}

	protected void compoundOperationCompleted(OperationHistoryEvent event) {

	}

	public String[] getShowInTargetIds() {
		// Returns an empty array, so this editor offers no Show In targets.
		return new String[0];
	}

	protected boolean isTabsToSpacesConversionEnabled() {
		return false;
	}
	
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// Projection mode is recorded and the visual annotation model is disposed before super
		// replaces the input, and projection is enabled again afterwards. Exceptions from this
		// first step are ignored.
		boolean wasProjectionEnabled = false;
		try {
			FlexSourceViewer sourceViewer = (FlexSourceViewer) getSourceViewer();
			
			if (sourceViewer != null) {
				wasProjectionEnabled = sourceViewer.isProjectionMode();
				sourceViewer.disposeVisualAnnotationModel();
			}
		} catch(Exception e){}
		
		super.doSetInput(input);
		
		if (wasProjectionEnabled) {
			FlexSourceViewer sourceViewer = (FlexSourceViewer) getSourceViewer();
			if (sourceViewer != null) {
				sourceViewer.enableProjection();
			}
		}
		// The title image is captured only after super.doSetInput, then a decorated title update
		// is scheduled.
		fEditorTitleImage = getTitleImage();
		updateTitleImage();
	}
	
	/**
	 * Refreshes the title image when markers on the editor's resource change, or on a POST_CHANGE
	 * event whose delta shows changed content in the project's description file.
	 */
	private class TitleImageResourceChangeListener implements IResourceChangeListener {
		public void resourceChanged(IResourceChangeEvent event)
		{
			IResource resource = getEditorInput().getAdapter(IResource.class);
			
			// Inputs that are not workspace resources, and events without a delta, are ignored.
			if(resource == null || event.getDelta() == null)
				return;
			
			IResourceDelta delta = event.getDelta().findMember(resource.getFullPath());
			
			if (delta != null && (delta.getFlags() & IResourceDelta.MARKERS) != 0) {
				updateTitleImage();
			} else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				IFile projectDescFile = resource.getProject().getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
				if (projectDescFile != null) {
					IPath projectPropertiesPath = projectDescFile.getFullPath(); 
					delta = event.getDelta().findMember(projectPropertiesPath);
					if (delta != null && ((delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
						updateTitleImage();
						
					}
				}
			}
		}
	}
	
	/**
	 * The update is queued with asyncExec, so it can be called from resource-change threads and
	 * runs later on the UI thread against the input current at that time.
	 */
	protected void updateTitleImage() {
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			
			public void run()
			{
				IResource resource = getEditorInput().getAdapter(IResource.class);
				
				if(resource == null)
					return;
				
				// getProjectDecoratedTitleImage returns null here, so the title stays unchanged
				// unless a subclass supplies a base image.
				Image titleImage = getProjectDecoratedTitleImage();
				if (titleImage == null) {
					return;
				}
				
				// Apply the problem decoration
				Image decoratedImage = SharedImages.getProblemDecoratedImage(titleImage, resource, IResource.DEPTH_ONE);
				
				if(decoratedImage == null || decoratedImage.isDisposed())
					return;
	            
				AbstractFlexEditor.this.setTitleImage(decoratedImage);
			}
		});
	}
	
	protected Image getProjectDecoratedTitleImage() {
		return null;
	}
	
	protected final Image getDefaultEditorImage() {
		// Returns the image captured in doSetInput, which has no problem decoration.
		return fEditorTitleImage;
	}

	/**
	 * Called from ASUIHelpListener when help is requested in the text widget; a CoreException
	 * thrown here is ignored there.
	 */
	protected abstract void displayHelp() throws CoreException;

	/**
	 * @return the undo manager of the source viewer, or null before the viewer exists
	 */
	public org.eclipse.jface.text.IUndoManager getUndoManager() {
		ISourceViewer viewer = getSourceViewer();
		// The undo manager is available only through ITextViewerExtension6, so viewers without
		// that interface also return null.
		if (viewer instanceof org.eclipse.jface.text.ITextViewerExtension6)
			return ((org.eclipse.jface.text.ITextViewerExtension6)viewer).getUndoManager();
		return null;
	}
}
