/*
 * Resolves the definition at a document offset. Partitions "ag", "au" and "ae" go to the
 * ActionScript superclass. Partitions "aq", "g", "t" and "ct" in a document that is an
 * IMXMLDataProvider are resolved from MXML tag data while holding the code model lock. Tag details
 * come from getTagInformation, which reads the active project's "tagInfo" index. An attribute
 * resolves to its inspectable variable or to an event, style or effect entry, and a tag name
 * resolves to its class. Every other case yields null.
 */
package com.adobe.flexbuilder.editors.mxml.code.lookup;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition.DefinitionClassification;
import com.adobe.flexbuilder.editors.actionscript.lookup.ActionScriptLookupProcessor;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

public class MXMLLookupProcessor extends ActionScriptLookupProcessor
	{
		/**
		 * For event, style and effect entries the qualified name is replaced by a localized label,
		 * a colon and the attribute name, such as label + ": click". Any other classification
		 * keeps what the superclass set.
		 */
		private class MXMLMetaDataDefinition extends ASDefinition
			{
				public MXMLMetaDataDefinition(String name, String containingClass, DefinitionClassification proposedType)
					{
						super(name, containingClass, proposedType);
						if(proposedType == DefinitionClassification.EVENT)
							fDefinitionQualifiedName = Messages.getString("MXMLLookupProcessor.EventAttribute") + ": " + name; //$NON-NLS-1$ //$NON-NLS-2$
						else if(proposedType == DefinitionClassification.STYLE)
							fDefinitionQualifiedName = Messages.getString("MXMLLookupProcessor.StyleAttribute") + ": " + name; //$NON-NLS-1$ //$NON-NLS-2$
						else if(proposedType == DefinitionClassification.EFFECT)
							fDefinitionQualifiedName = Messages.getString("MXMLLookupProcessor.EffectAttribute") + ": " + name; //$NON-NLS-1$ //$NON-NLS-2$ 						
					}
				
				/**
				 * Returns the labelled text built in the constructor, not a type name.
				 */
				public String getEvaluationType()
					{
						return fDefinitionQualifiedName;
					}
			}
		
		public MXMLLookupProcessor()
			{
				super();
			}		
				
		public ASDefinition getDefinition(int offset)
			{
				IFlexDocument document = EditorUtility.getActiveDocument();
				try
					{
						// The partition type alone picks the resolution path; any other type falls
						// through to null.
						ITypedRegion region = document.getPartition(offset);
						if (region.getType().equals("ag") || region.getType().equals("au") || region.getType().equals("ae")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							return super.getDefinition(offset);					
					
						if (document instanceof IMXMLDataProvider)
							{
								if (region.getType().equals("aq") || region.getType().equals("g") || region.getType(). equals("t") || region.getType().equals("ct")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									{
										// All reads of tag data and the tag index happen while
										// holding the code model's shared lock.
										synchronized(CMFactory.getLockObject())
											{
												MXMLOffsetInformation information = new MXMLOffsetInformation(offset, (IMXMLDataProvider) document);
												if(information == null)
													return null;
					
												MXMLTagData tag = information.getTagData();
												if(tag == null)
													return null;
					
												// The attribute test runs before the name test. When
												// the offset is inside an attribute and tag
												// information exists, this branch always returns, so
												// the name check is never reached.
												MXMLTagAttributeData attr = tag.findAttributeContainingOffset(offset);
												ITagInformation tagInformation = getTagInformation(document, tag);									
												if(attr != null && tagInformation != null)
													{
														// Attributes are looked up by name. An inspectable
														// attribute yields a result only when its definition
														// is an IVariable; otherwise it falls through to
														// null.
														ITagAttribute tagAttributeInfo = tagInformation.getTagAttribute(attr.getName());
														if(tagAttributeInfo instanceof ITagInspectableAttribute)
															{
																IDefinition variableDefinition = ((ITagInspectableAttribute)tagAttributeInfo).getInspectable();
																if(variableDefinition instanceof IVariable)
																	{
																		IVariable variable = (IVariable) variableDefinition;											
																		ASDefinition result = new ASDefinition(variable);
																		// The reference spans the whole attribute, for
																		// example 40..52 gives start 40 and length 12, and
																		// it is tied to the tag's class.
																		result.setReferenceInformation(attr.getStart(), attr.getEnd() - attr.getStart(), tagInformation.getClassForTag());
																		return result;
																	}
															}
														else if(tagAttributeInfo instanceof ITagEventAttribute)
															return new MXMLMetaDataDefinition(tagAttributeInfo.getName(), tagInformation.getClassForTag().getQualifiedName(), DefinitionClassification.EVENT);
														else if(tagAttributeInfo instanceof ITagStyleAttribute)
															return new MXMLMetaDataDefinition(tagAttributeInfo.getName(), tagInformation.getClassForTag().getQualifiedName(), DefinitionClassification.STYLE);
														else if(tagAttributeInfo instanceof ITagEffectAttribute)
															return new MXMLMetaDataDefinition(tagAttributeInfo.getName(), tagInformation.getClassForTag().getQualifiedName(), DefinitionClassification.EFFECT);														
														// for all other attributes, return null
														return null;
													}
						
												// includes(offset) is true for offsets from the name
												// start up to, but not including, the name end; a
												// name at 100..108 matches offsets 100 to 107.
												Position nameRange = new Position(tag.getNameStart(), tag.getNameEnd() - tag.getNameStart());
												if(nameRange.includes(offset) && tagInformation != null)
													{
														IClass classForTag = tagInformation.getClassForTag();
														int start = tag.getNameStart();
														// Holds the name's length, which is passed as the
														// reference length just like the length in the
														// attribute case.
														int end = tag.getName().length();									
														if(classForTag != null)
															{
																ASDefinition definition = new ASDefinition(classForTag);
																definition.setReferenceInformation(start, end, null);										
																return definition;
															}
														else
															{
																// With no class for the tag, a definition is built
																// from the tag information's local name and
																// classified as a class or interface.
																ASDefinition definition = new ASDefinition(tagInformation.getName().getName(), DefinitionClassification.CLASS_OR_INTERFACE);
																definition.setReferenceInformation(start, end, null);
																return definition;
															}
													}
													
												return null;
											}
									}
							}
					}
				catch (BadLocationException exception)
					{
					}

				return null;
			}
		
		/**
		 * Checks the main "tagInfo" index first, then its extra tags. It returns null for a null
		 * tag, for no active project, or when neither lookup finds the tag. The cast to
		 * IMXMLDataProvider relies on the caller having checked the document type.
		 */
		private ITagInformation getTagInformation(IFlexDocument document, MXMLTagData tag)
			{
				if(tag == null)
					return null;
		
				IProject project = EditorUtility.getActiveCodeModelProject(false);
				if(project == null)
					return null;
		
				ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$
				ITagInformation result = index.getTagInformation(tag.getName(), (IMXMLDataProvider) document);
				if(result != null)
					return result;			
				result = index.getExtraTags().getTagInformation(tag.getName(), (IMXMLDataProvider) document);
				if(result != null)
					return result;
		
				return null;
			}		
	}
