package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Base for MXML block actions; adapts text partitions and refreshes the context when arrow keys
 * move the caret.
 */
public abstract class MxmlAddBlockAction extends AddBlockAction
{
	/**
	 * Attempts to find a better partition when the region is a
	 * text or content partition.
	 */
	public ITypedRegion adaptRegion(ITypedRegion region,
		IFlexDocument document, ITextSelection selection)
	{
		// With no selection, use the partition one character past the offset;
		// otherwise use the partition one character past the selection end.
		if (selection.isEmpty())
		{
			// Compares with == and so relies on the partition type strings being the same interned
			// instances as these literals.
			if (region.getType() == "t" || region.getType() == "ct")
			{
				try
				{
					region = document.getPartition(selection.getOffset() + 1);
				}
				catch (BadLocationException e)
				{
				}
			}
		}
		else
		{
			// Same identity comparison as above; a type string that equals "t" but is a different
			// instance is not adapted.
			if (region.getType() == "ct" || region.getType() == "t")
			{
				try
				{
					region = document.getPartition(selection.getOffset()
						+ selection.getLength() + 1);
				}
				catch (BadLocationException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return region;
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
		// Arrow keys move the caret without firing a selection change, so the context is
		// recomputed here.
		if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
				|| e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN)
		{
			ISelection selection = fEditor.getSelectionProvider().getSelection();
			handleSelectionChanged(selection);
		}
	}
}
