/*
 * An editable copy of an ANE entry, which the ANE tree renders and the packaging pages change. The
 * copy constructor takes field values from an existing ANEInfo, or marks the copy as an error
 * placeholder when given null. getChildDetails, getImage and getText build the tree rows, icon and
 * label; getChildDetails (for a valid entry) and getImage first re-derive errors from the
 * ANEContext through resetErrors. Setters that reflect edits raise the dirty flag, which only
 * changesApplied clears. The multiple-ANE conflict lists record a platform only when this ANE is
 * already marked as needing packaging for it.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

public class ANEInfoWorkingCopy extends ANEInfo implements IANEDataContributor
{

    /**
     * Whether the ANE should be written into the application XML; it starts true, and setAddToXML
     * marks the copy dirty.
     */
    boolean addToXML = true;
    /**
     * Set by setAddToXML, setProject, setRefferredInApplicationXML and a user-driven
     * setPackagingNeeded; cleared only by changesApplied.
     */
    boolean dirty = false;

    public ANEInfoWorkingCopy(IPath aneFilePath, IAIRBasedProject project)
    {
        super(aneFilePath, project);
    }

    /**
     * With a null source nothing is copied, and the object becomes a placeholder whose only rows
     * come from specialErrorMessages. supportedTargets stays shared with the source, while the two
     * packaging platform lists get the source's names appended by addAll instead of taking over
     * the source's list objects.
     */
    public ANEInfoWorkingCopy(ANEInfo infoObject)
    {
        if (infoObject != null)
        {
            this.errorDummyObject = false;
            this.nativeExtensionPath = infoObject.nativeExtensionPath;
            this.runtimeVersion = infoObject.runtimeVersion;
            this.extensionId = infoObject.extensionId;
            this.description = infoObject.description;
            this.isSigned = infoObject.isSigned;
            this.isReferredInApplicationXML = infoObject.isReferredInApplicationXML;
            this.isUsedInCurrentApplication = infoObject.isUsedInCurrentApplication;
            //This is not a copy, it just points to the original object
            this.supportedTargets = infoObject.supportedTargets;
            this.pacakgeInfoSet = infoObject.pacakgeInfoSet;
            // Copying both the lists
            if (infoObject.packagingNeededPlatforms != null)
            {
                packagingNeededPlatforms.addAll(infoObject.packagingNeededPlatforms);
            }

            if (infoObject.packagingNotneededPlatforms != null)
            {
                packagingNotneededPlatforms.addAll(infoObject.packagingNotneededPlatforms);
            }
        }
        else
        {
            errorDummyObject = true;
        }
    }

    public boolean isAddToXML()
    {
        return addToXML;
    }

    public void setAddToXML(boolean addToXML)
    {
        this.addToXML = addToXML;
        dirty = true;
    }

    // 1 groups the description entries into a single AneInfoDescription child
    int option_Type = 0;

    /**
     * With option_Type 0 the result is whatever errorInfo.addToChildInfo contributes, then the
     * extension ID, runtime version and signed yes/no rows, then supportedTargets. With 1 it is
     * one AneInfoDescription holding those three rows, then supportedTargets, then errorInfo if it
     * reports errors. A placeholder gets only its special error rows.
     */
    @Override
    public ArrayList<Object> getChildDetails(ANEContext aneContext)
    {
        ArrayList<Object> childInfo = new ArrayList<Object>();
        if (!errorDummyObject)
        {
            // resetErrors has to run before errorInfo is read, so that the rows reflect the
            // current context rather than a stale one.
            resetErrors(aneContext);

            if(option_Type != 1)
            	errorInfo.addToChildInfo(childInfo, this, aneContext);

            // Description rows pass null in the first argument, where the error rows below pass an
            // icon path.
            String key=null;
            AneInfoDescription descriptionObj = new AneInfoDescription();
            if (option_Type == 1)
                {
                    descriptionObj.addChildData(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.EXTENSION_ID", new String[] { extensionId }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
                }
            else
                childInfo.add(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.EXTENSION_ID", new String[] { extensionId }), ANEDataContributorNoChild.StyleType.DESCRIPTION));

            key=null;
                if (option_Type == 1)
                {
                    descriptionObj.addChildData(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.RUN_TIME_VERSION", new String[] { runtimeVersion }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
                }
                else
                {
                    childInfo.add(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.RUN_TIME_VERSION", new String[] { runtimeVersion }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
                }
            
            key=null;
                if (option_Type == 1)
                {
                    descriptionObj.addChildData(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.SIGNED", new String[] { (isSigned())?Messages.getString("ANE.INFO.YES_STRING"):Messages.getString("ANE.INFO.NO_STRING") }), ANEDataContributorNoChild.StyleType.DESCRIPTION));
                }
                else
                {
                    childInfo.add(new ANEDataContributorNoChild(key, Messages.format("ANEINFO.SIGNED", new String[] { (isSigned())?Messages.getString("ANE.INFO.YES_STRING"):Messages.getString("ANE.INFO.NO_STRING")}), ANEDataContributorNoChild.StyleType.DESCRIPTION));
                }
                
            if (option_Type == 1)
            {
            	childInfo.add(descriptionObj);
            }
            // Add the Supported target info object
            childInfo.add(supportedTargets);
            //Add the error info object
            if ((errorInfo != null) && errorInfo.hasAnyError())
            {
                if(option_Type == 1)
                {
                    errorInfo.setANEWorkingCopyObj(this);
                    childInfo.add(errorInfo);
                }
            }
        }
        else
        {
            addSpecialErrorMessageToErrorInfo(childInfo);
        }

        return childInfo;
    }

    /**
     * Adds one error-styled row per special message; with no messages the placeholder ends up with
     * an empty child list.
     */
    private void addSpecialErrorMessageToErrorInfo(ArrayList<Object> childInfo)
    {
        if (specialErrorMessages != null)
        {
            for (String errorMessage : specialErrorMessages)
            {
                childInfo.add(new ANEDataContributorNoChild("/icons/project/ane/anefile_general_error.png", errorMessage, ANEDataContributorNoChild.StyleType.ERROR));
            }
            
            return;
        }
    }

    /**
     * Reports children even for a placeholder whose list may turn out empty.
     */
    public boolean hasChildData(ANEContext aneContext)
    {
            return true;
    }

    public Image getImage(ANEContext aneContext)
    {
        
            // hasAnyError refreshes the errors from the context first, so the icon matches the
            // current state.
            if (hasAnyError(aneContext))
            {
                return FlexImageDatabase.get("/icons/project/ane/anefile_error.png");
            }

            return FlexImageDatabase.get("/icons/project/ane/anefile_noerror.png");

    }

    /**
     * A valid entry is labelled "name - folder", with the folder relative to the project. For
     * example, /work/proj/libs/ext/a.ane in project /work/proj gives "a.ane - libs/ext" if
     * PathUtils returns libs/ext/a.ane. A placeholder wraps that label in the invalid-file
     * message, and a missing path uses errorAnePath instead.
     */
    public String getText(ANEContext aneContext)
    {
        String requiredPath ;
        if (getNativeExtensionPath() != null)
        {
            requiredPath = getModifiedPathString(getNativeExtensionPath(), aneContext.getProject());
            if(isErrorDummyObject())
            {
            	return Messages.format("ANE_INVALID_FILE_OR_USAGE", new String[]{requiredPath});    	 	 
            }
            else
            {
              return requiredPath;              
            }
        }
        else
        {
        	return Messages.format("ANE_INVALID_FILE_OR_USAGE", new String[]{errorAnePath});
        }
    }

    /**
     * Returns null when the path is null or PathUtils gives no relative path, and getText passes
     * that null on for a valid entry.
     */
    private String getModifiedPathString(IPath nativeExtensionPath, IAIRBasedProject iairBasedProject)
    {
        String requiredString = null;
        if( nativeExtensionPath != null)
        {
            IPath projectFullPath = iairBasedProject.getProject().getLocation();
            IPath relativePath = PathUtils.absoluteToRelative(nativeExtensionPath, projectFullPath);
            if( relativePath != null)
            {
            	// Dropping the file name leaves the containing folder; a file directly in the
            	// project folder leaves an empty folder part, giving "a.ane - ".
            	relativePath = relativePath.removeLastSegments(1);
            	relativePath = relativePath.removeTrailingSeparator();
                File fileObj = nativeExtensionPath.toFile();
                requiredString = fileObj.getName() + " - " + relativePath.toOSString();
            }
        }
        return requiredString;
    }

    /**
     * Either an error reported by errorInfo or the placeholder flag makes the ANE count as
     * erroneous.
     */
    @Override
    protected boolean hasAnyError(ANEContext aneContext)
    {
        // set up all the error values by reading the data from ANEContext
        resetErrors(aneContext);

        if (errorInfo != null && errorInfo.hasAnyError())
        {
            return true;
        }

        // If this ANEPath is not a valid ANERef don't check for anything further
        if (errorDummyObject == true)
        {
            return true;
        }

        return false;
    }

    public void changesApplied()
    {
        dirty = false;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Removes the platform from the opposite list before adding it, and sets pacakgeInfoSet to
     * record an explicit choice. newValue is unboxed, so it must not be null. Only user edits mark
     * the copy dirty and notify the ANEController, so setting values from code triggers no change
     * handling.
     */
    public void setPackagingNeeded(String platformName, Boolean newValue, boolean valuevChangedByUserInteraction)
    {
        pacakgeInfoSet = true;
        if (newValue)
        {
            packagingNotneededPlatforms.remove(platformName);
            packagingNeededPlatforms.add(platformName);
        }
        else
        {
            packagingNeededPlatforms.remove(platformName);
            packagingNotneededPlatforms.add(platformName);
        }

        if(valuevChangedByUserInteraction)
        {
            dirty = true;
            ANEController aneController = ANEController.getANEController();
            if(aneController != null)
            {
                aneController.handlePackageInfoChange(airProject, getNativeExtensionPath());
            }
        }
    }

    public void setUsedInCurrentApplication(int isUsedInCurrentApplication)
    {
        this.isUsedInCurrentApplication = isUsedInCurrentApplication;
    }

    /**
     * An ANE used by the application (isUsedInApplication() == 1) but not packaged for
     * packagingPlatformId is an error. A packaged ANE is an error when launchingPlatformId is not
     * a supported target or the project does not support its runtime. An ANE that is neither used
     * nor packaged never gives an error here.
     */
    public boolean hasPackagingError(IAIRBasedProject project, String packagingPlatformId, String launchingPlatformId)
    {
        if (isUsedInApplication() == 1 && isPackagingNeeded(packagingPlatformId) == false)
        {
            return true;
        }
        // Check Packaging error which is not explicit
        if (isPackagingNeeded(packagingPlatformId))
        {
            if (isTargetSupproted(launchingPlatformId) == false)
            {
                return true;
            }
            if (isExtensionRuntimeSupportedForApplication(project) == false)
            {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * The list is created lazily, and a platform is added only if this ANE is packaged for it and
     * it is not already listed, so each platform appears once. The clear method accepts a list
     * that was never created. The initializer, finalizer and native-library variants follow the
     * same pattern.
     */
    public void setMultipleAneWithSameExtensionIDPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfExtensionIdPackagedPlatformIds == null)
        {
            multipleAneWithSelfExtensionIdPackagedPlatformIds = new ArrayList<String> ();
        }
        
        if(multipleAneWithSelfExtensionIdPackagedPlatformIds.contains(platformId) == false)
        {
            if(packagingNeededPlatforms.contains(platformId))
            {
                multipleAneWithSelfExtensionIdPackagedPlatformIds.add(platformId);
            }            
        }
    }
    
    public void clearMultipleAneWithSameExtensionIDPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfExtensionIdPackagedPlatformIds != null)
        {
            multipleAneWithSelfExtensionIdPackagedPlatformIds.remove(platformId);
        }
    }
    

    
    public void setMultipleAneWithSameInitializerPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfInitializerPackagedPlatformIds == null)
        {
            multipleAneWithSelfInitializerPackagedPlatformIds = new ArrayList<String>();
        }

        if(multipleAneWithSelfInitializerPackagedPlatformIds.contains(platformId) == false)
        {
            if(packagingNeededPlatforms.contains(platformId))
            {
                multipleAneWithSelfInitializerPackagedPlatformIds.add(platformId);
            }
        }
    }

    public void clearMultipleAneWithSameInitializerPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfInitializerPackagedPlatformIds != null)
        {
            multipleAneWithSelfInitializerPackagedPlatformIds.remove(platformId);
        }
    }

    public void setMultipleAneWithSameFinalizerPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfFinalizerPackagedPlatformIds == null)
        {
            multipleAneWithSelfFinalizerPackagedPlatformIds = new ArrayList<String>();
        }

        if(multipleAneWithSelfFinalizerPackagedPlatformIds.contains(platformId) == false)
        {
            if(packagingNeededPlatforms.contains(platformId))
            {
                multipleAneWithSelfFinalizerPackagedPlatformIds.add(platformId);
            }
        }
    }

    public void clearMultipleAneWithSameFinalizerPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfFinalizerPackagedPlatformIds != null)
        {
            multipleAneWithSelfFinalizerPackagedPlatformIds.remove(platformId);
        }
    }


    /**
     * airProject is the project that setPackagingNeeded passes to the ANEController.
     */
    public void setProject(IAIRBasedProject project)
    {
        this.airProject = project;
        dirty = true;
    }

    public void setRefferredInApplicationXML(boolean referredOrNot)
    {
        this.isReferredInApplicationXML = referredOrNot;
        dirty = true;
    }
   

    public void clearMultipleAneWithSameNativeLibraryPackagingErrorInfo (String platformId)
    {
        if(multipleAneWithSelfNativeLibraryPackagedPlatformIds != null)
        {
            multipleAneWithSelfNativeLibraryPackagedPlatformIds.remove(platformId);
        }        
    }
    
    /**
     * Same rule as the extension-ID variant, applied to native-library conflicts.
     */
    public void setMultipleAneWithSameNativeLibraryPackagingErrorInfo(String platformId)
    {
        if(multipleAneWithSelfNativeLibraryPackagedPlatformIds == null)
        {
            multipleAneWithSelfNativeLibraryPackagedPlatformIds = new ArrayList<String>();
        }

        if(multipleAneWithSelfNativeLibraryPackagedPlatformIds.contains(platformId) == false)
        {
            if(packagingNeededPlatforms.contains(platformId))
            {
                multipleAneWithSelfNativeLibraryPackagedPlatformIds.add(platformId);
            }
        }
    }
}
