package com.adobe.flexide.designitems.factory;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.data.DummyDataProvider;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.surface.DesignCommander;
import com.adobe.flexide.designitems.surface.DesignVisitor;
import com.adobe.flexide.designitems.surface.FXGComponentManager;
import com.adobe.flexide.designitems.surface.IFXGComponentManagerListener;
import com.adobe.flexide.designitems.surface.ISurfaceManager;
import com.adobe.flexide.designitems.surface.ItemMap;
import com.adobe.flexide.designitems.surface.NamedItemManager;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.MultiHashMap;
import com.adobe.flexide.embeddedplayer.Activator;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Tracks component factories created for custom components that are referenced from attributes or
 * styles of design items, together with the host items (FactoryUser records) that depend on them.
 * References are gathered while a model is walked and are then resolved in processReferences.
 */
public class ComponentFactoryManager 
{
    public ComponentFactoryManager(ISurfaceManager inSurfaceManager, ExternalPlayer inExternalPlayer, 
                                   DesignTypeRegistry inRegistry, DesignStylist inDesignStylist, 
                                   IDesignAssetContext inContext, FXGComponentManager inFXGComponentManager)
    {
        mySurfaceManager = inSurfaceManager;
        myDesignTypeRegistry = inRegistry;
        myDesignStylist = inDesignStylist;
        myDesignContext = inContext;
        myFXGComponentManager = inFXGComponentManager;
        
        myItemMap = new ItemMap();
        // The commander, named-item manager, visitor and walker all share one ItemMap, so clearAll
        // on it resets item lookups for every one of them.
        myCommander = new DesignCommander(inExternalPlayer, myItemMap, null);
        myNamedItemManager = new NamedItemManager(myCommander);
        myVisitor = new DesignVisitor(null, myCommander, myDesignTypeRegistry, myDesignStylist, myNamedItemManager, 
                                      this, myDesignContext, myFXGComponentManager);
        myModelWalker = new ModelWalker(myVisitor, true);
    }
    
    /**
     *  Disposes all our component factories.
     */
    
    public void dispose()
    {
        // This only disposes the factories and leaves the maps filled, so call clear afterwards if
        // the manager is going to be reused.
        Collection<ComponentFactory> factories = myComponentFactories.values();
        
        for ( ComponentFactory factory : factories )
            factory.dispose();
    }
    
    /**
     *  Clears all factories, factory users and pending references. 
     */
    
    public void clear()
    {
        myItemMap.clearAll();
        myPendingReferences = null;
        myComponentFactories.clear();
        myFactoryUsers.clear();
        myUnresolvedFactoryUsers.clear();
        myChangedFactories = null;
    }
    
    /**
     *  Called to enter or leave preview mode. 
     */
    
    public void setPreviewMode( boolean inPreviewMode )
    {
        // Not used for now
    }
    
    /**
     *  Called to note an external reference found during parsing. This reference
     *  may be to a style (inIsStyle == true) or a property. Most of the
     *  work for resolving the reference happens in processReferences.
     */

    public void addReference( String inComponentName, DesignCommander inHostCommander,
                              IMXMLItem inHostItem, String inAttrName, boolean inIsStyle )
    {
        // The list is created lazily, and a null list means nothing is pending.
        // recursiveProcessReferences depends on that null check to stop.
        if ( myPendingReferences == null )
            myPendingReferences = new ArrayList<ExternalComponentAttribute>();
        // Only the first reference seen sets the model context. factoryItemSkinStateChange later
        // uses it to look up skin models, so if no reference was ever added that lookup receives
        // null.
        if ( myModelContext == null )
            myModelContext = inHostItem.getModel().getContext();
        myPendingReferences.add( new ExternalComponentAttribute( inComponentName, 
            inHostCommander, inHostItem, inAttrName, inIsStyle ) );
    }
    
    /**
     *  Process the pending references collected while walking a container or
     *  item contained within given component (or item).
     *  
     *  @param inOuterFactory The component factory for the item that needs to be
     *  hosted. Can be null, as for an item hosted in the base design view.
     */

