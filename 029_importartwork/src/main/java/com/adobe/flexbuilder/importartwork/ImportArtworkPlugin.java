package com.adobe.flexbuilder.importartwork;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter;
import com.adobe.flexbuilder.importartwork.skins.internal.BitmapsFolderSkins;
import com.adobe.flexbuilder.importartwork.skins.internal.SWCArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.internal.SWFArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.internal.SkinArtworkImporter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ImportArtworkPlugin extends AbstractUIPlugin {

	// The file extension associated with a PNG file
	public static final String PNG_EXTENSION = "png"; //$NON-NLS-1$

	// The file extension associated with an SWC file
	public static final String SWC_EXTENSION = "swc"; //$NON-NLS-1$

	// The file extension associated with an SWF file
	public static final String SWF_EXTENSION = "swf"; //$NON-NLS-1$

	// The file extension associated with a GIF file
	public static final String GIF_EXTENSION = "gif"; //$NON-NLS-1$

	// The file extension associated with a JPG file
	public static final String JPG_EXTENSION = "jpg"; //$NON-NLS-1$

	// The file extension associated with a JPEG file
	public static final String JPEG_EXTENSION = "jpeg"; //$NON-NLS-1$

	// The file extension associated with a SVG file
	public static final String SVG_EXTENSION = "svg"; //$NON-NLS-1$
	
	// The file extension associated with a CSS file
	public static final String CSS_EXTENSION = "css"; //$NON-NLS-1$

	// Supported formats for the file dialog
	public static final String[] SWC_OR_SWF_EXTENSIONS = {
		"*." + SWF_EXTENSION + ";*." + SWC_EXTENSION //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$		
	};
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.importartwork"; //$NON-NLS-1$

	// Error code
	public static final int ERROR_CODE = 43;

	// The shared instance
	private static ImportArtworkPlugin plugin;
	
	// Supported file extensions for bitmap source files
	public static Set<String> supportedImageFiles = null;
	
	/**
	 * The constructor
	 */
	public ImportArtworkPlugin() {
		// The shared instance is set at construction, so getDefault is non-null from then until
		// stop clears it.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The set of supported image extensions is null until start runs. BitmapsFolderSkins reads
		// it without a null check.
		supportedImageFiles = new HashSet<String>();
		supportedImageFiles.add(PNG_EXTENSION);
		supportedImageFiles.add(GIF_EXTENSION);
		supportedImageFiles.add(JPG_EXTENSION);
		supportedImageFiles.add(JPEG_EXTENSION);
		// Entries are lower case. Callers must lower-case an extension before calling contains.
		supportedImageFiles.add(SVG_EXTENSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops. After this, log,
		// createStatus and the preference helpers fail on the null instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ImportArtworkPlugin getDefault() {
		return plugin;
	}

	/**
	 * Log an exception in the Error Log
	 * 
	 * @param message
	 * @param e
	 */
	public static void log(String message, Throwable e) {
		ImportArtworkPlugin plugin = getDefault();
		// This status always uses code 1, while createStatus uses ERROR_CODE.
		plugin.getLog().log(
				new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(),
						1, message, e));
	}

	/**
	 * Generates a status object
	 * 
	 * @param message
	 * @param severity
	 * @return
	 */
	public static IStatus createStatus(String message, int severity) {
		// This only builds the status; nothing is logged or shown here.
		return new Status(severity, getDefault().getBundle()
				.getSymbolicName(), ERROR_CODE, message, null);
	}

	/**
	 * Helper method for getting an int value from the preference store contained
	 * in this plug-in used to store both a string section name and a string
	 * key.
	 * 
	 * @param strSection
	 *            The name of the section to return
	 * @param strKeyName
	 *            The name of the key to return
	 * @return Returns the value that is present with the specified key.
	 */
	public static int getPreferenceInt(String strSection, String strKeyName) {
		// The key joins section and name with "_", so section "a" with key "b_c" and section "a_b"
		// with key "c" both give "a_b_c".
		return getDefault().getPreferenceStore().getInt(
				strSection + "_" + strKeyName); //$NON-NLS-1$
	}

	/**
	 * Helper method for setting an int value in the preference store contained
	 * in this plug-in used to store both a string section name and a string
	 * key.
	 * 
	 * @param strSection
	 *            The name of the section to return
	 * @param strKeyName
	 *            The name of the key to return
	 * @param value
	 *            The value to store with the key
	 */
	public static void setPreferenceInt(String strSection, String strKeyName,
			int value) {
		getDefault().getPreferenceStore().setValue(
				strSection + "_" + strKeyName, value); //$NON-NLS-1$
	}
	
	
	/**
	 * Returns an empty skin artwork importer (data model).
	 */
	public static ISkinArtworkImporter newSkinArtworkImporter() {
		return new SkinArtworkImporter();
	}

	/**
	 * Returns an skin artwork importer (data model).
	 */
	public static ISkinArtworkImporter newSkinArtworkImporter(IPath sourceFolderOrFile,
			IContainer targetSourceFolder, IPath artworkFolderPath, IFile targetCSSFile,
			IFile applicationFile, boolean deleteExistingRules) {
		return new SkinArtworkImporter(sourceFolderOrFile, targetSourceFolder,
				artworkFolderPath, targetCSSFile, applicationFile, deleteExistingRules);
	}
	
	/**
	 * Returns an skin artwork importer (data model).
	 */
	public static ISkinArtworkImporter newSkinArtworkImporter(IContainer sourceBitmapsFolder,
			IContainer targetSourceFolder, IFile targetCSSFile,
			IFile applicationFile, boolean deleteExistingRules) {
		return new SkinArtworkImporter(sourceBitmapsFolder, targetSourceFolder,
				targetCSSFile, applicationFile, deleteExistingRules);
	}
	
	/**
	 * Returns a skin artwork importer (data model).
	 */
	public static ISkinArtworkImporter newSkinArtworkImporter(IFile sourceFlashFile,
			IContainer targetSourceFolder, IFile targetCSSFile,
			IFile applicationFile, boolean deleteExistingRules) {		
		return new SkinArtworkImporter(sourceFlashFile, targetSourceFolder, targetCSSFile,
				applicationFile, deleteExistingRules);
	}

	/**
	 * Returns a skin file (data model).
	 */
	public static ISkinArtworkFile newSkinArtworkFile(IPath fileOrFolderPath) {
		// Returns null for a null path, a missing path, or a file that is neither .swc nor .swf.
		ISkinArtworkFile artworkFile = null;
		
		if (fileOrFolderPath!=null) {			
			File file = fileOrFolderPath.toFile();
			if (file.exists()) {
				// Folders are checked before extensions, so a folder named "x.swc" is treated as a
				// bitmaps folder.
				if (file.isDirectory()) {
					artworkFile = new BitmapsFolderSkins(fileOrFolderPath);
				} else if (SWC_EXTENSION.equalsIgnoreCase(
						fileOrFolderPath.getFileExtension())) {
					artworkFile = new SWCArtworkFile(fileOrFolderPath);
				} else if (SWF_EXTENSION.equalsIgnoreCase(
						fileOrFolderPath.getFileExtension())) {
					artworkFile = new SWFArtworkFile(fileOrFolderPath);
				}				
			}
		}
		return artworkFile;
	}

}
