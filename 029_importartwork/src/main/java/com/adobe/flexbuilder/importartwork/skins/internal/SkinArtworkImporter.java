package com.adobe.flexbuilder.importartwork.skins.internal;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Imports skin artwork from a Flash file or a folder of bitmaps into a CSS file.
 */
public class SkinArtworkImporter implements ISkinArtworkImporter {

	/**
	 * Path to the bitmaps folder in the file system.
	 */
	protected IPath sourceBitmapsFolderPath;

	/**
	 * Path to the Flash file in a file system.
	 */
	protected IPath sourceFlashFilePath;

	/**
	 * Path to the artwork folder, relative to the target source folder.
	 */
	protected IPath artworkFolderPath;

	/**
	 * Target source folder
	 */
	protected IContainer targetSourceFolder;

	/**
	 * Target CSS file
	 */
	protected IFile targetCSSFile;

	/**
	 * Target application file for the generated style CSS file.
	 */
	protected IFile targetApplicationFile;

	/**
	 * true if existing CSS rules in the target CSS file should be deleted.
	 */
	protected boolean deleteExistingRules;

	/**
	 * Artwork File we will use.
	 */
	protected ISkinArtworkFile artworkFile;

	/**
	 * For components that have subStyle (the property following the xxxStyleName) we can add 2 more properties in the parent
	 * to make it easier to skin. For example, in the TabBar component, we will add firstTabStyleName and lastTabStyleName.
	 */
	private Map<String, String> defaultSubStyleNames;

	/**
	 * This is a Map of all the components in the current Flex project. The Map is from component name to list of class
	 * definitions with that base name. For example, Button will map to spark Button and mx Button.
	 */
	private Map<String, List<IClassDefinition>> componentsList;

