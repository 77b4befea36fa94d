package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.AssetCopyOptionsDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.AssetLocationDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.ExtensionHelper;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.Messages;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Helper methods for choosing, embedding and copying the source assets of controls.
 */

public class SourceDataHelper
{
	public enum ExtensionType
	{
		IMAGE("image"),
		VIDEO("video");

		private String type;

		/**
		 * Constructor for ExtensionType
		 * 
		 * @param extntype type of extension
		 */
		private ExtensionType(String extntype)
		{
			type = extntype;
		}

		/**
		 * Returns the type of extension
		 * 
		 * @return String type of extension
		 */
		public String getType()
		{
			return type;
		}

		/**
		 * Returns the {@link ExtensionType} based on a String passed in as the argument.
		 * 
		 * @param extnType type of extension
		 * @return {@link ExtensionType} ExtensionType
		 */
		public static ExtensionType getValueOf(String extnType)
		{
			if (extnType.equals(ExtensionType.IMAGE.getType()))
			{
				return ExtensionType.IMAGE;
			}
			else if (extnType.equals(ExtensionType.VIDEO.getType()))
			{
				return ExtensionType.VIDEO;
			}

			return null;
		}
	}

	private static final String EMBED_PREFIX = "@Embed('"; //$NON-NLS-1$
	private static final String EMBED_SUFFIX = "')"; //$NON-NLS-1$

