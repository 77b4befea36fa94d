/*
 * Maps one XML element to a fixed list of attribute settings and child tag settings. write creates
 * the element under the parent, then delegates to each attribute and then each child. read locates
 * the single element by name and lets each attribute and child read from it. copyTo pairs entries
 * by array index.
 */
package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * Object which represents a single XML node and that contains
 * attributes and children.
 * 
 */
public class ContainerTag extends TagSetting implements Cloneable {
	
	protected TagSetting[] children;
	protected AttrSetting[] attrs;
		
	public ContainerTag(String rootTag, AttrSetting[] attrs, TagSetting[] children)
	{
		super(rootTag);
		this.children = children;
		this.attrs = attrs;
	}
	
	public void write(Element parent)
	{
		Element elem = parent.getOwnerDocument().createElement(name);
		parent.appendChild(elem);
		for (int i = 0; i < attrs.length; i++)
		{
			attrs[i].write(elem);
		}
		for (int i = 0; i < children.length; i++)
		{
			children[i].write(elem);
		}
	}

	public void read(Element parent)
	{
		Element elem = getSingleElement(parent, name);
		readElement(elem);
	}
	
	/**
	 * OptionalContainerTag reuses this attribute-then-child walk after it finds its element
	 * through an optional lookup.
	 */
	protected void readElement(Element element)
	{
		for (int i = 0; i < attrs.length; i++)
		{
			attrs[i].read(element);
		}		
		for (int i = 0; i < children.length; i++)
		{
			children[i].read(element);
		}
	}
	
	public void copyTo(TagSetting dest)
	{
		// dest must be a ContainerTag whose attrs and children arrays match this one by index and
		// length.
		ContainerTag destCont = (ContainerTag)dest;
		for (int i = 0; i < attrs.length; i++)
		{
			attrs[i].copyTo(destCont.attrs[i]);
		}
		for (int i = 0; i < children.length; i++)
		{
			children[i].copyTo(destCont.children[i]);
		}
	}
}