    public void processReferences( ComponentFactory inOuterFactory )
    {
        // The outer factory is marked as changed before its references are resolved, which means
        // it also takes part in the circular-dependency check.
        addChangedFactory( inOuterFactory );
        recursiveProcessReferences( inOuterFactory );
        processChangedFactories();
        
        // myPreviewMode is never set to true in the code shown here, so this branch does not run.
        if ( myPreviewMode )
        {
            myNamedItemManager.commitPendingReferences();
            myNamedItemManager.applyReferences();
        }
        
        // Item lookups and property references are only valid for a single processing pass, so
        // they are cleared here.
        myItemMap.clearAll();
        myNamedItemManager.clearPropertyReferences();
    }
    
    private void recursiveProcessReferences( ComponentFactory inOuterFactory )
    {
        // One component can refer to another, both styles and properties.
        // Handle that by making a recursive call for each factory we create.
        // Take over the pending reference list so that recursive calls
        // collect into a fresh one.

        if ( myPendingReferences == null )
            return; // nothing to do
        // The pending list is detached from the field before the loop runs, because
        // registerPropertyReference and processUnresolvedUsers can append new references during
        // the loop. Those go into a fresh list that the recursive call then handles.
        ArrayList<ExternalComponentAttribute> refs = myPendingReferences;
        myPendingReferences = null;
        
        // Two passes: go through the references once to process all the class
        // definitions and make factories, then a second time to connect up
        // factories to users.
        
        for ( ExternalComponentAttribute ref : refs )
        {
            // A component name that resolves to an MXML model gets a factory of its own. Otherwise
            // the code falls back to a plain ActionScript class lookup below.
            IBaseMXMLModel baseCompModel = ModelUtils.getModelForCustomComponent(
                ref.componentName, ref.hostModel.getContext() );
            if ( baseCompModel != null )
            {
                IStatefulMXMLModel statefulCompModel = StatefulMXMLModelFactory.getStatefulModel( baseCompModel );
                if ( !statefulCompModel.isValid() )
                {
                    Activator.log( "Invalid model for "+ref.attributeName+": "+ref.componentName, null );
                    continue;
                }
                myDesignStylist.addComponentModel( baseCompModel, ref.componentName );
                ref.factory = registerPropertyReference( statefulCompModel, ref.componentName );
                // Each new factory's content is walked right away, so nested references are
                // resolved depth-first before the users of this batch are connected.
                recursiveProcessReferences( ref.factory );  // content may have references of its own
            }
            else
            {
                // The class-name index is read while holding the code model lock.
                synchronized ( CMFactory.getLockObject() )
                {
                    IClassNameIndex classIndex = ref.hostModel.getContext().getClassNameIndex();
                    if ( classIndex.getByQualifiedName( ref.componentName ) != null )
                    {
                        if ( ref.isStyle )
                        {
                            // The style path sends its value to the player without stripping it,
                            // while the property path goes through the commander's own setter.
                            myCommander.callPlayerFunctionNoStrip( "setClassFactoryStyle", 
                                ref.getHostItemID(), ref.attributeName, ref.componentName );
                        }
                        else
                        {
                            myCommander.setClassFactoryProperty( ref.getHostItemID(), 
                                ref.attributeName, ref.componentName );
                        }
                    }
                }
            }
        }
        // In a second pass, add the users.
        for ( ExternalComponentAttribute ref : refs )
        {
            String hostItemID = ref.getHostItemID();
            // References whose host item has no ID in the commander are dropped and get no
            // FactoryUser.
            if ( hostItemID == null )
                continue;   // unknown item
            
            ComponentFactory outerFactory = null;
            // A reference replayed from an unresolved user keeps its original outer factory, and
            // that includes a null one. That is why a separate flag is needed, because a null
            // outerFactory on its own would fall back to inOuterFactory.
            if ( !ref.useNullOuterFactory )
                outerFactory = ( ref.outerFactory != null ) ? ref.outerFactory : inOuterFactory;
            FactoryUser user = createFactoryUser( ref.hostItem, hostItemID, ref.attributeName,
                ref.isStyle, ref.factory, ref.componentName, outerFactory );
    
            // If no factory exists yet, the user is parked under the component name and gets
            // replayed by processUnresolvedUsers once that factory is created.
            if ( ref.factory != null )  // could be null if not yet created
                ref.factory.addUser( user );
            else
                myUnresolvedFactoryUsers.put( ref.componentName, user );
        }
    }
    
    /**
     *  Called when a design item has been deleted. If it is a factory user,
     *  remove the FactoryUser records.
     */
    
