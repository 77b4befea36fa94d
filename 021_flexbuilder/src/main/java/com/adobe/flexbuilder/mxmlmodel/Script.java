/*
 * Resolves the source attribute through the tag's context to a file that exists, returning null
 * when the attribute is empty or missing, the context is null, or no existing file is found.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import org.eclipse.core.resources.IFile;

class Script extends Tag
{
	public IFile getSourceFile() {
		String src = getAttributeStringValue("source");
		if (src != null && !src.equals(IMXMLConstants.emptyString)) {
			IMXMLContext context = getContext();
			if (context != null) {
				IFile file = context.getFile(src);
				if (file != null && file.exists()) 
					return file;
			}
		}
		return null;
	}
}
