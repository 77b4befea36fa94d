package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;

import org.eclipse.core.runtime.IPath;

/**
 * Denotes a setting of a classpath entry. Classpath entries have a kind and a linkage type.
 * 
 * 
 *
 */
public interface IClassPathEntry extends Cloneable
{
	/**
	 * Possible kind of an entry.
	 */
	public static final int KIND_PATH = 1;
	
	/**
	 * Possible kind of an entry that points to an individual defined library
	 * rather than a directory or file of libraries.
	 */
	public static final int KIND_LIBRARY_FILE = 3;
	
	/**
	 * Representation of the default Flex SDK classpath.
	 */
	public static final int KIND_FLEX_SDK = 4;
	
	/**
	 * Possible kind of an entry that points to an individual ANE file.
	 */
	public static final int KIND_FLEX_ANE_FILE = 5;
	
	/**
	 * Possible link type of a library entry.
	 */
	public static final int LINK_TYPE_DEFAULT = 0;
	/**
	 * LINK_TYPE_DEFAULT defers to the project-wide default link type; see getUseDefaultLinkType.
	 */
	public static final int LINK_TYPE_INTERNAL = 1;
	public static final int LINK_TYPE_EXTERNAL = 2;
	public static final int LINK_TYPE_RSL = 3;
	public static final int LINK_TYPE_CROSS_DOMAIN_RSL = 4;
	
	/**
	 * <code>applicationDomain</code> possible settings
	 */
	public static final String APP_DOMAIN_TYPE_DEFAULT = "default";
	/**
	 * Strings written as the applicationDomain value of an entry.
	 */
	public static final String APP_DOMAIN_TYPE_PARENT = "parent";
	public static final String APP_DOMAIN_TYPE_CURRENT = "current";
	public static final String APP_DOMAIN_TYPE_TOPLEVEL = "top-level";

	
	/**
	 * @return the kind of this entry, as one of the KIND_* constants.
	 */
	public int getKind();
	
	/**
	 * @return the value of this entry. 
	 */
	public String getValue();

	/**
	 * Sets a new value for this entry.
	 * @param value the new value of this entry. 
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setValue(String value) throws UnsupportedOperationException;
	
	/**
	 * Resolves to a full path after any variable substitution is performed. For example, if the path is ${SLICE_HOME}/path/to/swc.swc, then
	 * the full path will have the context of the selected SDK. 
	 * 
	 * IMPORTANT: THIS METHOD MUST BE USED FOR ANY CODE CHECKING PATH ENTRIES, AND SHOULD NOT BE USED FOR DISPLAYING CONFIG INFORMATION TO USERS
	 * 
	 * @return the resolved path value of this entry. 
	 */
	public IPath getResolvedPath();
	
	/**
	 * Computes the path value which the generated SWF actually contains. In general, this is the same
	 * as the resolved path, except in cases where the library is external but has been embedded or extracted.
	 * In those cases, this returns the temporary folder path where the SWC has been copied/extracted.
	 */
	public IPath getLinkablePath();
	
	/**
	 * @return The path to the source of this library
	 */
	public IPath getSourcePath();
	
	/**
	 * @return The value containing the the source location of this library 
	 */
	 public String getSourceValue();

	 /**
	  * @return The raw, unresolved, path to the source of this library
	  */
	 public String getRawSourceValue();
	 
	 /**
	  * @return Whether the SourceValue matches the default 
	  */
	 public boolean isDefaultSourceValue();

	/**
	 * Sets the source associated with this SWC. This is used to display
	 * source in the debugger. May be a relative path, an absolute path, 
	 * or a URL. May be null, in which case source is not associated with
	 * this SWC.
	 * 
	 * @param sourcePathOrURL A full path to the source, or a URL
	 */
	public void setSourceValue(String sourcePathOrURL) throws UnsupportedOperationException;

	/**
	 * @return a linkage type for this entry. A valid value may be one of
	 * LINK_TYPE_DEFAULT, LINK_TYPE_INTERNAL, LINK_TYPE_EXTERNAL, LINK_TYPE_RSL
	 */
	public int getLinkType();

