package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface IFlexProjectSettings extends IActionScriptProjectSettings
{
	// feature types for this version
    public static final int NO_REMOTE_OBJECT_FEATURE = 0;
	
    /**
     * Values are single bits so that features can be combined with the bitwise OR operator. The
     * value 0 means no remote-object features.
     */
    public static final int DATA_MANAGEMENT_FEATURE = 2;
    public static final int MESSAGING_FEATURE = 4;
    public static final int CF_REMOTING_FEATURE = 8;
	
    public static final int NO_REMOTE_OBJECT = NO_REMOTE_OBJECT_FEATURE;
	/**
	 * LCDS covers data management plus messaging (2 | 4 = 6), while Blaze covers messaging only
	 * (4).
	 */
	public static final int LCDS_FEATURES = DATA_MANAGEMENT_FEATURE | MESSAGING_FEATURE;
	public static final int BLAZE_FEATURES = MESSAGING_FEATURE;
	public static final int CF_REMOTING_FEATURES = CF_REMOTING_FEATURE;

	/**
	 * Returns the type of the server.
	 * @return the FlexServerType of this project
	 */
	public FlexServerType getFlexServerType();
	
	/**
	 * Determines whether the project has a server associated with it
	 */
	public boolean hasServer();

	/**
	 * Determines whether the project is compiled by the tools here rather than on its server
	 */
	public boolean isToolCompile();
    
    /**
     * Determines whether the project has a Blaze DS server associated with it.
     */
    public boolean hasBlazeDS();
    
    /**
     * Determines whether the project has a LCDS server associated with it.
     */
    public boolean hasLCDS();
    
    /**
     * Determines if the project needs to append services compiler arguments.
     */
    public boolean hasServicesCompilerArguments();
    
    /**
     * @return 	The server root. This value may be null. 
     */
    public IPath getServerRoot();
    
    /**
     * @return 	Represents the URL that this Flex project is associated with.
     */
    public URL getServerRootURL();
    
    /**
     * 	Validates the Flex Project.
     *   
     *  Results are returned in an IStatus object, which will report
     *  any errors or warnings encountered.
     *  
     *  @return An IStatus object, suitable for indicating a validation
     *  result to the user.
     */
    public IStatus validate();
    
    /**
     * Returns the folder into which the generated flex war should be placed.
     */
    public String getFlexWarLocation();
    
    /**
     * Returns the ASP project type setting.
     *
     * @return a value indicating a web-based project type
     */
    public boolean getAspProjectType();
    
    /**
     * Returns the content root for the Flex application. This value
     * is only available for ColdFusion projects.
     *
     * @return the content root folder
     */
    public String getCFRootFolder();

    /**
     * @return the parent of the web-inf folder
     */
    public IPath getCFWebInfParent();
    
    /**
     * The file handle of the temporary file where flex property settings are stored.
     * <p>
     * This property may be <code>null</code> if it cannot be computed.
     */
	public File getTemporaryFlexPropertiesFile();
    
    /**
     * @return true if this project has the specified server features, false otherwise.
     * You may specify multiple features, joining them with the C bitwise OR operator  
     * (the pipe character, '|'): e.g. hasServerFeatures( DATA_MANAGEMENT_FEATURE | MESSAGING_FEATURE )
     */
    public boolean hasServerFeatures(int simpleFeatureConstants);

    /**
     * @return an integer with simple bit flags indicating features from the *_FEATURE constants 
     * defined in {@link IFlexProjectSettings}
     */
    public int getServerFeatures();
    
    /**
     * Where to look for the model-related configuration options and changes.
     *
     * @return optional folder inside source folder
     */
    public String getDataModelLocation();
    
    /**
     * @return the UI authoring choice of this project
     */
    public String getUIAuthoringChoice();
    
    /**
     * @return true if the service manager should be used for data management and messaging features
     * in the app
     */
    public boolean getEnableServiceManager();    
}
