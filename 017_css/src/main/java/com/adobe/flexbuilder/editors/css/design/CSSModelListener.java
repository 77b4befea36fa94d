/*
 * Forwards CSS model changes and style sample changes to a CSSDesignEditor. The constructor
 * registers with the model and the sample at once. dispose unregisters and nulls the fields, after
 * which both handlers do nothing. modelChanged sends each item of an event to the editor according
 * to its numeric type, then commits once for the whole batch.
 */
package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.css.ui.sample.ISampleListener;
import com.adobe.flexbuilder.editors.css.ui.sample.StyleSample;

public class CSSModelListener implements IDesignModelListener, ISampleListener
{
    private ICSSModel myModel;
    private StyleSample mySample;
    private CSSDesignEditor myEditor;

    /**
     * model and sample must be non-null, since both are registered with immediately.
     */
    public CSSModelListener( ICSSModel model, StyleSample sample, CSSDesignEditor editor )
    {
        myModel = model;
        mySample = sample;
        myEditor = editor;
        
        myModel.addModelListener(this);
        mySample.addListener(this);
    }

    /**
     * The null checks and nulling make a second dispose call harmless.
     */
    public void dispose()
    {
        myEditor = null;
        
        if( mySample != null )
        {
            mySample.removeListener( this );
            mySample = null;
        }
        
        if( myModel != null )
        {
            myModel.removeModelListener( this );
            myModel = null;
        }
    }
    
    public void modelAboutToBeChanged(DesignModelEvent event)
    {
    }
 
    /**
     * reflect all of the changes to the CSS model back into the sample style
     *  
     */
    public void modelChanged(DesignModelEvent event)
    {
        // the editor is null once dispose() has been called
        if( myEditor == null )
            return;
        
        final DesignModelEvent.ItemEvent[] items = event.getItems();
        IDesignItem item;
        final int size = items.length;
        int type;
        // Types other than 1, 2, 3, 5 and 6 fall through without action.
        for (int i = 0; i < size; i++)
        {
            type = items[i].type;
            item = items [i].item;
            
            switch( type )
            {
                case 1: // added
                    myEditor.styleAdded( item );
                    break;
                
                case 2: // deleted
                    myEditor.styleDeleted( item );
                    break;
                
                case 3: // modified
                    // size is the item count of the whole event, not a position within it.
                    myEditor.styleModified( item, size );
                    break;
                
                case 5: // model became valid
                    myEditor.modelBecameValid();
                    break;
                
                case 6: // model became invalid
                    myEditor.modelBecameInvalid();
                    break;
            }
        }   
        // Runs once per event, after all items, even when the batch is empty or no type matched.
        myEditor.commitStyleChanges();
    }

    public void sampleChanged( IStyleRule target_style, String mxml, String css)
    {
        if( myEditor != null )
            myEditor.setSampleComponent( target_style, mxml, css );
    }
}
