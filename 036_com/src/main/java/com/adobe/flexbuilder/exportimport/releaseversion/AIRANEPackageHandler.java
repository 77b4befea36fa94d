/*
 * Subclasses AbstractANEPackageHandler only to report a fixed platform id, lower-cased on every
 * call.
 */
package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.project.ui.utils.ANE.AbstractANEPackageHandler;

public class AIRANEPackageHandler extends AbstractANEPackageHandler
{
	@Override
	public String getPlatformId()
	{
		return "com.adobe.flexbuilder.project.air.native".toLowerCase();
	}
}
