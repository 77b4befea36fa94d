/*
 * Carries the per-SDK deltas of the base class plus a default-SDK delta, which
 * FlexSDKPreferences.commit sets directly and leaves null when the default is unchanged.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.PreferencesDelta;

public class FlexSDKPreferencesDelta extends PreferencesDelta implements IFlexSDKPreferencesDelta
{
	//@Override
	public IPreferenceItemDelta getDefaultFlexSDKDelta()
	{
		return m_defaultFlexSDKDelta;
	}
	
	protected IPreferenceItemDelta m_defaultFlexSDKDelta;
}
