package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.internal.scopes.MXMLFileScope;
import org.apache.flex.compiler.internal.units.MXMLCompilationUnit;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import org.apache.flex.compiler.units.requests.ISyntaxTreeRequestResult;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * An MXMLClassBridge provides access to information about a class based on MXML
 * components. This class serves as a bridge between the older CodeModel and the
 * compiler.
 */
public class MXMLClassBridge
{
    /**
     * Constructor
     * 
     * @param path an <code>IPath</code> indicating the name and file name of a
     * class in MXML.
     */
    public MXMLClassBridge(IPath path)
    {
        // The specification stays null when no project owns the path; getIProject and the compiler
        // lookups then depend on the manager handling a null specification.
        fPath = path;
        IProject project = CMFactoryInternal.getManager().getProjectForFile(fPath);
        if (project != null)
        {
            fSpecification = project.getSpecification();
        }
    }

    /**
     * Gets the class definition for this MXML class from the live document model.
     * 
     * @return an <code>IClassDefinition</code>
     */
    public IClassDefinition getMXMLClass()
    {
        // The public accessor always uses the live editor contents rather than the saved file.
        return getMXMLClass(true);
    }

    /**
     * Get the class definition for this class.
     * 
     * @return an <code>IClassDefinition</code>
     */
    private IClassDefinition getMXMLClass(boolean live)
    {
        // The fromDocument flag: true reads the IDE's open documents, false the saved files.
        IMXMLFileNode MXMLFileNode = getMXMLFileNode(live);
        if (MXMLFileNode != null)
            return MXMLFileNode.getDocumentNode().getClassDefinition();
        return null;
    }

    /**
     * Get the IProject associated with this MXML class
     * 
     * @return an <code>IProject</code>
     */
    public IProject getIProject()
    {
        return CMFactoryInternal.getManager().getProjectFor(fSpecification);
    }

    /**
     * Get the IProjectSpecification for this MXML class
     * 
     * @return an <code>IProjectSpecification</code>
     */
    public IProjectSpecification getIProjectSpecification()
    {
        return fSpecification;
    }

    /**
     * Get the compiler project for this MXML class's project.
     */
    protected IFlexProject getCompilerProject()
    {
        // Assumes the project is a BaseProject; any other IProject implementation fails the cast
        // with a ClassCastException.
        BaseProject proj = (BaseProject)getIProject();
        return proj.getTreeBaseNode().getCompilerProject();
    }

    /**
     * Returns the <code>IMXMLFileNode</code> of the first MXML compilation unit in the
     * given units. If none can be found, this method will return null.
     * 
     * @param cus the compilation units to search.
     * @return the MXMLFileNode for the MXML file.
     */
    private static IMXMLFileNode getMXMLFileNode(Iterable<ICompilationUnit> cus)
    {
        // Only the first MXML compilation unit is used; later MXML units for the same path are
        // ignored, and non-MXML units are skipped.
        for (ICompilationUnit compilationUnit : cus)
        {
            if (compilationUnit instanceof MXMLCompilationUnit)
            {
                MXMLCompilationUnit unit = (MXMLCompilationUnit)compilationUnit;
                try
                {
                    // get() blocks until the syntax tree request has finished.
                    ISyntaxTreeRequestResult tree = unit.getSyntaxTreeRequest().get();
                    return (IMXMLFileNode)tree.getAST();
                }
                catch (InterruptedException e)
                {
                    // Should never happen.
                    assert false : "Should not be interrupted in here!";
                    // With assertions disabled an interrupt yields null, and the thread's
                    // interrupt flag is not restored.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Gets compilation units for the given file and project.
     * 
     * @param fromDocument Whether the model being retrieved should be the model of the
     * files currently in the IDE. Otherwise, the saved contents will be used.
     * @param fullPath the full path of the file being retrieved.
     * @param project The compiler project for retrieving the compilation units.
     * @return Compilation units for the requested file and project.
     */
    private static Iterable<ICompilationUnit> getCompilationUnitsForFileAndProject(
            boolean fromDocument, String fullPath, IFlexProject project)
    {
        IWorkspace workspace = project.getWorkspace();
        Iterable<ICompilationUnit> result;
        if (fromDocument)
        {
            // The invisible units reflect unsaved editor contents, so this branch sees what is
            // currently open in the IDE.
            result = workspace.getInvisibleAndVisibleCompilationUnits(fullPath, project);
        }
        else
        {
            result = workspace.getCompilationUnits(fullPath, project);
        }
        return result;
    }

    /**
     * Returns the <code>IMXMLFileNode</code> for the specified project and path. If a type cannot
     * be found, this method will return null.
     * 
     * @param fromDocument whether the model being retrieved should be the model of the
     * files currently in the IDE. Otherwise, the saved contents will be used.
     * @return the MXMLFileNode for the MXML file.
     */
    protected IMXMLFileNode getMXMLFileNode(boolean fromDocument)
    {
        IFlexProject project = getCompilerProject();
        // The workspace keys compilation units by absolute OS-specific path strings, so the path
        // is converted before the lookup.
        String fullPath = fPath.makeAbsolute().toOSString();
        Iterable<ICompilationUnit> cus = getCompilationUnitsForFileAndProject(fromDocument, fullPath, project);
        return getMXMLFileNode(cus);
    }

    /**
     * Mirrors getMXMLFileNode but waits on the file scope request and returns the first
     * MXMLFileScope among its scopes.
     */
    private static MXMLFileScope getMXMLFileScope(Iterable<ICompilationUnit> cus)
    {
        for (ICompilationUnit compilationUnit : cus)
        {
            if (compilationUnit instanceof MXMLCompilationUnit)
            {
                MXMLCompilationUnit unit = (MXMLCompilationUnit)compilationUnit;
                try
                {
                    IFileScopeRequestResult scopes = unit.getFileScopeRequest().get();
                    IASScope[] aScopes = scopes.getScopes();
                    for (IASScope tempScope : aScopes)
                    {
                        if (tempScope instanceof MXMLFileScope)
                        {
                            return (MXMLFileScope)tempScope;
                        }
                    }
                    // Only the first MXML unit is examined; if it has no MXMLFileScope the search
                    // ends with null rather than trying later units.
                    return null;
                }
                catch (InterruptedException e)
                {
                    // Interruption yields null silently, without the assertion used for the syntax
                    // tree, and the interrupt flag is not restored.
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the <code>MXMLFileScope</code> for the specified project and path. If a type cannot
     * be found, this method will return null.
     * 
     * @param fromDocument whether the model being retrieved should be the model of the
     * files currently in the IDE. Otherwise, the saved contents will be used.
     * @return the MXMLFileScope for the MXML file.
     */
    protected MXMLFileScope getMXMLFileScope(boolean fromDocument)
    {
        IFlexProject project = getCompilerProject();
        String fullPath = fPath.makeAbsolute().toOSString();
        Iterable<ICompilationUnit> cus = getCompilationUnitsForFileAndProject(fromDocument, fullPath, project);
        return getMXMLFileScope(cus);
    }
    
    // ---------
    // Members
    // ---------

    /**
     * The specification for this project.
     */
    private IProjectSpecification fSpecification;

    /**
     * A path indicating the location of this MXML document.
     */
    private IPath fPath;

}
