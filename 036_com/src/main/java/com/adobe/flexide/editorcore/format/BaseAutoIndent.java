/*
 * Computes and applies indentation for a range of document lines. Subclasses fill a map from line
 * number to a ReindentInfo that pairs the line's current start column with a target column,
 * usually through emitToColumn for an absolute column or emitShifted for a relative one.
 * correctIndentation builds that map and then passes it to applyChangesToDocument, which rewrites
 * the leading whitespace of each mapped line. The helper methods read planned columns back from
 * the map, so later lines can follow earlier decisions before the document is edited. Console
 * output appears only when fDoDebug is set, and it needs initDebug or connectExistingConsole to
 * set fConsoleStream first.
 */
package com.adobe.flexide.editorcore.format;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public abstract class BaseAutoIndent {

    /**
     * Gates every Debug call and console setup; when true, fConsoleStream must already be set,
     * because Debug writes to it directly.
     */
    protected boolean fDoDebug = false;

    public abstract HashMap<Integer, ReindentInfo> buildIndentInfo(
            IFlexDocument document, int startLine, int endLine)
            throws BadLocationException;

    public abstract HashMap<Integer, ReindentInfo> buildIndentInfo(
            IFlexDocument document, int startLine, int endLine, int caretOffset, int caretLine, int caretColumn)
            throws BadLocationException;
    
    /**
     * Request the indentation be auto corrected between start and end line.
     */
    public void correctIndentation(IFlexDocument document, int startLine, int endLine)
            throws BadLocationException {
        // The whole map is built against the unchanged document before any line is rewritten, so
        // indentation decisions never see partially edited text.
        HashMap<Integer, ReindentInfo> indentMap = buildIndentInfo(document,
                startLine, endLine);

        applyChangesToDocument(indentMap, document, startLine, endLine);
    }

    protected void emitToColumn(HashMap<Integer, ReindentInfo> reindentInfo,
            IFlexDocument document, int line, int column, String debug) {
        // The label is only built in debug mode, and line numbers are printed 1-based.
        if (fDoDebug && debug == null)
            debug = "emitToColumn"; //$NON-NLS-1$
        if (fDoDebug)
            debug = debug + " " + (line + 1) + ", " + column + ": "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if (fDoDebug)
            Debug(debug + getLineFromDoc(document, line));
        try {
            // The current column is kept alongside the target so getColumnShift can report the
            // planned change; emitting the same line again overwrites the earlier entry.
            int oldColumn = document.getStartColumnForLine(line);
            reindentInfo.put(line, new ReindentInfo(oldColumn, column));
        } catch (BadLocationException e) {
            EditorCore.log(e.getLocalizedMessage(), e);
        }

    }

    protected void emitShifted(HashMap<Integer, ReindentInfo> reindentInfo,
            IFlexDocument document, int line, int shift, String debug) {
        if (fDoDebug && debug == null)
            debug = "emitShifted"; //$NON-NLS-1$
        if (fDoDebug)
            debug = debug + " " + (line + 1) + ", " + shift + ": "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if (fDoDebug)
            Debug(debug + getLineFromDoc(document, line));
        try {
            int oldColumn = document.getStartColumnForLine(line);
            // Negative results are clamped, e.g. oldColumn 2 with shift -4 gives -2, stored as 0.
            int col = oldColumn + shift;
            if (col < 0)
                col = 0;
            reindentInfo.put(line, new ReindentInfo(oldColumn, col));
        } catch (BadLocationException e) {
            EditorCore.log(e.getLocalizedMessage(), e);
        }

    }

    public void applyChangesToDocument(
            HashMap<Integer, ReindentInfo> reindentInfo, IFlexDocument document,
                int startLine, int endLine) {
        try {
            if (fDoDebug) {
                Debug();
                Debug("------------------- APPLY CHANGES TO DOCUMENT ------------------"); //$NON-NLS-1$
                Debug();
            }
            // Lines with no map entry keep their whitespace unchanged.
            for (int line = startLine; line <= endLine; line++) {

                ReindentInfo info = reindentInfo.get(Integer.valueOf(line));
                if (fDoDebug)
                    Debug("final emit " + (line + 1) + " (" + info + "): " + getLineFromDoc(document, line)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

                if (info != null) {
                    // Guards against negative targets stored by emitToColumn, which does not
                    // clamp.
                    int col = Math.max(info.newColumn, 0);
                    String newWS = WhitespaceUtility.convertColumnToWhitespace(col);
                    // Line information is read fresh for each line, because replacing whitespace
                    // on an earlier line moves the offsets of later lines but not their line
                    // numbers.
                    IRegion region = document.getLineInformation(line);
                    int startOfLine = region.getOffset();
                    int endOfLine = startOfLine + region.getLength();
                    int endOfWhitespace = document.findEndOfWhitespace(
                            startOfLine, endOfLine, true);
                    // The existing leading whitespace is the span that gets replaced, so the text
                    // after it stays untouched.
                    int replaceLength = endOfWhitespace - startOfLine;
                    // Identical whitespace is skipped so that no document edit is issued.
                    if (!newWS
                            .equals(document.get(startOfLine, replaceLength))) {
                        document.replace(startOfLine, replaceLength, newWS);
                    } else {
                        if (fDoDebug)
                            Debug("final emit " + (line + 1) + " (" + info + "): " + "skipping, whitespace is identical"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }

                }
            }
        } catch (BadLocationException e) {
            // The catch sits outside the loop, so one bad location stops processing of all
            // remaining lines.
            EditorCore.log(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns the line text without its delimiter, or null if the line is out of range.
     */
    protected String getLineFromDoc(IDocument document, int line) {
        String result = null;
        try {
            IRegion region = document.getLineInformation(line);
            result = document.get(region.getOffset(), region.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected String convertAnyTabsToSpaces(IFlexDocument document, String s) {

        // Measures s as a column width and returns that many spaces, e.g. a width of 8 yields
        // eight spaces regardless of any tabs in s.
        int col = WhitespaceUtility.convertWhitespaceToColumn(s);

        StringBuilder result = new StringBuilder(col);

        for (int i = 0; i < col; i++) {
            result.append(" "); //$NON-NLS-1$
        }
        return result.toString();
    }

    /**
     * Falls back to the given offset when it lies outside the document.
     */
    protected int getOffsetForEndOfLine(IDocument document, int offset) {
        try {
            IRegion lineInfo = document.getLineInformationOfOffset(offset);
            return lineInfo.getOffset() + lineInfo.getLength();
        } catch (BadLocationException e) {
            EditorCore.log(e.getLocalizedMessage(), e);
        }
        return offset;
    }

    protected int getAdjustedColumnForOffset(IFlexDocument document,
            HashMap<Integer, ReindentInfo> emitInfo, int offset)
            throws BadLocationException {

        // Combines the current column with the shift planned for the line, e.g. column 10 on a
        // line moving from 4 to 8 gives 14.
        int line = document.getLineOfOffset(offset);
        int curColumn = document.getColumnForOffset(offset);
        int shift = getShiftForLine(emitInfo, line);
        return curColumn + shift;
    }

    protected int getAdjustedColumnForLine(IFlexDocument document,
            HashMap<Integer, ReindentInfo> emitInfo, int line)
            throws BadLocationException {
        // Negative line numbers, such as the line before the first, count as column 0.
        if (line < 0)
            return 0;
        // A planned column takes precedence over the document's current indentation.
        if (emitInfo.containsKey(line))
            return emitInfo.get(line).newColumn;

        // if we have not changed the indent, return existing start
        // column
        return document.getStartColumnForLine(line);

    }

    protected int getShiftForLine(HashMap<Integer, ReindentInfo> emitInfo,
            int line) throws BadLocationException {

        // Lines with no planned change have a shift of zero.
        if (!emitInfo.containsKey(line))
            return 0;

        return emitInfo.get(line).getColumnShift();

    }

    protected MessageConsole fConsole = null;
    protected MessageConsoleStream fConsoleStream = null;

    public void initDebug() {
        if (!fDoDebug)
            return;
        // The console is created and registered only once; later calls just clear it.
        if (fConsole == null) {
            fConsole = new MessageConsole("Indent Console", null);//$NON-NLS-1$
            fConsole.activate();
            ConsolePlugin.getDefault().getConsoleManager()
                    .addConsoles(new IConsole[] { fConsole });
            fConsoleStream = fConsole.newMessageStream();
        }
        fConsole.clearConsole();
    }

    public void connectExistingConsole(MessageConsole console,
            MessageConsoleStream stream) {
        // Ignored unless debugging is on, so the fields stay null in normal use.
        if (!fDoDebug)
            return;
        fConsole = console;
        fConsoleStream = stream;
    }

    protected void Debug() {
        if (!fDoDebug)
            return;
        fConsoleStream.println();
    }

    protected void Debug(String msg) {

        if (!fDoDebug)
            return;
        fConsoleStream.println(msg);
    }

    public class ReindentInfo {
        
        /**
         * oldColumn is the start column when the entry was made; newColumn is the target column
         * and may be negative when set through emitToColumn.
         */
        public int oldColumn,  newColumn;

        ReindentInfo(int oldColumn,int newColumn) {
            this.oldColumn = oldColumn;
            this.newColumn = newColumn;
        }

        public String toString() {
            return "old " + oldColumn + ", new " + newColumn; //$NON-NLS-1$ //$NON-NLS-2$
        }

        public int getColumnShift() {
            return this.newColumn - this.oldColumn;
        }

    }

}
