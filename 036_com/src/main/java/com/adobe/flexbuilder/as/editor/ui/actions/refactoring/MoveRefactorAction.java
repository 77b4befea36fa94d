/*
 * Moves the package-level ActionScript definition under the cursor to another package through the
 * move-file-and-package refactoring wizard. handleSelectionChanged resolves the definition at the
 * caret or selection start, stores its link in fDefinitionLink and enables the action only for
 * package members. run resolves that stored link again, saves open editors, and finds the source
 * file. When the definition comes from a swc, it goes through the workspace library project that
 * owns the swc. It then opens the wizard on that file. Code model access happens inside
 * CMFactory's lock object, in separate synchronized blocks.
 */
package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexMoveFileAndPackageWizard;
import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexRefactoringSaveHelper;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction;
import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MoveRefactorAction extends SelectionAwareAction {
    
    /**
     * Set by each selection change. It can be non-null while the action is disabled, because the
     * lookup result is stored before the package-member check decides the enable state.
     */
    protected IDefinitionLink fDefinitionLink;
    
    public MoveRefactorAction() {
        
        setText(Messages.getString("MoveRefactorAction.MoveLabel")); //$NON-NLS-1$
    }
    
    @Override
    public void run() 
    {
        // No definition was found at the last selection change, so there is nothing to move.
        if (fDefinitionLink == null)
        {
            return;
        }
        
        IPath containingFileLocation;
        String definitionName;
        // One shell serves the save prompt, the error dialog and the wizard.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
        // since the move could modify other files,
        // make sure we save all changes to other files
        FlexRefactoringSaveHelper saveHelper = new FlexRefactoringSaveHelper();
        // A false result from saving stops the move before any code model lookup or wizard work.
        boolean save = saveHelper.saveEditors(shell);
        if (!save)
        {
            return;
        }
        
        IFile iFileToMove = null;
        // The link is resolved under the lock, and only the qualified name and file path are
        // carried out of it. Project loading in the swc branch then runs outside any lock.
        synchronized(CMFactory.getLockObject())
        {            
            // The link is resolved again here because the definition may have changed since the
            // selection change; a null result ends the run without a message.
            IDefinition def = fDefinitionLink.resolveLink();
            if (def == null)
            {
                return;
            }
                        
            // Do we have a constructor?
            if ((def instanceof IFunctionDefinition) &&
                 ((IFunctionDefinition)def).isConstructor())
            {
                // resolve the return type (the class)
                def = ((IFunctionDefinition)def).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition)def)));
                // For example, a cursor on "new Foo()" resolves to Foo's constructor, whose return
                // type is the class Foo. Foo is then the definition to move; if that type cannot
                // be resolved, the run ends.
                if (def == null)
                {
                    return; // error
                }
            }

            // The qualified name is needed later to find the class again in the library project's
            // index. The containing path decides which branch finds the file.
            definitionName = def.getQualifiedName();
            containingFileLocation = new Path(def.getContainingFilePath());
        }

        // Do we have a swc file?
        if (containingFileLocation.getFileExtension().equals("swc")) //$NON-NLS-1$
        {
            // The project of the current document is used to find which library project maps to
            // the swc on its library path.
            IFile iFlexProject = fEditor.getCurrentActiveDocument().getIFile();
            IActionScriptProject asOrFlexProject = FlexProjectManager
                    .getActionScriptOrFlexProject(iFlexProject);
            // ... then get the resources and verify
            IFlexLibraryProject libraryProject = FlexLibraryCore
                    .getFlexLibraryProjectForSwcFile(asOrFlexProject,
                            containingFileLocation);
            // With no library project for the swc, the type exists only in compiled form, so an
            // error dialog replaces the wizard.
            if (libraryProject == null)
            {
                MessageDialog.openError(shell,
                        Messages.getString("MoveRefactorAction.CannotMove"), //$NON-NLS-1$
                        Messages.getString("MoveRefactorAction.TypeIsInSwc")); //$NON-NLS-1$
                return;
            }

            // Turn the project mapped to the swc back into IProject
            IProject swcIProject = libraryProject.getProject();

            // Now we have the library project, now load it's content into the
            // CodeModel
            CMLoadServiceProvider.getLoadService().loadProject(swcIProject);

            // now we can look up the class in the library project.
            synchronized(CMFactory.getLockObject())
            {
                // now translate to a project
                com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory
                .getManager().getProjectFor(swcIProject);
                
                // The library project was just loaded, but if the code model still has no project
                // for it, the run stops silently.
                if (cmProject == null)
                {
                    return;
                }

                // cast it to the right type
                IClassNameIndex classIndex = (IClassNameIndex) cmProject
                        .getIndex("className"); //$NON-NLS-1$
                
                // now query for the class with this qualified name
                IClassDefinition aClass = classIndex.getByQualifiedName(definitionName);
                
                // The class is looked up by the qualified name saved earlier. The path it reports
                // is the source file inside the library project, and the workspace file is taken
                // from that path.
                if (aClass == null)
                {
                    // we couldn't find the class in the index
                    return;
                }
                // now get the file path
                containingFileLocation = new Path(aClass.getContainingFilePath());
                // it's from the context of the swc project, but is the same as the
                // original project, so
                // we can still get the same IFile we used before...
                iFileToMove = ResourcesPlugin.getWorkspace().getRoot()
                        .getFileForLocation(containingFileLocation);
            }
        }
        else
        {
            // It's a regular project in the same workspace.
            iFileToMove = ResourcesPlugin.getWorkspace().getRoot()
            .getFileForLocation(containingFileLocation);
        }
        
                
        // iFileToMove stays null when no workspace file matches the location, or when the swc
        // lookup never reached a file. In that case no wizard opens.
        if (iFileToMove != null)
        {
            // The refactoring is rooted at the file's current parent folder and told which file to
            // move. update is called only after the file is added.
            PackageFolder thisPackage = new PackageFolder(iFileToMove.getParent());
            FlexMoveFileAndPackageRefactoring refactoring = new FlexMoveFileAndPackageRefactoring(thisPackage);
            refactoring.addSourceFile(iFileToMove);
            // update comes after addSourceFile and before the wizard is built on this same
            // refactoring object.
            refactoring.update();
            FlexMoveFileAndPackageWizard wiz = new FlexMoveFileAndPackageWizard(refactoring);
            RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wiz);
            try {
                // The empty string is the dialog title passed to the open operation.
                op.run(shell, ""); //$NON-NLS-1$
            } catch (InterruptedException e)
            {
                /* user canceled operation */
            }
        }
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction#handleSelectionChanged(org.eclipse.jface.viewers.ISelection)
     */
    public void handleSelectionChanged(ISelection selection) 
    {
        // Cleared first so a link from an earlier selection cannot survive when there is no
        // document or the lookup fails.
        fDefinitionLink = null;
        TextSelection textSel = null;
        // Non-text selections leave textSel null, which makes the caret offset the lookup
        // position.
        if (selection instanceof TextSelection)
        {
            textSel = (TextSelection) selection;
        }
        
        // The action stays disabled unless one of the package-member checks below succeeds.
        boolean valid = false;
        IFlexDocument document = fEditor.getCurrentActiveDocument();
        if (document != null)
        {
            int cursorPosition;
            // Example: a selection at offset 40 with length 6 looks up offset 40, while an empty
            // selection falls back to the caret offset.
            if ((textSel != null) &&
                (!textSel.isEmpty() && textSel.getLength() != 0))
            {
                // use the start of a non-empty selection
                cursorPosition = textSel.getOffset();
            }
            else
            {
                // otherwise use the insertion point
                cursorPosition = fEditor.getInsertionPointOffset();
            }
            
            // Lookup and resolution use the code model, so they run under the same lock object
            // that run uses.
            synchronized(CMFactory.getLockObject())
            {
            	try{
            		// If the character at the position is an identifier character, the lookup
            		// offset moves one step into the identifier. For example, with the caret at 12
            		// just before "Foo", the lookup uses 13. An offset at or past the end of the
            		// document throws BadLocationException and keeps the original offset.
            		char c = document.getChar(cursorPosition);
            		if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c))
            		{
            			cursorPosition++;
            		}
            	}catch(BadLocationException e)
            	{
            		// just keep going.
            	}
            	
                // Stored before validation, so run can use it; the checks below only affect the
                // enabled state.
                fDefinitionLink = LookupManager.Instance().getDefinitionLink(document.getIFile(), cursorPosition);
                if (fDefinitionLink != null)
                {
	                // Constructors are mapped to their class, just as run does, so a "new Foo()"
	                // call site is judged by Foo itself.
	                IDefinition definition = fDefinitionLink.resolveLink();
	                // Do we have a constructor?
	                if ((definition instanceof IFunctionDefinition) &&
	                     ((IFunctionDefinition)definition).isConstructor())
	                {
	                    // resolve the return type (the class)
	                    definition = ((IFunctionDefinition)definition).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition)definition)));
	                }
	
	                // An unresolved definition, including a constructor whose class could not be
	                // resolved, leaves the action disabled.
	                if (definition != null)
	                {
	                    // only package-level definitions can be moved
	                    if (definition instanceof IClassDefinition &&
	                        ((IClassDefinition)definition).getClassClassification() == IClassDefinition.ClassClassification.PACKAGE_MEMBER)
	                    {
	                        // Only definitions classified as package members can be moved. The
	                        // check covers classes, interfaces, namespaces, functions and
	                        // variables, so a method or a field inside a class stays disabled.
	                        valid = true;
	                    }
	                    else if (definition instanceof IInterfaceDefinition &&
	                        ((IInterfaceDefinition)definition).getInterfaceClassification() == IInterfaceDefinition.InterfaceClassification.PACKAGE_MEMBER)
	                    {
	                        valid = true;
	                    }
	                    else if (definition instanceof INamespaceDefinition &&
	                        ((INamespaceDefinition)definition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
	                    {
	                        valid = true;
	                    }
	                    else if (definition instanceof IFunctionDefinition &&
	                        ((IFunctionDefinition)definition).getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER)
	                    {
	                        valid = true;
	                    }
	                    else if (definition instanceof IVariableDefinition &&
	                        ((IVariableDefinition)definition).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
	                    {
	                        valid = true;
	                    }
	                }
                }
            }
        }
        
        // The enabled state is set on every selection change, also when there is no active
        // document.
        setEnabled(valid);
    }

}
