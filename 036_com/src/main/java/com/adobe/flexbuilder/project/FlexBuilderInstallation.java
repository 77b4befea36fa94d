package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.utils.osnative.CSIDL;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.amt.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static, lazily loaded view of the installer config file. All getters call readProperties first,
 * so the file is parsed on first use and cached for the life of the class.
 */
public class FlexBuilderInstallation {

	private static final String CS5_WEB_PREMIUM_STRING = "Adobe Creative Suite 5.5 Web Premium"; //$NON-NLS-1$
	private static final String CS5_MASTER_COLLECTION_STRING = "Adobe Creative Suite 5.5 Master Collection"; //$NON-NLS-1$

	private static final String INSTALLER_PROP_FILE = "config.xml"; //$NON-NLS-1$
	private static final String INSTALLER_PROP_FILE_BUILDER = "config_builder.xml"; //$NON-NLS-1$
	private static final String INSTALLER_PROP_FILE_DESIGNER = "config_designer.xml"; //$NON-NLS-1$
	private static final String FLEXBUILDER_ELEMENT = "flexbuilder"; //$NON-NLS-1$
	private static final String FLEX_BUILDER_VERSION_ATTR = "version"; //$NON-NLS-1$
	private static final String THERMO_VERSION_ATTR = "catalyst-version"; //$NON-NLS-1$

	/**
	 * Acts as the "already loaded" flag for readProperties. It stays null if parsing failed, so
	 * every later getter call retries the parse.
	 */
	private static IFlexSDKPreferences installedFlexSDKPreferences;
	private static String flexBuilderBuildNumber;
	private static String thermoBuildNumber;
	
	/**
	 * Returns the Flex SDKs that came with this installation of Flex Builder.
	 * @return	Flex SDKs information.
	 */
	public static IFlexSDKPreferences getInstalledFlexSDKPreferences()
	{
		// May return null when the config file could not be read or has no flexbuilder element.
		readProperties();
		return installedFlexSDKPreferences;
	}
	
	/**
	 * Returns the build number of Flex Builder, if this was an installed Flex Builder
	 * @return Flex Builder Build number, or null if it is not configured
	 */
	public static String getFlexBuilderBuildNumber() 
	{
		readProperties();
		return flexBuilderBuildNumber;
	}

	/**
	 * Returns the build number of Thermo.
	 * @return Thermo build number
	 */
	public static String getThermoBuildNumber() 
	{
		readProperties();
		// Holds only when the config file carried a catalyst-version attribute. With assertions
		// disabled this can return null.
		assert thermoBuildNumber != null;
		return thermoBuildNumber;
	}
	
