/*
 * Provides a base text editor for Flex source files on an Eclipse source viewer. It wires in
 * preference listeners, undo-history notifications, bracket matching, key-driven auto-insertion,
 * idle-typing notification and code folding. initializeEditor registers the editor on preference
 * stores and the global operation history, and dispose removes those registrations along with the
 * idle and auto-insert listeners. createPartControl runs after the superclass builds the viewer:
 * it installs projection support, prepends edit strategies, rebuilds decoration support around a
 * HighlightManager, and starts the idle and auto-insert listeners. When typing pauses, doneTyping
 * queues listener notification and a folding rebuild on the UI thread; the folding rebuild uses a
 * subclass-supplied scanner and keeps collapsed state by key.
 */
package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlighter;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInserter;
import com.adobe.flexbuilder.editors.common.strategies.FlexBraceIndentStrategy;
import com.adobe.flexbuilder.editors.common.strategies.FlexTabFormatStrategy;
import com.adobe.flexbuilder.editors.common.ui.folding.FlexFoldingAnnotation;
import com.adobe.flexbuilder.editors.common.ui.folding.FoldingPosition;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingScanner;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingType;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.editors.derived.editor.DerivedTextEditor;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.FlexProduct;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.ui.asn.ActivationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.navigator.ShowInNavigatorAction;

/**
 * Implements both the core-runtime Preferences listener and the JFace property listener, so there
 * are two propertyChange overloads: core-runtime events handle tab size and indent type directly,
 * while JFace events go through handlePreferenceStoreChanged.
 */
public abstract class AbstractFlexEditor extends DerivedTextEditor implements IFlexEditor, Preferences.IPropertyChangeListener, IDoneTypingListener, org.eclipse.jface.util.IPropertyChangeListener, IOperationHistoryListener
{
	
	/**
	 * Get the character paired to the paren at the current selection
	 */
	private class HighlightManager implements ICharacterPairMatcher 
	{
		/**
		 * Asked on every match for an IHighlighter, keyed by the partition type and the preceding
		 * character; a null result means that character is not highlighted.
		 */
		private IHighlightProcessor fProcessor;
		
		/** Anchor type */
		private int fCurrentAnchor = 0;

		/*
		 * @see ICharacterPairMatcher#dispose
		 */
		public void dispose() { }

		/*
		 * @see ICharacterPairMatcher#clear
		 */
		public void clear()
		{
			// Resets to 0, the field's initial value, so getAnchor reports 0 until the next match
			// finds a highlighter.
			fCurrentAnchor = 0;
		}

		/**
		 * Constructor
		 */
		public HighlightManager(IHighlightProcessor processor) 
		{
			this.fProcessor = processor;
		}

		/**
		 * Look to the char prior to the offset and see if it is a matchable type
		 */
		public IRegion match(IDocument document, int offset) 
		{
			// The partition is taken at the caret offset, but the character inspected is the one
			// just before it. Example: caret at 10 after ")" at 9 uses the partition type at 10
			// and ")" to pick the highlighter, which then runs at 9. Offsets 0 and 1 fail the test
			// and return null.
			ITypedRegion pr = null;

			try 
			{
				pr = document.getPartition(offset);
				// offset="current position" - 1= the position of the character before the current position
				if(offset-1 > 0)
				{
					IHighlighter hil = fProcessor.getHighlighter(pr.getType(), document.getChar(offset-1));
					if (hil != null)
					{
						// The anchor is stored before run, so getAnchor reflects the chosen
						// highlighter even when run returns null.
						fCurrentAnchor = hil.getAnchor();
						// Run for the char before the cursor. This is the
						// real character we are trying to inspect..
						return hil.run(document, offset - 1, document.getChar(offset - 1));
					}
				}

			} 
			catch (BadLocationException e) 
			{
				// A bad offset from getPartition or getChar gives no match instead of an exception
				// reaching the painter.
				return null;
			}

			return null;
		}

		/**
		 * Anchor type
		 */
		public int getAnchor() 
		{
			return fCurrentAnchor;
		}
	}

	/**
	 * Auto-Insert listener (tied to keyboard etc)
	 */
	private class AutoInsertListener implements VerifyKeyListener, Listener
	{
		/**
		 * Carries the doit state of the verify phase over to the later key event handled in
		 * handleEvent; it is reset after each handled event.
		 */
		private boolean fDoit = false;

		private int fEventFlag = SWT.KeyDown;

		/**
		 * Constructor
		 * 
		 * Event code is OS specific
		 */
		AutoInsertListener()
		{
			// Mac OS X listens on KeyDown and other platforms on KeyUp. install and uninstall both
			// use this field, so the listener removed is always the one added.
			fEventFlag = Platform.getOS().equals(Platform.OS_MACOSX) ? SWT.KeyDown : SWT.KeyUp;
		}

