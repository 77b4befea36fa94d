/*
 * Eclipse project builder for ActionScript and Flex projects. build() first decides from the
 * resource deltas whether anything needs compiling. It then compiles each application file, or the
 * single library target, through the builder that BuilderManager supplies. After that it writes
 * HTML wrappers from the project's html-template folder, copies dependent files to the output
 * folder and extracts library.swf from auto-extracted RSL SWCs. clean() invalidates BuilderManager
 * state and deletes derived resources from the output container. Instance fields carry results
 * from one build to the next: per-file problem managers, the previous output container and copy
 * outcome, and the embedded-file sets that let copyDependents work from a delta instead of walking
 * the whole source folder.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectMetadata;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.macro.IMacro;
import com.adobe.flexbuilder.util.macro.IMacroMap;
import com.adobe.flexbuilder.util.macro.MacroMap;

import flex2.tools.oem.Report;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Fields below persist between calls to build() on the same instance, which is how the incremental
 * decisions use the results of the previous build.
 */
public class FlexIncrementalBuilder extends IncrementalProjectBuilder
{
    /**
     * Returned when the build stops early; returning no projects means Eclipse keeps no deltas of
     * other projects for this builder's next run.
     */
    private static final IProject[] EMPTY_PROJECT_ARRAY = new IProject[0];
    /**
     * System property that build() points at the source folder for the duration of a build and
     * then restores.
     */
    private static final String WORKING_DIRECTORY_PROPERTY = "user.dir";
    /**
     * Appended to an application's base name to form the config file name that copyDependents
     * leaves out, e.g. Main.mxml gives Main-config.xml.
     */
    private static final String CONFIG_XML_SUFFIX = "-config.xml";
    
    /**
     * Problem types cleared on every incremental build, even though the compiler's other markers
     * are kept then; with the ERROR severity clear they keep stale configuration and internal
     * errors from outliving the build that produced them.
     */
    private static final ProblemType.CombinedProblemType ALWAYS_REMOVE_PROBLEM_TYPES	= 
        new ProblemType.CombinedProblemType(new ProblemType[] {
                ProblemType.INTERNAL_ERROR,
                ProblemType.PROJECT_CONFIGURATION_PROBLEM
        });
    
    /**
     * Created on first use by getProblemManager and kept for the builder's lifetime, so the same
     * ProblemManager handles a file's markers across builds.
     */
    private HashMap problemManagers; // HashMap of IFile -> ProblemManager
    
    /**
     * Output container used by the last copyDependents call; when the current one differs, the
     * next incremental copy walks the whole source folder instead of the delta.
     */
    private IContainer previousOutputContainer;
    /**
     * True only after copyDependents finished without a CoreException; set false when copying is
     * disabled or the build was cancelled before it.
     */
    private boolean copiedFiles = false;
    
    /**
     * Absolute OS paths the compiler reported as embedded, plus the recorded SWF paths; refilled
     * by generateAndCopyFiles on each build that compiles.
     */
    private Set embeddedFilesList;
    /**
     * Previous build's embeddedFilesList, copied only for non-full builds; copyDependents revisits
     * the paths that are here but no longer embedded.
     */
    private Set oldEmbeddedFilesList;
    
    /**
     * Total progress units declared by build(); each compile call receives a COMPILE_WORK slice of
     * them.
     */
    private static final int TOTAL_BUILD_WORK = 20;
    private static final int COMPILE_WORK = 18;
    /**
     * Progress split inside buildApplication: one unit for checkOutputFolder, sixteen for the
     * compiler and three for output handling, 1 + 16 + 3 = 20.
     */
    private static final int BUILD_APPLICATION_TOTAL_WORK = 20;
    private static final int BUILD_APPLICATION_COMPILE_WORK = 16;
    private static final int BUILD_APPLICATION_COPYFILES_WORK = 3;
    
    /**
     * Deletions are collected during the visit and performed afterwards, so the resource tree is
     * not changed while the visitor is walking it.
     */
    protected void clean(IProgressMonitor monitor) throws CoreException
    {               
        IActionScriptProject project = getActionScriptProject();
        
        // The state is no longer valid since we are cleaning
        BuilderManager.getInstance().invalidateState(project.getProject()); 
        
        // Only the main application's markers are cleared; getProblemManager creates its manager
        // if this is the first use.
        getProblemManager(project.getMainApplication()).clearMarkers();
        
        IContainer outputContainer = project.getOutputContainer();
        // A missing output folder means there is nothing to delete, and the monitor is never
        // started.
        if (!outputContainer.exists())
            return;
    
        // Final copies so the anonymous visitor below can use them.
        final IContainer outputFCont = outputContainer;
    
        final IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();   
        
        final List deletions = new ArrayList(TOTAL_BUILD_WORK);

        outputContainer.accept(new IResourceVisitor()
            {
                public boolean visit(IResource resource) throws CoreException 
                {
                    // Only derived resources are removed, so files a user placed in the output
                    // folder remain; the output container itself is excluded even if it is marked
                    // derived.
                    if (resource.isDerived() && !resource.equals(outputFCont))
                    {
                        // Classpath link folders are kept, but the visitor still returns true, so
                        // derived resources inside them are still collected.
                        if (resource instanceof IFolder && linkUpdater.isClasspathLink((IFolder) resource))
                        {
                         	// classpath link folders themselves are never deleted
                        }
                        else
                        {
                            deletions.add(resource);
                        }
                    }
                    // Returning true descends into every container, derived or not.
                    return true;
                }
            });

        if (deletions.isEmpty())
            return;

        // Unlike build(), this method may receive a null monitor, so every use is guarded; a
        // cancel before starting deletes nothing.
        if (monitor != null)
        {
            if (monitor.isCanceled()) 
                return;
            // One unit of work per resource to delete.
            monitor.beginTask(MessageFormat.format(Messages.getString("FlexIncrementalBuilder.cleaning"), //$NON-NLS-1$
                    								getProject().getName()),
                  deletions.size());
        }
        try
        {
        	for (Iterator it = deletions.iterator(); it.hasNext(); ) 
        	{
        		IResource resource = (IResource)it.next();
        		// force=true deletes even when the file system is out of sync with the workspace;
        		// deleting a folder also removes its contents.
        		resource.delete(true, null);
        		if (monitor != null)
        		{
        			// Cancelling stops after the current deletion; what is already deleted stays
        			// deleted, and the finally block still calls done().
        			if (monitor.isCanceled()) 
        				return;
        			monitor.worked(1);
        		}
            }
        }
        finally 
        {
            if (monitor != null)
                monitor.done();
        }
    }
    
