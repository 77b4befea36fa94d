/*
 * Holds the design view controller for MXML commanders: setDesignViewController stores it and
 * getDesignViewController hands it back, returning null until the setter has been called.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.designview.DesignViewCommander;

public abstract class MXMLDesignViewCommander extends DesignViewCommander implements IMXMLDesignViewCommander 
{
	public void setDesignViewController(IMXMLDesignViewController controller)
	{
		myDesignViewController = controller;
	}
	
	public IMXMLDesignViewController getDesignViewController()
	{
		return myDesignViewController;
	}
	
	private IMXMLDesignViewController myDesignViewController;
	
}
