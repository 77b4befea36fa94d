/*
 * Base for generators that produce the text of a new file. It stores the template id, the target
 * Eclipse project and the main file name that callers set, and it leaves generateFileContent to
 * subclasses. Subclasses can get the code-model project that matches the stored Eclipse project
 * through getCMProject.
 */
package com.adobe.flexide.as.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IProject;

public abstract class FileContentGenerator
    implements IFileContentGenerator
{

    public FileContentGenerator(String templateId)
    {
        fTemplateId = templateId;
    }

    public String getTemplateId()
    {
        return fTemplateId;
    }

    public void setTemplateId(String templateId)
    {
        fTemplateId = templateId;
    }

    public IProject getProject()
    {
        return fProject;
    }

    public void setProject(IProject eclipseProject)
    {
        fProject = eclipseProject;
    }

    protected com.adobe.flexbuilder.codemodel.project.IProject getCMProject()
    {
        com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;
        // The lookup holds the shared CMFactory lock object, so it runs one at a time with other
        // code that synchronizes on that lock. It uses whatever Eclipse project is currently
        // stored, which may still be null.
        synchronized (CMFactory.getLockObject())
        {
            cmProject = CMFactory.getManager().getProjectFor(getProject());
        }

        return cmProject;
    }

    public abstract String generateFileContent();

    public String getMainFileName()
    {
        return fFileName;
    }

    public void setMainFileName(String filename)
    {
        fFileName = filename;
    }

    /**
     * Static final, so it is computed once when the class is initialized; later changes to the
     * workspace delimiter setting are not seen here.
     */
    public static final String LINE_SEPARATOR = EditorUtility.getWorkspaceOrSystemLineDelimiter();

    private IProject fProject;
    private String fTemplateId;
    private String fFileName;
}
