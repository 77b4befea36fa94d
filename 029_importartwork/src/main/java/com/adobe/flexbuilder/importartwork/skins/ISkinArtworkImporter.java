package com.adobe.flexbuilder.importartwork.skins;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface abstracting the easy way to generate Wizard data
 */
public interface ISkinArtworkImporter {

	/**
	 * Embed(source="<IMPORT PATH><IMAGE PATH>") as in: Embed(source="import
	 * path/Images/icon1.png")
	 */
	public static final String CSS_VALUE_BITMAP_ITEM = "Embed(source=\"{0}\")"; //$NON-NLS-1$

	/**
	 * Embed(source="<IMPORT PATH>", symbol= "<SYMBOL NAME>") as in:
	 * Embed(source="import path/filename.swc", symbol="TestSymbol_class")
	 */
	public static final String CSS_VALUE_SYMBOL_ITEM = "Embed(source=\"{0}\", symbol=\"{1}\")"; //$NON-NLS-1$

	/**
	 * Embed(skinClass= "<CLASS NAME>") as in: Embed(skinClass="com.adobe.class")
	 */
	public static final String CSS_VALUE_CLASS_ITEM = "Embed(skinClass=\"{0}\")"; //$NON-NLS-1$

	/**
	 * Gets the bitmaps folder to be imported, used in the last step. This value
	 * can only be null before calling to setSourceBitmapsFolder()
	 */
	IPath getSourceBitmapsFolderPath();

	/**
	 * Sets the bitmaps folder and extracts all skinnable elements from it. This
	 * value can only be null before calling to setSourceBitmapsFolder()
	 * 
	 * @param sourceFlexibleSkinsFolder
	 *            The path of the bitmaps folder to be imported
	 */
	void setSourceBitmapsFolderPath(IPath sourceFlexibleSkinsFolder);

	/**
	 * Gets the flash file (swf or swc) to be imported, used in the last step.
	 * This value can only be null before calling to setSourceFlashFilePath()
	 */
	IPath getSourceFlashFilePath();

	/**
	 * Sets the flash file (swc or swf) and extracts all skinnable elements from
	 * it. This value can only be null before calling to
	 * setSourceFlashFilePath()
	 * 
	 * @param sourceFlexibleSkinsFilePath
	 *            The path of the flash file to be imported
	 */
	void setSourceFlashFilePath(IPath sourceFlexibleSkinsFilePath);
	
	/**
	 * Gets the project's source folder that has the bitmaps or symbols to be
	 * imported, used in the last step. This can not be null
	 */
	IContainer getTargetSourceFolder();

	/**
	 * Sets the project's source folder where the bitmaps will be copied into
	 * and configures the relative path of each image file. This can not be null
	 * 
	 * @param targetSourceFolder
	 *            Source folder where the bitmaps will be copied into
	 */
	void setTargetSourceFolder(IContainer targetSourceFolder);

	/**
	 * Gets the relative path to the folder where the bitmaps will be imported
	 * into, needed to calculate the embedded CSS file path. This can not be null
	 */
	IPath getArtworkFolderPath();

	/**
	 * Sets the folder inside the target source folder where the artwork will be imported
	 * into, needed to calculate the embedded CSS file path
	 * 
	 * @param artworkFolderPath
	 *            The folder where the artwork will be imported into (relative
	 *            to the source folder)
	 */
	void setArtworkFolderPath(IPath artworkFolderPath);

	/**
	 * Returns the CSS file where the asset definitions and embedded bitmap
	 * properties will be written. This may be null
	 */
	IFile getTargetCSSFile();

	/**
	 * Sets the CSS file where the asset definitions and embedded bitmap
	 * properties will be written. Specifying null means that this importer will
	 * create a new CSS file.
	 * 
	 * @param targetCSSFile
	 *            The CSS file to be configured
	 */
	void setTargetCSSFile(IFile targetCSSFile);

	/**
	 * Whether the CSS rules should be deleted before importing
	 * 
	 * @return True if existing rules should be deleted
	 */
	boolean getDeleteExistingRules();

	/**
	 * Cleans the rules in the CSS file deleting the ones that match the bitmaps
	 * or symbols to be imported
	 * 
	 * @param delete
	 *            Delete existing rules from the CSS while importing
	 */
	void setDeleteExistingRules(boolean delete);

	/**
	 * Returns the artwork file from which the skins were imported. Integration
	 * code will not use this file on later steps.
	 */
	ISkinArtworkFile getSkinArtworkFile();

	/**
	 * Returns the system temporary variable for the application PLEASE do not
	 * confuse with the currently selected project in the package explorer
	 */
	IFile getApplicationFile();

	/**
	 * Sets the system temporary variable for the application
	 */
	void setApplicationFile(IFile applicationFile);

	/**
	 * Validates all settings and returns the status of the first failing one
	 * 
	 * @return The status of the first failing validation. OK if no error
	 */
	IStatus validate();

	/**
	 * Gets the list of skinnable elements found in the import path
	 */
	ISkinArtworkItem[] getSkins();

	/**
	 * Imports the bitmaps or symbols contained in a given list of elements
	 */
	IStatus importSkins(ISkinArtworkItem[] skins, IProgressMonitor monitor);

}
