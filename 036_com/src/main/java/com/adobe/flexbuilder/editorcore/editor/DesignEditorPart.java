package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Base class for design editor parts: cursor modes, magnification
 * handling and the asset manager of the design model.
 */
public abstract class DesignEditorPart extends EditorPart
{
    /**
     * Select mode state.
     */
    public static final int MODE_SELECT = 0;
    
    /**
     * Pan mode state.  
     */
    public static final int MODE_PAN = 1;
    
    /**
     * Zoom mode state.
     */
    public static final int MODE_ZOOM = 2;    
    
    /**
     * Maximum height/width of the player window.
     */
    protected static final int MAX_PLAYER_SIZE = 4000;
    
    /**
     * Zoom fit window keyword.
     */
    public static final String ZOOM_FIT = "fit"; //$NON-NLS-1$
    
    /**
     * Zoom 1:1 keyword.
     */
    public static final String ZOOM_PHYSICAL = "physical"; //$NON-NLS-1$
    
    /**
     * Current magnification, no magnification is 100.
     *
     */
    private int [] m_magnifications;
    /**
     * Percent of actual size; 100 means no magnification.
     */
    private int m_magnificationPercent = 100;
    /**
     * Either a number, one of the ZOOM_ keywords, or empty while a numeric zoom is pending.
     */
    private String m_magnificationString = "100";
    /**
     * While true, zoomApplied keeps the keyword in the UI string instead of replacing it with the
     * number.
     */
    private boolean m_specialZoomInProgress = false;

	public abstract String getEditorFileRelativePathWithProjectName();
	public abstract void showLoadingErrorDetailsInDV();
	public abstract void showDesignModeProblemsView();
	public abstract void parentPageChanged(IEditorPart newParent);

    /**
     * Refresh the design part.
     * Called after new design model set..
     */
    public abstract void refreshDesignPart();
    
    /**
     * Has the design SWF been loaded in design page.
     */
    public abstract boolean isDesignSWFInitialized();
    
    /**
     * Is design view all set to be used.
     */
    public abstract boolean isDesignViewReady();
    
    /**
     * Signal to the design view that we're ready to proceed because the
     * design view DOM is ready (if there were problems we may have loaded
     * a stub).
     */
    public abstract void designPartInitialized();
    
    /**
     * Resets the settings of this part. Does nothing by default.
     */
    public void resetSettings()
    {
    	
    }
    
    /**
     * The design model displayed in this design part.
     * @return the design model.
     */
    public abstract IDesignModel getDesignModel();
    
    /**
     * The "parent editor" of this design part.
     * @return the parent editor this design part is associated with.
     */
    public abstract IEditorPart getParentEditor();
    
    /**
     * Refresh IDE specific intializations after a reset of the skin definitions.
     * @return a flag indicating if the refresh was successfully performed.
     */
    public abstract boolean refreshSkins();
    
    /**
     * In some cases we want to de-select the object in the
     * outline view, so this method will set focus back to the
     * design editor.
     */
    public abstract void setFocusToEditor();
    
    /**
     * Center the view on the given x, y coords.
     * The coords are in device/multipler space.
     */
    protected abstract void centerXY(int x, int y);
    
    /**
     * Zooms to the given percent value around the given point.
     * @param percent the percent to zoom to.
     * @param x The x coordinate (in PEL coordinates) of the point that should be centered.
     * @param y The y coordinate (in PEL coordinates) of the point that should be centered.
     * If the value is outside the bounds of the design area, zoom to the center of the design.
     */
    protected abstract void zoomToPercent(int percent, int x, int y);
    
    public abstract boolean withinMultiPlatformProject();
    
    public abstract void refreshDesignView();
    
    /**
     * Initialize the design part.
     * @param site the editor site.
     * @param input the editor input.
     */
    @Override
    public void init( IEditorSite site, IEditorInput input )
        throws PartInitException
    {
        setSite( site );
    }
    
