/*
 * A ruler action that switches between the parent's behaviour and quick fix. update first
 * refreshes the parent's state, then scans the markers at the current ruler position. The first
 * project problem marker that has resolutions enables the action and switches it to quick fix. run
 * reads the flag that update stored, so run acts on the state of the most recent update.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexide.editorcore.editor.FlexSelectionAnnotationDelegate;
import com.adobe.flexide.editorcore.editor.Messages;
import com.adobe.flexide.editorcore.quickfix.FlexQuickFixCompletionProcessor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptAnnotationSelectionDelegate extends FlexSelectionAnnotationDelegate
{
	/**
	 * Set only by update and read by run; it is reset only when quick fix providers exist.
	 */
	private boolean fHasQuickFix = false;
	protected FlexQuickFixCompletionProcessor fProcessor;

	public ActionScriptAnnotationSelectionDelegate(ITextEditor editor, IVerticalRulerInfo vinfo) 
	{
		super(Messages.getResourceBundle(), "QuickFixProposal.", editor, vinfo);
		// Starts disabled; update enables it once it finds a marker with resolutions.
		setEnabled(false);
	}


	/**
	 * Enables the quick fix when a problem marker at the current position has resolutions
	 */
	public void update()
	{
		super.update();

		if (hasIQuickFixProviders())
		{
			// Flag and enabled state are cleared before the scan, so a result from an earlier
			// position does not carry over.
			IMarker[] markers = getCurrentMarker();
			fHasQuickFix = false;
			setEnabled(false);

			// do we have any quick fix resolutions
			for (int j=0; j<markers.length; j++)
			{
				if( markers[j] == null )
					continue;

				try
				{
					// Only markers of this exact type are checked; other markers at the position
					// are ignored even if a processor could resolve them.
					if(markers[j].getType().equals("com.adobe.flexbuilder.project.problem"))
					{
						if (hasResolutions(markers[j]))
						{
							fHasQuickFix = true;
							initialize(fBundle, "QuickFixProposal.");
							setEnabled(true);
							// The first resolvable marker ends the scan; later markers are not
							// checked.
							return;
						}
					}
				}
				catch (CoreException e)
				{
				}
			}
		}
	}

	
	public void run()
	{
		if (fHasQuickFix)
		{
			ITextOperationTarget operation = fEditor.getAdapter(ITextOperationTarget.class);
			// 22 is the quick assist operation
			if( operation != null && operation.canDoOperation(22) )
			{
				// The annotation's range is selected first, so quick assist works on that problem
				// and not on the previous caret position.
				fEditor.selectAndReveal(fPosition.getOffset(), fPosition.getLength());
				operation.doOperation(22);
			}			
			// Returns even when the operation is unavailable, so the parent's run is never used
			// while quick fix is active.
			return;
		}
		super.run();
	}
	
	
	/**
	 * Are any quick fix providers registered
	 */
	protected boolean hasIQuickFixProviders()
	{
		if (ActionScriptQuickFixRegistry.getInstance().getProviders().length > 0)
			return true;
		else
			return false;
	}		
	
	
	/**
	 * Do we have any quick fix resolutions
	 */
	protected boolean hasResolutions(IMarker marker)
	{
		// The processor is created on first use and reused by every later check.
		if (fProcessor == null)
			fProcessor = new ActionScriptQuickFixProcessor();
			
		return fProcessor.hasResolutions(marker);
	}	
}
