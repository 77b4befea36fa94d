/*
 * Renames a variable as a refactoring processor: it picks the search scope from the variable's
 * classification and checks the new name for clashes before any change is built. A package-level
 * variable also gets a planned file move, stored in fMoveChange by checkFinalConditions. Both
 * createChange methods then use it, one to flag the moved file's text change and the other to
 * append the move to the composite change, so checkFinalConditions must run first.
 */
package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.tree.as.ITypeNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IScopedNode;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class VariableRenameProcessor extends ASRenameProcessor
{
    /**
     * Null unless checkFinalConditions planned a move for a package-level variable inside a file
     * node.
     */
    private MoveTypeChange fMoveChange;
    
    protected SearchScope determineScope( IDefinition def )
    {
        // Local variables and private class members stay in the current file, and a private member
        // widens to the workspace when its file has includes; package members, file members, other
        // classifications and non-variable definitions all use workspace scope.
        if (def instanceof IVariableDefinition)
        {
            IVariableDefinition.VariableClassification varClassification = ((IVariableDefinition)def).getVariableClassification();
            
            if ( varClassification == IVariableDefinition.VariableClassification.CLASS_MEMBER )
            {
                // Private members are found only in their own file unless the file
                // has includes, because included files can reach private members.
                if (def.isPrivate())
                {
                    IASNode fileNode = def.getNode().getAncestorOfType(IFileNode.class);

                    if (fileNode instanceof IFileNode && ((IFileNode)fileNode).hasIncludes()) // included files can access private members
                    {
                        return SearchScope.createWorkspaceScope(getFilePath());
                    }

                    return SearchScope.createFileScope(getFilePath());
                }
                
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (varClassification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (varClassification == IVariableDefinition.VariableClassification.LOCAL)
            {
                return SearchScope.createFileScope(getFilePath());
            }
            else if (varClassification == IVariableDefinition.VariableClassification.FILE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
        }
        
        return SearchScope.createWorkspaceScope(getFilePath());
    }
    
    protected boolean isApplicableType()
    {
        // returns true if a Variable node is selected
        return( getDefinition() instanceof IVariableDefinition );
    }
    
    protected boolean isPackageLevelDefinition()
    {
        // returns true if a package level IVariable is selected
        IDefinition def = getDefinition();
        
        // The result decides whether checkFinalConditions plans a file move for the variable.
        if ( def instanceof IVariableDefinition )
        {
            IVariableDefinition variable = ( IVariableDefinition )def;
            IVariableDefinition.VariableClassification classification = variable.getVariableClassification();
            
            return classification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER;
        }
        
        return false;
    }
    
    public RefactoringStatus checkFinalConditions( IProgressMonitor pm, CheckConditionsContext checkContext ) throws CoreException, OperationCanceledException
    {
        RefactoringStatus status = super.checkFinalConditions( pm, checkContext );
        
        synchronized( CMFactory.getLockObject() )
        {
            IDefinition def = getDefinition();
            
            if ( isApplicableType() )
            {
                // check whether the name already exists in the enclosing scope,
                // and warn if it would shadow a member of the enclosing type
                
                IASNode variableNode = def.getNode();
                // The nearest enclosing scoped node bounds the clash check; a variable with no
                // such ancestor skips both the clash check and the shadow check.
                IASNode functionAncestor = variableNode.getAncestorOfType( IScopedNode.class );
    
                if ( functionAncestor instanceof IScopedNode )
                {
                    IASScope functionScope = ((IScopedNode)functionAncestor).getScope();
                    // Looks up fName among the immediate members of that scope with private
                    // access; a hit is fatal because the new name would collide inside the same
                    // scope.
                    IDefinition findOverride = CodeModelSupport.findDefinitionByName( new ASDefinitionCache( functionAncestor ).getProject(), functionScope, fName, new ASDefinitionFilter(                
                        ASDefinitionFilter.ClassificationValue.ALL,
                        ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                        ASDefinitionFilter.AccessValue.PRIVATE,
                        functionAncestor ) );

                    
                    if ( findOverride != null )
                    {
                        status.addFatalError( Messages.getString( "VariableRenameProcessor.IdentifierExists" ) );
                        return status;
                    }
                    
                    // A member named fName in the enclosing type only gives a warning, because the
                    // renamed variable would shadow it rather than collide with it; renaming a
                    // local to a field's name is an example.
                    IASNode typeNode = variableNode.getAncestorOfType( ITypeNode.class );
                    
                    if ( typeNode instanceof ITypeNode )
                    {
                        IDefinition memberByName = MemberedDefinitionUtils.getMemberByName(( ITypeDefinition )( ( ITypeNode )typeNode ).getDefinition(), CodeModelSupport.findCompilerProjectForNode( typeNode ), fName, ASDefinitionFilter.createAllSymbolsFilter( typeNode ));
                        
                        if ( memberByName != null )
                        {
                            status.addWarning( Messages.getString( "VariableRenameProcessor.IdentifierShadow" ) );
                        }
                    }
                }
            }
            else
            {
                // otherwise, check all elements in their function / class
                
                IASNode variableNode = def.getNode();
                // For a non-variable definition the clash check uses the all-objects filter over
                // the same nearest scope, and no shadow warning is given.
                IASNode functionAncestor = variableNode.getAncestorOfType( IScopedNode.class );
    
                if ( functionAncestor instanceof IScopedNode )
                {
                    IASScope functionScope = ((IScopedNode)functionAncestor).getScope();
                    IDefinition findOverride = CodeModelSupport.findDefinitionByName(new ASDefinitionCache(functionAncestor).getProject(), functionScope, fName, ASDefinitionFilter.createAllObjectsFilter(functionAncestor));
                    
                    if ( findOverride != null )
                    {
                        status.addFatalError( Messages.getString( "VariableRenameProcessor.ExistsInScope" ) );
                        return status;
                    }
                }
            }
            
            // If the variable is at the package level, then we will need to
            // move the file that contains it.
            if (isPackageLevelDefinition())
            {
                IDefinition theDef = getDefinition();
                
                // The file declaring the variable is the source of the move.
                IASNode typeDecAncestor = theDef.getNode().getAncestorOfType(IFileNode.class);
    
                if ( typeDecAncestor instanceof IFileNode )
                {
                    String sourceFQN = ((IFileNode)typeDecAncestor).getSourcePath();
                    
                    // A .swc path is replaced by the definition's source file; if there is none, a
                    // fresh status holding only this error is returned.
                    if (sourceFQN.endsWith("swc"))
                    {
                        sourceFQN = theDef.getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(theDef));
                        
                        if (sourceFQN == null) 
                        {
                            status = new RefactoringStatus();
                            status.addError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition")); //$NON-NLS-1$
                            return status;
                        }
                    }
                    
                    IResource resource = CMFactory.getResourceFromAbsolutePath(sourceFQN);
                    
                    if (resource == null) 
                    {
                        status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError"));
                        return status;
                    }
                    
                    // Every package-level variable whose declaring node is a file node gets a move
                    // change, built from the file's workspace path and the new name.
                    fMoveChange = new MoveTypeChange(theDef,resource.getFullPath(), fName);
                }
            }
        }

        if ( fMoveChange != null )
        {
            IResource destinationCollision = ResourcesPlugin.getWorkspace()
                .getRoot().findMember( fMoveChange.getDestinationPath() );
            
            // Any existing resource at the destination is fatal; unlike type renaming, there is no
            // exception for a destination at the same location.
            if ( destinationCollision != null && destinationCollision.exists() )
            {
                status.addFatalError(
                    MessageFormat.format(                        
                        Messages.getString( "TypeRenameProcessor.TypeExists" ), 
                        destinationCollision.getFullPath().toOSString() ) 
                );
            }
        }
        return status;
    }

    protected IFlexDocumentChange createChange( IOccurrence occurrence, IFile file )
    {
        IFlexDocumentChange textChange = super.createChange( occurrence, file );
        
        // When a real move is planned, the text change for the file being moved is flagged as a
        // type change, and text changes for other files are flagged false.
        if ( changeWillMoveType() )
        {
            textChange.setIsTypeChange( file.getFullPath().equals( fMoveChange.getSourcePath() ) );
        }
        
        return textChange;
    }

    private boolean changeWillMoveType()
    {
        // Equal source and destination paths mean the file does not move.
        return fMoveChange != null && !fMoveChange.getSourcePath().equals( fMoveChange.getDestinationPath() );
    }

    public Change createChange( IProgressMonitor pm ) throws CoreException, OperationCanceledException
    {
        // The move is added only when the base change is a CompositeChange, and it goes after the
        // text changes already in it.
        Change baseChange = super.createChange( pm );
        if ( baseChange instanceof CompositeChange && changeWillMoveType() )
        {
            ( ( CompositeChange )baseChange ).add( fMoveChange );
        }
        
        return baseChange;
    }
    
    public String getProcessorName()
    {
        return Messages.getString( "VariableRenameProcessor.RenameVariable" );
    }

}
