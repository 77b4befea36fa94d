package com.adobe.flexide.as.core.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The names the new class, interface, file, package and component wizards accept.
 */
class ActionScriptNameValidatorTest
{
	@Test
	void wizardNamesOfIdentifiersAreAccepted()
	{
		assertNull(ActionScriptNameValidator.validateClassName("ShoppingCart"));
		assertNull(ActionScriptNameValidator.validateClassName("$Cart_2"));
		assertNull(ActionScriptNameValidator.validateInterfaceName("ICart"));
		assertNull(ActionScriptNameValidator.validatePackageName("com.example.cart"));
		assertNull(ActionScriptNameValidator.validateFileName("ShoppingCart.as"));
	}

	@Test
	void onlyFileNamesMayKeepTheExtension()
	{
		assertNotNull(ActionScriptNameValidator.validateClassName("ShoppingCart.as"));
		assertNotNull(ActionScriptNameValidator.validateInterfaceName("ICart.as"));
	}

	@Test
	void badNamesAreRefusedWithTheReason()
	{
		String keyword = ActionScriptNameValidator.validateClassName("class");
		assertNotNull(keyword);
		assertTrue(keyword.contains("class"), keyword);
		assertNotNull(ActionScriptNameValidator.validateClassName(""));
		assertNotNull(ActionScriptNameValidator.validateClassName("2Cart"));
		assertNotNull(ActionScriptNameValidator.validateClassName("Shopping-Cart"));
	}

	@Test
	void qualifiedNamesAreCheckedSegmentBySegment()
	{
		assertNotNull(ActionScriptNameValidator.validatePackageName(".com.example"));
		assertNotNull(ActionScriptNameValidator.validatePackageName("com.example."));
		assertNotNull(ActionScriptNameValidator.validatePackageName("com..example"));
		assertNotNull(ActionScriptNameValidator.validateSuperClassName("flash.display.2Sprite"));
		assertNull(ActionScriptNameValidator.validateSuperClassName("flash.display.Sprite"));
	}

	@Test
	void defaultPackageAndLowercaseTypesOnlyWarn()
	{
		assertNotNull(ActionScriptNameValidator.warnPackageName(""));
		assertNull(ActionScriptNameValidator.warnPackageName("com.example"));
		assertNotNull(ActionScriptNameValidator.warnTypeName("shoppingCart"));
		assertNull(ActionScriptNameValidator.warnTypeName("ShoppingCart"));
	}
}
