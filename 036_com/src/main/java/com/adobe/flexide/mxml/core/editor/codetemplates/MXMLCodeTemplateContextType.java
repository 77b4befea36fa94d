package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateContextType;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplateVariableResolver;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateVariableType;

/**
 * MXMLCodeTemplateContextType <br>
 * Represents the various contexts for Creating Templates in MXML files.
 *  
 */
public class MXMLCodeTemplateContextType extends
		AbstractCodeTemplateContextType {

	/**
	 * Global resolvers are added after the superclass constructor, which may itself call
	 * addResolvers.
	 */
	public MXMLCodeTemplateContextType(String contextId, String description) 	{
		super(contextId, description);
		addGlobalResolvers();
    }
	
	/**
	 * Adds all the different variables resolvers to create templates to this context.
	 */
	@Override
	protected void addResolvers()
	{
		addResolver(createResolver(MXMLCodeTemplateConstants.VARIABLE_FX, Messages.getString("MXMLCodeTemplateVariable.FX_Variable_Description")));
		addResolver(createResolver(MXMLCodeTemplateConstants.VARIABLE_SPARK, Messages.getString("MXMLCodeTemplateVariable.Spark_Variable_Description")));
		addResolver(createResolver(MXMLCodeTemplateConstants.VARIABLE_MX, Messages.getString("MXMLCodeTemplateVariable.MX_Variable_Description")));
		addResolver(createResolver(MXMLCodeTemplateConstants.VARIABLE_TAG, Messages.getString("MXMLCodeTemplateVariable.Tag_Variable_Description")));
		addResolver(createResolver( "file_name", Messages.getString("MXMLCodeTemplateVariable.FileName_Variable_Description")));
		addResolver(createResolver( "values", Messages.getString("MXMLCodeTemplateVariable.Values_Variable_Description")));
		addResolver(createResolver( "project_name", Messages.getString("MXMLCodeTemplateVariable.ProjectName_Variable_Description")));
	}
	
	@Override
	protected void resolvePreDefinedVariables(TemplateBuffer buffer, ICodeTemplateVariablesTable variablesTable)
	{
		String parentTagName = null;
		
		TemplateVariable[] variables = buffer.getVariables();

		for (int i = 0; i < variables.length; i++ )
		{
			TemplateVariable variable = variables[i];
			TemplateVariableType variableType = variable.getVariableType();
			TemplateVariableResolver resolver = getResolver(variableType.getName());

			if (resolver instanceof CodeTemplateVariableResolver)
			{
				String varName = variableType.getName();
				
				if("values".equals(varName))
				{
					 // A values variable with no parameters keeps its default value.
					 List<String> params = variableType.getParams();
					 if (params.size() > 0)
					 {
						 variable.setValues(params.toArray(new String[params.size()]));
					 }
				}
				else if("file_name".equals(varName) || "project_name".equals(varName))
				{
					Object fileName = variablesTable.getAttributeValue(varName);
					if (fileName instanceof String)
					{
						variable.setValue((String)fileName);
					}
				} 
				else if(MXMLCodeTemplateConstants.VARIABLE_TAG.equals(varName))
				{
					List<String> params = variableType.getParams();
					// The first parameter is required: a tag variable without parameters throws
					// IndexOutOfBoundsException.
					String qualifiedName = params.get(0);
					
					// try to resolve the tag in the current tag tree first
					String tagName = getTagNameForClass(qualifiedName, variablesTable);
					if (tagName != null)
					{
						variable.setValue(tagName);
						// Only tags resolved as classes become the parent for later attribute
						// lookups; attribute-style results do not.
						parentTagName = tagName;
					}
					// the class is not in the current tag tree
					// so lets try to resolve an attribute to set as tag name
					else
					{
						tagName = getAtrributeNameForTag(qualifiedName, parentTagName, variablesTable);
						if (tagName != null)
							variable.setValue(tagName);
						// if returned "" we default to class name
						if (tagName == "")
						{
							variable.setValue(qualifiedName);
						}
					}
					
					// the namespace should not appear
					variable.setUnambiguous(true);	
				}
				else if(MXMLCodeTemplateConstants.VARIABLE_MX.equals(varName))
				{
					// Assumes the processor stored a namespace map; if it is missing, this throws
					// NullPointerException.
					PrefixMap namespaceMap = (PrefixMap) variablesTable.getAttributeValue(MXMLCodeTemplateConstants.NAMESPACE_MAP);
					String[] prefixes = new String[0];
					// The 2006 namespace takes precedence over the 2009 mx library namespace when
					// both are declared.
					if (namespaceMap.containsNamespace("http://www.adobe.com/2006/mxml"))
					{
						prefixes = getPrefixesForNamespace("http://www.adobe.com/2006/mxml", namespaceMap, variablesTable);
					}
					else if (namespaceMap.containsNamespace("library://ns.adobe.com/flex/mx"))
					{
						prefixes = getPrefixesForNamespace("library://ns.adobe.com/flex/mx", namespaceMap, variablesTable);
					}

					if (prefixes.length > 0 )
					{
						variable.setValues(prefixes);
						variable.setUnambiguous(true);
					}
				}
				else if(MXMLCodeTemplateConstants.VARIABLE_SPARK.equals(varName))
				{
					PrefixMap namespaceMap = (PrefixMap) variablesTable.getAttributeValue(MXMLCodeTemplateConstants.NAMESPACE_MAP);
					if (namespaceMap.containsNamespace("library://ns.adobe.com/flex/spark"))
					{
						String[] prefixes = getPrefixesForNamespace("library://ns.adobe.com/flex/spark", namespaceMap, variablesTable);
						if (prefixes.length > 0 )
						{
							variable.setValues(prefixes);
							variable.setUnambiguous(true);
						}
					}
				}
				else if(MXMLCodeTemplateConstants.VARIABLE_FX.equals(varName))
				{
					PrefixMap namespaceMap = (PrefixMap) variablesTable.getAttributeValue(MXMLCodeTemplateConstants.NAMESPACE_MAP);
					if (namespaceMap.containsNamespace("http://ns.adobe.com/mxml/2009"))
					{
						String[] prefixes = getPrefixesForNamespace("http://ns.adobe.com/mxml/2009", namespaceMap, variablesTable); 
						if (prefixes.length > 0)
						{
							variable.setValues(prefixes);
							variable.setUnambiguous(true);
						}
					}
				} 
			}
		}
	}
	
	/**
	 * Given a namespace, namespace map and the variable table, we fill prefixes values for the namespace.
	 * 
	 * @param namespaceUri
	 * @param namespaceMap
	 * @param variablesTable
	 * @return An array with all values for a namespace. The values are ready to be added to the documents text
	 */
	private String[] getPrefixesForNamespace(String namespaceUri, PrefixMap namespaceMap, ICodeTemplateVariablesTable variablesTable)
	{
		synchronized( CMFactory.getLockObject() )
		{
			// The array returned by the map is modified in place by adding separators.
			String[] prefixes = namespaceMap.getPrefixesForNamespace(namespaceUri); 
			
			for (int i = 0; i < prefixes.length; i++)
			{
				// Get current document's file path and the current project
				MXMLDocument document = (MXMLDocument) variablesTable.getAttributeValue("com.adobe.flexide.as.core.codetemplates.currentDocument"); 
				IFile filePath = document.getIFile();
				IProject project = CMFactory.getManager().getProjectForFile(filePath.getLocation());
				
				// The project model may not be ready yet; in that case no prefixes are returned.
				if(project == null)
					return new String[0];

				// Create the namespace helper which will tell us the separator
				INamespaceHelper helper = NamespaceUtils.createHelper(filePath);

				// For default namespace, we do not add the separator
				if (!"".equals(prefixes[i]))
				{
					prefixes[i] = prefixes[i] + helper.getSeparator(prefixes[i]);
				}
			}
			return prefixes;
		}
	}
	
	/**
	 * Given a tagname, description, and the variable table, find a matching attribute for it given its parent tag.
	 * @param tagName
	 * @param parentTagName
	 * @param variablesTable
	 * @return String
	 */
	private String getAtrributeNameForTag(String tagName, String parentTagName, ICodeTemplateVariablesTable variablesTable)
	{
		// Returns null when there is no parent or no tag info, "" when the parent has no prefix,
		// and otherwise the prefixed attribute tag from the parent's prefix.
		synchronized( CMFactory.getLockObject() )
		{
      	// If we don't have information about the parent tag, we cannot find an attribute
		if(parentTagName == null)
			return null;
		
		// Get current document's file path and the current project
		MXMLDocument document = (MXMLDocument) variablesTable.getAttributeValue("com.adobe.flexide.as.core.codetemplates.currentDocument"); 
		IFile filePath = document.getIFile();
		IProject project = CMFactory.getManager().getProjectForFile(filePath.getLocation());
		
		// The project model may not be ready yet; in that case no attribute is found.
		if(project == null)
			return null;
		
		// Get parent tag information
		ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo"); //$NON-NLS-1$
		ITagInformation tagInfo = tagIndex.getTagInformation(parentTagName, document);
		
		// Get attribute information
		if (tagInfo != null)
		{
			ITagAttribute attribute = tagInfo.getTagAttribute(tagName);
			
			// For "s:Group" the parts are ["s","Group"], and prefixes[0] = "s" is used.
			String[] prefixes = parentTagName.split(":");
			if (prefixes.length == 1)
			{
				// The parent tag has no prefix, return an empty tag
				return "";
			}
			
			return ((attribute != null ) ? attribute.getTagName(prefixes[0]) : null );
		}
		
		return null;
		}
	}
	
	/**
	 * Try to resolve a  class name in the current tag tree context
	 * @param fullyQualifiedName
	 * @param variablesTable
	 * @return the prefixed tag name, or null if the tag was not resolved
	 */
	@SuppressWarnings("deprecation")
	private String getTagNameForClass(String fullyQualifiedName, ICodeTemplateVariablesTable variablesTable)
	{
		
		synchronized( CMFactory.getLockObject() )
		{
		// Get current document's file path and the current project
		MXMLDocument document = (MXMLDocument) variablesTable.getAttributeValue("com.adobe.flexide.as.core.codetemplates.currentDocument"); 
		IFile filePath = document.getIFile();
		IProject project = CMFactory.getManager().getProjectForFile(filePath.getLocation());
		
		// The project model may not be ready yet; in that case the tag is not resolved.
		if(project == null)
			return null;
		
		// Create the namespace helper which will tell us the separator
		INamespaceHelper helper;
		try {
			helper = NamespaceUtils.createHelper(filePath);
			PrefixMap namespaceMap = (PrefixMap) variablesTable.getAttributeValue(MXMLCodeTemplateConstants.NAMESPACE_MAP);

			XMLName[] tags = getXMLNamesForClass(project, fullyQualifiedName);
			
			List<String> matchedNamespaces = new ArrayList<String>(1);
			
			for (int i = 0; i < tags.length; i++)
			{
				// Only namespaces the document declares count; a tag whose namespace is not
				// declared is skipped.
				String[] prefixes = namespaceMap.getPrefixesForNamespace(tags[i].getXMLNamespace());

				if (prefixes.length > 0)
				{
					//If tag exists in Spark namespace, we add it right away
					if ("library://ns.adobe.com/flex/spark".equals(tags[i].getXMLNamespace()))
					{
						return prefixes[0] + helper.getSeparator(prefixes[0]) + tags[i].getName();
					}
					
					matchedNamespaces.add(prefixes[0] + helper.getSeparator(prefixes[0]) + tags[i].getName());
				}
			}
			
			if (!matchedNamespaces.isEmpty())
			{
				return matchedNamespaces.get(0);
			}
		} catch (IllegalArgumentException e) {
			// If there's an exception, return that we didn't find the component
			return null;
		}

		return null;
		}
	}
	
	/**
	 * Return all possible tags (in different namespaces) that refer to a particular class.
	 * @param cmProject The project from which definitions are obtained
	 * @param qualifiedName Name of the enclosing class whose tags are requested
	 * @return An array of XMLName instances that denote possible tags for the class.
	 */
	@SuppressWarnings("deprecation")
	private static XMLName[] getXMLNamesForClass(IProject cmProject, String qualifiedName)
	{
		assert qualifiedName != null;

		XMLName[] tags;
		
		synchronized( CMFactory.getLockObject() )
		{
			assert cmProject != null;

			IClassNameIndex idx = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
			assert idx != null;

			IClassDefinition componentClass = idx.getByQualifiedName( qualifiedName );
			if (componentClass == null)
			{
				throw new IllegalArgumentException("Component type " + qualifiedName + " not found.");
			}
			ITagInformationIndex tagInfoIndex = (ITagInformationIndex)cmProject.getIndex("tagInfo"); //$NON-NLS-1$

			tags = tagInfoIndex.getTagsForClass(componentClass);
			assert tags != null;
		}
		
		return tags;
	}

}
