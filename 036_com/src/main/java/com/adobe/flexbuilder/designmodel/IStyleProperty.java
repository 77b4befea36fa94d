/*
 * The read side of a style property within a rule. It exposes the raw name and value, the value
 * type, the outliner text and, for function-call values, the function name and parameters, both as
 * strings and as pairs.
 */
package com.adobe.flexbuilder.designmodel;

import java.util.List;

public interface IStyleProperty extends IProperty
{
    public String getValueType();

    public String getRawValue();

    public String getRawName();

    public boolean isFunctionCall();
    
    public List<String> getFunctionParameters();
    
    public List<ParameterPair> getFunctionParameterPairs();

    public String getFunctionName();

    public String getOutlinerStringValue();
}
