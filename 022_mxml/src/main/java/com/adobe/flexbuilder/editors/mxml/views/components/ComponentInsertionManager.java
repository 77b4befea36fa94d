package com.adobe.flexbuilder.editors.mxml.views.components;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.MXMLUtils;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the insertion of a Component into an MXML document. Component
 * Inserter extensions registered for a component can take over the insertion.
 */
public class ComponentInsertionManager implements IComponentInsertionManager
{	
	public static final String COMPONENT_INSERTER_EXTENSION_POINT = "com.adobe.flexbuilder.mxmlmodel.componentInserters"; //$NON-NLS-1$
	public static final String COMPONENT_INSERTER_EXTENSION_ELEMENT = "componentInserter"; //$NON-NLS-1$
	public static final String COMPONENT_INSERTER_CLASS_ATTR = "class"; //$NON-NLS-1$

	private static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$
	private static final String TAG_FORM_HEADING = "FormHeading"; //$NON-NLS-1$
	private static final String TAG_FORM_ITEM = "FormItem"; //$NON-NLS-1$
	private static final String TAG_FORM = "Form"; //$NON-NLS-1$
	
	static private ComponentInsertionManager instance = new ComponentInsertionManager();

	/**
	 * Get the global ComponentInsertionManager instance
	 * 
	 * @return the global instance
	 */
	static public ComponentInsertionManager getInstance()
	{
		return instance;
	}

