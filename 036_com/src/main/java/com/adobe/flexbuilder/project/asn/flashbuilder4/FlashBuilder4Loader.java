/*
 * Directory loader for this license service that offers no evaluation key, returning null from
 * getEvaluationKey.
 */
package com.adobe.flexbuilder.project.asn.flashbuilder4;

import com.adobe.flexbuilder.project.asn.ASNDirectoryLoader;

public final class FlashBuilder4Loader extends ASNDirectoryLoader
{
	@Override
	protected String getEvaluationKey()
	{
		return null;
	}
}
