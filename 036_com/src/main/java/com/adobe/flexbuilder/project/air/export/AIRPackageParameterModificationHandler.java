/*
 * Collects a packaging run's added, modified and optional standard launch parameters into parallel
 * name and parameter lists, then answers lookups against them. Construction drops null entries and
 * moves added parameters whose trimmed name starts with "FILE_TO_PACKAGE" into a separate
 * package-contents list. getModifiedParameter looks a name up in the standard list and then the
 * modified list, so a modified entry wins. getModifiedParameterValue returns the caller's original
 * value when the lookup finds nothing. handleModifiedPackaging passes this handler to the packager
 * only when something was added or modified.
 */
package com.adobe.flexbuilder.project.air.export;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * Helper class to aid package time
 * modification of the project parameters
 * 
 * 
 * 
 */
public class AIRPackageParameterModificationHandler {
    /**
     * Stays null when the two-argument constructor is used, which is why getModifiedParameter
     * checks it for null; otherwise its entries line up by index with standardParameters.
     */
    private ArrayList<String> standardParameterNames;
    private ArrayList<ILaunchParameter> standardParameters;
    /**
     * Holds only added parameters that are not package content, at the same index as their entry
     * in addedParameters.
     */
    private ArrayList<String> addedParameterNames;
    private ArrayList<ILaunchParameter> addedParameters;
    /**
     * Lines up by index with modifiedParameters, so indexOf on this list gives the position of the
     * matching parameter; with duplicate names only the first one is ever found.
     */
    private ArrayList<String> modifiedParameterNames;
    private ArrayList<ILaunchParameter> modifiedParameters;
    /**
     * Receives added parameters that isPackageContent accepts; they never appear in
     * addedParameterNames.
     */
    private ArrayList<ILaunchParameter> addedPackageContents;

    /**
     * @return the addedPackageContents
     */
    public ArrayList<ILaunchParameter> getAddedPackageContents() {
        return addedPackageContents;
    }

    /**
     * Constructor
     * 
     * @param adParameters
     * @param modifedParameters
     */
    public AIRPackageParameterModificationHandler(
            ILaunchParameter[] adParameters, ILaunchParameter[] modifedParameters) {
        init(adParameters, modifedParameters);
    }

    /**
     * @param addedParameters
     * @param modifedParameters
     */
    private void init(ILaunchParameter[] addedParameters,
            ILaunchParameter[] modifedParameters) {
        // Each call replaces the added, modified and package lists with new empty ones, but leaves
        // the standard lists alone.
        addedParameterNames = new ArrayList<String>();
        this.addedParameters = new ArrayList<ILaunchParameter>();
        modifiedParameters = new ArrayList<ILaunchParameter>();
        modifiedParameterNames = new ArrayList<String>();
        addedPackageContents = new ArrayList<ILaunchParameter>();

        if (addedParameters != null) {
            for (ILaunchParameter newParameter : addedParameters) {
                if (newParameter != null) {
                    // Package-content parameters are kept apart, so
                    // isNewParameterPresentOtherThanNewPackageContent does not count them.
                    if (isPackageContent(newParameter)) {
                        addedPackageContents.add(newParameter);
                    } else {
                        this.addedParameters.add(newParameter);
                        String name = newParameter.getName();
                        addedParameterNames.add(name);
                    }
                }
            }
        }
        if (modifedParameters != null) {
            for (ILaunchParameter launchParameter : modifedParameters) {
                if (launchParameter != null) {
                    modifiedParameters.add(launchParameter);
                    modifiedParameterNames.add(launchParameter.getName());
                }
            }
        }
    }

    /**
     * @param standardParameters
     * @param addedParameters
     * @param modifedParameters
     */
    public AIRPackageParameterModificationHandler(
            ILaunchParameter[] standardParameters,
            ILaunchParameter[] addedParameters,
            ILaunchParameter[] modifedParameters) {
        standardParameterNames = new ArrayList<String>();
        this.standardParameters = new ArrayList<ILaunchParameter>();
        if (standardParameters != null) {
            for (ILaunchParameter parameter : standardParameters) {
                if (parameter != null) {
                    this.standardParameters.add(parameter);
                    String name = parameter.getName();
                    standardParameterNames.add(name);
                }
            }
        }
        // The standard lists are filled before init is called, because init does not touch them.
        init(addedParameters, modifedParameters);

    }

    private boolean isPackageContent(ILaunchParameter newParameter) {
        if (newParameter != null) {
            String paramName = newParameter.getName();
            return isPackagingParameter(paramName);
        }
        return false;
    }

