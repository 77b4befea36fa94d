package com.adobe.flexbuilder.editors.actionscript.lookup;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IFunction.FunctionClassification;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.IVariable.VariableClassification;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MxmlIdAttribute;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;

/**
 * An editor-side snapshot of a definition and, optionally, of the reference to it at the caret;
 * the values are copied out of the code model when it is built.
 */
public class ASDefinition
{
    /**
     * Enumeration of the types of definitions.
     */
    public static class DefinitionClassification
    {
        /**
         * Private, so the seven constants below are the only instances and can be compared with
         * ==.
         */
        private DefinitionClassification(int type)
        {
            this.fType = type;
        }

        public int type()
        {
            return fType;
        }
        
        private int fType;

        public static DefinitionClassification CLASS_OR_INTERFACE = new DefinitionClassification(0);
        public static DefinitionClassification FUNCTION = new DefinitionClassification(1);
        public static DefinitionClassification VARIABLE = new DefinitionClassification(2);
        public static DefinitionClassification OTHER = new DefinitionClassification(3);
        public static DefinitionClassification EVENT = new DefinitionClassification(4);
        public static DefinitionClassification EFFECT = new DefinitionClassification(5);
        public static DefinitionClassification STYLE = new DefinitionClassification(6);
    }
    
    /**
     * @return The path of the file that contains the code for this definition.  May be null.
     */
    public String getDefinitionActualPath()
    {
        return fDefinitionActualPath;
    }
    
    /**
     * @return The path of the file that contains the code for the source of this definition,
     *         or null if the source for this definition is not available in a file.
     */
    public String getDefinitionSourcePath()
    {
        return fDefinitionSourcePath;
    }

    /**
     * @return The offset of the definition in the containing file, or -1 if
     *          the definition represents an implicit object or does not appear
     *          in a file (such as builtins).
     */
    public int getDefinitionOffset()
    {
        return fDefinitionOffset;
    }

    /**
     * @return The length of the name portion of the definition, or -1 if the length
     *         is not known.
     */
    public int getDefinitionLength()
    {
        return fDefinitionLength;
	}

    /**
     * The unqualified name of the definition as it was written in the source code.  It is
     * possible that the qualifier for the name has an alias that is used in the source code
     * and the qualifiedName used for lookup purposes uses the full name.  This provides a way
     * to compare the string that is actually at the location in the source code with the string
     * used for lookup.
     * 
     * @return The unqualified name of the definition as it appeared in the source.
     */
    public String getDefinitionShortName()
    {
        return fDefinitionShortName;
    }

    /**
     * The fully qualified name of the definition.
     * 
     * @return The fully qualified name of the definition.
     */
    public String getDefinitionQualifiedName()
    {
        return fDefinitionQualifiedName;
    }

    /**
     * The offset of the reference in the ActionScript code (the cursor offset.)
     * @return The offset of the reference in the ActionScript code (the cursor offset.)
     */
    public int getReferenceOffset()
    {
        return fReferenceOffset;
    }

    /**
     * The length of the name portion of the reference in the ActionScript code
     * @return The length of the name portion of the reference in the ActionScript code
     */
    public int getReferenceLength()
    {
        return fReferenceLength;
    }

    /**
     * The "nearest" type for the definition.
     *
     * The nearest type for a definition depends on its classification:
     * - the resolved type for a VARIABLE or FUNCTION
     * - the qualified name for a definition that represents the type
     * - for all other definitions, returns the empty string.
     * @return The "nearest" type for the definition.
     */
    public String getEvaluationType()
    {
        return fEvaluationType;
    }

    /**
     * The type that defines the definition.
     * 
     * @return The qualified name of the defining type.
     */
    public String getDefiningType()
    {
        return fDefiningType;
    }

    /**
     * Returns the type within which the reference exists, or null if not a
     * member reference.  This evaluates only explicit member references of
     * the form var.definition, and does not handle references that occur
     * within a function.
     * @return The type within which the reference exists, or null if not a
     * member reference. This evaluates only explicit member references of
     * the form var.definition, and does not handle references that occur
     * within a function.
     */
    public String getContainingType()
    {
        return fContainingType;
    }

    /**
     * @return The classification for this definition.
     */
    public DefinitionClassification getClassification()
    {
        return fClassification;
    }

    /**
     * Constructor.
     *
     * The reference information is not initialized for the definition.
     *
     * @param definition The definition to wrap.
     */
    public ASDefinition(IDefinition definition)
    {
        fDefinitionActualPath = definition.getContainingFilePath();
        fDefinitionSourcePath = definition.getContainingSourceFilePath();
        fDefinitionShortName = definition.getName();
        fEvaluationType = computeEvaluationType(definition);
        fDefinitionQualifiedName = definition.getQualifiedName();
        fDefiningType = computeDefiningType(definition);
        fDefinitionOffset = definition.getNameStart();
        // For example, a name from offset 10 to 15 gives a length of 5.
        fDefinitionLength = definition.getNameEnd() - definition.getNameStart();
        fClassification = computeClassification(definition);
        fReferenceOffset = -1;
        fReferenceLength = -1;
        fContainingType = null;
    }

