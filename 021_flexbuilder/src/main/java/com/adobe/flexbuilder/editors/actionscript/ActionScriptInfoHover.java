package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * Returns the Text Info when the mouse cursor passes over a reference they may
 * be variables, methods, functions, etc.
 *  
 */
public class ActionScriptInfoHover implements ITextHover
{
	/**
	 * The code model lookup runs on the UI thread via syncExec, under the code model lock. The
	 * result comes back through the text field, which stays null when there is no definition.
	 */
	class InfoRunner implements Runnable
	{
		public String text;
		
		public InfoRunner(int offset)
		{
			fOffset = offset;
		}
		
		public void run()
		{
			synchronized (CMFactory.getLockObject())
			{
				// The active document is used rather than the hovered viewer's document, so this
				// assumes the hover belongs to the active editor.
				ASDefinition definition = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(), fOffset);
				if (definition != null)
				{
					text = definition.getEvaluationType();
				}
			}
		}
		
		private int fOffset;
	}
    /** 
     * Override to provide information
     * 
     * @see org.eclipse.jface.text.ITextHover#getHoverInfo(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
     */
    public String getHoverInfo( ITextViewer textViewer, IRegion hoverRegion )
    {
		InfoRunner runme = new InfoRunner(hoverRegion.getOffset());
		ActionScriptPlugin.getDefault().getWorkbench().getDisplay().syncExec(runme);
		// A null result means no hover is shown.
		return runme.text;
    }
    
    /**
     * Returns the region to analyse
     * 
     * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer, int)
     */
    public IRegion getHoverRegion( ITextViewer textViewer, int offset )
    {
        // The region has zero length, so the lookup uses only the offset under the pointer.
        return new Region ( offset, 0 );
    }
}
