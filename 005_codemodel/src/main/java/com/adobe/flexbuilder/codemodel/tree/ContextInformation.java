package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.definitions.IDefinition;

/**
 * This contains information on what has scanned and what type of completion operation is being
 * requested.
 */
public class ContextInformation
{

    public enum ContextCategory
    {
        OVERRIDE_FUNCTION,
		FUNCTION_CALL
    }

    protected ContextCategory fCategory;
    protected int fStartOffset;
    protected IDefinition[] fDefinitions;

    /**
     * Values are stored as passed with no checks; the definitions array is not copied, so later
     * changes to it show through getDefinitions.
     */
    public ContextInformation(ContextCategory category, int startOffset, IDefinition[] definitions)
    {
        fCategory = category;
		fStartOffset = startOffset;
		fDefinitions = definitions;
    }

    public ContextCategory getCategory()
    {
        return fCategory;
    }

	public int getStartOffset()
	{
		return fStartOffset;
	}

	public IDefinition[] getDefinitions()
	{
		return fDefinitions;
	}

}
