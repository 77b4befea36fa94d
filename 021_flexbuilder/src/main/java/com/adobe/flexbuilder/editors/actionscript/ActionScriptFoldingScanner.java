/*
 * Computes fold regions for an ActionScript document from two sources. The code model tree
 * supplies the bodies of definitions such as functions, classes, interfaces and packages. The
 * document partitioner's cache supplies multi-line comment and ASDoc partitions.
 * determineFoldingPositions holds the code-model lock while scan walks recursively down from the
 * node found at offset 0, then reads the partition cache. Both paths keep only regions spanning
 * more than one line, widen them with findStartOfBlock and findEndOfBlock, and tag each
 * FoldingPosition with a key and, for functions and comments, a folding type.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
import com.adobe.flexbuilder.editors.common.ui.folding.FoldingPosition;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingScanner;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingType;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TypedPosition;

/**
 * ActionScriptFoldingScanner provides the scan facility (AST tree) to provide
 * folding position in an ActionScript code.
 *  
 */
public class ActionScriptFoldingScanner implements IFoldingScanner
{

    /**
     * Provides type of Line folding positions, such as ASDocs, comments or
     * functions.
     */
    public static class ASFoldingType implements IFoldingType
    {
        /**
         * The constructor is private, so the three static constants below are the only instances
         * created.
         */
        private ASFoldingType(int type)
        {
            fType = type;
        }

        public int type()
        {
            return fType;
        }
        
        /**
         * The type codes are ASDOC_COMMENTS 0, COMMENT 1 and FUNCTION 2, read back through type().
         */
        public static ASFoldingType ASDOC_COMMENTS = new ASFoldingType ( 0 );
        
        public static ASFoldingType COMMENT = new ASFoldingType ( 1 );
        
        public static ASFoldingType FUNCTION = new ASFoldingType  ( 2 );
        
        /** The folding type **/
        private int fType;
    }

    /**
     * Constructs the ActionScriptFoldingScanner.
     */
    public ActionScriptFoldingScanner(IDocument document)
    {
        fDocument = document;
    }

    /**
     * Return the start offset of the given node.
     * 
     * @param definitionNode
     * @return the start offset, including modifiers if present
     */
    private int getStartOffset(IDefinition definitionNode)
    {
        // A definition of any other kind falls back to offset 0.
        int start = 0;
        // For functions, classes and interfaces the start is taken from the modifiers when
        // present, so a fold begins at a keyword such as "public" rather than at the declaration
        // itself.
        if (definitionNode instanceof FunctionNode)
        {
            ModifiersNode modifiers = ( (FunctionNode) definitionNode ).getModifiers();
            if (modifiers != null)
                start = modifiers.getStart();
            else
                start = ( (FunctionNode) definitionNode ).getStart();
        }
        else if (definitionNode instanceof ClassNode)
        {
            ModifiersNode modifiers = ( (ClassNode) definitionNode ).getModifiers();
            if (modifiers != null)
                start = modifiers.getStart();
            else
                start = ( (ClassNode) definitionNode ).getStart();
        }
        else if (definitionNode instanceof InterfaceNode)
        {
            ModifiersNode modifiers = ( (InterfaceNode) definitionNode ).getModifiers();
            if (modifiers != null)
                start = modifiers.getStart();
            else
                start = ( (InterfaceNode) definitionNode ).getStart();
        }
        else if (definitionNode instanceof PackageNode)
            start = ( (PackageNode) definitionNode ).getStart();

        return start;
    }

    /**
     * Recursively scans the model looking for block nodes.
     * 
     * @param asNode
     * @param positions
     */
    private void scan(IASNode asNode, ArrayList positions)
    {
        // A null node adds nothing.
        if (asNode != null)
        {
            IASNode[] nodes = asNode.getChildren();
            for (int i = 0; i < nodes.length; i++)
            {
                // Only a block whose parent is a definition produces a fold. The fold covers the
                // whole parent definition, from getStartOffset to its end, not just the braces.
                if ((nodes[i] instanceof BlockNode) && (nodes[i].getParent() instanceof IDefinition ) )
                {
                    int start = getStartOffset((IDefinition) ((BlockNode) nodes[i]).getParent());
                    // The parent's end is moved one past its last character unless it is -1. For
                    // example, a closing brace at offset 99 gives end 100.
                    int end = ((BlockNode) nodes[i]).getParent ().getEnd();
                    if (end != -1)
                        end++;
                    try
                    {

                        // An offset outside the document makes getLineOfOffset throw
                        // BadLocationException. The catch below swallows it, so that definition
                        // gets no fold but the scan of its children still continues.
                        int line = fDocument.getLineOfOffset(end);
                        int startLine = fDocument.getLineOfOffset(start);

                        // A definition that starts and ends on the same line is not folded.
                        if ((startLine != line) && (start != -1) && (end != -1))
                        {
                            end = findEndOfBlock(end, line);
                            start = findStartOfBlock(start, startLine);
                            FoldingPosition position = new FoldingPosition(start, end - start);
                            // The key is built from the definition's kind: a variable's type, a
                            // function's return type, a class or interface's package, or a
                            // package's file path, each followed by the qualified name.
                            // String.valueOf turns a null part into "null". Only functions get a
                            // folding type here.
                            IDefinition definition = (IDefinition) ((BlockNode) nodes[i]).getParent();
                            
                            if ( definition instanceof IVariable )
                            {
                    			position.setKey(new StringBuffer( String.valueOf( ((IVariable) definition).getVariableType () ) )
                    			                             .append(definition.getQualifiedName()).toString());
                    		}
                    		else if ( definition instanceof IFunction )
                    		{
                    		    position.setFoldingType( ASFoldingType.FUNCTION );
                    			position.setKey(new StringBuffer( String.valueOf( ((IFunction) definition).getReturnType () ) )
                    			                             .append(definition.getQualifiedName()).toString());
                    		}
                            else if ( ( definition instanceof IClass ) || ( definition instanceof IInterface ) )
                            {
                    			position.setKey(new StringBuffer( String.valueOf( definition.getPackageName() ) )
                    			                             .append(definition.getQualifiedName()).toString());
                    		}
                            else if ( definition instanceof IPackage )
                    		{
                    			position.setKey(new StringBuffer( String.valueOf( definition.getContainingFilePath () ) )
                    			                             .append(definition.getQualifiedName()).toString());
                    		}
                            else
                            {
                                position.setKey( definition.getQualifiedName () );
                            }
                            
                            positions.add(position);
                        }
                    }
                    catch (BadLocationException e)
                    {
                    }
                }
                // Every child is recursed into, including ones just folded, so nested definitions
                // get their own folds.
                scan( nodes[i], positions );
            }
        }
    }
    
