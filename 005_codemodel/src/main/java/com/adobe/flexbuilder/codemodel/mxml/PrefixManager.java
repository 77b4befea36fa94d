package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.MutablePrefixMap;
import org.apache.flex.compiler.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.components.IComponentCategoryList;
import com.adobe.flexbuilder.codemodel.internal.mxml.PrefixMappingStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

/**
 *  Class that manages the currently defined namespace prefixes
 *  for a particular file.
 *  
 *  It can be created either from the file's PrefixMap or from an
 *  IMXMLDataProvider whose root tag supplies that PrefixMap.
 */
public class PrefixManager
{
	/**
	 * Prefixes already declared in the file. fAssignedUnusedPrefixes holds the prefixes this
	 * manager has handed out but the file does not yet declare.
	 */
	protected MutablePrefixMap fExistingPrefixes;
	protected MutablePrefixMap fAssignedUnusedPrefixes;
	
	public PrefixManager(IMXMLDataProvider fileTree)
	{
		fExistingPrefixes = fileTree.getRootTagNamespaceMap().toMutable();
		fAssignedUnusedPrefixes= new MutablePrefixMap();
	}
	
	public PrefixManager(PrefixMap map)
	{
		fExistingPrefixes = map.toMutable();
		fAssignedUnusedPrefixes= new MutablePrefixMap();
	}
	
	public boolean hasPrefix(String xmlNamespace)
	{
		return fExistingPrefixes.containsNamespace(xmlNamespace);
	}

	public String getExistingPrefix(String xmlNamespace)
	{
		// Returns the first prefix mapped to the namespace, or null if none is mapped.
		String result = null;
		
		String[] pfixes = fExistingPrefixes.getPrefixesForNamespace(xmlNamespace);
		if (pfixes.length > 0)
		{
			result = pfixes[0];
		}
		
		return result;
	}

	/**
	 *	See if the Flexbuilder mappings have a default value for the prefix.
	 * 
	 * @param namespace
	 * @return The prefix if it exists or null if not defined.
	 */
	public String getDefaultPrefixForNamespace(String namespace)
	{
		return CMFactory.getMXMLLanguageManager().getPrefixForNamespaceURI(namespace);
	}

	/**
	 *	Create an unused prefix for the uri.
	 */
	public String createUnusedPrefix(String xmlNamespace, IProject node)
	{
		String result;
		
		// Asking again for the same namespace returns the prefix handed out before, so one
		// namespace never gets two new prefixes.
		if (fAssignedUnusedPrefixes.containsNamespace(xmlNamespace))
		{
			return fAssignedUnusedPrefixes.getPrefixesForNamespace(xmlNamespace)[0];
		}
		
		String prefixRoot = null;
		
		// first, see if there's a default for this
		if (node != null)
		{
			IComponentCategoryList catlist = CMFactory.getComponentCategoryManager().getComponentCategoryList(node);
			prefixRoot = catlist.getDefaultNamespacePrefix(xmlNamespace);
		}
		if (prefixRoot == null)
		{
			prefixRoot = PrefixMappingStore.getStore().getPrefix(xmlNamespace);
		}
		if (prefixRoot == null)
		{
			Matcher httpMatcher = sHTTPPattern.matcher(xmlNamespace);
			Matcher packageMatcher = sPackagePattern.matcher(xmlNamespace);
			
			if (httpMatcher.find()) 
			{
				prefixRoot = httpMatcher.group(2);
			}
			else if (packageMatcher.find())
			{
				prefixRoot = packageMatcher.group(2);
			}
			else if (xmlNamespace.equals("*"))
			{
				prefixRoot = "local";
			}
		}
		if (prefixRoot == null)
			prefixRoot = "ns";
		
		// If the root is already taken, the new counter is one more than the largest numeric
		// suffix in use. With "mx", "mx1" and "mx3" declared, the result is "mx4". Suffixes that
		// are not numbers, such as "mxFoo", are skipped.
		if (fExistingPrefixes.containsPrefix(prefixRoot) || fAssignedUnusedPrefixes.containsPrefix(prefixRoot))
		{
			int prefixCounter = 1;
			String [] existing = fExistingPrefixes.getAllPrefixes();
			String [] assigned = fAssignedUnusedPrefixes.getAllPrefixes();
			String [] prefixes = new String[existing.length + assigned.length];
			System.arraycopy(existing, 0, prefixes, 0, existing.length);
			System.arraycopy(assigned, 0, prefixes, existing.length, assigned.length);
			for (int i = 0; i < prefixes.length; i++)
			{
				String prefix = prefixes[i];
				if (prefix.startsWith(prefixRoot))
				{
					prefix = prefix.substring(prefixRoot.length());
					try
					{
						Integer existingCounter = Integer.valueOf(prefix);
						if (existingCounter >= prefixCounter)
							prefixCounter = existingCounter + 1;
					}
					catch (NumberFormatException e)
					{
						//ignore, the prefix should be left alone
					}
				}
			}
			result = prefixRoot + prefixCounter;
		}
		else
		{
			result = prefixRoot;
		}
		
		// The result is checked against prefixes already in the file and against other
		// prefixes handed out for other namespaces.
		fAssignedUnusedPrefixes.add(result, xmlNamespace);
		return result;
	}
	
	private static Pattern sHTTPPattern = Pattern.compile("^https?://[(www\\.)(\\[)]?([a-zA-Z0-9:]+)(\\])?([:./].*)?$");
	private static Pattern sPackagePattern = Pattern.compile("^([a-zA-Z0-9]+\\.)*([a-zA-Z0-9]*)\\.\\*$");

}
