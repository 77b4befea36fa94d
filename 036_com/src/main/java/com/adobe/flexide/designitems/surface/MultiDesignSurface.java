package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.designitems.factory.ComponentFactoryManager;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerListenerHost;

/**
 * Special design surface that can have a wrapped MXML model as 
 * well as a host doc model.
 */
public class MultiDesignSurface extends DesignSurface 
{
    /**
     * Determines if a document should be wrapped inside a host model.
     */
    public static IMXMLModel determineHostModel( IMXMLModel inModel )
    {

        if ( inModel == null )
        {
            return null;
        }
        
        // This only applies to views, not app's or others
        if ( !inModel.getRoot().isInstanceOf( "spark.components.View" ) ) 
        {
            return null;
        }

        // Get the main app in the shared model space, if possible.
        IMXMLModel mainAppModel = ItemUtils.getMainAppMXMLModel( inModel );
        if ( mainAppModel == null )
        {
            return null;
        }

        // If the main app is not a sub-class of ViewNavigatorApplicationBase,
        // we can assume the host type is not something we know how to wrap.
        IMXMLItem mainAppRoot = mainAppModel.getRoot();
        if ( !mainAppRoot.isInstanceOf( "spark.components.supportClasses.ViewNavigatorApplicationBase" ) )
        {
            return null;
        }

        // The host is returned even if it has no navigators; hostHasViewContent decides later
        // whether it is actually used.
        return mainAppModel;
    }

    /**
     * Tells if a host has view content, and therefore will need view navigator
     * style handling.
     */
    public static boolean hostHasViewContent( IMXMLModel inHostModel )
    {
        // The caller must pass a non-null host model; unlike determineHostModel, there is no null
        // check here.
        IMXMLItem hostRoot = inHostModel.getRoot();
        if ( !hostRoot.isInstanceOf( "spark.components.supportClasses.ViewNavigatorApplicationBase" ) )
        {
            return false;
        }
    
        if ( hostRoot.isInstanceOf( "spark.components.TabbedViewNavigatorApplication" ) )
        {
            // Check to see if there is a view navigator defined
            IArray navigators = ((IComponentInstance)hostRoot).getArrayAccessor("navigators");
            if ( navigators != null && navigators.size() > 0 ) {
                return true;
            }
            else {
                return false;
            }
        }
        else
        {
            // Any other ViewNavigatorApplicationBase subclass is assumed to always provide a view
            // area.
            return true;
        }
    }

    /**
     * Constructor.
     */
    public MultiDesignSurface(  IMXMLModel inHostModel,
                                IMXMLModel inMXMLModel,
                                ExternalPlayer inExternalPlayer, 
                                PlayerListenerHost inPlayerListnerHost,
                                DesignTypeRegistry inRegistry, 
                                DesignStylist inDesignStylist,
                                ComponentFactoryManager inComponentFactoryManager,
                                IDesignAssetContext inContext,
                                ISurfaceManager inSurfaceManager,
                                String inUserKind, 
                                FXGComponentManager inFXGComponentManager,
                                INudgeManager inNudgeManager)
    {
        super(  inMXMLModel, 
                inExternalPlayer, 
                inPlayerListnerHost, 
                inRegistry, 
                inDesignStylist,
                inComponentFactoryManager, 
                inContext,
                inSurfaceManager,
                inUserKind, 
                inFXGComponentManager, 
                inNudgeManager );
                
        // The host model must be assigned before the listener and stylist below, because both read
        // it.
        myHostModel = inHostModel;
        
        // Set up a model listener for the root application
        myHostModelListener = new ModelListener( myHostModel, this, getCommander() );
    
        // Check if we should be using the host doc
        myIsUsingHost = hostHasViewContent( myHostModel );
    
        // Setup the style system
        inDesignStylist.setBaseDocumentModel( myHostModel );
    }

    /**
     * @see com.adobe.flexide.designitems.surface.DesignSurface#dispose()
     */
    public void dispose()
    {
        super.dispose();

        // The null check lets dispose run safely more than once, or on a surface whose listener
        // was never created.
        if ( myHostModelListener != null )
        {
            myHostModelListener.dispose();
        }
    }

    /**
     * Overriden method to do some custom handling for views.
     */
    protected void visitModel()
    {
        // If we are not using a host, just visit the model normally
        if ( !myIsUsingHost )
        {
            super.visitModel();
            return;
        }

        // The wrapped view and the host are built inside one begin/end model change, so they are
        // committed together.
        beginModelChange();
        {
            // Update the styles before creating anything
            updateStyles();
            ModelWalker walker = getModelWalker();

            // Create the wrapped areas first
            visitWrappedModel();
            
            // Visit the main app model 
            walker.visitMXMLModel( myHostModel );
        }
        endModelChange(null);
    }

