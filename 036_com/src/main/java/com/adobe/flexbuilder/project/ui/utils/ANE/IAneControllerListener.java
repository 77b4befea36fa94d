/*
 * Callback telling listeners which ANE id changed, and whether it was initialized, added or
 * deleted.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

public interface IAneControllerListener{
	
	public static enum ChangeType{ INITIALIZED, ANE_ADDED , ANE_DELETED };
	
	void aneContentsChanged( String aneId, ChangeType typeOfChanged );
}
