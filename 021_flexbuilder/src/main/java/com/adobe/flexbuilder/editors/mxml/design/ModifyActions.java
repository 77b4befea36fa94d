/*
 * Provides the design editor's Modify menu, context-menu entries, key-bound actions and arrow-key
 * nudging for the selected MXML components. The actions cover aligning, making sizes equal,
 * toggling object borders, expanding containers, refreshing skins and snapping. setDesignEditor
 * connects this object to an editor: it moves the arrow-key listener onto that editor's Flash
 * widget and hooks a listener to the editor's model and selection provider. Each selection change
 * is reduced to a bitmask of state_ flags, which enables or disables the alignment and resize
 * actions and gates nudging and the context menu. The geometry actions read global bounds through
 * the editor and take the first selected item as the reference. They turn targets into local x/y
 * values and apply every change inside one model edit batch. dispose undoes the connections by
 * switching to a null editor and model.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.designview.DesignView8Widget;
import com.adobe.flexbuilder.designview.FloatRectangle;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent.ItemEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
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

public class ModifyActions
{
    /**
     * Editor currently connected; null until setDesignEditor supplies one, and the geometry
     * actions dereference it without a check.
     */
    private MXMLDesignEditor myEditor = null;
    /**
     * Flash widget that currently carries the arrow-key listener; changeEditor compares it by
     * identity so the listener is added once per widget.
     */
    private Control myFlashWidget;
    private IMXMLModel myMXMLModel = null;
    private MXMLModelListener myModelListener;
    /**
     * Selection the actions operate on; changeSelection keeps it null unless the computed state
     * includes state_ValidSelection.
     */
    private MXMLSelection mySelection = null;
    /**
     * Bitmask of state_ flags for the current selection, recomputed by changeSelection and read by
     * the key listener and addContextualMenuItems.
     */
    private int mySelectionState;
    /**
     * Mirrors the object-borders preference; toggled by ShowObjectBordersAction and reapplied to
     * the editor by setDesignEditor and reset.
     */
    private boolean myBordersShowing;
    private IAction myAlignLeftAction;
    private IAction myAlignRightAction;
    private IAction myAlignTopAction;
    private IAction myAlignBottomAction;
    private IAction myAlignVerticalCentersAction;
    private IAction myAlignHorizontalCentersAction;
    private IAction myAlignBaselinesAction;
    private IAction myMakeSameWidthAction;
    private IAction myMakeSameHeightAction;
    private IAction myShowObjectsBordersAction;
    private IAction myExpandContainersAction;
    private IAction myRefreshAction;
    private IAction myToggleSnappingAction;
    private NudgeItemsTask myNudgeItemsTask;

    /**
     * Distinct bit flags combined with | and &; state_None (0) means the selection cannot be used
     * by any geometry action.
     */
    private static final int state_None = 0;
    private static final int state_ValidSelection = 1; 
    private static final int state_MultiSelection = 2;
    private static final int state_Resizable = 4;
    private static final int state_Moveable = 8;
    
    /**
     * Preference key for border visibility; the constructor forces its default to true when the
     * stored default is false.
     */
    private static String PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS = "PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS";  //$NON-NLS-1$

    /**
     * Moves every selected component so its global left edge matches the first selected
     * component's left edge.
     */
    private class AlignLeftAction extends Action
    {
        public AlignLeftAction()
        {
            super(Messages.getString("ModifyActions.AlignLeft")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignLeft");
        }
        public void run()
        {
            // mySelection is non-null here because changeSelection enables this action only for a
            // multi-selection, and such a state always carries state_ValidSelection.
            Object[] items = mySelection.toArray();
            // Bounds are global (relative to the design view root) while the x property is local
            // to the parent, so moving by (target - global) keeps the parent offset intact.
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            float alignToLeft = globalBounds[0].x;
            // Grouping the moves in one edit batch; the finally block closes the batch even if a
            // parse throws NumberFormatException.
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);
                    // Example: the first item sits at global x 100; an item with local x 20 and
                    // global x 150 gets 20 + 100 - 150 = -30, landing at global x 100. The first
                    // item gets a zero shift.
                    myEditor.changeComponentXLocation(component, localLeft + alignToLeft - globalBounds[i].x);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

    /**
     * Moves every selected component so its global right edge matches the first selected
     * component's right edge.
     */
    private class AlignRightAction extends Action
    {
        public AlignRightAction()
        {
            super(Messages.getString("ModifyActions.AlignRight")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignRight");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            // Example: the first item at x 100 with width 50 gives a right edge of 150.
            float alignToRight = globalBounds[0].x + globalBounds[0].width;
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);
                    // With the example edge of 150, an item 30 wide gets global x 120, and the
                    // local x is shifted by the same amount as the global one.
                    float newXGlobal = alignToRight - globalBounds[i].width;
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

    /**
     * Moves every selected component so its global top edge matches the first selected component's
     * top, converting through the local y property.
     */
    private class AlignTopAction extends Action
    {
        public AlignTopAction()
        {
            super(Messages.getString("ModifyActions.AlignTop")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignTop");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            float alignToTop = globalBounds[0].y;
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                    float localTop = Float.parseFloat(y);
                    // Example: target top 40; an item with local y 5 and global y 70 gets 5 + 40 -
                    // 70 = -25.
                    myEditor.changeComponentYLocation(component, localTop + alignToTop - globalBounds[i].y);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

    /**
     * Moves every selected component so its global bottom edge matches the first selected
     * component's bottom edge.
     */
    private class AlignBottomAction extends Action
    {
        public AlignBottomAction()
        {
            super(Messages.getString("ModifyActions.AlignBottom")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignBottom");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            // Example: the first item at y 200 with height 40 gives a bottom of 240; an item 25
            // high then needs global y 215.
            float alignToBottom = globalBounds[0].y + globalBounds[0].height;
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                    float localTop = Float.parseFloat(y);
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

    /**
     * Moves components horizontally so the midpoints of their widths line up with the first
     * component's midpoint.
     */
    private class AlignVerticalCentersAction extends Action
    {
        public AlignVerticalCentersAction()
        {
            super(Messages.getString("ModifyActions.AlignVerticalCenters")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignVerticalCenters");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            // Example: the first item at x 100, width 60, gives a centre at 130; an item 20 wide
            // then needs global x 120.
            float xVertCenter = globalBounds[0].x + (globalBounds[0].width / 2f);
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);
                    float newXGlobal = xVertCenter - (globalBounds[i].width / 2f);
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

    /**
     * Moves components vertically so the midpoints of their heights line up with the first
     * component's midpoint.
     */
    private class AlignHorizontalCentersAction extends Action
    {
        public AlignHorizontalCentersAction()
        {
            super(Messages.getString("ModifyActions.AlignHorizontalCenters")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignHorizontalCenters");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            // Example: the first item at y 10, height 30, gives a centre at 25; an item 10 high
            // then needs global y 20.
            float yHorizCenter = globalBounds[0].y + (globalBounds[0].height / 2f);
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance) items[i];
                    String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                    float localTop = Float.parseFloat(y);
                    float newYGlobal = yHorizCenter - (globalBounds[i].height / 2f);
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

    /**
     * Moves components vertically so their baselines, taken as offsets from each component's top,
     * line up with the first component's baseline.
     */
    private class AlignBaselinesAction extends Action
    {
        public AlignBaselinesAction()
        {
            super(Messages.getString("ModifyActions.AlignBaselines")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.AlignBaselines");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            // All baselines and local tops are read before the edit batch starts, so every value
            // reflects the layout before any component moves.
            float baselines[] = new float[items.length];
            float localTops[] = new float[items.length];
            
            for (int i = 0; i < items.length; i++)
            {
                IComponentInstance component = (IComponentInstance) items[i];
                String baselineStr = myEditor.getItemProperty(component, "baselinePosition"); //$NON-NLS-1$
                try
                {
                    // A non-numeric baselinePosition falls back to height, so that component's
                    // bottom edge is aligned instead.
                    baselines[i] = Float.parseFloat(baselineStr);
                }
                catch (NumberFormatException e)
                {
                    // A parse failure on height or y in this loop propagates before any batch has
                    // been opened.
                    String heightStr = myEditor.getItemProperty(component, "height"); //$NON-NLS-1$
                    // If no baseline property, then use height
                    baselines[i] = Float.parseFloat(heightStr);
                }
                String yStr = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                localTops[i] = Float.parseFloat(yStr);
            }
            
            // Example: the first item at global y 50 with baseline 12 gives a target of 62. An
            // item with baseline 20, global y 80 and local y 10 gets 62 - 20 = 42 globally, and 42
            // - 80 + 10 = -28 locally.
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

    /**
     * Gives all selected components the first component's width. When they share a parent and the
     * first has a usable percentWidth, a percentage is applied instead of pixels.
     */
    private class MakeSameWidthAction extends Action
    {
        public MakeSameWidthAction()
        {
            super(Messages.getString("ModifyActions.MakeSameWidth")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.MakeSameWidth");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            float samePixelWidth = globalBounds[0].width;
            // -1 is the sentinel for "no usable percentage"; it survives a NaN value, a parse
            // failure or a value outside 0..100.
            float samePercentWidth = -1;
            // Percentages are only carried over between siblings, because a percentage is relative
            // to the parent's size.
            if (haveSameParent(items))
            {
                String percentWidth = myEditor.getItemProperty((IComponentInstance) items[0], "percentWidth"); //$NON-NLS-1$
                try
                {
                    // A NaN percentWidth is skipped before parsing, so it keeps the sentinel.
                    // Example: "50" yields 50, while "150" is reset to -1 and falls back to
                    // pixels.
                    if (!percentWidth.equals("NaN")) //$NON-NLS-1$
                    {
                        samePercentWidth = Float.parseFloat(percentWidth);
                        if (samePercentWidth < 0 || samePercentWidth > 100)
                            samePercentWidth = -1;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }

            myMXMLModel.beginEditBatch();
            try
            {
                // -1 is passed in the height position of makeComponentsSameSize; only the width
                // value comes from the selection.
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

    /**
     * Height counterpart of MakeSameWidthAction, using percentHeight and the first component's
     * pixel height.
     */
    private class MakeSameHeightAction extends Action
    {
        public MakeSameHeightAction()
        {
            super(Messages.getString("ModifyActions.MakeSameHeight")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.editors.mxml.design.MakeSameHeight");
        }
        public void run()
        {
            Object[] items = mySelection.toArray();
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            float samePixelHeight = globalBounds[0].height;
            // Same -1 sentinel rule as the width action; the value must lie within 0..100 to be
            // used.
            float samePercentHeight = -1;
            if (haveSameParent(items))
            {
                String percentHeight = myEditor.getItemProperty((IComponentInstance) items[0], "percentHeight"); //$NON-NLS-1$
                try
                {
                    if (!percentHeight.equals("NaN")) //$NON-NLS-1$
                    {
                        samePercentHeight = Float.parseFloat(percentHeight);
                        if (samePercentHeight < 0 || samePercentHeight > 100)
                            samePercentHeight = -1;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }
            
            myMXMLModel.beginEditBatch();
            try
            {
                // Here -1 is passed in the width position, so only the height value comes from the
                // selection.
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

    /**
     * Check-box action that shows or hides container borders. Its initial check state depends on
     * myBordersShowing, which the constructor reads before creating this action.
     */
    private class ShowObjectBordersAction extends Action
    {
        public ShowObjectBordersAction()
        {
            super(Messages.getString("ModifyActions.ShowObjectBorders"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
            setChecked(myBordersShowing);
        }
        public void run()
        {
            // The editor is told the new value before the field flips, then the field, check mark
            // and stored preference are all brought to the same value.
            myEditor.showContainerBorders(!myBordersShowing);
            myBordersShowing = !myBordersShowing;
            this.setChecked(myBordersShowing);
            
            //Save the setting so the next time we show the borders the same way
            MXMLPlugin.getDefault().getPluginPreferences().setValue(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS, myBordersShowing);           
        }

    }
    
    /**
     * Check-box action whose state lives in the editor; it is not checked at construction, and
     * after toggling the check mark is re-read from the editor.
     */
    private class ExpandContainersAction extends Action
    {
    	public ExpandContainersAction()
    	{
    		super(Messages.getString("ModifyActions.ExpandContainers"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
    	}
    	
    	public void run()
    	{
    		myEditor.expandContainers(!myEditor.areContainersExpanded());
    		this.setChecked(myEditor.areContainersExpanded());
    	}
    }

    /**
     * Asks the editor to refresh component skins; this action has no enable/disable handling in
     * this class.
     */
    private class RefreshAction extends Action
    {
        public RefreshAction()
        {
            super(Messages.getString("ModifyActions.Refresh")); //$NON-NLS-1$
        }
        public void run()
        {
            myEditor.refreshSkins();
        }
    }
    
    /**
     * Check-box action for snapping whose check mark follows the "snapping" preference through a
     * preference-store listener.
     */
    private class ToggleSnappingAction extends Action implements IPropertyChangeListener
    {
        public ToggleSnappingAction()
        {
            super(Messages.getString("ModifyActions.ToggleSnappingAction.EnableSnapping"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
            // Initial check state comes from the preference value at construction time.
            boolean bSnap = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping"); //$NON-NLS-1$
            this.setChecked(bSnap);
            
            MXMLPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
        }
        
        /**
         * Detaches the preference listener added in the constructor.
         */
        public void dispose()
        {
            MXMLPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
        }
        
        /**
         * run reads the current preference and asks the editor for the opposite; it never sets its
         * own check mark, which changes only through propertyChange.
         */
        public void run()
        {
            boolean bSnap = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping"); //$NON-NLS-1$
            myEditor.enableSnapping(!bSnap);
        }
        
        /**
         * Property change listener. Listens for events indicating that the snapping
         * pref has changed and updates the check state.
         */
        public void propertyChange(PropertyChangeEvent event)
        {
            String prop = event.getProperty();
            if ("snapping".equals(prop)) { //$NON-NLS-1$
                // The cast assumes the preference event carries a Boolean new value; unboxing it
                // yields the check state.
                boolean newValue = (Boolean)event.getNewValue();
                this.setChecked(newValue);
            }
        }
    }

    /**
     * Owns one arrow-key listener and moves it between Flash widgets as the connected editor
     * changes.
     */
    private class NudgeItemsTask 
    {
        private ArrowKeyListener myArrowKeyListener;
        
        NudgeItemsTask()
        {
            myArrowKeyListener = new ArrowKeyListener();
        }
        
        private class ArrowKeyListener extends KeyAdapter
        {
            ArrowKeyListener()
            {
            }
            
            /**
             * Turns arrow keys into 1-pixel moves, or 10-pixel moves with Shift, of the selected
             * components.
             */
            public void keyPressed(KeyEvent inKeyEvent)
            {
                // The Nudge operation is only enabled when all the selected components
                // have an absolute position.
                if ((mySelectionState & state_Moveable) == 0)
                    return;
                
                int deltaX = 0;
                int deltaY = 0;
                
                // Only one axis changes per key event, and keys other than the four arrows leave
                // both deltas at zero, so they fall through untouched.
                switch (inKeyEvent.keyCode)
                {
                // Mirror the orientations of the buttons on the keyboard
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
                        // no arrow key pressed, don't do anything
                        break;
                }
                
                if (deltaX != 0 || deltaY != 0)
                {
                    // If the shift key is pressed then we multiply the deltas by 10
                    if ((inKeyEvent.stateMask & SWT.SHIFT) != 0)
                    {
                        deltaX *= 10;
                        deltaY *= 10;
                    }
                    
                    nudgeSelection(deltaX, deltaY);
                    
                    // Mark the key event as being handled
                    inKeyEvent.doit = false;
                }
            }
            
            /**
             * Adds the deltas to each component's local x/y inside a single edit batch.
             */
            private void nudgeSelection(int inDeltaX, int inDeltaY)
            {
            	Object[] items = mySelection.toArray();
                
                myMXMLModel.beginEditBatch();
                try
                {
                	for (int i = 0; i < items.length; i++)
	                {
                		IComponentInstance component = (IComponentInstance) items[i];
	                	
	                	// If the first component will be outside of its parent,
	                	//  then don't move any of them.
	                	if (i == 0 && itemWouldBeOutsideParent(component, inDeltaX, inDeltaY))
	                	    return;
	
	                	// An axis with a zero delta is not read or written, so nudging sideways
	                	// never touches the y property.
	                	if (inDeltaX != 0)
	                	{
	                		String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
		                    float currX = Float.parseFloat(x);
	                		myEditor.changeComponentXLocation(component, currX + inDeltaX);
	                	}
	                	
	                	if (inDeltaY != 0)
	                	{
	                		String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
		                    float currY = Float.parseFloat(y);
		                    myEditor.changeComponentYLocation(component, currY + inDeltaY);
	                	}
	                }
                }
                finally
                {
                    myMXMLModel.endEditBatch();
                }                
            }
            
	        /**
	         * Reports whether shifting the item by the deltas would leave it with no overlap at
	         * all with its parent's global bounds. Partial overlap still counts as inside.
	         */
	        private boolean itemWouldBeOutsideParent(IComponentInstance inItem, int inDeltaX, int inDeltaY)
	        {
	        	// Items whose parent is not a component instance are never blocked.
	        	if (!(inItem.getParent() instanceof IComponentInstance))
	        		return false;

	            IComponentInstance parent = 
	                (IComponentInstance)inItem.getParent();

	            // convert to global bounds (relative to the design view root)
				FloatRectangle itemBounds = myEditor.getItemGlobalBounds(inItem);
	            FloatRectangle parentBounds = myEditor.getItemGlobalBounds(parent);
	            
	            itemBounds.x += inDeltaX;
	            itemBounds.y += inDeltaY;
	                    
	            // Example: parent spanning x 0..100 and an item at x 95, 10 wide, nudged by +10:
	            // it would span 105..115, no longer overlap, and the nudge is refused.
	            return !itemBounds.intersects(parentBounds);
	        }
      	        
        }
        
        /**
         * Detaches the key listener from the old editor's widget only if that widget is the
         * tracked one. It attaches the listener to the new editor's widget only if that widget
         * differs from the tracked one, so the same widget never gets it twice.
         */
        public void changeEditor(MXMLDesignEditor inOldEditor, MXMLDesignEditor inNewEditor)
        {
            if (inOldEditor != null)
            {
                DesignView8Widget dv = inOldEditor.getDesignView8();
                if (dv != null)
                {
                    Control dvControl = dv.getSWTFlashPlayerWidget();
                    if (dvControl == myFlashWidget)
                    {
                        myFlashWidget = null;
                        
                        // SWT widgets throw when used after disposal, so removal is skipped for a
                        // disposed control.
                        if (dvControl != null && !dvControl.isDisposed())
                            dvControl.removeKeyListener(myArrowKeyListener);
                    }
                }
            }
            if (inNewEditor != null)
            {
                DesignView8Widget dv = inNewEditor.getDesignView8();
                if (dv != null)
                {
                    Control dvControl = dv.getSWTFlashPlayerWidget();
                    if (dvControl != myFlashWidget)
                    {
                        dvControl.addKeyListener(myArrowKeyListener);
                        myFlashWidget = dvControl;
                    }
                }
            }
        }
    }
        
    /**
     * One object listens both to model changes and to the model's selection provider, feeding both
     * into changeSelection.
     */
    private class MXMLModelListener implements ISelectionChangedListener, IMXMLModelListener
    {
        MXMLModelListener()
        {
        }

        public void selectionChanged(SelectionChangedEvent inEvent)
        {
            ISelection theSelection = inEvent.getSelection();
            // Any selection that is not an MXMLSelection is treated as none, which disables the
            // geometry actions.
            changeSelection(theSelection instanceof MXMLSelection ? (MXMLSelection)theSelection : null);
        }
        
        /**
         * Moves both listener registrations from the old model to the new one; either argument may
         * be null, and passing null as the new model only detaches.
         */
        public void changeMXMLModel(IMXMLModel inOldModel, IMXMLModel inNewModel)
        {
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

        public void modelAboutToBeChanged(MXMLModelEvent inEvent)
        {
        }

        /**
         * Recomputes the state of the existing selection when the event contains an item event of
         * type 4; one recompute covers the whole event, hence the break.
         */
        public void modelChanged(MXMLModelEvent inEvent)
        {
            ItemEvent[] changedItems = inEvent.getItems();
            for (int i = 0; i < changedItems.length; i++)
            {
                if (changedItems[i].type == 4)
                {
                    // mySelection may be null here, which simply recomputes an empty state.
                    changeSelection(mySelection);
                    break; // early out - we're done
                }

            }
        }
    }
        
    /**
     * Fixes the border preference default, reads the stored value, then creates the actions. The
     * order matters because ShowObjectBordersAction reads myBordersShowing and disableAllItems
     * needs every action created.
     */
    public ModifyActions()
    {
        if (!MXMLPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS))
            MXMLPlugin.getDefault().getPluginPreferences().setDefault(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS, true);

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
        myShowObjectsBordersAction = new ShowObjectBordersAction();
        myExpandContainersAction = new ExpandContainersAction();
        myRefreshAction = new RefreshAction();
        myToggleSnappingAction = new ToggleSnappingAction();
        myNudgeItemsTask = new NudgeItemsTask();
        myModelListener = new MXMLModelListener();
        disableAllItems();
    }

    /**
     * Detaches the key listener and the model and selection listeners by switching both to null.
     */
    public void dispose()
    {
        myNudgeItemsTask.changeEditor(myEditor, null);
        myModelListener.changeMXMLModel(myMXMLModel, null);
    }
    
    /**
     * Switches this object to a new editor, which may be null, and rewires the key listener, the
     * back-link, the model listeners and the action states.
     */
    public void setDesignEditor(MXMLDesignEditor inEditor)
    {
 
        // Must run before myEditor is replaced, because the old editor is needed to find the
        // widget to detach from.
        myNudgeItemsTask.changeEditor(myEditor, inEditor);
        
        // If the modify actions had been associated with an editor,
        //  cut off the connection.
        if (myEditor != null)
            myEditor.setModifyActions(null);
        
        myEditor = inEditor;
        
        IMXMLModel theModel = null;
        if (myEditor != null)
        {
            try
            {
                // If the model cannot be obtained, the failure is logged and theModel stays null,
                // so the null branch below disables everything.
                theModel = myEditor.getMXMLEditor().getModel();
                enableDesignItems(true);
                // Wire up the connection the other way
                myEditor.setModifyActions(this);
            }
            catch (Exception inException)
            {
                MXMLPlugin.log("Could not get MXML model for editor", inException); //$NON-NLS-1$
            }
        }
        // Uses the old myMXMLModel before it is overwritten, so the listeners are removed from the
        // right model.
        myModelListener.changeMXMLModel(myMXMLModel, theModel);
        myMXMLModel = theModel;
        if (myMXMLModel == null)
        {
            disableAllItems();
            changeSelection(null);
        }
        else
        {
            // The cast assumes the model's selection provider returns an MXMLSelection.
            changeSelection((MXMLSelection)myMXMLModel.getSelectionProvider().getSelection());
            myEditor.showContainerBorders(myBordersShowing);
        }
    }

    /**
     * Re-attaches the key listener to the current editor's widget, which only takes effect if that
     * widget differs from the tracked one, and reapplies border visibility.
     */
    public void reset()
    {
        myNudgeItemsTask.changeEditor(null, myEditor); 
        
        if (myEditor != null)
            myEditor.showContainerBorders(myBordersShowing);
    }
    
    /**
     * Inserts the Modify submenu after the "edit" group; the trailing "additions" marker lets
     * other contributions append to it.
     */
    public void createMenu(IMenuManager inMenuManager)
    {
        IMenuManager modifyMenu = new MenuManager(Messages.getString("ModifyActions.MenuTitle")); //$NON-NLS-1$
        inMenuManager.insertAfter("edit", modifyMenu); //$NON-NLS-1$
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
        modifyMenu.add(myShowObjectsBordersAction);
        modifyMenu.add(myExpandContainersAction);
        modifyMenu.add(myToggleSnappingAction);
        modifyMenu.add(myRefreshAction);
        modifyMenu.add(new GroupMarker("additions")); //$NON-NLS-1$
    }

    /**
     * Adds alignment items only when every selected item is movable and sizing items only when
     * every item is resizable, both only for two or more items.
     */
    public void addContextualMenuItems(IMenuManager inMenuManager)
    {
        // No action items if there are not at least two items selected
        if ((mySelectionState & state_MultiSelection) != 0)
        {
            if ((mySelectionState & state_Moveable) != 0)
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
            if ((mySelectionState & state_Resizable) != 0)
            {
                inMenuManager.add(new Separator());
                inMenuManager.add(myMakeSameWidthAction);
                inMenuManager.add(myMakeSameHeightAction);
            }
        }
    }

    /**
     * Only the alignment, resize and borders actions are disabled; expand, refresh and snapping
     * keep their state.
     */
    private void disableAllItems()
    {
        enableAlignmentItems(false);
        enableResizeItems(false);
        enableDesignItems(false);        
    }
    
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

    private void enableResizeItems(boolean inEnable)
    {
        myMakeSameWidthAction.setEnabled(inEnable);
        myMakeSameHeightAction.setEnabled(inEnable);
    }

    private void enableDesignItems(boolean inEnable)
    {
        myShowObjectsBordersAction.setEnabled(inEnable);
    }

    
    /**
     * Example: two visual items where only one is movable give 13 & 5 = 5, then | 2 = 7. Resize is
     * enabled and alignment is disabled.
     */
    private void changeSelection(MXMLSelection inSelection)
    {
        int state = determineSelectionState(inSelection == null ? null : inSelection.toArray());
        enableAlignmentItems((state & state_MultiSelection) != 0 && (state & state_Moveable) != 0);
        enableResizeItems((state & state_MultiSelection) != 0 && (state & state_Resizable) != 0);
        mySelectionState = state;
        mySelection = (state & state_ValidSelection) != 0 ? inSelection : null;
    }
    
    /**
     * ANDs the item states so each flag survives only if every item has it, and adds
     * state_MultiSelection from the second item on. A null or empty array gives 0.
     */
    private int determineSelectionState(Object[] inSelectedItems)
    {
        int selectionState = 0;
        if (inSelectedItems != null)
        {
            for (int i = 0; i < inSelectedItems.length; i++)
            {
                // Each element is cast to IMXMLItem; a single unusable item makes the whole
                // selection state_None immediately.
                int itemState = determineItemState((IMXMLItem)inSelectedItems[i]);
                        
                if (itemState == state_None)
                    return (selectionState = state_None);
                else if (i == 0)
                    selectionState = itemState;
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
     * Null, invalid, non-component or non-visual items get state_None. Every other item is valid
     * and resizable (5), and gains state_Moveable (13) when positioned absolutely.
     */
    private int determineItemState(IMXMLItem inItem)
    {
        if (inItem == null || !inItem.isValid() 
                || !(inItem instanceof IComponentInstance) 
                || !((IComponentInstance)inItem).isVisual())
            return state_None;
        
        int itemState = state_ValidSelection;
        itemState |= state_Resizable;
        
        if (isItemMovable(inItem))
            itemState |= state_Moveable;
        
        return itemState;
    }
    
    /**
     * Movable only when both the item and its parent are component instances and the editor
     * reports absolute positioning for the pair.
     */
    private boolean isItemMovable(IMXMLItem inItem)
    {
        boolean isMovable = false;
        IMXMLItem container = inItem.getParent();

        if(container instanceof IComponentInstance && inItem instanceof IComponentInstance)
        {
            isMovable = MXMLDesignEditor.usesAbsolutePositioning(myEditor, (IComponentInstance)container, (IComponentInstance)inItem);
        }
        
        return isMovable;
    }
    
    /**
     * The result is in selection order, so globalBounds[i] always belongs to the i-th selected
     * component.
     */
    private FloatRectangle[] determineGlobalBounds(Object[] inComponents)
    {
        FloatRectangle[] globalBounds = new FloatRectangle[inComponents.length];
        for (int i = 0; i < inComponents.length; i++)
            globalBounds[i] = myEditor.getItemGlobalBounds((IComponentInstance) inComponents[i]);            
        return globalBounds;        
    }

    /**
     * Parents are compared by identity; the array must hold at least one element.
     */
    private boolean haveSameParent(Object[] inComponents)
    {
        IMXMLItem firstParent = ((IComponentInstance)inComponents[0]).getParent();
        for (int i = 1; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance) inComponents[i];
            if (component.getParent() != firstParent)
                return false;
        }
        return true;
    }
    
    /**
     * Applies one width/height pair to each component; the callers provide the edit batch.
     */
    private void makeComponentsSameSize(Object[] inComponents, float inWidth, float inHeight)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance) inComponents[i];
            myEditor.changeComponentSize(component, inWidth, inHeight);
        }
    }
    
    /**
     * Passes both the pixel width and the percentage to the editor for each component; the callers
     * provide the edit batch.
     */
    private void makeComponentsSamePercentWidth(Object[] inComponents, float inWidth, float inPercentWidth)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance) inComponents[i];
            myEditor.changeComponentPercentWidth(component, inWidth, inPercentWidth);
        }
    }
    
    /**
     * Height counterpart of makeComponentsSamePercentWidth, also run inside the caller's batch.
     */
    private void makeComponentsSamePercentHeight(Object[] inComponents, float inHeight, float inPercentHeight)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance) inComponents[i];
            myEditor.changeComponentPercentHeight(component, inHeight, inPercentHeight);
        }
    }
    
    /**
     * Registers the nine geometry actions, each of which set an action definition id in its
     * constructor, so their key bindings reach them.
     */
    public void registerActions (IKeyBindingService service)
    {

        service.registerAction(myAlignLeftAction);
        service.registerAction(myAlignRightAction);
        service.registerAction(myAlignTopAction);
        service.registerAction(myAlignBottomAction);        
        service.registerAction(myAlignVerticalCentersAction);       
        service.registerAction(myAlignHorizontalCentersAction);         
        service.registerAction(myAlignBaselinesAction);                      
        service.registerAction(myMakeSameWidthAction);               
        service.registerAction(myMakeSameHeightAction);                         
    }

}