    /**
     * Compares the whitespace scan from end to the end of its line with end. If the scan did not
     * move, a next line exists and the character after end is whitespace, the fold end moves to
     * the start of the next line. Otherwise end is returned unchanged; newEnd is used only for the
     * comparison.
     */
    private int findEndOfBlock(int end, int line) throws BadLocationException
    {
        IRegion info = fDocument.getLineInformation(line);
        int newEnd = WhitespaceUtility.findEndOfWhitespace(fDocument, end,info.getOffset() + info.getLength(), false);
        
        if (newEnd == end)
        {
            line++;
            if (line < fDocument.getNumberOfLines())
            {
                info = fDocument.getLineInformation(line);
                // If end + 1 is past the document, getChar throws BadLocationException, which
                // propagates to the caller and drops that fold.
                if (Character.isWhitespace(fDocument.getChar(end+1)))
                    end = info.getOffset();
            } 
        }
        return end;
    }

    /**
     * If the reverse whitespace scan from start toward the line's offset returns start unchanged,
     * the fold begins at the start of that line; otherwise start is kept.
     */
    private int findStartOfBlock(int start, int line) throws BadLocationException
    {
        IRegion info = fDocument.getLineInformation(line);
        int newStart = WhitespaceUtility.findEndOfWhitespaceReverse(fDocument, start, info.getOffset());
        if (newStart == start)
        {
            return info.getOffset();
        }
        return start;      
    }
    
    /**
     * Gives the list of folding positions found in the document.
     */
    public FoldingPosition[] determineFoldingPositions()
    {
        // With no document there is nothing to scan, so an empty array is returned.
        if (fDocument == null)
            return new FoldingPosition[0];

        ArrayList positions = new ArrayList();
        // The code model and the partitioner are read under the CMFactory lock object, the same
        // lock the hover code takes before its lookups.
        synchronized ( CMFactory.getLockObject() )
        {
            // Offset 0 is used to reach the containing node, which becomes the root for scan.
            ASOffsetInformation offsetInfo = EditorUtility.getOffsetInformation ( fDocument, 0 );
            if ( offsetInfo != null )
                scan ( offsetInfo.getContainingNode (), positions);
        
            // The partitioner is cast to ActionScriptFastPartitioner so its cached partitions can
            // be read by index.
            ActionScriptFastPartitioner apart = (ActionScriptFastPartitioner) fDocument.getDocumentPartitioner();
            if (apart != null )
            {
    	        int size = apart.getCacheSize();
    	        for (int i = 0; i < size; i++)
    	        {
                    TypedPosition pos = apart.getPositionInCache(i);
                    // multi-line comment and ASDoc partitions
                    if (pos.getType().equals("mc") || pos.getType().equals("ad"))
                    {
                        try
                        {
                            // end is one past the partition's last character.
                            int end = pos.offset + pos.length;
                            int line = fDocument.getLineOfOffset(end);
                            
                            int start = pos.offset;
                            int startLine = fDocument.getLineOfOffset(start);
                            
                            // Only partitions ending on a later line than they start are folded.
                            if ( line > startLine )
                            {
                                end = findEndOfBlock(end, line);
                                start = findStartOfBlock(start, startLine);
                                
                                FoldingPosition position = new FoldingPosition(start, end - start);
                                // The key is the partition's full original text, so two identical
                                // comments get the same key.
                                position.setKey( fDocument.get(pos.offset, pos.length) );
                                if (pos.getType().equals("mc"))
                                    position.setFoldingType( ASFoldingType.COMMENT );
                                else
                                    position.setFoldingType( ASFoldingType.ASDOC_COMMENTS );
                                positions.add( position );
                            }
                        }
                        catch (BadLocationException e)
                        {
                        }
                    }
    	        }
            }
        }
        // The array lists definition folds first, in tree order, followed by comment and ASDoc
        // folds in cache order.
        return (FoldingPosition[]) positions.toArray(new FoldingPosition[0]);
    }

    /** The document being scanned */
    private IDocument fDocument;
}