    /**
     * Check if there are any new parameters in the current packaging settings
     * 
     * @return
     */
    public boolean isNewParameterPresentOtherThanNewPackageContent() {
        if (addedParameterNames == null || addedParameterNames.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Check if there are any new or modified parameters present
     * 
     * @return
     */
    public boolean isModifiedOrNewParamPresent() {
        // A handler built only from standard parameters returns false here, so
        // handleModifiedPackaging then calls the packager's plain create().
        if (isNewParameterPresentOtherThanNewPackageContent()
                || isNewPackagingContenPresent()
                || isModifiedParameterPresent()) {
            return true;
        }
        return false;
    }

    private boolean isModifiedParameterPresent() {
        if (modifiedParameters == null || modifiedParameters.size() == 0) {
            return false;
        }
        return true;
    }

    private boolean isNewPackagingContenPresent() {
        if (addedPackageContents == null || addedPackageContents.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * This method gets the Modified parameter
     * 
     * @param parameterName
     *            is the name of the parameter that needs to be returned
     * @param currentValue
     *            is the original value of the parameter
     * @return
     */
    public ILaunchParameter getModifiedParameter(String parameterName,
            String currentValue) {
        // For a packaging parameter, the name that is looked up is replaced by a modified "FILE :
        // " name that matches currentValue. When currentValue is null, the original name is kept.
        if (isPackagingParameter(parameterName)) {
            parameterName = getModifiedPackageContentParameterName(
                    parameterName, currentValue);
        }
        ILaunchParameter requiredParameter = null;
        if (parameterName != null) {
            int index = -1;
            if (standardParameterNames != null) {
                index = standardParameterNames.indexOf(parameterName);
                if (index != -1) {
                    requiredParameter = standardParameters.get(index);
                }
            }
            // This runs after the standard lookup, so a modified parameter with the same name
            // replaces the standard result.
            index = modifiedParameterNames.indexOf(parameterName);
            if (index != -1) {
                requiredParameter = modifiedParameters.get(index);
            }
        }

        return requiredParameter;
    }

    /**
     * @param originalPacakgeParamterName
     * @param originalPackageFileString
     * @return
     */
    private String getModifiedPackageContentParameterName(
            String originalPacakgeParamterName, String originalPackageFileString) {
        if (originalPackageFileString != null) {
            return getModifiedPackagingParmeterName(originalPackageFileString);
        }
        return originalPacakgeParamterName;
    }

    /**
     * @param originalFileString
     * @return
     */
    private String getModifiedPackagingParmeterName(String originalFileString) {
        if (modifiedParameterNames != null) {
            for (String paramName : modifiedParameterNames) {
                // Example: the modified name is "FILE : assets/x.png" and the original is "x.png".
                // The edited value "assets/x.png" is longer, so small is "x.png" and big is
                // "assets/x.png". The extra text is "assets/", which sits at index 0, and 7 + 5 =
                // 12 equals the length of big. That is a match, and the full "FILE : assets/x.png"
                // name is returned.
                if (paramName.trim().indexOf("FILE : ") != -1) {
                    String editedPathValue = paramName.replace(
                            "FILE : ", "");
                    String smallString;
                    String bigString;
                    boolean isEdittedSmall = (editedPathValue.length() < originalFileString
                            .length());
                    if (isEdittedSmall) {
                        smallString = editedPathValue;
                        bigString = originalFileString;
                    } else {
                        smallString = originalFileString;
                        bigString = editedPathValue;
                    }
                    String additionalString = bigString.replace(smallString,
                            "");
                    // This matches when the two strings are equal, or roughly when the longer
                    // string is the shorter one with extra text in front of it.
                    if ((additionalString.length() == 0)
                            || ((bigString.indexOf(additionalString) == 0) && ((additionalString
                                    .length() + smallString.length()) == bigString
                                    .length()))) {
                        return paramName;
                    }

                }
            }

            // With no match, the original file string itself becomes the name that
            // getModifiedParameter looks up.
            return originalFileString;
        }
        return originalFileString;
    }

    /**
     * @param paramName
     */
    private boolean isPackagingParameter(String paramName) {
        // The test is a prefix test: indexOf equal to 0 on the trimmed name means it starts with
        // the marker.
        if (paramName != null
                && paramName.trim().indexOf("FILE_TO_PACKAGE") == 0) {
            return true;
        }
        return false;
    }

    /**
     * This method handles the packaing with modified handler.
     * 
     * @return
     * @throws IOException 
     * @throws CoreException 
     */
    public ArrayList<String> handleModifiedPackaging(IPackager packager) throws CoreException, IOException {
        // Only the create(this) overload receives this handler; when nothing was added or
        // modified, the packager builds from its unmodified settings.
        if (isModifiedOrNewParamPresent()) {
            return packager.create(this);
        }
        return packager.create();
    }

    
    /**
     * Get a list of new parameters added.
     * @return
     */
	public NewLaunchParameter[] getNewParameters() {
		// For the array copy to succeed, every element of addedParameters must be a
		// NewLaunchParameter instance.
		return addedParameters.toArray(new NewLaunchParameter[0]);
	}

	/**
	* This method gets the Modified parameter value
	* @param parameterName is the name of the parameter that needs to be returned
	* @param originalValue is the original value of the parameter
	* @return
	*/	
	public String getModifiedParameterValue(String parameterName,
			String originalValue) {
		// When the name is null or no parameter matches, the caller's originalValue is returned
		// unchanged.
		if(parameterName != null) {
			ILaunchParameter modifiedParameter = getModifiedParameter(parameterName, originalValue);
			if(modifiedParameter != null) {	
				return modifiedParameter.getValue();
			}
		}
		return originalValue;
	}

}
