package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Helper class to aid during package time modification operation on the
 * selected file
 * 
 * 
 * 
 */
public class AIRPackageParameterModificationHelper {
    public static final String FBValue = Messages.getString("AIRPackagingParameters.FBEmpyValue");

    /**
     * Gets the modified parameter file from the AIRPackagingParameterModification
     * handler, if not presen returns the orignal one
     * 
     * @param parmaeterName
     * @param originalFile
     * @param paramterModifcationHandler
     * @return
     */
    public static File getModifiedFile(String parmaeterName,
            File originalFile,
            AIRPackageParameterModificationHandler paramterModifcationHandler) {
        String modifiedPath = getModifiedParameterString(parmaeterName,
                originalFile != null ? originalFile.getPath() : null,
                paramterModifcationHandler);

        // A null path with an existing modified parameter means the value was explicitly unset
        // (VALUE_NOT_SET), so null tells the caller to leave the file out. A null path with no
        // parameter keeps the original. The absolute path is used here while the first lookup used
        // getPath, so for relative files the two lookups can use different strings.
        if (modifiedPath == null && paramterModifcationHandler != null) {
            ILaunchParameter modifiedParameter = paramterModifcationHandler
                    .getModifiedParameter(parmaeterName,
                            originalFile != null ? originalFile
                                    .getAbsolutePath() : null);
            if (modifiedParameter != null) {
                return null;
            }
        }

        // An unchanged value returns the same File instance, not a rebuilt one.
        if (modifiedPath == null
                || (originalFile != null && modifiedPath.equals(originalFile
                        .getPath()))) {
            return originalFile;
        }
        // A blank modified value, only whitespace, also means no file.
        if (modifiedPath.trim().length() == 0) {
            return null;
        }

        File modFile = new File(modifiedPath);
        // A relative edited path is resolved against the original file's parent folder. For
        // example, original "/p/bin/app.xml" edited to "res/a.png" gives "/p/bin/res/a.png". If
        // there is no parent it stays relative.
        if (!modFile.isAbsolute() && originalFile != null
                && originalFile.getParentFile() != null) {
            modFile = new File(originalFile.getParentFile().getAbsolutePath()
                    + File.separator + modifiedPath);
        }

        return modFile;

    }

    /**
     * This is a generic method which gets the Modified parameter value. It
     * takes the original parameter value and returns the modified one if
     * present.
     * 
     * @param parameterName
     *            is the name of the parameter that needs to be returned
     * @param parameterOriginalValue
     *            is the original value of the parameter
     * @return
     */
    public static String getModifiedParameterString(String parameterName,
            String parameterOriginalValue,
            AIRPackageParameterModificationHandler paramterModifcationHandler) {
        String modifedParameterValue = parameterOriginalValue;
        if (paramterModifcationHandler != null) {
            modifedParameterValue = paramterModifcationHandler
                    .getModifiedParameterValue(parameterName,
                            modifedParameterValue);
            // VALUE_NOT_SET is turned into null, so callers see "unset" and "absent" the same way
            // unless they check the handler again.
            if (modifedParameterValue != null
                    && modifedParameterValue
                            .equals(ILaunchParameter.VALUE_NOT_SET)) {
                modifedParameterValue = null;
            }
        }
        return modifedParameterValue;
    }

    /**
     * This method returns the modified handler for the exportwizard.
     * 
     * @param project
     * @param platformId
     * @param buildTargetName
     * @param paramType
     * @return
     */
    public static AIRPackageParameterModificationHandler getModificationPackageHandler(
            IActionScriptProject project, String platformId,
            String buildTargetName, ILaunchParameter.ParameterType paramType) {
        // Only AIR-based projects have a handler; for any other project null is returned, and
        // callers must cope with it.
        if (project instanceof IAIRBasedProject) {
            IAIRBasedProject airProject = (IAIRBasedProject) project;
            ILaunchParameter[] addedParameters = ActionscriptBuildTargetSettingsHelper
                    .getAddedParameters(airProject, platformId,
                            buildTargetName, paramType);
            ILaunchParameter[] modifiedParameters = ActionscriptBuildTargetSettingsHelper
                    .getModifiedParameters(airProject, platformId,
                            buildTargetName, paramType);
            return getModificationPackageHandler(addedParameters,
                    modifiedParameters);
        }
        return null;
    }

    /**
     * returns a @link AIRPackageParameterModificationHandler based on if the
     * parameters do not have new or modified parameters.
     * 
     * @param addedParameters
     * @param modifiedParameters
     * @return
     */
    public static AIRPackageParameterModificationHandler getModificationPackageHandler(
            ILaunchParameter[] addedParameters,
            ILaunchParameter[] modifiedParameters) {
        // No handler is made when nothing was added or modified. Null means plain packaging, and
        // every helper here accepts a null handler.
        if ((addedParameters == null || addedParameters.length == 0)
                && (modifiedParameters == null || modifiedParameters.length == 0)) {
            return null;
        }
        return new AIRPackageParameterModificationHandler(addedParameters,
                modifiedParameters);
    }