    public void itemDeleted( String inItemID )
    {
        Collection<FactoryUser> users = myFactoryUsers.get( inItemID );
        if ( users != null )
        {
            for ( FactoryUser user : users )
            {
                if ( user.factory != null )
                    user.factory.removeUser( user );
                // The user is also removed from the unresolved map, so it is not replayed for an
                // item that has already been deleted.
                myUnresolvedFactoryUsers.remove( user.componentName, user );
            }
         
            myFactoryUsers.remove( inItemID );
        }
    }
    
    /**
     *  Create a ComponentFactory object if we haven't already got one. 
     */
    
    private ComponentFactory registerPropertyReference( IStatefulMXMLModel inComponentModel, String inComponentName )
    {
        ComponentFactory factory;
        // Factories are keyed by component name together with the viewed state, so one component
        // can have a separate factory for each state.
        String componentState = ((IStatefulComponentInstance) inComponentModel.getRoot()).getViewedState();
        String blockName = ComponentFactory.getBlockName( inComponentName, componentState );
        
        factory = myComponentFactories.get( blockName );
        if ( factory == null )
        {
            factory = createComponentFactory( inComponentModel, inComponentName, componentState );
            // Users that were waiting for this component are turned back into pending references.
            // They are picked up by the caller's recursive call that follows.
            processUnresolvedUsers( inComponentName );
        }
        
        return factory;
    }
    
    private void processUnresolvedUsers( String inComponentName )
    {
        // A factory was just created for this component model.
        // Find all the factory users that were waiting for it, and process them
        // by creating faked external references, then reuse the handling
        // code above.

        Collection<FactoryUser> unresolvedUsers = myUnresolvedFactoryUsers.get( inComponentName );
        
        if ( unresolvedUsers != null )
        {
            if ( myPendingReferences == null )
                myPendingReferences = new ArrayList<ExternalComponentAttribute>();
            
            for ( FactoryUser user : unresolvedUsers )
            {
                // The host commander is null here, so these references have to carry hostItemID
                // preset, or getHostItemID would dereference null.
                ExternalComponentAttribute extAttr = new ExternalComponentAttribute( inComponentName,
                    null, user.hostItem, user.attributeName, user.isStyle );
                extAttr.hostItemID = user.hostItemID;
                extAttr.outerFactory = user.outerFactory;
                extAttr.useNullOuterFactory = user.outerFactory == null;
                myPendingReferences.add( extAttr );
                
                // the FactoryUser will get recreated when the pending reference is processed
                myFactoryUsers.remove( user.hostItemID, user );
            }
            
            // All users for this name were replayed, so the whole key is dropped.
            myUnresolvedFactoryUsers.remove( inComponentName );
        }
    }
    
    private ComponentFactory createComponentFactory( IStatefulMXMLModel inComponentModel, String inComponentName, String inComponentState )
    {
        ComponentFactory factory = new ComponentFactory( inComponentModel, inComponentName, 
            inComponentState, this, myCommander, myModelWalker );
        myComponentFactories.put( factory.getBlockName(), factory );
        
        // Every new factory is marked as changed, so it gets checked for circular dependencies in
        // processChangedFactories.
        addChangedFactory( factory );
        
        return factory;
    }
    
    /**
     *  Called when a factory definition changes. Refresh the definition along
     *  with its factory users; if the model is no longer valid and the factory
     *  has no users, dispose of it.
     */
    
    void factoryDefinitionChanged( ComponentFactory inChangedFactory )
    {
        // The refresh runs even when the model is invalid. The invalid factory is only
        // disposed when nothing uses it anymore.
        // A definition that is valid again may satisfy users that were waiting for this
        // component name; they are queued before the refresh processes references.
        if ( inChangedFactory.getComponentModel().isValid() )
            processUnresolvedUsers( inChangedFactory.getComponentName() );
        refreshFactory( inChangedFactory );
        
        if ( inChangedFactory.getComponentModel().isValid() )
        {
            addChangedFactory( inChangedFactory );
            processChangedFactories();
        }
        else if ( !inChangedFactory.hasUsers() )
        {
            inChangedFactory.dispose();
            myComponentFactories.remove( inChangedFactory.getBlockName() );
        }
    }
    
    /**
     *  Refresh a factory definition and all its factory users. When there is an
     *  FXG component manager, this finishes once it reports all SWFs loaded.
     */
    
