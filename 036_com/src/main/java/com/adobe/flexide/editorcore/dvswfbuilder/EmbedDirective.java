/*
 * Parses the text of an Embed(...) or ClassReference(...) value into a typed descriptor: a graphic
 * file, a symbol inside a file, or a class reference, which parseEmbed marks as a skin class when
 * a skinClass attribute is present. parse picks the parser, and trimParens and trimQuotes cut out
 * the argument text. Attributes other than source, symbol and skinClass are kept as extra
 * arguments, such as the scale-grid values. Static helpers report the type, file name or class
 * reference shared by an array of directives. A class reference defined in a SWC can be turned
 * into a symbol directive once its defining file is found in the active code model project.
 */
package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

public class EmbedDirective
{
	/**
	 * Returned by findCommonType; its negative value also marks "no type seen yet" inside that
	 * loop.
	 */
	public static final int TYPE_MIXED = -1;
	public static final int TYPE_GRAPHIC = 1;
	public static final int TYPE_SYMBOL = 2;
	public static final int TYPE_CLASSREF = 3;
	
	/**
	 * Starts at 0, but every non-null directive from parse or classRefToSymbol has one of the
	 * three positive types set.
	 */
	private int type;
	private String fileName; // GRAPHIC and SYMBOL
	private String symbol; // SYMBOL
	private String classRef; // CLASSREF
	private boolean isSkinClass; // CLASSREF
	
	/**
	 * Created lazily by addExtraArg; null means no extra arguments.
	 */
	private Map<String, String> extraArgs;
	
	/**
	 * Instances come only from parse and classRefToSymbol.
	 */
	private EmbedDirective()
	{
	}
	
	public int getType()
	{
		return type;
	}
	
	public String getFileName()
	{
		// These type checks run only when Java assertions are enabled; otherwise the field is
		// returned whatever the type.
		assert(type == TYPE_GRAPHIC || type == TYPE_SYMBOL);
		return fileName;
	}

	public String getSymbol()
	{
		assert(type == TYPE_SYMBOL);
		return symbol;
	}
	
	public String getClassReference()
	{
		assert(type == TYPE_CLASSREF);
		return classRef;
	}
	
	public boolean isSkinClass()
	{
		assert(type == TYPE_CLASSREF );
		return isSkinClass;
	}
	
	public Map<String,String> getExtraArgs() {
		if(extraArgs == null)
			return Collections.emptyMap();
		return extraArgs;
	}
	
	/**
	 * Looks for the same four keys that AssetUtils.makeReferenceExtraArgs writes into a reference.
	 */
	public boolean hasScaleGrid() {
		if(extraArgs == null)
			return false;
		if(		!(extraArgs.containsKey("scaleGridLeft") ||
				extraArgs.containsKey("scaleGridRight") ||
				extraArgs.containsKey("scaleGridTop") ||
				extraArgs.containsKey("scaleGridBottom")) )
				return false;
		return true;
	}
	
	/**
	 * Compares only the identifying fields of each type, so two graphics with the same file but
	 * different extra arguments count as the same asset.
	 */
	public boolean sameAsset(EmbedDirective other)
	{
		if (type != other.type)
			return false;
		
		switch (type)
		{
		case TYPE_GRAPHIC:
			return fileName.equals(other.fileName);
		
		case TYPE_SYMBOL:
			if(fileName.equals(other.fileName) && symbol.equals(other.symbol) )
				return true;
			return false;
			
		case TYPE_CLASSREF:
			return classRef.equals(other.classRef);
		
		default:
			return false;
		}
	}
	
	/**
	 * Null entries are skipped. [GRAPHIC, null, GRAPHIC] gives TYPE_GRAPHIC, [GRAPHIC, SYMBOL]
	 * gives TYPE_MIXED, and an empty or all-null array also gives TYPE_MIXED.
	 */
	public static int findCommonType(EmbedDirective[] embeds)
	{
		int common = TYPE_MIXED;
		for (int i = 0; i < embeds.length; i ++)
		{
			EmbedDirective embed = embeds[i];
			if (embed != null)
			{
				if (common < 0)
					common = embed.getType();
				else if (common != embed.getType())
					return TYPE_MIXED;
			}
		}
		
		return common;
	}
	
