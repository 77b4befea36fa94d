package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EventAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ITagAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.TagUtilities;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * The model of the Properties Panel
 */

public class PropertiesModel extends PropertiesModelBase implements IMXMLPropertiesModel
{
	
	public PropertiesModel()
	{
		myModelListener = new MXMLModelListener();
	}
	
	public void dispose()
	{
		((MXMLModelListener)myModelListener).dispose();
		super.dispose();
	}
	
	protected void activeEditorChanged(IEditorPart inActiveEditor)
	{
		myMXMLEditor = (MXMLEditor) inActiveEditor;
		super.activeEditorChanged(inActiveEditor);
	}

	public int getDisplayItemCount()
	{
		return myComponentList.size();
	}
	
	public MXMLEditor getMXMLEditor()
	{
		return myMXMLEditor;
	}
	public CodeAndDesignEditor getEditor()
	{
		return myMXMLEditor;
	}
	
	public ConstraintsModel getConstraintsModel()
	{
		return myConstraintsModel;
	}
	
	/**
	 * @return the mySelectedItem
	 */
	public IDesignItem getMySelectedItem() {
		return mySelectedItem;
	}

	/**
	 * @param inAttribute The Attribute to Set.
	 * @param inValue The Value to Set to.
	 * @return 0 on success, 1 if the change could not be applied, 2 if an attribute was cleared.
	 */
	public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue)
	{
		if (myModel == null) return 1;
		
		// Given an item in the display, get the underlying AttributeItem
        AttributeItem theAttribute = inAttribute.getAttribute();
        
        if(theAttribute == null)
        {
        	return 1;
        }
        
        // Edits to every selected component run inside one edit batch; the batch is always closed
        // in the finally block, even when applyChange throws.
        myModel.beginEditBatch();

        boolean changeSucceeded = true;
        
        // 0: no action needed
        int result = 0;
        
		try
		{				
			applyChange(theAttribute,inValue);
		}
	    catch (ModelEditException inException)
	    {
	    	// set a flag so that we don't try to run dependent code
	    	changeSucceeded = false;
	    
	    	// log the error if it was unexpected
	    	if (!inException.isReadOnly())
	    	{
	    		MXMLPlugin.log(inException.getReason(), inException);
	    	}
	    }
	    finally
	    {
	    	myModel.endEditBatch();
	    }
		
		// if there is an event handler to generate
		if (theAttribute.getCategory().equals(IViewConstants.cat_Events) && autoGenerate && (myModel instanceof IMXMLModel)) 
		{
			try
			{
				applyEventHandler(theAttribute, inValue);
			} catch (Exception inException) 
			{
				MXMLPlugin.log(inException.getStackTrace().toString(), inException);
			}
		}
		
		// An empty value means the property was removed. If a component still reports that
		// property afterwards, its value comes from elsewhere, so the user is shown the value that
		// remains.
		if(inValue == null || inValue.length() == 0)
		{
			if(autoGenerate == false)
			{
			for(int i = 0;i<myComponentList.size();i++)
			{
				IComponentInstance component = (IComponentInstance) myComponentList.get(i);
				if(component.getProperty(theAttribute.getTagName())!=null)
				{
					// 2: attribute cleared
					result = 2;
					String newValue = component.getFilteredPropertyStringValue(theAttribute.getTagName());
					PropertiesManager.showAttributeClearedDialog(inAttribute.getAttribute().getTagName(),newValue);
				}
			}
			}	
		}
		// autoGenerate is a one-shot flag set by generateEventHandler. It is reset here together
		// with the IDs stored for this call, so the next ordinary edit does not generate a
		// handler.
		if(autoGenerate)
		{
			autoGenerate = false;
			componentIDMap.clear();
		}

		// A failed change reports 1 even if a cleared attribute set result to 2. Success is 0, or
		// 2 when an emptied attribute is still present on a component.
		return (changeSucceeded == false) ? 1 : result;
	}
	
	public int generateEventHandler(IAttributeHolder inAttribute, String inValue)
	{
		// setting auto generate to true to generate an Event Handler
		autoGenerate = true;
		// autoGenerate must be set before setDisplayAttribute runs, because applyChange and
		// applyEventHandler both read it during that call.
		return setDisplayAttribute(inAttribute, inValue);
	}
	
	public void createItemRenderer()
	{
		IComponentInstance comp = (IComponentInstance) myComponentList.get(0);
		RendererUtility.createItemRenderer(comp, true, true, null);
	}
	
	public void editItemRenderer()
	{
		IComponentInstance comp = (IComponentInstance) myComponentList.get(0);
		RendererUtility.editItemRenderer(comp);
	}
	
	private void applyChange(AttributeItem theAttribute, String inValue) throws ModelEditException
	{
		// The value may be replaced per component with a generated handler signature or a
		// "(event)" suffix. Keeping the original means each component starts from what the user
		// entered.
		String originalValue = inValue;
		
		for(int i=0; i<myComponentList.size(); i++)
		{
			// Start from the original value for every component
			inValue = originalValue;
			
			IComponentInstance component = (IComponentInstance) myComponentList.get(i);
			// For a nested tag attribute, the change goes to the child component that the parent
			// tag attribute resolves from this component, not to the selected component itself.
			if(theAttribute.getParentAttribute() instanceof ITagAttribute)
			{
				component = ((ITagAttribute)theAttribute.getParentAttribute()).getTagComponentInstance(component);
			}
			
			// if we are auto generating an event handler
			if(autoGenerate && theAttribute.getCategory().equals(IViewConstants.cat_Events))
			{
				// if the value is empty, we want to generate the default
				if (inValue == null || inValue.length() == 0) 
				{
					// get the ID for the component
					String id = component.getID();
					// A component without an id gets one from EditorUtility. If that throws, id
					// stays null, no handler name is generated, and the empty value removes the
					// property.
					if (id == null || id.length() == 0) 
					{
						try
						{
							if(myModel instanceof IMXMLModel)
							{
								id = EditorUtility.getID(component, (IMXMLModel)myModel);
							}
						}
						catch (Exception e) 
						{
							// do nothing
						}
					}
					if (id != null) 
					{
						// store the ID to be used when generating the event handler in applyEventHandler
						componentIDMap.put(component, id);
						// get the default event handler name
						synchronized (CMFactory.getLockObject())
						{
							String componentName = component.getCodeModelClass().getBaseName();
							inValue = EventHandlerUtility.getHandlerSignature(id, componentName, 
									theAttribute.getTagName());
						}
					}
				}
				else 
				{
					// check to see if the value is a function
					String handlerName = EventHandlerUtility.isFunction(inValue);

					// if the handlerName.length() > 0, then the value is a function
					if (handlerName.length() > 0) 
					{
						// append '(event)' to the end of the handler name to set as the 
						// value of the event handler 
						inValue = handlerName + "(event)"; //$NON-NLS-1$
					}
				}
			}
			
			if (inValue == null || inValue.length() == 0)
			{
				IProperty theProperty;	
				
				// includeIn and excludeFrom live on the item in the stateful model's base model,
				// so they are removed there rather than from the state-specific component.
				if (theAttribute.getTagName().equals("includeIn") 
						|| theAttribute.getTagName().equals("excludeFrom")) { //$NON-NLS-1$ //$NON-NLS-2$
					
					IBaseMXMLItem comp = ((IStatefulMXMLModel)component.getModel()).getBaseItem(component);				
					
					theProperty = comp.getChildProperty(theAttribute.getTagName());
				}
				else {
				
					theProperty = component.getProperty(theAttribute.getTagName());
				}
				
				if(theProperty != null)
				{
					theProperty.remove();
				}
			}
			else
			{
				// if the property is includeIn/excludeFrom property, we want to modify the includeIn property
				// of the base item's display property rather than component's direct property. 
				if (theAttribute.getTagName().equals("includeIn") 
						|| theAttribute.getTagName().equals("excludeFrom")) { //$NON-NLS-1$ //$NON-NLS-2$
					
					String stateList = inValue;
					
					IBaseMXMLItem comp = ((IStatefulMXMLModel)component.getModel()).getBaseItem(component);				
					
					// State inclusion is never set on an Application root; for one, the non-empty
					// value is ignored.
					if (!(comp.isInstanceOf("spark.components.Application") ||
							comp.isInstanceOf("mx.core.Application"))) {
						
						// Example: "b,a" splits into ["b","a"] and becomes the set {a,b}. The sort
						// does not affect the set's order.
						String[] stateNamesArray = stateList.split(",");
						Arrays.sort(stateNamesArray);
						Set<String> stateNames = new HashSet<String>(Arrays.asList(stateNamesArray));
						
						// Setting excludeFrom first removes includeIn from the base item, so the
						// component never carries both.
						if (theAttribute.getTagName().equals("excludeFrom")) { //$NON-NLS-1$
							IMXMLProperty childProperty = comp.getChildProperty("includeIn");
							
							if (childProperty != null)
								childProperty.remove();
							
							component.setPropertyInAllStates(theAttribute.getTagName(), stateList);	
						}
						else {
							comp.setIncludedStates(stateNames, null, false);
						}
					}
				}
				// The layout attribute of components with a Spark layout is set through TagUtilities
				else if (theAttribute.getTagName().equals("layout") 
						&& FormUtilities.hasSparkLayout(component))
				{
					TagUtilities.newLayoutPropertyValue(this, inValue);
				}
				else if (theAttribute.getTagName().equals("id")) { //$NON-NLS-1$
					// In a stateful model the id is written on the base item, so it applies to all
					// states instead of only the viewed one.
					if (component.getModel() instanceof IStatefulMXMLModel) {
						IBaseMXMLItem comp = ((IStatefulMXMLModel)component.getModel()).getBaseItem(component);
						((IComponentInstance)comp).setProperty("id", inValue); //$NON-NLS-1$
					}
					else {
						component.setID(inValue);
					}
				}
				else															
				{
					component.setProperty(theAttribute.getTagName(), inValue);
				}
				
				// When generating a handler, only the first component that receives a non-empty
				// value gets it. applyEventHandler likewise works only on the first component.
				if (autoGenerate)
					break;
				
			
			}
		}		
	}
	
	/**
	 *  This method is used for generating a default event handler. When the value 
	 *  is empty, it generates a default handler. When the handler is selected from the drop-down menu
	 *  inValue will be an existing handler. 
	 *  The method also moves the cursor to the beginning of the location of the existing handler
	 */
	private void applyEventHandler(AttributeItem theAttribute, String inValue)
	{
		// Nothing is selected, so there is no tag to attach or reveal a handler for.
		if (myComponentList.size() < 1) {
			return;
		}
		
		IComponentInstance component = (IComponentInstance) myComponentList.get(0);
		String eventType = ((EventAttribute)theAttribute).getEventType();
		
		// the handler name 
		String handlerName = ""; //$NON-NLS-1$
		
		boolean generate = false;
		
		// A non-empty value that is not a function name leaves generate false, and the existing
		// handler is revealed instead of inserting a new one.
		if (inValue != null && inValue.length() > 0) {
			// check to see if the value is a function
			
			handlerName = EventHandlerUtility.isFunction(inValue);
			
			// if the handlerName.length() > 0, then the value is a function
			if (handlerName.length() > 0) {
				generate = true;
			}
		}
		else {
			// inValue is empty if the handler is auto-generated
			// Retrieve the stored component ID from the map
			String id = componentIDMap.get(component);
			// get the default event handler name
			synchronized (CMFactory.getLockObject())
			{
				String componentName = component.getCodeModelClass().getBaseName();
				handlerName = EventHandlerUtility.getHandlerName(id, componentName, 
						theAttribute.getTagName()); 
				
				generate = true;
			}
		}
		
		int offset = component.getTag().getOffset();
		IDocument doc = myModel.getTextProvider().getDocument();
		// make sure the document is an MXMLDocument
		if (doc instanceof MXMLDocument)
		{
			MXMLDocument document = (MXMLDocument) doc;
			if (generate) 
			{
				// get the event name
				String eventName = theAttribute.getTagName();
				
				// get the offset of the event handler value 
				int valueStartOffset = EventHandlerUtility.getEventHandlerValueOffset(component, eventName);
								
				// get the start offset of the event handler attribute and the length 
				int attrStartOffset = component.getProperty(eventName).getOffset();
				// The end offset is the attribute's start plus its length, for example 120 + 25 =
				// 145, giving the position just past the event attribute.
				int eventAttrEndOffset = attrStartOffset + component.getProperty(eventName).getLength();

				EventHandlerUtility.insertEventHandler(myMXMLEditor.getISourceViewer(), document, valueStartOffset, handlerName,
						eventType, true, true, eventAttrEndOffset);

			}
			else {
				// find the tag (component) with the given offset 
				// Create a region using the offset to pass to the function parameter
				IRegion region = new Region(offset, component.getLength());
				
				// try to reveal the handler associated with the "handlerName"
				try {
					EventHandlerUtility.selectAndRevealMethod(region, offset, document, null,
							inValue, true);
				}
				catch (BadLocationException e) {
					// do nothing
				}
			}
			
		}
	}
	
	public String getDefaultValue(AttributeItem inAttribute)
	{
		// myMXMLEditor is dereferenced before the null check on inAttribute, so this method needs
		// an active editor even when the attribute is null.
		MXMLDesignEditor designEditor = myMXMLEditor.getDesignEditor();
		if (inAttribute == null) return null;
		
		String attributeName = inAttribute.getTagName();
		
		synchronized (CMFactory.getLockObject())
		{
            // The code-model project is looked up three ways in turn: from the active page, then
            // the active code-model project, then the active Eclipse project. The first non-null
            // result wins.
            IProject project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
            if (project == null)
                project = EditorUtility.getActiveCodeModelProject(false);
            if (project == null)
                project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
    
            if(project == null || !(EditorUtility.getActiveDocument() instanceof MXMLDocument))
            {
                return "";
            }
    
            // A default value is looked up only for a single selection. A multi-selection, and any
            // unresolved tag, returns "".
            if (getDisplayItemCount() == 1)
            {
                // find the tag based on the attribute name and containing class.
                //
                // first, get the containing class name.
                String qualifiedClassName = getDisplayClassName();
                
                ITagInformationIndex tagIndex = (ITagInformationIndex) project.getIndex("tagInfo");
              
                // next, get the tag name from the tag, class name, and attribute name
                IClassNameIndex cindex = (IClassNameIndex) project.getIndex("className");
                IClassDefinition c = cindex.getByQualifiedName(qualifiedClassName);
    
                XMLName[] tags = tagIndex.getTagsForClass(c);
                if (tags.length > 0)
                {
                    // Only the first tag registered for the class is consulted.
                    XMLName tagName = tags[0];
    
                    ITagInformation information = ((ITagInformationIndex) project.getIndex("tagInfo")).getTagInformation(tagName, (MXMLDocument) EditorUtility.getActiveDocument());
    
                    if (information != null)
                    {
                        com.adobe.flexbuilder.codemodel.indices.ITagAttribute tagAttribute = information.getTagAttribute(attributeName);
    
                        if (tagAttribute instanceof ITagInspectableAttribute)
                        {
                            IDefinition inspectable = ((ITagInspectableAttribute) tagAttribute).getInspectable();
    
                            if (inspectable != null)
                            {
                                IMetaTag[] metaTags = inspectable.getAllMetaTags();
    
                                if (metaTags != null)
                                {
                                    IMetaTag metaTag = ((ITagInspectableAttribute) tagAttribute).getMetaTag();
                                    if (metaTag != null)
                                        return metaTag.getAttributeValue("defaultValue"); //$NON-NLS-1$
                                }
                            }	
                        }
                        else if (tagAttribute instanceof ITagStyleAttribute)
                        {
                            if (designEditor != null && mySelectedItem != null && mySelectedItem instanceof IComponentInstance)
                            {
                                String styleDefault = designEditor.getItemStyle((IComponentInstance) mySelectedItem,attributeName);
                                return filterItemStyle(styleDefault);
                            }
                        }
                    }
                }
            }
            return "";
		}
	}
	
	private String filterItemStyle(String itemStyle)
	{
		// The design editor reports an unset style as the text "undefined" or "null"; both are
		// shown as empty.
		if (itemStyle.equals("undefined") || itemStyle.equals("null")) //$NON-NLS-1$ //$NON-NLS-2$
			return ""; //$NON-NLS-1$
		else
			return itemStyle;
	}
	
    //--------------------------------------------------------------------------------------
	/**
	 * Determine the selection state of the supplied item.
	 * @param The Item to determine the selection state for. (<b>Could be NULL</b>)
	 * @return The selection state for the supplied item.
	 */
	private int determineSelectionState(IDesignItem inItem)
	{
		// If there is no selection
		if (inItem == null)
		{
			// Returns the state for an empty selection. 17 is returned for an item that is no
			// longer valid, 18 for a non-component or non-visual item, and 48 when the item can be
			// displayed.
			return 19;
		}
		else
		{
			// The item is no longer valid
			if (!inItem.isValid())
			{
				return 17;
			}
			// If the selection is not a component instance
			else if (!(inItem instanceof IComponentInstance))
			{
				return 18;
			}
			// Or is a non-visual component.
			else
			{
				IComponentInstance compInst = (IComponentInstance)inItem;
				if (!compInst.isVisual())
				{
					return 18;
				}
			}
		}
		
		// The selection can be displayed
		return 48;
	}

	/**
	 * Determine the selection state of the supplied list of items.
	 * @param The List of Items to determine the selection state for.
	 * @return The selection state for the supplied items.
	 */
	private int determineMultiSelectionState(List<IDesignItem> inSelectedItems)
	{
		// A multi-selection is displayable only if every item is. The first item that is not sets
		// the result, and checking stops there.
		int selectionState = 48;
		
		for (int i = 0; i < inSelectedItems.size(); i++) 
		{
			selectionState = determineSelectionState(inSelectedItems.get(i));
			if(selectionState != 48)
				break;
		}
		
		return selectionState;
		
	}
	
	/**
	 * Set the supplied selection as the current selection the model cares about.
	 * @param inSelection	The selection to set.
	 */
	protected void setSelection(DesignModelSelection inSelection)
	{
		PISelection displayComponent = null;
		IDesignItem selectedItem = null;
		List<IDesignItem> componentList = new ArrayList<IDesignItem>();
		
		// If the selection is empty or not displayable, the state stays at the empty-selection
		// value, and the display and constraints are cleared below.
		int selectionState = 19;
		
		if (inSelection != null && !inSelection.isEmpty())
		{	
			if(inSelection.size() > 1)
			{
				List<IDesignItem> selectedItems = inSelection.toList();
				selectionState = determineMultiSelectionState(selectedItems);
				// if the selection is valid
				if(selectionState == 48)
				{
					// if previous selection is the same
					if(sameAsComponentList(selectedItems))
					{
						return;
					}
								
					for(int i=0; i<selectedItems.size(); i++)
					{
						componentList.add(selectedItems.get(i));
					}
					
					myConstraintsModel = ConstraintsModel.create(selectedItems,myMXMLEditor.getDesignEditor());
										
					displayComponent = Components.createMultiComponentItem(this,selectedItems);
				}
			}
			else
			{
				selectedItem = inSelection.getFirstElement();
				selectionState = determineSelectionState(selectedItem);
				// if the selection is valid
				if(selectionState == 48)
				{
					// The same single item is ignored. refreshUI and stateChanged clear
					// mySelectedItem first to force a rebuild.
					if(mySelectedItem == selectedItem)
						return;
					
					componentList.add(selectedItem);
					myConstraintsModel = ConstraintsModel.create((IComponentInstance) selectedItem,myMXMLEditor.getDesignEditor());
					
					displayComponent = Components.createComponentItem(this,(IComponentInstance)selectedItem);
				}
			}
		}

		if(displayComponent==null)
		{
			myConstraintsModel = null;
		}
		
		// Listeners are told before the fields change and again after, so they see either the old
		// selection or the new one in full.
		notifySelectionAboutToChange();
		
		mySelectedItem = selectedItem;
		mySelection = displayComponent;
		myComponentList = componentList;
		setDisplayState(selectionState);
		notifySelectionChanged();		
		
		StyleNotifier.getInstance().doNotify(myMXMLEditor.getStatefulMXMLModel(), this);
	}
	
	/**
	 * Set the new selection on the model from the design model's selection provider.
	 */
	protected void updateSelection()
	{
		if (myModel != null)
		{
			setSelection(myModel.getSelectionProvider().getSelection());
		}
	}

    /**
     * Clears the selection on the design model.
     */
    protected void clearSelection()
    {
        setSelection( null );
    }
	protected void changeAttributeValue(AttributeItem inAttribute, String inValue)
	{
		// Children are rebuilt before the value changes, because the child attributes of some tag
		// attributes depend on the parent's value.
		refreshChildrenAttributes(inAttribute);
		super.changeAttributeValue(inAttribute, inValue);
	}
	
	protected void refreshChildrenAttributes(AttributeItem inAttribute)
	{
		try
		{
			if(inAttribute instanceof ITagAttribute && getMySelectedItem() instanceof IComponentInstance)
			{
				ITagAttribute childTag = (ITagAttribute)inAttribute;
				IComponentInstance selectedInstance = (IComponentInstance) getMySelectedItem();
				
				if(childTag.isChildrenChangesBasedOnValue())
				{
					AttributeItem[] childAttributes = Components.getAttributeItemsOfInstance(childTag.getTagComponentInstance(selectedInstance), this);
					childTag.removeChildAttributes();
					if(childAttributes != null)
					{
						String category = childTag.getChildrenCategory();
						for (AttributeItem item : childAttributes)
						{
							if(item == null) continue;
							if(category!=null)
							{
								item.setCategory(category);
							}
							childTag.addChildAttribute(item);
						}
					}	
				}
			}
		}
		catch(Exception e)
		{
			MXMLPlugin.log("Error occured while refreshing the children of a parent attribute",e);
		}
	}
	
	
	public AttributeItem getAttributeByName(String name, String parentName)
	{
		if(mySelection != null)
		{
			AttributeItem parent = mySelection.findAttribute(parentName);
			if(parent instanceof ITagAttribute)
			{
				return ((ITagAttribute)parent).getChildAttribute(name);
			}
		}
		return null;
	}
	
	private boolean sameAsComponentList(List<IDesignItem> inItems)
	{
		// The lists are compared as sets by membership. This assumes neither list holds
		// duplicates.
		if(myComponentList.size()!=inItems.size())
		{
			return false;
		}
		else
		{
			for (int i=0; i<inItems.size(); i++) 
			{
				if(!myComponentList.contains(inItems.get(i)))
				{
					return false;
				}
			}
			return true;
		}
	}
	
	public String getCommonBaseClass()
	{
		String qualifiedName;
		
		if (myComponentList.size() > 0)
		{
			IComponentInstance[] items = new IComponentInstance[myComponentList.size()];
			myComponentList.toArray(items);
			
			// Without a code-model project, no common base class can be resolved, so null is
			// returned.
			if (getProject() != null)
			{
				synchronized (CMFactory.getLockObject())
				{
					IClassDefinition baseClass = Components.findCommonBaseClass(items,this);
					if(baseClass == null)
						return null;

					qualifiedName = baseClass.getQualifiedName();
				}
			}			
			else
				return null;
		}
		else
			return null;
		
		return qualifiedName;
	}
	
	public String[] getClassNames()
	{
		String[] retVal = new String[myComponentList.size()];
		for(int i=0; i<myComponentList.size(); i++)
		{
			retVal[i] = ((IComponentInstance)myComponentList.get(i)).getNameForUI();
		}
		
		return retVal;
	}
    
    //--------------------------------------------------------------------------------------
    //PROGRAMMING INTERFACE FOR ALTERING THE UI
    //--------------------------------------------------------------------------------------
    public String wrapInEmbed(String path)
    {
        return "@Embed(\'"+getEmbedPath(path)+"\')";
    }
    public String wrapInEmbed(String path, String symbol)
    {
    	// A .swc source is referenced by class name through the symbol; other paths are embedded
    	// with both source and symbol.
    	if (path.endsWith(".swc"))
    		return "@ClassReference("+"\'"+symbol+"\'"+")";
    	else 
    		return "@Embed(source="+"\'"+getEmbedPath(path)+"\'"+", "+"symbol="+"\'"+symbol+"\')";
    }
	
	public void refreshUI()
    {
    	// Clearing the cached item defeats the same-item check in setSelection, so the current
    	// selection is rebuilt.
    	mySelectedItem = null;
        updateSelection();
    }
	
	protected void disposeEditor()
	{
		myMXMLEditor = null;
		mySelectedItem = null; // When the editor is disposed, reset mySelectedItem.
		componentIDMap.clear();
		myComponentList.clear();
		myConstraintsModel = null;
	}
	
	/**
	 * Components currently shown, in selection order. Single-selection code paths use index 0.
	 */
	protected List<IDesignItem> myComponentList = new ArrayList<IDesignItem>();
	private IDesignItem mySelectedItem;
	private MXMLEditor myMXMLEditor;
	private ConstraintsModel myConstraintsModel;
	private boolean autoGenerate = false;
	private HashMap<IComponentInstance, String> componentIDMap = new HashMap<IComponentInstance, String>();
	
	/**
	 * Properties kept in the base model rather than per state. Only changes to these in the base
	 * model reach the panel.
	 */
	private static final Set<String> BASE_MODEL_ONLY_PROPERTIES;
	
	static
	{
		Set<String> s = new HashSet<String>();
		s.add("includeIn");
		s.add("excludeFrom");
		BASE_MODEL_ONLY_PROPERTIES = Collections.unmodifiableSet(s);
	}
	
	/**
	 * Listens to selection changes, to the design model and its base model, and to view-state
	 * changes, and keeps the panel in step with them.
	 */
	private class MXMLModelListener extends ModelListenerBase implements IStatefulMXMLModel.IStateChangeListener, ISelectionChangedListener
	{
		public void startListening(IDesignModel inModel)
		{
			super.startListening(inModel);
			if (inModel != null)
			{
				// Listener removal in stopListening runs in the reverse order of registration
				// here.
				inModel.getSelectionProvider().addSelectionChangedListener(this);
				if (inModel instanceof IStatefulMXMLModel)
				{
					((IStatefulMXMLModel)inModel).getBaseModel().addModelListener(this);
					((IStatefulMXMLModel)inModel).addStateChangeListener(this);
				}
			}
		}
		public void stopListening(IDesignModel inModel)
		{
			if (inModel != null)
			{
				if (inModel instanceof IStatefulMXMLModel)
				{
					((IStatefulMXMLModel)inModel).getBaseModel().removeModelListener(this);
					((IStatefulMXMLModel)inModel).removeStateChangeListener(this);
				}
				inModel.getSelectionProvider().removeSelectionChangedListener(this);
			}
			super.stopListening(inModel);
			
			StyleNotifier.getInstance().cleanup();
		}
		
		public void modelChanged(DesignModelEvent inEvent)
		{
			if (!checkProject()) return;
			
			StyleNotifier.getInstance().doNotify(myMXMLEditor.getStatefulMXMLModel(), PropertiesModel.this);
			
			DesignModelEvent.ItemEvent[] changedItems = inEvent.getItems();
			 
			// Collects the names of changed properties for a multi-selection, so each one is
			// resolved once to a common value after the loop.
			HashSet<String> changedProperties = new HashSet<String>();
			for(int i=0; i<changedItems.length; i++)
			{
				// find out if the change is within the part of the property that we
				// care about, otherwise ignore it
				if (isInSelection(changedItems[i].item))
				{
					// if it is not an add, delete or modify on a property, then just
					// update the property window as these are the only types that will 
					// update the on-screen properties
					if ( (changedItems[i].type != DesignModelEvent.Type.MODIFY) &&
						 (changedItems[i].type != DesignModelEvent.Type.DELETE) &&
						 (changedItems[i].type != DesignModelEvent.Type.ADD) ||
						 !(changedItems[i].item instanceof IProperty) )
						 
					{
						refreshUI();
						return;
					}
					
					// otherwise, get the property change and refresh the UI for it
					IProperty item = (IProperty) changedItems[i].item;
					
					// Changes in the base model only matter for the properties that are
					// kept there (includeIn/excludeFrom); ignore the others.
					if ((item.getDesignModel() instanceof IBaseMXMLModel)
						&& !BASE_MODEL_ONLY_PROPERTIES.contains(item.getName().getName()))
					{
						continue;
					}
					
					// Handle only the last event for a property whose value is a component
					// instance; later events for the same property follow.
					if(item.getValue() instanceof IComponentInstance)
					{
						boolean propertyHasMoreEvent = false;
						// Because IComponentInstance base property changes may generate more than one DesignModelEvent,
						// we check if any is left for this.
						for (int k = i + 1; k < changedItems.length; k++)
						{
							if (item.getName().equals(changedItems[k].item.getName())
								&& item.getParentItem().equals(changedItems[k].item.getParentItem()))
							{
								propertyHasMoreEvent = true;
								break;
							}
						}
						if (propertyHasMoreEvent)
							continue;
					}
									
					// styleName needs to be evaluated immediately since it may result in
					// the entire model (ie, component tree) being changed.
					if(item.getName().getName().equals("styleName"))
					{
						refreshUI();
						return;
					}
					
					// If the current change affects constraint values, mark for constraint update
					if (ConstraintsModel.attributeAffectsContraints(item.getName().getName()))
					{
						myUpdateConstraints = true;
					}
					
					// A single selection updates the attribute directly. A multi-selection defers
					// to the common-value pass below.
					if(myComponentList.size() == 1)
					{
						String value = "";
					
						AttributeItem changedAttr = null;
						
						IDesignItem selectedItem = getMySelectedItem();
						IDesignItem parent = item.getParentItem();
						
						// in this condition the attribute is a direct child of the selected item
						if((parent != null) && selectedItem.getName().getName().equals(parent.getName().getName()))
						{
							changedAttr = getAttributeByName(item.getName().getName());
						}
						// attribute is nested
						else
						{
							// The loop walks up the ancestors until the one whose parent is the
							// selected item, and that ancestor names the parent attribute. Names
							// are compared, not identities.
							while(parent != null)
							{
								if(selectedItem.getName().getName().equals(parent.getParentItem().getName().getName()))
								{
									String parentName = (parent instanceof IMXMLProperty)?((IMXMLProperty)parent).getPropertyName():parent.getName().getName();
									changedAttr = getAttributeByName(item.getName().getName(),parentName);
									break;
								}
								else
									parent = parent.getParentItem();
							}
						}
						
						// A deleted property is shown with an empty value.
						if(changedItems[i].type != DesignModelEvent.Type.DELETE)
						{
							if(item.getValue() instanceof IComponentInstance)
							{
								// A component instance value is shown as a placeholder text
								// instead of its string value.
								value = ModelMessages.getString("CollectionAttribute.EditInCode");
							} 
							else
							{
								value = item.getStringValue();
							}
						}
						if(changedAttr != null)
						{
							changeAttributeValue(changedAttr, value);
						}							                
					}
					else 
					{
						changedProperties.add(changedItems[i].item.getName().getName());
					}
				}
			}
			
			// For a multi-selection, show the common value of each changed property.
			for (Iterator<String> attrIter = changedProperties.iterator(); attrIter.hasNext();)
			{
				String tagName = attrIter.next();
				Object commonValue = Components.getCommonAttributeValue(myComponentList, tagName);
				// A value that is not a String, meaning the components disagree or have no value,
				// leaves the attribute unchanged.
				if(commonValue instanceof String)
				{
					AttributeItem changedAttr = getAttributeByName(tagName);
					if(changedAttr != null)
					{
						changeAttributeValue(changedAttr, (String)commonValue);
					}
				}
				
			}
						
			// If constraints may need to be updated, go ahead and perform the update now.
			if (myUpdateConstraints && (myConstraintsModel != null))
			{
				ArrayList<String> changedAttrs = myConstraintsModel.updateAndValidateValues();
				attributesChanged(changedAttrs);
			}
		}
		
		private boolean isInSelection(IDesignItem inItem)
		{
			// Whether the item is base-model property or not
			boolean baseModel = (inItem instanceof IBaseMXMLItem);
			for (int i = 0; i < myComponentList.size(); i++)
			{
				IComponentInstance theComponent = (IComponentInstance) myComponentList.get(i);
				// Convert back to base-model item if this is property for base-model
				if (baseModel && theComponent.getModel() instanceof IStatefulMXMLModel)
					theComponent = (IComponentInstance) ((IStatefulMXMLModel)theComponent.getModel()).getBaseItem(theComponent);
				// see if the item is the actual selected item
				if (theComponent == inItem)
				{
					return true;
				}
				// or if the item lies below the selected component
				if (theComponent.isAncestorOf(inItem))
				{
					return true;
				}
				// or if it is a property of the selected item
				else if ( (inItem.getParentItem() == theComponent) || (inItem.getParentItem() == null) )
				{
					synchronized (CMFactory.getLockObject())
					{
						String itemName = inItem.getName().getName();
						ITagInformation tagInfo = theComponent.getTagInformation();
						// tagInfo may be null; in this case, move on to other items.
						if (tagInfo != null && 
							tagInfo.getTagAttribute(itemName) != null)
						{
							// if there is a parent, return true
							if ( inItem.getParentItem() != null )
							{
								return true;
							}
							// if there isn't we have to make sure we don't have 
							// a child property of the same name
							else if(theComponent.getChildProperty(inItem.getName().getName())==null)
							{
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		
		public void selectionChanged(SelectionChangedEvent inEvent)
		{
			if (!checkProject()) return;
			
			ISelection theSelection = inEvent.getSelection();
			PropertiesModel.this.setSelection(theSelection instanceof DesignModelSelection ? (DesignModelSelection)theSelection : null);
		}
		
		public void stateChanged(IStatefulComponentInstance inComponent, String oldState)
		{
			if (!checkProject()) return;
			
			// Moving between two null viewed states is not a change.
			if (oldState == null && inComponent.getViewedState() == null)
			{
				return;
			}
			
			// Any other difference, including null against a named state, rebuilds the selection,
			// because property values depend on the viewed state.
			if (oldState == null || inComponent.getViewedState() == null || !oldState.equals(inComponent.getViewedState()))
			{
				mySelectedItem = null;
				updateSelection();
			}
		}
		
		private boolean myUpdateConstraints;
		
		private boolean checkProject()
		{
			if (getProject() == null)
			{
				// the editor is not in a project
				setDisplayState(4);
				return false;
			}
			return true;
		}
	}

}
