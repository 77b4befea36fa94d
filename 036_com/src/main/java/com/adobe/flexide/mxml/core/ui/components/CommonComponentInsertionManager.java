package com.adobe.flexide.mxml.core.ui.components;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Base insertion manager: picks a registered custom inserter for a component when one matches,
 * else falls back to a generic tag insert wrapped in one edit batch.
 */
public abstract class CommonComponentInsertionManager implements IComponentInsertionManager {

	public CommonComponentInsertionManager()
	{
	}
	
	// component inserter extension point info
	public static final String COMPONENT_INSERTER_EXTENSION_POINT = "com.adobe.flexbuilder.mxmlmodel.componentInserters"; //$NON-NLS-1$
	public static final String COMPONENT_INSERTER_EXTENSION_ELEMENT = "componentInserter"; //$NON-NLS-1$
	public static final String COMPONENT_INSERTER_CLASS_ATTR = "class"; //$NON-NLS-1$	

	/**
	 * This method inserts a component into the document.  The specification for the flex
	 * component is defined in the IComponentInsertParams class.
	 */
	public final void insertComponent(ComponentDescriptor component, String styleName, IMXMLModel document, DesignModelSelection selection) throws ComponentInsertionException
	{
		insertComponent(new ComponentInsertParams(component, styleName, document, selection));		
	}
	
	/**
	 * This method inserts a component into the document.  The specification for the flex
	 * component is defined in the IComponentInsertParams class.
	 */
	public final void insertComponent(ComponentDescriptor cd, IMXMLModel model) throws ComponentInsertionException
	{
	    // The style name is null here, so no styleName property is set on the new tag.
	    ComponentInsertParams params = new ComponentInsertParams(cd, null, model, model.getSelectionProvider().getSelection()); 
		insertComponent(params);
	}
	
	/**
	 * This method inserts a component into the document.  The specification for the flex
	 * component is defined in the IComponentInsertParams class.
	 */
	public final void insertComponent(ComponentInsertParams data) throws ComponentInsertionException {
		// Public entry points default to letting a custom inserter show its dialog.
		insertComponent(data, true);
	}
	
