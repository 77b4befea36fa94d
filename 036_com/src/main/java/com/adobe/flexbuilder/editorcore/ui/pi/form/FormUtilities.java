/*
 * Shared helpers for the property forms: a type check on a component, scroll step sizes for
 * scrolled forms, and a focus hook that routes editor actions through PropertiesView. All the
 * methods are static, keep no state, and can be called in any order.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form;

import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class FormUtilities
{
    public static final int MINIMUM_FORM_WIDTH = 256;
    public static final int MINIMUM_MXML_FORM_WIDTH = 256;
    // tweak this setting to effect the scroll speed (20)
    private static final int SCROLL_SIZE = 20;
    // tweak this setting to effect the scroll speed (50)
    private static final int PAGE_SCROLL_SIZE = 50;

    /**
     * Returns true only when the component is an instance of one of three Spark base types. A null
     * component counts as having no Spark layout.
     */
    public static boolean hasSparkLayout(IComponentInstance inComp)
    {
        if (inComp == null)
            return false;
            
        if (inComp.isInstanceOf("spark.components.supportClasses.GroupBase") ||
            inComp.isInstanceOf("spark.components.SkinnableContainer") ||
            inComp.isInstanceOf("spark.components.SkinnableDataContainer"))
            return true;
        else
            return false;
    }


    /**
     * Sets a 20-pixel line step and a 50-pixel page step on each scroll bar that exists. Either
     * bar is null when the ScrolledComposite lacks the matching H_SCROLL or V_SCROLL style, so
     * each bar is checked on its own.
     */
    public static void setFormScrollbarIncrements(ScrolledComposite inScrolledComp)
    {
        ScrollBar theBar = inScrolledComp.getVerticalBar();
        if (theBar != null) {
            theBar.setIncrement(SCROLL_SIZE);
            theBar.setPageIncrement(PAGE_SCROLL_SIZE);
        }
        theBar = inScrolledComp.getHorizontalBar();
        if (theBar != null) {
            theBar.setIncrement(SCROLL_SIZE);
            theBar.setPageIncrement(PAGE_SCROLL_SIZE);
        }
    }

    /**
     * Gaining and losing focus both call PropertiesView.useDocumentActions, so the same action set
     * is chosen whichever way focus moves.
     */
    public static void attachEditorActions(Composite inParent)
    {
        inParent.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent inEvent)
            {
                PropertiesView.useDocumentActions();
            }

            @Override
            public void focusLost(FocusEvent inEvent)
            {
                PropertiesView.useDocumentActions();
            }
        });
    }


}
