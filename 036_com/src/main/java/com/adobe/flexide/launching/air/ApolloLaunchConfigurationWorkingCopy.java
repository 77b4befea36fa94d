package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Working Copy version of ApolloLaunchConfiguration
 * 
 * 
 * @private
 */
public class ApolloLaunchConfigurationWorkingCopy
        extends ApolloLaunchConfiguration
        implements IApolloLaunchConfigurationWorkingCopy
{
	
	// attach a flex wc to us to do the heavy lifting
	FlexLaunchConfigurationWorkingCopy m_flexwc;
	
    /**
     * Standard constructor.
     * 
     * @param launchConfiguration
     */
    public ApolloLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy launchConfiguration)
    {
        // Both this and m_flexwc write to the same working copy, so attributes set through either
        // are seen by both.
        super(launchConfiguration);
        m_flexwc = new FlexLaunchConfigurationWorkingCopy(launchConfiguration);
    }
    
    /**
     * @return the proper-typed working copy.
     */
    protected ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        // Safe only because the constructor takes a working copy.
        return (ILaunchConfigurationWorkingCopy)getLaunchConfiguration();
    }
    
    /**
     * @param arguments -- The arguments for the Apollo launch.
     */
    public void setApolloCommandLineArguments(String arguments)
    {
        getWorkingCopy().setAttribute(ATTR_COMMAND_LINE_ARGUMENTS, arguments);
    }

    /**
     * @param securityPolicyFile -- path to the security policy.
     */
    public void setApolloSecurityPolicy(IPath securityPolicyFile)
    {
        setApolloPath(ATTR_SECURITY_POLICY_FILE, securityPolicyFile);
    }
    
    /**
     * Stores the path in portable form under the attribute; a null path
     * is stored as an empty string.
     */
    protected void setApolloPath(String attribute, IPath path)
    {
        // A null path is stored as "", which the getters in ApolloLaunchConfiguration treat as
        // unset where they check for it.
        String dirString = ""; //$NON-NLS-1$
        if (path != null)
        {
            dirString = path.toPortableString();
        }
        getWorkingCopy().setAttribute(attribute, dirString);
    }    

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#populateDefaultLaunchConfiguration(com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
     */
    public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject)
    {
    	// The Flex defaults go first, then the AIR attributes on top of them.
    	m_flexwc.populateDefaultLaunchConfiguration(actionScriptProject);
        setApolloSecurityPolicy(getDefaultApolloSecurityPolicy());
        setApolloCommandLineArguments(""); //$NON-NLS-1$
        // Stored as "", which getAIRPublisherID reads back as null.
        setAIRPublisherID(""); //$NON-NLS-1$
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#setApplication(org.eclipse.core.resources.IFile)
	 */
	public void setApplication(IFile application) {
		m_flexwc.setApplication(application);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#setCustomURL(com.adobe.flexbuilder.project.LaunchMode, java.lang.String)
	 */
	public void setCustomURL(LaunchMode launchMode, String url) {
		m_flexwc.setCustomURL(launchMode, url);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#setProject(com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
	 */
	public void setProject(IActionScriptProject actionScriptProject) {
		m_flexwc.setProject(actionScriptProject);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#setProjectName(java.lang.String)
	 */
	public void setProjectName(String projectName) {
		m_flexwc.setProjectName(projectName);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy#setUseDefaultURLs(boolean)
	 */
	public void setUseDefaultURLs(boolean useDefaults) {
		m_flexwc.setUseDefaultURLs(useDefaults);
	}
    
	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setAIRPublisherID(java.lang.String)
	 */
    public void setAIRPublisherID(String pubid) {
		getWorkingCopy().setAttribute(ATTR_PUBLISHER_ID, pubid);
	}

    /* (non-Javadoc)
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setAIRProfile(java.lang.String)
	 */
    public void setAIRProfile(String profile) {
		getWorkingCopy().setAttribute(ATTR_PROFILE, profile);
	}

    /* (non-Javadoc)
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setAIRScreenSize(java.lang.String)
	 */
    public void setAIRScreenSize(String screenSize) {
		getWorkingCopy().setAttribute(ATTR_SCREENSIZE, screenSize);
	}
}
