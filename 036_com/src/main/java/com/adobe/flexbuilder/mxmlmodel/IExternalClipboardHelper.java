package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;

import org.eclipse.core.resources.IProject;

/**
 * wrapper for external cut & paste manager within Flash Builder
 * 
 */
public interface IExternalClipboardHelper
{
	/*
	 * if the foreign data block can be understook as a "MetaData" clip
	 * - interpret and insert it
	 */
	public DesignModelSelection tryPasteForeign(IDesignModel.IModelPosition modelPosition, IProject proj);

	/*
	 * inquiry if tryPasteForeign iwll do something
	 * false if there is no support for the paste or the contents cannot be understood
	 */
	public boolean canPasteForeign();
	
	/*
	 * get the current cut & copy buffer string based on the active clipboard manager
	 */
	public String getCurrentContext();

	/*
	 * true if pasting into the model is disabled
	 */
	boolean forbidModelPaste();
}
