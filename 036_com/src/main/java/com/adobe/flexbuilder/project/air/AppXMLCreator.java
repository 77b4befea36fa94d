package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.RootContent;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Utility for editing and creating the application xml file.
 */
public class AppXMLCreator
{

	protected static final Pattern INVALID_APPID_CHAR_REGEX = Pattern.compile(IApolloApplicationConstants.APP_ID_INVALID_CHAR_PATTERN);

	protected static final Pattern VALID_APPID_REGEX = Pattern.compile(IApolloApplicationConstants.APP_ID_VALID_CHAR_PATTERN);

	protected static final Pattern INVALID_FILENAME_CHAR_REGEX = Pattern.compile(IApolloApplicationConstants.FILENAME_INVALID_CHAR_PATTERN);

	protected ApplicationXMLModel model;

	protected IPath appXmlPath;

	protected String mainAppFilename;

	protected IPath defaultContentsPath;

	/**
	 * @param appID
	 *            The app ID.
	 * @return Error string resource to use for display to user or null if no error.
	 */
	public static String validateAppIDForErrors(String appID)
	{
		if (appID != null && VALID_APPID_REGEX.matcher(appID).matches())
		{
			return null;
		}
		else
		{
			return Messages.getString("AppXMLCreator.badIDError"); //$NON-NLS-1$
		}
	}

	/**
	 * @param appID
	 *            The app ID.
	 * @return Warning string resource to use for display to user or null if no warning.
	 */
	public static String validateAppIDForWarnings(String appID)
	{
		if (appID.indexOf('.') < 0)
		{
			return Messages.getString("AppXMLCreator.uniqueIDWarning"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * @param appXmlPath
	 *            The path of the app xml file or a path that points to a non-existent file (It will
	 *            cause the descriptor template file to be used and created.)
	 * @param mainAppFilename
	 *            The filename of the main app application (No path.)
	 * @param sdk
	 *            The SDK we're writing the template from.
	 */
	public AppXMLCreator(IPath appXmlPath, String mainAppFilename, IFlexSDK sdk)
	{
		this(appXmlPath, mainAppFilename, sdk.getLocation().append(IApolloApplicationConstants.SDK_DEFAULT_APP_XML_PATH));
	}

	/**
	 * Constructor
	 * @param appXmlPath
	 *            The path of the app xml file or a path that points to a non-existent file (It will
	 *            cause the descriptor template file to be used and created.)
	 * @param mainAppFilename
	 *            The filename of the main app application (No path.)
	 * @param defaultContentsPath
	 *            The path of the file that we're going to use as initial contents. The contents of
	 *            this file should mirror descriptor-template.xml.
	 */
	public AppXMLCreator(IPath appXmlPath, String mainAppFilename, IPath defaultContentsPath)
	{
		this.appXmlPath = appXmlPath;
		this.mainAppFilename = mainAppFilename;
		this.defaultContentsPath = defaultContentsPath;
		init();
	}

	protected void init()
	{
		boolean useDefault = true;
		IPath appXML = appXmlPath;
		IFile appXMLFile = getFile(appXML);
		if (appXML != null && appXML.toFile().exists())
		{
			useDefault = false;

			try
			{
				this.model = new ApplicationXMLModel(appXMLFile);
				useDefault = false;
			}
			catch (final AbstractXMLModel.FileReadException e)
			{
				FlexProjectCore.log(Messages.getString("AppXMLCreator.errorAppXmlRead"), e); //$NON-NLS-1$
				useDefault = true;
			}
		}
		if (useDefault)
		{
			try
			{
				model = new ApplicationXMLModel(new FileInputStream(this.defaultContentsPath.toFile()));
			}
			catch (final AbstractXMLModel.FileReadException e)
			{
				FlexProjectCore.log(Messages.getString("AppXMLCreator.errorAppXmlRead"), e); //$NON-NLS-1$
			}
			catch (final IOException e)
			{
				FlexProjectCore.log(Messages.getString("AppXMLCreator.errorAppXmlRead"), e); //$NON-NLS-1$
			}
			// Without a readable template there is no model to fill in.
			if (model == null)
			{
				return;
			}

			model.setProject(appXMLFile.getProject());
			model.setAppId(generateAppID(this.mainAppFilename));
			model.setName(generateName(this.mainAppFilename));
			model.setFileName(generateFilename(this.mainAppFilename));
			model.setVersionNumber(new Version(0, 0, 0));

			final RootContent rc = new RootContent();
			rc.setFileName(Messages.getString("AppXMLCreator.rootContentValue")); //$NON-NLS-1$
			model.setRootContent(rc);
		}
	}

	/**
	 * @return The data associated with this object, or null if neither the application xml file
	 *         nor the template could be read.
	 */
	public ApplicationXMLModel getModel()
	{
		return this.model;
	}

	protected IFile getFile(IPath path)
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		if (f == null)
		{
			f = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		}
		return f;
	}

	/**
	 * @param appFilename
	 *            Filenames to be converted.
	 * @return The default application id value.
	 */
	public static String generateAppID(String appFilename)
	{
		String id = trimExtension(appFilename);
		id = INVALID_APPID_CHAR_REGEX.matcher(id).replaceAll(IApolloApplicationConstants.INVALID_ID_CHAR_REPLACEMENT);
		while (id.startsWith(IApolloApplicationConstants.INVALID_ID_CHAR_REPLACEMENT))
		{
			id = id.substring(1);
		}
		return id;
	}

	/**
	 * @param appFilename
	 *            Filenames to be converted.
	 * @return The default application name value.
	 */
	public static String generateName(String appFilename)
	{
		return trimExtension(appFilename);
	}

	/**
	 * @param appFilename
	 *            Filenames to be converted.
	 * @return The default application filename value.
	 */
	public static String generateFilename(String appFilename)
	{
		String filename = trimExtension(appFilename);
		filename = INVALID_FILENAME_CHAR_REGEX.matcher(filename).replaceAll(IApolloApplicationConstants.INVALID_FILENAME_CHAR_REPLACEMENT);
		return filename;
	}

	/**
	 * @param input
	 *            The input string.
	 * @return A new string w/o the extension.
	 */
	private static String trimExtension(String input)
	{
		int i = input.lastIndexOf('.');
		if (i > -1)
		{
			input = input.substring(0, i);
		}
		return input;
	}

	/**
	 * @return Error string resource to use for display to user or null if no error.
	 */
	public String errorValidate()
	{
		return validateAppIDForErrors(this.model.getAppId());
	}

	/**
	 * @return Warning string resource to use for display to user or null if no warning.
	 */
	public String warningValidate()
	{
		return validateAppIDForWarnings(this.model.getAppId());
	}

	/**
	 * Writes the specified application xml model to the specified path. If an application already
	 * exists at that path, it will be overwritten.
	 * @param context
	 * @param shell
	 * @return True on success, false if there is no model to write.
	 * @throws CoreException
	 *             Thrown if an error occurs.
	 */
	public boolean create(IRunnableContext context, Shell shell) throws CoreException
	{
		if (this.model == null)
		{
			init();
		}
		if (this.model == null)
		{
			return false;
		}
		this.model.makeValuesNonNull();

		ApolloProjectCore.createAppXML(this.model, this.appXmlPath, context, shell);
		return true;
	}
}
