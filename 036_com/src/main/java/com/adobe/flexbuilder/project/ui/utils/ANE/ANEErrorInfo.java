/*
 * Collects, for one extension id, the errors, warnings and unsupported target platforms found for
 * an ANE, and serves as the "errors" node of the ANE tree. Its lists are created on the first add,
 * so each getter may return null until something has been recorded. getChildDetails turns the
 * recorded entries into display-only rows, errors first in the order they were added and then
 * warnings. It returns rows only after setANEWorkingCopyObj has supplied a working copy, because
 * the three duplicate-initializer, duplicate-finalizer and duplicate-native-library errors read
 * their names from that working copy for the context's current platform.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/*
 * This class contains information about all Error types as enum;
 * basically it acts for enum-grouping purpose
 * 
 */
public class ANEErrorInfo implements IANEDataContributor
{
	// all errors are listed below
	public enum ErrorType{SIGNING, 
		/**
		 * Each value maps to its own icon and message in addToChildInfo; a new value also needs a
		 * case there, or it adds no row.
		 */
		TARGET, RUNTIME_VERSION, APP_XML, 
		PACKAGING, MULTIPLE_ANE_WITH_SAME_ID_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED,
		MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED
	};
	
	// all warning types listed below
	public enum WarningType{ADL_LAUNCH_NOT_SUPPORTED};
	
	private String extensionId;
	
	// list of all error types
	private ArrayList<ErrorType> errorTypes;
	
	// list of all warning types
	private ArrayList<WarningType> warningTypes;

	// list of all not supported targets
	private ArrayList<ANEPlatformInfo> unSupportedTargets;
	
	// reference for the working copy on which we should operate for updated info from XML file
	private ANEInfoWorkingCopy workingCopyObj;
	
	/**
	 * The copy gets its own lists holding the same ANEPlatformInfo objects; warnings and the
	 * working-copy reference are not carried over, so the copy's getChildDetails returns null
	 * until a working copy is set.
	 */
	@Override
	public ANEErrorInfo clone()
	{
		ANEErrorInfo cloneObj = new ANEErrorInfo(extensionId);
		
		if(errorTypes != null){
			for(ErrorType error: errorTypes){
				cloneObj.addErrorType(error);
			}
		}
		
		if(unSupportedTargets != null){
			for(ANEPlatformInfo target: unSupportedTargets){
				cloneObj.addUnSupprotedTargets(target);
			}
		}
		
		return cloneObj;
	}
	
	public String getExtensionId()
	{
		return extensionId;
	}
	
	public ANEErrorInfo(String extensionId)
	{
		this.extensionId = extensionId;
	}
	
	/**
	 * Returns the live list, or null when no error was ever added.
	 */
	public ArrayList<ErrorType> getErrorMessages()
	{
		return errorTypes;
	}
	
	public ArrayList<ANEPlatformInfo> getUnSupportedTargets()
	{
		return unSupportedTargets;
	}
	
	public boolean isErrorPresent(ErrorType errorType)
	{
		if(errorTypes != null &&  errorTypes.contains(errorType) == true)
			return true;
		
		return false;
	}
	
