/*
 * Decides whether a close brace typed on a whitespace-only line may be outdented, and to which
 * offset, by asking the code model what contains the line's end offset. canShift gates on the
 * outdentCloseBrace preference and on that container being a BlockNode, and getStartOffset returns
 * that block's start or -1. Both methods read the code model only while holding the CMFactory
 * lock.
 */
package com.adobe.flexbuilder.editors.actionscript.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.inserters.AbstractCloseBraceBalancer;

import org.eclipse.jface.text.IDocument;

/**
 *  Reduces the indent on a line that was containing only whitespace and that received a close-brace,
 *  if (a) the preference is set and (b) the brace closes a block.
 */
public class CloseBraceBalancer extends AbstractCloseBraceBalancer
{
    protected boolean canShift( IDocument doc, int lineEndOffset, char type )
    {
        // The preference is read on every call, so changing it applies to the next close brace
        // typed.
        if ( CommonPlugin.getDefault().getPluginPreferences().getBoolean( "outdentCloseBrace" ) == false ) //$NON-NLS-1$
            return false;

        // The offset lookup and the type check on the returned node both run while the shared
        // code-model lock is held.
        synchronized( CMFactory.getLockObject() )
        {
            ASOffsetInformation info = EditorUtility.getOffsetInformation( doc, lineEndOffset );
            if ( info != null )
            {
                // Only a block container allows the shift; a null lookup result or any other node
                // kind falls through to false.
                if ( info.getContainingNode() instanceof BlockNode )
                    return true;
            }

            return false;
        }
    }

    protected int getStartOffset( IDocument doc, int lineEndOffset, char type )
    {
        synchronized( CMFactory.getLockObject() )
        {
            ASOffsetInformation info = EditorUtility.getOffsetInformation( doc, lineEndOffset );
            if ( info != null )
            {
                IASNode container = info.getContainingNode();
                // The block's own start is returned as the start offset; when there is no lookup
                // result or no block, -1 is returned instead.
                if ( container instanceof BlockNode )
                    return container.getStart();
            }

            return -1;
        }
    }

}
