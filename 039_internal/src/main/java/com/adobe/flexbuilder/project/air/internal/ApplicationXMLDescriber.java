package com.adobe.flexbuilder.project.air.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ApplicationXMLDescriber extends XMLContentDescriber  {

	
	/**
	 * Override parent implementation to provide same results
	 */
	public QualifiedName[] getSupportedOptions() {
		return super.getSupportedOptions();
	}

	/**
	 * Override parent XMLContentDescriber so we can check whether the file
	 * contains an Apollo application.xml
	 * 
	 * @param input the <code>InputStream</code> to be examined and validated
	 * @param description the content description object (can be <code>null</code> if not interested in details)
	 * @return one of the following values:
	 * <br/> <code>IContentDescriber.INVALID</code> if the contents are not valid XML 
	 *                    or could not be parsed
	 * <br/> <code>IContentDescriber.VALID</code> if an <code>application</code> element was found
	 * <br/> <code>IContentDescriber.INDETERMINATE</code> otherwise
	 * @throws IOException if an I/O error occurs
	 */
	public int describe(InputStream input, IContentDescription description) throws IOException {
		// call super describe to get default results 	
		int result = super.describe(input, description);
		// Content the parent already rejects as XML is never parsed a second time.
		if (result == IContentDescriber.INVALID)
			return result;

		// reset input after super describe()
		input.reset();

		// Parse the XML looking for the application element
		ApolloHandler parser = new ApolloHandler();

		// Any other failure, such as parser configuration errors, is reported as INVALID rather
		// than propagated.
		try {
			if (!parser.parseContents(new InputSource(input))) {
				return IContentDescriber.INVALID;
			}
		} catch (Exception e) {
			return IContentDescriber.INVALID;
		}

		// A well-formed file without an application element stays INDETERMINATE so other
		// describers can still claim it.
		return parser.isApolloFile() ? IContentDescriber.VALID : IContentDescriber.INDETERMINATE;
	}

	/**
	 * Override parent XMLContentDescriber so we can check whether the file
	 * contains an Apollo application.xml
	 */
	public int describe(Reader input, IContentDescription description) throws IOException {
		
		// call super describe to get default results 	
		int result = super.describe(input, description);
		if (result == IContentDescriber.INVALID)
			return result;
		
		// reset input after super describe()
		input.reset();
		
		// Parse the XML looking for the application element
		ApolloHandler parser = new ApolloHandler();
		
		try {
			if (!parser.parseContents(new InputSource(input))) {
				return IContentDescriber.INVALID;		//!parseContents returns false if there's no parser factory 
			}
		} catch (Exception e) {
			return IContentDescriber.INVALID;
		}
		
		return parser.isApolloFile() ? IContentDescriber.VALID : IContentDescriber.INDETERMINATE;
	}
	
	// Handler that detects an application element in the XML
	private class ApolloHandler extends DefaultHandler {
		
		private SAXParserFactory	fFactory;
				
		boolean fHasTopLevelElement = false; 

		
		/**
		 * Creates a new default xml parser with validation and external
		 * DTD and entity loading turned off.
		 */
		private final SAXParser createParser(SAXParserFactory factory) 
		throws ParserConfigurationException, SAXException, SAXNotRecognizedException, SAXNotSupportedException {
		SAXParser parser = factory.newSAXParser();
			/* Caveat: Xerces specific lines of code */
			XMLReader reader = parser.getXMLReader();
			// Validation and external DTD and entity loading are switched off so only the local
			// text is read and no network or file access happens during detection.
			try {
				reader.setFeature("http://xml.org/sax/features/validation", false);//$NON-NLS-1$
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
			}
			catch (SAXNotRecognizedException e) {
				// the parsers used may not support these features (we don't care)
			} catch (SAXNotSupportedException e) {
				// the parsers used may not support these features (we don't care)
			}
			return parser;
		}
		
		private SAXParserFactory getFactory() {
			// The factory is created lazily once per handler and reused by later parses through
			// the same instance.
			synchronized (this) {
				if (fFactory != null)
					return fFactory;
				// Namespace awareness is needed so startElement receives a non-empty localName;
				// without it the "application" check compares against an empty string.
				fFactory = SAXParserFactory.newInstance();
				fFactory.setNamespaceAware(true);
				return fFactory;
			}
		}		
		
		/**
		 * Parses the given input source.
		 */
		protected boolean parseContents(InputSource contents) throws IOException, ParserConfigurationException, SAXException {
			try {
				fFactory = getFactory();
				if (fFactory == null) {
					//no parser available -- default to not valid
					return false;
				}
				SAXParser parser = createParser(fFactory);
				
				// A system id lets the parser resolve relative references without failing; its
				// value does not affect the element check.
				contents.setSystemId("/");//$NON-NLS-1$
				parser.parse(contents, this);

			} catch (SAXException e) {
				// parse errors are ignored; the elements seen so far decide the result
			} 
			return true;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			// The flag latches: once any element with local name "application" is seen, later
			// elements cannot clear it, so the match need not be the root element.
			if (!fHasTopLevelElement) {
				// remember once an application element has been seen
				fHasTopLevelElement = (localName.compareTo("application") == 0);
			} 
			
            super.startElement(uri, localName, name, attributes);
        }
		
		public boolean isApolloFile() {
			return fHasTopLevelElement;
		}
	}

}
