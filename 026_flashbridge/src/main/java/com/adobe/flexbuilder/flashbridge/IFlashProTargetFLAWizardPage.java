package com.adobe.flexbuilder.flashbridge;

/**
 * A wizard page that provides a target FLA.
 */
public interface IFlashProTargetFLAWizardPage
{
	/**
	 * Get the target FLA.
	 * @return the path to the FLA/XFL
	 */
	public String getTargetFLA();
}
