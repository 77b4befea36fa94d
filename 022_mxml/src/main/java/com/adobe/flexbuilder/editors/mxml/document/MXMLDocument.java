/*
 * Keeps a parsed MXMLData model in step with an editable MXML text. The constructors parse the
 * text once. After that, each document change is first repaired in place, and the whole text is
 * reparsed if the repair fails. Whenever a parse reports changed namespaces, the
 * prefix-to-namespace map is marked stale and the registered listeners are told. getCSSData pulls
 * out and caches the text content of the tag around an offset, and every change drops that cache.
 * When a marker file exists at construction, every replace call is also recorded so it can be
 * dumped to an XML file and replayed later.
 */
package com.adobe.flexbuilder.editors.mxml.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.editors.actionscript.document.IImportElement;
import com.adobe.flexbuilder.editors.actionscript.document.ILocationProcessor;
import com.adobe.flexbuilder.editors.actionscript.document.internal.BaseASModel;
import com.adobe.flexbuilder.editors.derived.document.DocumentReader;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexbuilder.editors.mxml.document.internal.MXMLImportElement;
import com.adobe.flexbuilder.editors.mxml.document.internal.MXMLImportLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.Region;

public class MXMLDocument extends BaseASModel implements IMXMLDataProvider, ICSSDataProvider
{
	/**
	 * Returned by getCSSData when no tag text applies or a location is out of range, so callers
	 * always get a non-null CSSData.
	 */
	private static final CSSData EMPTY_CSSDATA = new CSSData(""); //$NON-NLS-1$

	/**
	 * Created by the first rebuild; later rebuilds reparse this same instance instead of replacing
	 * it.
	 */
	protected MXMLData fMXMLData = null;
	/**
	 * Caches CSS models by the text range they were built from; documentChanged empties it because
	 * stored offsets stop matching the text.
	 */
	protected CSSDataMap fCSSMap = new CSSDataMap();
	/**
	 * Filled lazily; the dirty flag starts true and sendNamespaceChanged sets it again, so the
	 * next getPrefixToXmlNamespaceMap call refills the map.
	 */
	protected HashMap fPrefixToXmlNamespaceMap = null;
	protected boolean fMapIsDirty = true;

	private class CSSDataMap
	{
		private HashMap fPositions = new HashMap();

		/**
		 * Stores data under the half-open range [start, end), replacing any entry with an equal
		 * range; start 10 and end 20 become a region with offset 10 and length 10.
		 */
		public void addCSSData(int start, int end, CSSData data)
		{
			Region region = new Region(start, end - start);
			if (fPositions.containsKey(region))
				fPositions.remove(region);
			fPositions.put(region, data);
		}

		public boolean hasCSSData(int offset)
		{
			return getCSSData(offset) != null;
		}

		public CSSData getCSSData(int offset)
		{
			// Scans every region, so each lookup is linear in the cache size; with region 10..20,
			// offset 19 matches and offset 20 does not. Among overlapping regions, the one
			// returned follows HashMap iteration order.
			Iterator iterator = fPositions.keySet().iterator();
			while (iterator.hasNext())
			{
				Region region = (Region)iterator.next();
				if (region.getOffset() <= offset && offset < region.getOffset() + region.getLength())
					return (CSSData)fPositions.get(region);
			}

			return null;
		}

		public void clear()
		{
			fPositions.clear();
		}
	}
	
