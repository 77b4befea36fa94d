/*
 * Shows the value of the expression under the mouse in an editor hover while the debug context is
 * a FlexDebugElement. create returns a hover whose getHoverRegion wraps the offset in a
 * FlexHoverRegion, and whose getHoverInfo passes the document and that region to getExpression and
 * hands the text to a FlexDebugHoverExpressionEvaluator. getExpression takes the selection-aware
 * region's text as it is, or, for an empty region, walks the code-model syntax tree under a shared
 * lock to widen an identifier into its whole member and index chain.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.FlexHoverRegion;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;

public class FlexDebugHover implements ITextHoverFactory
{
	/**
	 * Get the debug element for the current debug context, if any.
	 * @return FlexDebugElement or null.
	 */
	protected FlexDebugElement getDebugContext()
	{
		FlexDebugElement ret = null;
		// No debug context, or one that does not adapt to a FlexDebugElement, leaves the result
		// null, which turns the hover off.
		IAdaptable obj = DebugUITools.getDebugContext();
        if(obj != null)
        {
			IDebugElement element = obj.getAdapter(IDebugElement.class);
			if(element instanceof FlexDebugElement)
				ret = (FlexDebugElement) element;
        }
        return ret;
	}
	
	public ITextHover create()
	{
		return new ITextHover()
		{
			public String getHoverInfo(final ITextViewer textViewer, IRegion hoverRegion)
			{
				FlexDebugElement debugContext = getDebugContext();
				if(debugContext != null)
				{
					// getExpression never returns null here but may return an empty string, which
					// the length check turns into no hover.
					String expr = FlexDebugHover.getExpression(textViewer.getDocument(), hoverRegion);
					if (expr != null && expr.length() > 0)
					{
						try
						{
							FlexDebugHoverExpressionEvaluator evaluator = new FlexDebugHoverExpressionEvaluator(expr, debugContext);
							// run blocks this thread until the debugger reports the result, and
							// returns "expr = value" text or null.
							return evaluator.run();
						}
						catch(InterruptedException e)
						{
							// An interrupted wait yields no hover text.
							return null;
						}
					}
				}
				return null;
			}

			public IRegion getHoverRegion(final ITextViewer textViewer, int offset)
			{
				// getExpression later unwraps this region through getSelectionAwareHoverRegion.
				return new FlexHoverRegion(textViewer, offset);
			}
		};
	}
	
	public String[] getContentTypes()
	{
		return new String[] { "ag", "t", "ae" };
	}

        
    /**
     * Returns trimmed text, never null; "" when the document is null, no identifier lies at the
     * offset, or the text cannot be read.
     */
    public static String getExpression(final IDocument document, IRegion hoverRegion)
    {
		String expr = "";
		if(document != null)
		{
            // Any other IRegion is used unchanged.
            if (hoverRegion instanceof FlexHoverRegion)
                hoverRegion = ((FlexHoverRegion)hoverRegion).getSelectionAwareHoverRegion();
			// A zero-length region gives only a position, so the expression is rebuilt from the
			// syntax tree.
			if (hoverRegion.getLength() == 0)
			{
				// Try to get an expression.
                if (document instanceof IASDataProvider)
                {
                    // The code-model lock is held for the lookup, the tree walk and the text read,
                    // so every node is read inside it.
                    synchronized (CMFactory.getLockObject())
                    {
                        IASDataProvider dp = (IASDataProvider)document;
                        ASOffsetInformation offsetInformation = dp.getOffsetInformation(hoverRegion.getOffset()+1);
                        if (offsetInformation != null)
                        {
                            IASNode node = offsetInformation.getContainingNode();
                            // Only an identifier starts the walk; hovering over any other node
                            // leaves expr as "".
                            if (node instanceof IIdentifierNode)
                            {
                                // If node is on the right side of a member expression,
                                // go up the parent hierarchy; then climb any index
                                // expressions it is the base of, and get that text.
                                while (true)
                                {
                                    // Example: in a.b.c, parsed as (a.b).c, hovering c climbs to
                                    // a.b.c; hovering b climbs to a.b, then stops because a.b is
                                    // the left operand; hovering a stays a.
                                    IASNode parent = node.getParent();
                                    if (parent instanceof IBinaryOperatorNode)
                                    {
                                        IBinaryOperatorNode oen = (IBinaryOperatorNode)parent;
                                        if (oen.getOperator() == IOperatorNode.OperatorType.MEMBER_ACCESS &&
                                            oen.getRightOperandNode() == node)
                                        {
                                            node = parent;
                                            continue;
                                        }
                                    }
                                    break;
                                }

                                // Climbs only while the node is child 0, the indexed base.
                                // Hovering arr in o.arr[i] gives o.arr and then o.arr[i], but
                                // hovering i stays i. This loop never returns to member access, so
                                // a in a[0].b gives a[0].
                                while (true)
                                {
                                    IASNode parent = node.getParent();
                                    if (parent instanceof IDynamicAccessNode)
                                    {
                                        IDynamicAccessNode dynamicAccessNode = (IDynamicAccessNode)parent;
                                        if (dynamicAccessNode.getChildCount() >= 1 && dynamicAccessNode.getChild(0) == node)
                                        {
                                            node = parent;
                                            continue;
                                        }
                                    }
                                    break;
                                }

                                try
                                {
                                    expr = document.get(node.getStart(), node.getEnd() - node.getStart());
                                }
                                catch (BadLocationException e)
                                {
									// The error is logged and expr stays "".
									GlobalLog.log("Error getting hover expression", e);
                                }
                            }
                        }
                    }
				}
			}
			else
			{
				try
				{
					// A non-empty region is used word for word; a bad location is ignored and
					// leaves "".
					expr = document.get(hoverRegion.getOffset(), hoverRegion.getLength());
				}
				catch(BadLocationException e)
				{
				}
			}
		}
		return expr.trim();
    }
}
