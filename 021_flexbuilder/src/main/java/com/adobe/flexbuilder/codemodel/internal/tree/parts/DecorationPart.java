package com.adobe.flexbuilder.codemodel.internal.tree.parts;

/**
 * Declares no fields or methods, so its instances carry no data.
 */
public class DecorationPart
{
}
