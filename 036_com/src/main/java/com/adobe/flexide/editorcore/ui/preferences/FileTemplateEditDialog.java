/*
 * Edits the pattern of one file template in a SourceViewer with content assist that proposes the
 * context type's variables, next to a read-only description. Every text change validates the
 * pattern against the context type and pushes the result to the dialog status. Undo and redo are
 * bound to the workbench undo and redo commands while this shell is active, and a context menu
 * offers these plus cut, copy, paste and select all. All of these are SourceViewerActions kept in
 * fMenuActions and enabled or disabled on key releases and selection changes. Pressing OK replaces
 * fTemplate with a copy that carries the edited pattern, and getTemplate returns it.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.filetemplates.FileTemplateContentAssistProcessor;
import com.adobe.flexide.editorcore.ui.FlexEditorCoreSWTFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Dialog for editing the pattern of a file template. Uses a SourceViewer with
 * content assist for template variables and a read-only text field for the description.
 */
public class FileTemplateEditDialog extends StatusDialog
{
	/**
	 * This holds the input template until OK is pressed, then the rebuilt template.
	 */
	private Template fTemplate;
	/**
	 * This may be null, in which case the pattern is never validated.
	 */
	private TemplateContextType fContextType;
	private SourceViewer fTemplateSourceViewer;
	private Button fInsertVariablesButton;	
	/**
	 * One mutable status is reused for every change and passed to updateStatus each time.
	 */
	private DialogStatus fStatus;
	/**
	 * The key is an ITextOperationTarget operation code. The map is filled once in
	 * addUndoRedoActionsandCreateContextMenu and read by the menu listener and the update methods.
	 */
	private HashMap<Integer, SourceViewerAction> fMenuActions = new HashMap<Integer, SourceViewerAction>();

	public FileTemplateEditDialog(Shell parent, Template template, TemplateContextType contextType)
	{
		super(parent);
		setTitle(Messages.getString("FileTemplates.EditDialog.Title")); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
	
		this.fTemplate = template;
		this.fContextType = contextType;
		// The plugin id is taken from the status the dialog starts with, and the status begins as
		// OK with an empty message.
		this.fStatus = new DialogStatus(IStatus.OK, getStatus().getPlugin(), "");   //$NON-NLS-1$
	}
	