	/**
	 * Get the model for the active editor
	 * 
	 * @return the model, or null if it couldn't be obtained
	 */
	private IMXMLModel getModel()
	{
		try
		{
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();
			IEditorPart editor = page.getActiveEditor();
			// Any missing link in this chain, such as no active window, page or editor, throws a
			// NullPointerException. That exception is caught below and the method returns null.
			Object obj = editor.getAdapter( IMXMLModel.class );
			return (IMXMLModel) obj;
		}
		catch (Exception ex)
		{
			MXMLPlugin.log( "Couldn't get MXML Model", ex ); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Inserts a Component at the current selected position in the active document.
	 * 
	 * @param desc	the Component to insert
	 */
	public void insertComponentIntoActiveDocument(ComponentDescriptor desc)
	{
		insertComponentIntoActiveDocument (desc, null);
	}
	
	public void insertComponentIntoActiveDocument(ComponentDescriptor desc, String style)
	{
		IMXMLModel model = getModel();
		if (desc == null || model == null)
			return;

		// The cast assumes the model's selection provider always reports a DesignModelSelection.
		DesignModelSelection sel = (DesignModelSelection) model.getSelectionProvider().getSelection();
		insertComponent (desc, style, model, sel);
	}

	/**
	 * Inserts a component at the given selection.
	 * 
	 * @param desc
	 * @param style
	 * @param document
	 * @param sel
	 */
	public void insertComponent (ComponentDescriptor desc, String style, IMXMLModel document, DesignModelSelection sel)
	{
		ComponentInsertParams params = new ComponentInsertParams (desc, style, document, sel);
		insertComponent (params);
	}

	/**
	 * Performs the insertion, showing the inserter's dialog if there is one.
	 * @param data
	 */
	public void insertComponent (ComponentInsertParams data)
	{
		insertComponent (data, true);
	}

	public void insertComponent (ComponentInsertParams data, boolean showDialog)
	{
		String inserterClassName = data.getComponentDescriptor().getInserterClassName();
		IComponentInserter inserter = null;
		if (inserterClassName != null && inserterClassName.length() > 0)
		{
			try
			{
				// Scans every registered component inserter and keeps the last extension whose
				// "class" attribute equals the descriptor's inserter class name. When nothing
				// matches, or the lookup throws, the inserter stays null and the default insertion
				// runs instead.
				IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor( COMPONENT_INSERTER_EXTENSION_POINT );
				for (int i = 0; i < elements.length; i++)
				{
					if (COMPONENT_INSERTER_EXTENSION_ELEMENT.equals( elements[i].getName() ))
					{
						String classname = elements[i].getAttribute( COMPONENT_INSERTER_CLASS_ATTR );
						if (inserterClassName.equals( classname ))
						{
							inserter = (IComponentInserter) elements[i].createExecutableExtension( COMPONENT_INSERTER_CLASS_ATTR );
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while finding or creating the inserter is only logged. Insertion
				// then falls back to doDefaultInsert rather than being abandoned.
				MXMLPlugin.log( "Error occurred when showing the insertion dialog for " //$NON-NLS-1$
						+ data.getComponent().getName(), e );
			}
		}
		if (inserter != null)
			inserter.insertComponent( this, data, showDialog );
		else
			doDefaultInsert( data );
	}

	/**
	 * Inserts the tag within an edit batch and selects the result.
	 * 
	 * @param data
	 */
	private void doDefaultInsert (ComponentInsertParams data)
	{
		IMXMLModel model = data.getModel();
		model.beginEditBatch();

		IComponentInstance tagResult = null;
		try
		{
			tagResult = doBaseTagInsert (data);
		} 
		catch (ModelEditException e)
		{
			// Read-only failures are expected when the document can't be edited, so they are
			// dropped silently. Only other edit failures are logged.
			if (!e.isReadOnly())
				MXMLPlugin.log ("ComponentInsertionManager.doDefaultInsert ", e ); //$NON-NLS-1$
		}
		finally
		{
			// The batch must be closed even when the insert throws. Otherwise the model would stay
			// inside an open edit batch.
			model.endEditBatch();
		}		
		
		// Selection changes only after the batch has ended, and only when an instance was created.
		// A failed or read-only insert leaves the selection as it was.
		if (tagResult != null)
			model.getSelectionProvider().setSelection( new DesignModelSelection (tagResult) );
	}

	/**
	 * Performs the actual insertion of the component tag.
	 * 
	 * @param data
	 * @return	the created instance
	 * @throws ModelEditException
	 */
	public IComponentInstance doBaseTagInsert (IComponentInsertParams data) throws ModelEditException 
	{
		IMXMLModel model = data.getModel();
		IComponentDescriptor desc = data.getComponent();
		IComponentInstance tagResult = null;

		// Only insert styles 1 and 2 are passed through. Any other value from the descriptor
		// becomes 0.
		int insertStyle = 0;
		switch (desc.getInsertStyle())
		{
		case 1 :
			insertStyle = 1;
			break;
		case 2 :
			insertStyle = 2;
			break;
		}
		DesignModelSelection selection = data.getSelection();

		// Form-checking:
		// If the component to be inserted is not FormItem/FormHeading,
		// and the parent is a Form, then it can't be inserted
		// directly into the Form -- we need to wrap it in a FormItem.
		IMXMLItem parentItem = (IMXMLItem) selection.getParent();
		// A parent counts as a Form only when both the tag name and the MXML 2006 namespace match.
		// A Form in another namespace is not wrapped.
		boolean parentIsForm = parentItem.getName().getXmlNamespace().equals( "http://www.adobe.com/2006/mxml" ) && //$NON-NLS-1$
			parentItem.getName().getName().equals( TAG_FORM );

		boolean compIsFormItem =  desc.getNamespaceURI().equals( "http://www.adobe.com/2006/mxml" ) && 	//$NON-NLS-1$
			(	desc.getName().equals(TAG_FORM_ITEM) ||
				desc.getName().equals(TAG_FORM_HEADING)
			); 

		if (parentIsForm && !compIsFormItem)	// For FormHeading, we don't wrap, since we're allowed to be a direct child.
		{
			// The wrapper FormItem is created at the original selection with insert style 0. The
			// component's own insert style applies only to the component itself.
			IComponentInstance formItemAuto = data.getModel().newComponentInstance( 
					new XMLName ("http://www.adobe.com/2006/mxml", TAG_FORM_ITEM), //$NON-NLS-1$
					selection,
					0);
			formItemAuto.setProperty( ATTRIBUTE_LABEL, Messages.getString( "ComponentInsertionManager.DefaultFormItemLabel" ) ); //$NON-NLS-1$
			// The new FormItem becomes the insertion target, so the component is created inside it
			// instead of directly under the Form.
			selection = new DesignModelSelection( formItemAuto, false );
		}

		Object tag = 
			data.getModel().newComponentInstance (desc.toFullName(), selection, insertStyle);
		tagResult = (IComponentInstance) tag;

		// A null result ends the method before any properties are set. The caller treats null as
		// "nothing inserted".
		if (tagResult == null)
			return tagResult;
		
		// Apply the style name, if any
		String styleName = data.getStyleName();
		// The style name is set only when one was supplied. Passing a null style leaves the
		// component's styleName untouched.
		if (styleName != null)
			tagResult.setProperty( "styleName", styleName );
		
		if (data.getUseXY())
		{
			MXMLUtils.setNumberProperty( tagResult, "x", data.getX() ); //$NON-NLS-1$
			MXMLUtils.setNumberProperty( tagResult, "y", data.getY() ); //$NON-NLS-1$
		}
		
		if (data.getUseWH())
		{
			MXMLUtils.setNumberProperty( tagResult, "width", data.getWidth() ); //$NON-NLS-1$
			MXMLUtils.setNumberProperty( tagResult, "height", data.getHeight() ); //$NON-NLS-1$
		}
		
		IDefaultAttribute[] attributes = desc.getDefaultAttributes();
		// Default attributes are applied last, after position, size and style. A default with the
		// same name as one of those properties therefore overwrites it.
		for (int i = 0; i < attributes.length; i++)
		{
			IDefaultAttribute attr = attributes[i];
			String value = attr.getValue();
			if (attr.getAutoNumber())
			{
				// Auto-numbered attributes use a value generated by the model from the attribute's
				// name and default value, instead of the literal default. This keeps repeated
				// inserts from all receiving the same value.
				value = model.generateAutoNumberedValue( attr.getName(), attr.getValue() );
			}
			tagResult.setProperty( attr.getName(), value );
		}
		return tagResult;
	}
}
