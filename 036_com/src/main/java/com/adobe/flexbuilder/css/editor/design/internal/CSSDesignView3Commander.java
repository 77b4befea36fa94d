package com.adobe.flexbuilder.css.editor.design.internal;

import com.adobe.flexbuilder.css.editor.design.CSSDesignViewCommander;
import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designview.DesignView3PlayerCaller;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.IDesignView3Commander;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexide.designitems.styles.Setting;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerViewer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Version;

/**
 * The CSSDesignView3Commander places commands to Design View
 */
public class CSSDesignView3Commander extends CSSDesignViewCommander implements IDesignView3Commander
{
    /**
     * Set only in setPlayer; every method that forwards through it fails if called before a player
     * is set.
     */
    DesignView3PlayerCaller m_dv3Commander;

    /**
     * Gets StyleView SWF URL
     */
    public java.net.URL getDesignViewSwfURL(Version inFlexSDKVersion)
    {
        Path swfPath = new Path("/StyleViewSwf/cssView30.swf");
        // If the SWF is not found in the bundle, find returns null and that null goes on to
        // toFileURL.
        java.net.URL url = FileLocator.find(DesignviewPlugin.getDefault().getBundle(), swfPath, null);
        try
        {
            // Converts the bundle URL to a file URL so the player can load the SWF from disk; an
            // IOException makes this method return null.
            url = FileLocator.toFileURL(url);
        }
        catch (IOException e)
        {
            return null;
        }
        return url;
    }
    
    /**
     * Places a shared UI commands call to Design View
     */
    protected String callPlayerFunction(String inFunctionName, String[] inParams)
    {
        // Every named Design View call in this class goes through here, so all of them need
        // setPlayer to have run first.
        return m_dv3Commander.callPlayerFunction(inFunctionName, inParams);
    }
    
    /**
     * Sets a call with player
     */
    public void setPlayer(ExternalPlayer player, PlayerViewer viewer)
    {
        // The caller is rebuilt on each setPlayer so that calls always go to the current player.
        super.setPlayer(player, viewer);
        m_dv3Commander = new DesignView3PlayerCaller(player);
    }
    
    /**
     * Updates Zoom level
     */
    public void zoomIn(int magnificationPercent)
    {
        m_dv3Commander.zoomIn(magnificationPercent);
    }
    
    /**
     * Sets the Design View mode
     */
    public void setMode(int mode)
    {
        m_dv3Commander.setMode(mode);
    }
    
    /**
     * Sets frame rate
     */
    public void setFrameRate(double inFrameRate)
    {
        m_dv3Commander.setFrameRate(inFrameRate);
    }
    
    /**
     * Notifies Design View of changed host view bounds
     */
    public void hostViewBoundsChanged(int x, int y, int width, int height)
    {
        m_dv3Commander.hostViewBoundsChanged(x, y, width, height);
    }
    
    /**
     * Forwards a double click to Design View
     */
    public void handleDoubleClick(int x, int y)
    {
        m_dv3Commander.handleDoubleClick(x, y);
    }
    
    /**
     * Design View loads SWF file.
     */
    public String loadSwf(String swf)
    {
        return m_dv3Commander.loadSwf(swf);
    }

    /**
     * Sets generatedAssets SWF Location
     */
    public void setGeneratedAssetsSWFPath(String path, int embeddedFontNumber)
    {
        String fixedPath = fixPath(path);
        callPlayerFunction("setGeneratedAssetsSWFLocation",  new String[]{fixedPath, String.valueOf(embeddedFontNumber)});
    }
    
    /**
     * Fixes Path according to OS
     */
    private String fixPath(String path)
    {
        /* On Mac OS X, if path is a full path name (begins with a 'slash' character)
         * insert 'file://' before path or
         * insert 'file:///' before path.
         */
        String retStr = new String(path);
        // Only on Mac OS X is the path turned into a file URL; on other systems it is passed
        // through unchanged.
        if(Platform.getOS().equals("macosx"))
        {
            if(retStr.startsWith("/"))
            {
                retStr = "file://" +retStr;
            }
            else
            {
                retStr = "file:///" +retStr;
            }
        }
        return retStr;
    }

    /**
     * Loads StyleView strings from the XML
     */
    public void loadStrings(String xmlString)
    {
        callPlayerFunction("loadStrings",  new String[]{xmlString});
    }

