package com.adobe.flexide.as.core;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

/**
 * API for providing AS content definitions
 */
public interface IASContentProvider {
	/**
	 * @param context
	 *            context used by the provider to resolve returned definitions
	 * @return the definitions provided for the given context
	 */
	IDefinition[] getDefinitions(IProjectSpecification context);
}
