/*
 * After a line break is typed, proposes a matching close brace when the line above ends with an
 * open brace and the braces in the enclosing package or file are unbalanced. run checks the
 * autoBracket preference and tests the last non-whitespace character of the previous line. Under
 * the code-model lock it walks up from the containing node to an IPackage or IFileNode and scans
 * that text range with ActionScriptBalancingScanner. The proposal is a line delimiter, the
 * previous line's whitespace and a brace, returned as AutoInsertData at offset + 1; any exception
 * yields null, so nothing is inserted.
 */
package com.adobe.flexbuilder.editors.actionscript.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.internal.parsing.ActionScriptBalancingScanner;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertData;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInserter;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;

import java.io.StringReader;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class CloseBraceInserter implements IAutoInserter
{

    public IAutoInsertData run( IDocument doc, int offset, char commandChar )
    {
        try {
            if ( ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean( "autoBracket" ) == false ) //$NON-NLS-1$
                return null;


            // Steps back one line from the line holding offset; on the first line this gives -1,
            // and the resulting lookup failure is turned into null by the catch.
            int line = doc.getLineOfOffset( offset ) - 1;
            IRegion region = doc.getLineInformation( line );
            int endReg = region.getOffset() + region.getLength();

            int brace = WhitespaceUtility.findEndOfWhitespaceReverse( doc, endReg, region.getOffset() );
            // Only a previous line ending in an open brace leads to the balance check; any other
            // character returns null.
            if ( doc.getChar( brace ) == '{' )
            {
                synchronized( CMFactory.getLockObject() )
                {
                    // The node lookup uses offset, not the position of the open brace.
                    ASOffsetInformation info = EditorUtility.getOffsetInformation( doc, offset );
                    if ( info != null )
                    {
                        IASNode container = info.getContainingNode();
                        if ( container != null )
                        {
                            // walk up to the enclosing package or file node and check the braces
                            // across its whole range
                            IASNode node = container.getParent();

                            // These container bounds are what gets scanned if the walk runs out of
                            // parents without reaching a package or file node.
                            int end = container.getEnd() - 1;
                            int start = container.getStart();
                            do
                            {
                                // Climbs one parent per pass until a package or file node is
                                // reached.
                                if ( !(node instanceof IPackage) && !(node instanceof IFileNode) )
                                {
                                    node = node.getParent();
                                }
                                else
                                {
                                    if ( node instanceof IFileNode || node instanceof IPackage )
                                        container = node;
                                    else
                                        container = node.getParent();

                                    // Clearing node ends the do-while after this pass.
                                    node = null;

                                    start = container.getStart();
                                    if ( container instanceof IPackage )
                                    {
                                        // A package range is widened by one character on each
                                        // side, with start kept at 0 or above; for example, start
                                        // 10 and end 200 become 9 and 201.
                                        end = container.getEnd() + 1;
                                        if ( start > 0 )
                                            start--;
                                    }
                                    else
                                        end = container.getEnd();
                                }
                            } while ( node != null );

                            // Clamps the range so doc.get does not read past the document, for
                            // example when a package ends at the last character and end was pushed
                            // one beyond it.
                            if ( end > doc.getLength() )
                                end = doc.getLength();

                            ActionScriptBalancingScanner scanner = new ActionScriptBalancingScanner();
                            // Unbalanced text means the new open brace has no partner, so a
                            // closing brace is proposed; balanced text falls through to null.
                            if ( scanner.areBracesBalanced( new StringReader( doc.get( start, end - start ) ) ) == false )
                            {

                                // Uses the delimiter of the line holding offset; when that line
                                // has none, the system line separator is used, or "\n" if that
                                // property is unset.
                                String delim = doc.getLineDelimiter( doc.getLineOfOffset( offset ) );
                                if ( delim == null )
                                    delim = System.getProperty( "line.separator", "\n" ); //$NON-NLS-1$ //$NON-NLS-2$

                                // The indent is copied from the line that ends with the open
                                // brace, so the inserted brace gets the same leading whitespace.
                                String ws = WhitespaceUtility.getLineWhitespace( doc, region.getOffset() + region.getLength() );
                                return new AutoInsertData( delim + ws + "}", offset + 1, offset + 1, 0 ); //$NON-NLS-1$
                            }
                        } // end if container != null

                    }// end if info != null
                }// end synchronized
            } // end if char { found
            return null;
        }
        catch( Exception e )
        {
            // Any failure, including invalid line or offset lookups, yields no insertion.
            return null;
        }
    }

    public char[] getTriggerCharacters()
    {
        // Either line-break character triggers run.
        return new char[] { '\r', '\n' };
    }

}
