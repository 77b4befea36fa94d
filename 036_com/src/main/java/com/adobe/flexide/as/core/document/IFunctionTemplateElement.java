package com.adobe.flexide.as.core.document;

import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;

/**
 * A function element that is written out as a template with named positions for linked editing.
 */
public interface IFunctionTemplateElement extends IFunctionElement {	
	/**
	 * Sets the value for the named template attribute.
	 */
	public void setAttributeValue(String name, String value) ;
	
	public TemplateBuffer getTemplateBuffer();
	
	/**
	 * Positions of each named template variable in the buffer, keyed by variable name.
	 */
	public Map<String, Position[]> getPositionMap();
	
	public void addPosition(String name, Position pos);
	
	/**
	 * The position of resulting function should be created by replacing the 
	 * replacement length.
	 * @return
	 */
	public int getReplacementLength();

	/**
	 * The template buffer is resolved and conveted to the Buffer
	 * @return
	 */
	public TemplateBuffer resolveFunctionElement();
}
