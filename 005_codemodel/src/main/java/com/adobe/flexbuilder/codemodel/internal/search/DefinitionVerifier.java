/*
 * Decides whether a text hit from a search refers to the same ActionScript definition as the
 * target definition, and marks it as a declaration, a reference, an instance or a weaker textual
 * match. accept first turns the hit into a syntax tree. The tree comes from the occurrence
 * project, or from an invisible compilation unit built for a source attached to a SWC and kept in
 * a small cache. accept then finds the node and definition at the hit offset and runs a chain of
 * checks. Each check either returns a decorated occurrence or lets the next one run.
 * setProjectSpecification must be called before accept, because it builds the cache that resolves
 * definitions on the occurrence side.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IBindableVariableDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.references.IResolvedQualifiersReference;
import org.apache.flex.compiler.definitions.references.ReferenceFactory;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.definitions.DefinitionBase;
import org.apache.flex.compiler.internal.definitions.InterfaceDefinition;
import org.apache.flex.compiler.internal.definitions.MemberedDefinition;
import org.apache.flex.compiler.internal.definitions.VariableDefinition;
import org.apache.flex.compiler.internal.scopes.PackageScope;
import org.apache.flex.compiler.internal.tree.as.BlockNode;
import org.apache.flex.compiler.internal.tree.as.ContainerNode;
import org.apache.flex.compiler.internal.tree.as.DynamicAccessNode;
import org.apache.flex.compiler.internal.tree.as.FullNameNode;
import org.apache.flex.compiler.internal.tree.as.FunctionCallNode;
import org.apache.flex.compiler.internal.tree.as.FunctionNode;
import org.apache.flex.compiler.internal.tree.as.IdentifierNode;
import org.apache.flex.compiler.internal.tree.as.ObjectLiteralNode;
import org.apache.flex.compiler.internal.tree.as.ParameterNode;
import org.apache.flex.compiler.internal.tree.as.TransparentContainerNode;
import org.apache.flex.compiler.internal.tree.as.VariableNode;
import org.apache.flex.compiler.internal.tree.as.metadata.DefaultPropertyTagNode;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.projects.IASProject;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IFileScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IConditionalNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.metadata.IEffectTagNode;
import org.apache.flex.compiler.tree.metadata.IEventTagNode;
import org.apache.flex.compiler.tree.metadata.IInspectableTagNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.metadata.IStyleTagNode;
import org.apache.flex.compiler.tree.metadata.ITypedTagNode;
import org.apache.flex.compiler.tree.mxml.IMXMLDataBindingNode;
import org.apache.flex.compiler.units.IInvisibleCompilationUnit;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.internal.common.ASIdentifierAnalyzer;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.MapMaker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Path;

/**
 * This class provides util methods to verify that a given definition matches 
 * the definition returned by ASOffsetInformation 
 * Can be extended to change the behavior of different definition types.
 *
 */
public class DefinitionVerifier
{   
	/**
	 * Cache key for one SWC-attached source file in one compiler project. The project is held only
	 * weakly, so a cache entry does not keep a discarded project alive.
	 */
	private static final class KeyForSWCOccurrencesCompilationUnitCache
	{
		/**
		 * The project must be non-null, since its hash code is read here. File names are expected
		 * in normalized form, which the loader asserts.
		 */
		KeyForSWCOccurrencesCompilationUnitCache (IASProject compilerProject, 
										          String          swcFileName,
										          String          attachedSourceFileName)
		{
			this.compilerProject = new WeakReference<IASProject>(compilerProject);
            // The hash is captured now, so hashCode stays stable after the weak reference is
            // cleared. An entry can then still be found in its bucket, even though equals will
            // reject it.
            projectHashCode = compilerProject.hashCode();
			this.swcFileName = swcFileName;
			this.attachedSourceFileName = attachedSourceFileName;
		}
		
		/**
		 * Two keys are equal only while both projects are still reachable and are the same object,
		 * and both file names match. A key whose project was collected is not even equal to
		 * itself, so its cached unit can never be fetched again.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof KeyForSWCOccurrencesCompilationUnitCache))
				return false;
			
			KeyForSWCOccurrencesCompilationUnitCache other = (KeyForSWCOccurrencesCompilationUnitCache)obj;
            // Comparing the stored hashes first rejects most different projects without
            // dereferencing either weak reference.
            if ( projectHashCode != other.projectHashCode )
                return false;
            
            IASProject thisProject = compilerProject.get();
            if ( thisProject == null )
                return false;
            
            IASProject otherProject = other.compilerProject.get();
            if ( otherProject == null )
                return false;
            
            // Projects are compared by identity: two distinct project objects with equal state
            // still give different keys.
            if ( thisProject != otherProject )
                return false;
			
			if ( !swcFileName.equals(other.swcFileName) )
				return false;
			
			if ( !attachedSourceFileName.equals(other.attachedSourceFileName) )
				return false;
			
			return true;
		}
		
		/**
		 * Uses only fields that never change after construction, which keeps hashCode consistent
		 * with equals for live keys.
		 */
		@Override
		public int hashCode()
		{
			return Objects.hashCode(
                    projectHashCode,
					swcFileName,
					attachedSourceFileName );
		}
		
		/**
		 * Debug text shows the project's hash, not the project itself, so printing a key never
		 * needs the weak reference.
		 */
		@Override
		public String toString()
		{
			return new StringBuilder("Project(").append(projectHashCode).append(") \"")
				.append(swcFileName).append("\" \"")
				.append(attachedSourceFileName).append("\"").toString();
		}
		
        /**
         * These fields are final and read directly by the loader and by equals, so a key's
         * identity is fixed once it is built.
         */
        final int projectHashCode;
		final WeakReference<IASProject> compilerProject;
		final String swcFileName;
		final String attachedSourceFileName;
	}
	
	/**
	 * Computing function for the cache map. On the first lookup of a key, it builds the invisible
	 * compilation unit for a source file attached to a SWC.
	 */
	private static final class CompilationUnitLoaderForSWCOccurrences implements
	Function<KeyForSWCOccurrencesCompilationUnitCache, IInvisibleCompilationUnit>
	{
		/**
		 * The workspace passed in must be the one owning every project whose keys reach this
		 * loader, which apply asserts.
		 */
		public CompilationUnitLoaderForSWCOccurrences(IWorkspace w)
		{
			this.workspace = w;
		}
		
		/**
		 * Builds a unit named by the qualified name worked out from the file's path. When the
		 * project cannot create a unit, it returns the shared sentinel unit, so the failure is
		 * cached and is not tried again for this key.
		 */
		@Override
		public IInvisibleCompilationUnit apply(KeyForSWCOccurrencesCompilationUnitCache key)
		{
			{
				IASProject compilerProject = key.compilerProject.get();
				// The caller's key is built from a live project, and that caller still holds the
				// project, so the weak reference cannot have been cleared during this call.
				assert (compilerProject != null) : "This compiler project should be pinned by the code calling into the cache!";
				assert (workspace == compilerProject.getWorkspace());
				
				// The qualified name must be computed before creating the unit, because it is
				// passed to the project as the unit's name.
				String qName = computeQName(compilerProject, key.swcFileName, key.attachedSourceFileName);
				IInvisibleCompilationUnit cu = compilerProject.createInvisibleCompilationUnit(key.attachedSourceFileName, workspace, qName);
				if ( cu == null ) 
				{
					// might be a semi-corrupt SWC
					// This cache returns this value the next time you ask for the same key
					return NilInvisibleCompilationUnit.INSTANCE;
				}
				return cu;
			}
		}
		
		
		/**
		 * Derives a dotted qualified name from where the source file sits under the SWC's
		 * attached-source directory. For example, with directory /src/lib and file
		 * /src/lib/a/b/C.as (separator '/'), the relative path a/b/C.as gives "a.b.C". When there
		 * is no such directory, or the file lies elsewhere, the result is the bare base name "C".
		 */
		private String computeQName(
				IASProject compilerProject, String swcFileName, String attachedSourceFileName)
		{
			// Both names must already be normalized, so that the plain startsWith prefix test
			// below compares like with like.
			assert FilenameNormalization.normalize(swcFileName).equals(swcFileName);
			assert FilenameNormalization.normalize(attachedSourceFileName).equals(attachedSourceFileName);
			// assume we don't have an attached source file to help us
			// and that the source file is somewhere in the package structure and in that directory
            String baseName = FilenameUtils.getBaseName(attachedSourceFileName); 
			String qName = baseName;
			
			// A null directory means the project has no attached-source location for this SWC, so
			// only the base name is available.
			String sourceAttachmentDirForSWC = compilerProject.getAttachedSourceDirectory(swcFileName);
			
			// hit the fast path
			if ( sourceAttachmentDirForSWC == null)
				return qName;
			
			// A single trailing separator is appended, so that "/src/lib" cannot match a file
			// under "/src/library" as a prefix.
			sourceAttachmentDirForSWC = 
					new StringBuilder( FilenameUtils.normalizeNoEndSeparator(sourceAttachmentDirForSWC) )
						.append(File.separatorChar).toString();
			
			// if the source file does not start with the directory to which
			// the SWC's source attachments are being extracted, then
			// we fall back to the base name
			if ( !attachedSourceFileName.startsWith(sourceAttachmentDirForSWC))
				return qName;
			
			// compute the actual relative path and replace / with .
			String relativeFileName = attachedSourceFileName.substring(sourceAttachmentDirForSWC.length());
			// The extension is removed before the separators are replaced, so "a/b/C.as" becomes
			// "a.b.C" and not "a.b.C.as".
			String relativeFileNameNoExt = FilenameUtils.removeExtension(relativeFileName);
		    qName = relativeFileNameNoExt.replace(File.separatorChar, '.');
			
			return qName;	
		}
		
        private final IWorkspace workspace;
    }
	
