package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.ModifyActions;
import com.adobe.flexbuilder.mxml.editor.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

// This file shows one section of the MXMLDesignView3Controller class. It handles
// selection, sizing, attribute edits, and opening components or popup editors in the design view.
// Members used here but declared elsewhere in the class:
//   private MXMLDesignView3Commander getMXMLDesignView3Commander()
//   private IMXMLModel getModelFromMXMLItem(IMXMLItem mxmlItem)
//   public String getDesignId(IMXMLItem item)
//   public IMXMLItem getItem(String id)
public class MXMLDesignView3Controller extends MXMLDesignViewController
implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor,
SelectionListener, TraverseListener, ICompilationStatusInternalListener
{        
    private String m_editFieldObj;
    private IComponentInstance m_editFieldItem;
    private boolean m_adjustRootSize = true;
    private PopUpLabel m_popUpLabel;
    private boolean m_ignoreSelectionChange = false;
    
	private void selectItemsLater(final ArrayList<String> inSelectedList)
	{
		// The selection is applied on a later UI event-loop turn; by then the player may have been
		// cleared or its widget disposed, which the runnable checks before selecting.
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				if (m_player == null)
				{
					return;
				}
				Control widget = m_player.getSWTFlashPlayerWidget();
				if (widget == null || widget.isDisposed())
				{
					return;
				}		
				selectItems(inSelectedList);				
			}
		});
	}
	
	private void selectItems(ArrayList<String> selectedList)
	{
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        // The listener is removed while the selection is pushed so that setting it does not feed
        // back into this controller's own selection handler; it is re-added after the try block,
        // so an exception inside still restores it.
        selProvider.removeSelectionChangedListener(this);
		try
		{
			DesignModelSelection newSelection = null;
	        ArrayList<IMXMLItem> selectedItems = new ArrayList<IMXMLItem>(selectedList.size());
	        // j counts resolved items but is never read; ids that getItem cannot resolve are
	        // dropped, so the new selection may be shorter than the list, or empty.
	        int j       = 0;	        
	        for(int i=0; i< selectedList.size(); i++)
	        {
	            IMXMLItem item = getItem(selectedList.get(i));
	            if (item != null)
	            {
	                selectedItems.add(item);
	                j++;	                
	            }
	        }
	        IMXMLItem[] arSelectedItems = new IMXMLItem[selectedItems.size()];
	        for (int cnt = 0; cnt < selectedItems.size(); cnt++)
	        {
	        	arSelectedItems[cnt] = selectedItems.get(cnt);
	        }
	        newSelection = new DesignModelSelection(arSelectedItems);
	        selProvider.setSelection(newSelection);
		}
		catch (Exception ex)
		{
			GlobalLog.log("Error in MXMLDesignView3Controller.selectItems(): ", ex);
		}        
        selProvider.addSelectionChangedListener(this); 		
	}
    
    public void setRootViewSizeForZoom()
    {
       IMXMLItem rootItem = m_mxmlDoc.getRoot();
       if (!(rootItem instanceof IComponentInstance))
       {
           return;
       }
       FloatPoint rootSize = calculateRootSize(rootItem);     
       getMXMLDesignView3Commander().setRootViewSizeForZoom(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
    }

    public void setAdjustRootSize(boolean bValue)
    {
        m_adjustRootSize = bValue;
    }
	
	private void setEmptyModelSelection(ArrayList<String> inParams)
	{
		// for an empty tag, no item is selected; the insertion point inside the given item is recorded instead
		try
		{
			String itemId   	= inParams.get(0);
			// A negative insertion position is clamped to 0; a non-numeric value or a missing
			// entry is caught and only logged.
			int position 		= Integer.parseInt(inParams.get(1));
			if (position < 0)
			{
			    position = 0;
			}
			m_mxmlDoc.setEmptySelection(ipToSelection(position, itemId));
		}
		catch (Exception inEx)
		{
			GlobalLog.log("Failed to set empty selection", inEx);
		}
	}
	
    public DesignModelSelection getSelectionFromCurrentIP()
    {
        return ipToSelection(getMXMLDesignView3Commander().getInsertPosition(), getMXMLDesignView3Commander().getIPContainer());
    }

    public DesignModelSelection ipToSelection(int insertPosition, String containerId)
	{
        IDesignModel.IModelPosition position = m_mxmlDoc.findInsertionPosition(getItem(containerId), insertPosition);
        boolean after;
        // Relationship 1 from the model position is taken to mean the selection sits after the
        // returned item; every other relationship means before.
        if (position.relationship() == 1)
        {
            after = true;
        }
        else
        {
            after = false;
        }
        return new DesignModelSelection(position.item(), after);
	}	
	
    private void moveSelection(ArrayList<String> params) throws ModelEditException
    {
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
        IMXMLItem parentItem = null;
        parentItem = getItem(params.get(0));
        if (!(parentItem instanceof IComponentInstance))
        {
            throw new ModelEditException("Parent for move selection is invalid");
        }
        IComponentInstance parent = (IComponentInstance) parentItem;

        IDesignModel.IModelPosition position;
        // An empty or absent after-id means the move goes to the start of the parent rather than
        // after a sibling.
        String afterId = params.size() > 1 ? params.get(1) : "";
        if (afterId.length() == 0)
        {
            // For a non-absolute layout the target is just before the first visual child, so
            // non-visual children stay ahead of the moved items; with no visual child the parent's
            // position 2 is used.
            if (!m_designEditor.usesAbsolutePositioning(parent, null))
            {
                // if there is no afterId, we want to insert as a first visual
                // child.
                // See if there is a visual component among the children.
                position = parent.getPosition(2);
                List<? extends IMXMLItem> children = parent.getChildren();
                for (int i = 0; i < children.size(); i++)
                {
                    IMXMLItem child = children.get(i);
                    if (ModelUtils.isVisualComponent(child))
                    {
                        position = ((IComponentInstance) child).getPosition(0);
                        break;
                    }
                }
            }
            else
            {
                position = parent.getPosition(3);
            }
        }
        else
        {
            // getItem is not null-checked here, so an unknown after-id throws from this line.
            position = getItem(afterId).getPosition(1);
        }
       
        FloatPoint[] locations = (FloatPoint[]) null;
        int count = selection.size();
        // okay, we have one location per selected item
        if ((params.size() - 2) == (2 * count))
        {
            locations = new FloatPoint[count];
            for (int i = 0; i < count; i++)
            {
                float x = 0;
                float y = 0;
                try
                {
                    x = Float.parseFloat(params.get(2 + i * 2));
                    y = Float.parseFloat(params.get(3 + i * 2));
                }
                catch (NumberFormatException e)
                {
                }
                locations[i] = new FloatPoint(x, y);
            }
        }
        moveSelection(selection, parent, null, position, locations);
    } 
    
    private void updateSize(ArrayList<String> argList, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {
    	IComponentInstance component 	= (IComponentInstance) getItem(argList.get(0));
    	FloatPoint oldSize 			 	= new FloatPoint(Float.parseFloat(argList.get(1)), Float.parseFloat(argList.get(2)));
    	FloatPoint deltaSize 			= new FloatPoint(Float.parseFloat(argList.get(3)), Float.parseFloat(argList.get(4)));
    	FloatPoint newSize    		 	= new FloatPoint(oldSize.x + deltaSize.x, oldSize.y + deltaSize.y);
    	
    	FloatPoint newLoc 				= null;
    	FloatPoint deltaLoc				= null;
    	// Location data is read when there are six or more entries, but indexes up to 8 are used,
    	// so six to eight entries throw IndexOutOfBoundsException. Sizes are old size plus delta,
    	// for example 100 + 25 = 125.
    	if (argList.size() >= 6)
    	{
    		newLoc   					= new FloatPoint(Float.parseFloat(argList.get(5)), Float.parseFloat(argList.get(6)));
    		deltaLoc					= new FloatPoint(Float.parseFloat(argList.get(7)), Float.parseFloat(argList.get(8)));    		
    	}
    	changeComponentBounds(component, newSize, deltaSize, newLoc, deltaLoc, inSetUnchangedWidth, inSetUnchangedHeight);
    }
    
    private void setBatchAttributes(ArrayList<String> inParams)
    {
    	final int size = inParams.size();
    	// All attribute edits in the list form one edit batch. Each command consumes its own
    	// arguments, 3 for setItemAttribute and 2 for unSetAttribute, and the loop index skips
    	// past them; other tokens are passed over one at a time.
    	m_mxmlDoc.beginEditBatch();
    	for (int i = 0 ; i < size; i++)
    	{
    		String token = inParams.get(i);
    		if (token.equals("setItemAttribute"))
    		{
    	        ArrayList<String> tempSetAttrList = new ArrayList<String>();
    			try
    			{
    		        tempSetAttrList.add(inParams.get(i + 1));
    		        tempSetAttrList.add(inParams.get(i + 2));
    		        tempSetAttrList.add(inParams.get(i + 3));
    		        setItemAttribute(tempSetAttrList);
    		        i += 3;
    			}
    			catch (IndexOutOfBoundsException ex)
    			{
    				GlobalLog.log("MXMLDesignView3Controller.setBatchAttribute failed.", ex);
    			}
    	        
    		}
    		else if (token.equals("unSetAttribute"))
    		{
    	        ArrayList<String> tempUnSetAttrList = new ArrayList<String>();
    			try
    			{
    		        tempUnSetAttrList.add(inParams.get(i + 1));
    		        tempUnSetAttrList.add(inParams.get(i + 2));
    		        unSetAttribute(tempUnSetAttrList);
    		        i += 2;
    			}
    			catch (IndexOutOfBoundsException ex)
    			{
    				GlobalLog.log("MXMLDesignView3Controller.setBatchAttribute failed.", ex);
    			}
    	        
    		}    		
    	}
    	m_mxmlDoc.endEditBatch();
    }
    
	private void setItemAttribute(ArrayList<String> inParams)
	{
		String itemId = inParams.get(0);
		String attribute = inParams.get(1);
		String value = inParams.get(2);

		IMXMLItem item = getItem(itemId);
    	// The item is cast before the instanceof check below, so a non-component item throws
    	// ClassCastException here and the tag branch is never reached for it.
    	ConstraintsModel  cModel  = new ConstraintsModel((IComponentInstance) item, m_designEditor);        	
        ConstraintsState  state  = cModel.getConstraintsState();

		// Ignore selection changes that are caused by attribute changes.
		m_ignoreSelectionChange = true;
		m_mxmlDoc.beginEditBatch();
		try
		{
			if (item instanceof IComponentInstance)
			{
				// use the constraints model to set the anchor if this is a constraint attribute
				((IComponentInstance) item).setProperty(attribute, value);
				Anchor.Type type = null;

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
				
				if (type != null) 
				{
					cModel.computeSettingChange(type, state, false);
				}

				cModel.applyConstraintsState(state);
			}
			else
			{
                ITag tag = (item).getTag();
                if (tag != null)
                {
                    tag.setAttribute(attribute, value);
                }
            }
		}
		catch (ModelEditException ex)
		{
			GlobalLog.log("MXMLDesignView3Controller.setItemAttribute failed for " + itemId + "[" + attribute + "] = " +value, ex);
		}
		finally
		{
			// The flag is reset in finally so that a failed edit does not leave selection changes
			// ignored.
			m_ignoreSelectionChange = false;
			m_mxmlDoc.endEditBatch();
		}
	}
	
	private void unSetAttribute(ArrayList<String> inParams)
	{
		String itemId = inParams.get(0);
		String attribute = inParams.get(1);

		IMXMLItem item = getItem(itemId);
    	ConstraintsModel  cModel  = new ConstraintsModel((IComponentInstance) item, m_designEditor);        	
        ConstraintsState  state  = cModel.getConstraintsState();

		// Ignore selection changes that are caused by attribute changes.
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
				    removeProperty((IComponentInstance) item, attribute);
				}			

				cModel.applyConstraintsState(state);
				
				if (updateLayout) 
				{
					// Clearing an anchor can change the parent's content columns or rows, so the
					// parent is asked to re-layout on a later UI turn, after this batch has ended.
					handleContentColumnRowChangeLater(item.getParent());					
				}
			}
		}
		catch (ModelEditException ex)
		{
			GlobalLog.log("MXMLDesignView3Controller.unSetAttribute failed for " + itemId + "[" + attribute + "]", ex);
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	}	
	
	
	 private void handleContentColumnRowChangeLater(final IMXMLItem parent)
	 {
	        Display display = m_player.getSWTFlashPlayerWidget().getDisplay(); 
	        display.asyncExec(new Runnable()
	        {
	            public void run()
	            {
	                if (m_player == null)
	                {
	                    return;
	                }	                
	                getMXMLDesignView3Commander().handleContentColumnRowChange(parent);
                }
	        });	        
	 }	


    public void openComponent(Point where, boolean bEditLabel)
    {
        IMXMLItem mxmlItem = null;
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
            
        // get first item in selection and try to open it
        Iterator<IDesignItem> iter = selection.iterator();
        while (iter.hasNext())
        {
            Object next = iter.next();
            if(next instanceof IMXMLItem)
            {
                mxmlItem = (IMXMLItem) next;
                break;
            }
        }            
        if (mxmlItem == null)
        {
            return;
        }
        IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
        String itemID	     = getDesignId(mxmlItem);
        // A component with no MXML model of its own opens its class's source file, unless that
        // class lives inside a .swc; in that case the Flash and popup handlers below are tried.
        if (mxmlModel == null && (mxmlItem instanceof IComponentInstance))
        {
            IClass tagClass = null;
            String compFilePath = null;
            boolean openedSource = false;
            // The code model is queried under the shared code-model lock.
            synchronized(CMFactory.getLockObject())
            {
                tagClass = ((IComponentInstance) mxmlItem).getCodeModelClass();
                compFilePath = tagClass.getContainingFilePath();                    
                // if this is inside a swc, there is no source file to open; fall through to the other handlers
    	        if (compFilePath.indexOf(".swc") == -1) 
    	        {
                    EditorUtility.openEditorForFilePath(compFilePath, 0, 0);        
                    openedSource = true;
    	        }                
            }
            if (openedSource)
            {
                return;            
            }
        }
        
        int flashType = -1;
        if (mxmlItem instanceof IComponentInstance)
        {
            flashType = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance((IComponentInstance) mxmlItem);
        }
        // A custom component from another MXML document is opened only when it is not a label edit
        // and, if a point is given, only when the point lies inside the item's global bounds.
        if (!bEditLabel && (mxmlModel != null && mxmlModel != m_mxmlDoc))
        {
            // if this is a custom component, try to open it

            // open the component only if the point is within the item bounds
            if (where != null)
            {
            	FloatRectangle itemRect = getMXMLDesignView3Commander().getItemGlobalBounds(mxmlItem);
            	if (!itemRect.pointIn(where.x, where.y))
            	{
            		return;
            	}
            }
                
            IFile compFile = null;
            compFile = mxmlModel.getTextProvider().getFile();
            if(compFile != null && compFile.exists())
            {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();
                try
                {
                    IDE.openEditor(page, compFile, true);
                }
                catch(PartInitException e)
                {
                    GlobalLog.log("MXMLDesignView3Controller.openComponent() problem with IDE.openEditor", e);
                }					
            }
        }
        else if(flashType == 4)
        {
            ModifyActions modifyAction;
            ModifyActions.MySWFLoaderEditInFlashAction mySWFLoaderEditInFlashAction;
            
            DesignViewActionContributor dvActionContributor = new DesignViewActionContributor();
            modifyAction = dvActionContributor.getModifyActions();
            mySWFLoaderEditInFlashAction = (ModifyActions.MySWFLoaderEditInFlashAction) modifyAction.getMySWFLoaderEditInFlashAction();
            modifyAction.setDesignEditor(m_designEditor);
            
            /*
             * Now set the path to the SWF file that this SWFLoader represents
             */
            String swfFileUrlStr = mxmlItem.getSource();
            if(swfFileUrlStr != null && swfFileUrlStr.length() > 0)
            {
        	// A relative SWF source path is resolved against the folder of the active document's
        	// file.
        	URI uri = URI.create(swfFileUrlStr);
        	IPath swfFilePath = new Path(uri.getPath());
        	if(!swfFilePath.isAbsolute())
        	{
        	    swfFilePath = PathUtils.relativeToAbsolute(swfFilePath, EditorUtility.getActiveDocument().getIFile().getLocation().removeLastSegments(1));
        	}
        	
        	mySWFLoaderEditInFlashAction.setSwfFilePath(swfFilePath);
            }
            
            if (mxmlItem instanceof IComponentInstance)
            {
            	mySWFLoaderEditInFlashAction.setMXMLItem((IComponentInstance) mxmlItem);
            	mySWFLoaderEditInFlashAction.run();
            }
        }
        else if(flashType == 1 || flashType == 2)
        {
            ModifyActions modifyAction;
            ModifyActions.MyComponentEditInFlashAction myComponentEditInFlashAction;
            
            DesignViewActionContributor dvActionContributor = new DesignViewActionContributor();
            modifyAction = dvActionContributor.getModifyActions();
            myComponentEditInFlashAction = (ModifyActions.MyComponentEditInFlashAction) modifyAction.getMyComponentEditInFlashAction();
            modifyAction.setDesignEditor(m_designEditor);
            if (mxmlItem instanceof IComponentInstance)
            {
            	myComponentEditInFlashAction.setMXMLItem((IComponentInstance) mxmlItem);
            	myComponentEditInFlashAction.run();
            }
        }
        else if (where != null)
        {
            if (mxmlItem instanceof IComponentInstance)
            {
            	showPopUpEditor (itemID, (IComponentInstance) mxmlItem, where);
            }
        }    
    }
    
    private void showPopUpEditor(String itemID, IComponentInstance mxmlItem, Point where)
    {
        // The edit-field string is comma-separated: the property name, a second field whose value
        // "undefined" means nothing was hit, x, y, width, height, and a multi-line flag.
        String editFieldObj   = "" ;
        Point cornerPt                    = null;
        //converting to display coordinates
        Control dvWidget      = m_player.getSWTFlashPlayerWidget();
        Point location        = dvWidget.getLocation(); 
        cornerPt              = dvWidget.toDisplay(location);
        String[] editField    = null;
        
        // find item to be edited by hit testing
        editFieldObj = getMXMLDesignView3Commander().getEditField(itemID, where.x, where.y);
        editField = editFieldObj.split(",");
    
        if ((editFieldObj.length() == 0) || (editField.length < 6) || (editField[1].equals("undefined")))
        {
            return;
        }
        else
        {
            IProperty prop  = mxmlItem.getChildProperty(editField[0]);
            String propValue = IMXMLConstants.emptyString;
            if(prop != null)
            {
                if(prop.getValue() instanceof String)
                {
                    propValue = (String) prop.getValue();    
                }
            }
                           
            try
            {
                // Field 2 and 3 are the hit-tested edit field's offset inside the player; adding
                // the widget's display corner gives display coordinates. For example an offset of
                // 10.6, 4.2 with the corner at 100, 50 gives 111, 54.
                int ipx = Math.round(Float.parseFloat(editField[2])) + cornerPt.x;
                int ipy = Math.round(Float.parseFloat(editField[3])) + cornerPt.y;
                // popup at right spot
                m_editFieldObj    = editFieldObj;
                m_editFieldItem   = mxmlItem;
                int iheight = 20;
                // The popup is remembered in fields so that the selection and traverse listeners
                // registered on it can later write back the edited value.
                if (editField[6].equals("true"))
                {
                    m_popUpLabel  = new PopUpLabel(dvWidget, SWT.MULTI);
                    iheight = Math.round(Float.parseFloat(editField[5]));
                }
                else
                {
                    m_popUpLabel  = new PopUpLabel(dvWidget, SWT.SINGLE);
                }
                Point point1   = new Point(ipx, ipy);
                // The rectangle subtracts the widget location again, so it is relative to the
                // widget's parent; field 4 gives the width and the height is 20 unless the field
                // is multi-line, in which case field 5 supplies it.
                final Rectangle rect = new Rectangle(point1.x - location.x, point1.y - location.y,
                                      Math.round(Float.parseFloat(editField[4])), iheight);
                m_popUpLabel.addSelectionListener(this);
                m_popUpLabel.addTraverseListener(this);
                m_popUpLabel.setLabel(propValue);
                // Resize handles are hidden before the editor opens so they do not overlap the
                // popup.
                getMXMLDesignView3Commander().showResizeHandles(false);
                m_popUpLabel.open(rect);
            }
            catch (Exception e)
            {
                GlobalLog.log("Problem with popup editor", e);
                return;
            }
    
        }
    }    
}
