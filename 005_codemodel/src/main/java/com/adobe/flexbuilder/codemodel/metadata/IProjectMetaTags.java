package com.adobe.flexbuilder.codemodel.metadata;

import org.apache.flex.compiler.tree.as.IDefinitionNode;

import org.eclipse.core.resources.IProject;

/**
 * Contains the meta data tags for a project.
 */
public interface IProjectMetaTags
{

	/**
	 * @param  tagName the name of the metadata tag
	 * @return true if this is a valid metadata tag
	 */
	public boolean isValidTag(String tagName);
	
	/**
	 * 
	 * @param  tagName the name of the metadata tag
	 * @param  attributeName name of the attribute to be queried
	 * @return whether the given meta data tag allows the given attribute 
	 * to be specified in it
	 */
	public boolean isValidAttribute(String tagName, String attributeName);
	
	/**
	 * @param tagName name of the metadata tag to be queried
	 * @return the {@link IMetadataItem} that describes the given metadata tag
	 */
	public IMetadataItem getTagInfoByName(String tagName);

	/**
	 * 
	 * Returns a list of options that describe valid IDS for
	 * MetadataTagNode in AS files
	 * 
	 * @param node The IDefinition to be searched
	 * @param context ContextType to be used
	 * 
	 * For example, if the node is of type ITypeDefinition,
	 * and the context is contextForType, this returns all the metadata in the 
	 * metadata manager
	 * 
	 * If the node is of type ITypeDefinition, and the context is
	 * contextForMethodProperty, this returns all the metadata in the
	 * metadata manager, which is made available for [Event] and [Style]
	 * 
	 * Similarly, MetadataItems that relate to
	 * 
	 * contextForMethodProperty
	 * contextForMemberVariables
	 * contextForFieldProperty
	 * contextForVarProperty
	 * 
	 * would be returned
	 * 
	 * 
	 * For example, if the node is of type IMethodDefinition,
	 * and the context is contextForMethodProperty, this returns metadata
	 * items in the metadata manager that have the value "method".
	 * 
	 * Similarly, MetadataItems that relate to
	 * 
	 * contextForMethodVariables
	 * contextForReturnProperty
	 * 
	 * would be returned
	 * 
	 * For example, if the node is of type IVariableDefinition,
	 * and the context is contextForVarProperty, this returns metadata
	 * items in the metadata manager that have the value "variable".
	 * 
	 * Similarly, MetadataItems that relate to
	 * 
	 * contextForVarProperty
	 * contextForMemberVariables
	 * contextForMethodVariables
	 * 
	 * would be returned
	 */
	public IMetadataItem[] getTagInfoForContext(
			ContextType context, IDefinitionNode node);

	/**
	 * @return the Project for whom these metadata tags belong to
	 */
	IProject getProject();

}
