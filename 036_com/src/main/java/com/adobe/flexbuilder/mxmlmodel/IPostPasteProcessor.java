package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;

/** Classes that implement this interface will be notified when a new instance is pasted into the model.  The item can then be examined for things
 * like mxml:id and event attributes whose values need to be clarified.
 * 
 * @see IMXMLModel#registerPostPasteProcessor(IPostPasteProcessor)
 *
 */
public interface IPostPasteProcessor
{
	/** The paste operation previously performed on the model is now complete.
	 * 
	 * You can get all of the top level components from the selection.
	 * Abort on any error; do not throw.  Throwing could make things more complicated (e.g. what happens to the paste after this is called.)
	 * 
	 * @param selection
	 */
	public void pasteComplete(DesignModelSelection selection, String[] oldIDs);
	
	
}
