/*
 * Supplies content-assist proposals for an MXML editor. computeCompletionProposals looks at the
 * character before the caret and an MXMLOffsetInformation for the offset, then fills an array of
 * DisplayInfo entries from the project's tag-information index: attribute names, attribute values
 * or child tag names. getTagInfo builds the child tag names, classifying each as special, tag or
 * property through ChildTagResolver and the property types found by determineTypes, then sorts
 * each group with DisplayComparator. The entries are merged by label, filtered by the text already
 * typed, and turned into MXMLCompletionProposal objects, with an optional leading entry that
 * closes a tag. Index work runs while the code-model lock is held, and the proposal state set from
 * outside takes part in the end-tag trigger check.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ChildTagResolver;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexbuilder.editors.derived.contentassist.IFlexStateBasedProcessor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

/**
 * Implements both the JFace content-assist processor contract and a state-based interface; the
 * state is read when deciding whether a '/' trigger begins an end tag.
 */
public class MXMLCompletionProcessor implements IContentAssistProcessor, IFlexStateBasedProcessor
{
	/**
	 * Prefix bound to the MXML language namespace, filled lazily by getMXPrefix on first use and
	 * then returned for every later call, whatever document is passed in.
	 */
	private String fMXPrefix;
	/**
	 * Proposal state supplied through setProposalState; it may be null, and the trigger check
	 * tests for that before using it.
	 */
	private FlexProposalState fState;
	
	/**
	 * Orders entries so that display strings starting with the given prefix come first. Among
	 * those the order ignores case; among the rest it is case-sensitive.
	 */
	private class DisplayComparator implements Comparator
	{
		private String fPrefix;
		
		public DisplayComparator(String prefix)
		{
			fPrefix = prefix;
		}
		
		/**
		 * Example with prefix "mx": "mx:Box" against "comp:A" returns -1 because only the left
		 * starts with the prefix, while "mx:box" against "mx:Button" compares ignoring case, so
		 * box sorts first.
		 */
		public int compare(Object arg0, Object arg1)
		{
			DisplayInfo left = (DisplayInfo)arg0;
			DisplayInfo right = (DisplayInfo)arg1;
			
			boolean leftStarts = left.fDisplayString.startsWith(fPrefix);
			boolean rightStarts = right.fDisplayString.startsWith(fPrefix);
			
			if ( leftStarts && rightStarts )
				return left.compareTo(right);
			else if ( leftStarts )
				return -1;
			else if ( rightStarts )
				return 1;
			else
				return left.fDisplayString.compareTo(right.fDisplayString);
		}
	}
	
	/**
	 * Fixed set of hint kinds, each pairing a name with the icon shown beside a proposal.
	 */
	private static class HintType
	{
		public static final HintType tag = new HintType("tag", FlexImageDatabase.get("mxmlTag")); //$NON-NLS-1$
		public static final HintType event = new HintType("event", FlexImageDatabase.get("event")); //$NON-NLS-1$
		public static final HintType style = new HintType("style", FlexImageDatabase.get("cssProp")); //$NON-NLS-1$
		public static final HintType effect = new HintType("effect", FlexImageDatabase.get("effect")); //$NON-NLS-1$
		public static final HintType otherAttribute = new HintType("otherAttribute", FlexImageDatabase.get("fieldPublic")); //$NON-NLS-1$
		public static final HintType attributeValue = new HintType("attributeValue", FlexImageDatabase.get("value")); //$NON-NLS-1$
		
		private String name;
		private Image icon;
		
		/**
		 * Checks in a fixed order. Event attributes, and plain attributes flagged as ActionScript,
		 * come before style, then effect, then tag information, and anything else is a general
		 * attribute. The order only matters for an adapter that implements several of these
		 * interfaces.
		 */
		public static HintType valueOf(ITagAdapter tagAttribute)
		{
			// Event
			if ( (tagAttribute instanceof ITagEventAttribute) ||
				 ((tagAttribute instanceof ITagAttribute) && ((ITagAttribute)tagAttribute).isActionScript()) )
				return event;
			
			// Style
			if ( tagAttribute instanceof ITagStyleAttribute )
				return style;
			
			// Effect
			if ( tagAttribute instanceof ITagEffectAttribute )
				return effect;
			
			// Tag
			if ( tagAttribute instanceof ITagInformation )
			{
				return tag;
			}
			
			return otherAttribute;
		}
		
		HintType(String name, Image icon)
		{
			this.name = name;
			this.icon = icon;
		}
		
		public String getName()
		{
			return name;
		}
		
		public Image getIcon()
		{
			return icon;
		}
	}
	
	/**
	 * One candidate proposal: the text to insert, the label shown, its hint kind, a classification
	 * used for grouping in getTagInfo, and optional xmlns data for tags whose namespace still has
	 * to be declared.
	 */
	private class DisplayInfo implements Comparable
	{
		public HintType fType;
		public String fReplacementString;
		public String fDisplayString;
		private boolean fAddXMLNS = false;
		private String fPrefix = null;
		private String[] fXMLNamespace = null;
		
		private TagHintClassification fClassification;
		/**
		 * Starts with the label equal to the replacement and the classification ILLEGAL, so
		 * getTagInfo's bucketing drops any entry that is never given another classification.
		 */
		public DisplayInfo(String replacementString, HintType type)
		{
			fReplacementString = replacementString;
			fType = type;
			fDisplayString = replacementString;
			fClassification = TagHintClassification.ILLEGAL;
		}
		
		public DisplayInfo(String replacementString, String displayString, HintType type)
		{
			this(replacementString, type);
			fDisplayString = displayString;
		}
		