    /**
     * Project that owns the searched definition. Its compiler project backs the lazily built
     * target cache and the resolution of the target's own types.
     */
    protected final IProject definitionProject;
    
    /**
     * The project must have a compiler project with a workspace, because the SWC unit loader is
     * bound to that workspace here.
     */
    public DefinitionVerifier( IProject project, IDefinition definition )
	{
		// Computing map: a get on a missing key runs the loader and stores the result. At most 15
		// units are kept. Values are soft, so the garbage collector may drop a unit under memory
		// pressure, and the next get then rebuilds it.
		this.fFiles = 
			new MapMaker()
				.maximumSize(15)
				.softValues()
				.makeComputingMap(new CompilationUnitLoaderForSWCOccurrences(
						project.getCompilerProject().getWorkspace()));
		
		// The definition may be null. accept then returns null for every occurrence.
		definitionProject = project;
		fDefinition = definition;
	}
	
    /**
     * The definition being searched for. Every check in accept compares the occurrence's resolved
     * definition against it, directly or through related definitions.
     */
    protected final IDefinition fDefinition;
    /**
     * Path of the target's source. Same-file instance checks compare it with the occurrence path,
     * and while it is null those checks never succeed.
     */
    protected String fSourcePath;
    
	/**
	 * Unit that resolveFileNode last fetched from the SWC cache. Holding it here keeps that unit
	 * strongly reachable while the soft-valued map could otherwise release it.
	 */
	private                IInvisibleCompilationUnit  occurrenceCompilationUnit;
	/**
	 * SWC unit cache keyed by project and file names. See the constructor for its size and memory
	 * limits.
	 */
	private Map<KeyForSWCOccurrencesCompilationUnitCache, IInvisibleCompilationUnit> fFiles;
	/**
	 * Definition cache for the occurrence project. It is null until setProjectSpecification runs,
	 * and clear resets it.
	 */
	private ASDefinitionCache occurenceDefinitionCache;
	/**
	 * Identity of the occurrence project's specification. setProjectSpecification rebuilds the
	 * occurrence cache only when a different object is passed in.
	 */
	protected IProjectSpecification occurenceProjectSpecification;
    /**
     * Definition cache for the target's project. getTargetDefinitionCache builds it on first use,
     * and clear leaves it alone.
     */
    private ASDefinitionCache targetDefinitionCache;
	
	
	/**
	 * Must be called when the verifier is no longer used
	 */
	public void clear()
	{
		// Emptying the map releases every cached invisible unit held for SWC occurrences.
		fFiles.clear();
		occurenceDefinitionCache = null;
	}
	

	/**
	 * Compares a candidate against the searched definition. The argument order matters because the
	 * two-argument form calls matches on its right-hand operand.
	 */
	protected boolean isMatching(IDefinition definition)
	{
	    return isMatching(definition, fDefinition);
	}
	 
	
	/**
	 * Two definitions match when DefinitionBase.matches says so, or when both are package
	 * definitions that are the same object or share a qualified name. A null on either side, or
	 * any exception thrown while comparing, gives false rather than stopping the search.
	 */
	protected boolean isMatching(IDefinition left, IDefinition right)
    {
	    try
	    {
	        if ( left == null || right == null )
	            return false;
	        
	        boolean shouldMatch = false; 
	            
	        // For DefinitionBase operands, right.matches(left) is called. When the types do not
	        // fit, shouldMatch stays false unless the package rule below applies.
	        if (right instanceof DefinitionBase && left instanceof DefinitionBase)
	            shouldMatch = ((DefinitionBase)right).matches((DefinitionBase)left);
	        
	        // The package rule is applied after matches, so for two package definitions its result
	        // replaces whatever matches returned.
	        if (left instanceof IPackageDefinition && right instanceof IPackageDefinition)
	        {
	            if (left == right) 
	            {
	                shouldMatch = true;
	            }
	            else
	            {
	                // compareTo returning 0 means the qualified names are equal text. For example,
	                // "mx.core" matches only another "mx.core".
	                shouldMatch = left.getQualifiedName().compareTo(right.getQualifiedName()) == 0;
	            }
	        }
	        
	        return shouldMatch;
	    }
	    catch (Exception ex)
	    {
	        // Any failure while comparing counts as a non-match, so one bad definition cannot end
	        // the whole search.
	        return false;
	    }
    }
	       
    /**
     * Binds the verifier to the project the occurrences come from. Passing the same object again
     * does nothing; a different one creates a fresh definition cache for its code-model project.
     */
    public void setProjectSpecification(IProjectSpecification project)
	{	
	    // The test is by identity, so an equal but distinct specification object still rebuilds
	    // the cache.
	    if( project != occurenceProjectSpecification )
	    {
	        occurenceProjectSpecification = project;
	        IProject cmProject = CMFactoryInternal.getManager().getProjectFor(occurenceProjectSpecification);
	    	// The manager must know a project for the specification, since getCompilerProject is
	    	// called on it without a null check.
	    	occurenceDefinitionCache = new ASDefinitionCache( cmProject.getCompilerProject() ); 
	    }
	}

	/**
	 * True only for an accessor that comes from a SWC, carries Bindable metadata, and sits inside
	 * a class definition. Source accessors, unmarked accessors and accessors outside a class all
	 * give false.
	 */
	private boolean isFromDataBinding(IAccessorDefinition definition)
	{
	   if (CodeModelSupport.isDefinitionFromSWC(definition) && definition.getMetaTagByName("Bindable") != null)
	   {
	       // The instanceof test guards against accessors with no enclosing class, for which the
	       // ancestor lookup gives a non-class or null.
	       IDefinition classDefinition = definition.getAncestorOfType(ClassDefinition.class);
	       if (classDefinition instanceof ClassDefinition)
	           return true;
	   }
	   return false;
	}
	
    // load and parse the given SWC file.
    protected IFileNode resolveFileNode(IOccurrence occurrence, IProject project)
    {
        // Reset first, so a hit that resolves from the project does not leave the previous SWC
        // unit in the field.
        occurrenceCompilationUnit = null;
        
		String occurrencePath = occurrence.getPath();
        // Files that belong to the project are used directly and never touch the SWC cache.
        IFileNode node = project.findFileNodeInProject(new Path(occurrencePath));
        if (node != null)
            return node;
        
        // Do we have an SWC occurrence?
        if (occurrence instanceof SWCOccurrence)
        {
			//--------------------
			// the following is to cache the CU's of the SWC files that we're searching over
			KeyForSWCOccurrencesCompilationUnitCache key = 
					new KeyForSWCOccurrencesCompilationUnitCache(
							project.getCompilerProject(), 
							((SWCOccurrence)occurrence).getSWCFileName(), 
							occurrencePath 
					);
			// This get creates the unit on a miss, by way of the loader. The key must hold the
			// project that resolveFileNode was given, because the loader reads the project back
			// from the key.
			occurrenceCompilationUnit = fFiles.get(key);

			// A cached sentinel marks a SWC whose unit could not be built, so the hit has no tree
			// to inspect.
			if ( occurrenceCompilationUnit == NilInvisibleCompilationUnit.INSTANCE )
				return null;

			try {
				// Blocks until the syntax tree request finishes, then casts its root to a file
				// node.
				node = (IFileNode) occurrenceCompilationUnit.getSyntaxTreeRequest().get().getAST();
			} catch (InterruptedException e) {
				// An interrupted parse is treated like a missing tree, so accept skips all
				// tree-based checks for this hit.
				node = null;
			}
			//--------------------
        }
        
        return node;		
    }

