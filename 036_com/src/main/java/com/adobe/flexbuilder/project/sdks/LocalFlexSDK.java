package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * This class implements the abstract {@link FlexSDK} methods in such a way
 * that it describes a local Flex SDK, meaning that the user installs the Flex
 * SDK on the local file system and the location provides access to the 
 * SDK's location on the local file system.
 */
public class LocalFlexSDK extends FlexSDK
{
	//--------------------------------------------------------------------------
	// 
	// Constants
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * Name of the directory that holds all the compiler's JAR files, relative
	 * to the web application root of the SDK.
	 */
	private static final String LOCAL_FLEX_SDK_JARS_DIR = "lib";
	
	//--------------------------------------------------------------------------
	//
	//	Constructors
	//
	//--------------------------------------------------------------------------

	public LocalFlexSDK()
	{
		super();
	}
	
	public LocalFlexSDK(final FlexSDK source)
	{
		super(source);
	}
	
	//--------------------------------------------------------------------------
	// 
	// Overridden Methods
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * This is a local SDK. Therefore we return <code>true</code> to reflect
	 * this.
	 * 
	 * @inheritDoc
	 */
	public boolean isLocal()
	{
		return true;
	}
	
	public File getFlexConfigDir()
	{
		// The local config directory is the "frameworks" folder directly under the web app root,
		// not under WEB-INF as for server SDKs.
		return new File(getWebAppRoot(), "frameworks");
	}

	/**
	 * Returns the directory holding the compiler's JAR files.
	 */
	public File getJarsDir()
	{
		return new File(getWebAppRoot(), LOCAL_FLEX_SDK_JARS_DIR);
	}
	
	/*
	 * @see com.adobe.flexbuilder.project.sdks.FlexSDK#getFlexSDKDescriptionDir()
	 */
	@Override
	protected File getFlexSDKDescriptionDir()
	{
		// A local SDK is described by files at its install root, so the description directory is
		// the location itself.
		return getLocation().toFile();
	}
	
	/*
	 * @see com.adobe.flexbuilder.project.sdks.FlexSDK#getFlexSDKClassPath()
	 */
	@Override
	public URL[] getFlexSDKClassPath(FlexSDKFeature[] neededFeatures)
	{
		try
		{
			// Only the JAR names that the requested features need are kept, so a missing optional
			// JAR shrinks the classpath rather than failing.
			File jarsDir = getJarsDir();
			URL jarsDirUrl = jarsDir.toURI().toURL();
			List<String> jarsToLookFor = Arrays.asList(FlexClassLoader.getClasspathJars(neededFeatures));
			String [] jars = listClasspathJars(jarsDir, jarsToLookFor);
			final URL [] urls = new URL[ jars.length ];
			for(int i = 0; i < jars.length; i++)
			{
				// Each JAR name is resolved against the directory URL, which File.toURI gives a
				// trailing slash, so the name is appended rather than replacing the last segment.
				urls[i] = new URL(jarsDirUrl, jars[ i ]);
			}
			return urls;
		}
		catch (MalformedURLException e)
		{
			FlexProjectCore.log("Error constructing compiler classpath", e);
		}
		
		// On a malformed URL an empty classpath is returned instead of throwing, so callers must
		// handle a zero-length array.
		return new URL[0];  		
	}
}