    private void refreshFactory( ComponentFactory inChangedFactory )
    {
        // The set of dependents is collected before the inner users are removed, because the
        // removal cuts the outer-factory links that gatherDependentFactories follows.
        final HashSet<ComponentFactory> dependentFactories = new HashSet<ComponentFactory>();
        gatherDependentFactories( inChangedFactory, dependentFactories );
        
        // First remove all the currently-defined references to external items within
        // this factory. Processing the new model will pick up new ones. 
        List<FactoryUser> innerUsers = inChangedFactory.removeAllInnerUsers();
        if ( innerUsers != null )
        {
            for ( FactoryUser user : innerUsers )
            {
                // Every inner user removed here is assumed to have a non-null factory.
                user.factory.removeUser( user );
                myFactoryUsers.remove( user.hostItemID, user );
            }
        }
        
        if ( myFXGComponentManager != null )
        {
            final ComponentFactory changedFactory = inChangedFactory;
            // The listener removes itself after the first notification, so each refresh finishes
            // exactly once, after the SWFs for the changed model have loaded.
            myFXGComponentManager.addListener( new IFXGComponentManagerListener()
            {
                public void notifyAllSwfsLoaded( IMXMLModel inModel )
                {
                    // The dependent set is captured by the listener and extended again inside
                    // finishRefreshFactory.
                    finishRefreshFactory( changedFactory, dependentFactories );
                    myFXGComponentManager.removeListener( this );
                }
            });
            myFXGComponentManager.scanModel( inChangedFactory.getComponentModel() );
        }
        else
        {
            finishRefreshFactory( inChangedFactory, dependentFactories );
        }
    }

    private void finishRefreshFactory( ComponentFactory inChangedFactory, HashSet<ComponentFactory> dependentFactories )
    {
        inChangedFactory.refreshComponentBlock( mySurfaceManager );
        // Reprocessing references rebuilds the inner users that were removed in refreshFactory.
        processReferences( inChangedFactory );
        inChangedFactory.refreshUsers( mySurfaceManager );
        
        // Re-gather the dependent factories, which might have changed as we just readded users.
        gatherDependentFactories( inChangedFactory, dependentFactories );
        
        // Every factory that contains this one, directly or through other factories, is marked as
        // changed and has its users updated.
        for ( ComponentFactory dependent : dependentFactories )
        {
            addChangedFactory( dependent );
            dependent.updateUsers();
        }
    }
    
    private void gatherDependentFactories( ComponentFactory inFactory, Set<ComponentFactory> ioChangedFactories )
    {
        List<ComponentFactory> dependentFactories = inFactory.getOuterFactories();
        for ( ComponentFactory factory : dependentFactories )
        {
            // The return value of the add method tells us if the factory was already
            // in the set. Only recurse if it wasn't there already - this also takes
            // care of the case where our original factory has a circular dependency
            // in its outer factories
            if ( ioChangedFactories.add( factory ) )
                gatherDependentFactories( factory, ioChangedFactories );
        }
    }
    
    private FactoryUser findFactoryUser( String inHostItemID, String inAttribute )
    {
        Collection<FactoryUser> users;
        users = myFactoryUsers.get( inHostItemID );
        if ( users != null )
        {
            for ( FactoryUser user : users )
            {
                // Returns the first user for this host that has a matching attribute name. If
                // there are duplicates, the later ones are ignored.
                if ( user.attributeName.equals( inAttribute ) )
                    return user;
            }
        }
        
        return null;
    }
    
    private FactoryUser createFactoryUser( IMXMLItem inHostItem, String inHostItemID, String inAttributeName, boolean inIsStyle,
        ComponentFactory inFactory, String inComponentName, ComponentFactory inOuterFactory )
    {
        FactoryUser user = new FactoryUser( inHostItem, inHostItemID, inAttributeName, inIsStyle, inFactory, inComponentName,
            inOuterFactory );
        // Records the user under its host item ID so that itemDeleted and findFactoryUser can find
        // it later.
        myFactoryUsers.put( inHostItemID, user );   // record for later when we need to find it again
        
        return user;
    }
    
    /**
     *  Respond to a skin state change. Make sure we are configured to use the
     *  state-specific component factory.
     *  
     *  @param inHostItemID ID of the host item.
     *  @param inSkinName, e.g., "spark.skins.spark.ButtonSkin"
     *  @param inNewState, state that determined the skin selection
     */

