package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.FlexLaunchConfiguration;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * @private
 *
 * Launch configuration for an AIR application.
 */
public class ApolloLaunchConfiguration
	extends FlexLaunchConfiguration
	implements IApolloLaunchConfiguration
{
	/**
	 * The ${PROJECT_FRAMEWORKS} variable is kept unexpanded; this raw form is what gets stored.
	 */
	public static final String DEFAULT_SECURITY_POLICY_FILE = "${PROJECT_FRAMEWORKS}/../security-policies/default.xml"; //$NON-NLS-1$

    /**
     * Constructor for ApolloLaunchConfiguration
     *
     * @param configuration
     */
    public ApolloLaunchConfiguration(ILaunchConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * @param attribute
     * @return the path stored under the given attribute
     */
    protected IPath getApolloPath(String attribute)
    {
        // Passes the raw attribute to Path as stored, with no substitution.
        return new Path(getRawStringAttribute(attribute));
    }

    /**
     * @returns  The Apollo command line arguments
     */
    public String getApolloCommandLineArguments()
    {
        return getRawStringAttribute(ATTR_COMMAND_LINE_ARGUMENTS);
    }

    /**
     * @return the Flex SDK to use.
     */
    protected IFlexSDK getFlexSDK()
    {
        IFlexSDK sdk = null;
        IActionScriptProject project = getProject();
        if (project != null) {
        	sdk = project.getProjectSettings().getFlexSDK();
        }

        return sdk;
    }

    /**
     * Get the security policy for the application (cooked)
     *
     * @returns The security policy for the application
     */
    public IPath getApolloSecurityPolicy()
    {
		// Always an empty path, whatever policy file is stored; the stored one is read with
		// getRawApolloSecurityPolicy.
		return new Path("");
    }

    /**
     * Get the security policy for the application (raw)
     *
     * @returns The security policy for the application
     */
    public IPath getRawApolloSecurityPolicy()
    {
        return getApolloPath(ATTR_SECURITY_POLICY_FILE);
    }

    /**
     * Get the default security policy for the application
     *
     * @returns The security policy for the application
     */
    public static IPath getDefaultApolloSecurityPolicy()
    {
        return new Path(DEFAULT_SECURITY_POLICY_FILE);
    }

    /**
     * Get the publisher ID for the application
     *
     * @returns the PublisherID as a String object
     */
    public String getAIRPublisherID()
    {
        String pubid = getRawStringAttribute(ATTR_PUBLISHER_ID);
        // An empty string counts as unset, so callers only need a null check; the setters store ""
        // for cleared values.
        if (pubid != null && pubid.length() == 0)
        {
        	pubid = null;
        }
        return pubid;
    }

    /**
     * Get the profile for the application
     *
     * @returns the profile as a String object
     */
    public String getAIRProfile()
    {
        // Same empty-to-null rule as the publisher ID.
        String pubid = getRawStringAttribute(ATTR_PROFILE);
        if (pubid != null && pubid.length() == 0)
        {
        	pubid = null;
        }
        return pubid;
    }

    /**
     * Get the screen size for the application
     *
     * @returns the screen size as a String object
     */
    public String getAIRScreenSize()
    {
        // Same empty-to-null rule as the publisher ID.
        String pubid = getRawStringAttribute(ATTR_SCREENSIZE);
        if (pubid != null && pubid.length() == 0)
        {
        	pubid = null;
        }
        return pubid;
    }

    /**
     * Get the DPI for the application
     * @returns the DPI as an int object
     */
    public int getAIRDPI()
    {
		// Always -1; no DPI attribute is read.
		return -1;
    }

    /**
     * Key to the values for the AIR command line arguments.
     */
    protected static final String ATTR_COMMAND_LINE_ARGUMENTS = "com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS"; //$NON-NLS-1$

	/**
	 * The security policy file.
	 *
	 * @see #getRawApolloSecurityPolicy().
	 */
    protected static final String ATTR_SECURITY_POLICY_FILE = "com.adobe.flexbuilder.debug.ATTR_AIR_SECURITY_POLICY_FILE"; //$NON-NLS-1$

    /**
     * Key to the values for the publisher ID.
     *
     */
    protected static final String ATTR_PUBLISHER_ID = "com.adobe.flexbuilder.debug.ATTR_AIR_PUBLISHER_ID"; //$NON-NLS-1$

    /**
     * Key to the values for the profile.
     *
     */
    protected static final String ATTR_PROFILE = "com.adobe.flexbuilder.debug.ATTR_AIR_PROFILE"; //$NON-NLS-1$

    /**
     * Key to the values for the screen size.
     *
     */
    protected static final String ATTR_SCREENSIZE = "com.adobe.flexbuilder.debug.ATTR_AIR_SCREENSIZE"; //$NON-NLS-1$
}
