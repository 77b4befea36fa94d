package com.adobe.flexide.playerview;

import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Calls ActionScript functions of the SWF running in an ExternalPlayer.
 * <p>
 * A call is an invocation string in the ExternalInterface XML format:
 * <code>&lt;invoke name="f" returntype="xml"&gt;&lt;arguments&gt;...&lt;/arguments&gt;&lt;/invoke&gt;</code>
 * where each argument is <code>&lt;string&gt;</code>, <code>&lt;number&gt;</code>,
 * <code>&lt;true/&gt;</code>, <code>&lt;false/&gt;</code>, <code>&lt;null/&gt;</code>,
 * <code>&lt;array&gt;</code> or <code>&lt;object&gt;</code>. The result comes back in the same value
 * format; stripXML turns it into plain text.
 */
public class PlayerCaller
{
	/**
	 * A value sent as an ActionScript class reference (by its class name).
	 */
	public static class ASClassType
	{
		private String myClassName;

		public ASClassType(String inClassName)
		{
			myClassName = inClassName;
		}

		public String getClassName()
		{
			return myClassName;
		}

		@Override
		public String toString()
		{
			return myClassName;
		}
	}

	private ExternalPlayer myPlayer;

	public PlayerCaller(ExternalPlayer inPlayer)
	{
		myPlayer = inPlayer;
	}

	/**
	 * Calls the function and returns its result with the XML wrapper stripped.
	 */
	public String callFunctionWithResult(String inFunctionName, Object... inParameters)
	{
		return stripXML(callFunction(myPlayer, inFunctionName, inParameters));
	}

	/**
	 * Calls the function and ignores its result.
	 */
	public void callFunctionNoResult(String inFunctionName, Object... inParameters)
	{
		callFunction(myPlayer, inFunctionName, inParameters);
	}

	/**
	 * Calls the function with the given parameters and returns the raw XML result.
	 */
	public static String callFunction(ExternalPlayer inPlayer, String inFunctionName, Object[] inParameters)
	{
		StringBuilder invocation = createInvocation(inFunctionName);
		if (inParameters != null)
		{
			for (Object param : inParameters)
			{
				appendParameter(invocation, param);
			}
		}
		finishInvocation(invocation);
		return inPlayer.callFunction2(invocation.toString());
	}

	public static StringBuilder createInvocation(String inFunctionName)
	{
		StringBuilder invocation = new StringBuilder();
		invocation.append("<invoke name=\"").append(escapeXML(inFunctionName)).append("\" returntype=\"xml\"><arguments>"); //$NON-NLS-1$ //$NON-NLS-2$
		return invocation;
	}

	public static void finishInvocation(StringBuilder ioInvocation)
	{
		ioInvocation.append("</arguments></invoke>"); //$NON-NLS-1$
	}

