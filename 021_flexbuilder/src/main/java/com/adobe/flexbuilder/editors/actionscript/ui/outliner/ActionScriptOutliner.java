/*
 * Provides the outline page for an ActionScript editor, using the editor's current active document
 * as tree input. Tree content comes from a single ActionScriptContentProvider, and labels come
 * from a default Flex label provider. createControl installs a document-order sorter, expands
 * everything except the imports node, and adds sort and filter actions to the view menu and
 * toolbar. Double-clicking an import or included-class node opens its definition through
 * LookupManager and shows a not-found dialog when that fails. A single updater, created on demand,
 * keeps the tree in step with the editor.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Actionscript outliner
 *  
 */
public class ActionScriptOutliner extends AbstractFlexOutliner implements IDoubleClickListener
{
	private ActionScriptContentProvider fProvider;	
	private ActionScriptOutlineUpdater fUpdater;
	private AbstractFilterAction fExcludeStaticsAction;
	private AbstractFilterAction fNonPublicAction;
	private AbstractSortAction fSortAction;
	
	public ActionScriptOutliner(IFlexEditor editor)
	{
		super(editor);
	}
	/**
	 * Created once and reused, because the updater casts getContentProvider() to
	 * ActionScriptContentProvider to look elements up by name in the current tree.
	 */
	public ITreeContentProvider getContentProvider()
	{
		if(fProvider == null)
			fProvider = new ActionScriptContentProvider();
		return fProvider;
	}
	
	public ILabelProvider getLabelProvider()
	{
		return new DefaultFlexLabelProvider();
	}
	
public Object getInput()
{
	// The updater calls this again on each rebuild, so the tree always follows the document the
	// editor has active at that moment.
	return fEditor.getCurrentActiveDocument();
}
public void createControl(Composite parent)
{
	super.createControl(parent);
	// Redraw is suspended while the sorter is installed and the tree is expanded and partly
	// collapsed again, so the tree is painted only once.
	getTreeViewer().getTree().setRedraw(false);
	getTreeViewer().setSorter(new DocumentOrderSorter());
	getTreeViewer().expandAll();
	// After expandAll, the expanded elements are scanned for the node whose id is
	// "0importTreeElem", and only the first one found is collapsed.
	Object[] elems = getTreeViewer().getExpandedElements();
	// keep the imports node collapsed
	for(int i=0;i<elems.length;i++)
	{
		if(((ActionScriptTreeElement)elems[i]).id.equals("0importTreeElem"))
		{
			getTreeViewer().setExpandedState(elems[i],false);
			break;
		}
	}
	
	getTreeViewer().getTree().setRedraw(true);
	getTreeViewer().addDoubleClickListener(this);
	IMenuManager menu = getSite().getActionBars().getMenuManager();
	IToolBarManager titleBar = getSite().getActionBars().getToolBarManager();
	// Each action is added to both the view menu and the title toolbar, in the order sort, exclude
	// statics, exclude non-public.
	fExcludeStaticsAction = ActionFactory.getExcludeStaticsAction(this);
	fNonPublicAction = ActionFactory.getExcludeNonPublicAction(this);
	fSortAction = ActionFactory.getAlphaSorterAction(this);
	menu.add(fSortAction);
	menu.add(fExcludeStaticsAction);
	menu.add(fNonPublicAction);
	titleBar.add(fSortAction);
	titleBar.add(fExcludeStaticsAction);
	titleBar.add(fNonPublicAction);
}
public void dispose()
{
	super.dispose();
}

public IFlexOutlineUpdater getUpdater() 
{
	// One updater per outliner, made on first request, so connect and disconnect work on the same
	// listener object.
	if(fUpdater == null)
		fUpdater = new ActionScriptOutlineUpdater(this);
	return fUpdater;
}

public void doubleClick(DoubleClickEvent event)
{
	StructuredSelection selection = (StructuredSelection)event.getSelection();
	Object element = selection.getFirstElement();
	if(element instanceof ImportTreeElement)
	{
		ImportTreeElement elm = (ImportTreeElement)element;
		// The start-import entry has no definition of its own to open and is ignored.
		if(!elm.isStartImport)
		{
			// The definition is built from the import's path, name span and text. If LookupManager
			// cannot open it, an information dialog shows the definition's short name followed by
			// the not-found message.
			final ASDefinition def = new ASDefinition(elm.path, elm.nameStart, elm.nameLength, elm.text, ASDefinition.DefinitionClassification.OTHER);
			if(!LookupManager.openDefinitionInEditor(def))
			{
				Shell shell = ActionScriptPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog.openInformation(shell, Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), (new StringBuffer()).append(def.getDefinitionShortName()).append(Messages.getString("ActionScriptOutliner.notFound")).toString());
			}
		}
	}
	else if(element instanceof IncludedClassElement)
	{
		IncludedClassElement elm = (IncludedClassElement)element;
		// Included classes store a start and an end offset, so the length passed is end minus
		// start; for example, start 40 and end 55 give a length of 15.
		final ASDefinition def = new ASDefinition(elm.path, elm.start, elm.end-elm.start, elm.text, ASDefinition.DefinitionClassification.OTHER);
		if(!LookupManager.openDefinitionInEditor(def))
		{
			Shell shell = ActionScriptPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openInformation(shell, Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), (new StringBuffer()).append(def.getDefinitionShortName()).append(Messages.getString("ActionScriptOutliner.notFound")).toString());
		}
	}
}
}