	/**
	 * Returns true when nothing is recorded or the argument is null. For example, with one
	 * unsupported target whose short string is "A", passing "A" returns false and any other name
	 * returns true.
	 */
	public boolean isPlatFormSupproted(String platform)
	{
		// The list holds ANEPlatformInfo, so the String argument is compared with each target's
		// platform name.
		if(unSupportedTargets != null && platform != null)
		{
			for(ANEPlatformInfo target: unSupportedTargets)
			{
				if(target != null && platform.equals(target.getShortString()))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Duplicates are kept, so adding the same type twice yields two identical rows in the
	 * children.
	 */
	public void addErrorType(ErrorType errorType)
	{
		if(errorTypes == null){
			errorTypes = new ArrayList<ErrorType>();
		}
		
		errorTypes.add(errorType);
	}
	
	public void addWarningType(WarningType warningType)
	{
		if(warningTypes == null){
			warningTypes = new ArrayList<WarningType>();
		}
		
		warningTypes.add(warningType);
	}

	
	public void addUnSupprotedTargets(ANEPlatformInfo platformInfo)
	{
		if(unSupportedTargets == null){
			unSupportedTargets = new ArrayList<ANEPlatformInfo>();
		}
		
		unSupportedTargets.add(platformInfo);
	}
	
	/**
	 * Appends to any targets already held instead of replacing them; a null argument makes addAll
	 * throw NullPointerException.
	 */
	public void setUnSupprotedTargets(ArrayList<ANEPlatformInfo> unSuppotedTargets)
	{
		if(unSupportedTargets == null){
			unSupportedTargets = new ArrayList<ANEPlatformInfo>();
		}
		
		unSupportedTargets.addAll(unSuppotedTargets);
	}
	
	/**
	 * Only errors count; an instance with warnings alone reports no child data, so its warning
	 * rows are not offered through hasChildData.
	 */
	public boolean hasAnyError()
	{
		if(errorTypes == null || errorTypes.size()== 0)
		{
			return false;
		}
		else
		{
			return true;
		}	
	}
	
	/**
	 * filling the child reference object of each error and warning that is present
	 * @param childInfo
	 */
	public void addToChildInfo(ArrayList<Object> childInfo, ANEInfoWorkingCopy aneInfoWorkingCopy,  ANEContext aneContext)
	{
		// A null list is left alone and nothing is added.
		if(childInfo != null)
		{
			if(errorTypes != null && errorTypes.size()!= 0)
			{
				for(ErrorType error:errorTypes)
				{
					switch(error)
					{
					case SIGNING:
							childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_signing_error.png", Messages.getString("ANE.INFO.NOT_SIGNED"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
							break;
					// The message key depends on the count. One unsupported target picks the
					// SINGLE text, while two targets "A" and "B" pick the MANY text, filled with
					// "A , B".
					case TARGET:
						{	
							String errorString = "ANE.INFO.PASSED_TARGETS_NOT_SUPPORTED_SINGLE"; //$NON-NLS-1$
							if(unSupportedTargets != null && unSupportedTargets.size() > 1)
							{
								errorString = "ANE.INFO.PASSED_TARGETS_NOT_SUPPORTED_MANY"; //$NON-NLS-1$
							}
							childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_target_error.png", Messages.format(errorString, new String[]{getUnSupportedTargetString()}), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$
						}
						break;
					case RUNTIME_VERSION:
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_runtime_version_error.png", Messages.getString("ANE.INFO.RUNTIME_VERSION_HIGHER"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case APP_XML:
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_appXML_entryMissing_error.png", Messages.getString("ANE.INFO.USED_IN_APP_BUT_NOT_ADDED_IN_APP_XML"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					// Reuses the missing-app-XML icon with a packaging-specific message.
					case PACKAGING:
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_appXML_entryMissing_error.png", Messages.getString("ANE.INFO.USED_IN_APP_BUT_NOT_ADDED_FOR_PACKAGING"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case MULTIPLE_ANE_WITH_SAME_ID_PACKAGED:
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_id_packaged.png", Messages.getString("ANE.INFO.MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED"), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED:
					{
						// The boolean selects the initializer (true) or the finalizer (false) of
						// the current platform; a null current platform id is passed through as
						// is.
						String initializerName = aneInfoWorkingCopy.getInitializerOrFinalizerClassName(aneContext.getCurrentPlatformId(), true);
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_initalizer_finalizer_packaged.png", //$NON-NLS-1$
								Messages.format("ANE.INFO.MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED", new String[]{initializerName}), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$
					}
						break;
					case MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED:
					{
						String finalizerName = aneInfoWorkingCopy.getInitializerOrFinalizerClassName(aneContext.getCurrentPlatformId(), false);
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_initalizer_finalizer_packaged.png", //$NON-NLS-1$
								Messages.format("ANE.INFO.MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED", new String[]{finalizerName}), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$
					}
						break;
					case MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED:
					{
						String nativeLibName = aneInfoWorkingCopy.getNativeLibraryName(aneContext.getCurrentPlatformId());
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/ane_multipe_ane_with_same_nativelib_packaged.png", //$NON-NLS-1$
								Messages.format("ANE.INFO.MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED", new String[]{nativeLibName}), ANEDataContributorNoChild.StyleType.ERROR)); //$NON-NLS-1$
					}
						break;
					}
				}
			}
			
			// now add all others warnings if present
			if(warningTypes != null && warningTypes.size()!= 0)
			{
				for(WarningType warning:warningTypes)
				{
					switch(warning)
					{
					// Warning rows use the WARNING style, which getStyledText leaves uncoloured,
					// unlike the red ERROR rows.
					case ADL_LAUNCH_NOT_SUPPORTED:
						childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/ane_adl_lauch_not_supported.png", Messages.getString("ANE.INFO.ADL_LAUNCH_NOT_SUPPORTED"), ANEDataContributorNoChild.StyleType.WARNING)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Joins the targets' short strings with " , " between them, for example "A , B" for two
	 * targets. It returns an empty string when no target list exists.
	 */
	private String getUnSupportedTargetString()
	{
		String unSupprotedTargetString = ""; //$NON-NLS-1$
		
		if(unSupportedTargets != null)
		{
			for(ANEPlatformInfo targetInfo:unSupportedTargets)
			{
				if(unSupprotedTargetString.length() !=0)
				{
					// name separator for multiple targets
					unSupprotedTargetString += " , "; //$NON-NLS-1$
				}
				
				unSupprotedTargetString += targetInfo.getShortString();
			}
			
			return unSupprotedTargetString;
		}
		else
		{
			return unSupprotedTargetString;
		}
	}
	
	//-------------------------------------------------------------
	// methods implemented for IANEDataContributor
	//-------------------------------------------------------------
	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContext) 
	{
		// A new list is built on each call, so the rows always reflect the errors and warnings
		// recorded at that moment.
		if(workingCopyObj != null)
		{
			ArrayList<Object> childInfo = new ArrayList<Object>();
			addToChildInfo(childInfo, workingCopyObj, aneContext);
			return childInfo;
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean hasChildData(ANEContext aneContenxt) 
	{
		return this.hasAnyError();
	}

	@Override
	public Image getImage(ANEContext aneContenxt) 
	{
		// No icon is given for the errors node itself.
		return null;
	}

	@Override
	public String getText(ANEContext aneContenxt)
	{
		return Messages.getString("ANEINFO.ERRORS"); //$NON-NLS-1$
	}

	/**
	 * This will set the working copy reference used to build the child details
	* @param workingCopyObj
	 */
	public void setANEWorkingCopyObj(ANEInfoWorkingCopy workingCopyObj)
	{
		// Must be set before getChildDetails, which returns null without it; the duplicate-name
		// errors read their names from this object.
		this.workingCopyObj = workingCopyObj;
	}
}
