package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Used to map from MXMLItem to their associated design ID, and vice versa.
 *
 * If an IMXMLItem created a custom view (e.g. a Component instance) then,
 * there is a second level of internal mappings, in addition to the ones
 * mentioned above. These mappings tie together those custom definition
 * instances (e.g. the IComponentInstance objects) with the actual custom
 * definition (e.g. an IMXMLComponentDocument). The internal mappings help
 * us client code when the user makes style and property changes on those
 * custom definition instances.
 */
public class ItemMap
{
	/**
	 * Returns the number of items in the ItemMap
	 *
	 * Note: When using this count for looping, DO NOT edit one of the links for an
	 * item. However, removals and even adding new links is ok.
	 */
	public int size()
	{
		return myItemToDesignIDMap.size();
	}

	/**
	 * Add an entry to the item map.
	 *
	 * @param	inItem		the MXML item
	 * @param	inDesignID	the designID associated with the MXML item
	 */
	public void addEntry(IMXMLItem inItem, String inDesignID)
	{
		myItemToDesignIDMap.put( inItem, inDesignID );
		myDesignIDToItemMap.put( inDesignID, inItem );

		// If we're within a custom context (because a component or custom container was created),
		// then save that item information so we can process cleanup later, if necessary.
		if ((myCustomContexts != null) && !myCustomContexts.isEmpty())
		{
			CustomRootItemNode rootNode = myCustomContexts.peek();

			CustomItemNode node = new CustomItemNode( inDesignID, rootNode );
			
			myCustomItems.put( inDesignID, node );
		}
	}
	
	/**
	 * Remove an entry from the item map
	 *
	 * @param	inItem		the MXML item whose entry should be removed
	 */
	public String removeEntry(IMXMLItem inItem)
	{
		String designID = myItemToDesignIDMap.remove( inItem );
		
		if ( designID != null )
		{
			if (myCustomItems != null) {
				CustomItemNode customNode = myCustomItems.remove( designID );
				if (customNode != null) {
					customNode.remove();
				
					// The end custom context call came earlier, so do the cleanup
					// that would have happened.					
					removeCustomNode( customNode );
				}
			}

			myDesignIDToItemMap.remove( designID );
		}
		
		return designID;
	}

	/**
	 * Check if that MXML item is already in the map
	 *
	 * @param	inItem		the MXML item to check
	 */
	public boolean containsEntry(IMXMLItem inItem)
	{
		return myItemToDesignIDMap.containsKey( inItem );
	}

	
	/**
	 * Clear the item map
	 */
	public void clearAll()
	{
		myItemToDesignIDMap.clear();
		myDesignIDToItemMap.clear();
		myCustomItems = null;
		myCustomModelToRootNodeMap = null;
		myCustomContexts = null;
	}

	/**
	 * Get the design ID associated with that MXML item
	 *
	 * @param	inItem		the MXML item
	 */
	public String getDesignID(IMXMLItem inItem)
	{
		return myItemToDesignIDMap.get( inItem );
	}
	
	/**
	 * Get the MXML item associated with that design ID
	 *
	 * @param	inDesignID	the design ID
	 */
	public IMXMLItem getItem(String inDesignID)
	{
		return myDesignIDToItemMap.get( inDesignID );
	}
	
	/**
	 * Called when we're starting to process a custom context (such as a component
	 * instance or custom container instance).
	 * 
	 * @param	inCustomItem	The root item of the custom context being processed
	 * @param	inClientItem	The client item whose model is used to find the parent context
	 */
	public void beginCustomContext(IMXMLItem inCustomItem, IMXMLItem inClientItem)
	{
		if ( myCustomModelToRootNodeMap == null ) {
			myCustomModelToRootNodeMap = new HashMap<IMXMLModel,CustomRootItemNode>();
		}
		
		CustomItemNode parentNode = myCustomModelToRootNodeMap.get( inClientItem.getModel() );
		
		String itemID = getDesignID( inCustomItem );
		CustomRootItemNode node = new CustomRootItemNode( inCustomItem, itemID, parentNode );
		if ( myCustomItems == null ) {
			myCustomItems = new HashMap<String,CustomItemNode>();
		}
		myCustomItems.put( itemID, node );
		
		myCustomModelToRootNodeMap.put( inCustomItem.getModel(), node );

		if (myCustomContexts == null) {
			myCustomContexts = new Stack<CustomRootItemNode>();
		}
		
		myCustomContexts.push( node );
	}
	
