/*
 * Indexes a project's metadata tag definitions and answers which tags are valid by name, by
 * attribute and by declaration context. The constructor passes the tag array to processTagsInfo,
 * which fills a name map (the first definition of a name wins) and a context map that lists each
 * tag under every context it declares. getTagInfoForContext gathers candidates from the context
 * map, then filters them through validateContext. That filter checks each tag's declared type
 * lists, namespaces and project types against the given definition. The project type comes from
 * setProject; with no project set, "AS" is assumed.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IContext;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectMetaTags implements IProjectMetaTags
{
    /**
     * Keys are exact, case-sensitive tag names; a name keeps the item seen first in the input
     * array, so later duplicates never replace it.
     */
    private Map<String, IMetadataItem> nameToTagMap; // Used for single use like isValidTag
    /**
     * Lists are created lazily by addMetaInfo, so a context with no tags has no key and get
     * returns null, which is why every reader checks for null. A tag that names the same context
     * twice is listed twice.
     */
    private Map<ContextType, List<IMetadataItem>> contextToTagsMap;
    /**
     * Read only in validateContext, where a Flex-based project selects "Flex" and anything else,
     * including null, selects "AS".
     */
    private IActionScriptProject fProject;

    /**
     * Any Exception from processTagsInfo is only logged, so the maps keep whatever was added
     * before the failure; a null array, for example, fails on tags.length and leaves both maps
     * empty.
     */
    public ProjectMetaTags(IMetadataItem[] tags)
    {
        nameToTagMap = new HashMap<String, IMetadataItem>();
        contextToTagsMap = new HashMap<ContextType, List<IMetadataItem>>();
        try 
        {
            processTagsInfo(tags);
        } catch(Exception e) 
        {
        	GlobalLog.log( e.getLocalizedMessage());
        }
    }

    /**
     * Appends tagData to the list for type, creating and registering that list on first use.
     */
    private void addMetaInfo(ContextType type, IMetadataItem tagData)
    {
        List<IMetadataItem> list = contextToTagsMap.get(type);
        if(list == null)
        {
            list = new ArrayList<IMetadataItem>();
            contextToTagsMap.put(type, list);
        }

        list.add(tagData);
    }

    /**
     * Example in array order: for [A(class, variable), B(method), A(class)] the name map becomes
     * {A: first A, B}, and the context map becomes CLASS [A], VARIABLE [A], METHOD [B]. The second
     * A is only logged as a duplicate and contributes no contexts.
     */
    private void processTagsInfo(IMetadataItem[] tags) throws Exception
    {
        int length = tags.length;
        for(int i = 0; i < length; i++)
        {
            IMetadataItem curTag = tags[i];
            String name = curTag.getName();
            if(!nameToTagMap.containsKey(name))
            {
                nameToTagMap.put(name, curTag);

                IContext[] contextArray = curTag.getContexts();
                int cLen = contextArray.length;
                for(int j = 0; j < cLen; j++)
                {
                    IContext curContext = contextArray[j];
                    String contextName = curContext.getName();
                    // Context names must equal a ContextType name exactly; CONSTRUCTOR and UNKNOWN
                    // are not matched here, so a tag naming them falls to the final else.
                    if(contextName.equals(ContextType.CLASS.getName()))
                    {
                        addMetaInfo(ContextType.CLASS, curTag);
                    }
                    else if(contextName.equals(ContextType.VARIABLE.getName()))
                    {
                        addMetaInfo(ContextType.VARIABLE, curTag);
                    }
                    else if(contextName.equals(ContextType.METHOD.getName()))
                    {
                        addMetaInfo(ContextType.METHOD, curTag);
                    }
                    else if(contextName.equals(ContextType.GETTER.getName()))
                    {
                        addMetaInfo(ContextType.GETTER, curTag);
                    }
                    else if(contextName.equals(ContextType.SETTER.getName()))
                    {
                        addMetaInfo(ContextType.SETTER, curTag);
                    }
                    else if(contextName.equals(ContextType.APPLICATION.getName()))
                    {
                        addMetaInfo(ContextType.APPLICATION, curTag);
                    }
                    else
                    {
                        // With assertions enabled this throws AssertionError, which the
                        // constructor's catch of Exception does not catch. Otherwise the context
                        // is only logged, and the tag stays registered under its other contexts.
                        assert(false): "Invalid context name : "  + contextName + " in " + curTag.getName();
                        GlobalLog.log(Messages.getString("ProjectMetaTags_InvalidContext", contextName, curTag.getName(), curTag.getSource()));
                    }
                }
            }
            else
            {
                // Both sources are logged so the conflicting definitions can be located; prev is
                // never null here because containsKey was true.
                IMetadataItem prev = nameToTagMap.get(name);
                GlobalLog.log(Messages.getString("ProjectMetaTags_DuplicateEntry", name, curTag.getSource(),  prev.getSource()));
            }
        }
    }

    /**
     * True only for names registered by processTagsInfo; lookup is an exact HashMap key match.
     */
    public boolean isValidTag(String tagName) 
    {
        if (nameToTagMap != null)
    	    return nameToTagMap.containsKey(tagName);
    	else
    	    return true;
    }
    
    /**
     * The check is delegated to the registered item; an unregistered tag yields true, so it never
     * causes an attribute to be rejected.
     */
    public boolean isValidAttribute(String tagName, String attributeName) 
    {
    	if ((nameToTagMap != null) && nameToTagMap.containsKey(tagName)) 
    	{
    		IMetadataItem tagData = nameToTagMap.get(tagName);
    		return tagData.isValidAttribute(attributeName);
    	} 
    	
    	// No metadata info found, can't validate
    	return true;
    }
    
    /**
     * Returns null for a name that was never registered or was dropped as a duplicate.
     */
    public IMetadataItem getTagInfoByName(String tagName)
    {
        return nameToTagMap.get(tagName);
    }


    // Context for which tag info is to be returned and node
    public IMetadataItem[] getTagInfoForContext(ContextType type, IDefinition definitionNode)
    {
        // Candidates are collected here first, then pruned by validateContext before being
        // returned as an array.
        List<IMetadataItem> tags = new ArrayList<IMetadataItem>();
        List<IMetadataItem> contextTagList = contextToTagsMap.get(type);

        switch(type)
        {
            case CLASS:
                if(contextTagList != null) tags.addAll(contextTagList);
                break;

            // Application tags come first, then class tags; because this is a List, a tag declared
            // for both contexts appears twice.
            case APPLICATION:
                if(contextTagList != null) tags.addAll(contextTagList);
                contextTagList = contextToTagsMap.get(ContextType.CLASS);
                if(contextTagList != null) tags.addAll(contextTagList);
                break;

            // Returns null rather than an empty array, so callers must handle null for this
            // context.
            case CONSTRUCTOR:
                // Handling Constructor case individualy instead of going on the node check. Constructor is also a MXML Property
                // Metadata when looked up picks up fields which might take in false matches. So currently not allowing any
                // tags that are valid for constructors. If needed more checking needs to be done for valid comparison 
                return null;
                
            // Each of these four cases adds only the list already fetched for the requested type,
            // so a getter request returns only tags registered under GETTER.
            case GETTER:
                // no break. Fall thru. When function is a getter we want the variable too.
            case SETTER:
                // no break. Fall thru. When function is a setter we want the variable too.
            case VARIABLE:
                // no break. Fall thru with same use case of variable.
            case METHOD:
                if(contextTagList != null) tags.addAll(contextTagList);
                break;

            // A HashSet merges the lists, so a tag in several of them appears once, but the result
            // order then follows hash iteration rather than input order. A class definition gets
            // class tags; any other definition, including null, gets the union of the variable,
            // method, getter and setter lists.
            case UNKNOWN:
                // In this case adding all possible combinations of variable, method and class.
                Set<IMetadataItem> tagSet = new HashSet<IMetadataItem>();

                if(definitionNode instanceof IClass)
                {
                    contextTagList = contextToTagsMap.get(ContextType.CLASS);
                    if(contextTagList != null) tagSet.addAll(contextTagList);
                }
                else
                {
                    // Included getters and setters in the list as well. Not adding Setter ans Getter in another case as it gives duplicate
                    // entries if both are present.
                    contextTagList = contextToTagsMap.get(ContextType.VARIABLE);
                    if(contextTagList != null) tagSet.addAll(contextTagList);

                    contextTagList = contextToTagsMap.get(ContextType.METHOD);
                    if(contextTagList != null) tagSet.addAll(contextTagList);
                    
                    contextTagList = contextToTagsMap.get(ContextType.GETTER);
                    if(contextTagList != null) tagSet.addAll(contextTagList);
                    
                    contextTagList = contextToTagsMap.get(ContextType.SETTER);
                    if(contextTagList != null) tagSet.addAll(contextTagList);
                }

                tags.addAll(tagSet);
                break;
                
            // Any other context type adds no candidates, so with assertions off the result is an
            // empty array.
            default:
                assert(false): "Unhandled context use case";
        }

        if(tags != null)
        {
            // NS and Class type checking
            Iterator<IMetadataItem> tagIter = tags.iterator();
            // Removal goes through the iterator so the list can shrink while it is traversed
            // without a ConcurrentModificationException.
            while(tagIter.hasNext())
            {           	
                IMetadataItem curTag = tagIter.next();                
                if(!validateContext(type, definitionNode, curTag)) tagIter.remove();
            }

            // The zero-length array argument only fixes the runtime element type of the returned
            // array.
            return tags.toArray(new IMetadataItem[0]);
        }
        return null;
    }

    /**
     * Returns false to drop a tag. Every context entry of the tag whose name matches the requested
     * type must pass its type, namespace and project-type checks. Entries for other contexts are
     * ignored, so a tag with no matching entry passes.
     */
    private boolean validateContext(ContextType type, IDefinition definitionNode, IMetadataItem curTag)
    {
        IContext curTagContext;
        String[] typeStrings;
        String contextStr = type.getName();


        // Compared by exact string against each context's project-type list in isValidProjectType.
        String projectType = "AS";
        if(fProject instanceof IFlexBasedProject)
        {
            projectType = "Flex";
        }
        switch(type)
        {
            case GETTER:
            case SETTER:
            case VARIABLE: 
                assert(definitionNode instanceof IVariable): "Context type is variable but the related node is not of variable type";
                // A definition of the wrong kind keeps the tag instead of rejecting it.
                if(!(definitionNode instanceof IVariable)) return true;
                IVariable variable = (IVariable)definitionNode;
                String simpleVariableType = variable.getVariableType(); // This does not return a qualified name

                // A new cache is built for every tag validated, so resolution results are not
                // shared between calls.
                ASDefinitionCache cache = new ASDefinitionCache();
                IType resolveVariableType = variable.resolveVariableType(cache);
                String qualifiedVariableType = null;
                
                if(resolveVariableType != null)
                {
                	qualifiedVariableType = resolveVariableType.getQualifiedName();
                }
                
                IContext[] contexts = curTag.getContexts();
                int cLen = contexts.length;
                for(int i = 0; i < cLen; i++)
                {
                    curTagContext = contexts[i];
                    if(curTagContext.getName().equals(contextStr))
                    {
                        typeStrings = curTagContext.getTypes();
                        
                        if(typeStrings != null)
                        {
                            boolean matchedType = false;
                            int len = typeStrings.length;
                            for(int j = 0; j < len; j++)
                            {
                                String curTypeString = typeStrings[j];

                                // Example: a variable declared as "Foo" that resolves to
                                // "a.b.Foo". The type string "Foo" matches by simple name, and
                                // "a.b.Foo" matches because it contains "Foo" and equals the
                                // qualified name. "c.Foo" contains "Foo" but is not equal, so it
                                // fails. If resolution returns null, only simple equality can
                                // match.
                                if(simpleVariableType.equals(curTypeString))
                                {
                                    matchedType = true;
                                    break;
                                }
                                else if (qualifiedVariableType != null)
                                {
                                	// we want to check for a qualified type only if indexOf(simple) != -1 and qualifiedName = qualifiedType                			                			
                			if(curTypeString.indexOf(simpleVariableType) != -1)
            				{
            					if(qualifiedVariableType.equals(curTypeString))
            					{
            						matchedType = true;
            						break;
            					}                        	                   					
                				
            				}
                        	
                        }

                            }
                            // A null type list means the context places no type restriction, so
                            // only a non-null list that misses can reject here.
                            if(!matchedType) return false;
                        }
                        // Namespace and project-type checks run whether or not a type list was
                        // present.
                        if(!isValidNameSpace(curTagContext, variable))
                            return false;
                        if (!isValidProjectType(curTagContext,projectType))
                            return false;
                    }                                              
                }
                return true;

            // Methods get no type check, only namespace and project-type checks on entries named
            // for the method context.
            case METHOD:
                assert(definitionNode instanceof IFunction): "Context type is function but the related node is not of Function type";
                if(!(definitionNode instanceof IFunction)) return true;
                IContext[] funContexts = curTag.getContexts();
                IFunction myFunction = (IFunction) definitionNode;

                int fcLen = funContexts.length;
                for(int i = 0; i < fcLen; i++)
                {
                    curTagContext = funContexts[i];
                    if(curTagContext.getName().equals(contextStr))
                    {
                        if(!isValidNameSpace(curTagContext, myFunction))
                            return false;
                        if (!isValidProjectType(curTagContext,projectType))
                            return false;

                    }
                }
                return true;

            case CLASS:
            case APPLICATION:
                // Wrong-kind definitions are kept, as in the variable case above.
                assert(definitionNode instanceof IClass): "Context type is class but the related node is not of Class type";
                if(!(definitionNode instanceof IClass)) return true;
                IContext[] contexts1 = curTag.getContexts();
                IClass myClass = (IClass) definitionNode;
                String app = ContextType.APPLICATION.getName();
                String classU = ContextType.CLASS.getName();

                int cLen1 = contexts1.length;
                for(int i = 0; i < cLen1; i++)
                {
                    curTagContext = contexts1[i];
                    // Both class and application entries are checked whichever of the two was
                    // requested, so a class entry's restrictions also apply to an application
                    // lookup.
                    if(curTagContext.getName().equals(app) || curTagContext.getName().equals(classU))
                    {
                        typeStrings = curTagContext.getTypes();
                        if(typeStrings != null)
                        {
                            boolean matchedType = false;
                            int len = typeStrings.length;
                            for(int j = 0; j < len; j++)
                            {
                                String curTypeString = typeStrings[j];
                                // Matching uses the class hierarchy via isInstanceOf, so a
                                // subclass of a listed type is accepted.
                                if(myClass.isInstanceOf(curTypeString))
                                {
                                    matchedType = true;
                                    break;
                                }
                            }
                            if(!matchedType)
                                return false;
                        }
                        if(!isValidNameSpace(curTagContext, myClass))
                            return false;
                        if (!isValidProjectType(curTagContext,projectType))
                            return false;
                    }
                }
                return true;

            // These contexts are not filtered, so every tag merged for an UNKNOWN request is
            // returned.
            case CONSTRUCTOR:
            case UNKNOWN:
                return true;

        }

        return true;
    }

    // Return true when attibute ProjectType matches with the project type else returns false
    private boolean isValidProjectType(IContext curTagContext, String projectType) {
        String[] projectTypes = curTagContext.getProjectTypes();
        // A null or empty list means no restriction. Example: ["Flex"] rejects a tag on a project
        // that is not Flex-based, while [] accepts it.
        if(projectTypes != null && (!(projectTypes.length==0))) { // if attribute available then only carry out validation

            for (int cItr =0, cItrTo=projectTypes.length;cItr<cItrTo;cItr++) {
                String type = projectTypes[cItr];
                if (type.equals(projectType)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    // Return true when NameSpace matches with NameSpace context otherwise returns false
    private boolean isValidNameSpace(IContext context, IDefinition definition)
    {
        String[] nameSpaces;
        String nsVal;
        nameSpaces = context.getNamespaces();
        if(nameSpaces != null)
        {
            boolean varNameSpaceValid = false;
            nsVal = definition.getNamespace();
            int nLen = nameSpaces.length;
            for(int k = 0; k < nLen; k++)
            {
                String curNameSpace = nameSpaces[k];
                if(curNameSpace.equals(nsVal))
                {
                    varNameSpaceValid = true;
                    break;
                }
            }
            if(!varNameSpaceValid)
                return false;
        }
        return true;
    }

    /**
     * Affects only later validateContext calls; the name and context maps built in the constructor
     * are unchanged.
     */
    public void setProject(IActionScriptProject project) 
    {
        this.fProject = project;
    }

    /**
     * Returns null until setProject has been called.
     */
    public IActionScriptProject getProject() 
    {
        return this.fProject;
    }
}
