package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.common.ASModifier;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.ITypedClass;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEffectTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEventTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;

/**
 * Kind of a code-model definition, used to sort and classify declarations; getASType maps a
 * definition to exactly one kind.
 */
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
     * The instanceof checks run in order, so a definition matching several interfaces gets the
     * first kind listed. A null definition falls through every check and yields OTHER.
     */
    public static ASType getASType(final IDefinition decl)
    {
        if (decl instanceof IClass)
        {
            return ASType.CLASS;
        }
        else if (decl instanceof ITypedClass)
        {
            return ASType.VECTOR;
        }
        else if (decl instanceof IInterface)
        {
            return ASType.INTERFACE;
        }
        else if (decl instanceof IVariable)
        {
            // The static modifier is tested before the classification, so a static member of any
            // classification reports STATIC_VARIABLE.
            if (decl.hasModifier(ASModifier.STATIC))
            {
                return ASType.STATIC_VARIABLE;
            }
            
            switch (((IVariable) decl).getVariableClassification())
            {
            case LOCAL:
                return ASType.LOCAL_VARIABLE;
            case ARGUMENT:
                return ASType.ARGUMENT;
            case CLASS_MEMBER:
            case MXML_ID:
                return ASType.MEMBER_VARIABLE;
            case PACKAGE_MEMBER:
                return ASType.PACKAGE_VARIABLE;
            // File-level variables are reported as local, not package, variables.
            case FILE_MEMBER:
                return ASType.LOCAL_VARIABLE;
            // An unlisted variable classification falls through to the void-name test and then
            // OTHER.
            default:
                break;
            }
        }
        else if (decl instanceof IFunction)
        {
            // As with variables, static wins over classification, so a static override reports
            // STATIC_FUNCTION, not OVERRIDDEN_FUNCTION.
            if (decl.hasModifier(ASModifier.STATIC))
            {
                return ASType.STATIC_FUNCTION;
            }
            
            switch (((IFunction) decl).getFunctionClassification())
            {
            case CLASS_MEMBER:
                if (((IFunction) decl).isOverride())
                {
                    return ASType.OVERRIDDEN_FUNCTION;
                }
                return ASType.MEMBER_FUNCTION;
            // Interface members are never marked OVERRIDDEN_FUNCTION; only class members are
            // checked with isOverride.
            case INTERFACE_MEMBER:
                return ASType.MEMBER_FUNCTION;
            case PACKAGE_MEMBER:
                return ASType.PACKAGE_FUNCTION;
            default:
                break;
            }
            
        }
        else if (decl instanceof IEventTag)
        {
            return ASType.EVENT;
        }
        else if (decl instanceof IEffectTag)
        {
            return ASType.EFFECT;
        }
        else if (decl instanceof IStyleTag)
        {
            return ASType.STYLE;
        }
        else if (decl instanceof INamespace)
        {
            // Only package-level namespaces are NAMESPACE; every other classification becomes
            // LOCAL_NAMESPACE.
            if (((INamespace) decl).getNamespaceClassification() == INamespace.NamespaceClassification.PACKAGE_MEMBER)
            {
                return ASType.NAMESPACE;
            }
            else
            {
                return ASType.LOCAL_NAMESPACE;
            }
        }
        else if (decl instanceof IPackage)
        {
            return ASType.PACKAGE;
        }
        
        // Reached only when no interface matched or a variable or function classification was
        // unlisted; a definition named void then maps to VOID.
        if (decl != null && decl.getName().compareTo(IASLanguageConstants.void_) == 0)
        {
            return ASType.VOID;
        }
        
        return ASType.OTHER;
    }
    
    /**
     * VOID, OTHER and the function kinds are all false here.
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
     * Vector types count as classes here, while INTERFACE does not.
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