	/**
	 * When we're done processing a custom context, we retarget all
	 * of the definition items to map as being associated with the custom
	 * item rather than the definition item. Most importantly, we also
	 * retarget the root item of the custom to be assocated with the custom
	 * item. This means that if we later have a request get created for the
	 * root item itself, we'll actually have the custom item map to it rather
	 * than the definition item.
	 * 
	 * @param	inCustomItem	The root item of the custom context being processed
	 * @param	inClientItem	The item that we're going to use in place of the definition's root
	 */
	public void endCustomContext(IMXMLItem inCustomItem, IMXMLItem inClientItem)
	{
		String designID = getDesignID( inCustomItem );
		myDesignIDToItemMap.put( designID, inClientItem );
		myItemToDesignIDMap.put( inClientItem, designID );


		myCustomContexts.pop();
	}
	
	
	/**
	 * If the item in question is linked with any custom-definition contexts
	 * (e.g. a component instance or custom container instance) then all the
	 * design IDs that were involved get returned. The custom item itself is
	 * represented by the first string in the collection.
	 * 
	 * @param	inClientItem	The possible items involved in other custom contexts
	 */
	public Collection<String> getCustomContextIDs(IMXMLItem inClientItem)
	{
		if (myCustomItems == null)
			return null;
		
		String customID = myItemToDesignIDMap.get( inClientItem );
		if (customID == null)
			return null;
		
		CustomItemNode customNode = myCustomItems.get( customID );
		if (customNode == null)
			return null;
		
		return customNode.getAllContainedIDs();
	}
	
	/**
	 * Called when we know that we have no outstanding design request referencing
	 * this item. We need to remove all the references to this item that we've
	 * stored so far -- assuming this is a real item that was associated with
	 * a custom context, rather than just an item that was included in the node.
	 * 
	 * @param inCustomNode	the node to remove, together with its descendants
	 */
	private void removeCustomNode(CustomItemNode inCustomNode)
	{
		// First, we recursively remove all nodes.
		Collection<CustomItemNode> children = inCustomNode.getChildren();
		if (children != null) {
			for (CustomItemNode child : children) {
				removeCustomNode( child );
			}
		}

		
		String designID = inCustomNode.getDesignID();
		IMXMLItem item = myDesignIDToItemMap.remove( designID );
		if (item != null) {
			myItemToDesignIDMap.remove( item );
			
			if (item instanceof IComponentInstance) {
				IMXMLModel customModel = ((IComponentInstance) item).getComponentDefinition();
				if (customModel != null) {
					CustomRootItemNode rootNode = myCustomModelToRootNodeMap.remove( customModel );
					if (rootNode != null) {
						myItemToDesignIDMap.remove( rootNode.getCustomRootItem() );
					}
				}
			}
		}
		
		myCustomItems.remove( designID );
		
		inCustomNode.dispose();
	}