		/**
		 * Merges this entry with a duplicate. The xmlns flag stays set only if both entries have
		 * it, and the namespace arrays are united through a set, so their order is not kept; for
		 * example {A} merged with {B} gives A and B in either order.
		 */
		public void mergeXMLNSInfo(DisplayInfo other)
		{
			fAddXMLNS = fAddXMLNS && other.fAddXMLNS;
			
			if ( (fXMLNamespace != null) || (other.fXMLNamespace != null) )
			{
				HashSet namespaces = new HashSet();
				
				if ( fXMLNamespace != null )
				{
					namespaces.addAll(Arrays.asList(fXMLNamespace));
				}
				if ( other.fXMLNamespace != null )
				{
					namespaces.addAll(Arrays.asList(other.fXMLNamespace));
				}
				
				if ( !namespaces.isEmpty() )
				{
					fXMLNamespace = (String[])namespaces.toArray(new String[0]);
				}
				else
				{
					fXMLNamespace = null;
				}
			}
		}
		
		/**
		 * Marks the entry as needing an xmlns declaration; getPrefix and getXMLNamespaces report
		 * these values only while the flag remains set.
		 */
		public void doAddXMLNS(String prefix, String xmlNamespace)
		{
			fAddXMLNS = true;
			fPrefix = prefix;
			fXMLNamespace = new String[] { xmlNamespace };
		}
		
		public boolean shouldAddXMLNS()
		{
			return fAddXMLNS;
		}
		
		public String[] getXMLNamespaces()
		{
			// Returns null once the flag has been cleared by a merge, even if namespaces were
			// collected.
			return fAddXMLNS ? fXMLNamespace : null;
		}
		
		public String getPrefix()
		{
			return fAddXMLNS ? fPrefix : null;
		}
		
		public void setClassification(TagHintClassification classification)
		{
			this.fClassification = classification;
		}
		
		public TagHintClassification getClassification()
		{
			return this.fClassification;
		}
		
		/**
		 * Natural order compares labels ignoring case; Arrays.sort uses it for proposals that
		 * getTagInfo did not already order.
		 */
		public int compareTo(Object o)
		{
			return this.fDisplayString.compareToIgnoreCase(((DisplayInfo)o).fDisplayString);
		}
	}
	
	/**
	 * Removes inspectable attributes whose definition carries Deprecated metadata and keeps every
	 * other attribute in its original order. The input array must not be null, because its length
	 * is read directly.
	 */
	protected ITagAttribute[] removeDeprecatedTagAttributes(ITagAttribute[] attributes)
	{
		ArrayList newAttributes = new ArrayList();
		
		for(int i = 0; i < attributes.length; i++)
		{
			boolean includeAttribute = true;
			
			if ( attributes[i] instanceof ITagInspectableAttribute )
			{
				IDefinition inspectable = ((ITagInspectableAttribute)attributes[i]).getInspectable();
				
				IMetaAttributes metaAttributes = inspectable.getMetaAttributes();
				
				if ( metaAttributes != null )
				{
					if ( metaAttributes.getFirstMetaAttributeByName("Deprecated") != null ) //$NON-NLS-1$
					{
						includeAttribute = false;
					}
				}
			}
			
			if ( includeAttribute )
			{
				newAttributes.add(attributes[i]);
			}
		}
		
		return (ITagAttribute[])newAttributes.toArray(new ITagAttribute[0]);
	}
	
	/**
	 * Scans the document's prefix-to-namespace map linearly and returns the first key whose value
	 * equals the namespace, or null if none does. When several prefixes share one namespace, the
	 * one returned depends on the map's iteration order.
	 */
	private String getPrefixForNamespace(IMXMLDataProvider provider, String namespace)
	{
		Iterator it = provider.getPrefixToXmlNamespaceMap().entrySet().iterator();
		
		Map.Entry object;
		while (it.hasNext())
		{
			object = (Map.Entry)it.next();
			
			if ( object.getValue().equals(namespace))
				return (String)object.getKey();
		}
		
		return null;
	}
	/**
	 * Falls back to "mx" when the document declares no prefix for the MXML language namespace.
	 * Once a value is cached the provider is not consulted again.
	 */
	private String getMXPrefix(IMXMLDataProvider provider)
	{
		if ( fMXPrefix == null )
		{
			String namespace = getPrefixForNamespace(provider, "http://www.adobe.com/2006/mxml");
			if ( namespace != null )
			{
				fMXPrefix = namespace;
			}
			else
			{
				fMXPrefix = "mx"; //$NON-NLS-1$
			}
		}
		
		return fMXPrefix;
	}
	
