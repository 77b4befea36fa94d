/*
 * Interface the properties view uses to read the selected component's display state, class names
 * and attributes, to write an attribute value back with an error message, and to register
 * listeners for model changes.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import org.eclipse.ui.IWorkbenchPage;

/////////////////////////////////////////////////////////////////
//
// IPropertiesModel
//
/////////////////////////////////////////////////////////////////

public interface IPropertiesModel 
{
	// ----------------------------------------------------------------
	// SetDisplayAttribute result codes
	// ----------------------------------------------------------------

	/* Return codes from SetDisplayAttribute() */
	static final int	SET_ATTR_RESULT_OK					= 0;
	/**
	 * setDisplayAttribute returns one of these; CLEARED_TO_DEFAULT means the attribute was reset
	 * rather than given the new value.
	 */
	static final int	SET_ATTR_RESULT_FAILED				= 1;
	static final int	SET_ATTR_RESULT_CLEARED_TO_DEFAULT	= 2;

	public void dispose();

	public int getDisplayState();
	public String getDisplayClassName();
	public String[] getClassNames();
	public String getCommonBaseClass();
	public int getDisplayItemCount();
	public ComponentItem getDisplayItem();
	
	public IMXMLItem getMySelectedItem();
	
	public AttributeItem[] getDisplayAttributeList();
	public AttributeItem getAttributeByName(String attributeName);	
	
	public boolean isAssociatedWithPage(IWorkbenchPage myWorkbenchPage);
	
	/* return code should be one of the value from SET_ATTR_RESULT */
	public int setDisplayAttribute(IAttributeHolder inProperty, String inValue, StringBuffer outError);	
	/**
	 * Registered listeners receive the IPropertiesModelListener callbacks until they are removed.
	 */
	public void addModelListener(IPropertiesModelListener inListener);
	public void removeModelListener(IPropertiesModelListener inListener);
	public MXMLEditor getMXMLEditor();
	public IMXMLModel getMXMLModel();
	public ConstraintsModel getConstraintsModel();
	/**
	 * Takes an absolute file system path and returns the locator string used for it.
	 */
	abstract public String getCanonicalFileLocator(String inAbsoluteFilePath);
}
