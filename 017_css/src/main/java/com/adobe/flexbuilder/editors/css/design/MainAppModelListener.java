/*
 * Watches the main application's design model and its text provider for a CSSDesignEditor. Added,
 * modified or deleted style items report their source file to the editor. A text replacement
 * invalidates the main-app styles and commits. The constructor registers with both sources and
 * dispose unregisters from both.
 */
package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.ITextProvider;

import org.eclipse.core.resources.IFile;

public class MainAppModelListener implements IDesignModelListener, ITextProvider.ITextProviderListener
{
    private IDesignModel myModel;
    private ITextProvider myTextProvider;
    private CSSDesignEditor myEditor;

    public MainAppModelListener( IDesignModel mainAppModel, CSSDesignEditor editor )
    {
        myModel = mainAppModel;
        myEditor = editor;
        
        myModel.addModelListener( this );
        // The text provider is taken from the model, so a model without one fails here, before the
        // listener is fully set up.
        myTextProvider = myModel.getTextProvider();
        myTextProvider.addListener(this);
    }

    public void dispose()
    {
        myTextProvider.removeListener( this );
        myModel.removeModelListener( this );
    }
    
    public void modelAboutToBeChanged(DesignModelEvent event)
    {
        // before-change events are ignored
    }
 
    /**
     * This listener captures changes to the IDesignModel
     * that represents the MXML file. It listens for style modifications.
     */
    public void modelChanged(DesignModelEvent event)
    {
    	DesignModelEvent.ItemEvent[] items = event.getItems();
        IDesignItem item;
        int type;
        for (int i = 0; i < items.length; i++)
        {
            type = items[i].type;
            item = items [i].item;
            
            // The three change types share one path; any other type is ignored.
            switch( type )
            {
                case 1: // added
                case 3: // modified
                case 2: // deleted
                    // Non-style items and styles without a source file are skipped, since the
                    // editor is told only a file.
                    if( item instanceof IStyle )
                    {
                        final IFile file = ((IStyle)item).getSourceFile();
                        if( file != null )
                            myEditor.mainAppIncludedStyleChanged( file );
                    }
                    break;
            }
        }   
    }

	public void textReplaced(ITextProvider textProvider) throws Exception {
		// Invalidates first so the commit works from freshly reloaded main-app styles.
		myEditor.invalidateMainAppStyles();
		myEditor.commitStyleChanges();
	}
}
