package com.adobe.flexide.as.core.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The order in which the Open Type dialog lists type names.
 */
class TypeComparatorTest
{
	@Test
	void namesSortWithoutCaseAndPrivateLookingNamesLast()
	{
		List<String> names = new ArrayList<String>(Arrays.asList("_Internal", "Zebra", "$Proxy", "apple", "Banana"));
		names.sort(new TypeComparator());

		assertEquals(Arrays.asList("apple", "Banana", "Zebra", "$Proxy", "_Internal"), names);
	}
}
