package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Point;

/**
 * <p>
 * API for the DesignViewController taskflow
 * 
 * <p>
 * Not Public API; Certain items here are clearly internal use
 * 
 *
 */
public interface IMXMLDesignViewController
{

	/**
	 * major version of the SDK whether or not the model/persist are
	 * v3 or v4
	 *
	 * @return - major version
	 */
	public int getMajorVersion();

	/**
	 * return a designid for the item in question
	 *
	 * @param itemObjectHandle -
	 * @return - designid (can by 0 len)
	 */
	public String getDesignId(IMXMLItem itemObjectHandle);

	/**
	 * <p>
	 * enable container borders through the design view; not to be confused with highlights
	 *
	 * @param theShow - whether to show the borders
	 */
	public void showContainerBorders(boolean theShow);

	/**
	 * API version to set up the stylesheets at RUNTIME
	 * of the document
	 *
	 * @param theStyleDecls - paths of the style declarations
	 */
	public void setRuntimeStyleDeclarations(IPath[] theStyleDecls);

	/**
	 * <p>
	 * Not Public API: add a style declarations at runtime
	 *
	 * @param styleSheetUrl - the path to a compiled style sheet
	 */
	public void addRuntimeStyleDeclaration(String styleSheetUrl);

	/**
	 * get the external player, if available
	 * @return - the external player
	 */
	public ExternalPlayer getExternalPlayer();

	/**
	 * enter insert operation on drop phase
	 * @param whichComponent -
	 */
	public void enterDragInsert(ComponentInsertParams whichComponent);

	/**
	 * get the selection based on the DV's current insertion point
	 * @return DesignModelSelection
	 */
	public DesignModelSelection getSelectionFromCurrentIP();

	/**
	 * get a designmodelselection from an ip
	 * @param theIp -
	 * @param theSe -
	 * @return DesignModelSelection
	 */
	public DesignModelSelection ipToSelection(int theIp, String theSe);

	/**
	 * cut items rooted at the selection
	 */
	public void cutSelection();

	/**
	 * copy items rooted at the selection
	 */
	public void copySelection();

	/**
	 * open the item selected inline
	 * @param theScreenRoot -
	 * @param b -
	 */
	public abstract void openComponent(Point theScreenRoot, boolean b);

	/**
	 * pastes the clipboard to the current ip
	 * @throws ModelEditException - if anything bad happens
	 */
	public abstract void pasteClipboard() throws ModelEditException;

	/**
	 * delete items rooted at the selection
	 */
	public abstract void deleteSelection();

	/**
	 * Send a SelectAll event to Flex Native
	 */
	public void selectAll();

	/**
	 * set whether or not the context menu should be suppressed
	 * since the DV now passes up the event rather than
	 * query the player
	 *
	 * @param theSuppress theSuppress
	 */
	public abstract void setContextMenuSuppressed(boolean theSuppress);

	/**
	 * determine if context menu is suppressed
	 *
	 * @return theSuppress
	 */
	public abstract boolean isContextMenuSuppressed();

	/**
	 * get the selected component that is an extension of mx.core.UIComponent
	 *
	 * @return - if not, an empty string, else the se
	 */
	public abstract String getSelectedCustomComponentName();

	/**
	 * <p>
	 * Protected API : invalidate all resources and caches used by the design view controller
	 */
	public void dispose();

	/**
	 * determine if theDVSWF has loaded yet, if not, just drop the change
	 * @return true if yes, false if no
	 */
	public boolean isDesignViewReady();

	/**
	 * set bounds for all applicable elements on the component
	 *
	 * @param itemObjectHandle -
	 * @param position -
	 * @param size -
	 * @param reset_position -
	 * @param reset_size -
	 * @param reset -
	 * @param setRelative -
	 */
	public abstract void changeComponentBounds(IComponentInstance itemObjectHandle, FloatPoint position, FloatPoint size, FloatPoint reset_position, FloatPoint reset_size,
											   boolean reset,	boolean setRelative);

	/**
	 * determine if it is okay to change the position of an object or a set of objects
	 *
	 * @param selectionModel - the selection model itself; the start coordinates must reflect the mouse location
	 * @param mousePoints -
	 * @return true if ok; this function must be used before making any
	 */
	public abstract boolean okToChangePosition(DesignModelSelection selectionModel, FloatPoint[] mousePoints);

	/**
	 * Keeps track of the number of MXML items and is used to decide if adjust the DV calculated root
	 * view size (and use the size specified as the host size from the document) to account for virtualized layouts
	 *
	 * @return the number of MXML items
	 */
	public abstract int getMXMLItemCount();

	/**
	 * DV : allow a panel or window to modify the DVCombo as it sees fit
	 * @param inWidth -
	 * @param inHeight -
	 */
	public abstract void setDVComboSize(float inWidth, float inHeight);

	/**
	 * if the document has a custom setter function, that overrides, this can be enabled or disabled depending on how
	 * the document vs. swtposgui might resize depending on what else is happening to the panel
	 * @param inAdjust -
	 */
	public abstract void setAdjustRootSize(boolean inAdjust);

	/**
	 * sets the root view's x, y, width and height as well as hotspot and scaling
	 * for zoom
	 */
	public abstract void setRootViewSizeForZoom();

	/**
	 * Adjust player size.
	 */
	public abstract void adjustPlayerSize();

	/**
	 * Returns the model of the main application document.
	 */
	public abstract IMXMLModel getModelForMainApp();

	/**
	 * Shows the warning about advanced constraints.
	 */
	public abstract void showAdvConstraintsWarning();

	/**
	 * Removes the warning about advanced constraints.
	 */
	public abstract void removeAdvConstraintsWarning();

	/**
	 * get the embed mgr (used when we have external player)
	 *
	 * @return the embed manager
	 */
	public abstract IAssetManager getEmbedInstanceManager();

	/**
	 * called when "libraryPathSwfsLoaded" event is received from the swf
	 */
	public void libraryPathSwfsLoaded();

	/**
	 * report DV errors
	 * @param params list of parameters for error reporting
	 */
	public void reportDesignViewError(ArrayList<String> params);

	/**
	 * synchronize width and height on the root object in order to fit to content
	 */
	public void fitToContent();

	/**
	 * return the root design surface object
	 * @return the design surface
	 */
	public DesignSurface getDesignSurface();
	
	/**
	 * Indicate that DesignView initialization has begun
	 */
	public void designViewInitializationStarted();
}
