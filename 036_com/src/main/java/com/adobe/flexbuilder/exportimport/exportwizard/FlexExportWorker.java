/*
 * Prepares a Flex project for export by turning machine-specific absolute paths in its description
 * files into variable names or a placeholder, and by keeping the build output folder out of the
 * export. The base worker uses this class in three ways: accept filters resources,
 * getFilesToModify names the ActionScript and Flex description files and .project, and modifyFile
 * reads each one and passes it to a rewriting method by file name. For J2EE-type projects the
 * project location is replaced by a placeholder. Otherwise the output folder, server root and CF
 * root become names built from a per-server-type prefix, and paths in the inherited replacements
 * map are substituted or have their link elements removed. Project settings are fetched once and
 * cached in a field that all methods share, and the modify methods record path-to-variable pairs
 * in eclipseVars.
 */
package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Export Worker for Flex projects. It is responsible for replacing the absolute
 * occurrences of Flex SDK path and output folder path with Eclipse variables. 
 */
public class FlexExportWorker extends AbstractExportWorker
{
	/**
	 * Settings of the exported project, filled lazily by getFlexSettings and then reused;
	 * modifyActionScriptProperties and modifyProject read this field directly.
	 */
	private IFlexProjectSettings flexSettings;
	/**
	 * Map that keeps the variables that will be used by migrated
	 * project. 
	 */
	private HashMap<String /*value*/, String/*variable name*/> eclipseVars = new HashMap<String, String>();
	
	/**
	 * Map that keeps the tags that are to be inserted into readme file.
	 */
	private HashMap<String/*variable name*/, String/*tag*/> varsForReadme = new HashMap<String, String>();
	
	
	/**
	 * Name of the readme file that will be created if needed.
	 */
	public static final String README_FILE = "readme_flex_export.txt";
	
	/**
	 * Token written in place of the project location in the description files of J2EE-type
	 * projects, by replacePathToProject.
	 */
	public static final String FLEX_WTP_PLACEHOLDER = "FLEX_WTP_PLACEHOLDER";

