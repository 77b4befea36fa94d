package com.adobe.flexide.css.core.format;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;

/**
 * Indents CSS by brace depth: the declarations of a rule one indent deeper than the rule, a line
 * starting with '}' at the depth of its rule. Braces in comments and strings do not count, and a
 * line that starts inside a comment keeps its indentation.
 */
public class CSSAutoIndent extends BaseAutoIndent
{
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument document, int startLine, int endLine) throws BadLocationException
	{
		HashMap<Integer, ReindentInfo> result = new HashMap<Integer, ReindentInfo>();
		int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
		String text = document.get();
		int lineCount = document.getNumberOfLines();
		// Only endLine is clamped; startLine must already be a valid line.
		if (endLine >= lineCount)
			endLine = lineCount - 1;

		int depth = 0;
		boolean inComment = false;
		char quote = 0;
		int lineStart = document.getLineOffset(startLine);
		int pos = 0;
		int line = 0;
		while (line <= endLine)
		{
			int lineOffset = document.getLineOffset(line);
			// read up to the start of this line
			for (; pos < lineOffset; pos++)
			{
				char c = text.charAt(pos);
				if (inComment)
				{
					if (c == '*' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')
					{
						inComment = false;
						pos++;
					}
				}
				else if (quote != 0)
				{
					// The escaped character is skipped, so a backslash before the quote does not
					// end the string.
					if (c == '\\')
						pos++;
					else if (c == quote || c == '\n' || c == '\r')
						quote = 0;
				}
				else if (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '*')
				{
					inComment = true;
					pos++;
				}
				else if (c == '"' || c == '\'')
					quote = c;
				else if (c == '{')
					depth++;
				else if (c == '}' && depth > 0)
					depth--;
			}
			if (line >= startLine && lineOffset >= lineStart && !inComment)
			{
				int lineDepth = depth;
				int end = lineOffset + document.getLineLength(line);
				int first = document.findEndOfWhitespace(lineOffset, end, true);
				// With indent size 4, declarations at depth 1 get column 4 and the closing '}' of
				// that rule gets column 0.
				if (first < end && text.charAt(first) == '}' && lineDepth > 0)
					lineDepth--;
				emitToColumn(result, document, line, lineDepth * indentSize, null);
			}
			line++;
		}
		return result;
	}

	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument document, int startLine, int endLine,
		int caretOffset, int caretLine, int caretColumn) throws BadLocationException
	{
		return buildIndentInfo(document, startLine, endLine);
	}
}