    /**
     * Set focus on this part.
     */
    @Override
	public void setFocus()
    {
        // The asset manager is created lazily on first focus because the design model may not be
        // ready when the part is initialized.
        createEmbedInstanceManager();
    }
    
    /**
     * Construct a valid EIM for this StateComp Design editor.
     * @param inDesignModel design model associated with this editor.
     */
    public abstract IAssetManager makeAssetManager( IDesignModel inDesignModel );
    
    /**
     * Creates the asset manager for the design model if there is none yet,
     * and refreshes the design view when its assets change.
     */
    protected void createEmbedInstanceManager()
    {
        IDesignModel model = getDesignModel();
        
        // Creation happens only once; a null model leaves the manager null so a later call can
        // retry.
        if( m_embedInstanceManager == null && model != null )
        {
        	m_embedInstanceManager = makeAssetManager( model );
        	m_eimListener = new IAssetManagerListener()
			{
				public void notifyAssetsChanged()
				{
					// Any asset change redraws the whole design view.
					refreshDesignView();
				}
			};
        	getEmbedInstanceManager().addListener(m_eimListener);
        }
    }
    
    /**
     * @return true if editor is dirty
     */
    @Override
    public boolean isDirty()
    {
        return false;
    }
    
    /**
     * Operations for saving the model.
     */
    @Override
    public void doSave( IProgressMonitor monitor )
    {
    }
    @Override
    public void doSaveAs()
    {
    }
    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }
    
    public IAssetManager getEmbedInstanceManager()
    {
        // Callers must have a design model; with assertions off, a null model makes this return
        // null.
        assert getDesignModel() != null;
        if( m_embedInstanceManager == null )
        {
        	createEmbedInstanceManager(); // this can return null if in the middle of the DM getting readied
        }
        return m_embedInstanceManager;
    }

    /**
     * Clean up custom editor resources.
     */
    @Override
    public void dispose()
    {
        if( m_embedInstanceManager != null )
        {
        	// The listener is removed before destroy so the manager cannot call back into this
        	// part while it is torn down.
        	m_embedInstanceManager.removeListener(m_eimListener);
        	m_embedInstanceManager.destroy();
        	m_embedInstanceManager = null;
        }
    }
    
    /**
     * Same teardown as dispose; afterwards the next getEmbedInstanceManager call builds a fresh
     * manager.
     */
    public void clearEmbeddedInstanceManager()
    {
    	if (m_embedInstanceManager != null)
    	{
    		m_embedInstanceManager.removeListener(m_eimListener);
    		m_embedInstanceManager.destroy();
    		m_embedInstanceManager = null;
    	}
    }
    
    /** 
     * Adds an object which implements one of the *ChangeListener interfaces
     * listed below. The proper method will be called when the action referenced 
     * by the interface occurs. 
     * 
     * @see ICursorModeChangeListener
     * @see IMagnificationChangeListener
     */
    public void addListener( Object inListener )
    {
        if( fListeners == null )
        {
            fListeners = new ArrayList<Object>();
        }
        
        // Duplicates are not filtered, so a listener added twice is notified twice.
        fListeners.add( inListener );
    }
    
    /**
     * Removes an object from the listener list.
     * @see addListener(Object)
     */
    public void removeListener( Object inListener )
    {
        if( fListeners != null )
        {
            fListeners.remove( inListener );
        }
    }
    
    /**
     * Calls all CursorModeChangeListeners
     * @param inMode current mode.
     */
    protected void cursorModeChange( int inMode )
    {
        if( fListeners == null)
        {
            return;
        }
        
        Iterator<Object> it = fListeners.iterator();
        while( it.hasNext() )
        {
            // Listeners are kept untyped; each notifier picks only those implementing its
            // interface and skips the rest.
            Object listener = it.next();
            if( listener instanceof ICursorModeChangeListener )
            {
                ( (ICursorModeChangeListener) listener ).cursorModeChanged( inMode );
            }
        }
    }
    
    /**
     * Calls all IMagnificationChangeListeners.
     */
    protected void magnificationChanged()
    {
        if( fListeners == null)
        {
            return;
        }
        
        Iterator<Object> it = fListeners.iterator();
        while( it.hasNext() )
        {
            Object listener = it.next();
            if( listener instanceof IMagnificationChangeListener )
            {
                ( (IMagnificationChangeListener) listener ).magnificationChanged();
            }
        }
    }
    /**
     * The current design mode. It defaults to Select mode.
     */
    protected int m_mode = 0;
    
    /**
     * Sets the cursor mode.
     * @param inCursorType the new mode.
     */
    public abstract void setMode(int inCursorType);
    
    /**
     * @return The current design mode.
     */
    public int getMode()
    {
        return m_mode;    
    }
    /**
     * A map of actionIds to actions.
     */
    protected HashMap<String, IAction> m_ActionMap = new HashMap<String, IAction>(10);
    
    /**
     * Get an action from the action map.
     * @param actionId action key.
     * @return associated action with actionKey, null if not found. 
     */
    public IAction getAction( String actionId )
    {
    	if ( m_ActionMap.containsKey( actionId ))
    		return m_ActionMap.get( actionId );
    	
    	return null;
    }
    
    public void scroll( int deltaX, int deltaY ) {}
    
	public int[] getMagnificationList()
	{
		if (m_magnifications == null)
		{
			// Projects for multiple platforms get the list without the 6 and 12 percent levels.
			if (withinMultiPlatformProject())
			{
				m_magnifications = MOBILE_MAGNIFICATIONS;
			}
			else
			{
				m_magnifications = STANDARD_MAGNIFICATIONS;
			}
		}
		// The choice is cached until refreshMagnifications clears it.
		return m_magnifications;
	}
	
	/**
	 * After some changes the list of magnifications could change
	 *
	 */
	public void refreshMagnifications()
	{
		// Forces the list to be chosen again on next use, for example after the project's platform
		// settings change.
		m_magnifications = null;
	}
    
	/**
	 * Get the array of strings representing the magnifications. Should be stored
	 * in ascending order for use in the toolbar (e.g. zoom in/zoom out)
	 */
    public ArrayList<String> getMagnifications()
    {
    	int[] magnfications = getMagnificationList();
        ArrayList<String> retList = new ArrayList<String>();
        for (int i=0;i<magnfications.length;i++) 
            retList.add(Integer.toString(magnfications[i]));
        return retList;
    }
    
    public int getMagnificationPercent() 
    { 
        return m_magnificationPercent; 
    }
    
    public String getUIMagnification() 
    { 
        return m_magnificationString; 
    }
    
    public void setUIMagnification( String inMagString )
    {
    	// Throws NullPointerException on a null string.
    	if (inMagString.equals( ZOOM_FIT ))
    	{
    		zoomFitWindow();
    	}
    	else if (inMagString.equals( ZOOM_PHYSICAL ))
    	{
    		zoomToPhysicalSize();
    	}
    	else
    	{
    		try
    		{
    			int percent = Integer.parseInt(inMagString);
	    		// Values outside the magnification list are passed on as they are; no range check
	    		// is made here.
	    		zoomToPercent(percent);
    		}
    		catch(NumberFormatException ex)
    		{
    			// Bad input is only logged; the current zoom and UI string stay unchanged.
    			GlobalLog.log("Bad magnification value: " + inMagString);
    		}
    	}
    }
    
    /**
     * Zooms to the given percent value.
     * @param inPercent the percent to zoom to.
     */
    public void zoomToPercent(int inPercent)
    {
    	// The UI string is cleared until zoomApplied reports the percent actually used.
    	m_magnificationString = IXMLConstants.emptyString;
    	// Coordinates of -1 lie outside the design area, so the zoom centers on the design.
    	zoomToPercent(inPercent, -1, -1);
    }
    
    /**
     * Zoom to fill the window the design editor is in.
     */
    public void zoomFitWindow()
    {
    	m_magnificationString = ZOOM_FIT;
    	// The subclass must call endSpecialZoom when finished, or later numeric zooms keep showing
    	// this keyword.
    	m_specialZoomInProgress = true;
    }
    
    /**
     * Zoom to physical (1:1) size.
     */
    public void zoomToPhysicalSize()
    {
    	m_magnificationString = ZOOM_PHYSICAL;
    	m_specialZoomInProgress = true;
    }
    
	/**
	 * Called at the end of a "special" zooming operation.
	 */
    protected void endSpecialZoom()
    {
    	m_specialZoomInProgress = false;
    }
    
    /**
	 * Called at the end of a zooming operation
	 */
    protected void zoomApplied(int inPercent)
    {
    	// The percent is always recorded; only the UI string depends on whether a special zoom is
    	// running.
    	m_magnificationPercent = inPercent;
    	
    	if (!m_specialZoomInProgress)
    		m_magnificationString = Integer.toString(inPercent);
    }
    
	/**
	 * if currentMagnification is a standard mag level this selects the next level
	 * otherwise zoom to next standard level of currentMagnification
	 * @param inZoomIn if <code>true</code> zoom in, otherwise zoom out.
	 */
    public void zoomIn (boolean inZoomIn)
    {
        zoomIn(inZoomIn, -1, -1);
    }
    
    /**
     * Zooms to the next magnification level above (if inZoomIn is set) or below
     * the current magnification level.
     * The zoom is centered around the given x, y point.
     * @param inZoomIn if <code>true</code> then zoom to the level above the current
     * level. Otherwise, zoom to the level below the current level.
     * @param inX The x coordinate (in PEL coordinates) of the point about which to zoom.
     * @param inY The y coordinate (in PEL coordinates) of the point about which to zoom.
     */
    public void zoomIn(boolean inZoomIn, int inX, int inY)
    {
        int[] magnifications = getMagnificationList();
        int index = -1;
        
        // Relies on the list being ascending. For example, at 80 with STANDARD levels, zoom in
        // finds 100 first and goes there, while zoom out takes the level before it, 75.
        for( int i = 0; i < magnifications.length; ++i )
        {
        	if ( m_magnificationPercent == magnifications[ i ] )
        	{
        		if ( inZoomIn )
                {
                    // Already at the top level, so nothing changes.
                    if ( i == magnifications.length - 1 )
                        return;
                    index = i + 1;
                }
                else
                {
                    // Already at the bottom level, so nothing changes.
                    if ( i == 0 )
                        return;
                    index = i - 1;
                }
                break;
        	}
        	// Find where we currently fall in this range
        	else if (m_magnificationPercent < magnifications[ i ] )
        	{
        		if ( inZoomIn )
                {
        			index = i;
                }
                else
                {
                    // Below the lowest level, for example 3 percent with STANDARD levels, zooming
                    // out does nothing.
                    if ( i == 0 )
                        return;
                    index = i - 1;
                }
                break;
        	}
        }
 
        // Index stays -1 when the current percent is above the highest level, so zooming does
        // nothing, for example at 600 with a top level of 500.
        if ( index >= 0 )
        {
        	m_magnificationString = IXMLConstants.emptyString;
            zoomToPercent( magnifications[ index ], inX, inY );
        }
    }
    
    public abstract String getItemPropertyOnSelectedItem(String propertyName);

	/**
     * Set of magnifications for which the design view can be zoomed.
     */
    private static final int[] STANDARD_MAGNIFICATIONS =
        new int[]{6, 12, 25, 33, 50, 66, 75, 100, 150, 200, 250, 300, 400, 500};
    
    /**
     * Set of magnifications for which the design view can be zoomed.
     */
    private static final int[] MOBILE_MAGNIFICATIONS =
        new int[]{25, 33, 50, 66, 75, 100, 150, 200, 250, 300, 400, 500};
    
    // This is a list of listeners for mode changed, magnification changed, etc
    protected ArrayList<Object> fListeners = null;
    
    /**
     * The component that takes care of embedding MXML and AS classes 
     * into this design page.
     */
    private IAssetManager m_embedInstanceManager;
    private IAssetManagerListener m_eimListener;
}
