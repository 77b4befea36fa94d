package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

/**
 * This contains information on what has scanned and what type of completion operation is being
 * requested.
 */
public class CompletionInformation
{
    /**
     * Context of the request
     */
    public enum CompletionCategory
    {
        /**
         * dot suggest
         */
        MEMBER_ACCESS,

        VARIABLE_TYPE,

        ARGUMENT_TYPE,

        FUNCTION_RETURN_TYPE,

        OVERRIDE_FUNCTION_NAME,

        CONSTRUCTOR_NAME,

        BASE_CLASS_NAME,

        IMPLEMENTED_INTERFACE_NAME,

        BASE_INTERFACE_NAME,

        AS_TYPE,

        IS_TYPE,

        IMPORTED_PACKAGE,

        /**
         * package completion
         */
        PACKAGE_NAME,

        LOCAL,

        EVENT_LISTENERS,

        EVENT_HANDLER,

        STYLES,
        
        /**
         * Namespaces available
         */
        NAMESPACES,
        
        /**
         * For the case where we are completing something after a namespace 
         * which represents a sign that we should reach into the namespace set
         * and pick up whatever we find there.
         */
        NAMESPACE_ACCESS,

        TYPED_COLLECTION_TYPE,

        RETURN_VALUE,

		FUNCTION_CALL_ARGUMENT,

 		METADATA_NAME,
		
        METADATA_ATTRIBUTE
    }

    /**
     * Only category, offset, definitions and context node come from the constructor; fFirstItem
     * and fNamespace stay null and fIsStatic false until their setters are called.
     */
    protected CompletionCategory fCategory;
    protected int fReplacementOffset;
    protected IDefinition[] fDefinitions;
    protected String fFirstItem;
    protected INamespaceDefinition fNamespace;
    protected boolean fIsStatic;
    protected IASNode fContextNode;

    /**
     * The definitions array is stored as passed, not copied, and getDefinitions hands back that
     * same array; null is not checked.
     */
    public CompletionInformation(CompletionCategory category, IASNode contextNode, int replacementOffset,
            IDefinition[] definitions)
    {
        fCategory = category;
        fReplacementOffset = replacementOffset;
        fDefinitions = definitions;
        fContextNode = contextNode;
    }

    public void setFirstItem(String firstItem)
    {
        fFirstItem = firstItem;
    }

    public void setIsStatic(boolean isStatic)
    {
        fIsStatic = isStatic;
    }

    /**
     * False unless setIsStatic(true) has been called.
     */
    public boolean isStaticContext()
    {
        return fIsStatic;
    }

    public void setNamespace(INamespaceDefinition ns)
    {
        fNamespace = ns;
    }

    /**
     * Null until setNamespace is called.
     */
    public INamespaceDefinition getNamespace()
    {
        return fNamespace;
    }

    public CompletionCategory getCategory()
    {
        return fCategory;
    }

    /**
     * Changes the category, for the cases where context alone is insufficient to determine it.
     */
    public void setCategory(CompletionCategory category)
    {
        fCategory = category;
    }

    public int getReplacementOffset() 
    {
        return fReplacementOffset;
    }

    public IDefinition[] getDefinitions() 
    { 
        return fDefinitions; 
    }
    
    public IASNode getContextNode() 
    {
        return fContextNode;
    }
    
    /**
     * Null until setFirstItem is called.
     */
    public String getFirstItem()
    {
        return fFirstItem;
    }
}
