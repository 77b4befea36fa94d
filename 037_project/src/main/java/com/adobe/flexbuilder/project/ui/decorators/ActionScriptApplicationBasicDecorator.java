/*
 * Decorates workbench icons for resources in ActionScript and Flex projects. For a folder that is
 * a source container, decorateImage adds a classpath overlay. For a file, it tests main
 * application, application, worker and module in that order and composes the matching overlays
 * with FlexImageDatabase.getOverlayImage; the first match wins. getProjectDecoratedImage instead
 * returns a complete replacement icon and tests main application, application, module, then
 * worker. Text is returned unchanged, and the listener and dispose methods do nothing.
 */
package com.adobe.flexbuilder.project.ui.decorators;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ActionScriptApplicationBasicDecorator implements ILabelDecorator
{
    public Image decorateImage(Image image, Object element)
    {
        Image decoratedImage = null;
        // A file is tried first. Only an element that neither is nor adapts to a file is treated
        // as a folder.
        IFile file = getFile(element);

        if (file == null)
        {
            IFolder folder = getFolder(element);
            // getFolder accepts only a direct IFolder and getActionScriptProject returns null for
            // null, so any other element gets its image back unchanged here.
            IActionScriptProject project = getActionScriptProject(folder);
            if (project == null)
                return image;

            // source folders get the classpath overlay
            if (folder != null && project.isSourceContainer(folder))
            {
                ImageOverlay[] overlays = new ImageOverlay[1];
                overlays[0] = new ImageOverlay(
                    "/icons/project/ovr/classpath_folder.gif",
                    0);
                decoratedImage = FlexImageDatabase.getOverlayImage(overlays,
                    image);
            }
            else
            {
                return image;
            }
        }
        else
        {
            IActionScriptProject project = getActionScriptProject(file);
            if (project == null)
                return image;

            // The main application is tested before the general application list. It gets two
            // layers, whiteout then the main marker, while other applications get only the
            // whiteout. The MXML whiteout is used for .mxml files, and the AS variant for every
            // other extension.
            if (isMainApplication(file, project))
            {
                String whiteOutImage = isMXML(file) ? "/icons/project/ovr/fb_mxml_app_overlay_whiteout.png"
                    : "/icons/project/ovr/fb_as_app_overlay_whiteout.png";
                ImageOverlay[] overlays = new ImageOverlay[2];
                overlays[0] = new ImageOverlay(whiteOutImage,
                    0);
                overlays[1] = new ImageOverlay(
                    "/icons/project/ovr/fb_app_main_overlay.png",
                    0);

                decoratedImage = FlexImageDatabase.getOverlayImage(overlays,
                    image);
            }
            else if (isApplication(file, project))
            {
                String whiteOutImage = isMXML(file) ? "/icons/project/ovr/fb_mxml_app_overlay_whiteout.png"
                    : "/icons/project/ovr/fb_as_app_overlay_whiteout.png";
                ImageOverlay[] overlays = new ImageOverlay[1];
                overlays[0] = new ImageOverlay(whiteOutImage,
                    0);
                decoratedImage = FlexImageDatabase.getOverlayImage(overlays,
                    image);
            }
            else if (isWorker(file, project))
            {
                String icon = "/icons/project/ovr/AS_Worker_overlay.png";
                ImageOverlay[] overlays = new ImageOverlay[1];
                overlays[0] = new ImageOverlay(icon, 0);
                decoratedImage = FlexImageDatabase.getOverlayImage(overlays,
                    image);
            }
            else if (isModule(file, project))
            {
                // Module overlays depend on the extension. A module that is neither .mxml nor .as
                // keeps its original image.
                if (isMXML(file))
                {
                    ImageOverlay[] overlays = new ImageOverlay[1];
                    overlays[0] = new ImageOverlay(
                        "/icons/project/ovr/fb_mxml_module_overlay_whiteout.png",
                        0);
                    decoratedImage = FlexImageDatabase.getOverlayImage(
                        overlays, image);

                }
                else if (isAS(file))
                {
                    ImageOverlay[] overlays = new ImageOverlay[1];
                    overlays[0] = new ImageOverlay(
                        "/icons/project/ovr/fb_as_module_overlay_whiteout.png",
                        0);
                    decoratedImage = FlexImageDatabase.getOverlayImage(
                        overlays, image);
                }
                else
                    decoratedImage = image;
            }
            else
            {
                decoratedImage = image;
            }
        }
        return decoratedImage;
    }

    protected boolean isWorker(IFile file, IActionScriptProject project)
    {
        return project.isWorker(file);
    }

    protected boolean isApplication(IFile file, IActionScriptProject project)
    {
        // Linear scan using equals. The project must return a non-null array.
        IFile[] applications = project.getApplicationFiles();
        for (int i = 0; i < applications.length; i++)
        {
            IFile temp = applications[i];
            if (temp.equals(file))
            {
                return true;
            }

        }

        return false;
    }

    protected boolean isMainApplication(IFile file, IActionScriptProject project)
    {
        // If the project has no main application, getMainApplication's result is compared as is,
        // and equals(null) is false.
        IFile mainApp = project.getMainApplication();

        return file.equals(mainApp);
    }

    protected boolean isMXML(IFile file)
    {
        // Case-insensitive, so "Main.MXML" counts. A file without an extension has a null
        // extension, which equalsIgnoreCase treats as no match.
        return "mxml".equalsIgnoreCase(file.getFileExtension());
    }

    protected boolean isAS(IFile file)
    {
        return "as".equalsIgnoreCase(file.getFileExtension());
    }

    protected boolean isModule(IFile file, IActionScriptProject project)
    {
        IFile[] modules = project.getModuleFiles();
        for (int i = 0; i < modules.length; i++)
        {
            IFile temp = modules[i];
            if (temp.equals(file))
            {
                return true;
            }

        }

        return false;
    }

    protected IActionScriptProject getActionScriptProject(IResource res)
    {
        if (res == null)
            return null;
        else
        {
            // For the workspace root, getProject returns null, and that null is passed straight to
            // FlexProjectManager.
            IProject nullableProject = res.getProject();
            return FlexProjectManager
                .getActionScriptOrFlexProject(nullableProject);
        }
    }

    protected IFile getFile(Object o)
    {
        if (o instanceof IFile)
        {
            return (IFile)o;
        }
        else
        {
            if (o instanceof IAdaptable)
            {
                // Same lookup as SetAsWorkerAction.getFileFor: a direct file, or the IFile adapter
                // of an adaptable element.
                return (IFile)((IAdaptable)o).getAdapter(IFile.class);
            }
        }
        return null;
    }

    protected IFolder getFolder(Object o)
    {
        if (o instanceof IFolder)
            return (IFolder)o;
        else
            return null;
    }

    public String decorateText(String text, Object element)
    {
        return text;
    }

    public boolean isLabelProperty(Object element, String property)
    {
        // Returning true tells viewers that any property change may alter the label, so they
        // always refresh it.
        return true;
    }

    public void addListener(ILabelProviderListener listener)
    {
    }

    public void dispose()
    {
    }

    public void removeListener(ILabelProviderListener listener)
    {
    }

    /**
     * Unlike decorateImage, modules are tested before workers here. A main application or
     * application whose extension is neither .mxml nor .as falls through to the later tests. For
     * example, a main application "Main.as" gets the main runnable AS icon, and a file matching
     * nothing gets the passed image back.
     */
    public Image getProjectDecoratedImage(IFile file, Image image)
    {
        if (file != null)
        {
            IActionScriptProject project = getActionScriptProject(file);
            if (project != null)
            {
                if (isMainApplication(file, project))
                {
                    if (isMXML(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_MainRunnableMxml_Sm_N.png");
                    }
                    else if (isAS(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_MainRunnableAs_Sm_N.png");
                    }
                }
                if (isApplication(file, project))
                {
                    if (isMXML(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_RunnableMxml_Sm_N.png");
                    }
                    else if (isAS(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_RunnableAs_Sm_N.png");
                    }
                }

                if (isModule(file, project))
                {
                    if (isMXML(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_ModuleMxml_Sm_N.png");
                    }
                    else if (isAS(file))
                    {
                        return FlexImageDatabase
                            .get("/icons/project/obj/P_ModuleAs_Sm_N.png");
                    }
                }
                // The worker icon is the same for every file extension.
                if (isWorker(file, project))
                {
                    return FlexImageDatabase
                        .get("/icons/project/obj/AS_Worker_Complete.png");
                }

            }
        }
     
        return image;
        
        
    }
}
