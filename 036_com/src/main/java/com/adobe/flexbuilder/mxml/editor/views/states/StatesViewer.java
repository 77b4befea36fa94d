/*
 * Shows the states of the root component of the active MXML editor's model in a single-selection
 * tree, and offers new, edit and delete actions for them. attachToEditor is the hub: it is run at
 * creation, on each MXML editor activation and on certain model invalidations, and it moves the
 * model and state-change listeners to the new model, resets the label provider, filter and tree
 * input, and reroutes undo and redo. Model and viewed-state changes refresh the tree and reselect
 * the viewed state through refreshCurrentState. The flags myIsRefreshing and mySettingSelection
 * keep those programmatic refreshes and selections from being handled as user selections, which
 * would otherwise call the version-specific selection handler.
 */
package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.AbstractDesignOnlyView;
import com.adobe.flexbuilder.mxml.editor.views.MXMLEditorActivationListener;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * @adobe.internal
 */
@SuppressWarnings("restriction")
public class StatesViewer extends AbstractDesignOnlyView
{
	public StatesViewer()
	{
		super();
	}

	@Override
	public Control createMainControl(Composite parent)
	{
		myViewSite = getViewSite();
		mySite = getSite();

		myIsRefreshing = false;
		myTreeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// -1 is the JFace value for expanding all levels, so every node is shown expanded whenever
		// input is set.
		myTreeViewer.setAutoExpandLevel(-1);

 		myTreeViewer.setContentProvider(new StatesViewContentProvider());
 		
 		myLabelProvider = StatesViewerUtilsFactory.createLabelProvider(SDKUtils.getVersion());
 		myTreeViewer.setLabelProvider(myLabelProvider);

 		myTreeViewer.addDoubleClickListener(new IDoubleClickListener()
 		{
			public void doubleClick(DoubleClickEvent event)
			{
				handleDoubleClick();
			}
 		});
 		
 		myTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
 		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Refreshes done from the model listener set myIsRefreshing, so the selection
				// events they raise never reach handleSelection.
				if (!myIsRefreshing)
				{
					handleSelection();
				}
			}
 		});
 		
 		// Create actions for this page. 
  		myNewStateAction = new Action(Messages.getString("StatesView.NewStateAction")) //$NON-NLS-1$
 		{
 			@Override
 			public void run()
 			{
 				doNewState();
 			}
 		};
 		
 		myNewStateAction.setToolTipText(Messages.getString("StatesView.NewStateTooltip")); //$NON-NLS-1$
 		
 		myNewStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_NewState_md.png")); //$NON-NLS-1$

 		myEditStateAction = new Action(Messages.getString("StatesView.EditStateAction")) //$NON-NLS-1$
 		{
 			@Override
 			public void run()
 			{
 				doEditState();
 			}
 		};
 		
 		myEditStateAction.setToolTipText(Messages.getString("StatesView.EditStateTooltip")); //$NON-NLS-1$
 		myEditStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_EditState_md.png")); //$NON-NLS-1$
 		myEditStateAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("states/C_EditState_md_D.png")); //$NON-NLS-1$

 		myDeleteStateAction = new Action(Messages.getString("StatesView.DeleteStateAction")) //$NON-NLS-1$
 		{
 			@Override
 			public void run()
 			{
 				doDeleteState();
 			}
 		};
 		
 		myDeleteStateAction.setToolTipText(Messages.getString("StatesView.DeleteStateTooltip")); //$NON-NLS-1$
 		myDeleteStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_DeleteState_md.png")); //$NON-NLS-1$
 		myDeleteStateAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("states/C_DeleteState_md_D.png")); //$NON-NLS-1$

 		// have the delete key work for deleting viewed states
 		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), myDeleteStateAction);

 		// Add a toolbar 
		IToolBarManager toolBarMgr = ((IViewSite) getSite()).getActionBars().getToolBarManager();
		toolBarMgr.add(myNewStateAction);
		toolBarMgr.add(myEditStateAction);
		toolBarMgr.add(myDeleteStateAction);
		((IViewSite) getSite()).getActionBars().updateActionBars();

 		// Add a context menu.
 		MenuManager menuMgr = new MenuManager();
 		menuMgr.setRemoveAllWhenShown(true);
 		menuMgr.addMenuListener(new IMenuListener()
 		{
 			public void menuAboutToShow(IMenuManager mgr)
 			{
 				mgr.add(myNewStateAction);
 				mgr.add(myEditStateAction);
 				mgr.add(myDeleteStateAction);
 				mgr.add(new GroupMarker("additions")); //$NON-NLS-1$
 			}
 		});
 		
 		Menu menu = menuMgr.createContextMenu(myTreeViewer.getControl());
 		myTreeViewer.getControl().setMenu(menu);
 		getSite().registerContextMenu(menuMgr, myTreeViewer);							

 		// The listeners are created before the first attachToEditor call because attachToEditor
 		// only registers listeners that are non-null.
 		myModelListener = new IDesignModelListener()
 		{
			public void modelAboutToBeChanged(DesignModelEvent event)
			{
			}

			public void modelChanged(DesignModelEvent event)
			{
				// Some model events require us to completely refresh the viewer.
				// This is the case for an 'invalid' model event of subtype 2.
				DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
				for (DesignModelEvent.ItemEvent itemEvent : itemEvents)
				{
					if (   itemEvent.type == DesignModelEvent.Type.INVALID
						&& itemEvent.subtype == 2
					   )
					{
						// Re-attaching the same editor rebuilds the model fields, listeners, label
						// provider, filter and tree input from scratch, and the return skips the
						// plain refresh below.
						attachToEditor(myAttachedEditor);
						return;
					}
				}
				if (myTreeViewer != null)
				{
					Control control = myTreeViewer.getControl();
					if (control != null && !control.isDisposed())
					{
						try
						{
							// Set inside try and cleared in finally, so the flag cannot stay set
							// if refresh throws and block all later selection handling.
							myIsRefreshing = true;
							myTreeViewer.refresh();
						}
						finally
						{
							myIsRefreshing = false;
						}
						// After the refresh, the selection is moved back to the viewed state, and
						// the action enablement is recomputed.
						refreshCurrentState();
					}
				}
			}
 		};
 		
 		myStateChangeListener = new IStatefulMXMLModel.IStateChangeListener()
 		{
			public void stateChanged(IStatefulComponentInstance componentInstance, String oldState)
			{
				refreshCurrentState();
			}
 		};

 		myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage())
 		{
			@Override
			public void notifyEditorActivated(MXMLEditor editor)
			{
				// Once the listener has been disposed, late activation notices no longer rebind
				// the view.
				if (!this.disposed)
					attachToEditor(editor);
			}
 		};
 		
 		// hook up to the model of the currently active MXML editor, if any
 		IFlexEditor editor = EditorUtility.getActiveEditor(getSite().getPage());
 		if(editor != null && editor instanceof MXMLEditor)
 		{
 			MXMLEditor mxmlEditor = (MXMLEditor)editor;
 			attachToEditor(mxmlEditor);
 		}
 		else
 		{
			// Attaching null clears both model fields, removes the undo and redo handlers and
			// disables all three actions.
			attachToEditor(null);
 		}
 		
 		// force a refresh now, since above could have been a noop if listener already hooked up
		refreshCurrentState();
		
		return myTreeViewer.getControl();
	}
	
	/**
	 * Handles double-click in tree viewer
	 */
	protected void handleDoubleClick()
	{
		doEditState();
	}

	/**
	 * Handles selection in tree viewer
	 */
	protected void handleSelection()
	{
		// A selection set by refreshCurrentState is skipped here. It reflects the model's viewed
		// state, so passing it back to the handler would only loop.
		if (!mySettingSelection)
		{
			IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
			if (statefulRoot != null)
			{
				Object selItem = getSelectedItem();						
				StatesViewerUtilsFactory.handleSelection(SDKUtils.getVersion(), statefulRoot, selItem, myTreeViewer, myStatefulModel);
			}
			
			enableActions();
		}
	}

	
	/**
	 * Action to create a new state
	 */
	protected void doNewState()
	{
		StatesViewerActionFactory.doNewState(SDKUtils.getVersion(), mySite, myModel, myStatefulModel);
	}

	/**
	 * Action to edit a state
	 */
	protected void doEditState()
	{
		// Double-click calls this directly, so the guard applies the same rule as the toolbar.
		// Editing happens only when enableActions allowed it, that is, when a state is selected or
		// the root component has a non-empty start state name.
		if (!myEditStateAction.isEnabled())
		{
			return;
		}
		// The dialog receives the state currently viewed in the model, not the tree selection.
		StatesViewerActionFactory.doEditState(SDKUtils.getVersion(), mySite, myModel, myStatefulModel, getCurrentState());
	}
	
	
	/**
	 * Attaches the state view to the current MXML file.
	 */
	@SuppressWarnings("deprecation")
	private void attachToEditor(MXMLEditor editor)
	{
		// When the product action indicator is above 1, nothing is changed, and the view keeps
		// whatever model and listeners it already had.
		if (ASNBridge.getDefault().getProductActionIndicator() > 1)
		{
			return;
		}
		
		// Stored so that the model listener can re-attach this same editor on an invalidation
		// event.
		myAttachedEditor = editor;
		
		// if we have some active listeners on the current model, remove them before attaching to new model
		if (myModel != null && myModelListener != null)
			myModel.removeModelListener(myModelListener);
		if (myStatefulModel != null && myStateChangeListener != null)
			myStatefulModel.removeStateChangeListener(myStateChangeListener);
			
		IMXMLModel newModel = null;

		IActionBars actionBars = myViewSite.getActionBars();
		if (editor != null)
		{
			try
			{
				// A failure is logged and leaves newModel null, so the editor is then treated
				// exactly as if it had no model.
				newModel = editor.getModel();
			}
			catch (Exception e)
			{
				MXMLPlugin.log("StatesView: Couldn't get model for current editor", e); //$NON-NLS-1$
			}
 			
 			// have the undo/redo key work for undo/redo
 			IAction editorUndoAction = editor.getAction(ActionFactory.UNDO.getId());
 			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), editorUndoAction);
 	
 			IAction editorRedoAction = editor.getAction(ActionFactory.REDO.getId());
 			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), editorRedoAction);
		}
		else
		{
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
		}
		
		// Without this call, the handler changes above would not be reflected in the workbench's
		// undo and redo items.
		actionBars.updateActionBars();
		
		// If we have a model its root component should support the IStatefulComponentInstance interface
		if (newModel instanceof IStatefulMXMLModel)
		{
			myStatefulModel = (IStatefulMXMLModel)newModel;
			myModel = myStatefulModel.getBaseModel();
		}
		else
		{
			myModel = null;
			myStatefulModel = null;
		}
		
		// if we found a new model, hook up listeners
		if (myModel != null && myModelListener != null)
			myModel.addModelListener(myModelListener);
		if (myStatefulModel != null && myStateChangeListener != null)
			myStatefulModel.addStateChangeListener(myStateChangeListener);
			
		// The tree can already be disposed when an activation arrives late, so the viewer is
		// touched only while its widget is alive.
		if (myTreeViewer != null && !myTreeViewer.getTree().isDisposed())
		{
	 		myLabelProvider = StatesViewerUtilsFactory.createLabelProvider(SDKUtils.getVersion());
	 		myTreeViewer.setLabelProvider(myLabelProvider);
 		
 			StatesViewerUtilsFactory.setFilter(SDKUtils.getVersion(), myTreeViewer);
			
			// The label provider gets the model before setInput, so the labels computed while the
			// new input is loaded use that model.
			myLabelProvider.setModel(myModel);
	 		myTreeViewer.setInput(myModel);
		}
		
		refreshCurrentState();
		enableActions();
	}

	/**
	 * Enable/disable global actions according to the current model state.
	 */
	private void enableActions()
	{
		// Example: with a model, selecting a state enables all three actions. Selecting the root
		// component whose start state name is "" leaves only New enabled. With no model,
		// everything is disabled.
		if (myModel == null)
		{
			myNewStateAction.setEnabled(false);
			myEditStateAction.setEnabled(false);
			myDeleteStateAction.setEnabled(false);
		}
		else
		{
			myNewStateAction.setEnabled(true);
			Object selItem = getSelectedItem();
			if (selItem instanceof IState)
			{
				myEditStateAction.setEnabled(true);
				myDeleteStateAction.setEnabled(true);
			}
			else if (selItem instanceof IComponentInstance)
			{
				String startStateName = StateUtils.getStartStateName(myModel);
				myEditStateAction.setEnabled(startStateName != null && !startStateName.equals("")); //$NON-NLS-1$
				myDeleteStateAction.setEnabled(false);
			}
			else
			{
				myEditStateAction.setEnabled(false);
				myDeleteStateAction.setEnabled(false);
			}
		}
	}

	/**
	 * Refresh the current state.
	 */
	private void refreshCurrentState()
	{
		try
		{
			// Set for the whole method, so the selection events raised while the viewed state is
			// selected are ignored by handleSelection. The finally block always clears it.
			mySettingSelection = true;
			
			if (myModel == null)
			{
				// With no model there is nothing to track, so the selection is cleared.
				myTreeViewer.setSelection(null);
			}
			else
			{
				// selection should track the current state
				IState currentState = getCurrentState();
				StatesViewerUtilsFactory.refreshCurrentState(SDKUtils.getVersion(), myModel, myTreeViewer, currentState);
			}
			
			enableActions();
		}
		finally
		{
			mySettingSelection = false;
		}
	}

	/**
	 * Convert data to tree node.
	 * 
	 * @param data Input data.
	 * @return Tree node.
	 */
	static Object dataToTreeNode(Object data)
	{
		return StatesViewerUtilsFactory.dataToTreeNode(data);
	}

	/**
	 * Utility that converts an array of data to an array of tree nodes sorted by tree node.
	 * 
	 * @param data Input data array.
	 * @return Tree node array.
	 */
	static Object[] dataToSortedTreeNodes(Object[] data)
	{
		// Each element is converted in place, then ordered by natural ordering. The converted
		// nodes must therefore be mutually Comparable, or Arrays.sort throws ClassCastException.
		Object result[] = new Object[data.length];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = dataToTreeNode(data[i]);
		}
		Arrays.sort(result);
		return result;
	}
	
	/**
	 * Convert tree node to data
	 * 
	 * @param treeNode Tree node that originally came from dataToTreeNode
	 * @return Input data that was originally passed to dataToTreeNode
	 */
	static Object treeNodeToData(Object treeNode, IMXMLModel model)
	{
		// A null node, such as an empty selection, maps to null.
		if (treeNode == null)
		{
			return null;
		}

		// A component instance is only valid if it belongs to the given model
		if (treeNode instanceof IComponentInstance)
		{
			// A component from another model, for example a node left over from the previous
			// input, maps to null rather than being used against the current model.
			if (((IComponentInstance) treeNode).getModel() != model)
			{
				return null;
			}
			return treeNode;
		}
		else if (treeNode instanceof String)
		{
			// A String node is treated as a state name and looked up on the model's root, so a
			// non-null model is required here.
			return ((IBaseComponentInstance)model.getRoot()).getState((String) treeNode);
		}
		
        // Any other node type fails the assertion when assertions are enabled, and otherwise
        // yields null.
        assert(false);
        return null;
	}

	/**
	 * @return The selected component instance, or null
	 */
	private Object getSelectedItem()
	{
		ISelection selection = myTreeViewer.getSelection();
		// Only the first element is read, which matches the tree's SWT.SINGLE style.
		if (selection != null && selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSel = (IStructuredSelection) selection;

			// The first element is converted against the current model, so nodes that belong to
			// another model come back as null.
			Object selItem = treeNodeToData(structuredSel.getFirstElement(), myModel);
			if (selItem instanceof IComponentInstance)
			{
				return selItem;
			}
			// Any other non-null result is logged and then treated as no selection.
			if (selItem != null)
			{
				MXMLPlugin.log("StatesView: selection isn't the root tag or an IState", null); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	protected void doDeleteState()
	{
		Object selItem = getSelectedItem();
		if (selItem instanceof IState)
		{
			IState state = (IState)selItem;
			IBaseComponentInstance root = StateUtils.getRootComponent(myModel);
			
			if (root != null)
			{
				// Are there any derived states? If so, verify?
				boolean doDelete = true;
				// Deleting a state that other states derive from asks the user first, and
				// answering no cancels the deletion.
				IState[] derivedStates = root.getDerivedStates(state.getStateName());
				if (derivedStates != null && derivedStates.length > 0)
				{
					if (!MessageDialog.openQuestion(mySite.getShell(), Messages.getString("StatesView.DeleteDerivedStatesTitle"), Messages.getString("StatesView.DeleteDerivedStates"))) //$NON-NLS-1$ //$NON-NLS-2$
					{
						doDelete = false;
					}
				}
	
				// Delete state if OK
				if (doDelete)
				{
					try
					{
						root.removeState(state.getStateName());
					}
					catch (ModelEditException e)
					{
						// A read-only model is not logged. Any other edit failure is logged, and
						// the view is left unchanged.
						if (!e.isReadOnly())
							MXMLPlugin.log("States View: couldn't delete state", e);
					}
				}
			}
		}
	}	
	
	/**
	 * @return The current state, or null
	 */
	private IState getCurrentState()
	{
		IState currentState = null;
		
		// The viewed state name is read from the stateful root. A null or empty name yields null,
		// otherwise the state with that name is looked up on the base model's root.
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
		if (statefulRoot != null)
		{
			String currentStateName = statefulRoot.getViewedState();
			if (currentStateName != null && !currentStateName.equals("")) //$NON-NLS-1$
			{
				currentState = ((IBaseComponentInstance)myModel.getRoot()).getState(currentStateName);
			}
		}
		
		return currentState;
	}

	public int getVersion()
	{
		return 4;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// The help context is attached only after the superclass has built the part's controls.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.StatesView");
	}

	@Override
	public void dispose()
	{
		// If we ever get parented by something that calls this early, we still want
		// to deregister our listener however.
		if (myEditorActivationListener != null)
		{
			// The activation listener is released first and nulled, so a second dispose call does
			// not release it again.
			myEditorActivationListener.dispose();
			myEditorActivationListener = null;
		}
	
		// if we were listening for events, remove listeners
		if (myModel != null && myModelListener != null)
			myModel.removeModelListener(myModelListener);
		if (myStatefulModel != null && myStateChangeListener != null)
			myStatefulModel.removeStateChangeListener(myStateChangeListener);

		super.dispose();
		
		if (myLabelProvider != null)
		{
			myLabelProvider.dispose();
		}

		myAttachedEditor = null;
	}
	
	@Override
	public void setFocus()
	{
		// Guarded in case focus is requested before createMainControl has built the viewer.
		if (myTreeViewer != null)
		{
			myTreeViewer.getControl().setFocus();
		}
	}
	
	private IAction					myNewStateAction;
	private IAction					myEditStateAction;
	private IAction					myDeleteStateAction;
	/**
	 * True while the model listener refreshes the tree. It is checked in the selection listener.
	 */
	private boolean					myIsRefreshing;
	private StatesViewLabelProvider myLabelProvider;
	private IDesignModelListener	 	myModelListener;
	private MXMLEditorActivationListener	 myEditorActivationListener;
	private TreeViewer				myTreeViewer;
	private IStatefulMXMLModel.IStateChangeListener	myStateChangeListener;
	private IBaseMXMLModel			myModel;
	private IStatefulMXMLModel		myStatefulModel;
	/**
	 * True while refreshCurrentState sets the selection. It is checked inside handleSelection.
	 */
	private boolean 				mySettingSelection = false;
	private IViewSite 				myViewSite;
	private IWorkbenchPartSite		mySite;
	/**
	 * The editor most recently passed to attachToEditor, kept so that the view can re-attach it
	 * after an invalidation event.
	 */
	private MXMLEditor				myAttachedEditor;
	}
