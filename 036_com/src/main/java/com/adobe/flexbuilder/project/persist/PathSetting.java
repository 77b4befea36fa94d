/*
 * Holds one path attribute. write stores the path's text, and read rebuilds a Path from it.
 * mayBeNull decides whether a missing value is skipped or treated as an error.
 */
package com.adobe.flexbuilder.project.persist;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

/**
 * A setting representing an IPath element
 * 
 */
public class PathSetting extends AttrSetting implements Cloneable {
	
	public PathSetting(String name)
	{
		super(name);
		mayBeNull = true;
	}

	public PathSetting(String name, boolean mayBeNull)
	{
		super(name);
		this.mayBeNull = mayBeNull;
	}
	
	public IPath value;
	
	/**
	 * Is it ok for this setting to be missing?
	 */
	private boolean mayBeNull;

	public void write(Element parent)
	{
		if (mayBeNull && value == null)
			return;
		
		String strValue = value.toString();
	
		parent.setAttribute(name, strValue);
	}

	public void read(Element parent)
	{
		// With mayBeNull set, an absent attribute leaves value unchanged rather than resetting it
		// to null.
		if (!parent.hasAttribute(name))
		{
			if (mayBeNull)
				return;
			else
				throw new PersistenceException("Illegal missing path for: " + name);
		}
		String path = parent.getAttribute(name);
		// Backslashes are replaced first, so \\host\dir becomes //host/dir and takes the
		// two-argument Path constructor with a null device.
		path = path.replace('\\','/');
		if (path.startsWith("//")) {
			value = new Path(null, path);
		} else {
			value = new Path(path);
		}
	}
	
	public void copyTo(AttrSetting dest)
	{
		((PathSetting)dest).value = this.value;
	}
}