		/**
		 * Install listeners
		 */
		public void install(ISourceViewer viewer)
		{
			// A null viewer or widget makes this a no-op; uninstall checks the same way, so it can
			// follow an install that did nothing.
			if (viewer != null)
			{
				StyledText widget = viewer.getTextWidget();

				if (widget != null)
				{
					widget.addVerifyKeyListener(this);
					widget.addListener(fEventFlag, this);
				}
			}
		}

		/**
		 * Uninstall listeners
		 */
		public void uninstall(ISourceViewer viewer)
		{
			if (viewer != null)
			{
				StyledText widget = viewer.getTextWidget();

				if (widget != null)
				{
					widget.removeVerifyKeyListener(this);
					widget.removeListener(fEventFlag, this);
				}
			}
		}

		/**
		 * Callback method
		 */
		public void verifyKey(VerifyEvent event)
		{
			// imlemented only to get doit state on the veryify
			// event. Needed to inspect whether this event would
			// normally generate a verify event and in cases of
			// condition codes, the event would not.
			fDoit = event.doit;
		}

		/**
		 * Callback method
		 */
		public void handleEvent(Event event)
		{
			try
			{
				// If the key went through, invoke our auto-insert callback
				if (fDoit)
				{
					// Runs on the key event after the widget applied the keystroke, so the typed
					// character already sits one position before the caret.
					runAutoInserter(event);
				}
			}
			finally
			{
				// Reset in finally so an exception from the inserter cannot leave a true value
				// that would fire on the next key.
				fDoit = false;
			}
		}
	}

	protected void initializeEditor()
	{
		super.initializeEditor();
		// Registers the editor on four sources. dispose removes these same four, so any source
		// added here needs a matching removal there.
		setKeyBindingScopes(new String[] { "com.adobe.flexbuilder.editors.common.flexEditorScope" }); //$NON-NLS-1$
		
		// Init listeners
		FlexProjectCore.getDefault().getPluginPreferences().addPropertyChangeListener(this);
		CommonPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		getEditorPreferenceStore().addPropertyChangeListener(this);
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(this);
	}

	/**
	 * Cleanup code
	 */
	public void dispose()
	{
		// try/finally makes super.dispose run even when removing a listener throws.
		try
		{
			// Remove listeners
			FlexProjectCore.getDefault().getPluginPreferences().removePropertyChangeListener(this);
			CommonPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
			getEditorPreferenceStore().removePropertyChangeListener(this);
			OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(this);
			// These listeners exist only once createPartControl has reached their creation. On the
			// expired path they are never made and stay null.
			if(fIdleListener != null)
			{
				fIdleListener.removeDoneTypingListener(this);
				fIdleListener.uninstall();
			}
			if(fAutoInsertListener != null)
				fAutoInsertListener.uninstall(getSourceViewer());
		}
		finally
		{
			super.dispose();
		}
	}

	/**
	 * Get the active document
	 */
	public IFlexDocument getCurrentActiveDocument()
	{
		// Returns null before the viewer exists or when the document is not an IFlexDocument;
		// callers such as updateFoldingStructure and the navigator selection provider accept null.
		ISourceViewer viewer = getSourceViewer();
		
		if (viewer != null)
		{
			IDocument document = viewer.getDocument();
	
			if (document instanceof IFlexDocument)
			{
				return (IFlexDocument)document;
			}
		}
		
		return null;
	}

	/**
	 * Override to provide additional actions
	 */
	protected void rulerContextMenuAboutToShow(IMenuManager menu)
	{
		super.rulerContextMenuAboutToShow(menu);
		// Adds bookmark and add-task actions to the ruler menu's "rulers" group, with a separator
		// on each side.
		menu.appendToGroup("rulers", new Separator()); //$NON-NLS-1$
		menu.appendToGroup("rulers", getAction(IDEActionFactory.BOOKMARK.getId())); //$NON-NLS-1$
		menu.appendToGroup("rulers", getAction(IDEActionFactory.ADD_TASK.getId())); //$NON-NLS-1$
		menu.appendToGroup("rulers", new Separator()); //$NON-NLS-1$
	}

