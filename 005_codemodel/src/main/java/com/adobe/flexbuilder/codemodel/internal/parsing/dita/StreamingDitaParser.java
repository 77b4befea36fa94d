/*
 * Streams a DITA XML document of API docs through StAX and turns each apiClassifier, apiOperation,
 * apiConstructor, apiValue, adobeApiEvent and named style into an SWCComment, handing each
 * finished comment to the callback given to parse. parse reads the package id from the root
 * element, then walks the document and passes member elements to the process methods. Each process
 * method consumes events up to its own closing tag and then returns, so the one shared reader is
 * left where the caller's loop can continue. processDescription rebuilds element content as
 * escaped text mixed with a few HTML tags, writing through StringBuilderWriter. The callback sits
 * in a field set by parse and is read by every method that finishes a comment.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.dita;

import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocLink;
import com.adobe.flexbuilder.codemodel.internal.asdoc.CommentTag;
import com.adobe.flexbuilder.codemodel.internal.asdoc.CommentTagValue;
import com.adobe.flexbuilder.codemodel.internal.asdoc.LinkedCommentTagValue;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCMetaTagComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCTypeComment;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parser class capable of taking InputStreams
 *
 */
public class StreamingDitaParser {

	/**
	 * Receives finished comments. newComment is called when a classifier, operation, constructor,
	 * value or event element closes, and when a style closes if it had a name attribute.
	 */
	interface ICommentCallback {
		public void newComment(SWCComment comment);
	}
	
	/**
	 * Writer that appends to a StringBuilder owned by the caller and escapes markup characters, so
	 * that text read from the XML stays literal once processDescription mixes its own tags into
	 * the same builder. For example, "a<b" becomes "a&lt;b". close and flush do nothing because
	 * nothing is buffered.
	 */
	private class StringBuilderWriter extends Writer {

		private StringBuilder fBuilder;

		public StringBuilderWriter(StringBuilder builder) {
			fBuilder = builder;
		}
		
		@Override
		public void close() throws IOException {
		}

		@Override
		public void flush() throws IOException {
		}

