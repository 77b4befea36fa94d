package com.adobe.flexbuilder.tengine;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.velocity.Template;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Engine to modify an XML file based on a xpath. This should be used for example to modify the flex-config.xml:
 * the xpath files needs to contain the following properties as in the flex-config.xml mapping example:
 * 
 * fileName, name of the file to be modified
 * xpath, xpath to search for the value
 * xpath_value, value to be searched on xpath
 * tag, file to be used to create the tag to add or modify 
 * sample_file, in case of not being able to find flex-config.xml in the destination replace it with this file
 *
 *
 */
public class XmlEngine extends TEngine
 {
	
	/**
	 * Constructor for the class.
	 * @param sourceFolder,destFolder,contextObject
	 */
	public XmlEngine(IPath sourceFolder, IPath destFolder, Map contextObject) throws CoreException 	
	{
		super(sourceFolder,destFolder,contextObject);	
	}

	//
	// Public methods.
	//
	 
	/**
	 * run the class. the actual engine is run here
	 * @throws CoreException 
	 */
	@Override
	public void run() throws CoreException
	{
		// A missing "fileName" property gives a null segment to append.
		IPath xmlPath = this.destFolder.append(this.folderProps.getProperty("fileName"));
		if (xmlPath.toFile().exists()) {
			InputStream input = null;
	    	OutputStream fw = null;
	    	
	    	try{
	    		input = new FileInputStream( xmlPath.toFile() );
	    		Document doc = XMLUtil.toDocument(input);        		
	    		Node modifNode =  PropsEngineUtil.selectNode(doc, this.folderProps.getProperty("xpath"), this.folderProps.getProperty("xpath_value"));
	    		// check if Node does not exist or exists and create it if it doesn't
	    		if (modifNode == null) {
	    			// When no node matches the value, the path is created or reused, and that node
	    			// is then replaced by the tag.
	    			modifNode = createNode(doc,this.folderProps.getProperty("xpath"));
	    		}
	    		Node parent =modifNode.getParentNode();	    		
	    		// create the tag to insert
    			Template t = VelocityManager.getTemplate(this.sourceFolder.append(this.folderProps.getProperty("tag")).toPortableString());
    			StringWriter writer = new StringWriter();
        		t.merge(this.vmContext, writer);
        		Document fragment = XMLUtil.toDocument(new ByteArrayInputStream(writer.toString().getBytes()));
        		// The matched node is replaced in place, keeping its position among its siblings.
        		parent.replaceChild(doc.importNode(fragment.getFirstChild(), true), modifNode);

        		fw = new FileOutputStream(xmlPath.toPortableString());  
                fw.write(XMLUtil.toString(doc).getBytes());
	            		
	    	} catch (Exception e) {
	        	throw FlexProjectCore.createCoreException(MessageFormat.format(Messages.getString("XmlEngine.errorModify"), this.folderProps.getProperty("fileName")),e);
	        }finally { 
	    		try{
	    			if( input != null )
	    				input.close();
	        		if( fw != null )
	        			fw.close();
	    		}catch ( Exception e ){
	            	throw new RuntimeException(e);
	    		}
	    	}
		} else {
			// Without the target file, the sample file is copied in as a template, and the tag is
			// not applied.
			copyFile(this.folderProps.getProperty("sample_file"),this.folderProps.getProperty("fileName"));
		}
	}
	
	/**
	 * creates a node on the document if that node doesn't exist.
	 * Walks the element tags of the xpath (attribute steps are skipped), reusing
	 * existing nodes and creating the missing ones, and returns the last node.
	 * 
	 * @param doc
	 * @param xpath
	 * @return
	 */
	private Node createNode(Document doc, String xpath) {
		// A leading "/" gives an empty first tag, and charAt(0) on it throws; so do "//" steps.
		String[] tags = xpath.split("\\/");
		Node tmNode = doc;
		for (int i=0; i<tags.length; i++) {	
			// Attribute steps are skipped, so the returned node is the element that would carry
			// the attribute.
			if (tags[i].charAt(0) != '@') {
				// we search for an existing node or we create it
				Node newNode = XMLUtil.selectSingleNode(tmNode,tags[i]);
				if (newNode == null) {
					newNode = doc.createElement(tags[i]);
					tmNode.appendChild(newNode);					
				}
				tmNode = newNode;
			}
		}		
		return tmNode;
	}
}
