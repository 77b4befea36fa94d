/*
 * Builds a small XML document of debug-host settings and writes it as DebugHostInfo.xml into a
 * given folder. One shared instance holds a single in-memory DOM with a DebugInfo root and a flag
 * that records whether any value has changed. Callers call init, queue values with addDataNode,
 * copy them into the DOM with persistDataNodes, and then call writeFile. getDataNodeValue reads
 * from the DOM, so it sees a value only after persistDataNodes has run.
 */
package com.adobe.flashbuilder.launching.multiplatform.contributor;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("nls")
public class CreateXMLUtility
{
	private static CreateXMLUtility instance;
	
	public static final String XML_FILE_NAME = "DebugHostInfo.xml";
	public static final String HOST_IP = "host_ip";
	public static final String ON_DEVICE_FLAG = "on_device"; 

	/**
	 * Static DOM state shared by every caller and created once in getInstance, so values from
	 * earlier launches stay in the tree until they are overwritten.
	 */
	private static Element rootElement;
	/**
	 * Set by addNode when it adds or changes an element, and cleared only by init.
	 */
	private static boolean  isModified;
	private static Document document;
	/**
	 * Path of the last successful write, which lets writeFile rewrite the file when the target
	 * folder changes even if no value changed.
	 */
	private static String lastWrittenPath;
	/**
	 * Pending name/value pairs that are kept across calls; adding the same name again replaces its
	 * value.
	 */
	private HashMap<String, String> data;

	
	private CreateXMLUtility(){
	}
	
	/*
	 * Singleton Factory 
	 */
	public static CreateXMLUtility getInstance(){
		if( instance == null ){
			instance = new CreateXMLUtility();
			 // The document and root element are created only on the first call, and later calls
			 // reuse them.
			 try
			 {
				 DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
				 DocumentBuilder parser = fact.newDocumentBuilder();
				 document = parser.newDocument();
				 rootElement = document.createElement("DebugInfo");
	             document.appendChild(rootElement);
			 }
			 catch(ParserConfigurationException e)
			 {
				 GlobalLog.log(e.getLocalizedMessage(), e);
				 // Returns null when no XML parser can be configured, so callers check the result.
				 return null;
			 }
		}
		return instance;
	}
	
	public void init(){
		isModified = false;
	}
	
	/*
	 * Add value as Node
	 */
	private void addNode(String name, String value){
		 // Looks for an existing element with this name among the root's children. Adding host_ip
		 // again with the same address leaves the tree and the flag untouched, while a new address
		 // rewrites the text in place.
		 NodeList childNodes = rootElement.getChildNodes();
		
		 for(int i=0 ; i < childNodes.getLength() ; i++){
			 Node node = childNodes.item(i);
			 if(name.equals(node.getNodeName())){
				 // Relies on the matched element's first child being the text node this method
				 // appends when it creates the element.
				 if(!value.equals(node.getFirstChild().getNodeValue())){
					 node.getFirstChild().setNodeValue(value);
					 isModified = true;
				 }
				 return;
			 }
		 }
		 	Element em = document.createElement(name);
			em.appendChild(document.createTextNode(value));
			
			rootElement.appendChild(em);
			
			isModified = true;
	 }
	
	public void writeFile(IPath path){
		
		File outFile = new File(path.append(XML_FILE_NAME).toOSString());
		// Writes when values changed since init, when the file is missing, for example after
		// cleanup deleted it, or when the last write went to a different file.
		if(isModified || !outFile.exists() || !outFile.getPath().equals(lastWrittenPath)){
			 try
			 {
				FileOutputStream os = new FileOutputStream(outFile);
			 
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
	          
				Transformer transformer = transformerFactory.newTransformer();
	          
				DOMSource source = new DOMSource(document);
	          
				StreamResult result = new StreamResult(os);
	          
				// Serializes the whole DOM, including entries set by earlier calls, with the
				// default identity transformer.
				transformer.transform(source, result);
				os.flush();
				os.close();
				// Recorded only after the transform succeeds, so a failed write is tried again on
				// the next call.
				lastWrittenPath = outFile.getPath();
			 }
			 catch(TransformerConfigurationException e){
				 GlobalLog.log(e.getLocalizedMessage(), e);
			 }
			 catch(TransformerException e){
				 GlobalLog.log(e.getLocalizedMessage(), e);
			 }
			 catch(FileNotFoundException e){
				 GlobalLog.log(e.getLocalizedMessage(), e);
			 }
			 catch(IOException e){
				 GlobalLog.log(e.getLocalizedMessage(), e);
			 }
		}
	}
	
	public void addDataNode(String nodeName, String nodeValue) {
		if (data == null)
			data = new HashMap<String, String>();
		data.put(nodeName, nodeValue);		
	}
	
	public void persistDataNodes() {
		if (data != null) {
			for (String name : data.keySet()) {
				// Each queued pair goes through addNode, which decides whether the tree actually
				// changes.
				addNode(name, data.get(name));
			}
		}
		return;
	}
	
	public String getDataNodeValue(String nodeName) {
		if (nodeName == null)
			return null;
		
		NodeList nodeList = rootElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Returns the text of the first child element with this name, or null when there is
			// none.
			if (node.getNodeName().equals(nodeName))
				return node.getFirstChild().getNodeValue();
		}
		return null;
	}
}
