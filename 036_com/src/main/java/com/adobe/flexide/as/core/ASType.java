/*
 * Sorts a compiler definition into one of a fixed set of categories, and offers predicates that
 * group those categories. getASType tests the definition's type in a fixed order, so a definition
 * of several types gets the first match. Variables and functions are split first by the static
 * modifier and then by their classification; namespaces are split by whether they are package
 * members. The is* helpers take a category rather than a definition.
 */
package com.adobe.flexide.as.core;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;

public enum ASType
{
    CLASS,
    VECTOR,
    INTERFACE,
    MEMBER_FUNCTION,
    STATIC_FUNCTION,
    PACKAGE_FUNCTION,
    MEMBER_VARIABLE,
    LOCAL_VARIABLE,
    ARGUMENT,
    STATIC_VARIABLE,
    PACKAGE_VARIABLE,
    OTHER,
    PACKAGE,
    EVENT,
    EFFECT,
    STYLE,
    OVERRIDDEN_FUNCTION,
    NAMESPACE,
    LOCAL_NAMESPACE,
    VOID,
    METADATA,
    TEMPLATES,;
    
    
    /**
     * A null argument matches no instanceof test and fails the null guard on the void check, so it
     * returns OTHER.
     */
    public static ASType getASType(final IDefinition decl)
    {
        if (decl instanceof IClassDefinition)
        {
            return ASType.CLASS;
        }
        else if (decl instanceof IAppliedVectorDefinition)
        {
            return ASType.VECTOR;
        }
        else if (decl instanceof IInterfaceDefinition)
        {
            return ASType.INTERFACE;
        }
        else if (decl instanceof IVariableDefinition)
        {
            // Static is checked before the classification, so a static class member yields
            // STATIC_VARIABLE, never MEMBER_VARIABLE.
            if (decl.hasModifier(ASModifier.STATIC))
            {
                return ASType.STATIC_VARIABLE;
            }
            
            switch (((IVariableDefinition) decl).getVariableClassification())
            {
            case LOCAL:
                return ASType.LOCAL_VARIABLE;
            case PARAMETER:
                return ASType.ARGUMENT;
            case CLASS_MEMBER:
            case MXML_ID:
                return ASType.MEMBER_VARIABLE;
            case PACKAGE_MEMBER:
                return ASType.PACKAGE_VARIABLE;
            // File-level variables are grouped with locals rather than with package variables.
            case FILE_MEMBER:
                return ASType.LOCAL_VARIABLE;
            // Other classifications leave the switch and fall through to the void check below,
            // usually ending as OTHER.
            default:
                break;
            }
        }
        else if (decl instanceof IFunctionDefinition)
        {
            if (decl.hasModifier(ASModifier.STATIC))
            {
                return ASType.STATIC_FUNCTION;
            }
            
            switch (((IFunctionDefinition) decl).getFunctionClassification())
            {
            case CLASS_MEMBER:
                // Only class members are checked for override; interface members always map to
                // MEMBER_FUNCTION.
                if (((IFunctionDefinition) decl).isOverride())
                {
                    return ASType.OVERRIDDEN_FUNCTION;
                }
                return ASType.MEMBER_FUNCTION;
            case INTERFACE_MEMBER:
                return ASType.MEMBER_FUNCTION;
            case PACKAGE_MEMBER:
                return ASType.PACKAGE_FUNCTION;
            default:
                break;
            }
            
        }
        else if (decl instanceof IEventDefinition)
        {
            return ASType.EVENT;
        }
        else if (decl instanceof IEffectDefinition)
        {
            return ASType.EFFECT;
        }
        else if (decl instanceof IStyleDefinition)
        {
            return ASType.STYLE;
        }
        else if (decl instanceof INamespaceDefinition)
        {
            // Only package-level namespaces map to NAMESPACE; every other classification, whatever
            // it is, maps to LOCAL_NAMESPACE.
            if (((INamespaceDefinition) decl).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
            {
                return ASType.NAMESPACE;
            }
            else
            {
                return ASType.LOCAL_NAMESPACE;
            }
        }
        else if (decl instanceof IPackageDefinition)
        {
            return ASType.PACKAGE;
        }
        
        // Reached by definitions matching no tested type and by variables or functions whose
        // classification fell through; a base name equal to the void constant gives VOID.
        if (decl != null && decl.getBaseName().compareTo(IASLanguageConstants.void_) == 0)
        {
            return ASType.VOID;
        }
        
        return ASType.OTHER;
    }
    
    /**
     * Covers all five variable categories, ARGUMENT included; a null category throws
     * NullPointerException at the enum switch.
     */
    public static boolean isVariable(final ASType asType)
    {
        switch (asType)
        {
        case ARGUMENT:
        case LOCAL_VARIABLE:
        case MEMBER_VARIABLE:
        case PACKAGE_VARIABLE:
        case STATIC_VARIABLE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * True only for the three declared kinds EVENT, EFFECT and STYLE; the METADATA constant itself
     * returns false.
     */
    public static boolean isMetadata(final ASType asType)
    {
        switch (asType)
        {
        case EVENT:
        case EFFECT:
        case STYLE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * VECTOR counts as a class here, so code that takes the class path also handles applied vector
     * types.
     */
    public static boolean isClass(final ASType asType)
    {
        if (asType == ASType.CLASS || asType==ASType.VECTOR)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Includes OVERRIDDEN_FUNCTION alongside the member, static and package kinds, so an override
     * is still treated as a function.
     */
    public static boolean isFunction(final ASType asType)
    {
        switch (asType)
        {
        case MEMBER_FUNCTION:
        case OVERRIDDEN_FUNCTION:
        case PACKAGE_FUNCTION:
        case STATIC_FUNCTION:
            return true;
        default:
            return false;
        }
    }
}
