/*
 * Receives each ITagInformation that an ITagInformationIndex it is registered with adds or
 * deletes.
 */
package com.adobe.flexbuilder.codemodel.indices;

public interface ITagInformationIndexListener
{
	public void tagInformationAdded(ITagInformation tagInfo);
	public void tagInformationDeleted(ITagInformation tagInfo);
}