	/**
	 * Null entries are skipped; the result is null when names differ or no entry is present.
	 * Entries should be graphics or symbols, because getFileName asserts that.
	 */
	public static String findCommonFileName(EmbedDirective[] embeds)
	{
		String common = null;
		for (int i = 0; i < embeds.length; i ++)
		{
			EmbedDirective embed = embeds[i];
			if (embed != null)
			{
				if (common == null)
					common = embed.getFileName();
				else if (!common.equals(embed.getFileName()))
					return null;
			}
		}
		
		return common;
	}
	
	/**
	 * Same scan as findCommonFileName over class references; entries should be of type
	 * TYPE_CLASSREF.
	 */
	public static String findCommonClassReference(EmbedDirective[] embeds)
	{
		String common = null;
		for (int i = 0; i < embeds.length; i ++)
		{
			EmbedDirective embed = embeds[i];
			if (embed != null)
			{
				if (common == null)
					common = embed.getClassReference();
				else if (!common.equals(embed.getClassReference()))
					return null;
			}
		}
		
		return common;
	}

	/**
	 * Are we a programmatic skin (i.e. implements mx.core.IProgrammaticSkin)?
	 */
	public boolean isProgrammaticSkin()
	{
		if (type != TYPE_CLASSREF)
			return false;
		return PathUtility.isDerivedFrom(classRef, "mx.core.IProgrammaticSkin");
	}
	
	/**
	 * Converts a class reference defined in a SWC into a symbol directive; returns null otherwise.
	 */
	public EmbedDirective classRefToSymbol(IActionScriptProject project, IPath containingFile)
	{
		assert(type == TYPE_CLASSREF);
		
		// Programmatic skins are never converted, even when they come from a SWC.
		if (isProgrammaticSkin())
			return null;
		
		String sourceFile = getSourceFileName();
		if (sourceFile == null || !sourceFile.endsWith(".swc"))
			return null;
		
		EmbedDirective symbolDirective = new EmbedDirective();
		symbolDirective.type = TYPE_SYMBOL;
		// The SWC path is rewritten by PathUtility relative to the file that contains the
		// directive.
		symbolDirective.fileName = PathUtility.getEmbedPath(sourceFile, project, containingFile);
		symbolDirective.symbol = classRef;
		return symbolDirective;
	}
	