		/**
		 * processDescription calls write(String), which Writer's default methods route to this
		 * method. Each char in [off, off+len) is mapped on its own, except for tilde pairs.
		 */
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			// Need to read each char by char and escape any XML-centric
			// characters.
			for (int i = 0; i < len; i++) {
				switch (cbuf[off + i]) {
				case '<':
					fBuilder.append("&lt;");
					break;
				case '>':
					fBuilder.append("&gt;");
					break;
				case '&':
					fBuilder.append("&amp;");
					break;
				case '\"':
					fBuilder.append("&quot;");
					break;
				case '^':
					fBuilder.append("&circ;");
					break;
				case '~':
					// A pair of tildes becomes one asterisk and both characters are consumed, so
					// "a~~b" gives "a*b" and "a~b" gives "a&tilde;b". A tilde at the end of this
					// chunk is never paired with one at the start of the next write call.
					if (i + 1 < len && cbuf[off + i + 1] == '~') {
						fBuilder.append("*");
						i++;
					} else {
						fBuilder.append("&tilde;");
					}
					break;
				default:
					fBuilder.append(cbuf[off + i]);
					break;
				}
			}
		}
		
	};

	/**
	 * Creates a non-validating, non-namespace-aware factory with DTD support disabled.
	 * @return the configured factory
	 */
	public static XMLInputFactory createFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// With DTD support off, the document's DTD is not processed, so entities declared in it
		// are not defined.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
		return factory;
	}
	
	/**
	 * Only start, end and character events get through. Comments, processing instructions and
	 * document start and end are dropped, so every loop below sees element and text events only;
	 * whitespace-only text gets through too.
	 */
	public static XMLStreamReader createFilteringReader(InputStream stream) throws XMLStreamException {
		// parse calls getEventType before it ever calls next, so it expects the filtered reader to
		// be resting on the root element's start here.
		StreamFilter filter = new StreamFilter() {
			@Override
			public boolean accept(XMLStreamReader reader) {
				switch (reader.getEventType()) {
				case XMLStreamReader.START_ELEMENT:
				case XMLStreamReader.END_ELEMENT:
				case XMLStreamReader.CHARACTERS:
					return true;
				default:
					return false;
				}
			}};
			XMLInputFactory factory = createFactory();
			return factory.createFilteredReader(
					factory.createXMLStreamReader(stream),
					filter);
	}

	/**
	 * Applies the same filter as the InputStream overload, for character input that the caller's
	 * Reader has already decoded.
	 */
	public static XMLStreamReader createFilteringReader(Reader reader) throws XMLStreamException {
		StreamFilter filter = new StreamFilter() {
			@Override
			public boolean accept(XMLStreamReader reader) {
				switch (reader.getEventType()) {
				case XMLStreamReader.START_ELEMENT:
				case XMLStreamReader.END_ELEMENT:
				case XMLStreamReader.CHARACTERS:
					return true;
				default:
					return false;
				}
			}};
			XMLInputFactory factory = createFactory();
			return factory.createFilteredReader(
					factory.createXMLStreamReader(reader),
					filter);
	}
	
	/**
	 * Element and attribute names the parser matches. The comparisons below test each local name
	 * against these constants with ==.
	 */
	private static final String OWNER = "owner"; //$NON-NLS-1$
	
	private static final String ENTRY = "entry"; //$NON-NLS-1$
	
	private static final String ROW = "row"; //$NON-NLS-1$
	
	private static final String TBODY = "tbody"; //$NON-NLS-1$
	
	private static final String TGROUP = "tgroup"; //$NON-NLS-1$
	
	private static final String THEAD = "thead"; //$NON-NLS-1$
	
	private static final String API_PACKAGE = "apiPackage"; //$NON-NLS-1$
	
	/**
	 * A package id equal to this value leaves packageName empty, so qualified names get no package
	 * prefix.
	 */
	private static final String __GLOBAL__ = "__Global__"; //$NON-NLS-1$
	
	private static final String API_EVENT_TYPE = "apiEventType"; //$NON-NLS-1$
	
	private static final String ADOBE_API_EVENT_DEF = "adobeApiEventDef"; //$NON-NLS-1$
	
	private static final String ADOBE_API_EVENT_DETAIL = "adobeApiEventDetail"; //$NON-NLS-1$
	
	private static final String ADOBE_API_EVENT = "adobeApiEvent"; //$NON-NLS-1$
	
	/**
	 * Also used as the meta tag name for Alternative entries.
	 */
	private static final String ALTERNATIVE = "Alternative"; //$NON-NLS-1$
	
	private static final String DISCOURAGED = "Discouraged"; //$NON-NLS-1$
	
	private static final String API_DEFAULT_VALUE = "apiDefaultValue"; //$NON-NLS-1$
	
	private static final String CONREF = "conref"; //$NON-NLS-1$

	private static final String API_NAME = "apiName"; //$NON-NLS-1$
	
	private static final String ADOBETABLE = "adobetable"; //$NON-NLS-1$
	
	private static final String TABLE = "table"; //$NON-NLS-1$
	
	private static final String API_TOOL = "apiTool"; //$NON-NLS-1$
		
	private static final String VERSION = "version"; //$NON-NLS-1$
		
	private static final String API_LANGUAGE = "apiLanguage"; //$NON-NLS-1$
	
	private static final String API_PLATFORM = "apiPlatform"; //$NON-NLS-1$
	
	private static final String NAME = "name"; //$NON-NLS-1$
	
	private static final String DEFAULT = "default"; //$NON-NLS-1$
	
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	
	private static final String STYLE = "style"; //$NON-NLS-1$
	
	private static final String STYLES = "styles"; //$NON-NLS-1$
	
	private static final String API_VERSION = "apiVersion"; //$NON-NLS-1$

	private static final String AS_METADATA = "asMetadata"; //$NON-NLS-1$

	private static final String AUTHOR = "author"; //$NON-NLS-1$

	private static final String LINKTEXT = "linktext"; //$NON-NLS-1$

	private static final String HREF = "href"; //$NON-NLS-1$

	private static final String LINK = "link"; //$NON-NLS-1$

	private static final String API_RETURN = "apiReturn"; //$NON-NLS-1$

	private static final String API_ITEM_NAME = "apiItemName"; //$NON-NLS-1$

	private static final String API_EXCEPTION = "apiException"; //$NON-NLS-1$

	private static final String API_PARAM = "apiParam"; //$NON-NLS-1$

	private static final String API_OPERATION_DEF = "apiOperationDef"; //$NON-NLS-1$

	private static final String API_CONSTRUCTOR_DEF = "apiConstructorDef"; //$NON-NLS-1$

	private static final String API_OPERATION_DETAIL = "apiOperationDetail"; //$NON-NLS-1$

	private static final String API_CONSTRUCTOR_DETAIL = "apiConstructorDetail"; //$NON-NLS-1$

	private static final String API_DESC = "apiDesc"; //$NON-NLS-1$

	private static final String API_VALUE_DETAIL = "apiValueDetail"; //$NON-NLS-1$

	private static final String CLASSIFIER = "apiClassifier"; //$NON-NLS-1$

	private static final String API_VALUE = "apiValue"; //$NON-NLS-1$

	private static final String API_OPERATION = "apiOperation"; //$NON-NLS-1$

	private static final String API_CONSTRUCTOR = "apiConstructor"; //$NON-NLS-1$

	private static final String RELATED_LINKS = "related-links"; //$NON-NLS-1$

	private static final String API_CLASSIFIER_DETAIL = "apiClassifierDetail"; //$NON-NLS-1$

	private static final String PROLOG = "prolog"; //$NON-NLS-1$

	private static final String ID = "id"; //$NON-NLS-1$

	private static final String API_INHERIT_DOC = "apiInheritDoc"; //$NON-NLS-1$

	private static final String CODEPH = "codeph"; //$NON-NLS-1$

	private static final String CODE = "code"; //$NON-NLS-1$

	/**
	 * Names both the metadata element and the meta tag that processSkinState creates.
	 */
	private static final String SKIN_STATE = "SkinState"; //$NON-NLS-1$

	/**
	 * Set at the start of each parse call and read by every process method that reports a comment.
	 */
	private ICommentCallback fCallback;

	/**
	 * Reads the whole stream. An XMLStreamException is logged to the workspace and ends the parse,
	 * but comments already passed to the callback stay delivered.
	 */
	public void parse(InputStream stream, ICommentCallback callback) {
		try {
			fCallback = callback;
			
			XMLStreamReader reader = createFilteringReader(stream);

			String packageName = ""; //$NON-NLS-1$
			
			// The root element is examined without advancing the reader. When it is apiPackage,
			// its id becomes the prefix for qualified names: id "a.b" and apiName "C" give
			// "a.b.C".
			if (reader.hasNext())
			{
				int elemType = reader.getEventType();
				
				if (elemType == XMLStreamReader.START_ELEMENT)
				{
					String localPart = reader.getName().getLocalPart();
					
					if (localPart == API_PACKAGE)
					{
						String id = reader.getAttributeValue(null, ID);
						if (id.compareTo(__GLOBAL__) != 0)
						{
							packageName = id;
						}
					}
				}
			}
			
			// The top-level loop reacts only to apiClassifier and apiOperation starts and passes
			// over all other elements. A handled element is consumed by its handler, so its nested
			// members are never seen twice.
			while (reader.hasNext())
			{
				int event = reader.next();
				
				if (event == XMLStreamReader.START_ELEMENT)
				{
					String localPart = reader.getName().getLocalPart();
	
					// The inner loop reads until the apiClassifier end tag and sends each member
					// it finds to a handler, using the classifier's qualified name as the prefix.
					if (localPart == CLASSIFIER) // Type comment
					{
						String qualifiedName = null;
						SWCComment comment = null;
						boolean canContinue = true;

						while (reader.hasNext() && canContinue)
						{					
							reader.next();
	
							switch (reader.getEventType())
							{
							case XMLStreamReader.START_ELEMENT:
								// The comment is created lazily, on the first child start element.
								comment = comment != null ? comment : new SWCComment();
								localPart = reader.getName().getLocalPart();
								// Members reach their handlers with whatever qualifiedName holds
								// at that moment, so apiName must come before them for the class
								// prefix to apply.
								if (localPart == API_NAME)
								{
									StringBuilder fullName = new StringBuilder();
	
									fullName.append(packageName);
									
									if (fullName.length() > 0)
									{
										fullName.append("."); //$NON-NLS-1$
									}
									fullName.append(reader.getElementText());
									
									qualifiedName = fullName.toString();
									comment.setQualifiedName(qualifiedName);
								}
								else if (localPart == API_INHERIT_DOC)
								{
									// Empty text gives an @inheritDoc tag with an empty value.
									// Non-empty text is taken as a link to the docs to copy from.
									String link = reader.getElementText();
									
									if (link == null || link.isEmpty())
									{
										comment.addTag("@inheritDoc", ""); //$NON-NLS-1$ //$NON-NLS-2$
									}
									else
									{
										comment.setCopyReference(new ASDocLink(link));
									}
								}
								else if (localPart == PROLOG)
								{
									// processProlog can return a different object, an
									// SWCTypeComment built from this one, when asMetadata holds
									// Alternative, Discouraged or SkinState. Reassigning here
									// makes later tags and the final callback use that object.
									// Passing true means only type comments collect styles and
									// meta tags.
									comment = processProlog(reader, comment, qualifiedName, true);
								}
								else if (localPart == API_CLASSIFIER_DETAIL)
								{
									// Only the description under apiClassifierDetail is read.
									processTypeDetail(reader, comment);
								}
								else if (localPart == RELATED_LINKS)
								{
									processRelatedLinks(reader, comment);
								}
								else if (localPart == API_CONSTRUCTOR)
								{
									processMethod(reader, qualifiedName, true);
								}
								else if (localPart == API_OPERATION)
								{
									processMethod(reader, qualifiedName, false);
								}
								else if (localPart == API_VALUE)
								{
									processVariable(reader, qualifiedName);
								}
								else if (localPart == ADOBE_API_EVENT)
								{
									processEvent(reader, qualifiedName);
								}
								break;
							
							case XMLStreamReader.END_ELEMENT:
								localPart = reader.getName().getLocalPart();
								if (comment != null && localPart == CLASSIFIER)
								{
									// The reported object is the one last returned by
									// processProlog, if a prolog was read.
									fCallback.newComment(comment);
									canContinue = false;
								}
								break;
	
							default:
								break;
							}
						}
					}
					else if (localPart == API_OPERATION)
					{
						// Package-level operations are named with the package prefix alone.
						processMethod(reader, packageName, false);
					}
				}
			}
			
			return;
		} catch (XMLStreamException e) {
			CMFactoryInternal.getWorkspace().log("Could not parse DITA file", e);
		}
	}
	
	/**
	 * Processes the description for any tags that should not be XML tags.
	 */
	private String processDescription(XMLStreamReader reader, String endTag) throws XMLStreamException {
		// Must be called just after the start tag of the element whose content is wanted. It
		// returns on the first element event, start or end, whose name equals endTag, leaving the
		// reader on that event so the caller's loop moves on from there.
		StringBuilder descContent = new StringBuilder();
		StringBuilderWriter writer = new StringBuilderWriter(descContent);
		// inHeader is true between the thead start and end, so entries become th there. isStart
		// tells start events from end events. needsClosing is set on element events and cleared on
		// text, so only element events reach the tag-writing block.
		boolean inHeader = false;
		boolean isStart = false;
		boolean needsClosing = false;
		while (reader.hasNext()) {
			switch (reader.next()) {
			case XMLStreamReader.END_ELEMENT:
				needsClosing = true;
				isStart = false;
				break;
			case XMLStreamReader.START_ELEMENT:
				isStart = true;
				needsClosing = true;
				break;
			case XMLStreamReader.CHARACTERS:
				try {
					// Text goes through StringBuilderWriter, so its markup characters come out
					// escaped, while the tags appended below stay raw.
					writer.write(reader.getText());
				} catch (IOException e) {
					// Should never happen
				}
				needsClosing = false;
				break;
			}
			
			// Whitespace-only text passes the filter, so spaces between inline tags are kept.
			if (needsClosing)
			{
				// For example, <apiDesc>Use <codeph>x&lt;y</codeph></apiDesc> is read as the text
				// "Use ", a codeph element and the text "x<y", and comes out as "Use
				// <code>x&lt;y</code>".
				String localPart = reader.getName().getLocalPart();

				if (localPart == endTag)
				{
					return descContent.toString();
				}
				else if (localPart == ADOBETABLE)
				{
					localPart = TABLE;
				}
				else if (localPart == CODEPH)
				{
					localPart = CODE;
				}
				else if (localPart == THEAD)
				{
					// thead itself is never written. Its start sets inHeader and its end clears
					// it.
					inHeader = isStart;
					continue;
				}
				else if (localPart == ENTRY)
				{
					localPart = inHeader ? "th" : "td"; //$NON-NLS-1$//$NON-NLS-2$
				}
				else if (localPart == ROW)
				{
					localPart = "tr"; //$NON-NLS-1$
				}
				else if (localPart == TGROUP || localPart == TBODY)
				{
					// tgroup and tbody are dropped but their contents are kept. An adobetable
					// whose rows sit in tbody therefore becomes table, tr and td tags only.
					continue;
				}
				
				// Any other element, such as p, is written under its own name with no attributes.
				if (isStart)
				{
					descContent.append("<"); //$NON-NLS-1$
				}
				else
				{
					descContent.append("</"); //$NON-NLS-1$
				}
				descContent.append(localPart);
				descContent.append(">"); //$NON-NLS-1$
			}
		}
		
		// If the stream ends before endTag, the collected text is discarded and an empty string is
		// returned.
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Processes the description, or sets the comment to have a copy reference.
	 */
	private void processDescription(XMLStreamReader reader, SWCComment comment, String endTag) throws XMLStreamException {
		// The conref attribute is read from the current event, so the reader must be on the
		// description's start tag. With a conref the body is not read, and the caller's loop walks
		// the element's content itself.
		String conref = reader.getAttributeValue(null, CONREF);
		if (conref == null) {
			comment.setDescription(processDescription(reader, endTag));
		} else {
			comment.setCopyReference(new ASDocLink(conref));
		}
	}

	/**
	 * Reads in data from an Adobe event type.
	 */
	private void processEvent(XMLStreamReader reader, String qualifiedName) throws XMLStreamException
	{
		// Builds one event comment, named after the owner plus apiName: "a.b.C" and "change" give
		// "a.b.C.change".
		SWCComment comment = new SWCComment();
		boolean canContinue = true;
		while (reader.hasNext() && canContinue)
		{
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				
				if (localPart == API_NAME)
				{
					StringBuilder fullName = new StringBuilder();
					
					fullName.append(qualifiedName);
					
					if (fullName.length() > 0)
					{
						fullName.append("."); //$NON-NLS-1$
					}
					fullName.append(reader.getElementText());
					
					comment.setQualifiedName(fullName.toString());
				}
				else if (localPart == ADOBE_API_EVENT_DETAIL)
				{
					boolean canDetailContinue = true;

					while (reader.hasNext() && canDetailContinue)
					{
						reader.next();

						switch (reader.getEventType())
						{
						case XMLStreamReader.START_ELEMENT:
							localPart = reader.getName().getLocalPart();
							
							if (localPart == API_DESC)
							{
								processDescription(reader, comment, API_DESC);
								// The detail loop stops right after the description. Anything in
								// adobeApiEventDetail that follows apiDesc, such as
								// adobeApiEventDef, then reaches the outer loop, which ignores it.
								// So @eventType and @default are collected only when the def comes
								// before apiDesc.
								canDetailContinue = false;
							}
							else if (localPart == ADOBE_API_EVENT_DEF)
							{
								boolean canDefContinue = true;

								while (reader.hasNext() && canDefContinue)
								{
									reader.next();

									switch (reader.getEventType())
									{
									case XMLStreamReader.START_ELEMENT:
										localPart = reader.getName().getLocalPart();
										
										if (localPart == API_EVENT_TYPE)
										{
											comment.addTag("@eventType", reader.getElementText()); //$NON-NLS-1$
										}
										else if (localPart == API_DEFAULT_VALUE)
										{
											comment.addTag("@default", reader.getElementText()); //$NON-NLS-1$
										}
										break;
									
									case XMLStreamReader.END_ELEMENT:
										localPart = reader.getName().getLocalPart();
										if (localPart == ADOBE_API_EVENT_DEF)
										{
											canDefContinue = false;
										}
										break;
									}
								}
							}
							break;
							
						case XMLStreamReader.END_ELEMENT:
							localPart = reader.getName().getLocalPart();
							if (localPart == ADOBE_API_EVENT_DETAIL)
							{
								canDetailContinue = false;
							}
							break;
						}
					}
				}
				else if (localPart == PROLOG)
				{
					// Passing false keeps only authors and version info, and with false the same
					// comment comes back, so the result needs no assignment.
					processProlog(reader, comment, qualifiedName, false);
				}
				break;
			
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == ADOBE_API_EVENT)
				{
					// Reported on the adobeApiEvent end tag, whether or not a name or description
					// was found.
					fCallback.newComment(comment);
					canContinue = false;
				}
				break;
			}
		}
		
	}

	/**
	 * Reads one apiValue element into a comment named after the owner plus apiName, and reports it
	 * on the apiValue end tag.
	 */
	private void processVariable(XMLStreamReader reader, String qualifiedName) throws XMLStreamException
	{
		SWCComment comment = new SWCComment();
		boolean canContinue = true;
		while (reader.hasNext() && canContinue)
		{
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				
				if (localPart == API_NAME)
				{
					StringBuilder fullName = new StringBuilder();
					
					fullName.append(qualifiedName);
					
					if (fullName.length() > 0)
					{
						fullName.append("."); //$NON-NLS-1$
					}
					fullName.append(reader.getElementText());
					
					comment.setQualifiedName(fullName.toString());
				}
				else if (localPart == API_VALUE_DETAIL)
				{
					boolean canDetailContinue = true;

					while (reader.hasNext() && canDetailContinue)
					{
						reader.next();

						switch (reader.getEventType())
						{
						case XMLStreamReader.START_ELEMENT:
							localPart = reader.getName().getLocalPart();
							
							if (localPart == API_DESC)
							{
								processDescription(reader, comment, API_DESC);
								// As in processEvent, the detail loop ends after the description.
								// An apiDefaultValue placed after apiDesc is seen by the outer
								// loop and ignored.
								canDetailContinue = false;
							}
							else if (localPart == API_DEFAULT_VALUE)
							{
								comment.addTag("@default", reader.getElementText()); //$NON-NLS-1$
							}
							break;
						
						case XMLStreamReader.END_ELEMENT:
							localPart = reader.getName().getLocalPart();
							if (localPart == API_VALUE_DETAIL)
							{
								canDetailContinue = false;
							}
							break;
						}
					}
				}
				else if (localPart == PROLOG)
				{
					processProlog(reader, comment, qualifiedName, false);
				}
				else if (localPart == RELATED_LINKS)
				{
					processRelatedLinks(reader, comment);
				}
				break;
			
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == API_VALUE)
				{
					fCallback.newComment(comment);
					canContinue = false;
				}
				break;
			}
		}
	}

	/**
	 * Used for both constructors and operations. The three tags chosen up front decide which
	 * detail, def and closing element are matched. Unlike the event and value readers, the detail
	 * loop keeps running after apiDesc until the detail end tag, so the def may come on either
	 * side of the description.
	 */
	private void processMethod(XMLStreamReader reader, String qualifiedName, boolean isConstructor) throws XMLStreamException
	{
		String detailTag = isConstructor ? API_CONSTRUCTOR_DETAIL : API_OPERATION_DETAIL;
		String typeTag = isConstructor ? API_CONSTRUCTOR : API_OPERATION;
		String defTag = isConstructor ? API_CONSTRUCTOR_DEF : API_OPERATION_DEF;

		SWCComment comment = new SWCComment();
		boolean canContinue = true;
		while (reader.hasNext() && canContinue)
		{
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				
				if (localPart == API_NAME)
				{
					StringBuilder fullName = new StringBuilder();
					
					fullName.append(qualifiedName);
					
					if (fullName.length() > 0)
					{
						fullName.append("."); //$NON-NLS-1$
					}
					fullName.append(reader.getElementText());
					
					comment.setQualifiedName(fullName.toString());
				}
				else if (localPart == API_INHERIT_DOC)
				{
					String link = reader.getElementText();
					
					if (link == null || link.isEmpty())
					{
						comment.addTag("@inheritDoc", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						comment.setCopyReference(new ASDocLink(link));
					}
				}
				else if (localPart == detailTag)
				{
					boolean canDetailContinue = true;
					while (reader.hasNext() && canDetailContinue)
					{
						reader.next();

						switch (reader.getEventType())
						{
						case XMLStreamReader.START_ELEMENT:
							localPart = reader.getName().getLocalPart();
							
							if (localPart == API_DESC)
							{
								processDescription(reader, comment, API_DESC);
							}
							else if (localPart == defTag)
							{
								boolean canDefContinue = true;

								while (reader.hasNext() && canDefContinue)
								{
									reader.next();

									switch (reader.getEventType())
									{
									case XMLStreamReader.START_ELEMENT:
										localPart = reader.getName().getLocalPart();
										// Constructors skip this branch. Only an apiDesc inside
										// apiReturn is used, and its rebuilt text becomes the
										// @return value.
										if (localPart == API_RETURN && !isConstructor)
										{
											boolean canReturnContinue = true;
											while (reader.hasNext() && canReturnContinue)
											{		
												reader.next();

												switch (reader.getEventType())
												{
												case XMLStreamReader.START_ELEMENT:
													localPart = reader.getName().getLocalPart();
													if (localPart == API_DESC)
													{
														comment.addTag("@return", processDescription(reader, API_DESC)); //$NON-NLS-1$
													}
													break;
												
												case XMLStreamReader.END_ELEMENT:
													localPart = reader.getName().getLocalPart();
													if (localPart == API_RETURN)
													{
														canReturnContinue = false;
													}
													break;
												}
											}
										}
										else if (localPart == API_PARAM || localPart == API_EXCEPTION)
										{
											// The name and description are joined with a space:
											// "index" and "The position." give "@param index The
											// position.". With only one of them, that one alone is
											// used. With neither, no tag is added.
											boolean canParamContinue = true;
											boolean isParam = localPart == API_PARAM;
											String name = null;
											String description = null;

											while (reader.hasNext() && canParamContinue)
											{
												reader.next();

												switch (reader.getEventType())
												{
												case XMLStreamReader.START_ELEMENT:
													localPart = reader.getName().getLocalPart();
													
													if (localPart == API_ITEM_NAME)
													{
														name = reader.getElementText();
													}
													else if (localPart == API_DESC)
													{
														description = processDescription(reader, API_DESC);
													}
													
													break;
												
												case XMLStreamReader.END_ELEMENT:
													localPart = reader.getName().getLocalPart();
													// The apiDesc end tag that processDescription stops
													// on is not matched here, so the loop runs on until
													// the param or exception closes.
													if (localPart == API_PARAM || localPart == API_EXCEPTION)
													{
														StringBuilder fullName = new StringBuilder();
														
														if (name != null)
														{
															fullName.append(name);
														}
														
														if (description != null)
														{
															if (name != null)
															{
																fullName.append(" "); //$NON-NLS-1$
															}
															
															fullName.append(description);
														}
														
														if (fullName.length() > 0)
														{
															comment.addTag(isParam ? "@param" : "@throws", fullName.toString()); //$NON-NLS-1$ //$NON-NLS-2$
														}
														
														canParamContinue = false;
													}
													break;
												}
											}
										}
										else if (localPart == API_DEFAULT_VALUE)
										{
											comment.addTag("@default", reader.getElementText()); //$NON-NLS-1$
										}
										break;
									
									case XMLStreamReader.END_ELEMENT:
										localPart = reader.getName().getLocalPart();
										if (localPart == defTag)
										{
											canDefContinue = false;
										}
										break;
									}
								}
							}
							
							break;
						
						case XMLStreamReader.END_ELEMENT:
							localPart = reader.getName().getLocalPart();
							if (localPart == detailTag)
							{
								canDetailContinue = false;
							}
							break;
						}
					}
				}
				else if (localPart == RELATED_LINKS)
				{
					processRelatedLinks(reader, comment);
				}
				else if (localPart == PROLOG)
				{
					processProlog(reader, comment, qualifiedName, false);
				}
				else if (localPart == ADOBE_API_EVENT)
				{
					// Events nested in a method are reported as separate comments and named with
					// the method's owner prefix, not the method's name.
					processEvent(reader, qualifiedName);
				}
				break;
			
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == typeTag)
				{
					fCallback.newComment(comment);
					canContinue = false;
				}
				break;
			}
		}
	}

	private void processRelatedLinks(XMLStreamReader reader, SWCComment comment) throws XMLStreamException
	{
		String hrefText = null;
		String linkText = null;
		boolean canContinue = true;
		while (reader.hasNext() && canContinue)
		{
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				
				if (localPart == LINK)
				{
					hrefText = reader.getAttributeValue(null, HREF);
				}
				else if (localPart == LINKTEXT)
				{
					linkText = processDescription(reader, LINKTEXT);
				}
				break;
			
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == LINK)
				{
					// A missing or empty href combined with one-word link text turns that text
					// into the target. linktext "Sprite" gives a linked value with an empty label
					// and href "Sprite". linktext "the list" with no href gives a plain @see text
					// instead.
					if (hrefText == null || hrefText.length() == 0)
					{
						if (linkText != null && linkText.indexOf(' ') == -1)
						{
							hrefText = linkText;
							linkText = null;
						}
					}
					
					if (hrefText == null || hrefText.length() == 0)
					{
						if (linkText != null && linkText.length() > 0)
						{
							comment.addTag("@see", new CommentTagValue(linkText.toString())); //$NON-NLS-1$
						}
						else
						{
							// Reached when neither href nor link text has content. The tag is
							// still added, with an empty label.
							comment.addTag("@see", new LinkedCommentTagValue(linkText != null ? linkText : "", hrefText)); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else
					{
						comment.addTag("@see", new LinkedCommentTagValue(linkText != null ? linkText : "", hrefText)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else if (localPart == RELATED_LINKS)
				{
					canContinue = false;
				}
				break;
			}
		}
	}

	/**
	 * Tracks element depth so that only direct children of apiClassifierDetail are examined.
	 * Trace: a def start raises contained to 1 and is not apiDesc. Its children raise it to 2 and
	 * are skipped. Its end is checked at 1 and then lowers it to 0. A following apiDesc start
	 * raises it to 1, is read and returns. The rest of the detail, including its end tag, is then
	 * walked by parse's classifier loop.
	 */
	private void processTypeDetail(XMLStreamReader reader, SWCComment comment) throws XMLStreamException
	{			
		int contained = 0;
		while (reader.hasNext())
		{
			reader.next();
			
			int event = reader.getEventType();
			
			if (event == XMLStreamReader.START_ELEMENT)
			{
				++contained;
			}
			
			// At depth 1 both the start and the end of a direct child are seen here, because the
			// end is checked before contained is lowered.
			if (contained == 1)
			{
				switch (reader.getEventType())
				{
				case XMLStreamReader.START_ELEMENT:
					String localPart = reader.getName().getLocalPart();
					if (localPart == API_DESC)
					{
						comment.setDescription(processDescription(reader, API_DESC));
						return;
					}
					break;

				case XMLStreamReader.END_ELEMENT:
					localPart = reader.getName().getLocalPart();
					if (localPart == API_DESC)
					{
						return;
					}
					break;
				}
			}
			else if (contained < 1 && event != XMLStreamReader.CHARACTERS)
			{
				// Should be closing the apiClassifierDetail or the description; text between the
				// child elements, such as the whitespace of an indented file, is passed over.
				return;
			}
			
			if (event == XMLStreamReader.END_ELEMENT)
			{
				--contained;
			}
		}
	}

	/**
	 * Returns the comment the caller should keep using: the one passed in, or the SWCTypeComment
	 * made by the asMetadata section. Authors read after asMetadata go onto that returned object.
	 */
	private SWCComment processProlog(XMLStreamReader reader, SWCComment comment, String qualifiedName, boolean lookForSWCComment) throws XMLStreamException {
		SWCComment newComment = comment;
		
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();

				if (localPart == AUTHOR)
				{
					newComment.addTag("@author", reader.getElementText()); //$NON-NLS-1$
				}
				else if (localPart == AS_METADATA)
				{
					// The original comment is passed in, so any type comment is built from it, not
					// from an earlier replacement.
					newComment = processMetaDataSection(reader, comment, qualifiedName, lookForSWCComment);
				}
				break;

			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == PROLOG)
				{
					return newComment;
				}
				break;
			}
		}
		
		return newComment;
	}

	/**
	 * Version info always goes into the given comment. Styles and meta tags are read only when
	 * lookForSWCMetaTag is true. One SWCTypeComment is built from the comment at the first
	 * Alternative, Discouraged or SkinState and shared by all the ones after it.
	 */
	private SWCComment processMetaDataSection(XMLStreamReader reader,
			SWCComment comment, String qualifiedName, boolean lookForSWCMetaTag) throws XMLStreamException
	{
		SWCTypeComment typeComment = null;
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();

				if (localPart == API_VERSION)
				{
					processVersionInfo(reader, comment);
				}
				else if (lookForSWCMetaTag)
				{
					if (localPart == STYLES)
					{
						// Styles do not change this comment. Each one is reported as its own
						// comment, named under qualifiedName.
						processStyles(reader, qualifiedName);
					}
					else if (localPart == ALTERNATIVE)
					{
						if (typeComment == null)
						{
							typeComment = new SWCTypeComment(comment);
						}
						processAlternative(reader, typeComment);
					}
					else if (localPart == DISCOURAGED)
					{
						if (typeComment == null)
						{
							typeComment = new SWCTypeComment(comment);
						}
						processDiscouraged(reader, typeComment);
					}
					else if (localPart == SKIN_STATE)
					{
						if (typeComment == null)
						{
							typeComment = new SWCTypeComment(comment);
						}
						processSkinState(reader, typeComment);
					}
				}
				break;

			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == AS_METADATA)
				{
					return typeComment != null ? typeComment : comment;
				}
				break;
			}
		}
		
		// Reached only if the stream ends before asMetadata closes, and gives the same result as
		// the end-tag path.
		return typeComment != null ? typeComment : comment;
	}

	/**
	 * Each description child adds one meta tag named Alternative, so two descriptions give two
	 * meta tags.
	 */
	private void processAlternative(XMLStreamReader reader, SWCTypeComment comment) throws XMLStreamException
	{
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();

				if (localPart == DESCRIPTION)
				{
					SWCMetaTagComment metaComment = new SWCMetaTagComment(ALTERNATIVE);
					metaComment.setDescription(processDescription(reader, DESCRIPTION));
					comment.addMetaTag(metaComment);
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == ALTERNATIVE)
				{
					return;
				}
				break;
			}
		}
	}

	private void processDiscouraged(XMLStreamReader reader, SWCTypeComment comment) throws XMLStreamException
	{
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();

				if (localPart == DESCRIPTION)
				{
					// The meta tag name here, DiscouragedForProfile, differs from the element name
					// it comes from.
					SWCMetaTagComment metaComment = new SWCMetaTagComment("DiscouragedForProfile"); //$NON-NLS-1$
					metaComment.setDescription(processDescription(reader, DESCRIPTION));
					comment.addMetaTag(metaComment);
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == DISCOURAGED)
				{
					return;
				}
				break;
			}
		}
	}
	
	private void processSkinState(XMLStreamReader reader, SWCTypeComment comment) throws XMLStreamException
	{
		// The name and owner attributes are read from the current event before the loop, so the
		// reader must still be on the SkinState start tag.
		SWCMetaTagComment metaComment = new SWCMetaTagComment(SKIN_STATE);

		String name = reader.getAttributeValue(null, NAME);
		if (name != null)
		{
			metaComment.addTag(NAME, name);
		}
		
		String owner = reader.getAttributeValue(null, OWNER);
		if (owner != null)
		{
			metaComment.addTag(OWNER, owner);
		}
				
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();

				if (localPart == DESCRIPTION)
				{
					metaComment.setDescription(processDescription(reader, DESCRIPTION));
					// The meta tag is added only when a description child exists, so a SkinState
					// with no description adds nothing.
					comment.addMetaTag(metaComment);
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == SKIN_STATE)
				{
					return;
				}
				break;
			}
		}
	}

	private void processStyles(XMLStreamReader reader, String qualifiedName) throws XMLStreamException
	{
		// One comment per style element. Style "color" under "a.b.C" is named "a.b.C.color". A
		// description or default met while styleComment is null, such as one in a style with no
		// name attribute, is skipped.
		SWCComment styleComment = null;
		while (reader.hasNext())
		{					
			reader.next();

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				if (localPart == STYLE)
				{
					String styleName = reader.getAttributeValue(null, NAME);
					
					if (styleName != null)
					{
						StringBuilder fullName = new StringBuilder();
						fullName.append(qualifiedName);
						
						if (fullName.length() > 0)
						{
							fullName.append("."); //$NON-NLS-1$
						}
						
						fullName.append(styleName);
						styleComment = new SWCComment(fullName.toString());
					}
				}
				else if (localPart == DESCRIPTION)
				{
					if (styleComment != null)
					{
						styleComment.setDescription(processDescription(reader, DESCRIPTION));
					}
				}
				else if (localPart == DEFAULT && styleComment != null)
				{
					// The default value is rebuilt by processDescription, so it may hold escaped
					// text or simple tags.
					styleComment.addTag("@default", processDescription(reader, DEFAULT)); //$NON-NLS-1$
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				
				if (localPart == STYLE)
				{
					if (styleComment != null)
					{
						fCallback.newComment(styleComment);
						// Cleared so that content after this style cannot attach to the reported
						// comment.
						styleComment = null;
					}
				}
				else if (localPart == STYLES)
				{
					return;
				}
				break;
			}
		}
	}

	
	private void processVersionInfo(XMLStreamReader reader, SWCComment comment) throws XMLStreamException
	{
		while (reader.hasNext())
		{					
			reader.next();

			// Declared inside the loop, so every event starts with all three cleared and only a
			// platform, language or tool start can set them.
			String tag = null;
			String name = null;
			String version = null;

			switch (reader.getEventType())
			{
			case XMLStreamReader.START_ELEMENT:
				String localPart = reader.getName().getLocalPart();
				if (localPart == API_PLATFORM)
				{
					tag = "@playerversion"; //$NON-NLS-1$
					name = reader.getAttributeValue(null, NAME);
					version = reader.getAttributeValue(null, VERSION);
				}
				else if (localPart == API_LANGUAGE)
				{
					tag = "@langversion"; //$NON-NLS-1$
					name = reader.getAttributeValue(null, NAME);
					version = reader.getAttributeValue(null, VERSION);
				}
				else if (localPart == API_TOOL)
				{
					tag = "@productversion"; //$NON-NLS-1$
					name = reader.getAttributeValue(null, NAME);
					version = reader.getAttributeValue(null, VERSION);
				}
				
				if (tag != null && (version != null || name != null))
				{
					// One tag per kind is kept: an existing tag with this name is reused and gets
					// one more value for each element read.
					CommentTag commentTag = (CommentTag)comment.getTagByName(tag);
					
					if (commentTag == null)
					{
						commentTag = new CommentTag(tag);
						comment.addTag(commentTag);
					}
					
					// Name "Runtime" with version "2" gives the value "Runtime 2". If only one of
					// them is present, that one alone is used.
					if (name == null)
					{
						commentTag.addValue(new CommentTagValue(version));
					}
					else if (version == null)
					{
						commentTag.addValue(new CommentTagValue(name));
					}
					else
					{
						StringBuilder strBuilder = new StringBuilder();
					
						strBuilder.append(name).append(" ").append(version); //$NON-NLS-1$
	
						commentTag.addValue(new CommentTagValue(strBuilder.toString()));
					}
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				localPart = reader.getName().getLocalPart();
				if (localPart == API_VERSION)
				{
					// Ends at the apiVersion end tag, leaving processMetaDataSection to continue
					// with the next sibling.
					return;
				}
				break;
			}
		}
	}
}
