package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * The AttributesFactory creates an attribute object (AttributeItem) 
 * given a set of attribute data. It also determines what format the
 * format name passed in is.
 */
public final class AttributeFactory
{

	/**
	 * Creates an attributes using attribute data. 
	 * @param inTagName The attribute's tag name, such as "width".
	 * @param inCategory The attribute's category, such as "Size".
	 * @param inFormat The attribute's format, such as the enum AttributeFormat.Enumeration.
	 * @param inValue The Object value of this attribute, most likely a String.
	 * @param inValueData Data provided over and above format. For example, 
	 * 			if the format is Enumeration, then the data is the enumerations
	 * 			allowed by this attribute.
	 * @param inIsBindable True if the attribute supports only bindings and MXML defined values,
	 * 					   false if the attributes supports only Strings.
	 * @param inActualValueData The actual values for the enumerations, if any.
	 * @param inComponentInstance The IComponentInstance on the stage to which this attribute corresponds.
	 * @param inModel The instance properties model for this attribute.
	 */
	public static AttributeItem createAttribute(
		String inTagName, 
		String inCategory, 
		int inFormat, 
		Object inValue,
		Object inValueData, 
		boolean inIsBindable,
		Object inActualValueData,
		IComponentInstance inComponentInstance,
		IPropertiesModel inModel)
	{
		// Value must always be a string (or null).
		String valueString = (inValue instanceof String) ? (String) inValue : null;

		// Handle the case where we have an MXML tag child for this instance.
		if ((inValue != null) && (valueString == null))
		{
			// Any non-String value, such as a child tag object, becomes a read-only
			// ChildTagAttribute regardless of the declared format.
			return new ChildTagAttribute(inTagName, inCategory, inFormat);
		}

		AttributeItem theAttribute = null;
		switch (inFormat)
		{
			case AttributeFormat.Boolean:
				// Boolean is shown as a two-item enumeration, so "false" maps to index 0 and
				// "true" to index 1.
				theAttribute = new EnumAttribute(inTagName, inCategory, valueString, BooleanNames, inIsBindable);
				break;

			case AttributeFormat.Enumeration:
				String[] enumerations = null;
				if (inValueData instanceof String[])
				{
					enumerations = (String[]) inValueData;
				}
				String[] actualValues = null;
				// Non-array value data is treated as absent; EnumAttribute then falls back to an
				// empty enumeration list.
				if (inActualValueData instanceof String [])
				{
					actualValues = (String[]) inActualValueData;
				}
				theAttribute = new EnumAttribute(inTagName, inCategory, valueString, enumerations, inIsBindable, actualValues);
				break;

			case AttributeFormat.UnsignedInt:
				IntegerAttribute uintAttr = new IntegerAttribute(inTagName, inCategory, valueString, inIsBindable);
				// The minimum of 0 is the only thing that separates uint from int here.
				uintAttr.setMinMax(0, Integer.MAX_VALUE);
				theAttribute = uintAttr;
				break;

			case AttributeFormat.Integer:
				theAttribute = new IntegerAttribute(inTagName, inCategory, valueString, inIsBindable);
				break;

			case AttributeFormat.Float:
			case AttributeFormat.Length:
				FloatAttribute floatAttr = new FloatAttribute(inTagName, inCategory, valueString, inIsBindable);

				// Set a default range for "alpha" properties.
				if (inTagName.endsWith("alpha"))
				{
					floatAttr.setMinMax(0.0f, 1.0f);
				}

				theAttribute = floatAttr;
				break;

			case AttributeFormat.Color:
				theAttribute = new ColorAttribute(inTagName, inCategory, valueString, inIsBindable);
				break;

			case AttributeFormat.Constraint:
				ConstraintsModel constraints = inModel.getConstraintsModel();
				// With no constraints model, this case leaves the result null, so callers must
				// handle a null attribute.
				if (constraints != null)
				{
					theAttribute = new ConstraintsAttribute(inTagName, inCategory, valueString, inIsBindable, constraints);
				}
				break;

			case AttributeFormat.X:
				// X, Y and Size pass the constraints model even when it is null, unlike the
				// Constraint case.
				theAttribute = new XAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
				break;

			case AttributeFormat.Y:
				theAttribute = new YAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
				break;

			case AttributeFormat.Size:
				theAttribute = new SizeAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
				break;

			case AttributeFormat.Identifier:
				theAttribute =
					new IdentifierAttribute(
						inTagName,
						inCategory,
						inFormat,
						valueString,
						inIsBindable,
						inComponentInstance,
						inModel.getMXMLModel());
				break;
				

			case AttributeFormat.Collection:
				// These named collections get the color-array editor, and every other Collection
				// stays generic.
				if (inTagName.equals("fillColors") || inTagName.equals("fillAlphas") || inTagName.equals("alternatingItemColors")
								|| inTagName.equals("backgroundGradientAlphas") || inTagName.equals("backgroundGradientColors"))
					theAttribute = new ColorArrayAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable); 
				else
					theAttribute = new CollectionAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable);
				break;
				

			case AttributeFormat.String:
			case AttributeFormat.File:
			case AttributeFormat.Font:
			case AttributeFormat.EmbeddedFile:
			default:
				// Handle the very special case of the url attribute, but only for the inspector.
				if (inTagName.compareTo("url") == 0)
				{
					// Only the local copy is changed, so "url" is edited as a File even when
					// metadata said String.
					inFormat = AttributeFormat.File;
				}
				theAttribute = new StringAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable);
				break;
		}

		return theAttribute;
	}

	/**
	 * Given a format name found in AS MetaData, returns an attributeFormat.
	 * If an invalid format is passed in, just return the String format.
	 */
	public static int determineFormat(String inFormatName)
	{
		if ((inFormatName == null) || (inFormatName.length() <= 0))
		{
			return AttributeFormat.String;
		}

		// Matching is exact and case sensitive; "boolean" falls through to String.
		for (int i = 0; i < FormatNames.length; i++)
		{
			if (inFormatName.equals(FormatNames[i]))
			{
				return FormatTypes[i];
			}
		}
		return AttributeFormat.String;
	}

	// Parallel arrays: each format name maps to the format type at the same index.
	private static final String[] FormatNames =
		{ "Boolean", "Color", "Number", "Length", "uint", "Time", "File", "EmbeddedFile", "int", "ICollectionView", "Array", "Class" };
	/**
	 * Must stay index-aligned with FormatNames: for example "Number", "Length" and "Time" all map
	 * to Float, and "Class" maps to EmbeddedFile.
	 */
	private static final int[] FormatTypes =
		{
			AttributeFormat.Boolean,
			AttributeFormat.Color,
			AttributeFormat.Float,
			AttributeFormat.Float,
			AttributeFormat.UnsignedInt,
			AttributeFormat.Float,
			AttributeFormat.File, 
			AttributeFormat.EmbeddedFile, 
			AttributeFormat.Integer,
			AttributeFormat.Collection, AttributeFormat.Collection, AttributeFormat.EmbeddedFile };

	// Special enumerations.
	private static final String[] BooleanNames = { "false", "true" };

}