	/**
	 * Gathers candidate entries inside the code-model lock, then removes duplicates, sorts unless
	 * the entries are already ordered, filters by the text typed between replacementOffset and the
	 * caret, and wraps the rest in proposals. Returns null when nothing remains or when a document
	 * position is out of range.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		try
		{
			// At offset 0 this reads position -1, and the resulting BadLocationException is turned
			// into a null result by the outer catch.
			char curChar = viewer.getDocument().getChar(offset-1);

			// This is the close of a tag. There isn't anything to show.
			if (curChar == '>')
				return null;
			
			// This is the close of a tag and we need to find the proper parent.
			if ((curChar == '/') || ((fState != null) && (fState.isTriggerChar()) && (fState.getTriggerChar() == '/')))
			{
				// Only go on after a '/' that directly follows a '<', i.e. the start of an end tag.
				if (viewer.getDocument().getChar(offset-2) != '<')
					return null;
			}
			
			// The defaults describe an empty result: no entries, no special closing entry, and
			// replacement starting at the caret with no text added before or after.
			DisplayInfo[] displayInfo = new DisplayInfo[0];
			String firstDisplayStr = "";
			Image firstImage = null;
			int replacementOffset = offset;
			String leadingChars = ""; //$NON-NLS-1$
			String trailingChars = ""; //$NON-NLS-1$
			int cursorOffset = 0;
			// Set when getTagInfo supplies the entries, because its grouped order must not be
			// replaced by the alphabetical sort.
			boolean alreadySorted = false;
			
			synchronized (CMFactory.getLockObject())
			{
				IProject curProj = EditorUtility.getActiveCodeModelProject(false);
				
				if (curProj == null)
					return null;
				
				// Without a tag-information index no entries are gathered, and the empty defaults
				// then produce a null result.
				ITagInformationIndex tagIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
				
				if (tagIndex != null)
				{
					MXMLDocument document = (MXMLDocument)viewer.getDocument();
					
					MXMLOffsetInformation info = new MXMLOffsetInformation(offset,document);
					boolean hintInfoFound = false;
					
					// Allows one retry at offset-1 when no context is recognised and the caret
					// sits exactly at the end of the document.
					boolean tryPrevious = true;
					// Each pass tests the contexts in this order: attribute or attribute list,
					// then open or close tag, then a bare '<' or '</' before the caret. The loop
					// ends after one pass unless the end-of-document retry applies.
					while (info != null)
					{
						if (info.isInsideAttribute() || info.isInsideAttributeList())
						{
							hintInfoFound = true;
							String attrName = info.getAttributeName();
							
							String tagName = info.getTagName();
							
							MXMLTagData containingTag = info.getContainingTag();
							// The tag is looked up together with its containing tag's name, or
							// with null when there is no containing tag.
							ITagInformation tagInfo = tagIndex.getTagInformation(tagName, containingTag != null ? containingTag.getName() : null,document);
							
							if (tagInfo != null)
							{
								// Inside an attribute value, the suggestions are the attribute's
								// default values, and replacement starts at the start of the raw
								// value token.
								if (info.isInsideAttributeValue())
								{
									ITagAttribute attr = tagInfo.getTagAttribute(attrName);
									
									if (attr != null)
									{
										displayInfo = createPairsFromArray(attr.getDefaultValues(),HintType.attributeValue);
										replacementOffset = info.getTagAttributeData().getRawValueToken().getLocation().getStart();
									}
								}
								else if (info.isInsideAttributeName() || info.isInsideAttributeList())
								{
									// Inside an attribute name, replacement starts at that
									// attribute. In the attribute list it starts at any attribute
									// that contains the offset, and otherwise stays at the caret.
									if (info.isInsideAttributeName())
										replacementOffset = info.getTagAttributeData().getStart();
									else
									{
										MXMLTagAttributeData attr = (info.getTagData() != null) ? info.getTagData().findAttributeContainingOffset(offset) : null;
										
										if (attr != null)
											replacementOffset = attr.getStart();
									}
									
									// Attribute names are offered only inside an open tag, never
									// in a close tag.
									if (!info.getTagData().isCloseTag())
									{
										ITagAttribute[] attrs = tagInfo.getTagAttributes();
										attrs = removeDeprecatedTagAttributes(attrs);
									
										if ((attrs != null) && (attrs.length > 0))
										{
											int addSlot = 0;
											boolean needsImplements = false;
											
											XMLName xmlName = new PrefixedXMLName(info.getTagName(), (IMXMLDataProvider)viewer.getDocument());
											ChildTagResolver resolver = new ChildTagResolver(xmlName, curProj);
											
											// The root tag, recognised by having no containing
											// tag, and any tag the resolver reports as an
											// application get an extra first slot for
											// "implements".
											if ( resolver.isApplication() || (info.getContainingTag() == null) )
											{
												addSlot = 1;
												needsImplements = true;
											}
											
											// Example: three attributes on the root tag give an
											// array of four, with "implements" at index 0 and the
											// attributes at indices 1 to 3.
											displayInfo = new DisplayInfo[attrs.length + addSlot];
											
											if ( needsImplements )
											{
												displayInfo[0] = new DisplayInfo("implements", HintType.otherAttribute); //$NON-NLS-1$
											}
											
											for(int i = addSlot; i < attrs.length + addSlot; i++)
											{
												displayInfo[i] = new DisplayInfo(attrs[i-addSlot].getName(), HintType.valueOf(attrs[i-addSlot]));
											}
											
											//look for the auto-quote pref to do the proper insertion
											if (MXMLPlugin.getDefault().getPreferenceStore().getBoolean("caAutoQuote")) //$NON-NLS-1$
											{
												// <comp prop=|
												trailingChars = "=\"\""; //$NON-NLS-1$
												try
												{
													// With auto-quote on, choosing "width" inserts
													// width="". A space is added when the next character
													// could start an identifier, so the new attribute
													// stays apart from the text that follows. If that
													// character cannot be read, no space is added.
													char followingChar = viewer.getDocument().getChar(offset);
													if (CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(followingChar))
														trailingChars += ' ';
												}
												catch (BadLocationException ble)
												{
													// If we can't get the character for some reason, leave it assumed we
													// should not place a trailing space.
												}
											}
											else
												// <comp prop=|"
												trailingChars = "=\""; //$NON-NLS-1$
											
											// The caret goes to the name length plus 2, which is
											// just after =" in both modes; for "width" that is
											// position 7, between the quotes.
											cursorOffset = 2;
										}
									}
								}
							}
						}
						else if (info.isInsideOpenTag() || info.isInsideCloseTag())
						{
							hintInfoFound = true;
							// Entries come from getTagInfo already grouped and ordered, so the
							// later sort is skipped.
							alreadySorted = true;
							displayInfo = getTagInfo(tagIndex,document,info);
							
							//figure out the replacement offsets.
							if (info.isInsideOpenTag())
								replacementOffset = info.getTagData().getStart()+1;
							else
							{
								// In a close tag the two characters "</" are skipped, so only the
								// typed name is replaced. The containing open tag's name becomes
								// the special first entry, followed by ">", with the caret placed
								// after it.
								replacementOffset = info.getTagData().getStart()+2;
								MXMLTagData openTag = info.getContainingTag();
								if (openTag != null)
								{
									firstDisplayStr = openTag.getName();
									firstImage = FlexImageDatabase.get("mxmlTag");
									cursorOffset = 1;
									trailingChars = ">";
								}
							}
						}
						else if (curChar == '<' || (curChar == '/' && viewer.getDocument().getChar(offset-2) == '<'))
						{
							// A bare '<' or '</' typed outside any recognised tag also lists child
							// tags, with replacement at the caret. For '</' the enclosing open
							// tag's name is offered first, so the end tag can be completed.
							hintInfoFound = true;
							alreadySorted = true;
							displayInfo = getTagInfo(tagIndex,document,info);
							if (curChar == '/')
							{
								MXMLTagData openTag = info.getContainingTag();
								if (openTag != null)
								{
									firstDisplayStr = (openTag != null) ? openTag.getName() : "";
									firstImage = FlexImageDatabase.get("mxmlTag");
									cursorOffset = 1;
									trailingChars = ">";
								}
							}
						}
						
						// At the end of the document, retry once with the previous offset.
						if (!hintInfoFound && tryPrevious)
						{
							// The retry applies only when the caret equals the document length;
							// otherwise the loop stops here.
							String docText = viewer.getDocument().get();
							if (offset == docText.length())
							{
							    info = new MXMLOffsetInformation(offset-1,document);
								tryPrevious = false;
							}
							else
								info = null;
						}
						else
							info = null;
					}
				}
			
				// Keeps the length reads below from failing if a helper returned null.
				if (displayInfo == null)
					displayInfo = new DisplayInfo[0];
				
				// Entries with the same label are merged so that each label appears once, and the
				// merged entry takes the position of the label's last occurrence.
				displayInfo = cleanUpDuplicates(displayInfo);
	
				if (!alreadySorted)
				{
					Arrays.sort(displayInfo);
				}
	
				int totalHints = displayInfo.length;
				// The text typed so far runs from replacementOffset up to the caret; it is trimmed
				// and lower-cased before matching.
				String alreadyTyped = viewer.getDocument().get(replacementOffset,offset-replacementOffset);
	
				alreadyTyped = alreadyTyped.trim();
				alreadyTyped = alreadyTyped.toLowerCase();
				
				// The special closing entry is dropped when it does not start with what was typed;
				// for example, typed "vb" removes "mx:HBox".
				if (!firstDisplayStr.toLowerCase().startsWith(alreadyTyped))
				{
					firstDisplayStr = "";
					firstImage = null;
				}
	
				// Filtering runs when something was typed or a special entry exists. In the second
				// case it also removes the normal entry that is identical to the special one.
				if ((alreadyTyped.length() > 0) || (firstDisplayStr.length() > 0))
				{
					// Matching entries are packed to the front of an array of the same size, and
					// totalHints counts them so the unused tail is ignored.
					DisplayInfo[] temp2 = new DisplayInfo[displayInfo.length];
					int j = 0;
					for (int i = 0; i < displayInfo.length; i++)
					{
						if (MXMLCompletionProposal.matchesWithoutPrefix(displayInfo[i].fReplacementString, alreadyTyped,false))
						{
							if (displayInfo[i].fReplacementString.compareTo(firstDisplayStr) == 0)
								continue; //don't show dups between the special entry and the normal ones.
	
							temp2[j] = displayInfo[i];
							j++;
						}
					}
	
					totalHints = j;
					displayInfo = temp2;
				}
	
				// Slot 0 is reserved for the special entry when there is one, so normal proposals
				// start at index 1.
				int numSpecialStrings = (firstDisplayStr.length() > 0) ? 1 : 0;
	
				MXMLCompletionProposal[] props = null;
	
				if ((displayInfo != null) && (totalHints > 0))
				{
					props = new MXMLCompletionProposal[totalHints+numSpecialStrings];
					for (int i = 0; i < totalHints; i++)
					{
						// Each proposal replaces offset-replacementOffset characters with the
						// leading text, the name and the trailing text, and puts the caret
						// cursorOffset characters past the name.
						MXMLCompletionProposal flexCompletionProposal = new MXMLCompletionProposal(offset,
								leadingChars+displayInfo[i].fReplacementString+trailingChars,
								replacementOffset, offset-replacementOffset, (displayInfo[i].fReplacementString.length() + cursorOffset),
								displayInfo[i].fType.getIcon(), displayInfo[i].fDisplayString, null, null);
						
						// Entries marked by doAddXMLNS pass their prefix and namespaces on to the
						// proposal.
						if ( displayInfo[i].shouldAddXMLNS() )
						{
							flexCompletionProposal.doAddXMLNS(displayInfo[i].getPrefix(), (displayInfo[i].getXMLNamespaces()));
						}
						
						props[i+numSpecialStrings] = flexCompletionProposal;
					}
				}
	
				// For quick-closing tags, add the tag name <|</
				if (firstDisplayStr.length() > 0)
				{
					// When no normal entry matched, the array is created to hold only the special
					// entry.
					if (props == null)
						props = new MXMLCompletionProposal[1];
	
					props[0] = new MXMLCompletionProposal(offset,
							leadingChars+firstDisplayStr+trailingChars,
							replacementOffset, offset-replacementOffset, (firstDisplayStr.length() + cursorOffset),
							firstImage,firstDisplayStr, null, null);
				}
	
				// Null when neither normal nor special entries remain.
				return props;
			}
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}
	
	/**
	 * Grouping classes for tag hints; getTagInfo compares them by identity.
	 */
	public static class TagHintClassification
	{
		public static TagHintClassification TAG = new TagHintClassification("tag");
		public static TagHintClassification PROPERTY = new TagHintClassification("property");
		public static TagHintClassification SPECIAL = new TagHintClassification("special");
		// We include illegal here for completeness, but in reality we shouldn't even be showing these guys. so the
		// getter methods should probably **NOT** return classifications that are illegal.
		public static TagHintClassification ILLEGAL = new TagHintClassification("illegal");
		