	/**
	 * For debugging
	 */
	public void dumpInfo()
	{
		System.out.println( "--- IDs to Item Map: " + myDesignIDToItemMap.size() );
		Set<String> ids = myDesignIDToItemMap.keySet();
		for (String id : ids) {
			System.out.println( "  " + id + " " + myDesignIDToItemMap.get( id ).getName().getName() );
		}
	
		System.out.println( "--- Item to IDs Map: " + myItemToDesignIDMap.size() );
		Set<IMXMLItem> items = myItemToDesignIDMap.keySet();
		for (IMXMLItem item : items) {
			System.out.println( "  " + item.getName().getName() + " " + myItemToDesignIDMap.get( item ) );
		}
	
		if (myCustomItems != null) {
			System.out.println( "--- Custom Items: " + myCustomItems.size() );
			Collection<CustomItemNode> customNodes = myCustomItems.values();
			for (CustomItemNode node : customNodes) {
				if (node.myParent == null) {
					node.dumpInfo( "  " );
				}
			}
		}
		
		if (myCustomModelToRootNodeMap != null) {
			System.out.println( "--- Custom Roots: " + myCustomModelToRootNodeMap.size() );	
			Collection<CustomRootItemNode> customRoots = myCustomModelToRootNodeMap.values();
			for (CustomItemNode node : customRoots) {
				System.out.println( "  " + node.getDesignID() );
			}
		}
	}
		
	// ============================================
	
	private Map<IMXMLItem, String> myItemToDesignIDMap = new HashMap<IMXMLItem,String>();
	private Map<String, IMXMLItem> myDesignIDToItemMap = new HashMap<String,IMXMLItem>();
	
	// ============================================
	// Custom context information
	
	/**
	 * A node in the custom item tree. We use a tree rather than
	 * a collection because when we go to remove the contents of a custom
	 * context, we need to make sure we remove all related nodes, not just the
	 * ones that are around when the custom node has been fully populated.
	 */
	private class CustomItemNode
	{
		public CustomItemNode(String inDesignID, CustomItemNode inParent)
		{
			myDesignID = inDesignID;
			myParent = inParent;
			if (myParent != null) {
				myParent.addChild( this );
			}
		}
		
		public void dispose()
		{
			myParent = null;
			myChildren = null;
		}
		
		public void remove()
		{
			if (myParent != null) {
				myParent.removeChild( this );
				myParent = null; // clear out a little help for the gc
			}
		}
		
		public String getDesignID()
		{
			return myDesignID;
		}
		
		public Collection<CustomItemNode> getChildren()
		{
			return myChildren;
		}		
		
		public Collection<String> getAllContainedIDs()
		{
			ArrayList<String> containedIDs = new ArrayList<String>();
			containedIDs.add( myDesignID );
			
			if (myChildren != null) {
				for (CustomItemNode child : myChildren) {
					containedIDs.addAll( child.getAllContainedIDs() );
				}
			}
			
			return containedIDs;
		}
		
		private void addChild(CustomItemNode inChild)
		{
			if (myChildren == null) {
				myChildren = new ArrayList<CustomItemNode>();
			}
			
			myChildren.add( inChild );
		}
		
		private void removeChild(CustomItemNode inChild)
		{
			if (myChildren != null) {
				myChildren.remove( inChild );
			}
		}
		
		public void dumpInfo(String inIndent)
		{
			int childCount = myChildren != null ? myChildren.size() : 0;
			String countStr = childCount == 0 ? "" : " [" + childCount + "]";
			System.out.println( inIndent + myDesignID + countStr );

			if (myChildren != null) {
				for (CustomItemNode child : myChildren) {
					child.dumpInfo( inIndent + "  " );
				}
			}
		}
		
		private String myDesignID;
		private CustomItemNode myParent;
		private ArrayList<CustomItemNode> myChildren;
	}

	private class CustomRootItemNode extends CustomItemNode
	{
		public CustomRootItemNode(IMXMLItem inCustomRootItem, String inDesignID, CustomItemNode inParent)
		{
			super(inDesignID, inParent);

			myCustomRootItem = inCustomRootItem;
		}

		public IMXMLItem getCustomRootItem()
		{
			return myCustomRootItem;
		}

		private IMXMLItem myCustomRootItem;
	};
	
	private Map<String, CustomItemNode> myCustomItems;
	
	// We need this because the model for a component isn't available until after we've
	// processed all of the items within that component. Thus, in order for any child
	// component to know its parent, we need to explicitly pull that context out.
	private Map<IMXMLModel, CustomRootItemNode> myCustomModelToRootNodeMap;
	
	private Stack<CustomRootItemNode> myCustomContexts;
}
