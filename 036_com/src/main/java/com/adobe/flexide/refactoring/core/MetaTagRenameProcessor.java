/*
 * Renames style, event and effect definitions declared through metadata, always searching the
 * whole workspace for references.
 */
package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

public class MetaTagRenameProcessor extends ASRenameProcessor
{
	@Override
	public String getProcessorName()
	{
		IDefinition definition = getDefinition();
		
		// The label is chosen by definition kind; any other definition gets an empty name.
		if (definition instanceof IStyleDefinition)
			return Messages.getString("MetaTagRenameProcessor.RenameStyle"); //$NON-NLS-1$
		else if (definition instanceof IEventDefinition)
            return Messages.getString("MetaTagRenameProcessor.RenameEvent"); //$NON-NLS-1$
		else if (definition instanceof IEffectDefinition)
			return Messages.getString("MetaTagRenameProcessor.RenameEffect"); //$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

    @Override
    protected SearchScope determineScope(IDefinition definition)
    {
        // The definition is ignored, and the scope is built from the processor's file path alone.
        return SearchScope.createWorkspaceScope(getFilePath());
    }
}
