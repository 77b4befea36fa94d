package com.adobe.flexbuilder.tengine;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.wizards.FlexProjectWtpHelper;
import com.adobe.flexbuilder.util.WebXmlHelper;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * engine class that takes care of modifiying the web.xml, replacing or adding the servlets
 * listed in folderProps.properties.
 *   
 *
 */
public class WebXmlEngine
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
	 * Constructor for the class. 
	 * @param project the project whose web.xml is modified
	 * @param sourceFolder the source folder
	 * @param contextObject the object used as context for the template engine
	 * @throws CoreException 
	 */
	public WebXmlEngine(IProject project, IPath sourceFolder, Map contextObject) throws CoreException
	{
		this.sourceFolder = sourceFolder;
		vmContext = new VelocityContext(contextObject);	
		folderProps = PropsEngineUtil.loadProps(sourceFolder,vmContext);	
		this.project = project;
	}
	 
	//
	 // Public methods.
	 //
	 
	/**
	 * run the class. the actual engine is run here
	 * @throws CoreException 
	 */
	public void run() throws CoreException
	{		
		// The workspace file is looked up by location to clear its read-only flag before plain
		// streams write it.
		IPath webXmlPath = this.project.getLocation().append(FlexProjectWtpHelper.getWebContentPath(this.project, "WEB-INF/web.xml"));
		
		// Get file and clear ReadOnly flag if necessary:

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFileForLocation(webXmlPath);
		
		// The flag is cleared before parsing, so it stays cleared even if the update below fails.
		removeReadOnlyFlag(file);		
		try{
			Document document = XMLUtil.toDocument(
					new File(webXmlPath.toPortableString())
			);
			
			String strServlets = this.folderProps.getProperty("servlets");
			// A missing "servlets" property makes the split throw, reported as the error below.
			String[] servlets = strServlets.split(",");
			
			// remove previous servlet configuration if it already exists, then add the new one
			int i = 0;
			for (i=0;i<servlets.length; i++) {
				String servletPart = this.folderProps.getProperty(servlets[i]);
				
				Node servletNode =  WebXmlHelper.existsServlet(document, servlets[i]);			
				if (servletNode != null) {
					// The servlet node found is taken to be two levels below the servlet element,
					// and that element is removed.
					Node tmNode = servletNode.getParentNode().getParentNode();
					tmNode.getParentNode().removeChild(tmNode);
					// The mapping is assumed to exist whenever the servlet does; without one,
					// getParentNode here throws.
					tmNode = PropsEngineUtil.selectNode(document, "web-app/servlet-mapping/servlet-name", servlets[i]);
					tmNode = tmNode.getParentNode();
					tmNode.getParentNode().removeChild(tmNode);					
				}				
				IPath servletFragmentPath = sourceFolder.append(servletPart);
				Template t = VelocityManager.getTemplate(servletFragmentPath.toPortableString());
				StringWriter writer = new StringWriter();
				t.merge(vmContext, writer);
				Document fragment = XMLUtil.toDocument(new ByteArrayInputStream(writer.toString().getBytes()));
				Node destWebAppNode = document.getElementsByTagName("web-app").item(0);
				// All children of the fragment's root are appended, so the wrapper root itself is
				// not copied; whitespace text nodes come along too.
				NodeList insertNodes = fragment.getFirstChild().getChildNodes();
				// we insert the nodes here as siblings
				for (int j=0;j<insertNodes.getLength(); j++) {
				  destWebAppNode.appendChild(document.importNode(insertNodes.item(j), true)); 
				}				
			}
			 
			// Write the modified web.xml.
			FileOutputStream fw= new FileOutputStream(webXmlPath.toPortableString());
			fw.write(XMLUtil.toString(document).getBytes());
			// The stream is not closed if write throws.
			fw.close();
			
		} catch (Exception e) {	
			// Any failure is reported with the file copy error message.
			throw FlexProjectCore.createCoreException(Messages.getString("FileCopy.ErrorCopyFiles"),e);
		}	
	}
	
	/**
	 * Clears the ReadOnly flag on the given file, if it is set.
	 * 
	 * @param file The file to remove the ReadOnly flag on
	 */
	private void removeReadOnlyFlag(IFile file) throws CoreException
	{
		if (file != null)
		{
			ResourceAttributes attrs = file.getResourceAttributes();
			if (attrs != null && attrs.isReadOnly())
			{
				// Only the read-only bit is changed; the other attributes are written back as
				// read.
				attrs.setReadOnly(false);
				file.setResourceAttributes(attrs);
			}
		}
	}	
}
