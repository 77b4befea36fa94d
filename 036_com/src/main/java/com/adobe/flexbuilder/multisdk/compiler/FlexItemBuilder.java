package com.adobe.flexbuilder.multisdk.compiler;

import com.adobe.flexbuilder.multisdk.compiler.internal.ASItemBuilder;

/**
 * The Class FlexItemBuilder. This represents one item (module, app, etc).
 */
public class FlexItemBuilder extends ASItemBuilder
{
}
