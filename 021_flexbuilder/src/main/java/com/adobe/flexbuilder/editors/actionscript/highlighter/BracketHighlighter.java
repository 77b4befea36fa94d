package com.adobe.flexbuilder.editors.actionscript.highlighter;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter;
import com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter.BracePair;

import org.eclipse.jface.text.IDocument;

/**
 * Highlights the braces of the block containing the typed brace.
 * Uses the code model to recognize the enclosing block.
 * 
 */
public class BracketHighlighter extends AbstractCloseBraceHighlighter
{    
	/**
	 * Returns the start and end of the block containing the typed brace,
	 * or null if there is none.
	 */
	@Override
	public BracePair getBracePair(IDocument document, int documentOffset, char typedCharacter)
	{
        // All code-model reads happen under the shared code-model lock, so the tree cannot change
        // while the node at the offset is being resolved.
        synchronized (CMFactory.getLockObject())
        {
			BracePair retval = null;
			ASOffsetInformation offset = null;
			// For a typed close brace the offset is used as is; for any other character it is
			// moved one past, so the lookup lands on the node after the typed character.
			offset = EditorUtility.getOffsetInformation(document, (typedCharacter == '}' ? documentOffset : documentOffset + 1)); //slightly different offset so correct node is obtained
			
			if (offset != null)
			{
				IASNode nodeAfterTypedChar = offset.getContainingNode();
				if (nodeAfterTypedChar instanceof BlockNode)
				{
					// The pair spans the whole block node, from its start to its end offset.
					retval = new BracePair(nodeAfterTypedChar.getStart(), nodeAfterTypedChar.getEnd());
				}
			}
			return retval;
		}
	}
	
	/*
	 * Only highlights when the preference is on and the typed brace lies in a block node.
	 */
	public boolean canHighlight(IDocument document, int documentOffset, char typedCharacter)
	{
		//pref is off then get out
		if (!CommonPlugin.getDefault().getPreferenceStore().getBoolean("highlightBraces"))
		{
			// When the preference is off, the code model is never consulted.
			return false;
		}

        synchronized (CMFactory.getLockObject())
        {
			// Uses the same offset shift as getBracePair, so both methods agree on which node is
			// examined.
			ASOffsetInformation offset = EditorUtility.getOffsetInformation(document, (typedCharacter == '}' ? documentOffset : documentOffset + 1)); //slightly different offset so correct node is obtained
			if (offset != null)
			{
				IASNode nodeAfterTypedChar = offset.getContainingNode();
				if (nodeAfterTypedChar instanceof BlockNode)
				{
					return true;
				}
			}
			return false;
		}
	}
}
