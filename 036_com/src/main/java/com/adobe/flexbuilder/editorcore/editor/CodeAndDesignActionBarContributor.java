/*
 * Splits one multi-page editor's action bars between a code contributor and a design contributor,
 * both made by the subclass while this object is constructed. In init each contributor gets its
 * own SubActionBars over the shared bars. When the page changes, setActivePage tells both
 * contributors about the new editor, and adjustActionBars then turns on the sub bars for that
 * page's kind and copies their global action handlers into the root bars. init must run before
 * page switches, or there are no sub bars to switch.
 */
package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public abstract class CodeAndDesignActionBarContributor
    extends MultiPageEditorActionBarContributor
{
    /**
     * The EditorActionBarContributor for the code editors.
     */
    private EditorActionBarContributor myCodeContributor = 
        createCodeContributor();

    /**
     * The IActionBars for the Code Editors. 
     */
    private SubActionBars myCodeActionBars;
    
    /**
     * The EditorActionBarContributor for the Design editors.
     */
    private EditorActionBarContributor myDesignContributor = 
        createDesignContributor();
    
    /**
     * The IActionBars for the Design Editors. 
     */
    private SubActionBars myDesignActionBars;
    
    /**
     * The currently active editors
     */
    private IEditorPart myActivePart;
    
    @Override
    public void dispose()
    {
        // Each member is nulled after disposal, so a second dispose call skips what was already
        // released.
        if (myCodeContributor != null)
        {
            myCodeContributor.dispose();
            myCodeContributor = null;
        }
        if (myCodeActionBars != null)
        {
            myCodeActionBars.dispose();
            myCodeActionBars = null;
        }
        if (myDesignContributor != null)
        {
            myDesignContributor.dispose();
            myDesignContributor = null;
        }
        if (myDesignActionBars != null)
        {
            myDesignActionBars.dispose();
            myDesignActionBars = null;
        }
        myActivePart = null;
        
        super.dispose();
    }

    public EditorActionBarContributor getCodeContributor()
    {
        return myCodeContributor;
    }
    
    public EditorActionBarContributor getDesignContributor()
    {
        return myDesignContributor;
    }
    
    /**
     * Both factories are called from field initializers, before any subclass constructor body
     * runs, so they cannot rely on subclass fields. Either may return null; that side then gets no
     * sub bars, and its handlers never reach the root bars.
     */
    protected abstract EditorActionBarContributor createCodeContributor();
    protected abstract EditorActionBarContributor createDesignContributor();
    
    @Override
    public void init(IActionBars bars)
    {
        super.init(bars);
        
        if (myCodeContributor != null)
        {
            // Both sub bars wrap the same root bars, so the handlers a contributor registers stay
            // in its own sub bars until adjustActionBars copies them up.
            myCodeActionBars = new SubActionBars(bars);
            myCodeContributor.init(myCodeActionBars);
        }
        if (myDesignContributor != null)
        {
            myDesignActionBars = new SubActionBars(bars);
            myDesignContributor.init(myDesignActionBars);
        }
    }
    
    @Override
    public void setActiveEditor(IEditorPart part)
    {
        // Only a CodeAndDesignEditor is forwarded, as its current page; other parts are ignored
        // and the current page stays as it was.
        if (part instanceof CodeAndDesignEditor)
        {
            setActivePage( ( (CodeAndDesignEditor)part ).getActiveEditor() );
        }
    }

    @Override
    public void setActivePage(IEditorPart activeEditor)
    {
        // Identity check: reactivating the same page does not clear and rebuild the global
        // handlers.
        if (myActivePart == activeEditor)
            return;
        
        myActivePart = activeEditor;
        
        IActionBars actionBars = getActionBars();
        
        if (actionBars != null)
        {
            // Both contributors get the same editor, whichever page type it is; the code/design
            // choice is made only in adjustActionBars.
            if (myCodeContributor != null)
                myCodeContributor.setActiveEditor(myActivePart);
            if (myDesignContributor != null)
                myDesignContributor.setActiveEditor(myActivePart);
            
            // Do we want to hook up Code or Design action handlers?
            adjustActionBars(activeEditor instanceof AbstractFlexEditor);
        }
    }
    
    /**
     * Adjust the set of Actions which are hooked into the action bars. 
     * The global action handlers of the active contributor's sub action
     * bars are copied to the root action bars.
     * @param inCodeIsActive If <code>true</code> then the Code
     * contributor is active.
     */
    private void adjustActionBars(boolean inCodeIsActive)
    {
        IActionBars rootBars = getActionBars();
        // Clearing first removes every handler left by the previously active page, including ids
        // the new page does not provide.
        rootBars.clearGlobalActionHandlers();
        rootBars.updateActionBars();

        SubActionBars activeSubBars = null;
        
        if (inCodeIsActive)
        {
            if (myDesignActionBars != null)
                myDesignActionBars.deactivate();
            if (myCodeActionBars != null)
            {
                myCodeActionBars.activate();
                activeSubBars = myCodeActionBars;
            }
        }
        else // Design is active
        {
            if (myCodeActionBars != null)
                myCodeActionBars.deactivate();
            if (myDesignActionBars != null)
            {
                myDesignActionBars.activate();
                activeSubBars = myDesignActionBars;
            }
        }
        
        if (activeSubBars != null)
        {
            // The map is raw, so each key is cast to String and each value to IAction; an entry of
            // another type would throw ClassCastException.
            Map handlers = activeSubBars.getGlobalActionHandlers();
            if (handlers != null)
            {
                Set keys = handlers.keySet();
                Iterator iter = keys.iterator();
                while (iter.hasNext())
                {
                    String id = (String)iter.next();
                    rootBars.setGlobalActionHandler(id, 
                        (IAction)handlers.get(id));
                }
            }
        }
        
        // This second update publishes the copied handlers; the first one, right after clearing,
        // published the emptied state.
        rootBars.updateActionBars();
    }
}
