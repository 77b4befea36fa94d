/*
 * Serves only as a filter: it produces no children of its own and accepts any IDefinition that is
 * not implicit. Each check takes CMFactory's lock before reading the definition.
 */
package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;

public class SMemberExtractor
	extends SAbstractExtractor
{
	public SMemberExtractor ()
	{
	}

	@Override
	public Object[] extractRawChildren (Object parent)
	{
		// Because this is empty, extractChildren on this extractor always returns an empty array.
		return new Object[0];
	}

	@Override
	public boolean isCompatible (Object element)
	{
		return (element instanceof IDefinition);
	}

	@Override
	public boolean isValid (Object element)
	{
		synchronized (CMFactory.getLockObject ())
		{
			boolean isValid;
			IDefinition def = (IDefinition) element;
			isValid = !def.isImplicit ();
			return isValid;
		}
	}
}