	/**
	 * Define context menu behavior
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu)
	{
		super.editorContextMenuAboutToShow(menu);

		menu.appendToGroup(ITextEditorActionConstants.GROUP_COPY, new Separator());
		
		// The Source submenu goes into the copy group under the id "source.contextmenu".
		MenuManager sourceMenu = new MenuManager(Messages.getString("AbstractFlexEditor.SourceMenu"), "source.contextmenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu.appendToGroup(ITextEditorActionConstants.GROUP_COPY, sourceMenu);		
		
		// Provide equivalent in navigation area
		menu.insertAfter(ITextEditorActionConstants.GROUP_REST, new ShowInNavigatorAction(
				getSite().getPage(),
				new ISelectionProvider(){
					// The selection is computed each time it is asked for: the document's
					// workspace file, or an empty selection when the document has none. The setter
					// and listener methods do nothing because this provider never fires changes.
					public ISelection getSelection() {
						IFlexDocument doc = getCurrentActiveDocument();
						if(doc != null && doc.getIFile() != null)
							return new StructuredSelection(doc.getIFile());
						return new StructuredSelection();
					}
					public void setSelection(ISelection selection) {
					}
					public void addSelectionChangedListener(ISelectionChangedListener listener) {
					}
					public void removeSelectionChangedListener(
							ISelectionChangedListener listener) {
					}
		}));
	}
	
	/**
	 * Returns IPreferenceStore object having editor specific preferences.
	 * 
	 * By default it returns NULL.
	 * 
	 * @return IPreferenceStore object having editor specific preferences
	 */
	public IPreferenceStore getEditorPreferenceStore()
	{
		// Subclasses override this to supply their own store. initializeEditor and dispose add and
		// remove the editor on it, and createPartControl does not use it.
		return null;
	}

	public StyledText getStyledText() 
	{
		ISourceViewer viewer = getSourceViewer();
		// Precondition: call only after the viewer exists, since getSourceViewer is dereferenced
		// without a check.
		return viewer.getTextWidget();
	}	
	
