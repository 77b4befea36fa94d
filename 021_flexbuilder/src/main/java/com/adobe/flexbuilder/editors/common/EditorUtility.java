package com.adobe.flexbuilder.editors.common;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Common editor utilities
 */
public class EditorUtility{
	
	// -----------------------------------------------------------
	// Methods for getting the active resources, eclipse types. 
	// -----------------------------------------------------------

	/**
	 * Gets the active eclipse project
	 */
	public static IProject getActiveProject(){
		// Returns null when there is no active workbench page.
		IProject prj = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			prj = getActiveProject(page);
		}
		return prj;
	}
	
	/**
	 * Gets the active project, either from the active editor or, if there is
	 * no active editor, from the current selection.
	 */
	public static IProject getActiveProject(IWorkbenchPage page){
		
		// A Flex editor or any other open editor decides the result on its own; the selection is
		// consulted only when no editor is active at all.
		IProject project = null;
		IEditorPart active_editor = page.getActiveEditor();
		// For Flex editors the project comes from the file of the currently active document. A
		// document with no IFile yields null, with no fallback to the selection.
		if(active_editor instanceof IFlexEditor){
			IDocument doc = ((IFlexEditor)active_editor).getCurrentActiveDocument();
			if(doc instanceof IFlexDocument){
				IFile file = ((IFlexDocument)doc).getIFile();
				if (file != null){
				    project = file.getProject();
				}
			}
		} else if(active_editor != null){ 
			IEditorInput input = active_editor.getEditorInput();
			if (input instanceof FileEditorInput){
				IFile file = ((FileEditorInput)input).getFile();
				if( file != null){
					project = file.getProject();
				}
			}
		}else{// We didn't find a project from the active editor. Try the package explorer
			  // Find the "active project" differently if we're coming from a view selection.

			ISelectionService iss = CommonPlugin.getDefault().getWorkbench().
			       getActiveWorkbenchWindow().getSelectionService();
			// Only the first element of a structured selection is used, either as an IResource
			// directly or through its IResource adapter.
			if (iss != null){
			    ISelection is = iss.getSelection();
			    if (is instanceof IStructuredSelection){
			        IStructuredSelection iStructuredSelection = (IStructuredSelection)is;
			        Object firstElement = iStructuredSelection.getFirstElement();
			        if (firstElement instanceof IResource){
			            IResource iResource = (IResource)firstElement;
			            project = iResource.getProject();
			            
			        }else if (firstElement instanceof IAdaptable){
			        	IAdaptable ia = (IAdaptable)firstElement;
			        	// The IResource class is resolved by name once and cached in
			        	// resourceClass. lookupClass throws NoClassDefFoundError if the name can't
			        	// be found.
			        	Object e = ia.getAdapter(resourceClass != null ? resourceClass : (resourceClass = lookupClass("org.eclipse.core.resources.IResource"))); //$NON-NLS-1$
			        	if (e instanceof IResource)
			        	    project = ((IResource)e).getProject();
			        	
			        }
			    }
			}
        }
		return project;
	}
	
	/**
	 * Gets the active workbench page
	 * @return an IWorkbenchPage object, or null
	 */
	public static IWorkbenchPage getActivePage(){
		// Null when there is no workbench or no active window, so callers must handle a null page.
		IWorkbenchPage page = null;
		IWorkbench workbench = CommonPlugin.getDefault().getWorkbench();
		if (workbench != null){
			IWorkbenchWindow iww = workbench.getActiveWorkbenchWindow();
			if (iww != null){
				page = iww.getActivePage();
			}
		}
		return page;
	}
	
	// ---------------------------------
	// Getting and Annotating Projects
	// ---------------------------------

	/**
	 * Gets the active CodeModel project.  
	 * If the current active CodeModel project is not available and
	 * useLastIfCurrentNotAvailable is set, it returns the last CodeModel project.
	 * @return the active CodeModel project
	 */
	public static com.adobe.flexbuilder.codemodel.project.IProject getActiveCodeModelProject(boolean useLastIfCurrentNotAvailable){
		com.adobe.flexbuilder.codemodel.project.IProject prj = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			prj = getActiveCodeModelProject(page, useLastIfCurrentNotAvailable);
		}
		return prj;
	}
	
	/**
	 * Gets the active CodeModel project. 
	 */
	public static com.adobe.flexbuilder.codemodel.project.IProject getActiveCodeModelProject(IWorkbenchPage page, boolean useLastIfCurrentNotAvailable){
		// The CodeModel project is looked up by the active editor's file path. If there is no
		// path, the result is null even when useLastIfCurrentNotAvailable is set.
		com.adobe.flexbuilder.codemodel.project.IProject prj = null;
		IPath fullPath = getActiveFilePath(page);
		prj = getProjectForPath(fullPath, useLastIfCurrentNotAvailable);
		return prj;
	}

	/**
	 * Gets the active project managed project.
	 * @return a IActionScriptProject object, or null
	 */
	public static IActionScriptProject getActiveActionScriptOrFlexProject(){
		IActionScriptProject iasp = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			iasp = getActiveActionScriptOrFlexProject(page);
		}
		return iasp;
	}
	
	/**
	 * Gets the active project managed project.
	 */
	public static IActionScriptProject getActiveActionScriptOrFlexProject(IWorkbenchPage page){
		IActionScriptProject iasp = null;
		IFlexDocument doc = getActiveDocument(page);
		if (doc != null){
			IFile iFile = doc.getIFile();
			if (iFile != null){
				iasp = FlexProjectManager.getActionScriptOrFlexProject(iFile);
			}
		}
		return iasp;
	}
	
	/**
	 * Falls back to the manager's last project only when a path was given but no project claims
	 * it.
	 */
	private static com.adobe.flexbuilder.codemodel.project.IProject getProjectForPath(IPath fullPath, boolean useLastIfCurrentNotAvailable){
		com.adobe.flexbuilder.codemodel.project.IProject project = null;
		if (fullPath != null){
    		IProjectManager pm = CMFactory.getManager();
    		project = pm.getProjectForFile(fullPath);
    		if (project == null && useLastIfCurrentNotAvailable) {
    		     project = pm.getLastProject();
    	    }
		}
		return project;
	}
				
	// -------------------------------
	// Getting the Active Editor
	// -------------------------------
	
	/**
	 * Gets the active Flex Document
	 * @return the active IFlexDocument
	 */
	public static IFlexDocument getActiveDocument(){
		IFlexDocument document = null;	
		IWorkbenchPage page = getActivePage();
		if (page != null){
			document = getActiveDocument(page);
		}
		return document;
	}
	
	/**
	 * Gets the active Flex Document
	 * @return the active IFlexDocument
	 */
	public static IFlexDocument getActiveDocument(IWorkbenchPage page){
		IFlexDocument document = null;			
		// Get the flex editor
		IEditorPart editor = getActiveEditor(page);
		// A non-Flex active editor yields null rather than a document.
		if (editor instanceof IFlexEditor){
			document = ((IFlexEditor) editor).getCurrentActiveDocument();
		}
		return document;
	}

	/**
	 * Gets the active FlexEditor
	 * @return the active IFlexEditor or null
	 */
	public static IFlexEditor getActiveEditor(){
		IFlexEditor ret = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			ret = getActiveEditor(page);
		}
		return ret;
	}

	/**
	 * Gets the active FlexEditor
	 * @return the active IFlexEditor or null
	 */
	public static IFlexEditor getActiveEditor(IWorkbenchPage page){
		IFlexEditor ret = null;
		if (page != null){
			IEditorPart flexEditor = page.getActiveEditor();
			if (flexEditor instanceof IFlexEditor){
				ret = (IFlexEditor)flexEditor;
			}
		}
		return ret;
	}
	
	/**
	 * Gets the active IEditorPart
	 * @return the active IEditorPart
	 */
	public static IEditorPart getActiveEditorPart(){
		IEditorPart ret = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			ret = page.getActiveEditor();
		}
		return ret;
	}

	/**
	 * Gets the path of the active file
	 * @return an IPath or null 
	 */
	public static IPath getActiveFilePath(){
		IPath fullPath = null;
		IWorkbenchPage page = getActivePage();
		if (page != null){
			fullPath = getActiveFilePath(page);
		}
		return fullPath;
	}

	/**
	 * Gets the path of the active file
	 * @return an IPath or null
	 */
	public static IPath getActiveFilePath(IWorkbenchPage page){
		IPath fullPath = null;
		IEditorPart editor = getActiveEditor(page);
		if (editor != null){
			IEditorInput input = editor.getEditorInput();
			// Only path-backed editor inputs give a path; other inputs leave the result null.
			if (input != null && input instanceof IPathEditorInput){
				IPathEditorInput pei = (IPathEditorInput)input;
				fullPath = pei.getPath();
			}
		}
		return fullPath;
	}

	// ----------------------------------------------------
	// Getting project information for a specified editor.
	// ----------------------------------------------------
	
	/**
	 * Gets the CodeModel IProject for a specified IDocument.
	 * May be null.
	 * @param doc the IDocument
	 * @return IProject or null
	 */
	private static com.adobe.flexbuilder.codemodel.project.IProject getProjectForDocument(final IDocument doc, boolean useLastIfCurrentNotAvailable){
		// Unlike getProjectForPath, a null manager is tolerated here and gives null.
		IProjectManager projectManager = CMFactory.getManager();
		com.adobe.flexbuilder.codemodel.project.IProject iProj = null;
		if (projectManager != null){
			iProj = projectManager.getProjectForDocument(doc);
			if (iProj == null && useLastIfCurrentNotAvailable){
			    iProj = projectManager.getLastProject();
			}
		}
		return iProj;
	}
	
	/**
	 * Gets the CodeModel project for an Eclipse Project.
	 * @param project the Eclipse Project
	 * @return IProject or null
	 */
	public static com.adobe.flexbuilder.codemodel.project.IProject getProjectForEclipseProject(final IProject project, boolean useLastIfCurrentNotAvailable){
		IProjectManager projectManager = CMFactory.getManager();
		com.adobe.flexbuilder.codemodel.project.IProject iProj = null;
		if (projectManager != null){
			iProj = projectManager.getProjectFor(project);
			if (iProj == null && useLastIfCurrentNotAvailable){
			    iProj = projectManager.getLastProject();
			}
		}
		return iProj;
	}

	/**
	 * Gets the path for the specified IDocument
	 * @param doc the IDocument
	 * @return path of the document or null
	 */
	private static IPath getPathForDocument(IDocument doc){
		// The path lookup runs under the CodeModel lock so the manager is read consistently with
		// other CodeModel users.
		synchronized(CMFactory.getLockObject()){
			IProjectManager projectMgmr = CMFactory.getManager();
			IPath path = null;
			if (projectMgmr != null){
				path = projectMgmr.getPathForDocument(doc);
			}
			return path;
		}
	}

	/**
	 * Opens an editor for the given file system path, preferring a workspace
	 * file in an accessible project.
	 */
	public static boolean openEditorForFilePath(String sourcePath){
		boolean openedEditor = false;
		if (sourcePath != null){
			// First we identify for those project that may open the file (with a given path)
			// TODO We assume that there is only one file with the same filepath in the workspace.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IFile [] fileArray = workspace.getRoot().
                                findFilesForLocation(new Path(sourcePath));

	    	// The first match in an accessible project wins. The method returns right away with
	    	// the result of that single attempt and does not try later matches.
	    	for (int i = 0; i <fileArray.length; i++){
	    		if (fileArray[i] != null 
	    				&& fileArray[i].getProject ()!= null
	    				&& fileArray[i].getProject().isAccessible()){

	    			IEditorPart part = openIFileInEditor(fileArray[i]);
	    			
	    			if (part != null){
	    				openedEditor = true;
	    			}
	    			
	    			return openedEditor;
	    		}
	    	}
	    	// If this doesn't have a project associated with it,
	    	// we have a file that doesn't exist in a project
	    	Path path = new Path(sourcePath);
			IEditorPart part = openFileInEditor(path.toFile());
			
			if (part != null){
				openedEditor = true;
			}		
		}
		return openedEditor;
	}
	
	/**
	 * Opens an editor for the given file path and selects the given range.
	 */
    public static boolean openEditorForFilePath(String sourcePath,
                                                int selectOffset,
                                                int selectEndOffset){
        boolean openedEditor = false;
        if( openEditorForFilePath(sourcePath) == true) {
            openedEditor = true;
            
            // A negative start is clamped to 0, and the length is taken from the clamped start.
            // For example, -5..10 selects offset 0 with length 10.
            if (selectOffset < 0) {
                selectOffset = 0;
            }
            // The selection goes to whichever Flex editor is active after opening. If the opened
            // editor is not a Flex editor, nothing is selected.
            IFlexEditor flexEditor = getActiveEditor();
            if (flexEditor != null) {
                flexEditor.selectAndRevealInCodeView(selectOffset, selectEndOffset - selectOffset);
            }
        }
        return openedEditor;
    }
	
	/**
	 * Will open the IFile in an editor.  If the IFile cannot be opened, this will return null.
	 */
	public static IEditorPart openIFileInEditor(IFile iFile){
		// A PartInitException is swallowed, so callers see only a null result.
		try{
			// Open an editor with the fileToOpen
			return IDE.openEditor(getActivePage(), iFile);

		}catch(PartInitException pie){
			;
		}

		return null;
	}
	
	/**
	 * Will open the IFile in an editor and highlight the given text. If the IFile cannot be opened, this will return null.
	 */
    public static IEditorPart openIFileInEditor(IFile iFile, int offset, int length){
    	IEditorPart editorPart = openIFileInEditor(iFile);
    	if (editorPart != null){
    		// As above, the range is applied to the active Flex editor, not to editorPart itself.
    		IFlexEditor editor = getActiveEditor();
    		if (editor != null){
			    editor.selectAndRevealInCodeView(offset, length);
    		}
    	}
    	return editorPart;
	}
    
	/**
	 * Will open an editor for the given file outside of any project. If no
	 * default editor is registered for the file, an information dialog is
	 * shown and null is returned. Also returns null if the editor can't be opened.
	 */
	public static IEditorPart openFileInEditor(File fileToOpen){
	    IEditorPart editorPart = null;
		FlexProjectlessFileInput input = new FlexProjectlessFileInput(fileToOpen);
			
		// This determines if there is some sort of editor open for a given file name.
		// If no source, you get null.
		IEditorDescriptor desc = CommonPlugin.getDefault().getWorkbench().getEditorRegistry().getDefaultEditor(fileToOpen.getName());
		
		// A PartInitException is swallowed and null is returned. The dialog branch also returns
		// null.
		try{
			if (desc != null){
				// Open an editor with the fileToOpen
				editorPart = IDE.openEditor(getActivePage(), input, desc.getId());
			}else{
				// The information dialog is parented to the active window's shell.
				IWorkbenchWindow window = CommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
				Shell shell = window.getShell();
				String strTitle = Messages.getString("EditorUtility.CodeNavigationErrorTitle"); //$NON-NLS-1$
				String text = Messages.getString("EditorUtility.NoSource"); //$NON-NLS-1$
				MessageDialog.openInformation(shell, strTitle, text);
			}
		}catch(PartInitException pie){
			;
		}

		return editorPart;
	}
	
	/**
	 * Returns the ASOffsetInformation for the active file at the given offset.
	 * If we're not able to determine a valid ASOffsetInformation then we 
	 * just return null.
	 * 
	 * @param doc the IDocument
	 * @param offset the offset in the document
	 * @return ASOffsetInformation for the given offset or null.
	 */
	public static ASOffsetInformation getOffsetInformation(final IDocument doc, final int offset){
		return getOffsetInformation(doc, offset, offset);
	}

	public static ASOffsetInformation getOffsetInformation(final IDocument doc, final int offset, final int columnOffset){
		// The file node is found from the active editor's path and project, with no fallback to
		// the last project. The result is null unless the active file belongs to an active
		// CodeModel project.
		ASOffsetInformation offsetInfo = null;
		// The active file may not belong to a CodeModel project, so this may be null.
		IASNode file = null;
		IPath path = getActiveFilePath();
		com.adobe.flexbuilder.codemodel.project.IProject project = getActiveCodeModelProject(false);
		if (project != null){
			file = project.findFileNodeInProject(path);
		}
		if (file != null)
			offsetInfo = new ASOffsetInformation(offset, columnOffset, file);
		
		return offsetInfo;
	}

	/**
	 * Returns the CSS data for the style block containing the given offset of an
	 * MXML document, or for the whole text of any other document.
	 */
	public static CSSData getCSSData(IDocument doc, int offset){

		CSSData cssData = null;
		try{
			// A BadLocationException from either branch leaves the result null.
			if (doc instanceof IMXMLDataProvider){
				MXMLData mxmlData = ((IMXMLDataProvider)doc).getMXMLData();
				MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(offset, mxmlData);

				MXMLTagData tagData = offsetInfo.getContainingTag();
				// Only a two-element [start, end] array is used. The start becomes the CSS base
				// offset so positions map back into the document. For example, [120, 300] gives
				// 180 characters based at 120.
				int[] offsetArray = tagData.getTextContentOffsets();
				if (offsetArray.length == 2){
					String text = doc.get(offsetArray[0], offsetArray[1] - offsetArray[0]);
					cssData = new CSSData(text, offsetArray[0]);
				}
			}else{
				// For non-MXML documents the whole text is parsed, based at offset 0.
				String text = doc.get();
				cssData = new CSSData(text, 0);
			}
		}catch(BadLocationException ble){;}
		
		return cssData;
	}

	/**
	 * Lazily filled cache for the IResource class used in getActiveProject.
	 */
	static Class resourceClass;
	
	static Class lookupClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
