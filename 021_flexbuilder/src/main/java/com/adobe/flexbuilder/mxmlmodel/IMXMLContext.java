/*
 * Describes the environment a model works in. It reads file contents and resolves workspace files
 * by name, exposes the tag, style and design-model indices, and attaches FileNotifier listeners to
 * changes in a named file.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;

import org.eclipse.core.resources.IFile;

public interface IMXMLContext {
	public String fetchFileContents(String filename);
	public IFile getFile(String fileName);
	public ITagInformationIndex getTagInfoIndex();
	public IStyleAttributeIndex getStylePropertyIndex();
	public IDesignModelInfoIndex getDesignModelInfoIndex();
	public void addFileListener(String filename,FileNotifier.IFileNotifierListener il);

}
