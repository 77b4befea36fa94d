/*
 * Holds an editable copy of a native extension's details for the extension path UI, records for
 * each platform and build target whether the extension is packaged, and supplies the tree rows,
 * icon and label shown for it. Changes made through setAddToXML, setProject,
 * setRefferredInApplicationXML or a user-driven setPackagingNeeded set the dirty flag, which stays
 * set until changesApplied clears it. Packaging state lives in lists keyed by the combined
 * platform and build target key. getChildDetails (for a non-placeholder copy), getImage and
 * hasAnyError each reset errors for the given context before reading them, so error state is
 * recomputed on every display call.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

public class ANEInfoWorkingCopy extends ANEInfo implements IANEDataContributor {
	
	/**
	 * Starts true; changing it through setAddToXML marks the copy dirty.
	 */
	boolean addToXML = true;
	/**
	 * Set by changes that a caller still has to apply; cleared only by changesApplied.
	 */
	boolean dirty = false;

	public ANEInfoWorkingCopy(IPath aneFilePath, IAIRBasedProject project) {
		super(aneFilePath, project);
	}
	
	/**
	 * Copies the given info's fields and packaging lists; a null argument instead yields an error
	 * placeholder whose label and children report an invalid file. The four lists are appended to
	 * this object's own lists, while supportedTargets is assigned, not copied.
	 */
	public ANEInfoWorkingCopy(ANEInfo infoObject) {
		if(infoObject != null) {
			errorDummyObject = false;
			this.nativeExtensionPath = infoObject.nativeExtensionPath;
			this.runtimeVersion = infoObject.runtimeVersion;
			this.extensionId = infoObject.extensionId;
			this.description = infoObject.description;
			this.isSigned = infoObject.isSigned;
			this.isReferredInApplicationXML = infoObject.isReferredInApplicationXML;
			this.isUsedInCurrentApplication = infoObject.isUsedInCurrentApplication;
			this.supportedTargets = infoObject.supportedTargets;
			// Each list is appended only when the source has one; this object's own list must
			// already exist, or addAll throws.
			if(infoObject.packageInfoSetPlatforms != null) {
				this.packageInfoSetPlatforms.addAll(infoObject.packageInfoSetPlatforms);
			}
			
			if(infoObject.packageInfoAutoCalculationSetPlatforms != null) {
				this.packageInfoAutoCalculationSetPlatforms.addAll(infoObject.packageInfoAutoCalculationSetPlatforms);
			}
			
			if(infoObject.packagingNeededPlatforms != null) {
				this.packagingNeededPlatforms.addAll(infoObject.packagingNeededPlatforms);
			}
			
			if(infoObject.packagingNotneededPlatforms != null) {
				this.packagingNotneededPlatforms.addAll(infoObject.packagingNotneededPlatforms);
			}
			
		} else {
			errorDummyObject = true;
		}
	}

	public boolean isAddToXML() {
		return addToXML;
	}

	public void setAddToXML(boolean addToXML) {
		this.addToXML = addToXML;
		this.dirty = true;
	}
	
	/**
	 * With the value 1, the description rows are grouped under one AneInfoDescription node, and
	 * the error node is added last and only when there are errors. Any other value, including the
	 * starting 0, lists errors first and the description rows flat.
	 */
	int option_Type = 0;
	
	/**
	 * Builds the tree children in display order: errors, extension ID, runtime version, signed
	 * flag, then the supported targets. A placeholder instead gets one error row per special error
	 * message.
	 */
	public ArrayList<Object> getChildDetails(ANEContext aneContext) {
		ArrayList<Object> childInfo = new ArrayList<Object>();
		if(!errorDummyObject) {
			// Recomputes errors for this context before any are added, so the rows reflect the
			// current settings.
			resetErrors(aneContext);
			if(option_Type != 1) {
				errorInfo.addToChildInfo(childInfo, this, aneContext);
			}
			String tempInfoObj;
			
			AneInfoDescription descriptionObj = new AneInfoDescription();
			
			// The first argument is the icon path, as in the error rows below; it is null for
			// every description row.
			tempInfoObj = null;
			if(option_Type == 1) {
				descriptionObj.addChildData(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.EXTENSION_ID", new String[] { extensionId }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			} else {
				childInfo.add(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.EXTENSION_ID", new String[] { extensionId }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			}
			
			tempInfoObj = null;
			
			if(option_Type == 1) {
				descriptionObj.addChildData(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.RUN_TIME_VERSION", new String[] { runtimeVersion }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			} else {
				childInfo.add(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.RUN_TIME_VERSION", new String[] { runtimeVersion }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			}
			tempInfoObj = null;
			if(option_Type == 1) {
				descriptionObj.addChildData(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.SIGNED", new String[] { isSigned() ? Messages.getString("ANE.INFO.YES_STRING") : Messages.getString("ANE.INFO.NO_STRING")}), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			} else {
				childInfo.add(new ANEDataContributorNoChild(tempInfoObj, Messages.format("ANEINFO.SIGNED", new String[] { isSigned() ? Messages.getString("ANE.INFO.YES_STRING") : Messages.getString("ANE.INFO.NO_STRING")}), ANEDataContributorNoChild.StyleType.DESCRIPTION));
			}
			
			if(option_Type == 1) {
				childInfo.add(descriptionObj);
			}

			// The supported targets object is added in both layouts.
			childInfo.add(supportedTargets);
			
			// In the grouped layout the error node is linked to this copy and appended last, and
			// only when the reset above left at least one error.
			if(errorInfo != null && errorInfo.hasAnyError() && option_Type == 1) {
				errorInfo.setANEWorkingCopyObj(this);
				childInfo.add(errorInfo);
			}
		} else {
			addSpecialErrorMessageToErrorInfo(childInfo);
		}
		return childInfo;
	}
	
	private void addSpecialErrorMessageToErrorInfo(ArrayList<Object> childInfo) {
		// With no special messages, a placeholder shows no children.
		if(specialErrorMessages == null) {
			return;
		}
		for(String errorMessage: specialErrorMessages) {
			childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_general_error.png", errorMessage, ANEDataContributorNoChild.StyleType.ERROR));
		}
	}

	/**
	 * True even for a placeholder without special messages, which then expands to nothing.
	 */
	@Override
	public boolean hasChildData(ANEContext anecontext) {
		return true;
	}

	@Override
	public Image getImage(ANEContext aneContext) {
		// hasAnyError resets errors first, so the icon follows the current settings.
		if(hasAnyError(aneContext)) {
			return FlexImageDatabase.get("/icons/project/ane/anefile_error.png");
		} else {
			return FlexImageDatabase.get("/icons/project/ane/anefile_noerror.png");
		}
	}

	@Override
	public String getText(ANEContext aneContenxt) {
		// With a path, the label is the file name plus its folder relative to the project, wrapped
		// in the invalid-file message for a placeholder. Without a path, errorAnePath fills that
		// message. If no relative path can be worked out, requiredPath is null and is used as it
		// is.
		if(getNativeExtensionPath() != null) {
			String requiredPath = getModifiedPathString(getNativeExtensionPath(), aneContenxt.getProject());
			if(this.isErrorDummyObject() == false) {
				return requiredPath;
			} else {
				return Messages.format("ANE_INVALID_FILE_OR_USAGE", new String[] {requiredPath});
			}
		} else {
			return Messages.format("ANE_INVALID_FILE_OR_USAGE", new String[] {errorAnePath});
		}
	}
	
	/**
	 * Returns "name - folder", where the folder is the ANE's parent relative to the project
	 * location. For example, a relative path of libs/ext.ane drops its last segment to libs,
	 * giving "ext.ane - libs". Returns null when the path is null or absoluteToRelative gives
	 * null.
	 */
	private String getModifiedPathString(IPath nativeExtensionPath, IAIRBasedProject iairBasedProject) {
		String requriedString = null;
		if(nativeExtensionPath != null) {
			IPath projectFullPath = iairBasedProject.getProject().getLocation();
		    IPath relativePath = PathUtils.absoluteToRelative(nativeExtensionPath, projectFullPath);

		    if(relativePath != null) {
			    relativePath = relativePath.removeLastSegments(1);
			    relativePath = relativePath.removeTrailingSeparator();
				File fileObj = nativeExtensionPath.toFile();
			    requriedString = fileObj.getName() + " - " + relativePath.toOSString();
		    }
		}
		return requriedString;
	}
	
	/**
	 * True when the freshly reset error info reports an error, or when this copy is a placeholder
	 * built from null.
	 */
	protected boolean hasAnyError(ANEContext aneContext) {
		resetErrors(aneContext);
		if(errorInfo != null) {
			if(errorInfo.hasAnyError()) {
				return true;
			}
		}
		if(this.errorDummyObject) {
			return true;
		}
		return false;
	}

	public void changesApplied() {
		dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Records whether the extension is packaged for one platform and build target, and whether
	 * that came from auto-calculation or from the user. newValue is unboxed, so it must not be
	 * null.
	 */
	public void setPackagingNeeded(String platformId, String buildTargetName, Boolean newValue, boolean valuevChangedByUserInteraction, boolean isValueFoundByAutoCalculation) {
		
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		// Turning packaging on moves the key from the not-needed list to the needed list and marks
		// it as set. The auto-calculated mark is added once, and only when the value came from
		// auto-calculation; otherwise the mark is dropped.
		if(newValue) {
			packageInfoSetPlatforms.add(key);
			packagingNotneededPlatforms.remove(key);
			//Also add it to the original packaging list so as to identify that currenly the ANE is selected to be packaged
			// for the given combination.
			packagingNeededPlatforms.add(key);
			if(isValueFoundByAutoCalculation && !packageInfoAutoCalculationSetPlatforms.contains(key)) {
				packageInfoAutoCalculationSetPlatforms.add(key);
			}
			if(!isValueFoundByAutoCalculation) {
				packageInfoAutoCalculationSetPlatforms.remove(key);
			}
		} else {
			// Turning packaging off only swaps the key between the two lists; the set and
			// auto-calculated marks stay as they were.
			packagingNeededPlatforms.remove(key);
			packagingNotneededPlatforms.add(key);
		}

		// A user choice overrides auto-calculation: the key loses its auto mark and is marked as
		// set if it is not already. The copy then becomes dirty, and the controller, when one
		// exists, is told of the change.
		if(valuevChangedByUserInteraction) {
			packageInfoAutoCalculationSetPlatforms.remove(key);
			if(!packageInfoSetPlatforms.contains(key)) {
				packageInfoSetPlatforms.add(key);
			}
			dirty = true;
			ANEController aneController = ANEController.getANEController();
			if(aneController != null) {
				aneController.handlePackageInfoChange(airProject, getNativeExtensionPath(), platformId, buildTargetName);
			}
		}
	}
	
	/**
	 * Unlike the other setters here, this does not mark the copy dirty.
	 */
	public void setUsedInCurrentApplication(int isUsedInCurrentApplication) {
		this.isUsedInCurrentApplication = isUsedInCurrentApplication;
	}
	
	/**
	 * Reports a packaging error in three cases. The first is when the extension is used in the
	 * application (isUsedInApplication returns 1) but is not packaged. The other two are when it
	 * is packaged while the target is unsupported, or while its runtime version is not supported
	 * by the project. Packaging is looked up with the selected build target, but target support is
	 * checked with the launch configuration's build target.
	 */
	public boolean hasPackagingError(IAIRBasedProject project, String platformId, String launchConfigBuildTargetName, String selectedBuildTargetName) {
		boolean isPackagingNeeded = isPackagingNeeded(platformId, selectedBuildTargetName, true);
		if(this.isUsedInApplication() == 1) {
			if(!isPackagingNeeded) {
				//Referred in Application XML files but not marked for packaging.
				return true;
			}
		} 
		if(isPackagingNeeded) {
			if(!isTargetSupproted(platformId, launchConfigBuildTargetName)) {
				//Packaging required on non supported target
				return true;
			}
			if(!isExtensionRuntimeSupportedForApplication(project)) {
				//RunTime VerSion is not supported.
				return true;
			}
		} 
		return false;
	}

	/**
	 * Records a duplicate extension ID conflict for the combination, creating the list on first
	 * use. The key is added once, and only if this extension is currently packaged for that
	 * combination.
	 */
	public void setMultipleAneWithSameExtensionIDPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfExtensionIdPackagedPlatformIds == null) {
			multipleAneWithSelfExtensionIdPackagedPlatformIds = new ArrayList<String>();
		}
		if(!multipleAneWithSelfExtensionIdPackagedPlatformIds.contains(key) && packagingNeededPlatforms.contains(key)) {
			multipleAneWithSelfExtensionIdPackagedPlatformIds.add(key);
		}
	}
	
	/**
	 * Removing a key that was never recorded, or before any list exists, changes nothing.
	 */
	public void clearMultipleAneWithSameExtensionIDPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfExtensionIdPackagedPlatformIds != null) {
			multipleAneWithSelfExtensionIdPackagedPlatformIds.remove(key);
		}
	}
	
	/**
	 * Same rule as the extension ID variant, kept in the initializer list.
	 */
	public void setMultipleAneWithSameInitializerPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfInitializerPackagedPlatformIds == null) {
			multipleAneWithSelfInitializerPackagedPlatformIds = new ArrayList<String>();
		}
		if(!multipleAneWithSelfInitializerPackagedPlatformIds.contains(key) && packagingNeededPlatforms.contains(key)) {
			multipleAneWithSelfInitializerPackagedPlatformIds.add(key);
		}
	}
	
	public void clearMultipleAneWithSameInitializerPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfInitializerPackagedPlatformIds != null) {
			multipleAneWithSelfInitializerPackagedPlatformIds.remove(key);
		}
	}
	
	/**
	 * Same rule as the extension ID variant, kept in the finalizer list.
	 */
	public void setMultipleAneWithSameFinalizerPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfFinalizerPackagedPlatformIds == null) {
			multipleAneWithSelfFinalizerPackagedPlatformIds = new ArrayList<String>();
		}
		if(!multipleAneWithSelfFinalizerPackagedPlatformIds.contains(key) && packagingNeededPlatforms.contains(key)) {
			multipleAneWithSelfFinalizerPackagedPlatformIds.add(key);
		}
	}
	
	public void clearMultipleAneWithSameFinalizerPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfFinalizerPackagedPlatformIds != null) {
			multipleAneWithSelfFinalizerPackagedPlatformIds.remove(key);
		}
	}

	public void clearMultipleAneWithSameNativeLibraryPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfNativeLibraryPackagedPlatformIds != null) {
			multipleAneWithSelfNativeLibraryPackagedPlatformIds.remove(key);
		}
	}

	/**
	 * Same rule as the extension ID variant, kept in the native library list.
	 */
	public void setMultipleAneWithSameNativeLibraryPackagingErrorInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(multipleAneWithSelfNativeLibraryPackagedPlatformIds == null) {
			multipleAneWithSelfNativeLibraryPackagedPlatformIds = new ArrayList<String>();
		}
		if(!multipleAneWithSelfNativeLibraryPackagedPlatformIds.contains(key) && packagingNeededPlatforms.contains(key)) {
			multipleAneWithSelfNativeLibraryPackagedPlatformIds.add(key);
		}
	}
	
	/**
	 * This project is the one passed to the controller when setPackagingNeeded reports a user
	 * change.
	 */
	public void setProject(IAIRBasedProject project) {
		this.airProject = project;
		dirty = true;
	}

	public void setRefferredInApplicationXML(boolean referredOrNot) {
		isReferredInApplicationXML = referredOrNot;
		dirty = true;
	}
	
	/**
	 * Only the auto-calculated marks are cleared; the needed, not-needed and set lists keep their
	 * contents.
	 */
	public void clearAutoCalculatedPackagingInfo() {
		if(packageInfoAutoCalculationSetPlatforms != null) {
			packageInfoAutoCalculationSetPlatforms.clear();
		}
	}
	
	/**
	 * Auto-calculated marks are cleared before the base initialization runs, so it starts without
	 * them.
	 */
	public void initilze() {
		clearAutoCalculatedPackagingInfo();
		super.initilze();
	}
}
