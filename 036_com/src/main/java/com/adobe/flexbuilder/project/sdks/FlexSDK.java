package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.export.IAIRSDK;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.compiler.CacheProxy;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class FlexSDK extends PlatformObject
	implements IFlexSDK, IResourceChangeListener
{

	private static class VersionAndBuild
	{
		public Version version;
		public int build;
	
		public VersionAndBuild(Version version, int build)
		{
			this.version = version;
			this.build = build;
		}
		
		public VersionAndBuild()
		{
			this(Version.emptyVersion, 0);
		}
	}

	private static final IStatus LOCATION_DOES_NOT_CONTAIN_SDK = 
			new Status(IStatus.ERROR,
					FlexProjectCore.getDefault().getBundle().getSymbolicName(),
					0,
					Messages.getString("FlexSDK.dirDoesNotContainFlexSDK"),
					null);

	private static final IStatus FLEX_2_0_NOT_SUPPORTED =
			new Status(IStatus.ERROR,
					FlexProjectCore.getDefault().getBundle().getSymbolicName(),
					0,
					Messages.getString("FlexSDK.flex20NotSupported"),
					null);

	private static final IPath EMPTY_PATH = new Path("");
	
	protected String m_name = ""; //$NON-NLS-1$
	
	protected IPath m_location = EMPTY_PATH;

	protected Version m_version;

	protected Version m_fullVersion; // full AIR version, computed lazily by getFullAirVersion()
	
	protected IStatus m_versionStatus;

	protected FlashPlayerVersion m_targetPlayerVersion = null;
	protected FlashPlayerVersion m_airTargetPlayerVersion = null;
	protected int m_defaultLinkType = -1;
    protected Boolean m_defaultRemoveUnusedRSLs = null;
	protected int m_airDefaultLinkType = -1;
	protected int m_defaultGenerateAccessibleSwf = -1;
	protected int m_airDefaultGenerateAccessibleSwf = -1;
	protected String locale = null;

	private int m_build = 0;

	Map<String,ClassLoader> m_classLoaders = new HashMap<String,ClassLoader>();
	
	/**
	 * If true, we have already computed {@link #m_containerForLocation} for
	 * the current value of <code>m_location</code>.
	 */
	boolean m_computedContainer;
	
	/**
	 * If the Flex SDK directory is inside a workspace folder, this is the
	 * folder that corresponds to the SDK. Otherwise, null. iff
	 * <code>m_computedContainer</code> is true, then this variable is valid.
	 */
	private IContainer m_containerForLocation = null;

	/** Cache of AS3 compilation information, indexed by type of cache */
	private CacheProxy[] m_cacheProxy = new CacheProxy[IFlexSDK.CacheType.values().length];

	protected FlexSDK()
	{
	}

	public FlexSDK(FlexSDK source)
	{
		copyFrom(source);
	}

	public static IFlexSDK clone(IFlexSDK source)
	{
		// Only the kind, name and location are carried over. Version and caches are computed
		// afresh by the clone.
		FlexSDK retval = source.isLocal() ? new LocalFlexSDK() : new ServerFlexSDK();
		retval.setName(source.getName());
		retval.setLocation(source.getLocation());
		return retval;
	}
	
	public void copyFrom(IPreferenceItem item)
	{
		synchronized (this)
		{
			if (item instanceof FlexSDK)
			{
				FlexSDK source = (FlexSDK) item;
				m_name = source.m_name;
				m_location = source.m_location;
				m_version = source.m_version;
				m_versionStatus = source.m_versionStatus;
				m_build = source.m_build;
				m_classLoaders.clear();
				// The copy shares the source's loader instances, so both SDKs hand out the same
				// loaders.
				m_classLoaders.putAll(source.m_classLoaders);
				m_computedContainer = source.m_computedContainer;
				m_containerForLocation = source.m_containerForLocation;
				// The same CacheProxy objects are shared with the source, not copied. The source
				// array length is used, and both arrays are sized by the CacheType count.
				System.arraycopy(source.m_cacheProxy, 0, m_cacheProxy, 0, source.m_cacheProxy.length);
				addResourceListener();
			}
		}
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public IPath getLocation()
	{
		return m_location;
	}

	public Version getVersion()
	{
		synchronized(this)
		{
			if (m_version == null)
			{
				VersionAndBuild versionAndBuild = calcVersionAndBuild();
				m_version = versionAndBuild.version;
				m_build = versionAndBuild.build;
				addResourceListener();
			}
			return m_version;
		}
	}

	public FlashPlayerVersion getTargetPlayerVersion()
	{
		if (m_targetPlayerVersion == null)
		{
			//get the xml document for the flex config file
			FlexConfigFile flexConfig = new FlexConfigFile(this.isLocal() ? 
					new Path(getFlexConfigFile().getAbsolutePath()) :
					new Path(getWebAppRoot().getAbsolutePath()),
					!this.isLocal());
			Document flexConfigXml = flexConfig.getDocument();
	
			if (flexConfigXml == null)
			{
				// This fallback is not cached, so a missing or unreadable config is read again on
				// every call.
				return FlexProjectConstants.FLASH_PLAYER_VERSION_30;
			}
			
			m_targetPlayerVersion = ProjectUtil.getTargetPlayerVersionFromConfig(flexConfigXml);
			
			// A config without a target player setting falls back to 3.0 only for Flex 3.x. For
			// other versions the result stays null and is retried on the next call.
			if (m_targetPlayerVersion == null 
					&& this.getVersion() != null
					&& this.getVersion().getMajor() == 3)
			{
				m_targetPlayerVersion = FlexProjectConstants.FLASH_PLAYER_VERSION_30;
			}
			
		}
		
		return m_targetPlayerVersion;
	}
	
	public String getFlexLocale()
	{
		if (locale == null)
		{
			FlexConfigFile flexConfig = new FlexConfigFile(new Path(getFlexConfigFile().getAbsolutePath()),
					false);
			Document flexConfigXml = flexConfig.getDocument();
			if (flexConfigXml != null)
			{
				Node localeNode = XMLUtil.selectSingleNode(flexConfigXml, "flex-config/compiler/locale/locale-element"); //$NON-NLS-1$
				if (localeNode != null)
				{
					String localeText = XMLUtil.getInnerText(localeNode);
					locale = localeText.trim();
				}
			}
			// The installation locale is used when the config is unreadable or has no locale
			// element. Once set, it is never re-read.
			if(locale == null)
			{
				GlobalLog.log("Initializing to Flash Builder locale as Flex SDK Locale not found " +
						"from flex-config.xml file");
				locale = FlexBuilderInstallation.getLocale();
			}
		}
		return locale;
	}

	public FlashPlayerVersion getAirTargetPlayerVersion(boolean useMobileConfig)
	{
		// For a server SDK this is always null. Once a value is found, later calls return it
		// whatever flag they pass.
		if (m_airTargetPlayerVersion == null && this.isLocal())
		{
			File configFile = useMobileConfig ? getAirMobileConfigFile() : getAirConfigFile();
			FlexConfigFile airConfig = new FlexConfigFile(new Path(configFile.getAbsolutePath()),
					false);
			Document airConfigXml = airConfig.getDocument();
			if (airConfigXml != null)
				m_airTargetPlayerVersion = ProjectUtil.getTargetPlayerVersionFromConfig(airConfigXml);
		}
		
		return m_airTargetPlayerVersion;
	}

	public int getDefaultLinkType()
	{
		if (m_defaultLinkType == -1)
		{
			//get the xml document for the flex config file
			FlexConfigFile flexConfig = new FlexConfigFile(this.isLocal() ? 
					new Path(getFlexConfigFile().getAbsolutePath()) :
					new Path(getWebAppRoot().getAbsolutePath()),
					!this.isLocal());
			
			m_defaultLinkType = getDefaultLinkTypeFromConfig(flexConfig);
		}
		return m_defaultLinkType;

	}
	
	
	public boolean getDefaultRemoveUnusedRSLs()
	{
		if (m_defaultRemoveUnusedRSLs == null)
		{
			//get the xml document for the flex config file
			FlexConfigFile flexConfig = new FlexConfigFile(this.isLocal() ? 
					new Path(getFlexConfigFile().getAbsolutePath()) :
					new Path(getWebAppRoot().getAbsolutePath()),
					!this.isLocal());
			m_defaultRemoveUnusedRSLs = getDefaultRemoveUnusedRSLFromConfig(flexConfig);
			if(m_defaultRemoveUnusedRSLs == null)
			{
				// A config without the tag defaults to true.
				m_defaultRemoveUnusedRSLs = true;
			}
		}
		return m_defaultRemoveUnusedRSLs;

	}

	public int getAirDefaultLinkType(boolean useMobileConfig)
	{
		// The first call's useMobileConfig picks the file, and the cached result is then returned
		// for either flag.
		if (m_airDefaultLinkType == -1)
		{
			File configFile = useMobileConfig ? getAirMobileConfigFile() : getAirConfigFile();
			FlexConfigFile airConfig = new FlexConfigFile(new Path(configFile.getAbsolutePath()),
					false);

			m_airDefaultLinkType = getDefaultLinkTypeFromConfig(airConfig);
		}
		
		return m_airDefaultLinkType;
	}

	public boolean getDefaultGenerateAccessibleSwf()
	{
		// The int uses -1 to mean "not read yet", and 0 or 1 for the cached answer.
		if (m_defaultGenerateAccessibleSwf == -1)
		{
			//get the xml document for the flex config file
			FlexConfigFile flexConfig = new FlexConfigFile(this.isLocal() ? 
					new Path(getFlexConfigFile().getAbsolutePath()) :
					new Path(getWebAppRoot().getAbsolutePath()),
					!this.isLocal());
			
			m_defaultGenerateAccessibleSwf = flexConfig.getDefaultGenerateAccessibleSwf() ? 1 : 0;
		}
		if (m_defaultGenerateAccessibleSwf == 1) // initialized to 0 or 1 above.
			return true;
		return false;
	}
	
	public boolean getAirDefaultGenerateAccessibleSwf(boolean useMobileConfig)
	{
		// The first call decides between the mobile and desktop file, the same as the AIR link
		// type.
		if (m_airDefaultGenerateAccessibleSwf == -1)
		{
			File configFile = useMobileConfig ? getAirMobileConfigFile() : getAirConfigFile();
			FlexConfigFile airConfig = new FlexConfigFile(new Path(configFile.getAbsolutePath()),
					false);

			m_airDefaultGenerateAccessibleSwf = airConfig.getDefaultGenerateAccessibleSwf() ? 1 : 0;
		}
		if (m_airDefaultGenerateAccessibleSwf == 1) // initialized to 0 or 1 above.
			return true;
		return false;
	}

	private int getDefaultLinkTypeFromConfig(FlexConfigFile flexConfig)
	{
		int linkType = 1;
		if (flexConfig != null)
		{
			Document doc = flexConfig.getDocument();
			if (doc != null)
			{
				NodeList containerTags = doc.getElementsByTagName("static-link-runtime-shared-libraries");   //$NON-NLS-1$
				if (containerTags != null && containerTags.getLength() > 0)
				{
					// If the tag appears more than once, the last occurrence decides.
					Element child = (Element)containerTags.item(containerTags.getLength()-1);
					if (child != null)
					{
						String text = getStringFromElement(child);
						if (text != null && text.equalsIgnoreCase("false")) //$NON-NLS-1$
						{
							// Only the text "false" in any case gives 3. A missing, empty or other
							// value keeps the default of 1.
							linkType = 3;
						}
					}
				}
				
			}
		}
		
		return linkType;
	}
	
	
    //remove-unused-rsls
	private Boolean getDefaultRemoveUnusedRSLFromConfig(FlexConfigFile flexConfig)
	{
		Boolean removeUnusedRSLs = null;
		if (flexConfig != null)
		{
			Document doc = flexConfig.getDocument();
			if (doc != null)
			{
				NodeList containerTags = doc.getElementsByTagName("remove-unused-rsls");   //$NON-NLS-1$
				if (containerTags != null && containerTags.getLength() > 0)
				{
					// If the tag appears more than once, the last occurrence decides.
					Element child = (Element)containerTags.item(containerTags.getLength()-1);
					if (child != null)
					{
						String text = getStringFromElement(child);
						// Boolean(String) is true only for "true" ignoring case. Any other text,
						// or a null text from a non-text first child, gives false rather than
						// null.
						removeUnusedRSLs = new Boolean(text);						
					}
				}
				
			}
		}
		
		return removeUnusedRSLs;
	}

    private String getStringFromElement(Element element)
    {
    	String text = null;
    	if (element != null)
			if (element.getFirstChild() != null)
				if (element.getFirstChild() instanceof Text)
					text = ((Text)(element.getFirstChild())).getData().trim();
    	return text;		
    }


	public String getVersionString()
	{
		return getVersionString(getVersion());
	}
	
	public static String getVersionString(Version version)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(version.getMajor());
		sb.append("."); //$NON-NLS-1$
		sb.append(version.getMinor());
		// A zero micro part is dropped, so 4.1.0 shows as "4.1" while 3.0.2 shows as "3.0.2". A
		// qualifier is appended after another dot.
		if (version.getMicro() != 0)
		{
			sb.append("."); //$NON-NLS-1$
			sb.append(version.getMicro());
		}
		if (version.getQualifier().length() > 0)
		{
			sb.append("."); //$NON-NLS-1$
			sb.append(version.getQualifier());
		}
		return MessageFormat.format(
				Messages.getString("FlexSDKWorkingCopy.flexPlusVersionNumber"), //$NON-NLS-1$
				sb);
	}
	
	public int getBuild()
	{
		// The build is filled in as a side effect of version computation, which is why
		// getVersion() runs first.
		getVersion(); // make sure m_version and m_build are calculated
		return m_build;
	}
	
	/**
	 * If our version status is currently OK_STATUS, replace it with 
	 * the given status, unless the new status is OK_STATUS or null.
	 * @param status The new status
	 */
	protected void setVersionStatus(IStatus status)
	{
		// Only the first non-OK status is kept. Later failures, and any OK or null status, leave
		// it as is.
		if (m_versionStatus.isOK() && status != null && !status.isOK())
			m_versionStatus = status;
	}
	
	// the following methods calculate the Flex version of this FlexSDK, trying
	// one source of version information after another
	private VersionAndBuild calcVersionAndBuild()
	{
		VersionAndBuild retval = null;
		// The status is reset to OK before the strategies run. setVersionStatus only replaces an
		// OK status, so the first failure recorded here is the one kept.
		m_versionStatus = Status.OK_STATUS;
		
		// look for Flex 4 version info
		try
		{
			// The strategies run newest format first. Each returns null or throws when it cannot
			// tell, and a throw records a status but still moves on to the next one.
			retval = getVersionFromFlexSDKDescription();
		}
		catch (CoreException e)
		{
			setVersionStatus(e.getStatus());
		}
		// look for 3.x Version.as
		if (retval == null)
		{
			try
			{
				retval = getVersionFromVersionDotAs();
			}
			catch (CoreException e)
			{
				setVersionStatus(e.getStatus());
			}
		}

		// look for 2.x mxmlc.jar
		if (retval == null)
		{
			try
			{
				retval = getVersionFromMxmlcJar();
			}
			catch (CoreException e)
			{
				setVersionStatus(e.getStatus());
			}
		}
			


		// If every strategy fails, the version is emptyVersion with build 0. validate() treats
		// that as "not an SDK".
		if (retval == null)
		{
			retval = new VersionAndBuild(Version.emptyVersion, 0);
		}

		return retval;
	}
	
	private VersionAndBuild getVersionFromFlexSDKDescription() throws CoreException
	{
		VersionAndBuild retval = null;
		try
		{
			Document doc = this.getFlexSDKDescription();
			Element versionElement = (Element)XMLUtil.selectSingleNode(doc, "flex-sdk-description/version"); //$NON-NLS-1$
			if (versionElement != null)
			{
				String versionString = XMLUtil.getInnerText(versionElement);
				// versionString may be like: "4.0 20100304" 
				// or "4.0.0 buildnumber" 
				// or "4.0.0-qualifier20100304"
				Pattern pattern = Pattern.compile("^(\\d+(\\.\\d+(\\.\\d+)?)?).*$");  //$NON-NLS-1$
				Matcher matcher = pattern.matcher(versionString);
				if (matcher.matches())
		        {
		            versionString = matcher.group(1);
		        }
				
				String buildString = null;
				Element buildElement = (Element)XMLUtil.selectSingleNode(doc, "flex-sdk-description/build"); //$NON-NLS-1$
				if (buildElement != null)
				{
					buildString = XMLUtil.getInnerText(buildElement);
				}
				
				try
				{
					retval = new VersionAndBuild();
					retval.version = Version.parseVersion(versionString);
					if (buildString != null)
					{
						// Only the last dotted segment of a build value is used, so "4.0.0.14159"
						// gives build 14159. Non-numeric text throws NumberFormatException, which
						// is an IllegalArgumentException and is rewrapped below.
						if (buildString.indexOf('.') >= 0)
						{
							String[] segments = buildString.split("\\."); //$NON-NLS-1$
							if (segments.length > 0)
								buildString = segments[segments.length - 1];
						}
						retval.build = Integer.parseInt(buildString);
					}
					else
					{
						// A description with a version but no build element yields build 0.
						retval.build = 0;
					}
				}
				catch (IllegalArgumentException e)
				{
					throw FlexProjectCore.createCoreException(
							Messages.getString("FlexSDK.errorParsingFlexSDKDescription"), //$NON-NLS-1$
							e);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// not an error: fall through to next strategy
		}
		
		return retval;
	}
	
	private VersionAndBuild getVersionFromVersionDotAs() throws CoreException
	{
		// The classic source layout is tried first, then the projects layout. If neither file
		// exists, null is returned without a status.
		File versionDotAs = new File(m_location.toFile(), "frameworks/source/mx/core/Version.as");  //$NON-NLS-1$
		if (!versionDotAs.exists())
		{
			versionDotAs = new File(m_location.toFile(), "frameworks/projects/framework/src/mx/core/Version.as");  //$NON-NLS-1$
		}
		if (versionDotAs.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(
						new FileReader(versionDotAs));
				try
				{
					// looking for string like:
					// mx_internal static const VERSION:String = "3.0.0.0";
					Pattern pattern = Pattern.compile("\\s*mx_internal\\s+static\\s+const\\s+VERSION\\s*:\\s*String\\s*=\\s*\"(\\d+.\\d+.\\d+).\\d+\";\\s*"); //$NON-NLS-1$
					String line;
					while ((line = reader.readLine()) != null)
					{
						Matcher matcher = pattern.matcher(line);
						if (matcher.matches())
						{
							try
							{
								// Version.as gives no build number, so the build is always 0 on
								// this path.
								return new VersionAndBuild(
										Version.parseVersion(matcher.group(1)),
										0);
							}
							catch (IllegalArgumentException e)
							{
								String message = MessageFormat.format(
										Messages.getString("FlexSDK.errorParsingVersionDotAs"), //$NON-NLS-1$
										versionDotAs.getAbsolutePath());
								throw FlexProjectCore.createCoreException(
										message,
										e);
							}
						}
					}
				}
				finally
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				// not an error: fall through to next strategy
			}
		}
		return null;
	}
	
	private VersionAndBuild getVersionFromMxmlcJar() throws CoreException
	{
		URL url = getMxmlcUrl();
		try
		{
			InputStream is = url.openStream();
			try
			{
				JarInputStream jis = new JarInputStream(is);
				// Entries are scanned until getNextEntry returns null. The available() test can
				// end the loop early, and then the result is 2.0.
				while (jis.available() > 0)
				{
					ZipEntry entry = jis.getNextEntry();
					if (entry == null)
						break;
					if ("flex2/tools/oem/Message.class".equals(entry.getName())) //$NON-NLS-1$
					{
						// The presence of this class alone distinguishes 2.0.1 from 2.0.
						return new VersionAndBuild(FlexProjectConstants.FLEX_VERSION_201, 0);
					}
				}
				return new VersionAndBuild(FlexProjectConstants.FLEX_VERSION_20, 0);
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException e)
		{
			String message = MessageFormat.format(
					Messages.getString("FlexSDK.errorOpeningMxmlcJar"), //$NON-NLS-1$
					url);
			throw FlexProjectCore.createCoreException(
					message,
					e);
		}		
	}
	
	private URL getMxmlcUrl() throws CoreException
	{
		URL[] urls = getFlexSDKClassPath(new FlexSDKFeature[] {FlexSDKFeature.MXMLC});
		for (int i = 0; i < urls.length; i++)
		{
			URL url = urls[i];
			String path = url.getPath();
			// The URL path is cut to its last segment and compared case-insensitively, so
			// ".../lib/MXMLC.JAR" matches.
			int lastSlash = path.lastIndexOf('/');
			if (lastSlash != -1)
				path = path.substring(lastSlash + 1);
			if (path.equalsIgnoreCase("mxmlc.jar")) //$NON-NLS-1$
				return url;
		}
		String message = MessageFormat.format(
				Messages.getString("FlexSDK.jarNotFound"), //$NON-NLS-1$
				"mxmlc.jar", //$NON-NLS-1$
				getLocation().toOSString()); // $NON-NLS-1$
		// A CoreException here reaches validate() as its result status, and calcVersionAndBuild()
		// records it as the version status.
		throw FlexProjectCore.createCoreException(message, null);
	}
	
	protected Document getFlexSDKDescription() throws CoreException, FileNotFoundException
	{
		File flexSDKDescriptionFile = new File(getFlexSDKDescriptionDir(), 
											   "flex-sdk-description.xml"); //$NON-NLS-1$
		InputStream flexSDKDescriptionInputStream = new FileInputStream(flexSDKDescriptionFile);
		try
		{
			return XMLUtil.toDocument(new BufferedInputStream(flexSDKDescriptionInputStream));
		}
		catch (CoreException e)
		{
			throw FlexProjectCore.createCoreException(
					Messages.getString("FlexSDK.errorReadingFlexSDKDescription"),  //$NON-NLS-1$
					e);
		}
		finally
		{
			try
			{
				flexSDKDescriptionInputStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public void setLocation(IPath location)
	{
		synchronized (this)
		{
			
			// A null location always resets, even if the location is already null. Any real change
			// drops the class loaders and every value cached from the old folder.
			if (location == null || !location.equals(m_location))
			{
				m_location = location;
				m_classLoaders.clear();
				forgetCachedInfo();
			}
		}
	}
	
	private void forgetCachedInfo()
	{
		// A null version makes the next getVersion() recompute the version and build and
		// re-register the listener. A null container flag forces a new workspace lookup.
		m_version = null;
		m_versionStatus = null;
		m_build = 0;
		m_computedContainer = false;
		m_containerForLocation = null;
		m_targetPlayerVersion = null;
		m_airTargetPlayerVersion = null;
		m_defaultLinkType = -1;
		m_defaultRemoveUnusedRSLs = null;
		m_airDefaultLinkType = -1;
		m_defaultGenerateAccessibleSwf = -1;
		m_airDefaultGenerateAccessibleSwf = -1;
		locale = null;
		m_fullVersion = null;
		clearCache();
	}
	
	
	public void setName(String name)
	{
		m_name = name;
	}

	public boolean isValid()
	{
		// Warnings and infos still count as valid; only ERROR severity fails.
		if (validate().getSeverity() != IStatus.ERROR)
			return true;
		return false;
	}
	
	public IStatus validate()
	{
		if (getLocation() == null
				|| !getLocation().toFile().exists())
		{
			String message = MessageFormat.format(
					Messages.getString("FlexSDK.dirDoesNotExist"), //$NON-NLS-1$
					getLocation() != null ? getLocation().toOSString() : ""); //$NON-NLS-1$
			return new Status(IStatus.ERROR, 
					FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
					0, 
					message,
					null);		
		}
		if (!getFlexConfigFile().exists())
        {
            return LOCATION_DOES_NOT_CONTAIN_SDK;
        }
		if (!getMXMLManifestFile().exists())
        {
            return LOCATION_DOES_NOT_CONTAIN_SDK;
        }
		// A failed detection yields emptyVersion, which is checked after the recorded status, so a
		// specific error is returned when one exists.
		Version version = getVersion();
		if (m_versionStatus != null
				&& !m_versionStatus.isOK())
			return m_versionStatus;
		// This is reached when detection failed without a status.
		if (version.compareTo(Version.emptyVersion) == 0) 
        {
			return LOCATION_DOES_NOT_CONTAIN_SDK;
		}
		if (version.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
			return FLEX_2_0_NOT_SUPPORTED;
		try
		{
			// The version may come from the description file, so mxmlc.jar is checked on its own.
			getMxmlcUrl(); // this will throw a CoreException if there is a problem
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	public File getFlexConfigFile()
	{
		return new File(getFlexConfigDir(), "flex-config.xml"); //$NON-NLS-1$
	}

	public File getAirConfigFile()
	{
		return new File(getFlexConfigDir(), "air-config.xml"); //$NON-NLS-1$
	}

	public File getAirMobileConfigFile()
	{
		return new File(getFlexConfigDir(), "airmobile-config.xml"); //$NON-NLS-1$
	}

	public File getFrameworksDir()
	{
		return getFlexConfigDir();
	}

	/**
	 * An Apache Flex SDK names itself so in its flex-sdk-description.xml.
	 */
	public boolean isApacheFlexSDK()
	{
		try
		{
			Element nameElement = (Element)XMLUtil.selectSingleNode(getFlexSDKDescription(), "flex-sdk-description/name"); //$NON-NLS-1$
			return nameElement != null && XMLUtil.getInnerText(nameElement).indexOf("Apache") >= 0; //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public ApacheFlashBuilderConfig getApacheFlashBuilderConfig()
	{
		return new ApacheFlashBuilderConfig(m_location.toFile());
	}

	/**
	 * An SDK without the Flex framework library (frameworks/libs/framework.swc) only builds
	 * ActionScript.
	 */
	public boolean isFlashSDK()
	{
		return m_location != null && !new File(getFrameworksDir(), "libs/framework.swc").exists(); //$NON-NLS-1$
	}

	public File getFrameworkLicenseDir()
	{
		// is always the same as frameworks dir
		return getFrameworksDir();
	}

	public File getMXMLManifestFile()
	{
		return new File(getFlexConfigDir(), "mxml-manifest.xml"); //$NON-NLS-1$
	}

	public File getWebAppRoot()
	{
		return getLocation().toFile();
	}

	public File getSamplesDir()
	{
		return getLocation().append("samples").toFile(); //$NON-NLS-1$
	}

	public String getHTMLTemplatesDir()
	{
		String toret = null;
		// the old relative location of HTML template root
    	IPath old_location = getLocation().append("resources/html-templates"); //$NON-NLS-1$
    	// The older html-templates location is preferred. Null means neither directory exists.
    	if(!old_location.toFile().exists())
    	{
    		// the new relative location from the root of local and server sdk's
    		IPath new_location = getLocation().append("templates");//$NON-NLS-1$
    		if(new_location.toFile().exists())
    			toret = new_location.toPortableString();
    	} else {
    		toret = old_location.toPortableString();
    	}
		return toret;
	}
    
	
	protected abstract File getFlexSDKDescriptionDir();
	
	protected abstract URL[] getFlexSDKClassPath(FlexSDKFeature[] sdkFeatures);
	
	protected URL[] getOemCompilerClassPath() throws IOException
	{
		List<URL> urls = new ArrayList<URL>();
		IPath oemCompilerPath = getOemCompilerRelativePath(); // under com.adobe.flexbuilder.flex bundle
		if (oemCompilerPath != null)
		{
	        Enumeration entries = Platform.getBundle("com.adobe.flexbuilder.flex") //$NON-NLS-1$
	        	.findEntries(oemCompilerPath.toString(), "*.jar", false); //$NON-NLS-1$
	        if (entries != null)
	        {
	        	while (entries.hasMoreElements())
	        	{
	        		URL entry = (URL)entries.nextElement();
	        		
		            entry = FileLocator.resolve(entry);
		            
		            urls.add(entry);
	        	}
	        }
		}
        return urls.toArray(new URL[urls.size()]);
    }
	
	public IPath getOemCompilerRelativePath()
	{
		// Only pre-3 SDKs get the bundled OEM compiler jars, and only .jar files directly in that
		// folder are used.
		if (getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
		{
			return FlexProjectConstants.FLEX_SDK_201_DIR;
		}
		else return null;
		
	}
	
	protected URL[] getCompleteClassPath(FlexSDKFeature[] sdkFeatures) throws IOException
	{
		List<URL> urls = new ArrayList<URL>();
		// The OEM compiler jars come first, so their classes win over the SDK's for identical
		// names.
		urls.addAll(Arrays.asList(getOemCompilerClassPath()));
		urls.addAll(Arrays.asList(getFlexSDKClassPath(sdkFeatures)));
		return urls.toArray(new URL[urls.size()]);
	}
	
	/**
	 * Gets the class loader used to access the components of the Flex SDK.
	 * For Flex 2.0.1 works, the class loader also includes the OEM compiler.
	 * 
	 * @param neededFeatures a list of features that are used
	 * @return the class loader used to access the specified components.
	 * @throws CoreException if an error occurs when trying to access
	 * the SDK components. 
	 */
	public ClassLoader getSDKClassLoader(FlexSDKFeature[] neededFeatures) throws IOException, CoreException
	{
		String[] names = new String[neededFeatures.length];
		for (int i = 0; i < neededFeatures.length; i++)
			names[i] = neededFeatures[i].getName();
		// Sorting makes the cache key independent of feature order. Both {MXMLC, AIR} and {AIR,
		// MXMLC} map to one key, joined with commas as "A,B".
		Arrays.sort(names);
		StringBuffer nameBuffer = new StringBuffer();
		for (int i = 0; i < names.length; i++)
		{
			if (i > 0)
				nameBuffer.append(',');
			nameBuffer.append(names[i]);
		}
		String name = nameBuffer.toString();
		
		// The key is built outside the lock because it depends only on the argument. The lookup
		// and insert happen under the lock, so one loader is created per key.
		synchronized (this)
		{
			ClassLoader classLoader = m_classLoaders.get(name);
			if (classLoader == null)
			{
				URL[] completeClassPath = getCompleteClassPath(neededFeatures);
				// The required jars are checked before the loader is created and cached. A failed
				// check throws and caches nothing, so the next call retries.
				validateRequiredJarsExist(neededFeatures, completeClassPath);
				classLoader = new FlexClassLoader(completeClassPath);
				m_classLoaders.put(name, classLoader);
				// The first cached loader changes the size to 1, which is when addResourceListener
				// adds PRE_DELETE on Windows.
				addResourceListener();
			}
			return classLoader;
		}
	}
    
    private void validateRequiredJarsExist(FlexSDKFeature[] neededFeatures, URL[] completeClassPath) throws CoreException
    {
		Set<String> foundJars = new HashSet<String>(completeClassPath.length);
		for (int i = 0; i < completeClassPath.length; i++)
		{
			String url = completeClassPath[i].toExternalForm();
			int lastSlash = url.lastIndexOf('/');
			// With no slash, lastIndexOf gives -1 and the whole external form is used as the file
			// name.
			String filename = url.substring(lastSlash + 1);
			foundJars.add(filename);
		}
		String[] neededJars = FlexClassLoader.getClasspathJars(neededFeatures);
		for (int i = 0; i < neededJars.length; i++)
		{
			// Jar names are matched exactly, and the first missing jar aborts with the SDK name
			// prefixed.
			if (!foundJars.contains(neededJars[i]))
			{
				String message = MessageFormat.format(
						Messages.getString("FlexSDK.jarNotFound"),  //$NON-NLS-1$
						neededJars[i],
						getLocation().toOSString()); // $NON-NLS-1$
				throw FlexProjectCore.createCoreException(
						getName() + ": " + message, //$NON-NLS-1$
						null);
			}
		}
    }
    
	/**
     * Creates an instance of a given type, found by searching the service registry
     * using the class and properties. Classes to be created should typically be
     * dynamically downloaded from the Flex SDK, rather than being part of our
     * Eclipse plug-in.
     * <p>
	 * See {@link ServiceRegistry} for the
	 * syntax of declaring a service. We instantiate the implementation class that
	 * matches the service class parameter and other parameters--that is, those
	 * with non-null values--in the properties parameter.
     * 
     * @param <T> The class of the service to create
	 * @param implementedInterface The service to find an implementation for
	 * @param properties If non-null, this parameter specifies the values to
	 * match to find an implementation for a service. These match the properties
	 * defined for the service declaration. Non-match values specified in the parameter
	 * are ignored.
     * @param neededFeatures Which features of the Flex SDK are used. Only these features
     * (and the core features of the Flex SDK) will be loadable; artifacts from other
     * SDK features will not be found.
     * @return a newly-created instance of the indicated class
     * @throws CoreException if there is no matching service defined, or a problem
     * occurs attempting to create the class.
     * @see ServiceRegistry
     * @see FlexSDKFeature
     */
	public <T> T createSDKDependentImplementation(Class<T> implementedInterface, Map<String,Object>properties, FlexSDKFeature[] neededFeatures) throws CoreException
	{
		String implementingClassName = ServiceRegistry.getDefault().getImplementingClassName(implementedInterface, properties);
		if (implementingClassName == null)
			throw FlexProjectCore.createCoreException(
					"Cannot find implementation of " + implementedInterface, //$NON-NLS-1$
					null);
        return createSDKDependentImplementation(implementingClassName, neededFeatures);
	}

	/**
     * Creates an instance of the given class name. Classes to be created should typically be
     * dynamically downloaded from the Flex SDK, rather than being part of our
     * Eclipse plug-in.
     * 
     * @param <T> The class of the service to create
     * @param className The class to create
     * @param neededFeatures Which features of the Flex SDK are used. Only these features
     * (and the core features of the Flex SDK) will be loadable; artifacts from other
     * SDK features will not be found.
     * @return a newly-created instance of the indicated class
     * @throws CoreException if a problem occurs attempting to create the class.
     * @see FlexSDKFeature
     */
    public <T> T createSDKDependentImplementation(String className, FlexSDKFeature[] neededFeatures) throws CoreException
    {
		// The caller's context class loader is saved here and restored in finally. The SDK loader
		// stays the context loader only while the class is loaded and constructed.
		ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			ClassLoader classLoader = getSDKClassLoader(neededFeatures);
			Thread.currentThread().setContextClassLoader(classLoader);
			// The cast is unchecked. A class that does not implement T only fails later, at the
			// caller's assignment.
			Class<T> clazz = (Class<T>)classLoader.loadClass(className);
			// The class needs an accessible no-argument constructor. Otherwise
			// InstantiationException or IllegalAccessException is wrapped below.
			return clazz.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw FlexProjectCore.createCoreException(
					"Error instantiating " + className, //$NON-NLS-1$
					e);
		}
		catch (InstantiationException e)
		{
			throw FlexProjectCore.createCoreException(
					"Error instantiating " + className, //$NON-NLS-1$
					e);
		}
		catch (IllegalAccessException e)
		{
			throw FlexProjectCore.createCoreException(
					"Error instantiating " + className, //$NON-NLS-1$
					e);
		}
		catch (IOException e)
		{
			throw FlexProjectCore.createCoreException(
					"Error instantiating " + className, //$NON-NLS-1$
					e);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldContextClassLoader);
		}
    }
    
	protected String[] listClasspathJars(File dir, final List<String> jarsToLookFor)
	{
		String[] jars = dir
			.list(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					// Only exact file names from the list are accepted. An unreadable or missing
					// directory yields an empty array.
					if (jarsToLookFor.indexOf(name) != -1)
						return true;
					return false;
				}
			});
		if (jars == null)
		{
			jars = new String[0];
		}
		return jars;
	}
	
	
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof IFlexSDK)
        {
        	IFlexSDK other = (IFlexSDK)obj;
        	// Two SDKs are equal by kind, name and location. Version and cache state are ignored.
        	if (this.isLocal() == other.isLocal()
        			&& this.getName().equals(other.getName())
        			&& this.getLocation().equals(other.getLocation()))
        		return true;
        }
        return false;
    }

    
	private void addResourceListener()
	{
		if (getContainerForLocation() != null)
		{
			int neededResourceChangeTypes = IResourceChangeEvent.POST_CHANGE;
			
			// Windows only, and only when exactly one class loader exists, i.e. right after the
			// first one is cached. Every call re-registers this same listener with the mask
			// computed here.
			if ("win32".equals(Platform.getOS()) //$NON-NLS-1$
					&& m_classLoaders.size() == 1)
			{
				// Workaround for Windows: after we've loaded classes
				// from a jar, the jar can't be deleted while it is open.
				// So we need to be notified before the project is deleted.
				neededResourceChangeTypes |= IResourceChangeEvent.PRE_DELETE;
			}
			ResourcesPlugin
				.getWorkspace()
				.addResourceChangeListener(
						this, 
						neededResourceChangeTypes);
		}
	}

	/**
	 * Listens for the following changes:
	 * <ul>
	 * <li>if our project gets deleted and we have a class loader, remove our
	 * reference to all class loaders</li>
	 * <li>if our version status is not OK and the SDK folder changes, forget
	 * the cached information so that it is recalculated</li>
	 * </ul>
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		// A deleting project is matched by identity to the SDK's container. The container is
		// non-null here, because the listener is only added when one exists.
		if (event.getType() == IResourceChangeEvent.PRE_DELETE)
		{
			IResource project = event.getResource();
			if (project != null)
			{
				assert(project.getType() == IResource.PROJECT);
				// Make sure the event didn't precede our getting the location
				// of this project (some listeners only know the current location,
				// they may have a different one than the one when this SDK
				// was created).
				if (getContainerForLocation().getProject() == project)
				{
					// Forget all class loaders, so that the next call
					// to getSDKClassLoader will recalculate. This is only
					// an issue on Windows, which can't delete files while
					// they are opened for reading.
					m_classLoaders.clear();
					
					// Once we have removed all class loaders,
					// we no longer need to be notified about resource changes.
					ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
					System.gc(); // it is still possible that this project is not closed, lets dispose SDK anyway
					return;
				}
			}
		} else {
			assert(event.getType() == IResourceChangeEvent.POST_CHANGE);
			// Only a failed detection is retried on change. A good version stays cached even if
			// files under the SDK folder change.
			if (m_versionStatus != null
					&& !m_versionStatus.isOK())
			{
				// Any delta under the SDK container, including one deep inside it, triggers the
				// reset.
				IResourceDelta sdkDelta = event.getDelta().findMember(getContainerForLocation().getFullPath());
				if (sdkDelta != null)
				{
					// Our status may have changed if our location has changed.
					// Forget what we know, so that we will recalculate everything
					// next time.
					forgetCachedInfo();
				}
			}		
		}
	}

	private IContainer getContainerForLocation()
	{
		synchronized (this)
		{
			if (!m_computedContainer)
			{
				// The flag is set before the lookup so that the nested addResourceListener call,
				// which calls back into this method, returns the field instead of recursing.
				m_computedContainer = true;
				m_containerForLocation = null;
				// An SDK outside the workspace matches no container. The field then stays null,
				// and the null result is cached until the location changes.
				IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(
						URIUtil.toURI(getLocation().makeAbsolute()));
				for (int i = 0; i < containers.length; i++)
				{
					// A container reached through a linked folder is skipped. Only a container
					// whose whole ancestor chain is unlinked is used, and the first such one wins.
					if (!containers[i].isLinked(IResource.CHECK_ANCESTORS))
					{
						m_containerForLocation = containers[i];
						break;
					}
				}
				// The listener is registered only if a workspace container was found, because
				// addResourceListener is a no-op when the container is null.
				addResourceListener();
			}
			return m_containerForLocation;
		}
	}
	
	/**
	 * Get the cache proxy for a specific CacheType, creating it on first use.
	 * Returns null for SDKs older than Flex 4.
	 */
	public CacheProxy getCache( CacheType cacheType )
	{
		// Caching not implemented until Flex 4
		if ( this.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0 ) 
		{
			return null;
		}
		
		// Cache depends on type
		int index = cacheType.ordinal();
		
		// lazily initialize cache
		if (m_cacheProxy[ index ] == null )
		{
			m_cacheProxy[ index ] = new CacheProxy();
		}
		
		return m_cacheProxy[ index ];
		
	}
	
	public void clearCache()
	{
		// Clearing only nulls the slots. Proxies already handed out, or shared through copyFrom,
		// remain in use by their holders.
		for (int i=0; i < IFlexSDK.CacheType.values().length; i++)
		{
			m_cacheProxy[i] = null;
		}			
	}
	
	
	/**
	 * Return a object which can be used to fetch information from this theme file
	 */
	public IFlexThemeFetcher getThemeFetcher(IActionScriptProjectSettings project)
	{
		return new FlexThemeFetcher(project);
	}
	
	/**
	 * This method returns the version Id in the SDK's AIR descriptor template.
	 * 
	 * @return Version version id
	 */
	public Version getAirVersion()
	{
		IPath defaultContentsPath = null;
		// The template is read from the SDK's location, so a server SDK reads from its web root.
		defaultContentsPath = getLocation().append("templates/air/descriptor-template.xml");
		try
		{
			ApolloVersionUtility model = new ApolloVersionUtility(new FileInputStream(defaultContentsPath.toFile()));
			return model.getVersion();
		}
		catch (ApolloVersionUtility.TemplateReadException e)
		{
			FlexProjectCore.log("" , e);
		}
		catch (IOException e)
		{
			FlexProjectCore.log("" , e);
		}
		// Any read or parse failure is logged and yields emptyVersion, never null.
		return Version.emptyVersion;
	}
	
	/**
	 * Returns the full AIR version number (ie version d.d.d.d), obtained from
	 * the SDK's IAIRSDK implementation.
	 * 
	 * @return Version or Version.emptyVersion; never null
	 */
	public Version getFullAirVersion()
	{
		// Once computed, any failure result is cached too, and an emptyVersion stays until the
		// location changes.
		if (m_fullVersion == null)
		{
			try
			{
				// This loads the SDK's own IAIRSDK through the AIR feature class loader, with no
				// property filter.
				IAIRSDK airSDK = createSDKDependentImplementation(IAIRSDK.class,  null, new FlexSDKFeature[] { FlexSDKFeature.AIR });
				try
				{
					String airVersion = airSDK.getVersion();
					// A null version means the SDK's version could not be read.
					m_fullVersion = airVersion != null ? new Version(airVersion) : null;
					if (m_fullVersion == null)
					{
						m_fullVersion = Version.emptyVersion;
					}
				}
				catch (IllegalArgumentException ex)
				{
					// A version string that OSGi Version rejects is logged and replaced by
					// emptyVersion.
					m_fullVersion = Version.emptyVersion; 
					FlexProjectCore.log("", ex);
				}
			}
			catch (CoreException e)
			{
				m_fullVersion = Version.emptyVersion; 
				FlexProjectCore.log("", e);
			}
		}
		return m_fullVersion;
	}
}
