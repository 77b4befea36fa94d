package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * This class encapsulates the translation of an MXMLData file into a 
 * single AS class file.
 * 
 */
public class MXMLToASClass
{
	/**
	 * A StringBuffer which contains any metadata to be
	 * placed before the class declaration -- there should be nothing
	 * else in this string buffer 
	 */
	protected StringBuffer fMetadata;
	
	/**
	 * The name of the class represented by this .as file
	 */
	protected String fClassName;
	
	/**
	 * The base class of this class
	 */
	protected String fBaseClass;
	
	/**
	 * A StringBuffer which contains the body of the
	 * generated class
	 */
	protected StringBuffer fContents;
	
	/**
	 * The newline character for this File / platform
	 */
	protected String fNewline;
	
	/**
	 * The current event function #
	 */
	protected int fEventCounter;
	
	/**
	 * A set of implied imports -- if types for members coming
	 * are defined in particular packages.  It's a set so duplicate
	 * imports never get into the generated code.
	 */
	protected HashSet fImports;
	
	/**
	 * The file path of the MXML file that this class
	 * is generating a stub for
	 */
	protected IPath fFilePath = null;

	/**
	 * Let subclasses construct freely
	 */
	MXMLToASClass()
	{
		// The newline is always CRLF, whatever the platform.
		fMetadata = new StringBuffer();
		fContents = new StringBuffer();
		fNewline = "\r\n";
		fEventCounter = 0;
		fImports = new HashSet();
	}
	
	/**
	 * Set the classname of this MXMLToASClass
	 * @param className
	 */
	public void setClassname(String className)
	{
		fClassName = className;
	}
	
	/**
	 * Set the base class of this MXMLToASClass
	 * @param baseClass
	 */
	public void setBaseClass(String baseClass)
	{
		fBaseClass = baseClass;
		// An unqualified base class name adds no import, according to addImport's rule.
		addImport(baseClass);
	}
	
	/**
	 * Add a package/class to the list of things that will be implicitly imported by 
	 * compilation of this MXMLToASClass
	 * @param importTarget
	 */
	protected void addImport(String importTarget)
	{
		// Only qualified names or wildcard packages are imported
		if (importTarget.indexOf("*") != -1 || importTarget.indexOf(".") != -1)
		{
			// The set keeps each import once, however many members use the same type.
			fImports.add(importTarget);
		}
	}
	
	/**
	 * Set the file path of the MXML file that this class is generating a
	 * stub for
	 * @param path
	 */
	public void setFilePath(IPath path)
	{
		fFilePath = path;
	}
	
	/**
	 * Add the script data within a Script tag as raw source
	 * to this MXMLToASClass
	 * @param scriptText
	 * @param start
	 */
	public void addScript(String scriptText, int start)
	{
		// Markers around the script map the generated text back to its source offset.
		appendStartOffsetTracking(fContents, start);
		fContents.append(scriptText);
		appendStopOffsetTracking(fContents);
	}
	
	/**
	 * Add metadata 
	 * @param metadata
	 */
	public void addMetadata(String metadata)
	{
		fMetadata.append(metadata);
	}
	
	/**
	 * Add code to include an external script file
	 * @param filePath
	 */
	public void addExternalScript(String filePath)
	{
		fContents.append(new StringBuffer("include ").append('\"').append(filePath).append("\";").append(fNewline).toString());
	}

	/**
	 * Append a stop directive which ends offset tracking
	 */
	public void addStopDirective()
	{
		appendStopDirective(fContents);
	}

	/**
	 * Add a member to this MXMLToASClass
	 * @param nameToken
	 * @param type
	 */
	public void addMember(MXMLToken nameToken, String type)
	{
		String memberDeclaration = buildMemberDeclaration(nameToken, type);
		fContents.append(new StringBuffer("\t").append(memberDeclaration).append(fNewline).toString());
		
		if (type != null)
		{
			addImport(type);
		}
	}
	
	public void addCurrentStateMember(List stateNames)
	{
		// Add a nice enumeration metadata tag
		StringBuffer varDeclString = new StringBuffer();
		// Names are joined with commas. An empty list gives enumeration="".
		varDeclString.append("[Inspectable(enumeration=\"");
		
		Iterator nameIt = stateNames.iterator();
		boolean first = true;
		while (nameIt.hasNext())
		{
			String nextName = (String)nameIt.next();
			if (first)
				first = false;
			else
				varDeclString.append(",");

			varDeclString.append(nextName);
		}
		
		varDeclString.append( new StringBuffer("\", category=\"General\")]").append(fNewline).toString());
		varDeclString.append("public var currentState : String;");
		fContents.append(new StringBuffer("\t").append(varDeclString.toString()).append(fNewline).toString());
	}

