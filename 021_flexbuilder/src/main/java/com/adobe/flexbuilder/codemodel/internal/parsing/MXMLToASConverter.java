package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTextData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLUnitData;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Path;

public class MXMLToASConverter {

	/***************************************************************************
	 * Converts an MXMLData object to an ActionScript class representation.
	 * 
	 * @param pathName
	 * 			The path to the file, for further reference.
	 */
	public static String Convert(String pathName, MXMLData mxmlData, IProject project) throws Exception 
	{
		MXMLToASConverter     conv = new MXMLToASConverter(pathName, mxmlData, project); 
		return conv.toString();
	}

	/***************************************************************************
	 * Return the generated class representation.
	 */
	public String toString() 
	{
		return fASClass.toString();
	}

	/***************************************************************************
	 * (constructor) Set up the initial data structures.
	 * 
	 * @param pathName
	 *            Name of the source file.
	 * @param mxmlData
	 *            Root of the data tree describing the MXML file.
	 * @param project
	 * 			Project associated with the MXMl (used to access indices)
	 */
	public MXMLToASConverter(String pathName, MXMLData mxmlData, IProject project) 
	{
		// Extract the class name; it's the last non-extension
		// chunk in the file name. The leading portions of
		// the path don't have any bearing on the class name,
		// so we just need the filename portion of the path.
		// In this case, we can ignore any '.' in the path on the
		// assumption that no directories will end in a '.', and
		// thus any '.' in the path will belong to the filename.
		fFilePath = new File(pathName);
        String shortName = fFilePath.getName();
        // Only a trailing ".mxml" is removed; "Main.mxml" gives "Main", while a name with any
        // other extension keeps it whole.
        String className = shortName.replaceAll("[.]mxml$","");
		fASClass = new MXMLToASClass();
		fASClass.setClassname(className);
		fASClass.setFilePath(new Path(pathName));

		// Create the type converter; it keeps track of the current
		// namespace declarations so we can properly resolve namespaces.
		MXMLToASTypeConverter     typeConverter = new MXMLToASTypeConverter(mxmlData, project);

		// walk through the unit list, handling tags & script
		ArrayList                 mxmlUnits = mxmlData.getUnits();
		MXMLUnitData              unit;
		MXMLTagAttributeData[]    attributes;
		boolean                   foundBaseClass = false;
		boolean                   attributeHandled;
		Iterator                  unitIterator;
		MXMLTagData               tag;
		XMLName                   tagName;
		String					asType;
		ArrayList				stateNames = new ArrayList();

		unitIterator = mxmlUnits.iterator();
		while (unitIterator.hasNext()) 
		{
			unit = (MXMLUnitData) unitIterator.next();
			if (unit.isOpenTag()) 
			{
				tag = (MXMLTagData) (unit);
				tagName = typeConverter.getTagName(tag.getName());

				// The first open tag is the document root, so its resolved type becomes the base
				// class. The flag is set even when resolution returns null, so no later tag can
				// become the base.
				if (!foundBaseClass) 
				{
					asType = typeConverter.convert(tag.getName());
					if (asType != null)
						fASClass.setBaseClass(asType);
					foundBaseClass = true;
				}
				// Script, State, Metadata and Component are matched only in the MXML 2006
				// namespace; the same local names under another prefix fall through to ordinary
				// attribute handling.
				if ((tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")) && tagName.getName().equals("Script"))
				{
					if (tag.hasAttribute("source"))
						this.processExternalScript(tag);
					else
						processScript(unitIterator);
				}
				else if ((tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")) && tagName.getName().equals("State"))
				{
					if (tag.hasAttribute("name"))
					{
						String name = tag.getRawAttributeValue("name");
						if (name != null && name.length() > 0)
							stateNames.add(name);
					}
				}
				else if ((tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")) && tagName.getName().equals("Metadata"))
				{
					// Like scripts, metadata text is consumed here, and the first non-text unit it
					// meets is consumed too and skipped by the outer loop.
					processMetadata(unitIterator);
				}
				else if ((tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")) && tagName.getName().equals("Component"))
				{
					fASClass.addComponentOpen();
				}
				else 
				{
					attributes = tag.getAttributeDatas();
					// Attribute checks run in a fixed order: id, then event or ActionScript
					// attribute, then Class/IFactory type, then a scan for "{...}" bindings. The
					// first check that sets attributeHandled stops the later ones.
					for (int attributeIndex = 0; attributeIndex < attributes.length; attributeIndex++) 
					{
						attributeHandled = false;
						String attributeName = attributes[attributeIndex].getName();
						// check for "id"
						if (!attributeHandled && attributeName.equals("id")) 
						{
							MXMLToken idValue = attributes[attributeIndex].getRawValueToken();
							if (idValue != null)
							{
								asType = typeConverter.convert(tagName);
								// The id becomes a member whose type is the tag's resolved class,
								// which may be null when resolution fails.
								fASClass.addMember(idValue, asType);
							}
							attributeHandled = true;
						}
						// check for event
						if (!attributeHandled)
						{
							ITagAttribute attrib = typeConverter.getAttribute(tagName, attributeName);
							// the attribute may be missing (e.g. tagInfo may not be loaded)
							if (attrib != null)
							{
								if (attrib instanceof ITagEventAttribute)
								{
									IMetaAttribute meta = ((ITagEventAttribute)attrib).getMetaAttribute();
									String eventType = meta.getValue("type", "");
									fASClass.addEvent(tag.getName(),
														attributeName,
														eventType,
														attributes[attributeIndex].getRawValueToken());
									attributeHandled = true;
								}
								else if (attrib.isActionScript())
									fASClass.addDataBinding(attributes[attributeIndex].getRawValueToken());
							}
						}
						// check for attribute with a class type (or IFactory); we might need to add an import for this.
						if (!attributeHandled)
						{
							ITagAttribute attrib = typeConverter.getAttribute(tagName, attributeName);
							// the attribute may be missing (e.g. tagInfo may not be loaded)
							if (attrib != null && attrib instanceof ITagInspectableAttribute)
							{
								IVariable var = ((ITagInspectableAttribute) attrib).getInspectable();
								if (var != null)
								{
									String typeName = var.getVariableType();
									if (typeName.equals("Class") || typeName.equals("mx.core.IFactory") || typeName.equals("IFactory"))
									{
										fASClass.addClassName(attributes[attributeIndex].getRawValueToken());
										attributeHandled = true;
									}
								}
							}
						}
						// Attributes with no value token are skipped, since their binding offsets
						// come from that token's start.
						if (!attributeHandled && attributes[attributeIndex].getRawValueToken() != null) 
						{
							this.addDataBindings(attributes[attributeIndex].getRawValue(), attributes[attributeIndex].getRawValueToken().getLocation().getStart());
						}
					}
				}
			} 
			else if (unit.isCloseTag()) 
			{
				tag = (MXMLTagData) (unit);
				tagName = typeConverter.getTagName(tag.getName());
				if ((tagName.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")) && tagName.getName().equals("Component"))
					fASClass.addComponentClose();
			}
			else if (unit.isText()) 
			{
				MXMLTextData textData = (MXMLTextData) (unit);
				this.addDataBindings(textData.getText(), textData.getStart());
			}
		}
		// A currentState member is added only when at least one State tag had a non-empty name.
		if (stateNames.size() > 0)
			this.fASClass.addCurrentStateMember(stateNames);
	}

	/**
	 * Adds data binding entries given the text and the starting offset that this text is contained within.
	 */
	protected void addDataBindings(String text, int startOffset)
	{
		// split drops trailing empty strings, so "a{" yields only "a" and no binding; pieces[0] is
		// the text before the first brace and is never a binding.
		String[] pieces = text.split("[{]");
		// add the data bindings
		int bindingStartOffset = startOffset + pieces[0].length();
		for (int idx = 1; idx < pieces.length; ++idx)
		{
			String bindingText = "{" + pieces[idx];
			// truncate to the first "}" that we find; note that this is imperfect (we don't bother with the context of the string)
			int closeIdx = bindingText.indexOf("}");
			// With no closing brace, the binding runs to the next "{" or the end of the text.
			if (closeIdx != -1)
				bindingText = bindingText.substring(0, closeIdx + 1);
			Location bindingLocation = new Location(bindingStartOffset, bindingStartOffset + bindingText.length(), -1);
			MXMLToken bindingToken = new MXMLToken(MXMLTokenTypes.TOKEN_TEXT, bindingLocation, bindingText);
			this.fASClass.addDataBinding(bindingToken);
			// advance past the whole piece (including the "{"), not just the truncated binding
			bindingStartOffset += pieces[idx].length() + 1;
		}
	}

	/**
	 * Adds an external script block.
	 */
	protected void processExternalScript(MXMLTagData scriptTag)
	{
		// The source path is passed on as written; it is not resolved or read here.
		String filePath = scriptTag.getRawAttributeValue("source");
		this.fASClass.addExternalScript(filePath);
	}

	/**
	 * Add all the `text' chunks between the <Script> and </Script> 
	 * mxmlUnits to the fASClass.
	 */
	protected void processScript(Iterator unitIterator)
	{
		MXMLUnitData        innerUnit;

		while (unitIterator.hasNext()) 
		{
			innerUnit = (MXMLUnitData) unitIterator.next();
			// The first non-text unit ends the script. It has already been taken from the
			// iterator, so the outer loop never processes it.
			if (!innerUnit.isText())
			{
				// Ran off the end of the script.
				fASClass.addStopDirective();
				return;
			}
			else 
			{
				// A stop directive is emitted before every text chunk and again at the end, so
				// each chunk is separated from the one before it.
				fASClass.addStopDirective();
				fASClass.addScript(((MXMLTextData) innerUnit).getText(), innerUnit.getStart());
			}
		}
	}
	
	/**
	 * Collects the text units after a Metadata open tag, stopping at, and consuming, the first
	 * non-text unit.
	 */
	protected void processMetadata(Iterator unitIterator)
	{
		MXMLUnitData        innerUnit;

		while (unitIterator.hasNext()) 
		{
			innerUnit = (MXMLUnitData) unitIterator.next();
			if (!innerUnit.isText())
			{
				// Ran off the end of the metadata
				return;
			}
			else 
			{
				fASClass.addMetadata(((MXMLTextData) innerUnit).getText());
			}
		}		
	}

	/**
	 * Path to the file we're generating code for.
	 */
	protected File              fFilePath;
	/**
	 * ActionScript class representation we're building.
	 */
	protected MXMLToASClass     fASClass;
}
