/*
 * Stateful view of a style property that forwards every query to the base property; only getValue
 * changes the result.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

import java.util.List;

class SStyleProperty extends SMXMLItem<IStyleProperty> implements IStyleProperty
{
	public boolean isFunctionCall()
	{
		return getBaseItemAsType().isFunctionCall();
	}

	public List<String> getFunctionParameters()
	{
		return getBaseItemAsType().getFunctionParameters();
	}

	public List<ParameterPair> getFunctionParameterPairs()
	{
		return getBaseItemAsType().getFunctionParameterPairs();
	}

	public String getFunctionName()
	{
		return getBaseItemAsType().getFunctionName();
	}

	public String getRawValue()
	{
		return getBaseItemAsType().getRawValue();
	}

	public String getRawName()
	{
		return getBaseItemAsType().getRawName();
	}

	public String getValueType()
	{
		return getBaseItemAsType().getValueType();
	}

	public String getOutlinerStringValue()
	{
		return getBaseItemAsType().getOutlinerStringValue();
	}
	public String getStringValue()
	{
		return getBaseItemAsType().getStringValue();
	}
	

	public Object getValue()
	{
		Object v = getBaseItemAsType().getValue();
		// Item values are mapped to the stateful item the model holds for that base item, so
		// callers stay inside the stateful tree; strings and other values are returned unchanged.
		if (v instanceof IMXMLItem)
		{
			assert v instanceof IBaseMXMLItem;
			v = getModel().getStatefulItem((IBaseMXMLItem)v);
		}
		return v;
	}


}
