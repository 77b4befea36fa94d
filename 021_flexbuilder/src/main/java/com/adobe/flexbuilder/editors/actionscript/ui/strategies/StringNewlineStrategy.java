/*
 * Turns a typed newline into a split literal: the quote is closed, " + " and the newline follow,
 * and the next line reopens the same quote after matching whitespace. Only commands whose text
 * equals a legal line delimiter are changed, and only while the wrapLiterals preference is true.
 * The partition at the caret comes from the partitioner's position cache, and is adapted to an
 * ASPartition so its opening quote can be read. If that partition began on an earlier line, the
 * inherited indent strategy handles the newline.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.strategies;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartition;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguagePartitioner;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;
import com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TypedPosition;

public class StringNewlineStrategy extends FlexDefaultIndentStrategy {
    /**
     * Holds the ASPartition class after its first lookup below; it is null until a generic
     * Partition needs adapting.
     */
    static Class actionScriptPartitionClass;

    public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
        try {
            String[] lineDelimiters = document.getLegalLineDelimiters();
            for (int i = 0; i < lineDelimiters.length; ++i) {
                if (lineDelimiters[i].equals(command.text)) {
                    
                    // With wrapping turned off, the command is left as typed and a plain newline
                    // is inserted.
                    if (ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean("wrapLiterals") == false)
                        return;
                    
                    IDocumentPartitioner partitioner = document.getDocumentPartitioner();
                    // see if this is inside a quoted string
                    int cachePosition = ((GenericLanguagePartitioner) partitioner).findPositionIndexInCache(command.offset);

                    TypedPosition stringRegion = ((GenericLanguagePartitioner) partitioner).getPositionInCache(cachePosition);
                    String literalWrapper = "\"";

                    // A Partition that is not itself an ASPartition is replaced by whatever its
                    // adapter returns for the ASPartition class.
                    if (!((Object) stringRegion instanceof ASPartition) && (Object) stringRegion instanceof Partition) {
                        Partition asPartition = (Partition) (Object) stringRegion;
                        Class class1 = actionScriptPartitionClass;

                        if (class1 == null) {
                            try {
                                class1 = Class.forName("com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartition");
                            } catch (ClassNotFoundException classnotfoundexception) {
                                // A missing class is rethrown as an Error, so the
                                // BadLocationException handler does not catch it.
                                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                            }
                            actionScriptPartitionClass = class1;
                        }

                        stringRegion = (TypedPosition) asPartition.getAdapter(class1);
                    }

                    if ((Object) stringRegion instanceof ASPartition) {
                        ASPartition asPartition = (ASPartition) (Object) stringRegion;

                        Position posWrapperRegion = asPartition.getStartRegion();
                        String wrapperPrefix = document.get(posWrapperRegion.offset, posWrapperRegion.length);

                        // Only a single-quote opener is kept; any other text yields a double
                        // quote, which is also the default when no ASPartition was found.
                        literalWrapper = (wrapperPrefix.equals("'")) ? wrapperPrefix : "\"";
                    }

                    int startSelStringLine = document.getLineOfOffset(command.offset);
                    int lineStartRegionLine = document.getLineOfOffset(stringRegion.offset);
                    // Wrapping happens only when the partition starts on the caret's line.
                    if (lineStartRegionLine == startSelStringLine) {
                        IRegion line = document.getLineInformation(startSelStringLine);
                        String txtLine = document.get(line.getOffset(), line.getLength());
                        boolean firstChar = true;
                        
                        String indentString = "";
                        txtLine = txtLine.trim();
                        
                        if (txtLine.length() >= 1)
                        {
                            // If the trimmed line begins with the quote, the new literal lines up
                            // with it; otherwise two indent units are added.
                            if (txtLine.substring(0,1).equals(literalWrapper))
                                firstChar = false;
                        }
                        
                        if (firstChar)
                            indentString = FlexProjectCore.getDefault().getIndentString() + FlexProjectCore.getDefault().getIndentString();

                        String whiteSpace = com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility.getLineWhitespace(document, command.offset);

                        // For example, inside "ab|cd" on a line whose whitespace is four spaces,
                        // with a tab indent unit, the text becomes the quote, " + ", the newline,
                        // four spaces, two tabs and the quote.
                        command.text = literalWrapper + " + " + command.text + whiteSpace + indentString + literalWrapper;
                    } else
                        super.customizeDocumentCommand(document, command);
                }
            }

        } catch (BadLocationException e) {
        }
    }
}
