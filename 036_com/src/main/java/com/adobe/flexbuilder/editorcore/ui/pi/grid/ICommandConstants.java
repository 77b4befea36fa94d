/*
 * Identifiers for the renderer create and edit commands, their two parameters and one context
 * variable, shared by code that runs or handles those commands.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

public interface ICommandConstants
{
	String COMMAND_CREATE_RENDERER_COMMAND = "com.adobe.flexbuilder.mxml.editor.createRenderer";
	String COMMAND_EDIT_RENDERER_COMMAND = "com.adobe.flexbuilder.mxml.editor.editRenderer";
	String PARAM_OPEN_FILE_AFTER_CREATION = "com.adobe.flexbuilder.mxml.editor.createRenderer.openFileAfterCreation";
	String PARAM_UPDATE_MXML_PROPERTY = "com.adobe.flexbuilder.mxml.editor.createRenderer.updateMXMLProperty";
	String CONTEXT_VAR_RENDERER_PROPERTY = "rendererProperty";
}
