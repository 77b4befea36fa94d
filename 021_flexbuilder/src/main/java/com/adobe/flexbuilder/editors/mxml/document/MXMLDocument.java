/*
 * Pairs an editable MXML text document with a parsed MXMLData model and keeps the model in step
 * with edits. Each change first tries an incremental repair and falls back to a full reparse. A
 * namespace change marks the lazily built prefix-to-namespace map dirty and notifies registered
 * listeners. CSS data for a style tag is computed on demand and dropped on every edit. When a
 * marker file exists at construction, each replace call is recorded so the edits can be written to
 * an XML file and replayed later.
 */
package com.adobe.flexbuilder.editors.mxml.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.derived.document.DocumentReader;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.w3c.dom.Node;

public class MXMLDocument extends BasicFlexDocument implements IDocumentListener, IMXMLDataProvider, ICSSDataProvider
{
	/**
	 * Cached data model representing the structure of the XML being viewed.
	 */
	protected MXMLData fMXMLData;
	/**
	 * Cached version of this document's prefix to namespace map.
	 */
	protected HashMap fPrefixToXmlNamespaceMap;
	/**
	 * Boolean indicating whether the fPrefixToXmlNamespaceMap is up to date.
	 */
	protected boolean fMapIsDirty;
	
	private CSSData fCSSData;
	
	/**
	 * List of INamespaceChangedListeners who get notified when the namespace in this map changes.
	 */
	protected ArrayList fNamespaceListeners = new ArrayList();
	
	public MXMLDocument()
	{
		super();
		fMXMLData = null;
		fPrefixToXmlNamespaceMap = null;
		// The map starts dirty, so the first getPrefixToXmlNamespaceMap call builds it from the
		// model.
		fMapIsDirty = true;
		// Registering before the first parse means every later edit reaches documentChanged and
		// keeps the model current.
		addDocumentListener(this);
		rebuildMXMLData();

		File secretFile = new File("c:\\zorn.dump.replay.edits");
		// Recording is on only when this file exists; otherwise edits stays null and replace just
		// delegates.
		if (secretFile.exists())
			edits = new ArrayList();
	}
	
	public MXMLDocument(String contents)
	{		
		super(contents);
		fMXMLData = null;
		fPrefixToXmlNamespaceMap = null;
		fMapIsDirty = true;
		addDocumentListener(this);
		rebuildMXMLData();
		
		File secretFile = new File("c:\\zorn.dump.replay.edits");
		if (secretFile.exists())
			edits = new ArrayList();
	}
	
	/**
	 * Builds the MXMLData structure describing the contents of this document.
	 */
	protected void rebuildMXMLData()
	{
		DocumentReader documentReader = new DocumentReader(this);
		try
		{
			// Only the first call creates the model; later calls reparse into the same MXMLData
			// instance, so callers holding getMXMLData's result see the new state.
			if (fMXMLData == null)
				fMXMLData = new MXMLData(documentReader);
			else
				fMXMLData.reparse(documentReader);
		}
		finally 
		{
			// close the reader
			try	{ documentReader.close(); }
			catch (IOException e) { MXMLPlugin.log(e.getLocalizedMessage(), e); }
		}
		
    	if (fMXMLData != null && fMXMLData.namespacesChanged())
    		sendNamespaceChanged();
	}
	
	/**
	 * Gets the MXMLData for this document.
	 */
	public MXMLData getMXMLData()
	{
		return fMXMLData;
	}
	
	/**
	 * Gets the cached CSS data, computing it if necessary.
	 */
	public CSSData getCSSData(int offset)
	{
		// One value is cached for the whole document: offset is used only while the cache is
		// empty, and documentChanged clears it on every edit.
		if (fCSSData == null)
		{ 
			try
			{
				MXMLData mxmlData	= getMXMLData();
				MXMLOffsetInformation mxmlOffsetInfo = new MXMLOffsetInformation(offset, mxmlData);
				MXMLTagData tagData = mxmlOffsetInfo.getContainingTag();
				if (tagData != null)
				{
					int[] offsets = tagData.getTextContentOffsets();
					// Text is taken only when the tag reports exactly a start and end offset; for
					// {40, 95} the 55 characters from 40 are read and CSSData gets 40 as its
					// start. Any other length leaves the cache null, so the next call retries.
					if (offsets.length == 2)
					{
						String styleText = get(offsets[0], offsets[1] - offsets[0]);
						fCSSData = new CSSData(styleText, offsets[0]);
					}
				}
				else			
					fCSSData = new CSSData("", 0);
			}
			catch (BadLocationException e)
			{
				// A bad range leaves the cache empty, so the next call tries again.
				fCSSData = null;
			}
		}
		
		return fCSSData;
	}
	
	/**
	 * Gets the cached Prefix to XML Namespace map.
	 */
	public HashMap getPrefixToXmlNamespaceMap()
	{
		if (fMapIsDirty)
		{
			// A fresh map is built so prefixes no longer declared in the document disappear.
			fPrefixToXmlNamespaceMap = new HashMap();
			// fill in all the namespaces declared in the MXML data
			getMXMLData().fillInNamespaces(fPrefixToXmlNamespaceMap);
			fMapIsDirty = false;
		}
		return fPrefixToXmlNamespaceMap;
	}
	
	//IDocumentListener implementation.
	public void documentAboutToBeChanged(DocumentEvent event)
	{
		// do nothing..	
	}

