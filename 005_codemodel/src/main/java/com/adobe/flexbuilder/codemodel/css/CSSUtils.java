/*
 * Helpers for CSS declarations and selectors. They extract the class name and its document
 * position from a ClassReference value, and resolve a type selector to a class definition through
 * the stylesheet's namespaces and the compiler project. They also pull the id out of a selector,
 * and find the first externally visible definition of the MXML file behind a search occurrence.
 * The offset-based overload first builds a CSSOffsetInformation to find the declaration, and class
 * reference results come back as ClassReferenceData records holding document offsets.
 */
package com.adobe.flexbuilder.codemodel.css;

import org.apache.flex.compiler.common.MutablePrefixMap;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.units.MXMLCompilationUnit;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.google.common.collect.Iterables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSUtils {

	/**
	 * fOffset is the document offset of the class name's first character just after the opening
	 * quote. fShortNameStart is the offset of the character after the name's last dot, or fOffset
	 * when there is no dot.
	 */
	public static class ClassReferenceData
	{
		public int fOffset;
		public String fClassName;
		public char fQuoteChar;
		public int  fShortNameStart;
	}

	public static ClassReferenceData getClassReferenceData (ICSSData cssData, int offset)
	{
    	CSSOffsetInformation info = new CSSOffsetInformation(offset, cssData);
    	ICSSDeclarationData declarationData = info.getDeclaration();
    	if (declarationData != null)
    		return getClassReferenceData(declarationData);
    	return null;
	}
	
	/**
	 * Cuts the class name to the part before offset and recomputes the short name start from the
	 * cut name. For example, name "a.b.C" at fOffset 20 with offset 23 gives diff 3, name "a.b"
	 * and short name start 22. An offset before the name gives an empty name, a diff past the end
	 * keeps the whole name, and -1 skips both steps.
	 */
	public static ClassReferenceData getClassReferenceData (ICSSDeclarationData declarationData, int offset)
	{
		ClassReferenceData classReferenceData = getClassReferenceData(declarationData);

		if(classReferenceData!=null)
		{
			if(offset != -1)
			{
				int diff = Math.max(0, offset - classReferenceData.fOffset);
				if(diff < classReferenceData.fClassName.length())
				{
					classReferenceData.fClassName = classReferenceData.fClassName.substring(0,diff);
				}
				setShortNameStart(classReferenceData.fClassName,classReferenceData);
			}
			return classReferenceData;
		}

		return null;
	}

	/**
	 * Only a first value token starting with ClassReference counts. After that keyword the regex
	 * allows spaces or tabs, an opening parenthesis and a quote, and it captures everything up to
	 * the next quote.
	 */
	public static ClassReferenceData getClassReferenceData (ICSSDeclarationData declarationData)
	{
		if (!declarationData.hasValueToken())
			return null;

		ICSSToken valueToken = declarationData.getFirstValueToken();

		String text = valueToken.getText();

		// at this state the text should be "ClassReference" <optional white space> (".." or '..') <optional white space>
		// where ".." or '..' is the class name

		if(text.startsWith("ClassReference"))
		{
			String classString = text.substring(text.indexOf("ClassReference") + "ClassReference".length());

			Matcher matcher = classNamePatttern.matcher(classString);
			if(matcher.find())
			{
				ClassReferenceData classReferenceData = new ClassReferenceData();
				classReferenceData.fQuoteChar = '"';

				// Double quotes are assumed; single quotes are used only when no double quote
				// appears in the token.
				if(text.indexOf('"') != -1 && text.indexOf('\'') != -1)
				{
					// if both quote are present then we don't know which one to take
					return null;
				}
				else if(text.indexOf('"') == -1 && text.indexOf('\'') != -1)
				{
					classReferenceData.fQuoteChar = '\'';
				}
				// the offset of the class name's first character
				int classOffsetPosInText = text.indexOf(classReferenceData.fQuoteChar);
				// The +1 skips the quote itself. For example, a token starting at 100 with its
				// quote at text index 15 gives fOffset 116.
				classReferenceData.fOffset = valueToken.getStart() + classOffsetPosInText+1;

				setShortNameStart (text, classReferenceData);
				
				classReferenceData.fClassName = matcher.group(1);
	
				return classReferenceData;
			}
		}
		return null;
	}
	
	public static void setShortNameStart (String text, ClassReferenceData classReferenceData)
	{
		int shortNameOffsetPosInText = text.lastIndexOf('.');
		if (shortNameOffsetPosInText != -1)
			classReferenceData.fShortNameStart = classReferenceData.fOffset + (shortNameOffsetPosInText - text.indexOf(classReferenceData.fQuoteChar));
		else
			classReferenceData.fShortNameStart = classReferenceData.fOffset;
	}
	
	private static Pattern classNamePatttern = Pattern.compile("[ \t]*\\([\"']([^\"']*)[\"']*");

	/**
	 * Captures the leading run before the first colon or hash, keeping an optional leading pipe,
	 * so "s|Button#b1:over" becomes "s|Button".
	 */
	private static Pattern selectorPattern = 
		Pattern.compile("([\\|]?[^:#]+)");
		
	/**
	 * Namespaces with a nonempty prefix go into the prefix map, and a prefixless one becomes the
	 * default namespace, with the last one winning. A prefixed selector gets its namespace from
	 * the map; otherwise the default namespace is used, and with neither the result is null. The
	 * name is resolved in the project's MXML dialect, and only class definitions are returned.
	 */
	public static IClassDefinition getComponentType(ICSSData cssData, String selectorWithId, IProject flexProject)
	{
		String selector = selectorWithId;
		
		MutablePrefixMap prefixMap = new MutablePrefixMap();
		String defaultNamespace = null;
		
		for(ICSSNamespaceData namespaceData : cssData.getNamespaces())
		{
			String prefix = namespaceData.getPrefix();
			if(prefix != null && prefix.length() > 0)
			{
				prefixMap.add(prefix, namespaceData.getNamespace());
			}
			else
			{
				defaultNamespace = namespaceData.getNamespace();
			}
		}
		
		Matcher selectorMatcher = selectorPattern.matcher(selector);
		
		if(selectorMatcher.find())
		{
			selector = selectorMatcher.group(1);
		}
		
		// check for prefix
		String prefix = null;
		
		int index = selector.indexOf('|');
		// A pipe with nothing after it is not treated as a prefix separator.
		if(index != -1 && index + 1 < selector.length())
		{
			prefix = selector.substring(0, index);
		}
		
		XMLName mxmlName = null;
		if(prefix != null)
		{
			mxmlName = new XMLName(prefixMap.getNamespaceForPrefix(prefix), selector.substring(index + 1));
		}
		else if(defaultNamespace != null)
		{
			mxmlName = new XMLName(defaultNamespace,selector);
		}
		
		if(mxmlName != null)
		{
			MXMLVersion version = flexProject.getSpecification().getMXMLVersion();
			IDefinition definition = flexProject.getCompilerProject().resolveXMLNameToDefinition(mxmlName, version.getMXMLDialect());
			if(definition instanceof IClassDefinition)
			{
				return (IClassDefinition) definition;
			}
		}
		
		return null;
	}

	//used to check for selectors containing id and state
	private static Pattern idStatePattern =
		Pattern.compile("#([^:]+)");

	/**
	 * Returns the text after the first '#' up to the next colon, so "s|Button#b1:over" gives "b1";
	 * returns null when there is no '#'.
	 */
	public static String getComponentId(String selectorWithIdAndState)
	{
		Matcher idStateMatcher = idStatePattern.matcher(selectorWithIdAndState);
		if(idStateMatcher.find())
		{
			String id = idStateMatcher.group(1);
			if(id != null)
				return id;
		}
		return null;
	}
	
	/**
	 * Takes the first compilation unit registered for the occurrence's path, and continues only if
	 * it is an MXML unit. It then waits on the file scope request and returns the first externally
	 * visible definition, or null if there is none or the wait is interrupted.
	 */
	public static IDefinition getContainingDefintion (IOccurrence result, ICompilerProject project)
	{
		Iterable<ICompilationUnit> units = project.getWorkspace().getInvisibleAndVisibleCompilationUnits(result.getPath(), project);
		ICompilationUnit compUnit = Iterables.getFirst(units, null);
		if (!(compUnit instanceof MXMLCompilationUnit))
			return null;

		try
		{
			IFileScopeRequestResult allDefs = compUnit.getFileScopeRequest().get();
			Iterable<IDefinition> definitions = allDefs.getExternallyVisibleDefinitions();
			return Iterables.getFirst(definitions, null);
		}
		catch (InterruptedException e)
		{
		}
		
		return null;
	}
}
