/*
 * Builds the design view's Modify menu, context-menu entries, key-bound actions and keyboard
 * handling for aligning, resizing, zooming, nudging and switching cursor modes. setDesignEditor
 * attaches this object to an editor: KeyPressTasks hooks a key listener onto the editor's player
 * widget, and MXMLModelListener subscribes to the model and its selection provider. Each selection
 * or model change goes through changeSelection, which folds the selected items into a bit-mask
 * state that enables actions and decides which context items appear. The action classes share
 * myEditor, myMXMLModel and mySelection and wrap their edits in begin/endEditBatch. Their run
 * methods dereference these without null checks, so an editor with a model must be set first, and
 * dispose detaches both listeners.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designview.FloatRectangle;
import com.adobe.flexbuilder.editors.common.editor.ICursorModeChangeListener;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.progress.UIJob;

/**
 * Design edit operations like alignment, magnification, etc.
 */
public class ModifyActions implements ICursorModeChangeListener
	{
	// The editor which this class is attached to.
	private MXMLDesignEditor myEditor = null;
	/**
	 * Player widget that currently carries the key listener; KeyPressTasks.changeEditor compares
	 * against it so the listener is added once per widget and removed only from the widget it was
	 * added to.
	 */
	private Control myFlashWidget;
	/**
	 * Model of the current editor, or null when there is no editor or its model could not be read;
	 * the edit actions batch their changes through it.
	 */
	private IMXMLModel myMXMLModel = null;
	/**
	 * Single listener instance that is moved between models, so removal in changeMXMLModel finds
	 * the same object that was added.
	 */
	private MXMLModelListener myModelListener;
	/**
	 * Kept only while the selection state has the valid bit; action run methods and nudging read
	 * it directly, which is safe to rely on only while those actions are enabled.
	 */
	private DesignModelSelection mySelection = null;
	/**
	 * Bit mask built from the state_ flags below, last computed by changeSelection; the context
	 * menu and arrow-key handling test its bits.
	 */
	private int mySelectionState;

	// User preferences
	private boolean myBordersShowing;
	
	// Menu actions.
	private IAction myAlignLeftAction;
	private IAction myAlignRightAction;
	private IAction myAlignTopAction;
	private IAction myAlignBottomAction;
	private IAction myAlignVerticalCentersAction;
	private IAction myAlignHorizontalCentersAction;
	private IAction myAlignBaselinesAction;
	private IAction myMakeSameWidthAction;
	private IAction myZoomInAction;
	private IAction myZoomOutAction;
	private IAction myMagnifyActions;
	private IAction myZoomFitWindowAction;
	
	private IAction mySetPanModeAction;
	private IAction mySetSelectModeAction;
	private IAction mySetZoomModeAction;
	
	private IAction myMakeSameHeightAction;
	private IAction myShowObjectsBordersAction;
	private IAction myExpandContainersAction;
	private IAction myRefreshAction;
	
	private IAction myToggleSnappingAction;
	private ToggleConstraintsAction myToggleConstraintsAction;
	private IAction myDefaultMagnifyAction;

	private IAction myEditStyleAction;
	
	/**
	 * Owns the key listener on the design view widget and the mode remembered while the space bar
	 * temporarily selects pan mode.
	 */
	private KeyPressTasks myNudgeItemsTask;

	// Selection states.
	private static final int state_None            =  0; // None active.
	/**
	 * The flags are single bits so they can be combined with | and intersected with & across a
	 * multi-item selection; None (0) means no usable selection.
	 */
	private static final int state_ValidSelection  = (1 << 0); // At least one component selected.
	private static final int state_MultiSelection  = (1 << 1); // More than one component selected.
	private static final int state_Resizable       = (1 << 2); // All selected can resize.
	/**
	 * With the values 1, 2, 4 and 8, a selection that is valid, multiple, resizable and movable
	 * has the state 15.
	 */
	private static final int state_Moveable        = (1 << 3); // ALl selected can move.

	/**
	 * Used as the suffix of the action definition id of the default magnification action, so a key
	 * binding can reach the 100 percent zoom.
	 */
	private static final String DEFAULT_MAGNIFICATION = "100";

	/**
	 * Preference key for the object-borders toggle, read in the constructor and written back each
	 * time the toggle runs.
	 */
	private static String PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS = "PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS";

	/**
	 * Constructor.
	 */
	public ModifyActions()
		{
		// getDefaultBoolean returns false when no default has been registered, so this gives the
		// borders preference a default of true before the stored value is read on the next line.
		if (!MXMLPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS)) 
			MXMLPlugin.getDefault().getPluginPreferences().setDefault(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS, true);
		// Read before the actions are built, because ShowObjectBordersAction's constructor uses
		// this value for its initial check mark.
		myBordersShowing = MXMLPlugin.getDefault().getPluginPreferences().getBoolean(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS);

		myAlignLeftAction = new AlignLeftAction();
		myAlignRightAction = new AlignRightAction();
		myAlignTopAction = new AlignTopAction();
		myAlignBottomAction = new AlignBottomAction();
		myAlignVerticalCentersAction = new AlignVerticalCentersAction();
		myAlignHorizontalCentersAction = new AlignHorizontalCentersAction();
		myAlignBaselinesAction = new AlignBaselinesAction();
		myMakeSameWidthAction = new MakeSameWidthAction();
		myMakeSameHeightAction = new MakeSameHeightAction();
		myZoomOutAction = new ZoomOutAction();
		myZoomInAction = new ZoomInAction();
		myMagnifyActions = new MagnifyActions();
		myZoomFitWindowAction = new ZoomFitWindowAction();
		
		mySetPanModeAction = new SetPanModeAction();
		mySetSelectModeAction = new SetSelectModeAction();
		mySetZoomModeAction = new SetZoomModeAction();
		
		myDefaultMagnifyAction = new MagnifyAction(DEFAULT_MAGNIFICATION);
		myEditStyleAction = new EditStyleAction();
		
		myShowObjectsBordersAction = new ShowObjectBordersAction();
		myExpandContainersAction = new ExpandContainersAction();
		myRefreshAction = new RefreshAction(); 
		
		myToggleSnappingAction = new ToggleSnappingAction();
		myToggleConstraintsAction = new ToggleConstraintsAction();

		// Built before the model listener and before disableAllItems; every action must already
		// exist because the enable helpers call setEnabled on them.
		myNudgeItemsTask = new KeyPressTasks();
		
		myModelListener = new MXMLModelListener();
		// Starts with alignment, resize and design items disabled until setDesignEditor supplies
		// an editor and a selection.
		disableAllItems();
		}
	
	/**
	 * Exposes the expand-containers toggle so other code can place it, for example on a toolbar.
	 */
	public IAction getExpandContainersAction ()
		{
		return myExpandContainersAction;
		}
	
	/**
	 * Method dispose.
	 */
	public void dispose()
		{
		// Passing null as the new editor only detaches the key listener from the current editor's
		// widget; nothing is attached.
		myNudgeItemsTask.changeEditor(myEditor, null);
		// Unsubscribes from the current model's selection provider and model events; myEditor and
		// myMXMLModel themselves are left as they are.
		myModelListener.changeMXMLModel(myMXMLModel, null);
		if (myEditor != null)
			{
			myEditor.removeListener(this);
			}
		}

	
	/**
	 * Method setDesignEditor.
	 * 
	 * @param inEditor
	 */
	public void setDesignEditor(MXMLDesignEditor inEditor)
		{
		// The key listener moves first, using the old editor still held in myEditor to find the
		// widget to detach from.
		myNudgeItemsTask.changeEditor(myEditor, inEditor);
		myToggleConstraintsAction.changeEditor(inEditor);
		
		// Clears the back-reference held by the previous editor before switching, so that editor
		// no longer points at this object.
		if ( myEditor != null )
			myEditor.setModifyActions(null);
		
		myEditor = inEditor;
		
		if ( myEditor != null )
			{
			int cursorMode = myEditor.getMode();
			// Syncs the three mode check marks to the new editor's current mode before listening
			// for later changes.
			cursorModeChanged(cursorMode);
			myEditor.addListener(this);
			}

		IMXMLModel theModel = null;
		if ( myEditor != null )
			{
			// If the model can't be read, the exception is logged, theModel stays null and the
			// branch below disables every item, so the editor is still attached but no model
			// actions work.
			try
				{
				theModel = myEditor.getMXMLEditor().getModel();
				// Design items are enabled only when the model was obtained; the back-reference to
				// this object is also set only on that path.
				enableDesignItems(true);
				myEditor.setModifyActions(this);
				}
			catch (Exception inException)
				{
				MXMLPlugin.log("Could not get MXML model for editor", inException);
				}
			}

		// Moves the model listener from the old model to the new one before myMXMLModel is
		// overwritten, since the old reference is needed to unsubscribe.
		myModelListener.changeMXMLModel(myMXMLModel, theModel);
		myMXMLModel = theModel;

		if ( myMXMLModel == null )
			{
			disableAllItems();
			changeSelection(null);
			}
		else
			{
			// Starts from the model's current selection so the enabled state is right before the
			// first selection event arrives; the cast assumes the provider returns a
			// DesignModelSelection.
			changeSelection((DesignModelSelection) myMXMLModel.getSelectionProvider().getSelection());
			myEditor.showContainerBorders(myBordersShowing);
			}
		}

	/**
	 * Reapplies the current editor's state without changing editors: the key listener is attached
	 * again only if the editor's widget differs from the one tracked, constraints are refreshed
	 * from the SDK and preference, and the border setting is pushed again.
	 */
	public void reset()
		{
		myNudgeItemsTask.changeEditor(null, myEditor);
		myToggleConstraintsAction.changeEditor(myEditor);
		if (myEditor != null)
			{
			myEditor.showContainerBorders(myBordersShowing);
			}
		}
	
	/**
	 * Method createMenu.
	 * 
	 * @param inMenuManager
	 */
	public void createMenu(IMenuManager inMenuManager)
		{
		// Builds a new submenu on each call and places it after the item with id "edit" in the
		// given manager.
		IMenuManager modifyMenu = new MenuManager(Messages.getString("ModifyActions.MenuTitle"));
		inMenuManager.insertAfter("edit", modifyMenu);
		
		modifyMenu.add(myAlignLeftAction);
		modifyMenu.add(myAlignVerticalCentersAction);
		modifyMenu.add(myAlignRightAction);
		modifyMenu.add(new Separator());
		
		modifyMenu.add(myAlignTopAction);
		modifyMenu.add(myAlignHorizontalCentersAction);
		modifyMenu.add(myAlignBottomAction);
		modifyMenu.add(myAlignBaselinesAction);
		modifyMenu.add(new Separator());
		
		modifyMenu.add(myMakeSameWidthAction);
		modifyMenu.add(myMakeSameHeightAction);
		modifyMenu.add(new Separator());
		
		modifyMenu.add(myZoomInAction);
		modifyMenu.add(myZoomOutAction);

		// Magnification entries live in their own submenu whose items are rebuilt each time it
		// opens.
		addMagnificationMenu(modifyMenu);

		modifyMenu.add(new Separator());
		
		modifyMenu.add(myShowObjectsBordersAction);
		modifyMenu.add(myExpandContainersAction);
		modifyMenu.add(myToggleSnappingAction);
		modifyMenu.add(myRefreshAction);
		// Leaves a standard additions slot at the end of the menu so other contributions can be
		// placed there.
		modifyMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}


	/**
	 * Adds a placeholder action so the submenu has content before it is first shown; the menu
	 * listener replaces it with the real list.
	 */
	private void addMagnificationMenu(IMenuManager modifyMenu) 
	{
		MenuManager magMenuMgr = new MenuManager(Messages.getString("ModifyActions.Magnification"), "magnification");
		magMenuMgr.add(myMagnifyActions);
			
		magMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager)
				{
				fillMagnificationMenu(manager);
				}
		});
		modifyMenu.add(magMenuMgr);
	}	
	
	/**
	 * Clears the submenu and adds one MagnifyAction per magnification the editor offers, then the
	 * fit-window item. For example, with the list 50, 100, 200 and a current zoom of 100, the
	 * "100%" item is checked and fit-window is not; with a current zoom of 137 nothing matches, so
	 * fit-window is checked.
	 */
	protected void fillMagnificationMenu(IMenuManager manager) 
	{
		ArrayList magnificationsList = myEditor.getMagnifications();
		String label;
		int magPercent = myEditor.getMagnificationPercent();

		manager.removeAll(); 
		boolean bFound = false;
		for (int i = 0; i < magnificationsList.size(); i++) 
			{
			label = (String) magnificationsList.get(i);  
			MagnifyAction magAction = new MagnifyAction(label);

			// The list holds bare numbers, so the match is done before the "%" suffix is appended
			// to the label.
			if (label.equals(Integer.toString(magPercent))) 
				{
				magAction.setChecked(true);
				bFound= true;
				}
			label += "%";
			magAction.setText(label);
			magAction.setToolTipText(label);
			manager.add(magAction);
			}
		if (bFound)
			myZoomFitWindowAction.setChecked(false);
		else
			myZoomFitWindowAction.setChecked(true);
		manager.add(myZoomFitWindowAction);
	}

	/**
	 * Method addContextualMenuItems.
	 * 
	 * @param inMenuManager
	 */
	public void addContextualMenuItems(IMenuManager inMenuManager)
		{
		// Alignment entries appear only for several movable items and resize entries only for
		// several resizable ones, matching the rule changeSelection uses to enable them; zoom and
		// style entries are always added.
		if ( (mySelectionState & state_MultiSelection ) != 0 )
			{
			if ( (mySelectionState & state_Moveable ) != 0 )
				{
				inMenuManager.add(new Separator());
				inMenuManager.add(myAlignLeftAction);
				inMenuManager.add(myAlignVerticalCentersAction);
				inMenuManager.add(myAlignRightAction);
				inMenuManager.add(new Separator());
				
				inMenuManager.add(myAlignTopAction);
				inMenuManager.add(myAlignHorizontalCentersAction);
				inMenuManager.add(myAlignBottomAction);
				inMenuManager.add(myAlignBaselinesAction);
				}
			
			if ( (mySelectionState & state_Resizable ) != 0 )
				{
				inMenuManager.add(new Separator());
				inMenuManager.add(myMakeSameWidthAction);
				inMenuManager.add(myMakeSameHeightAction);
				}
			}
		inMenuManager.add(new Separator());
		inMenuManager.add(myZoomInAction);
		inMenuManager.add(myZoomOutAction);
		addMagnificationMenu(inMenuManager);
		inMenuManager.add(new Separator());
		inMenuManager.add(myEditStyleAction);
		}

	/**
	 *  Notification that the SDK Changed.
	 */
	public void sdkChanged()
		{
		// Only the constraints toggle depends on the SDK; with no editor attached the notification
		// is ignored.
		if (null != myEditor)
			{
			IFlexSDK sdk = myEditor.getFlexSDK();
			myToggleConstraintsAction.sdkChanged(sdk);
			}
		}

	/**
	 * Method disableAllItems.
	 */
	private void disableAllItems()
		{
		enableAlignmentItems(false);
		enableResizeItems(false);
		enableDesignItems(false);
		}

	/**
	 * Method enableAlignmentItems.
	 * 
	 * @param inEnable
	 */
	private void enableAlignmentItems(boolean inEnable)
		{
		myAlignLeftAction.setEnabled(inEnable);
		myAlignRightAction.setEnabled(inEnable);
		myAlignTopAction.setEnabled(inEnable);
		myAlignBottomAction.setEnabled(inEnable);
		myAlignVerticalCentersAction.setEnabled(inEnable);
		myAlignHorizontalCentersAction.setEnabled(inEnable);
		myAlignBaselinesAction.setEnabled(inEnable);
		}

	/**
	 * Method enableResizeItems.
	 * 
	 * @param inEnable
	 */
	private void enableResizeItems(boolean inEnable)
		{
		myMakeSameWidthAction.setEnabled(inEnable);
		myMakeSameHeightAction.setEnabled(inEnable);
		}

	/**
	 * Method enableDesignItems.
	 * 
	 * @param inEnable
	 */
	private void enableDesignItems(boolean inEnable)
		{
		myShowObjectsBordersAction.setEnabled(inEnable);
		myToggleConstraintsAction.setEnabled(inEnable);
		}

	/**
	 * Method changeSelection.
	 * 
	 * @param inSelection
	 */
	private void changeSelection(DesignModelSelection inSelection)
		{		
		// A null selection is passed on as a null array, which determineSelectionState turns into
		// state_None, disabling alignment and resize.
		int state = determineSelectionState(inSelection == null ? null : inSelection.toArray());
		
		// Alignment needs at least two items that can all move, and resizing needs at least two
		// that can all resize; a single item never enables either.
		enableAlignmentItems((state & state_MultiSelection) != 0 && (state & state_Moveable) != 0);
		enableResizeItems((state & state_MultiSelection) != 0 && (state & state_Resizable) != 0);
		// Runs the overridden isEnabled, which asks the editor whether the selection has a style
		// rule, and stores that answer in the action through setEnabled.
		myEditStyleAction.setEnabled(myEditStyleAction.isEnabled());
		
		mySelectionState = state;
		// Invalid selections are dropped so the actions never work on a selection whose state
		// lacks the valid bit.
		mySelection = (state & state_ValidSelection) != 0 ? inSelection : null;
		}
	

	/**
	 * Method determineSelectionState.
	 * 
	 * @param inSelectedItems
	 * 
	 * @return int
	 */
	private int determineSelectionState(Object[] inSelectedItems)
		{
		int selectionState = state_None;
		if (inSelectedItems != null)
			{
			for (int i = 0; i < inSelectedItems.length; i++)
				{
				// The cast assumes the selection holds only model items; any other object would
				// throw a ClassCastException here.
				IMXMLItem curItem = (IMXMLItem) inSelectedItems[i];
				int itemState = determineItemState(curItem);
				if (itemState == state_None)
					{
					selectionState = state_None;
					break;
					}

				if (i == 0)
					{
					selectionState = itemState;
					}
				else
					{
					selectionState &= itemState;
					selectionState |= state_MultiSelection;
					}
				}
			}
		return selectionState;
		}

	/**
	 * Method determineItemState.
	 * 
	 * @param inItem
	 * 
	 * @return int
	 */
	private int determineItemState(IMXMLItem inItem)
		{
		int itemState = state_None;
		if (inItem != null && inItem.isValid() &&
			inItem instanceof IComponentInstance &&
			((IComponentInstance) inItem).isVisual())
			{
			itemState |= state_ValidSelection;

			itemState |= state_Resizable;

			if (isItemMovable(inItem))
				itemState |= state_Moveable;
			}
		return itemState;
		}

	/**
	 * Method isItemMovable.
	 * 
	 * @param inItem
	 * 
	 * @return boolean
	 */
	private boolean isItemMovable(IMXMLItem inItem)
		{
		boolean isMovable = false;
		// A parent that is not a component instance, such as the document root or null, leaves the
		// item not movable.
		IMXMLItem container = inItem.getParent();

	    if (container instanceof IComponentInstance && inItem instanceof IComponentInstance)
			{
			isMovable = MXMLDesignEditor.usesAbsolutePositioning(myEditor,
				(IComponentInstance) container,	(IComponentInstance) inItem);
			}

		return isMovable;
		}

	/**
	 * Method determineGlobalBounds.
	 * 
	 * @param inComponents
	 * 
	 * @return FloatRectangle[]
	 */
	private FloatRectangle[] determineGlobalBounds(Object[] inComponents)
		{
		FloatRectangle[] globalBounds = new FloatRectangle[inComponents.length];
		for (int i = 0; i < inComponents.length; i++)
			{
			IComponentInstance component = (IComponentInstance) inComponents[i];
			FloatRectangle bounds = myEditor.getItemGlobalBounds(component);
			globalBounds[i] = bounds;
			}
		return globalBounds;
		}

	/**
	 * Method haveSameParent.
	 * 
	 * @param inComponents
	 * 
	 * @return boolean
	 */
	private boolean haveSameParent(Object[] inComponents)
		{
		boolean sameParents = true;
		IMXMLItem firstParent = ((IComponentInstance) inComponents[0]).getParent();
		for (int i=1; i<inComponents.length; i++)
			{
			IComponentInstance component = (IComponentInstance) inComponents[i];
			if (component.getParent() != firstParent)
				{
				sameParents = false;
				break;
				}
			}

		return sameParents;
		}

	/**
	 * Method makeComponentsSameSize.
	 * 
	 * @param inComponents
	 * @param inWidth
	 * @param inHeight
	 */
	private void makeComponentsSameSize(Object[] inComponents, float inWidth,
		float inHeight)
		{
		for (int i = 0; i < inComponents.length; i++)
			{
			IComponentInstance component = (IComponentInstance) inComponents[i];
			myEditor.changeComponentSize(component, inWidth, inHeight);
			}
		}

	/**
	 * Method makeComponentsSamePercentWidth.
	 * 
	 * @param inComponents
	 * @param inWidth
	 * @param inPercentWidth
	 */
	private void makeComponentsSamePercentWidth(Object[] inComponents,
		float inWidth, float inPercentWidth)
		{
		for (int i = 0; i < inComponents.length; i++)
			{
			IComponentInstance component = (IComponentInstance) inComponents[i];
			myEditor.changeComponentPercentWidth(component, inWidth, inPercentWidth);
			}
		}

	/**
	 * Method makeComponentsSamePercentHeight.
	 * 
	 * @param inComponents
	 * @param inHeight
	 * @param inPercentHeight
	 */
	private void makeComponentsSamePercentHeight(Object[] inComponents,
		float inHeight, float inPercentHeight)
		{
		for (int i = 0; i < inComponents.length; i++)
			{
			IComponentInstance component = (IComponentInstance) inComponents[i];
			myEditor.changeComponentPercentHeight(component, inHeight, inPercentHeight);
			}
		}

	/**
	 * Platform.getOS returns "macosx" on macOS, where the Command key takes the place of Ctrl in
	 * the accelerators built below.
	 */
	private static int getCommandKey()
		{
		String osName = Platform.getOS();
		return osName.equals("macosx") ? SWT.COMMAND : SWT.CTRL;
		}
	
	/**
	 * Method registerActions.
	 * 
	 * @param inKeyBindingService
	 */
	public void registerActions(IKeyBindingService inKeyBindingService)
		{
		inKeyBindingService.registerAction(myAlignLeftAction);
		inKeyBindingService.registerAction(myAlignRightAction);
		inKeyBindingService.registerAction(myAlignTopAction);
		inKeyBindingService.registerAction(myAlignBottomAction);
		inKeyBindingService.registerAction(myAlignVerticalCentersAction);
		inKeyBindingService.registerAction(myAlignHorizontalCentersAction);
		inKeyBindingService.registerAction(myAlignBaselinesAction);
		inKeyBindingService.registerAction(myMakeSameWidthAction);
		inKeyBindingService.registerAction(myMakeSameHeightAction);
		inKeyBindingService.registerAction(myZoomInAction);
		inKeyBindingService.registerAction(myZoomOutAction);
		inKeyBindingService.registerAction(myDefaultMagnifyAction);
		inKeyBindingService.registerAction(mySetPanModeAction);
		inKeyBindingService.registerAction(mySetSelectModeAction);
		inKeyBindingService.registerAction(mySetZoomModeAction);
		inKeyBindingService.registerAction(myZoomFitWindowAction);
		inKeyBindingService.registerAction(myExpandContainersAction);
		}
	
	
	
	/**
	 * Called by the editor when its cursor mode changes and once from setDesignEditor, so exactly
	 * one mode check mark follows the editor's mode.
	 */
	public void cursorModeChanged(int newMode) 
	{
		// Modes: 0 = select, 1 = pan, 2 = zoom.
		mySetSelectModeAction.setChecked(newMode == 0);
		mySetPanModeAction.setChecked(newMode == 1);
		mySetZoomModeAction.setChecked(newMode == 2);
	}
	
	private class AlignLeftAction extends Action
		{
		public AlignLeftAction()
			{
			super(Messages.getString("ModifyActions.AlignLeft"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignLeft");
			}

		public void run()
			{
			// The first selected item is the anchor; every item is shifted by the difference
			// between its global left edge and the anchor's.
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			float alignToLeft = globalBounds[0].x;
			// The batch groups all moves into one model change, and the finally block closes it
			// even if parsing a property or moving an item throws.
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];
					String x = myEditor.getItemProperty(component, "x");
					float localLeft = Float.parseFloat(x);
					// Converts a global shift into the item's local x. Example: anchor global x
					// 40, item global x 100, local x 10 gives 10 + 40 - 100 = -50, placing the
					// item's left edge at global 40.
					myEditor.changeComponentXLocation(component, localLeft + alignToLeft - globalBounds[i].x);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignRightAction extends Action
		{
		public AlignRightAction()
			{
			super(Messages.getString("ModifyActions.AlignRight"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignRight");
			}

		public void run()
			{
			Object[]         items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			// Right edges match when each item's global left becomes the anchor's right edge minus
			// its own width.
			float alignToRight = globalBounds[0].x + globalBounds[0].width;
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];

					String     x     = myEditor.getItemProperty(component, "x");
					float localLeft = Float.parseFloat(x);
					float newXGlobal = alignToRight - globalBounds[i].width;
					// Example: anchor global x 40 with width 100 gives 140; an item 30 wide at
					// global x 200 and local x 20 gets global 110 and local 20 + 110 - 200 = -70.
					float newXLocal = localLeft + newXGlobal - globalBounds[i].x;
					myEditor.changeComponentXLocation(component, newXLocal);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignTopAction extends Action
		{
		public AlignTopAction()
			{
			super(Messages.getString("ModifyActions.AlignTop"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignTop");
			}

		public void run()
			{
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			float alignToTop = globalBounds[0].y;
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];
					String y = myEditor.getItemProperty(component, "y");
					float localTop = Float.parseFloat(y);
					// Same conversion as align left on the y axis; the anchor keeps its place
					// because its own offset is zero.
					myEditor.changeComponentYLocation(component, localTop + alignToTop - globalBounds[i].y);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignBottomAction extends Action
		{
		public AlignBottomAction()
			{
			super(Messages.getString("ModifyActions.AlignBottom"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignBottom");
			}

		public void run()
			{
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			float alignToBottom = globalBounds[0].y + globalBounds[0].height;
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];

					String y        = myEditor.getItemProperty(component, "y");
					float localTop = Float.parseFloat(y);
					// An item 20 high aligned to an anchor bottom at 150 gets global top 130, then
					// local top is shifted by 130 minus its current global top.
					float newYGlobal = alignToBottom - globalBounds[i].height;
					float newYLocal = localTop + newYGlobal - globalBounds[i].y;
					myEditor.changeComponentYLocation(component, newYLocal);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignVerticalCentersAction extends Action
		{
		public AlignVerticalCentersAction()
			{
			super(Messages.getString("ModifyActions.AlignVerticalCenters"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignVerticalCenters");
			}

		public void run()
			{
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			// The anchor's horizontal midpoint; each item's new left is this midpoint minus half
			// its own width. Example: anchor x 40, width 100 gives 90, so an item 30 wide gets
			// global left 75.
			float xVertCenter = globalBounds[0].x + (globalBounds[0].width / 2.0f);
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];

					String x = myEditor.getItemProperty(component, "x");
					float localLeft = Float.parseFloat(x);
					float newXGlobal = xVertCenter - (globalBounds[i].width / 2.0f);
					float newXLocal = localLeft + newXGlobal - globalBounds[i].x;
					myEditor.changeComponentXLocation(component, newXLocal);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignHorizontalCentersAction extends Action
		{
		public AlignHorizontalCentersAction()
			{
			super(Messages.getString("ModifyActions.AlignHorizontalCenters"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignHorizontalCenters");
			}

		public void run()
			{
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			float yHorizCenter = globalBounds[0].y + (globalBounds[0].height / 2.0f);
			// Use the first one as we move the rest.
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];

					String y = myEditor.getItemProperty(component, "y");
					float localTop = Float.parseFloat(y);
					// Same as the vertical-centers case on the y axis, using half of each item's
					// height.
					float newYGlobal = yHorizCenter - (globalBounds[i].height / 2.0f);
					float newYLocal = localTop + newYGlobal - globalBounds[i].y;
					myEditor.changeComponentYLocation(component, newYLocal);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class AlignBaselinesAction extends Action
		{
		public AlignBaselinesAction()
			{
			super(Messages.getString("ModifyActions.AlignBaselines"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignBaselines");
			}

		public void run()
			{
			Object[]         items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			// All baselines and local tops are read before the batch starts, so a parse failure on
			// y stops the action before any item moves.
			float[] baselines   = new float[items.length];
			float[] localTops    = new float[items.length];
			for (int i = 0; i < items.length; i++)
				{
				IComponentInstance component = (IComponentInstance) items[i];

				String baselineStr = myEditor.getItemProperty(component, "baselinePosition");
				try
					{
					// If the baseline property doesn't parse, the item's height is used instead,
					// so its bottom edge stands in for the baseline.
					baselines[i] = Float.parseFloat(baselineStr);
					}
				catch (NumberFormatException inException)
					{
					String heightStr = myEditor.getItemProperty(component, "height");
					baselines[i] = Float.parseFloat(heightStr);
					}

				String y = myEditor.getItemProperty(component, "y");
				localTops[i] = Float.parseFloat(y);
				}

			// The anchor's baseline in global coordinates. Example: anchor global y 50 with
			// baseline 12 gives 62; an item with baseline 20, global y 100 and local y 30 gets
			// global top 42 and local top 42 - 100 + 30 = -28.
			float alignToBase = globalBounds[0].y + baselines[0];
			myMXMLModel.beginEditBatch();
			try
				{
				for (int i = 0; i < items.length; i++)
					{
					IComponentInstance component = (IComponentInstance) items[i];

					float newYGlobal = alignToBase - baselines[i];
					float newYLocal = newYGlobal - globalBounds[i].y + localTops[i];
					myEditor.changeComponentYLocation(component, newYLocal);
					}
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class MakeSameWidthAction extends Action
		{
		public MakeSameWidthAction()
			{
			super(Messages.getString("ModifyActions.MakeSameWidth"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.MakeSameWidth");
			}

		public void run()
			{
			Object[] 		items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			// The first item's pixel width is the template; -1 marks that no usable percent width
			// was found.
			float samePixelWidth   = globalBounds[0].width;
			float samePercentWidth = -1;

			//  Get width of first as template:
			if (haveSameParent(items))
				{
				String percentWidth = myEditor.getItemProperty((IComponentInstance)items[0], "percentWidth");
				
				try
					{
					if (!percentWidth.equals("NaN"))
						{
						samePercentWidth = Float.parseFloat(percentWidth);
						if (samePercentWidth < 0 || samePercentWidth > 100)
							samePercentWidth = -1;
						}
					}
				catch (NumberFormatException inException)
					{}
				}
			myMXMLModel.beginEditBatch();

			try
				{
				// With a percent width of 50 from the first item, every item gets 50 percent along
				// with the pixel width; otherwise they get the pixel width and -1 for the height
				// argument.
				if (samePercentWidth < 0)
					makeComponentsSameSize(items, samePixelWidth, -1);
				else
					makeComponentsSamePercentWidth(items, samePixelWidth, samePercentWidth);
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class EditStyleAction extends Action
		{
		public EditStyleAction()
			{
			super(Messages.getString("ModifyActions.EditStyle"));
			}

		public void run()
			{
			myEditor.editStyle();
			}
		
		/**
		 * Computed on each call from the editor rather than from stored state, and false while no
		 * editor is attached.
		 */
		public boolean isEnabled ()
			{
			boolean result = false;
			if (myEditor != null)
				{
				result = myEditor.hasStyleRuleForSelection();
				}
			return result;
			}
		}

		private class ZoomInAction extends Action
		{
			public ZoomInAction()
			{
				super(Messages.getString("ModifyActions.ZoomIn"));
				this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.ZoomIn");
			}

			public void run()
			{
				
				// Zoom in and zoom out share one editor call; the boolean picks the direction.
				myEditor.zoomIn(true);
		  }
	}

	private class ZoomOutAction extends Action
		{
		public ZoomOutAction()
			{
			super(Messages.getString("ModifyActions.ZoomOut"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.ZoomOut");
			}

		public void run()
			{
				myEditor.zoomIn(false);
		}
	}

	private class ZoomFitWindowAction extends Action
	{
		public ZoomFitWindowAction() {
			super(Messages.getString("ModifyActions.ZoomFitWindow"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.ZoomFitWindow");
		}

		public void run() {
			myEditor.zoomFitWindow();
		}
	}

	/**
	 * Placeholder item for the magnification submenu; it does nothing when run and is removed the
	 * first time the submenu fills.
	 */
	private class MagnifyActions extends Action {
		public MagnifyActions() {
			super(Messages.getString("ModifyActions.Magnification")); 
		}
	}
	
	private class MagnifyAction extends Action
	{

		/**
		 * The text holds the bare percent at first; fillMagnificationMenu later appends "%", so
		 * run strips it before passing the value to the editor.
		 */
		public MagnifyAction(String percent) {
			// The id embeds the percent, so "100" yields an id ending in Magnify100, which is what
			// the registered default magnify action uses.
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.Magnify" + percent); 
			this.setText(percent);
		}

		public void run() {
			String percentStr = this.getText();
			percentStr = percentStr.replaceAll("%", "");
			myEditor.setMagnification(percentStr);
		}
	}

	private class SetPanModeAction extends Action
	{
		public SetPanModeAction()
		{
			super(Messages.getString("ModifyActions.PanMode"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.PanMode");
			// All three mode actions start checked; cursorModeChanged corrects them once an editor
			// is set.
			this.setChecked(true);
		}

		public void run()
		{
			// The mode numbers match the comment in cursorModeChanged: 0 select, 1 pan, 2 zoom.
			myEditor.setMode(1);
		}
	}

	private class SetSelectModeAction extends Action
	{
		public SetSelectModeAction()
		{
			super(Messages.getString("ModifyActions.SelectMode"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.SelectMode");
			this.setChecked(true);
		}

		public void run()
		{
			myEditor.setMode(0);
		}
	}

	private class SetZoomModeAction extends Action
	{
		public SetZoomModeAction()
		{
			super(Messages.getString("ModifyActions.ZoomMode"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.ZoomMode");
			this.setChecked(true);
		}

		public void run()
		{
			myEditor.setMode(2);
		}
	}

	private class MakeSameHeightAction extends Action
		{
		public MakeSameHeightAction()
			{
			super(Messages.getString("ModifyActions.MakeSameHeight"));
			this.setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.MakeSameHeight");
			}

		public void run()
			{
			Object[]         items = mySelection.toArray();
			FloatRectangle[] globalBounds = determineGlobalBounds(items);

			// Mirrors make-same-width for heights: the first item is the template, a percent is
			// used only under a shared parent and within 0 to 100, and the pixel path passes -1
			// for the width argument.
			float samePixelHeight   = globalBounds[0].height;
			float samePercentHeight = -1;

			//  Get height of first as template:
			if (haveSameParent(items))
				{
				String percentHeight = myEditor.getItemProperty((IComponentInstance)items[0], "percentHeight");

				try
					{
					if (!percentHeight.equals("NaN"))
						{
						samePercentHeight = Float.parseFloat(percentHeight);
						if (samePercentHeight < 0 || samePercentHeight > 100)
							samePercentHeight = -1;
						}
					}
				catch (NumberFormatException inException)
					{}
				}

			myMXMLModel.beginEditBatch();
			try
				{
				if (samePercentHeight < 0)
					makeComponentsSameSize(items, -1, samePixelHeight);
				else
					makeComponentsSamePercentHeight(items, samePixelHeight, samePercentHeight);
				}
			finally
				{
				myMXMLModel.endEditBatch();
				}
			}
		}

	private class ShowObjectBordersAction extends Action
		{
		public ShowObjectBordersAction()
			{
			super(Messages.getString("ModifyActions.ShowObjectBorders"), IAction.AS_CHECK_BOX);

			setChecked(myBordersShowing);
			
			char hotkey = Messages.getString("ModifyActions.ShowObjectBorders.Hotkey").charAt(0);
			
			// The hotkey is the first character of a localized string, combined with Ctrl or
			// Command and Alt into one accelerator.
			setAccelerator(getCommandKey()|SWT.ALT|hotkey);
			}

		public void run()
			{
			// The new value is applied to the editor before the field flips, so the editor and the
			// check mark end up in the same state.
			myEditor.showContainerBorders(!myBordersShowing);
			myBordersShowing = !myBordersShowing;
			setChecked(myBordersShowing);
			
			// Store this setting in the uesr's preferences so that the state of this 
			// "toggle" button is remembered between runs.
			MXMLPlugin.getDefault().getPluginPreferences().setValue(
				PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS, myBordersShowing);
			}
		}
	
	private class ExpandContainersAction extends Action
		{
		public ExpandContainersAction()
			{
			super(Messages.getString("ModifyActions.ExpandContainers"), IAction.AS_CHECK_BOX);
			setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.ExpandContainers");
			}

		public void run()
			{
			// The toggle reads the editor's current state instead of its own check mark, then
			// reads it back, so the mark follows the editor even if the two were out of step.
			myEditor.expandContainers(!myEditor.areContainersExpanded());
			setChecked(myEditor.areContainersExpanded());
			// Not saved in user preferences.
			}
		}

	private class ToggleConstraintsAction extends Action
		{
		public ToggleConstraintsAction()
			{
			super(Messages.getString("ModifyActions.ToggleConstraints"), IAction.AS_CHECK_BOX);
			boolean bConstraints = 
				MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");				

			setChecked(bConstraints);
			char hotkey = Messages.getString("ModifyActions.ToggleConstraints.Hotkey").charAt(0);
			
			setAccelerator(getCommandKey()|SWT.ALT|hotkey);
			}

		public void run()
			{
			// The new value is the inverse of the stored preference, not of the check mark, and is
			// written back so it persists.
			boolean bConstraints = 
				!MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");				
			myEditor.enableConstraints(bConstraints);
			setChecked(bConstraints);

			// store value so we can restore state after shutdown
			MXMLPlugin.getDefault().getPluginPreferences().setValue("constraints", bConstraints);				
			}
		
		/**
		 * Captures the SDK check and the preference now, then applies them in a UI job.
		 * Constraints are turned on only if both hold, and the action is enabled only if the SDK
		 * version is at least the version-3 constant.
		 */
		public void changeEditor(final MXMLDesignEditor newEditor)
			{
			if (newEditor != null)
				{
				final boolean sdkSupportsConstraints = newEditor.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0;
				final boolean constraintsPref = 
						MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");

				UIJob job = new UIJob(Messages.getString("ModifyActions.refreshingMenuState"))
					{
					public IStatus runInUIThread(IProgressMonitor monitor)
						{
						ToggleConstraintsAction.this.setChecked(constraintsPref && sdkSupportsConstraints);
						newEditor.enableConstraints(constraintsPref && sdkSupportsConstraints);
						ToggleConstraintsAction.this.setEnabled(sdkSupportsConstraints);
						return Status.OK_STATUS;
						}
					};
				// A system job runs in the UI thread without being shown in the progress views.
				job.setSystem(true);
				job.schedule();
				}
			}

		public void sdkChanged (IFlexSDK newSDK)
			{
			// Older SDKs force the toggle off and disabled and turn constraints off in the editor;
			// this dereferences myEditor, so it relies on the caller's null check.
			if (newSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
				{
				// not supported by sdk < 3.0, disable the menu
				setChecked(false);
				setEnabled(false);
				myEditor.enableConstraints(false);
				}
			else
				{
				// this sdk does support constraints, enable the menu and 
				// restore the persisted state
				setEnabled(true);
				boolean bConstraints = 
					MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");				
				setChecked(bConstraints);
				myEditor.enableConstraints(bConstraints);
				}
			}
		}

	private class RefreshAction extends Action
		{
		public RefreshAction()
			{
			super(Messages.getString("ModifyActions.Refresh"));
			}

		public void run()
			{
			myEditor.refreshSkins();
			}
		}

	private class ToggleSnappingAction extends Action implements IPropertyChangeListener {

		/**
		 * The check mark starts from the stored preference and afterwards follows preference-store
		 * events through propertyChange.
		 */
		public ToggleSnappingAction() {
			super(Messages.getString("ModifyActions.ToggleSnappingAction.EnableSnapping"), IAction.AS_CHECK_BOX);				
			boolean bSnap = 
				MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping");			
			this.setChecked(bSnap);
			MXMLPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		}
		
		public void dispose() {
			MXMLPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		}

		/**
		 * Flips the stored snapping preference and applies the new value to the editor; the check
		 * mark is not set here but in propertyChange.
		 */
		public void run() {
			boolean bSnap = 
				MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping");			
			myEditor.enableSnapping(!bSnap);
			MXMLPlugin.getDefault().getPluginPreferences().setValue("snapping", !bSnap);
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			if ("snapping".equals(event.getProperty())) 
				{
				Object newValue= event.getNewValue();
				// Only Boolean values update the mark; any other value type leaves it as it is.
				if (newValue instanceof Boolean) 
					{
					boolean bNew = ((Boolean)newValue).booleanValue();
					this.setChecked(bNew);
					}
				}
		}
	}

	/**
	 * Class for handling tasks related to KeyPress events.
	 */
	private class KeyPressTasks
		{
		/**
		 * Constructor.
		 */
		public KeyPressTasks()
			{
			}
		
		/**
		 * Arrow keys are tried first; mode letters and the space bar are handled only when the
		 * arrow handler did not take the key.
		 */
		private class DVKeyListener extends KeyAdapter
			{
			// Key-changed actions.
			public void keyPressed(KeyEvent inKeyEvent)
				{
				if ( !handleArrowKeys(inKeyEvent) )
					handleModeChangeKeys(inKeyEvent);
				}

			/**
			 * Method keyReleased.
			 * 
			 * @param inKeyEvent
			 */
			public void keyReleased(KeyEvent inKeyEvent)
				{
				// Releasing the space bar restores myOldMode, which a press stores only when the
				// editor was not already in pan mode.
				if (inKeyEvent.character == ' ' && myEditor != null) {
					myEditor.setMode(myOldMode);
				}
				}

			/**
			 * Method handleModeChangeKeys.
			 * 
			 * @param inKeyEvent
			 */
			private void handleModeChangeKeys(KeyEvent inKeyEvent)
				{
				switch (inKeyEvent.character)
					{
					case ' ':
						if (mySetPanModeAction != null) {
							// 0 = select mode, 1 = pan mode
							int currMode = myEditor != null ? myEditor.getMode() : 0;
							// Remembers the mode only when switching into pan, so auto-repeated
							// space presses while already panning don't overwrite the mode to
							// return to.
							if (currMode != 1) {
								myOldMode = currMode;
								mySetPanModeAction.run();
							}
						}
						break;
					case 'h':
						if (mySetPanModeAction != null)
							mySetPanModeAction.run();
						break;
					case 'v':
						if (mySetSelectModeAction != null)
							mySetSelectModeAction.run();
						break;
					case 'z':
						if (mySetZoomModeAction != null)
							mySetZoomModeAction.run();
						break;
					default:
						break;
					}
				}

			/**
			 * Method handleArrowKeys.
			 * 
			 * @param inKeyEvent
			 * 
			 * @return boolean
			 */
			private boolean handleArrowKeys(KeyEvent inKeyEvent)
				{
				// Regular arrow keys are nudge, while shift-arrow is "really fast
				// nudge".
				boolean bIsPanMode = false; 
				if (myEditor != null) {
					bIsPanMode = myEditor.getMode() == 1;
				}
				// Without a movable selection, arrows are ignored unless the editor is in pan
				// mode, where they scroll instead.
				if ((mySelectionState & state_Moveable) == 0 && !bIsPanMode)
					return false;

				int deltaX = 0;
				int deltaY = 0;

				switch (inKeyEvent.keyCode)
					{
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
					}

				boolean arrowHandled = false;
				if ( deltaX != 0 || deltaY != 0 )
					{
					// Shift multiplies the step by 10, so Shift+Left moves by -10 pixels.
					if ( (inKeyEvent.stateMask & SWT.SHIFT) != 0 )
						{
						deltaX *= 10;
						deltaY *= 10;
						}
					
					if ( myEditor.getMode() == 1 ) {
						scroll(deltaX, deltaY);
					} else {
						nudgeSelection(deltaX, deltaY);
					}
					// Marks the key as consumed so the widget does not also handle the arrow.
					inKeyEvent.doit = false;
					arrowHandled = true;
					}
					
				return arrowHandled;
				}

			/**
			 * Method scroll.
			 * 
			 * @param deltaX
			 * @param deltaY
			 */
			private void scroll(int deltaX, int deltaY)
				{
				myEditor.scroll(deltaX, deltaY);
				}

			/**
			 * Method nudgeSelection.
			 * 
			 * @param inDeltaX
			 * @param inDeltaY
			 */
			private void nudgeSelection(int inDeltaX, int inDeltaY)
				{
				Object[] items = mySelection.toArray();
				myMXMLModel.beginEditBatch();
				try
					{
					for (int i = 0; i < items.length; i++) {
						IComponentInstance component = (IComponentInstance) items[i];
						// Only the first item is checked against its parent: if it would stop
						// intersecting it, the loop ends before any item moves; otherwise every
						// item moves by the same delta.
						if (i == 0 && itemWouldBeOutsideParent(component, inDeltaX, inDeltaY)) {
							break;
						} else {
							if (inDeltaX != 0) {
								float currX = Float.parseFloat(myEditor.getItemProperty(component, "x"));
								myEditor.changeComponentXLocation(component, currX + (float)inDeltaX);
							}
							if (inDeltaY != 0) {
								float currY = Float.parseFloat(myEditor.getItemProperty(component, "y"));
								myEditor.changeComponentYLocation(component, currY + (float)inDeltaY);
								}
						}
					}
				}
				finally
					{
						myMXMLModel.endEditBatch();
					}
				}

			/**
			 * Computes where item will be based on the offset arrow keys represent.  
			 * If it would no longer intersect its parent, return true.  If parent
			 * is not a component or if item would still intersect then return false.
			 *  
			 * @param inItem
			 * @param inDeltaX
			 * @param inDeltaY
			 * 
			 * @return boolean
			 */
			private boolean itemWouldBeOutsideParent(IComponentInstance inItem,
				int inDeltaX, int inDeltaY)
				{
				// Items without a component parent are never blocked; the bounds are global so
				// they can be compared directly.
				if (!(inItem.getParent() instanceof IComponentInstance)) {
					return false;
				}
				IComponentInstance parent = (IComponentInstance) inItem.getParent();
				FloatRectangle itemBounds = myEditor.getItemGlobalBounds(inItem);
				FloatRectangle parentBounds = myEditor.getItemGlobalBounds(parent);
				itemBounds.x += inDeltaX;
				itemBounds.y += inDeltaY;
				
				return !itemBounds.intersects(parentBounds);
				}
			}
		
		/**
		 * One listener instance per KeyPressTasks, so the same object is removed that was added.
		 */
		private DVKeyListener myKeyListener = new DVKeyListener();
		// keep track of last mode, allows us to restore when using space key to scroll/pan
		public int myOldMode = 0;

		/**
		 * Method changeEditor.
		 * 
		 * @param inOldEditor
		 * @param inNewEditor
		 */
		public void changeEditor(MXMLDesignEditor inOldEditor, MXMLDesignEditor inNewEditor)
			{
			// The listener is removed only if the old editor's widget is the one tracked in
			// myFlashWidget, and never from a disposed control.
			if (inOldEditor != null)
				{
				MXMLDesignPart dv = inOldEditor.getDesignView8();
				if (dv != null)
					{
					Control dvControl = dv.getSWTFlashPlayerWidget();
					if (dvControl == myFlashWidget)
						{
						myFlashWidget = null;
						if (dvControl != null && !dvControl.isDisposed())
							dvControl.removeKeyListener(myKeyListener);
						}
					}
				}

			if (inNewEditor != null)
				{
				MXMLDesignPart dv = inNewEditor.getDesignView8();
				if (dv != null)
					{
					Control dvControl = dv.getSWTFlashPlayerWidget();
					// Adding only when the widget differs prevents a second registration on the
					// same widget, for example when reset is called without the widget changing.
					if (dvControl != myFlashWidget)
						{
						dvControl.addKeyListener(myKeyListener);
						myFlashWidget = dvControl;
						}
					}
				}
			}
		}

	/**
	 * Class for handling tasks related to MXMLModel changes.
	 */
	private class MXMLModelListener implements ISelectionChangedListener, IDesignModelListener
		{
		/**
		 * Constructor.
		 */
		public MXMLModelListener()
			{
			}

		/**
		 * Method selectionChanged.
		 * 
		 * @param inEvent
		 */
		public void selectionChanged(SelectionChangedEvent inEvent)
			{
			ISelection theSelection = inEvent.getSelection();
			// Any selection that is not a DesignModelSelection is treated like an empty one and
			// disables the selection-based actions.
			changeSelection(theSelection instanceof DesignModelSelection ?
				(DesignModelSelection) theSelection :
				null);
			}

		/**
		 * Method changeMXMLModel.
		 * 
		 * @param inOldModel
		 * @param inNewModel
		 */
		public void changeMXMLModel(IMXMLModel inOldModel, IMXMLModel inNewModel)
			{
			// The old model is unsubscribed from both sources before the new one is subscribed;
			// either argument may be null.
			if (inOldModel != null)
				{
				inOldModel.getSelectionProvider().removeSelectionChangedListener(this);
				inOldModel.removeModelListener(this);
				}

			if (inNewModel != null)
				{
				inNewModel.addModelListener(this);
				inNewModel.getSelectionProvider().addSelectionChangedListener(this);
				}
			}

		public void modelAboutToBeChanged(DesignModelEvent inEvent)
			{
			}

		/**
		 * When any changed item has type 4, the stored selection is re-evaluated through
		 * changeSelection, once per event however many items match.
		 */
		public void modelChanged(DesignModelEvent inEvent)
			{
			DesignModelEvent.ItemEvent[] changedItems = inEvent.getItems();
			//Check for a property change on an item, in case it affects our user-settable 
			//properties like whether it is resizable
			for (int i = 0; i < changedItems.length; i++)
				{
				if (changedItems[i].type == 4)
					{
					changeSelection(mySelection);
					break;
					}
				}
			}
		}
	}
