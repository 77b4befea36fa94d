package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategoryList;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.mxml.PrefixMappingStore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrefixManager
{
    private static Pattern sHTTPPattern = Pattern.compile("^https?://[(www\\.)(\\[)]?([a-zA-Z0-9:]+)(\\])?([:./].*)?$");

    /**
     * Regexp pattern to match on the Package name as ns evaluation. First pattern is for handling namespaces like
     * com.adobe.*, for this namespace, prefix generated would be adobe. So, extract the last word followed by a dot in
     * the namespace and then append a suffix. For handling namespace '*', prefix generated should be "local" the
     * default, package namespace is of the form x.y.*
     */
    private static Pattern sPackagePattern = Pattern.compile("^([a-zA-Z0-9]+\\.)*([a-zA-Z0-9]*)\\.\\*$");
    
	/**
	 * These are the prefixes already declared in the document. This map and
	 * fAssignedUnusedPrefixes are searched when checking for name clashes.
	 */
	protected PrefixMap fExistingPrefixes;
	/**
	 * Prefixes already handed out by createUnusedPrefix, keyed by namespace, so later calls reuse
	 * them.
	 */
	protected PrefixMap fAssignedUnusedPrefixes;
	
	public PrefixManager(IMXMLDataProvider dataProvider)
	{
	    fExistingPrefixes = dataProvider.getPrefixToXmlNamespaceMap();
	    fAssignedUnusedPrefixes = new PrefixMap();
	}
	
	public PrefixManager(PrefixMap map)
	{
	     fExistingPrefixes = map;
		 fAssignedUnusedPrefixes = new PrefixMap(); 
	}
	
	/**
	 * Check if a prefix for this namespace has been mapped.
	 * 
	 * @param namespaceURI Namespace URI to check
	 * @return true if a prefix for that namespace exists, false otherwise.
	 */
	public boolean hasPrefix(String namespaceURI)
	{
	    return fExistingPrefixes.containsNamespace(namespaceURI);
	}
	
	/**
	 * Retrieve the existing prefix for a given namespaceUri in the document.
	 * @param namespaceUri Namespace URI whose prefix to check
	 * @return Prefix for namespace URI, or null if namespace can't be found or has not yet been mapped to a prefix.
	 */
	public String getExistingPrefix(String namespaceUri)
	{
		String[] matches = fExistingPrefixes.getPrefixesForNamespace(namespaceUri);
		// A namespace can have several prefixes; only the first one is returned.
		if (matches.length > 0)
			return matches[0];
		else
			return null;
	}
	
	
	/**
	 * Asks the MXML language manager for the default prefix of a namespace.
	 * @param namespaceURI Namespace URI for which to find a prefix.
	 * @return Prefix for the given namespace URI.
	 */
	public String getDefaultPrefixForNamespace(String namespaceURI)
	{
		return CMFactoryInternal.getMXMLLanguageManager().getPrefixForNamespaceURI(namespaceURI);
	}
	
	/**
	 * Returns a prefix for namespaceUri that is not in the document's existing map. Repeated calls
	 * for the same URI return the same prefix, because each result is recorded in
	 * fAssignedUnusedPrefixes.
	 */
	public String createUnusedPrefix(String namespaceUri, IActionScriptProject project)
	{
		String result;
		
		if (fAssignedUnusedPrefixes.containsNamespace(namespaceUri))
		{
			// This path is a cache hit: the prefix given out earlier for this namespace is
			// returned unchanged.
			result = fAssignedUnusedPrefixes.getPrefixesForNamespace(namespaceUri)[0];
		}
		else
		{
			String prefix = null;	// root prefix, may or may not be the fully qualified unique prefix.
			
			/* Check the project's component configuration */
			if (project != null)
			{
				ComponentCategoryList catlist = ComponentConfigManager.getInstance().getComponentCategoryList(project);
				prefix = catlist.getDefaultNamespacePrefix(namespaceUri);
			}
			
			// Sources are tried in order: the project's component configuration, then the stored
			// prefix mapping, then a prefix derived from the URI, and finally "ns".
			if (prefix == null)
				prefix = PrefixMappingStore.getStore().getPrefix(namespaceUri);
			
			if (prefix == null)
			{
				/*
				 * Try to derive a prefix from an http URL or a package-style namespace
				 */
				Matcher httpMatcher = sHTTPPattern.matcher(namespaceUri);
				Matcher packageMatcher = sPackagePattern.matcher(namespaceUri);
				
				// The http form is tested before the package form, so a URI that matches both
				// takes its prefix from the http pattern.
				if (httpMatcher.find())
				{
					prefix = httpMatcher.group(2);
				}
				else if (packageMatcher.find())
				{
					// For example, "com.foo.bar.*" gives "bar". A bare "*" gives an empty group
					// here, so it never reaches the "local" branch below.
					prefix = packageMatcher.group(2);			// Note: we are ignoring any dots in the namespace
															// so for a namespace like com.foo.bar.*, we will get bar
				}															
				else if (namespaceUri.equals("*"))
				{
					prefix = "local";
				}
			}
			
			if (prefix == null)
			{
				/* If nothing is found, just generate prefix as ns. This is all we can do now */
				prefix = "ns";
			}
			
			/* If the prefix already exists, or was handed out for another namespace, append a number to it */
			if (fExistingPrefixes.containsPrefix(prefix) || fAssignedUnusedPrefixes.containsPrefix(prefix))
			{		
				// The suffix becomes one more than the highest numeric suffix found. For example,
				// with "ns", "ns1" and "ns3" present, the result is "ns4". A name like "nsx" has a
				// non-numeric tail and is skipped.
				int i = 1;
				
				/* Logic to find a unique number */
				{
					String[] declaredPrefixes = fExistingPrefixes.getAllPrefixes();
					String[] assignedPrefixes = fAssignedUnusedPrefixes.getAllPrefixes();
					String[] existingPrefixes = new String[declaredPrefixes.length + assignedPrefixes.length];
					System.arraycopy(declaredPrefixes, 0, existingPrefixes, 0, declaredPrefixes.length);
					System.arraycopy(assignedPrefixes, 0, existingPrefixes, declaredPrefixes.length, assignedPrefixes.length);
					
					for (int k = 0; k < existingPrefixes.length; k++)
					{
						String pfx = existingPrefixes[k];
						
						if (pfx.startsWith(prefix))
						{
							pfx = pfx.substring(prefix.length());
		
							try {
								Integer n = Integer.valueOf(pfx);
								if (n.intValue() >= i)
									i = n.intValue() + 1;
							} catch (NumberFormatException e) {
								// Do nothing
							}	
						}				
					}
				}
			
				result = prefix + i;
			}
			else
				result = prefix;
			
			// The result is recorded so the same namespace gets the same prefix on the next call.
			fAssignedUnusedPrefixes.add(result, namespaceUri);
		}
			
		return result;
	}
}
