/*
 * Supplies a design model with everything outside its own text: file contents and IFiles by path,
 * the project, the code indices, the namespace helper, and bookkeeping for file listeners.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.mxmlmodel.IDesignModelInfoIndex;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface IDesignModelContext
{
    public String fetchFileContents(String path);
	IFile getFile(String path);
    IProject getProject();
    
    ITagInformationIndex getTagInfoIndex();
    IClassNameIndex getClassNameIndex();
    IStyleAttributeIndex getStylePropertyIndex();
    IDesignModelInfoIndex getDesignModelInfoIndex();

    /**
     * ContextBasedWeakFileNotifierListener.addFile routes through here, passing the path and the
     * proxy as the listener.
     */
    void addFileListener(String path, FileNotifier.IFileNotifierListener listener);
    void beginRecordingAddFileListenerCalls();
    void forgetFileListeners();
    void removeFileListeners();

    INamespaceHelper getNamespaceHelper();

	void setNamespaceHelper(INamespaceHelper namespaceHelper);

	boolean isNull();
}