	/**
	 * Build the string which represents the declaration of this member. If no type
	 * is provided, the member is declared without a type.
	 * 
	 * @param nameToken
	 * @param type
	 * @return the String which represents the declaration
	 */
	protected String buildMemberDeclaration(MXMLToken nameToken, String type)
	{
		// Default vars to public
		StringBuffer varDeclString = new StringBuffer();
		varDeclString.append(new StringBuffer("[Inspectable]").append(fNewline).toString());
		varDeclString.append("public var ");

		// Start the offset tracking
		appendStartOffsetTracking(varDeclString, nameToken.getLocation().getStart());

		// Add the name
		varDeclString.append(nameToken.toString());

		// Stop the offset tracking
		appendStopOffsetTracking(varDeclString);
		
		// A null or empty type produces an untyped declaration.
		if (type != null && !type.equals(""))
		{
			// Add the type
			varDeclString.append(new StringBuffer(" : ").append(type).toString());
		}

		// Add the trailing ;
		varDeclString.append(';');
		
		return varDeclString.toString();
	}
	
	/**
	 * Add an event function to this MXMLToASClass
	 * @param tagName
	 * @param attributeName
	 * @param eventType
	 * @param scriptToken
	 */
	public void addEvent(String tagName, String attributeName, String eventType, MXMLToken scriptToken)
	{
		String eventFunction = buildEventFunction(tagName, attributeName, eventType, scriptToken);
		fContents.append(new StringBuffer("\t").append(eventFunction).append(fNewline).toString());
	}
	
	/**
	 * Build the string which is the definition of this event function
	 * @param tagName
	 * @param attributeName
	 * @param eventType
	 * @param scriptToken
	 * @return the event function definition
	 */
	protected String buildEventFunction(String tagName, String attributeName, String eventType, MXMLToken scriptToken)
	{
		// If no event type is specified, use Object
		if (eventType.equals(""))
		{
			eventType = "Object";
		}
		
		StringBuffer eventFunctionString = new StringBuffer();
		
		// private function __flexbuilder__Button_click0(event:MouseEvent) {...}
		eventFunctionString.append("private function __flexbuilder__");
		
		// Replace ':' in tag names that have namespace prefixes
		tagName = tagName.replace(':', '_');
		
		eventFunctionString.append(tagName);
		
		// Use tag name + attribute name + event counter to uniquify the event funcs
		eventFunctionString.append("_");
		eventFunctionString.append(attributeName);
		
		// The counter grows on every event, so repeated tag and attribute pairs stay distinct, for
		// example Button_click0 and Button_click1.
		eventFunctionString.append(fEventCounter++);
		
		eventFunctionString.append("(event:");
		eventFunctionString.append(eventType);
		eventFunctionString.append(") ");
		
		// Start with the {
		appendStartOffsetTracking(eventFunctionString, scriptToken.getLocation().getStart()-1);
		eventFunctionString.append('{');
		
		// Add the script text
		eventFunctionString.append(scriptToken.getText());
		
		// End with the }
		appendStopOffsetTracking(eventFunctionString);
		eventFunctionString.append('}');
		
		return eventFunctionString.toString();
	}
	
	/**
	 * Add a data binding statement
	 * @param dataBinding
	 */
	public void addDataBinding(MXMLToken dataBinding)
	{
		StringBuffer outputString = new StringBuffer();
		String dataBindingText = dataBinding.getText();
		
		// Braces are added only when missing. Tracking covers just the original text.
		if (!dataBindingText.startsWith("{"))
		{
			outputString.append('{');
		}
		
		// Start the tracking, add the data binding text, then close the
		// tracking and add the }
		appendStartOffsetTracking(outputString, dataBinding.getLocation().getStart());
		outputString.append(dataBindingText);
		appendStopOffsetTracking(outputString);
		
		if (!dataBindingText.endsWith("}"))
		{
			outputString.append('}');
		}
		
		fContents.append(new StringBuffer("\t").append(outputString.toString()).append(fNewline).toString());
	}

	/**
	 * Add the class name statement
	 * @param className
	 */
	public void addClassName(MXMLToken className)
	{
		StringBuffer outputString = new StringBuffer();
		
		// Start with a {
		outputString.append('{');	
		
		// Start the tracking, add the class name, then close the
		// tracking and add the }
		appendStartOffsetTracking(outputString, className.getLocation().getStart());
		outputString.append(className.getText());
		appendStopOffsetTracking(outputString);
		
		// End with a }
		outputString.append('}');
		
		fContents.append(new StringBuffer("\t").append(outputString.toString()).append(fNewline).toString());
	}

