/*
 * Builds the attribute object for one MXML tag attribute. Any non-String value yields a
 * placeholder. Format codes 10 to 14 yield the constraint, x, y, size and identifier attributes,
 * wired to the properties model's constraints model or design model. Every other format falls
 * through to the base factory. The base model must be an IMXMLPropertiesModel, because it is cast
 * without a check.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.osgi.framework.Version;

public class MXMLAttributeFactory extends AttributeFactory
{
	public AttributeItem createAttribute( String inTagName, String inCategory, int inFormat,
										  Object inValue, Object inValueData, boolean inIsBindable, Object inActualValueData, IComponentInstance inComponentInstance, IPropertiesModel inBaseModel)
	{
		IMXMLPropertiesModel inModel = (IMXMLPropertiesModel) inBaseModel;
		// A null value stays null here, so an absent value still reaches the format switch with
		// valueString set to null.
		String valueString = (inValue instanceof String) ? (String)inValue : null;
	
		if (inValue != null && valueString == null)
		{
			// in this case, we have a real attribute value that's not a
			// literal. so put up a placeholder cell to indicate this
			// that is controlled elsewhere.
			return new ChildTagAttribute(inTagName, inCategory, inFormat);
		}
		
		switch (inFormat)
		{
		case 10:
		{			
			// constraint attribute
			boolean advancedSyntax = false;
			IActionScriptProject asproject = inModel.getProject();
			
			IActionScriptProjectSettings settings = asproject.getProjectSettings();
			
			IFlexSDK flexSDK = settings.getFlexSDK();
			
			Version sdkVersion = flexSDK.getVersion();
		
			
			// Uses OSGi Version ordering against the Flex 3 constant, for example 3.0.0 or any 4.x
			// turns advanced syntax on, while 2.0.1 leaves it off.
			if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
				advancedSyntax = true;
			
			ConstraintsModel constraints = inModel.getConstraintsModel();
			
			// The flag is set statically before the null check, so it is applied even when this
			// model has no constraints model and null is returned.
			ConstraintsModel.setAdvancedSyntax(advancedSyntax);
			
			// Format 10 with no constraints model yields no attribute at all. Formats 11 to 13
			// pass the model on even when it is null, and those attributes then skip their
			// constraint checks.
			return (constraints == null)? null : new ConstraintsAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable, constraints, advancedSyntax);
		}
		case 11:
			return new XAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
		case 12:
			return new YAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
		case 13:
			return new SizeAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
		case 14:
			return new IdentifierAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable, inComponentInstance, (IMXMLModel)inModel.getDesignModel());
		}
		return super.createAttribute(inTagName, inCategory, inFormat, inValue, inValueData, inIsBindable, inActualValueData);
	}
}
