/*
 * Outline page for MXML editors that switches between two views: an MXML view of the design model
 * and a class view of the ActionScript document. The current mode, held in fMode and changed by
 * two radio actions, decides the content provider, label provider, input and live updater.
 * refreshContent then reconnects the matching updater, rebuilds the tree and reapplies sorting and
 * filtering. createControl must create both mode actions before the base control is built, because
 * the starting mode is read from their saved checked state. Double-clicking an item opens its
 * source file.
 */
package com.adobe.flexide.mxml.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.as.core.ui.outliner.ActionFactory;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptOutlineUpdater;
import com.adobe.flexide.as.core.ui.outliner.AlphaSorterAction;
import com.adobe.flexide.as.core.ui.outliner.DocumentOrderSorter;
import com.adobe.flexide.as.core.ui.outliner.IncludedClassElement;
import com.adobe.flexide.as.core.ui.outliner.OutlinerActionScriptContentProvider;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.ICodeAndDesignEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractStatefulAction;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.OutlineTreeViewer;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

@SuppressWarnings("restriction")
public class MXMLCoreOutliner extends AbstractFlexOutliner implements IDoubleClickListener
{
	/**
	 * Mode values stored in fMode; the MXML view is the default until createControl reads the
	 * saved toggle state.
	 */
	protected static final int CLASS_MODE = 0;
	protected static final int MXML_MODE = 1;
	protected static final int DEFAULT_MODE = MXML_MODE;
	protected int fMode = DEFAULT_MODE;
	protected int fRememberedMode = DEFAULT_MODE;
	public static final String SHOW_CLASS_ACTION_ID = "showClass";
	public static final String SHOW_MXML_ACTION_ID = "showMXML";

	/**
	 * Radio toggle for the class view; run acts only when the action is checked, so a run on an
	 * unchecked radio does nothing.
	 */
	protected class ShowClassViewAction extends AbstractStatefulAction
	{
		public ShowClassViewAction()
		{
			super("", IAction.AS_RADIO_BUTTON);
		}

		public void run()
		{
			if (isChecked())
			{
				// switchMode runs first so it can save MXML tree expansion while fMode still holds
				// the old mode; the ActionScript updater is connected before the tree is rebuilt.
				switchMode(CLASS_MODE);
				fASUpdater.connect(fEditor);
				refreshContent();
			}
		}
	}
	
	/**
	 * Radio toggle for the MXML view; it mirrors ShowClassViewAction but disconnects the
	 * ActionScript updater instead.
	 */
	protected class ShowMXMLViewAction extends AbstractStatefulAction
	{
		public ShowMXMLViewAction()
		{
			super("", IAction.AS_RADIO_BUTTON);
		}

		public void run()
		{
			if (isChecked())
			{
				switchMode(MXML_MODE);
				fASUpdater.disconnect(fEditor);
				refreshContent();
			}
		}
	}

	protected ShowClassViewAction fShowClassAction;
	protected ShowMXMLViewAction fShowMXMLAction;
	/**
	 * Filter and sort actions for the class view, enabled only in CLASS_MODE.
	 */
	protected AbstractFilterAction fStaticAction;
	protected AbstractFilterAction fPublicAction;
	/**
	 * Created lazily by getContentProvider and reused across class-mode refreshes.
	 */
	protected OutlinerActionScriptContentProvider fProvider;
	/**
	 * Feeds the class view, while fUpdater feeds the MXML view; getUpdater returns the one for the
	 * current mode, and refreshContent keeps only that one connected.
	 */
	protected IFlexOutlineUpdater fASUpdater;
	protected AbstractSortAction fAlphaAction;
	private DesignItemOutlineUpdater fUpdater;
	/**
	 * Expanded elements of the MXML tree, keyed by the viewer input that was shown; switchMode
	 * fills it when leaving MXML mode.
	 */
	protected Map<Object, Object[]> fExpandedItems = new HashMap<Object, Object[]>();

