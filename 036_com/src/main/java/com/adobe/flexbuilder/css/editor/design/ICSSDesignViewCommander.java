/*
 * Declares the commands the CSS design view sends to the preview SWF, on top of the general design
 * view commander. They load strings and asset paths, apply and reset styles, query CSS, sample and
 * item style values, and drive preview state such as the sample component, mode, scale grid,
 * content area, background and scrolling.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designview.IDesignViewCommander;
import com.adobe.flexide.designitems.styles.Setting;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * This interface is used for the commands from the design view plugin to the SWF application
 *
 */
public interface ICSSDesignViewCommander extends IDesignViewCommander {
	public void setGeneratedAssetsSWFPath(String swfPath, int mode);
	
	public void loadStrings(String content);
	/**
	 * Style details go in as a flat string array, while resetDesignStyle takes a typed selector
	 * and setting.
	 */
	public void applyDesignStyle(String[] detailsFact);
	public void resetDesignStyle(ISelectorFlexName selector, Setting property);
	public String getCSSValue(String selector, String property);
	public String getSampleStyle(String styleName);
	public String getItemStyle(String itemName, String selectorFlexName, String styleName);
    public void setScaleGridData(ArrayList<String> strings);
    /**
     * These members lack the public modifier but are still public, as all interface methods are.
     */
    void setPreviewAsButton(String state);
    void setPreviewBackgroundColor(RGB color);
    public String setSampleComponent(String state, String id, String className);
    public String changeMode(String state, String mode);
	public void setEditScaleGrid(boolean inEditScaleGrid);
	public void showContentArea(boolean inShow);
	public void hostViewScrolled(Point scrollValues);
    public String getGlobalPoint(int x, int y);
}
