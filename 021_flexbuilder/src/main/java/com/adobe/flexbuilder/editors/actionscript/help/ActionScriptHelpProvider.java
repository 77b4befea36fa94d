package com.adobe.flexbuilder.editors.actionscript.help;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.help.IHelpResource;

/**
 * Context help of the ActionScript editor: the language reference page of the definition at the
 * caret.
 */
public class ActionScriptHelpProvider implements IContextProvider
{
	public int getContextChangeMask()
	{
		return IContextProvider.SELECTION;
	}

	public IContext getContext(Object target)
	{
		if (EditorUtility.getActiveEditor() == null)
			return null;
		final ASDefinition definition = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(),
			EditorUtility.getActiveEditor().getInsertionPointOffset());
		if (definition == null)
			return null;
		final String href = ActionScriptHelpManager.Instance().getURLForDefinition(definition.getDefiningType(),
			definition.getDefinitionShortName(), definition.getClassification());
		if (href == null)
			return null;
		return new IContext()
		{
			public IHelpResource[] getRelatedTopics()
			{
				return new IHelpResource[] { new IHelpResource()
				{
					public String getHref()
					{
						return href;
					}

					public String getLabel()
					{
						return definition.getDefinitionShortName();
					}
				} };
			}

			public String getText()
			{
				return definition.getDefinitionShortName();
			}
		};
	}

	public String getSearchExpression(Object target)
	{
		if (EditorUtility.getActiveEditor() == null)
			return null;
		ASDefinition definition = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(),
			EditorUtility.getActiveEditor().getInsertionPointOffset());
		return definition == null ? null : definition.getDefinitionShortName();
	}
}
