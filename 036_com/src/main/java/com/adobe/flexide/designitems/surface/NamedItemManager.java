/*
 * Tracks data-binding references from MXML properties to named items, so the commander can point
 * each property at the object its bound ID names. Register calls queue references, and
 * commitPendingReferences then keys each one by the design ID of its referring property, or of
 * that property's holder. applyReferences re-resolves every keyed reference against its model and
 * calls the commander only when the resolved IDs changed. updateFactoryReferences re-pushes
 * references whose target is the component block around an added, deleted or modified item.
 * clearPropertyReferences and itemDeleted discard state.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles named references for a design surface.
 */
public class NamedItemManager {
    
    public NamedItemManager( DesignCommander inCommander  )
    {
        // The commander supplies design IDs and receives every property update these references
        // make.
        myCommander = inCommander;
    }
    
    public void registerPropertyReference( IMXMLProperty inReferringProperty, String inItemName )
    {
        // The reference starts reset and resolves its target only when it is applied, not here.
        SingleItemReference pendingRef = new SingleItemReference( inReferringProperty );
        addPendingReference( pendingRef );
    }
    
    public void registerPropertyReference( IMXMLProperty inReferringProperty, String[] inItemNames )
    {
        // The reference reads its bound names from the property value each time it updates.
        MultipleItemsReference pendingRef = new MultipleItemsReference( inReferringProperty, inItemNames );
        addPendingReference( pendingRef );
    }

    private void addPendingReference( DataBindingReference inReference )
    {
        // The pending list is created lazily and set back to null after a commit or clear, so null
        // means nothing is pending.
        if ( myPendingReferences == null )
        {
            myPendingReferences = new ArrayList<DataBindingReference>();
        }
        myPendingReferences.add( inReference );
    }
    
    /**
     * A later reference for the same referring design ID replaces the earlier one, because put
     * overwrites the map entry.
     */
    private void addReference( String inReferringDesignID, DataBindingReference inReference )
    {
        if ( myItemReferences == null )
        {
            myItemReferences = new HashMap<String, DataBindingReference>();
        }
        
        myItemReferences.put( inReferringDesignID, inReference );
    }

    /**
     * Looks up the property's own design ID first, then falls back to the ID of the item holding
     * the property; null if neither has one.
     */
    private String findReferringDesignID( IMXMLProperty inItem ) {
        String designID = myCommander.peekItemID( inItem );
        if ( designID == null )  {
            designID = myCommander.peekItemID( inItem.getPropertyHolder() );
        }
        return designID;
    }

    public void clearPropertyReferences()
    {
        myItemReferences = null;
        myPendingReferences = null;
    }
    
    public void itemDeleted( String inItemID )
    {
        // Nothing has been committed yet, so there is nothing to remove.
        if ( myItemReferences == null )
        {
            return;
        }
        // The key is the design ID of the referring item, so this drops the reference owned by the
        // deleted item.
        myItemReferences.remove( inItemID );
    }
    
    public void commitPendingReferences()
    {
        // Null means nothing is pending: either nothing was registered or the last commit or clear
        // already ran.
        if ( myPendingReferences == null )
        {
            return;
        }
        for ( DataBindingReference ref : myPendingReferences )
        {
            // A reference whose property or holder has no design ID yet is skipped, and it is lost
            // when the pending list is cleared below.
            String designID = findReferringDesignID( ref.getReferringProperty() );
            if ( designID == null )
            {
                continue;
            }
        
            // If this design ID already maps to a reference, that existing one is reset to
            // re-resolve on its next apply and the new pending object is discarded; otherwise the
            // new one is stored.
            if ( !resetExistingReference( designID ) ) {
                addReference( designID, ref );
            }
        }
        // Every pending entry has now been stored, merged or skipped, so the queue is emptied.
        myPendingReferences = null;
    }
    
    /**
     * Resets an existing named item reference.
     * 
     * @param inID The ID of the reference.
     * @return true if the reference was reset, false, if it wasn't found.
     */
    private boolean resetExistingReference( String inID )
    {
        if ( myItemReferences != null )
        {
            // A reset clears the cached tag IDs, items and design IDs, so the next apply sees a
            // change and pushes a fresh value.
            DataBindingReference ref = myItemReferences.get( inID );
            if ( ref != null )
            {
                ref.reset();
                return true;
            }
        }
        return false;
    }
    
