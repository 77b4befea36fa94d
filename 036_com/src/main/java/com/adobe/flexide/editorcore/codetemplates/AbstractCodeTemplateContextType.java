/*
 * Expands code templates with indentation that follows the selection. resolve first re-indents the
 * selected text to match the indent in front of ${line_selection} in the pattern and stores it as
 * the "selection" variable. It then lets the subclass fill predefined variables from its
 * provider's variables table, and only after that runs the standard resolvers, which read
 * "selection". Subclasses register resolvers in addResolvers, and addGlobalResolvers adds the
 * shared set.
 */
package com.adobe.flexide.editorcore.codetemplates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.text.edits.MalformedTreeException;

public abstract class AbstractCodeTemplateContextType extends TemplateContextType {
	public Map<String, List<String>> varMap = new HashMap<String, List<String>>();
	private static final String $_CURSOR = "${cursor}"; //NON-NLS-1


	/**
	 * addResolvers runs from this constructor, before any subclass field initializers, so
	 * implementations must not depend on their own instance fields.
	 */
	public AbstractCodeTemplateContextType(String id, String name) {
		super(id, name);
		addResolvers();
	}

	protected abstract void addResolvers();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.templates.TemplateContextType#resolve(org.eclipse.jface.text.templates.TemplateBuffer,
	 *      org.eclipse.jface.text.templates.TemplateContext)
	 */
	@Override
	public void resolve(TemplateBuffer buffer, TemplateContext context) throws MalformedTreeException,
			BadLocationException {
		// The selection variable has to be set before super.resolve evaluates the selection
		// resolvers; without it they yield an empty string.
		applyAutoIndent(buffer, context);
		resolvePreDefinedVariables(buffer, getVariablesTable());
		super.resolve(buffer, context);
	}
  
	protected void applyAutoIndent(TemplateBuffer buffer, TemplateContext context) {
		String pattern = buffer.getString();
		// If line selection type is used, calculate the indent level of the selection
		if (context.getVariable(GlobalCodeTemplateVariables.SELECTED_TEXT)!=null && pattern.indexOf(GlobalCodeTemplateVariables.LineSelection.NAME)>0) {
			String lineIndent = getLineSelectionIndent(pattern);

            // The context's own indent is matched as a regular expression and its first match
            // removed, so only the extra indent the pattern adds is applied to the selection.
            lineIndent = lineIndent.replaceFirst(context.getVariable(GlobalCodeTemplateVariables.INDENT), ""); //NON-NLS-1

            String selectedText = context.getVariable(GlobalCodeTemplateVariables.SELECTED_TEXT);

            // apply indent adjustment to all lines and trim any leading and trailing whitespace characters
            selectedText = applyLineSelectionIndent(selectedText, lineIndent);
            context.setVariable(GlobalCodeTemplateVariables.SELECTION, selectedText); 
		}

	}

	protected TemplateVariableResolver createResolver(String varType, String desc) {
		return new CodeTemplateVariableResolver(varType, desc);
	}

	protected abstract void resolvePreDefinedVariables(TemplateBuffer buffer,
			ICodeTemplateVariablesTable variablesTable);

	private ICodeTemplateVariablesTable getVariablesTable() {
		return CodeTemplatesManager.getInstance().getVariablesTable(this.getId());
	}

	protected void addGlobalResolvers() {
		addResolver(new GlobalCodeTemplateVariables.Cursor());
		addResolver(new GlobalCodeTemplateVariables.WordSelection());
		addResolver(new GlobalCodeTemplateVariables.LineSelection());
		addResolver(new GlobalCodeTemplateVariables.Dollar());
		addResolver(new GlobalCodeTemplateVariables.Date());
		addResolver(new GlobalCodeTemplateVariables.Year());
		addResolver(new GlobalCodeTemplateVariables.Time());
		addResolver(new GlobalCodeTemplateVariables.User());
	}

	// only a single cursor is allowed in a pattern
	@Override
	public void validate(String pattern) throws TemplateException {
		// Two or more cursors make the first and last positions differ; with none, both calls
		// return -1 and the pattern passes.
		if (pattern.lastIndexOf($_CURSOR) != pattern.indexOf($_CURSOR)) {
			throw new TemplateException(Messages
					.getString("CodeTemplateMessage.MultipleCursor")); //NON-NLS-1
		}

		super.validate(pattern);
	}

	/**
	 * Inserts indent after the existing leading whitespace of each line that follows a line break,
	 * then trims the whole result; null or empty input yields "". Example: "a\n\tb" with an indent
	 * of two spaces gives "a\n\t  b".
	 */
	private String applyLineSelectionIndent(String selectedText, String indent) {
		if (null == selectedText || selectedText.length() == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		int i;
		for (i = 0; i < selectedText.length() - 1; i++) {
			char c = selectedText.charAt(i);
			char next = selectedText.charAt(i + 1);

			if ((c == '\n' || c == '\r') && next != '\n' && next != '\r') {
				// copy the existing leading whitespace, then add the indent after it
				while (next == '\t' || next == ' ') {
					i++;
					if (i >= selectedText.length() - 1) {
						break;
					}
					sb.append(c);
					c = selectedText.charAt(i);
					next = selectedText.charAt(i + 1);
				}
				// Here c is the last leading whitespace character, or the break itself when the
				// line has none; a break followed directly by another break gets no indent.
				sb.append(c).append(indent);
			} else {
				sb.append(c);
			}
		}

		if (i < selectedText.length()) {
			sb.append(selectedText.charAt(i));
		}

		selectedText = sb.toString().trim();

		return selectedText;
	}

	/**
	 * Returns the text from the start of the line holding line_selection up to the leftmost
	 * identifier character before the variable on that line. '$' counts as one, so
	 * "foo\n\t${line_selection}" yields a tab. When that line is the pattern's first, the result
	 * is empty.
	 */
	private String getLineSelectionIndent(String pattern) {
		StringBuffer ret = new StringBuffer();

		int index = pattern.indexOf(GlobalCodeTemplateVariables.LineSelection.NAME);
		int i;

		for (i = index; i > 0; i--) {
			char ch = pattern.charAt(i - 1);
			if (Character.isJavaIdentifierPart(ch)) {
				index = i - 1;
			}

			if ((ch == '\r') || ch == '\n') {
				break;
			}
		}

		if (i > 0) {
			ret.append(pattern.substring(i, index));
		}

		return ret.toString();
	}
}