	/**
	 * Returns the user-visible application version of Flex Builder (for example, 4.0)
	 *     
	 * @return The version string
	 */
	public static String getFlexBuilderUserVisibleApplicationVersion() 
	{
		return "4.6.0"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the user-visible application version of Thermo (for example, 1.5)
	 *     
	 * @return The version string
	 */
	public static String getThermoUserVisibleApplicationVersion() 
	{
		return "1.5.0"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the locale that Flex Builder is running in. 
	 * @return The locale.
	 */
	public static String getLocale()
	{
		return Platform.getNL();
	}

	/**
	 * Unversioned (0.0.0) builds read a product-specific config file; any versioned build always
	 * reads config.xml.
	 */
	private static String getInstallerPropFile() {
		if (isUnversionedBuild()) {
			if (isFlexBuilder())
				return INSTALLER_PROP_FILE_BUILDER;
			else
				return INSTALLER_PROP_FILE_DESIGNER;
		}
			
		return INSTALLER_PROP_FILE;
	}
	
	private static void readProperties()
	{
		// Once preferences exist, the build numbers were set in the same pass, so the early return
		// keeps all three fields consistent.
		if (installedFlexSDKPreferences != null)
			return;
		
        try 
        {
        	File installerPropFile = getFlexPluginPath().append(getInstallerPropFile()).toFile();

            DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
            // Whitespace ignoring only takes effect when the document is validated against a DTD;
            // coalescing folds CDATA sections into the surrounding text.
            parser.setIgnoringElementContentWhitespace(true);
            parser.setCoalescing(true);
            parser.setIgnoringComments(true);
            // Turning off external entities stops the parser from fetching files or URLs named
            // inside the config document.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            Document document = parser.newDocumentBuilder().parse(installerPropFile.getAbsoluteFile());

            NodeList nodeList = document.getElementsByTagName(FLEXBUILDER_ELEMENT);
            
            if (nodeList.getLength() > 0)
            {
            	// Only the first flexbuilder element is used, wherever it occurs in the document;
            	// any later ones are ignored.
            	Node node = nodeList.item(0);

                NamedNodeMap attributes = node.getAttributes();
                // Missing attributes leave the build numbers null, but SDK preferences are still
                // loaded from the element.
                if (attributes.getLength() > 0)
                {
                	Node fbVersionNode = attributes.getNamedItem(FLEX_BUILDER_VERSION_ATTR);
                	if (fbVersionNode != null)
                	{
                   		flexBuilderBuildNumber = fbVersionNode.getNodeValue();
                	}
                	
                	Node thermoVersionNode = attributes.getNamedItem(THERMO_VERSION_ATTR);
                	if (thermoVersionNode != null)
                	{
                   		thermoBuildNumber = thermoVersionNode.getNodeValue();
                	}
                }
                
            	installedFlexSDKPreferences = new FlexSDKPreferences();
            	installedFlexSDKPreferences.loadFromXml(node);
            	
            	// Runs before the method returns, so callers never see preferences that lack a
            	// default SDK when at least one SDK is listed.
            	assignDefaultSDKIfNecessary(installedFlexSDKPreferences);
            }
            else
            {
            	// Caught just below and logged, so callers get null results rather than an
            	// exception.
            	throw new Exception("Missing expected root tag " + FLEXBUILDER_ELEMENT);
            }
        } 
        catch (Exception e) 
        {
        	String msg = "Error reading " + getInstallerPropFile();
    		FlexProjectCore.log(msg, e);
    		// Fails fast only when assertions are enabled; otherwise the error is logged and the
    		// fields keep their previous values.
    		assert false : e;
        }		
	}

	/**
	 * If a default SDK preference has not yet been set, discover the default SDK and write it to the
	 * preferences. The default is obtained by evaluating the version numbers for each SDK, and choosing
	 * the highest one.
	 */
	private static void assignDefaultSDKIfNecessary(IFlexSDKPreferences prefs)
	{
		// Only a missing default triggers the search. A default that fails validation for any
		// other reason is left as it is.
		if (prefs.getDefaultFlexSDK().validate() == IFlexSDKPreferences.ERROR_NO_DEFAULT_SDK)
		{
			IFlexSDK[] sdks = prefs.getItems();
			if (sdks.length > 0)
			{
				IFlexSDK defaultSDK = null;
				Version newest = null;
				
				for (int i = 0; i < sdks.length; i++)
				{
					Version ver = sdks[i].getVersion();
					// A strict greater-than keeps the first SDK among equal versions. For example,
					// 4.5.0, 4.6.0, 4.6.0 selects the first 4.6.0.
					if (newest == null || ver.compareTo(newest) > 0)
					{
						defaultSDK = sdks[i];
						newest = ver;
					}
				}
				
				assert defaultSDK != null;

				IFlexSDKPreferencesWorkingCopy workingCopy = prefs.getWorkingCopy();
				workingCopy.setDefaultFlexSDK(defaultSDK.getName());
				// Changes go through a working copy and persist only on commit.
				workingCopy.commit();
			}
		}
	}

	/**
	 * @return the location of the default Flex SDK of the workspace, or null when there is none
	 */
	public static IPath getSDKPath()
	{
		IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
		return sdk != null ? sdk.getLocation() : null;
	}

	/**
	 * Resolves the bundle root to a local file path. For a bundle packed as a jar, FileLocator
	 * extracts it to a cache folder first.
	 */
	public static IPath getFlexPluginPath() throws CoreException
	{
		// Platform.getBundle returns null when the bundle is absent, which would make the next
		// line throw NullPointerException.
		Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.flex"); //$NON-NLS-1$
        URL bundleURL =  bundle.getEntry("/"); //$NON-NLS-1$
        try 
        {
        	return new Path(FileLocator.toFileURL(bundleURL).getPath());
        }
        catch (IOException e)
        {
            throw FlexProjectCore.createCoreException( "Error getting path to com.adobe.flexbuilder.flex plugin", e ); //$NON-NLS-1$
        }
	}
	
	/**
	 * Returns true for a development build. This is determined based on whether the plugin version is "0.0.0", or whether
	 * certain testing/debugging components are present. 
	 * 
	 * @return True if the specified install is a development build of Builder.
	 */
	public static boolean isDevBuild()
	{
		// Any one of the checks below is enough to mark this a dev build; the checks are not
		// short-circuited.
		boolean devBuild = false;
		
		if( isUnversionedBuild() )
		{
			devBuild = true;
		}
		
		// if testing/debugging component is present
		if (Platform.getBundle("com.adobe.flexbuilder.codemodel.tests") != null) { //$NON-NLS-1$
			devBuild = true;
		}
		
		if (Platform.getBundle("com.adobe.flexbuilder.debug.tests") != null) { //$NON-NLS-1$
			devBuild = true;
		}
		
		if (Platform.getBundle("com.adobe.thermo.tests") != null) { //$NON-NLS-1$
			devBuild = true;
		}

		return devBuild;
	}

	public static boolean isUnversionedBuild()
	{
		// If the version number is 0.0.0, it's an unversioned build.
		Dictionary dictionary = FlexProjectCore.getDefault().getBundle().getHeaders();
		// Assumes the Bundle-Version header is present; a missing header makes the equals call
		// throw NullPointerException.
		String currentVersion = (String)dictionary.get(org.osgi.framework.Constants.BUNDLE_VERSION);
		if (currentVersion.equals("0.0.0")) //$NON-NLS-1$
		{
			return true;
		}

		return false;
	}

	public static boolean isThermo()
	{
		return Activator.isThermo();
	}
	
	/**
	 * Returns a boxed Boolean, so callers that unbox it inherit whatever the Activator returns.
	 */
	public static Boolean isFlexBuilderStandalone()
	{
		return Activator.isFlexBuilderStandalone();
	}
	
	public static boolean isFlexBuilder()
	{
		return Activator.isFlexBuilder();
	}
	
	public static Boolean isBundleInstalled(String bundleName)
	{
		Bundle bundle = Platform.getBundle(bundleName);
		if (bundle != null)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determines whether CS5 is installed.
	 * 
	 * @return Whether CS5 is installed
	 */
	public static boolean isCS5Suite()
	{
		IPath folderPath = null;
		
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			// Passed unchanged to the native special-folder lookup on macOS.
			int folderType = 1970563524;
			boolean createFolder = false;
			
			String folderPathStr = OSNative.getSpecialFolderPath(folderType, createFolder);
		
			// A null or empty result leaves folderPath null, so the method returns false without
			// touching the file system.
			if (folderPathStr != null && folderPathStr.length() > 0)
			{
				// Append the "Adobe Installers" folder.
				folderPath = new Path(folderPathStr).append("Adobe Installers"); //$NON-NLS-1$
			}
		}
		else if (Platform.getOS().equals(Platform.OS_WIN32)) 
		{
			int folderType = CSIDL.CSIDL_PROGRAM_FILES_COMMON;
			boolean createFolder = false;
			
			String folderPathStr = OSNative.getSpecialFolderPath(folderType, createFolder);
			
			if (folderPathStr != null && folderPathStr.length() > 0)
			{
				// Append the "Adobe" folder.
				folderPath = new Path(folderPathStr).append("Adobe"); //$NON-NLS-1$
			}
		}
		
		// Only the existence of the folder is checked; its contents are not inspected. Other
		// operating systems always return false.
		if (folderPath != null)
		{
			// Check for the presence of a CS5 Web Premium folder.
			File file = folderPath.append(CS5_WEB_PREMIUM_STRING).toFile();
			if (file.exists())
			{
				return true;
			}
			
			// Check for the presence of a CS5 Master folder.
			file = folderPath.append(CS5_MASTER_COLLECTION_STRING).toFile();
			if (file.exists())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if Flex-for-Force bundles are installed.
	 */
	public static boolean isSalesForceBundle()
	{
		// Both bundles must be installed; having only one of them returns false.
		if (Platform.getBundle("com.salesforce.flexbuilder.projects.flexforforce") != null && //$NON-NLS-1$
    		Platform.getBundle("com.salesforce.flexbuilder.services.flexforforce") != null) //$NON-NLS-1$
    	{
			return true;
    	}
		
		return false;
	}
}