	/**
	 * Returns a decorated occurrence when the hit matches the target and passes the filter, and
	 * null otherwise. The order of the checks matters: the first check that decides returns at
	 * once. A null from a helper check lets the later checks run.
	 */
	public IOccurrence accept(IOccurrence occurrence, SearchFilter filter)
	{ 
	    // If we don't have the project specification, bail.
	    if (occurenceProjectSpecification == null)
			return null;
		
		// we can't search if we don't have a definition, bail.
		if (fDefinition == null)
			return null;
		
		// The occurrence project is looked up again on every call, rather than cached alongside
		// the specification.
		IProject occurenceProject = CMFactoryInternal.getManager().getProjectFor(occurenceProjectSpecification);
		if (occurenceProject == null)
			return null;

        // find the file in the project
        if (occurenceProject instanceof Project)
        {
            // Only the concrete Project type is searched. For any other project type accept ends
            // with null.
            IFileNode node = resolveFileNode(occurrence, occurenceProject);
        
            DefinitionOccurrence result = null;
            // A plain hit is wrapped so it can carry flags and a match potential. A hit that is
            // already a DefinitionOccurrence is updated in place.
            if (!(occurrence instanceof DefinitionOccurrence))
    			result = new DefinitionOccurrence(occurrence);
            else
                result = (DefinitionOccurrence)occurrence;
            
			// A hit whose range equals the target's name range, in the target's own source file,
			// is the target's declaring name and is flagged as an instance.
			if ( fDefinition.getNameStart() == result.getStart() &&
				 fDefinition.getNameEnd() == result.getEnd() &&
				 fSourcePath != null && 
				 fSourcePath.compareTo(result.getPath()) == 0)
				result.setIsInstance(true);
			
			// Find definition occurrences in the tree
			if (node != null) 
			{
    			// can we possibly save ourselves the trouble of searching through the tree
    			ASOffsetInformation info = 
    			        OffsetInformationFactory.createASOffsetInformation(
    				        occurenceProject, node, result.getStart() + 1);

                // The offset queried is one character past the match start, which lies inside the
                // matched text for any hit at least one character long.
                IASNode occurrenceContainingNode = info.getContainingNode();

                // If the occurrence is the name of the node declaring the searched definition,
                // then it is an instance of that definition.
    	        if (!result.isInstance())
	            {
    	            // The parent is read without a null check, so the containing node must not be
    	            // the root.
    	            IASNode occurenceContainingNodeParent = occurrenceContainingNode.getParent();
                    if (occurenceContainingNodeParent instanceof IDefinitionNode)
                    {
                        IDefinitionNode occurrenceDefinitionNode = (IDefinitionNode)occurenceContainingNodeParent;                    
                        // The hit is an instance when its node is the name node of the very
                        // definition node that declares the target.
                        if (fDefinition.equals(occurrenceDefinitionNode.getDefinition()) &&
                        		occurrenceContainingNode.equals(occurrenceDefinitionNode.getNameExpressionNode()))
                        {
        		                result.setIsInstance(true);
                        }
                    }
            	}
    	        
    	        // FILTER: Only accept matches that meet the advanced search filter.
    	        // If no match is found, then bail.
    	        if (filter instanceof AdvancedSearchFilter)
    	        {
    	            // A visitor that rejects the node drops the hit before any definition
    	            // resolution is done.
    	            IAdvancedSearchVisitor nodeFilter = ((AdvancedSearchFilter)filter).getAdvancedSearchVisitor();
    	            if (nodeFilter != null && !nodeFilter.accept(occurrenceContainingNode))
    	                return null;
    	        }
                
                // if we got a definition, we're high probability that this is what we want.
                IDefinition occurrenceDefinition = info.getDefinition(occurenceDefinitionCache);	

                // Determine if there are matches inside strings.
				if (occurrenceDefinition == null)
                {
                    // The string literal check handle leaf names of qualified names written into strings.
                    // We can't just do a boundary check when checking for a match.
					if (occurrenceContainingNode instanceof ILiteralNode && ((ILiteralNode)occurrenceContainingNode).getLiteralType() == ILiteralNode.LiteralType.STRING)
                    {
                    	// Copies the hit into a textual occurrence. Every string-literal result
                    	// below is built on this copy, and result itself is left alone.
                    	TextualDefinitionOccurrence textMatch = new TextualDefinitionOccurrence(result);
						
                    	// get only the bit of the string that contains the match.
                    	// if the hit in the string is the same as the string literal's start, then
                    	// there is a high likelihood that we can use this result as a definition
                    	String valueString = ((ILiteralNode)occurrenceContainingNode).getValue(true);
                    	// Offset of the hit relative to the literal node's start. For example, a
                    	// literal at 100 with a hit at 105 gives 5.
                    	int start = (result.getStart() - occurrenceContainingNode.getAbsoluteStart());
                    	if (valueString != null)
                    	{
	                            // Make sure we match on the proper parts of the string.  If the string match
	                            // actually starts somewhere in the middle of a string, then the match was found
	                            // by a misinterpretation of an escape sequence.
                            	String valueResult;
                            	// When the hit starts inside the literal, only its text is kept,
                            	// clipped at the literal's end. With the example above and a hit
                            	// length of 3, that is substring(5, 8). A hit at or before the
                            	// literal's start takes the whole value.
                            	if (result.getStart() > occurrenceContainingNode.getAbsoluteStart())
                       			{
                            		if ((result.getLength() + result.getStart()) <= occurrenceContainingNode.getAbsoluteEnd())
                       					valueResult = valueString.substring(start, start + result.getLength());
                       				else
                       					valueResult = valueString.substring(start);
                       			}
                            	else
                            		valueResult = valueString;

                            // The backward walk reads from this value, which may differ from
                            // valueString because getValue is called without the true argument.
                            String fullString = ((ILiteralNode)occurrenceContainingNode).getValue();
                            ASIdentifierAnalyzer analyzer = CMFactoryInternal.getASIdentifierAnalyzer();
							// Scanning starts at index start - 2 of fullString. A start below 2
							// skips the walk entirely.
							int walkBack = start - 2;
							StringBuilder builder = new StringBuilder();
							builder.append(valueResult);
							while (walkBack >= 0)
							{
								char charAt = fullString.charAt(walkBack);
								// A character extends the name when it is a dot or an identifier
								// part. The first other character, or the start of the string,
								// ends the walk. For example, a hit "Bar" inside "com.foo.Bar"
								// grows one character at a time to "com.foo.Bar".
								if (!Character.isWhitespace(charAt) && charAt == '.' || analyzer.isValidIdentifierPart(charAt))
								{
									builder.insert(0, charAt);
									walkBack--;
									continue;
								}
								break;
							}

							// The string context is set before branching, so every textual result
							// below is tagged as coming from a string.
							textMatch.setMatchContext(ITextualOccurrence.MatchContext.STRING_CONTEXT);

							String fullName = builder.toString();
							
							// Is this valid identifier?  Some strings in the SDK have quotes inside.
							// TODO: handle some of these cases up above
							if (!(fDefinition instanceof IStateDefinitionBase) && fullName.compareTo(fDefinition.getQualifiedName()) == 0)
							{
								// A full qualified-name match inside a string is still textual, so
								// it is dropped when the filter does not want textual matches.
								if (!filter.getFindTextualMatches())
									return null;
								textMatch.setProbableIdentifierType(ITextualDefinitionOccurrence.ProbableIdentifierType.QUALIFIED_NAME);
								// The start moves back by the prefix length that was added. For
								// example, "Bar" (end minus start 3) grown to "com.foo.Bar"
								// (length 11) moves the start back 8, so the range covers the
								// whole qualified name.
								textMatch.fStart -= fullName.length() - (textMatch.fEnd - textMatch.fStart);
								textMatch.setText(fullName);
								textMatch.setMatchContext(ITextualOccurrence.MatchContext.STRING_CONTEXT);
								// A qualified name spelled out in full scores 0.9. A short name
								// found in any string scores only 0.3.
								textMatch.setMatchPotential(0.9);
							}
							else if (filter.getFindTextualMatches())
							{
								// Taken only when the text is not the full qualified name and
								// textual matches are wanted.
								textMatch.setProbableIdentifierType(ITextualDefinitionOccurrence.ProbableIdentifierType.SHORT_NAME);
								textMatch.setText(valueResult);
								textMatch.setMatchPotential(0.3);
							}
							else
							{
								// Without textual matches, a string hit survives only when the
								// target is a view state and the string is assigned to a
								// currentState of the class that owns that state.
								boolean byPassForStates = false;
			                	if (fDefinition instanceof IStateDefinitionBase && occurrenceContainingNode.getParent() instanceof IBinaryOperatorNode)
			                	{
			                		// The bypass starts true only for an assignment, then is reset
			                		// to false until the left-hand side is confirmed to be
			                		// currentState of the right class.
			                		byPassForStates = ((IBinaryOperatorNode)occurrenceContainingNode.getParent()).getOperator() == IOperatorNode.OperatorType.ASSIGNMENT;
			                		if (byPassForStates)
			                		{
			                			IStateDefinitionBase stateDefiniton = (IStateDefinitionBase)fDefinition;
			                			ITypeDefinition stateDefinitionsParentType = stateDefiniton.getContainingClass();
			                			IExpressionNode left = ((IBinaryOperatorNode)occurrenceContainingNode.getParent()).getLeftOperandNode();
			                			byPassForStates = false;
			                			if (left instanceof IdentifierNode)
			                			{
			                				IdentifierNode identifierNode = (IdentifierNode)left;
			                				// A bare currentState is checked against the class
			                				// that lexically encloses the assignment. For example,
			                				// currentState = "s" inside the state's own class
			                				// passes.
			                				if (identifierNode.getName().equals("currentState"))
			                				{
			                					ICommonClassNode classNode = (ICommonClassNode)left.getAncestorOfType(ICommonClassNode.class);
			                					// The cast assumes the assignment lies inside a
			                					// class node, since getDefinition is called on the
			                					// result directly.
			                					byPassForStates = classNode.getDefinition().equals(stateDefinitionsParentType);
			                				}
			                			}
			                			else if (left instanceof IBinaryOperatorNode)
			                			{
			                				// A qualified left side such as view.currentState
			                				// passes only when its rightmost name is currentState
			                				// and the object before it is typed as the state's
			                				// class.
			                				if (((IBinaryOperatorNode)left).getRightOperandNode() instanceof IdentifierNode)
			                				{
			                					IdentifierNode currentStateNode = (IdentifierNode)((IBinaryOperatorNode)left).getRightOperandNode();
			                					if (currentStateNode.getName().equals("currentState"))
			                					{
			                						// The loop descends left operands until the
			                						// left-of-left is no longer binary, then inspects
			                						// that pair once and breaks. For view.currentState,
			                						// left is view and right is currentState, so the
			                						// definition of view is resolved.
			                						while (left instanceof IBinaryOperatorNode)
			                						{
					                					if (((IBinaryOperatorNode)left).getLeftOperandNode() instanceof IBinaryOperatorNode)
					                						left = ((IBinaryOperatorNode)left).getLeftOperandNode();
					                					else
					                					{
					                						IExpressionNode right = ((IBinaryOperatorNode)left).getRightOperandNode();
					                						left = ((IBinaryOperatorNode)left).getLeftOperandNode();
					                						IDefinition stateParent = null;
					                						if (right instanceof IdentifierNode)
					                						{
					                							IdentifierNode rightIdentifier = (IdentifierNode)right;
					                							// When the innermost right operand is currentState,
					                							// the object is its left neighbour. Otherwise the
					                							// right operand itself is resolved.
					                							if (rightIdentifier.getName().equals("currentState"))
					                								stateParent = ExpressionNodeUtils.getDefinition(left, occurenceDefinitionCache);
					                							else
					                								stateParent = ExpressionNodeUtils.getDefinition(right, occurenceDefinitionCache);
					                						}
					                						else
					                							stateParent = ExpressionNodeUtils.getDefinition(right, occurenceDefinitionCache);
					                						// Only a variable's declared type is compared. Any
					                						// other kind of definition, or a null one, leaves
					                						// the bypass false.
					                						if (stateParent instanceof IVariableDefinition)
					                						{
					                							IVariableDefinition leftVar = (IVariableDefinition)stateParent;
					                							IDefinition ancestorDefinition = leftVar.resolveType(occurenceDefinitionCache.getProject());
					                							// The types are compared by qualified name, so equal
					                							// names from different definition objects still
					                							// count as the same class.
					                							if (stateDefinitionsParentType != null && ancestorDefinition != null && stateDefinitionsParentType.getQualifiedName().equals(ancestorDefinition.getQualifiedName()))
					                							{
					                								byPassForStates = true;
					                							}
					                						}
					                						break;
					                					}
			                						}
			                					}
			                				}
			                			}
			                		}
								}
								// No confirmed currentState assignment means the string hit is
								// discarded.
								if (!byPassForStates)
									return null;
								textMatch.setProbableIdentifierType(ITextualDefinitionOccurrence.ProbableIdentifierType.SHORT_NAME);
								textMatch.setText(valueResult);
								// A confirmed state assignment is treated as certain, with
								// potential 1.0.
								textMatch.setMatchPotential(1.0);
							}

							// The boost applies only when the whole hit text equals the target's
							// base name and the target is a variable or a setter.
							if (valueResult.compareTo(fDefinition.getBaseName()) == 0 && (fDefinition instanceof VariableDefinition || fDefinition instanceof ISetterDefinition))
							{
								// If we're finding references to a variable definition or a setter and
								// the string sits inside a dynamic access on a variable whose type is
								// the type owning the definition, then we can boost the confidence level.
								IASNode parent = occurrenceContainingNode;
								// Every enclosing dynamic access such as obj["name"] is examined.
								// The loop does not stop at the first one, so an outer access can
								// also set the 0.9 score.
								while ((parent = parent.getParent()) != null)
								{
									if (parent instanceof DynamicAccessNode)
									{
										IExpressionNode leftNode = ((DynamicAccessNode)parent).getLeftOperandNode();
										IDefinition leftDefinition = ExpressionNodeUtils.getDefinition(leftNode);
										if (leftDefinition instanceof IVariableDefinition)
										{
											ITypeDefinition leftType = ((IVariableDefinition) leftDefinition).resolveType(occurenceDefinitionCache.getProject());
											IDefinition ancestorType = fDefinition.getAncestorOfType(ITypeDefinition.class);
											// The left variable's type must be an instance of the
											// type declaring the target. The match is by qualified
											// name in the target's project.
											if (ancestorType instanceof ITypeDefinition && leftType != null &&
												leftType.isInstanceOf(((ITypeDefinition)ancestorType).getQualifiedName(), getTargetDefinitionCache().getProject()))
											{
												textMatch.setMatchContext(ITextualOccurrence.MatchContext.STRING_CONTEXT);
												textMatch.setMatchPotential(0.9);
											}
										}
									}
								}
							}
                    	}

						// Records what kind of definition the text probably names. Definition
						// kinds not listed here leave the probable type unset.
						if (fDefinition instanceof IClassDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.CLASS);
						else if (fDefinition instanceof IFunctionDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.FUNCTION);
						else if (fDefinition instanceof IInterfaceDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.INTERFACE);
						else if (fDefinition instanceof IPackageDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.PACKAGE);
						else if (fDefinition instanceof IVariableDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.VARIABLE);
						else if (fDefinition instanceof INamespaceDefinition)
							textMatch.setProbableType(ITextualDefinitionOccurrence.ProbableType.NAMESPACE);

        	            // decorate decides the final answer: when it returns false the hit is
        	            // dropped even after all the checks above.
        	            return textMatch.decorate(occurrenceContainingNode)? textMatch : null;
                    }
                    
                	// FILTER: If we can't find a definition outside a string literal and we
                	//         look for textual matches, then bail.
                	else if (filter.getFindTextualMatches())
                	{
                		// A hit outside a string that resolves to no definition is dropped here.
                		// Otherwise every later check fails its instanceof tests on the null
                		// definition, so the hit still ends with null.
                		return null;
                	}
                }
	       		{
					// The resolved definition is recorded on the result before any check, so every
					// returned result carries it.
					if (occurrenceDefinition != null)	
					{
						// Later checks may return result without setting it again, so this
						// assignment is the only place it is stored.
						result.setDefinition(occurrenceDefinition);
					
						// if we can decisively find the definition in the SWC, the file could be null.
						String containingSourceFilePath = occurrenceDefinition.getContainingSourceFilePath(occurenceProject.getCompilerProject());
						// A null path happens when the definition comes from a compiled library.
						// The declaration check is then skipped.
						if (containingSourceFilePath != null && (containingSourceFilePath.compareTo(result.getPath()) == 0))
						{
		                    // Perform name-start inside definition check.
		                    if((occurrenceDefinition.getNameStart() == result.getStart()) && 
		                       (occurrenceDefinition.getNameEnd() == result.getEnd()) && 
		                       	isMatching(occurrenceDefinition))
		                    {
	    						// A hit sitting exactly on the name of the matching declaration is
	    						// a declaration. The method then returns at once, and never treats
	    						// it as a reference.
	    						result.setIsDeclaration(true);
	    						
	    						// FILTER: If we were looking for declarations, then this is one.
	    						// If we were only looking for references, and we found a reference, we
	    						// would have bailed early.
	    						if (filter.getFindDeclarations())
	    							return result.decorate(occurrenceContainingNode)? result : null;
	    						else
	                        		return null;
		                    }
						}
					}
					
	                // Binding accept logic.
	                if (fDefinition instanceof IBindableVariableDefinition &&
	                    occurrenceDefinition instanceof IBindableVariableDefinition)
	                {
	                    // These locals shadow the fields. In this block, fDefinition means the
	                    // target with a setter swapped for its getter, so a setter and its getter
	                    // compare as one property.
	                    IDefinition fDefinition = this.fDefinition;
	                    IDefinition occurrenceMatchDefinition = occurrenceDefinition;

	                    // A setter with no getter resolves to null, and isMatching then returns
	                    // false.
	                    if (this.fDefinition instanceof ISetterDefinition)
							fDefinition = ((ISetterDefinition)this.fDefinition).resolveGetter(occurenceProject.getCompilerProject());

	                    if (occurrenceDefinition instanceof ISetterDefinition)
	                        occurrenceMatchDefinition = ((ISetterDefinition)occurrenceDefinition).resolveGetter(occurenceProject.getCompilerProject());

	                    // The comparison uses the getter-resolved forms on both sides. For
	                    // example, a search for a bindable setter x matches a hit on getter x.
	                    if (isMatching(fDefinition, occurrenceMatchDefinition))
	                    {
	                        // A hit on the occurrence definition's own name range is its
	                        // declaration. Any other hit of the same property is a reference.
	                        if (occurrenceDefinition.getNameStart() == result.getStart() &&
	                            occurrenceDefinition.getNameEnd() == result.getEnd())
	                        {
    							// FILTER: If we were looking for declarations, then this is one.
    							if (filter.getFindDeclarations())
	                			{
	                				result.setIsDeclaration(true);
	                        		return result.decorate(occurrenceContainingNode)? result : null;
	                			}
	                			else
	                			{
                        			return null;
	                			}
	                        }
	                        
	                        else
	                        {
    							// FILTER: If we were looking for references, then this is one.
    	                		if (filter.getFindReferences())
    	                		{
	                				result.setIsReference(true);
	                				return result.decorate(occurrenceContainingNode)? result : null;
    	                		}
    	                		else
    	                		{
                        			return null;
    	                		}
	                        }
	                    }
	                }
	                
		            // Types are handled only when both the target and the occurrence are types.
		            if (fDefinition instanceof ITypeDefinition && occurrenceDefinition instanceof ITypeDefinition)
		            {
	                    // Outside a type context the hit is kept at potential 0.5, whatever the
	                    // declaration or reference settings of the filter.
	                    if (isValidTypeContext(occurrenceContainingNode) == false)
	                    {
	        				// Returning false positives instead of returning instances for now.
	        				result.setMatchPotential(0.5);
	        	            return result.decorate(occurrenceContainingNode)? result : null;
	                    }
	                    
	                   	// if we're not a declaration, we might be a reference.
	                	if (filter.getFindReferences())
	                	{
		                	// A type hit counts as a reference here only when it covers the
		                	// target's own name, in the target's source file. Other type hits fall
		                	// through to the later checks.
		                	if ( occurrenceContainingNode.getAbsoluteStart() == fDefinition.getNameStart() && 
		                		 occurrenceContainingNode.getAbsoluteEnd() == fDefinition.getNameEnd() &&
		                		 fSourcePath != null && fSourcePath.compareTo(result.getPath()) == 0 )
		                	{	
			        			result.setIsInstance(true);
			        			
			        			result.setIsReference(true);
			        		    return result.decorate(occurrenceContainingNode)?result : null;	
		                	}
	                	}           	   	
		        	}
					
					//
                    // Searches for var definitions also show Bindable accessors that are
                    // associated with the var definition being searched for.
                    //
					if ( fDefinition instanceof IVariableDefinition &&
						 occurrenceDefinition instanceof IAccessorDefinition &&
						 occurrenceDefinition.isPublic() )
					{
						// Searching for a variable also finds public bindable accessors. This
						// requires that both sit in the same Bindable class and that the
						// accessor's return type matches the variable's type.
						IDefinition parentClass = fDefinition.getAncestorOfType(ClassDefinition.class);
						if (parentClass instanceof ClassDefinition)
						{
							if ( isMatching(parentClass,
									occurrenceDefinition.getAncestorOfType(ClassDefinition.class))&&
								 ((IClassDefinition)parentClass).getMetaTagsByName("Bindable").length > 0)
							{
								// Each side's type is resolved in its own project: the occurrence
								// cache for the accessor, and the target's project for the
								// variable.
								IDefinition occurrenceType = ((IAccessorDefinition)occurrenceDefinition).resolveReturnType( occurenceDefinitionCache.getProject() );
								IDefinition fDefinitionType = ((IVariableDefinition)fDefinition).resolveType( definitionProject.getCompilerProject() );
								
								if ( isMatching(occurrenceType, fDefinitionType ) &&
                                	 filter.getFindReferences())
								{	
							                result.setIsReference(true);
							                return result.decorate(occurrenceContainingNode)? result : null;								
								}	
							}	
						}		
					}
				
		            // The converse of the variable case. A SWC bindable accessor target also finds
		            // a public variable in the same class whose type matches the accessor's return
		            // type.
		            if (fDefinition instanceof IAccessorDefinition   && 
		                isFromDataBinding((IAccessorDefinition)fDefinition) &&
		                occurrenceDefinition instanceof IVariableDefinition   &&
		                occurrenceDefinition.isPublic() && fDefinition.isPublic() )
		            {
		                // A null ancestor fails the instanceof test, so targets outside a class
		                // skip this check.
		                IDefinition parentClass = fDefinition.getAncestorOfType(ClassDefinition.class);
		                if (parentClass instanceof ClassDefinition &&
                            isMatching(parentClass, occurrenceDefinition.getAncestorOfType(ClassDefinition.class)))
		                {
		                    // Both types must resolve and match by isMatching. An unresolved type
		                    // on either side yields false.
		                    if (isMatching(((IVariableDefinition)occurrenceDefinition).resolveType( occurenceDefinitionCache.getProject() ),
		                                   ((IAccessorDefinition)fDefinition).resolveReturnType( getTargetDefinitionCache().getProject() )) &&
		                        filter.getFindReferences())
		                    {    	
		                        result.setIsReference(true);
		                        return result.decorate(occurrenceContainingNode)? result : null;                  		    
		                    }
		                }
		            }	 
				
		            // Next we'll rely on a different way to match an occurrence
		            DefinitionOccurrence verifiedOccurrence = checkForContructorsAndCasts(result, occurrenceDefinition, occurrenceContainingNode, filter);
		            if (verifiedOccurrence != null)
		            	return verifiedOccurrence;
		            
		            // Function hits are checked against the target's functions through identity,
		            // interfaces, overrides and getter/setter pairs, in that order.
		            if (fDefinition instanceof IFunctionDefinition &&
		            	occurrenceDefinition instanceof IFunctionDefinition)
					{
		                // An identifier outside a function context ends the search for this hit,
		                // skipping even the final equality check.
		                if (isValidFunctionContext(occurrenceContainingNode) == false)
		                    return null;
		            	
						// The same-name path runs only when the hit is an identifier. A hit that
						// is a parameter or some other node goes straight to the reference checks
						// further down.
						if(fDefinition.getBaseName().compareTo(occurrenceDefinition.getBaseName()) == 0 &&
						   info.getContainingNode() instanceof IdentifierNode)
						{
							// An identifier whose parent is a FunctionNode is the function's name,
							// so it is a declaration. Any other identifier is a reference.
							if (isMatching(occurrenceDefinition)) 
							{
								if (filter.getFindDeclarations() && info.getContainingNode().getParent() instanceof FunctionNode)
                			    {
								    result.setIsDeclaration(true);
								    return result.decorate(occurrenceContainingNode)? result : null;                                
                                }
								else if (filter.getFindReferences() && !(info.getContainingNode().getParent() instanceof FunctionNode))
								{
								    result.setIsReference(true);
								    return result.decorate(occurrenceContainingNode)? result : null;                                
								}
							}
							else
							{
								// Tries the target as an interface method and the occurrence as
								// its implementation. The arguments are reversed below for the
								// converse case.
								DefinitionOccurrence returnOccurrence = checkInterfaceFunctions(result, occurrenceDefinition, occurenceDefinitionCache, fDefinition, getTargetDefinitionCache());
								if (returnOccurrence != null)
								{
									if (filter.getFindDeclarations() && info.getContainingNode().getParent() instanceof FunctionNode)
                			    	{
                                        returnOccurrence.setIsDeclaration(true);
                                        return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;
                			    	}
									else if (filter.getFindReferences() && !(info.getContainingNode().getParent() instanceof FunctionNode))
									{
                                        returnOccurrence.setIsReference(true);
                                        return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;
									}
								}
								// Same test with the roles swapped: the occurrence is the
								// interface method and the target is the implementation.
								returnOccurrence = checkInterfaceFunctions(result, fDefinition, getTargetDefinitionCache(), occurrenceDefinition, occurenceDefinitionCache);
								if (returnOccurrence != null)
								{
									if (filter.getFindDeclarations() && info.getContainingNode().getParent() instanceof FunctionNode)
			                		{	
			                		    returnOccurrence.setIsDeclaration(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;	                		    
			                        }
									else if (filter.getFindReferences() && !(info.getContainingNode().getParent() instanceof FunctionNode))
									{
			                		    returnOccurrence.setIsReference(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;                			    
									}
								}
								// Tries the target overriding the occurrence's function, and then
								// below the reverse. Each direction uses the matching definition
								// caches.
								returnOccurrence = checkOverrideFunctions(result, fDefinition, getTargetDefinitionCache(), occurrenceDefinition, occurenceDefinitionCache, occurrenceContainingNode);
								if (returnOccurrence != null)
								{
									if (filter.getFindDeclarations() && info.getContainingNode().getParent() instanceof FunctionNode)
			                		{	
			                		    returnOccurrence.setIsDeclaration(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;	                		    
			                        }
									else if (filter.getFindReferences() && !(info.getContainingNode().getParent() instanceof FunctionNode))
									{
			                		    returnOccurrence.setIsReference(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;	                		    
									}
								}
								// The reverse of the previous call. The declaration or reference
								// decision below follows the same rule as the earlier blocks.
								returnOccurrence = checkOverrideFunctions(result, occurrenceDefinition, occurenceDefinitionCache, fDefinition, getTargetDefinitionCache(), occurrenceContainingNode);
								if (returnOccurrence != null)
								{
									if (filter.getFindDeclarations() && info.getContainingNode().getParent() instanceof FunctionNode)
			                		{	
			                		    returnOccurrence.setIsDeclaration(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;	                		    
									}
									else if (filter.getFindReferences() && !(info.getContainingNode().getParent() instanceof FunctionNode))
									{
			                		    returnOccurrence.setIsReference(true);
			                		    return returnOccurrence.decorate(occurrenceContainingNode)? returnOccurrence : null;	                		    									
									}
								}
							}
						}
						
						// The checks in this block all need references enabled. Some of them can
						// still return declarations when the hit is a function's name.
						if (filter.getFindReferences())
                		{
                			// A getter found while searching for its setter, or the reverse, is
                			// reported at full confidence.
                			DefinitionOccurrence returnOccurrence = checkForAccessorMatch(result, fDefinition, getTargetDefinitionCache(), occurrenceDefinition, occurrenceContainingNode);
                			if (returnOccurrence != null)
                				return returnOccurrence;
                			
                			// check function declared in an interface and implemented by the occurrence's class
                			IDefinition implByFDefinition = fDefinition.getAncestorOfType(InterfaceDefinition.class);
                			// The target is a method of an interface, and the hit's class
                			// implements that interface in the occurrence project.
                			if (implByFDefinition instanceof InterfaceDefinition)
                			{
                				IDefinition verificationDefinition = occurrenceDefinition.getAncestorOfType(ClassDefinition.class);
        						if (verificationDefinition instanceof ClassDefinition == true)
        						{	
        							if (((ClassDefinition)verificationDefinition).isInstanceOf((IInterfaceDefinition)implByFDefinition,
        								occurenceDefinitionCache.getProject()))
        							{
                                        if (info.getContainingNode() instanceof IdentifierNode &&
                                            info.getContainingNode().getParent() instanceof FunctionNode)
                                        {
                                            if (filter.getFindDeclarations())
                                            {
                                                result.setIsDeclaration(true);
                                                return result.decorate(occurrenceContainingNode)? result : null;                                                
                                            }
                                            else
                                                return null;
                                        }
	                                    result.setIsReference(true);
	                                    if (filter.getFindReferences())
	                                        return result.decorate(occurrenceContainingNode)? result : null;
	                                    else
	                                        return null;
        							}
                			    }
                			}
                			
                			// check function implemented by owning class and discovered by an instance of its implementing interface
                			implByFDefinition = occurrenceDefinition.getAncestorOfType(IInterfaceDefinition.class);
    						// The hit is a method of an interface, and the target's class
    						// implements it in the target project.
    						if (implByFDefinition instanceof IInterfaceDefinition)
    						{
    							IDefinition verificationDefinition = fDefinition.getAncestorOfType(ClassDefinition.class);
            					if (verificationDefinition instanceof ClassDefinition == true)
            					{	
            						if (((ClassDefinition)verificationDefinition).isInstanceOf((InterfaceDefinition)implByFDefinition,
            							getTargetDefinitionCache().getProject()))
            						{
		                                if (info.getContainingNode() instanceof IdentifierNode &&
		                                    info.getContainingNode().getParent() instanceof FunctionNode)
		                                {
		                                    result.setIsDeclaration(true);
		                                    if (filter.getFindDeclarations())
		                                        return result.decorate(occurrenceContainingNode)? result : null;                                    
		                                    else
		                                        return null;
		                                }
		                                else
		                                {
		                                    result.setIsReference(true);
		                                    if (filter.getFindReferences())
	                                            return result.decorate(occurrenceContainingNode)? result : null;
	                                        else
	                                            return null;    		                                    
		                                }	
            						}
            					}
    						}

							// check functions implemented by superclass and called from an instance variable of that class
                			implByFDefinition = fDefinition.getAncestorOfType(ClassDefinition.class);
                			// The target and the hit lie in different classes, and either class is
                			// an instance of the other by qualified name. This covers calls
                			// through a superclass or a subclass reference.
                			if (implByFDefinition instanceof ClassDefinition)
                			{	
                				IDefinition verificationDefinition = occurrenceDefinition.getAncestorOfType(ClassDefinition.class);
                				// Using the same class on both sides is excluded, since that case
                				// was handled by the identity checks above.
                				if (verificationDefinition instanceof ClassDefinition == true &&
                					verificationDefinition != implByFDefinition)
                        		{
                					// Check overridden functions
                					if (((ClassDefinition)verificationDefinition).isInstanceOf(implByFDefinition.getQualifiedName(),
            							occurenceDefinitionCache.getProject()) ||
            							((ClassDefinition)implByFDefinition).isInstanceOf(verificationDefinition.getQualifiedName(),
                						getTargetDefinitionCache().getProject()))
        							{
                                        if (info.getContainingNode() instanceof IdentifierNode &&
                                            info.getContainingNode().getParent() instanceof FunctionNode)
                                        {
                                            if (filter.getFindDeclarations())
                                            {
                                                result.setIsDeclaration(true);
                                                return result.decorate(occurrenceContainingNode)? result : null;                                                
                                            }
                                            else
                                                return null;
                                        }
	                                    result.setIsReference(true);
	                                    if (filter.getFindReferences())
	                                        return result.decorate(occurrenceContainingNode)? result : null;
	                                    else
	                                        return null;
        							}
                                }
                    			
							}
						}
						
					}
					
					// The last chance: any hit whose definition matches the target counts as a
					// reference.
					if (occurrenceDefinition != null)
		        	{
		                	// isMatching compares the occurrence against the target. When
		                	// references are not wanted, the hit ends with null.
		                	if (filter.getFindReferences() && isMatching(occurrenceDefinition))
		                	{	
          						result.setIsReference(true);
        						return result.decorate(occurrenceContainingNode)? result : null;	
		                	}
		        	}
				}
			}
        }
		
	    // got the definition, found the occurrence in the tree, bail
		return null;
	}
    
    // Only accept matches that are from type contexts.
    // Type contexts include:
    // Imports, variable and function declarations, 
    // typeof(..), as, IVariableTypeExpression, IFunctionTypeExpression, IFunctionSignatureTypeExpression
    protected boolean isValidTypeContext(IASNode node)
    {
    	// Parameters always count as a type context.
    	if (node instanceof ParameterNode)
    	{
    		return true;
    	}    	
        if (node instanceof VariableNode)
        {
            // In a statement like:
            //    var a:Object;
            // the identifier "Object" is inside a VariableNode, 
            // but not inside an IMemberAccessExpression or IIdentifierNode.
            return true;
        }
        if (node instanceof IMetaTagNode)
        {
        	// In a signature like: 
        	//  	[Event(name="foo", type="x.y")]
        	// the identifier is inside IMetaTagNode
        	return true;
        }
        
        // instanceof is false for null, so a null node reaches this check and returns false.
        if (node == null)
            return false;
        
        IASNode parent = node.getParent();
        
        if (parent != null)
        {
            // for (type in expression)
            //      { ... },
            // type is an IIdentifier without a parent
            if (node instanceof IdentifierNode)
            {
                // Only identifiers are examined. An identifier counts as a type context when its
                // parent is one of these kinds, and this includes any expression node, so most
                // identifiers inside expressions qualify.
                if ( 
                    (parent instanceof FullNameNode)         ||
                    (parent instanceof ITypeNode)            ||
                    (parent instanceof IVariableNode)        ||
                    (parent instanceof IFunctionNode)        ||    // function name, return type
                    (parent instanceof IExpressionNode)      ||
                    (parent instanceof ContainerNode && parent.getParent() instanceof FunctionCallNode)   ||    // "new foo();"
                    (parent instanceof FunctionCallNode)     ||
                    (parent instanceof TransparentContainerNode) ||
                    (parent instanceof IEventTagNode)        ||
                    (parent instanceof IStyleTagNode)        ||    // style types
                    (parent instanceof IEffectTagNode)       ||
                    (parent instanceof IInspectableTagNode)  ||
                    (parent instanceof ITypedTagNode))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * The node must be non-null, because getParent is called on it directly. An identifier
     * qualifies by its parent kind; other nodes qualify only when they sit in nested blocks,
     * object-literal blocks or conditionals.
     */
    protected boolean isValidFunctionContext(IASNode node)
    {
    	if (node instanceof ParameterNode)
    	{
    		return true;
    	}
    	
        // For non-identifier nodes the parent is still checked by the block and conditional rules
        // below.
        IASNode parent = node.getParent();
        if (node instanceof IdentifierNode)
        {
            if ( (parent instanceof FunctionNode)       ||
                 (parent instanceof IExpressionNode)    ||
                 (parent instanceof VariableNode && 
                    ((VariableNode)parent).getAssignedValueNode() != null && 
                    ((VariableNode)parent).getAssignedValueNode().equals(node))      ||
                 (parent instanceof DefaultPropertyTagNode) ||
                 (parent instanceof ContainerNode && parent.getParent() instanceof FunctionCallNode)   ||    // "new foo();"
                 (parent instanceof BlockNode && parent.getParent() instanceof FunctionNode) ||
                 (parent instanceof IMXMLDataBindingNode))
            {
                return true;
            }
        }
        
        // A node directly inside a block that is itself inside a block qualifies.
        if (parent instanceof BlockNode && parent.getParent() instanceof BlockNode)
            return true;
        
        // Entries of an object literal's block qualify, so a function stored as a property is
        // found.
        if (parent instanceof BlockNode && parent.getParent() instanceof ObjectLiteralNode)
            return true;
        
        // A node whose parent is a conditional node qualifies.
        if (parent instanceof IConditionalNode)
        	return true;
        
        return false;
    }
    
    /**
     * Both definitions must be functions, because each is cast to IFunctionDefinition. The result
     * is a declaration when right implements left's interface method, or when both resolve to the
     * same implemented interface function. Otherwise the result is null.
     */
    private DefinitionOccurrence checkInterfaceFunctions(DefinitionOccurrence result, IDefinition left, ASDefinitionCache leftCache, IDefinition right, ASDefinitionCache rightCache)
    {
    	// check function with owning class' interface and discovered by an instance of its implemented class
		IDefinition implByFDefinition = left.getAncestorOfType(InterfaceDefinition.class);
		if (implByFDefinition instanceof InterfaceDefinition)
		{
			// The interface is swapped for the form the left project resolves, so instance checks
			// compare definitions from the same project.
			IInterfaceDefinition leftContainingInterfaceDef = getOnDiskVersionOfGlobalDefinitionIfNeeded(leftCache.getProject(), (InterfaceDefinition)implByFDefinition);
			IDefinition verificationDefinition = right.getAncestorOfType(ClassDefinition.class);
			if (verificationDefinition instanceof IClassDefinition == true)
			{	
				if (isTypeInstanceOf((IClassDefinition)verificationDefinition,
						leftContainingInterfaceDef,
						rightCache.getProject()))
				{
                    // The right function must actually implement an interface member. Being in a
                    // class that implements the interface is not enough.
                    if (((IFunctionDefinition)right).isImplementation(rightCache.getProject()))
    	                {    	
		                   result.setIsDeclaration(true);
						   return result;						   
    	                }
				}
			}
		}	
		
		// Each side is resolved in its own project. A function that implements nothing resolves to
		// null, and isMatching then returns false.
		IFunctionDefinition leftDefinition = ((IFunctionDefinition)left).resolveImplementedFunction(leftCache.getProject());
        IFunctionDefinition rightDefinition = ((IFunctionDefinition)right).resolveImplementedFunction(rightCache.getProject());
        if (isMatching(leftDefinition, rightDefinition))
        {	
            result.setIsDeclaration(true);
		 	return result;
        }
		
		return null;
    }
    
	/**
	 * Returns the definition the project itself resolves for the same namespace and base name. The
	 * given definition is kept for namespaces that are neither public nor internal, and when
	 * resolution yields a different definition class.
	 */
	private <DefinitionType extends IDefinition> DefinitionType getOnDiskVersionOfGlobalDefinitionIfNeeded(ICompilerProject project, DefinitionType def)
	{
		assert (def.getContainingScope() instanceof IFileScope ||
				def.getContainingScope() instanceof PackageScope);
		
    	// Only public or internal names can be found again by qualified reference, so any other
    	// namespace keeps the original.
    	INamespaceDefinition ns = def.resolveNamespace(project);
		if (!ns.isPublicOrInternalNamespace())
		    return def;
		
        IResolvedQualifiersReference ref = ReferenceFactory.resolvedQualifierQualifiedReference(
                    project.getWorkspace(), ns, def.getBaseName());
        
        // The resolution runs in the given project, and so may return a different definition
        // object for the same name.
        IDefinition result = ref.resolve(project);
        
        // Comparing classes guards the unchecked cast below. For example, an interface name that
        // resolves to a class keeps the original def.
        if (result.getClass() != def.getClass())
            return def;
        
        return (DefinitionType)result;
	}
    
    /**
     * Both definitions must be functions. The result is a declaration when left overrides into
     * right's class hierarchy, or when both override the same function. When both override, a
     * getter/setter pair in the overridden functions is also tried.
     */
    protected DefinitionOccurrence checkOverrideFunctions(DefinitionOccurrence result, IDefinition left, ASDefinitionCache leftCache, IDefinition right, ASDefinitionCache rightCache, IASNode containingNode)
    {
    	// checking defintion overridden by one calling it
        if (((IFunctionDefinition)left).isOverride())
        {
    		IDefinition verificationDefinition = right.getAncestorOfType(ClassDefinition.class);
    		if (verificationDefinition instanceof IClassDefinition == true)
    		{	
    			// The class is replaced by the version the right project resolves before the
    			// ancestry check runs.
    			verificationDefinition = getOnDiskVersionOfGlobalDefinitionIfNeeded(rightCache.getProject(), (ClassDefinition)verificationDefinition);
    			IDefinition sourceDefinition = left.getAncestorOfType(ClassDefinition.class);

    			if (sourceDefinition instanceof IClassDefinition &&
    					isTypeInstanceOf((IClassDefinition)sourceDefinition, (IClassDefinition)verificationDefinition, leftCache.getProject()))
					{
    				   	result.setIsDeclaration(true);
    	                return result;
					}
    		}
        }
    	
    	// checking calling overridden with overriding defintion
    	if ((((IFunctionDefinition)left).isOverride() &&
    		 ((IFunctionDefinition)right).isOverride()))
    	{
    		// Each override is resolved to the function it overrides, within its own project.
    		IFunctionDefinition leftResolved = ((IFunctionDefinition)left).resolveOverriddenFunction(leftCache.getProject());
    		IFunctionDefinition rightResolved = ((IFunctionDefinition)right).resolveOverriddenFunction(rightCache.getProject());
            if (isMatching(leftResolved,rightResolved))
            {    	
		       result.setIsDeclaration(true);
	           return result;
            }
    		// This is reached only when both are overrides but resolve to different functions. The
    		// resolved pair may still be a getter and setter of one property.
    		return checkForAccessorMatch(result, leftResolved, leftCache, rightResolved, containingNode);
    	}
    	
    	return null;
    }
    
    
    /**
     * Checks whether classDefinition is, or inherits from, possibleParentType. The direct test
     * comes first, and the qualified-name scan then catches ancestors that are equal by name but
     * are different objects.
     */
    private static boolean isTypeInstanceOf(IClassDefinition classDefinition, ITypeDefinition possibleParentType, ICompilerProject project)
    {
        // Try this, as it's most probable.
        if (classDefinition.isInstanceOf(possibleParentType, project))
        {
        	return true;
        }

        // If that fails, get the qualified name and test by hand.
        String qname = possibleParentType.getQualifiedName();
        // Walks every type the class extends or implements, and compares qualified names as text.
        for (ITypeDefinition fromDef : classDefinition.typeIteratable(project, true))
        {
            if (fromDef.getQualifiedName().equals(qname))
                return true;
        }
        
        return false;
    }
    
    /**
     * Links a class with its constructor, and an interface with its cast function, in either
     * direction. A hit on the member's own name range is a declaration; any other hit is returned
     * when references are wanted. Null means either no match or a match the filter excluded.
     */
    protected DefinitionOccurrence checkForContructorsAndCasts(DefinitionOccurrence result, IDefinition occurrenceDefinition, IASNode containingNode, SearchFilter filter)
    {
    	// The occurrence is a constructor of the searched class. This requires the same base name,
    	// and that the class's own constructor matches it.
    	if (fDefinition instanceof IClassDefinition &&  occurrenceDefinition instanceof IFunctionDefinition)
		{
			if (((IFunctionDefinition)occurrenceDefinition).isConstructor() 
			    	&& occurrenceDefinition.getBaseName().compareTo(fDefinition.getBaseName()) == 0
					&& isMatching( ((ClassDefinition)fDefinition).getConstructor(), occurrenceDefinition))
			{
				if (occurrenceDefinition.getNameStart() == result.getStart() &&
						occurrenceDefinition.getNameEnd() == result.getEnd())
        		{
					result.setIsDeclaration(true);
					if (filter.getFindDeclarations())
    	                return result.decorate(containingNode)? result : null;
					else
                		return null;
        		}
				else 
				{
					result.setIsReference(true);
				    if (filter.getFindReferences())
    	                return result.decorate(containingNode)? result : null;
					else
                		return null;
				}
			}
		}	
		else if (occurrenceDefinition instanceof IClassDefinition &&  fDefinition instanceof IFunctionDefinition)
		{
			// The reverse case: the target is a constructor and the hit names its class.
			if (((IFunctionDefinition)fDefinition).isConstructor() 
				&& fDefinition.getBaseName().compareTo(occurrenceDefinition.getBaseName()) == 0
				&& isMatching( ((ClassDefinition)occurrenceDefinition).getConstructor(), fDefinition))    			
			{
				if ((fDefinition.getNameStart() == result.getStart()) && 
					(fDefinition.getNameEnd() == result.getEnd()))
				{
					result.setIsDeclaration(true);
					if (filter.getFindDeclarations())
    	                return result.decorate(containingNode)? result : null;
					else
                		return null;
	            }
				else if (filter.getFindReferences())
					return result.decorate(containingNode)? result : null;
				else
        			return null;
			}
		}
    	else if (fDefinition instanceof IInterfaceDefinition &&  occurrenceDefinition instanceof IFunctionDefinition)
    	{
        	// An interface target matches a cast function with the same base name whose parent
        	// definition is that interface.
        	if (((IFunctionDefinition)occurrenceDefinition).isCastFunction() 
    		    && occurrenceDefinition.getBaseName().compareTo(fDefinition.getBaseName()) == 0)
        	{
        	    // The cast function's parent must match the searched interface, so an unrelated
        	    // interface with the same name is rejected.
        	    IDefinition parentOfCastFunction = occurrenceDefinition.getParent();
        	    if(isMatching(parentOfCastFunction, fDefinition))
        	    {
        	        if (occurrenceDefinition.getNameStart() == result.getStart() &&
        	            occurrenceDefinition.getNameEnd() == result.getEnd())
        	        {
        	            result.setIsDeclaration(true);
        	            if (filter.getFindDeclarations())
        	                return result.decorate(containingNode)? result : null;
        	            else
        	                return null;
        	        }
        	        else if (filter.getFindReferences())
        	            return result.decorate(containingNode)? result : null;
        	        else
        	            return null;
        	    }
        	    
        	}
    	} 	
    	else if (occurrenceDefinition instanceof IInterfaceDefinition &&  fDefinition instanceof IFunctionDefinition)
    	{
    		// The reverse case: the target is the cast function and the hit names its interface.
    		if (((IFunctionDefinition)fDefinition).isCastFunction() 
    			    && fDefinition.getBaseName().compareTo(occurrenceDefinition.getBaseName()) == 0)
    		{
    		    IDefinition parentOfCastFunction = fDefinition.getParent();
    		    if(isMatching(parentOfCastFunction, occurrenceDefinition))
    		    {
    		        if (fDefinition.getNameStart() == result.getStart() &&
    		            fDefinition.getNameEnd() == result.getEnd())
    		        {
    		            result.setIsDeclaration(true);
    		            if (filter.getFindDeclarations())
    		                return result.decorate(containingNode)? result : null;
    		            else
    		                return null;
    		        }
    		        else if (filter.getFindReferences())
    		            return result.decorate(containingNode)? result : null;
    		        else
    		            return null;
    		    }
    		    
    		}	
    	}
    	
    	return null;	
    }
    
    /**
     * Reports a getter/setter pair of one property as a reference at full confidence. Both must be
     * non-null and share a base name, and left's opposite accessor, found among inherited members,
     * must match right. Otherwise the result is null.
     */
    protected DefinitionOccurrence checkForAccessorMatch(DefinitionOccurrence result, IDefinition left, ASDefinitionCache leftCache, IDefinition right, IASNode containingNode)
	{
		// A null on either side, which unresolved overrides can produce, skips the check.
		if (left != null && right != null && left.getBaseName().compareTo(right.getBaseName()) == 0)
    	{
    		boolean checkPair = false;
    		boolean checkGetterFirst = false;
    		
    		// check if pair is a getter and a setter
    		if (left instanceof IGetterDefinition && right instanceof ISetterDefinition)
    		{
    			checkPair = true;
    			checkGetterFirst = false;
    		}
    		else if (left instanceof ISetterDefinition && right instanceof IGetterDefinition)
    		{
    			checkPair = true;
    			checkGetterFirst = true;
    		}
    		if (checkPair == true)
    		{
    			// The nearest enclosing definition of the accessor, which must be a membered
    			// definition such as a class for the lookup to run.
    			IDefinition accessorClassDef = left.getAncestorOfType(IDefinition.class);
    			if(accessorClassDef instanceof MemberedDefinition)
    			{
    				// The filter looks for the accessor opposite to left: getters when left is a
    				// setter, setters when left is a getter.
    				ASDefinitionFilter.ClassificationValue classValue = checkGetterFirst ? ASDefinitionFilter.ClassificationValue.GETTERS : ASDefinitionFilter.ClassificationValue.SETTERS;
    				ASDefinitionFilter filter = new ASDefinitionFilter(classValue,
    						ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
    		        	    ASDefinitionFilter.AccessValue.INCLUDED,
    		        	    this.fDefinition);
    				// The lookup runs in left's project by left's base name, so for a setter x it
    				// finds the getter x, inherited ones included.
    				IDefinition otherAccessor = MemberedDefinitionUtils.getMemberByName((MemberedDefinition)accessorClassDef, leftCache.getProject(), left.getBaseName(), filter);
    	    		if (isMatching(otherAccessor, right))
    	            {	
		               result.setIsAccessorMatch(true);
                       result.setIsReference(true);
    	               // An accessor pair is treated as certain, unlike the 0.5 and 0.3 scores
    	               // given to weaker matches.
    	               result.setMatchPotential(1.0);
                       return result.decorate(containingNode)? result : null;
    	            }
    			}    			
    		}
    	}
		
		return null;
	}

	/**
	 * Built on first use from the target's project, and then reused for every later call on this
	 * verifier.
	 */
	final protected ASDefinitionCache getTargetDefinitionCache()
	{
		if (targetDefinitionCache == null)
		{
			targetDefinitionCache = new ASDefinitionCache(definitionProject.getCompilerProject());
		}
		return targetDefinitionCache;
	}
}