    public void skinStateChange( String inHostItemID, String inSkinName, String inNewState )
    {
        if ( myPreviewMode )
            return; // ignore in preview mode
        
        FactoryUser user = findFactoryUser( inHostItemID, "skinFactory" );
        if ( user == null )
        {
            GlobalLog.log( "ComponentFactoryManager.skinStateChange unknown item: "+inHostItemID );
            return;
        }
        
        if ( user.factory == null )
            return; // no factory to switch yet
        
        // The factory is already for the requested state.
        if ( inNewState.equals( user.factory.getStateName() ) )
            return; // nothing to do

        ComponentFactory oldFactory = user.factory;
        oldFactory.removeUser( user );
        
        // See if we already have a factory for this skin state
        ComponentFactory newFactory = myComponentFactories.get( ComponentFactory.getBlockName( inSkinName, inNewState ) );
        if ( newFactory == null )
        {
            // We don't, make one for the new state from the same base model.
            
            IBaseMXMLModel baseCompModel = oldFactory.getComponentModel().getBaseModel();
            IStatefulMXMLModel statefulCompModel = StatefulMXMLModelFactory.getStatefulModel( baseCompModel );
            IStatefulComponentInstance compRoot = (IStatefulComponentInstance) statefulCompModel.getRoot();
            compRoot.setViewedState( inNewState );
            
            newFactory = this.createComponentFactory( statefulCompModel, inSkinName, inNewState );
            // The new factory's references are processed before the user is attached to it.
            processReferences( newFactory );  // sets up references and factory users
        }
        
        // use the existing factory for the new state
        user.factory = newFactory;
        newFactory.addUser( user );
    }
    
    /**
     *  Choose the component factory for the viewed state, creating it if needed.
     *  Returns its block name, or null if no valid model was found.
     *
     *  @param inSkinName, e.g., "spark.skins.spark.ButtonSkin"
     *  @param inNewState, state that determined the skin selection
     */

    public String factoryItemSkinStateChange( String inSkinName, String inNewState )
    {
        ComponentFactory newFactory = myComponentFactories.get( ComponentFactory.getBlockName( inSkinName, inNewState ) );
        if ( newFactory == null )
        {
            // This depends on myModelContext, which is set by the first addReference call.
            IBaseMXMLModel baseCompModel = ModelUtils.getModelForCustomComponent( inSkinName, myModelContext );
            if ( baseCompModel == null )
                return null;
            
            IStatefulMXMLModel statefulCompModel = StatefulMXMLModelFactory.getStatefulModel( baseCompModel );
            if ( !statefulCompModel.isValid() )
            {
                Activator.log( "ComponentFactoryMaager.factorySkinStateChange: Invalid model for "+inSkinName, null );
                return null;
            }
            
            IStatefulComponentInstance compRoot = (IStatefulComponentInstance) statefulCompModel.getRoot();
            compRoot.setViewedState( inNewState );
            
            newFactory = this.createComponentFactory( statefulCompModel, inSkinName, inNewState );
            processReferences( newFactory );  // sets up references and factory users
        }
        
        return newFactory.getBlockName();
    }
    
     
    /**
     *  Note that we may need to reexamine a factory again.
     */
    
    private void addChangedFactory( ComponentFactory inFactory )
    {
        if ( inFactory != null )
        {
            if ( myChangedFactories == null )
                myChangedFactories = new HashSet<ComponentFactory>();
            myChangedFactories.add( inFactory );
        }
    }
    
    /**
     *  Check the changed factories for circular dependencies, refresh those
     *  that have one, then clear the set of changed factories.
     */
    
    private void processChangedFactories()
    {
        // A null set and an empty set both mean there is nothing to process.
        if ( (myChangedFactories == null) || myChangedFactories.isEmpty() )
            return; // none to process
        
        // First clear a 'circular dependency' flag on the changed factories.
        for ( ComponentFactory factory : myChangedFactories )
            factory.clearCircularDependencyFlag();
        
        // Second, walk every changed factory checking for circular dependencies.
        // Remember the flagged factories, because that flag may later be unset
        // based on another factory's dependencies.
        Stack<ComponentFactory> dependents = new Stack<ComponentFactory>();
        // Flagged factories are copied into a list because checking a later factory can clear a
        // flag that an earlier check set.
        ArrayList<ComponentFactory> factoriesToRefresh = new ArrayList<ComponentFactory>();
        for ( ComponentFactory factory : myChangedFactories )
        {
            dependents.push( factory );
            factory.checkForCircularDependency( dependents );
            // The stack holds only the path currently being checked, so each root starts from a
            // stack containing just itself.
            dependents.pop();
             
            if ( factory.hasCircularDependency() )
                factoriesToRefresh.add( factory );
        }
            
        // Third, run through the list of factories and refresh all those
        // marked as circular.
        for ( ComponentFactory factory : factoriesToRefresh )
            refreshFactory( factory );
        
        // Fourth, done; clear the set
        myChangedFactories.clear();
    }
    