    /**
     * returns a @link AIRPackageParameterModificationHandler based on if the
     * parameters do not have new, standard or modified parameters.
     * 
     * @param standardParameters
     * @param addedParameters
     * @param modifiedParameters
     * @return
     */
    public static AIRPackageParameterModificationHandler getModificationPackageHandler(
            ILaunchParameter[] standardParameters,
            ILaunchParameter[] addedParameters,
            ILaunchParameter[] modifiedParameters) {
        // Here a handler is made even when only standard parameters exist.
        if ((addedParameters == null || addedParameters.length == 0)
                && (modifiedParameters == null || modifiedParameters.length == 0)
                && (standardParameters == null || standardParameters.length == 0)) {
            return null;
        }
        return new AIRPackageParameterModificationHandler(standardParameters,
                addedParameters, modifiedParameters);
    }

	/**
	 * @param parameterNames
	 * @return
	 */
	public static ArrayList<ILaunchParameter> getEmptyPackageParameters(ArrayList<String> parameterNames) {
		ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
		if(parameterNames != null) {
			for (String packagingParameterName : parameterNames) {
				// Each name gets FBValue, the localized empty marker, as its value.
				LaunchParameter parameter = new LaunchParameter(packagingParameterName, AIRPackageParameterModificationHelper.FBValue);
				parameters.add(parameter);
			}									
		}
		return parameters;
	}

	/**
	 * Returns the path of the modified parameter
	 * @param paramterName
	 * @param destination
	 * @param paramterModifcationHandler
	 * @return
	 */
	public static IPath getModifiedPath(String paramterName, IPath destination,
			AIRPackageParameterModificationHandler paramterModifcationHandler) {
		// A null result, meaning a removed or blank path, falls back to the destination, so a
		// caller here can never see a path that was cleared.
		File modifiedFile = getModifiedFile(paramterName, destination != null ? destination.toFile() : null, paramterModifcationHandler);
		if(modifiedFile != null) {
			return new Path(modifiedFile.getAbsolutePath());
		}
		return destination;
	}

	/**
	 * @param paramterName
	 * @param originalFile
	 * @param paramterModifcationHandler
	 * @return
	 */
	public static String getModifiedFilePathString(
			String paramterName,
			File originalFile,
			AIRPackageParameterModificationHandler paramterModifcationHandler) {
		File modifiedFile = getModifiedFile(paramterName, originalFile,
				paramterModifcationHandler);

		// This repeats getModifiedFile's unset check so that an unset parameter gives null rather
		// than the original path.
		if (modifiedFile == null && paramterModifcationHandler != null) {
			ILaunchParameter modifiedParameter = paramterModifcationHandler
					.getModifiedParameter(paramterName,
							originalFile != null ? originalFile
									.getAbsolutePath() : null);
			if (modifiedParameter != null) {
				return null;
			}
		}

		// A blank File path would still resolve to the working directory, so the trim check
		// rejects it before the absolute path is returned.
		if (modifiedFile != null && modifiedFile.getAbsolutePath() != null
				&& modifiedFile.getPath().trim().length() != 0) {
			return modifiedFile.getAbsolutePath();
		}
		if (originalFile != null && originalFile.getAbsolutePath() != null
				&& originalFile.getPath().trim().length() != 0) {
			return originalFile.getAbsolutePath();
		}
		return null;
	}

	/**
	 * @param originalFile
	 * @param modifiedFile
	 * @return
	 */
	public static boolean isFileDifferent(File originalFile, File modifiedFile) {
		// When both files are null they count as the same. When only one is null they count as
		// different. Otherwise the absolute paths are compared.
		boolean retValue = true;
		if (originalFile != null) {
			if (!(modifiedFile != null && (originalFile
					.getAbsolutePath().equals(modifiedFile
					.getAbsolutePath())))) {
				retValue = true;
			} else {
				retValue = false;
			}
		} else {
			if (modifiedFile == null) {
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * Check if the specified parameter should be made editable in the packaging page 
	 * @param parameterName
	 * @param project
	 * @return
	 */
	public static boolean isParameterNeededInAirVersion(String parameterName, IActionScriptProject project) {
		Version airVersion = null;
		// The SDK may be missing. A null version then makes every parameter count as needed.
		if(project.getProjectSettings().getFlexSDK() != null){
			airVersion = project.getProjectSettings().getFlexSDK()
					.getAirVersion();
		}
		return isParameterNeededInAirVersion(parameterName, airVersion);
	}
	/**
	 * Check if the specified parameter should be made editable in the packaging page 
	 * @param parameterName
	 * @param airVersion
	 * @return
	 */
	public static boolean isParameterNeededInAirVersion(String parameterName,
			Version airVersion) {
		if(parameterName != null) {
			// These two flags are hidden only when the SDK's AIR version is below
			// FLASHSDK_VERSION_34. An unknown version keeps them.
			if(
				(
					parameterName.equals("-hideAneLibSymbols") 
					|| parameterName.equals("-sampler")
				)
				&& airVersion != null
				&& airVersion.compareTo(FlexProjectConstants.FLASHSDK_VERSION_34) < 0
				
			)  {
				return false;
			}
		}
		return true;
	}
	
}
