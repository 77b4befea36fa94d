/*
 * Plugs AIR launching into the shared FDB launch delegate. Each call to getLaunchHandler creates a
 * fresh ADLLaunchHandler, and getFlexLaunchConfiguration wraps Eclipse configurations as
 * ApolloLaunchConfiguration. preLaunchCheck runs the base checks and then the handler's file
 * checks. getProbableSwf reads the application descriptor named by the launch URL to find the SWF
 * it points to. getExceptionPrefaceText gives a dedicated message when the launcher exits with the
 * invalid-descriptor code.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.RootContent;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.AbstractFdbLaunchDelegate;
import com.adobe.flexide.launching.IFdbLaunchHandler;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.tools.debugger.CommandLineException;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * @private
 *
 * Launching support for AIR application debugging.
 */
public class AIRLaunchDelegate extends AbstractFdbLaunchDelegate implements IAirLaunchDelegate
{
	/**
	 * Exit code from the ADL AIR Debug Command, to be positive app xml isn't valid.
	 */
	protected static final int EXITVALUE_DESCRIPTOR_NOT_VALID = 7;

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getLaunchHandler()
	 */
	@Override
	public IFdbLaunchHandler getLaunchHandler()
	{
		// A new handler is created on every call, so it always starts with the default platformId.
		return new ADLLaunchHandler();
	}


    @Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException
	{
    	// The base checks run first, and a failure there skips the handler's file checks.
    	if (! super.preLaunchCheck(configuration, mode, monitor))
    	{
    		return false;
    	}

    	// try to make sure all the files exist
	   	IFdbLaunchHandler lh = getLaunchHandler();

	   	// The mode identifier is converted to a LaunchMode, and the configuration is wrapped as an
	   	// Apollo configuration so the handler's instanceof test passes.
	   	return lh.preLaunchCheck(getFlexLaunchConfiguration(configuration), LaunchMode.fromModeIdentifier(mode), monitor); 
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getProbableSwf()
	 */
	@Override
	protected URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
	{
		// extract the URL of the application.xml file
		String applicationXml = flexLaunchConfiguration.getLaunchURL(launchMode, false);

		URL url;
		try
		{
			// A launch URL that does not parse gives null instead of an exception.
			url = new URL(applicationXml);
		}
		catch (MalformedURLException e)
		{
			return null;
		}

		// extract content from the app.xml
		try
		{
			// Any failure while reading the descriptor, caught below, also gives null.
			ApplicationXMLModel appXml = new ApplicationXMLModel(url);
			RootContent rootContent = appXml.getRootContent();
			if (rootContent == null)
			{
				return null;
			}
			String filename = rootContent.getFileName();
			if (filename == null)
			{
				return null;
			}
			// The file name is resolved against the descriptor's URL, so Main.swf next to
			// file:/ws/proj/bin-debug/Main-app.xml gives file:/ws/proj/bin-debug/Main.swf.
			return new URL(url, filename);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Given a launch configuration, returns the location of the project's
	 * Flex SDK.  Generates a CoreException if the project or SDK can't be found.
	 */
	protected IPath getAIRDir(ILaunchConfiguration launchConfiguration)
	throws CoreException
	{
		// The raw configuration is wrapped so the project and its settings can be read.
		ApolloLaunchConfiguration airLaunchConfig = new ApolloLaunchConfiguration(launchConfiguration);
		IActionScriptProject project = airLaunchConfig.getProject();

		if (project == null)
		{
			String message = MessageFormat.format(
					Messages.getString("ApolloLaunchDelegate.cannotFindProject"),
					airLaunchConfig.getProjectName()
					);

			throw new CoreException(FlexLaunchingPlugin.createStatusError(message, null));
		}

		// The location returned is that of the project's Flex SDK. A project naming an SDK that is
		// not installed gets null here and fails below.
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		if(flexSDK == null)
		{
			String message = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.cannotFindSdk"),
					project.getProjectSettings().getFlexSDKName(),
					project.getProject().getName());

			throw new CoreException(FlexLaunchingPlugin.createStatusError(message, null));
		}
		else
		{
			return flexSDK.getLocation();
		}
	}


	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getExceptionPrefaceText(flash.tools.debugger.CommandLineException)
	 */
	@Override
	protected String getExceptionPrefaceText(CommandLineException e)
	{
		// Exit value 7 means the descriptor is not valid and gets its own preface text; every
		// other exit value uses the base text.
		if (e.getExitValue() == EXITVALUE_DESCRIPTOR_NOT_VALID)
		{
			return Messages.getString("AIRLaunchDelegate.AIRProcess.correctAppXMLProblem");
		}
		else
		{
			return super.getExceptionPrefaceText(e);
		}
	}


	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getFlexLaunchConfiguration(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	protected IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
	{
		return new ApolloLaunchConfiguration(configuration);
	}


}
