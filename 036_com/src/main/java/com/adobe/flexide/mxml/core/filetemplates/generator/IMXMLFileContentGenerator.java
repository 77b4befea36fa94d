/*
 * Extends the file generator contract with access to the ActionScript class model that describes
 * the class being generated.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexide.as.core.filetemplates.generator.IFileContentGenerator;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

public interface IMXMLFileContentGenerator extends IFileContentGenerator {
    ActionScriptClassModel getActionScriptClassModel();
}