    /**
     * Applies the design style in StyleView property palettes
     */
    public void applyDesignStyle(String[] params)
    {
        callPlayerFunction("applyDesignStyle",  params);
    }
    
    /**
     * Removes the design style in StyleView property palettes
     */
    public void resetDesignStyle(ISelectorFlexName inSelector, Setting inSetting)
    {
        callPlayerFunction("resetDesignStyle", new String[]{inSelector.toString(), inSetting.getName()});
    }

    /**
     * Gets CSS value by property to be shown in StyleView property palettes
     */
    public String getCSSValue(String inSelector, String inStyleProp)
    {
        return callPlayerFunction("getCSSValue", new String[]{inSelector, inStyleProp});
    }
    
    /**
     * Gets Sample Item Style of design style, and returns CSS value
     */
    public String getSampleStyle(String inStyleProp)
    {
        return callPlayerFunction("getSampleStyle", new String[]{inStyleProp});
    }

    /**
     * Gets Item Style of design style, and returns CSS value
     */
    public String getItemStyle(String inComponentName, String inStyleName, String inStyleProp)
    {
        // Removes one leading dot from a class selector, so ".big" is sent as "big".
        if (inStyleName.startsWith("."))
        {
            inStyleName = inStyleName.substring(1);
        }
        return callPlayerFunction("getItemStyle", new String[]{inComponentName, inStyleName, inStyleProp});
    }
    
    /**
     * Sends Scale Grid data to Design View
     */
    public void setScaleGridData(ArrayList<String> scaleGridArrays)
    {
        // An empty list is never sent; the player only receives scale grid data when there is at
        // least one entry.
        if (scaleGridArrays.size() > 0)
        {
            // The whole list goes as one string in the form of List.toString, for example "[a,
            // b]".
            callPlayerFunction("setEmbedData",  new String[]{scaleGridArrays.toString()});
        }
    }
    
    /** 
     * Sets the preview to show the given component as a button
     */
    public void setPreviewAsButton(String componentName)
    {
        callPlayerFunction("setPreviewAsButton", new String[] {componentName});
    }
    
    /** 
     * Sets Preview BackgroundColor
     */
    public void setPreviewBackgroundColor(RGB color)
    {
        String rgbColor = ColorAttribute.makeStringFromRGB(color);
        // Drops the first character of the color string and adds "0x", so a value like "#FF0000"
        // is sent as "0xFF0000".
        rgbColor = "0x" + rgbColor.substring(1);
        callPlayerFunction("setPreviewBackgroundColor", new String[] {rgbColor});
    }

    /**
     * Sets Sample Component, Sample Style, message and returns value
     */
    public String setSampleComponent(String inComponentName, String inStyleName, String inMessage)
    {
        return callPlayerFunction("setSampleComponent", new String[] {inComponentName, inStyleName, inMessage});
    }

    /**
     * Changes Component mode
     */
    public String changeMode(String inComponentName, String sampleStyleName)
    {
        return callPlayerFunction("changeMode", new String[] {inComponentName, sampleStyleName});
    }
    
    /**
     * Enables/Disables Scale Grid Editing
     */
    public void setEditScaleGrid(boolean editScaleGrid)
    {
        // Booleans are sent to the player as the literal strings "true" and "false".
        callPlayerFunction("setEditScaleGrid", new String[]{editScaleGrid ? "true" : "false"});
    }

    /** 
     * Shows/Hides Content Area
     */
    public void showContentArea(boolean myShowContentArea)
    {
        callPlayerFunction("showContentArea", new String[]{myShowContentArea ? "true" : "false"});
    }
    
    /** 
     * Scrolls Host View
     */
    public void hostViewScrolled(Point origin)
    {
        callPlayerFunction("hostViewScrolled", new String[]{String.valueOf(origin.x), String.valueOf(origin.y)});
    }
    
    /** 
     * Gets Global Point
     */
    public String getGlobalPoint(int toX, int toY)
    {
        return callPlayerFunction("getGlobalPoint", new String[]{String.valueOf(toX), String.valueOf(toY)});
    }
    
    /** 
     * Loads Style Declarations
     */
    public void loadStyleDeclarations(String swfPath)
    {
        callPlayerFunction("loadStyleDeclarations", new String[]{swfPath});
    }
    
    /** 
     * Unloads Style Declarations
     */
    public void unloadStyleDeclarations(String swfPath)
    {
        callPlayerFunction("unloadStyleDeclarations", new String[]{swfPath});
    }
}
