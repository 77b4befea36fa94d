/*
 * Manages theme folders on disk and the theme objects built from them. It writes and reads the
 * metadata.xml that describes a user theme, copies and deletes theme directories, lists SDK themes
 * from the installer's sdk_themes.xml and user themes found under a per-OS user theme folder, and
 * filters those themes by SDK version and project framework options. The copy helpers run
 * initAndCheck first; it resets the four public static fields and, when the user confirms
 * replacing an existing folder, fills them with the replaced theme's name and category, where they
 * stay readable after the copy returns. Theme lists come from getSDKThemes and getExternalThemes
 * and pass through isApplicable and isValidTheme into getVisibleThemes, adjustTheme and the
 * default-theme helpers. generateDesignSwfs compiles a theme's CSS, or the CSS unpacked from its
 * SWC, into a SWF cached per SDK, building the Halo theme first for Halo-based themes so that
 * halo_defaults.css exists when they compile.
 */
package com.adobe.flexbuilder.project.themes;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.compiler.CompilerArgs;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.internal.ReleaseProblemManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.util.FileCopy;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FlexThemeUtility provides utility functions related to user defined and
 * predefined themes for an ActionScript/Flex project.
 * 
 */
public class FlexThemeUtility
{
	/**
	 * Accepts file names equal to the pattern, ignoring case.
	 */
	private static class Filter implements FilenameFilter
	{
		/**
		 * Compared with the whole file name, not used as a wildcard, so only an exact name apart
		 * from case matches.
		 */
		protected String pattern;

		public Filter(String filePattern)
		{
			pattern = filePattern;
		}

		public boolean accept(File dir, String name)
		{
			// A name matches when it equals the pattern apart from case; for example
			// 'METADATA.XML' and 'Metadata.xml' both pass a 'metadata.xml' filter, while
			// 'metadata.xml.bak' does not.
			return name.toLowerCase().equalsIgnoreCase(pattern);
		}
	}

	/**
	 * Reset to true at the start of every initAndCheck and set to false only when an existing
	 * destination is confirmed for replacement; a declined replace leaves it true.
	 */
	public static boolean isNew;
	/**
	 * True only after initAndCheck found an existing destination and the user confirmed replacing
	 * it; reset to false on each new check.
	 */
	public static boolean isOverwritten;
	/**
	 * Category read from the replaced theme's metadata.xml; empty unless a replace happened and
	 * that file had a theme element, and 'Other' when the element has no category child.
	 */
	public static String previousGroup;
	/**
	 * Name read from the replaced theme's metadata.xml, falling back to the name of the folder
	 * holding that file when there is no name element; empty when nothing was replaced.
	 */
	public static String previousThemeName;

