/*
 * Matches curly braces from the code model rather than by scanning tokens. The node containing the
 * trigger position is looked up through the document's data provider, and a node that is scoped
 * supplies its start and end offsets as the brace pair. Both methods respect the shared code-model
 * lock, and only canHighlight checks the highlight preference.
 */
package com.adobe.flexide.as.core.highlighter;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.hightlighter.AbstractCloseBraceHighlighter;

import org.eclipse.jface.preference.IPreferenceStore;

public class BracketHighlighter extends AbstractCloseBraceHighlighter
{

    public boolean canHighlight(IFlexDocument document, int position, char triggerCharacter)
    {
        IPreferenceStore preferenceStore = EditorCore.getDefault().getPreferenceStore();

        if (!preferenceStore.getBoolean("highlightBraces"))
        {
            return false;
        }

        // Uses the same code-model lock as AbstractBalencedHighlighter, so tree lookups do not run
        // alongside other model work.
        synchronized (CMFactory.getLockObject())
        {
            assert(document instanceof IASDataProvider);

            IASDataProvider asdp = (IASDataProvider)document;

            // For '}' the lookup is at the position itself; for any other trigger it is one
            // character later.
            ASOffsetInformation offsetInfo = asdp.getOffsetInformation(triggerCharacter == '}' ? position : position+1);
            if (offsetInfo != null)
            {
                IASNode n = offsetInfo.getContainingNode();
                // Only a scoped node counts, since its bounds are what getBracePair returns.
                return (n instanceof IScopedNode);
            }
            else
                return false;
        }
    }

    public BracePair getBracePair(IFlexDocument document, int position, char triggerCharacter)
    {
        synchronized (CMFactory.getLockObject())
        {
            assert(document instanceof IASDataProvider);

            IASDataProvider asdp = (IASDataProvider)document;

            // Repeats the lookup from canHighlight with the same offset rule, so both methods
            // agree on which node they mean.
            ASOffsetInformation offsetInfo = asdp.getOffsetInformation(triggerCharacter == '}' ? position : position+1);
            if (offsetInfo != null)
            {
                IASNode n = offsetInfo.getContainingNode();
                if (n instanceof IScopedNode)
                {
                    // The pair spans the node's start and end offsets.
                    return new BracePair(n.getStart(),n.getEnd());
                }
            }
        }
        // No pair when the lookup finds nothing or the node is not scoped.
        return null;
    }
}
