package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceList;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.IStatus;

/**
 * Represents the read-only Flex SDK preferences, as stored in the Flex Builder
 * Preferences. The interface enables access to the Flex SDK preferences of the
 * defined Flex SDKs.
 * 
 * Use the {@link FlexSDKPreferenceManager} to access and manage the Flex SDK
 * preferences.
 */
public interface IFlexSDKPreferences extends IPreferenceList
{	
	//--------------------------------------------------------------------------
	// 
	// Constants
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * The name of the XML element which is the root of the Flex SDK preferences
	 * storage section.
	 */
	public static final String SDKS_XML_ELEMENT = "sdks"; //$NON-NLS-1$
	
	/**
	 * The name of the XML element which defines a single Flex SDK within the
	 * Flex SDK preferences preference section.
	 */
	public static final String SDK_XML_ELEMENT = "sdk"; //$NON-NLS-1$
	
	/**
	 * The name of a certain <code>sdk</code> element which holds the
	 * human-readable name of the Flex SDK.
	 */
	public static final String NAME_XML_ATTR = "name"; //$NON-NLS-1$
	
	/**
	 * The name of a certain <code>sdk</code> element which points to the
	 * root directory of the Flex SDK.
	 */
	public static final String LOCATION_XML_ATTR = "location"; //$NON-NLS-1$
	
	/**
	 * The name of a certain <code>sdkSettings</code> element, which holds
	 * the name of the Flex SDK, which is used by default whenever one creates a
	 * new Flex Project.
	 */
	public static final String DEFAULT_SDK_ATTR = "defaultSDK"; //$NON-NLS-1$
	/**
	 * Literal compared against stored attribute values to read boolean flags from the preferences
	 * XML.
	 */
	public static final String TRUE = "true"; //$NON-NLS-1$
	
	//--------------------------------------------------------------------------
	// 
	// Static Members
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * Status indicating that there are no SDKs currently defined in preferences
	 * @see IStatus
	 */
	public static final IStatus ERROR_NO_SDKS =
		FlexProjectCore.createErrorStatus(
			Messages.getString("IFlexSDKPreferences.noFlexSDKsFound"),  //$NON-NLS-1$
			null);

	/**
	 * Status indicating that there is no default SDK specified in preferences
	 * @see IStatus
	 */
	public static final IStatus ERROR_NO_DEFAULT_SDK = 
		FlexProjectCore.createErrorStatus(
			Messages.getString("IFlexSDKPreferences.noDefaultSDKSpecified"), null); //$NON-NLS-1$
	
	//--------------------------------------------------------------------------
	// 
	// Methods
	// 
	//--------------------------------------------------------------------------
	
	public IFlexSDK getDefaultFlexSDK();

	/**
	 * @return the SDK ActionScript-only projects use: the default SDK when it is such an SDK,
	 *         else the first ActionScript-only SDK, else the default SDK
	 */
	public IFlexSDK getDefaultFlashSDK();
	
	/**
	 * Narrows the inherited item list to Flex SDKs; each entry is either a local or a server SDK.
	 */
	public IFlexSDK[] getItems();
	
	/**
	 * Looks up an SDK by its human-readable name, which is unique within the preferences, so at
	 * most one SDK can match.
	 */
	public IFlexSDK getItem(String name);
	
	/**
	 * Returns a copy that can be edited without touching these read-only preferences; changes take
	 * effect only when the copy is saved.
	 */
	public IFlexSDKPreferencesWorkingCopy getWorkingCopy();
}
