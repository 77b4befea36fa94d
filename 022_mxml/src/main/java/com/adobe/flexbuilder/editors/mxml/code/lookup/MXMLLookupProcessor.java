package com.adobe.flexbuilder.editors.mxml.code.lookup;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEffectTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEventTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation.ExtraTagDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition.DefinitionClassification;
import com.adobe.flexbuilder.editors.actionscript.lookup.ActionScriptLookupProcessor;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

/**
 * The MXMLLookupProcessor class allows the MXMLEditor to perform quick
 * identifier lookups in a generic manner. It can operate on ActionScript
 * code, as well as MXML code.
 */
public class MXMLLookupProcessor extends ActionScriptLookupProcessor
{
	/**
	 * This holds the IClass type after the first lookup so that Class.forName runs only once. The
	 * field is unsynchronized, but a race would only repeat the same lookup.
	 */
	static Class iClassCache;
	
	/**
	 * Creates an <code>MXMLLookupProcessor</code>
	 */
	public MXMLLookupProcessor()
	{
	}

	/**
	 * Looks up the definition at the given offset. ActionScript partitions
	 * are resolved by the ActionScript lookup; MXML partitions are resolved
	 * through the MXMLOffsetInformation object.
	 * 
	 * @param document The document to use
	 * @param offset The offset to use to perform the lookup
	 * @return An appropriate definition, otherwise null
	 */
	public ASDefinition getDefinition(final IFlexDocument document, int offset)
	{
		try
		{
			ITypedRegion partition = document.getPartition(offset);
			if(partition.getType().equals("ag") || //$NON-NLS-1$
					partition.getType().equals("au") || //$NON-NLS-1$
					partition.getType().equals("ae") || //$NON-NLS-1$
					partition.getType().equals("as")) //$NON-NLS-1$
			{
				ASDefinition definition = super.getDefinition(document, offset);
				// For the first three partition types, the ActionScript result is returned even
				// when it is null. Only an "as" partition falls through to the MXML lookup when no
				// definition is found.
				if(null != definition || !partition.getType().equals("as")) //$NON-NLS-1$
				{
					return definition;
				}
			}

			// See if we can adjust it by one to tick over
			// into the next word
			try
			{
				// Moving one character forward when the next character is part of an identifier
				// puts the offset inside the following word. A caret at the end of the document
				// leaves the offset unchanged.
				char followingChar = document.getChar(offset);
				if(CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar))
				{
					++offset;
				}
			}
			catch(BadLocationException ble)
			{
			}

			// If this is not an IMXMLDataProvider we won't be able
			// to perform any sort of lookup since we will be unable
			// to get ahold of the IMXMLDataProviderObject
			if(!(document instanceof IMXMLDataProvider))
			{
				return null;
			}
			
			if(partition.getType().equals("aq") || //$NON-NLS-1$
					partition.getType().equals("g") || //$NON-NLS-1$
					partition.getType().equals("t") || //$NON-NLS-1$
					partition.getType().equals("ct")) //$NON-NLS-1$
			{
				// The code-model lock is held while the offset information is built and queried,
				// so the model does not change underneath this lookup.
				synchronized(CMFactory.getLockObject())
				{
					MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (IMXMLDataProvider)document);
					MXMLTagData tagData = info.getTagData();
					if(tagData == null)
					{
						return null;
					}
					IDefinition definition = info.getDefinition();			
					if(definition instanceof IVariable)
					{
						MXMLTagAttributeData data = tagData.findAttributeContainingOffset(offset);
						ASDefinition refDef = new ASDefinition(definition);
						IASNode node = (IASNode)definition;
						
						// Get the containing class
						Class cls = iClassCache;
						if(null == cls)
						{
							try
							{
								cls = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IClass"); //$NON-NLS-1$
							}
							catch(ClassNotFoundException e)
							{
								throw new NoClassDefFoundError(e.getMessage());
							}
							iClassCache = cls;
						}
						// A variable whose containing class cannot be found yields no definition
						// at all.
						IASNode type = node.getAncestorOfType(cls);
						if(type == null)
						{
							return null;
						}
						int nameStart = -1;
						int nameEnd = -1;
						if(data == null)
						{
							// When no attribute contains the offset, the tag name is used as the
							// reference range.
							nameStart = tagData.getNameStart();
							nameEnd = tagData.getNameEnd();
						}
						// If we are hovering inside of the id property,
						// then we should look at the String value as well
						else if(data.isInsideValue(offset) && (data.getName().compareTo("id") == 0)) //$NON-NLS-1$
						{
							nameStart = data.getValueStart();
							nameEnd = data.getValueEnd();
						}
						// If we have a layout constraint, then the actual
						// String that is used to denote the layout constraint
						// we want to use the code model value
						else if(info.isLayoutConstraint(data.getName()))
						{
							nameStart = data.getValueStart();
							// The range is taken from the definition's name length, not from the
							// attribute value's extent.
							nameEnd = definition.getName().length() + nameStart;
						}
						else
						{
							nameStart = data.getNameStart();
							nameEnd = data.getNameEnd();						
						}

						// A length is passed, not an end offset. For example, nameStart 10 and
						// nameEnd 15 give a length of 5.
						refDef.setReferenceInformation(nameStart,
								nameEnd - nameStart, (IClass) type);
						return refDef;	
					}
					else if(definition instanceof IClass)
					{
						int referenceOffset = tagData.getNameStart();
						int referenceLength = tagData.getName().length();

						if(info.isInsideAttributeValue())
						{
							// This assumes an attribute contains the offset whenever
							// isInsideAttributeValue is true, because data is dereferenced without
							// a check.
							MXMLTagAttributeData data = tagData.findAttributeContainingOffset(offset);
							referenceOffset = data.getValueStart();
							referenceLength = data.getValueEnd() - referenceOffset;
						}

						ASDefinition refDef = new ASDefinition(definition);

						refDef.setReferenceInformation(referenceOffset, referenceLength, null);
						return refDef;
					}
					else if(definition instanceof ExtraTagDefinition)
					{
						int referenceOffset = tagData.getNameStart();
						int referenceLength = tagData.getName().length();

						// Extra tags are given the class classification so that they resolve like
						// class tags.
						ASDefinition refDef = new ASDefinition(definition.getName(), DefinitionClassification.CLASS_OR_INTERFACE);

						refDef.setReferenceInformation(referenceOffset, referenceLength, null);
						return refDef;
					}
					else if(definition instanceof IEventTag ||
							definition instanceof IStyleTag ||
							definition instanceof IEffectTag)
					{
						ASDefinition def = new ASDefinition(definition);
						int referenceOffset = tagData.getNameStart();
						int referenceLength = tagData.getName().length();

						if(info.isInsideAttributeName())
						{
							MXMLTagAttributeData data = tagData.findAttributeContainingOffset(offset);
							referenceOffset = data.getNameStart();
							referenceLength = data.getNameEnd() - referenceOffset;
						}

						def.setReferenceInformation(referenceOffset, referenceLength, null);

						return def;
					}
					return null;
				}
			}
			return null;
		}
		catch(BadLocationException ble)
		{
			return null;
		}
	}
}