	public MXMLCoreOutliner(IFlexEditor ed)
	{
		super(ed);
		fEditor = ed;
		fASUpdater = new ActionScriptOutlineUpdater(this);
        fUpdater = new DesignItemOutlineUpdater(this);
	}

	public ITreeContentProvider getContentProvider()
	{
		// Class mode reuses one provider that hides import and package nodes, whereas MXML mode
		// builds a new provider on every call.
		if (fMode == CLASS_MODE)
		{
			if (fProvider == null)
			{
				fProvider = new OutlinerActionScriptContentProvider();
				fProvider.setDisplayImports(false);
				fProvider.setDisplayPackage(false);
			}
			return fProvider;
		}
		else
		{
			// Falls back to MXMLVersion.CURRENT when the active document does not report its own
			// MXML version.
			MXMLVersion version = MXMLVersion.CURRENT;
			IFlexDocument document = fEditor.getCurrentActiveDocument();
			if (document instanceof IMXMLDataProvider)
			{
				version = (((IMXMLDataProvider) document).getMXMLVersion());
			}
			return new MXMLContentProvider(version);
		}
	}

	public ILabelProvider getLabelProvider()
	{
		// A fresh label provider is returned on each call, chosen by the current mode.
		if (fMode == CLASS_MODE)
			return new DefaultFlexLabelProvider();
		else
			return new DesignItemLabelProvider();
	}

	public Object getInput()
	{
		// When the product action indicator is above 1, the viewer gets an empty placeholder
		// Object instead of any document or model.
		if (ASNBridge.getDefault().getProductActionIndicator() > 1)
			return new Object();

		if (fMode == CLASS_MODE)
		{
			// The class view uses the active document itself as input.
			return fEditor.getCurrentActiveDocument();
		}
		else
		{
			IFlexDocument currentActiveDocument = fEditor.getCurrentActiveDocument();
			if (currentActiveDocument instanceof MXMLDocument)
			{
				try
				{
					IDesignModel modelToReturn;
					// With the code editor active, a stateful model is reduced to its base model;
					// otherwise the stateful model is returned unchanged.
					if ((fEditor instanceof ICodeAndDesignEditor) && ((ICodeAndDesignEditor)fEditor).isCodeEditorActive())
					{
						modelToReturn = ((MXMLDocument)currentActiveDocument).getStatefulModel();
						if (modelToReturn instanceof IStatefulMXMLModel)
						{
						    modelToReturn = ((IStatefulMXMLModel)modelToReturn).getBaseModel();
						}
						return modelToReturn;
					}
					else
					{
					    modelToReturn = ((MXMLDocument)currentActiveDocument).getStatefulModel();
					}
					return modelToReturn;
				}
				catch (Exception e)
				{

					// A failure to get the model is logged, and the method falls through to return
					// null.
					MXMLCorePlugin.log("Could not acquire MXML Model", e);
				}
			}
		}
		// Also reached when the active document is not an MXMLDocument.
		return null;
	}

	protected void refreshSelection()
	{
		// getInput is called again here, so the selection follows the same mode and editor state
		// as the tree input.
		Object input = getInput();
		if (input instanceof IMXMLModel)
		{
			// The MXML view mirrors the model's own selection, and the class view selects the item
			// at the editor's insertion offset.
			setSelection(((IMXMLModel) input).getSelectionProvider().getSelection());
		}
		else if (input instanceof IDocument)
		{
			((ActionScriptOutlineUpdater) fASUpdater).selectItemForOffset(fEditor.getInsertionPointOffset());
		}
	}

	protected void switchMode(int newMode)
	{
		try
		{
			// Expansion is saved only when leaving MXML mode with a live control; any exception is
			// swallowed so the mode still changes.
			if (fMode == MXML_MODE && !getTreeViewer().getControl().isDisposed())
				fExpandedItems.put(getTreeViewer().getInput(), getTreeViewer().getExpandedElements());
		}
		catch (Exception ignore)
		{
		};
		fMode = newMode;
	}

