/*
 * Lists the immediate, non-inherited members of a class definition and filters them through an
 * SMemberExtractor, so extractChildren on a class returns only its own non-implicit members. Raw
 * members are read from the code model while holding CMFactory's lock. Any input that AjaxBridge
 * does not report as a class yields an empty array.
 */
package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;

public class SClassExtractor
	extends SAbstractExtractor
{
	public SClassExtractor ()
	{
		// Registering the member filter here means extractChildren drops implicit definitions.
		// Without it, every raw member would be returned.
		init ();
	}

	@Override
	public Object[] extractRawChildren (Object parent)
	{
		Object[] ret = new Object[0];

		if (isValidClass (parent))
		{
			ret = getChildren ((IClassDefinition) parent);
		}

		return ret;
	}

	@Override
	public boolean isCompatible (Object element)
	{
		return AjaxBridge.isClass (element);
	}

	@Override
	public boolean isValid (Object element)
	{
		return isValidClass (element);
	}

	/**
	 * Return the immediate members (functions, variables, getters and setters) of a class,
	 * skipping inherited ones
	 * 
	 * @param parentClass
	 * @return
	 */
	private IDefinition[] getChildren (IClassDefinition parentClass)
	{
		IDefinition[] ret;

		// The code model is read under the same shared lock that SMemberExtractor takes when it
		// checks each member.
		synchronized (CMFactory.getLockObject ())
		{
			ret = new IDefinition[0];

			ret = MemberedDefinitionUtils.getAllMembers (parentClass, CMFactory.getManager ().getCompilerProjectForDefinition (parentClass), ASDefinitionFilter.createImmediateMemberFilter (parentClass,
				ASDefinitionFilter.ClassificationValue.ALL, false));

			return ret;
		}
	}

	private void init ()
	{
		SAbstractExtractor membersFilter = new SMemberExtractor ();

		this.addExtractFilter (membersFilter);
	}

	private boolean isValidClass (Object input)
	{
		return AjaxBridge.isClass (input);
	}
}
