/*
 * Gives the rename processor its target definition by looking it up, at call time, from the offset
 * and file node held by the worker's dialog provider.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.refactor;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

final class OffsetDefinitionProvider implements IDefinitionProvider
{
	/**
	 * Left empty because getDefinition keeps no cache and looks the definition up afresh on each
	 * call, so there is nothing to refresh.
	 */
	public void refreshDefinition(IASNode node) 
	{
	}

	public IDefinition getDefinition()
	{
        // look up the definition just inside the start of the name
        ASOffsetInformation information = new ASOffsetInformation(worker.provider.offset + 1, worker.provider.fileNode);
                
        return information.getDefinition();
	}
	
	OffsetDefinitionProvider( final RenameWorker worker )
	{
		this.worker = worker;
	}
	
	final RenameWorker worker;
}
