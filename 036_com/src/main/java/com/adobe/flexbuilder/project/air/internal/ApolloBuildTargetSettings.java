package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathArraySetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * AIR-specific build target settings. Each build target has an individual set.
 */
public class ApolloBuildTargetSettings 

	extends ActionScriptBuildTargetSettings
	implements IMutableApolloBuildTargetSettings
	
{
	// Saved state version of the settings
	private final int AIR_BUILD_TARGET_SETTINGS_VERSION = 1;
	
	
	// Use of the word 'tag' in the following strings applies to XML tags.
	protected final String TAG_AIR_SETTINGS = "airSettings"; //$NON-NLS-1$	
	
	// AIR CERTIFICATE
	// The new style path to the certificate.
	public final String ATTR_CERTIFICATE_PATH = "airCertificatePath"; //$NON-NLS-1$
	
	// Whether the AIR package is timestamped.
	public final String ATTR_TIMESTAMP = "airTimestamp"; //$NON-NLS-1$
	
	// AIR EXCLUDES
	// AIR Excludes in project-relative paths. 
	public final String TAG_AIR_EXCLUDES = "airExcludes"; //$NON-NLS-1$
		
	// AIR PACKAGE TYPE
	protected final String ATTR_PACKAGE_TYPE = "airPackageType"; //$NON-NLS-1$
	
	// AIR Native Extensions: ANE Packages
	// (collectively) - paths to AIR Native Extensions
	protected final String ANE_PATHS = "anePaths"; //$NON-NLS-1$
	protected final String ANE_PATH_ENTRY = "anePathEntry"; //$NON-NLS-1$
	
	// ANE Packaging - ANE paths settings set (even if empty) 
	protected final String ANE_PATH_PRESENT = "anePathSet"; //$NON-NLS-1$
	
	
	/*
	 * Settings values
	 */
	private IntSetting versionSetting = new IntSetting("version", 0); //$NON-NLS-1$
	
	private BoolSetting timestampSetting = new BoolSetting(ATTR_TIMESTAMP);
	
	private PathSetting certificatePathSetting = new PathSetting(ATTR_CERTIFICATE_PATH);
	
	/**
	 * The final true flag is passed to PathArraySetting here and for the ANE paths; its meaning
	 * lives in PathArraySetting.
	 */
	private PathArraySetting airExcludesSetting = new PathArraySetting(TAG_AIR_EXCLUDES, "pathEntry", true); //$NON-NLS-1$
	
	// Packaging type: see {@link IApolloBuildTargetSettings.IPackageType}.
	private StringSetting airPackageTypeSetting = new StringSetting(ATTR_PACKAGE_TYPE, null);
	
	/**
	 * Protected so subclasses can reach the ANE path list directly. It is written as an anePaths
	 * tag holding one anePathEntry per path.
	 */
	protected PathArraySetting anePathSetting = new PathArraySetting(ANE_PATHS, ANE_PATH_ENTRY, true);
	
	// If ANE PAth tag present, must honor packaging settings and keep value without applying defaults
	private BoolSetting anePathSettingsProvided = new BoolSetting(ANE_PATH_PRESENT);
	
	// Launch and packaging parameters the user added to, or changed in, the command lines.
	private LauchParameterModificationSetting addedPackagingParameters = new LauchParameterModificationSetting("addedPackagingParameters", "parameter", true); //$NON-NLS-1$ //$NON-NLS-2$
	private LauchParameterModificationSetting modifiedPackagingParameters = new LauchParameterModificationSetting("modifiedPackagingParameters", "parameter", true); //$NON-NLS-1$ //$NON-NLS-2$
	private LauchParameterModificationSetting addedLaunchingParameters = new LauchParameterModificationSetting("addedLaunchingParameters", "parameter", true); //$NON-NLS-1$ //$NON-NLS-2$
	private LauchParameterModificationSetting modifiedLaunchingParameters = new LauchParameterModificationSetting("modifiedLaunchingParameters", "parameter", true); //$NON-NLS-1$ //$NON-NLS-2$

	// Certificate password, not written out with the other settings.
	private String m_password = null;
	
	/**
	 * Constructor
	 * @param targetName The name of the build target
	 */
	public ApolloBuildTargetSettings(String targetName) 
	{
		// The base settings must be built first, because the defaults below overwrite the
		// AIR-specific values after it.
		super(targetName);
		
		// Every new target starts at the current settings version, with an empty certificate path,
		// no excludes, no ANE paths and timestamping on.
		initializeDefaults( targetName );
	}
	
	/**
	 * Copy contructor
	 * @param buildTargetSettings The build target settings to copy from
	 */
	public ApolloBuildTargetSettings(ApolloBuildTargetSettings buildTargetSettings)
	{
		super(buildTargetSettings);
		
		// The password is kept only in memory. It is copied here by hand because getTags never
		// persists it.
		m_password = buildTargetSettings.m_password;
		
		// Make copies of all the contained settings
		buildTargetSettings.versionSetting.copyTo( versionSetting );
		// Each setting copies its value into this instance's own setting object. The two instances
		// keep separate setting objects, so a later assignment to one clone does not touch the
		// other.
		buildTargetSettings.timestampSetting.copyTo(timestampSetting);
		buildTargetSettings.certificatePathSetting.copyTo(certificatePathSetting);
		buildTargetSettings.airExcludesSetting.copyTo(airExcludesSetting);
		buildTargetSettings.anePathSetting.copyTo(anePathSetting);
		buildTargetSettings.anePathSettingsProvided.copyTo(anePathSettingsProvided);
		airPackageTypeSetting.value = buildTargetSettings.airPackageTypeSetting.value;
		addedPackagingParameters.value = buildTargetSettings.addedPackagingParameters.value;
		modifiedPackagingParameters.value = buildTargetSettings.modifiedPackagingParameters.value;
		addedLaunchingParameters.value = buildTargetSettings.addedLaunchingParameters.value;
		modifiedLaunchingParameters.value = buildTargetSettings.modifiedLaunchingParameters.value;
	}
	
	/**
	 * The return type is narrowed so callers get AIR settings back without a cast.
	 */
	public ApolloBuildTargetSettings createClone()
	{	
		return new ApolloBuildTargetSettings(this);
	}
	
	/**
	 * Initialize settings to their defaults.
	 * 
	 * @param targetName Name of the build target
	 */
	private void initializeDefaults( String targetName )
	{
		// Stamps the version a fresh target is written with; onProjectLoaded raises older loaded
		// values to this same number.
		versionSetting.value = AIR_BUILD_TARGET_SETTINGS_VERSION;
		// An empty Path stands for "no certificate chosen" rather than null, so getCertificatePath
		// returns a non-null value on a new target.
		setCertificatePath(new Path( "" ));  //$NON-NLS-1$
		
		// Empty arrays, not null, so callers can iterate the result without a null check on a new
		// target.
		setAirExcludePaths(new IPath[] {});
		setTimestamp (true); // Enable timestamps by default. 
		
		// The path list and the "applied" flag are separate: an empty list with the flag set still
		// counts as an explicit choice that defaults must not replace.
		setANEPaths(new IPath[] {});
		// ANE paths are not applied at the build target level by default
		setIsANEPacakgeApplied(false);
	}
			
	/**
	 * Get the certificate path as a project relative path 
	 * @return path to the certificate
	 */
	public IPath getCertificatePath()
    {
    	// Returned as stored; nothing here checks that the path exists or is project-relative.
    	return certificatePathSetting.value;
    }
	
	/**
	 * Get the use timestamp setting.
	 * @return Whether the AIR package is timestamped.
	 */
	public boolean getTimestamp ()
	{
		return timestampSetting.value;
	}

    /**
     * Set the path to the certificate, this should be a projected relative
     * path. The path provided won't be validated.
     * 
     * @param path New path to certificate
     */
	public void setCertificatePath(IPath path)
    {
    	certificatePathSetting.value = path;
    }
	
	/**
	 * Set the use timestamp setting. 
	 * @param timestamp Whether the AIR package is timestamped.
	 */
	public void setTimestamp (boolean timestamp)
	{
		this.timestampSetting.value = timestamp;
	}
	
	/**
	 * Get the list of paths used for AIR directory exclude switch, paths will
	 * be project relative.
     * 
	 * @return the set of exclude paths
	 */
	public IPath[] getAirExcludePaths()
	{
		// Returns the stored array itself, so changes to its elements change this setting.
		return airExcludesSetting.value;
	}
	
	
	/**
	 * Get the paths to the AIR Native Extensions.
     * 
	 * @return the set of ANE paths
	 */
	public IPath[] getANEPaths()
	{
		// Returns the stored array itself, not a copy.
		return anePathSetting.value;
	}
	
	/**
	 * Set the ANE paths that we we want to include.
	 * @param anePaths if empty, none will be added
	 */
	public void setANEPaths( IPath[] anePaths )
	{
		// Stored as given. Null is accepted here and is what getANEPaths will then return.
		anePathSetting.value = anePaths;		
	}
	
	/**
	 * Set whether the ANE paths are applied at the build target level.
	 * @param anePackageApplied The state of packaging ANEs at the build target
	 *        level
	 */
	public void setIsANEPacakgeApplied ( boolean anePackageApplied )
	{
		// Persisted as the anePathSet attribute, so a loaded project remembers that ANE packaging
		// was chosen even when no paths are listed.
		anePathSettingsProvided.value = anePackageApplied;				
	}
	
	/**
	 * Get the state of packaging ANEs at the build target level.
	 * @see #setIsANEPacakgeApplied
	 * @return boolean
	 */
	public boolean getIsANEPacakgeApplied ()
	{
		return anePathSettingsProvided.value;
	}
	
	/**
	 * Set the exclude switch, paths will be project relative. 
	 * @param excludePaths The list of paths to be used for the exclude
	 *            switch. All paths should be relative to the project or
	 *            filesystem absolute.
	 */
	public void setAirExcludePaths(IPath[] excludePaths)
	{
		airExcludesSetting.value = excludePaths;		
	}
	
	public void setPackageType ( IApolloBuildTargetSettings.IPackageType packagingType )
	{
		// Stored by name, so the value survives only while the enum's toString stays the same. A
		// null packagingType throws NullPointerException here.
		airPackageTypeSetting.value = packagingType.toString();
	}

	public IApolloBuildTargetSettings.IPackageType getPackageType ()
	{
		IApolloBuildTargetSettings.IPackageType returnPackageType = null;
		// Maps the stored string back to an enum constant by comparing toString results.
		IApolloBuildTargetSettings.IPackageType[] packageTypes = IApolloBuildTargetSettings.IPackageType.values();
		for (IApolloBuildTargetSettings.IPackageType packageType : packageTypes)
		{
			String packageTypeString = packageType.toString();
			if (packageTypeString.equals( airPackageTypeSetting.value ))
			{
				returnPackageType = packageType;
				break;
			}
		}
		
		// Returns null when nothing is stored or the stored name matches no current constant.
		return returnPackageType;
	}

	/**
	 * The parameters the user added to the packaging or launching command line (null for none).
	 */
	public ILaunchParameter[] getAddedParameters(ILaunchParameter.ParameterType type)
	{
		return type == ILaunchParameter.ParameterType.PACKAGING ? addedPackagingParameters.value : addedLaunchingParameters.value;
	}

	public void setAddedParameters(ILaunchParameter[] parameters, ILaunchParameter.ParameterType type)
	{
		if (type == ILaunchParameter.ParameterType.PACKAGING)
			addedPackagingParameters.value = parameters;
		else
			addedLaunchingParameters.value = parameters;
	}

	/**
	 * The standard parameters of the packaging or launching command line the user changed (null
	 * for none).
	 */
	public ILaunchParameter[] getModifiedParameters(ILaunchParameter.ParameterType type)
	{
		return type == ILaunchParameter.ParameterType.PACKAGING ? modifiedPackagingParameters.value : modifiedLaunchingParameters.value;
	}

	public void setModifiedParameters(ILaunchParameter[] parameters, ILaunchParameter.ParameterType type)
	{
		if (type == ILaunchParameter.ParameterType.PACKAGING)
			modifiedPackagingParameters.value = parameters;
		else
			modifiedLaunchingParameters.value = parameters;
	}

	public TagSetting[] getTags()
	{
		// Builds a fresh airSettings container on every call, so the saved XML holds the current
		// values. It must be set before the base class collects the tags.
		setTagSetting( new ContainerTag( TAG_AIR_SETTINGS,
				new AttrSetting[]{ 
					versionSetting,					
					certificatePathSetting,
					timestampSetting,
					anePathSettingsProvided
				},
				new TagSetting[] { 
					airExcludesSetting,
					anePathSetting,
					addedPackagingParameters,
					modifiedPackagingParameters,
					addedLaunchingParameters,
					modifiedLaunchingParameters
				}) );
				
		// The base class returns the full tag list, which now includes the AIR container just set.
		return super.getTags();
	}

	public void onProjectLoaded()
	{
		// Cap the minimum version
		if (versionSetting.value < AIR_BUILD_TARGET_SETTINGS_VERSION)
		{
			// Settings saved with a missing or older version, including the default 0, are raised
			// to version 1 before the base class finishes loading.
			versionSetting.value = AIR_BUILD_TARGET_SETTINGS_VERSION;
		}

		super.onProjectLoaded();
	}	
}
