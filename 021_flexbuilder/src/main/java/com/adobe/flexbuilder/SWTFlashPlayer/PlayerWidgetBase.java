/*
 * Gives a Canvas the whole player API with empty bodies and default results (false or ""), so
 * callers can hold any player widget by this type. FlashPlayerWidget overrides the listener, load,
 * play, stop, CallFunction2 and KickIdle methods; the portal, content size and disposePlayerLater
 * methods are left empty.
 */
package com.adobe.flexbuilder.SWTFlashPlayer;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class PlayerWidgetBase extends Canvas {
	public PlayerWidgetBase(Composite parent, int style) {
		super(parent, style);
	}

    public void setPortalLocation(int inX, int inY) {
    		
    }
  
    public void setPortalSize(int inWidth, int inHeight) {
    		
    }
  
    public void setContentSize(int inWidth, int inHeight) {
    		
	}

	
    public void addPlayerListener(IPlayerListener inListener) {
    		
    }
  
    public void removePlayerListener(IPlayerListener inListener) {
    		
    }
	
  
    public boolean FPP_LoadMovie(int layer, String url, boolean playerPush) 
	{
		return false;
	}
 
    public boolean FPP_DoPlay(){return false;}
	
    public boolean FPP_StopPlay(){return false;}
	
		public String FPP_CallFunction2(String requestXML)
	{
		return "";
	}
	
	    public void disposePlayerLater() {
    		
		}
	 public void KickIdle()
	{
		
	}	
}
