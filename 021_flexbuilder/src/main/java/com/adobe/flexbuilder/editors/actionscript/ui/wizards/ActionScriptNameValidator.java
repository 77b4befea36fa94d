package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

public class ActionScriptNameValidator 
{
    /**
     * Returns null when the name is valid, otherwise a localized message; the codes come from the
     * identifier analyzer's file name check against the "as" extension.
     */
    private static String validateName(String name, String type,boolean allowestension) 
    {        
        int result = CMFactory.getASIdentifierAnalyzer().isValidFileName(name, "as"); //$NON-NLS-1$
        
        String message = null;
        switch (result) {
        case 0:
            message = null;
            break;
        case 3:
            message = ASMessages.format("NewActionScriptWizard.ASFilenameError", new String[] {type}); //$NON-NLS-1$
            break;
        case 4:
            message = ASMessages.format("NewActionScriptWizard.ASFilenameStartError", new String[] {type}); //$NON-NLS-1$
            break;
        case 2:
            message = ASMessages.format("NewActionScriptWizard.KeywordCollision", new String[] {name}); //$NON-NLS-1$
            break;
        case 1:
            message = ASMessages.format("NewActionScriptWizard.NoFileName", new String[] {type}); //$NON-NLS-1$
            break;
        // Any code not listed gets a generic invalid-name message.
        default:
            message = ASMessages.getString("NewActionScriptWizard.Invalid"); //$NON-NLS-1$
        }
        
        // Class and interface names must not carry the .as extension even when the analyzer
        // accepts them; only file names may.
        if (!allowestension && result==0)
        {
            if (name.endsWith(".as")) //$NON-NLS-1$
            {
                message = ASMessages.format("NewActionScriptWizard.ASFilenameError", new String[] {type}); //$NON-NLS-1$
            }
        }
        return message;
    }

    /**
     * Class name validator. returns an error msg that is displayed at the bottom of the wizard
     * @param className The class name to be validated
     * @return The generated error msg.
     */
    public static String validateClassName(String className) 
    {
        return validateName(className, ASMessages.getString("NewActionScriptClassWizard.TypeDescription"),false); //$NON-NLS-1$ 
    } 

    /**
     * Package Name Validator. Validates package name for each section.
     * @param packageName Package name to be validated.
     * @return The ASMessage
     */
    public static String validatePackageName(final String packageName) 
    {
        return validateQualifiedName(packageName, ASMessages.getString("NewActionScriptClassWizard.PackageType")); //$NON-NLS-1$
    }
    
    /**
     * Superclass Name validator.
     * @param superclassName Name of the superclass the new class extends.
     * @return ASMessage
     */
    public static String validateSuperClassName(final String superclassName) 
    {
        return validateQualifiedName(superclassName, ASMessages.getString("NewActionScriptClassWizard.SuperclassType")); //$NON-NLS-1$
    }
    
    private static String validateQualifiedName(String name, String type)
    {
        // validate each dot-separated segment on its own
        String[] names = name.split("\\."); //$NON-NLS-1$
        for (int i = 0; i < names.length; i++) {
            String message = validateName(names[i], type,false);
            if (message != null) {
                return message;
            }
        }      
        return null;
    }

    /**
     * Used by the Package Name field. If the name is null or empty displays a message indicating that the Default package warning is on.
     * @param packageName Name of the package the new class is to be placed in.
     * @return ASMessage to be displayed in the wizard error line if the Package field is not filled in. 
     */
    public static String warnPackageName(final String packageName) 
    {        
        //  show a warning that the default package is discouraged
        //  if no package name is specified
        if ((packageName == null) || (packageName.length() == 0))
        {
            return ASMessages.getString("NewActionScriptWizard.DiscourageDefaultPackage");
        }
        return null;
    }

    /**
     * Used for the Interface Name validation. 
     * @param interfaceName string
     * @return ASMessage 
     */
    public static String validateInterfaceName(String interfaceName) 
    {
        return validateName(interfaceName, ASMessages.getString("NewActionScriptInterfaceWizard.TypeDescription"),false); //$NON-NLS-1$
    }

    public static String validateFileName(String fileName) 
    {
        return validateName(fileName, ASMessages.getString("NewActionScriptFileWizard.TypeDescription"),true); //$NON-NLS-1$
    }
    
    /**
     * Used by the type name field. If the name begins with a lowercase letter displays an ASMessage 
     * @param typeName The class or interface name to be checked for a lowercase first letter.
     * @return String Error Message.
     */
    public static String warnTypeName(final String typeName) 
    {
        // show a warning that a type name beginning with a lowercase letter
        // is discouraged
        if ((typeName != null) && (typeName.length() > 0))
        {
            if (Character.isLowerCase(typeName.charAt(0)))
            {
                return ASMessages.getString("NewActionScriptWizard.DiscourageLowercase");
            }
        }
        return null;
    }
}
