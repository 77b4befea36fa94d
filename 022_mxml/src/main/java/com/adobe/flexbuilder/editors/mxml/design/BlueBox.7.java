package com.adobe.flexbuilder.editors.mxml.design;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor, SelectionListener, TraverseListener {
	
    /////////////////////////////////
	// Variables
	/////////////////////////////////
	private IMXMLModel m_mxmlDoc;
	private MXMLDesignPart m_player;
	private MXMLDesignEditor m_designEditor;
	
	private float m_dvComboWidth;
	private float m_dvComboHeight;
	
	private boolean m_adjustRootSize = true;

	// Set while attributes are being edited so that selection changes can be ignored.
	private boolean m_ignoreSelectionChange = false;
	
    /**
     * Applies a flat token list as a single edit batch. Each "setItemAttribute" token is followed
     * by itemId, attribute and value. Each "unSetAttribute" token is followed by itemId and
     * attribute. For example, ["setItemAttribute","a","left","10","unSetAttribute","a","top"]
     * produces two edits. Any other token is skipped one entry at a time.
     */
    public void setBatchAttributes(ArrayList inParams)
    {
        int size = inParams.size();
        
        m_mxmlDoc.beginEditBatch();        
        for (int i=0; i < size; i++)
        {
            String token = (String) inParams.get(i);

            if (token.equals("setItemAttribute"))
            {
                ArrayList tempSetAttrList = new ArrayList();
                try
                {
                    tempSetAttrList.add(inParams.get(i+1));
                    tempSetAttrList.add(inParams.get(i+2));
                    tempSetAttrList.add(inParams.get(i+3));
                    setItemAttribute(tempSetAttrList);
                    // The consumed arguments are skipped only after the call succeeds. If the list
                    // runs short, the error is logged, i is not advanced, and the following
                    // entries are read as tokens.
                    i += 3;
                }
                catch (IndexOutOfBoundsException ex)
                {
                    MXMLPlugin.log("BlueBox.setBatchAttribute failed.", ex);
                }                
            }            
            else if (token.equals("unSetAttribute"))
            {
                ArrayList tempUnSetAttrList = new ArrayList();
                try
                {
                    tempUnSetAttrList.add(inParams.get(i+1));
                    tempUnSetAttrList.add(inParams.get(i+2));
                    unSetAttribute(tempUnSetAttrList);
                    i += 2;
                }
                catch (IndexOutOfBoundsException ex)
                {
                    MXMLPlugin.log("BlueBox.setBatchAttribute failed.", ex);
                }
            }
        }
        m_mxmlDoc.endEditBatch();
    }        
    
    public void setItemAttribute(ArrayList inParams)
    {
        String itemId = (String) inParams.get(0);
        String attribute = (String) inParams.get(1);
        String value = (String) inParams.get(2);
        IMXMLItem item = getItem(itemId);

        // Fetch the constraints state.
        ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
        ConstraintsState state = cModel.getConstraintsState();

        // Selection changes caused by this edit are ignored until the finally block clears the
        // flag, even if the edit throws.
        m_ignoreSelectionChange = true;

        // This batch may be nested inside the batch opened by setBatchAttributes. It is closed in
        // finally so that begin and end calls stay paired.
        m_mxmlDoc.beginEditBatch();        
        try
        {
            if (item instanceof IComponentInstance)
            {
                ((IComponentInstance) item).setProperty(attribute, value);                             
                // update constraintState for anchors
                Anchor.Type type = null;
                // Only the six constraint attributes also update the anchor state. Any other
                // attribute is just set as a property.
                if (attribute.equals("left"))
                {
                    type = Anchor.Type.LEFT;
                    state.setAnchor(Anchor.Type.LEFT, value, 1, true);
                }
                else if (attribute.equals("right"))
                {
                    type = Anchor.Type.RIGHT;
                    state.setAnchor(Anchor.Type.RIGHT, value, 1, true);
                }
                else if (attribute.equals("top"))
                {
                    type = Anchor.Type.TOP;
                    state.setAnchor(Anchor.Type.TOP, value, 1, true);
                }
                else if (attribute.equals("bottom"))
                {
                    type = Anchor.Type.BOTTOM;                 
                    state.setAnchor(Anchor.Type.BOTTOM, value, 1, true);
                }
                else if (attribute.equals("horizontalCenter"))
                {
                    type = Anchor.Type.HCENTER;
                    state.setAnchor(Anchor.Type.HCENTER, value, 1, true);
                }
                else if (attribute.equals("verticalCenter"))
                {
                    type = Anchor.Type.VCENTER;
                    state.setAnchor(Anchor.Type.VCENTER, value, 1, true);
                }

                // Update anchor setting.
                if ( type != null )
                {
                    // The setting change is computed only when an anchor attribute was set. The
                    // state is still applied below for every component attribute.
                    cModel.computeSettingChange(type, state, false);
                }
                cModel.applyConstraintsState(state);
            }
            else
            {
                // Items that are not components are edited at the tag level. An item without a tag
                // is left unchanged and nothing is logged.
                ITag tag = item.getTag();
                if (tag != null)
                {
                    tag.setAttribute(attribute, value);
                }
            }
        }
        catch (ModelEditException ex)
        {
            MXMLPlugin.log("BlueBox.setItemAttribute failed for " + itemId + "[" + attribute + "]" + " = " + value, ex);
        }
        finally
        {
            m_ignoreSelectionChange = false;
            m_mxmlDoc.endEditBatch();
        }
    }
        
    public void unSetAttribute(ArrayList inParams)
    {
        String itemId = (String) inParams.get(0);
        String attribute = (String) inParams.get(1);
        IMXMLItem item = getItem(itemId);
        
        // Fetch the constraints state.
        ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
        ConstraintsState state = cModel.getConstraintsState();

        m_ignoreSelectionChange = true;        
        boolean updateLayout = false;
        m_mxmlDoc.beginEditBatch();        
        try
        {
            if (item instanceof IComponentInstance)
            {
                if (attribute.equals("left"))
                {
                    state.clearAnchor(Anchor.Type.LEFT);
                    updateLayout = true;
                }
                else if (attribute.equals("right"))
                {
                    state.clearAnchor(Anchor.Type.RIGHT);
                    updateLayout = true;
                }
                else if (attribute.equals("top"))
                {
                    state.clearAnchor(Anchor.Type.TOP);
                    updateLayout = true;
                }
                else if (attribute.equals("bottom"))
                {
                    state.clearAnchor(Anchor.Type.BOTTOM);
                    updateLayout = true;
                }
                else if (attribute.equals("horizontalCenter"))
                {
                    state.clearAnchor(Anchor.Type.HCENTER);
                    updateLayout = true;
                }
                else if (attribute.equals("verticalCenter"))
                {
                    state.clearAnchor(Anchor.Type.VCENTER);
                    updateLayout = true;
                }                                
                else
                {
                    // Attributes other than anchors are removed as plain properties and do not
                    // trigger a layout refresh.
                    removeProperty((IComponentInstance) item, attribute);   
                }

                cModel.applyConstraintsState(state);

                // trigger a layout update
                if ( updateLayout )
                {
                    // The parent's layout refresh is queued on the display thread, so it runs
                    // after this edit batch has been closed.
                    handleContentColumnRowChangeLater(getId(item.getParent()));
                }
            }
        }
        catch (ModelEditException ex)
        {
            MXMLPlugin.log("BlueBox.unSetAttribute failed for " + itemId + "[" + attribute + "]", ex);
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * Runs the parent's content column and row update asynchronously on the player's display
     * thread.
     */
    private void handleContentColumnRowChangeLater(final String parentId)
    {
        Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
        display.asyncExec(
        	new Runnable
        	()
        	{
        		public void run()
        		{
        			// The runnable runs later, so the player may have been cleared by then.
        			if ( m_player == null)
                    {
                        return;
                    }        		    
        		    m_player.handleContentColumnRowChange(parentId);
        		}
        	}
        );
    }    
    
    /**
     * An OK/Cancel dialog warning that a move or resize would drop data binding. OK means the
     * change should go ahead.
     */
    class DataBindingWarning extends Dialog
    {        
        /**
         * 
         * @param parent
         */
        public DataBindingWarning(Shell parent)
        {
            super(parent);
        }
        
        protected void createButtonsForButtonBar(Composite parent) 
        {
            // OK and Cancel are both created with the default flag set to true.
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        }
        
        protected Control createDialogArea(Composite parent)
        {
            Composite container = (Composite)super.createDialogArea(parent);        
            GridLayout mainLayout = new GridLayout();
            mainLayout.marginHeight = 10;
            mainLayout.marginWidth = 10;
            mainLayout.numColumns = 1;
            container.setLayout(mainLayout);
            Label blankLabel = new Label(container, SWT.NONE);
            blankLabel.setText(Messages.getString("ConstraintBindingDialog.message")); //$NON-NLS-1$
            return container;
        }                   
    }
    
	/**
	 * Select a list of items later, on the display thread, as long as the
	 * player widget is still alive.
	 * 
	 * @param inSelectedList
	 */
	private void selectItemsLater(final ArrayList inSelectedList)
	{
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec
		(
			new Runnable
			()
			{
				public void run()
				{
				    // The runnable runs later, so the player or its widget may already be gone
				    // when it executes.
				    if (m_player == null)
				    {
				        return;
				    }
				    
		            Canvas widget = m_player.getSWTFlashPlayerWidget();
		            if (widget == null || widget.isDisposed()) 
		            {
		                return;
		            }
		            selectItems(inSelectedList);
				}
			}
		);
	}

	/**
	 * Select a list of items.  This causes items to re-show decorators.
	 * 
	 * @param selectedList
	 */
	private void selectItems(ArrayList selectedList)
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		// The listener is detached so that this class's own setSelection call is not handled as an
		// outside selection change. It is re-added after the try, because the catch swallows every
		// exception.
		selProvider.removeSelectionChangedListener(this);
		
		try
		{
			DesignModelSelection newSelection = null;

			ArrayList selectedItems = new ArrayList(selectedList
					.size());

			// get each item
			int j = 0;
			for (int i = 0; i < selectedList.size(); i++)
			{
				// Ids that do not resolve to an item are dropped. If none resolve, the result is
				// an empty selection.
				IMXMLItem item = getItem((String) selectedList.get(i));
				if (item != null)
				{
					// Add found item to list.
					selectedItems.add(item);
					j++;
				}
			}

			// Now convert ArrayList to the array that we really want.
			IMXMLItem[] arSelectedItems = new IMXMLItem[selectedItems
					.size()];
			for (int cnt = 0; cnt < selectedItems.size(); cnt++)
				arSelectedItems[cnt] = (IMXMLItem) selectedItems.get(cnt);

			// selection contains the found items.
			newSelection = new DesignModelSelection(arSelectedItems);

			// select new items
			selProvider.setSelection(newSelection);
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("Error in BlueBox.selectItems(): ", ex);
		}
		selProvider.addSelectionChangedListener(this);		
	}
	
    /**
     * Adjusts the size of the player for the current magnification (zoom) percentage.
     */
    public void adjustPlayerSizeByScale()
    {
        int appWidth = 0;
        int appHeight = 0;
        
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if ( !( rootItem instanceof IComponentInstance) )
        {
            return;
        }

        try
        {
            String areaStr = m_player.getScrollableArea(); 
            // The player reports its area as "width,height", for example "800,600". Any other
            // shape, or a parse failure, leaves 0 for both.
            String [] appArea = areaStr.split(",");        
            if (appArea.length == 2)
            {
                appWidth = Integer.parseInt(appArea[0]);
                appHeight = Integer.parseInt(appArea[1]);
            }
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Error adjusting player size", e); //$NON-NLS-1$
        }        
        
        // Adjust for zoom.
        appWidth = appWidth * m_designEditor.getMagnificationPercent() / 100;
        appHeight = appHeight * m_designEditor.getMagnificationPercent() / 100;
        
        m_player.setRootViewSize( appWidth, appHeight, m_dvComboWidth, m_dvComboHeight );
    }
	
    public void setRootViewSize()
    {        
    	// get the new root, and set its size 
    	// on the player. 
    	IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if ( !( rootItem instanceof IComponentInstance) )
        {
            return;
        }
        
        FloatPoint rootSize = calculateRootSize(rootItem);
        m_player.setRootViewSize( rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight );
    }

    public void setRootViewSizeForZoom()
    {        
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if (!(rootItem instanceof IComponentInstance))
        {
        	return;
        }
        FloatPoint rootSize = calculateRootSize(rootItem);
        m_player.setRootViewSizeForZoom(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
    }

    /**
     * 
     * @param rootItem
     * @return
     */
    private FloatPoint calculateRootSize(IMXMLItem rootItem)
    {
        IComponentInstance rootComp = (IComponentInstance)rootItem;
        String rootName = rootComp.getName().getName();
        // A root counts as an Application by its tag name or by its type. This choice changes both
        // the fallback size and the last argument passed to determineLength.
        boolean rootIsApp = rootName.equals("Application") || rootComp.isInstanceOf("mx.core.Application"); //$NON-NLS-1$ //$NON-NLS-2$

        FloatPoint rootSize = determineRootItemSize();

        // Roots without an explicit width or height get room for the scrollbar on that axis.
        if ( rootComp.getPropertyValue("width") == null ) //$NON-NLS-1$
        {
            rootSize.x += m_player.getScrollbarSize(true).x;
        }
        if ( rootComp.getPropertyValue("height") == null ) //$NON-NLS-1$
        {
            rootSize.y += m_player.getScrollbarSize(false).y;
        }
        
        String widthProp = rootComp.getFilteredPropertyStringValue("width"); //$NON-NLS-1$
        // -1 means no display size has been chosen from the combo. Any other value overrides the
        // size computed above.
        if ( m_dvComboWidth != -1 )
        {
            rootSize.x = determineLength(widthProp, m_dvComboWidth, (rootIsApp ? false : true));                    
        }
        else if ( !rootIsApp && (widthProp == null || widthProp.length() == 0) )
        {
            // User has not yet picked a display size or explicit width for non-Application
            // root items, so just return an invalid value.
            rootSize.x = -1;
        }
        
        String heightProp = rootComp.getFilteredPropertyStringValue("height"); //$NON-NLS-1$
        if ( m_dvComboHeight != -1 )
        {
            rootSize.y = determineLength(heightProp, m_dvComboHeight, (rootIsApp ? false : true));
        }
        else if ( !rootIsApp && (heightProp == null || heightProp.length() == 0) )
        {
            // User has not yet picked a display size or explicit height for non-Application
            // root items, so just return an invalid value.
            rootSize.y = -1;
        }
        
        // Adjust the zoom, based on the new root view size.
        m_designEditor.adjustZoom(rootSize.x, rootSize.y);

        // Return the size.
        return rootSize;
    }

    public void setAdjustRootSize(boolean bValue)
    {
        m_adjustRootSize = bValue;
    }
    	
    /**
     * 
     * @param width
     * @param height
     */
    public void setDVComboSize(float width, float height)
    {
    	m_dvComboWidth = width;
    	m_dvComboHeight = height;
    	// Changing the display size immediately recomputes and pushes the root view size.
    	setRootViewSize();
    }
    
    /**
     * 
     * @param inParams
     */
    private void setEmptyModelSelection(ArrayList inParams)
    {
        try
        {
            String itemId = (String)inParams.get(0);
            int position = Integer.parseInt((String)inParams.get(1));
            // A negative insert position is clamped to 0 before it is converted to a selection.
            if ( position < 0 )
            {
                position = 0;
            }
            m_mxmlDoc.setEmptySelection(ipToSelection(position, itemId));
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("Failed to set empty selection", inEx); //$NON-NLS-1$
        }
    }

    public DesignModelSelection getSelectionFromCurrentIP()
    {
        // Get current IP if we are waiting on insertion.
	    return ipToSelection(m_player.getInsertPosition(), m_player.getIPContainer());
    }
    
    /**
     * 
     * @param insertPosition
     * @param containerId
     * @return
     */
    public DesignModelSelection ipToSelection(int insertPosition, String containerId)
    {
        IMXMLItem itemParent = getItem(containerId);
        return m_mxmlDoc.findInsertPosition(insertPosition, itemParent);
    }
    
    /**
     * 
     * @param params
     * @throws ModelEditException
     */
    public void moveSelection(ArrayList params) throws ModelEditException
    {
        // Get the selection
        DesignModelSelection selection = (DesignModelSelection)m_mxmlDoc.getSelectionProvider().getSelection();

        // Get the parent item.
        IMXMLItem parentItem = getItem((String)params.get(0));
        
        // If the parent isn't an IComponentInstace, then throw an Exception.
        if ( !( parentItem instanceof IComponentInstance) )
        {
            throw new ModelEditException("Parent for move selection is invalid"); //$NON-NLS-1$
        }        
        IComponentInstance parent = (IComponentInstance)parentItem;
                
        // Fetch the position (if any).
        IDesignModel.IModelPosition position;
        // A missing or empty "after" id means the item is placed at a default position in the
        // parent, not after a sibling.
        String afterId = params.size() > 1 ? (String)params.get(1) : ""; //$NON-NLS-1$
        if (afterId.length() == 0)
        {
            // Absolutely positioned parents use one fixed position. Other parents place the items
            // before the first visual child, falling back to getPosition(2) when there is none.
            if (usesAbsolutePositioning(m_designEditor, parent, null))
            {
                position = parent.getPosition(3);
            }
            else
            {
                // Insert before the first visual child, or at the start of the
                // container if there is none.
                position = parent.getPosition(2);
                List children = parent.getChildren();
                for (int i = 0; i < children.size(); i++)
                {
                    IMXMLItem child = (IMXMLItem)children.get(i);
                    if (!isVisualComponent(child))
                    {
                        continue;
                    }
                    position = ((IComponentInstance)child).getPosition(0);
                    break;
                }
            }
        }
        else
        {
            position = getItem(afterId).getPosition(1);
        }
        
        // Look for a set of locations.
        FloatPoint[] locations = (FloatPoint[])null;
        int count = selection.size();
        // Locations are used only when params holds exactly two leading entries plus an x,y pair
        // per selected item. For example, with 2 selected items: parent, after, x1, y1, x2, y2
        // gives a size of 6.
        if ( params.size()-2 == (2*count) )
        {
            // Used later.
            locations = new FloatPoint[count];
            int i;
            for (i = 0; i < count; i++)
            {
                float x = 0;
                float y = 0;
                try
                {
                    x = Float.parseFloat((String)params.get(2+(i*2)));
                    y = Float.parseFloat((String)params.get(2+(i*2)+1));
                }
                catch (NumberFormatException numE)
                { }
                locations[i] = new FloatPoint(x, y); 
            }
        }

        // Do the move of the selected items.
        moveSelection(selection, parent, position, locations);
    }
    
    /**
     * 
     * @param inSelection
     * @param inParent
     * @param inPosition
     * @param inLocations
     * @throws ModelEditException
     */
    private void moveSelection(DesignModelSelection inSelection, IComponentInstance inParent, IDesignModel.IModelPosition inPosition, FloatPoint[] inLocations) throws ModelEditException
    {
        // Get warning the user that the change in position would cause data binding to disappear
        if ( !okToChangePosition(inSelection, inLocations) )
        {
            return;
        }

        m_mxmlDoc.beginEditBatch();

        try
        {            
            // Iterate over the selection.
            Iterator iter = inSelection.iterator();
            while (iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof IComponentInstance)
                {   
                    // Perform any required adjustments to the absolute positioning attributes.
                    adjustAbsolutePositioningAttributes(inParent, (IComponentInstance)next);                    
                }
            }

            // Perform move selection to new container.
            m_mxmlDoc.moveSelection(trimSelection(inSelection, inParent), inPosition);
            
            // If we were given locations, sync them up.
            if ( inLocations != null )
            {
                int i = 0;
                iter = inSelection.iterator();
                while (iter.hasNext())
                {
                    Object next = iter.next();
                    // Locations are consumed in selection order, but only by components placed
                    // absolutely in the new parent. Other items do not advance the index.
                    if (next instanceof IComponentInstance && usesAbsolutePositioning(m_designEditor, inParent, (IComponentInstance)next))
                    {   
                        // Get the component.
                        ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)next, m_designEditor);
                        
                        // Each applyPositionChange call uses its own ConstraintsModel for that
                        // component.
                        cModel.applyPositionChange(inLocations[i].x, inLocations[i].y);

                        // Increment location counter.
                        i++;
                    }
                }
            }
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * 
     * @param inSelection
     * @param inLocations
     * @return
     */
    public boolean okToChangePosition(DesignModelSelection inSelection, FloatPoint[] inLocations)
    {
        // No locations means that we are moving items out of a layout parent.
        // So there is no loss of data binding.
        if ( inLocations == null )
        {
            return true;
        }
        
        // Check to see if the move changes data binding
        boolean okToChange = true;
        int i = 0;
        Iterator iter = inSelection.iterator();
        while (iter.hasNext())
        {
            Object item = iter.next();
            if (!(item instanceof IComponentInstance))
            {
                continue;
            }
            ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
            
            // TODO: don't just check position, look at possible resize as well.
            okToChange = !cModel.moveWouldChangeDataBinding(inLocations[i].x, inLocations[i].y);
            if (!okToChange)
            {
                break;
            }
        }
        
        // If we are fine, then exit.
        if (okToChange)
        {
            return okToChange;
        }
        
        // Create the dialog, and ask the user.
        Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        DataBindingWarning dialog = new DataBindingWarning(shell);
        // Only OK allows the change. Cancel or closing the dialog returns false.
        okToChange = (dialog.open() == IDialogConstants.OK_ID);
        
        // Return the status.
        return okToChange;
    }
    
    /**
     * Adjust the selection passed by removing items that are already members of the container.
     * @param selection
     * @param newParent
     * @return new selection to move.
     */
    private DesignModelSelection trimSelection(DesignModelSelection selection, IMXMLItem newParent)
    {
        // An insertion point selection is returned unchanged.
        if (selection.isInsertionPoint())
               return selection;
   
       // When the target parent does not use absolute positioning, the whole selection is returned
       // and nothing is trimmed.
       if ( newParent instanceof IComponentInstance && 
               !usesAbsolutePositioning(m_designEditor, (IComponentInstance)newParent, null) )
               return selection;
       
       List result = new ArrayList();
       Iterator iter = selection.iterator();
       while (iter.hasNext())
       {
           IMXMLItem item = (IMXMLItem)iter.next();
           
           IMXMLItem parent = item.getParent();
           // Parents are compared by identity, not by equals.
           if (parent != newParent)
           {
               result.add(item);
           }
       }
       
       return new DesignModelSelection(result);
    }
    
    /**
     * 
     * @param argList
     * @param inSetUnchangedWidth
     * @param inSetUnchangedHeight
     */
    public void updateSize(ArrayList argList, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {    
        // Get the component.
        IComponentInstance component = (IComponentInstance) getItem((String)argList.get(0));
        
        // Get old size, passed to us from flash.
        FloatPoint oldSize = new FloatPoint(Float.parseFloat((String)argList.get(1)), Float.parseFloat((String)argList.get(2)));

        // Get delta size, passed to us from flash.
        FloatPoint deltaSize = new FloatPoint(Float.parseFloat((String)argList.get(3)), Float.parseFloat((String)argList.get(4)));

        // Compute the new size
        FloatPoint newSize = new FloatPoint(oldSize.x + deltaSize.x, oldSize.y + deltaSize.y);

        // Location information.
        FloatPoint newLoc = null;
        FloatPoint deltaLoc = null;
        
        // Check to see if we also have location information.
        if (argList.size() >= 6)
        {
            // Location values are read only when the optional location arguments are present.
            // Otherwise both location arguments stay null.
            newLoc = new FloatPoint(Float.parseFloat((String)argList.get(5)), Float.parseFloat((String)argList.get(6)));
            deltaLoc = new FloatPoint(Float.parseFloat((String)argList.get(7)), Float.parseFloat((String)argList.get(8)));
        }    
    
        // Set the new component bounds.        
        changeComponentBounds(component, newSize, deltaSize, newLoc, deltaLoc, inSetUnchangedWidth, inSetUnchangedHeight );
    }    
    
    /**
     * 
     * @param inComponent
     * @param inNewSize
     * @param inNewLocation
     */
    public void changeComponentBounds(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {   
        // Get warning the user that the change in size would cause data binding to disappear
        if ( !okToChangeSize(inComponent, inNewSize, inDeltaSize, inNewLocation, inDeltaLocation) )
        {
            return;
        }
        
        // Do the resize.
        m_mxmlDoc.beginEditBatch();        
        try
        {     
            // Get the model, and apply the bounds change.
            ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
            cModel.applyBoundsChange(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation, inSetUnchangedWidth, inSetUnchangedHeight);
        }
        catch (ModelEditException inEx)
        {
            // Read-only failures are expected when editing a read-only document, so they are not
            // logged.
            if ( !inEx.isReadOnly() )
            {
                MXMLPlugin.log("Failed to change component size", inEx); //$NON-NLS-1$
            }
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * 
     * @param inComponent
     * @param inNewSize
     * @param inDeltaSize
     * @param inNewLocation
     * @param inDeltaLocation
     * @return
     */
    public boolean okToChangeSize(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation )
    {
        // Check to see if resize changes data binding
        boolean okToChange = true;
        ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);  
        // Only resizes that would change data binding trigger the confirmation dialog.
        okToChange = !cModel.resizeWouldChangeDataBinding(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation);
        
        // If we are fine, then exit.
        if (okToChange)
        {
            return okToChange;
        }
        
        // Create the dialog, and ask the user.
        Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        DataBindingWarning dialog = new DataBindingWarning(shell);
        okToChange = (dialog.open() == IDialogConstants.OK_ID);
        
        // Return the status.
        return okToChange;
    }    
}