		private String fLabel;
		
		private TagHintClassification(String label)
		{
			fLabel = label;
		}
		
		public String toString()
		{
			return fLabel;
		}
	}
	
	/**
	 * Classifies a candidate tag. It is SPECIAL when it derives from one of the expected property
	 * types. Otherwise it is TAG when the containing resolver accepts it as a child, or, when
	 * containment is ignored, when it is not an application tag. Anything else is ILLEGAL, and
	 * callers drop it.
	 */
	private TagHintClassification getTagHintClassification(XMLName tagName, String[] qualTypes, boolean ignoreContainment, boolean isRoot, ChildTagResolver resolver)
	{
		ChildTagResolver tagToCheck = new ChildTagResolver(tagName,EditorUtility.getActiveCodeModelProject(false));

		if ( tagToCheck.isDerivedFrom(qualTypes) )
			return TagHintClassification.SPECIAL;
		
		if ( !ignoreContainment )
		{
			if (resolver.isValidChildTag(tagName,isRoot))
				return TagHintClassification.TAG;
		}
		else
		{
			ChildTagResolver checkForApp = new ChildTagResolver(tagName, EditorUtility.getActiveCodeModelProject(false));
            
			if (!checkForApp.isApplication())
				return TagHintClassification.TAG;
		}
		
        return TagHintClassification.ILLEGAL;
	}
	
