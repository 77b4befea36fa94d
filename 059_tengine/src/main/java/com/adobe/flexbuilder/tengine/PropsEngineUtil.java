package com.adobe.flexbuilder.tengine;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class containning some helper methods used to load properties.
 *
 *
 */
public class PropsEngineUtil {
	 //
	 // Constants
	 //	
    /**
     * Filename of the folderProps.properties file
     */
	 public static String PROPS_FILE = "folderProps.properties";

	 
	 //
	 // Class methods.
	 //
    /**
	 * returns the properties for the particular folder
	 * @param sourceFolder
	 * @param vmContext
	 * @return
	 */
	public static Properties loadProps(IPath sourceFolder,
			VelocityContext vmContext) throws CoreException {
		// The properties file must sit directly in the source folder.
		IPath propsFilePath = sourceFolder.append(PROPS_FILE);
		Properties folderProps = null;
		
		// Does the file exist?
		File propsFile = propsFilePath.toFile();
		if( !propsFile.exists() )
		{
			String message = MessageFormat.format(Messages.getString("PropsEngineUtil.fileDoesntExist"),propsFilePath);			
			throw FlexProjectCore.createCoreException(message, null);
		}

		// Load properties from file.
		Template t = VelocityManager.getTemplate(
				propsFilePath.toPortableString());
		StringWriter writer = new StringWriter();
		
		InputStream propsStream;
		try {
			// Template references in the properties file are expanded before parsing, so values
			// may come from the context.
			t.merge(vmContext, writer);
			propsStream = null;
		} catch (Exception e) {
			throw FlexProjectCore.createCoreException("Unable to parse properties file: " + sourceFolder.toPortableString(), e);
		}
		
		try {			
			// The merged text is parsed by hand, not with Properties.load, so backslashes are kept
			// literally.
			folderProps = loadPropsFromNativeString(writer.toString());			
		} catch (IOException e) {			
			throw new RuntimeException(e);
		} finally {
			if (propsStream != null) {
				try {
					propsStream.close();
				} catch (IOException e) {	
					
				}
			}
		}		 
		
		return folderProps;
	}
	
	/**
	 * creates a properties object out of a string in native ascii (similar to the loadProperties
	 * handles # comment lines and name=value lines)
	 * @param propsString
	 * @return 
	 * @throws IOException
	 */
	public static Properties loadPropsFromNativeString(String propsString) throws IOException {
		Properties ret = new Properties();
		BufferedReader bufRead = new BufferedReader(new StringReader(propsString));
		String line = "";
	    while ((line = bufRead.readLine()) != null) {
			// Only a '#' in the first column marks a comment; blank lines and lines without '='
			// are skipped.
			if (line.length() > 0 && line.charAt(0) != '#') {
				// we want to support = on the values and names for properties
				String[] tmArr = line.split("=",2);
				if (tmArr.length == 2) {
					// The split limits to two parts, so for "a=b=c" the name is "a" and the value
					// "b=c". A repeated name keeps the last value.
					ret.setProperty(tmArr[0].trim(), tmArr[1].trim());
				}
			}
		}
		return ret;		
	}
	
	/**
	 * looks inside of a node for a matching node by xpath and value 
	 * it returns the node matching the value, or ownerElement if it's an atribute
	 * @param node
	 * @param xPath
	 * @param value
	 * @return
	 */
	public static Node selectNode(Node node, String xPath, String value) {
		Node ret = null;		
		NodeList matchedNodes = XMLUtil.selectNodes(node, xPath);
		
		for (int i=0; i<matchedNodes.getLength(); i++) {
			Node tmNode = matchedNodes.item(i);
			
			// For an attribute step the element that owns the attribute is returned, so callers
			// can remove or replace the whole element.
			if (tmNode instanceof Attr) {
				// Attribute values are compared exactly, with no trimming.
				if (tmNode.getNodeValue().equals(value)) {
					return ((Attr)tmNode).getOwnerElement();
				}
			} else {
				// An element with no child nodes is skipped.
				String tmVal = tmNode.getFirstChild() == null ? null : tmNode.getFirstChild().getNodeValue();
				if (value.equals(tmVal)) {
					return tmNode;
				}
			}
		}
		// Null means no node matched.
		return ret;
	}
}