	/**
	 * Kept in registration order; add and remove keep it free of duplicates.
	 */
	protected ArrayList fNamespaceListeners = new ArrayList();

	
	/**
	 * Constructor
	 */
	public MXMLDocument ()
	{
		super();
		
        // Builds the model up front so it exists before the first change event arrives.
        rebuildMXMLData();

        java.io.File secretFile = new java.io.File("c:\\zorn.dump.replay.edits");  // edit recording is enabled by this marker file
        if (secretFile.exists()) {
            edits = new java.util.ArrayList();
        }
	}

	
	/**
	 * Constructor
	 */
	public MXMLDocument (String content)
	{
		super(content);
		this.rebuildMXMLData();

        java.io.File secretFile = new java.io.File("c:\\zorn.dump.replay.edits");  // edit recording is enabled by this marker file
        if (secretFile.exists()) {
            edits = new java.util.ArrayList();
        }
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected void rebuildMXMLData()
	{
		// The reader is closed in the finally block whether parsing succeeds or throws; a failure
		// to close is only logged.
		DocumentReader documentReader = new DocumentReader(this);
		try
		{
			if (fMXMLData == null)
			{
				fMXMLData = new MXMLData(documentReader);
			}
			else
				fMXMLData.reparse(documentReader);
		}
		finally
		{
			try
			{
				documentReader.close();
			}
			catch (IOException e)
			{
				MXMLPlugin.log(e.getLocalizedMessage(), e);
			}
		}

		// Listeners hear only of changes the parse itself reports, and sendNamespaceChanged also
		// marks the prefix map stale.
		if (fMXMLData != null && fMXMLData.namespacesChanged())
			sendNamespaceChanged();
	}
	

	/**
	 * {@inheritDoc}
	 */
	public MXMLData getMXMLData()
	{
		return fMXMLData;
	}


	/**
	 * {@inheritDoc}
	 */
	public CSSData getCSSData(int offset)
	{
		try
		{
			if (fCSSMap.hasCSSData(offset))
				return fCSSMap.getCSSData(offset);

			// On a cache miss, the tag containing the offset supplies its text content range. Only
			// when it yields exactly two offsets (start and end) is a model built, with offsets[0]
			// as its base so positions map back into the document. That model is then cached.
			MXMLOffsetInformation info = new MXMLOffsetInformation(offset, this);
			MXMLTagData tagData = info.getContainingTag();
			if (tagData != null)
			{
				int[] offsets = tagData.getTextContentOffsets();
				if (offsets.length == 2)
				{
					String styleText = get(offsets[0], offsets[1] - offsets[0]);
					CSSData data = new CSSData(styleText, offsets[0]);
					fCSSMap.addCSSData(offsets[0], offsets[1], data);
					return data;
				}
			}
		}
		catch (BadLocationException e)
		{
		}

		return EMPTY_CSSDATA;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public HashMap getPrefixToXmlNamespaceMap()
	{
		if (fMapIsDirty)
		{
			fPrefixToXmlNamespaceMap = new HashMap();
			this.getMXMLData().fillInNamespaces(fPrefixToXmlNamespaceMap);
			fMapIsDirty = false;
		}
		return fPrefixToXmlNamespaceMap;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IPath getPath()
	{
		return this.getLocation();
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void documentChanged(DocumentEvent event)
	{
		// The base model handles the change before the MXML model is repaired.
		super.documentChanged(event);
		
		// clear CSS map
		fCSSMap.clear();
		
		if ( fMXMLData != null )
		{
			// A null text (a pure deletion) counts as zero inserted characters; replacing 3
			// characters at 100 with "ab" calls repair(100, 103, 2, ...).
			int eventTextLength = event.getText() == null ? 0 : event.getText().length();
            // When repair returns false, the full reparse runs instead, and it performs its own
            // namespace check.
            if (fMXMLData.repair(event.getOffset(), event.getOffset() + event.getLength(), eventTextLength, event.getDocument()))
			{
            	if (fMXMLData.namespacesChanged())
					sendNamespaceChanged();
			}
			else
				this.rebuildMXMLData();
		}
		else
			this.rebuildMXMLData();
		
	}


	/**
	 * {@inheritDoc}
	 */
	public void addNamespaceChangedListener(INamespaceChangedListener namespaceChangedListener)
	{
		if (!fNamespaceListeners.contains(namespaceChangedListener))
			fNamespaceListeners.add(namespaceChangedListener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void removeNamespaceChangedListener(INamespaceChangedListener namespaceChangedListener)
	{
		if (fNamespaceListeners.contains(namespaceChangedListener))
			fNamespaceListeners.remove(namespaceChangedListener);
	}
	
	
	protected void sendNamespaceChanged()
	{
		// The map is marked dirty before listeners run, so a listener that reads the map gets it
		// rebuilt with the new prefixes.
		fMapIsDirty = true;
		for (int i = 0; i < fNamespaceListeners.size(); i++)
		{
			INamespaceChangedListener next = (INamespaceChangedListener)fNamespaceListeners.get(i);
			next.namespaceChanged(this);
		}
	}



    /**
     * Parses the named file into a DOM; any parse, I/O or configuration failure prints a stack
     * trace and returns null, which replayEdits checks for.
     */
    private static org.w3c.dom.Document readXMLFile(String filename)
    {
        try
        {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();

            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // no DOCTYPE, so no external entities
            factory.setIgnoringElementContentWhitespace(true);
            factory.setCoalescing(true); // Convert CDATA to text nodes.
            factory.setIgnoringComments(true);

            org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(filename);
            return doc;
        }
        catch (org.xml.sax.SAXException ex)
        {
            ex.printStackTrace();
        }
        catch (java.io.IOException ex)
        {
            ex.printStackTrace();
        }
        catch (javax.xml.parsers.ParserConfigurationException ex)
        {
            ex.printStackTrace();
        }
        catch (javax.xml.parsers.FactoryConfigurationError ex)
        {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * One recorded replace call, kept so dumpEdits can write it out in recording order.
     */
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

        public String toXML() {
            return new StringBuffer("<replace pos=\"").append(pos).append("\"").
                    append(" length=\"").append(length).append("\"").
                    append(" text=\"").append(DesignModelPlugin.xmlEscape(text)).append("\"").
                    append(" modificationStamp=\"").append(modificationStamp).append("\"").
                    append("/>").toString();
        }
    }

    /**
     * Non-null only when the marker file existed at construction; after that, every replace
     * through this class is appended in call order.
     */
    private java.util.List/*<ReplaceOperation>*/ edits = null;

    public void replace(int pos, int length, String text) throws org.eclipse.jface.text.BadLocationException {
        if (edits != null) {
            // The modification stamp is always recorded as 0.
            edits.add(new ReplaceOperation(pos, length, text, 0));
        }
        // The text changes whether or not the edit was recorded.
        super.replace(pos, length, text); 
    }

    public boolean dumpReplayEditsEnabled() {
        return edits != null;
    }

    public String dumpReplayEditsFilename() {
        return "c:\\edits.txt";
    }

    public void dumpEdits()  {
        try {
            java.io.FileWriter writer = new java.io.FileWriter(dumpReplayEditsFilename());
            writer.write("<edits>\n");
            java.util.Iterator/*<ReplaceOperation>*/ iter = edits.iterator();
            while (iter.hasNext()) {
                ReplaceOperation replace = (ReplaceOperation)iter.next();
                writer.write(new StringBuffer("\t").append(replace.toXML()).append("\n").toString());
            }
            writer.write("</edits>\n");
            writer.close();
        } catch (java.io.IOException ex) {
        }
    }

    // @purpose process an edit list
    public void replayEdits() {
        try {
            // Reads the file that dumpEdits writes; a missing or unparsable file yields null, and
            // then nothing is replayed.
            org.w3c.dom.Document dom = readXMLFile(dumpReplayEditsFilename());
            if (dom == null)
                return;
            org.w3c.dom.Node replaces = dom.getDocumentElement();
            for (org.w3c.dom.Node replace = replaces.getFirstChild(); replace != null; replace = replace.getNextSibling()) {
                // Skips non-element children such as whitespace text, and reads only the pos,
                // length and text attributes; modificationStamp is ignored.
                if (replace.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    org.w3c.dom.NamedNodeMap attributes = replace.getAttributes();
                    int pos = Integer.parseInt(attributes.getNamedItem("pos").getNodeValue());
                    int length = Integer.parseInt(attributes.getNamedItem("length").getNodeValue());
                    String text = attributes.getNamedItem("text").getNodeValue();
                    // Calls super.replace so the override above does not record replayed edits
                    // again. The try encloses the whole loop, so the first BadLocationException
                    // stops the remaining edits.
                    super.replace(pos, length, text);
                }
            }
        } catch (org.eclipse.jface.text.BadLocationException ex) {
        }
    }



	/**
	 * Pairs with the MXMLImportLocator from getImportLocator: the locator picks the offset and
	 * this element formats the import text for it.
	 */
	public IImportElement createImportElement()
	{
		return new MXMLImportElement();
	}

	
	/**
	 * Organizing imports does nothing for MXML documents, with or without parameters.
	 */
	public void organizeImports()
	{
		//no-op
	}
	
	
	public void organizeImports(List params)
	{
		//no-op
	}


	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.actionscript.document.internal.BaseASModel#getImportLocator()
	 */
	protected ILocationProcessor getImportLocator()
	{
		return new MXMLImportLocator();
	
	}

    
}
