/*
 * Callback interface with one method that receives the project whose components changed.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IComponentListChangeListener
{
  void notifyComponentsChanged(IActionScriptProject project);
}
