package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the abstract {@link FlexSDK} methods in such a way
 * that it describes a server based Flex SDK. This kind of Flex SDK is the
 * set of files used by the LiveCycle Data Services/Blaze DS server (or generic
 * Java application server for that matter).
 */
public class ServerFlexSDK extends FlexSDK
{
	//--------------------------------------------------------------------------
	//
	//	Constants
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Name of the deployment descriptor XML file for a Java Web Application
	 */
	protected static final String WEB_XML = "web.xml";
	
	/**
	 * Name of the subdirectory under a web application's root that holds the
	 * deployment descriptor and the Java Web application's JARs.
	 */
	protected static final String WEB_INF_PATH = "WEB-INF";
	
	/**
	 * Where the Flex config files of a Flex LiveCycle Data Services web
	 * application live, relative to the WEB_INF subfolder of the web application.
	 */
	protected static final String FLEX_CONFIG_PATH = "flex";
	
	/**
	 * Name of the directory that holds all the compiler's JAR files.
	 */
	protected static final String FLEX_SERVER_JARS_DIR = "jars";

	/**
	 * The name of the directory that holds the manifest file for the server.
	 */
	protected static final String META_INF="META-INF";
	
	/**
	 * The name of the manifest file that will be used to get the version of LCDS.
	 */
	protected static final String MANIFEST_MF="MANIFEST.MF";

	/**
	 * The version of the matching LCDS, if any.
	 */
	private Version m_LCDSVersion;
	/**
	 * The build number of the LCDS matching this SDK, if any.
	 */
	private int m_LCDSBuild;
	
	//--------------------------------------------------------------------------
	//
	//	Constructors
	//
	//--------------------------------------------------------------------------

	public ServerFlexSDK()
	{
		super();
		
		// Server SDKs get a fixed localized display name; the copy constructor keeps the source's
		// name instead.
		setName(Messages.getString("ServerFlexSDK.serverSDKName")); //$NON-NLS-1$
	}
	
	public ServerFlexSDK(final FlexSDK source)
	{
		super(source);
	}

	//--------------------------------------------------------------------------
	//
	//	Overridden Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * This isn't a local Flex SDK. Therefore we return <code>false</code> to
	 * reflect this.
	 * 
	 * @inheritDoc
	 */
	public boolean isLocal()
	{
		return false;
	}
	
	/**
	 * The Flex Config files are inside the Flex Server Web App root, under a
	 * subfolder called {@link #FLEX_CONFIG_PATH}.
	 * 
	 * This method always returns a non-<code>null</code> result. If the
	 * {@link #getWebAppRoot()} returns <code>null</code> because it cannot
	 * locate the Flex Server Web App, then it just returns the folder
	 * {@link #FLEX_CONFIG_PATH} relative to its parent.
	 * 
	 * @inheritDoc
	 */
	public File getFlexConfigDir()
	{
		// Config files live at WEB-INF/flex under the web app root; a null root still yields a
		// relative path, so the result is never null.
		return new File(getWebInfDir(), FLEX_CONFIG_PATH);
	}
	
	/**
	 * Returns the Web App's {@link #WEB_INF_PATH} directory, relative to the
	 * Web App root.
	 */
	protected File getWebInfDir()
	{
		return new File(getWebAppRoot(), WEB_INF_PATH);
	}

	protected File getWebXml()
	{
		return new File(getWebInfDir(), WEB_XML);
	}

