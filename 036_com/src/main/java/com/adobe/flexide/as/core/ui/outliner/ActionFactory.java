package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;

public class ActionFactory {
	
	public static String EXCLUDE_PUBLIC_ID = "excludePublic"; //$NON-NLS-1$
	public static String SHOW_PUBLIC_ID = "showPublic"; //$NON-NLS-1$
	
	/**
	 * Returns an action to toggle a filter to exclude/include static procedures from the show
	 * @param outliner the outliner to be associated with this action
	 * @return a filter action for toggling static procedures/functions
	 */
	public static AbstractFilterAction getExcludeStaticsAction(AbstractFlexOutliner outliner)
	{
		ExcludeStaticsAction action = new ExcludeStaticsAction(Messages.getString("ActionFactory.ExcludeStaticTitle")); //$NON-NLS-1$
		// This action is given the SHOW_PUBLIC_ID id and dialog setting key, so its checked state
		// is stored under the same key name it uses as id.
		action.setId(SHOW_PUBLIC_ID);
        action.setContentOutliner(outliner);
        action.setToolTipText(Messages.getString("ActionFactory.ExcludeStaticTitle")); //$NON-NLS-1$
        action.setImageDescriptor(FlexImageDatabase.getDescriptor("noStatic")); //$NON-NLS-1$
        
        action.setEnabled(true);
        // Checked state is restored from the plug-in's dialog settings, defaulting to unchecked on
        // first use.
        action.setCheckedStateSetting(ASCorePlugin.getDefault().getDialogSettings(), SHOW_PUBLIC_ID, false);
		// Running the action once applies the restored checked state to the outliner before it is
		// returned.
		action.run();		
		return action;
	}
	
	/**
	 * Returns an action to toggle a filter to exclude/include non-public procedures from the show
	 * @param outliner the outliner to be associated with this action
	 * @return a filter action for toggling private procedures/functions
	 */
	public static AbstractFilterAction getExcludeNonPublicAction(AbstractFlexOutliner outliner)
	{
		ExcludeNonPublicAction action = new ExcludeNonPublicAction(Messages.getString("ActionFactory.ExcludeNonPublicTitle")); //$NON-NLS-1$
		// The id doubles as the dialog settings key below, so changing it loses previously saved
		// checked states.
		action.setId(EXCLUDE_PUBLIC_ID);
        action.setContentOutliner(outliner);
        action.setToolTipText(Messages.getString("ActionFactory.ExcludeNonPublicTitle")); //$NON-NLS-1$
        action.setImageDescriptor(FlexImageDatabase.getDescriptor("onlyPublic")); //$NON-NLS-1$
        
        action.setEnabled(true);
        //don't exclude non-public items by default
        action.setCheckedStateSetting(ASCorePlugin.getDefault().getDialogSettings(), EXCLUDE_PUBLIC_ID, false);
		// Applies the restored filter state immediately so the outliner matches the saved setting.
		action.run();
		return action;
	}
	
}
