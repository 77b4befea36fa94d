package com.adobe.flexide.editorcore;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.DependencyOrderInfoManager;
import com.adobe.flexbuilder.project.actionscript.internal.ToolKitLockUtil;
import com.adobe.flexbuilder.project.compiler.OEMCircularLibraryDependencyException;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import flex2.tools.oem.OEMException;
import flex2.tools.oem.Toolkit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.markers.MarkerItem;

public class EditorUtility
{
	
    public static final String CIRCULAR_DEPENDANCY = "circularDependancy";

    /**
     * Get the "active" ActionScript project.<br/>
     * First look for IFlexEditor (mpe or flex editor), return it if found<br/>
     * If not found, look at other types of editors to find it<br/>
     * If not found, get selection service to find it
     */
    public static IProject getActiveProject() 
    {
    	IProject returnProjectRef = null;
    	IWorkbenchPage page = EditorUtility.getActivePage();
    	
    	if (page != null){
    		returnProjectRef = getActiveProject(page);
    	}
    	
    	return returnProjectRef;
    }

    /**
     * Get the "Active" ActionScript project.<br/>
     * First look for IFlexEditor (mpe or flex editor), return it if found<br/>
     * If not found, look at other types of editors to find it<br/>
     * If not found, get selection service to find it
     */
    public static IProject getActiveProject(IWorkbenchPage page) 
    {
    	IProject returnProjectRef = null;
    	
    	// Flex editors resolve through their current document, which may differ from the editor
    	// input in multi-page editors. Other editors fall back to their file input, and the
    	// selection is used only when no editor is active.
    	IEditorPart editor = page.getActiveEditor();
		if (editor instanceof IFlexEditor) {
    		IFlexEditor flexEditor = (IFlexEditor)editor;
    		IDocument theDocument = flexEditor.getCurrentActiveDocument();
    		if (theDocument instanceof IFlexDocument) {
    			IFlexDocument theFlexDocument = (IFlexDocument)theDocument;
    			IFile theFile = theFlexDocument.getIFile();
    			if (theFile != null) {
    				returnProjectRef = theFile.getProject();
    			}
    		}
    	} else if (editor != null) {
    		returnProjectRef = getProjectForEditor(editor);
    	} else {
    		// If the active editor was null, we still need to get the active project
    		ISelectionService selService = EditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
    		if (selService != null) {
    			ISelection selection = selService.getSelection();
    			if (selection instanceof IStructuredSelection) {
    				IStructuredSelection sel = (IStructuredSelection) selection;
    				Object element = sel.getFirstElement();
    				if (element instanceof IResource) {
    					IProject projRef = ((IResource) element).getProject();
    					if (projRef != null){
    						returnProjectRef = projRef;
    					}
    				} else if (element instanceof IAdaptable) {
    					IAdaptable adapt = (IAdaptable) element;
    					Object adapter = adapt.getAdapter(IResource.class);
    					if (adapter instanceof IResource) {
    						IProject projRef = ((IResource)adapter).getProject();
    						if (projRef != null){
    							returnProjectRef = projRef;
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	return returnProjectRef;
    }
    
    public static IWorkbenchPage getActivePage() 
    {
    	IWorkbenchPage returnPageRef = null;
    	IWorkbench bench = EditorCore.getDefault().getWorkbench();
    	if (bench != null) {
    		IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
    		if (window != null) {
    			returnPageRef = window.getActivePage();
    		}
		}
    	
    	return returnPageRef;
    }

    /**
     * Get the Code Model project that corresponds to the active file for
     * wizards. This is for the times when it is appropriate to try and get the
     * current project, but you do not have a handle to a file. For example, for
     * new-file wizards in the workspace, you are working on the
     * current/selected workspace resource, which is a directory, not a file. <br/>
     * If you want to get a codemodel project based on a resource use
     * getProjectForEclipseProject(...) instead <br/>
     * If the project for active file is not found and useLastIfCurrentNotAvailable
     * is set, the last project will be returned
     */
    public static com.adobe.flexbuilder.codemodel.project.IProject getActiveCodeModelProject(boolean useLastIfCurrentNotAvailable)
    {
    	com.adobe.flexbuilder.codemodel.project.IProject returnProjectRef = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		returnProjectRef = EditorUtility.getActiveCodeModelProject(page, useLastIfCurrentNotAvailable);
    	}
    	
    	return returnProjectRef;
    }    
    
    /**
     * Get the Code Model project that corresponds to the active file for
     * wizards. This is for the times when it is appropriate to try and get the
     * current project, but you do not have a handle to a file. For example, for
     * new-file wizards in the workspace, you are working on the
     * current/selected workspace resource, which is a directory, not a file. <br/>
     * If you want to get a codemodel project based on a resource use
     * getProjectForEclipseProject(...) instead <br/>
     * If the project for active file is not found and useLastIfCurrentNotAvailable
     * is set, the last project will be returned
     */
    public static com.adobe.flexbuilder.codemodel.project.IProject getActiveCodeModelProject(IWorkbenchPage page, boolean useLastIfCurrentNotAvailable) 
    {
        // The best bet is to find the path for the active file we are working
        // on.
        IPath path = EditorUtility.getActiveFilePath(page);
        return EditorUtility.getProjectForPath(path, useLastIfCurrentNotAvailable);
    }

    public static IActionScriptProject getActiveActionScriptOrFlexProject() {
    	IActionScriptProject projectRef = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		projectRef = EditorUtility.getActiveActionScriptOrFlexProject(page);
    	}
    	return projectRef;
    }
    
    public static IActionScriptProject getActiveActionScriptOrFlexProject(IWorkbenchPage page)
    {
    	IActionScriptProject returnProjRef = null;
        IFlexDocument iDoc = getActiveDocument(page);
        if (iDoc != null) {
            IFile aIFile = iDoc.getIFile();
            if (aIFile != null) {
                returnProjRef = FlexProjectManager.getActionScriptOrFlexProject(aIFile);
            }
        }
        return returnProjRef;
    }

    public static IFlexDocument getActiveDocument() {
    	IFlexDocument returnDocRef = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		returnDocRef = getActiveDocument(page);
    	}
    	
    	return returnDocRef;
    }
   
    public static IFlexDocument getActiveDocument(IWorkbenchPage page) 
    {
    	IFlexDocument returnDocRef = null;
    	IEditorPart iPart = getActiveEditor(page);
    	if (iPart instanceof IFlexEditor) {
    		IFlexEditor flexEditor = (IFlexEditor)iPart;
    		returnDocRef = flexEditor.getCurrentActiveDocument();
    	}
    	
    	return returnDocRef;
    }
    
    public static IFlexEditor getActiveEditor() 
    {
    	IFlexEditor retEditor = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		retEditor = getActiveEditor(page);
    	}
    	
    	return retEditor;
    }
    
    public static IFlexEditor getActiveEditor(IWorkbenchPage page) { 
    	
    	IFlexEditor retEditor = null;
    	if (page != null) {
	        IEditorPart iPart = page.getActiveEditor();
	        if (iPart instanceof IFlexEditor) {
	            retEditor = (IFlexEditor) iPart;
	        }
    	}
    	
        return retEditor;
    }

    public static IEditorPart getActiveEditorPart()
    {
    	IEditorPart returnPartRef = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		returnPartRef = page.getActiveEditor();
    	}
    	return returnPartRef;
    }
    
    /**
     * If the active editor is in an open project, return the path to that file
     * on the file system.<br/>
     * Returns NULL if there is no active editor, or if that editor is not
     * contained within a open project
     */
    public static IPath getActiveFilePath() 
    {
    	IPath returnPathRef = null;
    	IWorkbenchPage page = getActivePage();
    	if (page != null) {
    		returnPathRef = getActiveFilePath(page);
    	}
    	
    	return returnPathRef;
    }
    
    /**
     * If the active editor is in an open project, return the path to that file
     * on the file system.<br/>
     * Returns NULL if there is no active editor, or if that editor is not
     * contained within a open project
     */
    public static IPath getActiveFilePath(IWorkbenchPage page) 
    {
    	IPath returnPathRef = null;
    	IFlexEditor editorRef = getActiveEditor(page);
        
    	if (editorRef != null)
        {
    		 IActionScriptProject actionScriptProject = EditorUtility.getActiveActionScriptOrFlexProject(page);
    		 IEditorInput editorInput = editorRef.getEditorInput();
             
    		 // A path is returned only when the file also belongs to an ActionScript or Flex
    		 // project, so files outside such projects yield null.
    		 if (editorInput != null && actionScriptProject != null && editorInput instanceof IPathEditorInput)
	         {
	             returnPathRef = ((IPathEditorInput) editorInput).getPath();
	         }
        }
        
        return returnPathRef;
    }
    
    /**
     * Return the code model project that corresponds to the
     * eclipse project specified. If that project is not found and
     * useLastIfCurrentNotAvailable is set, the last project will be returned
     */
    public static com.adobe.flexbuilder.codemodel.project.IProject getProjectForEclipseProject(IProject eclipseProject, boolean useLastIfCurrentNotAvailable)
    {
	    com.adobe.flexbuilder.codemodel.project.IProject ret = null;

	    if (eclipseProject != null)
	    {
		    ret = CMFactory.getManager().getProjectFor(eclipseProject);
	    }
	    // Falls back to the last project both when eclipseProject is null and when the code model
	    // has no project for it.
	    if (ret == null && useLastIfCurrentNotAvailable)
	    {
		    ret =  CMFactory.getManager().getLastProject();
	    }
		
	    return ret;
	}

    /**
     * Given a path to a file, return the best source project for the
     * IProjectManager to associate with that file.<br/>
     * This path should correspond to an existing file in the workspace, or an
     * existing file on the disk<br/>
     * If we cannot find a matching project and useLastIfCurrentNotAvailable
     * is set, then the last project will be returned
     */
    private static com.adobe.flexbuilder.codemodel.project.IProject getProjectForPath(IPath path, boolean useLastIfCurrentNotAvailable)
    {
    	com.adobe.flexbuilder.codemodel.project.IProject returnProjRef = null;
        if (path != null)
        {
            IProjectManager iProjManager = CMFactory.getManager();
            returnProjRef = iProjManager.getProjectForFile(path);
            if (returnProjRef == null && useLastIfCurrentNotAvailable)
            {
                returnProjRef = iProjManager.getLastProject();
            }
        } 
        else if (useLastIfCurrentNotAvailable)
        {
            returnProjRef = CMFactory.getManager().getLastProject();
        }

        return returnProjRef;
    }

    /*
     * ----------------------------------------------------------------------
     * Opening files ----------------------------------------------------------------------
     */

    public static IEditorPart openIFileInEditor(IFile file)
    {
        IEditorPart editor = null;
        try
        {
            editor = IDE.openEditor(EditorUtility.getActivePage(), file);
        }
        catch (PartInitException ex)
        {
            // Don't do anything if the editor can't be opened
        }
        return editor;
    }

    public static IEditorPart openIFileInEditor(
            IFile file, 
            int offset, 
            int length)
    {
        // Selection is applied through the active Flex editor. It only works if opening the file
        // made that editor active; a non-Flex editor gets no selection.
        IEditorPart editor = EditorUtility.openIFileInEditor(file);
        if (editor != null)
        {
            IFlexEditor flexEditor = EditorUtility.getActiveEditor();
            if (flexEditor != null)
            {
                flexEditor.selectAndRevealInCodeView(offset, length);
            }
        }
        return editor;
    }

    /**
     * More graceful way of accessing an editor with a path<br/>
     * editorFilePath should be a full path on the file system<br/>
     * Return true if a file is opened, false otherwise
     */
    public static boolean openEditorForFilePath(String editorFilePath)
    {
        if (editorFilePath != null)
        {
            // try to find accessible IFiles(s) for the given file path in this
            // workspace
            IWorkspace workspace = ResourcesPlugin.getWorkspace();

            // Despite the name, this holds every workspace file mapped to the location, including
            // ones in closed projects and linked copies. primaryFile is the single preferred
            // mapping and may be null.
            IFile[] matchingInaccessibleFiles = workspace.getRoot().findFilesForLocation(new Path(editorFilePath));
            IFile primaryFile = workspace.getRoot().getFileForLocation(new Path(editorFilePath));
            
            IWorkbenchPage[] pages = EditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getPages();
            // try to find an open editor for the given file path
            if( pages.length > 0 ) {
                
                IEditorPart activeEditor = EditorUtility.getActiveEditorPart();
                
                if ( activeEditor != null ) {
                    IEditorInput activeEditorInput = activeEditor.getEditorInput();
                    if ( activeEditorInput instanceof IFileEditorInput) {
                        IPath activeEditorPath = ((IFileEditorInput)activeEditor.getEditorInput()).getFile().getLocation();        
                        // If the requested file is already the active editor, nothing is opened
                        // and the result is true.
                        if ( activeEditorPath.equals(new Path(editorFilePath))) {
                            return true;
                        }
                    }
                    else if (activeEditorInput instanceof IPathEditorInput )
                    {
                        if (((IPathEditorInput)activeEditorInput).getPath().equals( new Path(editorFilePath) ) )
                        {
                            return true;
                        }                        
                    }
                }
                
                // With no alternate mappings, the primary file is opened directly and the method
                // returns without searching other editors.
                if(matchingInaccessibleFiles.length == 0 && primaryFile != null) 
                {
                    
                    if(EditorUtility.openIFileInEditor(primaryFile) != null)
                    {
                        return true;
                    }
                    return false;
                } else {
                    
                    HashSet<IPath> linkedFiles = new HashSet<IPath>();
                    for(int i = 0; i < matchingInaccessibleFiles.length; i++)
                    {
                        if((matchingInaccessibleFiles[i] != null) && (matchingInaccessibleFiles[i].getProject() != null) && 
                                (matchingInaccessibleFiles[i].getProject().isAccessible()))
                        {
                            // Linked copies are collected for a second search. The first
                            // accessible non-linked match becomes primaryFile only when none was
                            // found before.
                            if(matchingInaccessibleFiles[i].isLinked(IResource.CHECK_ANCESTORS))
                            {
                                linkedFiles.add(matchingInaccessibleFiles[i].getFullPath());
                            }
                            else if (primaryFile == null)
                            {
                                primaryFile = matchingInaccessibleFiles[i];
                            }
                        }
                    }
                    
                    if(primaryFile != null)
                    {
                        // Prefers an already open editor for the primary file on any page, matched
                        // by workspace file or by file-system path, and activates it instead of
                        // opening a second one.
                        for( int i=0; i<pages.length ; i++ ) {
                            IEditorReference[] editors = pages[i].getEditorReferences();
                            for (int j = 0; j < editors.length; j++) {
                                try { 
                                    boolean activateEditor = false;
                                    IEditorInput editorInput = editors[j].getEditorInput();
                                    if (editorInput instanceof IFileEditorInput)
                                    {
                                        activateEditor = (primaryFile.equals(((IFileEditorInput) editorInput).getFile()));                                
                                    } else if (editorInput instanceof IPathEditorInput) {
                                        activateEditor = (primaryFile.getLocation().equals(((IPathEditorInput) editorInput).getPath()));
                                    }
                                    if( activateEditor ) 
                                    {
                                        // Passing true restores the editor if it has not been
                                        // instantiated yet. A PartInitException simply moves on to
                                        // the next reference.
                                        IEditorPart alternateFileEditor = editors[j].getEditor(true);
                                        pages[i].activate(alternateFileEditor);
                                        return true;
                                    }
                                    
                                } catch (PartInitException e) {
                                }
                            }
                        }
                    }
                    
                    // Falls back to an already open editor showing any linked copy of the same
                    // location.
                    for( int i=0; i<pages.length ; i++ ) {
                        IEditorReference[] editors = pages[i].getEditorReferences();
                        for (int j = 0; j < editors.length; j++) {
                            try { 
                                boolean activateEditor = false;
                                IEditorInput editorInput = editors[j].getEditorInput();
                                if (editorInput instanceof IFileEditorInput)
                                {
                                    activateEditor = (linkedFiles.contains(((IFileEditorInput) editorInput).getFile().getFullPath()));
                                }
                                else if (editorInput instanceof IPathEditorInput)
                                {
                                    activateEditor = (linkedFiles.contains(((IPathEditorInput) editorInput).getPath()));
                                } 
                                if( activateEditor ) 
                                {
                                    IEditorPart alternateFileEditor = editors[j].getEditor(true);
                                    pages[i].activate(alternateFileEditor);
                                    return true;
                                }
                                
                            } catch (PartInitException e) {
                            }
                        }
                    }
                }
                
            }
            // if there is a unique accessible IFile matching the specified path, open it
            // in an editor
            if (primaryFile != null && EditorUtility.isFileAccessible(primaryFile))
            {
                if(EditorUtility.openIFileInEditor(primaryFile) != null)
                {
                    return true;
                }
                return false;
            } else {
                
                if ( matchingInaccessibleFiles.length > 0 ) {
                    // see if here are any matching an accessible file.
                    for(IFile aFile : matchingInaccessibleFiles)
                    {
                        if(EditorUtility.isFileAccessible(aFile))
                        {
                            if(EditorUtility.openIFileInEditor(aFile) != null)
                            {
                                return true;
                            }
                            return false;
                        }
                    }
                }
                
                // Most likely we can get here when its a linked file.
                File file = new File(editorFilePath);
                if(EditorUtility.openFileInEditor(file) != null)
                {
                    return true;
                }
            }

            return false; // no editor has been opened
        }
        else
            return false;
    }
    
    private static boolean isFileAccessible(IFile aFile)
    {
        boolean accessible = false;
        if(aFile != null)
        {
            IProject project = aFile.getProject();
            if(project != null && project.isAccessible())
            {
                accessible = true;
            }
        }
        return accessible;
    }

    /**
     * More graceful way of accessing an editor with a path<br/>
     * editorFilePath should be a full path on the file system<br/>
     * A beginOffset/endOffset can be defined to select the specified text in
     * the editor, after it is opened; a negative beginOffset is treated as 0<br/>
     * Return true if a file is opened, false otherwise
     */
    public static boolean openEditorForFilePath(
            String editorFilePath,
            int beginOffset,
            int endOffset)
    {
        if (EditorUtility.openEditorForFilePath(editorFilePath))
        {
            // Only the begin offset is clamped. The selection length is endOffset minus the
            // clamped begin, so begin -5 with end 10 selects 10 characters from 0.
            if (beginOffset < 0)
            {
                beginOffset = 0;
            }
            // Grab the active editor and force
            // the loaded clip to have focus
            IFlexEditor activeEditor = EditorUtility.getActiveEditor();
            if (activeEditor != null)
            {
                activeEditor.selectAndRevealInCodeView(
                        beginOffset,
                        endOffset - beginOffset);
            }
            return true;
        }
        return false;
    }

    /**
     * Open a file on the file system in the editor.<br/>
     * File does not have to be directly held in the workspace<br/>
     * Returns null if a matching editor cannot be found
     */
    public static IEditorPart openFileInEditor(File file)
    {
        IEditorPart returnEditor = null;
        FlexProjectlessFileInput newInput = new FlexProjectlessFileInput(file);
        // The editor is chosen by file name alone. When none is registered, an information dialog
        // is shown and null is returned.
        IEditorDescriptor desc = EditorCore.getDefault().getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());

        try {
            if (desc != null) {
                returnEditor = IDE.openEditor(EditorUtility.getActivePage(), newInput, desc.getId());
            } else {
                Shell shell = EditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                
                MessageDialog.openInformation(shell,Messages.getString("EditorUtility.CodeNavigationErrorTitle"), 
                        Messages.getString("EditorUtility.NoSource"));
            }
        } catch (PartInitException e) {
        }

        return returnEditor;
    }

