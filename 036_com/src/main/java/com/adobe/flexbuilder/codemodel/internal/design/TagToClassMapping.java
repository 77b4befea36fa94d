package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.components.IDesign;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.util.XMLUtil;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A simple class that is used to retrieve the fully qualified class name for a given MXML tag name.
 * 
 * Helps the MXML code model provide context help on MXML tags,
 * by mapping MXML tag names to ActionScript class names.
 * 
 */
public class TagToClassMapping
{
	public TagToClassMapping( IProject codemodelProject, IDesign design )
	{
		m_project = codemodelProject;
		
		// With no design document, m_dataProvider stays null and getClassNameForTag always returns
		// null.
		Document designDom = design.getDesignXml();
		
		// If there is no document, then nothing will work on this one.
		if ( designDom == null )
			return;

		// Each namespace element contributes one prefix-to-URI pair; a missing attribute becomes
		// an empty string.
		NodeList namespaceNodes = XMLUtil.selectNodes( designDom, "design/namespaces/namespace" );//$NON-NLS-1$
		int length = namespaceNodes.getLength();
		
		final PrefixMap prefixToXmlNamespaceMap = new PrefixMap();
		
		for ( int i = 0; i < length; i++ ) 
		{
			Element namespaceElement = ( Element )( namespaceNodes.item( i ) );
			
			String prefix = namespaceElement.getAttribute( "prefix" );//$NON-NLS-1$
			String uri = namespaceElement.getAttribute( "uri" );//$NON-NLS-1$
			
			prefixToXmlNamespaceMap.add( prefix, uri );
		}
		

		// The provider only supplies the prefix map for tag resolution; path and MXML data are
		// never expected to be requested.
		m_dataProvider = new DefaultMXMLProvider( m_project )
		{
			public PrefixMap getRootTagNamespaceMap()
			{
				return prefixToXmlNamespaceMap;
			}

			public IPath getPath()
			{
				assert false;
				
				return null;
			}
			
			public MXMLData getMXMLData()
			{
				assert false;
				return null;
			}
		};
	}

	public String getClassNameForTag( String tag )
	{
		// Index lookups run under the shared code model lock.
		synchronized( CMFactory.getLockObject() )
		{
			if ( m_project != null && m_dataProvider != null )
			{
				// We need to retrieve the qualified package name through the tag information.
				ITagInformationIndex index = (ITagInformationIndex) m_project.getIndex( "tagInfo" );//$NON-NLS-1$
				
				// Tag prefixes are resolved through the design's namespace map held by
				// m_dataProvider.
				ITagInformation tagInformation = index.getTagInformation( tag, m_dataProvider );
						
				if ( tagInformation != null )
				{
					IClassDefinition clazz = tagInformation.getClassForTag();
					
					if ( clazz != null )
					{
						String qualifiedName = clazz.getQualifiedName();
						return qualifiedName;
					}
				}
			}
			
			return null;
		}
	}
	
	private final IProject				m_project;
	private IMXMLDataProvider	m_dataProvider;
}
