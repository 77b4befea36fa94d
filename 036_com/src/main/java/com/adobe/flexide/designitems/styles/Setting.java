/*
 * Captures one style property as a name, a display value and a type string. The constructor reads
 * these from the property once. A backgroundImage in an MXML model is passed through
 * ItemUtils.fixURLPaths and then returns early. Otherwise, when a design context is given, Embed
 * and ClassReference function calls are rewritten into short text forms. The property itself is
 * kept so that callers can match a setting back to it with isBasedOn.
 */
package com.adobe.flexide.designitems.styles;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.List;

public class Setting
{
    public Setting(IStyleProperty inStyleProp, IDesignAssetContext inDesignContext)
    {
        myDesignContext = inDesignContext;
        myName = inStyleProp.getName().getName();

        myFormat = inStyleProp.getValueType();
        myValue = inStyleProp.getStringValue();

        myStyleProperty = inStyleProp;

        // The early return below means a backgroundImage in an MXML model skips the function-call
        // rewriting further down.
        if (myName.equals("backgroundImage"))
        {
            IDesignModel model = myStyleProperty.getDesignModel();

            if (model instanceof IMXMLModel)
            {
                String imageSource = myValue;
                // add @ to Embed strings to convert Embeds.
                if (imageSource.startsWith("Embed("))
                    imageSource = "@" + imageSource;
                myValue = ItemUtils.fixURLPaths(imageSource, false, inStyleProp);
                return;
            }
        }

        // Without a design context, a function-call value stays as the raw string value.
        if (myDesignContext != null && inStyleProp.isFunctionCall())
        {
            String funcName = inStyleProp.getFunctionName();
            List<ParameterPair> params = inStyleProp.getFunctionParameterPairs();

            if (funcName.equals("Embed"))
            {
                String generatedClassname = myDesignContext.getGeneratedVariableName(inStyleProp, params);
                // A null generated name leaves an empty value rather than the original Embed text.
                if (generatedClassname != null)
                    myValue = "Embed(" + generatedClassname + ")";
                else
                    myValue = IXMLConstants.emptyString;
            }
            else if (funcName.equals("ClassReference") && params.size() > 0)
            {
                // Only the first parameter counts. An unnamed pair with value X gives
                // ClassReference(X). A pair with a non-empty attribute uses that attribute. If
                // both are empty, the raw value is kept.
                ParameterPair pair = params.get(0);
                if (pair.attribute.equals(IMXMLConstants.emptyString) && !pair.value.equals(IMXMLConstants.emptyString))
                    myValue = "ClassReference(" + pair.value + ")";
                else if (!pair.attribute.equals(IMXMLConstants.emptyString))
                    myValue = "ClassReference(" + pair.attribute + ")";
            }
        }
    }

    public String getName()
    {
        return myName;
    }

    public String getValue()
    {
        return myValue;
    }

    public String getFormat()
    {
        // An IFill value containing a comma is reported as an array type, e.g. format
        // mx.graphics.IFill with two comma-separated fills gives ITypeConstants.Array, a colon,
        // then mx.graphics.IFill.
        if (myFormat.equals("mx.graphics.IFill") && myValue.indexOf(",") != -1)
            return ITypeConstants.Array + ":" + myFormat;
        else
            return myFormat;
    }

    public boolean isBasedOn(IStyleProperty inStyleProp)
    {
        // Compares by identity, so an equal but distinct property object does not match.
        if (myStyleProperty == inStyleProp)
            return true;
        return false;
    }

    public IStyleProperty getStyleProp()
    {
        return myStyleProperty;
    }

    private String myName;
    private String myValue;
    private String myFormat;
    private IStyleProperty myStyleProperty;
    private IDesignAssetContext myDesignContext;
}
