/*
 * Compiles a Flex library project into its debug SWC file through a private BuilderLibrary
 * subclass. setup casts the project, creates that builder, records whether release library builds
 * are wanted and feeds it the project's components, include files, namespace manifests and source
 * path. build attaches a logger and progress meter, switches the configuration to release for one
 * build when asked, runs the custom compile-link-write step, then refreshes the SWC resource and
 * stores a report. The write step streams the linked bytes to disk inside a compiler workspace
 * idle state, telling the workspace whether the SWC was added or changed. setup must run before
 * build, getBuilder, applySettings or dispose, since all of them use the builder and library
 * project it assigns.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.internal.BuildUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.tools.flexbuilder.BuilderLibrary;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FlexLibraryBuilder extends ASBuilder implements IBuilder
{
    @Override
    public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        super.setup(setupData);
        
        // m_asProject is filled in by super.setup, so the cast depends on that call and on the
        // project being a library project.
        m_libraryProject = (IFlexLibraryProject) m_asProject;
        m_builder = new MyLibrary();
        // applySettings reads both m_builder and m_libraryProject, so it has to come after they
        // are assigned.
        this.m_releaseLibraryBuild = setupData.isReleaseLibraryBuild();
        applySettings(setupData);
    }

    /*
     * Dispose of this builder object, releasing any resources.
     */
    @Override
    public synchronized void dispose()
    {
        super.dispose();
        // The application cache is cleared only when an SDK is known and its version compares at
        // or above FLEX_VERSION_450; with no SDK the cache is left alone.
        if (this.m_flexSDK != null
                && this.m_flexSDK.getVersion().compareTo(
                        FlexProjectConstants.FLEX_VERSION_450) >= 0)
        {
            if (this.m_builder.getApplicationCache() != null)
            {
                this.m_builder.getApplicationCache().clear();
            }
        }
        // After these steps getBuilder returns null, and setup must run again before the builder
        // can be used.
        m_builder.setOutput(null);
        m_builder.clean();
        m_builder = null;
        m_libraryProject = null;
    }

    /*
     * Return the underlying Builder instance corresponding to this builder wrapper object.
     */
    @Override
    public Builder getBuilder()
    {
        return m_builder;
    }

    /*
     * Get the folder into which generated files should be placed.
     */
    @Override
    protected IPath getGeneratedFolderPath()
    {
        // The folder sits beside the debug SWC; for example, an output of /proj/bin/lib.swc gives
        // /proj/bin/generated.
        return m_libraryProject.getOutputDebugSWCFile().getFullPath().removeLastSegments(1).append("generated"); //$NON-NLS-1$
    }

    /*
     * Build the specified project.
     */
    @Override
    public synchronized boolean build(IFile targetFile, CompileResult compileResult,
            IProblemManager problemManager, boolean fullBuild, IProgressMonitor monitor,
            IFile outputDebugSWF, IFile outputReleaseSWF, Map<IFile, String[]> deleteFilesMap)
            throws IOException, CoreException
    {
        // A new logger and progress meter are set on every build, so problems and progress go to
        // this call's manager and monitor.
        m_builder.setLogger(new MyLogger(m_libraryProject, null, problemManager));
        m_builder.setProgressMeter(new MyProgressMeter(monitor));

        // The SWC is always written to the debug SWC location; the release SWF argument only acts
        // as a switch for release settings.
        IFile outputSWCFile = m_libraryProject.getOutputDebugSWCFile();
        // Release settings apply only when a release output is passed and setup marked this as a
        // release library build; otherwise the debug configuration is used as is.
        if (outputReleaseSWF != null && m_releaseLibraryBuild)
        {
            // A library in release mode needs to have special setup ..
            Configuration c = m_builder.getConfiguration();
            c.enableDebugging(false, ""); //$NON-NLS-1$
            c.optimize(true);
            m_builder.setConfiguration(c);
        }
        m_builder.setOutput(new File(outputSWCFile.getLocation().toOSString()));
        // mybuild returns -1 on failure, 0 when compiling changed nothing and the SWC already
        // exists, and 1 after writing a new SWC, so any value of 0 or more counts as success; a
        // full build turns incremental compiling off.
        boolean buildOk = m_builder.mybuild(fullBuild ? false : true) >= 0;

        // Debugging is turned back on and optimizing off, so the next build starts from the debug
        // configuration again.
        if (outputReleaseSWF != null && m_releaseLibraryBuild == true)
        {
            // Then set back the debug target.
            Configuration c = m_builder.getConfiguration();
            c.enableDebugging(true, ""); //$NON-NLS-1$
            c.optimize(false);
            m_builder.setConfiguration(c);
        }

        if (buildOk)
        {
            // The SWC is written with java.io, so the resource is refreshed to make the workspace
            // see it; it is marked derived only if the refresh shows it exists.
            outputSWCFile.refreshLocal(IResource.DEPTH_ONE, null);
            if (outputSWCFile.exists())
            {
                outputSWCFile.setDerived(true);
            }

            IActionScriptProjectSettings asProjectSettings = m_libraryProject
                    .getProjectSettings();
            // The SDK recorded on this builder wins; the project's configured SDK is the fallback
            // when none was recorded.
            IFlexSDK flexSDKSnapshot = this.m_flexSDK != null ? this.m_flexSDK
                    : asProjectSettings.getFlexSDK();
            if (flexSDKSnapshot != null
                    && flexSDKSnapshot.getVersion().compareTo(
                            FlexProjectConstants.FLEX_VERSION_4) >= 0)
            {
                // Flex 4 and later SDKs: refresh the last modified state of the builder
                m_builder.refreshLastModified();
            }
        }

        // A report is created after every build, failed or not, but post-processing runs only on
        // success.
        m_report = new BuildReport(m_builder.getReport());
        if (buildOk)
        {
            processReport();
        }

        return buildOk;
    }

    /*
     * Hook for post-compile processing of the compile output; does nothing here.
     */
    protected void processReport()
    {
    }

    /*
     * A IReport implementation to see if a build is needed.
     */
    @Override
    public IReport getReport()
    {
        return m_report;
    }

    /*
     * Feed some settings from the application (flex builder) side to the Builder instance.
     */
    protected void applySettings(IBuilderSetupConfig setupData)
    {
        // Shared settings go in first; the configuration fetched afterwards already holds them and
        // gets the library-specific additions.
        applySettings(m_builder, true, setupData);

        IFlexLibraryProjectSettings asProjectSettings = m_libraryProject
                .getFlexLibraryProjectSettings();

        // We need to get the config object in order to set source paths ...
        Configuration config = m_builder.getConfiguration();

        // If all classes are included, then everything in the source dir and every other entry on the source path is included.
        // Otherwise, just everything specified on the include class list is included.
        if (asProjectSettings.isIncludeAllClasses())
        {

            // With all classes included, the whole main source folder becomes a component, and so
            // does each source-path entry of any link type.
            m_builder.addComponent(new File(BuildUtils.getSourceFolderAbsPath(m_libraryProject,
                    asProjectSettings)));

            // Always add the non-linkType component paths
            List<File> files = BuildUtils.classPathToFileList(asProjectSettings.getSourcePath(),
                    asProjectSettings.getEffectiveDefaultLinkType(),
                    new int[] { BuildUtils.LINK_TYPE_ANY });
            for (File f : files)
            {
                m_builder.addComponent(f);
            }
        }
        else
        {
            String[] includeClasses = asProjectSettings.getIncludeClasses();

            for (int i = 0; i < includeClasses.length; i++)
            {
                // indexOf finds the first slash, so "lib/com/x/Y" becomes "com/x/Y"; an entry
                // without a slash is added unchanged.
                int lastSlash = includeClasses[i].indexOf('/'); // drop everything up to the first slash
                if (lastSlash >= 0)
                {
                    String entry = includeClasses[i].substring(lastSlash + 1);
                    m_builder.addComponent(entry);
                }
                else
                {
                    m_builder.addComponent(includeClasses[i]);
                }
            }
        }

        // Specifiy any package-qualified asset (or resources) we want to include
        Map<IPath, IPath> includeFiles = resolveLinkedResources(
                m_libraryProject.getMainSourceContainer(), asProjectSettings.getIncludeFiles());
        // Each key is the resolved file on disk and each value is the path the file gets inside
        // the library.
        for (Map.Entry<IPath, IPath> entry : includeFiles.entrySet())
        {
            String s = entry.getValue().toString();
            File f = new File(entry.getKey().toOSString());
            m_builder.addArchiveFile(s, f);
        }
        // Set component manifests
        XMLNamespaceManifestPath[] namespaceManifests = asProjectSettings.getManifestPaths();
        for (int i = 0; i < namespaceManifests.length; i++)
        {
            XMLNamespaceManifestPath entry = namespaceManifests[i];
            // Empty manifest slots are skipped rather than ending the loop.
            if (entry == null)
            {
                continue;
            }

            try
            {
                // A namespace that is not a valid URI is not added as a component, but its
                // manifest is still registered below.
                m_builder.addComponent(new URI(entry.getXmlNamespace()));
            }
            catch (URISyntaxException e)
            {
            }

            IPath manifestPath = entry.getManifestPath();
            // Relative manifest paths are taken against the main source container; when
            // getLocation gives null the raw location is used instead.
            if (!manifestPath.isAbsolute())
            {
                IFile theFile = m_libraryProject.getMainSourceContainer().getFile(manifestPath);                 
                manifestPath = theFile.getLocation();
                if (manifestPath == null)
                {
                    manifestPath = theFile.getRawLocation();
                }
            }
            config.setComponentManifest(entry.getXmlNamespace(),
                                        new File(manifestPath.toOSString()));
        }

        // the main source folder is added to the source path
        String sourceLocation = m_libraryProject.getMainSourceContainer().getLocation().toOSString();
        // The main source folder is appended to whatever source path the shared settings already
        // set.
        config.addSourcePath(new File[] { new File(sourceLocation) });

        IPath projLoc = asProjectSettings.getProjectLocation();
        if (projLoc == null)
        {
            // NOOP
        }
        else if ((projLoc.toOSString() == null))
        {
            // NOOP
        }

        // The changed configuration is stored back on the builder so that the source path and
        // manifests take effect.
        m_builder.setConfiguration(config);
    }

    /*
     * Resolves a map of link or package resources, specified relative to the project, 
     * and returns a new map with fully resolved entries.
     */
    private Map<IPath, IPath> resolveLinkedResources(IContainer sourceContainer,
            Map<IPath, IPath> oldMap)
    {
        // Absolute sources are copied through with their destination untouched; only relative
        // sources and their destinations are resolved.
        Map<IPath, IPath> newMap = new HashMap<IPath, IPath>(oldMap.size());
        for (Map.Entry<IPath, IPath> mapEntry : oldMap.entrySet())
        {
            IPath source = mapEntry.getKey();
            IPath dest = mapEntry.getValue();
            if (!source.isAbsolute())
            {
                // see if it's a link
                IResource theFile = m_libraryProject.resolveSourcePath(source.toPortableString());
                // A relative source is first looked up as a source-path link and, failing that, as
                // a file in the given container.
                if (theFile == null)
                {
                    theFile = sourceContainer.getFile(source);                 
                }
                if (theFile != null)
                {
                    source = theFile.getLocation();
                    // A location of null means the file cannot be placed on the local file system,
                    // so the raw location is used instead.
                    if (source == null)
                    {
                        source = theFile.getRawLocation();
                    }
                }

                dest = SourcePathLinkUpdater.resolveRelativePath(dest);
            }

            // If two entries resolve to the same source, the later one in iteration order replaces
            // the earlier.
            newMap.put(source, dest);
        }
        return newMap;
    }

    @Override
    public boolean needsHtml()
    {
        // Libraries produce a SWC only, so no HTML wrapper is generated.
        return false;
    }

    private IFlexLibraryProject m_libraryProject;
    private boolean m_releaseLibraryBuild;
    private BuildReport m_report;
    private MyLibrary m_builder;

    /*
     * Overridden BuilderLibrary that wraps the idle state of the compiler workspace.
     */
    private static class MyLibrary extends BuilderLibrary
    {
        public MyLibrary()
        {
            super();
        }

        public long mybuild(boolean applyIncremental) throws IOException
        {
            // Without an output file or output directory nothing can be written, so the build
            // fails at once.
            if (getOutput() == null && getDirectory() == null)
            {
                return -1;
            }

            InputStream in = null;
            ByteArrayOutputStream temp = null;
            OutputStream out = null;
            long size = 0;
            try
            {
                // Whether the SWC existed is recorded before compiling, so the workspace can later
                // be told fileChanged or fileAdded, whatever the build mode.
                boolean bSWCFileExistedFlag = getOutput().exists();

                // A result of 0 with an existing SWC means nothing needs relinking; a negative
                // result is failure; any other result goes on to linking.
                int compileResult = compile(applyIncremental);
                if (compileResult == 0 && getOutput().exists())
                {
                    return 0;
                }
                else if (compileResult < 0)
                {
                    return -1;
                }

                // Link into memory first; the output file is written afterwards
                if (getOutput() != null)
                {
                    temp = new ByteArrayOutputStream();
                }

                // Linking into memory leaves the SWC on disk untouched unless the link produces
                // bytes.
                size = link(temp);

                if (getOutput() == null)
                    return -1;

                temp.flush();

                // A size of zero or less means linking produced nothing, so the old SWC is kept
                // and the build reports failure.
                if (size <= 0)
                {
                    return -1;
                }
                else
                {
                    in = new ByteArrayInputStream(temp.toByteArray());
                    // FileOutputStream truncates any existing SWC before the new bytes are
                    // streamed in.
                    out = new BufferedOutputStream(new FileOutputStream(getOutput()));

                    // Setup the idle state management
                    IWorkspace workspace = CMFactoryInternal.getCompilerWorkspace();
                    try
                    {
                        // The idle state is ended in the finally block, so the workspace leaves it
                        // even when writing or notifying throws.
                        workspace.startIdleState();

                        // Write the output
                        FlexLibraryBuilder.streamOutput(in, out);

                        // Update the idle state management
                        BuilderManager.trackSWC(getOutput().getAbsolutePath());
                        // Tells the workspace whether to reload an existing SWC or register a new
                        // one.
                        if (bSWCFileExistedFlag) // detect swc status as either existing or not, and not rely on if last build state is full or incremental
                        {
                            workspace.fileChanged(new FileSpecification(getOutput()
                                    .getAbsolutePath()));
                        }
                        else
                        {
                            workspace.fileAdded(new FileSpecification(getOutput()
                                    .getAbsolutePath()));
                        }
                    }
                    finally
                    {
                        // The idle state ends with no compilation units marked for update.
                        workspace.endIdleState(IWorkspace.NIL_COMPILATIONUNITS_TO_UPDATE);
                    }
                }
            }
            finally
            {
                // Each stream is closed on its own and close failures are ignored, so one failing
                // close does not stop the others.
                if (in != null)
                    try
                    {
                        in.close();
                    }
                    catch (Exception ex)
                    {
                    }

                if (temp != null)
                    try
                    {
                        temp.close();
                    }
                    catch (Exception ex)
                    {
                    }

                if (out != null)
                    try
                    {
                        out.close();
                    }
                    catch (Exception ex)
                    {
                    }

            }

            // A 1 tells build that a new SWC was linked and written.
            return 1;
        }

    }
}