	/**
	 * Collects tag suggestions for the element that contains the caret. These are its known child
	 * tags, special entries for default-property, Array, method and property-tag contexts, and
	 * then every indexed tag name plus tags from undeclared namespaces, each classified against
	 * the containing tag. The results are grouped into specials, tags and properties, each group
	 * sorted with MXML-prefixed names first, and concatenated with the specials leading.
	 */
	private DisplayInfo[] getTagInfo(ITagInformationIndex tagIndex,MXMLDocument document, MXMLOffsetInformation info)
	{
		ArrayList all = new ArrayList();
		
		boolean ignoreContainment = false;
		MXMLTagData parent = null;
		ChildTagResolver resolver = null;
		String[] qualTypes = new String[0];
		int colonIndex = -1;
		
		MXMLTagData tagData = info.getContainingTag();
		MXMLTagData containingTag = tagData;
		MXMLOffsetInformation containing = null;
		if ( containingTag != null )
		{
			// Offset information at the containing tag's own start yields that tag's parent, which
			// later serves as lookup context.
			containing = new MXMLOffsetInformation(containingTag.getStart(),document);
		}
		
		if ( containing != null )
		{
			parent = containing.getContainingTag();
			XMLName containingTagName = new PrefixedXMLName(containingTag.getName(),document);
			// The resolver is built for the tag that encloses the caret and decides which
			// candidate tags are allowed as its children.
			resolver = new ChildTagResolver(containingTagName,EditorUtility.getActiveCodeModelProject(false));
		}
		
		if (tagData != null)
		{
			ITagInformation tagInfo = null;
			if (parent != null)
				tagInfo = tagIndex.getTagInformation(tagData.getName(), parent.getName(), document);
			else
				tagInfo = tagIndex.getTagInformation(tagData.getName(), document);

			if (tagInfo != null)
			{
				// this should give us something such as <comp:State> if we are in <comp:component><comp:State|
				String prefix = "";
				// Example: in <comp:component> the prefix becomes "comp:", so child tags are named
				// comp:State and so on.
				colonIndex = tagData.getName().indexOf(":");
				if (colonIndex != -1)
				{
					prefix = tagData.getName().substring(0, colonIndex + 1);
				}
				
				IClass tagClass = tagInfo.getClassForTag();

				// Add all the child tags that are known to the tagInfo index
				ITagAdapter[] tagAdapters = tagInfo.getChildTags();
				for (int i=0;i<tagAdapters.length;i++)
				{
					// Child adapters that are themselves tags become SPECIAL, and every other
					// adapter becomes PROPERTY.
					DisplayInfo displayInfo = new DisplayInfo(tagAdapters[i].getTagName(prefix),tagAdapters[i].getTagName(prefix),HintType.valueOf(tagAdapters[i]));
					
					if ( tagAdapters[i] instanceof ITagInformation )
					{
						displayInfo.setClassification(TagHintClassification.SPECIAL);
						all.add(displayInfo);
					}
					else
					{
						displayInfo.setClassification(TagHintClassification.PROPERTY);
						all.add(displayInfo);
					}
				}

				// Add in special tags that are derived from the default properties
				if (tagClass != null)
				{
					// Only the first DefaultProperty metadata is used. Its value names the
					// property whose types become the expected child types.
					IMetaAttribute[] metaAttributes = tagClass.getAllMetaAttributesByName("DefaultProperty");
					if (metaAttributes.length > 0)
					{
						qualTypes = determineTypes(document, tagClass, metaAttributes[0].getSingleValue(null), TagHintClassification.SPECIAL, all);
					}
				}
				
				// Inside an Array tag the core data tags are offered, and container rules stop
				// applying.
				if (isArrayType(tagData.getName(),document))
				{
					addCoreDataChildren(document,TagHintClassification.SPECIAL,all);
					ignoreContainment = true;
				}
			}
			else if (isArrayType(tagData.getName(),document))
			{
				ignoreContainment = true;
				addCoreDataChildren(document,TagHintClassification.SPECIAL,all);
			}
			else if (isMethodType(tagData.getName(),document))
			{
				// A method tag gets a single "arguments" child suggestion carrying the document's
				// MXML prefix.
				DisplayInfo displayInfo = new DisplayInfo(getFormattedPrefix(document) + "arguments", HintType.otherAttribute);
				displayInfo.setClassification(TagHintClassification.SPECIAL);
				all.add(displayInfo);
			}
			else
			{
				// Handle property tags of the containing tag (e.g. <comp:propName>| )
				containingTag = tagData.getContainingTag(tagData.getStart());
				// The tag is treated as a property tag of its parent. Its local name after the
				// colon, for example dataProvider in <comp:dataProvider>, is looked up as a
				// property of the parent's class.
				if (containingTag != null)
				{
					tagInfo = tagIndex.getTagInformation(containingTag.getName(), document);
					
					if (tagInfo != null)
					{
						IClass currentClass = tagInfo.getClassForTag();
						String name = tagData.getName();
						
						int index = name.indexOf(':');
						
						if (index != -1)
						{
							name = name.substring(index+1);
						}
						
						// qualTypes receives the property's types, so tags deriving from them are
						// classified SPECIAL further down.
						qualTypes = determineTypes(document, currentClass, name, TagHintClassification.SPECIAL, all);
						
						// Children of a property tag do not have to conform to container rules.
						ignoreContainment = true;
						
						XMLName containingTagName = new PrefixedXMLName(containingTag.getName(),document);
						ChildTagResolver resolver2 = new ChildTagResolver(containingTagName,EditorUtility.getActiveCodeModelProject(false));
						// When the resolver reports this property as an IFactory attribute, a
						// Component tag is offered and containment checks are enforced again.
						if (resolver2.attributeIsIFactory(name))
						{
							DisplayInfo displayInfo = new DisplayInfo(getFormattedPrefix(document) + "Component",
																	getFormattedPrefix(document) + "Component",
																	HintType.tag);
							displayInfo.setClassification(TagHintClassification.SPECIAL);
							all.add(displayInfo);
							ignoreContainment = false;
						}
					}
				}
			}
		}

		boolean isRoot = false;
		boolean isContainer = false;
		
		// With no enclosing tag, every indexed tag name is offered as TAG without any checks, and
		// tags from undeclared namespaces are not offered.
		if (resolver == null)
		{
			// Without a resolver for a containing tag, every known tag is suggested
			String[] basicTagNames = tagIndex.getTagNames(document);	
			for (int i = 0; i < basicTagNames.length; i++)
			{
				DisplayInfo displayInfo = new DisplayInfo(basicTagNames[i], HintType.tag);
				
				displayInfo.setClassification(TagHintClassification.TAG);
				all.add(displayInfo);
			}
		}
		else
		{
			// A property-tag context keeps its parent here; otherwise the tag at the caret is
			// used. isRoot holds when that tag has index 0, and in that case the core data tags
			// are also offered.
			if (containingTag == null)
				containingTag = tagData;

			isRoot = (containingTag != null && containingTag.getIndex() == 0);
			isContainer = resolver.isFlexContainer();

			if (isRoot)
				addCoreDataChildren(document,TagHintClassification.TAG,all);

			// Suggest the known tags that are allowed here
			String basicTagNames[] = tagIndex.getTagNames(document);
			for (int i = 0; i < basicTagNames.length; i++)
			{
				String basicTagName = basicTagNames[i];
				DisplayInfo displayInfo = new DisplayInfo(basicTagName, HintType.tag);
				
				XMLName tagName = new PrefixedXMLName(basicTagName, document);
				// Each indexed name is resolved to a namespace-qualified name before
				// classification, and ILLEGAL results are left out.
				TagHintClassification classification = getTagHintClassification(tagName, qualTypes, ignoreContainment, isRoot, resolver);
				
				if ( classification != TagHintClassification.ILLEGAL )
				{
					displayInfo.setClassification(classification);
					all.add(displayInfo);
				}
			}
			
			// Tags from namespaces without a prefix get a new prefix and an xmlns declaration
			PrefixManager prefixManager = new PrefixManager(document);
			XMLName unmappedTagNames[] = tagIndex.getUnmappedTagNames(document);
			for (int i = 0; i < unmappedTagNames.length; i++)
			{
				String xmlNamespace = unmappedTagNames[i].getXmlNamespace();
				String tagName = unmappedTagNames[i].getName();
				String prefix = prefixManager.createUnusedPrefix(xmlNamespace);
				DisplayInfo displayInfo = new DisplayInfo(                        
                           prefix + (prefix.length() > 0 ? ":" : "") + tagName, HintType.tag);
				displayInfo.doAddXMLNS(prefix, xmlNamespace);
				
				TagHintClassification classification = getTagHintClassification(unmappedTagNames[i], qualTypes, ignoreContainment, isRoot, resolver);
				
				if ( classification != TagHintClassification.ILLEGAL )
				{
					displayInfo.setClassification(classification);
					all.add(displayInfo);
				}
			}
		}
		
		// Basically here we are adding classifications into buckets and then resorting those buckets so we have alpha ordering
		// and then we recombine them into a big master list.
		ArrayList specials = new ArrayList();
		ArrayList tags = new ArrayList();
		ArrayList properties = new ArrayList();
		
		Iterator iterator = all.iterator();
		while(iterator.hasNext())
		{
			DisplayInfo displayInfo = (DisplayInfo)iterator.next();
			if ( displayInfo.getClassification() == TagHintClassification.TAG )
			{
				tags.add(displayInfo);
			}
			else if ( displayInfo.getClassification() == TagHintClassification.PROPERTY )
			{
				properties.add(displayInfo);
			}
			else if ( displayInfo.getClassification() == TagHintClassification.SPECIAL )
			{
				specials.add(displayInfo);
			}
		}
		
		// Within each group, names that start with the document's MXML prefix come first.
		Collections.sort(specials, new DisplayComparator(getMXPrefix(document)));
		Collections.sort(tags, new DisplayComparator(getMXPrefix(document)));
		Collections.sort(properties, new DisplayComparator(getMXPrefix(document)));
		
		// Now rebuild all from the lists.
		all = new ArrayList(specials.size() + tags.size() + properties.size());
		
		all.addAll(specials);
		// Container tags list allowed tags before property entries, while other tags show
		// properties first.
		if ( isContainer )
		{
			all.addAll(tags);
			all.addAll(properties);
		}
		else
		{
			all.addAll(properties);
			all.addAll(tags);
		}
		
		return (DisplayInfo[])all.toArray(new DisplayInfo[all.size()]);
	}
	
