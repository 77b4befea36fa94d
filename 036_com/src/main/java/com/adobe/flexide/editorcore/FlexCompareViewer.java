/*
 * A text merge viewer that, after each constructor, registers the font stored under
 * TextMergeViewer's class name again under this viewer's own class name in the shared JFace font
 * registry.
 */
package com.adobe.flexide.editorcore;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class FlexCompareViewer extends TextMergeViewer
{
    public FlexCompareViewer( Composite parent, CompareConfiguration configuration )
    {
	    super(parent, configuration );
	    setFont();
    }

    public FlexCompareViewer( Composite parent, int style, CompareConfiguration configuration )
    {
	    super(parent, style, configuration );
	    setFont();
    }
    
    protected void setFont()
    {
    	// The runtime class name is used, so a further subclass gets its own registry entry under
    	// its own name.
    	String className = getClass().getName();
    	String parentClassName = TextMergeViewer.class.getName();
    	
    	Font textMergeFont = JFaceResources.getFontRegistry().get( parentClassName );
   		JFaceResources.getFontRegistry().put( className, textMergeFont.getFontData() );
    }
}
