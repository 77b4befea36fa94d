/*
 * Holds settings for publishing source: an output folder name that defaults to "srcview", and
 * included and excluded path arrays that start empty. Its public fields can be changed directly.
 */
package com.adobe.flexbuilder.project.actionscript;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;

public class PublishSourceSettings
{
	public String outputDirectory = "srcview";
	public IPath[] sourcePathIncluded = {};
	public IPath[] sourceExcluded = {};

	/**
	 * The arrays are compared element by element with Arrays.equals, not by identity.
	 */
	public boolean equals( Object object )
	{
		if( object instanceof PublishSourceSettings )
		{
			PublishSourceSettings o = (PublishSourceSettings) object;

			return outputDirectory.equals( o.outputDirectory ) &&
				Arrays.equals( sourcePathIncluded, o.sourcePathIncluded ) &&
				Arrays.equals( sourceExcluded, o.sourceExcluded );
		}
			
		return false;
	}

	/**
	 * Sums the hashes of the same three fields that equals compares, so equal settings produce
	 * equal hashes.
	 */
	public int hashCode()
	{
		return outputDirectory.hashCode() + Arrays.hashCode( sourcePathIncluded ) + Arrays.hashCode( sourceExcluded );
	}
}
