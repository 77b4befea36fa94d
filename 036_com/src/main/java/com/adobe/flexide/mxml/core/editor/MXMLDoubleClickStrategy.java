/*
 * Inherits all double-click handling from ActionScriptDoubleClickStrategy, adding nothing.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.as.core.ActionScriptDoubleClickStrategy;

public class MXMLDoubleClickStrategy extends ActionScriptDoubleClickStrategy
{

}
