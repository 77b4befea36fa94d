package com.adobe.flexbuilder.mxmlmodel;

/**
 * 
 * Basically, we need an object to listen for changes in a set of ids.
 * (to use as keys in an index)
 * 
 * Clients can implement this interface and then listen to a IMXMLProperty (whose name's the id)
 * 
 * 
 *
 */
public interface IIdListener
{
	/**
	 * Event info for an id change, giving the id that was affected.
	 */
	public interface IIdEventInfo extends IMXMLPropertyEventInfo
	{
		String getId();
	}
    /**
     * idAboutToBeRemoved runs before removal, so the item still exists while listeners handle it.
     */
    void idAdded( IIdEventInfo info );
    void idAboutToBeRemoved( IIdEventInfo info );
}