	public static void appendStringParam(StringBuilder ioInvocation, String inValue)
	{
		if (inValue == null)
		{
			ioInvocation.append("<null/>"); //$NON-NLS-1$
			return;
		}
		ioInvocation.append("<string>").append(escapeXML(inValue)).append("</string>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void appendNumberParam(StringBuilder ioInvocation, double inValue)
	{
		ioInvocation.append("<number>").append(formatNumber(inValue)).append("</number>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void appendBooleanParam(StringBuilder ioInvocation, boolean inValue)
	{
		ioInvocation.append(inValue ? "<true/>" : "<false/>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Appends any value: null, String, Number, Boolean, ASClassType, a Map (sent as an object), a
	 * Collection or an array (sent as an array). Any other object is sent as its string form.
	 */
	public static void appendParameter(StringBuilder ioInvocation, Object inValue)
	{
		if (inValue == null)
		{
			ioInvocation.append("<null/>"); //$NON-NLS-1$
		}
		else if (inValue instanceof String)
		{
			appendStringParam(ioInvocation, (String)inValue);
		}
		else if (inValue instanceof Number)
		{
			appendNumberParam(ioInvocation, ((Number)inValue).doubleValue());
		}
		else if (inValue instanceof Boolean)
		{
			appendBooleanParam(ioInvocation, ((Boolean)inValue).booleanValue());
		}
		else if (inValue instanceof ASClassType)
		{
			ioInvocation.append("<class>").append(escapeXML(((ASClassType)inValue).getClassName())).append("</class>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (inValue instanceof Map<?, ?>)
		{
			ioInvocation.append("<object>"); //$NON-NLS-1$
			for (Map.Entry<?, ?> entry : ((Map<?, ?>)inValue).entrySet())
			{
				ioInvocation.append("<property id=\"").append(escapeXML(String.valueOf(entry.getKey()))).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
				appendParameter(ioInvocation, entry.getValue());
				ioInvocation.append("</property>"); //$NON-NLS-1$
			}
			ioInvocation.append("</object>"); //$NON-NLS-1$
		}
		else if (inValue instanceof Collection<?>)
		{
			appendArray(ioInvocation, ((Collection<?>)inValue).toArray());
		}
		else if (inValue instanceof Object[])
		{
			appendArray(ioInvocation, (Object[])inValue);
		}
		else
		{
			appendStringParam(ioInvocation, inValue.toString());
		}
	}

	private static void appendArray(StringBuilder ioInvocation, Object[] inValues)
	{
		ioInvocation.append("<array>"); //$NON-NLS-1$
		for (int i = 0; i < inValues.length; i++)
		{
			ioInvocation.append("<property id=\"").append(i).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
			appendParameter(ioInvocation, inValues[i]);
			ioInvocation.append("</property>"); //$NON-NLS-1$
		}
		ioInvocation.append("</array>"); //$NON-NLS-1$
	}

	/**
	 * Turns a result in the XML value format into plain text: the text of a string or number,
	 * "true" or "false", and "" for null, undefined or no result. Arrays and objects are returned
	 * as they are.
	 */
	public static String stripXML(String inResult)
	{
		if (inResult == null)
			return ""; //$NON-NLS-1$

		String result = inResult.trim();
		if (result.length() == 0 || result.equals("<null/>") || result.equals("<undefined/>")) //$NON-NLS-1$ //$NON-NLS-2$
			return ""; //$NON-NLS-1$
		if (result.equals("<true/>")) //$NON-NLS-1$
			return "true"; //$NON-NLS-1$
		if (result.equals("<false/>")) //$NON-NLS-1$
			return "false"; //$NON-NLS-1$
		if (result.equals("<string/>")) //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		if (result.startsWith("<string>") && result.endsWith("</string>")) //$NON-NLS-1$ //$NON-NLS-2$
			return unescapeXML(result.substring("<string>".length(), result.length() - "</string>".length())); //$NON-NLS-1$ //$NON-NLS-2$
		if (result.startsWith("<number>") && result.endsWith("</number>")) //$NON-NLS-1$ //$NON-NLS-2$
			return result.substring("<number>".length(), result.length() - "</number>".length()); //$NON-NLS-1$ //$NON-NLS-2$
		return inResult;
	}

	/**
	 * Numbers with no fraction are written without one, e.g. 12 rather than 12.0.
	 */
	public static String formatNumber(double inValue)
	{
		if (inValue == Math.rint(inValue) && !Double.isInfinite(inValue) && Math.abs(inValue) < 1e15)
			return Long.toString((long)inValue);
		return Double.toString(inValue);
	}

	/**
	 * Reads an invocation string: returns the function name and adds the decoded arguments to
	 * outArguments (String, Double, Boolean, null, ASClassType, List for arrays and Map for
	 * objects). Returns null when the text is not an invocation.
	 */
	public static String parseInvocation(String inInvocation, List<Object> outArguments)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(inInvocation)));
			Element invoke = doc.getDocumentElement();
			if (!"invoke".equals(invoke.getTagName())) //$NON-NLS-1$
				return null;
			for (Node n = invoke.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && ((Element)n).getTagName().equals("arguments")) //$NON-NLS-1$
				{
					for (Node arg = n.getFirstChild(); arg != null; arg = arg.getNextSibling())
					{
						if (arg instanceof Element)
							outArguments.add(decodeValue((Element)arg));
					}
				}
			}
			return invoke.getAttribute("name"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Decodes a result in the XML value format, as parseInvocation decodes an argument.
	 */
	public static Object parseValue(String inValue)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(inValue)));
			return decodeValue(doc.getDocumentElement());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Object decodeValue(Element inValue)
	{
		String tag = inValue.getTagName();
		if (tag.equals("string")) //$NON-NLS-1$
			return inValue.getTextContent();
		if (tag.equals("number")) //$NON-NLS-1$
		{
			try
			{
				return Double.valueOf(inValue.getTextContent().trim());
			}
			catch (NumberFormatException e)
			{
				return Double.valueOf(Double.NaN);
			}
		}
		if (tag.equals("true")) //$NON-NLS-1$
			return Boolean.TRUE;
		if (tag.equals("false")) //$NON-NLS-1$
			return Boolean.FALSE;
		if (tag.equals("class")) //$NON-NLS-1$
			return new ASClassType(inValue.getTextContent());
		if (tag.equals("array") || tag.equals("object")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			for (Node n = inValue.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && ((Element)n).getTagName().equals("property")) //$NON-NLS-1$
				{
					Object value = null;
					for (Node v = n.getFirstChild(); v != null; v = v.getNextSibling())
					{
						if (v instanceof Element)
						{
							value = decodeValue((Element)v);
							break;
						}
					}
					properties.put(((Element)n).getAttribute("id"), value); //$NON-NLS-1$
				}
			}
			if (tag.equals("array")) //$NON-NLS-1$
				return new ArrayList<Object>(properties.values());
			return properties;
		}
		// null, undefined and anything unknown
		return null;
	}

	/**
	 * The value in the XML value format, as appendParameter writes it.
	 */
	public static String encodeValue(Object inValue)
	{
		StringBuilder buffer = new StringBuilder();
		appendParameter(buffer, inValue);
		return buffer.toString();
	}

	/**
	 * The invocation string for a call with string arguments.
	 */
	public static String callInvocation(String inFunctionName, String... inArgs)
	{
		StringBuilder invocation = createInvocation(inFunctionName);
		for (String arg : inArgs)
			appendStringParam(invocation, arg);
		finishInvocation(invocation);
		return invocation.toString();
	}

	public static String escapeXML(String inText)
	{
		StringBuilder buffer = new StringBuilder(inText.length());
		for (int i = 0; i < inText.length(); i++)
		{
			char c = inText.charAt(i);
			switch (c)
			{
				case '&': buffer.append("&amp;"); break; //$NON-NLS-1$
				case '<': buffer.append("&lt;"); break; //$NON-NLS-1$
				case '>': buffer.append("&gt;"); break; //$NON-NLS-1$
				case '"': buffer.append("&quot;"); break; //$NON-NLS-1$
				case '\'': buffer.append("&apos;"); break; //$NON-NLS-1$
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}

	public static String unescapeXML(String inText)
	{
		if (inText.indexOf('&') < 0)
			return inText;
		return inText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			.replace("&apos;", "'").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
