package com.adobe.flexbuilder.tengine;

import java.net.URL;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class that manages the velocity static engine and makes sure it's initialized
 *
 */
public class VelocityManager {
	
	/**
	 * initializes the template engine.
	 */
	public static void init() throws Exception
	{
		// Create properties to tell Velocity where to get templates from.
		Properties p = new Properties();
		// -> use "file" for normal loader and "string" for StringReader.
		p.put("resource.loader","file,string");
		// -> Classpath Resource Loader settings.
		p.put("class.resource.loader.description","Velocity Classpath");
		// No "class" entry is listed in resource.loader, so these classpath settings are not used
		// by the loaders above.
		p.put("class.resource.loader.class","org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		// -> FileResourceLoader to provide compatibility with file-based templates.
		p.put("file.resource.loader.class","com.adobe.flexbuilder.tengine.AbsoluteFileResourceLoader");
		// The path is empty, so template ids are passed as full paths, which is why callers use
		// toPortableString of absolute paths.
		p.put("file.resource.loader.path","");
		// Caching is off, so each getTemplate rereads the file and edits to templates take effect
		// without a restart.
		p.put("file.resource.loader.cache","false");
		p.put("file.resource.loader.modificationCheckInterval","0");
		// -> Custom StringResourceLoader to load templates from strings (e.g. snippets).
		p.put("string.resource.loader.class","com.adobe.flexbuilder.tengine.StringResourceLoader");
		
		// Disable velocity logger.
		p.put("runtime.log.logsystem.class","org.apache.velocity.runtime.log.NullLogSystem");

		
		// Find <bundle-root>/templates/macros path for velocity macro library.			
		URL macrosURL = FileLocator.find(Activator.getDefault().getBundle(), Path.fromPortableString("templates/macros"), null);
		// resolve turns the bundle URL into a local file URL so its path can be given to Velocity;
		// a missing folder leaves macrosURL null and this throws.
		IPath macrosPath = Path.fromPortableString(FileLocator.resolve(macrosURL).getPath());		
		p.put("velocimacro.library",macrosPath.append("basic.vm").toPortableString());
		
		// Velocity is the static singleton, so these settings apply to every engine in the
		// process.
		Velocity.init(p);
	}
	
	/**
	 * Returns a velocity template of the given id. The method is like Velocity.getTemplate(templateId) except
	 * it doesn't throw a checked exception, making it more suitable to use in contexts where throwing a checked
	 * exception is a problem.
	 * 
	 * @param templateId
	 * @return
	 */
	public static Template getTemplate(String templateId){
		Template ret = null;
		try {
			ret = Velocity.getTemplate(templateId);
		} catch (Exception e) {			
			// Template errors are unchecked here; callers inside a try see them as an Exception,
			// others see them propagate.
			throw new RuntimeException(e);
		}
		return ret;
	}
	
}