	public void insertComponent(ComponentInsertParams data, boolean showDialog) throws ComponentInsertionException {

		IComponentInserter inserter = null;

		// See if we can find an extension class
		String inserterClassName = data.getComponentDescriptor().getInserterClassName();

		// A null or empty inserter class name skips the registry lookup and goes straight to the
		// default insert.
		if ((inserterClassName != null) && (inserterClassName.length() > 0)) {

			// try and find the inserter based on it's class name
			try {

				IConfigurationElement[] componentInserters = Platform.getExtensionRegistry()
						.getConfigurationElementsFor(COMPONENT_INSERTER_EXTENSION_POINT);

				// No break on a match, so if several contributions name the same class the last
				// one wins and earlier instances are discarded.
				for (int i = 0; i < componentInserters.length; i++) {
					if (COMPONENT_INSERTER_EXTENSION_ELEMENT.equals(componentInserters[i].getName())) {
						String classname = componentInserters[i].getAttribute(COMPONENT_INSERTER_CLASS_ATTR);
						if (inserterClassName.equals(classname)) {
							inserter = (IComponentInserter) componentInserters[i]
									.createExecutableExtension(COMPONENT_INSERTER_CLASS_ATTR);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while creating the inserter is only logged; inserter stays null (or
				// keeps an earlier match) and insertion still proceeds.
				MXMLCorePlugin.log("Error occurred when showing the insertion dialog for " + 
				data.getComponent().getFullyQualifiedClassName(), e);
			}
		}

		// we have a custom inserter so let it do the job
		if (inserter != null) {
			inserter.insertComponent(this, data, showDialog);
		} else {
			// use the generic insertion behavior
			doDefaultInsert(data);
		}
	}
	
	private void doDefaultInsert(ComponentInsertParams data) {
		IMXMLModel model = data.getModel();
		// The batch groups all edits into one change; endEditBatch in finally keeps begin/end
		// paired even when the insert throws.
		model.beginEditBatch();
		IComponentInstance tagResult = null;
		try {
			tagResult = doBaseTagInsert(data);
			// A null result leaves the current selection unchanged.
			if (tagResult != null) {
				model.getSelectionProvider().setSelection(
						new DesignModelSelection(tagResult));
				
			}
		} catch (ModelEditException e) {
			// isReadOnly() returns true when the insertion is canceled via the 
			// property inspector; that is not logged.
			if (!e.isReadOnly())
				MXMLCorePlugin.log("ComponentInsertionManager.doDefaultInsert ",e);
		} finally {
			model.endEditBatch();
		}
	}
	

	/**
	 * Inserts the component described in data.
	 * 
	 * @param data
	 *			IComponentInsertParams
	 */
	public IComponentInstance doBaseTagInsert(IComponentInsertParams data) throws ModelEditException {

		IMXMLModel model = data.getModel();
		IComponentDescriptor component = data.getComponent();
		
		// Insert styles other than 1 or 2 fall back to 0 parts.
		int parts = 0;
		if (component.getInsertStyle() == 1)
			parts = 1;
		else
		  if (component.getInsertStyle() == 2)
			parts = 2;		

		DesignModelSelection insertSel = data.getSelection();
		IDesignModel.IModelPosition position = insertSel.getPosition();

		// for sub-components, fill in the parent with default params
		IMXMLItem parent = (IMXMLItem)insertSel.getParent();
		String qualifiedName = component.getFullyQualifiedClassName();
		

		if (parent != null) {
			// Inside a Form the position is redirected into a new FormItem, so the component lands
			// in the FormItem, not directly in the Form.
			position = handleFormItems(parent, qualifiedName, position, insertSel);
		}
		
		Object instance;
		// A Scroller takes its content through the viewport property rather than as a positioned
		// child, so position and parts are ignored here.
		if (parent != null && parent.isInstanceOf("spark.components.Scroller")) //$NON-NLS-1$
		{
			IComponentInstance parentInstance = (IComponentInstance) parent;
			XMLName xName = model.getNamespaceHelper().getTagForClass(component.getFullyQualifiedClassName());
			instance = parentInstance.newPropertyValue("viewport", xName, 2); //$NON-NLS-1$
		}
		else
		{
			instance = position.newInstance(qualifiedName, parts);
		}
		
		IComponentInstance tagResult = (IComponentInstance) instance;
		
		// Only a non-null instance gets style, geometry and default attributes.
		if (tagResult != null)
		{
			String styleName = data.getStyleName();
			if (styleName != null)
			{
				tagResult.setProperty("styleName", styleName); //$NON-NLS-1$
			}
			
			// if useXY is set, set the x,y from the params
			if (data.getUseXY())
			{
				tagResult.setProperty( "x", Float.valueOf(data.getX()) ); //$NON-NLS-1$
				tagResult.setProperty( "y", Float.valueOf(data.getY()) ); //$NON-NLS-1$
			}
			
			if (data.getUseWH())
			{
				tagResult.setProperty( "width", Float.valueOf(data.getWidth()) ); //$NON-NLS-1$
				tagResult.setProperty( "height", Float.valueOf(data.getHeight()) ); //$NON-NLS-1$
			}
			
			// set any default attributes
			IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();
			for (int i = 0; i < defaultAttributes.length; i++)
			{
				IDefaultAttribute attr = defaultAttributes[i];
				String value = attr.getValue();
				
				// Auto-numbered attributes get a value generated by the model from the name and
				// template value instead of the literal value.
				if (attr.getAutoNumber())
				{
					value = model.generateAutoNumberedValue(attr.getName(), attr.getValue());
				}
				
				tagResult.setProperty(attr.getName(), value);
			}
		}
		
		
		
		return tagResult;
	}

    private static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$

	private IDesignModel.IModelPosition handleFormItems(IMXMLItem parent,
			String qualifiedName, IDesignModel.IModelPosition position,
			DesignModelSelection insertSel) throws ModelEditException {
		String formItemType;
		String formHeadingType;
		
		// Always false, so the helpContent block below never runs.
		boolean helpContentToBeCreated = false;
		
		if (parent == null) {
			return position;
		}
		
		// An mx Form is matched on the parent itself, while a spark Form is looked for two levels
		// up.
		if (parent.isInstanceOf("mx.containers.Form")) { //$NON-NLS-1$
			formItemType = "mx.containers.FormItem"; //$NON-NLS-1$
			formHeadingType = "mx.containers.FormHeading"; //$NON-NLS-1$
		} else if (isParentSparkForm(parent)) {
			formItemType = "spark.components.FormItem"; //$NON-NLS-1$
			formHeadingType = "spark.components.FormHeading"; //$NON-NLS-1$
		} else {
			return position;
		}

		
		// FormItem and FormHeading go straight into the form; wrapping them in another FormItem
		// would nest them.
		boolean insertingFormItem =  
			qualifiedName.equals(formItemType) || 
			qualifiedName.equals(formHeadingType);
		
		
		if (!insertingFormItem) {
			// First add a FormItem
	
			IComponentInstance formItem = (IComponentInstance)position.newInstance(formItemType);
	
			// first, set the label attribute
			formItem.setProperty(ATTRIBUTE_LABEL, Messages.getString("CommonComponentInsertionManager.DefaultFormItemLabel")); //$NON-NLS-1$
		
			// now add the helpcontent to this form item with default 'hint' text
			if(helpContentToBeCreated)
			{ 
				if(formItemType.equals("spark.components.FormItem")) //$NON-NLS-1$

				{
					XMLName childName = parent.getDesignModel().getNamespaceHelper().getTagForClass("spark.components.Label"); //$NON-NLS-1$
					
					formItem.newPropertyValue("helpContent", //$NON-NLS-1$
							childName, 2);
					
					List<? extends IMXMLItem> children = formItem.getChildProperty("helpContent").getChildren();  //$NON-NLS-1$
					
					// helpContent's first child is the Label's wrapper; its children are the items
					// that get the default text.
					if(children != null && children.size()!= 0 && children.get(0) != null)
						children = children.get(0).getChildren();
					if (children != null)
					{
						for (IMXMLItem child : children)
						{
							if (child instanceof IComponentInstance)
							{
								((IComponentInstance)child).setProperty("text", Messages.getString("CommonComponentInsertionManager.DefaultHelpContent")); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
			} 
	
			
			// Return a position that will insert the requested component in to
			// the form item	
			insertSel = new DesignModelSelection(formItem, false);
			position = insertSel.getPosition();
		
		}
		return position;
	}
	
	private boolean isParentSparkForm(IMXMLItem currentObject) {
		// a spark Form is looked for two levels above the current object
		IMXMLItem requiredParent = getParent(2, currentObject);

		// Null when the ancestor chain ends before two levels.
		if (requiredParent != null
				&& requiredParent.isInstanceOf("spark.components.Form")) //$NON-NLS-1$
			return true;

		return false;
	}
	
	private IMXMLItem getParent(int level, IMXMLItem currentObject) {
		IMXMLItem parent = currentObject;
		// Stops early at null, so a shallow tree yields null rather than throwing.
		if (level > 0 && currentObject != null) {
			level--;
			parent = getParent(level, currentObject.getParent());
		}
		return parent;
	}
	
}
