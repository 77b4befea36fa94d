package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * This type name provider uses the user entered type name if it contains a
 * . (dot operator).
 * This implementation also updates the user type name if the model has a more
 * canonical suggestion.
 * 
 */
public class UserTypeOrQualifedNameProvider extends BaseTypeNameProvider implements ITypeNameProvider
{
	/**
	 * Gets a type name for an argument element for use in a document.
	 * @param document The document where the type name should get used.
	 * @param offset The offset of insertion in the document.
	 * @param arg The argument element for which a type name is required.
	 * @return A fully qualified or a simple type name.
	 */
	public String getTypeName(IFlexDocument document,
		int offset,
		IArgumentElement arg)
	{
		// getUserType() must not return null here; indexOf is called on it directly.
		String argType = arg.getUserType();
		// A dotted user type is kept verbatim, e.g. "flash.display.Sprite" stays as typed even if
		// imported; only an undotted name is replaced from the model.
		if (argType.indexOf('.') == -1 && arg.getType() != null)
		{
			// This is a simple type and hence we don't have enough info
			// to figure out if the mentioned type is the qualified type
			// or not.
			argType = getTypeName(document, offset, arg.getType().getQualifiedName());
		}
		// If the name has no dot and the model has no type, the user text is returned unchanged.
		return argType;
	}

	/**
	 * Gets a type name for a return element for use in a document.
	 * @param document The document where the type name should get used.
	 * @param offset The offset of insertion in the document.
	 * @param returnElement The return element for which a type name is required.
	 * @return A fully qualified or a simple type name.
	 */
	public String getTypeName(IFlexDocument document,
		int offset,
		IReturnElement returnElement)
    {
		// Must not be null; indexOf is called on it directly.
		String type = returnElement.getUserType();
		// Dotted user types are kept as written; undotted ones are swapped for the base class's
		// choice from the model's qualified name when a model type exists.
		if (type.indexOf('.') == -1 && returnElement.getType() != null)
		{
			// This is a simple type and hence we don't have enough info
			// to figure out if the mentioned type is the qualified type
			// or not.
			type = getTypeName(document, offset, returnElement.getType().getQualifiedName());
		}
		return type;
    }
}