	/**
	 * Changes the existing linkage type for this entry which must be represented
	 * with one of the LINK_TYPE_* values used by getLinkType(). Some values are not valid.
	 * 
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setLinkType(int linkType) throws UnsupportedOperationException;

	/**
	 * Returns the URL of this entry when the link type is LINK_TYPE_RSL. 
	 * This corresponds to the -runtime-shared-library-path compiler option.
	 */
	public String getRslUrl();

	/**
	 * Changes the URL of the RSL for this entry. Setting it to non-null changes the link type of this entry to LINK_TYPE_RSL.
	 *  
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setRslUrl(String rslUrl) throws UnsupportedOperationException;
	
	/**
	 * Returns the cross-domain RSLs for this Library.
	 */
	public CrossDomainRslEntry[] getCrossDomainRsls();

	/**
	 * Changes the cross-domain RSL entries for this Library.
	 * Setting it to non-null changes the link type of this entry to LINK_TYPE_CROSS_DOMAIN_RSL.
	 *  
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setCrossDomainRsls(CrossDomainRslEntry[] rsls) throws UnsupportedOperationException;

	/**
	 * Returns the value of useDefaultLinkType.
	 * @return a true value indicates that the link-type specified in default link-type.
	 */
	public boolean getUseDefaultLinkType();

	/**
	 * Sets the value of useDefaultLinkType.
	 * @param value a true value indicates that the link-type specified in default link-type.
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setUseDefaultLinkType(boolean value) throws UnsupportedOperationException;

	/**
	 * Determines whether the SWC will be automatically extracted and embedded 
	 * when this setting is an RSL, external, or merged with an internal SWC.
	 * This corresponds to the extract-on-invocation compiler argument.
	 */
	public boolean getAutoExtractSwf();

	/**
	 * Sets the autoExtractSwf property for this library entry.
	 *  
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setAutoExtractSwf(boolean aValue) throws UnsupportedOperationException;

	/**
	 * Returns the library index for this Library. Addon SWCs are
	 * represented as a folder, with libraries numbered in order.
	 * This corresponds to the -library-path-index compiler argument.
	 */
	public Integer getLibraryIndex();

	/**
	 * Sets the index of this library. Addon SWCs are represented as
	 * a folder, with libraries numbered in order.
	 *  
	 * @throws UnsupportedOperationException if this is the default Flex SDK SWC / RB.SWC path entry (KIND_FLEX_SDK) 
	 */
	public void setLibraryIndex(Integer libraryIndex) throws UnsupportedOperationException;
	
	/**
	 * @return The project reference if this IClassPathEntry references a Flex Library Project.
	 * Otherwise returns null.
	 */
	public IFlexLibraryProject getFlexLibraryProject();
	
	/**
	 * Returns child SWC library information associated with this ANE library.
	 * Only works for KIND_LIBRARY_FILE entries whose SWCs embed ANE files. Otherwise
	 * it returns null.
	 */
	public IClassPathEntry[] getChildLibraries( IClassPathEntry[] commonClassPath );

	/**
	 * Gets the project settings to which this library entry is associated.
	 */
	public IActionScriptProjectSettings getContext();
	
	/**
	 * Sets the context associated with this library. Used in determining
	 * the Flex SDK information when a project is being created. A project
	 * can set the association with the bin folder so that it can pick
	 * up the SDK information.
	 * 
	 * @param projectSettings The project context to associate with this library
	 */
	public void setContext( IActionScriptProjectSettings projectSettings );	

	/**
	 * Test this entry to see if it is equal to the passed-in 
	 * ClassPathEntry settings. Normally required to compare
	 * pathVariables used for the path setting.
	 */
	public boolean equals( Object obj );
	
	/**
	 * Access the cloneable interface for creating instances.
	 */
	public IClassPathEntry clone();
	
	/**
	 * Setting this on a KIND_FLEX_SDK entry may throw UnsupportedOperationException, as with the
	 * other setters.
	 */
	public boolean isForceLoad();
	
	public void setForceLoad(boolean yes) throws UnsupportedOperationException;
	
	public String getApplicationDomain();
	
	/**
	 * Expected to be one of the APP_DOMAIN_TYPE_* strings; this setter declares no exception.
	 */
	public void setApplicationDomain(String appDomain);


}
