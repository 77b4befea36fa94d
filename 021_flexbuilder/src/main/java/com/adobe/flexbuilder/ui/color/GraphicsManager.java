package com.adobe.flexbuilder.ui.color;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Caches one SWT Color per RGB and owns them; callers must not dispose a returned color
 * themselves, only through disposeColor or dispose.
 */
public class GraphicsManager
{
    HashMap colors = new HashMap();
    
    
    /**
     * Returns the cached color for the given RGB or instantiates a
     * new one if none exists yet.
     * 
     * @param rgbValue RGB value we want the matching color for
     * @return the matching color, or null if rgbValue is null
     */
    public Color getColor(RGB rgbValue)
    {
        if (rgbValue == null)
        {
            return null;
        }
        
        Color color = (Color)colors.get(rgbValue);
        if (color == null)
        {
            // Created on the current display, so the first request for an RGB must come from the
            // UI thread.
            color = new Color(getDevice(), rgbValue);
            colors.put(rgbValue, color);
        }
        
        return color;
    } 
    

    public void disposeColor(Color color)
    {
        if ((color == null) || !colors.containsValue(color))
            return;
        
        // Scans every entry because several RGB keys could map to the same Color; removal through
        // the iterator keeps the scan valid.
        Iterator iter = colors.keySet().iterator();
        while (iter.hasNext())
        {
            RGB rgbValue = (RGB)iter.next();
            Color nextColor = (Color)colors.get(rgbValue);
            if (nextColor == color)
            {
                nextColor.dispose();
                iter.remove();
            }
        }
    }
    
     
    public void dispose()
    {
        // Every cached color is released before the map is emptied, so later getColor calls create
        // fresh ones.
        Iterator iter = colors.values().iterator();
        while (iter.hasNext())
        {
            Color color = (Color)iter.next();
            color.dispose();
        }
        colors.clear();
    }
    
    
    private Device getDevice()
    {
        return Display.getCurrent();
    } 
}
