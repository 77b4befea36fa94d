package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener,
							IPostPasteProcessor, SelectionListener, TraverseListener {

	private IMXMLModel m_mxmlDoc;

	private MXMLDesignPart m_player;

	// map Ids to MXML Items 
	private Map m_MXMLItemToMXMLIDMap;
	private Map m_MXMLIDToMXMLItemMap;
	
	private MXMLDesignEditor m_designEditor;

	// field that is currently being edited
	private String m_editFieldObj;

	private IComponentInstance m_editFieldItem;
	
    private ComponentExtensionMap m_componentExtensionMap;

	private PopUpLabel m_popUpLabel;

	private IMXMLItem m_customCompItemRenderer = null;

	private boolean m_dvComplete = false;
	
	/**
     * Go to source for the selected item, or edit its label or text in place.
     */
    public void openComponent(ArrayList argList, boolean bEditLabel)
    {
    	// get the mxmlItem we are supposed to open
    	String itemID 		= null;
    	IMXMLItem mxmlItem  = null;
    	// Only the first IMXMLItem in the selection is used. mxmlItem stays null when there is
    	// none.
    	DesignModelSelection selection= (DesignModelSelection)m_mxmlDoc.getSelectionProvider().getSelection();
    	Iterator iter = selection.iterator();
    	while (iter.hasNext()) {
    		Object next = iter.next();
    		if (next instanceof IMXMLItem) {
    			mxmlItem = (IMXMLItem)next;
    			break;
    		}    		
    	}
    	
    	// get the model associated with mxmlItem
    	IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
    	
    	if (mxmlItem != null)
    		itemID = getId(mxmlItem);
    	
    	IClass tagClass = null;
    	String compFilePath = null;
    	
    	// A component without a model of its own: open the file of its class,
    	// unless that class comes from a SWC.
    	if (mxmlModel == null && mxmlItem instanceof IComponentInstance )
    	{
	    	// Code model classes are read only while holding the CMFactory lock.
	    	synchronized (CMFactory.getLockObject())
	        {
	    		tagClass = ((IComponentInstance)mxmlItem).getCodeModelClass();
		    	compFilePath = tagClass.getContainingFilePath();
		    	
		    	// A class inside a SWC has no source file to open. Such items fall through to the
		    	// in-place edit path below.
		    	if (compFilePath.indexOf(".swc") == -1)
		    	{
		    		EditorUtility.openEditorForFilePath(compFilePath, 0, 0);
		    		return;
		    	}
	        }
    	}
    	
    	
    	// If bEditLabel is true, or the item has no model of its own or belongs
    	// to the main document, we are not trying to navigate to a file...
    	// rather we want to edit a property label or text...so just create an edit box.
    	if (bEditLabel || mxmlModel == null || mxmlModel == m_mxmlDoc ) 
    	{
    		// argList must hold at least the x and y of the click. Otherwise no editor is shown.
    		if (argList != null && argList.size() > 1)
    		{
				if (mxmlItem instanceof IComponentInstance)
		    	{
					showPopUpEditor(itemID, (IComponentInstance)mxmlItem, argList);
		    	}
    		}
	    	return;
    	}
    		
    	// For this comp get the source file and open it.
    	IFile	compFile = null;
    	if (mxmlModel != null)
    	{
    		compFile =  mxmlModel.getTextProvider().getFile();
    	}

		// An editor is opened only for a file that still exists on disk. Open failures are logged,
		// not thrown.
		if (compFile != null && compFile.exists())
		{
			// Open a code view for the given file using IDE. 
			IWorkbench wb = PlatformUI.getWorkbench();
		    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		    IWorkbenchPage page = win.getActivePage();
		    try 
		    {				    	
		    	IDE.openEditor(page, compFile, true);
		    } 
		    catch (PartInitException e1) 
		    {
		    	MXMLPlugin.log("BlueBox.openComponent() problem with IDE.openEditor", e1);
		    }
		}
    }
    
    private void showPopUpEditor(String itemID, IComponentInstance mxmlItem, ArrayList argList) 
    {
    	String editFieldObj = "";
		Composite dvWidget = m_player.getSWTFlashPlayerWidget();
    	Point location = dvWidget.getLocation();
    	Point cornerPt = dvWidget.toDisplay(location);
    	
		// The player passes the click point as float strings. Each is rounded to whole pixels, so
		// "12.6" becomes 13.
		int px = Math.round(Float.parseFloat((String)argList.get(0)));
		int py = Math.round(Float.parseFloat((String)argList.get(1)));
		
		String[] editField = null;
		editFieldObj = m_player.getEditField(itemID, px, py);	

		
		editField = editFieldObj.split(",");
		
		// The player returns a comma-separated record. Field 0 is the property name, fields 2 and
		// 3 the position, 4 the width, 5 the height and 6 the multi-line flag. An empty record,
		// too few fields or "undefined" in field 1 means there is nothing to edit here.
		if (editFieldObj.length() == 0  || editField.length < 6 || editField[1].equals("undefined") )
    	{
    		return; // nothing to edit
    	}
						
		IProperty prop = mxmlItem.getChildProperty(editField[0]);	
		String propValue = IMXMLConstants.emptyString;
		if (prop != null && prop.getValue() instanceof String)
		{
			propValue = (String)(prop.getValue());
		}
		
		try 
		{
			// Field offsets are added to the widget's display corner to get screen coordinates.
			// For example, x 10 on a corner at 300 gives 310.
			int ipx = Math.round(Float.parseFloat(editField[2])) + cornerPt.x;
			int ipy = Math.round(Float.parseFloat(editField[3])) + cornerPt.y;
			// These are kept so that widgetSelected knows which item and property to write when
			// editing ends.
			m_editFieldObj = editFieldObj;
			m_editFieldItem = mxmlItem;
			
			// A single-line editor uses a fixed height of 20. A multi-line editor takes its height
			// from field 5.
			int iheight = 20;
			if (editField[6].equals("true"))
			{
				m_popUpLabel = new PopUpLabel(dvWidget, SWT.MULTI);			
				iheight = Math.round(Float.parseFloat(editField[5]));
			}
			else
			{
				m_popUpLabel = new PopUpLabel(dvWidget, SWT.SINGLE);					
			}
			
			Point point = new Point(ipx, ipy);
			
			// Subtracting the widget location turns the screen point back into coordinates
			// relative to the widget's own location.
			Rectangle rect = new Rectangle(point.x-location.x,
										   point.y-location.y,
										   Math.round(Float.parseFloat(editField[4])),
										   iheight);
			
			m_popUpLabel.addSelectionListener(this);
			m_popUpLabel.addTraverseListener(this);
			m_popUpLabel.setLabel(propValue);	
			
			// Resize handles stay hidden while the popup is open. widgetSelected and Escape turn
			// them back on.
			m_player.showResizeHandles(false);
			m_popUpLabel.open(rect);
		} 	
		catch (Exception e2)
		{
			MXMLPlugin.log("Problem with popup editor", e2);
		}			
    }
    
    public void keyTraversed(TraverseEvent e)
	{
		if (e.detail == SWT.TRAVERSE_ESCAPE )
		{
			m_player.showResizeHandles(true);
			e.doit = true;
		}

	}
	
	// This is called when we end editting the Label or text Field in 
	// the popup editor	
	public void widgetSelected(SelectionEvent e) {
		m_player.showResizeHandles(true);
		if (m_editFieldItem != null)
		{	
			String editFieldObj = "";			
			String editFieldName = "";
			String[] editField = null;
			editFieldObj = m_editFieldObj;
			editField = editFieldObj.split(",");
			editFieldName = editField[0];
			if (!editFieldName.equals("") && e.widget instanceof Text)
			{
				try 
				{
					Text txt = (Text) e.widget;
					String allText = txt.getText();
					// when read back and new line was used it 
					// was possible to have both "\r" and "\n" which
					// just use "\n" instead
					allText = allText.replaceAll("\r\n", "\n");
					// Empty text removes the property rather than storing an empty string.
					if ( allText.equals("") )
					{									
						if (m_editFieldItem.getProperty(editFieldName) != null) 
							m_editFieldItem.getProperty(editFieldName).remove();
					}
					else
					{
						m_editFieldItem.setProperty(editFieldName, allText);	
					}
				}
				catch (ModelEditException mex)
				{
					// Edits refused because the document is read-only are expected and are not
					// logged.
					if (!mex.isReadOnly())
			    		MXMLPlugin.log("Problem changing label or text property", mex);				
				}	

			}
		}
		// The pending edit state is cleared so that a later selection event cannot write into a
		// stale item.
		m_popUpLabel.close();
		m_editFieldObj = null;
		m_editFieldItem = null;
	}

	public void widgetDefaultSelected(SelectionEvent e) 
	{
		// Enter commits the same way as a selection, then gives focus back to the design editor.
		widgetSelected(e);
		m_designEditor.setFocus();
	}

    public void selectAll()
    {
    	m_mxmlDoc.selectAll();
    }
    
    private ITagInformationIndex getTagInformationIndex()
	{
		return ModelUtils.getTagInfoIndex(m_mxmlDoc.getTextProvider().getFile());
	}

    private EmbedInstanceManager m_embedInstanceManager;
    /**
     * Returns null until the manager has been assigned.
     */
    public EmbedInstanceManager getEmbedInstanceManager() {return m_embedInstanceManager;}

    /**
	 * DataBindingWarning
	 * - Dialog class - helper class for warning about movement of constraint based containers
	 */
	class DataBindingWarning extends Dialog 
	{
		public DataBindingWarning(Shell parent) 
		{
			super(parent);
		}
	
		/**
		 * Adds the OK and Cancel buttons.
		 * @see Dialog#createButtonsForButtonBar(Composite)
		 */
	    protected void createButtonsForButtonBar(Composite parent)
	    {
	    	createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
		        createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, true);
	    }     
	    
	    protected Control createDialogArea(Composite parent)
		{
		    Composite container = (Composite) super.createDialogArea(parent);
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

	public void enterDragInsert(ComponentInsertParams data) 
	{
		String initObj = createInitObj(data);
		ComponentDescriptor compDesc = data.getComponentDescriptor();
		String componentName = compDesc.getName();
		String extensionName = null;
		synchronized (CMFactory.getLockObject()) 
		{
			IClass compClass = compDesc.getComponentClass();
			if ( compClass == null )
			{
				ITagInformationIndex tagInfoIndex = this.getTagInformationIndex();
				ITagInformation tagInfo = tagInfoIndex.getTagInformation(compDesc.toFullName());
				if ( tagInfo != null )
				{
					compClass = tagInfo.getClassForTag();
					// The class found through the tag index is stored on the descriptor, so later
					// lookups skip the index.
					compDesc.setComponentClass(compClass);
				}
			}
			if ( compClass != null )
			{
				componentName = compClass.getQualifiedName();
				extensionName = m_componentExtensionMap.getExtensionName(componentName);
				// With no registered extension, the class itself is examined. names[0] is the
				// extension name and names[1] the component name to use.
				if ( extensionName == null && compClass != null )
				{
					String names[] = getExtensionForClass( compClass, componentName );
					extensionName = names[0];
					componentName = names[1];
				}
			}
		}

		if ( extensionName == null )
		{
			// A component with no class or no extension is inserted under the extension name
			// "NOT_VISUAL".
			extensionName = "NOT_VISUAL"; //$NON-NLS-1$
		}
		
		m_player.enterDragInsert(componentName, initObj, extensionName);
	}

	public String createInitObj(ComponentInsertParams data)
	{
		// This builds a single element such as <obj label:String="Button" />. When no variable
		// matches, the type appends as the text "null".
		StringBuffer obj = new StringBuffer("<obj"); //$NON-NLS-1$
	    ComponentDescriptor component = data.getComponentDescriptor();
	    IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();

	    for (int i = 0; i < defaultAttributes.length; i++)
	    {
	        IDefaultAttribute attr = defaultAttributes[i];
	        String value = attr.getValue();
	        
	        obj.append(new StringBuffer(" ").append(attr.getName()).append(":"));  //$NON-NLS-1$//$NON-NLS-2$
	        obj.append(getPropertyType(data.getComponent().toFullName(), attr.getName()));
	        obj.append(new StringBuffer("=\"").append(value).append("\"")); //$NON-NLS-1$//$NON-NLS-2$
	    }

	    obj.append(" />"); //$NON-NLS-1$
	    return obj.toString();
	}

	private String getPropertyType(XMLName componentName, String propertyName) 
	{
	    String propTypeResult;
	    synchronized(CMFactory.getLockObject())
	    {
			ITagInformationIndex tagInfoIndex = this.getTagInformationIndex();
			ITagInformation tagInfo = tagInfoIndex.getTagInformation(componentName);
			IClass iClass = (tagInfo == null) ? null : tagInfo.getClassForTag();
			String propType = null;		
			
			if (iClass != null)
	        {
	            // walk up the heirarchy of the class and look through all of the variables	            
				ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(
						iClass, ASDefinitionFilter.ClassificationValue.VARIABLES, false);
				IDefinition[] variables = iClass.getAllMembers(filter);
	            if (variables != null)
	            {
		            for (int i = 0; i < variables.length; i++)
		            {
		            	if (variables[i] instanceof IVariable)
		            	{
			                IVariable variable = (IVariable)variables[i];
		
			                if (propertyName.equals(variable.getName()))
			                {	               
			                	String shortVariableType = variable.getVariableType();                	
			                	int dotIndex = shortVariableType.lastIndexOf('.');                	
			                	//return the string for the type with package path names for now. There is a problem with the 
			                	// auto add tags when the fq type names are not used.
			                	 if (dotIndex != -1) 
			                		shortVariableType.substring(dotIndex+1);
			                	 propType = shortVariableType;
			                }
		            	}
		            }
	            }
	        }	
			// Gives the type of the last member variable whose name matches, or null when the tag
			// or variable is not found.
			propTypeResult = propType;
		};
		return propTypeResult;
	}
	
	 public boolean trackDragInsert(int x, int y) 
	 {
		return m_player.trackDragInsert(x,y);
	}
	
	public int getMXMLItemCount()
	{
		// Returns 0 while the item map has not been built yet.
		return m_MXMLItemToMXMLIDMap != null? m_MXMLItemToMXMLIDMap.size() : 0;
	}

	public IActionScriptProject getProject()
    {
        IActionScriptProject myProject = null;
        ITextProvider textProvider = m_mxmlDoc.getTextProvider();
        if (textProvider != null) 
        {
            IFile file = textProvider.getFile();
            if (file !=null)
            {
                myProject = ActionScriptCore.getProject(file);    
            }
        }
        return myProject;
    }
	
	public class PlayerCallbacks
    {
        public void selectItems(ArrayList inParams)
        {
        	selectItemsLater(inParams);
        }
        
        public void selectItemsNow(ArrayList inParams)
        {
        	BlueBox.this.selectItems(inParams);
        }
        
        public void setEmptyModelSelection(ArrayList inParams) 
        {
        	BlueBox.this.setEmptyModelSelection(inParams);
		}        
        
        public void updateSize(ArrayList inParams)
        {
            BlueBox.this.updateSize(inParams, false, false);        	
        }
    
        /**
         * Delete the selection
         */
        public void deleteSelection(ArrayList inParams)
        {
            BlueBox.this.deleteSelection();
        }
        public void moveSelection(ArrayList inParams) throws ModelEditException
        {
        	BlueBox.this.moveSelection(inParams);
        }
        
        public void designViewComplete(ArrayList inParams)
        {
    		// First-completion work (sizing the root view and notifying the editor) runs once. It
    		// is deferred while a drag move or insert is in progress.
    		if( !m_player.isDragMoveOrInsertInProgress() && !m_dvComplete )
    		{
    			adjustRootViewSize();
    			m_dvComplete = true;
    			m_designEditor.getMXMLEditor().notifyDesignViewReady();
    		}
    		
            // A pending selection centering takes precedence over a pending point. Point (0,0)
            // means no point is pending, and each request is reset once used.
            if (m_designEditor.m_centerSelection)
            {
            	m_designEditor.centerSelection();
            	m_designEditor.m_centerSelection = false;
            }
            else if (!m_designEditor.m_centerPoint.equals(new Point(0,0)))
            {
            	m_designEditor.centerXY(m_designEditor.m_centerPoint.x, m_designEditor.m_centerPoint.y);
            	m_designEditor.m_centerPoint = new Point(0,0); 
            } 
        }
        
        // When a View is added to a ViewStack in design view.
        public String navAddView(ArrayList inParams) throws ModelEditException
        {
        	String retValue = "false"; //$NON-NLS-1$
        	// Parameters are the item id, an optional parent id and an optional after id. Missing
        	// ones become "".
        	if (inParams.size() > 0)
        	{
        		String itemId = (String) inParams.get(0);
        		String parentId = inParams.size() > 1? (String) inParams.get(1) : ""; //$NON-NLS-1$
        		String afterId = inParams.size() > 2? (String) inParams.get(2) : ""; //$NON-NLS-1$
        		IMXMLItem mxmlItem = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(itemId);
        		
        		// Dialog needs some context about what is selected ie: what are we going to add a view too?
        		
        		// Show the dialog so the user can choose a component for the view.
        		String itemID = null;
        		ArrayList selectedItems = m_player.getSelectedItems();
        		if (selectedItems != null && selectedItems.size() > 0)
        			itemID = (String)selectedItems.get(0);
        		
        		IMXMLItem selectedItem = getItem(itemID);        		
              
                Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                // The dialog is told whether the item is itself the parent it would be added to.
                NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc, itemId.equals(parentId), mxmlItem, selectedItem);
                if (dialog.open() == Dialog.OK)
                {

            		XMLName component = dialog.getComponentClassname();
            		String panelLabel = dialog.getPanelLabel();
            	   	IComponentInstance viewStack = dialog.getViewStackRef();
            	   	String viewStackId = "";
            	   	if (viewStack != null)
            	   	{
	           	    	// A view stack chosen in the dialog replaces the parent id passed by the
	           	    	// player.
	           	    	parentId = getId(viewStack);
	           	    	viewStackId = dialog.getViewStackId();
            	   	}

            	    // only insert when there is a parent to add the view to
	           	    if (!parentId.equals(""))
	           	    {
		           	    DesignModelSelection insertWhere = null;
		           	    
	           	    	// Without an after id, the view goes after the last child of the view
	           	    	// stack, or in as its first child when it has none. With an after id, it
	           	    	// goes right after that item.
	           	    	if (afterId.equals(""))
	           	    	{
	           	    		IMXMLItem viewStackItem = null;
	           	    		if (viewStackId != null)
								viewStackItem = m_mxmlDoc.findItemByID(viewStackId);

	           	    		if (viewStackItem != null)
	           	    		{	           	    		
				            	List viewStackChildren = viewStackItem.getNonPropertyChildren();
				           	    IMXMLItem lastChild = null;
				           	    if (viewStackChildren.size() > 0)
				           	    {
				           	    	lastChild = (IMXMLItem)viewStackChildren.get((viewStackChildren.size()-1));
				           	    	insertWhere = new DesignModelSelection(lastChild, true);
				           	   	}
				           	    else
				            		insertWhere = new DesignModelSelection(viewStackItem, false);
	           	    		}
		           	    	else 
		           	    	{
	           	    			insertWhere = new DesignModelSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(parentId),false);
		           	    	}					   
	           	    	} 				   
	           	    	else
	           	    	{
	                   	insertWhere = new DesignModelSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(afterId),true);
	           	    	}
	                 
	       			// begin transaction
	           	    m_mxmlDoc.beginEditBatch();
	           	    try
	           	    {
	           	    	// update NavigatorPane's dataProvider property
           	    		if ( !viewStackId.equals("") && selectedItem != null )
           	    			((IComponentInstance)selectedItem).setProperty("dataProvider", viewStackId); //$NON-NLS-1$
	           	    	
                        IComponentInstance result = m_mxmlDoc.newComponentInstance(component, insertWhere, 2);            	    

	                    if (result != null)
	                    {
				            result.setProperty("label", panelLabel); //$NON-NLS-1$
	                        result.setProperty("width", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
	                        result.setProperty("height", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
	                        selectOneItem(result);
	                    }
	   		   	   	}		            	    
	   		   	   	finally
	   		   	   	{
		          	    m_mxmlDoc.endEditBatch();
	   		   	   	}
	           	    // "true" is returned whenever a parent existed, even if no instance was
	           	    // created.
	           	    retValue = "true"; //$NON-NLS-1$
	           	   }
               }
        	}

    		return retValue;        	
        }
        
        // delete selected View from ViewStack in design view.
        public String navDelView(ArrayList inParams)
        {
        	String retValue = "false"; //$NON-NLS-1$

        	// inParams must contain at least the component id.
        	String compId = (String) inParams.get(0);
        	IMXMLItem item = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(compId);
            // Make sure this item exists
            if (item != null)
            {
                // The root item is never deleted.
                DesignModelSelection deleteNavigatorPane = new DesignModelSelection(item);
                // The root item is never deleted.
                if (deleteNavigatorPane.getFirstElement() != m_mxmlDoc.getRoot())
                {
                	doDeleteItems(deleteNavigatorPane);
                	retValue = "true"; //$NON-NLS-1$
                }
            }
        	return retValue;
        }
        
        // create children of selected View from ViewStack in design view.
        public void navShowView(ArrayList inParams)
        {
        	String viewId = (String) inParams.get(0);
        	IMXMLItem view = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(viewId);
            // Only component instances get their lazily created children added.
            if (view instanceof IComponentInstance)
            	addLazyChildren((IComponentInstance)view, viewId);
        }
    }
	
	 private class ConstraintObject {
		 public String gridline;
		 public String value;
		 public String constraint;
	 }

	 private class CustomCompItemRendererData {
		 public String hostID;
		 public String factoryID;
		 public String compBlockID;
		 public IProperty itemRendererProp;
		 public IMXMLItem customCompItem;
		 public IMXMLModel customModel;
		 public String compRootID;
		 public CustomCompModelListener modelListener;
	 }

	 // Rebuilds a custom component item renderer when its model changes.
	 private class CustomCompModelListener implements IDesignModelListener
	 {
		 private CustomCompItemRendererData myItemRendererData;

		 public CustomCompModelListener(CustomCompItemRendererData inItemRendererData)
		 {
			 myItemRendererData = inItemRendererData;
			 // The listener registers itself on the custom model and links itself back into the
			 // data.
			 myItemRendererData.customModel.addModelListener(this);
			 myItemRendererData.modelListener = this;
		 }

		 public void modelAboutToBeChanged(DesignModelEvent event)
		 {
			 // The rendered item renderer is torn down before the custom component's model
			 // changes.
			 deleteCustomCompItemRenderer(myItemRendererData);
		 }

		 public void modelChanged(DesignModelEvent event)
		 {
			 // The listener detaches before the renderer is checked again, then the renderer is
			 // rebuilt only if one was found.
			 myItemRendererData.customModel.removeModelListener(this);
			 checkForCustomComponentRenderer(myItemRendererData.itemRendererProp);
			 if (m_customCompItemRenderer != null)
				 addCustomCompItemRenderer(myItemRendererData.hostID);
		 }
	 }

}
