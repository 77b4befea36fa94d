/*
 * Holds the inputs for one component insertion: the component descriptor, a style name and,
 * optionally, the target model and selection, a position and a size. The four constructors chain,
 * each one adding a group of values to those of the previous one, and the getters return the
 * stored fields as they are. Fields that the chosen constructor does not set keep their defaults:
 * null for the model and selection, false for the two flags, and -1 for the coordinates and the
 * size.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;

/**
 * com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams
 */
public class ComponentInsertParams implements IComponentInsertParams
{
	/**
	 * Constructor
	 */
	public ComponentInsertParams( ComponentDescriptor aComponent, String aStyleName )
	{
		component = aComponent;
		styleName = aStyleName;
	}

	/**
	 * Constructor
	 */
	public ComponentInsertParams( ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument, DesignModelSelection aSelection )
	{
		// Delegates to the two-argument constructor, so the component and style name are set in
		// one place.
		this(aComponent, aStyleName);
		model = aDocument;
		selection = aSelection;
	}

	/**
	 * Constructor
	 */
	public ComponentInsertParams( ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument, DesignModelSelection aSelection, boolean aUseXY, float aX, float aY )
	{
		this(aComponent, aStyleName, aDocument, aSelection);
		// x and y are stored whatever the value of aUseXY; the flag is kept separately and
		// reported by getUseXY.
		useXY = aUseXY;
		x = aX;
		y = aY;
	}

	/**
	 * Constructor
	 */
	public ComponentInsertParams( ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument, DesignModelSelection aSelection, boolean aUseXY, float aX, float aY, boolean aUseWH, float aWidth, float aHeight )
	{
		this(aComponent, aStyleName, aDocument, aSelection, aUseXY, aX, aY);
		// Width and height are likewise stored whatever the value of aUseWH, which getUseWH
		// reports.
		useWH = aUseWH;
		width = aWidth;
		height = aHeight;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getComponent()
	 */
	public IComponentDescriptor getComponent()
	{
		// Returns the same descriptor as getComponentDescriptor, but typed as the interface.
		return getComponentDescriptor();
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getComponentDescriptor()
	 */
	public ComponentDescriptor getComponentDescriptor()
	{
		return component;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getStyleName()
	 */
	public String getStyleName()
	{
		return styleName;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getModel()
	 */
	public IMXMLModel getModel()
	{
		return model;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getSelection()
	 */
	public DesignModelSelection getSelection()
	{
		return selection;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getUseXY()
	 */
	public boolean getUseXY()
	{
		return useXY;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getX()
	 */
	public float getX()
	{
		return x;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getY()
	 */
	public float getY()
	{
		return y;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getUseWH()
	 */
	public boolean getUseWH()
	{
		return useWH;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getWidth()
	 */
	public float getWidth()
	{
		return width;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams#getHeight()
	 */
	public float getHeight()
	{
		return height;
	}

	private ComponentDescriptor component;
	private String styleName;
	private IMXMLModel model;
	private DesignModelSelection selection;
	private boolean useXY = false;
	/**
	 * -1 is the value left in place when a constructor without a position is used; width and
	 * height below work the same way.
	 */
	private float x = -1;
	private float y = -1;
	private boolean useWH = false;
	private float width = -1;
	private float height = -1;	

}