	/**
	 * @return The JavaServer Web Application's configuration description.
	 */
	@Override
	protected File getFlexSDKDescriptionDir()
	{
		return getFlexConfigDir();
	}
	/**
	 * @return the manifest folder
	 */
	protected File getManifestFolder()
	{
		return new File(getWebAppRoot(), META_INF);
	}
	/**
	 * @return the manifest file for the server
	 */
	protected File getManifestFile()
	{
		return new File(getManifestFolder(), MANIFEST_MF);
	}
	/**
	 * Pattern used to parse the version in the manifest
	 */
	private static final Pattern lcdsVersionPattern = Pattern.compile("Implementation-Version:\\s*\"?(\\d+)((\\.)(\\d+))?((\\.)([^\\.\\s\"]+))?((\\.)(\\S+))?", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	/**
	 * @return the version of LCDS for this SDK
	 */
	public Version getLCDSVersion()
	{
		// The parsed version is cached, but only on success; a missing manifest or a parse failure
		// is re-read on every call.
		if(m_LCDSVersion != null)
			return m_LCDSVersion;

		File manifest = getManifestFile();
		if (!manifest.exists())
		{
			// A missing manifest gives 0.0.0 rather than null, so compatibility checks treat it as
			// an old LCDS instead of rejecting it.
			return new Version(0,0,0);
		}
		String content = null;
		{
			InputStream is;
			try
			{
				is = new FileInputStream(manifest);
		
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
				final StringBuffer sb = new StringBuffer();
		
				String line;
				String eol = System.getProperty("line.separator"); //$NON-NLS-1$
				while ((line = br.readLine()) != null)
				{
					sb.append(line).append(eol);
				}
		
				content = sb.toString();
			
				br.close();
				is.close();
			}
			catch (IOException e)
			{
				FlexProjectCore.log("Error reading file: " + manifest.toString(), e);
				// Read errors return null, which isLCDSCompatibleWithSDK treats as incompatible.
				return null;
			}
		}
		
		try
		{
			Matcher matcher = lcdsVersionPattern.matcher(content);
			// Only the first Implementation-Version line is used. Groups 1, 4, 7 and 10 are the
			// major, minor, third and fourth components; later ones match only after earlier ones.
			if (matcher.find())
			{
				String major = matcher.group(1); //The major version
				String minor = matcher.group(4); //The minor may or may not exist
				String micro = matcher.group(7);
				String build = matcher.group(10); //The build may not appear
				//important, micro and build are only set if minor is set

				//Released LCDS versions come either as x.y.build or as x.y.z.build.
				//If the third component is a large number, it is the build rather than the micro.
				if (micro != null)
				{
					// A wildcard third component is read as micro 1.
					if (micro.equals("*")) //$NON-NLS-1$
						micro = "1";
					try
					{
						int microInt = Integer.parseInt(micro);
						// A third component above 100000 is a build number. For example,
						// 2.5.166921 becomes version 2.5.0 with build 166921.
						if (microInt > 100000)
						{
							//a large number is a build, otherwise it's a micro
							build = micro;
							micro = "0";
						}
					}
					catch (NumberFormatException e)
					{
						//ignore this
					}
				}

				//
				// We're going to take the version numbers we've found
				//
				String version = major;
				if ((minor != null) && (minor.length() > 0))
				{
					version += "." + minor; //$NON-NLS-1$
				}
				if ((micro != null) && (micro.length() > 0))
				{
					version += "." + micro; //$NON-NLS-1$
				}
				// A build that is not numeric is logged and m_LCDSBuild keeps its previous value,
				// 0 by default, while the version is still cached.
				if ((build != null) && (build.length() > 0))
				{
					try
					{
						m_LCDSBuild = Integer.parseInt(build);
					}
					catch(NumberFormatException ex)
					{
						FlexProjectCore.log("Unexpected non-numeric LCDS build number in " +
								manifest.toString(), ex);
					}
				}
				
				// Version rejects a non-numeric micro such as "beta" with
				// IllegalArgumentException, which is caught below and yields null.
				m_LCDSVersion = new Version(version);
				return m_LCDSVersion;
				
			}
		}
		catch(IllegalArgumentException e)
		{
			FlexProjectCore.log("Illegal version string from: " +
					manifest.toString(), e);
			return null;
		}
		
		return null;
	}

	/**
	 * @return the build of LCDS for this SDK
	 */
	public int getLCDSBuild()
	{
		// Forces a parse so the build field is filled; if parsing fails, the build stays 0.
		if (m_LCDSVersion == null)
			getLCDSVersion();
		return m_LCDSBuild;
	}
	
	/*
	 * @see com.adobe.flexbuilder.project.sdks.FlexSDK#getFlexSDKClassPath()
	 */
	@Override
	public URL[] getFlexSDKClassPath(FlexSDKFeature[] needFeatures)
	{
		// The classpath from the compiler should contain the JAR files from
		// from the Flex LiveCycle Data Services/BlazeDS server, which are
		// specified in the web.xml deployment descriptor; otherwise it
		// falls back to the Flex Server's JARs directory
		// (typically it's <code>/WEB-INF/flex/jars</code).
		
		// Look for the AIR classpath entries.
		boolean usesAIRTemp = false;
		final List<String> airJars = Arrays.asList(FlexSDKFeature.AIR.getClasspathJars());
		// AIR JARs are left out of directory listings unless the AIR feature was requested.
		for (int i = 0; i < needFeatures.length; i++)
		{
			if (needFeatures[i] == FlexSDKFeature.AIR)
			{
				usesAIRTemp = true;
				break;
			}
		}
		
		final boolean usesAIR = usesAIRTemp;
		
		final File webXml = getWebXml();
		
		InputStream inputStream = null;
		try
		{
			// Create an InputStream to read the web.xml deployment descriptor
			try
			{
				inputStream = new FileInputStream(webXml);
			}
			catch (FileNotFoundException ex)
			{
				throw new CoreException(FlexProjectCore.createErrorStatus(
					"Error opening file: "+ webXml, ex));
			}
			
			// Parse the file
			final Document doc = XMLUtil.toDocument
				(new BufferedInputStream(inputStream));

			// Find any flex.class.path parameters that are provided to us by the
			// user that may override the default classpath
			final NodeList params = XMLUtil.selectNodes(doc, "web-app/context-param/*");
			
			// Child elements of context-param are scanned flat, so a param-value is paired with
			// the param-name only when it is the very next element.
			for(int i = 0; i < params.getLength(); i++)
			{
				Element paramNameOrValueElement = (Element) params.item(i);
				
				if("param-name".equals(paramNameOrValueElement.getTagName()))
				{
					String paramName = XMLUtil.getInnerText(paramNameOrValueElement);
	
					// The first flex.class.path or cf.class.path entry with a following
					// param-value wins, and its list is returned even if empty.
					if("flex.class.path".equals(paramName) || "cf.class.path".equals(paramName))
					{
						// Found the param-name for the class path; now get the param-value
						if (i < params.getLength() - 1)
						{
							Element paramValueElement = (Element) params.item(i + 1);
	
							if("param-value".equals(paramValueElement.getTagName()))
							{
								final URI baseUri = getWebAppRoot().toURI();
								
								String paramValue = XMLUtil.getInnerText(paramValueElement).trim();
		
								// URLs are separated by commas
								final String [] relativePaths = paramValue.split(",");
								
								final List<URL> urls = new ArrayList<URL>();
								
								for(int j = 0; j < relativePaths.length; j++)
								{
									try
									{
										String relativePath = relativePaths[ j ];

										// A leading slash is dropped so the entry resolves against
										// the web app root rather than the filesystem root.
										if (relativePath.length() > 0 &&
											relativePath.charAt(0) == '/')
										{
											relativePath = relativePath.substring(1);
										}
										 
										URI uri = resolveFix(baseUri, relativePath);
										final File file = new File(uri);
										
										// Entries that are neither a file nor a directory are
										// silently skipped.
										if(file.isFile())
										{
											urls.add(uri.toURL());
										}
										else if(file.isDirectory())
										{
											// Without a trailing slash, resolving a JAR name would
											// replace the directory's last segment instead of
											// descending into it.
											if(!relativePath.endsWith("/")) // make sure we terminate with / so it resolves properly
											{
												relativePath += "/";
												uri = resolveFix(baseUri, relativePath);
											}
											
											String[] jars = file.list(
												new FilenameFilter()
												{
													public boolean accept(File dir, String name) 
													{
														if (!usesAIR && (airJars.indexOf(name) != -1))
														{
															return false;
														}
														
														return name.endsWith(".jar");
													}
												}
											);
											
											for(int ijar = 0; ijar < jars.length; ijar++)
											{
												urls.add(resolveFix(uri, jars[ ijar ]).toURL());
											}
										}
									}
									catch(Exception e)
									{
										// Any bad entry aborts the whole custom classpath; the
										// outer catch logs it and falls back to the default JAR
										// directory.
										throw new CoreException(FlexProjectCore.createErrorStatus(
											"Error parsing URL: " + relativePaths[ j ], e));
									}
								}
								
								// Found custom classpath
								return urls.toArray(new URL[ urls.size() ]);
							}
						}
					}
				}
				// If we made it this far, we haven't found the paramValue,
				// continue through the loop, to look for the next content-param tag
				// until we find our match...
			}
		}
		catch(CoreException e)
		{
			// If we run into trouble we should log this error rather than produce a dialog
			// since it's just part of the process of generating a classpath
			FlexProjectCore.log("Error constructing compiler classpath", e);
		}
		finally
		{
			if (inputStream != null)
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				// Do nothing here
			}
		}
		
		// Could not find the classpath from the web.xml deployment descriptor;
		// just use the Flex Server Web App's JARs directory then
		try
		{
			// Fallback is a single URL for WEB-INF/flex/jars.
			File jarDir = new File(getFlexConfigDir(), FLEX_SERVER_JARS_DIR);
			return new URL[]{ jarDir.toURL() };
		}
		catch(MalformedURLException e)
		{
			// If we run into trouble we should log this error rather than produce a dialog
			// since it's just part of the process of generating a classpath
			FlexProjectCore.log("Error constructing compiler classpath", e);
			
			return new URL[0];
		}
	}
	
