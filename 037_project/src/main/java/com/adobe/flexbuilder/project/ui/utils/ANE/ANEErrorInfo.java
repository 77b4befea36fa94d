/*
 * Collects the problems found for one native extension, identified by its extension ID: error
 * kinds, warning kinds and the target platforms it does not support. The add methods create each
 * list on first use, so a list stays null until it gets its first entry. When the tree asks for
 * children, getChildDetails turns each error and then each warning into a leaf row, in the order
 * they were added. It uses the working copy set through setANEWorkingCopyObj and the current
 * platform and build target held by the ANEContext. Without a working copy it returns null, even
 * when errors exist.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class ANEErrorInfo implements IANEDataContributor
{
	/**
	 * Null until the first addErrorType call, and duplicates are kept, so the same kind added
	 * twice yields two rows.
	 */
	private ArrayList<ErrorType> errorTypes;
	/**
	 * Supplies the initializer, finalizer and native library names for the duplicate-packaging
	 * messages, so getChildDetails needs it set first.
	 */
	private ANEInfoWorkingCopy workingCopyObj;
	
	/**
	 * Error types for ANE
	 */
	public static enum ErrorType
	{
		SIGNING,
		TARGET,
		RUNTIME_VERSION,
		APP_XML,
		PACKAGING,
		MULTIPLE_ANE_WITH_SAME_ID_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED
		
	}
	/**
	 * warning types for ANE 
	 */
	public static enum WarningType
	{
		ADL_LAUNCH_NOT_SUPPORTED
	}
	
	private ArrayList<WarningType> warningTypes;
	private ArrayList<ANEPlatformInfo> unSupportedTargets;
	private String extensionId;
	
	/**
	 * Create a clone of the current object
	 */
	@Override
	public ANEErrorInfo clone()
	{
		// Copies the error kinds and unsupported targets into fresh lists on the new object, while
		// the ANEPlatformInfo objects themselves are shared by both.
		ANEErrorInfo cloneObj = new ANEErrorInfo(this.extensionId);
		if( errorTypes != null )
		{
			for( ErrorType error : errorTypes )
			{
				cloneObj.addErrorType(error);
			}
		}
		if( unSupportedTargets != null )
		{
			for( ANEPlatformInfo target : unSupportedTargets )
			{
				cloneObj.addUnSupprotedTargets( target );
			}	
		}
		return cloneObj;
	}
	
	public String getExtensionId()
	{
		return this.extensionId;
	}
	
	public ANEErrorInfo( String extensionId )
	{
		this.extensionId = extensionId;
	}
	/**
	 * Get all the error that exist for current ANE file
	 * @return errors
	 */
	public ArrayList<ErrorType> getErrorMessages()
	{
		return errorTypes;
	}
	
	/**
	 * Return all unsuported targets
	 */
	public ArrayList<ANEPlatformInfo> getUnSupportedTargets()
	{
		return unSupportedTargets;
	}
	
	/**
	 * Check if a particular error is present
	 * return true if the error is present else false
	 */
	public boolean isErrorPresent(ErrorType errorType)
	{
		// Returns false both when no error was ever added and when this kind is absent.
		if ( ( this.errorTypes != null ) && this.errorTypes.contains( errorType ) )
		{
			return true;
		}
		return false;
	}
	
	public boolean isPlatFormSupproted( String platform )
	{
		// The list holds ANEPlatformInfo objects, so the passed String is compared with each short string.
		if ( ( this.unSupportedTargets != null ) && ( platform != null ) )
		{
			// For example, if the unsupported targets have short strings A and B, passing B
			// returns false, while a null platform or no unsupported list returns true.
			for( ANEPlatformInfo targetInfo : this.unSupportedTargets )
			{
				if( ( targetInfo != null ) && platform.equals( targetInfo.getShortString() ) )
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Add a error 
	 * @param errorType
	 */
	public void addErrorType( ErrorType errorType )
	{
		if( errorTypes == null )
			errorTypes = new ArrayList<ErrorType>();
		errorTypes.add( errorType );
	}
	
	/**
	 * Add a warning for the current ANE
	 */
	public void addWarningType( WarningType warningType)
	{
		if( warningTypes == null )
			warningTypes = new ArrayList<WarningType>();
		warningTypes.add( warningType );
	}
	
	/**
	 * Add an unsupported target
	 * @param platformInfo
	 */
	public void addUnSupprotedTargets ( ANEPlatformInfo platformInfo )
	{
		if( this.unSupportedTargets == null )
			this.unSupportedTargets = new ArrayList<ANEPlatformInfo>();
		this.unSupportedTargets.add(platformInfo);
	}

	public void setUnSupprotedTargets(
			ArrayList<ANEPlatformInfo> unSupportedTargets)
	{
		if( this.unSupportedTargets == null )
			this.unSupportedTargets = new ArrayList<ANEPlatformInfo>();
		
		// Appends to any targets already held rather than replacing them, and a null argument
		// makes addAll throw a NullPointerException.
		this.unSupportedTargets.addAll( unSupportedTargets );
	}
	
	public boolean hasAnyError()
	{
		// An empty but non-null list counts as no error, so hasChildData keeps the node collapsed
		// until an error is added.
		if( ( errorTypes == null ) || ( errorTypes.size() == 0 ) )
			return false;
		else
			return true;
	}
	
	/*
	 * Helper function to add current error info to childinfo bean
	 */
	public void addToChildInfo(ArrayList<Object> tempList,ANEInfoWorkingCopy aneInfoWorkingCopy, ANEContext aneContext )
	{
		// A null list makes this a no-op; otherwise rows are appended after whatever tempList
		// already holds.
		if( tempList != null )
		{
			if( ( errorTypes != null ) && (errorTypes.size() != 0)  )
			{
				for( ErrorType error : errorTypes )
				{
					switch( error )
					{
						case SIGNING:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/anefile_signing_error.png", Messages.getString("ANE.INFO.NOT_SIGNED"), ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case TARGET:
						{
							String message ="ANE.INFO.PASSED_TARGETS_NOT_SUPPORTED_SINGLE"; //$NON-NLS-1$
							// The plural message is used only for two or more targets; zero or one
							// keeps the single form, and the joined target string fills the
							// placeholder.
							if( ( unSupportedTargets != null ) && ( unSupportedTargets.size() > 1 ) )
							{
  								message = "ANE.INFO.PASSED_TARGETS_NOT_SUPPORTED_MANY";//$NON-NLS-1$
							}
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/anefile_target_error.png", Messages.format(message ,new String[]{getUnSupportedTargetString()}), ANEDataContributorNoChild.StyleType.ERROR )); //$NON-NLS-1$
							break;
						}
						case RUNTIME_VERSION:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/anefile_runtime_version_error.png", Messages.getString("ANE.INFO.RUNTIME_VERSION_HIGHER"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case APP_XML:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/anefile_appXML_entryMissing_error.png", Messages.getString("ANE.INFO.USED_IN_APP_BUT_NOT_ADDED_IN_APP_XML"), ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case PACKAGING:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/anefile_appXML_entryMissing_error.png", Messages.getString("ANE.INFO.USED_IN_APP_BUT_NOT_ADDED_FOR_PACKAGING"),ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case MULTIPLE_ANE_WITH_SAME_ID_PACKAGED:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_id_packaged.png", Messages.getString("ANE.INFO.MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED"),ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED:
						{
							// The duplicate initializer, finalizer and native-library messages ask
							// the working copy for a name under the context's current platform ID
							// and build target, so setCurrentPlatformDetails must already hold the
							// right pair; true asks for the initializer and false for the
							// finalizer.
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_initalizer_finalizer_packaged.png", Messages.format("ANE.INFO.MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED",new String[]{aneInfoWorkingCopy.getInitializerOrFinalizerClassName( aneContext.getCurrentPlatformId() , aneContext.getCurrentBuildTargetName() , true )}),ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_initalizer_finalizer_packaged.png", Messages.format( "ANE.INFO.MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED", new String[]{aneInfoWorkingCopy.getInitializerOrFinalizerClassName( aneContext.getCurrentPlatformId() , aneContext.getCurrentBuildTargetName() , false )}) ,ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						case MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED:
						{
							tempList.add( new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_nativelib_packaged.png", Messages.format( "ANE.INFO.MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED", new String[]{aneInfoWorkingCopy.getNativeLibraryName( aneContext.getCurrentPlatformId() , aneContext.getCurrentBuildTargetName() )}),ANEDataContributorNoChild.StyleType.ERROR ) ); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
					}
				}
			}

			//Add warnings as well
			if( ( warningTypes != null ) && (warningTypes.size() != 0)  )
			{
				for( WarningType warning : warningTypes )
				{
					switch( warning )
					{
						case ADL_LAUNCH_NOT_SUPPORTED:
						{
							// Warning rows come after all error rows and use the WARNING style.
							tempList.add( new ANEDataContributorNoChild( "/icons/project/ane/ane_adl_lauch_not_supported.png",Messages.getString("ANE.INFO.ADL_LAUNCH_NOT_SUPPORTED"),ANEDataContributorNoChild.StyleType.WARNING)); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Puts " , " only between entries, so targets A, B and C give "A , B , C", and no targets give
	 * an empty string.
	 */
	private String getUnSupportedTargetString()
	{
		String unSupprotedTargetString =""; //$NON-NLS-1$
		if( this.unSupportedTargets != null )
		{
			//Iterate over the targets, joining their short strings
			for( ANEPlatformInfo targetInfo : unSupportedTargets )
			{
				if( unSupprotedTargetString.length() != 0 )
					unSupprotedTargetString = unSupprotedTargetString + " , "; //$NON-NLS-1$
				unSupprotedTargetString = unSupprotedTargetString + targetInfo.getShortString();
			}
		}
		return unSupprotedTargetString;
	}

	public ArrayList<Object> getChildDetails(ANEContext aneContext)
	{
		// Builds a fresh list on every call, so callers can keep or change it freely.
		if( workingCopyObj != null )
		{
			ArrayList<Object> childInfo = new ArrayList<Object>();
			addToChildInfo(childInfo,workingCopyObj,aneContext);
			return childInfo;
		}
		return null;
	}

	public boolean hasChildData(ANEContext aneContenxt)
	{
		// Only errors are counted here, so warnings alone do not make the node expandable.
		return hasAnyError();
	}

	public Image getImage(ANEContext aneContenxt)
	{
		// The errors group node has no icon, and its label is the localized errors heading.
		return null;
	}

	public String getText(ANEContext aneContenxt)
	{
		return Messages.getString("ANEINFO.ERRORS"); //$NON-NLS-1$
	}

	/**
	 * Must be set before the tree expands this node; otherwise getChildDetails returns null.
	 */
	public void setANEWorkingCopyObj(ANEInfoWorkingCopy workingCopyObj) 
	{
		this.workingCopyObj = workingCopyObj;
	}
}