    /**
     * Class used to encapsulate Flex application information.
     */
    public static class FlexApplicationID
    {
        private IActionScriptProject project;
		private IFile application;

        public IActionScriptProject getProject()
        {
            return project;
        }

        public IFile getApplication()
        {
            return application;
        }

        public FlexApplicationID( IActionScriptProject project, IFile application)
        {
            this.project      = project;
            this.application  = application;
        }
    }

    /**
     * Returns the currently selected Flex application.
     * 
     * If an application SWF project is selected in the Flex Package Explorer,
     * its application is returned.
     * 
     * If an application MXML document is selected in the Flex Package Explorer,
     * that application is returned.
     * 
     * Otherwise, the application of the active editor is returned.
     *  
     * @return the currently selected application
     *         or null if unable to determine
     */
    public static FlexApplicationID getSelectedApplication()
    {    	
    	IActionScriptProject project = null;
        IFile application = null;
        ISelectionService selService = EditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        
        if (selService != null)
        {
            ISelection selection = selService.getSelection();
            
            if (selection instanceof IStructuredSelection)
            {
            	// An eclipse project/SWF project is selected in the Flex Package Explorer?
                IStructuredSelection sel = (IStructuredSelection)selection;                
                Object element = sel.getFirstElement();
                
                // Get underlying resource from package explorer resource.
                if (element instanceof IFlexPackageExplorerResource)
                {
                	element = ((IFlexPackageExplorerResource)element).getResource();
                }
                
                if (element instanceof IResource)
                {
                	IResource r = (IResource) element;
                	                		
	                // Get the project.
	                project = FlexProjectManager.getActionScriptOrFlexProject(r);
                	
	                if (project != null && r instanceof IFile)
	                {
	                	IFile f = (IFile)r;
	                	
	                	if (isApplication(f, project))
	                	{
	                		application = f;
	                	}
	                }              	  
                }
            }
        }
        
        // If no project was selected, get it from the active editor.
        if (project == null)
        {
        	IFlexDocument activeDoc = getActiveDocument();
        	if (activeDoc != null)
        	{
        		IFile activeFile = activeDoc.getIFile(); 

        		project = FlexProjectManager.getActionScriptOrFlexProject(activeFile);
        		
        		if (project != null && isApplication(activeFile, project))
        		{
        			application = activeFile;
        		}
        	}
        }
        
        final FlexApplicationID ret;
        if( project == null ) {
            ret = null;
        } 
        else 
        {   
	        // If no application was found based on the selection/active file, see
	        // if the project has an application.
	        if (application == null)
	        {
	        	// The main application is taken as is, with no existence check, and may be null.
	        	application = project.getMainApplication();
	        	
	        	// REVIEW: Confirm application because the main application may not exist anymore?
	        	// If it no longer exists, should we default to the main application anyway or return
	        	// null?
	        }
	        
	        ret = new FlexApplicationID( project, application );
        }
        
        return ret;
    }
    