    /**
     * Constructs a definition for an implicitly declared definition that does not exist in a file.
     *
     * You can provide the definition's short name or qualified name, since they will be the same
     * for these only-by-name definitions.
     *
     * The containing file path, definition offset, and length are null/-1.
     * Optional setting of the reference information can be done after construction.
     * @param name A name that represents both the qualified and short name for the definition.
     * @param proposedType The proposed type for the definition.
     */
    public ASDefinition(String name, DefinitionClassification proposedType)
    {
            fDefinitionActualPath = null;
            fDefinitionSourcePath = null;
            fDefinitionShortName = name;
            fEvaluationType = name;
            fDefinitionQualifiedName = name;
            fDefiningType = name;
            fDefinitionOffset = -1;
            fDefinitionLength = -1;
            fClassification = proposedType;
            fReferenceOffset = -1;
            fReferenceLength = -1;
            fContainingType = null;
    }

    /**
     * Constructs a definition when you don't have known values for all the possible pieces describing the definition.
     *
     * The containing path is null, just like any implicit definition.  For explicit definitions, if you do not know
     * the containing file, you can use this constructor, and supply whatever known values you have.
     * @param name
     * @param definingType
     * @param proposedType
     */
    public ASDefinition(String name, String definingType, DefinitionClassification proposedType)
	{
            fDefinitionActualPath = null;
            fDefinitionSourcePath = null;
            fDefinitionShortName = name;
            fEvaluationType = name;
            fDefinitionQualifiedName = name;
            fDefiningType = definingType;
            fDefinitionOffset = -1;
            fDefinitionLength = -1;
            fClassification = proposedType;
            fReferenceOffset = -1;
            fReferenceLength = -1;
            fContainingType = null;
    }

    /**
     * Constructor for a definition at a known location in a file.  The file path for both path fields is the same.
     */
    public ASDefinition(String containing, int definitionOffset, int definitionLength, String definitionName, DefinitionClassification proposedType)
    {
            fDefinitionActualPath = containing;
            fDefinitionSourcePath = containing;
            fDefinitionShortName = definitionName;
            fEvaluationType = definitionName;
            fDefinitionQualifiedName = definitionName;
            fDefiningType = definitionName;
            fDefinitionOffset = definitionOffset;
            fDefinitionLength = definitionLength;
            fClassification = proposedType;
            fReferenceOffset = -1;
            fReferenceLength = -1;
            fContainingType = null;
    }

    /**
     * Sets additional information about the "reference" to the definition.
     * @param reference The IExpressionNode that represents this definition as used in source.
     */
    public void setReferenceInformation(IExpressionNode reference)
    {
        // The reference length comes from the definition's short name, not from the node, so an
        // aliased or qualified spelling in the source can be a different length.
        fContainingType = computeContainingType(reference);
        // A node that is also a definition is measured from its name start, so modifiers or
        // keywords before the name are skipped.
        fReferenceOffset = reference instanceof IDefinition ? ((IDefinition)reference).getNameStart() : reference.getStart();
        fReferenceLength = fDefinitionShortName.length();
    }

    /**
     * Sets the reference information directly.  Some uses of this method do not have an IExpressionNode.
     * @param referenceOffset The offset in the original source.
     * @param referenceLength The length 
     * @param containingDefinition The type the contains the reference or null.
     */
    public void setReferenceInformation(int referenceOffset, int referenceLength, IDefinition containingDefinition)
    {
        fContainingType = containingDefinition != null ? containingDefinition.getQualifiedName() : null;
        fReferenceOffset = referenceOffset;
        fReferenceLength = referenceLength;
    }

    /**
     * Computes the classification by examining the type of the definition.
     *
     * @param d The definition to classify.
     * @return The classification for the definition.
     */
    private DefinitionClassification computeClassification(IDefinition d)
    {
        // Class and interface come first, so a definition that matches more than one of these
        // types is classed by the first match.
        if (d instanceof IClass || d instanceof IInterface)
            return DefinitionClassification.CLASS_OR_INTERFACE;
        else if (d instanceof IVariable)
            return DefinitionClassification.VARIABLE;
        else if (d instanceof IFunction)
            return DefinitionClassification.FUNCTION;
        else
            return DefinitionClassification.OTHER;
    }

