/*
 * Indexes metadata tag descriptions by tag name and by the context kinds each one declares, then
 * answers which tags and attributes are valid and which tags fit a given declaration node. The
 * constructor fills both maps once and logs duplicate names and unknown context names instead of
 * throwing. getTagInfoForContext collects candidates from the context map and passes each one
 * through validateContext, which checks the tag's declared types, namespaces and project types
 * against the node. That check relies on the project passed to setProject.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IContext;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class ProjectMetaTags implements IProjectMetaTags
{	

	/**
	 * Holds the first item seen for each tag name; isValidTag, isValidAttribute and
	 * getTagInfoByName read only this map.
	 */
	private Map<String, IMetadataItem> nameToTagMap = new HashMap<String, IMetadataItem>();
	/**
	 * For each context kind, the items that declare it, in input order; an item naming two
	 * contexts sits in both lists.
	 */
	private Map<ContextType, List<IMetadataItem>> contextToTagsMap = new HashMap<ContextType, List<IMetadataItem>>();
	private IProject fProject;

	public ProjectMetaTags(IMetadataItem[] metaTagsInfo)
	{
		try
		{
			// If processing fails part way, the maps keep whatever was added before the failure
			// and the object is still usable.
			processTagsInfo(metaTagsInfo);
		}
		catch (Exception e)
		{
			// Errors in the metadata items are logged, not thrown
			GlobalLog.log( e.getLocalizedMessage() );
		}
	}
	
	private void addMetaInfo(ContextType context, IMetadataItem metaTagInfo)
	{
		// Lists are created on first use, so a context no item declares has no entry, and readers
		// must handle a null lookup.
		List<IMetadataItem> list = contextToTagsMap.get(context);
		if(list == null)
		{
			list = new ArrayList<IMetadataItem>();
			contextToTagsMap.put(context, list);
		}

		list.add(metaTagInfo);
	}
	
	private void processTagsInfo(IMetadataItem[] tagsInfo) throws Exception
	{
		for(IMetadataItem metaTagInfo: tagsInfo)
		{
			String tagName = metaTagInfo.getName();
			// First entry wins: if two items share a name, the second is only logged, and its
			// contexts are never added to contextToTagsMap.
			if(!nameToTagMap.containsKey(tagName))
			{
				nameToTagMap.put(tagName, metaTagInfo);
				IContext[] contexts = metaTagInfo.getContexts();
				for(IContext context: contexts)
				{
					String name = context.getName();
					// Context names are matched as plain strings; CONSTRUCTOR and UNKNOWN are not
					// matched here, so they reach the invalid-name branch.
					if(name.equals(ContextType.CLASS.getName()))
					{
						addMetaInfo(ContextType.CLASS, metaTagInfo);
					}
					else if(name.equals(ContextType.VARIABLE.getName()))
					{
						addMetaInfo(ContextType.VARIABLE, metaTagInfo);
					}
					else if(name.equals(ContextType.METHOD.getName()))
					{
						addMetaInfo(ContextType.METHOD, metaTagInfo);
					}
					else if(name.equals(ContextType.GETTER.getName()))
					{
						addMetaInfo(ContextType.GETTER, metaTagInfo);
					}
					else if(name.equals(ContextType.SETTER.getName()))
					{
						addMetaInfo(ContextType.SETTER, metaTagInfo);
					}
					else if(name.equals(ContextType.APPLICATION.getName()))
					{
						addMetaInfo(ContextType.APPLICATION, metaTagInfo);
					}
					else
					{
						// The assertion fires only when assertions are enabled; otherwise the name
						// is logged and the loop goes on with the item's next context.
						assert false : "Invalid context name : " + name + " in " + metaTagInfo.getName();
						GlobalLog.log(Messages.getString("ProjectMetaTags_InvalidContext", name, metaTagInfo.getName(), metaTagInfo.getSource())); //$NON-NLS-1$
					}
				}
			}
			else 
			{
				// Duplicate tag name: the first entry is kept, the clash is logged
				IMetadataItem tagInfo = nameToTagMap.get(tagName);
				GlobalLog.log(Messages.getString("ProjectMetaTags_DuplicateEntry", tagName, metaTagInfo.getSource(), tagInfo.getSource())); //$NON-NLS-1$
			}
		}
	}

	public boolean isValidTag(String tagName)
	{
		// An unregistered tag name gives false.
		if(nameToTagMap != null)
			return nameToTagMap.containsKey(tagName);
		return true;
	}

	public boolean isValidAttribute(String tagName, String attrName)
	{
		// An unregistered tag gives true here, so only attributes of known tags are checked;
		// isValidTag reports unknown tags.
		if(nameToTagMap != null && nameToTagMap.containsKey(tagName))
		{
			IMetadataItem metaTagInfo = nameToTagMap.get(tagName);
			return metaTagInfo.isValidAttribute(attrName);
		}
		return true;
	}
	
	public IMetadataItem getTagInfoByName(String tagName)
	{
		return nameToTagMap.get(tagName);
	}
	
	/**
	 * Candidates come from contextToTagsMap by context kind, then each is filtered by
	 * validateContext against declarationNode.
	 */
	public IMetadataItem[] getTagInfoForContext(ContextType contextType, IDefinitionNode declarationNode)
	{
		List<IMetadataItem> result = new ArrayList<IMetadataItem>();
		List<IMetadataItem> items = null;
		Set<IMetadataItem> tempSet = null;
		items = contextToTagsMap.get(contextType);
		
		switch(contextType)
		{
			case APPLICATION:
				// The APPLICATION context also offers every CLASS tag, which validateContext then
				// checks under the same class rules.
				if(items != null)
					result.addAll(items);
				items = contextToTagsMap.get(ContextType.CLASS);
				if(items != null)
					result.addAll(items);
				break;
					
			case CLASS:
			case METHOD:
			case GETTER:
			case SETTER:
			case VARIABLE:
				if(items != null)
					result.addAll(items);
				break;
				
			// Callers get null here, not an empty array, and must check for it.
			case CONSTRUCTOR:
				// Constructor context is not supported
				return null;
				
			case UNKNOWN:
				// A set collapses an item registered under several member contexts to one entry;
				// the resulting order follows the set, not the input.
				tempSet = new HashSet<IMetadataItem>();
				if(declarationNode instanceof ICommonClassNode)
				{
					items = contextToTagsMap.get(ContextType.CLASS);
					if(items != null)
						tempSet.addAll(items);
				}
				else
				{
					// Anything could be here
					items = contextToTagsMap.get(ContextType.VARIABLE);
					if(items != null)
						tempSet.addAll(items);
					items = contextToTagsMap.get(ContextType.METHOD);
					if(items != null)
						tempSet.addAll(items);
					items = contextToTagsMap.get(ContextType.GETTER);
					if(items != null)
						tempSet.addAll(items);
					items = contextToTagsMap.get(ContextType.SETTER);
					if(items != null)
						tempSet.addAll(items);
				}
				result.addAll(tempSet);
				break;
			default:
				// With assertions off, an unhandled context leaves result empty, and an empty
				// array is returned.
				assert false : "Unhandled context use case";
				
		}
		
		// The iterator's remove is used so items can be dropped while walking the list.
		Iterator<IMetadataItem> iter = result.iterator();
		while(iter.hasNext())
		{
			IMetadataItem tagInfo = iter.next();
			if(!validateContext(contextType, declarationNode, tagInfo))
			{
				iter.remove();
			}
		}
		
		return result.toArray(new IMetadataItem[0]);
	}

	/**
	 * Validates the context of the metadata info (type, namespace, project etc.)
	 * to see if it is the valid metadata info to use in the current context
	 * 
	 * @param context The context type for which the tag info available
	 * @param declarationNode Current tag if its an existing tag or parent tag if its a new tag
	 * @param tagInfo metadata item that needs to be validated
	 * @return whether the tag is valid for current context or not
	 */
	private boolean validateContext(ContextType context,
			IDefinitionNode declarationNode, IMetadataItem tagInfo) {
		// The METHOD and variable branches look only at tag contexts whose name equals this one.
		String contextName = context.getName();
		
		// The project type defaults to "AS" and becomes "Flex" when the project resolves to a
		// Flex-based one; isValidProjectType compares against these strings.
		String projectType = "AS";
		if( FlexProjectManager.getActionScriptOrFlexProject(fProject) instanceof IFlexBasedProject)
			projectType = "Flex";
		
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(fProject);
		assert cmProject != null : "No CodeModel project for Eclipse project!";
		
		switch(context)
		{
			case APPLICATION:
			case CLASS:
				assert declarationNode instanceof ICommonClassNode : "Context type is class but the related node is not of Class type";
				// A node of the wrong kind skips every check, so the tag is accepted.
				if(!(declarationNode instanceof ICommonClassNode))
					break;
				IContext[] tagContexts = tagInfo.getContexts();
				ICommonClassNode myClass = (ICommonClassNode)declarationNode;
				String targetContextApp = ContextType.APPLICATION.getName();
				String targetContextClass = ContextType.CLASS.getName();
				// Every class or application context of the tag must pass all checks; a tag with
				// no such context passes.
				for(IContext tagContext: tagContexts)
				{
					// Application and class contexts are checked alike
					if(tagContext.getName().equals(targetContextApp) || tagContext.getName().equals(targetContextClass))
					{
						String[] types = tagContext.getTypes();
						// Null types means no type limit; otherwise the class must be an instance
						// of at least one listed type, so with types {"A","B"} a class extending B
						// passes.
						if(types != null)
						{
							boolean isTypeValid = false;
							for(String type: types)
							{
								if(myClass.getDefinition().isInstanceOf(type, cmProject.getCompilerProject()))
								{
									isTypeValid = true;
									break;
								}
							}
							
							if(!isTypeValid)
								return false;
						}
							
						if(!isValidNameSpace(tagContext,myClass))
							return false;
						
						if(!isValidProjectType(tagContext,projectType))
							return false;
					}
				}
				break;
				
			case METHOD:
				assert declarationNode instanceof IFunctionNode : "Context type is function but the related node is not of Function type";
				if(!(declarationNode instanceof IFunctionNode))
					break;
				tagContexts = tagInfo.getContexts();
				IFunctionNode myFunction = (IFunctionNode)declarationNode;
				for(IContext tagContext: tagContexts)
				{
					// Method contexts have no type check, only namespace and project type.
					if(tagContext.getName().equals(contextName))
					{
						if(!isValidNameSpace(tagContext,myFunction))
							return false;
						
						if(!isValidProjectType(tagContext,projectType))
							return false;
					}
				}
				break;
								
			case GETTER:
			case SETTER:
			case VARIABLE:
				assert declarationNode instanceof IVariableNode : "Context type is variable but the related node is not of variable type";
				if(!(declarationNode instanceof IVariableNode))
					break;
				IVariableNode variable = (IVariableNode)declarationNode;
				// Check for all the possible types in the context of that tag
				String simpleVariableType = variable.getVariableType();
					
				// A fresh cache is built on each call to resolve the declared type.
				ASDefinitionCache cache = new ASDefinitionCache(cmProject.getCompilerProject());

				ITypeDefinition variableType = null;
				// qualifiedVariableType stays null when there is no type node or it does not
				// resolve to a type definition.
				IExpressionNode qualifiedTypeNode = variable.getVariableTypeNode();
				if(qualifiedTypeNode != null)
				{
					IDefinition definition = ExpressionNodeUtils.getDefinition(qualifiedTypeNode, cache);
					if(definition instanceof ITypeDefinition)
						variableType = (ITypeDefinition)definition;
				}
				
				String qualifiedVariableType = null;
				if(variableType != null)
					qualifiedVariableType = variableType.getQualifiedName();
				
				
				
				tagContexts = tagInfo.getContexts();
				for(IContext tagContext: tagContexts)
				{
					if(tagContext.getName().equals(contextName))
					{
						String[] validTypes = tagContext.getTypes();
						if(validTypes != null)
						{
							boolean isTypeFound = false;
							for(String validType: validTypes)
							{
								// A valid type matches either the written type exactly or the
								// resolved qualified name: written "Foo" resolving to "a.b.Foo"
								// matches validType "a.b.Foo", since it contains "Foo" and equals
								// the qualified name, but not "c.Foo".
								if(simpleVariableType.equals(validType))
								{
									isTypeFound = true;
									break;
								}
								else if(qualifiedVariableType != null)
								{
									// Check for the qualified name
									if(validType.indexOf(simpleVariableType) != -1 
											&& qualifiedVariableType.equals(validType))
										{
											isTypeFound = true;
											break;
										}
								}
							}
							if(!isTypeFound)
								return false;
						}
							
						if(!isValidNameSpace(tagContext,variable))
							return false;
						
						if(!isValidProjectType(tagContext,projectType))
							return false;
					}
				}
				break;
			// These contexts are never checked here, so every candidate is kept.
			case CONSTRUCTOR: // Constructor context is not validated
			case UNKNOWN: // Will always return true
			default:
		}
		
		return true;
	}

	private boolean isValidProjectType(IContext tagContext, String projectType) {
		String[] projectTypes = tagContext.getProjectTypes();
		// A null or empty list allows any project type.
		if(projectTypes == null || projectTypes.length == 0)
			return true;
		for(String type: projectTypes)
			if(type.equals(projectType))
				return true;
		return false;
	}

	private boolean isValidNameSpace(IContext tagContext,
			IDefinitionNode declarationNode) {
		// Null namespaces means no limit, but an empty array matches nothing and rejects the tag.
		String[] namespaces = tagContext.getNamespaces();
		if(namespaces != null)
		{
			// The node's namespace must equal one listed string exactly.
			String className = declarationNode.getNamespace();
			boolean isNamespaceFound = false;
			for(String namespace: namespaces)
			{
				if(namespace.equals(className))
				{
					isNamespaceFound = true;
					break;
				}
			}
			if(!isNamespaceFound)
				return false;
		}
		return true;
	}
	
	/**
	 * validateContext resolves this project to find the project type and the code model project,
	 * so it is set before candidates are filtered.
	 */
	public void setProject(IProject project) {
		fProject = project;
	}

	public IProject getProject() {
		return fProject;
	}	
}
