/*
 * Applies the default text double-click selection to CSS without changes.
 */
package com.adobe.flexbuilder.editors.css.code;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;

public class CSSDoubleClickStrategy extends DefaultTextDoubleClickStrategy
{
}
