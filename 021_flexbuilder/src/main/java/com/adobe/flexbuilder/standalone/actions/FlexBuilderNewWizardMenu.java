package com.adobe.flexbuilder.standalone.actions;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.internal.actions.NewWizardShortcutAction;

/**
 * This class extends the new wizard menu for the IDE, and adds an additional 
 * separator for changing the layout of the menu. 
 */
public class FlexBuilderNewWizardMenu extends NewWizardMenu {
    /**
     * Construct the menu for the given window
     */
    public FlexBuilderNewWizardMenu (IWorkbenchWindow window)
    {
        super(window);
    }
    
    /*
     * Adds the wizard shortcuts, separated around the project wizards,
     * followed by the show dialog item.
     */
    protected void addItems (List list)
    {
        LinkedList shortcutList = new LinkedList();
        addShortcuts(shortcutList);
        // A ListIterator is used so separators can be inserted mid-walk without a concurrent
        // modification failure.
        ListIterator iter = shortcutList.listIterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj instanceof ActionContributionItem)
            {
                ActionContributionItem item = (ActionContributionItem) obj;
                if (item.getAction() instanceof NewWizardShortcutAction)
                {
                    String id = ((NewWizardShortcutAction) item.getAction()).getLocalId();
                    if (id.equals("com.adobe.flexbuilder.editors.common.ui.project.wizards.newproject")) //$NON-NLS-1$
                    {
                        // Stepping back puts the separator before the new-project item. next()
                        // then moves past that item so it is not visited twice.
                        iter.previous();
                        iter.add(new Separator());
                        iter.next();                        
                    }
                    else if (id.equals("com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexLibraryProjectWizard"))
					{
						// This separator goes after the library project wizard, closing the group
						// of project wizards.
						iter.add(new Separator());
					}
                }
            }
        }
        list.addAll(shortcutList);
        list.add(new ActionContributionItem(getShowDialogAction()));
    }
}
