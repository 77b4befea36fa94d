/*
 * Models a script tag whose source attribute can name an external file, resolved through the
 * design context. The tag accepts character data but not include/exclude attributes.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;

import org.eclipse.core.resources.IFile;

class Script extends Tag implements IOtherTag
{

	@Override
	public IFile getSourceFile() {
	
		String source = getAttributeStringValue("source"); //$NON-NLS-1$
		if( source != null && !source.equals(IMXMLConstants.emptyString))
		{
			IDesignModelContext context = getContext();
			if( context != null && !context.isNull() )
			{
				// Returns the file only when it exists. An empty or missing source, a null context
				// or a missing file all give null.
				IFile result = context.getFile(source);
				if( result != null && result.exists() )
				{
					return result;
				}
			}
		}
		return null;
	}

	@Override
	public boolean supportsIncludeExcludeAttributes() {
		
		return false;
	}

	@Override
	boolean canHaveCharacterData()
	{
		return true;
	}
	
}
