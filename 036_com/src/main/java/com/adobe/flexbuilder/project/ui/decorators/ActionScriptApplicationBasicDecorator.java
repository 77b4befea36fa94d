/*
 * Adds overlay icons to the images of workbench resources in ActionScript or Flex projects.
 * decorateImage turns the element into a file or a folder, looks up the owning project, and picks
 * an overlay. For a file, the choice depends on whether it is the project's main application,
 * another application or a module; for a folder, on whether it is a source container.
 * getProjectDecoratedImage runs the same membership checks but returns a whole replacement icon
 * instead of an overlay. Text is returned unchanged, and listener registration is ignored here.
 */
package com.adobe.flexbuilder.project.ui.decorators;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * A label decorator for ActionScript projects
 * 
 */
public class ActionScriptApplicationBasicDecorator implements
		ILabelDecorator {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
	 */
	public Image decorateImage(Image in, Object element) {
		// Files are tried first; the folder branch runs only when the element is neither an IFile
		// nor adapts to one, and getFolder accepts only real IFolder instances.
		IFile file = getFile(element);
		if (file == null) {
			IFolder folder = getFolder(element);
			// getActionScriptProject returns null for a null folder, so non-folder elements leave
			// through the next return before the folder null check is reached.
			IActionScriptProject asProject = getActionScriptProject(folder);
			if (asProject == null) {
				return in;
			} else if (folder != null && asProject.isSourceContainer(folder)) {
				return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { new ImageOverlay(
						"/icons/project/ovr/classpath_folder.gif", IDecoration.TOP_LEFT) }, in); //$NON-NLS-1$
			} else {
				return in;				
			}
		}
			
		IActionScriptProject project = getActionScriptProject(file);
		if (project == null) {
			return in;
		}
				
		// The main application is tested before the general application list, so the main file
		// gets the whiteout overlay with the main marker stacked on it, both at TOP_LEFT. Other
		// application files get only the whiteout overlay. The extension test here is only MXML or
		// not, so any other main or application file gets the ActionScript overlay.
		if (isMainApplication(file, project)) {
			String imgName = isMXML(file) ? "/icons/project/ovr/fb_mxml_app_overlay_whiteout.png" : "/icons/project/ovr/fb_as_app_overlay_whiteout.png"; //$NON-NLS-1$//$NON-NLS-2$
			return FlexImageDatabase.getOverlayImage(new ImageOverlay[] {
					new ImageOverlay(imgName, IDecoration.TOP_LEFT),
					new ImageOverlay(
							"/icons/project/ovr/fb_app_main_overlay.png",
							IDecoration.TOP_LEFT)}, in);

		} else if (isApplication(file, project)) {
			String imgName = isMXML(file) ? "/icons/project/ovr/fb_mxml_app_overlay_whiteout.png" : "/icons/project/ovr/fb_as_app_overlay_whiteout.png"; //$NON-NLS-1$//$NON-NLS-2$
			return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { new ImageOverlay(
					imgName, IDecoration.TOP_LEFT) }, in);
		}
		
		// Reached only for files that are not applications; a module whose extension is neither
		// mxml nor as falls through with no overlay.
		if (isModule(file, project)) {
			if (isMXML(file)) {
				String imgName = "/icons/project/ovr/fb_mxml_module_overlay_whiteout.png"; //$NON-NLS-1$
				return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { new ImageOverlay(
						imgName, IDecoration.TOP_LEFT) }, in);
			} else if (isAS(file)) {
				String imgName = "/icons/project/ovr/fb_as_module_overlay_whiteout.png"; //$NON-NLS-1$
				return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { new ImageOverlay(
						imgName, IDecoration.TOP_LEFT) }, in);
			}
		}		
		
		return in;
	}
	
	/**
	 * Linear scan with equals over the project's application files; an empty array yields false.
	 */
	protected boolean isApplication(IFile file, IActionScriptProject project) {
		IFile[] apps = project.getApplicationFiles();
		for (int i=0;i<apps.length;i++) {
			IFile app = apps[i];
			if (app.equals(file)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * file is non-null on every call path shown, so a null main application just compares unequal.
	 */
	protected boolean isMainApplication(IFile file, IActionScriptProject project) {
		IFile mainFile = project.getMainApplication();
		return file.equals(mainFile);
	}
	
	/**
	 * The comparison ignores case, so "App.MXML" matches; a file with no extension gives null,
	 * which equalsIgnoreCase treats as no match.
	 */
	protected boolean isMXML(IFile file) {
		return "mxml".equalsIgnoreCase(file.getFileExtension()); //$NON-NLS-1$
	}
	
	protected boolean isAS(IFile file) {
		return "as".equalsIgnoreCase(file.getFileExtension()); //$NON-NLS-1$
	}	
	
	protected boolean isModule(IFile file, IActionScriptProject project) {
		IFile[] modules = project.getModuleFiles();
		for (int i=0;i<modules.length;i++) {
			IFile module = modules[i];
			if (module.equals(file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Goes through the resource's enclosing project, so all resources of one project resolve to
	 * the same ActionScript or Flex project; null input yields null.
	 */
	protected IActionScriptProject getActionScriptProject(IResource file) {
		if (file == null) {
			return null;
		}
		return FlexProjectManager.getActionScriptOrFlexProject(file
				.getProject());
	}

	/**
	 * @param object
	 * @return - the IFile represented by the adapter
	 */
	protected IFile getFile(Object object) {
		// A direct IFile wins; other adaptable elements, such as tree nodes, are asked for an
		// IFile adapter, which may give null and send decorateImage down the folder path.
		if (object instanceof IFile) {
			return (IFile) object;
		} else if (object instanceof IAdaptable) {
			return ((IAdaptable) object).getAdapter(IFile.class);
		}

		return null;
	}

	protected IFolder getFolder(Object object) {
		if (object instanceof IFolder) {
			return (IFolder) object;
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	public String decorateText(String text, Object data) {
		return text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning true for every property makes viewers redo the decoration whenever any
		// property of an element changes.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		// do nothing
	}

	public void dispose() {
		
	}

	/**
	 * Replaces the icon instead of overlaying it. Categories are checked in order: main
	 * application, then application, then module. A match whose extension is neither mxml nor as
	 * falls on to the next check rather than returning.
	 */
	public Image getProjectDecoratedImage(IFile file, Image existing) {
		if (file != null) {
			IActionScriptProject project = getActionScriptProject(file);
			if (project != null) {
				if (isMainApplication(file, project)) {
					if (isMXML(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_MainRunnableMxml_Sm_N.png"); //$NON-NLS-1$
					} else if (isAS(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_MainRunnableAs_Sm_N.png");
					}
				}
				if (isApplication(file, project)) {
					if (isMXML(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_RunnableMxml_Sm_N.png"); //$NON-NLS-1$
					} else if (isAS(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_RunnableAs_Sm_N.png");
					}
				}
				
				if (isModule(file, project)) {
					if (isMXML(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_ModuleMxml_Sm_N.png"); //$NON-NLS-1$
					} else if (isAS(file)) {
						return FlexImageDatabase.get("/icons/project/obj/P_ModuleAs_Sm_N.png");
					}
				}				
			}
		}
		// Reached for a null file, a file outside any ActionScript or Flex project, or a file with
		// no matching category and extension.
		return existing;
	}
}