    /**
     * Called when this project needs to be built.
     */
    protected IProject[] build(int kind, Map otherParameters, IProgressMonitor theMonitor) throws CoreException {
        // Flow: stop when compiling is disabled or the project is inaccessible, report unreadable
        // settings or a project cycle, pick the build kind from the deltas, then compile, update
        // HTML resources, copy dependents and extract RSLs. Referenced projects are returned so
        // that their deltas are available through getDelta on the next build, which shouldCompile
        // relies on.
        IProgressMonitor monitor = theMonitor;
        if(monitor == null)
            monitor = new NullProgressMonitor();

        // Started before any early return, so the outer finally's done() always matches this
        // beginTask.
        monitor.beginTask(null, TOTAL_BUILD_WORK);           
        
        // Timing covers the whole build; end() runs in the outer finally on every exit path.
        DebugStats stats = new DebugStats("build"); //$NON-NLS-1$
        stats.start();
                       
        try
        {            
            // A global switch in FlexProjectCore can turn compiling off entirely; then nothing is
            // built and no other projects' deltas are requested.
            if (!FlexProjectCore.COMPILE) {
                return EMPTY_PROJECT_ARRAY;
            }
            
            // make sure the default HTML templates are available
            FlexProjectCore.getDefault().ensureDefaultHTMLTemplatesCopied(new SubProgressMonitor(monitor, 1));
            
            // Checked after the template setup, so the default templates are ensured even when
            // this project is closed.
            if (getProject() == null || !getProject().isAccessible()) {
                return EMPTY_PROJECT_ARRAY;
            }
            
            // Saved before any change so the inner finally can restore it.
            String currentWorkingDir = System.getProperty(WORKING_DIRECTORY_PROPERTY);
            
            try 
            {            
                ActionScriptProject project = getActionScriptProject();
                
                // We still need a valid IFile for this project to clear markers, such as when the 
                // project cannot be built.
                IFile rightFile = project == null ? getProject().getFile("dummy") : project.getMainApplication();
                // Without a main application, a handle named dummy in the project root serves only
                // as a marker key; an IFile handle need not exist on disk.
                if(rightFile == null) 
                {
                    rightFile = getProject().getFile("dummy"); //$NON-NLS-1$
                }
                
                // A null project model is reported as a configuration error on the marker file,
                // and nothing is built.
                if(project == null)
                {
                    getProblemManager(rightFile).clearMarkers();
                    getProblemManager(rightFile).logProjectConfigurationProblem(Messages.getString("FlexIncrementalBuilder.projectPropertiesFilesCouldNotBeRead"), //$NON-NLS-1$
                            ProblemSeverity.ERROR);
                    return EMPTY_PROJECT_ARRAY;
                }
                
                // A cycle is reported without compiling, and the referenced projects are still
                // returned so their deltas stay available for the next build.
                if(hasCircularDependency(getProject()))
                {
                    getProblemManager(rightFile).clearMarkers();

                    StringBuffer errorMessageBuffer = new StringBuffer();
                    errorMessageBuffer.append(Messages.getString("FlexIncrementalBuilder.projectCycleDetected")); //$NON-NLS-1$
                    errorMessageBuffer.append(getProject().getName());
                    getProblemManager(rightFile).logProjectConfigurationProblem(errorMessageBuffer.toString(), ProblemSeverity.ERROR);
                    return getProject().getReferencedProjects();
                }  
                                
                // Code run during the build that reads user.dir sees the source folder's absolute
                // path until the finally below restores the saved value.
                System.setProperty(WORKING_DIRECTORY_PROPERTY, project.getSourceContainer().getLocation().toOSString());           

                // Yields FULL_BUILD, CLEAN_BUILD, the incoming incremental kind, or 0 when no
                // delta holds a relevant change; an incremental request may come back as
                // FULL_BUILD.
                int buildType = shouldCompile(kind);
                
                // 0 means there is nothing to build
                if (buildType != 0) 
                {
                    // Created on first use and reused across builds, so at this point it still
                    // holds the previous build's entries.
                    if (embeddedFilesList == null)
                    {
                        embeddedFilesList = new HashSet();
                    }
                    
                    if (oldEmbeddedFilesList == null)
                    {
                        oldEmbeddedFilesList = new HashSet();
                    }
                    oldEmbeddedFilesList.clear();
                    
                    // a full build will clear out the old list of source files
                    // and rebuild it, so no need to keep this old list around.
                    if(buildType != IncrementalProjectBuilder.FULL_BUILD)
                    {
                        // The previous paths are copied before embeddedFilesList is emptied.
                        // Example: the last build embedded a.png and b.png and this one embeds
                        // only a.png, so b.png remains only in oldEmbeddedFilesList and
                        // copyDependents revisits it.
                        oldEmbeddedFilesList.addAll(embeddedFilesList);
                    }
                    
                    // Emptied before compiling so that generateAndCopyFiles refills it with this
                    // build's results only.
                    embeddedFilesList.clear();
                    
                    // Shared by every compile in this build to record which HTML template files
                    // were written.
                    GeneratedHTMLResources hrs = new GeneratedHTMLResources();
                                                                              
                    // Library projects compile one target keyed by rightFile; other projects
                    // compile each application file separately.
                    if (!(project instanceof IFlexLibraryProject))
                    {
                        IFile[] files = project.getApplicationFiles();
                        for (int i=0; i < files.length; i++) 
    	                {
    	                    IFile appFile = files[i];
    	
    	                    // A full build clears all of the file's markers; an incremental build
    	                    // clears only the always-removed types and all errors.
    	                    if (buildType == IncrementalProjectBuilder.FULL_BUILD) 
    	                    {
    	                        getProblemManager(appFile).clearMarkers();
    	                    }
    	                    else
    	                    {
    	                    	/** Problems of type PROJECT_CONFIGURATION_PROBLEM and ERROR must always be cleared prior to build.
    	                    	 *  This code is invoked only in the case of incremental build.
    	                    	 */
    	                    	getProblemManager(appFile).clearMarkers(ALWAYS_REMOVE_PROBLEM_TYPES);
    	                    	// Marker clearing happens here, before buildApplication calls
    	                    	// reset() on the same problem manager.
    	                    	getProblemManager(appFile).clearMarkers(ProblemSeverity.ERROR);
    	                    }
    	                    
    	                    // Process css dependencies		
    	        			Map cssfiles = project.getProjectSettings().getBuildCSSFiles();
    	                    // Every CSS file in the build settings is compiled before each
    	                    // application, so with two applications each CSS file is compiled
    	                    // twice; CSS files that do not exist are skipped without a marker.
    	                    if (!cssfiles.isEmpty())
    	                    {
    	                		Iterator entryIt = cssfiles.entrySet().iterator();
    	    					while (entryIt.hasNext())
    	    					{
    	    						Map.Entry entry = (Map.Entry)entryIt.next();
    	    						// Keys of the settings map are paths resolved against the
    	    						// project root.
    	    						IPath cssPath = (Path) entry.getKey();		                				
    	    						IFile cssFile = project.getProject().getFile(cssPath);
    	    						if (cssFile.exists()) {
        	    						// CSS targets get the raw kind and a null resource map,
        	    						// and generateAndCopyFiles writes HTML only for a non-null
        	    						// map, so no wrapper is produced for them.
        	    						buildApplication(cssFile, kind, null,
        	                                    new SubProgressMonitor(monitor, COMPILE_WORK));
    	    						}
    	    					}
    	                    }
    	
                           	// Compile the application
    	                    if (appFile.exists()) 
    	                    {
    	                    	// Only existing application files are compiled; a missing one gets
    	                    	// a warning rather than an error, and the loop continues with the
    	                    	// rest.
    	                    	buildApplication(appFile, buildType, hrs, new SubProgressMonitor(monitor, COMPILE_WORK));       
    	                    }
                        	else
                    		{
                    			// Warn if the application file was not found
                    			getProblemManager(appFile).logProjectConfigurationProblem(
                    																 MessageFormat.format(Messages.getString("FlexIncrementalBuilder.applicationFileDoesNotExist"),  //$NON-NLS-1$
                    																		 			  appFile.getProjectRelativePath().toOSString()),
                    																 ProblemSeverity.WARNING);
                    		}
                        }                        
                    }
                    else
                    {
                        if (buildType == IncrementalProjectBuilder.FULL_BUILD) 
                        {
                            getProblemManager(rightFile).clearMarkers();
                        }
                        else
                        {
                        	/** Problems of type PROJECT_CONFIGURATION_PROBLEM and ERROR must always be cleared prior to build.
        	                 *  This code is invoked only in the case of incremental build.
        	                 */
                        	getProblemManager(rightFile).clearMarkers(ALWAYS_REMOVE_PROBLEM_TYPES);
                        	getProblemManager(rightFile).clearMarkers(ProblemSeverity.ERROR);
                        }
                        // Library projects are compiled once, against the main application file or
                        // the dummy handle.
                        buildApplication(rightFile, buildType, hrs, new SubProgressMonitor(monitor, COMPILE_WORK));
                    }

                    // Skipped after a cancel, so a partial build does no HTML bookkeeping.
                    if (!monitor.isCanceled()) 
                    {
                        updateGeneratedHTMLResources(hrs);
                    }
                                        
                    // copy the dependencies
                    if (!monitor.isCanceled() && project.getProjectSettings().isCopyDependentFiles())
                    {
                        // A CoreException from copying becomes a warning plus a log entry, and
                        // copiedFiles then keeps its earlier value.
                        try 
                        {
                    		copyDependents(kind, new SubProgressMonitor(monitor, 1));
                    		// Recorded so the next incremental copy may work from the delta.
                    		copiedFiles = true;
                        }
        				catch (CoreException e) 
                        {
        					getProblemManager(rightFile).logWarning(Messages.getString("FlexIncrementalBuilder.couldNotCopySomeFilesToTheOutputDirectory")); //$NON-NLS-1$
        					FlexProjectCore.log("Could not copy dependent files", e); //$NON-NLS-1$
        				}	
                    }		
                    else
                    {
						// Disabled copying or a cancelled build makes the next copy, once enabled,
						// walk the whole source folder.
						copiedFiles = false;
                    }		                        

                    // RSL extraction applies only to Flex projects.
                    if (!monitor.isCanceled() && project instanceof IFlexProject)
                    {
                        copyAndOptimizeRSLs(false, new SubProgressMonitor(monitor, 1));
                    }
                }
            } 
            finally 
            {
            	// The property is restored only when it had a value before the build.
            	if (currentWorkingDir != null)
            	{
            		System.setProperty(WORKING_DIRECTORY_PROPERTY, currentWorkingDir);
            	}
            }   
            
            // Returning the referenced projects asks Eclipse to keep their deltas, which
            // shouldCompile visits on the next incremental build.
            return getProject().getReferencedProjects();
        } 
        finally
        {            
        	stats.end();
            monitor.done();   
        }
    }  

    /**
     * Walks the generated HTML resources recorded in the project metadata.
     */
    private void updateGeneratedHTMLResources(GeneratedHTMLResources hrs) 
    {
		FlexProjectMetadata metadata = FlexProjectMetadata.forProject(getProject());
		FlexProjectMetadata.GeneratedHTMLResourcesElement element = metadata.getGeneratedHTMLResources(true);
		FlexProjectMetadata.GeneratedHTMLResourcesElement.FileElement[] files = element.getFiles();
		for (int i = 0; i < files.length; i++) 
		{
		}
	}

