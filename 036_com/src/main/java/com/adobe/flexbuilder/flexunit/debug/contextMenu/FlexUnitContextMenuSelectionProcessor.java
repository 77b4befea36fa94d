/*
 * Turns an Eclipse selection, either the caret in an editor or items picked in the package
 * explorer, into three ordered sets of FlexUnit names: test case classes, test suite classes, and
 * "Class:function" test methods. It also builds a user-facing message about what was rejected. The
 * caller must construct it, then call readSelections to collect raw objects into selectionSet,
 * then call filter. filter checks each object's project, hands it to the matching populate
 * overload, and finally builds messageString. Every populate overload writes into the same sets
 * and messageString, and firstFlexProject decides which single project is accepted.
 */
package com.adobe.flexbuilder.flexunit.debug.contextMenu;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class FlexUnitContextMenuSelectionProcessor {
	/**
	 * Collects warnings from the populate calls; populateMessageString adds the project header
	 * only when something was appended here.
	 */
	public String messageString = "";
	public LinkedHashSet<String> getTestCaseFunctions() {
		return testCaseFunctions;
	}
	public LinkedHashSet<String> getTestSuiteClasses() {
		return testSuiteClasses;
	}
	public LinkedHashSet<String> getTestCaseClasses() {
		return testCaseClasses;
	}
	/**
	 * LinkedHashSet keeps the order of discovery and drops repeats, so a class reached both
	 * through its file and its outline node is listed once.
	 */
	private LinkedHashSet<String> testCaseFunctions;
	private LinkedHashSet<String> testSuiteClasses;
	private LinkedHashSet<String> testCaseClasses;
	/**
	 * Raw selected objects, kept in selection order until filter interprets them.
	 */
	private LinkedHashSet<Object> selectionSet;
	private IActionScriptProject firstFlexProject;
	private com.adobe.flexbuilder.codemodel.project.IProject firstCMProject;
	private ISelection selection;
	/**
	 * Projects rejected by filter; populateMessageString later re-checks each one to pick the
	 * reason it shows.
	 */
	private LinkedHashSet<IProject> discardedProjectSet;
	
	public IActionScriptProject getFirstFlexProject() {
		return firstFlexProject;
	}
	public FlexUnitContextMenuSelectionProcessor(ISelection iSelection){
		testCaseFunctions = new LinkedHashSet<String>();
		testSuiteClasses = new LinkedHashSet<String>();
		testCaseClasses = new LinkedHashSet<String>();
		selectionSet = new LinkedHashSet<Object>(); 
		firstFlexProject = null;
		firstCMProject = null;
		discardedProjectSet = new LinkedHashSet<IProject>();
		selection = iSelection;
	}
	/**
	 * A null or empty selection leaves selectionSet empty, so filter finds nothing to populate and
	 * leaves messageString empty.
	 */
	public void readSelections(){
        if (selection == null || selection.isEmpty()) {
           return;
        } 

        // In the editor
		if (selection instanceof ITextSelection) {
			synchronized (CMFactory.getLockObject()) {
				ASDefinition def = LookupManager.Instance().getDefinition(
						EditorUtility.getActiveDocument(),
						EditorUtility.getActiveEditor()
								.getInsertionPointOffset());
				// Setting the first project from the active editor here means filter accepts the
				// editor's own file, because its project matches this one.
				firstFlexProject = EditorUtility
						.getActiveActionScriptOrFlexProject();
				firstCMProject = FlexUnitLibraryUtil
						.loadProjectFor(firstFlexProject.getProject());
				if (def != null) {
					IDefinitionLink definitionLink = def.getDefinitionLink();
					IDefinition definition = definitionLink.resolveLink();
					// A caret that resolves to a function selects only that function; a class, a
					// variable or no definition at all selects the whole active file.
					if (definition instanceof IFunctionDefinition) {
						IFunctionDefinition function = (IFunctionDefinition) definition;
						selectionSet.add(function);
					} else {
						IFile file = EditorUtility.getActiveDocument()
								.getIFile();
						selectionSet.add(file);
					}

				} else {
					IFile file = EditorUtility.getActiveDocument().getIFile();
					selectionSet.add(file);
				}

			}
			// From package explorer
		} else if (selection instanceof IStructuredSelection) {
			// Each element is stored unchanged; deciding what it is happens in filter.
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Iterator< ? > selectionIterator = structuredSelection.iterator();
            if (selectionIterator == null)
                return;

			while (selectionIterator.hasNext()) {
            		Object selectedObject = selectionIterator.next();
            		selectionSet.add(selectedObject);
            }
		}
	}
	public void filter(){
		// IClassDefinition and IFunctionDefinition entries skip the project checks, so they are populated even when
		// they come from another project than firstFlexProject.
		for (Object object:selectionSet){
			// Definitions skip these checks. For other objects, a null resource or project is
			// skipped without a message, and closed or non-ActionScript projects are recorded as
			// discarded. Example: files from projects A then B are selected. A becomes the first
			// project, and B is added to discardedProjectSet with its file skipped.
			if (!(object instanceof IClassDefinition) && !(object instanceof IFunctionDefinition)){
				IResource resource  = getResource(object);
				if (resource == null)
					continue;

				IProject project = resource.getProject();
				if (project == null)
					continue;
				
				if (!project.isOpen()){
					discardedProjectSet.add(project);
					continue;
				}
				
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				if (asProject == null){
					discardedProjectSet.add(project);
					continue;
				}
				
				if (firstFlexProject == null){
					firstFlexProject = asProject;
					firstCMProject = FlexUnitLibraryUtil.loadProjectFor(project);
				} else if (firstFlexProject != null && firstFlexProject != asProject){
					discardedProjectSet.add(asProject.getProject());
					continue;
				}
			}
			
			// A selected project is scanned through firstCMProject, which by this point belongs to
			// that project, since any other project would have been discarded above.
			if (object instanceof IProject){
				populate(firstCMProject);
			} else if (object instanceof FlexPackageExplorerSourceRoot){
				populate((FlexPackageExplorerSourceRoot)object);
			} else if (object instanceof FlexPackageExplorerPackage){
				populate((FlexPackageExplorerPackage)object);
			} else if (object instanceof IFile){
				// Passing true marks an explicit selection, so invalid files and classes are
				// reported instead of silently ignored.
				populate((IFile)object, true);
			} else if (object instanceof FlexPackageExplorerASOutlineContent){
				populate((FlexPackageExplorerASOutlineContent)object, true);
			} else if (object instanceof IFolder){
				populate((IFolder)object);
			} else if (object instanceof IClassDefinition){
				populate((IClassDefinition)object, true);
			} else if (object instanceof IFunctionDefinition){
				populate((IFunctionDefinition)object, true);
			}
		}
		// Runs once after every entry so the header and discarded list wrap all collected
		// warnings.
		populateMessageString();
	}
	private void populateMessageString(){
		// Example: if messageString is "X\n" and the project is Foo, it becomes the Project text,
		// then " (Foo)", a new line, and "X\n".
		if (messageString.length() > 0){
			messageString = Messages.getString("FlexUnitContextMenu.Project") + " (" + 
							firstFlexProject.getProject().getName() + ")" + 
							FlexUnitConstants.newLine + messageString;
		}
		
		if (discardedProjectSet.size() > 0){
			messageString += FlexUnitConstants.newLine + Messages.getString("FlexUnitContextMenu.DiscardedProjects")
							 + FlexUnitConstants.newLine;
			
			for (IProject project:discardedProjectSet){
				// The reason is read from the project's current state: closed, not an ActionScript
				// or Flex project, or otherwise an extra project beyond the first.
				if (!project.isOpen()){
					messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.ClosedProject"), project.getName()) + FlexUnitConstants.newLine;
			    } else {
					IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
					if (asProject == null){
						messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.NonActionScriptTypeProject"), project.getName()) + FlexUnitConstants.newLine;
						continue;
					}
					messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.MultipleFlexProjectSelection"), project.getName()) + FlexUnitConstants.newLine;
				}
			}
		}
	}
	
	private void populate(com.adobe.flexbuilder.codemodel.project.IProject cmProject){
		synchronized(CMFactory.getLockObject()){
			// Scans every class in the className index with isSelection false, so non-test classes
			// in the project add no warnings.
			IClassNameIndex index = (IClassNameIndex)cmProject.getIndex("className"); 
			IClassDefinition[] _iclasses = index.getAllClasses(true);
			for (IClassDefinition clas:_iclasses){
				populate(clas, false);
			}
		}
	}
	/**
	 * Test case status is checked first, so a class matching both tests is listed only as a test
	 * case. A class matching neither is reported only when the user picked it directly.
	 */
	private void populate(IClassDefinition _class, boolean isSelection){
		boolean isTestCaseClass = FlexUnitLibraryUtil.isTestCaseClass(_class, new ASDefinitionCache(_class));
		boolean isTestSuiteClass = FlexUnitLibraryUtil.isTestSuiteClass(_class, new ASDefinitionCache(_class));
		synchronized(CMFactory.getLockObject()){
			if (isTestCaseClass)
				testCaseClasses.add(FlexUnitUtil.getClassNameInrequiredFormat(_class));
			else if (isTestSuiteClass)
				testSuiteClasses.add(FlexUnitUtil.getClassNameInrequiredFormat(_class));
			else if (isSelection)
				messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.InvalidClass"), _class.getQualifiedName()); 
		}
	}
	/**
	 * Files under the source root are gathered into a set and populated as implicit picks, so
	 * non-ActionScript or non-test files are skipped quietly.
	 */
	private void populate(FlexPackageExplorerSourceRoot flexPackageExplorerSourceRoot){
		HashSet<IFile> ifileSet= new HashSet<IFile>();
		FlexUnitUtil.getIFile((IFolder)(flexPackageExplorerSourceRoot.getResource()), ifileSet);
		for (IFile file: ifileSet){
			populate(file, false);
		}
	}
	private void populate(IFolder folder){
		// A folder outside every source container is reported and none of its files are examined.
		if (!firstFlexProject.isDescendentOfSourceContainer(folder)){
			messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.NonSrcFolder"), 
							 folder.getProjectRelativePath()) + FlexUnitConstants.newLine;
			return;
		}
		HashSet<IFile> ifileSet= new HashSet<IFile>();
		FlexUnitUtil.getIFile(folder, ifileSet);
		for (IFile file: ifileSet){
			populate(file, false);
		}
	}
	private void populate(FlexPackageExplorerPackage flexPackageExplorerPackage){
		Object[] files = flexPackageExplorerPackage.getChildren();
		// Only direct file children are processed; any other kind of child is ignored.
		for (Object file:files){
			if (file instanceof IFile)
				populate((IFile)file, false);
		}
	}
	/**
	 * Only an explicit selection must sit under a source container and end in "as"
	 * (case-sensitive, so "AS" fails); each failure adds a warning and stops. Files reached
	 * through folders go straight to the class lookup.
	 */
	private void populate(IFile file, boolean isSelection){
		String extension = file.getFileExtension();
		boolean isASFile = (extension != null && extension.equals("as"));
		if (isSelection){
			if (!firstFlexProject.isDescendentOfSourceContainer(file.getParent())){
				messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.NotADescendentToSrc"), 
								  file.getProjectRelativePath());
				return;
			}
			if (!isASFile){
				messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.InvalidFileInSrc"), 
						  file.getProjectRelativePath()) + FlexUnitConstants.newLine;
				return;
			}
		}
		IClassDefinition _class = FlexUnitLibraryUtil.getIClass(file);
		// A file without a resolvable class is reported only when selected directly.
		if (_class != null)
			populate(_class, isSelection);
		else if (isSelection)
			messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.InvalidFileInSrc"), 
							  file.getProjectRelativePath()) + FlexUnitConstants.newLine;
	}
	private void populate(FlexPackageExplorerASOutlineContent outlineContent, boolean isSelection){
		IDefinition def = null;
		// Resolving the outline link happens under the code model lock; definitions that are
		// neither classes nor functions are dropped without a message.
		synchronized(CMFactory.getLockObject()){
			def = outlineContent.getDefinitionLink().resolveLink();
		}
		if (def instanceof IClassDefinition)
			populate((IClassDefinition)def, isSelection);
		else if (def instanceof IFunctionDefinition)
			populate((IFunctionDefinition)def, isSelection);
	}
	
	private void populate(IFunctionDefinition _function, boolean isSelection){
		// A non-test function is reported even when isSelection is false, unlike classes and
		// files.
		if (!FlexUnitLibraryUtil.isTestCaseTestFunction(_function)){
			messageString += MessageFormat.format(Messages.getString("FlexUnitContextMenu.InvalidFunction"), _function.getBaseName())
							 + FlexUnitConstants.newLine;
			return;
		}
		synchronized(CMFactory.getLockObject()){
			IClassDefinition parentClass = (IClassDefinition)_function.getAncestorOfType(IClassDefinition.class);
			// Example: function testAdd in a class whose formatted name is N is stored as
			// "N:testAdd".
			testCaseFunctions.add(FlexUnitUtil.getClassNameInrequiredFormat(parentClass)+ ":" + _function.getBaseName());
		}
	}
	
	/**
	 * Checks run in order: a direct resource, then an outline node, then an explorer wrapper, then
	 * the adapter. An element matching none returns null, which filter treats as skip.
	 */
	public static IResource getResource(Object element) {
        IResource resource = null;
        if (element instanceof IResource) {
            resource = (IResource) element;
        } else if (element instanceof FlexPackageExplorerASOutlineContent) {
            resource = ((FlexPackageExplorerASOutlineContent) element).getResource();
        } else if (element instanceof IFlexPackageExplorerResource) {
            resource = ((IFlexPackageExplorerResource) element).getResource();
        } else if (element instanceof IAdaptable) {
            resource = ((IAdaptable)element).getAdapter(IResource.class);
        }
        return resource;
    }
}
