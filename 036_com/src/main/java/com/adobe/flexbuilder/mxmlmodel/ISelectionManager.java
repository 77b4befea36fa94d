package com.adobe.flexbuilder.mxmlmodel;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * Holds the current selection of instances and notifies listeners when it changes; update changes
 * it without notifying.
 */
public interface ISelectionManager 
{

	/**
	 * Makes the passed items the selection for the parent model(s) of the items
	 * passed in and notifies any listeners that the selection change has occured
	 * 	 
	 * @param itemsToSelect either source, or design item to set the selection to; removing any 
	 * things that are not also in this collection.
	 */
	public void set(Collection<? extends IInstance> itemsToSelect);

	/**
	 * Makes the passed items the selection for the parent model(s) of the items
	 * passed in and notifies any listeners that the selection change has occured.
	 * Same as #set but it will always select child items of graphic elements
	 * 	 
	 * @param itemsToSelect either source, or design item to set the selection to; removing any 
	 * things that are not also in this collection.
	 */
	public void setForTimelines(Collection<? extends IInstance> itemsToSelect);

	/**
	 * This is the same thing set(Collection<? extends IInstance>), but for a single item.
	 * 
	 * @param instance the instance
	 */
	public void set(IInstance instance);
	
	/**
	 * Select all top level items in the design view
	 */
	public void selectAll();

	/**
	 * Makes the passed items the selection for the parent model(s) of the items
	 * passed in but does not notify listeners that the selection change has 
	 * occured.
	 * 
	 * Selects the children of groups and controls except in the case where
	 * you select IStatefulMXMLItem children of Groups
	 * 	 
	 * @param itemsToSelect either source, or design item to set the selection to; removing any 
	 * things that are not also in this collection.
	 */
	public void update(Collection<? extends IInstance> itemsToSelect);
		
	/**
	 * Simply removes all selected instances
	 */
	public void clear();
	
	/**
	 * Make the passed instance a selected one.
	 * @param item the instance to be selected
	 */
	public void add(IInstance item);

	/**
	 * Add all passed instances to selection. Note, this uses filtering rules
	 * when available, so the item probably is not selected, and other items may also
	 * be selected.
	 * @param itemsToSelect
	 */
	public void add(Collection<? extends IInstance> itemsToSelect);
		
	/**
	 * Make the passed instance a selected one. This forces selection of
	 * the item even if the item is part of a design layer. It is used to select items in the artboard.
	 * 
	 * @param item the instance to be selected
	 */
	public void addFromArtboard(IInstance item);

	/**
	 * Remove the given instance from the current selection. 
	 * 
	 * @param item the instance to remove from the selection
	 */
	public void remove( IInstance item );
	
	/**
	 * Given the collection passed in, remove those from the current selection. 
	 * 
	 * @param itemsToRemove the instances to remove from the selection
	 */
	public void remove( Collection<? extends  IInstance> itemsToRemove );
	
	/**
	 * This can be used internally in a number of places to select objects in a 
	 * certain way.
	 * 
	 * @param includeLayers if some selections are in a layer, must shift selection to 
	 * the layers
	 * @param includeLayerChildren whether children of layers are included
	 * @param includeInvisibles if an item is not visible, said invisible item will be 
	 * in selection even if another item is obscuring it in the display.
	 * @param includeEffects if this item has an effect, the effect tag is in the returned
	 * selection or the effect tags of the items in the selection are added
	 * to the selection.
	 * @param includeMasks if this item has a mask, then the mask tag is in the returned
	 * selection or the mask tag of the items in the selection are added to the selection 
	 */
	public List<? extends IInstance> getSelection( boolean includeLayers, boolean includeLayerChildren,
			boolean includeInvisibles, boolean includeEffects, boolean includeMasks );

	/**
	 * Flags that control which items a selection includes.
	 */
	public class SelectionFlags
	{
		/**
		 * NONE: no layer children are added. ALL: every child is added. CHILDREN_INDEPENDENT:
		 * children are selected on their own.
		 */
		public enum LayerChilrenOptions { NONE, ALL, CHILDREN_INDEPENDENT }
		
		// If true, layer descriptors in the selection are selected as well
		// if they don't already appear
		public boolean layers = false;	
	
		// How children of layers are handled
		public LayerChilrenOptions layerChildren;
		
		// If true, invisible items are included in the selection.
		public boolean invisible = false;
		
		// If true, effect tags are included in the selection.
		public boolean effects = false;
		
		// If true, mask tags are included in the selection.
		public boolean masks = false;
		
		// If true then when a child item inside a group or control, or the group
		// or control occurs in the selection, just re select all of its children
		// instead of adding them individually
		public boolean groupChildren = false;
		