	/**
	 * Compiles one target file, then post-processes the output for non-library projects that
	 * produce SWFs. Every Throwable except OutOfMemoryError and OperationCanceledException becomes
	 * an internal-error marker plus a log entry, so one failing application does not stop build()
	 * from compiling the next.
	 */
	private void buildApplication(IFile app, int kind, GeneratedHTMLResources hrs, IProgressMonitor monitor)
    {
        try
        {    
            IProject projToBuild = getProject();
            monitor.beginTask(MessageFormat.format(Messages.getString("FlexIncrementalBuilder.compiling"), //$NON-NLS-1$
                                                   projToBuild.getName()),
                              BUILD_APPLICATION_TOTAL_WORK);
            
            // Acquire needed values
            ActionScriptProject fproject = getActionScriptProject();
            // Runs before the compiler and takes 1 of the 20 units.
            fproject.checkOutputFolder(new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            
            // Reset before being handed to the compiler, which reports problems into it.
            getProblemManager(app).reset();
            
            // With the tool compile off, no SWF is requested and no output files are generated
            // afterwards.
            boolean wantSWF = fproject.isToolCompile();
            
        	// Compile project, getting SWFS and problems
            BuilderFactory.IBuilder builder = BuilderManager.getInstance().getBuilder(getActionScriptProject(), app);
            // The full-compile flag is true for FULL_BUILD and CLEAN_BUILD and false for
            // AUTO_BUILD and INCREMENTAL_BUILD.
            CompileResult result =  builder.build(getProblemManager(app),
            						kind == IncrementalProjectBuilder.FULL_BUILD || kind == IncrementalProjectBuilder.CLEAN_BUILD, 
            						new SubProgressMonitor(monitor, BUILD_APPLICATION_COMPILE_WORK),
            						wantSWF);

            // After a cancel the compile result is ignored and no output handling happens.
            if(monitor.isCanceled())
            {
                return;
            }
            // A null result, a disabled tool compile or a library project skips SWF and HTML
            // handling; the builder's needsHtml() decides whether wrappers are written.
            if (result != null && wantSWF && !(fproject instanceof IFlexLibraryProject))
            {
                generateAndCopyFiles(app, kind, result, hrs, new SubProgressMonitor(monitor, BUILD_APPLICATION_COPYFILES_WORK),
                					 builder.needsHtml());
            }
        }
        catch(OutOfMemoryError oome)
        {
            // Rethrown so that running out of memory is not reported as an ordinary build problem.
            throw oome;
        }
        catch(OperationCanceledException oce)
        {
            // Rethrown so Eclipse sees the cancellation instead of an internal-error marker.
            throw oce;
        }
        catch(Throwable t)
        {     
            // Any other failure becomes an internal-problem marker on the application file and a
            // logged status holding the exception.
            getProblemManager(app).logInternalProblem(Messages.getString("FlexIncrementalBuilder.anInternalBuildErrorHasOccurred"), //$NON-NLS-1$
                    ProblemSeverity.ERROR);
            
            FlexProjectCore.log(new Status(Status.ERROR, 
                    FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
                    43, 
                    "Uncaught exception in compiler", t)); //$NON-NLS-1$
        }
        finally
        {
            // done() runs on every path, including the rethrows.
            monitor.done();
        }
    }
    
    /**
     * Returns true if the project has a circular dependency.
     */
    private boolean hasCircularDependency(IProject project)
    {
        // Only the exception matters here; the computed order is discarded.
        try
        {
            getProjectBuildOrder(new IProject[] { project });
        }
        catch(CircularProjectDependency cpd)
        {
            return true;
        }
        return false;
    }
    
    /**
     * @param projects Projects to return build order for
     * @return A list of IProjects in the order to be built.  
     * @throws CircularProjectDependency If the build order contains a circular dependency.
     */
    private List getProjectBuildOrder(IProject[] projects) throws CircularProjectDependency
    {
        // The queue lists dependencies before dependents. Example: A references B and B references
        // A; the walk from A marks A, recurses into B, skips A as already checked, and yields [B,
        // A].
        List projectQueue = new ArrayList();
        getProjectBuildQueue(projects, new HashSet(), projectQueue);
        
        // Sanity check - determine if it contains a circular dependency
        HashSet dependencySet = new HashSet();
        // Walking the queue backwards, no reference may already be in dependencySet, because that
        // would place a referenced project after the project that needs it. In the example, A is
        // added with no conflict, then B references A, which is in the set, so the cycle is
        // thrown; with only A referencing B the queue is [B, A] and nothing is thrown.
        for(int i = projectQueue.size() - 1; i >= 0; i--)
        {
            IProject project = (IProject)projectQueue.get(i);
            IProject[] referencedProjects = referencedProjectsOf(project);
            
            for(int r = 0; r < referencedProjects.length; r++)
            {
                IProject p = referencedProjects[r];
                
                // If the build order will not be correct then this is a circular dependency
                if(dependencySet.contains(p))
                {
                    throw new CircularProjectDependency("circular dependency from project " + project.getName() + " to " + p.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            
            // A project is added only after its own references have been checked.
            dependencySet.add(project);
        }
        
        return projectQueue;
    }
    
    /**
     * Takes a list of projects and returns a queue (first element needs built first) for the projects to
     * be built in.
     */
    private void getProjectBuildQueue(IProject[] projects, HashSet checkedSet, List queue)
    {
        // Depth-first post-order walk: a project is appended only after all of its references, and
        // checkedSet prevents both repeats and endless recursion on cycles. Diamond example: A
        // references B and C, B references C, giving [C, B, A] with C added once.
        int length = projects.length;
        for(int i = 0; i < length; i++)
        {
            IProject project = projects[i];
            if(!checkedSet.contains(project))
            {
                // Marked before recursing, so a reference back to this project is skipped instead
                // of looping.
                checkedSet.add(project);
                
                getProjectBuildQueue(referencedProjectsOf(project), checkedSet, queue);
                queue.add(project);
            }
        }
    }

    /**
     * Returns an array of projects which <code>project</code> references
     */
    private IProject[] referencedProjectsOf(IProject project)
    {
        IProject[] projects;
        
        try
        {
            // If the references cannot be read, the failure is logged and the project is treated
            // as having none.
            projects = project.getReferencedProjects();
        }
        catch(CoreException ce)
        {
            FlexProjectCore.log("Could not get referenced projects.", ce); //$NON-NLS-1$
            projects = new IProject[0];
        }
        
        return projects;
    }
    
    
    /**
     * Marks the compiled SWFs as derived, writes their HTML wrappers if needed and
     * records the embedded files.
     */
    private void generateAndCopyFiles(IFile file, int aBuildType, CompileResult result, 
    								  GeneratedHTMLResources hrs, IProgressMonitor monitor, 
    								  boolean needsHTML) 
    					throws CoreException
    {
        // Three units: the output refresh and one for each HTML wrapper written.
        monitor.beginTask(null, 3);
        
        try 
        {        
            ActionScriptProject project = getActionScriptProject();
            
            // Refresh resources
            project.getOutputContainer().refreshLocal(
                                                                IResource.DEPTH_INFINITE, 
                                                                new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    
            // The refresh above comes first because the compiler writes SWFs on disk, and
            // workspace exists() checks only see them after a refresh.
            IFile outputSWF = project.getOutputReleaseSWFFile(file);
    
            if (outputSWF.exists()) 
            {
                // Marked derived so that clean() later deletes it.
                outputSWF.setDerived(true);   
                
                // HTML is written only when the builder asks for it and a resource map was passed;
                // CSS targets pass null.
                if (needsHTML && hrs != null)
                {
                    IFile outputHTML = project.getOutputReleaseHTMLFile(file);
                    
                    if (outputHTML != null) 
                    {
                        try 
                        {
                            // The release report is saved as SWF metadata before the macros are
                            // built; a wrapper failure is only logged, so the debug SWF is still
                            // handled.
                            writeHtmlWrapper(outputHTML, outputSWF, result.getReleaseSWFReport(), file, false, hrs, new SubProgressMonitor(monitor, 1));
                        } 
                        catch (CoreException e) 
                        {
                            FlexProjectCore.log("Could not write HTML wrapper.", e); //$NON-NLS-1$
                        }
                    }
                }
            }
    
            // The debug SWF is handled the same way whether or not the release SWF existed.
            IFile outputSWFDebug = project.getOutputDebugSWFFile(file);
            
            if (outputSWFDebug.exists()) 
            {
                outputSWFDebug.setDerived(true);
                if (needsHTML && hrs != null)
                {
	                IFile outputHTMLDebug = project.getOutputDebugHTMLFile(file);
	        
	                if (outputHTMLDebug != null) 
	                {
	                    try 
	                    {
	                        // debug=true switches the build_suffix macro to the debug extension
	                        // and, without metadata, adds -debug to the swf macro.
	                        writeHtmlWrapper(outputHTMLDebug, outputSWFDebug, result.getDebugSWFReport(), file, true, hrs, new SubProgressMonitor(monitor, 1));
	                    } 
	                    catch (CoreException e) 
	                    {
	                        FlexProjectCore.log("Could not write HTML wrapper.", e); //$NON-NLS-1$
	                    }
	                }
                }
            }
            
			// Keep track of list of embedded files
			if (project.getProjectSettings().isCopyDependentFiles())
			{
				// The compiler's embedded absolute paths join the running set for this build.
				embeddedFilesList.addAll(result.getEmbeddedFiles());
                
				// the compiled SWFs are tracked as well
				
                // include the debug SWF
                IFile tempSWFDebug = project.getSourceContainer().getFile(new Path(outputSWFDebug.getName()));
                // The SWFs are recorded by name as if they sat in the source folder: a debug SWF
                // named Main-debug.swf is stored as the source folder's OS location plus
                // Main-debug.swf, in the same form as the compiler's absolute paths.
                embeddedFilesList.add(tempSWFDebug.getLocation().toOSString());
                
				// include the release SWF
                IFile tempSWFRelease = project.getSourceContainer().getFile(new Path(outputSWF.getName()));
				embeddedFilesList.add(tempSWFRelease.getLocation().toOSString());
			}
        } 
        finally 
        {
            monitor.done();
        }
    }
	
	/**
	 * Iterate over the program's resources (but only those that are marked as changed or added in the
	 * supplied delta) and determine whether the compiler needs to be run.
	 * 
	 * @param kind	The IncrementalProjectBuilder 'kind' indicating whether a full or incremental build is required.
	 * @return the build kind to use, or 0 if nothing needs to be built
	 */
    private int shouldCompile(int kind)
    {
        // FULL and CLEAN builds come back unchanged after the state is invalidated, and unknown
        // kinds come back unchanged too; only AUTO and INCREMENTAL builds go on to the delta
        // check.
        switch (kind)
        {
            case IncrementalProjectBuilder.FULL_BUILD:
            case IncrementalProjectBuilder.CLEAN_BUILD:
                // The state is no longer valid due to a full/clean build
                BuilderManager.getInstance().invalidateState(getProject());
                return kind;
            case IncrementalProjectBuilder.AUTO_BUILD:
            case IncrementalProjectBuilder.INCREMENTAL_BUILD:
                break;
            default:
                return kind;
        }
        
        // One visitor accumulates across every project visited, so a change found in any of them
        // decides the result.
        RecentlyChangedFileVisitor filesVisitor = new RecentlyChangedFileVisitor();
        IProject project = getProject();
        // Stays empty if the references cannot be read, and then only this project's delta is
        // checked.
        IProject[] projects = new IProject[0];
        
        // collect the project's referenced projects
        try 
        {
            projects = project.getReferencedProjects();
        } 
        catch (CoreException e1) 
        {
            FlexProjectCore.log("Error getting referenced projects", e1); //$NON-NLS-1$
        }
        
        // visit the current project's files and then the referenced projects'
        for (int i = 0; project != null; ++i)
        {
            // This project is visited first, then each referenced project in turn: with two
            // references, the iterations use the project, projects[0] and projects[1], and the
            // loop ends when i reaches 2. A null delta, meaning no delta is available for that
            // project, is skipped.
            IResourceDelta delta = getDelta(project);
            if (delta != null)
            {
                try
                {
                    delta.accept(filesVisitor);
                }
                catch (CoreException e)
                {
                    FlexProjectCore.log("Errors processing resource delta", e); //$NON-NLS-1$
                }
            }
            
            // as soon as we know something is changed, we can return
            
            if (filesVisitor.shouldDoFullRebuild())
            {
                // A full rebuild is required which should be accomplished by invoking
                // the compiler's 'full build' mode. The state should be cleared as well.
                BuilderManager.getInstance().invalidateState(getProject());
                // A changed file that BuilderManager.projectResourceChanged reports upgrades the
                // request to FULL_BUILD and drops compiler state.
                return IncrementalProjectBuilder.FULL_BUILD;
            }
            
            if (filesVisitor.hasNonGeneratedFiles())
            {
                // The first project with any relevant change ends the search and keeps the
                // original kind.
                return kind;
            }
            
            // if we couldn't find anything in the current project, move on to the next one.
            if (i < projects.length)
            {
                project = projects[i];
            }
            else
            {
                project = null;
            }
            // From the second project on, derived resources count as changes, so derived files
            // changed in a referenced project trigger a compile even though the project's own
            // derived output does not.
            filesVisitor.setCheckDerived(true);
        }
        
        // Reached only when no visited project had a relevant change, so 0 is returned and build()
        // compiles nothing.
        return filesVisitor.hasNonGeneratedFiles() ? kind : 0;                
    }
    
    /**
     * HTML template can contain some "filename macros" (such as "build_suffix") in file- and folder-names,
     * as well as top-level files.  For each such macro found in <code>filenameSegment</code>, this method
     * will perform macro substitution and return the result.
     */
    private String performFilenameMacroSubstitution(String filenameSegment, IMacroMap macros)
    {
        // Works on one name segment at a time; after a read error the segment is returned
        // unchanged so copying can continue.
        StringWriter substitutionOutputBuffer = new StringWriter(filenameSegment.length());
        
        try
        {
            macros.performMacroSubstitution(new StringReader(filenameSegment), substitutionOutputBuffer);
        }
        catch(IOException ioe)
        {
            FlexProjectCore.log("Error during macro substitution", ioe); //$NON-NLS-1$
            return filenameSegment;
        }
        
        return substitutionOutputBuffer.toString();
    }
    
    /**
     * Copies one HTML template file into the output container, substituting macros where needed.
     * @throws CoreException
     */
    private void copyWrapperFile(IFile templateFile, IFile outputSWF,
                                 IContainer outputContainer, 
                                 GeneratedHTMLResources hrs, 
                                 IMacroMap macros, 
                                 IProgressMonitor monitor) throws CoreException
    {
        // Copies or expands one template file: names containing the .template marker are expanded
        // with macros and everything else is copied unchanged. All writes go through the
        // workspace, and the target is marked derived for clean().
        monitor.beginTask(Messages.getString("FlexIncrementalBuilder.tasknameDuringCompile_copyingFile"), 1); //$NON-NLS-1$
        
        try 
        {                               
            String fileName = templateFile.getName();
            String targetFileName = fileName;
            boolean fileHasMacros = false;                

            IPath outputFilePath;
            IFile wrapperFile;

            // The top-level index.template.html in the project's html-template folder does not
            // keep its name. It is written to the file passed as outputSWF, which writeHtmlWrapper
            // sets to the HTML output file, and it is always expanded.
            if (templateFile.getParent().equals(templateFile.getProject().findMember("html-template")) && //$NON-NLS-1$
            	fileName.equals("index.template.html")) //$NON-NLS-1$
            {
            	targetFileName = outputSWF.getName();
            	wrapperFile = outputSWF;
            	outputFilePath = wrapperFile.getFullPath();
                
                fileHasMacros = true;
            }
            else
            {
                // Other names first have their filename macros resolved, then the first .template
                // marker removed: foo.template.js becomes foo.js and is expanded, while \b keeps a
                // name such as foo.templates from matching.
                targetFileName = performFilenameMacroSubstitution(targetFileName, macros);            
                
                final Pattern TEMPLATE_PATTERN = Pattern.compile("\\.template\\b"); //$NON-NLS-1$
                Matcher m = TEMPLATE_PATTERN.matcher(targetFileName);
                if (m.find()) 
                {
                    targetFileName = m.replaceFirst(""); //$NON-NLS-1$
                    fileHasMacros = true;
                }
                                    
                // Other files are placed in outputContainer under the resolved name; for nested
                // template folders that is the matching output subfolder.
                outputFilePath = outputContainer.getFullPath().append(targetFileName);
                wrapperFile = outputContainer.getWorkspace().getRoot().getFile(outputFilePath);
            }
            
            // Store the previous HRS map (if any) in oldMap
            Map oldMap = hrs.get(wrapperFile);
            Map newMap = new HashMap();

            if (fileHasMacros)
            { 
                // Substitute macros in the template contents
                InputStream source = templateFile.getContents();
                try 
                {    
                    // The template is read with the platform default charset and written out as
                    // UTF-8.
                    InputStreamReader inputReader = new InputStreamReader(source);
                    
                    StringWriter outputBuffer = new StringWriter(0);
                    try
                    {
                        // On a read error the problem is logged against the main application, and
                        // whatever was substituted so far is still written below.
                        macros.performMacroSubstitution(inputReader, outputBuffer);                        
                    }    
                    catch(IOException ioe)
                    {
                        // Add a problem error specifying that this template file cannot be read.
                        this.getProblemManager(this.getActionScriptProject().getMainApplication()).logError(wrapperFile.getLocation().toString(), 
                                            ioe.getLocalizedMessage());
                    }
                                                            
                    // The whole expanded text is held in memory before writing.
                    ByteArrayInputStream outputBufferStream = new ByteArrayInputStream(outputBuffer.toString().getBytes("UTF-8")); //$NON-NLS-1$
                    	                
                    // overwrite if file exists
                    if (wrapperFile.exists()) 
                    {
						// force=true overwrites even when out of sync; keepHistory=false keeps no
						// local history for the generated file.
						wrapperFile.setContents(outputBufferStream, true, false, new SubProgressMonitor(monitor,1));
                    }
                    else 
                    {
						wrapperFile.create(outputBufferStream, true, new SubProgressMonitor(monitor,1));
                    }
                }
                catch(UnsupportedEncodingException uee)
                {
                    FlexProjectCore.log("Unsupported encoding in template file", uee); //$NON-NLS-1$
                } 
                finally 
                {
                    try {
                        // The template stream is closed here whether or not writing succeeded.
                        source.close();
                    } 
                    catch (IOException e) 
                    {
                        FlexProjectCore.log("Error closing file", e); // should not happen
                    }
                }
            }
            else
            {   
                // Existing targets are overwritten in place with the read-only flag cleared first;
                // new ones are made by a workspace copy, which carries the template's attributes,
                // so the flag is cleared after copying.
                if (wrapperFile.exists())
                {
                    InputStream source = templateFile.getContents();
                    try 
                    {
                        // if there is no macro substitution, then simply overwrite
                        clearReadOnlyFlag(wrapperFile);
                        wrapperFile.setContents(source, true, false, new SubProgressMonitor(monitor, 1));
                    } 
                    finally 
                    {
                        try 
                        {
                            source.close();
                        } 
                        catch (IOException e) 
                        {
                            FlexProjectCore.log("Error closing file", e); // should not happen
                        }
                    }
                }
                else
                {
                    // if there's no macro sub, we can use basic copy.
                    templateFile.copy(outputFilePath, true, new SubProgressMonitor(monitor, 1));

                    // Clear the read-only flag copied along with the template file.
                    clearReadOnlyFlag(wrapperFile);
                    
                }
            }                
                                
            // Each generated wrapper file is marked derived so clean() removes it.
            wrapperFile.setDerived(true);
            
            // the comparison result is not used
            if (oldMap != null)
            {
                oldMap.equals(newMap);
            }
            
            // The template file is recorded in this build's HTML resources with an empty map.
            hrs.put(templateFile, newMap);
        } 
        finally 
        {
            monitor.done();
        }                
    }
    
    /**
     * Checks to see whether the specified file has the read-only flag set and clears it if necessary.
     * @param file
     * @throws CoreException if an error occurs while trying to set the read-only flag of the file
     */
    private void clearReadOnlyFlag(IFile file) throws CoreException {
        // getResourceAttributes returns null for a resource that does not exist, in which case
        // nothing changes.
        ResourceAttributes a = file.getResourceAttributes();
        if (a != null && a.isReadOnly()) {
            a.setReadOnly(false);
            file.setResourceAttributes(a);
        }
    }

    
    /**
     * Recursively copies an HTML template folder into the output container.
     * @throws CoreException
     */
    private void copyWrapperFolder(IFolder templateFolder, IFile outputSWF, IContainer outputContainer, 
                                   GeneratedHTMLResources hrs, IMacroMap macros, IProgressMonitor monitor)
        throws CoreException
    {
        // Two units per member: a subfolder uses one to create its output folder and one for its
        // recursive copy, while a file uses both for its copy.
        IResource[] members = templateFolder.members();
        monitor.beginTask(Messages.getString("FlexIncrementalBuilder.tasknameDuringCompile_copyingFolder"), members.length * 2); //$NON-NLS-1$
        
        try 
        {
            // Refreshes the template folder one level deep before copying.
            templateFolder.refreshLocal(IResource.DEPTH_ONE, monitor);
    
            // The loop stops early when the monitor is cancelled; members already copied stay in
            // place.
            for (int i = 0; i < members.length && !monitor.isCanceled(); i++) 
            {
                IResource resource = members[i];
                int type = resource.getType();
    
                if (type == IResource.FOLDER) 
                {
                    // Folder names also take filename macros; a missing output folder is created
                    // and marked derived.
                    String targetFileName = performFilenameMacroSubstitution(resource.getName(), 
                                                                             macros);                                        
                    
                    IPath outputFilePath = outputContainer.getFullPath().append(targetFileName);
                    IFolder outputFolder = outputContainer.getWorkspace().getRoot().getFolder(outputFilePath);
                        
                    if (!outputFolder.exists()) 
                    {
                        outputFolder.create(true, true, new SubProgressMonitor(monitor,1));
                        outputFolder.setDerived(true);
                    }
                    
                    // Recursion passes the output subfolder as the new container, so the output
                    // mirrors the template tree.
                    this.copyWrapperFolder((IFolder)resource, outputSWF, outputFolder, hrs, macros, new SubProgressMonitor(monitor, 1));
                } 
                else 
                {
                    // Anything that is not a folder is handled as a file.
                    assert(type == IResource.FILE);
                    this.copyWrapperFile((IFile)resource, outputSWF, outputContainer, hrs, macros, new SubProgressMonitor(monitor, 2));
                }
            }
        } 
        finally 
        {
            monitor.done();
        }
    }
        
    /**
     * Builds the macro set for one SWF and copies the project's html-template folder into the
     * SWF's output folder. With a compile report, the SWF's size, background colour and title are
     * first saved to project metadata. Without one, stored metadata is read back; it may be null,
     * and createMacros then uses fixed values.
     */
    private void writeHtmlWrapper(IFile outputHTML, IFile outputSWF, Report report, 
    							  IFile application, boolean debug,
                                  GeneratedHTMLResources hrs, IProgressMonitor monitor) throws CoreException 
    {
        FlexProjectMetadata.SwfElement movieMetadata;
        if (report != null)
        {
            // If a report is specified, assume we just performed a compile 
            movieMetadata = saveMovieMetadata(outputSWF, report);
        }
        else
        {
            // tool-level compile, no compile report available
            movieMetadata = getMovieMetadata(outputSWF);
        }
        
        IMacroMap macros = createMacros(movieMetadata, application, debug);

        // The template source is always the project's html-template folder, whatever the output
        // location.
        IFolder templateFolder = application.getProject().getFolder("html-template"); //$NON-NLS-1$
        // Report a problem if the template folder does not exist
        if (templateFolder.exists())
        {
            // Copy the template files to the output directory 
            this.copyWrapperFolder(templateFolder, outputHTML, outputSWF.getParent(), hrs, macros, monitor);
        }
        else
        {
            // A missing template folder yields an HTML_TEMPLATE_PROBLEM error on the project, and
            // the SWF itself is kept.
            String message = MessageFormat.format(Messages.getString("FlexIncrementalBuilder.folderDoesNotExist"), //$NON-NLS-1$
                    templateFolder.getProjectRelativePath().toOSString());
            this.getProblemManager(application).logProblem(new Problem(ProblemSeverity.ERROR, 
                    												   ProblemType.HTML_TEMPLATE_PROBLEM, 
                    												   application.getProject(), 
                    												   application,
                    												   new IResource[] {application.getProject()}, 
                    												   application.getProject().getFullPath(), 
                    												   -1, 
                    												   -1, 
                    												   message, 
                    												   null));            }
    }
    
    /**
     * Creates or updates the metadata entry keyed by the SWF's workspace path from the compiler
     * report; a null page title is replaced before it is stored.
     */
    private FlexProjectMetadata.SwfElement saveMovieMetadata(IFile outputSWF, Report report){
        FlexProjectMetadata metadata = FlexProjectMetadata.forProject(outputSWF.getProject());
        FlexProjectMetadata.SwfElement swf = metadata.getSwf(outputSWF.getFullPath(), true);
        
        swf.setWidth(getWidthMacroValue(report));
        swf.setHeight(getHeightMacroValue(report));
        swf.setBackgroundColor(report.getBackgroundColor());
        String title = report.getPageTitle();
        if (title == null) {
            title = ""; //$NON-NLS-1$
        }
        swf.setPageTitle(title);
        
        return swf;
    }
    
    /**
     * Unlike saveMovieMetadata, passes false to getSwf and writes nothing.
     */
    private FlexProjectMetadata.SwfElement getMovieMetadata(IFile outputSWF)
    {
        return FlexProjectMetadata.forProject(outputSWF.getProject()).getSwf(outputSWF.getFullPath(), false);
    }

    /**
     * Formatted the same way as the height, through getWidthOrHeightAsString.
     */
    private String getWidthMacroValue(Report report) {
        return getWidthOrHeightAsString(report.getWidth(), report.getWidthPercent());
    }

    /**
     * @param report  A compiler report containing the width or height information.
     */
    private String getHeightMacroValue(Report report) {
        return getWidthOrHeightAsString(report.getHeight(), report.getHeightPercent());
    }
    
    /**
     * A fixed size wins over a percentage. Size 550 gives "550"; size 0 with percent 0.75 gives
     * 75.0, truncated to "75%"; 0.333 gives "33%"; size 0 and percent 0 give "100%". The
     * percentage is taken as a fraction and multiplied by 100.
     */
    private String getWidthOrHeightAsString(int size, double percent)
    {
        String s;
        if (size > 0)
        {
            s = Integer.toString(size);
        }
        else if (percent > 0.0)
        {
            s = Integer.toString(new Double(percent * 100.0).intValue()) + "%"; //$NON-NLS-1$
        }
        else
        {
            s = "100%"; //$NON-NLS-1$
        }
        return s;
    }

    
    /**
     * Each macro is an anonymous IMacro resolved only when substitution runs, so it reads project
     * settings and metadata at that moment. project, application, title, the three version parts
     * and build_suffix are always defined; swf, bgcolor, width and height come from movieMetadata
     * when it exists and from fixed values otherwise.
     */
    private IMacroMap createMacros(final FlexProjectMetadata.SwfElement movieMetadata, // may be null
                                   final IFile application, // not null
                                   final boolean isDebug)
    {
        MacroMap map = new MacroMap();
        final ActionScriptProject project = getActionScriptProject();
        
        map.put("project", new IMacro() //$NON-NLS-1$
                {
                        public String resolve() { return project.getProjectSettings().getProjectName(); }
                });
        map.put("application", new IMacro() //$NON-NLS-1$
                {
                        // Application name without folders or extension: /proj/src/Main.mxml gives
                        // Main.
                        public String resolve() { return application.getFullPath().removeFileExtension().lastSegment(); }
                });
        map.put("title", new IMacro() //$NON-NLS-1$
                {
                        // Uses the stored page title and falls back to the application name; XML
                        // special characters are escaped so the value can be placed into markup.
                        public String resolve() 
                        { 
                                String s = null;
                                if (movieMetadata != null)
                                {
                                    s = movieMetadata.getPageTitle();
                                }
                                if (s == null)
                                {
                                    s = application.getFullPath().removeFileExtension().lastSegment();
                                }
                                return XMLUtil.escapeChars(s);
                        }
                });
        map.put("version_major", new IMacro() //$NON-NLS-1$
                {
                        public String resolve() { 
                                    // The version parts come from the project's minimum player
                                    // version setting.
                                    return Integer.toString(project.getProjectSettings().getHTMLMinimumPlayerVersion().getMajor());
                        }
                });
        map.put("version_minor", new IMacro() //$NON-NLS-1$
                {
                        public String resolve() { 
                                    return Integer.toString(project.getProjectSettings().getHTMLMinimumPlayerVersion().getMinor());
                        }
                });
        map.put("version_revision", new IMacro() //$NON-NLS-1$
                {
                        public String resolve() { 
                                    return Integer.toString(project.getProjectSettings().getHTMLMinimumPlayerVersion().getRevision());
                        }
                });
        map.put("build_suffix", new IMacro() //$NON-NLS-1$
                {
                        public String resolve() { 
                            // Debug wrappers get the debug launch path extension and release
                            // wrappers the run extension.
                            LaunchMode mode = isDebug ? LaunchMode.DEBUG : LaunchMode.RUN;
                            String launchPathExtension = mode.getLaunchPathExtension();                
                            return launchPathExtension;
                        }
                });
        
        // With metadata present, the swf, bgcolor, width and height values come from the stored
        // SWF element.
        if (movieMetadata != null) 
        {           
            map.put("swf", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() 
                            {
                                // The SWF name is taken from the stored fullPath attribute,
                                // without folders or extension.
                                String fullPath = movieMetadata.getElement().getAttribute("fullPath"); //$NON-NLS-1$
                                String segment = new Path(fullPath).removeFileExtension().lastSegment();
                                return segment;                            
                            }
                    });
            map.put("bgcolor", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() 
                            {
                                int bg = movieMetadata.getBackgroundColor();                                
                                // Pads the colour to six hex digits: 0xFF gives ff, then 000000ff,
                                // whose last six characters make #0000ff; bits above the lowest 24
                                // are dropped the same way.
                                String bgColorHexString = "000000" + Integer.toHexString(bg); //$NON-NLS-1$
                                bgColorHexString = bgColorHexString.substring(bgColorHexString.length() - 6);
                                
                                return "#" + bgColorHexString; //$NON-NLS-1$
                            }
                    });
            map.put("width", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() 
                            { 
                                // Width and height are the strings saved from the report, such as
                                // 550 or 75%.
                                return movieMetadata.getWidth();                            
                            }
                    });
            map.put("height", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() 
                            {
                                return movieMetadata.getHeight();                            
                            }
                    });
        }
        else 
        {
            // Without metadata, the name comes from the application: Main.mxml gives Main, or
            // Main-debug for a debug wrapper.
            map.put("swf", new IMacro() //$NON-NLS-1$
                    {
                        public String resolve() 
                        {
                                IPath fullPathNoExt = application.getFullPath().removeFileExtension();
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(fullPathNoExt.lastSegment());
                                if (isDebug) {
                                    buffer.append("-debug"); //$NON-NLS-1$
                                }
                                return buffer.toString();
                        }
                    });
            // Fixed colour and 200 by 200 size used when no SWF metadata exists.
            map.put("bgcolor", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() { return "#888888"; } //$NON-NLS-1$
                    });
            map.put("width", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() { return "200"; } //$NON-NLS-1$
                    });
            map.put("height", new IMacro() //$NON-NLS-1$
                    {
                            public String resolve() { return "200"; } //$NON-NLS-1$
                    });
        }
        
