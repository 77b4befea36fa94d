/*
 * Supplies the 2006 MXML language. It registers the Repeater core tag in the 2006 namespace and
 * reports that namespace as both the core and the graphics URI. It keeps an immutable default
 * prefix map binding mx to that namespace and hands out plain ChildTagResolver instances for tag
 * validation.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.MutablePrefixMap;
import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class MXML3LanguageSupport extends BaseMXMLLanguage implements IMXML3Language {

	/**
	 * Built once per instance and turned immutable, so every caller of getDefaultPrefixMap
	 * receives the same map.
	 */
	private PrefixMap fPrefixMap = new MutablePrefixMap("mx", "http://www.adobe.com/2006/mxml").toImmutable();
	
	public MXML3LanguageSupport() {
		addCoreTag( "Repeater", "http://www.adobe.com/2006/mxml" );
	}


	
	/**
	 * Every namespace except FXG 2008 is compatible.
	 */
	@Override
	public boolean isCompatible( String namespace )
	{
		// compareTo returns 0 only on an exact match, so only the FXG 2008 URI is rejected; a null
		// argument throws from compareTo.
		if ("http://ns.adobe.com/fxg/2008".compareTo( namespace ) != 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public IMXMLChildTagResolver getResolver( IMXMLDataProvider dataProvider, XMLName resolvedTag, IProject project )
	{
		// No parent tag is given here; callers that know the enclosing tag use the four-argument
		// overload.
		return new ChildTagResolver( dataProvider, resolvedTag, null, project );
	}
	
	@Override
	public IMXMLChildTagResolver getResolver( IMXMLDataProvider dataProvider, XMLName resolvedTag, XMLName parentTag, IProject project )
	{
		return new ChildTagResolver( dataProvider, resolvedTag, parentTag, project );
	}
	
	@Override
	public String getCoreLanguageURI() {
		return "http://www.adobe.com/2006/mxml";
	}

	@Override
	public String getGraphicsNamespaceURI() {
		// Returns the same URI as getCoreLanguageURI, so graphics and core tags share one
		// namespace in this language.
		return "http://www.adobe.com/2006/mxml";
	}
	
	@Override
	public MXMLVersion getVersion() {
		return MXMLVersion.MXML_2006;
	}

	@Override
	public PrefixMap getDefaultPrefixMap()
	{
		return this.fPrefixMap;
	}

}
