/*
 * Declares a single lookup from a qualified name string to a definition of any kind.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IDefinition;

public interface IQualifiedNameIndex extends IIndex {
	static final String ID = "qualifiedNameIndex"; //$NON-NLS-1$
	
	public IDefinition getByQualifedName(String queueName);
}