	/**
	 * Resolves the prefixed name against the document and compares namespace and local name, so
	 * the match does not depend on which prefix is bound to the MXML language namespace.
	 */
	private boolean isArrayType(String tagName, IMXMLDataProvider provider)
	{
		XMLName arrayName = new XMLName("http://www.adobe.com/2006/mxml","Array");
		XMLName ourTag = new PrefixedXMLName(tagName,provider);
		
		return ourTag.equals(arrayName);
	}
	
	private boolean isMethodType(String tagName, IMXMLDataProvider provider)
	{
		// Same check for the lower-case "method" tag in the MXML language namespace.
		XMLName arrayName = new XMLName("http://www.adobe.com/2006/mxml","method");
		XMLName ourTag = new PrefixedXMLName(tagName,provider);

		return ourTag.equals(arrayName);
	}
	
	/**
	 * Returns the MXML prefix followed by a colon, or an empty string when the prefix is empty, so
	 * names concatenate correctly in both cases.
	 */
	private String getFormattedPrefix(IMXMLDataProvider provider)
	{
		String prefix = getMXPrefix(provider);
		
		if ( prefix.length() > 0 )
			return prefix + ":";
		else
			return prefix;
	}
	
	/**
	 * Returns the qualified type names that a child of the property may take, possibly adding core
	 * data tags to list. A public non-static variable is read through its resolved type and its
	 * Inspectable, ArrayElementType and InstanceType metadata. Otherwise the type metadata of a
	 * style attribute with that name, on any tag for the class, is used. A null class gives an
	 * empty array.
	 */
	private String[] determineTypes(MXMLDocument provider, IClass clazz, String name, TagHintClassification classification, ArrayList list)
	{
		ArrayList classList = new ArrayList();
		
		if (clazz == null)
			return new String[] {};
		
		ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PUBLIC, (IASNode)clazz);
		filter.setExcludedModifier("static");
		
