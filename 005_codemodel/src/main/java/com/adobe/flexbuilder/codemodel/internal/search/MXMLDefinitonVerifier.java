/*
 * Checks candidate text occurrences found in MXML files against the definition being searched for,
 * and turns the confirmed ones into decorated reference occurrences. accept opens the occurrence's
 * file through an open editor document or the file system, then builds MXML offset information
 * from a data provider. That provider is either the document itself or one taken from a per-path
 * cache. It may run the advanced-search node filter, then resolves the definition at the
 * occurrence and tries a series of match rules in order. Matches get their definition, container
 * and instance flag set, an unresolved definition inside an xmlns attribute can match as a package
 * reference, and other cases go to the base verifier.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.definitions.FunctionDefinition;
import org.apache.flex.compiler.internal.definitions.InterfaceDefinition;
import org.apache.flex.compiler.internal.definitions.PackageDefinition;
import org.apache.flex.compiler.mxml.IStateGroupDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLNamespaceAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.mxml.IMXMLStateNode;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.FileDocumentSpecification;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLLanguageTagDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.google.common.base.Function;
import com.google.common.collect.MapMaker;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.Path;

public class MXMLDefinitonVerifier extends DefinitionVerifier
{
    /**
     * Keyed by file path: the Guava computing map builds a data provider on the first get of a
     * path and holds at most 15, evicting entries beyond that, so repeated hits in one file reuse
     * the same provider.
     */
    private final Map<String, IMXMLDataProvider> mxmlDataProviderCache = new MapMaker().concurrencyLevel(1).maximumSize(15).makeComputingMap(new Function<String, IMXMLDataProvider> () {

        @Override
        public IMXMLDataProvider apply(String fileSpecPath)
        {
            return MXMLOffsetInformation.createDataProvider(fileSpecPath);
        }
    });

    /**
     * Occurrence wrapper for the accessor and constructor checks whose decorate treats a null node
     * as success without reaching the base decorate.
     */
    private class NonDecoratingDefinitionOccurrence extends DefinitionOccurrence
    {
        public NonDecoratingDefinitionOccurrence(DefinitionOccurrence right)
        {
            super(right);
        }

        public NonDecoratingDefinitionOccurrence(IOccurrence right)
        {
            super(right);
        }


        public NonDecoratingDefinitionOccurrence(String path, int start, int end)
        {
            super(path, start,end);
        }

        @Override
        public boolean decorate(IASNode node)
        {
            if (node == null)
                return true;

            return super.decorate(node);
        }


    }

    public MXMLDefinitonVerifier(IProject project, IDefinition definition) {
        super(project, definition);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public IOccurrence accept(IOccurrence result, SearchFilter filter)
    {
        // An open editor document for the path is preferred over the file on disk, so its current
        // text is what gets inspected.
        IDocumentSpecification document = CMFactoryInternal.getCodeChangeProxy().getDocumentForPath(new Path(result.getPath()));
        IFileSpecification spec = null;
        if (document != null)
            spec = new FileDocumentSpecification(result.getPath(), document);
        else
            spec = new FileSpecification(result.getPath());

        IOccurrence myResult = result;
        if (filter.getFindReferences())
        {
            MXMLOffsetInformation info = null;
            // A document that is itself an MXML data provider is used directly; otherwise the
            // provider comes from the path cache. The lookup offset is start + 1, so an occurrence
            // starting at 40 is looked up at 41, one character inside the matched text.
            if (document instanceof IMXMLDataProvider)
                info = new MXMLOffsetInformation(result.getStart() + 1, (IMXMLDataProvider)document);
            else
            {
                IMXMLDataProvider dataProvider = this.mxmlDataProviderCache.get(spec.getPath());
                assert(dataProvider != null);
                info = new MXMLOffsetInformation(result.getStart() + 1, dataProvider);
            }

            // check the advanced filter prior to the main search
            if (filter instanceof AdvancedSearchFilter)
            {
                IAdvancedSearchVisitor nodeFilter = ((AdvancedSearchFilter)filter).getAdvancedSearchVisitor();
                IFileNode fileNode = info.getDataProvider().getIFileNode();

                // When the data provider has no file node, it is resolved through the project for
                // the specification set on this verifier; if that also yields null, the failure is
                // logged with a stack trace and filtering goes on with that file node.
                if (fileNode == null)
                {
                    fileNode = resolveFileNode(result, CMFactoryInternal.getManager().getProjectFor(occurenceProjectSpecification));
                }

                if (fileNode == null)
                {
                    CMFactoryInternal.getWorkspace().log("Could not resolve definition for MXML filtering", new Exception());
                }

                ASOffsetInformation asInfo = new ASOffsetInformation(result.getStart() + 1, fileNode);
                // A null visitor lets everything through; a visitor that rejects the containing
                // node drops the occurrence before any definition lookup.
                if (nodeFilter != null && !nodeFilter.accept(asInfo.getContainingNode()))
                    return null;
            }

            IProject occurrenceProject = CMFactoryInternal.getManager().getProjectFor(occurenceProjectSpecification);
            // Definition resolved at the occurrence offset; null sends control to the xmlns
            // package branch below.
            IDefinition occurrenceDefinition = info.getDefinition(occurrenceProject);

            if (occurrenceDefinition != null)
            {
            	if (occurrenceProject == null)
            		return null; // shouldn't happen
            	
	            IFileNode occurrenceFileNode = resolveFileNode(result, occurrenceProject);
	
	            if (occurrenceFileNode != null)
	            {
	                boolean match = false;
	                // An interface named inside an implements attribute value is handed straight
	                // to the base verifier's rules.
	                if (occurrenceDefinition instanceof InterfaceDefinition && info.isInsideAttributeValue())
	                {
	                    String attributeName = info.getAttributeName();
	                    if (attributeName != null && attributeName.compareTo("implements") == 0)
	                        return super.accept(result, filter);
	                }
	
	                // if looking for namespace definitions
	                if (occurrenceDefinition instanceof MXMLLanguageTagDefinition && fDefinition instanceof MXMLLanguageTagDefinition)
	                {
	                    // Language tag definitions match only when both base name and version
	                    // compare equal.
	                    if (occurrenceDefinition.getBaseName().compareTo(fDefinition.getBaseName()) == 0 &&
	                        ((MXMLLanguageTagDefinition)occurrenceDefinition).getVersion().compareTo(((MXMLLanguageTagDefinition)fDefinition).getVersion()) == 0)
	                        match = true;
	                }
	
	                // if not explicitly verified, check the definition
	                if (!match)
	                    match = isMatching(occurrenceDefinition);
	
	
	                // it may be the other accessor of a getter/setter pair
	                if (!match && occurrenceDefinition instanceof IAccessorDefinition)
	                {
	                    DefinitionOccurrence accessorMatch;
	                    // A getter occurrence can stand for the searched setter or the reverse; a
	                    // successful accessor match replaces the result that is decorated below.
	                    accessorMatch = checkForAccessorMatch(new NonDecoratingDefinitionOccurrence(result), fDefinition, getTargetDefinitionCache(), occurrenceDefinition, null);
	                    match = (accessorMatch != null) ? true : false;
	                    
	                    if (match)
	                        myResult = accessorMatch;
	                }
	
	                // it may be a constructor or a cast
	                if (!match && fDefinition instanceof FunctionDefinition)
	                {
	                    // When a function is searched for, an occurrence that resolves as a
	                    // constructor call or cast can still match, and its occurrence replaces
	                    // the result.
	                    DefinitionOccurrence funcMatch = checkForContructorsAndCasts(new NonDecoratingDefinitionOccurrence(result), occurrenceDefinition, null, filter);
	                    match = (funcMatch != null) ? true : false;
	                    if (match)
	                        myResult = funcMatch;
	                }
	
	                if (match)
	                {
	                    // The file's first top-level definition becomes the containing definition,
	                    // so a file with none yields no occurrence even after a match.
	                    IDefinition [] topLevelDefinitions = occurrenceFileNode.getTopLevelDefinitions(false, false);
	                    if (topLevelDefinitions.length == 0)
	                    {
	                        return null;
	                    }
	
	                    DefinitionOccurrence retVal = null;
	                    // Reuses a DefinitionOccurrence produced by the accessor or constructor
	                    // checks; otherwise the plain occurrence is wrapped.
	                    if (!(myResult instanceof DefinitionOccurrence))
	                        retVal = new DefinitionOccurrence(myResult);
	                    else
	                        retVal = (DefinitionOccurrence)myResult;
	
	                    retVal.decorate(occurrenceFileNode);
	                    retVal.setDefinition(occurrenceDefinition);
						retVal.setContainer(occurrenceDefinition);
	                    retVal.setContainingDefinition(topLevelDefinitions[0]);
	                    retVal.setIsReference(true);
	
	                    // Marked as an instance when the occurrence covers the definition's own
	                    // name span in its source file, or names the searched state group inside a
	                    // state tag.
	                    if (occurrenceIsDefinitionByNameAndLocation(result, occurrenceProject, occurrenceDefinition, retVal)
	                            || stateGroupOccurrenceIsDefinition(result, occurrenceProject, occurrenceDefinition, fDefinition))
	                    {
	                        retVal.setIsInstance(true);
	                    }
	
	                    return retVal;
	                }
	            }
            }
				else
				{
					// No definition was found here: if the offset sits inside an xmlns attribute
					// whose namespace maps to a package, the occurrence may name that package.
					MXMLTagData tagData = info.getTagData();
                    if (tagData != null)
					{
						MXMLTagAttributeData attributeData = (MXMLTagAttributeData) tagData.findAttributeContainingOffset(result.getStart() + 1);
						if (attributeData instanceof MXMLNamespaceAttributeData)
						{
							String namespace = ((MXMLNamespaceAttributeData)(attributeData)).getNamespace();
							String packageURI = PackageDefinition.getQualifiedPackageNameFromNamespaceURI(namespace);
							if (packageURI != null)
							{
                                String packageName = null;
                                int indexOf = packageURI.indexOf('.');
                                // For a dotted package name the kept prefix has length result end
                                // minus attribute value start, e.g. a value starting at 200 and an
                                // occurrence ending at 207 keep the first 7 characters; an
                                // undotted name is used whole.
                                if (indexOf != -1)
                                    packageName = packageURI.substring(0, result.getEnd() - attributeData.getValueStart());
                                else
                                    packageName = packageURI;
                                
								IPackageNameIndex packageNameIndex = (IPackageNameIndex)occurrenceProject.getIndex("packageName");
								IPackageDefinition packageDefinition = packageNameIndex.getByQualifiedName(packageName);
								if (filter.getFindReferences())
								{
									if (isMatching(packageDefinition))
									{
		                                NonDecoratingDefinitionOccurrence retVal = null;
	                                    // A package match is reported with the MXML class as both
	                                    // container and containing definition, and is not
	                                    // decorated with a file node.
	                                    if (!(myResult instanceof NonDecoratingDefinitionOccurrence))
	                                        retVal = new NonDecoratingDefinitionOccurrence(myResult);
	                                    else
		                                    retVal = (NonDecoratingDefinitionOccurrence)myResult;
		
		                                retVal.setContainer(info.getDataProvider().getClassBridge().getMXMLClass());
		                                retVal.setContainingDefinition(info.getDataProvider().getClassBridge().getMXMLClass());
		                                retVal.setDefinition(packageDefinition);
		                                retVal.setIsReference(true);
		                                return retVal;
									}
								}
							}
						}
					}
				}

        }

        // Reached when references are not requested, no rule matched, no file node resolved, or no
        // package matched; the base verifier then decides.
        return super.accept(myResult, filter);
    }

	/**
	 * True only when the definition's source file path equals the occurrence path exactly; a
	 * definition whose source path is null never counts.
	 */
	private static boolean occurrenceInDefinitionFile(
            IOccurrence result, IProject occurrenceProject,
            IDefinition occurrenceDefinition)
    {
    	String occurrenceContainingSourceFile = occurrenceDefinition.getContainingSourceFilePath(occurrenceProject.getCompilerProject());
    	if (occurrenceContainingSourceFile == null)
    	    return false;
		return occurrenceContainingSourceFile.equals(result.getPath());
    }

	private static boolean occurrenceIsDefinitionByNameAndLocation(
            IOccurrence result, IProject occurrenceProject,
            IDefinition occurrenceDefinition, DefinitionOccurrence retVal)
    {
    	// Start and end must both equal the definition's name offsets, e.g. a name at 120 to 128
    	// matches only an occurrence at 120 to 128, and the file must be the definition's own.
    	if (occurrenceDefinition.getNameStart() == result.getStart()
    			&& occurrenceDefinition.getNameEnd() == result.getEnd()
    			&& occurrenceInDefinitionFile(result, occurrenceProject, occurrenceDefinition))
    		return true;
    	else
    		return false;
    }

    private boolean stateGroupOccurrenceIsDefinition(
            IOccurrence occurrence, IProject occurrenceProject,
            IDefinition occurrenceDefinition, IDefinition queryDefinition)
    {
    	// Reference identity, not equals: the resolved definition must be the very object searched
    	// for, it must be a state group, and the occurrence must be in its file.
    	if (occurrenceDefinition != queryDefinition)
    		return false;

		if (!(queryDefinition instanceof IStateGroupDefinition))
    		return false;

		if (!occurrenceInDefinitionFile(occurrence, occurrenceProject, occurrenceDefinition))
    		return false;

    	IFileNode fileNode = resolveFileNode(occurrence, occurrenceProject);
    	// Holds only when the node containing the occurrence start is a state tag whose state
    	// group list includes the group's base name.
    	IASNode node = fileNode.getContainingNode(occurrence.getStart());
    	if (!(node instanceof IMXMLStateNode))
    		return false;

		IMXMLStateNode stateNode = (IMXMLStateNode) node;
		return Arrays.asList(stateNode.getStateGroups()).contains(occurrenceDefinition.getBaseName());
	}
}
