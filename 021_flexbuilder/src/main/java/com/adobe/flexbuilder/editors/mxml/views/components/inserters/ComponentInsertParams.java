package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;

/**
 * Class to encapsulate parameters for inserting components from the Design
 * view.
 */
public class ComponentInsertParams
{
    /**
     * Constructor.
     *
     * @param component The descriptor of the component to insert.
     * @param styleName The style name to use for the component.
     */
    public ComponentInsertParams(ComponentDescriptor component, String styleName)
    {
        // This two-argument form leaves model and selection null. Inserters call getModel()
        // without checking, so such params cannot be passed to them directly.
        this.component = component;
        this.styleName = styleName;
    }

    /**
     * Constructor.
     *
     * @param component The descriptor of the component to insert.
     * @param styleName The style name to use for the component.
     * @param model The model into which to insert the component.
     * @param selection The location within the model at which to insert the
     * component.
     */
    public ComponentInsertParams(ComponentDescriptor component, String styleName,
        IMXMLModel model, MXMLSelection selection)
    {
        this(component, styleName);
        this.model = model;
        this.selection = selection;
    }

    /**
     * Constructor - same as above, but with x & y coordinates.
     *
     * @param component The descriptor of the component to insert.
     * @param styleName The style name to use for the component.
     * @param model The model into which to insert the component.
     * @param selection The location within the model at which to insert the
     * component.
     * @param useXY Whether to use specified coordinates for insertion, otherwise
     * use the provided non-absolute selection as with dropped components.
     * @param x The x coordinate where to insert - only if useXY is true.
     * @param y The y coordinate where to insert - only if useXY is true.
     */
    public ComponentInsertParams(ComponentDescriptor component, String styleName,
        IMXMLModel model, MXMLSelection selection, boolean useXY, float x, float y)
    {
        // Each richer constructor chains to the previous one, so all fields not set here keep
        // their defaults.
        this(component, styleName, model, selection);
        this.useXY = useXY;
        this.x = x;
        this.y = y;
    }

    /**
     * Constructor - same as above, but also with width & height.
     *
     * @param component The descriptor of the component to insert.
     * @param styleName The style name to use for the component.
     * @param model The model into which to insert the component.
     * @param selection The location within the model at which to insert the
     * component.
     * @param useXY Whether to use specified coordinates for insertion, otherwise
     * use the provided non-absolute selection as with dropped components.
     * @param x The x coordinate where to insert - only if useXY is true.
     * @param y The y coordinate where to insert - only if useXY is true.
     * @param useWH Whether to use specified dimensions for insertion, otherwise
     * use the curent defaults as with dropped components.
     * @param width The width to use for insertion - only if useWH is true.
     * @param height The height to use for insertion - only if useWH is true.
     */
    public ComponentInsertParams(ComponentDescriptor component, String styleName,
        IMXMLModel model, MXMLSelection selection, boolean useXY, float x, float y,
        boolean useWH, float width, float height)
    {
        this(component, styleName, model, selection, useXY, x, y);
        this.useWH = useWH;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the component to insert.
     */
    public ComponentDescriptor getComponent()
    {
        return component;
    }

    /**
     * Returns the style name to use for the component.
     */
    public String getStyleName()
    {
        return styleName;
    }

    /**
     * Returns the model into which to insert the component.
     */
    public IMXMLModel getModel()
    {
        return model;
    }

    /**
     * Returns the selection in the model at which to insert the component.
     */
    public MXMLSelection getSelection()
    {
        return selection;
    }

    /**
     * Return whether to use the specified x,y coordinates for insertion
     * rather than the provided selection.
     */
    public boolean getUseXY()
    {
        return useXY;
    }

    /**
     * Returns the x coordinate where to insert.
     */
     public float getX()
     {
         return x;
     }

    /**
     * Returns the y coordinate where to insert.
     */
     public float getY()
     {
         return y;
     }

    /**
     * Return whether to use the specified width & Height.
     */
    public boolean getUseWH()
    {
        return useWH;
    }

    /**
     * Returns the width to use for insertion.
     */
     public float getWidth()
     {
         return width;
     }

    /**
     * Returns the height to use for insertion.
     */
     public float getHeight()
     {
         return height;
     }

    private ComponentDescriptor component;
    private String styleName;

    private IMXMLModel model;
    private MXMLSelection selection;

    private boolean useXY = false;
    /**
     * A value of -1 marks coordinates as unset. It is meaningful only when useXY is false, in
     * which case callers should ignore it.
     */
    private float x = -1;
    private float y = -1;

    private boolean useWH = false;
    /**
     * Unset dimensions default to -1 and apply only when useWH is true.
     */
    private float width = -1;
    private float height = -1;
}
