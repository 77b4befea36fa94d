package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class AIRBasedProjectDelegate
{
    protected static final String P12_CERTIFICATE_EXTENSION = "p12";
    protected static final String PFX_CERTIFICATE_EXTENSION = "pfx";

    /**
     * Rejects SDKs older than Flex 3, which do not support Apollo.
     */
    public static IFlexSDKFilter APOLLO_SDK_FILTER = new IFlexSDKFilter()
    {
        public IStatus filter(IFlexSDK flexSDK)
        {
            // SDKs older than Flex 3 are rejected outright; newer ones still have to pass the
            // general ActionScript filter.
            if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
            {
                final String message = MessageFormat.format(Messages.getString("ApolloProject.sdkDoesNotSupportApollo"), //$NON-NLS-1$
                        flexSDK.getName());
                return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project", 0, message, null); //$NON-NLS-1$
            }
            return ActionScriptProjectSettings.FLEX_SDK_FILTER.filter(flexSDK);
        }
    };

    private IApolloActionScriptProject asProject;

    public AIRBasedProjectDelegate(IApolloActionScriptProject actionScriptProject)
    {
        asProject = actionScriptProject;
    }

    /**
     * Adds the nature only when it is missing, so the project description is not rewritten when
     * nothing changes.
     */
    protected static void addNatures(final IProject project, final IProgressMonitor monitor) throws CoreException
    {
        if (!project.hasNature("com.adobe.flexbuilder.project.apollonature")) //$NON-NLS-1$
        {
            final IProjectDescription eclipseProjDescr = project.getDescription();
            ActionScriptProject.addNature(eclipseProjDescr, "com.adobe.flexbuilder.project.apollonature"); //$NON-NLS-1$
            // The sub-monitor takes 3 ticks of the caller's monitor; no monitor is passed when the
            // caller has none.
            project.setDescription(eclipseProjDescr, 0, monitor == null ? null : new SubProgressMonitor(monitor, 3));
        }
    }

    public IFile getLaunchApplicationXml(LaunchMode launchMode, IPath application, IContainer outputContainer)
    {
        assert (asProject.isApplication(asProject.getMainSourceContainer().getFile(application)) || asProject
                .isMainApplication(asProject.getMainSourceContainer().getFile(application)));
        // A null output container falls back to the project's default output folder.
        IContainer outputFolder = outputContainer == null ? asProject.getOutputContainer() : outputContainer;
        return outputFolder.getFile(ApolloProjectCore.getLaunchApplicationXml(launchMode, application));
    }

    public IFile getSourceApplicationXml(IPath application)
    {
        return asProject.getMainSourceContainer().getFile(ApolloProjectCore.getSourceApplicationXmlPath(application));
    }

    public Version getAirSDKVersion()
    {
        final IFlexSDK sdk = asProject.getProjectSettings().getFlexSDK();
        if (sdk != null)
        {
            return sdk.getAirVersion();
        }
        // With no SDK set, the empty version 0.0.0 is returned rather than null.
        return Version.emptyVersion;
    }

    public Version getAirVersion(IPath applicationPath)
    {
        // Stays at the empty version when the descriptor is missing or cannot be read; read errors
        // are logged, not thrown.
        Version resultVersion = Version.emptyVersion;

        final IFile appDotXml = getSourceApplicationXml(applicationPath);
        if (appDotXml != null && appDotXml.exists())
        {
            try
            {
                final ApolloVersionUtility utility = new ApolloVersionUtility(appDotXml);
                resultVersion = utility.getVersion();
            }
            catch (final ApolloVersionUtility.TemplateReadException e)
            {
                FlexProjectCore.log("", e);
            }
        }
        return resultVersion;
    }

    /**
     * Gets the exclude file list. These are files that shouldn't be packaged as
     * part of the exported AIR file or application.
     * 
     * @param buildTarget
     *            the build target.
     * @param app
     *            path of the application
     * @param outputFolder
     *            the output folder
     * @return the set of excluded files.
     * @throws CoreException
     */
    public Set<IResource> getAirExcludeFiles(String buildTarget, IPath app, IContainer outputFolder) throws CoreException
    {
        assert asProject.getProjectSettings() instanceof IApolloActionScriptProjectSettings;
        // The cast assumes the path resolves to a file.
        IFile application = (IFile) asProject.resolveSourcePath(app.toOSString());

        AIRExportSettings airExportSettings = new AIRExportSettings(asProject, buildTarget, application, outputFolder);
        // Adding auto exclude files associated with type of AIR native
        // desktop packaging scheme chosen
        airExportSettings.addAutoExcludeExtensions(asProject.getBuildAutoExcludeExtensions(buildTarget));
        return airExportSettings.getExcludeList();
    }

    /**
     * Gets the list of files that comprise the application as a file array.
     * 
     * @param buildTarget the build target.
     * @param app path of the application.
     * @param outputFolder the output folder to collect files from.
     * @return array of files that comprise the application for export.
     * @throws CoreException
     */
    public IFile[] getFilesForPackaging(String buildTarget, IPath app, IContainer outputFolder) throws CoreException
    {
        final List<IFile> retval = new ArrayList<IFile>();

        final List<IContainer> containers = new LinkedList<IContainer>();
        containers.add(outputFolder);

        // Goes through asProject rather than this delegate, so a project that overrides the
        // exclude rules is respected.
        Set<IResource> excludedFiles = asProject.getAirExcludeFiles(buildTarget, app, outputFolder);

        // Breadth-first walk of the output folder; an excluded folder is never queued, so nothing
        // under it is packaged.
        while (!containers.isEmpty())
        {
            final IContainer container = containers.remove(0);

            for (final IResource member : container.members())
            {
                if (!excludedFiles.contains(member))
                {
                    if (member instanceof IFile)
                    {
                        retval.add((IFile) member);
                    }
                    else if (member instanceof IContainer)
                    {
                        containers.add((IContainer) member);
                    }
                }
            }
        }

        return retval.toArray(new IFile[retval.size()]);
    }

    /**
     * Always true here.
     */
    public boolean isDesktopProject()
    {
        return true;
    }

    public URL getDefaultLaunchURL(final LaunchMode launchMode, final IFile applicationFile, final IContainer outputContainer)
    {
        final IFile appXml = getLaunchApplicationXml(launchMode, asProject.getMainSourceRelativePath(applicationFile),
                outputContainer);
        try
        {
            return appXml.getLocation().toFile().toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            // A location that cannot form a URL yields null rather than an exception.
            return null;
        }
    }

    /**
     * Return true if the specified library should be loaded into Flash Builder's design view. The SWCs airglobal,
     * airframework and servicemonitor from the SDK are not loaded.
     * 
     * @param swc The path to a SWC.
     * @return True if the libary should be loaded into design view.
     */
    public boolean shouldLoadIntoDesignView(final IPath swc)
    {
        // Assumes the project has an SDK; a null SDK would throw here.
        final IPath flexLibPath = asProject.getProjectSettings().getFlexSDK().getLocation();

        // True only when the SWC lies under the SDK location; only the SDK's own copies of these
        // libraries are skipped.
        if (swc.matchingFirstSegments(flexLibPath) == flexLibPath.segmentCount())
        {
            final String lastSegment = swc.lastSegment();

            if (lastSegment.equalsIgnoreCase("airglobal.swc") || //$NON-NLS-1$
                    lastSegment.equalsIgnoreCase("airframework.swc") || lastSegment.equalsIgnoreCase("servicemonitor.swc")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the file extensions that are to be automatically excluded from AIR packaging.
     * 
     * @param buildTarget The build target for this packaging/build operation.
     * @return Set of file extensions to exclude
     */
    public Set<String> getBuildAutoExcludeExtensions(String buildTarget)
    {
        // The two extensions are compared without a leading dot.
        final Set<String> autoExcludes = new HashSet<String>(2);
        autoExcludes.add(P12_CERTIFICATE_EXTENSION);
        autoExcludes.add(PFX_CERTIFICATE_EXTENSION);
        return autoExcludes;
    }

    public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlModelWriter)
    {
    }

}