	public void documentChanged(DocumentEvent event)
	{
		// CSS data is cleared first so no stale text survives the edit, whichever path follows.
		fCSSData = null;
		if (fMXMLData != null)
		{
			int newTextlength;
			if (event.getText() != null)
				newTextlength = event.getText().length();
			else
				newTextlength = 0;
			// repair gets the start, the old end and the new text length; replacing 3 characters
			// at 10 with "abcde" passes 10, 13 and 5. If it returns false, rebuildMXMLData does a
			// full reparse and its own namespace check.
			if (fMXMLData.repair(event.getOffset(), event.getOffset() + event.getLength(), newTextlength, event.getDocument()))
			{
				if (fMXMLData.namespacesChanged())
					sendNamespaceChanged();
			}
			else
				rebuildMXMLData();
		}
		else
			rebuildMXMLData();
	}
	
	//Namespace change listeners.
	
	/**
	 * Adds an INamespaceListener to this map.
	 */
	public void addNamespaceChangedListener(INamespaceChangedListener listener)
	{
		// Duplicates are ignored, so a listener is notified once per change.
		if (fNamespaceListeners.contains(listener) == false)
			fNamespaceListeners.add(listener);
	}
	
	/**
	 * Removes an INamespaceListener from this map.
	 */
	public void removeNamespaceChangedListener(INamespaceChangedListener listener)
	{
		if (fNamespaceListeners.contains(listener))
			fNamespaceListeners.remove(listener);
	}
	
	/**
	 * Sends a notification that the namespace has changed.
	 */
	protected void sendNamespaceChanged()
	{
		// The map is marked dirty before listeners run, so a listener that reads
		// getPrefixToXmlNamespaceMap gets a rebuilt map.
		fMapIsDirty = true;
		for (int i = 0; i < fNamespaceListeners.size(); i++)
			((INamespaceChangedListener)fNamespaceListeners.get(i)).namespaceChanged(this);
	}
	
	private static org.w3c.dom.Document readXMLFile(String filename) {
		try {
			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			parser.setIgnoringElementContentWhitespace(true);
			// Comments are dropped and CDATA is merged into text, so the DOM holds only elements,
			// attributes and text.
			parser.setCoalescing(true);
			parser.setIgnoringComments(true);
			// Any parse or configuration failure prints a stack trace and returns null.
			return parser.newDocumentBuilder().parse(filename);
		}
		catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static class ReplaceOperation {
		
		public int pos;
		public int length;
		public String text;
		public long modificationStamp;
		
		public ReplaceOperation(int pos, int length, String text, long modificationStamp) {
			this.pos = pos;
			this.length = length;
			this.text = text;
			this.modificationStamp = modificationStamp;
		}
		
		/**
		 * Serializes one edit as a self-closing replace element; the text passes through xmlEscape
		 * so it can sit inside an attribute value.
		 */
		public String toXML() {
			return new StringBuffer("<replace pos=\"")
							.append(pos).append("\"")
							.append(" length=\"")
							.append(length).append("\"")
							.append(" text=\"")
							.append(MXMLModelPlugin.xmlEscape(text)).append("\"")
							.append(" modificationStamp=\"")
							.append(modificationStamp).append("\"")
							.append("/>")
							.toString();
		}
		
	};

	private java.util.List edits = null;

	public void replace(int pos, int length, String text) throws BadLocationException {
		if (edits != null) {
			// The modification stamp is always recorded as 0.
			edits.add(new ReplaceOperation(pos, length, text, 0));
		}
		super.replace(pos, length, text);
	}
	
	public boolean dumpReplayEditsEnabled() {
		if (edits != null) {
			return true;
		}
		return false;
	}
	
	public String dumpReplayEditsFilename() {
		return "c:\\edits.txt";
	}
	
	public void dumpEdits() {
		FileWriter writer;
		try {
			// Writes an edits root with one line per edit in recorded order; edits must be
			// non-null, which holds only when dumpReplayEditsEnabled returns true. An IOException
			// is ignored.
			writer = new FileWriter(dumpReplayEditsFilename());
			writer.write("<edits>\n");		
			java.util.Iterator iter = edits.iterator();		
			while (iter.hasNext()) {
				ReplaceOperation replace = (ReplaceOperation) iter.next();
				writer.write("\t" + replace.toXML() + "\n");
			}		
			writer.write("</edits>\n");		
			writer.close();		
		}
		catch (IOException e) {
		}
	}
	
	public void replayEdits() {
		try {
			org.w3c.dom.Document dom = readXMLFile(dumpReplayEditsFilename());
			if (dom == null)
				return;
			Node replaces = dom.getDocumentElement();		
			// Only element children are read, so whitespace text between them is skipped;
			// modificationStamp is not read back.
			for (Node replace=replaces.getFirstChild(); replace != null; replace = replace.getNextSibling()) {
				if (replace.getNodeType() == Node.ELEMENT_NODE) {
					org.w3c.dom.NamedNodeMap attributes = replace.getAttributes();
					int pos = Integer.parseInt(attributes.getNamedItem("pos").getNodeValue());
					int length = Integer.parseInt(attributes.getNamedItem("length").getNodeValue());
					String text = attributes.getNamedItem("text").getNodeValue();
					// Calling super.replace keeps replayed edits out of the edits list.
					super.replace(pos, length, text);
				}
			}
		}
		catch (BadLocationException e) {
			
		}
	}
}
