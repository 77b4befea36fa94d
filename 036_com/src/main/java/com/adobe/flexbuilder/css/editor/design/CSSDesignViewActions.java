package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.css.editor.Messages;
import com.adobe.flexbuilder.css.editor.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.css.editor.ui.actions.NewStyleAction;
import com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editorcore.editor.ICursorModeChangeListener;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchActionConstants;

/**
 * Actions of the CSS design view: menus, key bindings and shortcut keys.
 */
public class CSSDesignViewActions implements ICursorModeChangeListener,
		ISampleListener {

	/**
	 * Also used as the suffix of the default magnify action's definition id, so a key binding can
	 * return to this level.
	 */
	private static final String DEFAULT_MAGNIFICATION = "100"; //$NON-NLS-1$

	//
	// Members
	//
	private CSSDesignEditor myEditor;
	/**
	 * Player control that myKeyListener is attached to. It is compared by identity so the listener
	 * is added only once and removed only from this control.
	 */
	private Control myFlashWidget;
	
	/**
	 * Model that myModelListener is registered with. It is kept so the next setDesignEditor or
	 * dispose can unregister from it.
	 */
	private IDesignModel myCSSModel;

	private IAction myNewStyleAction;
	private DeleteStyleAction myDeleteStyleAction;
	
	private IAction myZoomInAction;
	private IAction myZoomOutAction;
	private IAction myMagnifyActions;
	private IAction mySetPanModeAction;
	private IAction mySetSelectModeAction;
	private IAction mySetZoomModeAction;
	private IAction myRefreshAction;
	private IAction myDefaultMagnifyAction;
	private IAction myToggleContentArea;

	// Tasks.
	private KeyPressTasks myNudgeItemsTask = null;

	// Listeners
	private	CSSModelListener myModelListener;

	//
	// Constructor
	//
	public CSSDesignViewActions() {
		myEditor = null;
		myCSSModel = null;
		
		myZoomOutAction = new ZoomOutAction();
		myZoomInAction = new ZoomInAction();
		myNewStyleAction = new NewStyleAction();
		myDeleteStyleAction = new DeleteStyleAction();
		myMagnifyActions = new MagnifyActions();
		mySetPanModeAction = new SetPanModeAction();
		mySetSelectModeAction = new SetSelectModeAction();
		mySetZoomModeAction = new SetZoomModeAction();
		myDefaultMagnifyAction = new MagnifyAction(DEFAULT_MAGNIFICATION);
		myToggleContentArea = new ToggleContentAreaAction();
		myRefreshAction = new RefreshAction();

		myNudgeItemsTask = new KeyPressTasks();

		myModelListener = new CSSModelListener();
	}
	
	/**
	 * Call when done with this object so that all the listeners
	 * can be removed properly.
	 */
	public void dispose() {
		// A null new editor only detaches the key listener from the current editor's player
		// control.
		if( myNudgeItemsTask != null ) myNudgeItemsTask.changeEditor(myEditor, null);
		
		// With no current model this call does nothing.
		myModelListener.changeMXMLModel(myCSSModel, null);
		
		if( myEditor != null ) {
			myEditor.removeListener(this);
		}
	}
	
	
	/**
	 * Called on selection changes. This can be used to manage
	 * actions specific to particular selection. Keep this as light weight as
	 * this will be triggered by UI interactions.
	 * 
	 * @param inSelection
	 */
	private void changeSelection(DesignModelSelection inSelection) {		
		
		// Update the actions.
		myDeleteStyleAction.updateEnablement();
	}

	/**
	 * Called whenever the design editor of the selected document changes. This
	 * can be used to hook up and unhook things whenever the editor is changed
	 * and not only when it is destroyed.
	 * 
	 * @param inEditor
	 *            The new design editor
	 */
	public void setDesignEditor(CSSDesignEditor inEditor) {
		// Moves the key listener from the old editor's player control
		// to the new one.
		myNudgeItemsTask.changeEditor(myEditor, inEditor);

		if (myEditor != null) {
			// The old editor must drop this object before the field is overwritten, or it keeps a
			// reference to it.
			myEditor.removeCSSActions(this);
			myEditor.removeListener(this);
		}

		myEditor = inEditor;

		if (myEditor != null) {
			// Sync the checked mode actions from the editor's current mode, because a change made
			// before addListener would not be reported.
			int cursorMode = myEditor.getMode();
			// set the initial cursor states in the action.
			this.cursorModeChanged(cursorMode);
			myEditor.addListener(this);
		}
		
		// Update css model listening.
		IDesignModel theModel = null;
		if( myEditor != null ) {
			myEditor.setCSSActions(this);
			theModel = myEditor.getDesignModel();
		}
		
		// Unhook from the old model before myCSSModel is replaced, or it keeps notifying this
		// listener.
		myModelListener.changeMXMLModel(myCSSModel, theModel);
		myCSSModel = theModel;
		
		myDeleteStyleAction.updateEnablement();
		
		// Update Sample values of the editor.
		if( myEditor != null ) {
			// The style name is passed empty because sampleChanged does not use it.
			sampleChanged(myEditor.getSampleTargetRule(), myEditor.getSampleComponent(),
					""); //$NON-NLS-1$
		}
	}

	/**
	 * Hooks the key listener up to the current editor again.
	 */
	public void reset() {
		// A null old editor skips detaching. The listener is attached only when the player control
		// differs from myFlashWidget, so repeated resets on the same control add it once.
		myNudgeItemsTask.changeEditor(null, myEditor);

	}

	/**
	 * Create a Modify menu in the main menu bar and add style menu items.
	 * @param inMenuManager
	 */
	public void createMenu(IMenuManager inMenuManager) {
		IMenuManager modifyMenu = new MenuManager(
				Messages.getString("CSSActions.DesignMenu")); //$NON-NLS-1$
		// The menu is inserted after the one with id "edit".
		inMenuManager.insertAfter("edit", modifyMenu); //$NON-NLS-1$

		modifyMenu.add(myNewStyleAction);
		modifyMenu.add(myDeleteStyleAction);
		
		modifyMenu.add(new Separator());

		modifyMenu.add(myZoomInAction);
		modifyMenu.add(myZoomOutAction);
		
		addMagnificationMenu(modifyMenu);
		
		modifyMenu.add(new Separator());

		modifyMenu.add(mySetSelectModeAction);
		modifyMenu.add(mySetPanModeAction);
		modifyMenu.add(mySetZoomModeAction);
		
		modifyMenu.add(new Separator());
		
		modifyMenu.add(myToggleContentArea);
		modifyMenu.add(myRefreshAction);

		// Lets other contributions append items after the built-in ones.
		modifyMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		
		modifyMenu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Toggle state and delete enablement are re-read each time the menu opens. This
				// requires myEditor to be set by then.
				myToggleContentArea.setChecked(myEditor.getContentAreaShown());
				myDeleteStyleAction.updateEnablement();
			}
		});
	}

	/**
	 * @param modifyMenu
	 */
	private void addMagnificationMenu(IMenuManager modifyMenu) {
		// Get the magnification menu
		MenuManager magMenuMgr = new MenuManager(
				Messages.getString("ModifyActions.Magnification"), "magnification"); //$NON-NLS-1$ //$NON-NLS-2$
		// Placeholder so the submenu is not empty before it first opens. fillMagnificationMenu
		// removes it.
		magMenuMgr.add(myMagnifyActions);

		// Entries are rebuilt on every opening, because the list and the current percentage come
		// from the editor at that moment.
		magMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillMagnificationMenu(manager);
			}
		});

		modifyMenu.add(magMenuMgr);
	}

	/**
	 * Fills the given menu manager with the individual actions.
	 * 
	 * @param manager
	 */
	protected void fillMagnificationMenu(IMenuManager manager) {
		// get the menu items and magnification state.
		ArrayList<String> magnificationsList = myEditor.getMagnifications();
		int magPercent = myEditor.getMagnificationPercent();

		// Clear the menu.
		manager.removeAll();

		// Example: labels "50" and "100" with magPercent 100 give "50%" and a checked "100%".
		for (int i = 0; i < magnificationsList.size(); i++) {
			String label = magnificationsList.get(i);

			MagnifyAction magAction = new MagnifyAction(label);

			// check and set the selected String
			if (label.equals(Integer.toString(magPercent))) {
				magAction.setChecked(true);
			}

			// Append % value.
			label += "%";//$NON-NLS-1$

			magAction.setText(label);
			magAction.setToolTipText(label);
			manager.add(magAction);
			
			// Entries are enabled only while the sample component name is non-empty.
			if( myEditor.getSampleComponent().length() > 0 ) {
				magAction.setEnabled(true);
			}
			else {
				magAction.setEnabled(false);
			}
		}
	}

	/**
	 * Create the context menu and add style menu items.
	 * @param inMenuManager
	 */
	public void addContextualMenuItems(IMenuManager inMenuManager) {
		inMenuManager.add(new Separator());

		inMenuManager.add(myZoomInAction);
		inMenuManager.add(myZoomOutAction);
		
		addMagnificationMenu(inMenuManager);
		
		inMenuManager.add(new Separator());
		
		inMenuManager.add(myNewStyleAction);
		inMenuManager.add(myDeleteStyleAction);
	}

	/**
	 * Register with the {@link IKeyBindingService} all the design actions. We need
	 * this to do the key bindings and also make them available so that their
	 * command ID are properly mapped by the user via the Preferences/Keys
	 * page.
	 * 
	 * @param service
	 */
	public void registerActions(IKeyBindingService service) {
		// Only these six actions get key bindings. The style, refresh and content-area actions are
		// not registered.
		service.registerAction(myZoomInAction);
		service.registerAction(myZoomOutAction);
		service.registerAction(myDefaultMagnifyAction);
		service.registerAction(mySetPanModeAction);
		service.registerAction(mySetSelectModeAction);
		service.registerAction(mySetZoomModeAction);
	}

	/**
	 * Called by the Design view page when the mode of the mouse changes..
	 * Modes: 0 = select, 1 = pan, 2 = zoom.
	 * @param newMode
	 */
	public void cursorModeChanged(int newMode) {
		// Exactly one action is checked for modes 0 to 2. Any other value unchecks all three.
		mySetSelectModeAction.setChecked(newMode == 0);
		mySetPanModeAction.setChecked(newMode == 1);
		mySetZoomModeAction.setChecked(newMode == 2);
	}
	
	public void sampleChanged(IStyleRule inRule, String inComponentName,
			String inStyleName) {
		// A null or invalid rule, or a null or empty component name, disables all the view
		// actions.
		if( inRule != null && inRule.isValid() 
				&& inComponentName != null && inComponentName.length() > 0 ) {
			// Enable action;
			enableActions(true);
		}
		else {
			// Disable Action
			enableActions(false);
		}
	}
	
	/**
	 * The new and delete style actions are left alone here. Delete enablement comes from
	 * updateEnablement.
	 */
	private void enableActions(boolean bEnable) {
		myZoomInAction.setEnabled(bEnable);
		myZoomOutAction.setEnabled(bEnable);
		mySetPanModeAction.setEnabled(bEnable);
		mySetSelectModeAction.setEnabled(bEnable);
		mySetZoomModeAction.setEnabled(bEnable);
		myRefreshAction.setEnabled(bEnable);
		myDefaultMagnifyAction.setEnabled(bEnable);
		myToggleContentArea.setEnabled(bEnable);
	}

	//
	// Implementation
	//

	/**
	 * Private Implementation class for ZoomIn.
	 */
	private class ZoomInAction extends Action {
		public ZoomInAction() {

			super(Messages.getString("ModifyActions.ZoomIn")); //$NON-NLS-1$
			// The definition id ties the action to its key-binding command.
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.ZoomIn"); // //$NON-NLS-1$
		}

		public void run() {
			myEditor.zoomIn(true);
		}
	}

	/**
	 * Private Implementation class for ZoomOut.
	 */
	private class ZoomOutAction extends Action {
		public ZoomOutAction() {
			super(Messages.getString("ModifyActions.ZoomOut")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.ZoomOut"); // //$NON-NLS-1$
		}

		public void run() {
			// zoomIn(false) zooms out.
			myEditor.zoomIn(false);
		}
	}
	
	/**
	 * Private Implementation for contentAreaAction
	 */
	private class ToggleContentAreaAction extends Action {
		public ToggleContentAreaAction() {
			super(Messages.getString("CSSDesignViewActions.ShowContentArea"));
			// Starts unchecked. The real state is read from the editor when the Modify menu opens.
			setChecked(false);
		}
		
		public void run() {
			myEditor.toggleContentArea();
		}
	}

	/**
	 * Implementation class to show "Magnification"
	 */
	private class MagnifyActions extends Action {
		/**
		 * Carries only the submenu label. Its run is the inherited no-op.
		 */
		public MagnifyActions() {
			super(Messages.getString("ModifyActions.Magnification")); //$NON-NLS-1$
		}
	}

	/**
	 * Implementation class for the magnification value.
	 */
	private class MagnifyAction extends Action {
		public MagnifyAction(String mag) {
			// The id is the prefix plus the bare label, e.g. "100" gives "...Magnify100".
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.Magnify" + mag); //$NON-NLS-1$
			setText(mag);
		}

		public void run() {
			// set the Magnification to the given value.
			String percentStr = getText();

			// Replace the percentage.
			percentStr = percentStr.replaceAll("%", ""); //$NON-NLS-1$ //$NON-NLS-2$
			myEditor.setUIMagnification(percentStr);
		}
	}

	/**
	 * Implementation for the pan mode
	 */
	private class SetPanModeAction extends Action {
		public SetPanModeAction() {
			super(Messages.getString("ModifyActions.PanMode")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.PanMode"); // //$NON-NLS-1$
			// All three mode actions start checked. cursorModeChanged corrects them once an editor
			// is set.
			setChecked(true);
		}

		public void run() {
			// Mode numbers match cursorModeChanged: 0 select, 1 pan, 2 zoom.
			myEditor.setMode(1);
		}
	}

	/**
	 * Implementation for the select mode
	 */
	private class SetSelectModeAction extends Action {
		public SetSelectModeAction() {
			super(Messages.getString("ModifyActions.SelectMode")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.SelectMode"); // //$NON-NLS-1$
			setChecked(true);
		}

		public void run() {
			myEditor.setMode(0);
		}
	}
	
	/**
	 * Implementation for Zoom mode
	 */
	private class SetZoomModeAction extends Action {
		public SetZoomModeAction() {
			super(Messages.getString("ModifyActions.ZoomMode")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.css.editor.design.ZoomMode"); // //$NON-NLS-1$
			setChecked(true);
		}
		
		public void run() {
			myEditor.setMode(2);
		}
	}
	
	/**
	 * Implementation for Refresh
	 */
	private class RefreshAction extends Action {
		public RefreshAction() {
			super(Messages.getString("ModifyActions.Refresh")); //$NON-NLS-1$
		}
		
		public void run() {
			myEditor.refreshSkins();
		}
	}

	/**
	 * Task to process the shortcut keys on the SWF.
	 */
	private class KeyPressTasks {

		/**
		 * Mode restored when space is released. It starts as select (0).
		 */
		public int myOldMode;

		public KeyPressTasks() {
			myOldMode = 0;
		}

		private DVKeyListener myKeyListener = new DVKeyListener();
		

		private class DVKeyListener extends KeyAdapter {
			public void keyPressed(KeyEvent inKeyEvent) {

				// Try to handle the arrow keys. If we did.. then don't go
				// through the mode shortcuts.
				if (!handleArrowKeys(inKeyEvent))
					handleModeChangeKeys(inKeyEvent);

			}

			public void keyReleased(KeyEvent inKeyEvent) {
				// If the press found pan mode already active, myOldMode keeps its earlier value
				// and that mode is restored.
				if (inKeyEvent.character == ' ') {
					// we get here is user released the space key. So now change
					// editor mode to the old remembered mode.
					if (myEditor != null)
						myEditor.setMode(myOldMode);
				}

			}

			/**
			 * Handles the mode change shortcuts: space = pan mode while held,
			 * h = pan mode, v = select mode, z = zoom mode
			 * 
			 * @param inKeyEvent
			 */
			private void handleModeChangeKeys(KeyEvent inKeyEvent) {

				switch (inKeyEvent.character) {
				case ' ':
					// Set the pan mode
					if (mySetPanModeAction != null) {

						// Without an editor the current mode counts as select (0).
						int currMode = 0;

						if (myEditor != null)
							currMode = myEditor.getMode();

						// if not in Pan Mode..
						if (currMode != 1) {
							// remember the old mode so that when we release we
							// can reset to old mode
							myOldMode = currMode;
							mySetPanModeAction.run();
						}
					}
					break;
				case 'h':
					if (mySetPanModeAction != null) {
						mySetPanModeAction.run();
					}
					break;
				case 'v':
					// v = set to select mode
					if (mySetSelectModeAction != null) {
						mySetSelectModeAction.run();
					}
					break;
				case 'z':
					if( mySetZoomModeAction != null ) {
						mySetZoomModeAction.run();
					}
				default:
					break;
				}
			}

			/**
			 * Handle the arrow keys for scrolling.
			 * 
			 * @param inKeyEvent
			 * @return
			 */
			private boolean handleArrowKeys(KeyEvent inKeyEvent) {

				int deltaX = 0;
				int deltaY = 0;

				// Arrow keys have no character, so they are matched on keyCode.
				switch (inKeyEvent.keyCode) {
				case SWT.ARROW_LEFT:
					deltaX = -1;
					break;
				case SWT.ARROW_RIGHT:
					deltaX = 1;
					break;
				case SWT.ARROW_UP:
					deltaY = -1;
					break;
				case SWT.ARROW_DOWN:
					deltaY = 1;
					break;
				default:
					break;
				}

				boolean arrowHandled = false;

				// Shift key handling.
				// If shift is pressed, move 10 steps
				int dx, dy;
				dx = (deltaX != 0) ? deltaX : 0;
				dy = (deltaY != 0) ? deltaY : 0;
				// Any arrow key is consumed, even outside pan mode, which also skips the mode
				// shortcuts. Only pan mode scrolls. Shift+Left gives deltaX -10.
				if (dx != 0 || dy != 0) {
					if ((inKeyEvent.stateMask & SWT.SHIFT) != 0) {
						deltaX *= 10;
						deltaY *= 10;
					}

					// scroll the view in pan mode
					if (myEditor.getMode() == 1) {
						scroll(deltaX, deltaY);
					}
					// Set the event to be arrowHandled.
					inKeyEvent.doit = false;
					arrowHandled = true;
				}

				return arrowHandled;
			}
			
			/**
			 * Scroll the design area.
			 * @param inDeltaX
			 * @param inDeltaY
			 */
			private void scroll(int inDeltaX, int inDeltaY) {
				myEditor.scroll(inDeltaX, inDeltaY); 
			}

		}

		/**
		 * Change the hooks from the Flash Key Listening.
		 * 
		 * @param inOldEditor
		 * @param inNewEditor
		 */
		public void changeEditor(CSSDesignEditor inOldEditor, CSSDesignEditor inNewEditor) {

			// detach the Flash key listener.
			if (inOldEditor != null) {
				CSSDesignPart dv = inOldEditor.getCSSDesignPart();
				if(dv != null)
				{
					Control dvControl = dv.getPlayerControl();
					// Detach only from the control the listener was attached to. Otherwise
					// myFlashWidget is kept.
					if (dvControl == myFlashWidget) {
						myFlashWidget = null;
						// remove self keylistners from the Flash widget so that
						// we don't
						// end getting the key events forever.
						if (dvControl != null && !dvControl.isDisposed()) {
							dvControl.removeKeyListener(myKeyListener);
						}
					}
				}
			}

			if (inNewEditor != null) {
				CSSDesignPart dv = inNewEditor.getCSSDesignPart();
				if(dv != null)
				{
					Control dvControl = dv.getPlayerControl();
					// Skipped when the same control is already hooked, so the listener is never
					// added twice.
					if (dvControl != myFlashWidget) {
						// attach the Flash key listener.
						dvControl.addKeyListener(myKeyListener);
						myFlashWidget = dvControl;
					}
				}
			}
		}
	}

	/**
	 * Listens to the CSS model selection to keep the actions enablement up to date.
	 */
	private class CSSModelListener implements ISelectionChangedListener, IDesignModelListener {
		/**
		 * Method from ISelectionChangedListener interface. Get notification of
		 * selection changes in the view and act accordingly.
		 * 
		 * @param inEvent
		 */
		public void selectionChanged(SelectionChangedEvent inEvent) {
			ISelection theSelection = inEvent.getSelection();
			// Selections of any other type are passed on as null.
			changeSelection(theSelection instanceof DesignModelSelection ? (DesignModelSelection) theSelection : null);
		}
		
		/**
		 * Change the mxml model so we can track only the selection for keeping the 
		 * actions enablement proper.
		 * @param inOldModel
		 * @param inNewModel
		 */
		public void changeMXMLModel(IDesignModel inOldModel, IDesignModel inNewModel)
		{
			if(inOldModel != null ) {
				// Unregister from the old model before registering with the new one, so passing
				// the same model for both leaves it registered.
				inOldModel.getSelectionProvider().removeSelectionChangedListener(this);
				inOldModel.removeModelListener(this);
			}
			if(inNewModel != null) {
				inNewModel.addModelListener(this);
				inNewModel.getSelectionProvider().addSelectionChangedListener(this);
			}
		}
		
		@Override
		public void modelAboutToBeChanged(DesignModelEvent inEvent) {
		}
		
		@Override
		public void modelChanged(DesignModelEvent inDesignModelEvent) {
		}
	}
}