        return map;
    }
    
    /**
     * Copies libraries <strong>and other resources</strong> from the source folder to the
     * output folder.  Used after the compile has generated an SWF if "Copy libraries and
     * resources to output folder" is checked.
     * @param aBuildType Indicates whether the build was full or incremental
     */
    private void copyDependents(int aBuildType, IProgressMonitor monitor) 
    				throws CoreException    
    {
        // Copies resources from the source folder to the output folder: either the whole source
        // tree, or only the resources in the delta plus files that stopped being embedded.
        // DependentFilesResourceVisitor decides which files qualify, using embeddedFilesList and
        // the exclusion list built below.
        IContainer outputContainer = getActionScriptProject().getOutputContainer();

        // Nothing is copied when the output goes to the project itself
        if(outputContainer instanceof IProject)
        {
            return;
        }
        
        boolean performDelta = false;
        
        // The delta is used only for AUTO_BUILD or INCREMENTAL_BUILD when the output container has
        // not changed since the last copy and that copy completed; every other kind, FULL_BUILD
        // included, walks the whole source folder.
        switch(aBuildType)
        {
            case IncrementalProjectBuilder.AUTO_BUILD:
            case IncrementalProjectBuilder.INCREMENTAL_BUILD:
            	if (!outputContainer.equals(previousOutputContainer)
            		|| !copiedFiles) {
            		
            		break;
            	}
            	// if we are at INCREMENTAL_BUILD or AUTO_BUILD and
            	// the outputContainer has not changed, fall through
            	// to delta processing.
            	performDelta = true;
        }

        // Recorded before the walk, so a walk that fails still counts this container as the
        // previous one.
        previousOutputContainer = outputContainer;      
        
        // build up list of config xml files to exclude when copying the
        // dependent files. They will be regenerated at compile time, so we
        // don't want to copy these files over from the source directory.
        IFile[] appFiles = getActionScriptProject().getApplicationFiles();
        List excludeList = new ArrayList(appFiles.length);
        for (int i=0; i<appFiles.length; ++i)
        {
            String appFileName = appFiles[i].getName();
            // Cuts at the last dot, so Main.mxml gives Main-config.xml and Main.app.mxml gives
            // Main.app-config.xml.
            String appFileNameWithoutExtension = appFileName.substring(0, appFileName.lastIndexOf('.'));
            String excludeFileName = appFileNameWithoutExtension + CONFIG_XML_SUFFIX;
            excludeList.add(excludeFileName);
        }
        
        List filesToCopyToOutputDirectory;
        
        try {        
            DependentFilesResourceVisitor filesVisitor =
            	new DependentFilesResourceVisitor(getActionScriptProject().getSourceContainer(), embeddedFilesList, excludeList);
            if(performDelta)
            {
                // The project delta, holding changes since this builder last ran, is walked with
                // the same visitor.
                getDelta(getProject()).accept(filesVisitor);
                
            	// when building incrementally, also visit the files that are in
            	// oldEmbeddedFilesList but no longer in the embeddedFilesList.
            	if (oldEmbeddedFilesList != null)
            	{
	            	Iterator oldEmbeddedFileIt = oldEmbeddedFilesList.iterator();
	            	while (oldEmbeddedFileIt.hasNext())
	            	{
	            		String oldEmbeddedFileAbsPath = (String)oldEmbeddedFileIt.next();
	            		// Paths that are still embedded are skipped; only files that dropped out
	            		// of the embedded set are revisited.
	            		if (embeddedFilesList.contains(oldEmbeddedFileAbsPath) == false)
	            		{
	            			// the old path is absolute because it was returned
	            			// from the compiler
	            			IPath oldEmbeddedFileAbsFullPath = new Path(oldEmbeddedFileAbsPath);
	            			// now we want to convert the path to one relative to the source container
	            			IPath oldEmbeddedFileRelSourceContainerFullPath = 
	            				PathUtils.absoluteToRelative(oldEmbeddedFileAbsFullPath, 
	            										  	 getActionScriptProject().getSourceContainer().getLocation());
	            			// The absolute path is made relative to the source folder location and
	            			// resolved in the source container, and the file is visited only if it
	            			// still exists.
	            			IFile oldEmbeddedFile = getActionScriptProject().getSourceContainer().getFile(oldEmbeddedFileRelSourceContainerFullPath);
	            			if (oldEmbeddedFile.exists())
	            			{
	            				// accept on a single file visits just that file.
	            				oldEmbeddedFile.accept(filesVisitor);
	            			}
	            		}
	            	}
            	}
            }
                    
            else
            {
                getActionScriptProject().getSourceContainer().accept(filesVisitor);
            }

            // A null list from getFilesToCopy is treated as empty below.
            filesToCopyToOutputDirectory = filesVisitor.getFilesToCopy();            
        }
        catch(CoreException ce)
        {
            // A traversal failure is logged and nothing is copied.
            FlexProjectCore.log("Could not traverse changed resources in project " + getProject().getName() + ".", ce); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        
        if (filesToCopyToOutputDirectory == null) {
        	filesToCopyToOutputDirectory = new ArrayList();
        }
        
        if (filesToCopyToOutputDirectory.isEmpty()) {
            return;
        }
        
        // Destinations are built from the output folder's project-relative path, and a null path
        // ends the copy.
        IPath outputRelativePath = outputContainer.getProjectRelativePath();
        if (outputRelativePath == null) 
        {
            return;
        }
        
        try {
            // Refreshes the output folder so the existence checks below see files written outside
            // the workspace; a failed refresh is ignored.
            outputContainer.refreshLocal(
                                         IResource.DEPTH_INFINITE,
                                         monitor);
        } catch (CoreException e) {
            // a failed refresh is not a problem here
        }

        if (monitor != null)
        {
            if (monitor.isCanceled()) 
                return;
            // One unit per file or folder in the list.
            monitor.beginTask(
                              MessageFormat.format(
                                               Messages.getString("FlexIncrementalBuilder.copyingFilesToOutputFolder"), //$NON-NLS-1$
                                               getProject().getName()),
                              filesToCopyToOutputDirectory.size()); 
        }
        
        for (Iterator i = filesToCopyToOutputDirectory.iterator(); i.hasNext(); ) 
        {
            IResource fileToCopy = (IResource)i.next();
            // subMonitor stays null when no monitor was passed, and the workspace calls below
            // accept null.
            IProgressMonitor subMonitor = null;
            if (monitor != null) 
            {
                subMonitor = new SubProgressMonitor(monitor, 1);
            }
            // Path relative to the source folder, used for both the output folder and the output
            // file.
            IPath sourcePath = getActionScriptProject().getSourceRelativePath(fileToCopy);            
            
            // Folders are only created, never copied; a folder that cannot be created is skipped.
            if (fileToCopy.getType() == IResource.FOLDER) 
            {
                IFolder folder = outputContainer.getFolder(sourcePath);
                
                if (!folder.exists()) 
                {
                    try {
                        folder.create(true, true, subMonitor);
                    } 
                    catch (CoreException e) 
                    {
                        FlexProjectCore.log("Could not create folder " + folder.getFullPath() + " in output folder.", e); //$NON-NLS-1$ //$NON-NLS-2$
                        continue;
                    }
                    try 
                    {
                        // Marked derived so clean() removes the created folder.
                        folder.setDerived(true);
                    } 
                    catch (CoreException e) 
                    {
                        FlexProjectCore.log("Could not mark " + folder + " as derived.", e); // shouldn't happen //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                continue;
            }
            
            // Example: an output folder bin-debug and a source-relative path assets/a.png give the
            // project-relative destination bin-debug/assets/a.png.
            IPath destinationPath = outputRelativePath.append(sourcePath);
                        
            IFile destinationFile = getProject().getFile(destinationPath);
            
            // An existing destination is deleted first, because a workspace copy does not
            // overwrite an existing resource.
            if (destinationFile.exists()) 
            {
                try 
                {
                    destinationFile.delete(true, monitor);
                } 
                catch (CoreException e) 
                {
                    FlexProjectCore.log("Could not replace file " + destinationFile.getName() + " in output folder.", e); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
            }
            else
            {
                // The file may exist on disk without being known to the workspace;
                // delete it from disk in that case.
                File runtimeFile2 = destinationFile.getLocation().toFile();
                // A file present on disk but unknown to the workspace is removed through java.io;
                // if the delete fails the file is skipped, otherwise the parent is refreshed so
                // the workspace matches the disk before copying.
                if (runtimeFile2.exists())
                {
                    runtimeFile2.delete();
                    if (runtimeFile2.exists()) // the file could not be deleted
                    {
                        FlexProjectCore.log("Could not replace file " + destinationFile.getName() + " in output folder.", new RuntimeException());
                        continue;
                    }
                    else
                    {
                        destinationFile.getParent().refreshLocal(IResource.DEPTH_ONE, null);
                    }
                }
                else
                {
                    // When the file is neither in the workspace nor on disk, parent folders are
                    // created first so the copy has somewhere to go.
                    createParents(destinationFile, monitor == null ? null : 
                        new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                }
            }
                    
            try 
            {
                // The source is checked again because it can disappear between the walk and the
                // copy; the DERIVED flag makes clean() remove the copy.
                if (fileToCopy.exists()) 
                {
                    fileToCopy.copy(destinationFile.getFullPath(), 
                    				IResource.FORCE | IResource.DERIVED, 
                    				subMonitor);
                    destinationFile.setDerived(true);
                }
            } 
            catch (CoreException e) 
            {
                FlexProjectCore.log("Could not copy file " + fileToCopy.getName() + " to output folder.", e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (monitor != null) 
        {
            monitor.done();
        }       
    }
    
    /**
     * Ensures that parent folders have been created.  
     * @param fileToCopy An IFile in the output folder which will be
     * overwritten by copying from the source folder.  Must reside in the 
     * output folder to ensure the resource's location will be valid.
     * @param monitor A progress monitor
     * @throws CoreException
     */
    private void createParents(IFile fileToCopy, IProgressMonitor monitor)
    	throws CoreException
    {
        // Missing parent directories are created on disk with mkdirs, which makes every missing
        // level at once. The immediate parent is then refreshed, even when it already existed, so
        // the workspace knows about it.
        IContainer possibleParentFolder = fileToCopy.getParent();
        
        if(possibleParentFolder instanceof IFolder && !possibleParentFolder.exists())
        {
            File parentFile = possibleParentFolder.getLocation().toFile(); 
            parentFile.mkdirs();
        }
        
        possibleParentFolder.refreshLocal(IResource.DEPTH_ZERO, monitor);
    }
    
    private ActionScriptProject getActionScriptProject()
    {
        // The model FlexProjectManager returns may be null; build() checks for that before
        // anything else uses it.
        return (ActionScriptProject)FlexProjectManager.getActionScriptOrFlexProject(getProject());
    }
    
    /**
     * Gets a problem manager for a given file.
     * @param aFile The file to get the problem manager for.
     */
    private ProblemManager getProblemManager(IFile aFile) 
    {    
        // The map is created on the first call, and the same ProblemManager is then returned for a
        // file on every later request, so markers set in one step can be cleared in another.
        if(problemManagers == null)
        {
            problemManagers = new HashMap();
        }
        
        ProblemManager pm = (ProblemManager)problemManagers.get(aFile);
        
        if(pm != null)
        {
            return pm;
        }
        
        ProblemManager toss = new ProblemManager(getProject(), aFile, null);
        problemManagers.put(aFile, toss);
        return toss;
    }
    
    /**
     * Copies the swf files out of libraries with autoExtractSwf="true" to the output directory.
     *
     * @param aIsFullBuild currently unused
     */
    private void copyAndOptimizeRSLs(boolean aIsFullBuild, IProgressMonitor monitor)
    {
        // For each library-path entry that qualifies, extracts library.swf from the SWC into the
        // output folder at the entry's relative RSL URL. Entries whose output is at least as new
        // as the SWC are skipped. The extracted file gets the SWC's modification time, so the next
        // build's timestamp check skips it.
        IActionScriptProject project = this.getActionScriptProject();
        
        if (!(project instanceof IFlexProject))
        {
            return;
        }
        
        IClassPathEntry[] libPath = 
            ((IFlexProject)project).getProjectSettings().getLibraryPath();
        
        // Copy buffer, allocated at the first extraction and reused for later entries.
        byte[] buffer = (byte[])null;
        for (int i = 0; i < libPath.length; i ++)
        {
            IClassPathEntry entry = (IClassPathEntry)(libPath[i]);
            
            // only RSL entries (link type 3) with auto-extraction enabled
            if (entry.getLinkType() != 3 ||
                !entry.getAutoExtractSwf())
            {
                continue;
            }
            
            // Only relative RSL URLs are handled, because they are resolved against the output
            // folder's location; absolute ones are skipped.
            IPath rsl = new Path(entry.getRslUrl());
            if (rsl.isAbsolute())
            {
                continue;
            }
            
            // Example: an output folder at /ws/p/bin-debug and the URL rsls/lib.swf give
            // /ws/p/bin-debug/rsls/lib.swf.
            IPath pathToOutputRSL = project.getOutputContainer().getLocation().append(rsl);
            IPath pathToSourceSWC = entry.getResolvedPath();
            
            if (pathToSourceSWC == null)
            {
                continue;
            }
            
            // A relative resolved SWC path is looked up in the source container.
            if (!pathToSourceSWC.isAbsolute())
            {
                pathToSourceSWC = project.getSourceContainer().getFile(pathToSourceSWC).getLocation();
            }
            
            File file = pathToSourceSWC.toFile();
            // A missing SWC is reported as a configuration error on the main application, and the
            // entry is skipped.
            if (!file.exists())
            {
                String msg = MessageFormat.format(Messages.getString("FlexIncrementalBuilder.error.couldNotFindSourceSwc"),  //$NON-NLS-1$
                        pathToSourceSWC.lastSegment());
                getProblemManager(project.getMainApplication()).logProjectConfigurationProblem(msg, ProblemSeverity.ERROR); 
                continue;
            }
            
            file = pathToOutputRSL.toFile();
            // The output is skipped when it exists and the SWC is not newer; because extraction
            // copies the SWC's time onto the output, an unchanged SWC compares equal.
            if (file.exists() && pathToSourceSWC.toFile().lastModified() <= pathToOutputRSL.toFile().lastModified())
            {
                continue;
            }
            
            if (monitor != null)
            {
                if(monitor.isCanceled()) 
                    return;
                
                // Each extraction starts a task of unknown length on the same monitor, and done()
                // is called after each entry.
                monitor.beginTask(MessageFormat.format(
                		Messages.getString("FlexIncrementalBuilder.extractingSwf"),   //$NON-NLS-1$
                		pathToOutputRSL.toFile().getName(), pathToSourceSWC.toFile().getName()), IProgressMonitor.UNKNOWN);
            }
            
            ZipInputStream zipStream;
            try
            {
                // The SWC is read as a zip archive; failing to open it is reported as an error
                // reading the SWC.
                zipStream = new ZipInputStream(new FileInputStream(pathToSourceSWC.toFile().getAbsolutePath()));
            }
            catch (FileNotFoundException e)
            {
                FlexProjectCore.log("Error reading swc file: " + pathToSourceSWC.toFile().getName(), e); //$NON-NLS-1$
                String msg = MessageFormat.format(
                		Messages.getString("FlexIncrementalBuilder.error.errorReadingSwc"),  //$NON-NLS-1$
                		pathToSourceSWC.lastSegment());
                getProblemManager(project.getMainApplication()).logProjectConfigurationProblem(msg, ProblemSeverity.ERROR);
                continue;
            }   
            ZipEntry entryFile = null;
            try
            {
                // If the first entry cannot be read, entryFile stays null, nothing is extracted
                // and the stream is closed below.
                entryFile = zipStream.getNextEntry();
            }
            catch (IOException e)
            {
                FlexProjectCore.log("Error reading swc file: " + pathToSourceSWC.toFile().getName(), e); //$NON-NLS-1$
            }
            
            // Extract library.swf
            boolean done = false;
            // Entries are skipped one by one until library.swf is found, and only that entry is
            // extracted. If no entry has that name, the loop ends when getNextEntry returns null,
            // without extracting anything or logging a problem.
            while (entryFile != null && !done)
            {
            	if(!entryFile.getName().equals("library.swf")) //$NON-NLS-1$
            	{
		            if (monitor != null)
		            {
		            	monitor.worked(1);
		                // A cancel breaks out, and the stream is still closed below.
		                if (monitor.isCanceled()) 
		                    break;
		            }
		
		            try
		            {
		                entryFile = zipStream.getNextEntry();
		            	continue;
		            }
		            catch (IOException ioe)
		            {
		                FlexProjectCore.log("Error reading swc file: " + pathToSourceSWC.toFile().getName(), ioe);                                
		                break;
		            }
            	}
            	
                try
                {
                    if(buffer == null)
                    {
                        buffer = new byte[8192];
                    }
                    // With overwriteIfExists false, createFile skips writing only when the output
                    // exists and carries exactly the entry's timestamp.
                    this.createFile(zipStream, entryFile, buffer, pathToOutputRSL.toFile(), false);
                    // Set after createFile, which stamps the entry's time, so the output ends up
                    // with the SWC's time for the up-to-date check above.
                    pathToOutputRSL.toFile().setLastModified(pathToSourceSWC.toFile().lastModified());

                    // The output is refreshed into the workspace and marked derived; a failure
                    // here is only logged, since the file is already on disk.
                    IFile outputRSLFile = project.getOutputContainer().getFile(rsl);
                    
                    if (outputRSLFile != null)
                    {
                        try
                        {
                            outputRSLFile.refreshLocal(IResource.DEPTH_INFINITE, monitor == null ? null : 
                                new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                            outputRSLFile.setDerived(true);
                        }
                        catch (CoreException e)
                        {
                            FlexProjectCore.log("Error refreshing output file: " + outputRSLFile.getName(), e);
                        }
                    }
                }
                catch (IOException ioe)
                {
                    FlexProjectCore.log("Error extracting library.swf from swc file: " + pathToSourceSWC.toFile().getName(), ioe);
                    String msg = MessageFormat.format(
                    		Messages.getString("FlexIncrementalBuilder.error.errorReadingSwc"),  //$NON-NLS-1$ 
                    		pathToSourceSWC.lastSegment());
                    getProblemManager(project.getMainApplication()).logProjectConfigurationProblem(msg, ProblemSeverity.ERROR);   
                }
                // Reached after an extraction attempt, successful or not, and ends the scan.
                done = true;
            }   
            
            try
            {
                // Closing also happens after a cancel or a read error.
                zipStream.close();
            }
            catch (IOException e)
            {
                FlexProjectCore.log("Error closing swc file: " + pathToSourceSWC.toFile().getName(), e); //$NON-NLS-1$
            }   
            
            if (monitor != null) 
            {
                monitor.done();
            }           
        }
    }
    
    private void ensureDirectoryExists(File entryFile)
    {
        // mkdirs creates every missing ancestor; a file without a parent directory changes
        // nothing.
        File parentDirectory = entryFile.getParentFile();
        if (parentDirectory != null && !parentDirectory.exists())
        {
            parentDirectory.mkdirs();
        }       
    }
    
    /**
     * Writes the current zip entry to <code>fileToCreate</code>, unless the file already
     * has the entry's timestamp and <code>overwriteIfExists</code> is false.
     */
    private void createFile(ZipInputStream zipFile, ZipEntry entryFile, byte[] buffer, File fileToCreate, boolean overwriteIfExists)
    	throws IOException
    {        
        // Writes when forced, when the file is missing, or when its time differs from the entry's;
        // an existing file stamped with exactly the entry's time is left alone unless forced.
        if (overwriteIfExists || !fileToCreate.exists() ||
            entryFile.getTime() != fileToCreate.lastModified())
        {
            OutputStream outputStream = null;
            boolean success = false;
            try
            {
                ensureDirectoryExists(fileToCreate);
                
                // Failures to open the output are logged and rethrown, so the caller reports the
                // SWC problem.
                outputStream = new FileOutputStream(fileToCreate);
            }
            catch (FileNotFoundException fnfe)
            {            
            	FlexProjectCore.log("Could not open " + fileToCreate + " for writing.", fnfe); //$NON-NLS-1$ //$NON-NLS-2$
                throw fnfe;
            }
            
            try
            {
                if (outputStream != null)
                {
                    // Reads the current entry until read returns -1 at its end; ZipInputStream
                    // confines reads to the current entry, so only that entry's bytes are written.
                    int count = zipFile.read(buffer);
                    while (count > 0)
                    {
                        outputStream.write(buffer, 0, count);
                        count = zipFile.read(buffer, 0, buffer.length);
                    }
                }   
                success = true;
            }
            catch (IOException ioe)
            {
                FlexProjectCore.log("Could not write to " + fileToCreate, ioe); //$NON-NLS-1$
                throw ioe;
            }
            finally
            {
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException ioe)
                    {
                    	// A close failure is rethrown only after a successful write, so it does
                    	// not replace an earlier write exception.
                    	if(success)
                    	{
	                        FlexProjectCore.log("Could not close " + fileToCreate, ioe); //$NON-NLS-1$
	                        throw ioe;
                    	}
                    }
                }
                // Stamps the entry's time onto the file, which the timestamp test above compares
                // on later calls.
                fileToCreate.setLastModified(entryFile.getTime());
            }
        } 
    }
            
    /**
     * Records which template files a build wrote. Keys are project-relative paths, so different
     * IFile handles for the same file share one entry.
     */
    private class GeneratedHTMLResources
    {
        Map files = new HashMap(); // map of project-relative path strings to Maps
            
        private String keyString(IFile file)
            { return file.getProjectRelativePath().toString(); }
            
        public Map get(IFile file) { return (Map)files.get(keyString(file)); }
            
        public void put(IFile file, Map map) { files.put(keyString(file), map); }    

        /**
         * Iterates the recorded paths as IFile handles in this builder's project; remove() is not
         * supported.
         */
        public Iterator files()
        {    
            return new Iterator()
                {
                    private Iterator iter = files.keySet().iterator();
                    public void remove() { throw new UnsupportedOperationException(); }
                    public boolean hasNext() { return iter.hasNext(); }
                    public Object next()
                        {
                            // keys are project-relative paths
                            String filename = (String)iter.next();
                            // Keys were built from project-relative paths, so resolving them
                            // against this project gives back the same files.
                            return getProject().getFile(new Path(filename));
                        }
                };
        }
    }
         
    /**
     * A resource visitor which inspects the resource changes (deltas) and 
     * determines if the status requires a build or not.
     */
    private class RecentlyChangedFileVisitor implements IResourceDeltaVisitor
    {
        /**
         * Set by any resource that is not a container and was not skipped, whether it was added,
         * changed or removed.
         */
        private boolean hasNonGeneratedFiles;
        /**
         * Set when BuilderManager.projectResourceChanged reports true for a file; shouldCompile
         * then forces a full build.
         */
        private boolean doFullRebuild;
        /**
         * False while this project's own delta is visited, so its derived output triggers nothing;
         * shouldCompile sets it true for referenced projects.
         */
        private boolean checkDerived;
        
        public RecentlyChangedFileVisitor()
        {
            hasNonGeneratedFiles = false;
            doFullRebuild = false;
            checkDerived = false;
        }
        
        /**
         * Classpath link folders are always descended into, even when derived. Otherwise, derived
         * resources are skipped unless checkDerived is set, other containers are descended, and
         * any remaining resource counts as a change. Example: a changed derived file in the
         * project's output folder is ignored, while a changed src/Main.mxml sets
         * hasNonGeneratedFiles.
         */
        public boolean visit(IResourceDelta delta) throws CoreException
        {
            IResource resource = delta.getResource();
        	
            // always descend into classpath link folders
            if (resource instanceof IFolder)
            {
                IClasspathLinkUpdater updater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
                
                if (updater.isClasspathLink((IFolder) resource))
                {
                    return true;
                }
            }          
            
            if (!checkDerived && resource.isDerived())
            {
                return false;
            }
                        
            if (resource instanceof IContainer)
            {
                // Returning true walks into children; the delta's root, the project itself, passes
                // this way.
                return true;
            }
            
            if ( resource instanceof IFile )
            {
                IFile file = (IFile)resource;
                if (BuilderManager.getInstance().projectResourceChanged(file))
                {
                    doFullRebuild = true;
                }
            }
            // Any leaf resource that reaches here counts as a change, and returning false ends the
            // walk at leaves.
            hasNonGeneratedFiles = true;
            return false;
        }
        
        public boolean hasNonGeneratedFiles()
        {
            return hasNonGeneratedFiles;
        }
        
        public boolean shouldDoFullRebuild()
        {
            return doFullRebuild;
        }
        
        public void setCheckDerived(boolean value)
        {
            checkDerived = value;
        }    
    }
    
    /**
     * Signals a circular project dependency.
     */
    private class CircularProjectDependency extends Exception
    {
        private static final long serialVersionUID = 1L;

        public CircularProjectDependency(String message)
        {
            super(message);
        }
    }
}