	/**
	 * The server SDK has no HTML templates directory, so it simply returns
	 * <code>null</code>. It is up to the HTML wrapper generator service to
	 * decide what to do if the configured SDK is a server-based Flex SDK.
	 * 
	 * @inheritDoc
	 */
	@Override
	public String getHTMLTemplatesDir()
	{
		return null;
	}
	
	private URI resolveFix(URI uri, String relativePath) throws URISyntaxException
	{
		String uriPath = uri.toString();
		// A URI of this form has an empty authority, and URI.resolve would normalize it, so the
		// relative path is concatenated instead.
		if(uriPath.startsWith("file:////")) //drive at main folder
		{
			return new URI(uriPath + relativePath);
		}
		
		return uri.resolve(relativePath);
	}

	/**
	 * Check that this SDK is compatible with the LCDS version of this server.
	 * @param sdkVersion the version of the SDK
	 * @param sdkBuild the build of the SDK
	 * @return true if compatible, false if not.
	 */
	public boolean isLCDSCompatibleWithSDK(final Version sdkVersion, int sdkBuild)
	{
		final Version lcdsVersion = getLCDSVersion();
		// An unreadable or unparseable manifest makes every SDK incompatible.
		if (lcdsVersion == null)
			return false;

		// If LCDS is newer than 2.5.1 and the SDK is 3.0, it must be
		// build 191917 or newer.  Because of the way they numbered
		// Flex 3 betas, we actually need revision <159086 as well.
	    if (lcdsVersion.compareTo(FlexProjectConstants.LCDS_VERSION_251) > 0 &&
    		(sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0 ||
	    	 sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) == 0 &&
	    	 (sdkBuild<191917 && sdkBuild >= 159086)))
	    {
	    	return false;
	    }
	    
	    // If LCDS is 2.5.1 the SDK must not be older than 2.0.1; an SDK 2.0.1
	    // must be build 159086 or newer.
	    if (lcdsVersion.compareTo(FlexProjectConstants.LCDS_VERSION_251) == 0 &&
			(sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_201) < 0 ||
			 sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_201) == 0 &&
			 sdkBuild < 159086))
	    {
	    	return false;
	    }
	    
	    // If LCDS is 2.5 and the SDK is 2.0.1, the sdk needs to be <159086
	    // or >=159086.
	    if (lcdsVersion.compareTo(FlexProjectConstants.LCDS_VERSION_25) == 0 &&
			sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_201) != 0)
	    {
	    	return false;
	    }
	    
	    // If LCDS is older than 2.5 and the SDK is 2.0.1, the sdk needs to
	    // be >=159086
	    if (lcdsVersion.compareTo(FlexProjectConstants.LCDS_VERSION_25) < 0 &&
			(sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_201) > 0 ||
	 		 sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_201) == 0 &&
	 		 sdkBuild >= 159086))
	    {
	    	return false;
	    }

	    return true;
	}
}
