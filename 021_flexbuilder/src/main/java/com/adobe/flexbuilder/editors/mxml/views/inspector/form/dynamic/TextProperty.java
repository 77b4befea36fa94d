/*
 * Wraps the inherited inline text control in its own two-column grid composite, so the property
 * can be laid out as one unit. Layout data given before createControl is cached and applied when
 * the composite is built; after that it goes straight to the composite.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * TextProperty is as simple as Property
 * 
 */
public class TextProperty extends InlineTextProperty 
{
	private Composite fComposite;
	private Object fData;
    
    public TextProperty(String pId, String pName)
    {          
    	super(pId, pName);      
    }
        
    public void setLayoutData(Object pObject)
	{
		if(fComposite == null)
		{
			fData = pObject;
		}
		else
		{
			fComposite.setLayoutData(pObject);	
		}
	}
    
    /**
     * @return the layout of our parent composite 
     */
    public Object getLayout()
    {
    	if(fComposite != null)
    	{
    		return fComposite.getLayout();
    	}
    	else
    	{
    		return null;

    	}
    }
    
    public void createControl(Composite pParent)
    {
        fComposite = new Composite(pParent, SWT.NONE);
        fComposite.setLayout(FormControlBuilder.createInternalGridLayout(2));
        
        if(fData != null)
        {
            fComposite.setLayoutData(fData);
        }
        
    	// Passing the wrapper as parent puts the inherited widgets into its two-column grid.
    	super.createControl(fComposite);
    }
        
    public Point computeSize(int pWHint, int pHHint) 
    {
    	// Once the wrapper is disposed, the caller's hints come back unchanged as the size.
    	if(fComposite.isDisposed())
    	{
    		return new Point(pWHint, pHHint);
    	}
    	else
    	{
            return fComposite.computeSize(pWHint, pHHint);
    	}
    }
    
    public void dispose()
    {
    	super.dispose();
    	// The wrapper is null until createControl runs, so this check lets dispose work before
    	// creation.
    	if (fComposite != null)
    		fComposite.dispose();
    }
    
    public IProperty newIPropertyFromObject()
    {
        // The copy carries only id and name; cached layout data is not passed on.
        return new TextProperty(fId, fName);
    }
}
