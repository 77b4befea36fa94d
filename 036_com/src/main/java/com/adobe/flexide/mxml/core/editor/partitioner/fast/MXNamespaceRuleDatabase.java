/*
 * Maps the local names of MXML language tags that start a special region (Script, Style, Metadata,
 * Model, XML) or hold plain values to the PartitionType the partitioner uses. Lookups ignore the
 * namespace and use only the tag's local name.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.common.XMLName;

import java.util.HashMap;

/**
 * MX namespace-specific partitioning rules.
 *
 */
public class MXNamespaceRuleDatabase
{
	/**
	 * Table of tag names and the
	 * context type information that they map to.
	 */
	private HashMap<String, PartitionType> fContextTags = new HashMap<String, PartitionType>();
	private String fNamespace;

	/**
	 * Construct the default database.
	 * @param namespace The namespace to associate this database with.
	 */
	public MXNamespaceRuleDatabase(IMXMLDataProvider document, String namespace)
	{
		fNamespace = namespace;
		
		// Type IDs and codes match MXMLPartition.getType; for example 155 maps to "s".
		fContextTags.put("Metadata", new PartitionType(166, "m"));
		fContextTags.put("Script", new PartitionType(155, "s"));
		fContextTags.put("Model", new PartitionType(177, "md"));
        fContextTags.put(ITagConstants.XML, new PartitionType(25, "x"));
        fContextTags.put("Style", new PartitionType(188, "csg"));
		
        // The four value-type tags all share type 266, code "dt".
        fContextTags.put(ITypeConstants.String, new PartitionType(266, "dt"));
        fContextTags.put(ITypeConstants.Boolean, new PartitionType(266, "dt"));
        fContextTags.put(ITypeConstants.Number, new PartitionType(266, "dt"));
        fContextTags.put(ITypeConstants.XMLList, new PartitionType(266, "dt"));
	}
	
	/*
	 * Get Namespace
	 */
	public String getNamespaceForDatabase(){
		return fNamespace;
	}
	
	/**
	 * Construct an empty database
	 */
	private MXNamespaceRuleDatabase()
	{
		// Empty namespace and table, so every lookup returns null and isContextTag is false.
		fNamespace = "";
	}
	
	public static MXNamespaceRuleDatabase createEmptyDatabase()
	{
		return new MXNamespaceRuleDatabase();
	}
	
	public boolean isContextTag(XMLName tagName)
	{
		if (getContextTagInformation(tagName) != null)
			return true;
		return false;
	}
	

    /**
     * Matches on the local name only; the tag must not be null.
     */
    public PartitionType getContextTagInformation(XMLName tag)
    {
    	return fContextTags.get(tag.getName());    	    	
    }
}