    /**
     * Returns whether the provided file is an application of this project
     */
    private static boolean isApplication(IFile file, IActionScriptProject proj)
    {
    	// Membership uses equals on IFile handles, i.e. the same workspace path.
    	IFile[] apps = proj.getApplicationFiles();
    	for (int i = 0; i < apps.length; i++){
    		if (apps[i].equals(file)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Collect all SWCs and the SWF files inside them that should be loaded into Design View.
     * @param inModel mxml file
     * @param ioLibSwcs extra SWCs to consider; on return, holds the SWC for each entry of outSwfFiles
     * @param outSwfFiles receives the SWF files of each SWC
     * @return error details, keyed by CIRCULAR_DEPENDANCY
     */
    public static Map< String, String > getLibraryPathDesignFiles(IDesignModel inModel, ArrayList<IPath> ioLibSwcs, ArrayList<IPath> outSwfFiles)
    {
        Map<String,String> errorDetails = new HashMap<String, String>();
        ArrayList<IPath> theSwcs = getLibraryPathDesignSwcs(inModel, ioLibSwcs, errorDetails);
        // The input list is cleared only after it has been consumed as extra SWCs. It is then
        // refilled so that ioLibSwcs.get(i) is the SWC holding outSwfFiles.get(i); a SWC with
        // three SWFs appears three times.
        ioLibSwcs.clear();
        for (IPath swc : theSwcs)
        {
            // A null result adds nothing for that SWC, so SWCs without SWFs drop out of ioLibSwcs.
            IPath[] swfPaths = CMFactory.getSwcManager().getSwfPathsForSwcsOnLibraryPath(swc);
            if (swfPaths != null)
            {
                for (IPath swf : swfPaths)
                {
                    // pair each swf with the swc it comes from
                    ioLibSwcs.add(swc);
                    outSwfFiles.add(swf);
                }
            }
        }
        return errorDetails;
    }

    /**
     * Return the SWCs from the library path that should be loaded into Design View,
     * in dependency order.
     * @param inModel mxml file
     * @param inExtraSwcs an optional list of full paths to add to the returned SWCs
     * @param errorDetails receives dependency resolution errors
     * @return the list of SWC paths
     */
    public static ArrayList<IPath> getLibraryPathDesignSwcs(IDesignModel inModel, ArrayList<IPath> inExtraSwcs, Map<String,String> errorDetails)
    {
        // 1. Get the file
        // 2. Get the AS project && default SDK location.
        ArrayList<IPath> swcList = new ArrayList<IPath>();
        
        if( inModel == null )
            return swcList;
        
        final ITextProvider textProvider = inModel.getTextProvider();
        
        if( textProvider == null )
            return swcList;
        
        final IFile file = textProvider.getFile();
        
        if( file == null )
            return swcList;
        
        final IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(file);
        
        if( flexProject == null )
            return swcList;
        
        final IClassPathEntry[] libraryPath = flexProject.getLibraryPathFlattened();
        
        if( libraryPath == null )
            return swcList;
        
        // 3. Filter out not needed 'libraries'
        
        // a) don't add 'base' flex sdk 'swcs' (see shouldLoadIntoDesignView)
        IFlexSDK sdk = flexProject.getProjectSettings().getFlexSDK();
        IPath flexLibPath = null; 
        if (sdk != null)
        {
        	flexLibPath = sdk.getLocation();
        }
        
        // b) don't add sdk '_rb.swc' files
        
        for (IClassPathEntry pathEntry : libraryPath)
        {
            final IPath swcPath = pathEntry.getResolvedPath();
            if(    swcPath != null           
                && shouldLoadIntoDesignView(flexProject, flexLibPath, swcPath) ) 
            {                
                // apply magic to flatten out the link, since we need a 'normal' path
                IWorkspaceRoot  workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
                // Workspace-relative paths are turned into file-system locations. Paths that do
                // not exist in the workspace are assumed to be absolute already and are kept as
                // they are.
                if ( workspaceRoot.exists( swcPath ))
                {    
                    swcList.add( workspaceRoot.getFile( swcPath ).getLocation() );
                }
                else
                {
                    swcList.add( swcPath );
                }
            }
        }
        
        // add 'optional' extra paths list
        if (inExtraSwcs != null)
        {
        	// Extra SWCs go after the library-path entries. They also go through dependency
        	// ordering but are not subject to the SDK-name filter above.
        	for ( IPath p : inExtraSwcs )
        	{
        		swcList.add(p);
        	}
        }
        
        // dependency order resolution
        ArrayList<IPath> resolvedSWCList = resolveDependency(flexProject, swcList, errorDetails);
        // Reads the static flag set by the resolveDependency call just above, so the two calls
        // must stay adjacent. Because the flag is shared static state, concurrent callers can
        // overwrite each other's result. When ordering failed, the list comes back unfiltered and
        // in library-path order.
        if(!dependencyOrderFailed){	  // do filteration if and only if resolve dependency didnt fail
        	return filterNecessaryLibraries(flexProject, flexLibPath, resolvedSWCList);
        }
        return resolvedSWCList;
    }

    /**
     * Walks backward from the end of the list, removing SDK-located SWCs. It stops at the first
     * entry outside the SDK folder or at a mandatory SDK library. Entries earlier in the list are
     * never touched, so the list must be in dependency order with SDK libraries last.
     */
    private static ArrayList<IPath> filterNecessaryLibraries(final IActionScriptProject flexProject, final IPath flexLibPath,
    		ArrayList<IPath> resolvedSWCList) {
		// Flex SDK's library path will be at the end of the classpath
    	if( resolvedSWCList != null && flexLibPath != null && flexProject != null)
    	{
    		int length = resolvedSWCList.size();
    		if( length == 0)
    			return resolvedSWCList;
    		
    		int flexLibPathCount = flexLibPath.segmentCount();
    		
    		boolean nonFlexSDKLibPathSWCFound = false;
    		boolean mandatorySDKLibFound = false;
    		int currentIndex;
    		IPath currentPath;
    		// A null entry at the tail sets neither flag and does not decrement length, so the
    		// loop would never end. Entries must therefore be non-null.
    		while( !nonFlexSDKLibPathSWCFound  && !mandatorySDKLibFound && length > 0) 
    		{
    			currentIndex = length - 1;
    			currentPath = resolvedSWCList.get(currentIndex);
    			if(currentPath != null)
    			{
    				// Compares path prefixes: a SWC counts as part of the SDK when every segment
    				// of the SDK location is a leading segment of its path.
    				if(currentPath.matchingFirstSegments(flexLibPath) == flexLibPathCount)
    				{
    					if(!isMandatoryLibrary(currentPath)){
	    					// REMOVE this entry from resolvedSWCList, and continue the loop
	    					resolvedSWCList.remove(currentIndex);
	    					length--;
    					}
    					else{
    						mandatorySDKLibFound = true;
    					}
    				}
    				else
    				{
    					nonFlexSDKLibPathSWCFound = true;
    				}
    			}
    		}
    	}
		return resolvedSWCList;
	}
    
    /**
     * mobile.swc is kept in the list even though it lives under the SDK. Finding it also stops the
     * trimming loop.
     */
    private static boolean isMandatoryLibrary(IPath swcPath)
    {
    	final String lastSegment = swcPath.lastSegment();
    	if(lastSegment.equalsIgnoreCase("mobile.swc"))
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * Whether a SWC from the library path should be loaded into Design View.
     */
    private static boolean shouldLoadIntoDesignView(IActionScriptProject flexProject, final IPath flexLibPath,
            final IPath swcPath) {
        if(flexProject != null && flexLibPath != null && swcPath != null)
        {
            if (swcPath.matchingFirstSegments(flexLibPath) == flexLibPath.segmentCount())
            {
                // we want to skip the user swcs that are re-implementations of some
                // of the platform swcs (rb.swc) or some platform swcs ie. flex.swc etc. 
                String lastSegment = swcPath.lastSegment();                
                if (lastSegment.endsWith("_rb.swc")){
                    return false;
                }
                
                
                if(lastSegment.equalsIgnoreCase("airglobal.swc")
                	|| lastSegment.equalsIgnoreCase("playerglobal.swc")
                	|| lastSegment.equalsIgnoreCase("flex.swc")
                	|| lastSegment.equalsIgnoreCase("core.swc")
                	|| lastSegment.equalsIgnoreCase("framework.swc")
                	|| lastSegment.equalsIgnoreCase("spark.swc")
                	|| lastSegment.equalsIgnoreCase("mx.swc")
                	|| lastSegment.equalsIgnoreCase("sparkskins.swc")
                	|| lastSegment.equalsIgnoreCase("datavisualization.swc")
                	|| lastSegment.equalsIgnoreCase("charts.swc")
                	|| lastSegment.equalsIgnoreCase("advancedgrids.swc")
                	|| lastSegment.equalsIgnoreCase("spark_dmv.swc")
                	|| lastSegment.equalsIgnoreCase("flash-integration.swc")
                	|| lastSegment.equalsIgnoreCase("utilities.swc")
                	|| lastSegment.equalsIgnoreCase("authoringsupport.swc")
                	|| lastSegment.equalsIgnoreCase("osmf.swc")
                	|| lastSegment.equalsIgnoreCase("rpc.swc")
                	|| lastSegment.equalsIgnoreCase("textLayout.swc")
                	|| lastSegment.equalsIgnoreCase("airframework.swc")
                	|| lastSegment.equalsIgnoreCase("airspark.swc")
                	|| lastSegment.equalsIgnoreCase("mobilecomponents.swc"))
                {
                	return false;
                }
            }
        }
        else
        {
            // REVIEW: Do we need to return false also?
            return true;
        }
        return true;
    }
    /**
     * Set to false at the start of every resolveDependency call. It becomes true only when the
     * toolkit reports a circular dependency or the ordered result loses entries.
     * getLibraryPathDesignSwcs reads it right after the call to decide whether to trim SDK
     * libraries.
     */
    private static boolean dependencyOrderFailed = false;
    /**
     * Returns a new list of libraries in correct dependency order
     */
    private static ArrayList<IPath> resolveDependency(IActionScriptProject flexProject, ArrayList<IPath> swcList, Map<String, String> errorDetails) 
    {
    	// Reset first so that a failure left over from an earlier call cannot suppress filtering
    	// for this one.
    	dependencyOrderFailed = false;
    	try{
			ArrayList<File> libraries = new ArrayList<File>();
			final HashMap<String, IPath> tempMap = new HashMap<String, IPath>();
			if ((swcList != null) && (swcList.size() > 0)) 
			{

			    int swcDependencySize = 0;			   
			    for (IPath eachPath : swcList) 
			    {
			        File file = eachPath.toFile();
			        // Missing files, directories and duplicate File entries are dropped.
			        // swcDependencySize counts only the files actually handed to the toolkit, so
			        // the size check after ordering compares like with like.
			        if (file.exists() && !file.isDirectory() && !libraries.contains(file)) 
				    {
						swcDependencySize++;
				        libraries.add(file);
				        // Keyed by the OS-string form because the toolkit returns the ordered
				        // libraries as strings. Lookup below therefore relies on those strings
				        // matching toOSString exactly.
				        tempMap.put(eachPath.toOSString(),eachPath);
					}
			    }
			    
			    // Only SDKs at or above FLEX_VERSION_4 get toolkit ordering. For older or unknown
			    // SDKs this block is skipped and swcList is returned unchanged in library-path
			    // order.
			    IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(flexProject.getProjectSettings().getFlexSDKName());            
			    // use toolkit dependency order computation only for 4.0 and beyond
			    if( sdk != null && sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0 )
			    {
			    	List<String> swcsIndependencyOrder = null;
			    	
			    	try
			    	{
			    		if( ToolKitLockUtil.isTookKitLockAndDependecyInfoCacheSolutionNeeded() )
			    		{
			    			// Cache lookup and toolkit call happen under one lock. Another thread
			    			// cannot compute the same order between the miss and the add.
			    			synchronized ( ToolKitLockUtil.getToolKitLock() ) {
			    				DependencyOrderInfoManager dependencyOrderInfoManager = DependencyOrderInfoManager.getDependencyOrderInfoManager();
			    				
			    				if( dependencyOrderInfoManager != null ) {
			    					swcsIndependencyOrder = dependencyOrderInfoManager.getDependencyOrerInfo(flexProject.getProject().getName(), libraries.toArray(new File[0]));
			    				}
			    				
			    				if ( swcsIndependencyOrder == null ) {
			    					// Cache miss: compute with inheritance and signature
			    					// dependencies, then store the result under the project name
			    					// and the same library array.
			    					swcsIndependencyOrder = Toolkit.getDependencyOrder(
			    							libraries.toArray(new File[0]), 
			    							EnumSet.of(Toolkit.DependencyType.INHERITANCE, Toolkit.DependencyType.SIGNATURE));
			    					if( dependencyOrderInfoManager != null ) {
			    						dependencyOrderInfoManager.addDependencyOrerInfo(flexProject.getProject().getName(), libraries.toArray(new File[0]), swcsIndependencyOrder);
			    					}
			    				}
			    			}
			    		}
			    		else
			    		{
			    			swcsIndependencyOrder = Toolkit.getDependencyOrder(
			    					libraries.toArray(new File[0]), 
			    					EnumSet.of(Toolkit.DependencyType.INHERITANCE, Toolkit.DependencyType.SIGNATURE));

			    		}
			    	}
			    	catch( OEMException.CircularLibraryDependencyException ex )
			    	{
			    		OEMCircularLibraryDependencyException e = new OEMCircularLibraryDependencyException(ex.getMessage(), ex.getCircularDependency());
			    		if( errorDetails != null )
			    		{
			    			errorDetails.put( CIRCULAR_DEPENDANCY, e.getCircularDependency() );
			    		}
			    		dependencyOrderFailed = true;
			    		// Returns the unordered input and flags failure, so the caller skips SDK
			    		// filtering. The cycle description is stored under CIRCULAR_DEPENDANCY
			    		// when a map is given.
			    		return swcList;			    		
			    	}
			        
			    	ArrayList<IPath> result = new ArrayList<IPath>();
			    	IPath iPath = null;
			    	for (String eachPath : swcsIndependencyOrder) 
					{
			    		// Ordered names with no entry in tempMap are skipped. A mismatch here
			    		// shrinks result and triggers the failure branch below.
			    		iPath = tempMap.get(eachPath);
			    		if(iPath != null)
			    		{
							result.add(iPath);
			    		}
					}

			        // Any lost library counts as a failure. For example, 5 existing SWCs with 4
			        // mapped back means the order is rejected, and the original list is returned
			        // with an error message.
			        if (result != null && result.size() == swcDependencySize) 
			        {
			            return result;
			        } 
			        else 
			        {
			        	if( errorDetails != null )
			        	{
			        		errorDetails.put( CIRCULAR_DEPENDANCY, Messages.getString("EditorUtility.DependencyResolutionFailure") );
			        	}
						dependencyOrderFailed = true;
			            return swcList;
			        }
			    }
			}
		}
    	catch (Exception e)
		{
    		// Any other exception is only logged. The original list is returned and
    		// dependencyOrderFailed stays false, so filtering still runs.
    		GlobalLog.log(e.getMessage());
		}
        return swcList;
    }
    
    public static Cursor loadCursor(Display inDisplay, String inSource, String inMask, int inHotX, int inHotY) {
        Cursor cursor;
		try
		{
		    URL urlSrc = FileLocator.find(EditorCore.getDefault().getBundle(), new Path(inSource), null);
		    urlSrc = FileLocator.toFileURL(urlSrc);
		    ImageData imageSrc = new ImageData(urlSrc.getFile());
		    URL urlMask = FileLocator.find(EditorCore.getDefault().getBundle(), new Path(inMask), null);
		    urlMask = FileLocator.toFileURL(urlMask);
		    ImageData imageMask = new ImageData(urlMask.getFile());
		    // Any IOException while locating or loading the images falls back to the arrow cursor.
		    // The caller owns the returned Cursor and must dispose it.
		    cursor = new Cursor (inDisplay, imageSrc, imageMask, inHotX, inHotY);
		} catch (IOException e)
		{
		    cursor = new Cursor (inDisplay, SWT.CURSOR_ARROW);
		}
		return cursor;
    }
    
    public static Cursor loadCursor(Display inDisplay, String inSource, int inHotX, int inHotY)
    {
    	Cursor cursor;
    	try
    	{
    	    URL urlSrc = FileLocator.find(EditorCore.getDefault().getBundle(), new Path(inSource), null);
    	    urlSrc = FileLocator.toFileURL(urlSrc);
    	    ImageData imageSrc = new ImageData(urlSrc.getFile());
    	    cursor = new Cursor (inDisplay, imageSrc, inHotX, inHotY);
    	} catch (IOException e)
    	{
    	    cursor = new Cursor (inDisplay, SWT.CURSOR_ARROW);
    	}
    	return cursor;
    }
    
    public static Cursor loadCursorWithAlpha(Display inDisplay, String inSource, int inHotX, int inHotY)
    {
    	Cursor cursor;
    	try
    	{
    		URL urlSrc = FileLocator.find(EditorCore.getDefault().getBundle(), new Path(inSource), null);
    		urlSrc = FileLocator.toFileURL(urlSrc);
    		ImageData imageSrc = new ImageData(urlSrc.getFile());
    		cursor = NativeControl.createCursorWithAlpha(inDisplay, imageSrc, inHotX, inHotY);
    	} catch (IOException e)
    	{
    		cursor = new Cursor (inDisplay, SWT.CURSOR_ARROW);
    	}
    	return cursor;
    }

    public static IFile getFileForEditor(IEditorPart inEditor)
    {
        IFile file = null;
        // Only file-backed editors give a file. Path-based or projectless inputs give null, so
        // callers then get no project.
        IEditorInput editorInput = inEditor.getEditorInput();
        if (editorInput instanceof IFileEditorInput)
        {
            file = ((IFileEditorInput)editorInput).getFile();
        }
        return file;    
    }
    
    public static IProject getProjectForEditor(IEditorPart inEditor)
    {
        IProject project = null;
        IFile editorFile = EditorUtility.getFileForEditor(inEditor); 
        if (editorFile != null)
        {
            project = editorFile.getProject();
        }
        return project;  
    }

    /**
     * For a given editor object, find the main application for the editor's project,
     * open and return the IDesignModel for it.
     * @param inEditor the editor
     * @return a read-only IDesignModel for the main app
     */
    public static IDesignModel getModelForMainApp(IEditorPart inEditor)
    {
        IFile editorFile = EditorUtility.getFileForEditor(inEditor);
        if (editorFile == null)
        return null;
        IFlexProject flexProject = FlexProjectManager.getFlexProject(editorFile);
        if (flexProject == null)
        return null;
        IFile mainAppFile = flexProject.getMainApplication();
        // A missing main application returns null. Model loading errors are logged and also return
        // null.
        if (mainAppFile != null && mainAppFile.exists())
        {
            IDesignModel model = null;
            try
            {
                model = DesignModelManager.getReadOnlyModel(mainAppFile);
            }
            catch (Exception ex)
            {
                EditorCore.log("Error getting model for main application", ex);
            }
            return model;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Return the eclipse project that should be the default selection
     * for any wizards based on the current selection, active editor, etc.
     * The algorithm to obtain the current project, continues until a non-null
     * IProject is returned:
     *  a) Return project for selected resource
     *  b) Return project for active editor
     *  c) Return first ActionScript/Flex project found in the workspace
     */
    public static IProject getDefaultEclipseProject(IStructuredSelection selection) 
    {
    	IProject returnProjRef = null;
    	
    	if (selection != null) {
    		returnProjRef = EditorUtility.getSelectedEclipseProject(selection);
    		if (returnProjRef != null) {
    			return returnProjRef;
    		}
    	}
    	
    	returnProjRef = EditorUtility.getActiveEclipseProject();
    	if (returnProjRef != null) {
    		return returnProjRef;
    	}
    	
    	returnProjRef = EditorUtility.getFirstEclipseProject();
    	
    	return returnProjRef;
    }
    
    protected static IProject getSelectedEclipseProject(IStructuredSelection selection)
    {
    	IProject returnProjRef = null;
    	
    	Iterator<?> it = selection.iterator();
    	if (it.hasNext()) {
    		Object obj = it.next();
    		IResource resource = null;
    		if (obj instanceof IResource) {
    			resource = (IResource)obj;
    		} else if (obj instanceof IAdaptable) {
    			resource = ((IAdaptable)obj).getAdapter(IResource.class);
    		}
    		if (resource == null) {
    			if( obj instanceof IFlexPackageExplorerResource)
    			{
    				resource = ((IFlexPackageExplorerResource)obj).getResource();
    			}
    		}
    		if (resource != null) {
    			// For a selected file its parent container is tested for accessibility, not the
    			// file itself.
    			if (resource.getType() == IResource.FILE)
    			{
    				resource = resource.getParent();
    			}
    			if (resource.isAccessible()) {
    				returnProjRef = resource.getProject();
    			}
    		}
    	}
    	
    	return returnProjRef;
    }
    
    protected static IProject getActiveEclipseProject()
    {
    	IProject returnProjRef = null;
    	
    	// Assumes an active window and page; neither is null-checked, unlike getActivePage.
    	IEditorPart currentEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    	
    	if ((currentEditor != null) && (currentEditor.getEditorInput() instanceof FileEditorInput)) {

    		FileEditorInput input = (FileEditorInput) currentEditor.getEditorInput();
    		// Only plain FileEditorInput editors in ActionScript or Flex projects count. Other
    		// editor inputs fall through to the first such project in the workspace.
    		IActionScriptProject inputProject = FlexProjectManager.getActionScriptOrFlexProject(input.getFile().getProject());

    		if (inputProject != null) {
    			try {
    				returnProjRef = inputProject.getProject();
    			}catch (Exception e) {
    				EditorCore.log("Couldn't get project root for current document", e);
    			}
    		}
    	}
    	
    	return returnProjRef;
    }
    
    protected static IProject getFirstEclipseProject()
    {
    	IProject returnProjRef = null;
    	
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = root.getProjects();
        
        // Returns the first ActionScript or Flex project in the order getProjects reports, or null
        // when there is none.
        for (int i = 0; i < projects.length; i++) {
            if (FlexProjectManager.getActionScriptOrFlexProject(projects[i]) != null) {
                returnProjRef = projects[i];
                break;
            }
        }
        
        return returnProjRef;
    }
    
	/**
	 * Returns the topmost source path IContainer that contains the IResource initially 
	 * passed in.  If the IResource is in the build path, and source path appears as 
	 * some subpath perpendicular to that root, the IContainer returned will be the latter,;
	 * e.g., "src", even if no folder called, "src" appears anywhere in the path between 
	 * the IResource and such source path container or any of its ancestors.
	 */
    public static IContainer getRoot(IResource initial)
    {
		IContainer returnContRef = null;
		
		if (initial != null) {
			// Resources outside ActionScript or Flex projects map straight to their project.
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(initial);
			if (asProject == null){
				returnContRef = initial.getProject();
			} else {
    	    	IResource current = initial;    	
    	    	// Climbs toward the workspace root and stops at the first source container, the
    	    	// project, or a folder linked to the source path, whichever comes first. Null is
    	    	// returned only if none is met.
    	    	while (current != null) {
    	    		if (current instanceof IContainer && asProject.isSourceContainer((IContainer)current)) {
    	    			returnContRef = (IContainer)current;
    	    			break;
    	    		} else if (current instanceof IProject) {
    	    			returnContRef = (IContainer)current;
    	    			break;
    	    		} else if (current instanceof IFolder) {
    	    			if (FlexProjectCore.getDefault().getSourcePathLinkUpdater().isSourcePathLink((IFolder) current)) { // special-case for folder linked to source-path
    	    				returnContRef = (IContainer)current;    
    	    				break;
    	    			}
    	    		}
    	    		current = current.getParent();
    	    	}
			}
		}    	
    	
    	return returnContRef;
    }

    @Deprecated
    public static IContainer getLegalSourceContainer(IResource initial){
    	
    	IContainer legalContainer = null;
    	IContainer root;
    	
    	if(initial != null){;
    	
    		if(initial instanceof IContainer){;
    				legalContainer = (IContainer)initial;		
					}else{
    					legalContainer = initial.getParent();
	    	}	    	
			root = getRoot(legalContainer);
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(initial);
			if (asProject != null){
				IContainer sourceContainer = asProject.getMainSourceContainer();
				// When the nearest root is only the project, not a source folder, the project's
				// main source container is returned instead.
				if (root instanceof IProject && root != sourceContainer){
					legalContainer = sourceContainer;
				}					
			}
			
		}	    	
    	
    	return legalContainer;
    }

    private static boolean myUnitTestsRunning = false;
    
    //  Unit test support.
    public static void setUnitTestsRunning(boolean flag) {
    	myUnitTestsRunning = flag;
    }
    
    public static boolean getUnitTestsRunning() {
    	return myUnitTestsRunning;
    }

    public static IMarker getMarkerFromSelection(ISelection selection) {
    	IMarker mark = null;
    	
    	if (selection instanceof StructuredSelection) {
    		StructuredSelection sel = (StructuredSelection) selection;
    		Object o = (sel.getFirstElement());
    		if (o != null) {
    			if (o instanceof IMarker) {
    				mark = (IMarker) o;
    			} else if (o instanceof MarkerItem) {
        			MarkerItem markerItem = (MarkerItem) o;
        			mark = markerItem.getMarker();
        		}
    		}
    	}
   
    	return mark;
    }
    
    public static String getID(IComponentInstance component, IMXMLModel model){
	    String id = "";
	    // Holds the code model lock while reading class and property information and generating
	    // the number, so the id is computed against one consistent model.
	    synchronized (CMFactory.getLockObject()){
	    	IClassDefinition iClass = component.getCodeModelClass();
	        String className = iClass.getBaseName().toLowerCase();
        	boolean found = false;
        	
        	// look first for actual events, that may have a pre-assigned id
            for (Iterator< ? extends IMXMLProperty> i = component.getProperties().iterator(); i.hasNext();) {
            	IMXMLProperty property = (IMXMLProperty)i.next();
            	ITagAttribute propertyAttr = component.getPropertyInfo(property.getPropertyName());
                
            	if  (propertyAttr instanceof ITagEventAttribute)
                {
           		   String attrValue = property.getStringValue();
           		   if (attrValue != null && attrValue.length() > 0){
           			// The class name goes into the regex unquoted and lowercased. The match is
           			// case-sensitive, so a handler such as button3_click yields button3.
           			Pattern pattern = Pattern.compile("^"+className+"\\d+");
           			Matcher matcher = pattern.matcher(attrValue);
           			if (matcher.find()) {
           				id = matcher.group();
           				found = true;
                           break;
           			}
           		}
                }
            }
	
            if (!found){
        	    if (model instanceof IStatefulMXMLModel){
        		    // For stateful models, numbering comes from the base model so ids are unique
        		    // across states.
        		    id = ModelUtils.generateAutoNumberedValueForEvents(((IStatefulMXMLModel)model).getBaseModel(), className);
        	    } else {
        		    id = ModelUtils.generateAutoNumberedValueForEvents(model, className);
        	    }
            }
        }
        return id;	    
    }
    
    public static String getDelimiter(IFlexDocument document, int offset)
    {
    	String result = null;
    	try {
			// Uses the delimiter of the line holding offset. A bad offset or a last line without a
			// delimiter falls back to the workspace or system setting.
			result = document.getLineDelimiter(document.getLineOfOffset(offset));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
    	if (result == null )
    		result = getWorkspaceOrSystemLineDelimiter();
    	return result;
    }

	public static String getWorkspaceOrSystemLineDelimiter() {
		IScopeContext[] scopeContext = {
			    new InstanceScope()
			};
			String delim = Platform.getPreferencesService().
			    getString(
			        "org.eclipse.core.runtime", 
			        "line.separator",
			         null, 
			         scopeContext);
			
			// The workspace preference wins. An unset or empty value falls back to the JVM line
			// separator.
			if(delim == null || delim.length() == 0)
				delim = System.getProperty("line.separator");
			
			return delim;
	}

	public static boolean isMobileProject(IProject project) {
		try {
			// A CoreException, e.g. for a closed or missing project, is treated as not mobile.
			return project.hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature");
		} catch (CoreException e) {
			return false;
		}
	}
}
