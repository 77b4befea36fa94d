/*
 * Supplies the icons and labels for the Flex package explorer tree, covering workspace resources,
 * source packages, libraries and their contents, and outline items inside files. getImage picks a
 * base image by element type, adds link and lock overlays, and always ends by passing the result
 * through decorateProblems for problem-marker overlays. getText chooses a label source by type,
 * and getStyledText wraps that text with extra styling for closed projects. The three delegate
 * providers built in the constructor are shared by both paths and are released together in
 * dispose. getBasicLabelProvider exposes the same image and text logic as a plain ILabelProvider.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContainer;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerDefaultPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibrary;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSDKLibrary;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerCodeFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerDesignModelOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.project.ProjectLockUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;
import com.adobe.flexide.editorcore.ui.SharedImages;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FlexPackageExplorerLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider{
	
	/**
	 * Gives images and text for the tree elements of ActionScript outline content and library file
	 * outline content.
	 */
	private DefaultFlexLabelProvider fFlexLabelProvider;
	
	/**
	 * Used for container resources, so that workbench decorations appear on their icons and
	 * labels.
	 */
	protected ILabelProvider fDecoratingWorkbenchLabelProvider;	
	/**
	 * Plain workbench provider; it gives the default image for every non-null element and the text
	 * for elements that no other branch of getText handles.
	 */
	protected ILabelProvider fWorkbenchLabelProvider;
	
	public FlexPackageExplorerLabelProvider() {
		super();
		
		fFlexLabelProvider = new DefaultFlexLabelProvider();
		
		fDecoratingWorkbenchLabelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		fWorkbenchLabelProvider = new WorkbenchLabelProvider();
	}
	

	@Override
	public Image getImage(Object element) {
		Image image = null;
		
		if (element != null) {
			// Start from the workbench image; the type checks below replace it where a custom icon
			// applies, and otherwise it is kept.
			image = fWorkbenchLabelProvider.getImage(element);
			
			// Only runs when the folder and its project both have file-system locations, because
			// the prefix comparisons below need both paths.
			if (element instanceof IFolder && (((IFolder) element).getLocation() != null) 
					&& (((IResource)element).getProject() != null) && (((IResource)element).getProject().getLocation() != null)) {				
				// referred virtual source folder check
				FlexPackageExplorerContentProvider cp = new FlexPackageExplorerContentProvider();
				// The tree parent comes from a fresh content provider; explorer wrappers are
				// unwrapped to their underlying resource before its project and location are
				// compared.
				Object parentElement = cp.getParent(element);
				if (parentElement instanceof IFlexPackageExplorerResource) {
					parentElement = ((IFlexPackageExplorerResource)parentElement).getResource();
				}				
				
				// only when the parent lies inside its project can the folder get the link overlay
				IProject fileParentProject = ((IResource)parentElement).getProject();
				IPath fileParentProjectPath = fileParentProject.getLocation();
				IPath fileParentLocationPath = ((IResource)parentElement).getLocation();
				// The link overlay is added only if the parent lies under its own project's
				// location and the folder does not. Example: with the project at /ws/p and the
				// folder at /other/src, the prefix test fails, so the folder gets "link_overlay"
				// in position 3.
				if (fileParentProjectPath.isPrefixOf(fileParentLocationPath)) {				
					if (!(((IFolder) element).getProject().getLocation().isPrefixOf(((IFolder) element).getLocation()))) {
						// linked folder, overlaid with link image
						ImageOverlay overlay = new ImageOverlay("link_overlay", 3);	
						image = FlexImageDatabase.getOverlayImage(new ImageOverlay[] {overlay}, image);
					} 
					else {
						// A folder inside its project keeps the undecorated workbench image.
						image = fWorkbenchLabelProvider.getImage(element);
					}
				}
			}
			
			// Closed projects get their own icon, and the lock check below may still overlay it.
			if (element instanceof IProject && !((IProject)element).isOpen()) {
				// closed project icon
				image = FlexImageDatabase.get(FlexPackageExplorerImages.CLOSED_PROJECT_ICON);
			}
			else if (element instanceof IFile) {
				// custom file icons by extension
				IFile file = (IFile)element;
				IPath fullPath = file.getFullPath();
				String extension = fullPath.getFileExtension();
				// Files with no extension keep the workbench image. The tests ignore case, so
				// "Main.SWF" gets the SWF icon, and since the extensions are all different, at
				// most one test matches.
				if (extension != null) {
					if(extension.equalsIgnoreCase("swc")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.SWC_ICON); 
					}
					if(extension.equalsIgnoreCase("swf")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.SWF_ICON); 
					}
					if(extension.equalsIgnoreCase("swz")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.SWZ_ICON); 
					}
					if(extension.equalsIgnoreCase("bmp")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.BITMAP_ICON); 
					}
					if(extension.equalsIgnoreCase("fla")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.FLA_ICON); 
					}
					if(extension.equalsIgnoreCase("flv")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.FLV_ICON); 
					}
					if(extension.equalsIgnoreCase("html")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.HTML_ICON); 
					}
					if(extension.equalsIgnoreCase("js")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.JS_ICON); 
					}
					if(extension.equalsIgnoreCase("mov")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.MOV_ICON); 
					}
					if(extension.equalsIgnoreCase("xml")) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.XML_ICON); 
					}
					
				}
			}
			else if (element instanceof FlexPackageExplorerPackage) {
				// packages
				FlexPackageExplorerPackage fpePackage = (FlexPackageExplorerPackage)element;
				// A package holding code files gets the normal package icon. One with no code
				// files but other files gets "empty_pack_fldr_obj", and one with no children of
				// either kind gets "empty_pack_obj".
				if (fpePackage.getCodeFileChildren().length > 0) {
					image = FlexImageDatabase.get("/icons/project/obj/package_obj.gif");
				}
				else {
					if (fpePackage.getFileChildren().length == 0) {
						image = FlexImageDatabase.get("empty_pack_obj");
					}
					else {
						image = FlexImageDatabase.get("empty_pack_fldr_obj");
					}
				}
			}
			else if (element instanceof IFlexPackageExplorerLibraryPathChild) {
				// Libraries / Packages w/in libraries / Types w/in libraries
				if (element instanceof FlexPackageExplorerLibraryPackage) {
					image = FlexImageDatabase.get("/icons/project/obj/package_obj.gif");
				} else if ((element instanceof FlexPackageExplorerSDKLibrary) || (element instanceof FlexPackageExplorerLibrary)) {
					// Only a FlexPackageExplorerLibrary with a class path entry of kind 5 counts
					// as aneLibrary. SDK libraries and all other libraries get the SWC icon.
					boolean aneLibrary = false;
					if (element instanceof FlexPackageExplorerLibrary) {
						FlexPackageExplorerLibrary library = (FlexPackageExplorerLibrary)element;
						if (library.getClassPathEntry() != null) {
							int entryKind = library.getClassPathEntry().getKind();
							if (entryKind == 5) {
								aneLibrary = true;
							}
						}
					}
					
					if (aneLibrary) {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.ANE_ICON);
					}
					else {
						image = FlexImageDatabase.get(FlexPackageExplorerImages.SWC_ICON);
					}	
				}
				else if (element instanceof FlexPackageExplorerLibraryType) {
					image = FlexImageDatabase.get(FlexPackageExplorerImages.AS_ICON);
				}
				else {
					// Any other library-path child falls back to the generic library icon.
					image = FlexImageDatabase.get("/icons/project/obj/library_obj.gif");
				}
				
			}
			else if (element instanceof IFlexPackageExplorerDesignModelOutlineContent) {
				// Design-model items are drawn by a new DesignItemLabelProvider made for each
				// call.
				image = new DesignItemLabelProvider().getImage(((IFlexPackageExplorerDesignModelOutlineContent)element).getDesignItem());
			}
			else if (element instanceof IFlexPackageExplorerASOutlineContent) {
				image = fFlexLabelProvider.getImage(((IFlexPackageExplorerASOutlineContent)element).getTreeElement());
			}
			else if (element instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
				image = fFlexLabelProvider.getImage(((IFlexPackageExplorerLibraryFileOutlineContent)element).getTreeElement());
			}
			else if (element instanceof FlexPackageExplorerContainer) {
				// Project Folders / Sub Folders
				FlexPackageExplorerContainer fpeContainer = (FlexPackageExplorerContainer)element;
				// The image comes from the wrapped resource through the decorating provider. It is
				// then checked for a link overlay with the same parent-and-location rule used for
				// folders above.
				image = fDecoratingWorkbenchLabelProvider.getImage(fpeContainer.getResource());
				
				// referred virtual source folder check
				FlexPackageExplorerContentProvider cp = new FlexPackageExplorerContentProvider();
				Object parentElement = cp.getParent(element);
				if (parentElement instanceof IFlexPackageExplorerResource) {
					parentElement = ((IFlexPackageExplorerResource)parentElement).getResource();
				}	
				IResource r = fpeContainer.getResource();
				if ((((IResource)parentElement).getProject() != null) && (r.getProject() != null)
						&& (((IResource)parentElement).getProject().getLocation() != null)) {				
					IProject fileParentProject = ((IResource)parentElement).getProject();
					IPath fileParentProjectPath = fileParentProject.getLocation();
					IPath fileParentLocationPath = ((IResource)parentElement).getLocation();
					if (fileParentProjectPath.isPrefixOf(fileParentLocationPath)) {				
						if (!(r.getProject().getLocation().isPrefixOf(r.getLocation()))) {
							// linked folder, overlaid with link image
							ImageOverlay overlay = new ImageOverlay("link_overlay", 3);	
							image = FlexImageDatabase.getOverlayImage(new ImageOverlay[] {overlay}, image);
						} 
					}
				}
			}
			
			// The lock overlay is applied after every type-specific choice, so it stacks on top of
			// a link overlay or a closed-project icon.
			if (isLockedProject(element)) {
				ImageOverlay overlay = new ImageOverlay("lock", 3);	
				image = FlexImageDatabase.getOverlayImage(new ImageOverlay[] {overlay}, image);
			}
		}
		
		// Reached for null elements too; decorateProblems then finds no resource and returns the
		// image unchanged.
		return decorateProblems(image, element);
	}
	

	
	/**
	 * True only for an IProject that ProjectLockUtility reports as locked; every other element
	 * type returns false.
	 */
	private boolean isLockedProject(Object element) {
		if (element instanceof IProject) {
			if (ProjectLockUtility.isLocked((IProject)element)) {
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Works out which resource's markers should decorate the element and overlays the problem
	 * state on the given image. When no resource applies, the image is returned unchanged.
	 */
	public Image decorateProblems(Image image, Object element) {
		IResource resource = null;
		// Inaccessible resources, such as closed projects, get no problem decoration.
		if ((element instanceof IResource) && ((IResource)element).isAccessible()) {
			resource = (IResource) element;
		} else if ((element instanceof FlexPackageExplorerPackage) || ((element instanceof FlexPackageExplorerSourceRoot))) {
			// Packages and source roots are decorated through the resource they adapt to.
			resource = ((IFlexPackageExplorerResource)element).getAdapter(IResource.class);
			
			// default package: only decorate when one of its members carries problem markers
			try {
				if (element instanceof FlexPackageExplorerDefaultPackage) {
					boolean markersFound = false;
					
					IContainer c = (IContainer)((FlexPackageExplorerDefaultPackage)element).getResource();
					IResource[] members = c.members();
					if (members != null) {
						// The loop stops at the first member with any problem marker anywhere
						// beneath it. If no member has one, resource is cleared so the default
						// package stays undecorated.
						for (int i = 0; (i < members.length) && (markersFound == false); i++) {
							IMarker[] foundMarkers = members[i].findMarkers(IMarker.PROBLEM, true, IFile.DEPTH_INFINITE); // deep traversal
							if ((foundMarkers != null) && (foundMarkers.length > 0)) {
								markersFound = true;
							}												
						}							
					}
					
					if (markersFound == false) {
						resource = null;
					}					
				}
			} catch (CoreException ce) {
				// If reading members or markers fails, the trace is printed and resource keeps the
				// adapted value, so decoration still goes ahead.
				ce.printStackTrace();
			}

		} else if (element instanceof IFlexPackageExplorerCodeFileOutlineContent) {
			resource = ((IFlexPackageExplorerCodeFileOutlineContent)element).getFile();
		}
		
		// Elements that are IFlexPackageExplorerFileOutlineContent are never decorated, even when
		// a resource was found for them.
		if ((resource != null) && !(element instanceof IFlexPackageExplorerFileOutlineContent)) {
			int markerTraversalDepth = IFile.DEPTH_INFINITE;
			
			boolean isPackageLayout = FlexPackageExplorerPresentationStyle.getInstance().isFlat();
			// In the flat layout, every resource except a project is checked only one level deep.
			// Projects always keep the infinite depth.
			if ((isPackageLayout) && !(resource instanceof IProject)) {
				// in the flat package layout, children other than projects
				// are only checked one level deep for markers
				markerTraversalDepth = IFile.DEPTH_ONE;
			}

			return SharedImages.getProblemDecoratedImage(image, resource, markerTraversalDepth);
		} else {
			return image;
		}					
	}

	/**
	 * Returns "" for null. Branch order decides the label when an element matches more than one
	 * type; for example, a package is labelled by getLabel even if it is also a container.
	 */
	public String getText(Object element) {
		String text = "";
		if (element instanceof FlexPackageExplorerPackage) {
			FlexPackageExplorerPackage fpeSourcePackage = (FlexPackageExplorerPackage)element;
			text = fpeSourcePackage.getLabel();
		}
		else if (element instanceof IFlexPackageExplorerLibraryPathChild) {
			IFlexPackageExplorerLibraryPathChild child = (IFlexPackageExplorerLibraryPathChild)element;
			text = child.getLabel();
		}
		else if (element instanceof IFlexPackageExplorerDesignModelOutlineContent) {
			text = new DesignItemLabelProvider().getText(((IFlexPackageExplorerDesignModelOutlineContent)element).getDesignItem());
		}
		else if (element instanceof IFlexPackageExplorerASOutlineContent) {
			text = fFlexLabelProvider.getText(((IFlexPackageExplorerASOutlineContent)element).getTreeElement());
		}
		else if (element instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
			text = fFlexLabelProvider.getText(((IFlexPackageExplorerLibraryFileOutlineContent)element).getTreeElement());
		}
		else if (element instanceof IFlexPackageExplorerContainer) {
			IFlexPackageExplorerContainer fpeContainer = (IFlexPackageExplorerContainer)element;
			// Containers are labelled through the decorating provider, so the label matches the
			// decorated icon.
			text = fDecoratingWorkbenchLabelProvider.getText(fpeContainer.getResource());
		}
		else if (element != null) {
			text = fWorkbenchLabelProvider.getText(element);
		}
		return text;
	}
	

	/**
	 * Builds on getText, so the styled label always has the same characters as the plain one.
	 */
	public StyledString getStyledText(Object element) {
		String text = getText(element);
		StyledString styledText = new StyledString(text);
		
		if (element instanceof IProject) {
			IProject project = (IProject)element;
			if (!project.isOpen()) {
				StyledString.Styler styler = FlexPackageExplorerStylerFactory.getStyler();
				// Styles the whole label of a closed project, from index 0 to its length.
				styledText.setStyle(0, text.length(), styler);
			}
		}

		if (element instanceof IFlexPackageExplorerResource) {
			if (!(element instanceof IFlexPackageExplorerASOutlineContent)) {
				element = ((IFlexPackageExplorerResource)element).getResource();
			}
		}
		
		return styledText;
	}
	

	/**
	 * Listeners are not stored, so callers are never told when labels change.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}
	

	@Override
	public void dispose() {
		// Releases all three delegate providers; none of them is usable afterwards.
		fFlexLabelProvider.dispose();
		
		fDecoratingWorkbenchLabelProvider.dispose();
		fWorkbenchLabelProvider.dispose();		
	}
	

	/**
	 * Always false, so a property change on an element never counts as affecting its label.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
	
	
	/**
	 * Each call returns a new adapter that reads this provider's current logic, so image and text
	 * always match the styled view. Its dispose disposes this whole provider, not just the
	 * adapter.
	 */
	public ILabelProvider getBasicLabelProvider() {
		return new ILabelProvider() {
			@Override
			public Image getImage(Object element) {
				return FlexPackageExplorerLabelProvider.this.getImage(element);
			}
			
			@Override
			public String getText(Object element) {
				return FlexPackageExplorerLabelProvider.this.getText(element);
			}
			
			@Override
			public void addListener(ILabelProviderListener listener) {
			}
			
			@Override
			public void dispose() {
				FlexPackageExplorerLabelProvider.this.dispose();
			}
			
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
		};
	}
}