	/**
	 * For class references, fileName serves as a cache of the defining file path, looked up in the
	 * "className" index while holding the code model lock. A failed lookup leaves it null, so the
	 * next call looks again.
	 */
	private String getSourceFileName()
	{
		assert(type == TYPE_CLASSREF);
		if (fileName == null)
		{
			synchronized (CMFactory.getLockObject())
			{
			IProject codeModelProject = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							false);
			if (codeModelProject != null) {
				IClassNameIndex index = (IClassNameIndex) codeModelProject.getIndex("className");
				IClassDefinition c = index.getByQualifiedName(classRef);
				if (c != null) {
					fileName = c.getContainingFilePath();
					}
				}
			}
		}
		return fileName;
	}
	
	public static EmbedDirective parse(String embedDirective)
	{
		if (embedDirective == null)
			return null;
		
		int index;
		if ((index = embedDirective.indexOf("Embed")) >= 0)
			return parseEmbed(embedDirective.substring(index));
		else if ((index = embedDirective.indexOf("ClassReference")) >= 0)
			return parseClassReference(embedDirective.substring(index));
		else
			return null;
	}

	/**
	 * "Embed(source='btn.swf', symbol='Up', scaleGridTop='4')" gives a SYMBOL directive for
	 * btn.swf with extra argument scaleGridTop=4, and "Embed('icons.swf#Star')" is split at '#'
	 * into file icons.swf and symbol Star.
	 */
	private static EmbedDirective parseEmbed(String embedStr)
	{
		String source = trimParens(embedStr);
		if (source.length() == 0)
			return null;

		EmbedDirective result = new EmbedDirective();
		if (source.indexOf("=") >= 0 || source.indexOf(",") >= 0)
		{
			String[] params = source.split(",");
			for (int i = 0; i < params.length; i ++)
			{
				String param = params[i];
				int indexOfEquals = param.indexOf("=");
				if (indexOfEquals < 0)
				{
					// A value with no '=' is taken as the file name; if several appear, the last
					// one wins.
					result.fileName = trimQuotes(param);
					continue;
				}

				String attr = param.substring(0, indexOfEquals).trim();
				String value = trimQuotes(param.substring(indexOfEquals + 1, param.length()));

				if (attr.equalsIgnoreCase("source"))
					result.fileName = value;
				else if (attr.equalsIgnoreCase("symbol"))
					result.symbol = value;
				else if (attr.equalsIgnoreCase("skinClass"))
					result.classRef = value;
				else
					result.addExtraArg(attr, value);
			}
		}
		else
		{
			result.fileName = trimQuotes(source);
		}

		// skinClass takes precedence: a source or symbol that was read is still stored, but the
		// type becomes a class reference.
		if (result.classRef != null)
		{
			result.type = TYPE_CLASSREF;
			result.isSkinClass = true;
			return result;
		}

		if (result.fileName == null || result.fileName.length() == 0)
			return null;

		if (result.symbol == null)
		{
			int poundSign = result.fileName.indexOf('#');
			// The test uses > 0, so a '#' in first position stays part of the file name.
			if (poundSign > 0)
			{
				result.symbol = result.fileName.substring(poundSign + 1);
				result.fileName = result.fileName.substring(0, poundSign);
			}
		}

		if (result.symbol == null)
			result.type = TYPE_GRAPHIC;
		else
			result.type = TYPE_SYMBOL;

		return result;
	}
	
	private void addExtraArg(String attr, String value){
		if(extraArgs == null)
			extraArgs = new HashMap<String,String>();
		extraArgs.put(attr,value);
	}

	/**
	 * "ClassReference('mx.skins.Foo')" gives a class reference with isSkinClass false, for which
	 * AssetUtils.getReferenceForEmbed returns null.
	 */
	private static EmbedDirective parseClassReference(String embedStr)
	{
		String quoted = trimParens(embedStr).trim();
		String source = trimQuotes(quoted).trim();
		if (source.length() == 0)
			return null;

		EmbedDirective result = new EmbedDirective();
		result.type = TYPE_CLASSREF;
		result.classRef = source;
		return result;
	}

	/**
	 * Text shorter than two characters is kept as is, except that a lone quote becomes "".
	 */
	private static String trimQuotes(String text)
	{
        text= text.trim();
		if (text.length() < 2)
			return (text.equals("'") || text.equals("\"")) ? IMXMLConstants.emptyString : text;

		// Quotes are removed only when both ends carry the same kind: "'a.png'" becomes a.png,
		// while a value opened with ' and closed with " is kept as is.
		if (text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'' ||
			text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"')
		{
			return text.substring(1, text.length() - 1);
		}
		else
		{
			return text;
		}
	}

	/**
	 * Takes the text between the first '(' and the last ')', so nested parentheses stay inside; it
	 * returns empty when either is missing or when they are out of order.
	 */
	private static String trimParens(String str)
	{
		int startIdx = str.indexOf("(");
		if (startIdx == -1)
			return IMXMLConstants.emptyString;
		
		int endIdx = str.lastIndexOf(")");
		if (endIdx == -1)
			return IMXMLConstants.emptyString;
		
		if (startIdx >= endIdx)
			return IMXMLConstants.emptyString;
		
		return str.substring(startIdx + 1, endIdx);
	}
}
