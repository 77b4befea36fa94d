package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEffectTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEventTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

/**
 * Renames metadata-declared styles, events and effects; these are looked up by name across the
 * workspace.
 */
public class MetaTagRenameProcessor extends ASRenameProcessor
{
	@Override
	public String getProcessorName()
	{
		IDefinition definition = getDefinition();
		
		if (definition instanceof IStyleTag)
			return Messages.getString("MetaTagRenameProcessor.RenameStyle"); //$NON-NLS-1$
		else if (definition instanceof IEventTag)
            return Messages.getString("MetaTagRenameProcessor.RenameEvent"); //$NON-NLS-1$
		else if (definition instanceof IEffectTag)
			return Messages.getString("MetaTagRenameProcessor.RenameEffect"); //$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

    @Override
    protected SearchScope determineScope(IDefinition definition)
    {
        // Metadata names are used as strings in MXML and code anywhere, so the whole workspace is
        // searched.
        return SearchScope.createWorkspaceScope(getFilePath());
    }
}