    /**
     * Computes the nearest type by resolving the type of the variable or function, or returning
     * the qualified name if the definition represents a type.
     * @param d The definition to resolve.
     * @return The qualified name of the nearest type for the definition.
     */
    private String computeEvaluationType(IDefinition d)
    {
        if (d instanceof IClass || d instanceof IInterface)
            return d.getQualifiedName();

        // If we actually have a variable, then go get the type for the variable.
        // Otherwise, we shouldn't look at the type.
        if (d instanceof IVariable)
        {
            // A new cache per call means no resolved types are kept between calls.
            IDefinition nearestType = ((IVariable) d).resolveVariableType(new ASDefinitionCache());
            if (nearestType != null)
                return nearestType.getQualifiedName();
        }

        if (d instanceof IFunction)
        {
            IDefinition nearestType = ((IFunction)d).resolveReturnType(new ASDefinitionCache());
            if (nearestType != null)
                return nearestType.getQualifiedName();
            else
                return ((IFunction)d).getReturnType(); // This might be a qualified name of a class that does not exist in the source tree
        }
        
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Returns the name of the type that contains the referenced definition
     * @param n the reference node to return the containing type for
     * @return The name of the type that contains the referenced definition
     */
    private String computeContainingType(IASNode n)
    {
        // If this reference is part of a member expression with the form var.definition
        // then we want the type information for the var, which defines the member access
        // on the right side. Get the probable type information from the left side.
        if (n.getParent() instanceof MemberAccessExpressionNode
        	&& ((MemberAccessExpressionNode)n.getParent()).getRight() == n)
        {
            // Extract the name of the variable.
            IExpressionNode left = ((MemberAccessExpressionNode)n.getParent()).getLeft();
            IDefinition d = left.getDefinition();
            if (d instanceof IVariable)
                d = ((IVariable) d).resolveVariableType(new ASDefinitionCache());
            if (d != null && d instanceof IType)
                return d.getQualifiedName();
        }
        return null;
    }

    /**
     * Computes the defining type by finding the parent node of a particular type in certain
     * cases.
     *
     * There are some definition classifications that do not have their defining type located
     * inside of their own definition.
     *
     * @param d The definition to compute the type for.
     * @return The defining type of the definition.
     */
    private String computeDefiningType(IDefinition d)
    {
        // Do the most trivial thing possible.
        if (d instanceof IClass || d instanceof IInterface)
            return d.getQualifiedName();
        
        // MxmlIdAttribute variables skip the member lookup below and fall through to the function
        // check, then to the empty string.
        if (d instanceof IVariable && !(d instanceof MxmlIdAttribute))
        {
            IVariable v = (IVariable) d;
            VariableClassification c = v.getVariableClassification();
            if (c == VariableClassification.CLASS_MEMBER)
            {
                // A class member is expected to have an IClass ancestor; if it has none, the
                // result is null and this line throws.
                IClass container = (IClass) ((IASNode)d).getAncestorOfType(IClass.class);
                return container.getQualifiedName();
            }
            else if (c == VariableClassification.INTERFACE_MEMBER)
            {
                IInterface container = (IInterface) ((IASNode)d).getAncestorOfType(IInterface.class);
                return container.getQualifiedName();
            }
            else
            {
                // Local variables and parameters can't give us a sane defining type.
                return d.getQualifiedName();
            }
        }

        if (d instanceof IFunction)
        {
            IFunction f = (IFunction) d;
            FunctionClassification c = f.getFunctionClassification();
            if (c == FunctionClassification.CLASS_MEMBER)
            {
                IClass container = (IClass) ((IASNode)d).getAncestorOfType(IClass.class);
                return container.getQualifiedName();
            }
            else if (c == FunctionClassification.INTERFACE_MEMBER)
            {
                IInterface container = (IInterface) ((IASNode)d).getAncestorOfType(IInterface.class);
                return container.getQualifiedName();
            }
            else
            {
                // Global functions can't give us a sane defining type.
                return d.getQualifiedName();
            }
        }

        // Anything else has no defining type.
        return "";
    }

    /**
     * Boolean indicating whether or not this object is an implicit definition.
     *
     * An implicit definition is one which does not have a physical representation in a file,
     * such as built in declarations or the dynamic nature of ActionScript, which allows
     * you to use variables without declaring them.  It's hard to go to their definition.
     *
     * @return True if this is an implicit definition.
     */
    public boolean isImplicit()
    {
        // Both values are -1 for the name-only constructors; either one being -1 is enough to
        // count as implicit.
        return fDefinitionOffset == -1 || fDefinitionLength == -1;
    }

    private String fDefinitionActualPath = null;
    private String fDefinitionSourcePath = null;
    private int fDefinitionOffset = -1;
    private int fDefinitionLength = -1;
    protected String fDefinitionShortName = null;
    protected String fDefinitionQualifiedName;
    private int fReferenceOffset;
    private int fReferenceLength;
    private String fEvaluationType;
    private String fDefiningType;
    private String fContainingType;
    private DefinitionClassification fClassification;
}