		IDefinition varDef = clazz.getMemberByName(name, filter);
		// The project is found from the document's own file rather than from the active project
		// used elsewhere.
		IProject project = CMFactory.getManager().getProjectForFile(provider.getIFile().getLocation());

		IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
		IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)project.getIndex("interface");
		if (!(varDef instanceof IVariable))
		{
			// Not a variable, so look for a style of that name and use its type
			ITagInformationIndex tagInformationIndex  = (ITagInformationIndex)project.getIndex("tagInfo");
			
			XMLName[] tagNames = tagInformationIndex.getTagsForClass(clazz);
			for(int i = 0; i < tagNames.length; i++)
			{
				ITagInformation tagInformation = tagInformationIndex.getTagInformation(tagNames[i]);
				if( tagInformation != null)
				{
					ITagAttribute tagAttribute = tagInformation.getTagAttribute(name);
					if(tagAttribute != null && tagAttribute instanceof ITagStyleAttribute)
					{
						IMetaAttribute metaAttribute = ((ITagStyleAttribute)tagAttribute).getMetaAttribute();
						String value = metaAttribute.getValue("type",null);
						if(value != null)
							classList.add(value);
					}
				}
			}			
		}
		else
		{
			IDefinition type = ((IVariable)varDef).resolveVariableType(new ASDefinitionCache());
			boolean isArrayObjectType = false;
			
            IMetaAttributes attrs = varDef.getMetaAttributes();
            if (attrs != null)
            {
                IMetaAttribute attribute = attrs.getFirstMetaAttributeByName("Inspectable");

                if (attribute != null)
                {
                	// objectType names the element type. "Array" adds the core data tags, and any
                	// other name is looked up as both class and interface; in either case the
                	// declared type is not added later.
                	String singleValue = attribute.getValue("objectType", null);
                    if (singleValue != null)
                    {
                    	isArrayObjectType = true;
                    	if (singleValue.equals("Array"))
                        	addCoreDataChildren(provider,classification,list);
                        else
                        {
                            addTypesForTagList(singleValue,classList,classNameIndex);
                            addTypesForTagList(singleValue,classList,interfaceIndex);
                        }
                    }
            		
            		// arrayType may be a braced list. For example "{a:Foo,b:Baz}" yields the text
            		// after each colon, Foo and Baz, and each is looked up. Without braces the
            		// whole value is looked up.
            		singleValue = attribute.getValue("arrayType", null);
            		HashSet types = new HashSet();
            		if ( singleValue != null )
            		{
            			int start = singleValue.indexOf('{');
            			int stop = singleValue.indexOf('}', start);
            			
            			if ((start != -1) && (stop != -1))
            			{
            				String[] strings = singleValue.substring(start+1, stop).split(",");
            				for( int i=0; i < strings.length; i++ )
            				{
            					int colon = strings[i].indexOf(":");
            					types.add(strings[i].substring(colon+1));
            				}
            				
            				Iterator it = types.iterator();
            				while( it.hasNext())
            				{
            					String next = (String)it.next();
            					
            					addTypesForTagList(next,classList,classNameIndex);
            					addTypesForTagList(next,classList,interfaceIndex);
            				}
            			}
            			else
            			{
            				addTypesForTagList(singleValue,classList,classNameIndex);
            				addTypesForTagList(singleValue,classList,interfaceIndex);
            			}
            		}
                }

                attribute = attrs.getFirstMetaAttributeByName("ArrayElementType");
                if (attribute != null)
                {
                	String singleValue = attribute.getSingleValue(null);

                	if (singleValue != null)
                	{
                		addTypesForTagList(singleValue,classList,classNameIndex);
                		addTypesForTagList(singleValue,classList,interfaceIndex);
                	}
                }

                IMetaAttribute attribute2 = attrs.getFirstMetaAttributeByName("InstanceType");
                if (attribute2 != null)
                {
                	String singleValue = attribute2.getSingleValue(null);

                	if (singleValue != null)
                	{
                		addTypesForTagList(singleValue,classList,classNameIndex);
                		addTypesForTagList(singleValue,classList,interfaceIndex);
                	}
                }
            }

			if (type != null)
            {
            	// An Array or Object property accepts the core data tags. Otherwise the declared
            	// type is added, unless objectType already chose the element type.
            	if (type.getQualifiedName().equals("Array") || type.getQualifiedName().equals("Object"))
            		addCoreDataChildren(provider, classification, list);
            	else if (!isArrayObjectType)
            	{
            		addTypesForTagList(type.getQualifiedName(),classList,classNameIndex);
            		addTypesForTagList(type.getQualifiedName(),classList,interfaceIndex);
            	}
            }
		}
		
		return (String[])classList.toArray(new String[0]);
	}
	
	/**
	 * A short name may match classes in several packages, and each qualified name is added once
	 * per call. A dotted name is looked up exactly and added only if it is known.
	 */
	private void addTypesForTagList(String className, ArrayList classList, IClassNameIndex classNameIndex)
	{
		// See if it can fit a short name.
		if (className.indexOf('.') == -1)
		{
			IClass[] shortName = classNameIndex.getByShortName(className);
			
			HashSet dupCheck = new HashSet();
	        for ( int i = 0; i < shortName.length; i++ )
	        {
	        	String qualifiedName = shortName[i].getQualifiedName();
	        	
	        	if ( !dupCheck.contains(qualifiedName) )
	        	{
	        		classList.add(qualifiedName);
	        		dupCheck.add(qualifiedName);
	        	}
	        }
		}
		else
		{
			IClass byQualifiedName = classNameIndex.getByQualifiedName(className);
			if ( byQualifiedName != null )
				classList.add(byQualifiedName.getQualifiedName());
		}
	}

	/**
	 * Same lookup for interfaces, but short-name matches are added without a duplicate check.
	 */
	private void addTypesForTagList(String interfaceName, ArrayList interfaceList, IInterfaceNameIndex interfaceNameIndex)
	{
		// See if it can fit a short name.
		if (interfaceName.indexOf('.') == -1)
		{
			IInterface[] shortName = interfaceNameIndex.getByShortName(interfaceName);
			
	        for ( int i = 0; i < shortName.length; i++ )
	        {
	        	interfaceList.add(shortName[i].getQualifiedName());
	        }
		}
		else
		{
			IInterface byQualifiedName = interfaceNameIndex.getByQualifiedName(interfaceName);
			if ( byQualifiedName != null )
				interfaceList.add(byQualifiedName.getQualifiedName());
		}
	}
	
	/**
	 * Adds the Array, Boolean, Number, Object and String tags with the document's MXML prefix, all
	 * given the same classification.
	 */
	private void addCoreDataChildren(IMXMLDataProvider provider, TagHintClassification classification,ArrayList list)
	{
		DisplayInfo displayInfo = new DisplayInfo(getFormattedPrefix(provider)+"Array",HintType.tag);
		displayInfo.setClassification(classification);
		
		list.add(displayInfo);
		
		displayInfo = new DisplayInfo(getFormattedPrefix(provider)+"Boolean", HintType.tag);
		displayInfo.setClassification(classification);
		
		list.add(displayInfo);
		
		displayInfo = new DisplayInfo(getFormattedPrefix(provider)+"Number", HintType.tag);
		displayInfo.setClassification(classification);
		
		list.add(displayInfo);
		
		displayInfo = new DisplayInfo(getFormattedPrefix(provider)+"Object", HintType.tag);
		displayInfo.setClassification(classification);
		
		list.add(displayInfo);
		
		displayInfo = new DisplayInfo(getFormattedPrefix(provider)+"String", HintType.tag);
		displayInfo.setClassification(classification);
		
		list.add(displayInfo);
	}
	
	/**
	 * Creates one entry per string, in the same order and left unclassified; it is used for
	 * attribute default values.
	 */
	private DisplayInfo[] createPairsFromArray(String[] strings, HintType type)
	{
		DisplayInfo[] retVal = new DisplayInfo[strings.length];
		
		for(int i = 0; i < strings.length; i++)
			retVal[i] = new DisplayInfo(strings[i], type);
		
		return retVal;	
	}
	
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
	    return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
	    // Every character of the plugin's autoChars preference string triggers automatic content
	    // assist.
	    return MXMLPlugin.getDefault().getPluginPreferences().getString("autoChars").toCharArray(); //$NON-NLS-1$
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
	    return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
	    return null;
	}

	public String getErrorMessage()
	{
	    return null;
	}
	
	/**
	 * Searches forward from the second unit for the first close tag whose name matches the first
	 * unit, and returns true only when offset lies past that close tag's end. It returns false
	 * when there is no first tag, when the first unit is not an open tag, or when no matching
	 * close tag exists.
	 */
	protected boolean offsetIsOutsideRoot(MXMLData fileUnitData, int offset)
	{
	    int closedFirstTag = -1;
	    int closeOffset = -1;
	    ArrayList mxmlFileUnits = fileUnitData != null ? fileUnitData.getUnits() : null;
	    MXMLTagData firstUnit = mxmlFileUnits == null || mxmlFileUnits.isEmpty() ? null : mxmlFileUnits.get(0) instanceof MXMLTagData ? (MXMLTagData) mxmlFileUnits.get(0) : null;
	    
		if (firstUnit != null && firstUnit.isOpenTag())
		{
			for (int i=1; i<mxmlFileUnits.size(); i++)
			{
			    if (mxmlFileUnits.get(i) instanceof MXMLTagData)
			    {
			        MXMLTagData curUnit = (MXMLTagData) mxmlFileUnits.get(i);
			        
			        if (curUnit.isCloseTag() && (curUnit.getName().compareTo(firstUnit.getName()) == 0))
			        {
				        closedFirstTag = 1; 
				        closeOffset = curUnit.getEnd();
				        break;
			        }
			    }
			}
		}
		
		if (closedFirstTag > -1 && offset > closeOffset)
		    return true;
		
		return false;
	}

	/**
	 * Keys entries by label in a LinkedHashMap. A duplicate removes the earlier entry, absorbs its
	 * xmlns data and is re-inserted at the end; for example [A1, B, A2] becomes [B, A2], with A2
	 * merged from A1.
	 */
	protected DisplayInfo[] cleanUpDuplicates(DisplayInfo[] displayInfo)
	{
		DisplayInfo[] ret;
		
		LinkedHashMap hash = new LinkedHashMap(displayInfo.length);
		
		for(int i = 0; i < displayInfo.length; i++)
		{
			if ( hash.containsKey(displayInfo[i].fDisplayString) )
			{
				DisplayInfo existingInfo = (DisplayInfo)hash.remove(displayInfo[i].fDisplayString);
				displayInfo[i].mergeXMLNSInfo(existingInfo);
			}
			hash.put(displayInfo[i].fDisplayString, displayInfo[i]);
		}
		
		ret = (DisplayInfo[])hash.values().toArray(new DisplayInfo[0]);
		
		return ret;
	}

	public FlexProposalState getProposalState()
	{
		return fState;
	}

	public void setProposalState(FlexProposalState state)
	{
		// Replaces the state that the '/' trigger check in computeCompletionProposals reads; null
		// is allowed.
		this.fState = state;
	}
}
