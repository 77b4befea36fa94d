/*
 * Works out which output files an AIR export must include and which files it leaves out, all
 * resolved against the build output container of an IAIRExportContext. The required set is the
 * application's SWF and application XML. The default exclusions are the SWFs of the project's
 * other applications, plus .air and .airi files and files under META-INF anywhere in the output
 * container. The user exclusions come from the project's AIR exclude paths. Both exclusion lists
 * drop the required files, and isDebug always selects the release file names.
 */
package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class AIRExportSettings
{

    /**
     * Supplies the application, its output name and the build output container; every file this
     * class returns is looked up through it.
     */
    private final IAIRExportContext m_context;

    public AIRExportSettings(IAIRExportContext context)
    {
        m_context = context;
    }

    /**
     * The HashSet means the same file is never listed twice.
     */
    public Set<IFile> getRequiredFiles() throws CoreException
    {
        Set<IFile> retval = new HashSet<IFile>();

        // Add standard files
        IFile appSwf = getApplicationSwf(m_context.getApplication(), isDebug());
        retval.add(appSwf);
        IFile appXml = getApplicationXml(m_context.getApplication(), isDebug());
        retval.add(appXml);
        // TODO: include signature files

        return retval;
    }

    /**
     * Builds the exclusions that apply when the user has chosen none, for the given application.
     */
    public Set<IResource> getDefaultExcludeList(IFile application) throws CoreException
    {
        Set<IResource> retval = new HashSet<IResource>();

        // Add non-current application SWFs
        IActionScriptProject asProject = ActionScriptCore.getProject(application);
        IFile[] apps = asProject.getApplicationFiles();
        // Skips the application being exported, so only the SWFs of the project's other
        // applications are excluded.
        for (int i = 0; i < apps.length; i++)
        {
            if (!apps[i].equals(application))
            {
                retval.add(getApplicationSwf(apps[i], isDebug()));
                // TODO: XML
            }
        }

        // Add old AIR files and META-INF files
        IContainer buildOutputContainer = m_context.getBuildOutputContainer();
        // With no output container there is nothing to scan, and only the other applications' SWF
        // entries are left.
        if (buildOutputContainer != null)
        {
            scanContainerDefaultExcludes(buildOutputContainer, retval);
        }

        // Remove the standard files from the list
        if (retval.removeAll(getRequiredFiles()))
        {
            // The required files are still removed; the assert marks that the default list is not
            // expected to contain them, and it fails when assertions are enabled.
            assert (false);
        }

        return retval;
    }

    /**
     * Walks the container depth-first, adding matching files to excludeList in place; resources
     * that are neither files nor folders are skipped.
     */
    private void scanContainerDefaultExcludes(IContainer container, Set<IResource> excludeList) throws CoreException
    {
        for (IResource r : container.members())
        {
            switch (r.getType())
            {
            case IResource.FILE:
                String fileExtension = r.getFileExtension();
                // The extension check is case-sensitive, so "app.air" is excluded and "app.AIR" is
                // not. Other files are excluded when their location falls under the META-INF
                // folder of the output container, for example META-INF/AIR/application.xml.
                if ("air".equals(fileExtension) || "airi".equals(fileExtension)) //$NON-NLS-1$//$NON-NLS-2$
                {
                    // Exclude old AIR files
                    excludeList.add(r);
                }
                else if (getMetaInf().getLocation().isPrefixOf(r.getLocation()))
                {
                    // Files under META-INF are excluded by default
                    // TODO: we need to watch for project resources and invalidate the default exclude list on
                    // add/remove/modify/
                    excludeList.add(r);
                }
                break;
            case IResource.FOLDER:
                // Recurses into subfolders so matches at any depth are caught, including files
                // inside META-INF itself.
                scanContainerDefaultExcludes((IContainer)r, excludeList);
                break;
            default:
                break;
            }
        }
    }

    public Set<IResource> getExcludeList(IFile application) throws CoreException
    {
        // Starts from a freshly built default set, so adding the user entries never changes an
        // earlier result.
        Set<IResource> retval = getDefaultExcludeList(application);
        retval.addAll(getUserExcludeList(application));
        return retval;
    }

    public Set<IResource> getUserExcludeList(IFile application) throws CoreException
    {
        IContainer buildOutputContainer = m_context.getBuildOutputContainer();

        IProject project = application.getProject();
        IActionScriptProject asproject = ActionScriptCore.getProject(project);

        IActionScriptProjectSettings projectSettings = asproject.getProjectSettings();
        // The project settings key the exclude paths by the application's source-relative path.
        IPath[] airExcludePaths = projectSettings.getAirExcludePaths(asproject.makeSourceRelativePath(application));
        Set<IResource> retval = new HashSet<IResource>(airExcludePaths.length);
        for (IPath path : airExcludePaths)
        {
            IResource resource = buildOutputContainer.findMember(path);
            // Paths that no longer match a member of the output container are dropped without
            // error.
            if (resource != null)
            {
                retval.add(resource);
            }
        }
        // Remove the standard files from the list (they can't be excluded)
        retval.removeAll(getRequiredFiles());
        // The required SWF and XML have already been removed here, so a user cannot exclude them.
        return retval;
    }

    public IFile getApplicationSwf(IFile app, final boolean debug)
    {
        String appName = m_context.getApplicationName(app);
        // For an application named Main this gives Main.swf, or Main-debug.swf in debug; it is
        // null when there is no output container.
        return m_context.getBuildOutputContainer() == null ? null : m_context.getBuildOutputContainer().getFile(
                new Path(appName + (debug ? "-debug.swf" : ".swf"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public IFile getApplicationXml(IFile app, final boolean debug)
    {
        String appName = m_context.getApplicationName(app);
        // Delegates the XML file-name rule to ExportReleaseVersionManager, using the same output
        // container and debug flag.
        return ExportReleaseVersionManager.getApplicationXml(m_context.getBuildOutputContainer(), appName, debug);
    }

    public IFolder getMetaInf()
    {
        return m_context.getBuildOutputContainer() == null ? null : m_context.getBuildOutputContainer().getFolder(
                new Path("META-INF")); //$NON-NLS-1$
    }

    public boolean isDebug()
    {
        // Fixed at false, so every lookup here uses the release file names.
        return false;
    }

}