    public void updateFactoryReferences( DesignModelEvent inEvent )
    {
        // Without committed references or an event there is nothing to refresh.
        if ( ( myItemReferences == null ) || ( inEvent == null ) )
        {
            return;
        }
        
        for ( DesignModelEvent.ItemEvent event : inEvent.getItems() )
        {
            // Only MXML items can be walked up to a component block, so other event items are
            // ignored.
            if ( !( event.item instanceof IMXMLItem ) )
            {
                continue;
            }
            
            switch ( event.type )
            {
            case ADD: // Maybe add would affect it, so fall through
            case DELETE:
            case MODIFY:
                IMXMLItem item = (IMXMLItem)event.item;
                // Maps the changed item to its nearest enclosing component block, which may be the
                // item itself; references hold targets found by tag ID, so a change inside a block
                // is matched through the block.
                item = findOuterComponentBlock(item);
                if ( item == null )
                {
                    // Not within a component block
                    break;
                }
                // Refresh re-sends the cached target without calling update, so the cached design
                // IDs are left as they were.
                Collection<DataBindingReference> allRefs = myItemReferences.values();
                for ( DataBindingReference ref : allRefs )
                {
                    if ( ref.refersToItem( item ) )
                    {
                        ref.refresh();
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    
    private IMXMLItem findOuterComponentBlock( IMXMLItem inItem )
    {
        // Reaching null means the top of the parent chain was passed without finding a component
        // block.
        if ( inItem == null )
        {
            return null;
        }
        if ( ModelUtils.isComponentBlock( inItem ) )
        {
            return inItem;
        }
        // Recurses once per ancestor level, from the item up toward the root.
        return findOuterComponentBlock( inItem.getParent() );
    }
    
    /**
     * Applies all of the registered data binding references
     */
    public void applyReferences()
    {
        if ( myItemReferences == null )
        {
            return;
        }
        // Each apply re-resolves its bound IDs and calls the commander only if they changed since
        // its last update.
        Collection<DataBindingReference> allRefs = myItemReferences.values();
        for ( DataBindingReference ref : allRefs )
        {
            ref.apply();
        }
    }
    
    public void dumpInfo()
    {
        // Prints nothing at all when no references have been committed, not even the header line.
        if ( myItemReferences == null )
        {
            return;
        }
        System.out.println( "--- Named Item References: " + myItemReferences.size() );
        Collection<DataBindingReference> allRefs = myItemReferences.values();
        for ( DataBindingReference ref : allRefs )
        {
            ref.dumpInfo();
        }
    }
    
    /**
     * Extracts the component ID from a propertie's value if 
     * property is data bound to a component. 
     * 
     * The expected format for data binding with a component ID is as follows:
     *   {componentID}
     *   
     * This method may return null under the following conditions:
     *   - The property value is not data bound and inAcceptNoBraces is false,
     *   - The data bound ID is "data"
     *   - The data bound ID is not a valid identifier
     */
    public static String getBoundItemID( IMXMLProperty inProperty, boolean inAcceptNoBraces )
    {
        // Reads the filtered string value of the property and parses it with the String overload
        // below.
        return getBoundItemID( inProperty.getFilteredStringValue(), inAcceptNoBraces );
    }
    
    /**
     * @return array of data bound item names, or null if none 
     */
    public static String[] getBoundItemIDArray( IMXMLProperty inProperty )
    {
        return getBoundItemIDArray( inProperty.getFilteredStringValue() );
    }
    
    /**
     * @return array of data bound item names, or null if none
     */
    static public String[] getBoundItemIDArray( String inArrayValue )
    {
        // Parsing the array form is left entirely to ModelUtils.
        return ModelUtils.getBoundItemIDArray( inArrayValue );
    }

    public static String getBoundItemID( String inValue, boolean inAcceptNoBraces )
    {
        // inValue must not be null: the String copy constructor throws a NullPointerException on
        // null.
        String strValue = new String( inValue );
        
        boolean hasLeadingBrace = strValue.startsWith( "{" );
        boolean hasTrailingBrace = strValue.endsWith( "}" );
        // Example with inAcceptNoBraces false: "btn1" returns null and "{btn1}" goes on; with it
        // true, "btn1" also goes on unchanged.
        if ( !inAcceptNoBraces && ( !hasLeadingBrace || !hasTrailingBrace ) )
        {
            return null;
        }
        
        // Braces are stripped only as a pair: "{btn1}" becomes "btn1", while a value with a single
        // brace is kept whole and must still pass the identifier check.
        if ( hasLeadingBrace && hasTrailingBrace )
        {
            strValue = strValue.substring( 1, strValue.length() - 1 );
        }
        
        // 'data' is never treated as a bound item ID
        if ( strValue.equals( "data" ) ) 
        {
            return null;
        }
        
        // Example: "{btn1}" yields "btn1", whereas a value such as "{a.b}" would return null here
        // if the ActionScript analyzer rejects the dotted name.
        if ( !isValidItemName( strValue ) ) 
        {
            return null;
        }
        
        return strValue;
    }

    public static boolean isValidItemName( String inName )
    {
        // Checks the name against ActionScript identifier rules through the code model's
        // identifier analyzer.
        return CMFactory.getASIdentifierAnalyzer().isValidIdentifierName( inName );
    }
    
    private abstract class DataBindingReference
    {
        public DataBindingReference( IMXMLProperty inReferringProperty )
        {
            myReferringProperty = inReferringProperty;
            // A dataProvider property may name its item without braces, so the single reference
            // parses it with inAcceptNoBraces true.
            if ( "dataProvider".equals( myReferringProperty.getName().getName() ) )
            {
                myAcceptNoBraces = true;
            }
        }
        
        public IMXMLProperty getReferringProperty()
        {
            return myReferringProperty;
        }

        /**
         * Subclasses compare targets by identity, not equals, so only the exact resolved item
         * object matches.
         */
        public abstract boolean refersToItem( IMXMLItem inReferredItem );
        public abstract void reset();  // Reset after a factory change
        public abstract void apply();
        public abstract void refresh();
        public abstract void dumpInfo();
        
        protected IMXMLProperty     myReferringProperty;
        protected boolean           myAcceptNoBraces = false;
    }
    
    private class SingleItemReference extends DataBindingReference
    {
        
        public SingleItemReference( IMXMLProperty inReferringProperty )
        {
            super( inReferringProperty );
            // Starting from a reset state leaves no cached target, so the first apply whose lookup
            // finds an item reports a change.
            reset();
        }

        public boolean refersToItem( IMXMLItem inReferredItem )
        {
            // Identity test against the item found on the last update; null until a target is
            // resolved.
            if ( myItemReference == inReferredItem )
            {
                return true;
            }
            return false;
        }
        
        public void reset()
        {
            myItemTagID = null;
            myItemReference = null;
            myItemDesignID = null;
        }

        public void apply()
        {
            // update re-resolves the target and returns false when nothing changed, so repeated
            // applies cause no redundant commander calls.
            if ( update() )
            {
                if ( myItemReference == null ) 
                {
                    // For an unresolved name the property attribute is reset, and the property is
                    // moved from the previous unresolved tag ID to the current one so the
                    // commander tracks it under the right name.
                    myCommander.resetItemAttribute( myReferringProperty );
                    IPropertyHolder host = myReferringProperty.getPropertyHolder();
                    String propertyName = myReferringProperty.getName().getName();
                    myCommander.clearUnresolvedNamedItemProperty( myOldItemTagID, host, propertyName );
                    myCommander.useUnresolvedNamedItemAsProperty( myItemTagID, host, propertyName );
                    // Remembering the tag ID lets update skip later applies while the same name
                    // stays unresolved.
                    myOldItemTagID = myItemTagID;
                } 
                else 
                {
                    // A resolved target is passed to the commander as the property's object value.
                    myCommander.setPropertyToObject( myReferringProperty, myItemReference );   
                }
            }
        }
        
        // Returns true if there was a change
        private boolean update()
        {
            // A referring property removed from the model makes the reference inert and reports no
            // change.
            if ( !ItemUtils.itemExists( myReferringProperty ) )
            {
                return false; // Property was deleted
            }
            IMXMLModel model = myReferringProperty.getModel();
            if ( model == null )
            {
                return false;
            }
        
            // The tag ID may be null when the value is not a valid binding, and it is passed to
            // findItemByID as it is.
            myItemTagID = NamedItemManager.getBoundItemID( myReferringProperty, myAcceptNoBraces );
            myItemReference = model.findItemByID( myItemTagID );
            
            if ( myItemReference == null ) 
            {
                // Example: "{btn1}" unresolved on two applies in a row; the first records btn1 as
                // the old tag ID, so the second returns false here and sends nothing.
                if ( myItemDesignID == null && sameID( myOldItemTagID, myItemTagID ) ) {
                    return false;
                }
                // Clearing the design ID means that if the same name resolves later, the resolved
                // branch sees a difference and reports a change.
                myItemDesignID = null;
            } 
            else 
            {
                String currentDesignID = myCommander.getItemID( myItemReference );
                // A change is reported only when the target's design ID differs from the one
                // cached on the last update.
                if ( sameID( currentDesignID, myItemDesignID ) ) 
                {
                    return false;
                }
                myItemDesignID = currentDesignID;
            }
            return true;
        }
        
        public void refresh()
        {
            // Re-sends the cached target without re-resolving; it may be null if the last update
            // found nothing.
            myCommander.setPropertyToObject( myReferringProperty, myItemReference );
        }
        
        public void dumpInfo()
        {
            // Writes one line per reference to standard output, adding the tag and design IDs only
            // when they are set.
            String hostComponentName = myReferringProperty.getPropertyHolder().getName().getName();
            String propertyName = myReferringProperty.getName().getName();
            
            StringBuilder buf = new StringBuilder();
            buf.append( "  " );
            buf.append( hostComponentName );
            buf.append( " " );
            buf.append( propertyName );
            if ( myItemTagID != null )
            {
                buf.append( ", Tag ID = " );
                buf.append( myItemTagID );
            }
            if ( myItemDesignID != null )
            {
                buf.append( ", Design ID = " );
                buf.append( myItemDesignID );
            }
            
            System.out.println( buf.toString() );
        }
        
        private boolean sameID( String inID1, String inID2 )
        {
            // Null-safe equality: two nulls match, and a null never matches a non-null ID.
            if ( inID1 == inID2 )
            {
                return true;
            }
            else if ( inID1 != null )
            {
                return inID1.equals( inID2 );
            }
            return false;
        }
        
        /**
         * Tag ID parsed from the property value on the last update.
         */
        private String          myItemTagID;
        /**
         * Last tag ID registered with the commander as unresolved; null until an unresolved apply
         * happens.
         */
        private String          myOldItemTagID = null;
        private IMXMLItem       myItemReference;
        /**
         * Design ID of the target on the last update; null while the target is unresolved.
         */
        private String          myItemDesignID;
        
    }
    
    private class MultipleItemsReference extends DataBindingReference 
    {
        public MultipleItemsReference( IMXMLProperty inReferringProperty, String[] inItemTagIDs )
        {
            super( inReferringProperty );
            // The tag IDs passed in are not stored; update parses the names from the property
            // value every time.
            reset();
        }

        public boolean refersToItem( IMXMLItem inReferredItem )
        {
            // Inside this class myItemReferences is the array of resolved items, which hides the
            // manager's map of the same name.
            if ( myItemReferences != null )
            {
                // Entries are null for names that did not resolve; the loop still runs, since the
                // test is an identity comparison.
                for ( IMXMLItem referredItem : myItemReferences ) // null okay
                {
                    if ( referredItem == inReferredItem )
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        
        public void reset()
        {
            myItemTagIDs = null;
            myItemReferences = null;
            myItemDesignIDs = null;
        }
        
        public void apply()
        {
            if ( update() )
            {
                // A null design ID array means the property binds no names, so its attribute is
                // reset rather than set to an empty array.
                if ( myItemDesignIDs == null ) 
                {
                    myCommander.resetItemAttribute( myReferringProperty );
                } 
                else 
                {
                    // The commander receives design IDs, not item objects, and the array may
                    // contain nulls for unresolved names.
                    myCommander.setPropertyToObjectArray( myReferringProperty, myItemDesignIDs );   
                }
            }
        }
        
        // Returns true if there was a change
        private boolean update()
        {
            if ( !ItemUtils.itemExists( myReferringProperty ) )
            {
                return false; // Property was deleted
            }
            IMXMLModel model = myReferringProperty.getModel();
            if ( model == null )
            {
                return false;
            }
        
            myItemTagIDs = NamedItemManager.getBoundItemIDArray( myReferringProperty );
            // No bound names: this is a change only if design IDs were set before, so a binding
            // that goes away resets the attribute once.
            if ( myItemTagIDs == null )
            {
                myItemReferences = null;
                if ( myItemDesignIDs == null )
                {
                    return false;
                }
                else 
                {
                    myItemDesignIDs = null;
                    return true;
                }
            }
            
            // The item array and design ID array run parallel to the tag IDs, slot for slot.
            myItemReferences = new IMXMLItem[myItemTagIDs.length];
            String[] newDesignIDs = new String[myItemTagIDs.length];
        
            for ( int i = 0; i < myItemReferences.length; i++ )
            {
                myItemReferences[i] = model.findItemByID( myItemTagIDs[i] );
                // Example: tags ["a","b"] where only "a" exists give design IDs [idA, null], so a
                // slot stays null until its name resolves.
                newDesignIDs[i] = ( myItemReferences[i] == null ) ? null : myCommander.getItemID( myItemReferences[i] );
            }
        
            // Comparing design IDs, not tag IDs, means a renamed tag pointing at the same item is
            // no change.
            if ( sameIDs( newDesignIDs, myItemDesignIDs ) )
            {
                return false;
            }
            else 
            {
                myItemDesignIDs = newDesignIDs;
                return true;
            }
        }
        
        public void refresh()
        {
            // Re-sends the cached design IDs without re-resolving; when they are null the
            // commander is handed null.
            myCommander.setPropertyToObjectArray( myReferringProperty, myItemDesignIDs );
        }
        
        public void dumpInfo()
        {
            String hostComponentName = myReferringProperty.getPropertyHolder().getName().getName();
            String propertyName = myReferringProperty.getName().getName();
            
            StringBuilder buf = new StringBuilder();
            buf.append( "  " );
            buf.append( hostComponentName );
            buf.append( " " );
            buf.append( propertyName );
            if ( myItemTagIDs != null )
            {
                buf.append( " Tag IDs = [ " );
                for ( String tagID : myItemTagIDs )
                {
                    buf.append( tagID + " " );
                }
                buf.append( "]" );
            }
            if ( myItemDesignIDs != null )
            {
                buf.append( " Design IDs = [ " );
                for ( String designID : myItemDesignIDs )
                {
                    buf.append( designID + " " );
                }
                buf.append( "]" );
            }
            
            System.out.println( buf.toString() );
        }
        
        /**
         * Arrays match only if both are null, or they have equal length and every slot is equal or
         * null in both.
         */
        private boolean sameIDs( String[] inIDs1, String[] inIDs2 )
        {
            if ( inIDs1 == null && inIDs2 == null )
            {
                return true;
            }
            else if ( inIDs1 == null || inIDs2 == null )
            {
                return false;
            }
        
            if ( inIDs1.length != inIDs2.length )
            {
                return false;
            }
        
            for ( int i = 0; i < inIDs1.length; i++ )
            {
                if ( ( inIDs1[i] == null && inIDs2[i] != null ) || ( inIDs1[i] != null && inIDs2[i] == null ) )
                {
                    return false;
                }
                if ( inIDs1[i] != null )
                {
                    if ( !inIDs1[i].equals( inIDs2[i] ) )
                    {
                        return false;
                    }
                }
            }
        
            return true;
        }
        
        /**
         * Bound names parsed on the last update; null when the value binds none.
         */
        private String[]        myItemTagIDs;
        private IMXMLItem[]     myItemReferences;
        /**
         * Design IDs sent on the last change, parallel to the tag IDs; null when none are bound.
         */
        private String[]        myItemDesignIDs;
        
    }

    // Mapping from the design ID of the referring property to its DataBindingReference
    private Map<String, DataBindingReference>   myItemReferences;
    /**
     * References waiting for commitPendingReferences; null when empty.
     */
    private ArrayList<DataBindingReference>     myPendingReferences;
    /**
     * Shared by all inner references for ID lookups and property updates.
     */
    private DesignCommander                     myCommander;

}
