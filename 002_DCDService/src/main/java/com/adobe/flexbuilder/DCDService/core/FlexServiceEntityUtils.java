package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import org.apache.commons.lang.StringUtils;

/**
 * Static helper for checking entity names; holds no state.
 */
public class FlexServiceEntityUtils
{
	/**
	 * Name of service/property/operation cannot be empty, contain any $ symbol or be an invalid ActionScript name
	 *
	 * @param name The name of entity
	 * @throws InvalidNameException
	 */
	public static void isNameValid(String name) throws InvalidNameException
	{
		// Checked first so the later contains and keyword checks never see a null name.
		if (StringUtils.isEmpty(name))
		{
			throw new InvalidNameException(Messages.getString("FlexServiceUtils.EmptyName"), name);
		}

		// A name containing a dollar sign is rejected before the ActionScript check, so it gets
		// its own message.
		if (name.contains("$"))
		{
			throw new InvalidNameException(Messages.getString("FlexServiceUtils.DollarError"), name);
		}

		// Last check; the name is valid only if all three tests pass, otherwise the first failing
		// test decides the message.
		if (!DCRADServiceUtility.isValidASKeyword(name))
		{
			throw new InvalidNameException(Messages.getString("FlexServiceEntityUtils.InvalidName"), name);
		}
	}
}
