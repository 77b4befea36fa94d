/*
 * Inherited function node whose foster parent skips ancestors flagged INHERITED, such as the
 * SInheritedClass and SInheritedFolder above it, and stops at their SClass.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import org.apache.flex.compiler.definitions.IDefinition;

public class SInheritedFunction extends SMember implements ISInherited
{
	public SInheritedFunction(IDefinition source, SInheritedClass parent)
	{
		super(source, parent);
		addFlag(FUNCTION|INHERITED);
	}

	public SAbstractNode getFosterParent()
	{
		SAbstractNode ancestor = this.getParent();
		while ((ancestor != null) && ancestor.isInherited())
			ancestor = ancestor.getParent();
		return ancestor;
	}
}