    private void visitWrappedModel()
    {
        IMXMLModel wrappedModel = getMXMLModel();
        // The begin/end pair marks everything visited in between as wrapped view content, ended on
        // the wrapped root.
        getCommander().beginWrappedView();
        getModelWalker().visitMXMLModel( wrappedModel );
        getCommander().endWrappedView( wrappedModel.getRoot() );
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.designitems.surface.DesignSurface#getRootModel()
     */
    public IMXMLModel getRootModel()
    {
        // While the host is in use, the host is the root; otherwise the view's own model is the
        // root.
        return myIsUsingHost ? myHostModel : getMXMLModel();
    }

    /**
     * Returns the wrapped model.
     * 
     * @return the wrapped model.
     */
    public IMXMLModel getWrappedModel()
    {
        return myIsUsingHost ? getMXMLModel() : null;
    }


    /**
     * Left empty on purpose: styles come from the host through the stylist set in the constructor.
     */
    protected void applyMainAppStyles() 
    {
    }

    /**
     * Adds on the wrapped root and/or host items.
     * Special in that it determines whether or not to add the host or the wrapped
     * root as items are added.
     */
    public void addItem( IMXMLItem inItemToAdd )
    {                                                     
        if ( myIsUsingHost ) 
        {
            // Get the wrapped model
            IMXMLModel wrappedModel = getMXMLModel();

            // If the root of the wrapped model was added, just handle it.
            if ( inItemToAdd.equals( wrappedModel.getRoot() ) )
            {
                // Adding the wrapped root while the host is in use only rebuilds the wrapped part;
                // the host is already on the surface.
                visitWrappedModel();
                return;
            }

            // If the host root was added, check whether the host can still
            // be used before adding it
            if ( inItemToAdd.equals( myHostModel.getRoot() ) )
            {
                // The host's content is checked again on every add, because an edit may have
                // removed its last navigator.
                if ( hostHasViewContent( myHostModel ) )
                {
                    // If the host is still a view with content, add them both.
                    addWrappedAndHostRoots();
                }
                else
                {
                    // If the host is no longer useable, remove it and just add
                    // the wrapped root.
                    myIsUsingHost = false;
                    // With the host dropped, the wrapped model alone becomes the root.
                    addWrappedRoot();
                }
                return;
            }
        }
        else
        {
            // Check if the host root was added.
            if ( inItemToAdd.equals( myHostModel.getRoot() ) )
            {
                if ( hostHasViewContent( myHostModel ) )
                {
                    // The flag must be set before deleteItem below, so that the delete follows the
                    // using-host path.
                    myIsUsingHost = true;
                    
                    // Delete the current wrapped root 
                    deleteItem( getMXMLModel().getRoot() );
                    
                    // And add the wrapped and host models
                    addWrappedAndHostRoots();
                }
                // A host root without view content is not added at all, because the surface keeps
                // showing the view alone.
                return;
            }
        }
        
        // If our host root was not added, we should just handle this
        // normally.
        super.addItem( inItemToAdd );
    }

    private void addWrappedRoot()
    {
        // Calls the base visit directly, not this class's override, because the flag has just been
        // cleared and only the wrapped model should be walked.
        super.visitModel();
        determineRootItemSize();
        syncToModelSelection();
    }
    
    private void addWrappedAndHostRoots()
    {
        // Update the styles before creating anything
        refreshStyles();
        
        // First, visit the wrapped model
        visitWrappedModel();

        // Visit the main app model 
        getModelWalker().visitMXMLModel( myHostModel );

        determineRootItemSize();
        syncToModelSelection();
    }
    
    public void invalidRootAdded(IMXMLItem inRootItem)
    {
        // This only reacts when the invalid root belongs to the host while the host is in use; an
        // invalid wrapped root is ignored here.
        if ( inRootItem.getModel() == myHostModel 
             && myIsUsingHost )
        {
            // The host item has become invalid, so just go with wrapped root.
            myIsUsingHost = false;
            addWrappedRoot();
        }
    }
    

    /**
     * Deletes an item from the designer.
     * Special in that it determines whether or not to delete the host or the wrapped
     * root as items are removed.
     */
    public void deleteItem( IMXMLItem inItemToDelete )
    {
        // Deleting the host root also deletes the wrapped root, which is nested inside it, first.
        if ( inItemToDelete.equals( myHostModel.getRoot() ) )
        {
            // If we're not using the host, ignore the delete.
            if ( !myIsUsingHost )
            {
                // While the host is unused it was never added, so there is nothing to delete.
                return;
            }

            // Delete the wrapped root first before proceeding to delete
            // the host root.
            deleteItem( getMXMLModel().getRoot() );
        }
        
        super.deleteItem( inItemToDelete );
    }

    /**
     * @see com.adobe.flexide.designitems.surface.DesignSurface#refreshRootItem(boolean)
     */
    public void refreshRootItem( boolean inDelete )
    {
        if ( myIsUsingHost )
        {
            // Mark the art board as needing validation, then
            // refresh the host item
            needsValidateArtBoard();
            // While the host is in use, only the host item is refreshed, and inDelete is not used.
            refreshItem( myHostModel.getRoot() );
        }
        else 
        {
            super.refreshRootItem( inDelete );
        }
    }


    /**
     * @see com.adobe.flexide.designitems.surface.DesignSurface#determineRootItemSize()
     */
    public void determineRootItemSize()
    {
        // Force an update of the root item size through the surface manager.
        getSurfaceManager().syncRootItemSize();
    }
    
    public boolean isHostModelItem( String inItemID  )
    {
        // When the host is unused, no item counts as a host item, even one whose model is the
        // host.
        if ( !myIsUsingHost ) 
        {
            return false;
        }

        IMXMLItem item = getItem( inItemID );
        if ( item == null ) {
            return false;
        }

        return item.getModel().equals( myHostModel );
    }

    private IMXMLModel      myHostModel;
    private boolean         myIsUsingHost;
    private ModelListener   myHostModelListener;
}
