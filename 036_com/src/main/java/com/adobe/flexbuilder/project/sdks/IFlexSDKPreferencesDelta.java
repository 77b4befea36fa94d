package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListDelta;

/**
 * This interface represents the set of changes made between an Flex SDK
 * preferences instance and another.
 */
public interface IFlexSDKPreferencesDelta extends IPreferenceListDelta
{
	//--------------------------------------------------------------------------
	// 
	// Methods
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * Returns the delta describing the difference in the default Flex SDK
	 * chosen.
	 */
	IPreferenceItemDelta getDefaultFlexSDKDelta();
}