    /** 
	 * Creates the source viewer to be used by this editor. Subclasses may re-implement. 
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) 
	{
		// The annotation access and overview ruler are created first because the FlexSourceViewer
		// constructor takes the overview ruler. The decoration support built here is later
		// discarded and rebuilt in createPartControl.
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());
		ISourceViewer viewer = new FlexSourceViewer(parent, ruler, getOverviewRuler(),
				isOverviewRulerVisible(), styles);
		// ensure decoration support has been created and configured.
		getSourceViewerDecorationSupport(viewer);

		return viewer;
	}

 	
 	/**
 	 * Create actions used by editor
 	 */
	protected void createActions() 
	{
		super.createActions();

		// Each TextOperationAction reads its label texts from the bundle using the given key
		// prefix. The definition id binds it to the matching key command, and setAction registers
		// it under the name the menus use.
		IAction action = new TextOperationAction(Messages.getResourceBundle(), "ContentAssistProposal.", this, ISourceViewer.CONTENTASSIST_PROPOSALS); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");//$NON-NLS-1$
		setAction("ContentAssistProposal", action); //$NON-NLS-1$

		action = new TextOperationAction(Messages.getResourceBundle(), "ContentAssistTip.", this, ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.contextInformation");//$NON-NLS-1$
		setAction("ContentAssistTip", action); //$NON-NLS-1$
		
		// 1001 = quick fix proposals operation
		action = new TextOperationAction(Messages.getResourceBundle(), "QuickFixProposal.", this, 1001); //$NON-NLS-1$
		action.setActionDefinitionId("com.adobe.flexbuilder.editors.common.quickfix");//$NON-NLS-1$
		setAction("com.adobe.flexbuilder.editors.common.quickfix.action", action); //$NON-NLS-1$
	}

	/**
	 * Handle preference store changes
	 */
	public void propertyChange(Preferences.PropertyChangeEvent event) 
	{
		ISourceViewer viewer = getSourceViewer();
		
		// Events that arrive before the viewer exists or after it is gone are ignored.
		if (viewer == null)
		{
			return;
		}

		// Tab size changed - react
		if (event.getProperty().equals("tabSize")) //$NON-NLS-1$
		{
			if (!event.getOldValue().equals(event.getNewValue())) 
			{
				// The width is read back from FlexProjectCore rather than from the event value,
				// and is applied only when the value actually changed.
				viewer.getTextWidget().setTabs(FlexProjectCore.getDefault().getTabWidth());
			}
		}
		else if (event.getProperty().equals("indentType")) //$NON-NLS-1$
		{
			if (!event.getOldValue().equals(event.getNewValue())) 
			{
				// Retrieve configured content types
				SourceViewerConfiguration configuration = getSourceViewerConfiguration();

				if (configuration != null)
				{
					String[] contentTypes = configuration.getConfiguredContentTypes(viewer);
				
					// Loop and apply to all configured content types
					for (int i = 0; i < contentTypes.length; i++) 
					{
						// For each configured content type, the default prefix becomes the new
						// indent string, and the indent prefixes are fetched again from the
						// configuration so shift-left and shift-right follow the new indent type.
						viewer.setDefaultPrefixes(new String[]{FlexProjectCore.getDefault().getIndentString()}, contentTypes[i]);	
						viewer.setIndentPrefixes(configuration.getIndentPrefixes(getSourceViewer(), contentTypes[i]), contentTypes[i]);
					}
				}
			}
		}
	}

	/**
	 * Handle preference store changes
	 */
	public void propertyChange(PropertyChangeEvent event) 
	{
		handlePreferenceStoreChanged(event);
	}	
	
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event)
	{
		// tabWidth returns early, so it never reaches super.handlePreferenceStoreChanged.
		if ("tabWidth".equals(event.getProperty())) //$NON-NLS-1$
			return;

	    // The next four keys are copied into the CommonPlugin store under other names.
	    // defaultCurrentLine and defaultCurrentLineColor are the keys given to the cursor-line
	    // painter in createPartControl, so renaming one side requires renaming the other.
	    if("currentLineColor".equals(event.getProperty())) //$NON-NLS-1$
	    	CommonPlugin.getDefault().getPreferenceStore().setValue("defaultCurrentLineColor", event.getNewValue().toString()); //$NON-NLS-1$

	    if("hyperlinksEnabled".equals(event.getProperty())) //$NON-NLS-1$
	    	CommonPlugin.getDefault().getPreferenceStore().setValue("enableLinks", event.getNewValue().toString()); //$NON-NLS-1$
	    
	    if("hyperlinkColor".equals(event.getProperty())) //$NON-NLS-1$
	    	CommonPlugin.getDefault().getPreferenceStore().setValue("hyperlinkColor", event.getNewValue().toString()); //$NON-NLS-1$
	    
	    if("currentLine".equals(event.getProperty())) //$NON-NLS-1$
	    	CommonPlugin.getDefault().getPreferenceStore().setValue("defaultCurrentLine", event.getNewValue().toString()); //$NON-NLS-1$
	    
		if("foldingMode".equals(event.getProperty())) //$NON-NLS-1$
		{
			// Each change flips projection mode. When folding is now on, the folding annotations
			// are rebuilt, because updateFoldingStructure does nothing while folding is off.
			ProjectionViewer viewer=(ProjectionViewer)getSourceViewer();
			if(viewer!=null)
				viewer.doOperation(ProjectionViewer.TOGGLE);
			if(CommonPlugin.getDefault().getPreferenceStore().getBoolean("foldingMode")) //$NON-NLS-1$
				updateFoldingStructure(getSourceViewer().getDocument());
		}
		
	    if("autoChars".equals(event.getProperty()) || //$NON-NLS-1$
	       "autoEnable".equals(event.getProperty()) || //$NON-NLS-1$
	       "autoDelay".equals(event.getProperty())) //$NON-NLS-1$
	    {
			// Changing any of the three auto-activation keys reinstalls content assist. This
			// happens only on a FlexSourceViewer, since only it offers reinstallContentAssistant.
			ISourceViewer viewer = getSourceViewer();
			if(viewer instanceof FlexSourceViewer)
			{
				FlexSourceViewer flexSV = (FlexSourceViewer)viewer;
				flexSV.reinstallContentAssistant(getSourceViewerConfiguration());
			}
	    }
	    
	    // Runs last, so the base editor still handles every key except tabWidth.
	    super.handlePreferenceStoreChanged(event);
	}
	