	/**
	 * Creates a metadata.xml file to store a theme object in the external custom theme location
	 * 
	 * @param copiedLocation specifies where the theme xml is copied to.
	 * @param themefile specifies the name of theme file
	 * @param srcLocation specifies the location of the theme as absolute path.
	 * @param themeName specifies name of the theme
	 * @param isMobile specifies if mobile check box was checked in Archive Theme Dialog.
	 */
	public static void createMetadata(String copiedLocation, String themefile,
			String srcLocation, String themeName, boolean isMobile)
	{
		// Any IOException, including failure to create the file, is logged and swallowed, so the
		// caller gets no signal that the metadata was not written.
		try
		{
			// Replaces any existing metadata.xml in copiedLocation; the folder itself must already
			// exist because FileWriter does not create parent folders.
			BufferedWriter out = new BufferedWriter(new FileWriter(
					copiedLocation + File.separator + "metadata.xml"));

			// Default category chosen before the prefix check; a recognised prefix below overrides
			// it, even for a mobile theme.
			String category = isMobile ? "Custom Themes - Mobile" : "Other";

			String baseTheme = "";

			// determine theme category based on main theme file name prefix
			int indexSplitter = themefile.indexOf("_");
			// Only the text before the first underscore counts as the prefix; for example
			// 'Spark_Blue.css' gives prefix 'Spark', category 'Custom Themes - Spark' and
			// baseTheme 'Spark', even when isMobile is set, because this check runs after the
			// default.
			if (indexSplitter >= 0)
			{
				baseTheme = themefile.substring(0, indexSplitter);
				if (baseTheme.equalsIgnoreCase("Spark"))
				{
					category = "Custom Themes - Spark";
				}
				else if (baseTheme.equalsIgnoreCase("Mobile"))
				{
					category = "Custom Themes - Mobile";
				}
				else if (baseTheme.equalsIgnoreCase("Halo"))
				{
					category = "Custom Themes - Halo";
				}
				else
				{
					// An unknown prefix, such as 'Ocean' from 'Ocean_theme.css', clears baseTheme
					// so the file records none, and the category chosen above stays.
					baseTheme = "";
				}
			}

			// Category and baseTheme are written without escaping because they only hold the fixed
			// strings set above, while name, main file and source location pass through escapeXML;
			// the compatibility element is added only for mobile themes.
			String newline = System.getProperty("line.separator");
			// build xml using data in passed parameter.
			out.write(buildXMLTag("theme", newline
					+ buildXMLTag("name", escapeXML(themeName)) + newline
					+ buildXMLTag("mainFile", escapeXML(themefile)) + newline
					+ buildXMLTag("category", category) + newline
					+ buildXMLTag("baseTheme", baseTheme) + newline
					+ buildXMLTag("sourceLocation", escapeXML(srcLocation)) + newline
					+ (isMobile == true ? buildXMLTag("compatibility", "Mobile") + newline : "")));
			// Closing flushes the buffered XML to disk.
			out.close();
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns the string xml tag using name and content values.
	 * 
	 * @param tag
	 * @param content
	 * @return
	 */
	private static String buildXMLTag(String tag, String content)
	{
		// Content is inserted as given, so callers escape it first; for example tag 'name' with
		// content 'Blue' gives '<name>Blue</name>'.
		return new StringBuilder("<").append(tag).append(">").append(content)
				.append("<").append("/").append(tag).append(">").toString();
	}

	/**
	 * Returns the text with XML markup characters replaced by entities.
	 * 
	 * @param text
	 * @return
	 */
	private static String escapeXML(String text)
	{
		// A null text passes through unchanged, and StringBuilder.append then writes it as the
		// four letters 'null'.
		if (text == null)
		{
			return text;
		}
		// The ampersand is replaced first so the ampersands introduced by the other two entities
		// are not escaped again; for example 'A&B<C>' becomes 'A&amp;B&lt;C&gt;'. Quotes are left
		// as they are since only element text is built here.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Stops the parser from resolving external entities and external DTDs.
	 * 
	 * @param parser
	 */
	private static void disableExternalEntities(DocumentBuilderFactory parser)
	{
		// Every parser in this class calls this before newDocumentBuilder, so the features reach
		// the builder it creates. setFeature throws at the first feature the parser rejects; that
		// failure is logged, the features after it are not set, and the factory is still used.
		try
		{
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Delete given theme
	 * 
	 * @param delTheme
	 */
	public static void deleteTheme(IFlexTheme delTheme, IActionScriptProjectSettings AS3settings)
	{
		// Delete design view theme swf
		deleteDesignViewSwf(delTheme, AS3settings);

		// The design view SWF goes first because deleteDesignViewSwf derives the cache path from
		// this same resolved location.
		File delThemeFolder = delTheme.getLocation(AS3settings).toFile();

		// Passing the folder as its own parentFile empties it but keeps it, which is why the
		// folder is removed separately below.
		deleteFiles(delThemeFolder, delThemeFolder);

		// delete the folder itself
		if (delThemeFolder.isDirectory())
		{
			// File.delete removes a directory only when it is empty, so this step depends on the
			// contents having been deleted first.
			delThemeFolder.delete();
		}
	}

	/**
	 * Generate theme swf for design view
	 */
	public static List<File> generateDesignSwfs(final IActionScriptProject project, final IFlexTheme theme)
	{
		// Collects any Halo base SWFs first and this theme's SWF last, so callers receive the base
		// before the theme that needs it.
		List<File> designSwfs = new ArrayList<File>();

		final IActionScriptProjectSettings settings = project.getProjectSettings();

		final String standardLocation = FlexThemeUtility.getUserThemeLocation();
		IFlexSDK currentSDK = settings.getFlexSDK();
		// Without an SDK there is no per-SDK cache folder to choose, so an empty list comes back
		// and nothing is compiled.
		if (currentSDK == null)
		{
			return designSwfs;
		}
		//
		//Generate theme required for design view
		//
		IPath themesLocation = new Path(standardLocation + File.separator + ".sdkThemeSwfCache")
								.append(currentSDK.getVersionString() + "_" + currentSDK.getBuild());

		// SDK themes share one file per name in the per-SDK folder, named from the SDK version
		// string and build joined by an underscore; user themes add a hex hash of their resolved
		// location as an extra folder, so two user themes with the same name do not share a SWF.
		final IPath location;

		if(theme.isSDK())
			location = themesLocation.append(theme.getName() + ".swf");
		else
			location = themesLocation.append(Integer.toHexString(theme.getLocation(settings).hashCode())).
								append(theme.getName() + ".swf");

		// generate base theme swf first for Halo Base Themes.

		final IPath haloDefaultsCssPath = themesLocation.append("halo_defaults.css");
		// Set only when an SDK of version 4 or later compiles a theme whose base theme is Halo; it
		// decides whether halo_defaults.css is passed as the defaults CSS.
		boolean hasHaloBaseTheme = false;
		if(currentSDK != null)
		{
			// The Halo theme itself is excluded, so compiling Halo never tries to build a base for
			// itself.
			if(currentSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0
												&& !theme.getName().equalsIgnoreCase("Halo"))
			{
				//Is this a Halo Base Theme?
				String baseTheme = theme.getBaseTheme();
				// The SDK's own Halo theme is the one compiled as the base; when the SDK has none,
				// the theme is compiled without a Halo base.
				IFlexTheme haloTheme = settings.getFlexSDK().getThemeFetcher(settings).getHaloTheme();

				if(baseTheme != null && baseTheme.equalsIgnoreCase("Halo") && haloTheme != null)
				{
					//okay in this case we have to generate halo theme swf first.
					File baseThemeSwf = new File(themesLocation.
													  append(haloTheme.getName() + ".swf").toOSString());
					// A cached Halo SWF is reused; otherwise the recursive call compiles it, and
					// when the Halo theme is named 'Halo' that call skips this branch. Compiling
					// Halo also saves halo_defaults.css, which this theme's compile then reads.
					if(!baseThemeSwf.exists())
					{
						List<File> baseThemeSwfs = generateDesignSwfs(project, haloTheme);
						designSwfs.addAll(baseThemeSwfs);
					}
					else
					{
						designSwfs.add(baseThemeSwf);
					}
					hasHaloBaseTheme = true;
				}
			}

		}

		// Copied into a final local so the anonymous runnable below can read it.
		final boolean isHaloBaseTheme = hasHaloBaseTheme;

		// An existing file at the cache path is taken as current and returned without recompiling;
		// only deleteDesignViewSwf or removing the cache forces a rebuild of user themes.
		final File swfFile = new File(location.toString());

		if (!swfFile.exists())
		{
			// Shell of the active workbench window, or null when no window is active; the runnable
			// uses it for the cursor and the error dialog.
			final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
					? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() : null;
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

			try
			{
				// With fork and cancelable both false the task runs in the UI thread without a
				// cancel button, so this call returns only after compiling ends.
				dialog.run(false, false, new IRunnableWithProgress()
						{
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
							{
								monitor.beginTask(Messages.getString("FlexTheme.compiling"), 100);
								// A wait cursor is shown while compiling and replaced with the
								// arrow cursor at the end of the task.
								Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
								shell.setCursor(cursor);


								// The per-SDK folder, plus the hash folder for user themes, must
								// exist before the compiler writes the SWF into it.
								swfFile.getParentFile().mkdirs();

								// A SWC main file is unpacked to find its CSS, which is then
								// compiled with the SWC included; any other main file is compiled
								// directly as CSS.
								if (theme.getMain().endsWith(".swc"))
								{
									// extract files from SWC
									File cssFile = null;

									// One shared .temp folder is emptied, removed and recreated
									// before each extraction, so files from an earlier SWC cannot
									// be mistaken for this one's CSS.
									IPath tempPath = new Path(standardLocation + File.separator + ".sdkThemeSwfCache")
																										.append(".temp");

									File tempFile = new File(tempPath.toString());
									if (tempFile.exists())
									{
										deleteFiles(tempFile, tempFile);
										tempFile.delete();
									}
									tempFile.mkdirs();

									FileInputStream fis = null;
									ZipInputStream zis = null;
									BufferedOutputStream dest = null;

									try
									{
										fis = new FileInputStream(theme.getLocation(settings).append(theme.getMain()).toOSString());
										zis = new ZipInputStream(new BufferedInputStream(fis));
										// The canonical base gets a trailing separator so the
										// prefix test below accepts only paths inside the folder
										// and not a sibling whose name merely starts with '.temp'.
										String tempBase = tempFile.getCanonicalPath() + File.separator;
										ZipEntry entry;
										while ((entry = zis.getNextEntry()) != null)
										{
											IPath path = tempPath.append(entry.getName());
											// An entry whose canonical path falls outside the temp
											// folder, for example one named '../x.css', is skipped
											// instead of written.
											if (!path.toFile().getCanonicalPath().startsWith(tempBase))
											{
												continue;
											}
											if (entry.isDirectory())
											{
												path.toFile().mkdirs();
											}
											else
											{
												// Parent folders are created here because an archive
												// may list a file without a separate entry for its
												// folder.
												File parent = path.toFile().getParentFile();
												if (parent != null)
												{
													parent.mkdirs();
												}

												// When the SWC holds several CSS files, the last one
												// in archive order is the one compiled.
												if ("css".equalsIgnoreCase(path.getFileExtension()))
												{
													cssFile = path.toFile();
												}

												int count;
												byte data[] = new byte[1024];
												// write the files to the disk
												FileOutputStream fos = new FileOutputStream(path.toFile());
												dest = new BufferedOutputStream(fos, 1024);
												// ZipInputStream.read returns -1 at the end of the
												// current entry, not of the whole archive, so each
												// file gets only its own bytes.
												while ((count = zis.read(data, 0, 1024)) != -1)
												{
													dest.write(data, 0, count);
												}

												// close the output streams
												dest.close();
											}
										}
									}
									catch (IOException e)
									{
										// An extraction error is logged and the compile step still
										// runs with whatever CSS was found before the error.
										GlobalLog.log(
												e.getLocalizedMessage(), e);

									}
									finally
									{
										// close the input streams
										if(fis != null)
										{
											try
											{
												fis.close();
											}
											catch (IOException e)
											{
												GlobalLog.log(e.getLocalizedMessage(), e);
											}
										}
										if(zis != null)
										{
											try
											{
												zis.close();
											}
											catch (IOException e)
											{
												GlobalLog.log(e.getLocalizedMessage(), e);
											}
										}
										if(dest != null)
										{
											try
											{
												dest.close();
											}
											catch (IOException e)
											{
												GlobalLog.log(e.getLocalizedMessage(), e);
											}
										}
									}

									// compile
									if (cssFile != null)
									{
										// The Halo theme uses its own CSS as the defaults CSS, a
										// Halo-based theme uses the cached halo_defaults.css, and
										// any other theme gets no defaults CSS.
										boolean isHaloTheme = theme.getName().equalsIgnoreCase("Halo");
										File themeMainSwc = theme.getLocation(settings).append(theme.getMain()).toFile();
										//compile the theme, with the Halo defaults css where needed
										compileTheme(cssFile, themeMainSwc, isHaloTheme ? cssFile : (isHaloBaseTheme ? haloDefaultsCssPath.toFile() : null));

										//keep the Halo css as halo_defaults.css for Halo based themes.
										if(isHaloTheme)
										{
											try
											{
												// Saving Halo's CSS as halo_defaults.css in the
												// per-SDK folder makes it available to every later
												// Halo-based theme compiled for this SDK.
												FileCopy.copyFileToFile(new Path(cssFile.getAbsolutePath()), haloDefaultsCssPath);
											} catch (IOException e)
											{
												GlobalLog.log(
														e.getLocalizedMessage(),
														e);
											}
										}
									}
									// The extracted files are no longer needed once compiling
									// ends, because the SWF is written to the cache path, not into
									// the temp folder.
									if (tempFile.exists())
									{
										deleteFiles(tempFile, tempFile);
										tempFile.delete();
									}
								}
								else
								{
									// compile the theme's main css file
									File themeMainCssFile = theme.getLocation(settings).append(theme.getMain()).toFile();
								    // A CSS main file has no SWC to include, so only the optional
								    // Halo defaults are passed.
								    compileTheme(themeMainCssFile, null, isHaloBaseTheme ? haloDefaultsCssPath.toFile() : null);
								}

								// Restores the arrow cursor set aside at the start of the task.
								cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_ARROW);
								shell.setCursor(cursor);

								monitor.done();
							}


							/**
							 * Compiles the theme css into the design view swf
							 * @param cssFile
							 * @param swcToInclude
							 * @param defaultsCssFile
							 */
							private void compileTheme(File cssFile, File swcToInclude,
									File defaultsCssFile)
							{
								// The SDK is read again from the project settings at compile time
								// and provides the compiler implementation below.
								IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
								try
								{
									// Collects the compiler's problems; its status decides after
									// the compile whether an error dialog appears.
									ReleaseProblemManager problemManager = new ReleaseProblemManager(
											project.getProject(),
											project.getMainApplication(),
											null);

									// Asks the SDK for its ICompilerUtils implementation that
									// provides the MXMLC feature.
									ICompilerUtils compilerUtils = flexSDK.createSDKDependentImplementation(
											ICompilerUtils.class, null,
											FlexSDKFeature.MXMLC);

									CompilerArgs args = new CompilerArgs();
									if (swcToInclude != null)
									{
										// The theme's SWC goes in as an included library so the
										// CSS extracted from it can refer to the SWC's classes and
										// assets.
										args.includeLibraries = new File[] { swcToInclude };
									}

									// A defaults CSS that does not exist yet is left out, for
									// example when halo_defaults.css has not been written because
									// Halo has never been compiled for this SDK.
									if (defaultsCssFile != null && defaultsCssFile.exists())
									{
										args.defaultsCSSFile = defaultsCssFile;
									}


									// The SWF is written to the cache location computed for this
									// theme, with the CSS file's folder passed as the further
									// folder argument.
									compilerUtils.compileSwf(cssFile,
											ICompilerUtils.EnableDebugging.yes, ICompilerUtils.UseAdditionalCompilerArgs.no, location, problemManager,
											project, cssFile.getParentFile(), args);
									IStatus buildStatus = problemManager.getStatus();
									 // Only error severity opens a dialog; warnings are not shown
									 // to the user.
									 if ( buildStatus.getSeverity() == IStatus.ERROR )
									 {
										 ErrorDialog.openError(shell,
												 Messages.getString("FlexTheme.error"),
												 Messages.getString("FlexTheme.dvError.errorTheme"), buildStatus);
									 }

								}
								catch (IOException e1)
								{
									GlobalLog.log(
											e1.getLocalizedMessage(), e1);
								}
								catch (CoreException e)
								{
									GlobalLog.log(
											e.getLocalizedMessage(), e);
								}
							}
						});
			}
			catch (Exception e)
			{
				// Any failure from the dialog or the task is logged, and the cache path is still
				// added to the result below.
				GlobalLog.log(e.getLocalizedMessage(), e);
			}
		}

		// Added even when compiling failed, so callers check that the file exists before using it.
		designSwfs.add(swfFile);
		return designSwfs;
	}

	/**
	 * Returns the SDK themes listed in the installer's sdk_themes.xml.
	 * 
	 * @param settings
	 * @return
	 */
	public static IFlexTheme[] readSDKXml(IActionScriptProjectSettings settings)
	{
        // The settings argument takes no part; this returns every theme in sdk_themes.xml with no
        // SDK filtering.
        return getSDKThemes().toArray(new IFlexTheme[0]);
	}

	/**
	 * This method clears the static variables.
	 *
	 * @param fromFileName
	 * @param toFileName
	 * @param toFolder
	 * @param parent
	 * @return
	 * @throws IOException
	 */
	private static String initAndCheck(String fromFileName, String toFileName,
			String toFolder, Composite parent) throws IOException
	{
		// Resets the shared status fields so values from an earlier copy never carry into this
		// one.
		isNew = true;
		isOverwritten = false;
		previousGroup = "";
		previousThemeName = "";

		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);

		// A missing or unreadable source throws before any dialog is shown or any file is deleted.
		if (!fromFile.exists())
		{
			throw new IOException("FileCopy: " + "no such source file: "
					+ fromFileName);
		}
		if (!fromFile.canRead())
		{
			throw new IOException("FileCopy: " + "source file is unreadable: "
					+ fromFileName);
		}

		// The destination is toFileName/toFolder, or toFileName plus the source's own name when
		// toFolder is empty; for example source '/a/Blue', target '/themes' and an empty toFolder
		// give '/themes/Blue'.
		if (!toFolder.equals(""))
		{
			toFile = new File(toFile, toFolder);
		}
		else
		{
			toFile = new File(toFile, fromFile.getName());
		}

		if (toFile.exists())
		{
			// Declining returns an empty string, which copyFile and copyDir treat as cancel, and
			// leaves the existing destination as it was.
			boolean replace = MessageDialog.openConfirm(
					parent.getShell(),
					Messages.getString("FlexTheme.warning"),
					SWT.getMessage(toFile.getAbsolutePath() + " "
							+ Messages.getString("FlexTheme.replace")));
			if (!replace)
			{
				return "";
			}
			isNew = false;
			isOverwritten = true;

			// The old metadata is read before deleting, so the replaced theme's name and category
			// survive in the static fields.
			FilenameFilter filter = new Filter("metadata.xml");
			String[] metaFiles = toFile.list(filter);
			if (metaFiles.length != 0)
			{
				File themeMetaFile = new File(toFile + File.separator
						+ metaFiles[0]);
				DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
				parser.setIgnoringElementContentWhitespace(true);
				parser.setCoalescing(true);
				parser.setIgnoringComments(true);
				disableExternalEntities(parser);

				try
				{
					Document document = parser.newDocumentBuilder().parse(themeMetaFile.getAbsoluteFile());

			        parser.setIgnoringElementContentWhitespace(true);
			        parser.setCoalescing(true);
			        parser.setIgnoringComments(true);

					NodeList nodeList = document.getElementsByTagName("theme");
					Node themeNode = null;

					// Without a theme element both fields keep the empty values set at the start.
					if (nodeList.getLength() > 0)
					{
						themeNode = nodeList.item(0);

						Node nameNode = XMLUtil.selectSingleNode(themeNode,"name");
						if(nameNode != null)
						{
							previousThemeName = nameNode.getTextContent();
						}
						else
						{
							previousThemeName = themeMetaFile.getParentFile().getName();
						}

						Node categoryNode = XMLUtil.selectSingleNode(themeNode,"category");
						if(categoryNode != null)
						{
							previousGroup = categoryNode.getTextContent();
						}
						else
						{
							previousGroup = "Other";
						}
					}
				}
				catch(Exception e)
				{
					// An unreadable metadata file is only logged; the replace still goes ahead.
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}
			// Empties the existing destination but keeps the folder itself, because it is also
			// passed as the folder to keep.
			deleteFiles(toFile, toFile);			
		}
		else
		{
			isNew = true;
		}

		// A non-empty absolute path, which callers use to tell a go-ahead apart from a declined
		// replace.
		return toFile.getAbsolutePath();
	}

	/**
	 * Copies a file from source location to destination location.
	 *
	 * @param fromFileName
	 * @param toFileName
	 * @param toFolder
	 * @param parent
	 * @return
	 * @throws IOException
	 */
	public static String copyFile(String fromFileName, String toFileName,
			String toFolder, Composite parent) throws IOException
	{
		// Stops with an empty string when the user declines to replace the destination.
		String toFilePath = initAndCheck(fromFileName, toFileName, toFolder,
				parent);
		if (toFilePath.equals(""))
		{
			return "";
		}
		File toFile = new File(toFilePath);
		File fromFile = new File(fromFileName);
		String pathSeparator = File.separator;

		//create theme folder
		toFile.mkdirs();

		BufferedInputStream inStream = new BufferedInputStream(
				new FileInputStream(fromFile));
		// The file is placed inside the destination folder under its own name; for example copying
		// '/src/Blue.css' to '/themes' with toFolder 'Blue' writes '/themes/Blue/Blue.css'.
		File outFile = new File(toFile + pathSeparator + fromFile.getName());
		outFile.createNewFile();
		BufferedOutputStream outStream = new BufferedOutputStream(
				new FileOutputStream(toFile + pathSeparator + fromFile.getName()));
		byte[] bytes = new byte[1024];
		int count;

		// Copies in chunks of up to 1024 bytes until read returns -1.
		while ((count = inStream.read(bytes)) != -1)
		{
			outStream.write(bytes, 0, count);
		}

		inStream.close();
		outStream.close();

		// Returns the theme folder path, not the path of the copied file.
		return toFilePath;
	}

	/**
	 * Copies a dir from source location to destination location.
	 *
	 * @param fromFileName
	 * @param toFileName
	 * @param toFolder
	 * @param parent
	 * @return
	 * @throws IOException
	 */
	public static String copyDir(String fromFileName, String toFileName,
			String toFolder, Composite parent) throws IOException
	{
		String toFilePath = initAndCheck(fromFileName, toFileName, toFolder,
				parent);
		if (toFilePath.equals(""))
		{
			return "";
		}

		// The recursive copy runs only after the checks and any confirmed replace, and targets the
		// folder initAndCheck chose.
		copyContents(fromFileName, toFilePath);

		return toFilePath;
	}

	/**
	 * Copies the directory contents recursively, renaming the theme in metadata.xml
	 * to the destination folder name.
	 *
	 * @param fromFileName
	 * @param toFileName
	 */
	private static void copyContents(String fromFileName, String toFileName)
	{
		File toFile = new File(toFileName);
		File fromFile = new File(fromFileName);

		// Holds bare names, each joined to the source folder below.
		String[] files = fromFile.list();
		String pathSeparator = File.separator;
		// The destination folder is created at every level of the recursion before anything is
		// copied into it.
		toFile.mkdirs();

		for (int x = 0; x < files.length; x++)
		{
			BufferedInputStream inStream = null;
			BufferedOutputStream outStream = null;

			try
			{

				String currentFromFilePath = fromFile + pathSeparator + files[x];
				File currentFromFile = new File(currentFromFilePath);
				// A subfolder recurses with the matching subfolder of the destination, so the tree
				// shape is kept.
				if (currentFromFile.isDirectory())
				{
					copyContents(currentFromFilePath, toFile + pathSeparator + files[x]);
				}
				else
				{
					inStream = new BufferedInputStream(
							new FileInputStream(fromFile + pathSeparator + files[x]));
					File outFile = new File(toFile + pathSeparator + files[x]);
					outFile.createNewFile();

					outStream = new BufferedOutputStream(
							new FileOutputStream(toFile + pathSeparator + files[x]));
					byte[] bytes = new byte[1024];
					int count;
					// Only a file named exactly 'metadata.xml' is rewritten, with the theme
					// renamed to the destination folder's name; for example copying a theme named
					// 'Blue' into '/themes/Ocean' writes '<name>Ocean</name>'.
					if (files[x].equals("metadata.xml"))
					{
						File themeMetaFile = new File(fromFile + pathSeparator
								+ files[x]);

				        DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
				        parser.setIgnoringElementContentWhitespace(true);
				        parser.setCoalescing(true);
				        parser.setIgnoringComments(true);
				        disableExternalEntities(parser);

						// Records whether the rewritten bytes were written, so the file is copied
						// unchanged when parsing fails or there is no theme name.
						boolean written = false;
						try
						{
							Document document = parser.newDocumentBuilder().parse(themeMetaFile.getAbsoluteFile());

					        parser.setIgnoringElementContentWhitespace(true);
					        parser.setCoalescing(true);
					        parser.setIgnoringComments(true);

							NodeList nodeList = document.getElementsByTagName("theme");
							Node themeNode = null;

							String themeName = "";
							if (nodeList.getLength() > 0)
							{
								themeNode = nodeList.item(0);

								Node nameNode = XMLUtil.selectSingleNode(themeNode,"name");
								// Without a name element nothing is rewritten and the fallback
								// copy below runs.
								if(nameNode != null)
								{
									themeName = nameNode.getTextContent();
									outStream.write(modifyFile(
													new Path(fromFile
															+ pathSeparator
															+ files[x]),
															themeName,
															toFile.getName()));
									written = true;

								}
							}
						}
						catch(Exception e)
						{
							// A parse failure is logged and handled by the unchanged copy below.
							GlobalLog.log(
									e.getLocalizedMessage(), e);
						}
						// inStream has not been read yet, because modifyFile opens the file
						// separately, so the fallback copies the whole file from its start.
						if (!written)
						{
							while ((count = inStream.read(bytes)) != -1)
							{
								outStream.write(bytes, 0, count);
							}
						}
					}
					else
					{
						while ((count = inStream.read(bytes)) != -1)
						{
							outStream.write(bytes, 0, count);
						}
					}
				}
			}
			catch (IOException e)
			{
				// An IO failure on one entry is logged and the loop goes on with the next entry.
				GlobalLog.log(e.getLocalizedMessage(), e);
			}
			finally
			{
				// Both streams are closed for every entry, so a failure on one file does not keep
				// its handles open while the loop continues.
				if (outStream != null)
				{
					try
					{
						outStream.close();
					}
					catch (IOException e)
					{
						GlobalLog.log(e.getLocalizedMessage(), e);
					}
				}
				if (inStream != null)
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
						GlobalLog.log(e.getLocalizedMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Copies modified contents from source to destination.
	 *
	 * @param file
	 * @return
	 * @throws CoreException
	 */
	protected static byte[] modifyFile(IPath file, String themeName,
			String toFileName) throws CoreException
	{
		// Reads the whole file as text, each line followed by the platform line separator.
		String content = getFileContent(file.toOSString());

		// The replacement matches the literal text of the name tag; since themeName comes from the
		// parsed document, it is found only when the file holds that name without entities and
		// without whitespace inside the tag. Equal names need no change.
		if (!themeName.equals(toFileName))
		{
			content = content.replace("<name>" + themeName + "</name>",
					"<name>" + toFileName + "</name>");
		}

		// getBytes uses the platform default charset, the same one the reader in getFileContent
		// used.
		return content.getBytes();

	}

	/**
	 * Get file content as String from a file path.
	 *
	 * @param path
	 * @return
	 * @throws CoreException
	 */
	private static String getFileContent(String path) throws CoreException
	{
		// Stays null when reading fails, after the error is logged.
		String content = null;
		InputStream is = null;
		BufferedReader br = null;
		try
		{
			is = new FileInputStream(path);
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			StringBuffer sb = new StringBuffer();
			String eol = System.getProperty("line.separator");
			while ((line = br.readLine()) != null)
			{
				// Every line, including the last, gets a trailing separator, so a file without a
				// final newline gains one in the copy.
				sb.append(line).append(eol);
			}

			// close streams
			br.close();

			content = sb.toString();

		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);

		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}

			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}
		}

		return content;
	}

	/**
	 * Delete all the files from the specified location.
	 *
	 * @param deleteFile
	 */
	public static void deleteFiles(File deleteFile, File parentFile)
	{
		// Works depth first: children are removed before their folder, so each folder is empty
		// when its turn comes.
		if (deleteFile.isDirectory())
		{
			String[] files = deleteFile.list();

			if (files.length != 0)
			{
				for (String currentFile : files)
				{
					deleteFiles(new File(deleteFile.getPath() + File.separator + currentFile), parentFile);
				}
			}
			// Only the folder equal to parentFile survives; deleteFiles(d, d) empties d but keeps
			// it, and deleteFiles(d, null) removes d as well.
			if (!deleteFile.equals(parentFile))
			{
				deleteFile.delete();
			}
		}
		else
		{
			// Plain files are deleted directly; for a path that does not exist File.delete just
			// returns false.
			deleteFile.delete();
		}
	}

	/**
	 * Returns user themes from anywhere in the file system
	 * @param settings
	 * @param filterBySDK
	 * @return
	 */
	public static ArrayList<IFlexTheme> getExternalThemes(IActionScriptProjectSettings settings,
														  boolean filterBySDK)
	{
		ArrayList<IFlexTheme> result = new ArrayList<IFlexTheme>();
		//get user themes
		String standardLocation = FlexThemeUtility.getUserThemeLocation();
		File externalThemeData = new File(standardLocation);
		// A missing user theme folder gives an empty list instead of an error.
		if (externalThemeData.exists())
		{
			iterateAllThemes(externalThemeData, result, settings);
		}

		// Keeps only themes whose min and max bounds admit the project SDK's version; the settings
		// must then have an SDK.
		if(filterBySDK)
		{
			ArrayList<IFlexTheme> filteredResult = new ArrayList<IFlexTheme>();
			for(IFlexTheme theme: result)
			{
				if(isApplicable(theme, settings.getFlexSDK().getVersion()))
					filteredResult.add(theme);
			}
			return filteredResult;
		}
		return result;
	}

	/**
	 * Iterates through a directory to find metadata files
	 *
	 * @param standardLocation
	 *            where to search the metadata from
	 * @param result
	 *            result based on metadata search
	 * @return list of themes
	 */
	private static ArrayList<IFlexTheme> iterateAllThemes(File standardLocation,
												 ArrayList<IFlexTheme> result,
												 IActionScriptProjectSettings settings)
	{
		FilenameFilter filter = new Filter("metadata.xml");
		// Holds bare names, each joined to the folder being searched.
		String[] files = standardLocation.list();
		String separator = File.separator;

		for (int count = 0; count < files.length; count++)
		{
			File currentDir = new File(standardLocation + separator
					+ files[count]);
			// Plain files at this level are ignored; only folders are searched.
			if (currentDir.isDirectory())
			{
				String[] metaFile = currentDir.list(filter);
				// A folder without metadata.xml is searched deeper; a folder with one yields a
				// theme and is also searched deeper, so themes nested inside a theme folder are
				// found as well.
				if (metaFile.length == 0)
				{
					iterateAllThemes(currentDir, result, settings);
				}
				else
				{
					// The first match is used; the filter ignores case, so 'Metadata.xml' also
					// counts.
					IFlexTheme theme = FlexThemeUtility.getThemeFromMetadata(
							currentDir.getAbsolutePath() + separator + metaFile[0], settings);
					// Metadata that fails to parse, or has no theme element, gives null and is
					// skipped.
					if (theme != null)
					{
						result.add(theme);
					}
					iterateAllThemes(currentDir, result, settings);
				}
			}
		}
		return result;
	}

	/**
	 * Returns an IFlexTheme from metadata file contents
	 * @param metadataFileContents
	 */
	public static IFlexTheme getThemeFromMetadata(Shell shell, InputStream metadataFileContents, File themeFile, IActionScriptProjectSettings settings)
	{
		// Stays empty because a stream has no folder in which to look for catalog.xml, so only an
		// sdks element in the metadata can set the minimum.
		String minSDK = "";
		IFlexTheme theme = null;

		try
		{
			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
	        parser.setIgnoringElementContentWhitespace(true);
	        parser.setCoalescing(true);
	        parser.setIgnoringComments(true);
	        disableExternalEntities(parser);

	        try
			{
				Document document = parser.newDocumentBuilder().parse(metadataFileContents);
				theme =  fetchTheme(document, themeFile, minSDK, settings);
			}
			catch(Exception e)
			{
				GlobalLog.log(e.getLocalizedMessage(), e);
				// Returns null on a parse failure; the finally block below still closes the
				// stream.
				return null;
			}
		}
		finally
		{
			// The stream is closed here in every case, so callers must not read from it
			// afterwards.
			if (metadataFileContents != null)
			{
				try
				{
					metadataFileContents.close();
				}
				catch (IOException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}

		}
		return theme;
	}

	/**
	 * Returns the theme object based on external file data
	 *
	 * @param filePath
	 *            absolute file path to metadata
	 * @return theme associated with this folder
	 */
	public static IFlexTheme getThemeFromMetadata(String filePath, IActionScriptProjectSettings settings)
	{
		String minSDK = "";
		// A minimumSupportedVersion from catalog.xml in the metadata's folder takes precedence
		// over the metadata's own sdks minimum.
		minSDK = getMinimumSupportedVersionFromCatalog(new File(filePath));

		try
		{
			File themeFile = new File(filePath);

			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
	        parser.setIgnoringElementContentWhitespace(true);
	        parser.setCoalescing(true);
	        parser.setIgnoringComments(true);
	        disableExternalEntities(parser);

			Document document = parser.newDocumentBuilder().parse(themeFile.getAbsoluteFile());
			return fetchTheme(document, themeFile, minSDK, settings);
		}
		catch(Exception e1)
		{
			GlobalLog.log(e1.getLocalizedMessage(), e1);
			return null;
		}
	}

	/**
	 * Builds a theme from a parsed metadata document, or returns null if it has no theme element.
	 */
	private static IFlexTheme fetchTheme(Document document, File themeFile, String minSDK,
			IActionScriptProjectSettings settings)
	{
		String maxSDK = "";
		// Every value it holds comes from the first theme element; nothing is filled in when that
		// element is missing.
		LocalFlexTheme theme = new LocalFlexTheme();
		NodeList nodeList = document.getElementsByTagName("theme");
		Node themeNode = null;

		// Only the first theme element counts; a document without one gives null.
		if (nodeList.getLength() > 0)
		{
			themeNode = nodeList.item(0);

			// mainFile is read without a null check, unlike the optional elements below, which
			// default to empty strings.
			String mainFile = XMLUtil.selectSingleNode(themeNode,"mainFile").getTextContent();
			Node nameNode = XMLUtil.selectSingleNode(themeNode,"name");
			String name = "";
			if(nameNode != null)
			{
				name = nameNode.getTextContent();
			}

			Node categoryNode = XMLUtil.selectSingleNode(themeNode,"category");
			String categoryName = "";
			if(categoryNode != null)
			{
				categoryName = categoryNode.getTextContent();
			}
			Node compatibilityNode = XMLUtil.selectSingleNode(themeNode,"compatibility");
			String compatiblity = "";
			if(compatibilityNode != null)
			{
				compatiblity = compatibilityNode.getTextContent();
			}

			String baseTheme = "";
			Node baseThemeNode = XMLUtil.selectSingleNode(themeNode,"baseTheme");
			if(baseThemeNode != null)
			{
				baseTheme = baseThemeNode.getTextContent();
			}

			Node sdkNode = XMLUtil.selectSingleNode(themeNode,"sdks");
			if (sdkNode != null)
			{
				NodeList sdkNodes = sdkNode.getChildNodes();

				for (int j = 0; j < sdkNodes.getLength(); j++)
				{
					Node sdkChild = sdkNodes.item(j);
					// A minSDK read from catalog.xml takes precedence, and the sdks element only
					// fills it while it is still empty.
					if (minSDK.equals("") && sdkChild.getNodeName().equals("minVersionInclusive"))
					{
						minSDK = sdkChild.getTextContent();
					}
					else
					{
						// For the maximum, the last maxVersionExclusive child wins.
						if (sdkChild.getNodeName().equals("maxVersionExclusive"))
						{
							maxSDK = sdkChild.getTextContent();
						}
					}
				}
			}

			Node srclocationNode = XMLUtil.selectSingleNode(themeNode,"sourceLocation");
			String srclocation = "";
			if(srclocationNode != null)
			{
				srclocation = srclocationNode.getTextContent();
			}

			// The stored location is relative to the user theme folder behind
			// ${EXTERNAL_THEME_DIR}; for example metadata in THEMES/Ocean/Blue gives
			// '${EXTERNAL_THEME_DIR}/Ocean/Blue'. Leading segments are dropped by count, so this
			// matches only for metadata under that folder.
			IPath path = new Path(themeFile.getParent());
			path = path.removeFirstSegments(new Path(FlexThemeUtility.getUserThemeLocation()).segmentCount());
			theme.setUnresolvedLocation(new Path("${EXTERNAL_THEME_DIR}").append(path));
			theme.setMain(mainFile);
			theme.setMaxSDK(maxSDK);
			theme.setMinSDK(minSDK);
			theme.setBaseTheme(baseTheme);
			// External themes are never the default and never SDK themes, which sends
			// generateDesignSwfs to the hashed cache path for them.
			theme.setDefault(false);
			theme.setSDK(false);
			theme.setCategory(categoryName);
			theme.setCompatibility(compatiblity);
			theme.setSourceLocation(srclocation);

			// An empty name falls back to the resolved folder's name, and to 'New Theme' when that
			// is empty too.
			if(!name.equals(""))
			{
				theme.setName(name);
			}
			else
			{
				String themeName = theme.getLocation(settings).toFile().getName();
				if(themeName == null || themeName.length() == 0)
					themeName = "New Theme";
				theme.setName(themeName);
			}
			return theme;
		}
		return null;
	}

	/**
	 * Method to read the sdk_themes.xml file from the installer.
	 *
	 */
	public static ArrayList<IFlexTheme> getSDKThemes()
	{
		ArrayList<IFlexTheme> flexThemes = new ArrayList<IFlexTheme>();

		try
		{
			// sdk_themes.xml is read from the plugin's install folder.
			File installerThemeFile = FlexBuilderInstallation.getFlexPluginPath().append(
					"sdk_themes.xml").toFile();

	        DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
	        parser.setIgnoringElementContentWhitespace(true);
	        parser.setCoalescing(true);
	        parser.setIgnoringComments(true);
	        disableExternalEntities(parser);

			Document document = parser.newDocumentBuilder().parse(installerThemeFile.getAbsoluteFile());

			// Themes are taken from themes/theme under the first flexbuilder element; a file
			// without that element gives an empty list.
			NodeList nodeList = document.getElementsByTagName("flexbuilder");
			if (nodeList.getLength() > 0)
			{
				Node node = nodeList.item(0);
				NodeList themes = XMLUtil.selectNodes(node, "themes/theme");

				int len = themes.getLength();
				for (int i = 0; i < len; i++)
				{
					String minSDK = "", maxSDK = "";
					String sourceLocation = "", swcLocation = "";

					LocalFlexTheme theme = new LocalFlexTheme();
					Node themeNode = themes.item(i);
					String location = XMLUtil.getAttribute(themeNode, "location");
					String isDefaultStr = XMLUtil.getAttribute(themeNode, "defaultTheme");
					String isUIVisibleStr = XMLUtil.getAttribute(themeNode, "uiVisible");
					String mainFile = XMLUtil.getAttribute(themeNode, "mainFile");
					String compatibility = XMLUtil.getAttribute(themeNode, "compatibility");
					String baseTheme = XMLUtil.getAttribute(themeNode, "baseTheme");
					
					String category = XMLUtil.getAttribute(themeNode, "category");
					String themeName = XMLUtil.getAttribute(themeNode, "name");

					// Source and SWC locations are read only for 'Gumbo' and 'Mobile'
					// compatibility; other themes keep empty strings.
					if(compatibility.equals("Gumbo") ||
						compatibility.equals("Mobile"))
					{
						sourceLocation = XMLUtil.getAttribute(themeNode, "sourceLocation");
						swcLocation = XMLUtil.getAttribute(themeNode, "swcLocation");
					}

					Node sdkNode = XMLUtil.selectSingleNode(themeNode,"sdks");
					if (sdkNode != null)
					{
						NodeList sdkNodes = sdkNode.getChildNodes();
						for (int j = 0; j < sdkNodes.getLength(); j++)
						{
							Node sdkChild = sdkNodes.item(j);
							// No catalog value competes here, so the last minVersionInclusive
							// child wins.
							if (sdkChild.getNodeName().equals("minVersionInclusive"))
							{
								minSDK = sdkChild.getTextContent();
							}
							else
							{
								if (sdkChild.getNodeName().equals("maxVersionExclusive"))
								{
									maxSDK = sdkChild.getTextContent();
								}
							}
						}
					}

					// The location attribute is kept unresolved, appended to ${SDK_THEMES_DIR}.
					IPath unresolvedPath = new Path("${SDK_THEMES_DIR}")
											.append(location);
					theme.setUnresolvedLocation(unresolvedPath);
					theme.setMain(mainFile);
					theme.setMinSDK(minSDK);
					theme.setMaxSDK(maxSDK);
					theme.setCompatibility(compatibility);
					theme.setBaseTheme(baseTheme);
					theme.setSourceLocation(sourceLocation);
					theme.setSwcLocation(swcLocation);
					theme.setCategory(category);

					// Only the exact text 'true' makes a theme the default; anything else,
					// including 'TRUE' or a missing attribute, does not.
					if (isDefaultStr != null && isDefaultStr.equals("true"))
					{
						theme.setDefault(true);
					}
					else
					{
						theme.setDefault(false);
					}

					theme.setSDK(true);

					if(themeName == null || themeName.length() == 0)
					{
						themeName = Messages.getString("FlexTheme.newTheme");
					}
					theme.setName(themeName);

					// Only the exact text 'false' hides a theme; otherwise visibility is left as
					// LocalFlexTheme sets it.
					if (isUIVisibleStr != null && isUIVisibleStr.equals("false"))
					{
						theme.setIsUIVisible(false);
					}

					flexThemes.add(theme);
				}
				return flexThemes;
			}
		}
		catch (Exception e1)
		{
			GlobalLog.log(e1.getLocalizedMessage(), e1);
			// With assertions enabled a read failure stops here; otherwise the themes collected
			// before the failure, possibly none, are returned.
			assert false : e1;
		}

		return flexThemes;
	}

	/**
	 * Get theme file location for os.
	 *
	 * @return
	 */
	public static String getUserThemeLocation()
	{
		// Built from the user's home folder for Windows and macOS only; any other OS gets an empty
		// string, which callers use unchanged as the path prefix.
		String userDir = System.getProperty("user.home");
		if (Platform.getOS().equals("win32"))
		{
			return userDir + "\\Application Data\\Adobe\\Flash Builder\\Themes";
		}
		else if (Platform.getOS().equals("macosx"))
		{
			return userDir + "/Library/Application Support/Adobe/Flash Builder/Themes";
		}

		// other platforms have no user theme location
		return "";
	}

	/**
	 * Gets default theme for the compiler options page
	 *
	 * mx only -> halo
	 * fx -> spark
	 * mobile ->  mobile
	 *
	 * @param isMXOnly
	 * @param settings
	 * @return default theme
	 */
	public static IFlexTheme getDefaultTheme(boolean isMXOnly, IActionScriptProjectSettings settings, boolean isMobileProject)
	{
		// Null when the settings have no SDK; otherwise the chosen name is looked up among the
		// SDK's own themes.
		String themeName = getDefaultThemeName(isMXOnly, settings, isMobileProject);

		if(themeName == null)
			return null;

		return settings.getFlexSDK().getThemeFetcher(settings).getSDKTheme(themeName);
	}

	/**
	 * Returns default theme for project
	 * @return
	 */
	public static IFlexTheme getDefaultThemeForProject(IActionScriptProject project)
	{
		String themeName = getDefaultThemeNameForProject(project);
		if(themeName == null)
			return null;
		IActionScriptProjectSettings settings = project.getProjectSettings();		
		return settings.getFlexSDK().getThemeFetcher(settings).getSDKTheme(themeName);
	}

	/**
	 * Returns default theme style based on the sdk version and mx-only 
	 *
	 * @param isMXOnly
	 * @param settings IActionScriptProjectSettings
	 * @return default theme name
	 */
	public static String getDefaultThemeName(boolean isMXOnly, IActionScriptProjectSettings settings, boolean isMobileProject)
	{
		boolean isFlex3Compatible = settings.isFlex3CompatibilityMode();

		IFlexSDK flexSDK = settings.getFlexSDK();
        if (flexSDK == null)
        {
        	return null;
        }
        // Only the major version counts, so every 4.x release qualifies for the Spark and Mobile
        // defaults.
        int sdkVersion = flexSDK.getVersion().getMajor();

		// Spark, or Mobile for mobile projects, needs SDK 4 or later, no Flex 3 compatibility mode
		// and not MX only; every other case gives Halo, for example SDK 4 with MX only selected.
		if (sdkVersion >= 4 && !isFlex3Compatible && !isMXOnly)
		{
			if(isMobileProject)
				return "Mobile";

			return "Spark";
		}

		return "Halo";
	}

	/**
	 * Returns default theme name for project
	 * @return
	 */
	public static String getDefaultThemeNameForProject(IActionScriptProject project)
	{
		// An AIR-config project that is not a desktop project gets Mobile before the framework
		// rules apply; the cast relies on such a project implementing IAIRBasedProject.
		IActionScriptProjectSettings settings = project.getProjectSettings();
		//default "Mobile" theme if the project is adl mode mobile
        if(settings.useAIRConfig() && !((IAIRBasedProject)project).isDesktopProject())
        {
        	return "Mobile";
        }

        // Passes false for mobile because the mobile case was settled above.
        return getDefaultThemeName(project.isSDK4MXOnlyProject(), settings, false);
	}

	/**
	 * Returns false if the theme is not valid with respect to the flex sdk version
	 * and targeted framework
	 *
	 * @param isMXOnly
	 * @param isSparkOnly
	 * @param theme
	 * @param isFlex3Compatible
	 * @param sdk
	 * @return
	 */
	public static boolean isValidTheme(boolean isMXOnly, boolean isSparkOnly, IFlexTheme theme, boolean isFlex3Compatible, IFlexSDK sdk)
	{
		// The SDK range check comes first, so a theme outside its min and max bounds is invalid
		// whatever the framework options.
		if(!FlexThemeUtility.isApplicable(theme, sdk.getVersion()))
			return false;
		//Case 1: SDK -> 4; Spark only option selected in the compiler options page
		if(isSparkOnly && sdk.getVersion().getMajor() >= FlexProjectConstants.FLEX_VERSION_4.getMajor())
			return "Gumbo".equalsIgnoreCase(theme.getCompatibility());

		//Case 2 : SDK -> 3 or -compatibility is set
		if(sdk.getVersion().getMajor() == FlexProjectConstants.FLEX_VERSION_3.getMajor() || isMXOnly || isFlex3Compatible)
		{
			// With SDK 3, MX only or Flex 3 compatibility, a Spark-based or Gumbo-compatible theme
			// is rejected; for example baseTheme 'Spark' on SDK 3 returns false, while a Halo
			// theme passes.
			return !("Spark".equalsIgnoreCase(theme.getBaseTheme())
					 || "Gumbo".equalsIgnoreCase(theme.getCompatibility()));
		}
		else
		{
			//Case 3: SDK -> 4; style is Spark, Halo or Mobile. Always return valid.
			return true;
		}
	}

	/**
	 * Returns valid themes based on target sdk and hence used to populate the theme
	 * theme drop down in compiler props page.
	 *
	 * @param isMobile
	 * @param isMXOnly
	 * @param isSparkOnly
	 * @param settings
	 * @return
	 */
	public static ArrayList<IFlexTheme> getVisibleThemes(boolean isMobile, boolean isMXOnly, boolean isSparkOnly, IActionScriptProjectSettings settings)
	{
		ArrayList<IFlexTheme> result = new ArrayList<IFlexTheme>();

		// External themes are taken unfiltered and checked per theme below, while SDK themes
		// arrive already filtered by version.
		ArrayList<IFlexTheme> allThemes = FlexThemeUtility.getExternalThemes(settings, false);

		//SDK themes applicable to the current SDK
		ArrayList<IFlexTheme> sdkThemes = FlexThemeUtility.getSDKThemes(settings, true);
		allThemes.addAll(sdkThemes);

		boolean isFlex3Compatible =  settings.isFlex3CompatibilityMode();
		// The settings must have an SDK; both its major number and its full version are used
		// below.
		int sdkVersion = settings.getFlexSDK().getVersion().getMajor();
		Version currentSDK = settings.getFlexSDK().getVersion();

		//Case 1 : SDK -> 3 but targeting a different flex framework,
		// -compatibility is set, MXOnly selected.
		if((sdkVersion == FlexProjectConstants.FLEX_VERSION_3.getMajor()) || isMXOnly || isFlex3Compatible)
		{
			for(IFlexTheme theme : allThemes)
			{
				//comp = gumbo option not selected; add only non-mb themes.
				if(!isMobile && "Mobile".equalsIgnoreCase(theme.getCompatibility()))
				{
					// In this branch Mobile themes appear only when isMobile is set.
					continue;
				}
				else
				{
					if(FlexThemeUtility.isApplicable(theme, currentSDK) && theme.isUIVisible())
					{
						// Spark-based and Gumbo themes are left out here, matching the rule
						// isValidTheme applies to the same settings.
						if("Spark".equalsIgnoreCase(theme.getBaseTheme()) || "Gumbo".equalsIgnoreCase(theme.getCompatibility()))
						{
							continue;
						}
						result.add(theme);
					}
				}
			}
			return result;
		}
		else
		{
			//Case 3 : SDK-> 4, mx only option not selected, -compatibility is not set
			for(IFlexTheme theme : allThemes)
			{
				//comp = gumbo option not selected; add only non-mb themes.
				if(!isMobile && "Mobile".equalsIgnoreCase(theme.getCompatibility()))
				{
					// In this branch mobile and non-mobile are exclusive: a mobile project sees
					// only themes marked Mobile, and other projects never see them.
					continue;
				}
				else if(isMobile && !"Mobile".equalsIgnoreCase(theme.getCompatibility()))
				{
					//not a valid case. continue.
					continue;
				}
				else
				{
					if(FlexThemeUtility.isApplicable(theme, currentSDK) && theme.isUIVisible())
					{
						//gumbo if loop
						if(!isMobile && isSparkOnly)
						{
							if("Gumbo".equalsIgnoreCase(theme.getCompatibility()))
								result.add(theme);
						}
						else
						{
							result.add(theme);
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Returns true if the theme is applicable for the given sdk version.
	 *
	 * @param theme
	 * @param currentSDK
	 * @return
	 */
	public static boolean isApplicable(IFlexTheme theme, Version currentSDK)
	{
		//can be null if SDK is set to None.
		if(theme == null)
			return false;

		// Bounds are minimum inclusive and maximum exclusive; for example min '4.0.0' and max
		// '4.5.0' accept 4.1.0 and reject 4.5.0. A non-empty bound must parse as an OSGi Version,
		// which otherwise throws IllegalArgumentException.
		String minSDK = theme.getMinSDK();
		String maxSDK = theme.getMaxSDK();

		Version minSDKVersion = null;
		Version maxSDKVersion = null;

		// An empty bound is no bound and is not parsed as a Version.
		if(!minSDK.equals(""))
			minSDKVersion = new Version(theme.getMinSDK());

		if(!maxSDK.equals(""))
			maxSDKVersion = new Version(theme.getMaxSDK());

		// A null SDK version fails every case, while a theme with neither bound accepts any
		// non-null version.
		if((currentSDK != null)
					&& ((!minSDK.equals("") && (currentSDK.compareTo(minSDKVersion) >= 0) && !maxSDK.equals("") && (currentSDK.compareTo(maxSDKVersion) <= (-1)))
						|| (minSDK.equals("") && !maxSDK.equals("")  && (currentSDK.compareTo(maxSDKVersion) <= (-1)))
						|| (maxSDK.equals("") && !minSDK.equals("")  && (currentSDK.compareTo(minSDKVersion) >= 0))
						|| (minSDK.equals("") && maxSDK.equals("") )))
		{
			return true;
		}
		return false;
	}

	/**
	 * Method to read the sdk_themes.xml file from the sdk location & filter
	 * based on current flex sdk version.
	 *
	 */
	public static ArrayList<IFlexTheme> getSDKThemes(IActionScriptProjectSettings settings, boolean filterBySDK)
	{
		IFlexSDK sdk = settings.getFlexSDK();

		// Falls back to the default SDK from the preferences; when there is none, the result is
		// null rather than an empty list.
		if (sdk == null)
		{
			sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
			if(sdk == null)
				return null;
		}
		Version currentSDK = sdk.getVersion();
		ArrayList<IFlexTheme> themes = getSDKThemes();
		ArrayList<IFlexTheme> result = new ArrayList<IFlexTheme>();
		// Without filtering, the full list from getSDKThemes() comes back as read.
		if(filterBySDK && themes != null)
		{
			for(IFlexTheme theme: themes)
			{
				if(isApplicable(theme, currentSDK))
				{
					result.add(theme);
				}
			}
			return result;
		}
		return themes;
	}

	/**
	 * Makes sure that the theme works with the project settings. If the theme is not valid
	 * based on the other settings, returns null.
	 *
	 * @param project
	 * @param flex3Compatible
	 * @param isMXOnly
	 * @param isSparkOnly
	 * @param sdk
	 * @return
	 */
	public static IFlexTheme adjustTheme(IActionScriptProject project, boolean flex3Compatible,
										boolean isMXOnly, boolean isSparkOnly, IFlexSDK sdk)
	{
		// Returns the current theme when it is valid, null when the options rule it out, and null
		// when the project has no theme.
		IFlexTheme theme = project.getProjectSettings().getFlexTheme();

		if(theme != null)
		{
			if(!isValidTheme(isMXOnly, isSparkOnly, theme, flex3Compatible, sdk))
				return null;
		}
		return theme;
	}

	public static IClassPathEntry getClassPathEntry( String fClasspath)
    {
        // A null or empty path, a malformed path, or any segment that is not a valid workspace
        // folder name gives null.
        if (fClasspath == null)
        {
        	return null;
        }

        String newPath= fClasspath;
        if (newPath.length() == 0)
        {
        	return null;
        }

        IPath path = new Path(newPath);
        IWorkspace workspace= ResourcesPlugin.getWorkspace();
        if (! path.isValidPath(newPath))
        {
            return null;
        }
        //check for sub folders OK to be included in path
        int segmentCount = path.segmentCount();
        for (int i= 0; i < segmentCount; i++)
        {
            // Each segment is checked as a folder name; for example 'src/themes' checks 'src' and
            // then 'themes'.
            IStatus status = workspace.validateName(path.segment(i), IResource.FOLDER);
            if (!status.isOK())
            {
            	return null;
            }
        }

        return ClassPathEntryFactory.newEntry(1, newPath,null);
    }

	/**
	 * Reads the minimum supported flex version from the catalog.xml next to the theme file.
	 * 
	 * @param themeFile
	 * @return
	 */
	private static String getMinimumSupportedVersionFromCatalog(File themeFile)
	{
        File catalogFile = null;

		// catalog.xml is looked for in the same folder as the metadata file, and only when that
		// file exists.
		if(themeFile != null && themeFile.exists())
		{
	        String catalogFilePath = themeFile.getParentFile().getAbsolutePath() + File.separatorChar + "catalog.xml";
	        catalogFile = new File(catalogFilePath);
	    }

	    String minSDK = "";
	    if (catalogFile != null && catalogFile.exists())
	    {
	        try
	        {
	            DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
	            parser.setIgnoringElementContentWhitespace(true);
	            parser.setCoalescing(true);
	            parser.setIgnoringComments(true);
	            disableExternalEntities(parser);

	            Document document = parser.newDocumentBuilder().parse(catalogFile);

	            // Only the versions of the first swc element are read, and the last flex child
	            // found there wins.
	            NodeList nodeList = document.getElementsByTagName("swc");
	            Node swcNode = null;

	            if (nodeList.getLength() > 0)
	            {
	                swcNode = nodeList.item(0);
	                Node flexVersionNode = XMLUtil.selectSingleNode(swcNode,"versions");
	                NodeList versionsNode = flexVersionNode.getChildNodes();

	                if (versionsNode != null)
	                {
	                    for (int j = 0; j < versionsNode.getLength(); j++)
	                    {
	                        Node flexVersion = versionsNode.item(j);
	                        if (flexVersion.getNodeName().equals("flex"))
	                        {
	                        	minSDK = XMLUtil.getAttribute(flexVersion,"minimumSupportedVersion");
	                        }
	                    }
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            GlobalLog.log(e.getLocalizedMessage(), e);
	        }
	        // A null from the attribute read becomes an empty string, which isApplicable treats as
	        // no minimum.
	        if(minSDK == null)
	        	minSDK = "";
	        return minSDK;
	    }
	    return minSDK;
	}

	/**
	 * Delete design view theme swf files
	 * @param theme
	 * @param AS3settings
	 */
	public static void deleteDesignViewSwf(IFlexTheme theme, IActionScriptProjectSettings AS3settings)
	{
		// Every SDK known to the preferences is checked, because the theme may have been compiled
		// under any of them.
		IFlexSDKPreferences flexSDKPreferences = FlexProjectCore.getDefault().getFlexSDKPreferences();
		IFlexSDK[] sdks = flexSDKPreferences.getItems();

		String standardLocation = FlexThemeUtility.getUserThemeLocation();
		for(int i = 0; i < sdks.length; i++)
		{
			// Same layout that generateDesignSwfs uses for user themes: cache folder, version and
			// build, hex hash of the resolved location, then name.swf. SDK-theme SWFs, which have
			// no hash folder, are not touched, and the hash folders are left in place.
			IPath location = new Path(standardLocation + File.separator + ".sdkThemeSwfCache")
			.append(sdks[i].getVersionString() + "_" + sdks[i].getBuild())
			.append(Integer.toHexString(theme.getLocation(AS3settings).hashCode()))
			.append(theme.getName() + ".swf");
			File swfFile = new File(location.toString());
			if (swfFile.exists())
			{
				swfFile.delete();
			}
		}
	}

	/**
	 * @param fromFileName
	 * @param toFileName
	 * @param toFolder
	 * @param parent
	 */
	public static void copySrcDir(String fromFileName, String toFileName,
			String toFolder, Composite parent) throws IOException 
	{			
		// Unlike copyDir, it neither resets the static fields nor asks before writing; existing
		// files with the same names are overwritten and other files in the destination stay.
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);		

		if (!fromFile.exists())
		{
			throw new IOException("FileCopy: " + "no such source file: "
					+ fromFileName);
		}
		if (!fromFile.canRead())
		{
			throw new IOException("FileCopy: " + "source file is unreadable: "
					+ fromFileName);
		}

		toFile = new File(toFile, toFolder);

        // metadata.xml is rewritten along the way, renaming the theme to the destination folder's
        // name.
        copyContents(fromFileName, toFile.getAbsolutePath());
	}
}