	public void createControl(Composite parent)
	{
		createShowClassAction();
		createShowMXMLAction();
		// Set before super.createControl so the base control is built in the saved mode.
		fMode = (fShowMXMLAction.isChecked() ? MXML_MODE : CLASS_MODE);
		super.createControl(parent);
		// Only the updater for the visible view is connected.
		if (!fShowClassAction.isChecked())
		{
			fASUpdater.disconnect(fEditor);
			fUpdater.connect(fEditor);
		}
		else
		{
			fASUpdater.connect(fEditor);
			fUpdater.disconnect(fEditor);
		}
		getTreeViewer().addDoubleClickListener(this);

		fStaticAction = ActionFactory.getExcludeStaticsAction(this);
		fPublicAction = ActionFactory.getExcludeNonPublicAction(this);
		fAlphaAction = new AlphaSorterAction(this);
		// Sort and filter actions apply only to the class view.
		fAlphaAction.setEnabled(fMode == CLASS_MODE);
		fStaticAction.setEnabled(fMode == CLASS_MODE);
		fPublicAction.setEnabled(fMode == CLASS_MODE);

		IActionBars actionBars = getSite().getActionBars();
		actionBars.getMenuManager().add(fShowMXMLAction);
		actionBars.getMenuManager().add(fShowClassAction);
		actionBars.getMenuManager().add(new Separator());
		actionBars.getToolBarManager().add(fShowMXMLAction);
		actionBars.getToolBarManager().add(fShowClassAction);
		actionBars.getToolBarManager().add(new Separator());

		// Places the sort and filter actions after the mode toggles and separator, then refreshes
		// the selection for the starting input.
		addClassActions();
		refreshSelection();

	}

	protected void createShowMXMLAction()
	{
		fShowMXMLAction = new ShowMXMLViewAction();
		fShowMXMLAction.setEnabled(true);
		fShowMXMLAction.setToolTipText(Messages.getString("MXMLOutliner.MXMLViewText"));
		fShowMXMLAction.setText(Messages.getString("MXMLOutliner.MXMLViewText"));
		fShowMXMLAction.setImageDescriptor(FlexImageDatabase.getDescriptor("mxmlTag"));
		// The checked state persists in the plugin dialog settings and defaults to checked, while
		// the class toggle defaults to unchecked, so the first outline opens in MXML mode.
		fShowMXMLAction.setCheckedStateSetting(MXMLCorePlugin.getDefault().getDialogSettings(), "showMXML", true);
	}

	protected void createShowClassAction()
	{
		fShowClassAction = new ShowClassViewAction();
		fShowClassAction.setEnabled(true);
		fShowClassAction.setToolTipText(Messages.getString("MXMLOutliner.ClassViewText"));
		fShowClassAction.setText(Messages.getString("MXMLOutliner.ClassViewText"));
		fShowClassAction.setImageDescriptor(FlexImageDatabase.getDescriptor("class"));
		fShowClassAction.setCheckedStateSetting(MXMLCorePlugin.getDefault().getDialogSettings(), "showClass", false);
	}

	protected void addClassActions()
	{
		IMenuManager manager = getSite().getActionBars().getMenuManager();
		IToolBarManager toolBarManager = getSite().getActionBars().getToolBarManager();
		manager.add(fAlphaAction);
		manager.add(fStaticAction);
		manager.add(fPublicAction);
		
		toolBarManager.add(fAlphaAction);
		toolBarManager.add(fStaticAction);
		toolBarManager.add(fPublicAction);		

		// Required so the newly added contributions show up in the menu and tool bar.
		getSite().getActionBars().updateActionBars();
	}