	/**
	 * append an opening brace wrapped in offset tracking markers
	 */
	protected void addComponentOpen()
	{
		// The brace sits between the same marker characters used for offset tracking.
		fContents.append('\u263a');
		fContents.append('{');
		fContents.append('\u263b');		
	}
	
	protected void addComponentClose()
	{
		fContents.append('\u263a');
		fContents.append('}');
		fContents.append('\u263b');		
		fContents.append(fNewline);
	}

	protected void appendStopDirective(StringBuffer buffer)
	{
		// The stop marker is written twice in a row.
		buffer.append('\u263a');
		buffer.append("stop");
		buffer.append('\u263b');
		
		buffer.append('\u263a');
		buffer.append("stop");
		buffer.append('\u263b');		
	}
	
	/**
	 * Append the string of characters which represent the beginning of an
	 * offset tracking unit [of some offset]
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void appendStartOffsetTracking(StringBuffer buffer, int offset)
	{
		// The format is marker, decimal offset, marker. For example, offset 42 is written as 42
		// wrapped in the two marker characters.
		buffer.append('\u263a');
		buffer.append(offset);
		buffer.append('\u263b');		
	}
	
	/**
	 * Append the string of characters which represent the end of an offset unit
	 * @param buffer
	 */
	protected void appendStopOffsetTracking(StringBuffer buffer)
	{
		buffer.append('\u263a');
		// "none" between the markers ends the current tracked span.
		buffer.append("none");
		buffer.append('\u263b');		
	}

	public String toString()
	{
		// Output starts with a stop marker, so the generated header maps to no source offset.
		StringBuffer out = new StringBuffer();
		
		// Stop any offset tracking at the top of the generated code
		appendStopOffsetTracking(out);
		
		// Default imports
		String defaultImports[] = {
				"flash.accessibility.*",
				"flash.debugger.*",
				"flash.display.*",
				"flash.errors.*",
				"flash.events.*",
				"flash.external.*",
				"flash.filters.*",
				"flash.geom.*",
				"flash.media.*",
				"flash.net.*",
				"flash.printing.*",
				"flash.profiler.*",
				"flash.system.*",
				"flash.text.*",
				"flash.ui.*",
				"flash.utils.*",
				"flash.xml.*",
				"mx.binding.*",
				"mx.core.ClassFactory",
				"mx.core.DeferredInstanceFromClass",
				"mx.core.DeferredInstanceFromFunction",
				"mx.core.IDeferredInstance",
				"mx.core.IFactory",
				"mx.core.IPropertyChangeNotifier",
				"mx.core.UIComponentDescriptor",
				"mx.core.mx_internal",
				"mx.styles.*"
			};
		
		for (int i=0; i<defaultImports.length; i++)
		{
			out.append("import ");
			out.append(defaultImports[i]);
			out.append(';');			
			out.append(fNewline);
		}
		
		// Add the implied imports, sorted
		String impliedImports[] = (String[]) fImports.toArray(new String[0]);
		// Sorting gives a stable import order, since HashSet iteration order is unspecified.
		Arrays.sort(impliedImports);

		for (int j=0; j<impliedImports.length; j++)
		{
			out.append("import ");
			out.append(impliedImports[j]);
			out.append(';');
			out.append(fNewline);
		}

		// Add the generated package placeholder
		String pkgPlaceholder = "package ___MXML_COMPONENT_PKG___ {";
		// The package name is a fixed placeholder text, not derived from fFilePath.
		out.append(pkgPlaceholder);
		out.append(fNewline);

		// Add the metadata [if some was set]
		out.append(fMetadata.toString());
			
		// Add the class decl
		out.append(new StringBuffer("public class ").append(fClassName).toString());
		
		// Add the base class, if we have one
		if (fBaseClass != null)
		{
			// The extends clause appears only when a base class was set.
			out.append(new StringBuffer(" extends ").append(fBaseClass.toString()).toString());
		}
		out.append(" {");
		out.append(fNewline);
		
		// Add the contents
		out.append(fContents.toString());
		// The first brace closes the class and the one after closes the package.
		out.append('}');
		out.append(fNewline);
		
		// End the package
		out.append('}');
		out.append(fNewline);
		
		return out.toString();
	}
}
