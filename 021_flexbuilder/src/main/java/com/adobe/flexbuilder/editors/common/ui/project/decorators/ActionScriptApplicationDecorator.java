/*
 * Decorates workbench labels for files and folders in ActionScript or Flex projects. ActionScript
 * and MXML files that are the project's main application or one of its applications get their own
 * icon; other application files get run overlays; classpath-link folders get a folder overlay. The
 * constructor registers a project listener with FlexProjectCore. When a project description
 * changes, a UI job gathers the candidate resources and sends a LabelProviderChangedEvent to each
 * registered viewer listener so those labels are redrawn. dispose drops the listener set and
 * unregisters the project listener.
 */
package com.adobe.flexbuilder.editors.common.ui.project.decorators;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.UIJob;

public class ActionScriptApplicationDecorator implements ILabelDecorator {	
    /**
     * Creates a new ActionScriptApplicationDecorator.
     */
    public ActionScriptApplicationDecorator() {
        // The listener is registered as soon as the decorator exists, so it stays registered with
        // FlexProjectCore until dispose is called.
        registerProjectListener();
    }
    
    private void registerProjectListener() {
        // The anonymous listener is kept in a field so unregisterProjectListener can remove
        // exactly this instance.
        projectListener = new IActionScriptProjectListener() {
            public void projectDescriptionChanged(IActionScriptProject project) {
                fireProjectChanged(project);
            }
        };
        FlexProjectCore.getDefault().addProjectListener(projectListener);
    }
    