    /**
     *  Supply dummy data for a List component added to a factory, if
     *  dummy data is enabled.
     */
    
    public void componentAddedToFactory( IComponentInstance inComponent )
    {
        if ( !DummyDataProvider.suppliesDummyData() )
            return;
        
        if ( inComponent.isInstanceOf( "spark.components.List" ) )
            DummyDataProvider.supplyForList( inComponent, myCommander );
    }
    
    /**
     *  Print the component blocks and factory users to standard output.
     */
    
    public void dumpInfo()
    {
        System.out.println( "--- Component Blocks: "+myComponentFactories.size() );
        Collection<ComponentFactory> factories = myComponentFactories.values();
        for ( ComponentFactory factory : factories )
            factory.dumpInfo();
        
        System.out.println( "--- Factory Users: "+myFactoryUsers.keyCount() );
        Set<String> hostItemIDs = myFactoryUsers.keySet();
        Collection<FactoryUser> users;
        for ( String id : hostItemIDs )
        {
            users = myFactoryUsers.get( id );
            for ( FactoryUser user : users )
            {
                System.out.println( "  "+id+" "+user.attributeName+"  "+
                    ((user.factory == null) ? "" : user.factory.getBlockName() )+
                    ((user.outerFactory == null) ? "" : "  outer = "+user.outerFactory.getBlockName() ) );
            }
        }
    }
    
    /**
     *  Private class describing an external reference from a host item to a
     *  component.
     */
    
    private class ExternalComponentAttribute
    {
        public ExternalComponentAttribute( String inComponentName, DesignCommander inHostCommander, 
                                           IMXMLItem inHostItem, String inAttrName, boolean inIsStyle )
        {
            componentName = inComponentName;
            hostCommander = inHostCommander;
            hostItem = inHostItem;
            attributeName = inAttrName;
            isStyle = inIsStyle;
            hostModel = inHostItem.getModel();
        }
        
        public String getHostItemID()
        {
            // The ID is looked up lazily and cached. Replayed references set it ahead of time
            // because they have no commander.
            if ( hostItemID == null )
                hostItemID = hostCommander.getItemID( hostItem );
            return hostItemID;
        }

        public String componentName;
        public IMXMLModel hostModel;
        public DesignCommander hostCommander;
        public IMXMLItem hostItem;
        public String hostItemID;
        public String attributeName;
        public boolean isStyle;
        public ComponentFactory factory;
        public ComponentFactory outerFactory;
        /**
         * A value of true means the user has no outer factory at all, so the caller's
         * inOuterFactory must not be used in its place.
         */
        public boolean useNullOuterFactory = false; // when true, override outerFactory value
    }
 
    private HashMap<String, ComponentFactory> myComponentFactories = new HashMap<String, ComponentFactory>();
    // Multi-map from hostItemID to factory user
    private MultiHashMap<String, FactoryUser> myFactoryUsers = new MultiHashMap<String, FactoryUser>();
    // Factory users whose referenced component has no factory yet, keyed by component name.
    private MultiHashMap<String, FactoryUser> myUnresolvedFactoryUsers = new MultiHashMap<String, FactoryUser>();
    // Factories that changed, processed after an add/delete or model change.
    private HashSet<ComponentFactory> myChangedFactories;
    private ArrayList<ExternalComponentAttribute> myPendingReferences;  // collected during parse
    private ISurfaceManager mySurfaceManager;
    private DesignTypeRegistry myDesignTypeRegistry;
    private DesignStylist myDesignStylist;
    private IDesignAssetContext myDesignContext;
    private IDesignModelContext myModelContext;
    private FXGComponentManager myFXGComponentManager;
    private ItemMap myItemMap;
    private DesignCommander myCommander;
    private DesignVisitor myVisitor;
    private ModelWalker myModelWalker;
    private NamedItemManager myNamedItemManager;
    private boolean myPreviewMode = false;
}
