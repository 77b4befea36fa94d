package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.AbstractDesignOnlyView;
import com.adobe.flexbuilder.editors.mxml.views.MXMLEditorActivationListener;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.project.asn.ASNBridge;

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
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class StatesView extends AbstractDesignOnlyView {

	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// Data members						
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// Tree viewer
	private TreeViewer myTreeViewer;
	// Label provider
	private StatesViewLabelProvider myLabelProvider;
	// Editor activation listener
	private MXMLEditorActivationListener myEditorActivationListener;
	// Model listener
	private IMXMLModelListener myModelListener;
	// State change listener
	private IStateChangeListener myStateChangeListener;
	// Current model
	private IMXMLModel myModel;
	// Current stateful model
	private IStatefulMXMLModel myStatefulModel;
	// True when the view is programmatically changing the selection
	private boolean mySettingSelection = false;
	// True when the view is refreshing
	private boolean refreshing = false;

	// Actions
	private IAction myNewStateAction;
	private IAction myEditStateAction;
	private IAction myDeleteStateAction;

	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// Utility methods						
	// ---------------------------------------------------------------------------------------------------------------------------------- //

	// Converts a 'data' object (IState or IComponentInstance) into a tree node object (either an IComponentInstance or the String state name)
	static Object dataToTreeNode (Object data) {
		// States become tree nodes by name, so two distinct IState objects with the same name map
		// to the same node and the viewer can find a state again after the model rebuilds it.
		if (data instanceof IState) {
			return ((IState) data).getStateName();
		} else {
			// Anything that is not an IState must be the root component instance; no other
			// component instance ever appears as a tree node.
			assert data instanceof IComponentInstance && ((IComponentInstance) data).getParent() == null;
			return data;
		}
	}

	// Converts a tree node object (either an IComponentInstance or the String state name) into a 'data' object (IState or IComponentInstance)
	static Object treeNodeToData(Object treeNode, IMXMLModel model) {
		if (treeNode == null) return null;

		if (treeNode instanceof IComponentInstance) {
			// component instance => return the tree node itself, unless it belongs to another model
			if (((IComponentInstance) treeNode).getModel()!=model) return null;
			return treeNode;
		} else if (treeNode instanceof String) {
			// string object => it's a state name; return the IState
			return ((IComponentInstance) model.getRoot()).getState((String) treeNode);
		} else {
			assert false;
			return null;
		}
	}

	// Converts an array of 'data' objects into an array of tree node objects (and sorts them)
	static Object[] dataToSortedTreeNodes (Object[] data) {
		Object[] result = new Object[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = dataToTreeNode(data[i]);
		}
		// Nodes from one getDerivedStates call are all state-name Strings, so they are mutually
		// comparable; mixing in a component instance here would fail unless it is Comparable with
		// String.
		Arrays.sort(result);
		return result;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// ViewPart methods						
	// ---------------------------------------------------------------------------------------------------------------------------------- //

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.StatesView");
	}

	// Called by the base class to create the viewer
	protected Viewer createViewer(Composite parent) {

		// Create the viewer
		myTreeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		// Tree starts fully expanded
		myTreeViewer.setAutoExpandLevel(-1);
		// Content provider for the tree
		myTreeViewer.setContentProvider(new StatesViewContentProvider());
		// Label provider for the tree
		myLabelProvider = new StatesViewLabelProvider();
		myTreeViewer.setLabelProvider(myLabelProvider);

		// Add handler for double-clicks on the tree
		myTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				handleDoubleClick();
			}
		});

		// Add handler for selection changes on the tree
		myTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// Don't handle the selection change if we're in the process of refeshing
				if (!refreshing) handleSelection();
			}
		});

		// ---------- New State Action ---------- //

		myNewStateAction = new Action(Messages.getString("StatesView.NewStateAction")) { //$NON-NLS-1$
			public void run() {
				doNewState();
			}
		};
		myNewStateAction.setToolTipText(Messages.getString("StatesView.NewStateTooltip")); //$NON-NLS-1$
		myNewStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_NewState_md.png"));

		// ---------- Edit State Action ---------- //

		myEditStateAction = new Action(Messages.getString("StatesView.EditStateAction")) { //$NON-NLS-1$
			public void run() {
				doEditState();
			}
		};
		myEditStateAction.setToolTipText(Messages.getString("StatesView.EditStateTooltip")); //$NON-NLS-1$
		myEditStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_EditState_md.png"));
		myEditStateAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("states/C_EditState_md_D.png"));

		// ---------- Delete State Action ---------- //
		
		myDeleteStateAction = new Action(Messages.getString("StatesView.DeleteStateAction")) { //$NON-NLS-1$
			public void run() {
				doDeleteState();
			}
		};
		myDeleteStateAction.setToolTipText(Messages.getString("StatesView.DeleteStateTooltip")); //$NON-NLS-1$
		myDeleteStateAction.setImageDescriptor(FlexImageDatabase.getDescriptor("states/C_DeleteState_md.png"));
		myDeleteStateAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("states/C_DeleteState_md_D.png"));

		// Hook up the delete menu command
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), myDeleteStateAction);

		// ---------- Toolbar ---------- //
		
		// Add toolbar action buttons
		IToolBarManager toolBarMgr = getViewSite().getActionBars().getToolBarManager();
		toolBarMgr.add(myNewStateAction);
		toolBarMgr.add(myEditStateAction);
		toolBarMgr.add(myDeleteStateAction);
		getViewSite().getActionBars().updateActionBars();

		// ---------- Context Menu ---------- //
		
		// Create the menu manager
		MenuManager menuMgr= new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		
		// Add menus as needed based on the current selection
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				mgr.add(myNewStateAction);
				mgr.add(myEditStateAction);
				mgr.add(myDeleteStateAction);
				mgr.add(new GroupMarker("additions"));
			}
		});
		
		// Add the menu to the tree and hook up the menu manager
		Menu menu= menuMgr.createContextMenu(myTreeViewer.getControl());
		myTreeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, myTreeViewer);

		// ---------- Model and State Change Listeners ---------- //
		
		// Hook up model listener
		myModelListener = new IMXMLModelListener() {
			public void modelAboutToBeChanged(MXMLModelEvent event) {
			}
			public void modelChanged(MXMLModelEvent event) {
				if (myTreeViewer != null) {
					Control control = myTreeViewer.getControl();
					if (control != null && !control.isDisposed()) {
						// The flag is cleared in finally so one failed refresh cannot leave
						// selection handling disabled for good.
						refreshing = true;
						try {
							myTreeViewer.refresh();
						} finally {
							refreshing = false;
						}
						// Runs after the flag is cleared, since refreshCurrentState sets its own
						// mySettingSelection guard and reselects the viewed state that the refresh
						// may have dropped.
						refreshCurrentState();
					}
				}
			}
		};

		// Hook up state change listener
		myStateChangeListener = new IStateChangeListener() {
			public void stateChanged(IStatefulComponentInstance componentInstancet, String oldState) {
				refreshCurrentState();
			}
		};
	
		// ---------- Attach to current editor if there is one ---------- //

		// Start listening for editor activation events
		myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage()) {
			public void notifyEditorActivated(MXMLEditor editor) {
				// Activation events can still arrive after dispose() has started; attaching then
				// would re-add listeners to a model the view no longer removes them from.
				if (!disposed) attachToEditor(editor);
			}
		};
		// Get current editor if there is one and attach to it
		IFlexEditor editor = EditorUtility.getActiveEditor(getSite().getPage());
		// Only MXML editors supply a model; any other editor, or none, detaches the view so it
		// goes inert.
		if (editor != null && editor instanceof MXMLEditor) {
			attachToEditor((MXMLEditor) editor);
		} else {
			// Currently there's no editor
			attachToEditor(null);
		}

		// Get current state from editor and select it in the tree
		refreshCurrentState();

		return myTreeViewer;
	}

	// Called right before the view is disposed
	public void dispose() {
		// Stop listening for editor activation
		if (myEditorActivationListener != null) {
			myEditorActivationListener.dispose();
			myEditorActivationListener = null;
		}
		// Remove listeners from the current model and editor if there are any
		if (myModel != null && myModelListener != null) myModel.removeModelListener(myModelListener);
		// Listeners are removed before attachToEditor(null), because attachToEditor returns early
		// when FlexBuilder is expired and would otherwise leave them attached.
		if (myStatefulModel != null && myStateChangeListener != null) myStatefulModel.removeStateChangeListener(myStateChangeListener);
		attachToEditor(null);
		// Let the base class do its disposal
		super.dispose();
		// Dispose of the label provider
		if (myLabelProvider != null) myLabelProvider.dispose();
	}

	// Gets the currently selected item if there is one, an IState or IComponentInstance (or null)
	private Object getSelectedItem() {
		// Look for a selected tree item
		ISelection selection = myTreeViewer.getSelection();
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return null;
		}
		IStructuredSelection structuredSel = (IStructuredSelection) selection;
		// Convert it to the data object and if it is a component instance or state, then we have something
		Object selItem = treeNodeToData(structuredSel.getFirstElement(), myModel);
		// treeNodeToData yields either an IComponentInstance or an IState, and neither branch
		// passes an IState through, so this returns null whenever a state is selected.
		if (selItem instanceof IComponentInstance) {
			return selItem;
		} else if (selItem != null) {
			MXMLPlugin.log("StatesView: selection isn't the root tag or an IState", null);
		}
		return null;
	}
	
	// Refreshes the selection in the tree from the current state of the Design View
	private void refreshCurrentState() {

		try {

			// Don't update the views current state when we are setting the view's selection
			mySettingSelection = true;

			if (myModel == null) {
				// No model so clear view's selection
				myTreeViewer.setSelection(null);
			} else {
				// We have a model: get the current view state
				IState currentState = getCurrentState();
				if (currentState == null) {
					// Base state: select the root component instance
					myTreeViewer.setSelection(new StructuredSelection(dataToTreeNode(myModel.getRoot())), true);
				} else {
					// Custom state: select the state
					myTreeViewer.setSelection(new StructuredSelection(dataToTreeNode(currentState)), true);
				}
			}

			// Enable/disable the actions
			enableActions();

		} finally {

			// Resume updating the view's current state from selection changes
			mySettingSelection = false;
		}
	}

	// Gets the view's current state
	private IState getCurrentState() {
		IState currentState = null;
		// If there is a viewed state in the root of the model use that
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
		if (statefulRoot != null) {
			String currentStateName = statefulRoot.getViewedState();
			// Both null and an empty viewed-state name mean the base state, which is shown by the
			// root component node.
			if (currentStateName != null && !currentStateName.equals("")) {
				currentState = ((IComponentInstance)myModel.getRoot()).getState(currentStateName);
			}
		}
		return currentState;
	}
	
	// Enables or disables menu and toolbar actions based on the current selection
	private void enableActions() {
		if (myModel == null) {
			// There's no model => disable all the actions
			myNewStateAction.setEnabled(false);
			myEditStateAction.setEnabled(false);
			myDeleteStateAction.setEnabled(false);
		} else {
			// There's a model so the New State action is always available
			myNewStateAction.setEnabled(true);
			Object selItem = getSelectedItem();
			if (selItem instanceof IState) {
				// There's an existing state selected => enable Edit and Delete actions
				myEditStateAction.setEnabled(true);
				myDeleteStateAction.setEnabled(true);
			} else if (selItem instanceof IComponentInstance) {
				// The root node of the tree is selected...
				String startStateName = StateUtils.getStartStateName(myModel);
				// We need to be able to edit the 'Base state'
				myEditStateAction.setEnabled(startStateName != null && !startStateName.equals("")); //$NON-NLS-1$
				// But the delete action is disabled
				myDeleteStateAction.setEnabled(false);
			}
		}
	}

	// ---------- Command handlers ---------- //

	// Invokes the new state dialog
	protected void doNewState() {
		CreateOrEditStateDialog.invokeNewStateDialog(getSite().getShell(), myModel, myStatefulModel);
	}

	// Invokes the edit state dialog
	protected void doEditState() {
		// Edit acts on the viewed state, not the tree selection; for the root node getCurrentState
		// returns null.
		CreateOrEditStateDialog.invokeEditStateDialog(getSite().getShell(), myModel, myStatefulModel, getCurrentState());
	}

	protected void doDeleteState() {
		Object selItem = getSelectedItem();
		if (selItem instanceof IState) {
			IState state = (IState) selItem;
			IComponentInstance root = StateUtils.getRootComponent(myModel);
			if (root != null) {
				boolean doDelete = true;
				// Does any state implicitly depend on this one?
				IState[] derivedStates = root.getDerivedStates(state.getStateName());
				if (derivedStates != null && derivedStates.length > 0) {
					// Give the user the chance to abort!
					if (!MessageDialog.openQuestion(getSite().getShell(), Messages.getString("StatesView.DeleteDerivedStatesTitle"), Messages.getString("StatesView.DeleteDerivedStates"))) {
						doDelete = false;
					}
				}
				if (doDelete) {
					try {
						root.removeState(state.getStateName());
					} catch (ModelEditException e) {
						// A read-only model is an expected refusal and is not logged; any other
						// edit failure is logged and the state stays.
						if (!e.isReadOnly()) MXMLPlugin.log("States View: couldn't delete state", e);
					}
				}
			}
		}
	}
	
	// ---------- Handle editor and model connection ---------- //

	// Integrates view with the current editor.  If the currentEditor is null, then
	// there is no current editor and our view should become inert.
	private void attachToEditor(MXMLEditor editor) {
		// If FB is expired then don't do anything...
		if (ASNBridge.getDefault().isFlexBuilderExpired()) return;

		// Disconnect from the current editor
		if (myModel!=null && myModelListener!=null) myModel.removeModelListener(myModelListener);
		// Listeners come off the old models first so a model is never registered twice when the
		// same editor is activated again.
		if (myStatefulModel!=null && myStateChangeListener!=null) myStatefulModel.removeStateChangeListener(myStateChangeListener);

		IMXMLModel newModel = null;
		
		// Get the actions from the action bars
		IActionBars actionBars = getViewSite().getActionBars();
		
		if (editor != null) {
			// Connect to the new current editor
			try {
				newModel = editor.getModel();
			} catch (Exception e) {
				// Something strange happened: log it
				MXMLPlugin.log("StatesView: Couldn't get model for current editor", e);
			}
			
			// Hook up undo action
			IAction editorUndoAction = editor.getAction(ActionFactory.UNDO.getId());
			// The view takes part in the editor's undo and redo so those commands still act on the
			// model while this view has focus.
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), editorUndoAction);
			
			// Hook up redo action
			IAction editorRedoAction = editor.getAction(ActionFactory.REDO.getId());
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), editorRedoAction);
		} else {
			// Unhook from undo / redo
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
		}
		
		actionBars.updateActionBars();

		// Store reference to current model and stateful model
		if (newModel == null) {
			myModel = null;
			myStatefulModel = null;
		} else if (newModel instanceof IStatefulMXMLModel) {
			myStatefulModel = (IStatefulMXMLModel)newModel;
			// Tree, label provider and dialogs always work on the base model, while the stateful
			// wrapper is kept for viewed-state tracking and state-change events.
			myModel = myStatefulModel.getBaseModel(); // base model should always the one we use in tooling...
		} else {
			myModel = newModel;
			myStatefulModel = StatefulMXMLModelFactory.getStatefulModel(newModel);
		}
		
		// Hook up model and state change listeners
		if (myModel != null && myModelListener != null) myModel.addModelListener(myModelListener);
		if (myStatefulModel != null && myStateChangeListener != null) myStatefulModel.addStateChangeListener(myStateChangeListener);
		
		// Hook up the model as the input to our tree viewer
		if (myTreeViewer != null && !myTreeViewer.getTree().isDisposed()) {
			myLabelProvider.setModel(myModel);
			myTreeViewer.setInput(myModel);
		}

		// Refresh the current state
		refreshCurrentState();

		// Enable or disable as needed
		enableActions();

	}

	// ---------- Tree events ---------- //
	
	// Called when a tree node is double-clicked
	private void handleDoubleClick() {
		doEditState();
	}

	// Called when a tree node is selected
	private void handleSelection() {
		// Selections made by refreshCurrentState are ignored here, so the viewed state changes
		// only on user clicks.
		if (!mySettingSelection) {
			// User changed the selection: update the view state accordingly
			IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
			if (statefulRoot != null) {
				Object selItem = getSelectedItem();
				if (selItem instanceof IState) {
					statefulRoot.setViewedState(((IState) selItem).getStateName());
				} else if (selItem instanceof IComponentInstance) {
					// The root node of the tree is selected so set viewed state to null
					statefulRoot.setViewedState(null);
				} else if (selItem != null) {
					MXMLPlugin.log("StatesView: selection isn't the root tag or an IState", null);
				}
			}
			// Enable or disable as needed
			enableActions();
		}
	}

	// Called when the view gets focus
	public void setFocus() {
		if (myTreeViewer != null) myTreeViewer.getControl().setFocus();
	}
	
}