	/**
	 * Checks for whether a String is surrounded by the @Embed() directive
	 * 
	 * @param sourceString String to check
	 * @return true if string starts with @Embed('{something}') false otherwise.
	 */
	public static boolean isSourceEmbed(String sourceString)
	{
		if (sourceString != null && sourceString.length() > 0 && sourceString.startsWith(EMBED_PREFIX) && sourceString.endsWith(EMBED_SUFFIX))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks whether passed in string is in FXG format.
	 * 
	 * @param expectClass true if a class is expected i.e. context allows embedoutsource option
	 * @param filePath path of the host file
	 * @return true if the filePath is in FXG format, false otherwise.
	 */
	public static boolean isSourceFXG(Boolean expectClass, String filePath)
	{
		boolean isFXG = false;
		if (filePath != null)
		{
			// Without an expected class, FXG is written as a binding of the form "{pkg.Name}".
			// With an expected class, any path whose extension is not a known asset extension,
			// including none, counts as FXG.
			if (!expectClass)
			{
				if (filePath.startsWith("{") && filePath.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					return true;
				}
			}
			else
			{
				IPath path = new Path(filePath);
				String extension = path.getFileExtension();
				if (extension != null && extension.length() != 0)
				{
					extension = extension.toLowerCase();
				}
				return !ExtensionHelper.isValidAssetExtension(extension);
			}

			// Reached only when no class is expected and the value is not in braces; then a ".fxg"
			// extension decides.
			IPath selectedFilePath = new Path(filePath);
			if (selectedFilePath.getFileExtension() != null && selectedFilePath.getFileExtension().equalsIgnoreCase("fxg")) //$NON-NLS-1$
			{
				isFXG = true;
			}
		}
		return isFXG;
	}

	/**
	 * Returns the given string without the '@Embed()' directive if the given string is an embed syntax string.
	 * 
	 * @param embedSyntaxString String to strip
	 * @return String s the string without the '@Embed()' directive if the given string is an embed syntax string.
	 */
	public static String getNonEmbedSourceString(String embedSyntaxString)
	{
		if (isSourceEmbed(embedSyntaxString))
		{
			embedSyntaxString = embedSyntaxString.substring(EMBED_PREFIX.length(), embedSyntaxString.length() - EMBED_SUFFIX.length());
		}
		return embedSyntaxString;
	}

	/**
	 * Returns the '@Embed()' string of the given string if the given string is a non-embed syntax string.
	 * 
	 * @param project project to which the string may refer
	 * @param inValue string that needs to be converted to '@Embed()' string
	 * @param isClassExpected whether the expected value is a class
	 * @param removeEncoding true if encoded string needs to be converted to decoded string
	 * @param pathValidityCheckNeeded whether path is to be validated
	 * @param showPathInvalidMessage whether a message is to be shown to the user when path is invalid
	 * @param userOptions user options
	 * @return '@Embed()' string of the given string if the given string is a non-embed syntax string.
	 */
	public static String getEmbedSourceString(IActionScriptProject project, String inValue, boolean isClassExpected, boolean removeEncoding, boolean pathValidityCheckNeeded, boolean showPathInvalidMessage, UserOptions userOptions)
	{
		// Values starting with "http" are returned untouched, before any embed or FXG check.
		if (isFileNetworkResource(inValue))
		{
			return inValue;
		}

		String passedValueBeforeChange = inValue;
		if (isSourceEmbed(inValue))
		{
			return inValue;
		}

		if (isSourceFXG(isClassExpected, inValue)) // FXG
		{
			return inValue;
		}

		boolean userDecisionToContinue = true;
		boolean validPath = true;

		if (pathValidityCheckNeeded)
		{
			validPath = isPathValid(project, inValue, isClassExpected, false);
		}

		// When the path is invalid the input comes back unchanged, whether or not a message is
		// shown, so callers can tell that no conversion happened.
		if (!validPath)
		{
			if (showPathInvalidMessage)
			{
				if (userOptions == null)
				{
					String messageContent = CommonMessages.format("SourceDataHelper.CouldNotConvertInputToEmbed.MessageContent", "\n\n" + inValue); //$NON-NLS-1$ //$NON-NLS-2$
					String messageTitle = CommonMessages.getString("SourceDataHelper.CouldNotConvertInputToEmbed.MessageTitle"); //$NON-NLS-1$
					MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), messageTitle, messageContent);
				}
				else
				{
					// In the non-interactive mode the warning is reported through the options
					// object instead of a dialog, with an empty message string.
					userOptions.setMessage("Error", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}

				userDecisionToContinue = false;
				inValue = passedValueBeforeChange;
			}
			else
			{
				userDecisionToContinue = false;
			}
		}

		if (userDecisionToContinue) // either path is valid or user wants to continue further.
		{
			inValue = convertFromFileURLToNormalPath(inValue);

			// Relative paths are resolved against the project source paths first so that
			// wrapInEmbed receives an absolute location it can make relative to the main
			// application.
			if (!(new Path(inValue)).isAbsolute())
			{
				// convert the normal filepath to local root before embedding
				IResource resource = project.resolveSourcePath(inValue);
				if (resource != null)
				{
					inValue = resource.getLocation().toOSString();
				}
			}

			String embedPath = wrapInEmbed(project, inValue);
			// The @Embed wrapper is stripped and reapplied so the path inside can be decoded
			// first; if that path is not a valid URI the undecoded wrapping is used instead.
			embedPath = getNonEmbedSourceString(embedPath);
			try
			{
				if (removeEncoding)
				{
					embedPath = toUnencodedString(new URI(embedPath));
				}
				embedPath = "@Embed('" + embedPath + "')"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (URISyntaxException e)
			{
				embedPath = wrapInEmbed(project, inValue);
			}
			inValue = embedPath;
		}
		return inValue;
	}

	/**
	 * Processes the file input to determine whether it is embedded string.
	 * 
	 * @param myProject project to which the string may refer
	 * @param inValue input string which needs to be processed
	 * @param isEmbed returns true if file is to be embedded
	 * @param isFXG returns true if file is an FXG
	 * @param isClassExpected returns true if file is a class
	 * @param userOptions user options
	 * @return Processed file input depending on whether it is embedded.
	 */
	public static String processFileInput(IActionScriptProject myProject, String inValue, Boolean isEmbed, Boolean isFXG, boolean isClassExpected, UserOptions userOptions)
	{

		// An FXG path becomes a dotted class name, for example "skins/Button.fxg" gives
		// "skins.Button", wrapped in braces when no class is expected. The reassignment of isFXG
		// is local to this method.
		if (inValue != null && inValue.toLowerCase().endsWith(".fxg")) //$NON-NLS-1$
		{
			isFXG = true;
			inValue = inValue.substring(0, inValue.length() - ".fxg".length()); //$NON-NLS-1$
			inValue = inValue.replace('/', '.');
			if (!isClassExpected)
			{
				inValue = "{" + inValue + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (isEmbed)
		{
			if (inValue != null && !isFXG && !isSourceEmbed(inValue))
			{
				inValue = SourceDataHelper.getEmbedSourceString(myProject, inValue, isClassExpected, true, true, true, userOptions);
			}
			return inValue;
		}
		else
		{
			// In non-embed mode an @Embed value is unwrapped and, when valid, turned back into a
			// plain path; an invalid path stays unwrapped but unresolved.
			if (isSourceEmbed(inValue))
			{
				inValue = SourceDataHelper.getNonEmbedSourceString(inValue);
				if (isPathValid(myProject, inValue, isClassExpected, false))
				{
					IResource resource = myProject.resolveSourcePath(inValue);
					if (resource != null)
					{
						inValue = resource.getLocation().toOSString();
					}

					inValue = convertFromFileURLToNormalPath(inValue);

					IPath absPath = new Path(inValue);
					if (absPath.isAbsolute())
					{
						try
						{
							inValue = toUnencodedString(new URI(PathUtility.getNonEmbedPath(inValue, myProject)));
						}
						catch (URISyntaxException e)
						{
							inValue = PathUtility.getNonEmbedPath(inValue, myProject);
						}
					}
					else
					{
						inValue = SourceDataHelper.getNonEmbedSourceString(inValue);
					}
				}
			}
			else if (!isFXG)
			{
				// A plain non-FXG value is passed through the embed conversion and then unwrapped,
				// which normalises it the same way as an embedded value.
				inValue = getEmbedSourceString(myProject, inValue, isClassExpected, true, true, true, userOptions);
				inValue = SourceDataHelper.getNonEmbedSourceString(inValue);
			}
		}
		return inValue;
	}

	/**
	 * Rebuilds the URI from its decoded parts, so "%20" in a path comes back as a space.
	 */
	private static String toUnencodedString(URI uri)
	{
		StringBuffer result = new StringBuffer();
		String scheme = uri.getScheme();
		if (scheme != null)
		{
			result.append(scheme).append(':');
		}
		result.append(uri.getSchemeSpecificPart());
		String fragment = uri.getFragment();
		if (fragment != null)
		{
			result.append('#').append(fragment);
		}
		return result.toString();
	}

	private static String wrapInEmbed(IActionScriptProject project, String path)
	{
		IPath absPath = new Path(path);
		if (absPath.isAbsolute())
		{
			return "@Embed('" + PathUtility.getEmbedPath(path, project, project.getMainApplication().getLocation()) + "')";
		}

		return "@Embed('" + path + "')";
	}

	private static String convertFromFileURLToNormalPath(String inValue)
	{
		String tempString = null;
		try
		{
			URI uri = new URI(inValue);
			tempString = uri.getAuthority() != null ? (uri.getAuthority() + uri.getPath()) : uri.getPath();
			// On Windows and Linux a URI path such as "/C:/img/a.png" loses its leading slash to
			// become "C:/img/a.png"; on macOS the slash is the root and stays. UNC-style paths
			// beginning with "//" also keep it.
			if (tempString.startsWith("/") && !Platform.getOS().equals("macosx") && !tempString.startsWith("//")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				tempString = tempString.substring(1);
		}
		catch (URISyntaxException e)
		{
			try
			{
				if (inValue.startsWith("file://")) //$NON-NLS-1$
				{
					URI uri = getURIFromString(inValue);
					tempString = uri.getPath();
					if (tempString.startsWith("/") && !Platform.getOS().equals("macosx") && !tempString.startsWith("//")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						tempString = tempString.substring(1);
				}
				else
				{
					tempString = inValue;
				}
			}
			catch (URISyntaxException e1)
			{
				tempString = inValue;
			}
		}
		inValue = tempString;
		// Always returns the path in the separator form of the running OS.
		inValue = (new Path(inValue)).toOSString();
		return inValue;
	}

	/**
	 * Splits at the first ':' and the last '#' by hand, so characters that java.net.URI rejects
	 * still yield a URI through the multi-argument constructor, which quotes them.
	 */
	private static URI getURIFromString(String uriString) throws URISyntaxException
	{
		int colon = uriString.indexOf(':');

		int hash = uriString.lastIndexOf('#');
		boolean noHash = hash < 0;
		if (noHash)
		{
			hash = uriString.length();
		}

		String scheme = colon < 0 ? null : uriString.substring(0, colon);
		String ssp = uriString.substring(colon + 1, hash);
		String fragment = noHash ? null : uriString.substring(hash + 1);

		if (scheme != null && scheme.equals("file")) //$NON-NLS-1$
		{
			File file = new File(ssp);
			if (file.isAbsolute())
			{
				return file.toURI();
			}

			if (File.separatorChar != '/')
			{
				ssp = ssp.replace(File.separatorChar, '/');
			}

			// A relative file path cannot be a hierarchical "file:" URI, so the scheme is dropped
			// and the path becomes a relative URI.
			if (!ssp.startsWith("/")) //$NON-NLS-1$
			{
				scheme = null;
			}
		}
		return new URI(scheme, ssp, fragment);
	}

	/**
	 * Returns the extensions according to the {@link ExtensionType} that is passed in as the type argument.
	 * 
	 * @param type {@link ExtensionType}
	 * @return String[] the extensions according to the {@link ExtensionType} that is passed in as the type argument.
	 */
	public static String[] getExtensionsForType(ExtensionType type)
	{
		if (type.equals(ExtensionType.IMAGE))
		{
			return ExtensionHelper.imageExtensions;
		}
		else if (type.equals(ExtensionType.VIDEO))
		{
			return ExtensionHelper.videoExtensions;
		}
		return null;
	}

	/**
	 * Returns the extension names according to the {@link ExtensionType} that is passed in as the type argument.
	 * 
	 * @param type type of extension
	 * @return String[] the extension names according to the {@link ExtensionType} that is passed in as the type argument.
	 */
	public static String[] getExtensionNamesForType(ExtensionType type)
	{
		if (type.equals(ExtensionType.IMAGE))
		{
			return ExtensionHelper.imageExtensionNames;
		}
		else if (type.equals(ExtensionType.VIDEO))
		{
			return ExtensionHelper.videoExtensionNames;
		}
		return null;
	}

	/**
	 * Checks whether a given file location represented by the String lies within or outside the source folder(s)
	 * 
	 * @param project project to which the string may refer
	 * @param location file location which needs to be checked
	 * @return false if location is prefix of a source folder path, true otherwise
	 */
	public static boolean isOutsideSourceFolder(IActionScriptProject project, String location)
	{
		// Windows file systems ignore case, so both sides are lowercased before the prefix test.
		Boolean isWIN32 = false;

		if (location != null)
		{
			if (Platform.getOS().equals("win32")) //$NON-NLS-1$
			{
				isWIN32 = true;
				location = location.toLowerCase();
			}

			IPath filePath = new Path(location);
			IContainer[] sourceFolders = project.getSourceContainers();
			if (sourceFolders != null)
			{
				for (int i = 0; i < sourceFolders.length; i++)
				{
					IPath sourcePath = sourceFolders[i].getLocation();
					if (isWIN32)
					{
						sourcePath = new Path(sourcePath.toString().toLowerCase());
					}
					if (sourcePath.isPrefixOf(filePath))
					{
						return false;
					}
					// A relative location counts as inside when it exists under any source folder.
					IPath combinedPath = (sourcePath).append(filePath);
					File expectdFile = combinedPath.toFile();

					if (expectdFile != null && expectdFile.exists())
					{
						return false;
					}
				}
			}
			else
			{
				return true;
			}
		}
		return true;
	}

	/**
	 * Finds the source folder index/location to which the given string refers.
	 * 
	 * @param project project to which the string may refer
	 * @param location file location
	 * @return int index to map the string to the exact source folder location.
	 */
	public static int findSourceFolderIndex(IActionScriptProject project, String location)
	{
		Boolean isWIN32 = false;
		int sourceFolderIndex = -1;

		if (location != null)
		{
			if (Platform.getOS().equals("win32")) //$NON-NLS-1$
			{
				isWIN32 = true;
				location = location.toLowerCase();
			}

			IPath filePath = new Path(location);
			IContainer[] sourceFolders = project.getSourceContainers();
			if (sourceFolders != null)
			{
				for (int i = 0; i < sourceFolders.length; i++)
				{
					IPath sourcePath = sourceFolders[i].getLocation();

					if (isWIN32)
					{
						sourcePath = new Path(sourcePath.toString().toLowerCase());
					}

					if (sourcePath.isPrefixOf(filePath))
					{
						sourceFolderIndex = i;
						return sourceFolderIndex;
					}

					// Only the first source folder is tested for a relative location: the loop
					// returns after it, with -1 if the file is not there.
					if (!filePath.isAbsolute())
					{
						IPath combinedPath = (sourcePath).append(filePath);
						File expectedFile = combinedPath.toFile();
						if (expectedFile != null)
						{
							if (expectedFile.exists())
							{
								sourceFolderIndex = i;
							}
							return sourceFolderIndex;
						}
					}

				}
			}
		}
		return sourceFolderIndex;
	}

	/**
	 * Does the work of copying the selected file to the destination location, makes the string relative to the local root and returns it. It also deals with the coditions of whether to
	 * embed the selected file etc., and copies the selected file to the appropriate location.
	 * 
	 * @param myProject project to which the string may refer
	 * @param sourceDataControl {@link ISourceDataControl} to determine the source of the action and take appropriate actions.
	 * @param selectedFilePathString selected file location
	 * @param isFXG returns true if file is an FXG
	 * @param embedingOptional returns true if embedding is optional
	 * @param isEmbed returns true if file is embedded
	 * @param isClassExpected whether expected value is a class
	 * @param oldValue old value, reverts to the old value in case resetToExisting is true
	 * @param userOptions user options
	 * @return Returns processed file input depending on whether it is embedded.
	 */
	public static String handleFileSelection(IActionScriptProject myProject, ISourceDataControl sourceDataControl, String selectedFilePathString, Boolean isFXG, boolean embedingOptional, boolean isEmbed, boolean isClassExpected, String oldValue, UserOptions userOptions)
	{
		boolean assetOutsideSourceFolder = false;
		// A location in no source folder falls back to folder 0, which is also where a copy will
		// be placed, under its "assets" subfolder.
		int sourceFolderIndex = SourceDataHelper.findSourceFolderIndex(myProject, selectedFilePathString);
		if (sourceFolderIndex == -1)
		{
			sourceFolderIndex = 0;
			assetOutsideSourceFolder = true;
		}
		boolean resetToExisting = false;
		String processedPath = selectedFilePathString;
		if (selectedFilePathString != null)
		{
			IContainer[] sourceFolders = myProject.getSourceContainers();
			// Assumes the project has at least one source container.
			IPath sourcePath = sourceFolders[sourceFolderIndex].getLocation();
			IPath selectedFilePath = new Path(selectedFilePathString);
			if (!selectedFilePath.isAbsolute())
			{
				if (userOptions != null)
				{
					selectedFilePath = PathUtils.relativeToAbsolute(selectedFilePath, userOptions.getRelativeToPath());
				}
			}

			selectedFilePathString = selectedFilePath.toOSString();

			File sourceAssetFile = new File(selectedFilePath.toOSString());

			File destinationAssetsFolder = new File(sourcePath.toOSString(), "assets"); //$NON-NLS-1$
			File destinationAssetFile = new File(destinationAssetsFolder.toString(), selectedFilePath.lastSegment().toString());
			boolean oldIsFXG = isFXG;
			if (selectedFilePath.getFileExtension() != null && selectedFilePath.getFileExtension().equalsIgnoreCase("fxg")) //$NON-NLS-1$
			{
				isFXG = true;
			}
			else
			{
				isFXG = false;
			}
			// Files outside the source folders must be copied into "assets" to be usable; a null
			// result from any handler means the user cancelled or the copy failed, and the old
			// value is restored.
			if (assetOutsideSourceFolder)
			{
				if (isFXG) // Selected file is an FXG file
				{
					selectedFilePathString = handleFXG(selectedFilePathString, sourcePath, sourceAssetFile, destinationAssetsFolder, destinationAssetFile, sourceDataControl, userOptions);
					if (selectedFilePathString == null)
					{
						isFXG = oldIsFXG;
						resetToExisting = true;
					}
				}
				else if (embedingOptional)
				{
					selectedFilePathString = handleEmbeddable(selectedFilePathString, sourcePath, sourceAssetFile, destinationAssetsFolder, destinationAssetFile, embedingOptional, sourceDataControl, userOptions);
					if (selectedFilePathString == null)
					{
						isFXG = oldIsFXG;
						resetToExisting = true;
					}
				}
				else if (!embedingOptional && !isEmbed)
				{
					selectedFilePathString = handleNonEmbeddable(selectedFilePathString, sourcePath, sourceAssetFile, destinationAssetsFolder, destinationAssetFile, sourceDataControl, userOptions);
					if (selectedFilePathString == null)
					{
						isFXG = oldIsFXG;
						resetToExisting = true;
					}
				}
			}
			else
			{
				if (isFXG)
				{
					selectedFilePathString = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourcePath, new Path(selectedFilePathString)).toString();
				}
			}

			// FXG files are referenced as classes, so the embed controls are disabled for them.
			sourceDataControl.setEmbedControlsEnabled(!isFXG);
			if (resetToExisting)
			{
				selectedFilePathString = oldValue;
			}
			processedPath = selectedFilePathString;

			if (!resetToExisting)
			{
				// The embed decision is read back from the control because the handlers may have
				// changed it through setEmbedSelection.
				isEmbed = sourceDataControl.getCurrentEmbedDecision();

				processedPath = processFileInput(myProject, processedPath, isEmbed, isFXG, isClassExpected, userOptions);
			}
		}

		return processedPath;
	}

	private static String handleFXG(String selectedFilePathString, IPath sourcePath, File sourceAssetFile, File destinationAssetsFolder, File destinationAssetFile, ISourceDataControl sourceDataControl, UserOptions userOptions)
	{
		boolean fxgCopyUserChoice;
		if (userOptions == null)
		{
			fxgCopyUserChoice = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("FXGCopyDialog.Title"), //$NON-NLS-1$
		             Messages.getString("FXGCopyDialog.Message")); //$NON-NLS-1$
		}
		else
		{
			fxgCopyUserChoice = userOptions.fxgCopyUserChoice;
		}
		if (fxgCopyUserChoice)
		{
			// Overwriting an existing copy needs a second confirmation; declining cancels the
			// whole selection.
			if (destinationAssetFile.exists())
			{
				boolean fxgOverwriteUserChoice;
				if (userOptions == null)
				{
					fxgOverwriteUserChoice = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("FXGOverwriteDialog.Title"), //$NON-NLS-1$
					             Messages.getString("FXGOverwriteDialog.Message")); //$NON-NLS-1$
				}
				else
				{
					fxgOverwriteUserChoice = userOptions.fxgOverwriteUserChoice;
				}
				if (!fxgOverwriteUserChoice)
				{
					return null;
				}
			}

			boolean successFlag = false;
			if (sourceAssetFile.exists() && !sourceAssetFile.isDirectory() && !destinationAssetFile.isDirectory())
			{
				// The copy is attempted only for a regular source file and a writable or absent
				// destination; in every other case successFlag stays false and an error is
				// reported.
				if (!destinationAssetFile.exists() || (destinationAssetFile.exists() && destinationAssetFile.canWrite()))
				{
					if (!destinationAssetsFolder.exists())
					{
						// Creates just the final "assets" folder; the source folder itself must
						// already exist.
						destinationAssetsFolder.mkdir();
					}

					try
					{
						successFlag = copyFileSourceIntoDestination(sourceAssetFile, destinationAssetFile);
					}
					catch (IOException e)
					{
						successFlag = false;
					}
				}

			}

			if (successFlag)
			{
				selectedFilePathString = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourcePath, new Path(destinationAssetFile.getAbsolutePath())).toString();

				try
				{
					// The whole workspace is refreshed for
					// the new file to appear; a refresh failure is ignored because the copy has
					// already succeeded.
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
				catch (CoreException e)
				{
				}
				// A copied file lies inside the source folder and is referenced by path, so
				// embedding is switched off.
				sourceDataControl.setEmbedSelection(false);
			}
			else
			{
				if (userOptions == null)
				{
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("AssetChooser.FileCopyErrorTitle"), //$NON-NLS-1$
					 Messages.getString("AssetChooser.FileCopyErrorMessage")); //$NON-NLS-1$
				}
				else
				{
					userOptions.setMessage("Error", "FileCopyError"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return null;
			}
		}
		else
		{
			return null;
		}
		return selectedFilePathString;
	}

	private static String handleEmbeddable(String selectedFilePathString, IPath sourcePath, File sourceAssetFile, File destinationAssetsFolder, File destinationAssetFile, Boolean showEmbed,
	                                       ISourceDataControl sourceDataControl, UserOptions userOptions)
	{
		// When embedding is not offered the file is embedded straight from its current location
		// without copying.
		if (!showEmbed)
		{
			sourceDataControl.setEmbedSelection(true);
			return selectedFilePathString;
		}
		else
		{
			AssetLocationDialog assetLocationDialog = new AssetLocationDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

			int assetLocationDialogOkOrCancel;
			if (userOptions == null)
			{
				assetLocationDialogOkOrCancel = assetLocationDialog.open();
			}
			else
			{
				// In the non-interactive mode 0 stands for Window.OK, so the stored choices are
				// used without opening dialogs.
				assetLocationDialogOkOrCancel = 0;
			}
			if (assetLocationDialogOkOrCancel == Window.OK)
			{
				int assetLocationDialogUserChoice;
				if (userOptions == null)
				{
					assetLocationDialogUserChoice = assetLocationDialog.getUserChoice();
				}
				else
				{
					assetLocationDialogUserChoice = userOptions.assetLocationDialogUserChoice;
				}
				boolean successFlag = false;
				// Choice 1 copies the file into "assets"; choice 2 embeds it where it is; any
				// other value keeps the original path unchanged.
				if (assetLocationDialogUserChoice == 1)
				{
					if (destinationAssetFile.exists())
					{
						String availableFileCopyName = findNextValidFileName(destinationAssetFile.toString());

						int assetCopyOptionsDialogOkOrCancel;
						AssetCopyOptionsDialog assetCopyOptionsDialog = new AssetCopyOptionsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
						assetCopyOptionsDialog.setCopyName(availableFileCopyName);
						if (userOptions == null)
						{
							assetCopyOptionsDialogOkOrCancel = assetCopyOptionsDialog.open();
						}
						else
						{
							assetCopyOptionsDialogOkOrCancel = 0;
						}
						if (assetCopyOptionsDialogOkOrCancel == Window.OK)
						{
							int assetCopyOptionsDialogUserChoice;
							if (userOptions == null)
							{
								assetCopyOptionsDialogUserChoice = assetCopyOptionsDialog.getUserChoice();
							}
							else
							{
								assetCopyOptionsDialogUserChoice = userOptions.assetCopyOptionsDialogUserChoice;
							}
							// Choice 2 in the copy options writes over the existing file under its
							// old name; choice 1 copies under the free name offered, searched
							// again if that name has been taken meanwhile.
							if (assetCopyOptionsDialogUserChoice == 2)
							{
								successFlag = false;
							}
							else if (assetCopyOptionsDialogUserChoice == 1)
							{
								destinationAssetFile = new File(destinationAssetsFolder.toString(), availableFileCopyName);
								if (destinationAssetFile.exists())
								{
									availableFileCopyName = findNextValidFileName(destinationAssetFile.toString());
								}

								destinationAssetFile = new File(destinationAssetsFolder.toString(), availableFileCopyName);
								successFlag = false;
							}
						}
						else
						{
							return null;
						}

					}

					if (sourceAssetFile.exists() && !sourceAssetFile.isDirectory() && !destinationAssetFile.isDirectory())
					{
						if (!destinationAssetFile.exists() || (destinationAssetFile.exists() && destinationAssetFile.canWrite()))
						{
							if (!destinationAssetsFolder.exists())
							{
								destinationAssetsFolder.mkdir();
							}

							try
							{
								successFlag = copyFileSourceIntoDestination(sourceAssetFile, destinationAssetFile);
							}
							catch (IOException e)
							{
								successFlag = false;
							}
						}
					}

					if (successFlag)
					{
						selectedFilePathString = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourcePath, new Path(destinationAssetFile.getAbsolutePath())).toString();

						try
						{
							ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
						}
						catch (CoreException e)
						{
						}
						sourceDataControl.setEmbedSelection(false);
					}
					else
					{
						if (userOptions == null)
						{
							MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("AssetChooser.FileCopyErrorTitle"), //$NON-NLS-1$
										Messages.getString("AssetChooser.FileCopyErrorMessage")); //$NON-NLS-1$
						}
						else
						{
							userOptions.setMessage("Error", "FileCopyError"); //$NON-NLS-1$ //$NON-NLS-2$
						}
						return null;
					}
				}
				else if (assetLocationDialogUserChoice == 2)
				{
					sourceDataControl.setEmbedSelection(true);
				}
			}
			else
			{
				return null;
			}
		}
		return selectedFilePathString;
	}

	private static String handleNonEmbeddable(String selectedFilePathString, IPath sourcePath, File sourceAssetFile, File destinationAssetsFolder, File destinationAssetFile,
	                                          ISourceDataControl sourceDataControl, UserOptions userOptions)
	{
		boolean copyUserChoice;
		if (userOptions == null)
		{
			copyUserChoice = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("NonEmbedCopyDialog.Title"), //$NON-NLS-1$
		             Messages.getString("NonEmbedCopyDialog.Message")); //$NON-NLS-1$
		}
		else
		{
			// The non-interactive mode always agrees to copy.
			copyUserChoice = true;
		}
		if (copyUserChoice)
		{
			boolean successFlag = false;
			if (destinationAssetFile.exists())
			{
				String availableFileCopyName = findNextValidFileName(destinationAssetFile.toString());

				int assetCopyOptionsDialogOkOrCancel;
				AssetCopyOptionsDialog assetCopyOptionsDialog = new AssetCopyOptionsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				assetCopyOptionsDialog.setCopyName(availableFileCopyName);
				if (userOptions == null)
				{
					assetCopyOptionsDialogOkOrCancel = assetCopyOptionsDialog.open();
				}
				else
				{
					assetCopyOptionsDialogOkOrCancel = 0;
				}
				if (assetCopyOptionsDialogOkOrCancel == Window.OK)
				{
					int assetCopyOptionsDialogUserChoice;
					if (userOptions == null)
					{
						assetCopyOptionsDialogUserChoice = assetCopyOptionsDialog.getUserChoice();
					}
					else
					{
						assetCopyOptionsDialogUserChoice = userOptions.assetCopyOptionsDialogUserChoice;
					}
					if (assetCopyOptionsDialogUserChoice == 2)
					{
						successFlag = false;
					}
					else if (assetCopyOptionsDialogUserChoice == 1)
					{
						destinationAssetFile = new File(destinationAssetsFolder.toString(), availableFileCopyName);
						if (destinationAssetFile.exists())
						{
							availableFileCopyName = findNextValidFileName(destinationAssetFile.toString());
						}

						destinationAssetFile = new File(destinationAssetsFolder.toString(), availableFileCopyName);
						successFlag = false;
					}
				}
				else
				{
					return null;
				}

			}

			if (sourceAssetFile.exists() && !sourceAssetFile.isDirectory() && !destinationAssetFile.isDirectory())
			{
				if (!destinationAssetFile.exists() || (destinationAssetFile.exists() && destinationAssetFile.canWrite()))
				{
					if (!destinationAssetsFolder.exists())
					{
						destinationAssetsFolder.mkdir();
					}

					try
					{
						successFlag = copyFileSourceIntoDestination(sourceAssetFile, destinationAssetFile);
					}
					catch (IOException e)
					{
						successFlag = false;
					}
				}
			}

			if (successFlag)
			{
				selectedFilePathString = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourcePath, new Path(destinationAssetFile.getAbsolutePath())).toString();

				try
				{
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
				catch (CoreException e)
				{
				}
				sourceDataControl.setEmbedSelection(false);
			}
			else
			{
				if (userOptions == null)
				{
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("AssetChooser.FileCopyErrorTitle"), //$NON-NLS-1$
		             Messages.getString("AssetChooser.FileCopyErrorMessage")); //$NON-NLS-1$
				}
				else
				{
					userOptions.setMessage("Error", "FileCopyError"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return null;
			}
		}
		else
		{
			return null;
		}
		return selectedFilePathString;
	}

	private static String findNextValidFileName(String fileName)
	{
		IPath filePath = new Path(fileName);
		String fileExtension = filePath.getFileExtension();
		// files without an extension get the counter appended to the whole name
		String fileNameWOExtension = fileExtension == null ? fileName : fileName.substring(0, fileName.length() - fileExtension.length() - 1);
		String extensionSuffix = fileExtension == null ? "" : "." + fileExtension; //$NON-NLS-1$ //$NON-NLS-2$
		// Tries name(1).ext, name(2).ext and so on in the same folder and returns only the last
		// segment of the first free name, for example "logo.png" becomes "logo(1).png" when that
		// file is absent. Returns null only if every counter up to Integer.MAX_VALUE is taken.
		for (int i = 1; i < Integer.MAX_VALUE; i++)
		{
			String nextFilename = fileNameWOExtension + '(' + i + ')' + extensionSuffix;
			File nextFile = new File(nextFilename);
			if (!nextFile.exists())
			{
				filePath = new Path(nextFilename);
				return filePath.lastSegment();
			}
		}
		return null;
	}

	private static boolean copyFileSourceIntoDestination(File assetFile, File destinationFile) throws IOException
	{
		InputStream is = new FileInputStream(assetFile);

		OutputStream os = new FileOutputStream(destinationFile);

		// Copies in 1 KB chunks until read returns -1. The method returns true or throws; it never
		// returns false.
		byte[] b = new byte[1024];
		for (int n; (n = is.read(b)) >= 0;)
		{
			os.write(b, 0, n);
		}
		is.close();
		os.close();
		return true;
	}

	/**
	 * Launches a Browse dialog to select the source file, depending on the type of UI component that has been modified.
	 * 
	 * @param componentType Button/Text {@link ExtensionType}
	 * @param myProject project
	 * @param filePath File location
	 * @param control Returns the processed string from the selected file.
	 */
	public static void browseForSourceFile(ExtensionType componentType, IActionScriptProject myProject, String filePath, ISourceDataControl control)
	{
		FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
		if (componentType != null)
		{
			String[] extensions = SourceDataHelper.getExtensionsForType(componentType);
			if (extensions != null)
			{
				String[] extensionNames = SourceDataHelper.getExtensionNamesForType(componentType);
				dialog.setFilterExtensions(extensions);
				dialog.setFilterNames(extensionNames);
			}
		}

		// Initial file selection:
		if ((filePath != null) && (filePath.length() != 0))
		{
			// An existing directory becomes the starting folder; anything else is set as the
			// preselected file name.
			File fileObj = new File(filePath);
			if (fileObj != null)
			{
				if (fileObj.isDirectory())
				{
					dialog.setFilterPath(filePath);
				}
				else
				{
					dialog.setFileName(filePath);
				}
			}
		}
		else if (myProject != null)
		{
			// With no current value the dialog opens in the project folder.
			dialog.setFilterPath(myProject.getProject().getLocation().toOSString());
		}

		String selectedFilePathString = dialog.open();
		if (selectedFilePathString != null)
		{
			control.handleSourceBrowseResult(selectedFilePathString);
		}
	}

	/**
	 * Returns if the path is valid. If showMessage is true and the path is invalid, informs the user about it.
	 * 
	 * @param project project
	 * @param path path to check
	 * @param isClassExpected whether the expected path value is a class
	 * @param showMessage whether to show a message to the user
	 * @return Returns true if the path is empty, a network resource or valid, false otherwise.
	 */
	public static boolean isPathValid(IActionScriptProject project, String path, boolean isClassExpected, boolean showMessage)
	{
		// Empty or blank paths count as valid, and so do network resources.
		if (path == null || path.trim().length() == 0)
		{
			return true;
		}

		boolean pathValidOrUserWantsToContinue = true;
		if (isSourceEmbed(path))
		{
			path = SourceDataHelper.getNonEmbedSourceString(path);
		}

		if (isFileNetworkResource(path))
		{
			return true;
		}

		path = convertFromFileURLToNormalPath(path);
		// Relative paths are checked against the source folders unless they are FXG references;
		// absolute paths only have to exist on disk.
		if (!(new Path(path)).isAbsolute())
		{
			// check the local root reference first
			if (!isSourceFXG(isClassExpected, path))
			{
				if (isOutsideSourceFolder(project, path))
				{
					pathValidOrUserWantsToContinue = false;
				}
			}
		}
		else
		{
			File tempFile = new File(path);
			if (!tempFile.exists())
			{
				pathValidOrUserWantsToContinue = false;
			}
		}

		if (!pathValidOrUserWantsToContinue && showMessage)
		{
			String messageContent = CommonMessages.format("SourceDataHelper.InvalidPath.MessageContent", "\n\n" + path); //$NON-NLS-1$ //$NON-NLS-2$
			String messageTitle = CommonMessages.getString("SourceDataHelper.InvalidPath.MessageTitle"); //$NON-NLS-1$
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), messageTitle, messageContent);
		}

