package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptOutlineUpdater;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.DocumentOrderSorter;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.IncludedClassElement;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.editors.common.ui.outliner.OutlineTreeViewer;
import com.adobe.flexbuilder.editors.mxml.IMXMLEditorListener;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;

public class MXMLOutliner extends AbstractFlexOutliner implements
		IMXMLEditorListener, IDoubleClickListener
{
	private Map fExpandedItems = new HashMap();
	
	private static final int CLASS_MODE = 0;

	private static final int MXML_MODE = 1;
	
	boolean fChangeInProgress = false;
	
	private int fMode = MXML_MODE;

	private int fRememberedMode = MXML_MODE;

	private ShowClassViewAction fShowClassAction;

	private ShowMXMLViewAction fShowMXMLAction;
	
	private AbstractFilterAction fStaticAction;
	
	private AbstractFilterAction fPublicAction;
	
	private ActionScriptContentProvider fProvider;

	private IFlexOutlineUpdater fASUpdater;

	private AbstractFlexEditor fCodeEditor;
	
	private AbstractSortAction fAlphaAction;
	
	private MXMLOutlineUpdater fUpdater;

	
	/**
	 * Constructor 
	 * 
	 * @param editor
	 */
	public MXMLOutliner(IFlexEditor editor)
	{
		super(editor);
		
		// Register ourselves as the editor listener so we can detect changes in the
		// page selection of the editor
		if (editor instanceof MXMLEditor)
		{
			((MXMLEditor)editor).addListener(this);
		}
		fStaticAction = com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionFactory.getExcludeStaticsAction(this);
		fPublicAction = com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionFactory.getExcludeNonPublicAction(this);
		fAlphaAction = com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionFactory.getAlphaSorterAction(this);
		if (editor instanceof MXMLEditor)
		{
			fCodeEditor = ((MXMLEditor)editor).getCodeEditor();
		}
		fASUpdater = new ActionScriptOutlineUpdater(this);
		
		// Updater to listen for model changes so we can refresh the outline view
		fUpdater = new MXMLOutlineUpdater(this);
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#getContentProvider()
	 */
	public ITreeContentProvider getContentProvider()
	{
		// In class mode one ActionScript provider is created lazily and kept, with imports and
		// package hidden; MXML mode gets a new provider on every call.
		if (fMode == CLASS_MODE)
		{
			if (fProvider == null)
			{
				fProvider = new ActionScriptContentProvider();
				fProvider.setDisplayImports(false);
				fProvider.setDisplayPackage(false);
			}
			return fProvider;
		}
		else
		{
			return new MXMLContentProvider();
		}
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#getLabelProvider()
	 */
	public ILabelProvider getLabelProvider()
	{
		if (fMode == CLASS_MODE)
		{
			return new DefaultFlexLabelProvider();
		}
		else
		{
			return new MXMLLabelProvider();
		}
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#getInput()
	 */
	public Object getInput()
	{
		// When the product has expired, a plain Object is returned as input, so the outline shows
		// nothing in either mode.
		if (ASNBridge.getDefault().isFlexBuilderExpired())
		{
			return new Object();
		}
		if (fMode == CLASS_MODE)
		{
			return fEditor.getCurrentActiveDocument();
		}
		else
		{
			try
			{
				// In MXML mode the input is the model without state information while the source
				// page is active, and the stateful model otherwise; any failure while getting the
				// model yields null, which the viewer receives as an empty input.
				if (((MXMLEditor)fEditor).isCodeEditorActive())
				{
					return ((MXMLEditor)getIFlexEditor()).getNonStatefulModel();
				}
				else
				{
					return ((MXMLEditor)getIFlexEditor()).getModel();
				}
			}
			catch (Exception e)
			{
				// No model available
				return null;
			}
		}
	}

	/**
	 * Brings the tree selection in line with the editor: MXML mode follows the model's selection
	 * provider, and class mode selects the element at the cursor offset.
	 */
	private void refreshSelection()
	{
		Object input = this.getInput();
		if (input instanceof IMXMLModel)
		{	
			this.setSelection(((IMXMLModel)input).getSelectionProvider().getSelection());
		}
		else if (input instanceof IDocument)
		{
			((ActionScriptOutlineUpdater)fASUpdater).selectItemForOffset(
					fEditor.getInsertionPointOffset());
		}

	}

	private void switchMode(int newMode)
	{
		try
		{
			// Remember the expanded elements of the MXML tree before leaving MXML mode
			if (fMode == MXML_MODE)
			{
				if (!getTreeViewer().getControl().isDisposed())
				{
					// The expanded elements are saved under the current input before fMode
					// changes, because refreshContent later looks them up by input to restore the
					// tree after a switch back to MXML mode.
					fExpandedItems.put(getTreeViewer().getInput(),
							   getTreeViewer().getExpandedElements());	
				}
			}
		}
		catch (Exception e)
		{
		}
		fMode = newMode;
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		
		// Unhook the code outline updater and hook the MXML model updater
		fASUpdater.disconnect(fCodeEditor);
		fUpdater.connect(fEditor);
		
		this.getTreeViewer().addDoubleClickListener(this);
		
		createShowClassAction();
		createShowMXMLAction();
		
		// Enable/disable our class actions
		fAlphaAction.setEnabled(fMode == CLASS_MODE);
		fStaticAction.setEnabled(fMode == CLASS_MODE);
		fPublicAction.setEnabled(fMode == CLASS_MODE);

		// add the menu and tool bar actions for show class and show mxml
		// to the outline view
		IActionBars actionBars = getSite().getActionBars();
        actionBars.getMenuManager().add(fShowMXMLAction);
        actionBars.getMenuManager().add(fShowClassAction);
        actionBars.getMenuManager().add(new Separator());
        actionBars.getToolBarManager().add(fShowMXMLAction);
        actionBars.getToolBarManager().add(fShowClassAction);  
        actionBars.getToolBarManager().add(new Separator());    

        // adds the class action buttons for the sorting/filtering
        // of the code outline
        addClassActions();
		
		// Set the selection of the tree viewer to match the current selection in the
		// model/document
		this.refreshSelection();
	}

	private void createShowMXMLAction()
	{
		fShowMXMLAction = new ShowMXMLViewAction();
		
		// the action is checked when in MXML mode
		fShowMXMLAction.setChecked(fMode == MXML_MODE);
		fShowMXMLAction.setEnabled(true);
        
		fShowMXMLAction.setToolTipText(Messages.getString("MXMLOutliner.MXMLViewText")); //$NON-NLS-1$
		fShowMXMLAction.setText(Messages.getString("MXMLOutliner.MXMLViewText")); //$NON-NLS-1$
		fShowMXMLAction.setImageDescriptor(FlexImageDatabase.getDescriptor("mxmlTag")); //$NON-NLS-1$
	}

	private void createShowClassAction()
	{
		fShowClassAction = new ShowClassViewAction();
		
		// the action is checked when in class mode and only enabled
		// while the code editor is active
		fShowClassAction.setChecked(fMode == CLASS_MODE);
		// Class view is offered only while the source page is active, because the class outline is
		// built from the text document.
		fShowClassAction.setEnabled(((MXMLEditor)fEditor).isCodeEditorActive());
        
		fShowClassAction.setToolTipText(Messages.getString("MXMLOutliner.ClassViewText")); //$NON-NLS-1$
		fShowClassAction.setText(Messages.getString("MXMLOutliner.ClassViewText")); //$NON-NLS-1$
		fShowClassAction.setImageDescriptor(FlexImageDatabase.getDescriptor("class")); //$NON-NLS-1$		
	}
	
	private void addClassActions()
	{
		IMenuManager manager = getSite().getActionBars().getMenuManager();
		IToolBarManager tmanager = getSite().getActionBars().getToolBarManager();
		manager.add(fAlphaAction);
		manager.add(fStaticAction);
		manager.add(fPublicAction);
		
		tmanager.add(fAlphaAction);
		tmanager.add(fStaticAction);
		tmanager.add(fPublicAction);	
		getSite().getActionBars().updateActionBars();
	}	
	/**
	 * Notification from the editor that a page change has occurred.
	 * This will put us in either class/mxml mode
	 *  
	 * @see com.adobe.flexbuilder.editors.mxml.IMXMLEditorListener#pageChanged(com.adobe.flexbuilder.editors.mxml.MXMLEditor)
	 */
	public void pageChanged(MXMLEditor editor)
	{
		if (editor.isDesignEditorActive()) // no class view here since we are in design mode
		{
			// pageChanged can arrive before createControl has built the actions, so each action is
			// created here if it is still missing.
			if (fShowClassAction == null)
			{
				createShowClassAction();
			}
			fShowClassAction.setEnabled(false);
			
			if (fShowMXMLAction == null)
			{
				createShowMXMLAction();
			}
			fShowMXMLAction.setEnabled(false);
			
			fASUpdater.disconnect(fCodeEditor);
			// The mode in use before the design page was shown is saved, so returning to the code
			// page restores class mode if it was on; the design page itself shows only the MXML
			// outline.
			fRememberedMode = fMode;
			switchMode(MXML_MODE);
		}
		else
		{
			// Switch back first, so the refresh at the end of this method builds the tree for the
			// restored mode.
			switchMode(fRememberedMode);
			
			if (fShowClassAction == null)
			{
				createShowClassAction();
			}
			fShowClassAction.setEnabled(true);
			
			if (fShowMXMLAction == null)
			{
				createShowMXMLAction();
			}
			fShowMXMLAction.setEnabled(true);
			
			fASUpdater.connect(fCodeEditor);
		}
		this.refreshContent();
	}

	/**
	 * Refresh the contents of the outline view; reevaluate the model if necessary.
	 */
	void refreshContent()
	{
		TreeViewer treeViewer = this.getTreeViewer();
		try
		{
			if (treeViewer != null && !treeViewer.getTree().isDisposed())
			{
				// Redraw is turned off and refreshes are deferred while the providers and input
				// are swapped; the finally block turns both back on even if the swap throws.
				treeViewer.getTree().setRedraw(false);			
				((OutlineTreeViewer)treeViewer).setDeferRefresh(true);
				
				if (fMode == MXML_MODE)
				{
		    		if (fShowClassAction == null)
		    		{
		    			createShowClassAction();
		    		}
					fShowClassAction.setChecked(false);
					fAlphaAction.setEnabled(false);
					fPublicAction.setEnabled(false);
					fStaticAction.setEnabled(false);
					fASUpdater.disconnect(fCodeEditor);
					fUpdater.connect(fEditor);
				}
				else
				{
					assert fMode == CLASS_MODE;
		
		    		if (fShowClassAction == null)
		    		{
		    			createShowClassAction();
		    		}
					fShowClassAction.setChecked(true);
		    		if (fShowMXMLAction == null)
		    		{
		    			createShowMXMLAction();
		    		}
					fShowMXMLAction.setChecked(false);
					fShowMXMLAction.setEnabled(true);			
					fAlphaAction.setEnabled(true);
					fPublicAction.setEnabled(true);
					fStaticAction.setEnabled(true);
					fUpdater.disconnect(fEditor);
					fASUpdater.connect(fCodeEditor);
				}
				treeViewer.setContentProvider(getContentProvider());
				treeViewer.setLabelProvider(getLabelProvider());
				// fChangeInProgress is true only while setInput runs, so code that reads this
				// package-visible flag can tell a refresh caused by a mode switch from one caused
				// by a real selection change.
				fChangeInProgress = true;
				treeViewer.setInput(getInput());
				fChangeInProgress = false;
				// if any of the class actions are enabled, we'll need to add/re-add
				// them to the tree viewer.
				if (fMode == CLASS_MODE)
				{
			        // Replacing the content provider and input can drop the viewer's sorter and
			        // filters, so any that are still active are attached again here in class mode.
			        if (fAlphaAction.isSorting())
			        {
						fAlphaAction.removeSorter();
						fAlphaAction.addSorter();   	
			        }
			        if (fPublicAction.isFiltering())
			        {
			        	fPublicAction.addFilter();
			        }
			        if (fStaticAction.isFiltering())
			        {
			        	fStaticAction.addFilter();
			        }			
				}
	
			}
		}
		finally
		{
			// The tree may have been disposed while the outline was being rebuilt, so it is
			// checked again before any cleanup touches it.
			if (treeViewer != null && !treeViewer.getTree().isDisposed())
	        {
	        	((OutlineTreeViewer)treeViewer).setDeferRefresh(false);

				// Restore the previously expanded elements, otherwise
				// auto-expand to a depth of 2.
				if (fMode == MXML_MODE)
				{
	                // Expanded elements are keyed by the viewer input, so only a model that was
	                // the input when MXML mode was last left gets its expansion restored; any
	                // other input falls back to auto-expanding two levels.
	                Object expandedElements = fExpandedItems.get(getTreeViewer().getInput());
	                if(expandedElements != null)
	                {
	                	getTreeViewer().setExpandedElements((Object[])expandedElements);
					}
	                else
	                {
	                	treeViewer.setAutoExpandLevel(2);
					}
					

				}
				else
				{
					// Add a sorter AFTER we have set the content to prevent
					// the sorter from being discarded.
			        if (!fAlphaAction.isSorting())
			        {
						// The document-order sorter is set only here in the finally block, after
						// the content provider and input are replaced, and only when alphabetical
						// sorting is off, so the two sorters never compete.
						treeViewer.setSorter(new DocumentOrderSorter());
			        }
					treeViewer.expandAll();				
				}
				treeViewer.getTree().setRedraw(true);
				
				// Ensure that the correct element is selected
				refreshSelection();
	        }
		}
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#dispose()
	 */
	public void dispose()
	{
		// free listener
		this.getTreeViewer().removeDoubleClickListener(this);
		
		super.dispose();
		
		// Release all child / listener references we may have created
		fUpdater.disconnect(fEditor);
		fASUpdater.disconnect(fCodeEditor);
		// fUpdater is cleared after it disconnects, so after dispose getUpdater returns null in
		// MXML mode.
		fUpdater = null;
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutliner#getIFlexEditor()
	 */
	public IFlexEditor getIFlexEditor()
	{
		// In class mode the outline works against the embedded code editor rather than the MXML
		// editor. fCodeEditor is null if the editor passed in was not an MXMLEditor.
		if (fMode == CLASS_MODE)
		{
			return fCodeEditor;
		}
		else
		{
			return fEditor;
		}
	}
	
	/**
	 * Action to switch the mxml outline to class mode
	 */
	private class ShowClassViewAction extends Action
	{
		public ShowClassViewAction()
		{
			super("", AS_CHECK_BOX); //$NON-NLS-1$
		}
		
		public void run()
		{
			switchMode(CLASS_MODE);
			fASUpdater.connect(fCodeEditor);
			refreshContent();
		}
		
		public void runWithEvent(Event event)
		{
			// A check-box action also fires when it becomes unchecked, so the mode only changes
			// when the action becomes checked.
			if (isChecked())
			{
				run();
			}
		}
	}
	
	/**
	 * Action to switch the mxml outline to mxml mode
	 */
	private class ShowMXMLViewAction extends Action
	{
		public ShowMXMLViewAction()
		{
			super("", AS_CHECK_BOX); //$NON-NLS-1$
		}
		
		public void run()
		{
			switchMode(MXML_MODE);
			fASUpdater.disconnect(fCodeEditor);
			refreshContent();
		}
		
		public void runWithEvent(Event event)
		{
			// As with the class action, unchecking the MXML action must not cause a switch.
			if (isChecked())
			{
				run();
			}
		}
	}

	public IFlexOutlineUpdater getUpdater()
	{
		if (fMode == CLASS_MODE)
			return fASUpdater;
		else
			return fUpdater;
	}

	
	/**
	 *  Opens the source of a double-clicked MXML item or included class element.
	 */
	public void doubleClick(DoubleClickEvent event)
	{
		ISelection selection = event.getSelection();
		Object obj = ((StructuredSelection)selection).getFirstElement();
		if(obj instanceof IMXMLItem)
		{
			IFile file = (((IMXMLItem)obj).getSourceFile());
			if(file != null)
			{
		 		// Opens the item's source file with the cursor at line 1, column 1; an item
		 		// without a source file is ignored.
		 		String path = file.getLocation().toOSString();
		 		EditorUtility.openEditorForFilePath(path, 1, 1);	
			}
		}
  		else if(obj instanceof IncludedClassElement)
		{
  			IncludedClassElement elm = (IncludedClassElement)obj;
  			// The definition length is taken from the element's range; for example, start 120 and
  			// end 180 give a length of 60.
  			ASDefinition def = new ASDefinition(elm.path, elm.start, elm.end - elm.start, elm.text, ASDefinition.DefinitionClassification.OTHER);
  			LookupManager.openDefinitionInEditor(def);
		}
	}
}
