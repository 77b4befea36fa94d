/*
 * Resolves the identifier at an offset in the active editor's document to an ASDefinition.
 * getDefinition moves the offset forward one when it sits on an identifier character, then looks
 * up the containing node under the code-model lock and, if that node is an IdentifierNode, takes
 * its definition. A cast function with no name position and an implicit variable are each replaced
 * by their resolved type. The result is wrapped together with the identifier as its reference.
 * Null is returned when no identifier, definition or resolved type is found.
 */
package com.adobe.flexbuilder.editors.actionscript.lookup;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.text.BadLocationException;

public class ActionScriptLookupProcessor implements ILookupProcessor
{
    /*
     * @see com.adobe.flexbuilder.editors.actionscript.lookup.ILookupProcessor#getDefinition(int)
     */
    public ASDefinition getDefinition( int offset )
    {
        try {
            // When offset sits on an identifier character it moves one forward, so offset 12 on
            // the 'f' of "foo" becomes 13; a BadLocationException leaves it unchanged.
            char c = EditorUtility.getActiveEditor().getCurrentActiveDocument().getChar( offset );
            if ( CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart( c ) )
                offset++;
        }
        catch( BadLocationException e ) {}

        synchronized( CMFactory.getLockObject() )
        {
            ASOffsetInformation info = EditorUtility.getOffsetInformation( EditorUtility.getActiveDocument(), offset );
            if ( info != null )
            {                
                IASNode container = info.getContainingNode();
                if ( container instanceof IdentifierNode )
                {
                    IdentifierNode id = ((IdentifierNode)container);
                    IDefinition definition = id.getDefinition();
                    if ( definition == null )
                        return null;
                    
                    ASDefinitionCache cache = new ASDefinitionCache();                    
                    if ( (definition instanceof IFunction) && ((IFunction)definition).isCastFunction() )
                    {
                        // A cast function whose name start is -1 has no position of its own, so
                        // its resolved return type is looked up instead.
                        if ( ((IFunction)definition).getNameStart() == -1 )
                            definition = ((IFunction)definition).resolveReturnType( cache );
                    }
                    else if ( (definition instanceof IVariable) && ((IVariable)definition).isImplicit() )
                    {
                        // An implicit variable is replaced by its resolved type, which may be
                        // null.
                        definition = ((IVariable)definition).resolveVariableType( cache );
                    }
                    // A failed resolution also yields null rather than a wrapper.
                    if ( definition == null )
                        return null;
                    
                    ASDefinition ascDef = new ASDefinition( definition );
                    // The reference offset and length come from the identifier node that the
                    // lookup found.
                    ascDef.setReferenceInformation( (IExpressionNode) id );
                    return ascDef;
                }
            }

            return null;
        }
    }

}