	/**
	 * Constructs a SkinArtworkImporter with no values. After creating this class, it will be necessary to call
	 * setTargetCSSFile and setTargetSourceFolder to set the parameters to the constructor. It will also be necessary to call
	 * either setSourceFlashFilePath or setSourceBitmapsFolderPath.
	 */
	public SkinArtworkImporter() {
		initialize(null, null, null, null, null, null, false);

		defaultSubStyleNames = new HashMap<String, String>(4);
		defaultSubStyleNames.put("TabBar", "tabStyleName"); //$NON-NLS-1$ //$NON-NLS-2$
		defaultSubStyleNames.put("TabNavigator", "tabStyleName"); //$NON-NLS-1$ //$NON-NLS-2$
		defaultSubStyleNames.put("ButtonBar", "buttonStyleName"); //$NON-NLS-1$ //$NON-NLS-2$
		defaultSubStyleNames.put("ToggleButtonBar", "buttonStyleName"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Constructor. Creates a skin importer on a folder of bitmaps or on a Flash file.
	 * 
	 * @param sourceFolderOrFile
	 *            path (absolute or relative to targetSourceFolder) of a folder of bitmaps, or of a Flash file that may
	 *            contain multiple graphics parts organized by symbol names.
	 * @param targetSourceFolder
	 *            The IContainer of the target project's source folder
	 * @param artworkFolderPath
	 *            The folder in the sourcefolder that the skins will be located at. May be null.
	 * @param targetCSSFile
	 *            The CSS file where the generated styles for will be written.
	 * @param targetApplicationFile
	 *            The application file, to which the targetCSSFile will be attached (with an outer <style> tag).
	 * @param deleteExistingRules
	 *            Whether to delete existing styles in targetCSSFile.
	 */
	public SkinArtworkImporter(IPath sourceFolderOrFile,
			IContainer targetSourceFolder, IPath artworkFolderPath,
			IFile targetCSSFile, IFile targetApplicationFile,
			boolean deleteExistingRules) {
		if (sourceFolderOrFile != null && !sourceFolderOrFile.isEmpty()
				&& !sourceFolderOrFile.isAbsolute() && targetSourceFolder != null) {
			sourceFolderOrFile = targetSourceFolder.getFile(
					sourceFolderOrFile).getLocation();
		}

		IPath bitmapsFolderPath = null;
		IPath flashFilePath = null;

		if (sourceFolderOrFile != null) {
			File file = sourceFolderOrFile.toFile();
			if (file.exists()) {
				if (file.isDirectory()) {
					bitmapsFolderPath = sourceFolderOrFile;
				} else {
					flashFilePath = sourceFolderOrFile;
				}
			}
		}

		initialize(flashFilePath, bitmapsFolderPath, targetSourceFolder,
				artworkFolderPath, targetCSSFile, targetApplicationFile,
				deleteExistingRules);
	}

	/**
	 * Constructor. Creates a skin importer on a folder of source bitmaps.
	 * 
	 * @param sourceBitmapsFolder
	 *            IContainer of a folder of source bitmaps.
	 * @param targetSourceFolder
	 *            The IContainer of the target project's source folder.
	 * @param targetCSSFile
	 *            The CSS file where the generated styles for will be written.
	 * @param targetApplicationFile
	 *            The application file, to which the targetCSSFile will be attached (with an outer <style> tag).
	 * @param deleteExistingRules
	 *            Whether to delete existing styles in targetCSSFile.
	 */
	public SkinArtworkImporter(IContainer sourceBitmapsFolder,
			IContainer targetSourceFolder, IFile targetCSSFile,
			IFile targetApplicationFile, boolean deleteExistingRules) {
		initialize(null, sourceBitmapsFolder.getLocation(), targetSourceFolder,
				null, targetCSSFile, targetApplicationFile, deleteExistingRules);
	}

	/**
	 * Constructor. Creates a skin importer on a flash file with symbol names containing skin pieces.
	 * 
	 * @param sourceFlashFile
	 *            IFile of a flash file with symbols for skin pieces.
	 * @param targetSourceFolder
	 *            The IContainer of the target project's source folder, where the graphic artwork will be placed.
	 * @param targetCSSFile
	 *            The CSS file where the generated styles for will be written.
	 * @param targetApplicationFile
	 *            The application file, to which the targetCSSFile will be attached (with an outer <style> tag).
	 * @param deleteExistingRules
	 *            Whether to delete existing styles in targetCSSFile.
	 */
	public SkinArtworkImporter(IFile sourceFlashFile,
			IContainer targetSourceFolder, IFile targetCSSFile,
			IFile targetApplicationFile, boolean deleteExistingRules) {
		initialize(sourceFlashFile.getLocation(), null, targetSourceFolder,
				null, targetCSSFile, targetApplicationFile, deleteExistingRules);
	}

	/**
	 * Initialize values.
	 */
	private void initialize(IPath sourceFlashFilePath,
			IPath sourceBitmapsFolderPath, IContainer targetSourceFolder,
			IPath artworkFolderPath, IFile targetCSSFile,
			IFile targetApplicationFile, boolean deleteExistingRules) {
		this.sourceBitmapsFolderPath = sourceBitmapsFolderPath;
		this.sourceFlashFilePath = sourceFlashFilePath;
		setTargetSourceFolder(targetSourceFolder);
		setArtworkFolderPath(artworkFolderPath);
		setTargetCSSFile(targetCSSFile);
		setApplicationFile(targetApplicationFile);
		setDeleteExistingRules(deleteExistingRules);

		artworkFile = null;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getArtworkFolderPath()
	 */
	@Override
	public IPath getArtworkFolderPath() {
		return artworkFolderPath;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getSourceBitmapsFolderPath()
	 */
	@Override
	public IPath getSourceBitmapsFolderPath() {
		return sourceBitmapsFolderPath;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getDeleteExistingRules()
	 */
	@Override
	public boolean getDeleteExistingRules() {
		return deleteExistingRules;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getSourceFlashFilePath()
	 */
	@Override
	public IPath getSourceFlashFilePath() {
		return sourceFlashFilePath;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getSkins()
	 */
	@Override
	public ISkinArtworkItem[] getSkins() {
		ISkinArtworkFile artworkFile = getSkinArtworkFile();
		if (artworkFile != null) {
			return artworkFile.getSkins();
		}

		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getTargetCSSFile()
	 */
	@Override
	public IFile getTargetCSSFile() {
		return this.targetCSSFile;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getTargetSourceFolder()
	 */
	@Override
	public IContainer getTargetSourceFolder() {
		return this.targetSourceFolder;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getApplicationFile()
	 */
	@Override
	public IFile getApplicationFile() {
		return targetApplicationFile;
	}

	/**
	 * Gets the artwork folder in the Eclipse workspace. The artworkFolderPath is relative to the targetSourceFolder; an
	 * empty path means the targetSourceFolder itself.
	 * 
	 * @return the artwork folder in the Eclipse workspace, or null if artworkFolderPath hasn't been set.
	 */
	private IContainer getArtworkFolder() {
		if (artworkFolderPath == null) {
			return null;
		}

		return artworkFolderPath.isEmpty() ? targetSourceFolder
				: (IContainer) targetSourceFolder.getFolder(artworkFolderPath);
	}

	/**
	 * Returns the name of the style rule that this item will be under for a style like firstTabStyleName. For example, if
	 * componentName is "TabBar" and subStyle is "first", the returned name will be "tabBarFirst".
	 * 
	 * @param componentName
	 *            the component name of this item.
	 * @param subStyle
	 *            the name of the sub style. For example, if for TabNavigator, the style is "firstTabStyleName", the subStyle
	 *            will be "first".
	 * @return the generated style rule name.
	 */
	private String getStyleRuleNameForSubStyle(String componentName,
			String subStyle) {
		// we need to lower case the first letter of componentName
		String componentNameLC = componentName.substring(0, 1).toLowerCase()
				+ componentName.substring(1);

		String subStyleUC = subStyle.substring(0, 1).toUpperCase()
				+ subStyle.substring(1);
		return componentNameLC + subStyleUC;
	}

	/**
	 * Generate the default "firstXXX" and "lastXXX" CSS rules. This looks in componentsWithSubStyles and for every component
	 * that is of a type which has subStyles (such as TabBar), we make sure there is a firstTab and lastTab property. If there
	 * is no firstTab, then we will copy tabStyleName to firstTab. The user can then edit the style where needed.
	 * 
	 * @param cssRoot
	 *            the CSS data.
	 * @param componentsWithSubStyles
	 *            the Map of items for components with subStyles. There will be a key named componentName in there if the
	 *            component has subStyles (firstXXX & lastXXX), and the ISelectorFullName is the full CSS selector for that
	 *            item.
	 * @throws ModelEditException
	 *             Thrown if there is an issue calling cssRoot.findRule() or rule.setProperty()
	 */
	private void generateDefaultFirstLastProperties(ICSSRoot cssRoot,
			Map<String, ISelectorFullName> componentsWithSubStyles)
			throws ModelEditException {

		// to create the firstXXX and lastXXX properties for types such as
		// firstTabStyleName, we will go through
		// the list of componentsWithSubStyles, look for the data that is in
		// there such as TabNavigator, and if it
		// exists, look at the parent's rule (skinExample.flex_TabNavigator) to
		// get the rule.
		Iterator<String> iter = componentsWithSubStyles.keySet().iterator();
		// Each component's rule is looked up by the selector saved during the import. A component
		// whose rule cannot be found is skipped.
		while (iter.hasNext()) {
			String componentName = iter.next();

			IStyleRule rule = cssRoot.findRule(componentsWithSubStyles
					.get(componentName));

			if (rule != null) {
				String defaultProperty = defaultSubStyleNames
						.get(componentName);

				IStyleProperty value = rule.getProperty(defaultProperty);

				// if value is null then just skip over this item
				if (value != null) {
					// The first and last property names are built from the default property. For
					// example, "tabStyleName" gives "firstTabStyleName" and "lastTabStyleName".
					String firstProperty = "first" + defaultProperty.substring(0, 1).toUpperCase() //$NON-NLS-1$
							+ defaultProperty.substring(1);
					String lastProperty = "last" + defaultProperty.substring(0, 1).toUpperCase() //$NON-NLS-1$
							+ defaultProperty.substring(1);

					// Existing first and last values are never overwritten. They are only seeded
					// from the default style name when missing.
					if (rule.getProperty(firstProperty) == null) {
						rule.setProperty(firstProperty, value.getRawValue());
					}

					if (rule.getProperty(lastProperty) == null) {
						rule.setProperty(lastProperty, value.getRawValue());
					}
				}
			}
		}
	}

	/**
	 * Imports skins data into the CSS as specified by the skins. Imports the skins into the target CSS file. If
	 * deleteExistingRules is false, then this code may add duplicate style rules into the CSS file.
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#importSkins(ISkinArtworkItem[],
	 *      IProgressMonitor)
	 */
	@Override
	public IStatus importSkins(ISkinArtworkItem[] skins,
			IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.beginTask(
					Messages.getString("SkinArtworkImporter.importingSkins"), skins.length); //$NON-NLS-1$
		}

		IStatus status = validate();
		// Any validation ERROR aborts the import before the CSS file is touched. WARNING results,
		// such as an existing artwork folder, do not stop it.
		if (status.matches(IStatus.ERROR)) {
			return ImportArtworkPlugin.createStatus(Messages
					.getString("SkinArtworkImporter.error.paramError"), //$NON-NLS-1$
					IStatus.ERROR);
		}

		MultiStatus multiStatus = new MultiStatus(ImportArtworkPlugin
				.getDefault().getBundle().getSymbolicName(),
				/* errorCode= */43, "", null); //$NON-NLS-1$

		boolean copyFiles = shouldCopyArtworkToProject();
		boolean sourceIsInProject = isSourceArtworkInProject();

		Set<File> copiedFilesList = null;
		Set<IPath> swcFiles = new HashSet<IPath>();

		if (copyFiles) {
			copiedFilesList = new HashSet<File>();
		}

		// we use this map to keep track of component names for components that
		// have need firstTab and lastTab
		// for example, for TabNavigator, we need to add in tabNavigatorFirstTab
		// and tabNavigatorLastTab
		Map<String, ISelectorFullName> componentsWithSubStyles = new HashMap<String, ISelectorFullName>();

		// Ensure the target CSS file exists
		ICSSModel model = null;
		try {
			IFile targetFile = getTargetCSSFile();
			// The CSS file is created empty when it is missing, because the shared CSS model is
			// loaded from it.
			if (!targetFile.exists()) {
				FileCreator creator = new FileCreator(targetFile.getFullPath(),
						null);
				creator.create(null, null);
			}

			IProject project = getTargetCSSFile().getProject();

			model = (ICSSModel) DesignModelManager.getSharedModel(targetFile);
			if (model != null) {
				model.beginEditBatch();

				try {
					ICSSRoot cssRoot = model.getRoot();

					// Existing rules are removed inside the same edit batch that adds the new
					// ones, so both changes are saved together.
					if (getDeleteExistingRules()) {
						deleteExistingRules(cssRoot);
					}

					// Cancelling stops the loop, but the rules already added are still saved by
					// the finally block and post-processed below.
					for (int i = 0; i < skins.length; i++) {
						if (monitor != null && monitor.isCanceled()) {
							break;
						}

						// An invalid skin is recorded in multiStatus and skipped, so the remaining
						// skins are still imported.
						status = skins[i].validate();
						if (status.isOK()) {
							String component = skins[i].getStyle();

							// check for subStyle names such as firstTabStyleName. This is TabNavigator's firstTabStyleName, which will always be specified with "TabNavigator-first". This is a convention we use to let the user distinguish the parent component in these cases.
							int dashIndex = component.indexOf('-');

							if (dashIndex != -1) {
								// we have a component style name such as TabNavigator-first, which will result in creating a styleRule for tabNavigatorFirst: "{componentName}", where componentName is the second part of the string: "first".
								String componentName = component.substring(0,
										dashIndex);
								String styleName = component
										.substring(dashIndex + 1);

								String generatedStyleRule = getStyleRuleNameForSubStyle(
										componentName, styleName);
								// From here on the skin's own rule is a class selector named after
								// the generated style, for example ".tabNavigatorFirst". Because
								// it starts with ".", the qualified-name lookup below is skipped.
								component = "." + generatedStyleRule; //$NON-NLS-1$

								String conditions = null;

								// The part name looked up is the sub-style property, for example
								// "firstStyleName". If no component declares it, the bare
								// component name is used as the selector type instead.
								String qualifiedName = getQualifiedNameForComponent(
										componentName, styleName + "StyleName", project); //$NON-NLS-1$

								if (qualifiedName == null) {
									qualifiedName = componentName;
								}

								conditions = skins[i].getSelector();

								// A selector condition without a leading dot is treated as a CSS
								// class name, so "big" becomes ".big". Null or empty conditions
								// are left unchanged.
								if (conditions != null
										&& conditions.length() > 0
										&& !conditions.startsWith(".")) //$NON-NLS-1$
								{
									conditions = "." + conditions; //$NON-NLS-1$
								}

								StyleSelector selector = new StyleSelector(null,
										qualifiedName, conditions, project);

								ISelectorFullName selectorFullName = selector
										.getFullName();

								// save off components that have subStyles, because we need to see if they need the defaults
								if (defaultSubStyleNames
										.containsKey(componentName)) {
									componentsWithSubStyles.put(
											componentName, selectorFullName);
								}

								// add the parent component's rule pointing at the generated style name, for example styleName: "tabBarFirst";
								IStyleRule rule = cssRoot.newRule(
										selectorFullName, -1);
								// The parent rule gets a quoted style name, for example
								// firstStyleName: "tabNavigatorFirst".
								String value = "\"" + generatedStyleRule + "\""; //$NON-NLS-1$ //$NON-NLS-2$

								rule.setProperty(styleName + "StyleName", value); //$NON-NLS-1$
							}

							String flexClass = null;
							String conditions = null;

							// if this starts with ".", then we don't use getQualifiedNameForComponent
							if (component.startsWith(".")) //$NON-NLS-1$
							{
								conditions = component;
							} else {
								flexClass = getQualifiedNameForComponent(
										component, skins[i].getPart(), project);

								if (flexClass == null) {
									flexClass = component;
								}

								conditions = skins[i].getSelector();

								if (conditions != null
										&& conditions.length() > 0
										&& !conditions.startsWith(".")) //$NON-NLS-1$
								{
									conditions = "." + conditions; //$NON-NLS-1$
								}
							}

							StyleSelector selector = new StyleSelector(null,
									flexClass, conditions, project);

							ISelectorFullName selectorFullName = selector
									.getFullName();

							IStyleRule rule = cssRoot.newRule(selectorFullName,
									-1);

							if (rule != null) {
								IPath path = skins[i].getFilePath();

								if (copyFiles) {
									File fileToCopy = path.toFile();
									// The same artwork file can back several skins, so each file
									// is copied only once per import. The relative Embed path
									// below is still recomputed for every skin.
									if (!copiedFilesList.contains(fileToCopy)) {
										status = copyFileToProject(fileToCopy,
												subMonitor(monitor,
														/* ticks= */1));
										if (status.isOK()) {
											copiedFilesList.add(fileToCopy);
										}
									}

									// The Embed source must point at the copied file, not the
									// original. It is made relative to the folder holding the CSS
									// file, for example "assets/btn.png" when the CSS sits in the
									// source folder and the artwork folder is "assets".
									IContainer destFolder = getArtworkFolder();
									IPath destFilePath = destFolder.getFile(
											new Path(path.lastSegment()))
											.getLocation();
									IPath cssFileLocPath = getTargetCSSFile()
											.getLocation().removeLastSegments(
													1);
									path = new Path(PathUtils
											.relativizeAbsolutePath(
													destFilePath,
													cssFileLocPath));
								}

								// if the file is in the project, and we are not copying, then we need to make the path relative to the css file

								else if (sourceIsInProject) {
									IPath cssFileLocPath = getTargetCSSFile()
											.getLocation().removeLastSegments(
													1);
									path = new Path(PathUtils
											.relativizeAbsolutePath(path,
													cssFileLocPath));
								}

								// SWC artwork also has to be on the project library path. The path
								// recorded there is project-relative when the file is in the
								// project, and the absolute source path otherwise.
								if (path.getFileExtension().equalsIgnoreCase(
										"swc")) //$NON-NLS-1$
								{
									IPath swcPath;

									if (copyFiles) {
										IContainer destFolder = getArtworkFolder();
										IFile swcFile = destFolder
												.getFile(new Path(path
														.lastSegment()));
										swcPath = swcFile
												.getProjectRelativePath();
									} else if (sourceIsInProject) {
										swcPath = PathUtils
												.absoluteToRelative(
														skins[i].getFilePath(),
														targetSourceFolder
																.getProject()
																.getLocation());
									} else {
										swcPath = path;
									}

									// The swcFiles set already ignores duplicates, so this check
									// only skips a redundant add.
									if (!swcFiles.contains(swcPath)) {
										swcFiles.add(swcPath);
									}
								}

								if (status.isOK()) {
									String value = ""; //$NON-NLS-1$

									// The kind number chooses the Embed form: KIND_BITMAP embeds a file by
									// its source path, KIND_CLASS references a skin class by its name, and
									// KIND_SYMBOL embeds a named symbol from a file. Any other kind leaves
									// the value as an empty string.
									if (skins[i].getKind() == ISkinArtworkItem.KIND_BITMAP) {
										value = MessageFormat
												.format(
														"Embed(source=\"{0}\")", //$NON-NLS-1$
														path
																.isAbsolute() ? path
																.toOSString()
																: path
																		.toString());
									} else if (skins[i].getKind() == ISkinArtworkItem.KIND_CLASS) {
										value = MessageFormat.format(
												"Embed(skinClass=\"{0}\")", //$NON-NLS-1$
												skins[i].getName());
									} else if (skins[i].getKind() == ISkinArtworkItem.KIND_SYMBOL) {
										value = MessageFormat
												.format(
														"Embed(source=\"{0}\", symbol=\"{1}\")", //$NON-NLS-1$
														path
																.isAbsolute() ? path
																.toOSString()
																: path
																		.toString(),
														skins[i].getName());
									}

									assert (value != null);

									rule
											.setProperty(skins[i].getPart(),
													value);
								} else {
									multiStatus.add(status);
								}
							}
						} else {
							multiStatus.add(status);
						}

						if (monitor != null) {
							monitor.worked(1);
						}
					}

					// now create the firstXXX and lastXXX default properties
					// from the componentWithSubStyles, we will generate the firstXXX properties for each
					// component that has names with subStyles
					generateDefaultFirstLastProperties(cssRoot,
							componentsWithSubStyles);
				} finally {
					model.endEditBatch();

					DesignModelManager.saveDiskModel(model);
				}

				// The CSS file is attached using its source-relative path, which matches the style
				// tag source attribute checked in attachToApplication.
				if (getApplicationFile() != null) {
					IActionScriptProject asProject = FlexProjectManager
							.getActionScriptOrFlexProject(targetSourceFolder);
					IPath styleFilePath = asProject
							.makeSourceRelativePath(getTargetCSSFile());
					attachToApplication(styleFilePath.toString());
				}

				// Update the SDK library path if anything was added to it
				addToLibraryPath(swcFiles, monitor);

				// The artwork folder is refreshed to depth 1 so the workspace sees the files
				// written through java.io.
				if (copyFiles) {
					IContainer destFolder = getArtworkFolder();
					if (destFolder.exists()) {
						destFolder
								.refreshLocal(1, subMonitor(monitor, /* ticks= */1));
					}
				}
			}
		} catch (ModelEditException ex) {
			// Two model failures are matched by their exact reason text and given specific
			// messages. Any other reason is logged and reported with its own message.
			if (ex.getReason().equals("Model is read-only")) //$NON-NLS-1$
			{
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.cssFileReadOnly"), IStatus.ERROR); //$NON-NLS-1$
			} else if (ex.getReason().equals("Item is not valid")) // $NON-NLS-1$
			{
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.cssFileInvalid"), IStatus.ERROR); //$NON-NLS-1$
			} else {
				ImportArtworkPlugin.log(
						"An error occurred while importing skins", ex); //$NON-NLS-1$
				return ImportArtworkPlugin.createStatus(ex
						.getLocalizedMessage(), IStatus.ERROR);
			}
		} catch (Exception ex) {
			ImportArtworkPlugin.log(
					"An error occurred while importing skins", ex); //$NON-NLS-1$
			return ImportArtworkPlugin.createStatus(ex.getLocalizedMessage(),
					IStatus.ERROR);
		} finally {
			// The copy-tracking set is local to this call. Clearing it in finally releases its
			// contents whether the import succeeds or fails.
			if (copiedFilesList != null) {
				copiedFilesList.clear();
			}

			if (monitor != null) {
				monitor.done();
			}

		}

		// The result is OK unless a skin failed validation or copying; each such failure is added
		// as a child status.
		return multiStatus;
	}

	/**
	 * Add any new SWC files to the list. If swcFiles is empty, then don't modify the list.
	 */
	private void addToLibraryPath(Collection<IPath> swcFiles,
			IProgressMonitor monitor) {
		// Returning early when nothing was added avoids rewriting the project settings for no
		// reason.
		if (swcFiles.isEmpty()) {
			return;
		}

		IActionScriptProject asProject = FlexProjectManager
				.getActionScriptOrFlexProject(targetSourceFolder);

		assert (asProject != null);

		IMutableActionScriptProjectSettings settings = asProject
				.getProjectSettingsClone();

		assert (settings != null);
		if (settings != null) {
			IClassPathEntry[] libPath = settings.getLibraryPath();
			List<IClassPathEntry> newLibPath = new ArrayList<IClassPathEntry>();

			newLibPath.addAll(Arrays.asList(libPath));

			int origSize = newLibPath.size();

			Iterator<IPath> iter = swcFiles.iterator();
			while (iter.hasNext()) {
				IPath path = iter.next();

				boolean alreadyInList = false;

				// Only the entries that were already on the library path are compared, and the
				// match ignores case. New entries are guaranteed unique because swcFiles is a set.
				for (int i = 0; i < origSize; i++) {
					if (newLibPath.get(i).getValue().equalsIgnoreCase(
							path.toString())) {
						alreadyInList = true;
						break;
					}
				}

				if (!alreadyInList) {
					// Entries are added to a copy of the settings. Nothing changes until
					// setProjectDescription is called, and if that fails the error is only logged.
					IClassPathEntry newEntry = ClassPathEntryFactory.newEntry(
							IClassPathEntry.KIND_LIBRARY_FILE, path.toString(), settings);
					newLibPath.add(newEntry);
				}
			}

			settings.setLibraryPath(newLibPath
					.toArray(new IClassPathEntry[0]));

			try {
				asProject.setProjectDescription(settings, monitor);
			} catch (CoreException e) {
				ImportArtworkPlugin.log(
						"Failed to set project description", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Attaches a CSS file to the targetApplicationFile with a <style> tag (if the application file doesn't already have a
	 * <style> tag with a source attribute that evaluates to this one.
	 * 
	 * @param styleFilePath
	 *            The source attribute value to add as the <style> tag's attribute value.
	 */
	private void attachToApplication(String styleFilePath) {
		IMXMLModel model = null;

		try {
			model = DesignModelManager
					.getSharedMXMLModel(targetApplicationFile);

			// Iterate over existing <style> tags
			try {
				model.beginEditBatch();

				com.adobe.flexbuilder.codemodel.common.XMLName styleTagName = new com.adobe.flexbuilder.codemodel.common.XMLName(model.getNamespaceHelper()
						.getCoreLanguage().resolveStyle());

				Collection<? extends IMXMLItem> styleTags = model
						.findElementsByName(styleTagName);

				for (IMXMLItem child : styleTags) {
					ITag styleTag = (ITag) child;

					IMXMLProperty sourceProperty = styleTag
							.getAttribute("source"); //$NON-NLS-1$
					// A style tag without a source attribute is ignored. Only an exact string
					// match against styleFilePath counts as already attached.
					if (sourceProperty != null) {
						if (sourceProperty.getStringValue().equals(
								styleFilePath)) {
							// Already attached so we're done
							return;
						}
					}
				}

				// If we're still here then it wasn't found; create it
				ITag styleTag = model.newRootLanguageTag(styleTagName, 1);

				styleTag.setAttribute("source", styleFilePath); //$NON-NLS-1$
			} finally {
				if (model != null) {
					model.endEditBatch();

					DesignModelManager.saveDiskModel(model);
				}
			}
		} catch (Exception e) {
			ImportArtworkPlugin.log(
					"An error occurred while attaching CSS to application", e); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes all rules from the CSS root.
	 * 
	 * @param cssRoot
	 *            The root of the CSS.
	 * @throws ModelEditException
	 */
	private void deleteExistingRules(ICSSRoot cssRoot)
			throws ModelEditException {
		if (cssRoot != null && cssRoot.getRules() != null) {
			// Rules are removed while the collection returned by getRules is being iterated.
			for (Iterator<? extends IStyleRule> it = cssRoot.getRules()
					.iterator(); it.hasNext();) {
				IStyleRule rule = it.next();
				rule.remove();
			}
		}
	}

	/**
	 * A null monitor stays null, so callers can pass the result to APIs that accept a null
	 * progress monitor.
	 */
	private static IProgressMonitor subMonitor(IProgressMonitor monitor, int ticks) {
		if (monitor == null) {
			return null;
		}

		return new SubProgressMonitor(monitor, ticks);
	}

	/**
	 * Returns whether the source artwork is located in the target project.
	 * 
	 * @return true if the target artwork is in the target project; otherwise, false.
	 */
	private boolean isSourceArtworkInProject() {
		// The bitmaps folder takes precedence over the Flash file. One of the two must be set,
		// because a null path would fail here.
		IPath artPath = sourceBitmapsFolderPath != null ? sourceBitmapsFolderPath
				: sourceFlashFilePath;
		if (artPath.isAbsolute()) {
			IPath sourceFolderLocation = targetSourceFolder.getLocation();
			// The artwork counts as in the project only when every segment of the source folder
			// location prefixes its path. For example, /ws/p/src/art is inside /ws/p/src.
			if (PathUtils.matchingFirstSegments(artPath, sourceFolderLocation) == sourceFolderLocation
					.segmentCount()) {
				return true;
			}

			return false;
		}

		// If the path is relative then just assume it's already in the
		// workspace
		return true;
	}

	/**
	 * Returns whether the source artwork should be copied to the target project.
	 * 
	 * @return true if the artwork should be copied to the target source folder; otherwise, false.
	 */
	private boolean shouldCopyArtworkToProject() {
		// Only copy if an artwork folder was set.
		if (artworkFolderPath != null) {
			// If the source artwork is already in the project then don't copy
			// it again
			if (isSourceArtworkInProject()) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Creates a folder's missing ancestors. Derived status is not set for the created folder's ancestors.
	 * 
	 * @param folder
	 *            The IFolder for which to create the ancestors
	 * @param monitor
	 *            IProgressMonitor
	 * @throws CoreException
	 */
	protected void createAncestors(IFolder folder, IProgressMonitor monitor)
			throws CoreException {
		List<IContainer> ancestors = new ArrayList<IContainer>();
		IContainer parent = folder.getParent();
		// Missing ancestors are collected up to the first one that exists or is not a folder.
		// Inserting each at index 0 orders them outermost first, so every parent is created before
		// its child.
		while (parent instanceof IFolder && !parent.exists()) {
			ancestors.add(0, parent);
			parent = parent.getParent();
		}

		if (monitor != null) {
			monitor.beginTask(
					Messages.getString("SkinArtworkImporter.creatingFolders"), ancestors.size()); //$NON-NLS-1$
		}

		try {
			for (Iterator<IContainer> i = ancestors.iterator(); i.hasNext();) {
				if (monitor != null && monitor.isCanceled()) {
					break;
				}

				IFolder ancestor = (IFolder) i.next();
				ancestor.create(/* force= */true, /* local= */true,
						subMonitor(monitor, /* ticks= */1));
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Creates the artwork folder and marks it derived.
	 * 
	 * @param artworkFolder
	 *            The artwork folder.
	 * @param monitor
	 *            IProgressMonitor
	 * @throws CoreException
	 */
	private void createArtworkFolder(IFolder artworkFolder,
			IProgressMonitor monitor) throws CoreException {
		if (monitor != null) {
			monitor.beginTask(
					Messages.getString("SkinArtworkImporter.creatingFolders"), 2); //$NON-NLS-1$
		}

		try {
			createAncestors(artworkFolder, subMonitor(monitor, /* ticks= */1));

			if (!artworkFolder.exists()) {
				artworkFolder.create(/* force= */true, /* local= */true,
						subMonitor(monitor, /* ticks= */1));
			}

			// Only the artwork folder itself is marked derived; the ancestors created above are
			// not.
			artworkFolder.setDerived(true);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Copies a file to the target source folder at artworkFolderPath.
	 * 
	 * @param sourceFile
	 *            File to copy.
	 * @param monitor
	 *            IProgressMonitor
	 * @return OK if it succeeded otherwise, returns an ERROR status object.
	 */
	private IStatus copyFileToProject(File sourceFile, IProgressMonitor monitor) {
		try {
			// Copy the bitmap file to the artwork folder
			FileChannel srcChannel = new FileInputStream(sourceFile
					.getAbsolutePath()).getChannel();
			String destPath;
			// An empty artworkFolderPath means the file goes straight into the target source
			// folder, with no subfolder created.
			if (artworkFolderPath.isEmpty()) {
				destPath = targetSourceFolder
						.getFile(new Path(sourceFile.getName())).getLocation()
						.toOSString();
			} else {
				IFolder destFolder = targetSourceFolder
						.getFolder(artworkFolderPath);
				// The folder and any missing parents are created only on the first copy into it.
				// Later copies find it already existing.
				if (!destFolder.exists()) {
					createArtworkFolder(destFolder, monitor);
				}
				destPath = destFolder.getFile(sourceFile.getName())
						.getLocation().toOSString();
			}

			FileChannel dstChannel = new FileOutputStream(destPath)
					.getChannel();
			// The whole source is copied from offset 0 in a single transfer. An existing file at
			// destPath is overwritten, because FileOutputStream truncates it on open.
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());

			srcChannel.close();
			dstChannel.close();
		} catch (IOException e) {
			return ImportArtworkPlugin
					.createStatus(
							Messages
									.formatString(
											"SkinArtworkImporter.error.copyFileFailed", new Object[] { sourceFile.getName() }) + e.getLocalizedMessage(), IStatus.ERROR); //$NON-NLS-1$
		} catch (CoreException e) {
			return ImportArtworkPlugin
					.createStatus(
							Messages
									.formatString(
											"SkinArtworkImporter.error.copyFileFailed", new Object[] { sourceFile.getName() }) + e.getLocalizedMessage(), IStatus.ERROR); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setArtworkFolderPath(IPath)
	 */
	@Override
	public void setArtworkFolderPath(IPath artworkFolderPath) {
		// If this path is in the project then change it to be relative
		if (artworkFolderPath != null && artworkFolderPath.isAbsolute()
				&& targetSourceFolder != null) {
			IPath sourceFolderLocation = targetSourceFolder.getLocation();
			if (PathUtils.matchingFirstSegments(artworkFolderPath,
					sourceFolderLocation) == sourceFolderLocation
					.segmentCount()) {
				artworkFolderPath = PathUtils.absoluteToRelative(
						artworkFolderPath, sourceFolderLocation);
			}
		}

		this.artworkFolderPath = artworkFolderPath;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setSourceBitmapsFolderPath(IPath)
	 */
	@Override
	public void setSourceBitmapsFolderPath(IPath folderPath) {
		sourceBitmapsFolderPath = folderPath;
		// Changing the source drops the cached artwork file, so getSkinArtworkFile rebuilds it for
		// the new path.
		artworkFile = null;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setDeleteExistingRules(boolean)
	 */
	@Override
	public void setDeleteExistingRules(boolean delete) {
		deleteExistingRules = delete;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setSourceFlashFilePath(IPath)
	 */
	@Override
	public void setSourceFlashFilePath(IPath filePath) {
		sourceFlashFilePath = filePath;
		artworkFile = null;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setTargetCSSFile(IFile)
	 */
	@Override
	public void setTargetCSSFile(IFile cssFile) {
		targetCSSFile = cssFile;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setTargetSourceFolder(IContainer)
	 */
	@Override
	public void setTargetSourceFolder(IContainer targetSourceFolder) {
		this.targetSourceFolder = targetSourceFolder;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#setApplicationFile(IFile)
	 */
	@Override
	public void setApplicationFile(IFile appFile) {
		targetApplicationFile = appFile;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#validate()
	 */
	@Override
	public IStatus validate() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Only one of sourceBitmapsFolderPath or sourceFlashFilePath should be
		// specified
		if ((sourceBitmapsFolderPath == null || sourceBitmapsFolderPath
				.isEmpty())
				&& (sourceFlashFilePath == null || sourceFlashFilePath
						.isEmpty())) {
			return ImportArtworkPlugin
					.createStatus(
							Messages
									.getString("SkinArtworkImporter.error.noSourceFileOrFolder"), IStatus.ERROR); //$NON-NLS-1$
		} else if (sourceBitmapsFolderPath != null
				&& sourceFlashFilePath != null) {
			return ImportArtworkPlugin
					.createStatus(Messages
							.getString("SkinArtworkImporter.error.paramError"), //$NON-NLS-1$
							IStatus.ERROR);
		} else {
			// If a source folder was specified then it must exist
			if (sourceBitmapsFolderPath != null) {
				File folder = sourceBitmapsFolderPath.toFile();
				if (!folder.exists() || !folder.isDirectory()) {
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.getString("SkinArtworkImporter.error.sourceBitmapsFolderDoesntExist"), IStatus.ERROR); //$NON-NLS-1$
				}
			}

			// If a source file was specified then it must be a SWC or SWF file and exist
			if (sourceFlashFilePath != null) {
				
				// The extension must be swc or swf, compared without regard to case. A file with
				// no extension is rejected.
				if(sourceFlashFilePath.getFileExtension()==null || 
						((sourceFlashFilePath.getFileExtension().compareToIgnoreCase("swc")!=0)
								&&( sourceFlashFilePath.getFileExtension().compareToIgnoreCase("swf")!=0))){
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.getString("SkinArtworkImporter.error.sourceFlashFileNotSwcOrSwf"), IStatus.ERROR); //$NON-NLS-1$
					
				}
				
				
				File file = sourceFlashFilePath.toFile();
				if (!file.exists() || !file.isFile()) {
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.getString("SkinArtworkImporter.error.sourceFlashFileDoesntExist"), IStatus.ERROR); //$NON-NLS-1$
				}
				else if (sourceFlashFilePath.getFileExtension().compareToIgnoreCase("swf")==0)
				{
				
					SWFArtworkFile swfFile = new SWFArtworkFile(sourceFlashFilePath);
						//check the version
					if(swfFile.getVersion()>8){
						return ImportArtworkPlugin
						.createStatus(
								Messages
								.getString("SkinArtworkImporter.error.flashFileVersionNotSupported"), IStatus.ERROR); //$NON-NLS-1$
					}
				}
			}

			// Target sourceFolder must be specified
			if (targetSourceFolder == null) {
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.targetSourceFolderNotSpecified"), IStatus.ERROR); //$NON-NLS-1$
			}

			// Target sourceFolder must be an actionscript project source folder
			IActionScriptProject asProject = FlexProjectManager
					.getActionScriptOrFlexProject(targetSourceFolder);

			// The source folder must belong to an ActionScript or Flex project, and it must be one
			// of that project's source containers.
			if (!asProject.isSourceContainer(targetSourceFolder)) {
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.targetSourceFolderNotASourceFolder"), IStatus.ERROR); //$NON-NLS-1$
			}

			IPath targetSourceFolderPath = targetSourceFolder.getFullPath();

			// IContainer's OS representation isn't the same format as for
			// IPath. call the OS representation for IContainer. Don't call
			// validate path if it is a project, since it is a proj name.
			if (!(targetSourceFolder instanceof IProject)) {
				IStatus status = workspace.validatePath(
						targetSourceFolderPath.toOSString(), /* type= */
						IResource.FOLDER);
				if (!status.isOK()) {
					return status;
				}
			}

			// Target source folder project must be using Flex 3 or newer
			if (asProject.getProjectSettings().getFlexSDK().getVersion()
					.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0) {
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.formatString(
												"SkinArtworkImporter.error.projectNotUsingFlex3orNewer", new Object[] { FlexProjectConstants.FLEX_VERSION_3.toString() }), IStatus.ERROR); //$NON-NLS-1$
			}

			IFolder artworkFolder = null;

			// If an artwork folder path is specified, it must be relative and
			// must be contained within the target source folder.
			if (artworkFolderPath != null) {
				// Check for a UNC path on Windows
				boolean isNetworkPath = false;
				// On Windows, a leading "\\" marks a network path, which is rejected just like an
				// absolute path.
				if (Platform.getOS().equals("win32") //$NON-NLS-1$
						&& artworkFolderPath.toOSString().startsWith("\\\\")) { //$NON-NLS-1$
					isNetworkPath = true;
				}

				if (isNetworkPath || artworkFolderPath.isAbsolute()) {
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.getString("SkinArtworkImporter.error.artworkFolderAbsolute"), IStatus.ERROR); //$NON-NLS-1$
				} else if (artworkFolderPath.isEmpty()) {
					// It's OK to go through
				} else {
					IPath absArtworkFolderPath = targetSourceFolderPath
							.append(artworkFolderPath);

					// Catches relative paths such as "../x" that would resolve to a location
					// outside the source folder.
					if (absArtworkFolderPath
							.matchingFirstSegments(targetSourceFolderPath) != targetSourceFolderPath
							.segmentCount()) {
						return ImportArtworkPlugin
								.createStatus(
										Messages
												.getString("SkinArtworkImporter.error.artworkFolderNotInSourceFolder"), IStatus.ERROR); //$NON-NLS-1$
					}

					IStatus status = workspace
							.validatePath(absArtworkFolderPath.toOSString(), /* type= */
									IResource.FOLDER);
					if (!status.isOK()) {
						return status;
					}

					artworkFolder = targetSourceFolder
							.getFolder(artworkFolderPath);
					// The read-only check applies only to a folder that already exists and reports
					// its resource attributes.
					if (artworkFolder.isAccessible()
							&& artworkFolder.getResourceAttributes() != null
							&& artworkFolder.getResourceAttributes()
									.isReadOnly()) {
						return ImportArtworkPlugin
								.createStatus(
										Messages
												.getString("SkinArtworkImporter.error.artworkFolderReadOnly"), IStatus.ERROR); //$NON-NLS-1$
					}
				}
			}

			// Target CSS file must be specified and be a valid filename
			if (targetCSSFile == null) {
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.targetCSSFileNotSpecified"), IStatus.ERROR); //$NON-NLS-1$
			}

			IPath targetCSSFilePath = targetCSSFile.getFullPath();
			IStatus status = workspace.validatePath(targetCSSFilePath
					.toOSString(), /* type= */IResource.FILE);
			if (!status.isOK()) {
				return status;
			}

			if (targetCSSFilePath.getFileExtension() == null
					|| targetCSSFilePath.getFileExtension()
							.compareToIgnoreCase("css") != 0) //$NON-NLS-1$
			{
				return ImportArtworkPlugin
						.createStatus(
								Messages
										.getString("SkinArtworkImporter.error.targetCSSFileNotCSS"), IStatus.ERROR); //$NON-NLS-1$
			}

			// If a Flash file and an artwork folder were specified, return a
			// warning if the file already exists at the target location.
			if (sourceFlashFilePath != null && artworkFolderPath != null) {
				IResource destFile;
				if (artworkFolderPath.isEmpty()) {
					destFile = targetSourceFolder.getFile(new Path(
							sourceFlashFilePath.lastSegment()));
				} else {
					destFile = artworkFolder.getFile(new Path(
							sourceFlashFilePath.lastSegment()));
				}

				if (destFile.exists()) {
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.formatString(
													"SkinArtworkImporter.warning.sourceFileExistsAtArtworkFolderLocation", new Object[] { sourceFlashFilePath.lastSegment() }), IStatus.WARNING); //$NON-NLS-1$
				}
			}

			// If the artwork folder already exists, return a warning, unless
			// it's empty.
			if (artworkFolder != null && artworkFolder.isAccessible()) {
				// If the folder members cannot be listed, the folder is treated as non-empty and
				// the warning is still returned.
				IResource[] members = (IResource[]) null;
				try {
					members = artworkFolder.members();
				} catch (CoreException e) {
				}

				if (members == null || members.length > 0) {
					return ImportArtworkPlugin
							.createStatus(
									Messages
											.getString("SkinArtworkImporter.warning.artworkFolderExists"), IStatus.WARNING); //$NON-NLS-1$
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter#getSkinArtworkFile()
	 */
	@Override
	public ISkinArtworkFile getSkinArtworkFile() {
		// Create a skin artwork file if it doesn't already exist
		if (artworkFile == null) {
			// If source part files are in a folder then use that
			if (!validate().matches(IStatus.ERROR)) {
				if (sourceBitmapsFolderPath != null) {
					artworkFile = new BitmapsFolderSkins(sourceBitmapsFolderPath);
				} else if (sourceFlashFilePath != null
						&& sourceFlashFilePath.getFileExtension()
								.equalsIgnoreCase("swc")) {
					artworkFile = new SWCArtworkFile(sourceFlashFilePath);
				} else if (sourceFlashFilePath != null
						&& sourceFlashFilePath.getFileExtension()
								.equalsIgnoreCase("swf")) {
					artworkFile = new SWFArtworkFile(sourceFlashFilePath);
				}
			}
		}

		return artworkFile;
	}

	/**
	 * Looks through this set of classes to get the one that is defined in MX.
	 * 
	 * @param tagIndex
	 *            An ITagInformationIndex used to get the tags and see if this is mx or fx. Note that if this is not a Spark
	 *            component it must be MX component.
	 * @param classes
	 *            the list of classes to look through.
	 * @return the mx component
	 */
	private IClassDefinition getHaloClass(ITagInformationIndex tagIndex,
			List<IClassDefinition> classes) {
		for (IClassDefinition componentClass : classes) {
			XMLName[] names = tagIndex.getTagsForClass(componentClass);

			for (XMLName xmlName : names) {
				String namespace = xmlName.getXMLNamespace();

				// Both the newer MX namespace and the older 2006 MXML namespace count as MX.
				if (namespace.equals("library://ns.adobe.com/flex/mx") //$NON-NLS-1$
						|| namespace.equals("http://www.adobe.com/2006/mxml")) //$NON-NLS-1$
				{
					return componentClass;
				}
			}
		}

		return null;
	}

	/**
	 * Returns true if this class is Spark.
	 * 
	 * @param tagIndex
	 *            An ITagInformationIndex used to get the tags and see if this is mx or fx. Note that if this is not a Spark
	 *            component it must be MX component.
	 * @param componentClass
	 *            the IClassDefinition to check
	 */
	private boolean isSpark(ITagInformationIndex tagIndex,
			IClassDefinition componentClass) {
		boolean isSpark = false;

		XMLName[] names = tagIndex.getTagsForClass(componentClass);
		for (XMLName xmlName : names) {
			String namespace = xmlName.getXMLNamespace();

			// A class counts as Spark if any of its tags is in the Spark namespace or in a
			// namespace starting with "mx.skins.spark".
			if (namespace.equals("library://ns.adobe.com/flex/spark") //$NON-NLS-1$
					|| namespace.startsWith("mx.skins.spark")) //$NON-NLS-1$
			{
				isSpark = true;
				break;
			}
		}

		return isSpark;
	}

	/**
	 * Gets the fully qualified class name of the component that has the specified part. Used to get the flexClassName to
	 * make a valid selectorFullName for CSS. Non-Spark (MX) classes are preferred.
	 * 
	 * @param component
	 *            the componentName, such as Button or TabBar.
	 * @param partName
	 *            The part name, such as firstTabStyleName.
	 * @param project
	 *            The IProject to use to determine fully qualified class name
	 * @return the fully qualified component selector name, or null if no component with that name was found.
	 */
	private String getQualifiedNameForComponent(String component,
			String partName, IProject project) {
		String flexClass = null;

		// The project is loaded before the code-model lock is taken. Index access then happens
		// under that lock.
		CMLoadServiceProvider.getLoadService().loadProject(project);
		synchronized (CMFactory.getLockObject()) {
			com.adobe.flexbuilder.codemodel.project.IProject curProject = null;

			curProject = CMFactory.getManager().getProjectFor(project);

			ITagInformationIndex tagIndex = (ITagInformationIndex) curProject
					.getIndex("tagInfo"); //$NON-NLS-1$

			Map<String, List<IClassDefinition>> components = getComponentsList(project);

			List<IClassDefinition> classes = components.get(component);

			List<IClassDefinition> results = new ArrayList<IClassDefinition>();

			if (classes != null) {
				Iterator<IClassDefinition> iter = classes.iterator();

				while (iter.hasNext()) {
					IClassDefinition componentClass = iter.next();

					// now, see if this one also matches the partName
					IMetaTag[] tagsByName = componentClass
							.getMetaTagsByName("Style"); //$NON-NLS-1$

					// Classes that declare the part as a Style are kept, and Spark classes are
					// excluded. A class can be added more than once if it declares the style more
					// than once.
					for (int m = 0; m < tagsByName.length; m++) {
						if (tagsByName[m] instanceof IStyleDefinition) {
							if (((IStyleDefinition) tagsByName[m])
									.getBaseName().equals(partName)) {
								// skip Spark components
								if (!isSpark(tagIndex, componentClass)) {
									results.add(componentClass);
								}
							}
						}
					}
				}
			}

			// MX classes are preferred among the matches; otherwise the first match is used.
			if (!results.isEmpty()) {
				IClassDefinition componentClass = getHaloClass(tagIndex,
						results);
				if (componentClass == null) {
					flexClass = results.get(0)
							.getQualifiedName();
				} else {
					flexClass = componentClass.getQualifiedName();
				}
			}

			// if we still don't know the flexClassName, take any class with
			// this component name
			if (flexClass == null) {
				// If no class declares the part, the fallback picks by component name alone. It
				// prefers MX, then any non-Spark class, and finally the first class.
				if (classes != null && classes.size() > 0) {
					IClassDefinition componentClass = getHaloClass(tagIndex,
							classes);
					if (componentClass == null) {
						// if this is not a Halo component, prefer one that is not Spark

						Iterator<IClassDefinition> iter = classes.iterator();

						while (iter.hasNext()) {
							IClassDefinition theClass = iter.next();

							if (!isSpark(tagIndex, theClass)) {
								flexClass = theClass.getQualifiedName();
								break;
							}
						}

						// if we did not find a match, use the first one
						if (flexClass == null) {
							flexClass = classes.get(0).getQualifiedName();
						}
					} else {
						flexClass = componentClass.getQualifiedName();
					}
				}
			}
		}

		return flexClass;
	}

	/**
	 * Gets a list of all the components in the current project.
	 */
	private Map<String, List<IClassDefinition>> getComponentsList(
			IProject eclipseProject) {
		// The map is built once per importer and reused. Classes added to the project later are
		// not seen by this importer.
		if (componentsList != null) {
			return componentsList;
		}

		com.adobe.flexbuilder.codemodel.project.IProject curProject = null;
		CMLoadServiceProvider.getLoadService().loadProject(eclipseProject);
		synchronized (CMFactory.getLockObject()) {
			curProject = CMFactory.getManager().getProjectFor(eclipseProject);

			if (curProject != null) {
				IClassNameIndex componentIndex = (IClassNameIndex) curProject
						.getIndex("className"); //$NON-NLS-1$

				if (componentIndex != null) {
					IClassDefinition[] allComponents = componentIndex
							.getAllClasses();

					componentsList = new HashMap<String, List<IClassDefinition>>(
							allComponents.length);

					// Only classes with at least one Class-typed Style are kept, grouped by base
					// name. The contains check stops a class being added twice when it has several
					// such styles.
					for (int i = 0; i < allComponents.length; i++) {
						// only keep components that have styleName. The best way to do this is look for a Style meta tag with a type of "Class".
						IMetaTag[] tagsByName = allComponents[i]
								.getMetaTagsByName("Style"); //$NON-NLS-1$

						for (int m = 0; m < tagsByName.length; m++) {
							if (tagsByName[m] instanceof IStyleDefinition) {
								if (((IStyleDefinition) tagsByName[m])
										.getTypeAsDisplayString().equals(
												"Class")) //$NON-NLS-1$
								{
									List<IClassDefinition> classes = componentsList
											.get(allComponents[i].getBaseName());

									if (classes == null) {
										classes = new ArrayList<IClassDefinition>(
												1);
									}

									if (!classes.contains(allComponents[i])) {
										classes.add(allComponents[i]);
										componentsList
												.put(allComponents[i]
														.getBaseName(), classes);
									}
								}
							}
						}
					}
				}
			}
		}
		return componentsList;
	}
}