	/**
     * Creates a source viewer to be configured by this text editor. 
     */
	public void createPartControl(Composite parent)
	{
		// An expired product closes the editor without saving and shows the activation dialog; no
		// viewer is built in that case.
		if(!ASNBridge.getDefault().isFlexBuilderExpired())
		{
			super.createPartControl(parent);
	
			ISourceViewer viewer = getSourceViewer();
			
			// Install annotation support
			if(viewer instanceof ProjectionViewer)
			{
				// Projection support summarizes error and warning annotations inside folded
				// regions and uses getInformationControlCreator for hovers. It is switched on at
				// once when the folding preference is set. The annotation model is cached for
				// updateFoldingStructure and toggleFoldingType.
				fProjectionSupport = new ProjectionSupport((ProjectionViewer) viewer, getAnnotationAccess(), getSharedColors());
				fProjectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
				fProjectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
				fProjectionSupport.setHoverControlCreator(getInformationControlCreator());
				fProjectionSupport.install();
				if (CommonPlugin.getDefault().getPreferenceStore().getBoolean("foldingMode")) //$NON-NLS-1$
				    ((ProjectionViewer) viewer).doOperation(ProjectionViewer.TOGGLE);
				fAnnotationModel = ((ProjectionViewer)viewer).getProjectionAnnotationModel();
			}
			
			SourceViewerConfiguration configuration = getSourceViewerConfiguration();
			if(configuration instanceof FlexSourceViewerConfiguration)
			{
				// prependAutoEditStrategy puts a strategy at the front of the list. The tab-format
				// strategies are prepended after the brace-indent ones, so for a type in both
				// lists the tab strategy runs first.
				String types[] = ((FlexSourceViewerConfiguration)configuration).getBraceIndentContentTypes();
	
				if(viewer instanceof TextViewer)
				{
					for(int i = 0; i < types.length; i++)
					{
						FlexBraceIndentStrategy strategy = ((FlexSourceViewerConfiguration)configuration).getBraceIndentStrategy(types[i]);
						((TextViewer)viewer).prependAutoEditStrategy(strategy, types[i]);
					}
				}
	
				String[] contentTypes = ((FlexSourceViewerConfiguration)configuration).getConfiguredContentTypes(viewer);
				for (int i = 0; i < contentTypes.length; i++) 
				{
					((TextViewer)viewer).prependAutoEditStrategy(new FlexTabFormatStrategy(), contentTypes[i]);
				}
	
				// The auto-insert processor is assigned only when the configuration is a
				// FlexSourceViewerConfiguration.
				fAutoProcessor = ((FlexSourceViewerConfiguration)configuration).getAutoInsertProcessor();
			}
			
			// Trial version - show remaining days in the status line
			if(ASNBridge.getDefault().isFlexBuilderTrial())
			{
				// The singular word is used only when exactly one day is left. Example: 5 days
				// left builds the Expire text, then "5", a space and the plural word.
				long daysLeft = ASNBridge.getDefault().getDaysUntilExpire(FlexProduct.FLEXBUILDER);
				String szDays = Messages.getString("AbstractFlexEditor.Days");
				if(daysLeft == 1)
					szDays = Messages.getString("AbstractFlexEditor.Day");
				StringBuffer daysLeftString = new StringBuffer(String.valueOf(Messages.getString("AbstractFlexEditor.Expire")));
				daysLeftString.append(daysLeft);
				daysLeftString.append(" ");
				daysLeftString.append(szDays);
				getEditorSite().getActionBars().getStatusLineManager().setMessage(daysLeftString.toString());
			}
			fSourceViewerDecorationSupport.uninstall();
			// must null it out so it will be re-created with this editor's viewer.
			fSourceViewerDecorationSupport = null;
			getSourceViewerDecorationSupport(getSourceViewer());
			// The matcher wraps the configuration's highlight processor, so bracket matching goes
			// through HighlightManager.match.
			fSourceViewerDecorationSupport.setCharacterPairMatcher(new HighlightManager(((FlexSourceViewerConfiguration)getSourceViewerConfiguration()).getHighlightProcessor()));
			
			// Set match characters (parens, brackets, etc)
			fSourceViewerDecorationSupport.setMatchingCharacterPainterPreferenceKeys( 
					"supportMatch", "defaultColorForMatch"); //$NON-NLS-1$ //$NON-NLS-2$
			fSourceViewerDecorationSupport.setCursorLinePainterPreferenceKeys(
					"defaultCurrentLine", //$NON-NLS-1$
					"defaultCurrentLineColor"); //$NON-NLS-1$
			
			// set the combined preference store for the decoration support
			IPreferenceStore combinedStore = new ChainedPreferenceStore(new IPreferenceStore[] { CommonPlugin.getDefault().getPreferenceStore(), getPreferenceStore() });
			fSourceViewerDecorationSupport.install(combinedStore);
			
			// Install the idle time detector
			fIdleListener = new IdleTypingReconciler();
			fIdleListener.addDoneTypingListener(this);
			fIdleListener.install(getSourceViewer());
	
			// Install the auto-insert (string "" and comment /** */)
			fAutoInsertListener = new AutoInsertListener();
			fAutoInsertListener.install(getSourceViewer());
			
			// Check - projectless
			IDocument doc = getSourceViewer().getDocument();
			// A null document skips the projectless check; the listeners above are already
			// installed.
			if(doc==null)
				return;
	
			// If we have a file with no project, go ahead and prompt whether to proceed
			if(doc instanceof IFlexDocument)
			{
				IFlexDocument flexDoc = (IFlexDocument)doc;
				// Documents without a workspace file trigger a warning, except for files under the
				// SDK frameworks directory.
				if(flexDoc.getIFile() == null)
				{
					boolean display = true;
					// Check to see if this is possibly a Framework file stripped of its resource
					IEditorInput input = getEditorInput();
					if(input instanceof FlexProjectlessFileInput)
					{
						FlexProjectlessFileInput flexInput = (FlexProjectlessFileInput)input;
						
						IPath path = flexInput.getPath();
						File frameworkDir = new DefaultWebApplication().getFrameworksDir();
						if(frameworkDir!=null)
						{
							File fileToCheck = path.toFile();
							// Both paths are lowercased and compared as a prefix. Example: a
							// framework dir of /SDK/frameworks and a file /sdk/frameworks/a.as
							// give a match, so no dialog appears.
							String checkPath = fileToCheck.getAbsolutePath().toLowerCase();
							String frameworkPath = frameworkDir.getAbsolutePath().toLowerCase();
							if(checkPath.startsWith(frameworkPath))
								display = false;
						}
					}
	
					if(display)
					{					
						if(CommonPlugin.getDefault().getPreferenceStore().getBoolean("prefDialogNoProject")) //$NON-NLS-1$
						{
							MessageDialogWithToggle msgDialog = new MessageDialogWithToggle(parent.getShell(), Messages.getString("AbstractFlexEditor.NoProjectTitle"), null, //$NON-NLS-1$
									Messages.getString("AbstractFlexEditor.NoProjectText"), MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL},0, Messages.getString("AbstractFlexEditor.NoProjectToggle"), false); //$NON-NLS-1$ //$NON-NLS-2$
							// Index 0 is the only button (OK). Ticking the toggle turns the
							// preference off, so later projectless files open without the warning.
							if(msgDialog.open() == 0 && msgDialog.getToggleState())
							{
								CommonPlugin.getDefault().getPreferenceStore().setValue("prefDialogNoProject", false); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
		else
		{
			close(false);
			ASNUIBridge.runDialog(ActivationDialog.ActivationType.EXPIRED);
		}
	}

	/**
	 * Method to execute the auto inserter (if one is available)
	 */
	void runAutoInserter(Event event)
	{
		// The offset points at the character just typed. Example: a caret at 8 after typing a
		// quote at 7 picks the inserter from the partition type at 7 and the quote character. The
		// returned data replaces text and can move the caret. A bad location inserts nothing.
		int offset = getInsertionPointOffset() - 1;
		IAutoInsertData data = null;
		
		try
		{
			// offset="current position" - 1= the position of the character before the current position
			ITypedRegion region = getSourceViewer().getDocument().getPartition(offset);
			IDocument document = getSourceViewer().getDocument();
			IAutoInserter inserter = fAutoProcessor.getAutoInserter(region.getType(), event.character);
			
			if (inserter != null)
			{
				data = inserter.run(document, offset, event.character);
				
				if (data != null)
				{
					document.replace(
						data.getOffset(), 
						data.getReplaceLength(), 
						data.getText());
					
					if (data.hasCursorOffset())
					{
						getSourceViewer().setSelectedRange(data.getCursorOffset(), 0);
					}
				}
			}
		}
		catch (BadLocationException ble)
		{
		}
	}

	/**
	 * Get the current insertion point offset
	 */
	public int getInsertionPointOffset(){
		// The start of the selected range, which is the caret position when nothing is selected.
		return getSourceViewer().getSelectedRange().x;
	}
	
	/**
	 * Internal highlight and reveal method 
	 */
	public void selectAndRevealInCodeView(int offset, int length)
	{
		selectAndRevealInCodeView(offset, length, true);
	}
	
	/**
	 * Internal highlight and reveal method 
	 */
	public void selectAndRevealInCodeView(int offset, int length, boolean showCodeView)
	{
		try
		{
			// register the line length, don't rely on a previous registration.
			IRegion r =	this.getSourceViewer().getDocument().getLineInformationOfOffset(offset + length);
			getSourceViewer().revealRange(r.getOffset(),r.getLength());
		}
		catch(BadLocationException ble)
		{
			
		}
		selectAndReveal(offset, length);
	}

	/**
	 * Both runnables are posted with asyncExec and run on the UI thread in the order posted, so
	 * listeners hear first and folding is rebuilt after. fListeners is read when the runnable
	 * runs, not when it is posted.
	 */
	public void doneTyping(final IDocument document)
	{
		// Done typing -- notify
		CommonPlugin.getDefault().getWorkbench().getDisplay().asyncExec(
    	    	    	new Runnable()
						{
							public void run()
							{
								if(fListeners != null)
								{
									for(Iterator i = fListeners.iterator(); i.hasNext();)
									{
										IDoneTypingListener listener = (IDoneTypingListener)i.next();
										listener.doneTyping(document);
									}
								}
							}
						}
					);
		
		// update folding structure
		CommonPlugin.getDefault().getWorkbench().getDisplay().asyncExec(
    	    	    	new Runnable()
						{
							public void run()
							{
								updateFoldingStructure(document);
							}
						}
					);
		
	}

	public void addDoneTypingListener(IDoneTypingListener listener)
	{
		fListeners.add(listener);
	}
	
	public void removeDoneTypingListener(IDoneTypingListener listener)
	{
		fListeners.remove(listener);
	}
	
	/**
	 * Listeners are notified in the order they were added. Duplicates are not filtered, so a
	 * listener added twice is called twice.
	 */
	private List fListeners = new ArrayList(5);
	
	/** Projection support, if there is a vertical ruler */
	protected ProjectionSupport fProjectionSupport;
	/** Annotation model */
	protected ProjectionAnnotationModel fAnnotationModel;
	/** Auto-insert processor */
	private IAutoInsertProcessor fAutoProcessor;
	/** Idle document listener */
	private IdleTypingReconciler fIdleListener;
	/** Auto-insert key listener */
	private AutoInsertListener fAutoInsertListener;
	/** Remembered annotations */
	private Annotation[] fRememberedAnnotations;
	
	/**
	 * Makes the folding initialization in updateContentDependentActions run once per editor.
	 */
	private boolean fFoldingInited = false;

	/**
	 * Update the folding data structures
	 */
	protected void updateFoldingStructure(IDocument document)
	{
		final IDocument doc = document;
		if(doc==null)
			return;
		if(getSourceViewer()==null)
			return;

		// Folding enabled?		
		if(!CommonPlugin.getDefault().getPreferenceStore().getBoolean("foldingMode")) //$NON-NLS-1$
			return;

		// Get position determination
		IFoldingScanner scanner = getFoldingScanner(doc);
		if(scanner==null)
			return;

	    // Calc positions
		FoldingPosition[] positions = scanner.determineFoldingPositions();
		if(positions==null)
			return;
		
		if(fAnnotationModel==null)
		{
			ISourceViewer sv = getSourceViewer();
			if(sv==null)
				return;
			// The annotation model is fetched lazily if createPartControl did not set it. The cast
			// assumes the viewer is a ProjectionViewer.
			fAnnotationModel = ((ProjectionViewer)sv).getProjectionAnnotationModel();
		}

		// Record and restore horizontal position				
		int scrollPosition=getSourceViewer().getTextWidget().getHorizontalIndex();
		
		// Set
		Iterator i;
		HashMap tempStore = new HashMap();
		if (fAnnotationModel != null)
		{
			i = fAnnotationModel.getAnnotationIterator();
			while(i.hasNext())
			{
				// Every annotation in the model is cast to FlexFoldingAnnotation and indexed by
				// key for the collapsed-state carry-over below.
				FlexFoldingAnnotation annotation = (FlexFoldingAnnotation)i.next();
				tempStore.put(annotation.getKey(), annotation);
			}
			Annotation[] annotations = new Annotation[positions.length];
			Map newAnnotations = new HashMap();
			
			for(int i1=0;i1<positions.length;i1++)
			{
				// Each new position gets a fresh annotation with the same key. If the old
				// annotation with that key was collapsed, the new one is marked collapsed, so a
				// region folded before the rebuild stays folded.
				FlexFoldingAnnotation ann = new FlexFoldingAnnotation(positions[i1].getKey());
				FlexFoldingAnnotation existing = (FlexFoldingAnnotation)tempStore.get(ann.getKey());
				if(existing!=null)
				{
					if(existing.isCollapsed() == true)
						ann.markCollapsed();
					tempStore.remove(ann.getKey());
				}
				ann.setFoldingType(positions[i1].getFoldingType());
				newAnnotations.put(ann,positions[i1]);
				annotations[i1]=ann;
			}
			try
			{
				// Removes the previous pass's annotations and adds the new ones in one call. An
				// exception is swallowed, and fRememberedAnnotations is still replaced.
				fAnnotationModel.modifyAnnotations(fRememberedAnnotations,newAnnotations,null);
			}
			catch(Exception e) {

			}

			fRememberedAnnotations=annotations;
		}
		try	{
			// The stored horizontal index is restored only when the view was scrolled right.
			// Redraw is re-enabled in finally even if setting the index throws.
			if(scrollPosition > 0)
			{
				try
				{
					getSourceViewer().getTextWidget().setRedraw(false);
					getSourceViewer().getTextWidget().setHorizontalIndex(scrollPosition);
				}
				finally
				{
					getSourceViewer().getTextWidget().setRedraw(true);
				}
			}
		} catch(Exception e){}
	}
	
	/**
	 * Update the folding structure after save
	 */
	protected void editorSaved()
	{
		// After a save, folding is rebuilt from the active document, or nothing happens when it is
		// null.
		updateFoldingStructure(getCurrentActiveDocument());
	}
	
	/**
	 * Initialize the folding structure on the first content dependent update
	 */
	protected void updateContentDependentActions()
	{
		super.updateContentDependentActions();
		
		// The first content-dependent update builds the initial folding; later ones leave folding
		// to doneTyping, saves and the preference toggle.
		if(!fFoldingInited)
		{
			updateFoldingStructure(getCurrentActiveDocument());
			fFoldingInited = true;
		}
	}
	
	/**
	 * Get the projection support information control creator
	 */
	protected IInformationControlCreator getInformationControlCreator()
	{
		return null;
	}

	/**
	 * Get the folding scanner
	 */
	protected IFoldingScanner getFoldingScanner(IDocument document)
	{
		return null;
	}

	public void toggleFoldingType(IFoldingType foldingType, boolean bCollapse)
	{
		// Precondition: fAnnotationModel must already be set. Folding types are compared with ==,
		// so only the same instance matches.
		Iterator i = fAnnotationModel.getAnnotationIterator();
		while(i.hasNext())
		{
			FlexFoldingAnnotation ann = (FlexFoldingAnnotation)i.next();
			if(ann.getFoldingType()==foldingType)
			{
				if(bCollapse == true)
					fAnnotationModel.collapse(ann);
				else
					fAnnotationModel.expand(ann);
			}
		}
	}

	/**
	 * Fake file editor to prevent history from being stored on disk
	 */
	public static class FakeFileEditorInput extends FileEditorInput
	{
		/**
		 * Uses the real input's file. Returning null from getPersistable leaves the workbench
		 * nothing to save for this input.
		 */
		public FakeFileEditorInput(FileEditorInput real)
		{
			super(real.getFile());
		}
		
		public IPersistableElement getPersistable()
		{
			return null;
		}
	}
	
	/**
	 * Make sure we return a projectless input object here
	 */
	public IEditorInput getEditorInput()
	{
		IEditorInput input = super.getEditorInput();
		
		// A path-based input with a null path is wrapped in a new FakeFileEditorInput on every
		// call, so two calls return different objects.
		if(input!=null && input instanceof IPathEditorInput)
		{
			IPath path = ((IPathEditorInput)input).getPath();
			if(path==null)
				return new FakeFileEditorInput((FileEditorInput)input);
		}
		
		return input;
	}
	
	/**
	 * Operation history listener - method called by the undo/redo history
	 */
	public void historyNotification(OperationHistoryEvent event) 
	{
		int type = event.getEventType();
		IUndoableOperation operation = event.getOperation();
		// Operations are matched by runtime class name. Because the listener is on the
		// workbench-wide history, compound commands from other editors arrive here too.
		if(operation.getClass().getName().equals(COMPOUND_TEXT_CLASS)) 
		{
			switch(type) 
			{
				// The about-to-redo and about-to-undo events call the begin hook; redone and
				// undone events call the completed hook. Both hooks are empty here.
				case OperationHistoryEvent.ABOUT_TO_REDO :
				case OperationHistoryEvent.ABOUT_TO_UNDO :	
					compoundOperationAboutToBegin(event);
					break;
				
				case OperationHistoryEvent.REDONE :
				case OperationHistoryEvent.UNDONE :
					compoundOperationCompleted(event);
					break;

				default :
					break;
			}
		}
	}
	
	/** 
	 * Compound text command - need to override compoundOperationCompleted in subclasses to be notified */
	private final String COMPOUND_TEXT_CLASS = "org.eclipse.jface.text.DefaultUndoManager$CompoundTextCommand";
	
	/**
	 * Compound Operation called - override
	 */
	protected void compoundOperationAboutToBegin(OperationHistoryEvent event)
	{	
	}
	
	/**
	 * Compound Undo/Redo Operation complete - override
	 */
	protected void compoundOperationCompleted(OperationHistoryEvent event)
	{		
	}

	/**
	 * Resolved by name once and cached statically for all editors.
	 */
	private static Class findReplaceTargetClass;

	public Object getAdapter(Class adapter) 
	{
		if(findReplaceTargetClass == null)
		{
			try
			{
				findReplaceTargetClass = Class.forName("org.eclipse.jface.text.IFindReplaceTarget");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if(findReplaceTargetClass.equals(adapter))
		{
			// A non-null find/replace target from the superclass is wrapped in a new
			// FlexFindReplaceTarget bound to the current document. A null target falls through to
			// the general super call.
			IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget)super.getAdapter(adapter);
			if(findReplaceTarget != null)
			{
				return new FlexFindReplaceTarget(findReplaceTarget, getSourceViewer().getDocument());
			}
		}
		
		return super.getAdapter(adapter);
	}
}
