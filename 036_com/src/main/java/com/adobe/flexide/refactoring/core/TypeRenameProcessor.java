/*
 * Renames a class or interface as an Eclipse refactoring processor and, when the type is not a
 * file member, also plans a move of its source file to match the new name. checkFinalConditions
 * runs after the base class check. It tests whether the declaring file's name and package agree
 * with the definition, trims fReferences, builds fMoveChange and rejects a destination that
 * already exists. Both createChange methods read fMoveChange, so checkFinalConditions must run
 * before any change is built. determineScope and getAncestorOfType pick the search scope and the
 * declaring file node these checks rely on, and code model reads are made while holding
 * CMFactory's lock object.
 */
package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.tree.as.IPackageNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class TypeRenameProcessor extends ASRenameProcessor
{
    /**
     * When true, which is the default, getAncestorOfType takes the file node straight from the
     * definition's node instead of looking up fFile in its project.
     */
    private boolean fInlineMode = true;
    /**
     * Planned file move, set by checkFinalConditions only for a type that is not a file member and
     * whose declaring node is a file node; null means no move is planned.
     */
    private MoveTypeChange fMoveChange;
    
    public void setInlineMode( boolean inline )
    {
        fInlineMode = inline;
    }
    
    // Names the processor "Class" or "Interface" depending on the definition
    public String getProcessorName()
    {
        // Uses the class wording for a class definition or a constructor function; anything else,
        // including an interface, gets the interface wording.
        synchronized (CMFactory.getLockObject())
        {
            IDefinition theDef = getDefinition();
            
            if (theDef instanceof IClassDefinition
                    || (theDef instanceof IFunctionDefinition && ((IFunctionDefinition)theDef).isConstructor()))
            {
                return Messages.getString("TypeRenameProcessor.RenameClass");
            }
            else
            {
                return Messages.getString("TypeRenameProcessor.RenameInterface");
            }
        }

    }
    
    /**
     * Returning false means an empty reference list after filtering in checkFinalConditions does
     * not raise the no-references error for this processor.
     */
    public boolean needsReferencesToRename()
    {
        return false;
    }
    
    /**
     * Determines whether the definition is an inner class or not. 
     * 
     * @param theDef - The definition to determine inner class status.
     * @return true if the definition is an inner class or not.  
     */
    protected boolean isInnerClass(IDefinition theDef)
    {
        if (theDef instanceof IClassDefinition)
        {
            // A class counts here only when its classification is FILE_MEMBER; any other class
            // classification returns false.
            if (((IClassDefinition)theDef).getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
            {
                return true;
            }
            
            return false;
        }
        else if(theDef instanceof IFunctionDefinition && (theDef.getPackageName() == null) && (((IFunctionDefinition)theDef).isConstructor() || ((IFunctionDefinition)theDef).isCastFunction())) // inner class constructor
        {
            // A constructor or cast function with no package name is judged by the type it
            // returns: it counts only if that type resolves to a class classified FILE_MEMBER, and
            // an unresolved or interface return type falls through to false.
            ITypeDefinition returnType = ((IFunctionDefinition)theDef).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition)theDef)));
            
            if (returnType instanceof IClassDefinition)
            {
                if (((IClassDefinition)returnType).getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
            {
                return true;
            }
            
            return false;
            }
        }
        
        return false;
    }
    
    public boolean isTypeSane()
    {
        // Both checks must hold; each of them returns true early for a file-member class or for a
        // type whose file node points at a .swc.
        if ( isNameSane() && isPackageSane() )
            return true;
        return false;
    }
    
    public boolean isPackageSane()
    {
        synchronized (CMFactory.getLockObject())
        {
            IDefinition theDef = getDefinition();
            
            // A file-member class sits beside the package block, so its package is not compared
            // with the file.
            if (isInnerClass(theDef))
            {
            	return true;
            }
            
            IASNode typeDecAncestor = getAncestorOfType();
            
            if (typeDecAncestor instanceof IFileNode)
            {
                Path sourcePath = new Path(((IFileNode)typeDecAncestor).getSourcePath());
                
                String segString = sourcePath.getFileExtension();
                
                // If class is in a .swc then the
                // package will not match and we should ignore.
                if (segString != null && segString.compareToIgnoreCase("swc") == 0)
                {
                    return true;
                }
                
                // The package derived from the file is compared with the definition's package only
                // when the definition's node is two levels below a package node, and a null file
                // package passes. Example: a file that works out to package a.b holding a type
                // declared in package a.c returns false.
                String packName = CodeModelSupport.getPackageNameForFile(((IFileNode)typeDecAncestor));
                
                if (theDef.getNode().getParent().getParent() instanceof IPackageNode
                        && packName != null
                        && packName.compareTo(theDef.getPackageName()) != 0)
                    return false;
            }
        }
        return true;
    }
    
    public boolean isNameSane()
    {
    	synchronized (CMFactory.getLockObject())
        {
            IDefinition theDef = getDefinition();
            
            if (isInnerClass(theDef))
            {
                return true;
            }
            
            IASNode typeDecAncestor = getAncestorOfType();

            if ( typeDecAncestor instanceof IFileNode )
            {
	            Path sourcePath = new Path(((IFileNode)typeDecAncestor).getSourcePath());
	            
	            String segString = sourcePath.getFileExtension();
	            
	            // If class is in a .swc then the
	            // file name we get back from IFileNode::getPath is the swc
	            // and not the source.
	            if (segString != null && segString.compareToIgnoreCase("swc") == 0)
	            {
	                return true;
	            }
	            
	            // Dropping the extension leaves the bare file name, so /src/a/Foo.as becomes Foo,
	            // and this must equal the type's base name exactly, with case counted.
	            sourcePath = (Path)sourcePath.removeFileExtension();
	            
	            if (sourcePath.lastSegment().compareTo(theDef.getBaseName()) != 0)
	                return false;   
            }
        }
        return true;
    }
    
    
    public String getIdentifier()
    {
        return "com.adobe.flexbuilder.actionscript.typeRenameProcessor";
    }
    
    public RefactoringStatus checkFinalConditions( IProgressMonitor monitor, CheckConditionsContext checkContext ) throws CoreException, OperationCanceledException
    {
        RefactoringStatus status = super.checkFinalConditions(monitor, checkContext);
        
        // Computed before taking the lock; the result decides both whether references are filtered
        // and whether an existing destination may be accepted below.
        boolean typeIsSane = isTypeSane();
        
        synchronized(CMFactory.getLockObject())
        {
            // Working copy of fReferences that the loop trims and that is then written back to
            // fReferences.
            ArrayList<IOccurrence> saneRefs = new ArrayList<IOccurrence>();
            saneRefs.addAll( Arrays.asList( fReferences ));	
            
            int size = saneRefs.size();
            
            IASNode typeDecAncestor = getAncestorOfType();
            
            if (typeIsSane)
            {	
                // Walks backwards so that removing index i from saneRefs never shifts entries
                // still to be visited, which keeps saneRefs indices aligned with fReferences.
                // Example: with 3 references, removing index 2 and then index 0 leaves only the
                // original index 1.
                for( int i = size - 1; i >= 0; i-- ) 
                {
                    IDefinition theDef = getDefinition();
                    
                    boolean isInnerClass = isInnerClass(theDef);
                    
                    if (fReferences[i] instanceof IDefinitionOccurrence)
                    {
                        IDefinition refDef = ( (IDefinitionOccurrence)fReferences[i] ).getDefinition();
                        
                        if (refDef instanceof ITypeDefinition)
                        {
                            if (typeDecAncestor instanceof IFileNode)
                            {
                                Path sourcePath = new Path(((IFileNode)typeDecAncestor).getSourcePath());
                                
                                String segString = sourcePath.getFileExtension();
                                
                                // If class is in a .swc then the
                                // file name we get back from IFileNode::getPath is the swc
                                // and not the source so we can't check package or file name sanity.
                                if (segString == null || segString.compareToIgnoreCase("swc") != 0)
                                {
                                	if (!isInnerClass)
                                	{
	                                    String packName = CodeModelSupport.getPackageNameForFile(((IFileNode)typeDecAncestor));
	                                    
	                                    // A type occurrence whose package differs from the package
	                                    // worked out for the declaring file is dropped.
	                                    if ( packName.equals(((ITypeDefinition)refDef).getPackageName()) == false)
	                                    {
	                                        saneRefs.remove(i);
	                                        continue;
	                                    }
	                                    
	                                    // A type occurrence whose base name differs from the
	                                    // declaring file's name is dropped as well, so only
	                                    // occurrences matching this file remain.
	                                    sourcePath = (Path)sourcePath.removeFileExtension();
	                                    
	                                    if (sourcePath.lastSegment().compareTo(refDef.getBaseName()) != 0)
	                                    {
	                                        saneRefs.remove(i);
	                                        continue;
	                                    }
                                	}
                                }
                            }
                        }
                    }
                }
            }
            
            // Replaces fReferences with the filtered list.
            fReferences = saneRefs.toArray(new IOccurrence[0]);
            
            if (fReferences.length == 0 && needsReferencesToRename())
            {
                status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError"));
                return status;
            }
            
            IDefinition theDef = getDefinition();
            typeDecAncestor = getAncestorOfType();

            if ( typeDecAncestor instanceof IFileNode )
            {
            	String sourceFQN = ((IFileNode)typeDecAncestor).getSourcePath();
            	            	
            	// When the file node points at a .swc, the definition's own source file is looked
            	// up instead; if there is none, status is replaced by a fresh status that holds
            	// only this error.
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
            	
                // The source must map to a workspace resource, because the move change is built
                // from that resource's workspace path.
                IResource resource = CMFactory.getResourceFromAbsolutePath(sourceFQN);
                
                if (resource == null) 
                {
                    status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError"));
                    return status;
                }
                
                // An inner class stays in its containing file,
                // so only other types get a move change.
                if (!isInnerClass(theDef))
                {
                    // The move records the definition, the file's workspace path and the new name;
                    // its destination path is checked for collisions below.
                    fMoveChange = new MoveTypeChange(theDef,resource.getFullPath(), fName);
                }
            }
        }
        
        // Null when no move was planned, for example for a file-member class.
        if ( fMoveChange != null )
        {
            IResource destinationCollision = ResourcesPlugin.getWorkspace()
                .getRoot().findMember( fMoveChange.getDestinationPath() );

            // An existing resource at the destination is fatal, except when the type is not sane
            // and the destination's file-system location equals the definition's containing file;
            // in that case the status is returned without the error.
            if ( destinationCollision != null && destinationCollision.exists() )
            {
                if (!typeIsSane)
                {
                    synchronized (CMFactory.getLockObject())
                    {
                        if (destinationCollision.getLocation().toOSString().compareTo(getDefinition().getContainingFilePath()) == 0)
                            return status; // we will be moving to the same place
                    }
                }
                
                status.addFatalError(
                    MessageFormat.format(                        
                        Messages.getString( "TypeRenameProcessor.TypeExists" ), 
                        destinationCollision.getFullPath().toOSString() ) 
                );
            }
        }

        return status;
    }

    protected boolean isPackageLevelDefinition()
    {
        // True for any interface and for any class not classified FILE_MEMBER; constructors and
        // all other definitions give false.
        IDefinition theDefinition = getDefinition();
        if ( theDefinition instanceof IClassDefinition )
        {
            IClassDefinition theClass = (IClassDefinition)theDefinition;
            if ( theClass.getClassClassification() != IClassDefinition.ClassClassification.FILE_MEMBER )
            {
                return true;
            }
        }
        else if ( theDefinition instanceof IInterfaceDefinition )
        {
            return true;
        }
        return false;
    }
    
    protected IFlexDocumentChange createChange( IOccurrence occurrence, IFile file )
    {
        // When a real move is planned, the text change for the file being moved is flagged as a
        // type change, and text changes for every other file are flagged false.
        IFlexDocumentChange textChange = super.createChange( occurrence, file );
        
        if ( changeWillMoveType() )
        {
            textChange.setIsTypeChange( file.getFullPath().equals( fMoveChange.getSourcePath() ) );
        }
        
        return textChange;
    }

    private boolean changeWillMoveType()
    {
        // A planned move whose source and destination paths are equal is treated as no move at
        // all.
        return fMoveChange != null && !fMoveChange.getSourcePath().equals( fMoveChange.getDestinationPath() );
    }

    public Change createChange( IProgressMonitor pm ) throws CoreException, OperationCanceledException
    {
        // The move is appended after the base changes, and only when the base returns a
        // CompositeChange; any other base change is returned without the move.
        Change baseChange = super.createChange( pm );
        if ( baseChange instanceof CompositeChange && changeWillMoveType() )
        {
            ( ( CompositeChange )baseChange ).add( fMoveChange );
        }
        
        return baseChange;
    }
    
    protected SearchScope determineScope( IDefinition def )
    {
        // A type whose file name or package does not match is searched only in its own file; a
        // type declared in the project's application root file, or a file-member class, gets
        // project scope; other types and all non-type definitions are searched across the
        // workspace.
        if ( def instanceof ITypeDefinition )
        {         
            if ( !isTypeSane() )
            {
                return SearchScope.createFileScope( getFilePath() );
            }
            
            synchronized( CMFactory.getLockObject() )
            {
                // Needs fFile to be set, because the project is found from that file's location.
                IProject projectFor = CMFactory.getManager().getProjectForFile( fFile.getLocation() );
                
                if ( projectFor != null )
                {
                    IASNode fileNode = projectFor.getApplicationRoot();
                    
                    if ( fileNode != null )
                    {
                        // The application root's source path and the definition's source path must
                        // match as exact strings for project scope.
                        String appFile = ( (IFileNode)fileNode.getAncestorOfType( IFileNode.class ) ).getSourcePath();
                        IFileNode fileNode2 = ( (IFileNode)def.getNode().getAncestorOfType( IFileNode.class ) );
                        String path = fileNode2.getSourcePath();
                        int compareTo = path.compareTo( appFile );
                        
                        if ( compareTo == 0 )
                        {
                            return SearchScope.createProjectScope( getFilePath() );
                        }
                    }
                }
                
                if (isInnerClass(def))
                {
                	return SearchScope.createProjectScope( getFilePath() );
                }
            }
            
            return SearchScope.createWorkspaceScope( getFilePath() );
        }

        
        return SearchScope.createWorkspaceScope( getFilePath() );
    }

    public RefactoringParticipant[] loadParticipants( RefactoringStatus status, SharableParticipants sharedParticipants ) throws CoreException
    {
        // Load participants which might wish to participate 
        // in this type refactoring.
        //
        IDefinition theDef = getDefinition();
        
        // Participants see the definition as a definition link built for its compiler project.
        IDefinitionLink theDefinitionLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(theDef), theDef);
        
        // Rename participants registered for the flexnature project nature receive the new name
        // and the flag for updating references.
        return ParticipantManager.loadRenameParticipants(
            status,
            this,
            theDefinitionLink,
            new RenameArguments( fName, fUpdateRefs ),
            new String[] { "com.adobe.flexbuilder.project.flexnature" },  //$NON-NLS-1$
            new SharableParticipants() );                
    }
   
    /**
     * Finds the file node that declares the definition, which the sanity checks and
     * checkFinalConditions use for the source path.
     */
    private IASNode getAncestorOfType()
    {
        if ( fFile == null || fInlineMode )
        {
            IASNode def = getDefinition().getNode();
            
            return def.getAncestorOfType( IFileNode.class );
        }
        
        synchronized( CMFactory.getLockObject() )
        {
            // Outside inline mode, and with fFile set, the file node comes from the project
            // holding fFile; when no project is found it falls back to the definition's own file
            // node.
            IProject projectFor = CMFactory.getManager().getProjectForFile( fFile.getLocation() );
            
            if ( projectFor == null ) 
            {
                IASNode def = getDefinition().getNode();
                
                return def.getAncestorOfType( IFileNode.class );
            }
            
            return projectFor.findFileNodeInProject( fFile.getLocation() );
        }
    }
    
}
