/*
 * Specialises variable renaming for functions: it decides how widely to search for references and
 * vets a rename before it starts. determineScope maps the function's classification and visibility
 * to a file, project or workspace search scope, and defers to the superclass for anything that is
 * not a function. checkInitialConditions first runs the superclass checks. Then, under the code
 * model lock, it redirects from an override or implementation to the base function, rejects
 * functions with no source file or whose source lies outside every project, and warns that the
 * base declaration is affected. buildFunctionString formats signatures such as foo(Event,
 * int):String for those messages.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class FunctionRenameProcessor extends VariableRenameProcessor
{
    /**
     * The branches work out as follows. A public class method, or a package, interface or file
     * member, gets the workspace. An internal method gets the project, and a local function gets
     * the file. A private method gets the file, or the workspace when its file has includes. Any
     * other classification falls through to the superclass.
     */
    @Override
    protected SearchScope determineScope(IDefinition definition)
    {
        if (definition instanceof IFunctionDefinition)
        {
            IFunctionDefinition fn = (IFunctionDefinition)definition;
            IFunctionDefinition.FunctionClassification classification = fn.getFunctionClassification();

            if (classification == IFunctionDefinition.FunctionClassification.CLASS_MEMBER)
            {
                // Unless a class method is private or internal, it could be accessible
                // from anywhere, so use the workspace scope.
                if (definition.isPrivate() ||
                    definition.isInternal())
                {
                    // Internal functions are visible within the project.
                    if (definition.isInternal())
                    {
                        return SearchScope.createProjectScope(getFilePath());
                    }
                    else
                    {
                        // Private functions are visible only to the file they are declared in,
                        // unless that file has includes; then search the whole workspace.
                        IASNode scopeNode = definition.getNode().getAncestorOfType(IFileNode.class);
                        // The instanceof test also turns a null result, when the node has no file
                        // ancestor, into the file-scope branch.
                        if (scopeNode instanceof IFileNode && ((IFileNode)scopeNode).hasIncludes())
                        {
                            return SearchScope.createWorkspaceScope(getFilePath());
                        }
                        else
                        {
                            return SearchScope.createFileScope(getFilePath());
                        }
                    }
                }
                else
                {
                    return SearchScope.createWorkspaceScope(getFilePath());
                }
            }
            else if (classification == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (classification == IFunctionDefinition.FunctionClassification.LOCAL)
            {
                return SearchScope.createFileScope(getFilePath());
            }
            else if (classification == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)
            {
                // The interface can be implemented by any class
                // in the workspace, so search the entire workspace.
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (classification == IFunctionDefinition.FunctionClassification.FILE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
        }
        
        // Non-function definitions, and function classifications not matched above, get the
        // variable processor's scope.
        return super.determineScope(definition);
    }

    @Override
    protected boolean isApplicableType()
    {
        // This processor claims only function definitions.
        return (getDefinition() instanceof IFunctionDefinition);
    }    

    // Do some checks that are unique to method refactoring.
    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
            throws CoreException, OperationCanceledException
    {
        // The superclass status is cast to FlexRefactoringStatus so that prompt warnings can be
        // added; the cast fails if the superclass returns any other status type.
        FlexRefactoringStatus status = (FlexRefactoringStatus)super.checkInitialConditions(pm);
        
        // Every code model read below, including definition resolution and compiler-project
        // lookups, happens while the CMFactory lock object is held.
        synchronized (CMFactory.getLockObject())
        {
            IDefinition definition = getDefinition();
            
            if (definition instanceof IFunctionDefinition)
            {
                IDefinition definitionToUse = null;
                IFunctionDefinition func = (IFunctionDefinition)definition;
                // For function definitions, check to see if they are an override or an
                // implementation, and change the definitionToUse to be the function that
                // it overrides/implements.
                
                if (func.isOverride())
                    definitionToUse = func.resolveOverriddenFunction(CodeModelSupport.findCompilerProjectForDefinition(func));
                else
                    definitionToUse = null;
                
                // An override takes priority; the implemented interface function is tried only
                // when no overridden function resolves.
                if (definitionToUse == null)
                {
                    if (func.isImplementation(CodeModelSupport.findCompilerProjectForDefinition(func)))
                        definitionToUse = func.resolveImplementedFunction(CodeModelSupport.findCompilerProjectForDefinition(func));
                    else
                        definitionToUse = null;
                }
                
                // A plain function, or one whose base function can't be resolved, is checked as
                // itself.
                if (definitionToUse == null)
                {
                    definitionToUse = definition;
                }
               
                // typeName becomes the qualified enclosing type plus a dot, e.g. com.x.Shape., and
                // prefixes the function string in the library error. A type with an empty
                // qualified name gets no dot, and a function outside any type leaves typeName
                // empty.
                String typeName = "";
                IDefinition typeNode = definitionToUse.getAncestorOfType(ITypeDefinition.class);
                if (typeNode instanceof ITypeDefinition)
                {
                    typeName = ((ITypeDefinition)typeNode).getQualifiedName();
                    if (typeName.length() > 0)
                    {
                        typeName += ".";
                    }
                }
                
                // Without a containing source file the function can't be renamed.
                String filePath = definitionToUse.getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(definitionToUse));
                
                // Returning early skips the library and override checks, since the status already
                // carries a fatal error.
                if (filePath == null)
                {
                    status.addFatalError(MessageFormat.format(Messages.getString("FunctionRenameProcessor.SourceFileError"), //$NON-NLS-1$
                                                              buildFunctionString((IFunctionDefinition)definitionToUse)));
                    return status;
                }
                
                // Check to see if it is library code, and if so, stop the rename.
                // Files outside any code model project are checked against the
                // workspace as well.
                IProject project = CMFactory.getManager().getProjectForFile(new Path(filePath));
                // A file outside the code model still counts as editable if the workspace root
                // maps its location to a container inside a project. Only when that lookup fails
                // is it treated as library code.
                if (project == null)
                {
                    org.eclipse.core.resources.IProject eclipseProject = null;
                    IContainer container = ResourcesPlugin.getWorkspace().getRoot()
                            .getContainerForLocation(new Path(filePath));
                    if (container != null)
                        eclipseProject = container.getProject();
                    
                    if (container == null || eclipseProject == null)
                    {
                        // We are in library code.
                        // TODO: Should we have different error messages for library trying to edit library, and library
                        // trying to override project code.
                        status.addFatalError(MessageFormat.format(Messages.getString("FunctionRenameProcessor.SourceFileError"), //$NON-NLS-1$
                                                                  typeName + buildFunctionString((IFunctionDefinition)definitionToUse)));
                        return status;
                    }
                }
                
                // The test uses the original definition, not definitionToUse, so the warning
                // appears only when the selected function overrides or implements another;
                // definitionToUse was already redirected to that base function above.
                if (((IFunctionDefinition)definition).isOverride() || ((IFunctionDefinition)definition).isImplementation(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition)definition))))
                {
                    // typeName is recomputed here without the trailing dot, because the message
                    // shows the type on its own.
                    typeName = null;
                    typeNode = definitionToUse.getAncestorOfType(ITypeDefinition.class);
                    if (typeNode instanceof ITypeDefinition)
                    {
                        typeName = ((ITypeDefinition)typeNode).getQualifiedName();
                        // The warning names the selected function's signature and the base type
                        // whose declaration will be renamed.
                        status.addPromptWarning(MessageFormat.format(Messages.getString("FunctionRenameProcessor.ImplWarning"), //$NON-NLS-1$
                                                                   buildFunctionString((IFunctionDefinition)definition),
                                                                   typeName));
                    }
                    else
                    {
                        // A base function with no enclosing type can't be named in the warning, so
                        // the rename is stopped.
                        status.addFatalError(Messages.getString("FunctionRenameProcessor.DefError")); //$NON-NLS-1$
                    }
                }
            }
        }
        // Definitions that are not functions reach here with only the superclass checks applied.
        return status;
    }
    
    @Override
    protected boolean isPackageLevelDefinition()
    {
        // Returns true only for functions classified as package members; every other function and
        // every non-function gives false.
        if (getDefinition() instanceof IFunctionDefinition)
        {
            if (((IFunctionDefinition)getDefinition()).getFunctionClassification() == 
                    IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER)
            {
                return true;
            }
        }
        else
        {
            return false;
        }
        
        return false;
    }

    /**
     * Builds a short display signature from the base name, the parameter types and the return
     * type, trimming each type to the text after its last dot. Example: foo with parameters
     * flash.events.Event and int returning String gives foo(Event, int):String; with no parameters
     * and no return type it gives foo().
     */
    private String buildFunctionString(IFunctionDefinition fn)
    {
        String functionStr = fn.getBaseName() + "("; //$NON-NLS-1$
        IVariableDefinition[] args = fn.getParameters();
        for (int i = 0; i < args.length; i++)
        {
            String argType = args[i].getTypeAsDisplayString();
            int lastDotIdx = argType.lastIndexOf('.');
            if (lastDotIdx != -1)
                argType = argType.substring(lastDotIdx + 1);
            
            functionStr += argType;
            // The separator goes only between parameters, never after the last one.
            if (i + 1 < args.length)
                functionStr += ", "; //$NON-NLS-1$
        }
        functionStr += ")"; //$NON-NLS-1$
        
        String returnType = fn.getReturnTypeAsDisplayString();
        int lastDotIdx = returnType.lastIndexOf('.');
        if (lastDotIdx != -1)
            returnType = returnType.substring(lastDotIdx + 1);
        
        // An empty return type, or one displayed as Void, leaves the signature without a return
        // part.
        if (returnType.length() > 0 && !returnType.equals("Void")) //$NON-NLS-1$
            functionStr += ":" + returnType; //$NON-NLS-1$
        
        return functionStr;
    }

    @Override
    public String getProcessorName()
    {
        return Messages.getString("FunctionRenameProcessor.RenameFunction"); //$NON-NLS-1$
    }
}
