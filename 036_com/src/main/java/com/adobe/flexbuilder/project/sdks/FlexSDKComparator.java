/*
 * Orders SDKs by version, then by name when the versions compare equal.
 */
package com.adobe.flexbuilder.project.sdks;

import java.util.Comparator;

public class FlexSDKComparator implements Comparator<IFlexSDK> {

	public FlexSDKComparator() {
	}

	public int compare(IFlexSDK sdk1, IFlexSDK sdk2) {
		int retval = sdk1.getVersion().compareTo( sdk2.getVersion() );
		if( retval == 0 ) {
			retval = sdk1.getName().compareTo( sdk2.getName() );
		}
		return retval;
	}
}
