package com.adobe.flexbuilder.tengine;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.IOverwriteResourceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.MethodInvocationException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Template engine. Add some extra functionality to the java VTL library.
 *
 *
 */
public class TEngine
{	
	 //
	 // Fields.
	 //
	 
	/**
	 * the velocity context objects
	 */
	protected VelocityContext vmContext = null;	
	
	/**
	 * the destination folder
	 */
	protected IPath destFolder;	
	
	/**
	 * loaded properties from folderProps.properties
	 */
	protected Properties folderProps;
	
	/**
	 * the source folder
	 */
	protected IPath sourceFolder;
	
	/**
	 * Handler used to get use input when overwriting a file.
	 */
	protected IOverwriteResourceHandler overwriteHandler;
	
	
	 //
	 // Class methods.
	 //
	 
	/**
	 * Initialize the templates engine. This methods must be called before creating an engine.
	 * 
	 * @throws Exception 
	 */
	public static void init() throws Exception
	{
		// This must run once before any engine builds templates, since all of them read through
		// VelocityManager.
		VelocityManager.init();	
	}

	/**
	 * constructor for a Texengine object
	 * @param sourceFolder
	 * @param destFolder
	 * @throws CoreException 
	 */
	public TEngine(IPath sourceFolder, IPath destFolder, Map contextObject) throws CoreException 	
	{
		this(sourceFolder,destFolder,contextObject,null);	
	}
	
	/**
	 * auxiliar constructor to contain the main functionality of the class 
	 * @param sourceFolder
	 * @param destFolder
	 * @param contextObject
	 * @param overwriteHandler
	 * @throws CoreException
	 */
	public TEngine(IPath sourceFolder, IPath destFolder, Map contextObject, IOverwriteResourceHandler overwriteHandler) throws CoreException 
	{
		this.sourceFolder = sourceFolder;
		vmContext = new VelocityContext(contextObject);					
		
		// Loading the properties here means a missing folderProps.properties fails the
		// constructor, not run().
		folderProps = PropsEngineUtil.loadProps(sourceFolder,vmContext);	
		
		this.destFolder = destFolder;
		
		this.overwriteHandler = overwriteHandler;
	}
	
	 /**
	  * constructor for TEngine receiving portable path strings
	 * @param sourceFolder
	 * @param destFolder
	 * @param contextObjects
	 * @throws CoreException
	 */
	public TEngine(String sourceFolder, String destFolder, Map contextObjects) throws CoreException
	{
		this(Path.fromPortableString(sourceFolder),Path.fromPortableString(destFolder),contextObjects);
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
			// Check all files listed and try to copy them.
			Iterator it = folderProps.keySet().iterator();
			// Each property is a source name mapped to a destination name; Properties gives no
			// order, so files are copied in any order.
			while( it.hasNext() )
			{
				String srcFile = (String) it.next();
				String destFile = folderProps.getProperty(srcFile);
				copyFile(srcFile,destFile);
			}
		}	
	
	/**
	 * copy a single file
	 * @param srcFileName
	 * @param destFileName
	 * @throws CoreException 
	 */
	protected void copyFile(String srcFileName, String destFileName) throws CoreException
	{
		IPath srcFilePath = sourceFolder.append(srcFileName);
		IPath destFilePath = destFolder.append(destFileName);
		Template t = VelocityManager.getTemplate(
				srcFilePath.toPortableString());
		OutputStreamWriter writer = null;
		Charset utf8_cs = Charset.forName("UTF-8");
		
		try {
			// Make sure the destination folder exists.
			IPath destFolder = destFilePath.removeLastSegments(1);
			// The parent folder is created before the overwrite check, so it can exist even when
			// the copy is skipped.
			File destFolderF = new File (destFolder.toPortableString());
			if (! destFolderF.exists())
				destFolderF.mkdirs();
				
			// Overwrite check.
			File destFile = new File(destFilePath.toPortableString());
			// With no handler, an existing file is always overwritten.
			if (destFile.exists() && overwriteHandler != null && !overwriteHandler.canOverwriteFile(destFilePath))
			{
				// A refused overwrite returns quietly, with no error and no output written.
				return;
			}
				
			// Transform template and write to file.
			writer = new OutputStreamWriter(
				    new FileOutputStream(destFile), utf8_cs);	
			// The destination is truncated when the stream opens, so a merge failure leaves a
			// partly written file.
			t.merge(vmContext, writer);
		} catch (Exception e) {	
			Throwable toWrap = e;
			if( e instanceof MethodInvocationException)
			{
				MethodInvocationException me = (MethodInvocationException)e;
				// A CoreException thrown inside a template method call is rethrown unchanged, so
				// callers keep its status.
				Throwable realE = me.getWrappedThrowable();
				if( realE instanceof CoreException )
				{				
					throw (CoreException)realE;
				}
				toWrap = realE;
			}
			throw FlexProjectCore.createCoreException(MessageFormat.format(Messages.getString("TEngine.UnableToCopy"), srcFileName, destFileName, toWrap.getMessage()),	toWrap);												
		}finally {
    		try{    			
        		if(writer != null)
        			writer.close();
    		}catch ( Exception e ){
            	throw new RuntimeException(e);
    		}
    	}
	}
}
