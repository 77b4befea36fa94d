/*
 * Reuses the Flex item builder unchanged except that needsHtml reports false.
 */
package com.adobe.flexbuilder.multisdk.apollo.build;

import com.adobe.flexbuilder.multisdk.compiler.FlexItemBuilder;

public class ApolloItemBuilder extends FlexItemBuilder
{
	public boolean needsHtml() { return false; }
}
