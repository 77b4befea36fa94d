/*
 * Reads a SWC's package-list DITA XML and builds a DITAList that maps each package name to its
 * DITA file name. Every apiItemRef start element contributes its href, and the package name is the
 * href cut at its last dot, so "mx.controls.xml" maps "mx.controls" to that href. The class is a
 * stateless singleton used through INSTANCE.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.dita;

import org.apache.flex.compiler.asdoc.IPackageDITAParser;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class PackageDitaParser implements IPackageDITAParser 
{
	private static final String HREF = "href";
	private static final String API_ITEM_REF = "apiItemRef";

	public static final IPackageDITAParser INSTANCE = new PackageDitaParser();
	
	private PackageDitaParser()
	{
		
	}
	
	@Override
	public DITAList parse(String swcFilePath, InputStream stream) 
	{
		DITAList retVal = new DITAList(swcFilePath);
		try 
		{
			XMLInputFactory factory = XMLInputFactory.newFactory();
			// The filter passes only start elements, so the loop below never stops on text,
			// comments or end tags.
			StreamFilter filter = new StreamFilter()
			{
				@Override
				public boolean accept(XMLStreamReader reader) 
				{
					return reader.isStartElement();
				}
			};
			// DTD handling, validation and namespace processing are switched off, so elements are
			// matched by their plain name.
			factory.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
			factory.setProperty( XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
			factory.setProperty( XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE );
			
			XMLStreamReader reader = factory.createFilteredReader(factory.createXMLStreamReader(stream), filter);
			while( reader.hasNext() )
			{
				int next = reader.next();
				if( next == XMLStreamReader.START_ELEMENT )
				{
					QName name = reader.getName();
					String localPart = name.getLocalPart();
					if( API_ITEM_REF.equals(localPart) )
					{
						String attributeValue = reader.getAttributeValue(null, HREF);
						if( attributeValue != null ) {
							int extensionDot = attributeValue.lastIndexOf('.');
							// An href without a dot has no extension to strip and is skipped.
							if( extensionDot >= 0 )
							{
								String packageName = attributeValue.substring(0,extensionDot);
								retVal.setPackageLocation( packageName, attributeValue );
							}
						}
					}
				}
			}
		} catch (XMLStreamException e) {
			
		}
		return retVal;
	}

}
