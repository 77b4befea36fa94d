package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * This implementation uses simple type names if the current document has an
 * import statement mentioned for the type and resorts to fully qualified
 * type names otherwise.
 * 
 */
public class UseQualifiedNameIfRequired extends BaseTypeNameProvider implements ITypeNameProvider
{
	/**
     * Get a simple type name given an ArgumentElement.
     * @param document The document where this element may be transcribed.
     * @param offset The current offset within the given document.
     * @param arg The argument for which a simple type name is required.
     * @return The simple type name for the variable if the type is
     * available or the untyped string otherwise.
	 */
	public String getTypeName(IFlexDocument document, int offset, IArgumentElement arg)
	{
		// A resolved model type wins over the user-typed text; the user type is used only when the
		// model has no type, and its handling of null is left to the base class.
		return arg.getType() != null ? getTypeName(document, offset, arg.getType().getQualifiedName())
			: getTypeName(document, offset, arg.getUserType());
	}

	/**
     * Get a simple type name given an ReturnElement.
     * @param document The document where this element may be transcribed.
     * @param offset The current offset within the given document.
     * @param returnElement The return type for which a simple type name is required.
     * @return The simple type name for the variable if the type is available.
     * If the type reference is not available then the untyped string is returned.
	 */
	public String getTypeName(IFlexDocument document, int offset, IReturnElement returnElement)
    {
		// Same rule as for arguments: prefer the model type's qualified name, fall back to the
		// user-entered type only when no model type exists.
		return returnElement.getType() != null ? getTypeName(document, offset, returnElement.getType().getQualifiedName())
			: getTypeName(document, offset, returnElement.getUserType());
    }
}
