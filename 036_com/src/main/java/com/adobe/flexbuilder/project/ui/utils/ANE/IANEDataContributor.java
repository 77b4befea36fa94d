/*
 * Contract for supplying the label text, image and child items for a node described by an
 * ANEContext.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public interface IANEDataContributor {	
	public boolean hasChildData(ANEContext ctx);
	
	public String getText(ANEContext ctx);
	
	public Image getImage(ANEContext ctx);
	
	public ArrayList<Object> getChildDetails(ANEContext ctx);
}
