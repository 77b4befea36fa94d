/*
 * Keeps, per MXML version, the registered language, its class bridge factory, its core namespace
 * and its default prefix map. It uses these to answer reverse lookups: which version a prefix map,
 * namespace, Version or .mxml file belongs to. registerMXMLLanguage fills all four maps together,
 * so lookups only see languages registered before them. When nothing matches, the version lookups
 * fall back to MXMLVersion.CURRENT, or MXML_2006 for old major versions. The namespace, prefix and
 * bridge lookups return null instead.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

public class MXMLCoreLanguageManager implements IMXMLLanguageManager
{
	private HashMap<MXMLVersion, BaseMXMLLanguage> fLanguageMap;
	private HashMap<String, MXMLVersion> fNamespaceMap;
	private HashMap<MXMLVersion, PrefixMap> fPrefixMaps;
	private HashMap<MXMLVersion, IMXMLClassBridgeFactory> fBridgeMap;
	
	public MXMLCoreLanguageManager()
	{
		fLanguageMap = new HashMap<MXMLVersion, BaseMXMLLanguage>();
		fNamespaceMap = new HashMap<String, MXMLVersion>();
		fPrefixMaps = new HashMap<MXMLVersion, PrefixMap>();
		fBridgeMap = new HashMap<MXMLVersion, IMXMLClassBridgeFactory>();
	}
	
	public void registerMXMLLanguage(MXMLVersion version, BaseMXMLLanguage language, IMXMLClassBridgeFactory classBridgeFactory)
	{
		// Registering the same version again replaces its entries; if two languages share a core
		// URI, the namespace map keeps the one registered later.
		fLanguageMap.put(version, language);
		fBridgeMap.put(version, classBridgeFactory);
		fNamespaceMap.put(language.getCoreLanguageURI(), version);
		fPrefixMaps.put(version, language.getDefaultPrefixMap());
	}
	
	public IMXMLCoreLanguage[] getLanguages()
	{
		// Order follows HashMap iteration and is not fixed.
		return fLanguageMap.values().toArray(new IMXMLCoreLanguage[0]);
	}

    public boolean isCoreLanguageURI(String namespaceURI)
    {
        // Compares against every registered language's URI by a linear scan rather than through
        // fNamespaceMap.
        for (IMXMLCoreLanguage language : getLanguages())
        {
            if (language.getCoreLanguageURI().equals(namespaceURI))
                return true;
        }
        return false;
    }
	
	public IMXMLCoreLanguage getLanguageForVersion(MXMLVersion version)
	{
		return fLanguageMap.get(version);
	}

	public MXMLVersion getMXMLVersion(PrefixMap map) 
	{
		// The first prefix, in getAllPrefixes order, whose namespace is a registered core URI
		// decides the result. For example, a map binding fx to the 2009 URI yields whatever
		// version the language with that URI was registered under.
		String[] prefixes = map.getAllPrefixes();
		for(int i=0;i < prefixes.length;i++)
		{
			String ns = map.getNamespaceForPrefix(prefixes[i]);
			if(fNamespaceMap.containsKey(ns))
			{
				return fNamespaceMap.get(ns);
			}
		}
		// No registered namespace in the map gives CURRENT, never null.
		return MXMLVersion.CURRENT;
	}
	
	/*
	 * Returns the version whose core language uses the given namespace, or null.
	 */
	public MXMLVersion getMXMLVersion(String ns) 
	{
		return fNamespaceMap.get(ns);
	}
	
	public IMXMLCoreLanguage getLanguageForPrefixMap(PrefixMap map)
	{
	    // The language comes from version.getCoreLanguage(), not from fLanguageMap.
	    MXMLVersion version = getMXMLVersion(map);
	    if (version != null)
	        return version.getCoreLanguage();
        return null;
	}

	public MXMLVersion getMXMLVersion(Version version) {
		
		// Prefer an exact match, otherwise the first
		// equivalent version found.
		Iterator<MXMLVersion> iterator = fLanguageMap.keySet().iterator();
		// An EQUAL delta returns at once; otherwise the first EQUIVALENT version in HashMap order
		// is kept, so which of several equivalents wins is not fixed.
		MXMLVersion equivalent = null;
		
		while(iterator.hasNext())
		{
			MXMLVersion mxmlVersion = iterator.next();
			MXMLVersion.VersionDelta delta = mxmlVersion.getDelta(version);
            if(delta == MXMLVersion.VersionDelta.EQUAL)
            {
                return mxmlVersion;
            }
            else if(delta == MXMLVersion.VersionDelta.EQUIVALENT && equivalent == null)
            {
            	equivalent = mxmlVersion;
            }
		}
		
        // With no match, major version 3 or lower falls back to 2006: Version 3.5.0 gives
        // MXML_2006, while 4.0.0 gives CURRENT.
        if (equivalent != null)
            return equivalent;
        
        // Major version 3 and lower default to 2006, anything else to the current version
        if (version.getMajor() <= 3)
            return MXMLVersion.MXML_2006;
        else
            return MXMLVersion.CURRENT;
	}

    @Override
    public MXMLVersion getMXMLVersion(IPath file)
    {
        try
        {
            // Only files with the mxml extension are read; a file such as Foo.as, or any
            // IOException, yields CURRENT.
            if ("mxml".equals(file.getFileExtension()))
            {
                // Get the document and scan for namespaces up until a root element
                // is found. This will terminate on the first element (the root).
                PrefixMap map = MXMLData.getRootNamespaces(new FileSpecification(file.toOSString()).createReader());
                return getMXMLVersion(map);
            }
        }
        catch (IOException e)
        {
            // The failure is logged and not rethrown, so the method still returns CURRENT.
            CMFactoryInternal.getWorkspace().log("File could not be parsed for namespaces", e);
        }
        return MXMLVersion.CURRENT;
    }
	
	public String getPrefixForNamespaceURI(String uri) {
		// Searches the registered default prefix maps in HashMap order and returns the first
		// prefix of the first map that binds uri. For example, the 2009 URI gives fx from the MXML
		// 2009 map; the result is null when no map binds uri.
		Iterator iterator = fPrefixMaps.values().iterator();
		
		while(iterator.hasNext())
		{
			PrefixMap prefixMap = (PrefixMap)iterator.next();
			String[] prefixes = prefixMap.getPrefixesForNamespace(uri);
			if(prefixes.length > 0)
			{
				return prefixes[0];
			}
		}
		
		return null;
	}
	
	public MXMLClassBridge getBridgeForVersion(MXMLVersion version, IPath path)
	{
        // Returns null when no factory was registered for this version; otherwise bridge creation
        // is left to the factory.
        IMXMLClassBridgeFactory factory = fBridgeMap.get(version);
        
        if(factory != null)
        {
            return factory.createClassBridge(path);
        }
        
        return null;
	}
}
