package com.adobe.flexide.css.core.ui.hyperlink;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * The ActionScript class a word of CSS text names: a type selector (<code>Button</code>,
 * <code>s|Button</code>) or the class of a <code>ClassReference("a.b.C")</code>.
 */
public class CSSScriptDefinition
{
	private ASDefinition fDefinition;
	private IRegion fRegion;

	private CSSScriptDefinition(ASDefinition definition, IRegion region)
	{
		fDefinition = definition;
		fRegion = region;
	}

	/**
	 * @return the class named by the word at the offset, or null when the word names no class of
	 * the document's project
	 */
	public static CSSScriptDefinition getASDefinition(IFlexDocument document, int offset)
	{
		if (document == null)
			return null;
		IRegion word = findName(document, offset);
		if (word == null)
			return null;
		String name;
		try
		{
			name = document.get(word.getOffset(), word.getLength());
		}
		catch (BadLocationException e)
		{
			return null;
		}

		// The project and index lookups and the building of the definition all happen while the
		// code model lock is held.
		synchronized (CMFactory.getLockObject())
		{
			IProject project = CMFactory.getManager().getProjectForDocument(document);
			if (project == null)
				return null;
			IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
			if (index == null)
				return null;
			IClassDefinition found = null;
			// A dotted name, as in ClassReference("a.b.C"), is looked up as a qualified name. A
			// bare name such as Button is looked up by its short name.
			if (name.indexOf('.') >= 0)
			{
				found = index.getByQualifiedName(name);
			}
			else
			{
				IClassDefinition[] classes = index.getByShortName(name);
				// When several classes share the short name, the first one the index returns is
				// linked.
				if (classes != null && classes.length > 0)
					found = classes[0];
			}
			if (found == null)
				return null;
			ASDefinition definition = new ASDefinition(found);
			// The reference is the word's region in the CSS text, so the link covers just the
			// name.
			definition.setReferenceInformation(word.getOffset(), word.getLength(), found);
			return new CSSScriptDefinition(definition, word);
		}
	}

	/**
	 * Finds the name around the offset: letters, digits, '_', '$' and '.'; a namespace prefix
	 * before '|' is not part of it.
	 */
	static IRegion findName(IFlexDocument document, int offset)
	{
		try
		{
			int length = document.getLength();
			if (offset < 0 || offset > length)
				return null;
			int start = offset;
			// Scans outward from the offset over name characters. An offset right after a name
			// still finds it, since offset == length is allowed. '|' is not a name character, so
			// in "s|Button" the scan stops there and gives "Button".
			while (start > 0 && isNameChar(document.getChar(start - 1)))
				start--;
			int end = offset;
			while (end < length && isNameChar(document.getChar(end)))
				end++;
			// trailing or leading dots are not part of a qualified name
			while (start < end && document.getChar(start) == '.')
				start++;
			while (end > start && document.getChar(end - 1) == '.')
				end--;
			// A word starting with a digit, such as the "12px" of a size, names no class.
			if (end <= start || Character.isDigit(document.getChar(start)))
				return null;
			return new Region(start, end - start);
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	private static boolean isNameChar(char c)
	{
		// '.' counts as a name character so that qualified names are taken whole.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}

	/**
	 * @return the definition, with the region of the name in the CSS text as its reference
	 */
	public ASDefinition getDefinition()
	{
		return fDefinition;
	}

	/**
	 * @return the region of the name in the CSS text
	 */
	public IRegion getRegion()
	{
		return fRegion;
	}

	/**
	 * Opens the class in its editor.
	 */
	public boolean openInEditor()
	{
		return LookupManager.openDefinitionInEditor(fDefinition);
	}
}
