/*
 * Holds the inputs for one component insertion: the component descriptor, an optional style name,
 * the target model and selection, and an optional position and size. Each longer constructor
 * chains to the shorter one and then adds its own fields. Fields a constructor doesn't take keep
 * their defaults: the use flags stay false, and x, y, width and height stay -1. The insertion code
 * in this document applies x and y only when getUseXY() is true, and width and height only when
 * getUseWH() is true.
 */
package com.adobe.flexide.mxml.core.ui.components;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;

/**
 * Data class for component insertion commands. This is basically a structure
 * that holds on to a set of data for component insertion.
 */
public class ComponentInsertParams implements IComponentInsertParams {
    private ComponentDescriptor component;
    private String styleName;
    private IMXMLModel model;
    private DesignModelSelection selection;

    /**
     * Leaves model and selection null, so this form carries only the component and the style name.
     */
    public ComponentInsertParams(ComponentDescriptor aComponent, String aStyleName) {
        component = aComponent;
        styleName = aStyleName;
    }

    public ComponentInsertParams(ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument,
            DesignModelSelection aSelection) {
        this(aComponent, aStyleName);
        model = aDocument;
        selection = aSelection;
    }

    public ComponentInsertParams(ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument,
            DesignModelSelection aSelection, boolean aUseXY, float aX, float aY) 
    {
        this(aComponent, aStyleName, aDocument, aSelection);
        useXY = aUseXY;
        x = aX;
        y = aY;
    }
    
    public ComponentInsertParams(ComponentDescriptor aComponent, String aStyleName, IMXMLModel aDocument,
            DesignModelSelection aSelection, boolean aUseXY, float aX, float aY, boolean aUseWH, float aWidth, float aHeight) 
    {
        this(aComponent, aStyleName, aDocument, aSelection, aUseXY, aX, aY);
        useWH = aUseWH;
        width = aWidth;
        height = aHeight;
    }    

    /**
     * Returns the same object as getComponentDescriptor(), typed as the interface that
     * IComponentInsertParams exposes.
     */
    public IComponentDescriptor getComponent() {
        return getComponentDescriptor();
    }

    public ComponentDescriptor getComponentDescriptor() {
        return component;
    }

    public String getStyleName() {
        return styleName;
    }

    public IMXMLModel getModel() {
        return model;
    }

    public DesignModelSelection getSelection() {
        return selection;
    }

    public boolean getUseXY() {
        return useXY;
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
    
    public boolean getUseWH() {
        return useWH;
    }
    
    public float getWidth() {
        return width;
    }
    
    public float getHeight() {
        return height;
    }

    // should the component be inserted at a specific x,y co-ordinate? If so, what
    // are the x,y?
    private boolean useXY = false;
    /**
     * -1 only marks an unset value; callers should check getUseXY() before trusting these.
     */
    private float x = -1;
    private float y = -1;
    
    // should the component get a specific width and height? If so, which?
    private boolean useWH = false;
    /**
     * Same rule as x and y: the value matters only when getUseWH() is true.
     */
    private float width = -1;
    private float height = -1;    
}
