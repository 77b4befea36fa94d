/*
 * Read-only getters supplying a component insertion: the component descriptor, a style name, the
 * target model and selection, then two boolean flags each followed by two float values.
 */
package com.adobe.flexbuilder.mxmlmodel.components;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

public interface IComponentInsertParams
{
    IComponentDescriptor getComponent();

    String getStyleName();

    IMXMLModel getModel();

    DesignModelSelection getSelection();

    boolean getUseXY();

    float getX();

    float getY();

    boolean getUseWH();

    float getWidth();

    float getHeight();
}
