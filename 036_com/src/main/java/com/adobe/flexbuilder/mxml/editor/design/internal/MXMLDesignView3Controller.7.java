package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.ComponentExtensionMap;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxml.editor.design.NavAddDialog;
import com.adobe.flexbuilder.mxml.editor.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;
import com.adobe.flexide.playerview.IPlayerListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MXMLDesignView3Controller extends MXMLDesignViewController 
                                           implements IDesignModelListener,
                                           ISelectionChangedListener, 
                                           IPostPasteProcessor,
                                           SelectionListener,
                                           TraverseListener,
                                           ICompilationStatusInternalListener
{
	private String m_editFieldObj;
	private IComponentInstance m_editFieldItem;            

	private ComponentExtensionMap m_componentExtensionMap;

    private PopUpLabel m_popUpLabel;
    
    private IMXMLItem m_customCompItemRenderer = null;
    
    // This flag is set when the main app or custom component finish loading in the player.
    private boolean m_dvComplete = false;

    // Map of MXMLItem's to the IDs used by the design view for selection.
    private Map<IMXMLItem, String> m_MXMLItemToMXMLIDMap;

    // Map of design view IDs to MXMLItem's used by the design view for selection.
    private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;
    
    private boolean librarySWFLoaded = false;
    private class CustomCompItemRendererData
    {
        public String hostID;
        public String factoryID;
        public String compBlockID;
        public IProperty itemRendererProp;
        public IMXMLItem customCompItem;
        // Model of the custom component code, listened to in order to detect changes to the code.
        public IMXMLModel customModel;
        // The ID of the root in the design view tree for this custom component
        public String compRootID;
        // Listener for changes to the custom component model. This reference is kept here so that 
        // the listener can be removed when this data goes away.
        public CustomCompModelListener modelListener;
    }

    // Listener for changes to the custom component model. When these occur, the custom component 
    // renderer state must be deleted and recreated.
    private class CustomCompModelListener implements IDesignModelListener
    {
        private CustomCompItemRendererData myItemRendererData;
        
        public CustomCompModelListener(CustomCompItemRendererData inItemRendererData)
        {
            myItemRendererData = inItemRendererData;
            // The constructor registers itself with the custom model and stores itself in the
            // data, so deleting the data can later unregister this listener.
            myItemRendererData.customModel.addModelListener(this);
            
            myItemRendererData.modelListener = this;
        }
        
        public void modelAboutToBeChanged(DesignModelEvent event)
        {
            // Delete the item renderer data
            deleteCustomCompItemRenderer(myItemRendererData);
        }
        
        public void modelChanged(DesignModelEvent event)
        {
            // Remove the listener so that in case checkForCustomComponentRenderer gets called
            // again on the same model, multiple listeners will not be attached.
            myItemRendererData.customModel.removeModelListener(this);
            // Recreate the custom item renderer data.
            checkForCustomComponentRenderer(myItemRendererData.itemRendererProp);
            if (m_customCompItemRenderer != null)
                addCustomCompItemRenderer(myItemRendererData.hostID);
        }
    }

    // Listener for changes to the main application. When these occur, the main application style
    // blocks must be deleted and recreated, and the styles in the design view must be updated.
    private class MainAppListener implements ITextProvider.ITextProviderListener, IDesignModelListener
    {
        private IMXMLModel myMainAppModel;
        private ITextProvider myTextProvider;
        
        public MainAppListener(IMXMLModel inModel)
        {
            myMainAppModel = inModel;
            myTextProvider = inModel.getTextProvider();
            myMainAppModel.addModelListener(this);
            myTextProvider.addListener(this);
        }
        
        public void dispose()
        {
            myTextProvider.removeListener(this);
            myMainAppModel.removeModelListener(this);
        }
        
        /* IDesignModelListener interface functions */
        public void modelAboutToBeChanged(DesignModelEvent event)
        {
        // The styles are cleared and re-added in textReplaced below.
        }
        
        /* IDesignModelListener interface functions */
        public void modelChanged(DesignModelEvent event)
        {
        // See comment in modelAboutToBeChanged
        }
        
        /* ITextProviderListener interface functions */
        public void textReplaced(ITextProvider provider) throws Exception
        {
            // Old main-app styles are cleared before they are added again, so repeated text
            // replacements do not pile up duplicate style blocks.
            getMXMLDesignView3Commander().clearMainAppStyles();
            addMainAppStyles(myMainAppModel);
            refreshStyles(true);
        }
    };

    public void fitToContent()
    {
    }

    public void showContainerBorders(boolean bShow)
    {
    	getMXMLDesignView3Commander().showContainerBorders(bShow);    	
    }
    
    /* TraverseListener interface method */
    public void keyTraversed(TraverseEvent e)
    {
        if (e.detail == SWT.TRAVERSE_ESCAPE)
        {
            getMXMLDesignView3Commander().showResizeHandles(true);
            // Escape is allowed to keep its normal traversal after the resize handles are
            // restored.
            e.doit = true;
        }
    }

    /* SelectionListener method */
    public void widgetSelected(SelectionEvent e)
    {
        // Resize handles are shown again whenever editing ends, whether by selection or default
        // selection.
        getMXMLDesignView3Commander().showResizeHandles(true);
                
        if (m_editFieldItem != null)
        {
            String edit = "";
            String editType = "";
            String[] editObj = (String[])null;
            edit = m_editFieldObj;

            // m_editFieldObj is a comma-separated list whose first entry names the property being
            // edited. An empty first entry means no property is set and nothing is written.
            editObj = edit.split(",");
            editType = editObj[0];

            if (!editType.equals(""))
            {
                if  (e.widget instanceof Text)
                {    
                    try {
                        Text txt = (Text)e.widget;
                        String allText = txt.getText();
                        // Windows line endings are changed to "\n" so the stored value has a
                        // single newline form whatever the platform text widget returns.
                        allText = allText.replaceAll("\r\n","\n");

                        // An empty field removes the property rather than setting it to an empty
                        // string. The property is looked up before removal because it may never
                        // have been set.
                        if (allText.equals(""))
                        {
                        	if (m_editFieldItem.getProperty(editType) != null)
                        		m_editFieldItem.getProperty(editType).remove();
                        }
                        else
                        {
                            m_editFieldItem.setProperty(editType, allText);
                        }
                    } catch(ModelEditException  mex) {
                            // Ignore read only model exceptions for now.
                            if (!mex.isReadOnly()) {
                                    GlobalLog.log("Problem changing label or text property", mex);
                            }
                    }    
                }
            }
        }

        // The popup is closed and the edit state cleared on every path, including when no property
        // was written or an exception was ignored, so the next edit starts clean.
        m_popUpLabel.close();
                                            
        m_editFieldObj = null;
        m_editFieldItem = null;        
    }
    
    /* SelectionListener method */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        widgetSelected(e);
        // Default selection, such as pressing Enter, commits like a normal selection and then
        // returns focus to the design editor.
        m_designEditor.setFocus();
    }      
    
    /*
     * Method to return a property type of a given property
     */
    private String getPropertyType(String qualifiedName, String propertyName)
    {
        // enter a critical section
        synchronized (CMFactory.getLockObject())        
        {
            IClassNameIndex index = getClassNameIndex();
            IClass iClass = (index == null) ? null : index.getByQualifiedName(qualifiedName);
            
            String type = null;
            
            if  (iClass != null)
            {
                ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(iClass, ASDefinitionFilter.ClassificationValue.VARIABLES, false);
    
                IDefinition[] variables = iClass.getAllMembers(filter);
                IVariable variable = null;
                
                if  (variables != null)
                {
                    for (int i = 0; i < variables.length; i++)
                    {
                        if  (variables[i] instanceof IVariable)
                        {
                             variable = (IVariable)variables[i];
                                
                             // If more than one inherited member has this name, the last match in
                             // the array wins, because the loop does not stop at the first match.
                             if  (propertyName.equals(variable.getName()))
                             {
                                 String type2 = variable.getVariableType();
                                 
                                 // Only the unqualified type name is kept, for example
                                 // "mx.controls.Button" becomes "Button". A type with no dot is
                                 // used as is.
                                 int dotIndex = type2.lastIndexOf('.');
                                 
                                 if  (dotIndex != -1)
                                 {
                                     type2 = type2.substring(dotIndex+1);
                                 }
                                 
                                 type = type2;                                     
                             }
                        }
                    }
                }    
            }
            
            // Returns null when the index is unavailable, the class is unknown, or no variable of
            // that name exists.
            return type;                            
        }        
    }

    /**
     * Builds a tag of the form <obj name:Type="value" ... />, with one attribute for each default
     * attribute of the component. For example, label with type String and value "Btn" gives <obj
     * label:String="Btn" />. An unknown type is appended as "null", and values are not escaped.
     */
    private String createInitObj(ComponentInsertParams data)
    {
        StringBuffer obj = new StringBuffer("<obj");

        ComponentDescriptor component = data.getComponentDescriptor();
        IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();
        
        for (int i=0; i<defaultAttributes.length; i++){
            IDefaultAttribute attr = defaultAttributes[i];
            
            String value = attr.getValue();
            
            obj.append(" ");
            obj.append(attr.getName());
            obj.append(":");
            obj.append(getPropertyType(data.getComponent().getFullyQualifiedClassName(), attr.getName()));
            obj.append("=\"");
            obj.append(value);
            obj.append("\"");
        }
        obj.append(" />");

        return obj.toString();
    }   
            
    public void enterDragInsert(ComponentInsertParams data)
    {
        // Enter insert mode in the design view for the given component.
        String initObj = createInitObj(data);
        ComponentDescriptor compDesc = data.getComponentDescriptor();
        String componentName = compDesc.getFullyQualifiedClassName();
    	String extensionName = null;
    	synchronized (CMFactory.getLockObject())
    	{
    		IClass compClass = compDesc.getComponentClass();
    		// The component class is resolved through the index only when the descriptor does not
    		// already hold it. It is then cached on the descriptor so later drags skip the lookup.
    		if( compClass == null )
    		{
    			IClassNameIndex index = getClassNameIndex();
    			if( index != null )
    			{
    				compClass = index.getByQualifiedName(componentName);
    				compDesc.setComponentClass(compClass);
    			}
    		}
    	
    		if( compClass != null )
    		{
    		    componentName = compClass.getQualifiedName();
    		    extensionName = m_componentExtensionMap.getExtensionName(componentName);
    			// When the class has no direct extension mapping, the class hierarchy supplies
    			// both the extension and the component name that is sent to the design view.
    			if( extensionName == null )
				{
					// Determine the extension that this item belongs to from its class hierarchy.
					String[] names = getExtensionForClass(compClass, componentName);
					extensionName = names[0];
					componentName = names[1];
				}
    		}
    	}

    	// Components with no extension, including those whose class could not be resolved, are
    	// inserted as non-visual.
    	if( extensionName == null )
    		extensionName = "NOT_VISUAL";
        getMXMLDesignView3Commander().enterDragInsert(componentName, initObj, extensionName);
    }	    

    public int getMXMLItemCount()
    {
    	// Returns 0 before the ID map has been created.
    	return (m_MXMLItemToMXMLIDMap != null ? m_MXMLItemToMXMLIDMap.size() : 0);
    }

    public DesignSurface getDesignSurface()
    {
    	return null;
    }
    
    /**
	 * Resets the library SWF loaded flag when the design view starts initializing.
	 */
	public void designViewInitializationStarted()
	{
		// Cleared at the start of every initialization so a flag left from an earlier load is not
		// carried over.
		librarySWFLoaded = false;
	}
	
	// Holds values used for constraints.
	private class ConstraintObject
	{
		public String gridline;
		public String value;
		public String constraint;
	}

    // Callbacks invoked by the player for the design view.
    public class PlayerCallbacks implements IPlayerListener
    {
        public void selectItems(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.selectItemsLater(inParams);
        }

        public void selectItemsNow(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.selectItems(inParams);
        }

        public void setEmptyModelSelection(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.setEmptyModelSelection(inParams);
        }

        public void updateSize(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.updateSize(inParams, false, false);
        }

        public void deleteSelection(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.deleteSelection();
        }

        public void moveSelection(ArrayList<String> inParams) throws ModelEditException
        {
            MXMLDesignView3Controller.this.moveSelection(inParams);
        }

        public void designViewComplete(ArrayList<String> inParams)
        {
            if (!getMXMLDesignView3Commander().isDragMoveOrInsertInProgress() && !m_dvComplete)
            {
                adjustRootViewSize();
                // Set only once per load: later completions, or any that arrive while a drag move
                // or insert is in progress, skip the root resize and the ready notification so the
                // editor is told only on the first settled load.
                m_dvComplete = true;
                m_designEditor.getMXMLEditor().notifyDesignViewReady();
            }

            // A pending center-selection request takes priority over a stored center point. Each
            // is cleared after use so it is applied only once, and a point of (0, 0) means no
            // point is stored.
            if (m_designEditor.getCenterSelection())
            {
                m_designEditor.centerSelection();
                m_designEditor.setCenterSelection(false);
            }
            else if (!m_designEditor.getCenterPoint().equals(new Point(0, 0)))
            {
                m_designEditor.centerXY(m_designEditor.getCenterPoint().x, m_designEditor.getCenterPoint().y);
                m_designEditor.setCenterPoint(new Point(0, 0));
            }
        }

        public String navAddView(ArrayList<String> inParams) throws ModelEditException
        {
            String retValue = IMXMLConstants.FALSE;
            // With no parameters, no dialog is shown and FALSE is returned. The parent and after
            // IDs default to empty when they are absent.
            if (inParams.size() > 0)
            {
                String itemId = inParams.get(0);
                String parentId = inParams.size() > 1 ? inParams.get(1) : "";
                String afterId = inParams.size() > 2 ? inParams.get(2) : "";
                IMXMLItem mxmlItem = m_MXMLIDToMXMLItemMap.get(itemId);

                List<IMXMLItem> selectedItems = getMXMLDesignView3Commander().getSelectedItems();
                IMXMLItem selectedItem = null;
                if (selectedItems != null && selectedItems.size() > 0)
                    selectedItem = selectedItems.get(0);

                Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc,
                        itemId.equals(parentId), mxmlItem, selectedItem);
                // An index of 0 means the first dialog button was pressed. Any other result leaves
                // the document unchanged and returns FALSE.
                if (dialog.open() == 0)
                {
                    XMLName component = dialog.getComponentClassname();
                    String panelLabel = dialog.getPanelLabel();
                    IComponentInstance viewStack = dialog.getViewStackRef();
                    String viewStackId = "";
                    if (viewStack != null)
                    {
                        // Choosing a view stack in the dialog replaces the parent ID from the
                        // player with that view stack's design ID.
                        parentId = getDesignId(viewStack);
                        viewStackId = dialog.getViewStackId();
                    }

                    if (!parentId.equals(""))
                    {
                        DesignModelSelection insertWhere = null;
                        // With no after ID, a new view goes after the last child of the named view
                        // stack, or inside it when it has no children. Otherwise it goes into the
                        // parent. With an after ID, it is placed after that item.
                        if (afterId.equals(""))
                        {
                            IMXMLItem viewStackItem = null;
                            if (viewStackId != null)
                                viewStackItem = m_mxmlDoc.findItemByID(viewStackId);

                            if (viewStackItem != null)
                            {
                                // Insert after the last child of the view stack, or into it if it is empty.
                                List<? extends IMXMLItem> viewStackChildren = viewStackItem.getNonPropertyChildren();
                                IMXMLItem lastChild = null;
                                if (viewStackChildren.size() > 0)
                                {
                                    lastChild = viewStackChildren.get(viewStackChildren.size() - 1);
                                    insertWhere = new DesignModelSelection(lastChild, true);
                                }
                                else
                                {
                                    insertWhere = new DesignModelSelection(viewStackItem, false);
                                }
                            }
                            else
                            {
                                insertWhere = new DesignModelSelection((IDesignItem) m_MXMLIDToMXMLItemMap.get(parentId), false);
                            }
                        }
                        else
                        {
                            insertWhere = new DesignModelSelection((IDesignItem) m_MXMLIDToMXMLItemMap.get(afterId), true);
                        }

                        // The dataProvider change, the new instance and its properties are made in
                        // one edit batch. The finally block always closes the batch, even when an
                        // edit throws.
                        m_mxmlDoc.beginEditBatch();
                        try
                        {
                            // Assumes the first selected item is a component instance whenever a
                            // view stack ID is set.
                            if (viewStackId != null && !viewStackId.equals("") && selectedItem != null)
                                ((IComponentInstance) selectedItem).setProperty("dataProvider", viewStackId);

                            IComponentInstance result = m_mxmlDoc.newComponentInstance(component, insertWhere, 2);
                            if (result != null)
                            {
                                result.setProperty("label", panelLabel);
                                result.setProperty("width", "100%");
                                result.setProperty("height", "100%");
                                selectOneItem(result);
                            }
                        }
                        finally
                        {
                            m_mxmlDoc.endEditBatch();
                        }
                        // TRUE is returned once the parent ID is non-empty, even when
                        // newComponentInstance returned null.
                        retValue = IMXMLConstants.TRUE;
                    }
                }
            }
            return retValue;
        }

        public String navDelView(ArrayList<String> inParams)
        {
            String retValue = IMXMLConstants.FALSE;
            // Assumes at least one parameter. An unknown ID returns FALSE without deleting
            // anything.
            String compId = inParams.get(0);
            IMXMLItem item = m_MXMLIDToMXMLItemMap.get(compId);
            if (item != null)
            {
                DesignModelSelection deleteNavigatorPane = new DesignModelSelection(item);
                // The root of the document is never deleted.
                if (deleteNavigatorPane.getFirstElement() != m_mxmlDoc.getRoot())
                {
                    doDeleteItems(deleteNavigatorPane);
                    retValue = IMXMLConstants.TRUE;
                }
            }
            return retValue;
        }

        public void navShowView(ArrayList<String> inParams)
        {
            String viewId = inParams.get(0);
            IMXMLItem view = m_MXMLIDToMXMLItemMap.get(viewId);
            // Lazy children are added only for component instances. Unknown IDs map to null and
            // are ignored.
            if (view instanceof IComponentInstance)
                addLazyChildren((IComponentInstance) view, viewId);
        }

        public void warnAgainstContentSizeColumn(ArrayList<String> inParams)
        {
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("MXMLDesignViewController.ChangingToContentSizeColumnWithNoChildrenTitle"), null,
                    Messages.getString("MXMLDesignViewController.ChangingToContentSizeColumnWithNoChildren"), 4,
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 1);
            // Index 0 is the OK button. The column toggle is queued only when OK is pressed and a
            // column ID was given.
            if (dialog.open() == 0 && inParams.size() > 0)
            {
                String colId = inParams.get(0);
                String parentId = inParams.size() > 1 ? inParams.get(1) : "";
                toggleColumnToContentLater(colId, parentId);
            }
        }

        private void toggleColumnToContentLater(final String colId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            // The toggle runs later on the SWT display thread rather than inside the player
            // callback.
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The player may be gone by the time this runs.
                    if (m_player == null)
                        return;
                    getMXMLDesignView3Commander().toggleColumnToContent(colId, parentId);
                }
            });
        }

        private void toggleRowToContentLater(final String rowId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The player may be gone by the time this runs.
                    if (m_player == null)
                        return;
                    getMXMLDesignView3Commander().toggleRowToContent(rowId, parentId);
                }
            });
        }
    }
	
}