    protected void fireProjectChanged(IActionScriptProject project) {
        // A UIJob runs the notification on the UI thread, whatever thread reported the project
        // change, because viewer listeners redraw widgets.
        UIJob job = new UIJob(FlexProjectUI.getString("ActionScriptApplicationDecorator.updatingLabelDecorations")) { //$NON-NLS-1$
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // The affected elements are computed when the job runs, not when it is scheduled,
                // and passed in the event so viewers refresh only those elements.
                LabelProviderChangedEvent event = new LabelProviderChangedEvent(ActionScriptApplicationDecorator.this, getAllPossibleApplicationsOrClasspaths(project.getProject()));
                for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                    ILabelProviderListener listener = (ILabelProviderListener)i.next();
                    listener.labelProviderChanged(event);
                }
                return Status.OK_STATUS;
            }
        };
        
        job.schedule();     
    }
    
    /**
     * Collects every non-derived .as or .mxml file and every classpath-link folder in the project,
     * since these are the elements whose decoration can change. A null project gives an empty
     * array. If the visit fails, the error is logged and whatever was gathered so far is returned.
     */
    protected Object[] getAllPossibleApplicationsOrClasspaths(final IProject project) {
        if (project == null) {
            return new Object[0];
        }
        
        final Set appsOrClasspaths = new HashSet();
        try {
            project.accept(new IResourceVisitor() {
                public boolean visit(IResource resource) throws CoreException {
                    // Returning false for a derived resource also keeps the visitor out of its
                    // subtree.
                    if (resource.isDerived()) {
                        return false;
                    } else if (resource instanceof IFolder) {
                        IFolder folder = (IFolder)resource;
                        IClasspathLinkUpdater updater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
                        if (updater.isClasspathLink(folder)) {
                            appsOrClasspaths.add(resource);
                        }
                        return true; // we're interested in folders
                    } else if (resource instanceof IContainer) { // project or root
                        return true;
                    } else { // assume file
                        String name = resource.getName();
                        if (name.endsWith(".as") || name.endsWith(".mxml")) { //$NON-NLS-1$ //$NON-NLS-2$
                            appsOrClasspaths.add(resource);
                        }
                        
                        // A file has no children, so false only ends this branch of the visit.
                        return false;
                    }
                }
            });
        } catch (CoreException ce) {
            CommonPlugin.log("Encountered errors while determining the possible list of applications", ce); //$NON-NLS-1$
        }
        
        // The HashSet drops duplicates, so the array order is unspecified.
        return appsOrClasspaths.toArray();
    }
    
    /**
     *  @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
     *       java.lang.Object)
     */
    public Image decorateImage(Image image, Object element) {
        // Checks run in a fixed order: a non-file element can only get the classpath-folder
        // overlay, a file outside an ActionScript project is left alone, a known content type
        // picks a full icon, and otherwise run overlays are added.
        IFile file = getFile(element);
        if (file == null) { // not a file
            // Only elements that are IFolder instances themselves are checked; adaptable elements
            // are not adapted to folders.
            IFolder folder = getFolder(element);
            if (folder != null && isClasspathFolder(folder)) {
                return FlexImageDatabase.getOverlayImage(
                        new String[] { "/icons/project/ovr/classpath_folder.gif" }, //$NON-NLS-1$
                        image);
            }
            return image;
        }
        
        IActionScriptProject project = getActionScriptProject(file);
        if (project == null) {
            return image; // decorator applied to file not associated with project
        }
        
        // type stays null when the file has no content description or the lookup throws; such
        // files skip to the overlay checks below.
        IContentType type = null;
        try {
            IContentDescription description = file.getContentDescription();
            if (description != null) {
                type = description.getContentType();
            }
        } catch (CoreException ce) {
            CommonPlugin.log(new StringBuffer("Couldn't get content type for file ").append(file.getName()).toString(), ce); //$NON-NLS-1$
        }
        
        if (type != null) {
            if (type.getId().equals("com.adobe.flexbuilder.project.content-type-actionscript")) { //$NON-NLS-1$
                // The main application is tested before the application list, so it gets the main
                // icon even if it is also listed as an application.
                if (isMainApplication(file, project)) {
                    return FlexImageDatabase.get("/icons/project/obj/C_ActionScriptMainApp_md.png"); //$NON-NLS-1$
                } else if (isApplication(file, project)) {
                    return FlexImageDatabase.get("/icons/project/obj/C_ActionScriptApp_md.png"); //$NON-NLS-1$
                }
            } else if (type.getId().equals("com.adobe.flexbuilder.project.content-type-mxml")) { //$NON-NLS-1$
               if (isMainApplication(file, project)) {
                    return FlexImageDatabase.get("/icons/project/obj/C_MXMLMainApp_md.png"); //$NON-NLS-1$
                } else if (isApplication(file, project)) {
                    return FlexImageDatabase.get("/icons/project/obj/C_MXMLApp_md.png"); //$NON-NLS-1$
                }
            }
        }
        
        // Reached when the content type is unknown or is neither ActionScript nor MXML, or when an
        // ActionScript or MXML file is not an application. For example, a main application with a
        // null content type gets both the run and the default overlays, while a plain application
        // gets only the run overlay.
        if (isMainApplication(file, project)) {
            return FlexImageDatabase.getOverlayImage(
                    new String[] { "/icons/project/ovr/C_ApplicationRun_7x8.gif", "/icons/project/ovr/C_ApplicationDefault_7x8.gif" }, //$NON-NLS-1$ //$NON-NLS-2$
                    image);
        } else if (isApplication(file, project)) {
            return FlexImageDatabase.getOverlayImage(
                    new String[] { "/icons/project/ovr/C_ApplicationRun_7x8.gif" }, //$NON-NLS-1$
                    image);
        }
        
        return image;
    }
    
    /**
     * A missing link updater counts as "not a classpath link" instead of failing.
     */
    private boolean isClasspathFolder(IFolder folder) {
        IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
        if (linkUpdater != null && linkUpdater.isClasspathLink(folder)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Linear scan comparing by equals against the project's current application list, which is
     * fetched on every call.
     */
    private boolean isApplication(IFile file, IActionScriptProject project) {
        IFile[] applicationFiles = project.getApplicationFiles();
        for (int i = 0; i < applicationFiles.length; ++i) {
            IFile application = applicationFiles[i];
            if (application.equals(file)) {
                return true;
            }
        }
        
        return false;
    }
    /**
     * file is non-null here, so a project without a main application yields false.
     */
    private boolean isMainApplication(IFile file, IActionScriptProject project) {
        IFile mainAppFile = project.getMainApplication();
        return file.equals(mainAppFile);
    }
    
    /**
     * Looks up the ActionScript or Flex project that owns the file; decorateImage treats a null
     * result as "not decorated".
     */
    protected IActionScriptProject getActionScriptProject(IFile file) {
        if (file == null) {
            return null;
        }
        
        return FlexProjectManager.getActionScriptOrFlexProject(file.getProject());
    }
    
    /**
     * Returns the element itself when it is an IFile, or else asks an adaptable element for an
     * IFile adapter. The result is null for other objects or when no adapter exists. The IFile
     * Class object is looked up once and cached in the static fileClass; a failed lookup surfaces
     * as NoClassDefFoundError.
     */
    protected IFile getFile(Object element) {
        if (element instanceof IFile) {
            return (IFile)element;
        } else if (element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)element;
            Class adapterClass = fileClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                fileClass = adapterClass;
            }
            return (IFile)adaptable.getAdapter(adapterClass);
        }
        
        return null;
    }
    
    protected IFolder getFolder(Object element) {
        if (element instanceof IFolder) {
            return (IFolder) element;
        }
        
        return null;
    }
    
    /**
     *  @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String,
     *       java.lang.Object)
     */
    public String decorateText(String text, Object e) {
        // Only images are decorated; label text is returned unchanged.
        return text;
    }

    /**
     *  @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
        listeners.add(listener);
    }
    
    /**
     * A HashSet, so a listener added twice is notified once and removed by a single removeListener
     * call.
     */
    private Set listeners = new HashSet();

    /**
     *  @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
        // The listener set is cleared before the project listener is removed.
        listeners = null;
        unregisterProjectListener();
    }
    
    private void unregisterProjectListener() {
        FlexProjectCore.getDefault().removeProjectListener(projectListener);
    }
    
    private IActionScriptProjectListener projectListener;

    /**
     *  @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
     *       java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning true makes viewers refresh this decoration for any property change on any
        // element.
        return true;
    }

    /**
     *  @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Cache for the IFile Class object, shared by all instances and filled on first use by
     * getFile.
     */
    static Class fileClass;
}