	public FlexExportWorker(ExportModel model)
	{
		super(model);
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.exportwizard.AbstractExportWorker#accept(org.eclipse.core.resources.IResource)
	 */
	protected boolean accept(IResource resource)
	{
		// Keeps the base class's decision, then also rejects the resource whose location equals
		// the absolute output folder, so the built output is not exported; a null output folder
		// leaves the base result as it is.
		boolean ret = super.accept(resource);
		if (ret)
		{
			IFlexProjectSettings settings = getFlexSettings();
			IPath path = settings.getAbsoluteOutputFolder();
			if (path != null)
			{
				if (path.equals(resource.getLocation()))
					return false;
			}

		}
		return ret;
	}
	
	
	/**
	 * Resolves the settings on the first call, from the model's project through
	 * FlexProjectManager, and stores them in flexSettings; every later call returns that stored
	 * object.
	 */
	private IFlexProjectSettings getFlexSettings()
	{
		if (flexSettings == null)
		{
			IProject project = getModel().getProject().getProject();
	    	IFlexProject fProject = FlexProjectManager.getFlexProject(project);
	    	flexSettings = fProject.getFlexProjectSettings();
		}
		return flexSettings;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.exportwizard.AbstractExportWorker#getFilesToModify()
	 */
	protected Set<IPath> getFilesToModify()
	{
		// All three are absolute file-system locations under the project directory, so modifyFile
		// can open them with FileInputStream.
		Set<IPath> filter = new HashSet<IPath>();
		IPath path = getModel().getProject().getProject().getLocation().append(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
		filter.add(path);
		path = getModel().getProject().getProject().getLocation().append(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
		filter.add(path);
		path = getModel().getProject().getProject().getLocation().append(".project");
		filter.add(path);
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.exportwizard.AbstractExportWorker#modifyFile(org.eclipse.core.runtime.IPath)
	 */
	protected byte[] modifyFile(IPath file) throws CoreException
	{
		// Files are matched on the last path segment only, ignoring case; .project falls through
		// to the shared return, and any other file comes back re-read but otherwise unchanged.
		// getBytes uses the platform default charset.
		String content = getFileContent(file.toOSString());
		String propertiesFile = ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString();
		if (file.lastSegment().compareToIgnoreCase(propertiesFile) == 0)
		{
			content = modifyActionScriptProperties(content);
			return content.getBytes();
		}
		propertiesFile = FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString();
		if (file.lastSegment().compareToIgnoreCase(propertiesFile) == 0)
		{
			content = modifyFlexProperties(content);
			return content.getBytes();
		}
		if (file.lastSegment().compareToIgnoreCase(".project") == 0)
		{
			content = modifyProject(content);
		}
		return content.getBytes();
	}
	
	private String getFileContent(String path) throws CoreException
	{
        String content = null;
        try 
        {
        	InputStream inputStream = new FileInputStream(path);
        	BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
        	StringBuffer sb = new StringBuffer();
        	String line;
        	// Every line, including the last, gets the platform separator, so the file's line
        	// endings become the platform's and a file without a final newline gains one.
        	String eol = System.getProperty("line.separator");
			while((line = reader.readLine()) != null) 
			{
        	   sb.append(line).append(eol);        	   
        	}
			reader.close();
        	content = sb.toString();
        	
		} 
        catch (IOException e) 
		{
			
			// The localized message is joined with the exception text and handed to the inherited
			// throwCoreException.
			throwCoreException(FlexProjectUI.getString("wizard.wtp.error.readingfile") + e.getMessage());
		}
        return content;

	}
	
	private String modifyActionScriptProperties(String content)
	{
		IFlexProjectSettings settings = getFlexSettings();
		// J2EE-type projects get no variable substitution at all, only the project-location
		// placeholder.
		if (settings.getFlexServerType() == FlexServerType.J2EE_SERVER)
			return replacePathToProject(content);
		
		IPath flexOutputPath = settings.getAbsoluteOutputFolder();
		String replacer = null;
		if (flexOutputPath != null)
		{
			String tmp = flexOutputPath.toString();
			// The output folder string is inserted into the pattern unescaped, and case is
			// ignored; group 2 is the whole outputFolderLocation attribute.
			Pattern pattern = Pattern.compile("(\\s\\S)*(outputFolderLocation=\"" + tmp + "\")(\\s\\S)*", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find())
			{
				String replaceVar = null;
				String serverRootVar = getFlexServerRootVar(settings.getFlexServerType());
				IPath varPath = settings.getServerRoot();
				if (varPath != null)
				{
					// The server root is recorded only the first time it is seen; when eclipseVars
					// already holds it, the prefix test below is skipped and the output folder
					// takes the fallback variable instead.
					if (eclipseVars.containsKey(varPath.toString()) == false)
					{
						eclipseVars.put(varPath.toString(), serverRootVar);
						if (varPath.isPrefixOf(flexOutputPath))
						{
							replaceVar = serverRootVar + "/";
							// The device, such as a drive letter, is dropped before the server
							// root's segments are cut off; segmentCount excludes the device, so
							// what remains is the relative part. Example: server root /srv/www,
							// output /srv/www/app/bin and a PHP server give
							// PHP_FLEX_SERVER_ROOT/app/bin.
							flexOutputPath = flexOutputPath.setDevice(null);
							replaceVar = replaceVar + flexOutputPath.removeFirstSegments(varPath.segmentCount()).toString();
						}
					}
				}
				if (replaceVar == null)
				{
					// Fallback: the output folder's parent is recorded under the variable plus the
					// folder name. Example: output /home/u/out/bin on a NO_SERVER project records
					// /home/u/out mapped to NOSERVER_FLEX_OUTPUT_FOLDER/bin.
					String toSave = flexOutputPath.removeLastSegments(1).toString();
					replaceVar = getFlexOutputVar(settings.getFlexServerType()) + "/";
					replaceVar = replaceVar + flexOutputPath.lastSegment();
					eclipseVars.put(toSave, replaceVar);
				}
				String toReplace = escapeRegExChars(matcher.group(2));
				// The rewritten attribute ends in a slash, e.g.
				// outputFolderLocation="PHP_FLEX_SERVER_ROOT/app/bin/", and only the first match
				// is replaced.
				replacer = "outputFolderLocation=\"" + replaceVar + "/";
				replacer += "\"";
				content = content.replaceFirst(toReplace, replacer);
			}
		}
		
		// now, replace the remaining Flex SDK paths
		// either from CFRootFolder or from Server Root
		
		String replace = null;
		// A CF root is used only when it is an absolute portable path, and otherwise an absolute
		// server root is used; with neither, replace stays null and the whole step is skipped.
		if (settings.getCFRootFolder() != null && Path.fromPortableString(settings.getCFRootFolder()).isAbsolute())
		{
			replace = settings.getCFRootFolder();
			replacer = getCFServerRootVar();
		}
		else
		{
			if (settings.getServerRoot() != null && settings.getServerRoot().isAbsolute())
			{
				replace = settings.getServerRoot().toString();
				replacer = getFlexServerRootVar(settings.getFlexServerType());
			}
		}
		
		if (replace != null)
		{
			// Every occurrence of the root becomes the bare variable name, without ${ }; the
			// generated names contain no $ or backslash, so they need no escaping as replacement
			// text.
			content = content.replaceAll(escapeRegExChars(replace), replacer);
			if (settings.hasServer())
			{
				// now get the path to services-config
				Pattern pattern = Pattern.compile("(\\s\\S)*(&quot;([\\s\\S]*)services-config\\.xml&quot;)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
				// Group 3 is the path between &quot; and services-config.xml inside an XML-escaped
				// argument; the greedy [\s\S]* stretches it to the last such file name.
				Matcher matcher = pattern.matcher(content);
				if (matcher.find())
				{
					IPath tmp = new Path(replace);
					tmp = tmp.setDevice(null);
					IPath tmp2 = new Path(matcher.group(3));
					tmp2 = tmp2.setDevice(null);
					// The path is rewritten only when it still starts with the root, with devices
					// ignored. Example on Windows: root C:/JRun4 with path
					// C:\JRun4\servers\WEB-INF\flex\services-config.xml on an enterprise server
					// gives ${LCDS_FLEX_SERVER_ROOT}\servers\WEB-INF\flex\services-config.xml.
					if (tmp.isPrefixOf(tmp2))
					{
						String replacement = "${" + replacer + "}" + File.separator;
						replacement += tmp2.removeFirstSegments(tmp.segmentCount()).toOSString();
						// Escaping makes ${ and the backslashes literal replacement text; the
						// edited match is then escaped again, so the final replaceAll inserts it
						// verbatim.
						replacement = escapeRegExChars(replacement);
						replacer = matcher.group(0).replaceFirst(escapeRegExChars(matcher.group(3)), replacement);
						content = content.replaceAll(escapeRegExChars(matcher.group(0)), escapeRegExChars(replacer));
					}
				}
			}
		}
		
		// now replace the absolute paths collected in replacements, except the theme's
		Iterator<Map.Entry<String, IPath>> it = replacements.entrySet().iterator();
		// flexSettings is read directly here; the getFlexSettings call at the top of this method
		// has already filled it.
		final IFlexTheme flexTheme = flexSettings.getFlexTheme();
		while ( it.hasNext())
		{
			Map.Entry<String, IPath> entry = it.next();
			replace = entry.getValue().toString();
			// With no theme set, every entry from replacements is applied.
			{
				// Entries whose path string ends with the last segment of the theme location are
				// left alone; this is a plain string suffix test, not a segment comparison. Each
				// remaining path is replaced everywhere by its key.
				String location = flexTheme == null ? null : flexTheme.getLocation(flexSettings).lastSegment();
				if (location == null || !replace.endsWith(location))
				{
					replace = escapeRegExChars(replace);
					content = content.replaceAll(replace, entry.getKey().toString());
				}
			}
		}
		return content;
	}
	
	/**
	 * For each entry in the inherited replacements map, with the theme path skipped by the same
	 * suffix test as above, deletes from the .project text the first link element whose text
	 * contains the path. flexSettings is read directly, so an earlier getFlexSettings call must
	 * already have filled it.
	 */
	private String modifyProject(String content)
	{
		// remove the first link pointing to each replaced path, except the theme's
		Iterator<Map.Entry<String, IPath>> it = replacements.entrySet().iterator();
		final IFlexTheme flexTheme = flexSettings.getFlexTheme();
		while ( it.hasNext())
		{
			Map.Entry<String, IPath> entry = it.next();
			String replace = entry.getValue().toString();
			{
				String location = flexTheme == null ? null : flexTheme.getLocation(flexSettings).lastSegment();
				if (location == null || !replace.endsWith(location))
				{
					// The tag text has no backslash, $ or {, so escaping leaves it unchanged;
					// DOTALL lets an element span lines, and the reluctant .*? keeps each match to
					// one element.
					String linkTag = escapeRegExChars("<link>.*?</link>");
					
					Pattern p = Pattern.compile (linkTag, Pattern.DOTALL);
					
					Matcher matcher = p.matcher(content);
					while (matcher.find())
					{
						if (matcher.group(0).indexOf(replace) != -1)
						{
							// Cutting out the match shifts the offsets, so the loop stops after
							// the first removal; a later link holding the same path stays.
							String tmp = content.substring(0, matcher.start());
							tmp += content.substring(matcher.end());
							content = tmp;
							break;
						}
					}
				}
			}
		}

		return content;
	}
	

	/**
	 * Replaces the project location in portable form with '/' separators and in OS form, e.g.
	 * C:/ws/app and C:\ws\app on Windows, so both spellings become the placeholder; only the OS
	 * form is escaped before use as a pattern.
	 */
	private String replacePathToProject(String content)
	{
		String replace = getFlexSettings().getProjectLocation().toString();
		content = content.replaceAll(replace, FLEX_WTP_PLACEHOLDER);
		
		replace = escapeRegExChars(getFlexSettings().getProjectLocation().toOSString());
		content = content.replaceAll(replace, FLEX_WTP_PLACEHOLDER);
		
		return content;
	}
	
	private String getFlexOutputVar(FlexServerType flexServerType)
	{
		// E.g. PHP_SERVER gives PHP_FLEX_OUTPUT_FOLDER.
		return getPrefix(flexServerType) + "FLEX_OUTPUT_FOLDER";
	}
	private String modifyFlexProperties(String content)
	{
		IFlexProjectSettings settings = getFlexSettings();
		// if WTP project, replace all occurrence of project.location
		// with placeholder constant.
		if (settings.getFlexServerType() == FlexServerType.J2EE_SERVER)
			return replacePathToProject(content);
		
		IPath serverRoot = settings.getServerRoot();
		if (serverRoot != null)
		{
			// The value may contain any characters other than a double quote.
			Pattern pattern = Pattern.compile("(\\s\\S)*(serverRoot=\"[^\"]*\")(\\s\\S)*", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			// Only the first serverRoot attribute is rewritten, to the bare variable name, e.g.
			// serverRoot="JSP_FLEX_SERVER_ROOT"; an existing eclipseVars entry for the same root
			// is kept.
			if (matcher.find())
			{
				String toReplace = escapeRegExChars(matcher.group(2));
				String toSave = serverRoot.toString();
				String replaceVar = getFlexServerRootVar(settings.getFlexServerType());
				if (eclipseVars.containsKey(toSave) == false)
					eclipseVars.put(toSave, replaceVar);
				String replacer = "serverRoot=\"" + replaceVar + "\"";
				content = content.replaceFirst(toReplace, replacer);
			}
		}
		// Unlike the server root, the CF root is stored without checking for an existing entry, so
		// it overwrites an earlier mapping for the same path; the attribute is also rewritten
		// whether or not the path is absolute.
		if (settings.getCFRootFolder() != null)
		{
			// create a path instead of just a string
			serverRoot = new Path(settings.getCFRootFolder());
			Pattern pattern = Pattern.compile("(\\s\\S)*(CFRoot=\"[^\"]*\")(\\s\\S)*", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find())
			{
				String toReplace = escapeRegExChars(matcher.group(2));
				String toSave = serverRoot.toString();
				String replaceVar = getCFServerRootVar();
				eclipseVars.put(toSave, replaceVar);
				String replacer = "CFRoot=\"" + replaceVar + "\"";
				content = content.replaceFirst(toReplace, replacer);
			}
		}
		return content;
	}
	
	private String getCFServerRootVar()
	{
		return "CFROOT_FLEX";
	}
	
	private String getFlexServerRootVar(FlexServerType flexServerType)
	{
		
		// E.g. CF_SERVER gives CF_FLEX_SERVER_ROOT.
		return getPrefix(flexServerType) + "FLEX_SERVER_ROOT";
	}

	/**
	 * Maps the eight listed server types to the prefixes of the generated variable names.
	 */
	private final static HashMap<FlexServerType, String> serverTypeToPrefix = new HashMap<FlexServerType, String>();
	static 
	{
		serverTypeToPrefix.put(FlexServerType.ENTERPRISE_SERVER , "LCDS_");
		serverTypeToPrefix.put(FlexServerType.J2EE_SERVER , "WTP_");
		serverTypeToPrefix.put(FlexServerType.JSP_SERVER , "JSP_");
		serverTypeToPrefix.put(FlexServerType.CF_SERVER , "CF_");
		serverTypeToPrefix.put(FlexServerType.CF_NO_REMOTE_SERVER , "CFNOREMOTE_");
		serverTypeToPrefix.put(FlexServerType.ASP_SERVER , "ASP_");
		serverTypeToPrefix.put(FlexServerType.PHP_SERVER , "PHP_");
		serverTypeToPrefix.put(FlexServerType.NO_SERVER , "NOSERVER_");
	}
	private String getPrefix(FlexServerType flexServerType)
	{
		// For a type not in the map this returns null, which string concatenation in the callers
		// renders as the text null.
		if (serverTypeToPrefix.containsKey(flexServerType))
			return serverTypeToPrefix.get(flexServerType);
		return null;
	}
	
	/**
	 * One file at a time instead of try do make it general.
	 * 
	 * @param zos The stream where to write new files
	 * @throws IOException
	 */
	protected void addNewFiles(ZipOutputStream zos) throws IOException
	{
		// The readme is written only when varsForReadme has entries: a description line, then one
		// line per variable, made by formatting its stored tag with the variable name. HashMap
		// order is unspecified, so the line order is not fixed.
		if (!varsForReadme.isEmpty())
		{
			String newLine = System.getProperty("line.separator");
			String content = Messages.getString("export.readme.desc");
			content += newLine;
			Iterator<String> iter = varsForReadme.keySet().iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				content += Messages.format(varsForReadme.get(key), key);
				content += newLine;
			}
			
			// The readme entry is written before the base class adds its own files; getBytes uses
			// the platform default charset.
			ZipEntry zipEntry = new ZipEntry(README_FILE); 
			zos.putNextEntry(zipEntry);
			zos.write(content.getBytes());
		}
		super.addNewFiles(zos);
	}
	
	protected String escapeRegExChars(String string)
	{
        // Puts a backslash before each backslash, $ and {, e.g. C:\a${b} becomes C:\\a\$\{b}; the
        // result serves both as a pattern and as replacement text. Other regex metacharacters such
        // as . or ( keep their meaning.
        return string.replaceAll(//
                "([\\\\\\$\\{])", // Special characters to escape to make them
                // literal
                "\\\\$1");// Escaping character plus original character
	}

}
