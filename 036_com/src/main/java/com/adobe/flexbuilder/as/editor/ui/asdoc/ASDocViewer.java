/*
 * Shows documentation for the definition under the caret of the active editor in a workbench view.
 * init builds the browser, its back, forward and open-declaration actions, and a link checkbox
 * whose state is kept in the plugin preference store. It also registers a post-selection listener.
 * createPartControl depends on the browser that init created. Selection changes, focus and
 * explicit update calls all pass through handleSelection into computeCommentFromSelection. That
 * method looks up the definition on a background thread, skips it if it matches the last one
 * shown, and hands the built input to the UI thread to display.
 */
package com.adobe.flexbuilder.as.editor.ui.asdoc;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.asdoc.ASDocBrowser;
import com.adobe.flexide.as.core.asdoc.ASDocBrowser.BackAction;
import com.adobe.flexide.as.core.asdoc.ASDocBrowser.BrowserMode;
import com.adobe.flexide.as.core.asdoc.ASDocBrowser.ForwardAction;
import com.adobe.flexide.as.core.asdoc.ASDocBrowser.OpenDeclarationAction;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.as.core.asdoc.ASDocInputFactory;
import com.adobe.flexide.as.core.asdoc.IHTMLInput;
import com.adobe.flexide.as.core.asdoc.IHTMLInputFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ASDocViewer extends ViewPart
{
	
	/**
	 * Id given to the link checkbox action in init.
	 */
	public static final String LINK_ID = "ASDocViewer.LinkWithSelection";
	
	private ASDocBrowser fBrowser;
	private ISelectionListener fWorkbenchSelectionListener;
	/**
	 * Mirrors the link checkbox state. The overridden setChecked writes it, and the selection
	 * listener reads it to decide whether to follow workbench selections.
	 */
	private boolean fLinkWithSelection;
	private BackAction fBackAction;
	private ForwardAction fForwardAction;
	private Action fLinkAction;
	
	/**
	 * Definition whose documentation was last requested. The background lookup thread compares
	 * against it to skip repeated lookups, and dispose clears it.
	 */
	private ASDefinition fLastDefinition;
	
	/**
	 * Builds the HTML input from a document and offset inside the background thread. It is a
	 * separate instance from the factory handed to the browser in init.
	 */
	private IHTMLInputFactory fHTMLInputFactory = new ASDocInputFactory();
	private OpenDeclarationAction fOpenDeclarationAction;
		
	/**
	 * The browser starts on an empty input, and update then fills it from the active editor's
	 * current selection, if there is one.
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		fBrowser.createContent(parent);
		fBrowser.open(new ASDocInput(null));
		update();
	}

	/**
	 * Everything is wired here rather than in createPartControl, so fields such as fBrowser exist
	 * before any control is created.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
		
		fBrowser = new ASDocBrowser(BrowserMode.VIEW);
		fBrowser.setContentIsResizable(true);
		fBrowser.setIHTMLInputFactory(new ASDocInputFactory());
		
		fBackAction = ASDocBrowser.createBackAction();
		fForwardAction = ASDocBrowser.createForwardAction();
		fOpenDeclarationAction = ASDocBrowser.createDeclarationAction();
		
		// Connecting lets each action drive the browser's navigation and track its state.
		fBackAction.connect(fBrowser);
		fForwardAction.connect(fBrowser);
		fOpenDeclarationAction.connect(fBrowser);
		
		
		// Overriding setChecked keeps fLinkWithSelection and the "linkASDocView" preference in
		// step with the checkbox on every change, including programmatic ones.
		fLinkAction = new Action(Messages.getString("ASDocView.LinkWithSelection"), IAction.AS_CHECK_BOX) //$NON-NLS-1$
		{
			@Override
			public void setChecked(boolean checked)
			{
				super.setChecked(checked);
				fLinkWithSelection = checked;
				ActionScriptPlugin.getDefault().getPreferenceStore().setValue("linkASDocView", checked);
			}
		};
		fLinkAction.setId(LINK_ID);
		fLinkAction.setImageDescriptor(FlexImageDatabase.getDescriptor("sync"));
		fLinkAction.setEnabled(true);
		
		// Restores the saved link state. The setChecked call that follows also writes the same
		// value back to the store through the override.
		fLinkWithSelection = ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean("linkASDocView");
		fLinkAction.setChecked(fLinkWithSelection);
		
		IToolBarManager manager = site.getActionBars().getToolBarManager();
		manager.add(fBackAction);
		manager.add(fForwardAction);
		manager.add(fOpenDeclarationAction);
		manager.add(new Separator());
		manager.add(fLinkAction);
		// The listener ignores empty selections and does nothing while unlinked or after dispose
		// has nulled the browser.
		fWorkbenchSelectionListener = new ISelectionListener(){
			public void selectionChanged(IWorkbenchPart part, ISelection selection)
			{
				if(fBrowser != null)
				{
					if(fLinkWithSelection && !(selection.isEmpty()))
					{
						handleSelection(part, selection);
					}
				}
			}
		};
		
		// A post-selection listener is used, so the view reacts to selections once they are
		// reported as settled rather than to every intermediate change.
		site.getWorkbenchWindow().getSelectionService().addPostSelectionListener(fWorkbenchSelectionListener);
		
	}

	
	
	/**
	 * Reads the selection straight from the active IFlexEditor's source viewer and ignores the
	 * link setting, so callers can force a refresh. It returns early when the window has no active
	 * page.
	 */
	public void update()
	{
		if(getSite().getWorkbenchWindow().getActivePage() == null)
			return;
			
		IEditorPart part = getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
		if(part instanceof IFlexEditor){
			handleSelection(part, ((IFlexEditor) part).getISourceViewer().getSelectionProvider().getSelection());
		}
	}

	/**
	 * No work is done while the view is hidden. Only text selections that come from an IFlexEditor
	 * are handled.
	 */
	private void handleSelection(IWorkbenchPart part, ISelection selection)
	{
		if(!getViewSite().getPage().isPartVisible(this))
			return;
			
		if(selection instanceof ITextSelection && part instanceof IFlexEditor)
		{
			computeCommentFromSelection(((ITextSelection) selection), ((IFlexEditor) part));
		}
	}

	/**
	 * The definition lookup and input building run off the UI thread on a daemon, minimum-priority
	 * thread, so a slow lookup neither freezes the editor nor keeps the application alive.
	 */
	private void computeCommentFromSelection(final ITextSelection sel, final IFlexEditor editor)
	{
		Thread t = new Thread("Compute ASDoc Comment"){
			public void run()
			{
				IFlexDocument document = editor.getCurrentActiveDocument();
				
				if(document == null)
					return;
				// The shell and display are checked before the lookup, so no runnable is posted to
				// a disposed display.
				Shell shell = getSite().getShell();
				if(shell.isDisposed())
					return;
				
				Display display = shell.getDisplay();
				if(display.isDisposed())
					return;
				
				ASDefinition definition = LookupManager.Instance().getDefinition(document, sel.getOffset());
				
				// Case: when the caret moves between places with no definition, nothing shown
				// changes, so the thread stops. When it moves from a definition to none,
				// fLastDefinition becomes null and the input is rebuilt.
				if(fLastDefinition == null && definition == null)
				   return;
				
				// check to see if we are selecting the same identifier as the last time
				if(fLastDefinition != null && definition != null && definition.equals(fLastDefinition))
				{
					return;
				}
				
				fLastDefinition = definition;
			
				// The factory may return null. The runnable below then opens an empty input
				// instead.
				final IHTMLInput input = fHTMLInputFactory.build(document, sel.getOffset());
										
				// Browser and action updates must run on the UI thread. asyncExec queues them
				// without blocking this worker.
				display.asyncExec(new Runnable(){					
					public void run()
					{
						// The view may have been disposed between queuing and running, and dispose
						// nulls fBrowser.
						if(fBrowser == null)
							return;
											
						// Each newly followed selection starts a fresh history. That is why back
						// and forward are disabled right after the page opens.
						fBrowser.clearHistory();
						
						if(input == null)
							fBrowser.open(new ASDocInput(null));
						else
							fBrowser.open(input);
						
						fBackAction.setEnabled(false);
						fForwardAction.setEnabled(false);
					}
				});
			}
		};
		
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
	}
	
	/**
	 * Gaining focus re-evaluates the window's current selection against the active part, without
	 * consulting the link setting.
	 */
	@Override
	public void setFocus()
	{
		fBrowser.setFocus();
		
		ISelection selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
		IWorkbenchPage page = getSite().getWorkbenchWindow().getActivePage();
		
		if(page == null)
			return; // sanity check
		
		if(page.getActivePart() == null)
			return; // sanity check
		
		IWorkbenchPart part = page.getActivePart();
		
		handleSelection(part, selection);
		
	}
	
	/**
	 * Nulling the fields makes the listener and any queued runnable see a null browser and return.
	 * The listener is removed before super.dispose.
	 */
	@Override
	public void dispose()
	{
		fLastDefinition = null;
		
		if(fBrowser != null)
		{
			fBrowser.dispose();
			fBrowser = null;
		}
		
		if(fBackAction != null)
		{
			fBackAction.dispose();
			fBackAction = null;
		}
		
		if(fForwardAction != null)
		{
			fForwardAction.dispose();
			fForwardAction = null;
		}
		
		if(fOpenDeclarationAction != null)
		{
			fOpenDeclarationAction.dispose();
			fOpenDeclarationAction = null;
		}
				
		fLinkAction = null;

		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(fWorkbenchSelectionListener);
		
		super.dispose();
	}
	
}