	protected void refreshContent()
	{
		TreeViewer treeViewer = getTreeViewer();
		
		try
		{
			// Returns early for a missing or disposed tree; the finally block repeats this check
			// before restoring redraw.
			if (treeViewer == null || treeViewer.getTree().isDisposed())
				return;
			// Redraw and refresh stay deferred while providers and input are swapped, and the
			// finally block restores them even if a step throws.
			treeViewer.getTree().setRedraw(false);
			((OutlineTreeViewer)treeViewer).setDeferRefresh(true);
			
			if (fMode == MXML_MODE)
			{
				if (fShowClassAction == null)
					createShowClassAction();
				// Toggle states are forced to match fMode, and any missing toggle action is
				// created first.
				fShowClassAction.setChecked(false, false);
				fAlphaAction.setEnabled(false);
				fPublicAction.setEnabled(false);
				fStaticAction.setEnabled(false);
				fASUpdater.disconnect(fEditor);
				fUpdater.connect(fEditor);
			}
			else
			{
				assert fMode == CLASS_MODE;
				if (fShowClassAction == null)
					createShowClassAction();
				fShowClassAction.setChecked(true, false);
				if (fShowMXMLAction == null)
					createShowMXMLAction();
				fShowMXMLAction.setChecked(false, false);
				fShowMXMLAction.setEnabled(true);
				fAlphaAction.setEnabled(true);
				fPublicAction.setEnabled(true);
				fStaticAction.setEnabled(true);
				fUpdater.disconnect(fEditor);
				fASUpdater.connect(fEditor);
			}
			treeViewer.setContentProvider(getContentProvider());
			treeViewer.setLabelProvider(getLabelProvider());
			// fChangeInProgress is raised only around the setInput call.
			fChangeInProgress = true;
			treeViewer.setInput(getInput());
			fChangeInProgress = false;
			
			if (fMode == CLASS_MODE)
			{
				// The alpha sorter is removed and re-added, and active filters are added again, so
				// they apply to the new providers and input.
				if (fAlphaAction.isSorting())
				{
					fAlphaAction.removeSorter();
					fAlphaAction.addSorter();
				}

				if (fPublicAction.isFiltering())
					fPublicAction.addFilter();

				if (fStaticAction.isFiltering())
					fStaticAction.addFilter();
			}
		}
		finally
		{
			if (treeViewer != null && !treeViewer.getTree().isDisposed())
			{
				if (fMode == MXML_MODE)
				{
					// The MXML tree auto-expands three levels, while the class tree is fully
					// expanded and kept in document order unless alpha sorting is on.
					treeViewer.setAutoExpandLevel(3);
				}
				else
				{
					if (!fAlphaAction.isSorting())
						treeViewer.setSorter(new DocumentOrderSorter());
					treeViewer.expandAll();
				}
				((OutlineTreeViewer)treeViewer).setDeferRefresh(false);
				treeViewer.getTree().setRedraw(true);
				// The selection is synced last, after redraw resumes.
				refreshSelection();
				
			}
		}
	}

	public void dispose()
	{
		getTreeViewer().removeDoubleClickListener(this);
		super.dispose();
		// Both updaters are disconnected whatever the current mode, then all five actions are
		// disposed.
		fUpdater.disconnect(fEditor);
		
		fASUpdater.disconnect(fEditor);
		fUpdater = null;
		fAlphaAction.dispose();
		fPublicAction.dispose();
		fShowClassAction.dispose();
		fShowMXMLAction.dispose();
		fStaticAction.dispose();		
	}

	public IFlexOutlineUpdater getUpdater()
	{
		// Returns the same updater that refreshContent keeps connected for this mode.
		if (fMode == CLASS_MODE)
			return fASUpdater;
		return fUpdater;
	}
	
	public void doubleClick(DoubleClickEvent event)
	{
		StructuredSelection sel = (StructuredSelection) event.getSelection();
		Object elm = sel.getFirstElement();
		// MXML items open their source file at 1,1, and included class elements open at their
		// recorded start and end; any other element, or an empty selection with a null first
		// element, does nothing.
		if (elm instanceof IMXMLItem)
		{
			IFile file = ((IMXMLItem) elm).getSourceFile();
			if (file != null)
			{
				String path = file.getLocation().toOSString();
				EditorUtility.openEditorForFilePath(path, 1, 1);
			}
		}
		else if (elm instanceof IncludedClassElement)
		{
			IncludedClassElement inc = (IncludedClassElement) elm;
			EditorUtility.openEditorForFilePath(inc.path, inc.start, inc.end);
		}
	}
}