		/**
		 * Include children managed by a layout; this flag is not printed by toString.
		 */
		public boolean managedLayoutChildren = false;
		
		/**
		 * All boolean flags default to false, and layerChildren starts as null.
		 */
		public SelectionFlags()
		{
			
		}
		
		/**
		 * Debug text. Each flag gets a short key such as "lc" or "gc"; managedLayoutChildren is
		 * not printed.
		 */
		@Override
		public String toString()
		{
			// Example output: "layers:false lc:null inv:false eff:false msk:false gc:false".
			StringBuilder builder = new StringBuilder();
			builder.append("layers:");
			builder.append(layers);
			builder.append(" lc:");
			builder.append(layerChildren);
			builder.append(" inv:");
			builder.append(invisible);
			builder.append(" eff:");
			builder.append(effects);
			builder.append(" msk:");
			builder.append(masks);
			builder.append(" gc:");
			builder.append(groupChildren);
			
			// Returned as a single line, with the flags separated by spaces.
			return builder.toString();  	
		}
	}
	
	/**
	 * The kinds of selection that can be requested:
	 * <ul>
	 * <li> Spark - Left-hand panel
	 * <li> Layers Panel 
	 * <li> Exit Local Editing Mode - absorb layers, even if layer children is false
	 * <li> Convert to Component/Group - do not absorb layers in any way
	 * <li> Invisible Items 
	 * <li> Timelines
	 * <li> Raw (for non-UI) (?)
	 * </ul>
	 *
	 */
	public enum Type { artboard, layerspanel, group, convertToComponent, timelines, raw };
	/**
	 * Returns the selection shaped for the given use, such as artboard or layer panel.
	 */
	public List<? extends IInstance> getSelection( Type type );
	
	/**
	 * Gets the selection for a given parameter set.
	 */
	public List<? extends IInstance> getSelection( final boolean stateful, final SelectionFlags flags );
	
	/**
	 * Gets the selection from an internally-defined "best" presentation of
	 * selection.  Return values from this method are only valid as long as the current selection
	 * remains unchanged (internal selection cache is cleared upon a selection change). 
	 * 
	 * This includes only the top level stuff
	 * 
	 * @return List< ? extends IInstace> containing the current design item selection 
	 */
	public List<? extends IInstance> getSelection();
	
	/**
	 * This is a representation of all of the items in the artboard. Layers are expanded
	 * out as though they opened up. It is including effects, but not masks.
	 * 
	 * This is assumed to be the three state transition of Selecting in the artboard. However,
	 * this does not select masks. However, it also does not select background rects.
	 */
	public List<? extends IInstance> getSelectionForArtboard();
	
	/**
	 * This does the same thing as getSelectionForArtboard but does not convert Groups into
	 * IStatefuls.
	 */
	public List<? extends IInstance> getBaseSelectionForArtboard();

	/**
	 * This is a representation of all of the top level items in a layer. 
	 * <ul>
	 * <li>it does not produces Stateful groups, to AID transforming
	 * <li>does produce the top level items and may even include masks if
	 * </ul>
	 * This is assumed to be used for LayersPanel, ConvertToComponent,
	 * ExitLocalEditing things. 
	 *   
	 */
	public List<? extends IInstance> getSelectionForLayersPanel();

	/**
	 * This is a representation of all of the top level items in a layer. It creates stateful
	 * groups. It is assumed to be used for selection handling in the LayersPanel.
	 * <ul>
	 * <li>it does produces Stateful groups, to AID transforming
	 * <li>does produce the top level items and may even include masks if
	 * </ul>
	 */
	public List<? extends IInstance> getStatefulSelectionForLayersPanel();
	
	
	/**
	 * This is a representation of all of the top level items in a layer. 
	 * <ul>
	 * <li>it does not produces Stateful groups, to AID transforming
	 * <li>does produce the top level items and may even include masks if
	 * </ul>
	 * This is assumed to be used for LayersPanel, ConvertToComponent,
	 * ExitLocalEditing things. 
	 *   
	 */
	public List<? extends IInstance> getSelectionForConvertToComponent();
	
	/**
	 * Returns the selection to use when grouping items.
	 */
	public List<? extends IInstance> getSelectionForGroup();

	/**
	 * A selection changed listener helps to support listening to the selection changed
	 * event. This isn't meant to replace the listener which is supported by the MultiModelListener
	 * that seems to persist everywhere in the codebase, but rather, to provide a simplified support for
	 * that thing. It is easier to guarantee we are only listening to the 'selection changed' event
	 * without expecting there to be a ton of different things all over the place.
	 * 
	 * @param listener
	 */
	public void addSelectionChangedListener(
			ISelectionChangedListener listener);
	
	/**
	 * Removes a listener added with addSelectionChangedListener.
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener);
}
