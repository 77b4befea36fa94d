package com.adobe.flexbuilder.project.air;

/**
 * Listener notified when an application descriptor is created.
 */
public interface IAPPXMLCreatorListener
{
	/**
	 * @param project - The project associated with the file 
	 * @param model - The XML model to edit if it's time.
	 * @return true if the model was modified
	 */
	public boolean onApplicationDescriptorCreation(IAIRBasedProject project, IApplicationXMLModelWriter model);
}
