/*
 * Maps XML tag names to class names, and class names back to their tags, for one manifest source,
 * built either from compiler name mappings or by parsing a manifest XML file of component
 * elements. Both constructors feed every pair through addMapping, which keeps the two tables in
 * step. The source path and namespace, joined by '?', form the hash key under which the manifest
 * is stored and looked up. Custom serialization writes only the tag-to-class pairs, and readObject
 * rebuilds the reverse table by replaying them through addMapping.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;

import flex2.compiler.util.NameMappings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLNamespaceManifest implements Serializable {

	/**
	 * Update this field whenever you make a change to this class that
	 * will break backwards compatibility.
	 */
	public static final long serialVersionUID = 1L;
	
	protected String fSourcePath;
	protected String fXMLNamespace;
	protected long fTimeStamp;
	/**
	 * XMLName to class name; a later mapping for the same tag replaces the earlier class.
	 */
	protected Hashtable fTagToClass;
	/**
	 * Class name to a List of XMLName, since several tags can name one class.
	 */
	protected Hashtable fClassToTags;	
	
	public XMLNamespaceManifest(IFileSpecification fileSpec, NameMappings mappings) {
		fSourcePath = fileSpec.getPath();
		// we have a compiler NamespaceManifest, there is no xmlNamespace
		fXMLNamespace = "";
		fTimeStamp = fileSpec.getLastModified();
		fTagToClass = new Hashtable();
		fClassToTags = new Hashtable();
				
		for (Iterator namespaces = mappings.getNamespaces().iterator(); namespaces.hasNext();) {
			String namespaceUri = (String)namespaces.next();
			Map manifestMap = mappings.getNamespace(namespaceUri);
			for (Iterator tagNames = manifestMap.keySet().iterator(); tagNames.hasNext();) {
				String shortTagName = (String)tagNames.next();
				XMLName tagName = new XMLName(namespaceUri, shortTagName);
				String className = (String)manifestMap.get(shortTagName);
				
				// class names from the compiler mappings may contain ':'; convert to dots
				className = className.replace(':', '.');
				addMapping(tagName, className);
			}
		}
	}
	
	public XMLNamespaceManifest(IFileSpecification fileSpec, XMLNamespaceManifestPath namespace) {		
		fSourcePath = fileSpec.getPath();
		fXMLNamespace = namespace.getXmlNamespace();
		fTimeStamp = fileSpec.getLastModified();
		fTagToClass = new Hashtable();
		fClassToTags = new Hashtable();
		
		Document manifestDocument = null;
		File manifestFile = namespace.getManifestPath().toFile();
		// A missing manifest file leaves both tables empty, so resolve finds nothing rather than
		// failing.
		if (!manifestFile.exists())
			return;
		
		DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
		parser.setIgnoringElementContentWhitespace (true);
		parser.setCoalescing (true);
		parser.setIgnoringComments (true);
		try {
			// do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			manifestDocument = parser.newDocumentBuilder ().parse (manifestFile);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		if (manifestDocument == null)
			return;
		
		NodeList components = manifestDocument.getElementsByTagName("component");
		for (int i=0; i<components.getLength(); i++)
		{
			Element component = (Element)components.item(i);
			if (component != null)
			{							
				// <component id="VBox" class="mx/containers/VBox" />
				String id = component.getAttribute("id");
		        // Only the text after the last dot is kept as the tag name, e.g. "a.b.VBox"
		        // becomes "VBox".
		        int lastDot = id.lastIndexOf(".");
		        if (lastDot != -1) id = id.substring(lastDot+1);
				XMLName tagName = new XMLName(namespace.getXmlNamespace(), id);
				String className = component.getAttribute("class");
				if (tagName != null && className != null){
					// Slash-separated class paths become dotted names, e.g. "mx/containers/VBox"
					// becomes "mx.containers.VBox".
					className = className.replaceAll("/", ".");
					addMapping(tagName, className);
				}
			}
		}
	}
	
	/**
	 * The reverse list is appended to, so a class mapped from two tags lists both, in the order
	 * they were added.
	 */
	private void addMapping(XMLName tagName, String className) {
		fTagToClass.put(tagName, className);

		List matchingTags = (List)fClassToTags.get(className);
		if (matchingTags == null) {
			matchingTags = new ArrayList();
		}

		matchingTags.add(tagName);
		fClassToTags.put(className, matchingTags);
	}
	
	public String getSourcePath() {
		return fSourcePath;
	}
	
	public String getHashKey() {
		// E.g. path "/lib/manifest.xml" and namespace "ns" give "/lib/manifest.xml?ns"; manifests
		// built from compiler mappings have an empty namespace, so their key ends in "?".
		return fSourcePath + "?" + fXMLNamespace;
	}
	
	public static String getHashKey(IFileSpecification fileSpec, String xmlNamespace) {
		return fileSpec.getPath() + "?" + xmlNamespace;
	}

	/**
	 * Every key of a file starts with this prefix, whatever its namespace, so callers can match
	 * all of a file's manifests.
	 */
	public static String getHashKeyPrefix(IFileSpecification fileSpec) {
		return fileSpec.getPath() + "?";
	}

	public long getTimeStamp() {
		return fTimeStamp;
	}
	
	/**
	 * Returns null when the tag is not in this manifest.
	 */
	public String resolve(XMLName tagName) {
		return (String)fTagToClass.get(tagName);
	}

	public List resolve(String className) {
		List tags = null;
		if (className != null) {
			tags = (List)fClassToTags.get(className);
		}
		// Never returns null: an unknown or null class name yields a new empty list.
		return (tags != null)? tags : new ArrayList();
	}

	// Serialization	
	private void writeObject(ObjectOutputStream anOutputStream) throws Exception {
		anOutputStream.writeUTF(fSourcePath);
		anOutputStream.writeUTF(fXMLNamespace);
		anOutputStream.writeLong(fTimeStamp);
		anOutputStream.writeInt(fTagToClass.size());
		for (Iterator tags = fTagToClass.keySet().iterator(); tags.hasNext();) {
			XMLName tagName = (XMLName)tags.next();
			String className = (String)fTagToClass.get(tagName);
			anOutputStream.writeUTF(tagName.getXmlNamespace());
			anOutputStream.writeUTF(tagName.getName());
			anOutputStream.writeUTF(className);
		}
	}
	
	private void readObject(ObjectInputStream anInputStream) throws Exception {
		// The tables are created before reading because addMapping puts into them while the pairs
		// are replayed.
		fTagToClass = new Hashtable();
		fClassToTags = new Hashtable();
		
		fSourcePath = anInputStream.readUTF();
		fXMLNamespace = anInputStream.readUTF();
		fTimeStamp = anInputStream.readLong();
		int mapCount = anInputStream.readInt();
		for (int i=0; i < mapCount; i++)
		{
			String xmlNamespace = anInputStream.readUTF();
			String shortTagName = anInputStream.readUTF();
			String className = anInputStream.readUTF();
			XMLName tagName = new XMLName(xmlNamespace, shortTagName);
			// Replaying through addMapping restores the class-to-tags table, which is not written.
			addMapping(tagName, className);
		}
	}
}