		return pathValidOrUserWantsToContinue;
	}

	private static boolean isFileNetworkResource(String path)
	{
		// Any string beginning with "http", including "https", counts as a network resource.
		if (path != null && path.indexOf("http") == 0) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true if location is absolute and present, false otherwise
	 * 
	 * @param location
	 * @return true if location is absolute and present, false otherwise
	 */
	public static boolean isFileAbsoluteAndPresent(String location)
	{
		// Accepts file URLs as well as plain paths.
		location = convertFromFileURLToNormalPath(location);
		if ((new Path(location)).isAbsolute() && (new File(location)).exists())
		{
			return true;
		}
		return false;
	}

	/*
	 * Class to control the user options for displaying Dialogs.
	 */
	public static class UserOptions
	{
		private boolean fxgCopyUserChoice;
		private boolean fxgOverwriteUserChoice;
		private int assetLocationDialogUserChoice;
		private int assetCopyOptionsDialogUserChoice;
		private String relativeToPathString;

		private String messageType = ""; //$NON-NLS-1$

		private String messageString = ""; //$NON-NLS-1$

		public void setFXGUserChoice(boolean copy)
		{
			// Copying alone implies agreement to overwrite an existing copy.
			setFXGUserChoice(copy, true);
		}

		public void setFXGUserChoice(boolean copy, boolean overwrite)
		{
			fxgCopyUserChoice = copy;
			fxgOverwriteUserChoice = overwrite;
		}

		public void setEmbeddableUserChoice(int assetLocationChoice)
		{
			// Copy option 0 matches neither 1 nor 2, so an existing file is written over under its
			// current name.
			setEmbeddableUserChoice(assetLocationChoice, 0);
		}

		public void setEmbeddableUserChoice(int assetLocationChoice, int assetCopyOptionsChoice)
		{
			assetLocationDialogUserChoice = assetLocationChoice;
			assetCopyOptionsDialogUserChoice = assetCopyOptionsChoice;
		}

		public void setNonEmbeddableUserChoice(int assetCopyOptionsChoice)
		{
			assetCopyOptionsDialogUserChoice = assetCopyOptionsChoice;
		}

		public void setMessage(String type, String message)
		{
			messageType = type;
			messageString = message;
		}

		public String getMessageType()
		{
			return messageType;
		}

		public String getMessageString()
		{
			return messageString;
		}

		public void setRelativeToPathString(String newRelativeToPath)
		{
			relativeToPathString = newRelativeToPath;
		}

		public String getRelativeToPathString()
		{
			return relativeToPathString;
		}

		public IPath getRelativeToPath()
		{
			// Needs setRelativeToPathString to have been called before a relative selection is
			// resolved.
			return new Path(relativeToPathString);
		}
	}
}
