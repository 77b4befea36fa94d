/*
 * Adds generated destinations to the project's data-management-config.xml. The constructor renders
 * folderProps.properties through Velocity with the given context objects, and run() depends on
 * those loaded properties. run() reads the comma-separated "destinations" key; for each name it
 * removes any existing destination element with that id, renders the template file named by that
 * name's property, and appends the result under the first service element. The file is written
 * back only after every destination is processed. canApplyLCDS only checks that the config file
 * exists in the project's web content.
 */
package com.adobe.flexbuilder.tengine;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.wizards.FlexProjectWtpHelper;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Engine Class that takes cares of setting up the LCDS integration.
 *
 */
public class DataManagementConfigEngine 
{
	 //
	 // Fields.
	 //
	 
	/**
	 * the velocity context objects
	 */
	protected VelocityContext vmContext = null;	
	
	/**
	 * loaded properties from folderProps.properties
	 */
	protected Properties folderProps;
	
	/**
	 * the source folder
	 */
	protected IPath sourceFolder;
	
	private IProject project;
	 
	 //
	 // Constructors.
	 //
	 
	/**
	 * Constructor for the class. * 
	 * @throws CoreException 
	 */
	public DataManagementConfigEngine(IProject project, IPath sourceFolder, Map contextObject) throws CoreException     
	{
		this.sourceFolder = sourceFolder;
		vmContext = new VelocityContext(contextObject);	
		// The properties file is itself a Velocity template rendered with the same context, so
		// keys and values can hold template variables; loadProps throws CoreException when the
		// file is missing from sourceFolder.
		folderProps = PropsEngineUtil.loadProps(sourceFolder,vmContext);	
		this.project = project;		
	}
	 
	//
	// Public methods.
	//
	 
	/**
	 * Run the class. The actual main function is called here.
	 * @throws CoreException 
	 */
	public void run() throws CoreException
	{		
		// getWebContentPath yields a project-relative path, so it is appended to the project
		// location to get the absolute file that is both read and overwritten.
		IPath dmcPath = this.project.getLocation().append(FlexProjectWtpHelper.getWebContentPath(this.project, "WEB-INF/flex/data-management-config.xml"));
        
        InputStream input = null;
    	OutputStream fw = null;        
        try{
        	
            // Create a modified version of data-management-config file.        	
            input = new FileInputStream( dmcPath.toFile() );
            Document doc = XMLUtil.toDocument(input);
            
            String strDestinations = this.folderProps.getProperty("destinations");
            // For example "a,b" yields two destinations; entries are not trimmed, and a missing
            // key fails here and is wrapped by the catch below.
            String[] destinations = strDestinations.split(",");
            
            Node serviceNode = XMLUtil.selectNodes(doc, "service").item(0);            
            for (int i = 0; i < destinations.length; i++) {
            	// Removing the element whose id attribute matches first means running again
            	// replaces a destination instead of adding a second copy.
            	Node tmDest = PropsEngineUtil.selectNode(doc, "service/destination/@id", destinations[i]);
            	if (tmDest != null) {            		
            		serviceNode.removeChild(tmDest);            		
            	}
            	String destinationPart = this.folderProps.getProperty(destinations[i]);
            	IPath fragmentPath = this.sourceFolder.append(destinationPart);
            	Template t = VelocityManager.getTemplate(fragmentPath.toPortableString());
    			StringWriter writer = new StringWriter();
        		t.merge(this.vmContext, writer);
        		Document fragment = XMLUtil.toDocument(new ByteArrayInputStream(writer.toString().getBytes()));
            	// The rendered fragment belongs to another Document, so it must be imported before
            	// it can be appended to this one.
            	serviceNode.appendChild(doc.importNode(fragment.getFirstChild(), true));           	               	
            }   
            
            fw = new FileOutputStream(dmcPath.toPortableString());  
            fw.write(XMLUtil.toString(doc).getBytes());
            
        } catch (Exception e) {
        	throw FlexProjectCore.createCoreException(Messages.getString("DataManagementConfigEngine.errorModifyDMC"),e);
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
	}
	
	/**
	 * method that returns whether the lcds integration can be applied or not depending on the existence of some files
	 * @param project
	 * @return
	 */
	public static boolean canApplyLCDS(IProject project) {
		boolean ret = false;		
		IPath configFile =  FlexProjectWtpHelper.getWebContentPath(project, "WEB-INF/flex/data-management-config.xml");
		// exists takes the project-relative path, unlike run(), which builds an absolute location.
		if (project.exists(configFile)) {
			ret = true;
		}		
		return ret;
	}
}