	/**
	 * After a cancel this returns the template passed to the constructor unchanged.
	 */
	public Template getTemplate()
	{
		return fTemplate;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	
	protected Control createDialogArea(Composite ancestor)
	{
		// Top level container
		Composite parent = FlexEditorCoreSWTFactory.createComposite(ancestor, 2, 1, GridData.FILL_BOTH, 10, 10); 

		// Add template info
		FlexEditorCoreSWTFactory.createLabel(parent, Messages.getString("FileTemplates.EditDialog.DescriptionLabel"), parent.getFont(), 1);  //$NON-NLS-1$

		// The description is shown but cannot be edited, and okPressed copies it unchanged.
		FlexEditorCoreSWTFactory.createText(parent, SWT.READ_ONLY, fTemplate.getDescription(), 1);
		
		FlexEditorCoreSWTFactory.createLabel(parent, Messages.getString("FileTemplates.EditDialog.TemplateLabel"), parent.getFont(), 1, SWT.LEFT, 2); //$NON-NLS-1$
		createTemplateViewer(parent);
		// An empty label acts as a filler cell in the grid before the insert button.
		FlexEditorCoreSWTFactory.createLabel(parent, "", parent.getFont(), 1);
		
		// Add insert variables button below the template viewer
		fInsertVariablesButton = 
			FlexEditorCoreSWTFactory.createPushButton(parent, 
					Messages.getString("FileTemplates.EditDialog.InsertVariablesButton"),  //$NON-NLS-1$
					null,  
					Messages.getString("FileTemplates.EditDialog.InsertVariablesButtonToolTip"),  //$NON-NLS-1$ 
					1,  
					GridData.HORIZONTAL_ALIGN_BEGINNING);
		fInsertVariablesButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothing
			}

			// Clicking the button opens the same variable proposals that content assist offers
			// while typing.
			public void widgetSelected(SelectionEvent e) {
				insertVariablesButtonClicked();
			}
		});
		// Focus starts in the editor, so the user can type at once.
		fTemplateSourceViewer.getTextWidget().setFocus();
		
		// set configurable font to template viewer
		fTemplateSourceViewer.getControl().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		 
		return parent;
	}
	
	protected void createTemplateViewer(Composite parent) 
	{
		// There is no vertical ruler, only the text area with both scroll bars.
		fTemplateSourceViewer = new SourceViewer(parent, null, SWT.H_SCROLL | SWT.V_SCROLL);
		 
		// configure document
		fTemplateSourceViewer.setDocument(new Document());
		fTemplateSourceViewer.configure(new SourceViewerConfiguration()
		{
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) 
			{
				ContentAssistant contentAssistant = new ContentAssistant();
				contentAssistant.setContentAssistProcessor
				(new FileTemplateContentAssistProcessor(fContextType), IDocument.DEFAULT_CONTENT_TYPE);
				// Proposals pop up by themselves 50 milliseconds after a trigger. Because auto
				// insert is off, even a single proposal is shown in the popup instead of being
				// inserted.
				contentAssistant.enableAutoActivation(true);
				contentAssistant.enableAutoInsert(false);
				contentAssistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
				contentAssistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
				contentAssistant.setAutoActivationDelay(50);
				// information control used by the proposal and context information popups
				contentAssistant.setInformationControlCreator(new IInformationControlCreator()
				{
					public IInformationControl createInformationControl(Shell parent)
					{
						// Each popup gets a plain information control that cannot be resized.
						return new DefaultInformationControl(parent, false);
					}
				});
				
				return contentAssistant;
			}
		});
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		// These hints give a starting size of 500 by 200. FILL_BOTH lets the viewer grow when the
		// resizable dialog grows.
		gd.widthHint = 500;
		gd.heightHint = 200;
		fTemplateSourceViewer.getControl().setLayoutData(gd);
		// The pattern is loaded before the text listener is added, so the initial load does not
		// run validation and the status stays OK until the first edit. The undo reset that follows
		// stops an undo from emptying the document back to nothing.
		fTemplateSourceViewer.getDocument().set(fTemplate.getPattern());
		fTemplateSourceViewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event)
			{
				templateInputChanged();
			}
		});
		
		//updates undo/redo actions
		fTemplateSourceViewer.getTextWidget().addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
				// Do Nothing
			}
			
			// Typing changes the undo stack, so undo and redo enablement is refreshed after each
			// key is released.
			public void keyReleased(KeyEvent e)
			{
				updateGroupUndo();
			}
		});
		
		//updates cut/copy/paste actions
		fTemplateSourceViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Cut, copy and paste depend on whether text is selected, so they are refreshed
				// whenever the selection moves.
				updateGroupEdit();
			}
		});
		
		// start with an empty undo history
		fTemplateSourceViewer.getUndoManager().reset();
		
		addUndoRedoActionsandCreateContextMenu();
	}
	
	protected void templateInputChanged()
	{
		// Assume OK
		fStatus.setSeverity(IStatus.OK);
		fStatus.setMessage(""); //$NON-NLS-1$
		
		String text = fTemplateSourceViewer.getDocument().get();
		if (fContextType != null)
		{
			try
			{
				// A TemplateException from the context type becomes an ERROR status that shows its
				// localized message.
				fContextType.validate(text);
			}
			catch (TemplateException e)
			{
				fStatus.setSeverity(IStatus.ERROR);
				fStatus.setMessage(e.getLocalizedMessage());
			}
		}
		// StatusDialog shows the message and disables OK while the status is an error.
		updateStatus(fStatus);
	}
	
	private void insertVariablesButtonClicked() {
		// Opening the proposals from the button and then giving focus back to the text widget lets
		// the keyboard drive the popup.
		fTemplateSourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		fTemplateSourceViewer.getTextWidget().setFocus();
	}
	
	private void addUndoRedoActionsandCreateContextMenu() {
		
		// These activations are kept so the same handlers can be deactivated together when the
		// dialog closes.
		ArrayList<IHandlerActivation> handlerActivations = new ArrayList<IHandlerActivation>(2);
		IHandlerService handlerService = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
		
		//Remove handlers when the dialog is disposed
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				handlerService.deactivateHandlers(handlerActivations);
			}
		});		
		
		// create a shell expression
		Expression expression = new ActiveShellExpression(fTemplateSourceViewer.getControl().getShell());

		SourceViewerAction undoAction = new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.UNDO,
				Messages.getString("FileTemplates.EditDialog.ContextMenu.UNDO") ); //$NON-NLS-1$
		
		// Of the six actions, only undo and redo are bound to workbench commands. Cut, copy, paste
		// and select all are reached only through the context menu.
		handlerActivations.add(handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_UNDO, new ActionHandler(undoAction), expression));
		
		SourceViewerAction redoAction = new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.REDO, 
				Messages.getString("FileTemplates.EditDialog.ContextMenu.REDO") ); //$NON-NLS-1$
		handlerActivations.add(handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_REDO, new ActionHandler(redoAction), expression));
			
		fMenuActions.put(ITextOperationTarget.UNDO, undoAction);
		fMenuActions.put(ITextOperationTarget.REDO, redoAction);
		fMenuActions.put(ITextOperationTarget.CUT, new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.CUT, 
				Messages.getString("FileTemplates.EditDialog.ContextMenu.CUT") ) ); //$NON-NLS-1$
		fMenuActions.put(ITextOperationTarget.COPY, new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.COPY, 
				Messages.getString("FileTemplates.EditDialog.ContextMenu.COPY") ) ); //$NON-NLS-1$
		fMenuActions.put(ITextOperationTarget.PASTE, new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.PASTE, 
				Messages.getString("FileTemplates.EditDialog.ContextMenu.PASTE") ) ); //$NON-NLS-1$
		fMenuActions.put(ITextOperationTarget.SELECT_ALL, new SourceViewerAction(fTemplateSourceViewer, ITextOperationTarget.SELECT_ALL,
				Messages.getString("FileTemplates.EditDialog.ContextMenu.SELECT_ALL") ) ); //$NON-NLS-1$

		MenuManager contextMenu = new MenuManager();
		// The menu is emptied every time it is shown, so the listener adds both separators and all
		// six actions again each time, with the undo group first and the edit group after it.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				
				manager.add(new Separator(ITextEditorActionConstants.GROUP_UNDO));	
				manager.appendToGroup(ITextEditorActionConstants.GROUP_UNDO,
						 fMenuActions.get(ITextOperationTarget.UNDO)); 			 	
				manager.appendToGroup(ITextEditorActionConstants.GROUP_UNDO,
						fMenuActions.get(ITextOperationTarget.REDO));
				
				manager.add(new Separator(ITextEditorActionConstants.GROUP_EDIT));	
				manager.appendToGroup(ITextEditorActionConstants.GROUP_EDIT,
						 fMenuActions.get(ITextOperationTarget.CUT));			 	
				manager.appendToGroup(ITextEditorActionConstants.GROUP_EDIT,
						fMenuActions.get(ITextOperationTarget.COPY));
				manager.appendToGroup(ITextEditorActionConstants.GROUP_EDIT,
						fMenuActions.get(ITextOperationTarget.PASTE));			 	
				manager.appendToGroup(ITextEditorActionConstants.GROUP_EDIT,
						fMenuActions.get(ITextOperationTarget.SELECT_ALL));
			}
		});
		
		// The menu belongs to the text widget, so it appears only when right-clicking inside the
		// editor area.
		fTemplateSourceViewer.getTextWidget().setMenu(contextMenu.createContextMenu(fTemplateSourceViewer.getTextWidget()));
	}


	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{	
		// The name, description and context id come from the original template, and the pattern
		// comes from the viewer. The template is built as auto-insertable whatever the original
		// setting was.
		fTemplate = new Template(fTemplate.getName(), fTemplate.getDescription(), 
								 fTemplate.getContextTypeId(), 
								 fTemplateSourceViewer.getDocument().get(), 
								 true);
		
		// Calling super closes the dialog with the OK return code, after fTemplate has already
		// been replaced.
		super.okPressed();
	}
	/**
	 * Status keeps setMessage and setSeverity protected. This subclass makes them public so that
	 * templateInputChanged can reuse one instance.
	 */
	private class DialogStatus extends Status
	{
		public DialogStatus(int severity, String pluginId, String message)
		{
			super(severity, pluginId, message);
		}
		
		public void setMessage(String message)
		{
			super.setMessage(message);	
		}
		
		public void setSeverity(int severity)
		{
			super.setSeverity(severity);
		}
	}
	
	private void updateGroupUndo() {
		try {
			// Any exception during the refresh is swallowed, so a failed enablement check never
			// interrupts typing.
			fMenuActions.get(ITextOperationTarget.UNDO).update();
			fMenuActions.get(ITextOperationTarget.REDO).update();
		}
		catch(Exception ex) {
			// if an exception occurred it should not stop the application
		}
	}
	
	private void updateGroupEdit() {
		try {
			// Select all is not refreshed here. It keeps the enablement it had when it was
			// created.
			fMenuActions.get(ITextOperationTarget.CUT).update();
			fMenuActions.get(ITextOperationTarget.COPY).update();
			fMenuActions.get(ITextOperationTarget.PASTE).update();
		}
		catch(Exception ex) {
			// if an exception occurred it should not stop the application
		}
	}
	
	/**
	 * Action that runs a text operation on the source viewer.
	 */
	class SourceViewerAction extends Action implements IUpdate {
		/** The text operation code */
		private int fOperationCode;
		/** The text operation target */
	 	private SourceViewer fSourceViewer;
		
		/**
		 * Creates and initializes the action for the given text operation.
		 */
		public SourceViewerAction(SourceViewer sourceViewer, int operationCode, String actionText) {
			// The operation code decides both whether the action is enabled and what run performs
			// on the viewer.
			fOperationCode= operationCode;
			fSourceViewer= sourceViewer;
			setText(actionText);
			// Enablement is computed at construction, so the viewer must already have its document
			// when the action is created.
			update();
		}
		
		/*
		 * @see org.eclipse.ui.texteditor.IUpdate#update()
		 */
		public void update() {
			
			// The action is enabled exactly when the viewer's operation target reports that it can
			// perform the operation code now.
			boolean wasEnabled= isEnabled();
			boolean isEnabled= fSourceViewer.getTextOperationTarget().canDoOperation(fOperationCode);
			setEnabled(isEnabled);
			
			if (wasEnabled != isEnabled) {
				firePropertyChange(Action.ENABLED, wasEnabled ? Boolean.TRUE : Boolean.FALSE, isEnabled ? Boolean.TRUE : Boolean.FALSE);
			}
		}
		
		/*
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// The operation runs only while the text widget has focus. Afterwards undo and redo
			// are refreshed, because cut, paste, undo and redo change the undo stack.
			if (fSourceViewer.getTextWidget().isFocusControl()) {
				fSourceViewer.doOperation(fOperationCode);
				updateGroupUndo();
			}
		}
	}
}
