/*
 * Imports a project that already sits in a local folder, so the project is created where it lies
 * rather than copied. The constructor points the destination at the source folder and reads path
 * variables from the property files found there. validate checks the folder, locates the .project
 * file, fills the model and checks the name before handing over to the superclass. getInputStream
 * and containsFile resolve relative paths against fSourcePath, which setDestinationFolder moves
 * along with the destination, and importFlexProject creates the Eclipse project at
 * fDestinationFolder.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;

/**
 * An AbstractProjectImporter subclass for the case that the source is a folder
 * on the local file system.
 */
public class FolderProjectImporter extends AbstractProjectImporter
{

    /**
     * Constructor.
     * 
     * @param sourcePath path to the folder on the local system on which the importer operates
     */
    public FolderProjectImporter(IPath sourcePath)
    {
        super(sourcePath);

        // Source and destination start as the same folder; retrievePathVariables runs after this
        // because it reads through fSourcePath, which super has just set.
        fDestinationFolder = sourcePath;
        retrievePathVariables();
    }

    @Override
    public boolean validate(WizardPage page)
    {
        if (fSourcePath == null || fSourcePath.isEmpty())
        {
            page.setErrorMessage(Messages.getString("import.page.error.folderimport.mustSelectFile"));
            return false;
        }
        File sourceFolder = new File(fSourcePath.toOSString());
        if (!sourceFolder.exists() || !sourceFolder.canRead())
        {
            page.setErrorMessage(Messages.getString("import.page.error.folderNotExist"));
            return false;
        }

        // Refreshes fRelativePathToProjectDescription from the current source folder before the
        // project checks below use it.
        locateProjectDescription();
        if (!isValidFlexProject(fSourcePath))
        {
            page.setErrorMessage(Messages.getString("import.page.error.folderimport.noFlexProject"));
            return false;
        }

        // A null or empty name after the model is filled is reported with the same no-project
        // message as the check above.
        populateModel();
        if (fProjectName == null || fProjectName.equals(""))
        {
            page.setErrorMessage(Messages.getString("import.page.error.folderimport.noFlexProject"));
            return false;
        }

        if (!isValidProjectName(fProjectName))
        {
            page.setErrorMessage(Messages.getString("import.page.error.nameNotValid"));
            return false;
        }

        if (!isUniqueProjectName(fProjectName))
        {
            page.setErrorMessage(Messages.getString("import.page.error.projectExists"));
            return false;
        }

        return super.validate(page);

    }

    @Override
    public InputStream getInputStream(String filePath)
    {

        try
        {
            // A null path or a missing file yields null rather than an exception, and
            // retrievePathVariables treats null as an absent file. The caller owns the returned
            // stream and must close it.
            if (filePath == null || !fSourcePath.append(filePath).toFile().exists())
            {
                return null;
            }
            return new FileInputStream(fSourcePath.append(filePath).toFile());
        }
        catch (IOException e)
        {
            GlobalLog.log(e.getMessage(), e);
            return null;
        }

    }

    @Override
    public boolean containsFile(String filePath)
    {
        return fSourcePath.append(filePath).toFile().exists();
    }

    @Override
    public IActionScriptProject importFlexProject(IProgressMonitor monitor) throws CoreException
    {
        // Path variables are cleaned before the Eclipse project is created at the destination
        // folder, which is the source folder unless setDestinationFolder changed it.
        cleanPathVariables();
        IProject p = ProjectImportUtility.createEclipseProject(monitor, fDestinationFolder);
        return FlexProjectManager.getActionScriptOrFlexProject(p);
    }

    @Override
    public void locateProjectDescription()
    {
        // Only a .project directly inside the source folder is recognised, giving an empty
        // relative path; otherwise the previous value is left unchanged.
        if (fSourcePath.append(".project").toFile().exists())
        {
            // .project found
            fRelativePathToProjectDescription = new Path("");
        }
    }

    @Override
    protected void retrievePathVariables()
    {
        locateProjectDescription();
        InputStream flexPropertiesIn = null;
        InputStream asPropertiesIn = null;
        BufferedReader reader = null;
        IExternalVariableElement[] vars = new IExternalVariableElement[0];
        String[] varNames = null;
        try
        {
            // Both property file paths are relative to the folder holding .project, so with the
            // empty relative path each is just the file name.
            IPath dotFlexProperties = fRelativePathToProjectDescription.append(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
            IPath dotASProperties = fRelativePathToProjectDescription.append(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
            flexPropertiesIn = getInputStream(dotFlexProperties.toPortableString());
            asPropertiesIn = getInputStream(dotASProperties.toPortableString());

            String asPropertiesContents = "";
            String flexPropertiesContents = "";
            String line = null;
            if (asPropertiesIn != null)
            {
                reader = new BufferedReader(new InputStreamReader(asPropertiesIn));
                // Lines are joined with no separator, so line breaks are dropped from the text
                // passed to extractPathVariables.
                while ((line = reader.readLine()) != null)
                {
                    asPropertiesContents += line;
                }
                reader.close();
            }
            if (flexPropertiesIn != null)
            {
                reader = new BufferedReader(new InputStreamReader(flexPropertiesIn));
                while ((line = reader.readLine()) != null)
                {
                    flexPropertiesContents += line;
                }
                reader.close();
            }
            // Without ActionScript properties there is nothing to extract. Returning here still
            // runs the finally block but skips the assignment at the end, so fPathVariables keeps
            // its previous value.
            if (asPropertiesContents.isEmpty())
            {
                return;
            }
            varNames = ProjectImportUtility.extractPathVariables(asPropertiesContents, flexPropertiesContents);
            vars = populateVariableElements(varNames);

        }
        catch (IOException e)
        {
            // On a read error vars stays the empty array, so fPathVariables ends up empty.
            GlobalLog.log(e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (asPropertiesIn != null)
                {
                    asPropertiesIn.close();
                }
                if (flexPropertiesIn != null)
                {
                    flexPropertiesIn.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                GlobalLog.log(e.getMessage(), e);
            }
        }
        fPathVariables = vars;

    }

    @Override
    public void setDestinationFolder(IPath aDestination)
    {
        fDestinationFolder = aDestination;
        // Moving the destination also moves the source, so later reads and validation use the new
        // folder.
        fSourcePath = aDestination;
    }
}
