/*
 * Contract for a file generator that is configured through setters for template id, project and
 * main file name, with generateFileContent returning the file text.
 */
package com.adobe.flexide.as.core.filetemplates.generator;

import org.eclipse.core.resources.IProject;

public interface IFileContentGenerator
{
    public String getTemplateId();

    public void setTemplateId(String templateId);

    public IProject getProject();

    public void setProject(IProject eclipseProject);

    public String getMainFileName();

    public void setMainFileName(String filename);

    public String generateFileContent();
}
