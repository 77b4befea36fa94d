package com.adobe.flexbuilder.editors.actionscript.generator;

/**
 * Provides information about an interface to auto-generate
 */
public class ActionScriptInterfaceModel extends ActionScriptElementModel
{
}
