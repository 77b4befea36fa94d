/*
 * Relays changes in the main application's design model to a CSS design editor. The constructor
 * registers this object both as a listener on the model and as a listener on the model's text
 * provider. Dispose removes both registrations, so call it once the editor no longer wants these
 * notifications. Style item events become per-file notifications to the editor. Any text
 * replacement makes the editor invalidate its main-app styles and then commit style changes.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.ITextProvider;

import org.eclipse.core.resources.IFile;

/**
 * The MainAppModelListener listens for style changes in the main application model.
 * It listens for textchanged and sends to editor.
 */
public class MainAppModelListener implements IDesignModelListener, ITextProvider.ITextProviderListener
{
    private IDesignModel myModel;
    private CSSDesignEditor myEditor;

    private ITextProvider myTextProvider;

    public MainAppModelListener(IDesignModel inModel, CSSDesignEditor inEditor)
    {
        myModel = inModel;
        myEditor = inEditor;

        myModel.addModelListener(this);
        
        // The provider is kept in a field so dispose can unregister from the same instance it
        // registered with.
        myTextProvider = myModel.getTextProvider();
        myTextProvider.addListener(this);
    }

    public void dispose()
    {
        myTextProvider.removeListener(this);
        myModel.removeModelListener(this);
    }
    
    public void modelAboutToBeChanged(DesignModelEvent event)
    {      
    }

    public void modelChanged(DesignModelEvent event)
    {
        DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
        for (int i = 0; i < itemEvents.length; i++)
        {
            DesignModelEvent.Type eventType = itemEvents[i].type;
            IDesignItem eventItem = itemEvents[i].item;
            switch (eventType)
            {    
                case ADD:
                case DELETE:
                case MODIFY:
                    // Only style items with a known source file are forwarded. An event carrying
                    // several matching items calls the editor once per item, even when they share
                    // a file.
                    if (eventItem instanceof IStyle)
                    {
                        IFile styleFile = ((IStyle)eventItem).getSourceFile();
                        if (styleFile != null)
                        {
                            myEditor.mainAppIncludedStyleChanged(styleFile);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Handle text replace event
     */
    public void textReplaced(ITextProvider t) throws Exception
    {
        myEditor.invalidateMainAppStyles();
        myEditor.commitStyleChanges();
    }
}
