package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerCaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base for the objects that send commands to the external player for one design surface. Items are
 * addressed by the design IDs kept in the ItemMap.
 */
public abstract class Commander
{
	public static final String PlayerStringTRUE = "true";
	public static final String PlayerStringFALSE = "false";

	public static class DoublePoint
	{
		public double x, y;
		
		public DoublePoint(double inX, double inY)
		{
			x = inX;
			y = inY;
		}
		
		/** @see Object#toString() */
		public String toString()
		{
			return x + "," + y;
		}
	}
	
	protected Commander(ExternalPlayer inPlayer, ItemMap inItemMap) 
	{
		myExternalPlayer = inPlayer; 
		myItemMap = inItemMap;	
	}
	
	/** 
	 * The 'core' item ID as used by your DesignView mixin 
	 * @param inItem	MXMLItem
	 * @return The core ID as placed on your DisplayObject
	 */
	public String getItemID(IMXMLItem inItem)
	{
		// A null result means the item was never mapped to this surface. The warning is logged,
		// and the null is still returned to the caller.
		String itemID = myItemMap.getDesignID(inItem);
		if (itemID == null)
		{
			DesignViewDebug.logWarning("MXMLItem unknown to ArtBoard: " + inItem.getName().getName());
		}
		return itemID;
	}
	
	/** 
	 * Use this only to check for the presence of an existing item in the maps of this surface.
	 */
	public String peekItemID(IMXMLItem inItem)
	{
		// Same lookup as getItemID, but without the warning, for cases where a missing mapping is
		// expected.
		String itemID = myItemMap.getDesignID(inItem);
		return itemID; //May return null if there is no mapping.
	}

	/**
	 * Returns the player's result without stripping the XML wrapper.
	 */
	public String callPlayerFunctionNoStrip(String inFunctionName, Object... inParameters) 
	{
		// The tracer log is paused around each player call, so these calls are not traced on an
		// offscreen surface.
		enableOffscreenTracer(false);
		String retval = PlayerCaller.callFunction(myExternalPlayer, inFunctionName, inParameters);
		enableOffscreenTracer(true);
		return retval;
	}
	
	public String callPlayerFunction(String inFunctionName, Object... inParameters) 
	{
		enableOffscreenTracer(false);
		String retval = PlayerCaller.stripXML(PlayerCaller.callFunction(myExternalPlayer, inFunctionName, inParameters));
		enableOffscreenTracer(true);
		return retval;
	}

	/**
	 * Invokes a raw invocation string on the player, ignoring the result.
	 */
	public void invokePlayerFunctionNoStrip(String inInvocation)
	{
		enableOffscreenTracer(false);
		myExternalPlayer.callFunction2(inInvocation);
		enableOffscreenTracer(true);
	}	
	
	/**
	 * Invokes a raw invocation string on the player and returns the stripped result.
	 */
	public String invokePlayerFunction(String inInvocation)
	{
		enableOffscreenTracer(false);
		String retval = PlayerCaller.stripXML(myExternalPlayer.callFunction2(inInvocation));
		enableOffscreenTracer(true);
		return retval;
	}	
	
	private void enableOffscreenTracer(boolean inEnable)
	{
		// Toggling only happens while player tracing is on, the surface is offscreen, and the
		// offscreen tracer option is off. In every other case, calls are left as they are.
		if (DesignViewDebug.option_EnablePlayerTrace && myIsOffscreen && !DesignViewDebug.option_EnableOffscreenTracer)
		{
			PlayerCaller.callFunction(myExternalPlayer, "_setDebugConfigOption", new Object[] { "enableTracerLog", inEnable });
		}
	}
	
	/**
	 * Items with no design ID are skipped, so the list can be shorter than the input. A null input
	 * gives an empty list.
	 */
	protected List<String> getItemIDList(Collection<? extends IMXMLItem> inTargets)
	{
		List<String> result;
		if(inTargets != null)
		{
			result = new ArrayList<String>(inTargets.size());
			for(IMXMLItem item : inTargets)
			{
				String itemID = myItemMap.getDesignID(item);
				if(itemID != null)
				{
					result.add(itemID);
				}
			}
		}
		else
		{
			result = new ArrayList<String>();
		}
		return result;
	}
	
	/**
	 * Parses "x,y", e.g. "3.5,2" gives (3.5, 2.0). An empty string or any count of parts other
	 * than two returns null. A non-numeric part throws NumberFormatException.
	 */
	protected DoublePoint parseDoublePoint (String inPointString)
	{
		if (inPointString.length() == 0)
		{
			System.err.println("ERROR: Commander.parseDoublePoint: got ill-formed point: " + inPointString);
			return null;
		}
		
		String[] xy = inPointString.split(",");
		if (xy.length != 2)
		{
			System.err.println("ERROR: Commander.parseDoublePoint: got ill-formed point: " + inPointString);
			return null;
		}
		
		double x = Double.parseDouble(xy[0]);
		double y = Double.parseDouble(xy[1]);
		return new DoublePoint(x,y);
	}
	
	/**
	 * Read by enableOffscreenTracer on every player call.
	 */
	public boolean myIsOffscreen = false;
	
	protected String mySurfaceID;
	protected ItemMap myItemMap;
	protected ExternalPlayer myExternalPlayer;
}
