/*
 * Computes content-assist proposals for MXML documents in an Eclipse text editor: tag names, child
 * property tags, attribute names, attribute values, state names after a dot, event handlers, type
 * names for some attributes, and code templates. computeCompletionProposals first reuses any
 * non-empty result from the caching superclass, then rebuilds the name matcher and reads the
 * visualized state. Under the code-model lock, it inspects the caret context through
 * MXMLOffsetInformation and dispatches to buildTagProposals, getStateProposals,
 * generateTypeProposals, createAdditionalProposalsForEvent or the attribute-listing code. Each
 * path fills a ProposalSet that is ordered by one of the comparators and filtered by fMatcher and
 * any proposal cycle from fState. adaptProposalForDisplay then sets each proposal's replacement
 * range, text and cursor position.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ILanguageAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLChildTagResolver;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.mxml.IMXMLClassDefinitionNode;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.ICyclingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleValidator;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;
import com.adobe.flexide.mxml.core.editor.MXMLCompositeFlexNameMatcher;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateCompletionProposal;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateConstants;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintClassification;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Fulfils the cycling-processor contract through getCycleProvider, getProposalState and
 * setProposalState. The cache inherited from the base class is cleared on every exit from
 * computeCompletionProposals.
 */
public class MXMLCompletionProcessor
	extends AbstractCachingCompletionProcessor
	implements ICyclingCompletionProcessor
{
	/**
	 * Proposal state handed in through setProposalState; it may be null. Every use checks for
	 * null, except the template branch, which is reached only after isStateValidForTemplateHints
	 * has ruled null out.
	 */
	private FlexProposalState fState;
	/**
	 * Rebuilt on each computeCompletionProposals call with a camel-case matcher, a starts-with
	 * matcher and the document's namespace prefixes. The helpers that build proposal sets read it,
	 * so they must run only after that setup.
	 */
	private MXMLCompositeFlexNameMatcher fMatcher;
    /**
     * State name shown in the active MXML editor, refreshed by findVisualizedState at the start of
     * each request. When it is non-empty, attribute and child property names are inserted with a
     * '.state' suffix.
     */
    private String fVisualizedState;
    
	/**
	 * An attribute value that is exactly an empty binding expression in double quotes. When the
	 * caret sits inside such a value, completion is handed to the ActionScript processor.
	 */
	private static final String EMPTY_DATABINDING = "\"{}\"";
	
	/**
	 * Supplies the definitions that generateTypeProposals turns into proposals.
	 * insertQualifiedName chooses whether the inserted text is the fully qualified name or only
	 * the base name; the display string is always the base name.
	 */
	protected interface IASProposalProvider
	{
		IDefinition[] getProposals();
		boolean insertQualifiedName();
	}
	
	/**
	 * Lets a provider replace the string-based comparator that generateTypeProposals otherwise
	 * takes from the ActionScript processor.
	 */
	protected interface IASProposalProvider2
	extends IASProposalProvider
	{
		Comparator<IFlexCompletionProposal> getComparator();
	}
	
	/**
	 * Comparator for flat lists such as attribute names, attribute values, states and close-tag
	 * proposals.
	 */
	private class BasicCompletionSorter
		implements Comparator<IFlexCompletionProposal>
	{
		/**
		 * Pairs that include a non-MXML proposal (for example a code template) are ordered by
		 * compareTemplateProposals. Otherwise: a proposal flagged to appear first, and not a
		 * potential match, goes ahead; potential matches sink below definite ones; camel-case
		 * matches rise above other matches; the rest fall back to case-sensitive display-string
		 * order. For example, the close-tag proposal flagged first precedes every other definite
		 * match, whatever its spelling.
		 */
		public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2)
		{
			if ( !(o1 instanceof MXMLCompletionProposal) || !(o2 instanceof MXMLCompletionProposal) )
				return compareTemplateProposals(o1, o2);
			
			if ( ((MXMLCompletionProposal)o1).shouldAppearFirst() && !((MXMLCompletionProposal)o1).isPotentialMatch() )
				return -1;
			
			if ( ((MXMLCompletionProposal)o2).shouldAppearFirst() && !((MXMLCompletionProposal)o2).isPotentialMatch() )
				return 1;
			
			if ( ((MXMLCompletionProposal)o1).isPotentialMatch() && !((MXMLCompletionProposal)o2).isPotentialMatch() )
				return 1;
			
			if ( ((MXMLCompletionProposal)o2).isPotentialMatch() && !((MXMLCompletionProposal)o1).isPotentialMatch() )
				return -1;
			
			// Matcher ids are compared as plain strings, so only an id equal to CamelCaseMatcher
			// earns this priority.
			if ( ((FlexCompletionProposal)o1).getMatcherId().equals("CamelCaseMatcher") && !((FlexCompletionProposal)o2).getMatcherId().equals("CamelCaseMatcher") ) 
				return -1;
			
			if ( !((FlexCompletionProposal)o1).getMatcherId().equals("CamelCaseMatcher") && ((FlexCompletionProposal)o2).getMatcherId().equals("CamelCaseMatcher") )
				return 1;
			
	    	return o1.getDisplayString().compareTo(o2.getDisplayString());
		}
	}
	
	/**
	 * Comparator used by buildTagProposals, where many tag kinds are mixed. The constructor flag
	 * only changes which classification is tested first. In both branches, among mapped, unmapped
	 * and property tags, mapped tags come before unmapped tags and property tags come after both.
	 */
	private class PriorityCompletionSorter
		implements Comparator<IFlexCompletionProposal>
	{
		/**
		 * Set from the containing tag's resolver: true when the containing tag is not a Flex
		 * container.
		 */
		private boolean fFavorProperties;
		
		public PriorityCompletionSorter(boolean favorProperties)
		{
			fFavorProperties = favorProperties;
		}
		
		/**
		 * Precedence, in order: equal qualified names compare 0; a first-flagged definite match
		 * wins; camel-case matches win; language tags win against tags sharing their first two
		 * characters; definite matches beat potential ones; SPECIAL proposals beat all others;
		 * then classification buckets apply. Inside a bucket, the case-insensitive sortable-string
		 * order decides.
		 */
		public int compare(IFlexCompletionProposal p1, IFlexCompletionProposal p2)
		{
			if ( !(p1 instanceof MXMLCompletionProposal) || !(p2 instanceof MXMLCompletionProposal) )
				return compareTemplateProposals(p1, p2);
			
			MXMLCompletionProposal o1 = (MXMLCompletionProposal)p1;
			MXMLCompletionProposal o2 = (MXMLCompletionProposal)p2;
			
			// Returning 0 here is the only way two proposals can compare equal, so it applies only
			// when their qualified names match.
			if (o1.getQualifiedName().compareTo(o2.getQualifiedName()) == 0) return 0;
			
			if ( o1.shouldAppearFirst() && !o1.isPotentialMatch() )
				return -1;
			
			if ( o2.shouldAppearFirst() && !o2.isPotentialMatch() )
				return 1;
			
			// Case-insensitive order of the sortable strings, used as the tie-breaker inside each
			// bucket below. Because equal qualified names have already returned 0, a later tie
			// here is between distinct items, and it is forced to -1 so the pair is never reported
			// as equal.
			int compareTo = o1.getSortableString().compareToIgnoreCase(o2.getSortableString());
			
			// Prefer the camel case matcher.
			if ( o1.getMatcherId().equals("CamelCaseMatcher") && !o2.getMatcherId().equals("CamelCaseMatcher") ) 
				return -1;
			
			if ( !o1.getMatcherId().equals("CamelCaseMatcher") && o2.getMatcherId().equals("CamelCaseMatcher") )
				return 1;
			
			// Keep distinct items apart when their sortable strings tie.
			if (compareTo == 0 && o1.getQualifiedName().compareTo(o2.getQualifiedName()) != 0) compareTo = -1;
			
			// The first-two-character check, for example between 'ab:X' and 'ab:Y', keeps a
			// language tag ahead of tags written with the same leading characters. The reverse
			// case pushes the non-language proposal down only when both are potential matches.
			if (o1.getClassification() == MXMLCompletionProposal.HintClassification.LANGUAGE_TAG && o1.getTagName().regionMatches(0, o2.getTagName(), 0, 2))
			{
				if (o2.getClassification() == MXMLCompletionProposal.HintClassification.LANGUAGE_TAG)
				{
					if (compareTo == 0) o1.mergeXMLNSInfo(o2);
					return compareTo;
				}
				else
				{
					return -1;
				}
			} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.LANGUAGE_TAG && o1.getTagName().regionMatches(0, o2.getTagName(), 0, 2) && o2.isPotentialMatch() && o1.isPotentialMatch())
			{
				return 1;
			}
			
			// Less preferred versions of the same item.
			if ( o1.isPotentialMatch() && !o2.isPotentialMatch() )
				return 1;
			
			// Potential matches, which are shown only when the mxmlPotentialMatch preference is
			// on, sink below definite matches of any classification.
			if ( o2.isPotentialMatch() && !o1.isPotentialMatch() )
				return -1;
			
			// SPECIAL marks children of the current tag and tags whose type suits the property
			// being filled, so they lead the list.
			if (o1.getClassification() == HintClassification.SPECIAL)
			{
				if (o2.getClassification() == HintClassification.SPECIAL)
				{
					if (compareTo == 0) o1.mergeXMLNSInfo(o2);
					return compareTo;
				}
				else 
				{
					return -1;
				}
			} else if (o2.getClassification() == HintClassification.SPECIAL)
			{
				return 1;
			}
			
			// Property-first ordering: a property tag sorts after any other remaining proposal,
			// then mapped tags and then unmapped tags lead whatever is left.
			if (fFavorProperties)
			{
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else
					{
						return 1;
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
				{
					return -1;
				}
				
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else
					{
						return -1;
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
				{
					return 1;
				}
				
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else
					{
						return -1;
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
				{
					return 1;
				}
			} else
			{
				// Tag-first ordering: mapped tags lead, unmapped tags follow, and property tags
				// sort after everything else remaining.
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else
					{
						return -1;
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.MAPPED_TAG)
				{
					return 1;
				}
				
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else 
					{
						if (o1.isPotentialMatch())
						{
							return -1;
						} else
						{
							return -1;
						}
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.UNMAPPED_TAG)
				{
					return 1;
				}
				
				if (o1.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
				{
					if (o2.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
					{
						if (compareTo == 0) o1.mergeXMLNSInfo(o2);
						return compareTo;
					}
					else
					{
						return 1;
					}
				} else if (o2.getClassification() == MXMLCompletionProposal.HintClassification.PROPERTY)
				{
					return -1;
				}
			}
	    	// Reached for classifications that no bucket above handles, such as STATE or ILLEGAL,
	    	// so plain sortable-string order applies.
	    	return compareTo;
		}
	}
	
	/**
	 * Collects the qualified type names a property accepts, resolving short or dotted names
	 * through the class and interface indexes. It also carries two flags: whether core data types
	 * may be added, and whether the property is a plain Array. getHintClassification marks tags
	 * derived from any collected name as SPECIAL.
	 */
	private class TypeInfo
	{
		private ArrayList<String> fList = new ArrayList<String>(5);
		private IInterfaceNameIndex fIIndex;
		private IClassNameIndex fCIndex;
		private boolean fAddCore = false;
		private boolean fIsArray = false;
		
		/**
		 * Either index may be null, as in the empty instances that buildTagProposals and
		 * getTypeInfo create. add dereferences the class index for any non-empty name, so those
		 * instances must only be read.
		 */
		public TypeInfo(IInterfaceNameIndex iIndex, IClassNameIndex cIndex)
		{
			fIIndex = iIndex;
			fCIndex = cIndex;
		}
		
		public void setAddDataTypes(boolean add)
		{
			fAddCore = add;
		}
		
		public boolean shouldAddDataTypes()
		{
			return fAddCore;
		}
		
		public void setIsArrayType(boolean isArrayType)
		{
			fIsArray = isArrayType;
		}
		
		/**
		 * Resolves a name to qualified names and appends them. A name without a dot is looked up
		 * by short name and may yield several classes, each added once; a dotted name is looked up
		 * exactly. Interfaces are tried only when no class matched. Null or empty names, such as a
		 * missing arrayType attribute, are ignored.
		 */
		@SuppressWarnings("unqualified-field-access")
		public void add(String name)
		{
			if (name == null || name.length() < 1) return;
			
			// Remembers the list size so the interface fallback below can tell whether the class
			// lookup added anything.
			int start = fList.size();
			
			if (name.indexOf('.') == -1)
			{
				IClassDefinition[] shortName = fCIndex.getByShortName(name);
				// Guards only this call's short-name results; a name already added by an earlier
				// call can still be appended again.
				HashSet<String> dupCheck = new HashSet<String>();
				for (int i=0; i<shortName.length; i++)
				{
					String qualifiedName =  shortName[i].getQualifiedName();
					
					if (!dupCheck.contains(qualifiedName))
					{
						fList.add(qualifiedName);
						dupCheck.add(qualifiedName);
					}
				}
			} else
			{
				IClassDefinition byQualifiedName = fCIndex.getByQualifiedName(name);
				
				if (byQualifiedName != null)
				{
					fList.add(byQualifiedName.getQualifiedName());
				}
			}
			
			if (fList.size() == start)
			{
				if (name.indexOf('.') == -1)
				{
					IInterfaceDefinition[] shortName = fIIndex.getByShortName(name);
					for (int i=0; i<shortName.length; i++)
					{
						fList.add(shortName[i].getQualifiedName());
					}
				} else
				{
					IInterfaceDefinition byQualifiedName = fIIndex.getByQualifiedName(name);
					
					if (byQualifiedName != null)
					{
						fList.add(byQualifiedName.getQualifiedName());
					}
				}
			}
		}
		
		/**
		 * Returns a snapshot array, so later add calls do not change what a caller already holds.
		 */
		public String[] getQualifiedNames()
		{
			return fList.toArray(new String[0]);
		}
		
		public boolean isArrayType()
		{
			return fIsArray;
		}
	}
	
	/**
	 * Holds the start offset and the text of the fragment the user has already typed, with
	 * whitespace trimmed from both ends.
	 */
	private class ReplacementInfo
	{
		public int replacementOffset;
		public String text;
		
		/**
		 * Advances the offset by the number of whitespace characters that trim removed. Example:
		 * offset 10 and text '  ab' give trimmed length 2, so the offset becomes 10 + 4 - 2 = 12,
		 * where 'ab' starts.
		 */
		public ReplacementInfo(int offset, String text)
		{
			replacementOffset = offset;
			this.text = text;
			
			int trimLength = text.trim().length();
			
			if (trimLength < this.text.length())
			{
				replacementOffset += text.length() - trimLength;
			}
			
			this.text = this.text.trim();
		}
	}
	
	/**
	 * Validator whose isValidCycle returns true for any cycle, passed to getCycle wherever
	 * property and attribute proposals may take part in cycling.
	 */
	private class PropertyValidator
		implements IProposalCycleValidator
	{
		public boolean isValidCycle(ProposalCycle cycle)
		{
			return true;
		}
	}
	
	/**
	 * Finds the part of an attribute value typed between the last comma before the caret and the
	 * caret, so list values such as state names complete one item at a time. Example: value 'a, b'
	 * with the caret at its end; the backward scan finds the comma at index 1 and returns ' b' at
	 * valueStart + 2, which ReplacementInfo trims to 'b' at valueStart + 3.
	 */
	private ReplacementInfo findAlreadyTypedList(IDocument document, MXMLOffsetInformation info, int offset)
	{
		if (info.isInsideAttribute())
		{
			MXMLTagAttributeData data = info.getTagAttributeData();
			
			// An empty fragment at the caret is returned when there is no attribute data, when the
			// caret is not past the value start, or when the value is empty. The same happens
			// below if reading the document fails.
			if (data == null || !(data.getValueStart() < offset)
				|| !data.hasValue() || data.getRawValue().length() <= 0)
			{
				return new ReplacementInfo(offset, "");
			}
			
			try
			{
				String string = document.get(data.getValueStart(), offset - data.getValueStart());
				
				char[] charArray = string.toCharArray();
				
				for (int i=charArray.length-1; i>=0; i--)
				{
					switch(charArray[i])
					{
						case ',':
							return new ReplacementInfo(i + data.getValueStart() + 1, string.substring(i+1));
					}
				}
				
				// Without a comma, the whole text from the value start to the caret is the
				// fragment.
				return new ReplacementInfo(data.getValueStart(), string);
			} catch (BadLocationException e) {}
		}
		
		return new ReplacementInfo(offset, "");
	}
	
	/**
	 * Names the MXML compiler handles itself rather than as component properties: includeIn,
	 * excludeFrom, id, frameRate and states, matched exactly and case-sensitively. They never take
	 * a state suffix, and a dot after them yields no state proposals.
	 */
	private boolean isCompilerProperty(String name)
	{
		if (name.compareTo("includeIn") == 0 || name.compareTo("excludeFrom") == 0)
		{
			return true;
		} else if (name.compareTo("id") == 0)
		{
			return true;
		} else if (name.compareTo("frameRate") == 0)
		{
			return true;
		} else if (name.compareTo("states") == 0)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Derives the typed fragment and its start from the attribute value, after its last comma,
	 * through findAlreadyTypedList. That start, not the replacementOffset argument, becomes the
	 * replacement offset.
	 */
	protected ProposalSet<IFlexCompletionProposal> generateTypeProposals(IASProposalProvider provider, MXMLDocument document, MXMLOffsetInformation info, int replacementOffset, int initialOffset)
	{
		ReplacementInfo rInfo = findAlreadyTypedList(document, info, initialOffset);
		return generateTypeProposals(provider, document, info, rInfo.replacementOffset, initialOffset, rInfo.text);
	}
	
	/**
	 * Splits the typed text at its last dot: the part before the dot filters definitions to that
	 * exact package, and the part after is what the set matches. Example: 'mx.controls.Bu' keeps
	 * only definitions whose package is 'mx.controls' and matches them against 'Bu'. A dot at
	 * index 0 causes no split.
	 */
	protected ProposalSet<IFlexCompletionProposal> generateTypeProposals(IASProposalProvider provider, MXMLDocument document, MXMLOffsetInformation info, int replacementOffset, int initialOffset, String alreadyTyped)
	{
		Comparator<IFlexCompletionProposal> comparator = null;
		
		if (provider instanceof IASProposalProvider2)
		{
			comparator = ((IASProposalProvider2)provider).getComparator();
		} else
		{
			comparator = ActionScriptCompletionProcessor.getStringBasedComparator();
		}
		
		int lastIndex = alreadyTyped.lastIndexOf('.');
		
		String firstSegment = null;
		String lastSegment = alreadyTyped;
		
		if (lastIndex > 0)
		{
			firstSegment = alreadyTyped.substring(0, lastIndex);
			lastSegment = alreadyTyped.substring(lastIndex+1);
		}
		
		ProposalSet<IFlexCompletionProposal> retVal = new ProposalSet<IFlexCompletionProposal>(lastSegment, comparator, ActionScriptCompletionProcessor.getNameMatcher());
		
		// Type lists do not cycle, so cycling is switched off before any proposals are built.
		if (fState != null)
		{
			fState.disallowCycling();
		}
		
		IDefinition[] defs = provider.getProposals();
		
		for (int i=0; i<defs.length; i++)
		{
			if (firstSegment != null)
			{
				if (!defs[i].getPackageName().equals(firstSegment))
				{
					continue;
				}
			}
			
			ActionScriptCompletionProposal asProp = new ActionScriptCompletionProposal(defs[i], defs[i].getBaseName(),
					provider.insertQualifiedName() ? defs[i].getQualifiedName() : defs[i].getBaseName(),
					(defs[i] instanceof IInterfaceDefinition) ? FlexImageDatabase.get("interface") : FlexImageDatabase.get("class"), //$NON-NLS-1$ //$NON-NLS-2$
					(defs[i] instanceof IInterfaceDefinition) ? ASType.INTERFACE : ASType.CLASS);
			
			adaptProposalForDisplay(asProp, initialOffset, replacementOffset);
			// Matching is allowed against either the displayed base name or the inserted string,
			// which may be the qualified name.
			asProp.setMatchType(EnumSet.of(IFlexNameMatcher.MatchType.DISPLAY_STRING, IFlexNameMatcher.MatchType.REPLACEMENT_STRING));
			retVal.add(asProp);
		}
		
		return retVal;
	}
	
	/**
	 * Proposal cycles for this processor come from the manager returned by
	 * MXMLProposalCycleManager.getManager.
	 */
	public IProposalCycleProvider getCycleProvider()
	{
		return MXMLProposalCycleManager.getManager();
	}
	
	/**
	 * Entry point for content assist. After the early exits below, it classifies the caret as
	 * being in an open or close tag name, in text between tags, right after a trigger character,
	 * or on an attribute name or value, and fills a proposal set for that case. Template proposals
	 * may be added at the end. Returns null when nothing applies, and the inherited cache is
	 * always cleared on the way out.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		try
		{
			// A non-empty result from the caching superclass is returned as is; only an empty one
			// leads to a fresh computation.
			ICompletionProposal[] proposals = super.computeCompletionProposals(viewer, offset);
			
			if (proposals.length > 0)
				return proposals;
			
			// At offset 0 this read throws BadLocationException, which the catch below turns into
			// a null result.
			char curChar = viewer.getDocument().getChar(offset-1);
			
			// Because && binds tighter than ||, this reads as: after '>', or after a '/' (typed or
			// the trigger) not preceded by '<'. Example: '<s:Button/' ends a tag and gets nothing,
			// while '</' still goes on to close-tag completion.
			if ((curChar == '>') || ((curChar == '/') || (fState != null && fState.isTriggerChar() && fState.getTriggerChar() == '/')) && (viewer.getDocument().getChar(offset-2) != '<'))
			{
				return null;
			}
			
			// The same preference is read again in buildProposal callers; off means
			// ValidatingMXMLCompletionProposal instances are created instead of plain ones.
			boolean showPotentialMatches = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("mxmlPotentialMatch");
			fMatcher = new MXMLCompositeFlexNameMatcher(showPotentialMatches);
			
			fMatcher.addMatcher(new MXMLCamelCaseMatcher());
			fMatcher.addMatcher(new StartsWithMatcher());
			
			int replacementOffset = offset;
			String trailingChars = "";
			int cursorOffset = 0;
			
			// Must run before any attribute or child property proposal is built, because those
			// read fVisualizedState to add the state suffix.
			findVisualizedState();
			
			ProposalSet<IFlexCompletionProposal> set = null;
			
			// All code-model queries below run while holding the shared code-model lock object.
			synchronized(CMFactory.getLockObject())
			{
				IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument)viewer.getDocument());
				
				// Without a project for the document, nothing is built and the method ends with
				// null.
				if (curProj != null)
				{
					// replacementOffset still equals offset here, so this is the empty string
					// until a branch below moves the replacement start.
					String alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
					
					MXMLDocument document = (MXMLDocument)viewer.getDocument();
					MXMLVersion version = document.getMXMLVersion();
					IMXMLCoreLanguage language = version.getCoreLanguage();
					
					MXMLOffsetInformation info = new MXMLOffsetInformation(offset, document);
					
					ITagInformationIndex tagIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
					
					// Prefixes are cleared and re-added on every request, so the matcher always
					// reflects the document's current namespace prefixes.
					fMatcher.resetPrefixes();
					
					String[] allPrefixes = document.getPrefixToXmlNamespaceMap().getAllPrefixes();
					
					for (int i=0; i<allPrefixes.length; i++)
					{
						fMatcher.addPrefix(allPrefixes[i]);
					}
					
					boolean isStateAttr = false;
					
					// Detects a caret right after a state suffix, as in 'width.ho|'. The tag's own
					// state range is used when the tag has one ending at the caret. Otherwise the
					// attribute containing the caret is checked the same way.
					if (info.isInsideAttributeList() && !info.isInsideAttributeValue())
					{
						MXMLTagData tagData = info.getTagData();
						if (tagData != null)
						{
							int start = -1;
							int end = -1;
							
							if (tagData.hasState())
							{
								if (tagData.getStateEnd() == offset)
								{
									start = tagData.getStateStart();
									end = tagData.getStateEnd();
								}
							} else
							{
								MXMLTagAttributeData tagAttr = (MXMLTagAttributeData) tagData.findAttributeContainingOffset(offset);
								
								if (tagAttr != null)
								{
									if ((tagAttr.hasState() && (tagAttr.getStateEnd() == offset)))
									{
										start = tagAttr.getStateStart();
										end = tagAttr.getStateEnd();
									}
								}
							}
							
							// For MXML 4 documents only, the state text becomes alreadyTyped and
							// replacement starts at the state start, so a chosen state overwrites
							// the partial name.
							if (start != -1 && end != -1)
							{
								MXMLClassBridge classBridge = ((IMXMLDataProvider)document).getClassBridge();
								
								if (classBridge instanceof MXML4ClassBridge)
								{
									alreadyTyped = document.get(start, end - start);
									isStateAttr = true;
									replacementOffset = start;
								}
							}
						}
					}
					
					// Two routes lead to state-name completion: a '.' just typed, or a state
					// suffix detected above. Both require an MXML 4 class bridge and a caret in
					// the attribute list but not in a value.
					if (curChar == '.' || isStateAttr)
					{
						MXMLClassBridge classBridge = ((IMXMLDataProvider)document).getClassBridge();
						
						if (classBridge instanceof MXML4ClassBridge)
						{
							MXMLTagData containingTag;
							containingTag = info.getTagData();
							
							if ((containingTag != null) && containingTag.isOffsetInAttributeList(offset) &&
								!info.isInsideAttributeValue())
							{
								MXMLTagAttributeData data = (MXMLTagAttributeData) containingTag.findAttributeContainingOffset(offset);
								
								// getNameEnd equal to offset - 1 means the dot sits right after
								// the attribute name, as in 'width.' with the caret after the dot.
								if (data != null && (data.getNameEnd() == offset-1 || isStateAttr))
								{
									String tagName = info.getTagName();
									
									ITagInformation tagInformation = tagIndex.getTagInformation(tagName, containingTag.getName(), document);
									
									if (tagInformation != null)
									{
										ITagAttribute tagAttribute = tagInformation.getTagAttribute(data.getName(), false, false);
										
										// Unknown attributes and compiler properties such as id or
										// includeIn take no state suffix, so an empty result is
										// returned instead of falling through to other proposals.
										if (tagAttribute == null || isCompilerProperty(data.getName()))
											return new ICompletionProposal[0];
										
										if (fState != null)
										{
											fState.disallowCycling();
										}
										
										// isAttr is true here, so each state name also gets the
										// '=""' or '="' trailing text from
										// getAutoQuoteInformation.
										return getStateProposals(document, (MXML4ClassBridge)classBridge, alreadyTyped, offset, replacementOffset, true);
									} else
									{
										return new ICompletionProposal[0];
									}
								}
								
								// The dot was not right after an attribute name. When the tag
								// resolves to tag information, nothing is offered. When it does
								// not, a tag name that is a compiler property also gets nothing,
								// and otherwise a dot right after the tag name gets state
								// proposals without quote text.
								ITagInformation tagInfo = tagIndex.getTagInformation(info.getTagName(), containingTag.getName(), document);
								
								if (tagInfo == null)
								{
									if (isCompilerProperty(containingTag.getName()))
									{
										return new ICompletionProposal[0];
									}
								} else
								{
									return new ICompletionProposal[0];
								}
								
								if ((containingTag.getNameEnd() == offset-1) || isStateAttr)
								{
									if (fState != null)
									{
										fState.disallowCycling();
									}
									
									return getStateProposals(document, (MXML4ClassBridge)classBridge, alreadyTyped, offset, replacementOffset, false);
								}
							}
						}
					}
					
					// Stays null except on an attribute name, where it selects the attribute
					// template context; addTemplateProposals passes it on unchanged.
					String contextType = null;
					// Set in tag names, after '<' and '</' triggers, and inside attribute values,
					// where template proposals would not fit.
					boolean disableTemplateHints = false;

					if (tagIndex != null)
					{
						boolean hintInfoFound = false;
						boolean tryPrevious = true;
						
						// Computed once, because the quote text depends only on the character
						// after the caret; it is used only for attribute-name proposals.
						Pair<String,Integer> quoteInformation = getAutoQuoteInformation(document, offset);
						int quoteCursorOffset = quoteInformation.getRight();
						String quoteTrailingChars = quoteInformation.getLeft();
						
						// Runs at most twice. A second pass uses offset - 1 only when the first
						// found no hint context and the caret is at the very end of the document.
						while (info != null)
						{
							if (!info.isInsideAttribute() && !info.isInsideAttributeList())
							{
								// Not on an attribute.
								if (info.isInsideOpenTag() || info.isInsideCloseTag())
								{
									// Offset should be right after the '<'
									hintInfoFound = true;
									
									disableTemplateHints = true;
									
									// Inside an open tag name, replacement starts right after '<'.
									// Example: '<s:Bu|' yields alreadyTyped 's:Bu' and tag
									// proposals without a leading '<'.
									if (info.isInsideOpenTag())
									{
										replacementOffset = info.getTagData().getStart() + 1;
										alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
										alreadyTyped = alreadyTyped.trim();
										set = buildTagProposals(alreadyTyped, tagIndex, info, document, "", "", offset, replacementOffset, false);
									} else if (info.isInsideCloseTag())
									{
										// In a close tag, the offset is moved 2 past the tag start
										// to skip '</'.
										replacementOffset = info.getTagData().getStart() + 2;
										alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
										alreadyTyped = alreadyTyped.trim();
										set = buildTagProposals(alreadyTyped, tagIndex, info, document, "", "", offset, replacementOffset, false);
										
										MXMLTagData openTag = info.getContainingTag();
										
										if (openTag != null)
										{
											MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, openTag.getName(), openTag.getName(), HintClassification.UNMAPPED_TAG, HintType.TAG);
											prop.setShouldAppearFirst(true);
											adaptProposalForDisplay(prop, offset, replacementOffset, 1, "", ">", false);
										}
									}
								} else if ((curChar != '<') && ((curChar != '/') || (viewer.getDocument().getChar(offset-2) != '<')))
								{
									// Plain text between tags: propose tags including the '<'.
									if (fState == null || isStateValid())
									{
										// Text between tags: scan back to whitespace or '>' to
										// find the start of the word. Example: in '<a> Bu|', the
										// scan stops at the space and pos++ lands on 'B', so 'Bu'
										// is replaced by proposals that include the '<'. Reaching
										// the document start leaves pos at -1, which Math.max
										// turns into 0.
										int pos = offset - 1;
										
										for (; pos >= 0; pos--)
										{
											char c = document.getChar(pos);
											
											if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '>')
											{
												pos++;
												break;
											}
										}
										
										replacementOffset = Math.max(pos, 0);
										
										alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
										alreadyTyped = alreadyTyped.trim();
										
										// addLessThan is true only in this branch, because no '<'
										// has been typed yet.
										set = buildTagProposals(alreadyTyped, tagIndex, info, document, "", "", offset, replacementOffset, true);
									}
								} else
								{
									// Was a character that triggers tag completion
									disableTemplateHints = true;
									
									// The caret directly follows '<' or '</' here, and
									// replacementOffset has not moved from it, so alreadyTyped is
									// empty and nothing is filtered out.
									alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
									
									// After '</', the only proposal closes the enclosing open tag.
									// For an open tag 's:Group', the replacement is 's:Group>'
									// with cursor offset 7 + 0 + 1 = 8, just past '>'. This branch
									// leaves hintInfoFound false, so at the document end a second
									// pass may follow.
									if (curChar == '/')
									{
										MXMLTagData openTag = info.getContainingTag();
										
										if (openTag != null)
										{
											MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, openTag.getName(), openTag.getName(), HintClassification.UNMAPPED_TAG, HintType.TAG);
											prop.setShouldAppearFirst(true);
											adaptProposalForDisplay(prop, offset, replacementOffset, 1, "", ">", false);
											set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped.trim(), new BasicCompletionSorter(), fMatcher);
											set.add(prop);
										}
									} else
									{
										// After a plain '<', all tags valid in the current context
										// are proposed.
										hintInfoFound = true;
										set = buildTagProposals(alreadyTyped.trim(), tagIndex, info, document, "", "", offset, replacementOffset, false);
									}
								}
							} else
							{
								// On an attribute name or value, the first pass always counts as
								// found, so no offset - 1 retry follows.
								hintInfoFound = true;
								// On an attribute name or value.
								
								if (!info.isInsideAttributeValue())
								{
									// Templates in the attribute context are allowed on names,
									// which is why this value later overrides
									// disableTemplateHints.
									contextType = MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE;
								} else
								{
									disableTemplateHints = true;
								}
								
								String attrName = info.getAttributeName();
								String tagName = info.getTagName();
								MXMLTagData containingTag = info.getContainingTag();
								// Tag information is looked up in the context of the parent tag.
								// For MXML 4 documents, tags of the core language namespace fall
								// back to definition tag information.
								ITagInformation tagInfo = tagIndex.getTagInformation(tagName, (containingTag != null) ? containingTag.getName() : null, document);
								
								if (tagInfo == null && (document.getCoreMXMLLanguage() instanceof IMXML4Language))
								{
									tagInfo = findDefinitionTagInfo(curProj, document, tagName);
								}
								
								if (tagInfo != null)
								{
									// Inside a value, the whole text typed since the value start
									// is the fragment to match.
									if (info.isInsideAttributeValue())
										replacementOffset = info.getTagAttributeData().getValueStart();
									
									alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
								
									// When nothing has been typed before the caret on an attribute
									// name, the attribute's name up to the caret is used. Example:
									// name 'width' starting at 20 with the caret at 23 gives
									// adjust 3 and 'wid'. An adjust of 0 or at least the name
									// length keeps the whole name.
									if (!info.isInsideAttributeValue() && (alreadyTyped.length() == 0))
									{
										int adjust = 0;
										MXMLTagAttributeData attributeData = info.getTagAttributeData();
										
										if (attributeData != null)
										{
										    adjust = offset - attributeData.getStart();
										}
										
										alreadyTyped = attrName;
										
										if (adjust > 0 && adjust < alreadyTyped.length())
										{
											alreadyTyped = alreadyTyped.substring(0, adjust);
										}
									}
									
									alreadyTyped = alreadyTyped.trim();
									set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped, new BasicCompletionSorter(), fMatcher);
									
									if (fState != null)
									{
										// When a proposal cycle is active, its filter limits which
										// proposals the set keeps.
										ProposalCycle cycle = fState.getCycle(new PropertyValidator());
										
										if (cycle != null)
										{
											set.setProposalFilter(cycle.getFilter());
										}
									}
									
									if (info.isInsideAttributeValue())
									{
										// State-list attributes skip the special-value handling
										// and use the comma-list state completion in the else
										// branch.
										if (attrName.compareTo("includeIn") != 0 && attrName.compareTo("excludeFrom") != 0 &&
											attrName.compareTo("currentState") != 0)
										{
											// An implements attribute on the root tag (no
											// containing tag) lists every interface visible to the
											// document's class, inserted fully qualified.
											if (attrName.compareTo("implements") == 0 && containingTag == null)
											{
												ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(new IASProposalProvider()
												{
													public boolean insertQualifiedName()
													{
														return true;
													}

													public IDefinition[] getProposals()
													{
														IInterfaceNameIndex index = (IInterfaceNameIndex)curProj.getIndex("interface");
														
														return index.getAllInterfaces(((IMXMLDataProvider)document).getClassBridge().getMXMLClass().getNode());
													}
												}, document, info, replacementOffset, offset);
												return typeProposals.toArray();
											} else if (attrName.compareTo("type") == 0 && (language instanceof IMXML4Language))
											{
												XMLName name = tagInfo.getName();
												
												if (((IMXML4Language)language).resolveVector().equals(name))
												{
													ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(new IASProposalProvider()
													{
														public boolean insertQualifiedName()
														{
															return true;
														}

														public IDefinition[] getProposals()
														{
															MXMLClassBridge classBridge = ((IMXMLDataProvider)document).getClassBridge();
															IClassNameIndex index = (IClassNameIndex)curProj.getIndex("className");
															IClassDefinition[] classes = index.getAllClasses(classBridge.getMXMLClass().getNode());
															
															IInterfaceNameIndex iIndex = (IInterfaceNameIndex)curProj.getIndex("interface");
															IInterfaceDefinition[] interfaces = iIndex.getAllInterfaces(((IMXMLDataProvider)document).getClassBridge().getMXMLClass().getNode());
															
															IDefinition[] retVal = new IDefinition[classes.length + interfaces.length];
															
															System.arraycopy(classes, 0, retVal, 0, classes.length);
															System.arraycopy(interfaces, 0, retVal, classes.length, interfaces.length);
															
															return retVal;
														}
													}, document, info, replacementOffset, offset, alreadyTyped);
													
													return typeProposals.toArray();
												}
												
											} else if (attrName.compareTo("skinClass") == 0)
											{
												// skinClass handling applies only when the attribute
												// is a style. Any other attribute of that name falls
												// through to the default-value handling below.
												ITagAttribute tagAttribute = tagInfo.getTagAttribute(attrName);
												
												IFlexCompletionProposal[] styleProposals = new IFlexCompletionProposal[0];
												
												if (tagAttribute instanceof ITagStyleAttribute)
												{
													IClassDefinition tag = tagInfo.getClassForTag();
													
													// Skin classes are proposed only for subclasses of
													// the SkinnableComponent class, using the matches
													// MXMLQueries finds for the tag's class.
													if (tag != null && tag.isInstanceOf("spark.components.supportClasses.SkinnableComponent", curProj.getCompilerProject()))
													{
														final IClassDefinition tagClass = tag;
														
														ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(new IASProposalProvider()
														{
															public boolean insertQualifiedName()
															{
																return true;
															}
			
															public IDefinition[] getProposals()
															{
																List<IClassDefinition> skinClassesEqual = new ArrayList<IClassDefinition>();
																
																skinClassesEqual = MXMLQueries.getSkinClassMatches(curProj, tagClass);
																
																return skinClassesEqual.toArray(new IDefinition[0]);
															}
														}, document, info, replacementOffset, offset, alreadyTyped);
														
														styleProposals = typeProposals.toArray();
													}
													
													// Extra style proposals from subclasses are matched,
													// then placed ahead of the skin-class proposals. The
													// base hook returns none, so only skin classes
													// remain.
													MXMLCompletionProposal[] forStyle = createAdditionalProposalsForStyle((ITagStyleAttribute)tagAttribute, tagInfo, document, offset);
													
													if ( forStyle.length > 0 )
													{
														ProposalSet<IFlexCompletionProposal> styleSet = new ProposalSet<IFlexCompletionProposal>(alreadyTyped, new BasicCompletionSorter(), fMatcher);
														
														for (int i=0; i<forStyle.length; i++)
														{
															adaptProposalForDisplay(forStyle[i], offset, replacementOffset);
															styleSet.add(forStyle[i]);
														}
														
														ArrayList<IFlexCompletionProposal> newProposals = new ArrayList<IFlexCompletionProposal>(Arrays.asList(styleSet.toArray()));
														
														newProposals.addAll(Arrays.asList(styleProposals));
														
														styleProposals = newProposals.toArray(new IFlexCompletionProposal[0]);
													}
													
													return styleProposals;
												}
											} else if (attrName.compareTo("firstView") == 0)
											{
												// For ViewNavigatorApplication subclasses, firstView
												// lists visible component classes that extend View,
												// excluding View itself.
												IClassDefinition tag = tagInfo.getClassForTag();
												
												if (tag != null && tag.isInstanceOf("spark.components.ViewNavigatorApplication", curProj.getCompilerProject()))
												{
													ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(new IASProposalProvider()
													{
														public boolean insertQualifiedName()
														{
															return true;
														}

														public IDefinition[] getProposals()
														{
															List<IClassDefinition> results = new ArrayList<IClassDefinition>();
															
															IVisibleComponentIndex  vcIndex = (IVisibleComponentIndex)curProj.getIndex("visibleComponent");
															
															if ( vcIndex != null )
															{
																IClassDefinition[] allClasses = vcIndex.getComponentClasses();
																for ( IClassDefinition aClass : allClasses )
																{
																	if ( aClass.isInstanceOf("spark.components.View", curProj.getCompilerProject()) &&
																		 !(aClass.getQualifiedName().equals("spark.components.View")) )
																	{
																		results.add(aClass);
																	}
																}
															}
															
															return results.toArray(new IDefinition[0]);
														}
													}, document, info, replacementOffset, offset, alreadyTyped);
													
													return typeProposals.toArray();
												}
											}
										} else
										{
											MXMLClassBridge classBridge = ((IMXMLDataProvider)document).getClassBridge();
											
											// includeIn, excludeFrom and currentState take
											// comma-separated state names, so only the item after
											// the last comma is completed. This happens only for
											// MXML 4 class bridges; otherwise the default handling
											// continues.
											if (classBridge instanceof MXML4ClassBridge)
											{
												ReplacementInfo typedList = findAlreadyTypedList(document, info, offset);
												
												if (fState != null)
												{
													fState.disallowCycling();
												}
												
												return getStateProposals(document, (MXML4ClassBridge)classBridge, typedList.text, offset, typedList.replacementOffset, false);
											}
										}
										
										ITagAttribute attr = tagInfo.getTagAttribute(attrName);
										
										if (attr != null)
										{
											// Replacement always starts at the value start here,
											// even when a comma list was typed.
											replacementOffset = info.getTagAttributeData().getValueStart();
											alreadyTyped = viewer.getDocument().get(replacementOffset, offset - replacementOffset);
											
											set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped, new BasicCompletionSorter(), fMatcher);
											
											// For event attributes, the handler proposals are
											// returned directly in the order
											// createAdditionalProposalsForEvent built them. The
											// set filled here is not the returned value.
											if (attr instanceof ITagEventAttribute)
											{
												MXMLCompletionProposal[] eventProps = createAdditionalProposalsForEvent(info, (ITagEventAttribute)attr, tagInfo, document, offset);
												
												if (eventProps.length > 0)
												{
													if (fState != null)
													{
														fState.disallowCycling();
													}
												}
												
												for (int i=0; i<eventProps.length; i++)
												{
													adaptProposalForDisplay(eventProps[i], offset, replacementOffset);
													set.add(eventProps[i]);
												}
												
												return eventProps;
											}
											
											if (info.isInsideAttributeValue())
											{
												String attributeValue = info.getAttributeValueWithQuotes();
												
												// An empty binding expression switches to
												// ActionScript completion at the same offset, so the
												// braces get code proposals.
												if (EMPTY_DATABINDING.equals(attributeValue))
												{
													if (fState != null)
													{
														fState.disallowCycling();
													}																										

													ActionScriptCompletionProcessor proc = new ActionScriptCompletionProcessor();
													return proc.computeCompletionProposals(viewer, offset);
												} 
											}
											
											// Known enumerated values of the attribute become
											// SPECIAL proposals; having any turns cycling off.
											String[] values = attr.getDefaultValues();
											
											if (values.length > 0 && fState != null)
											{
												fState.disallowCycling();
											}
											
											for (int i=0; i<values.length; i++)
											{
												MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, values[i], values[i], HintClassification.SPECIAL, HintType.PROPERTY_VALUE);
												
												adaptProposalForDisplay(prop, offset, replacementOffset);
												
												set.add(prop);
											}
										}
									} else if (info.isInsideAttributeName() || info.isInsideAttributeList())
									{
										// On an attribute name, replacement starts at the start of
										// that name. In the gaps between attributes, it starts at
										// the attribute containing the offset, if any.
										if (info.isInsideAttributeName())
										{
											replacementOffset = info.getTagAttributeData().getStart();
										} else
										{
											MXMLTagAttributeData attr = (info.getTagData() != null) ? (MXMLTagAttributeData) info.getTagData().findAttributeContainingOffset(offset) : null;
											
											if (attr != null)
											{
												replacementOffset = attr.getStart();
											}
										}
										
										// Close tags carry no attributes, so nothing is proposed
										// there.
										if (!info.getTagData().isCloseTag())
										{
											boolean shouldAdd = true;
											// Styles are checked against the document's SDK theme;
											// styles the validator does not know are accepted.
											SDKThemeValidator validator = new SDKThemeValidator(document.getLocation());
											validator.setAcceptUnknownThemeStyles(true);
											
											// The argument tells the index whether this is the
											// root tag, which has no containing tag.
											ITagAttribute[] attrs = tagInfo.getTagAttributes(containingTag == null);
											
											if (attrs != null && attrs.length > 0)
											{
												String visualizedState = getVisualizedState();
												boolean setVisualizedState = false;
												if ( visualizedState != null && visualizedState.length() > 0 )
													setVisualizedState = true;
												
												for (int i=0; i<attrs.length; i++)
												{
													shouldAdd = true;
													String displayString = attrs[i].getName();
													String replacementString = displayString;
													// With a visualized state, for example 'hover',
													// choosing 'width' inserts 'width.hover'; compiler
													// properties stay bare.
													if ( setVisualizedState )
													{
														replacementString = getReplacementStringWithState(replacementString, visualizedState);
													}
													
													MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, displayString, replacementString, HintClassification.PROPERTY, HintType.valueOf(attrs[i]));
													
													if (attrs[i] instanceof ITagInspectableAttribute)
													{
														IDefinition inspectable = ((ITagInspectableAttribute)attrs[i]).getInspectable();
														
														// Deprecated properties are not proposed.
														if (inspectable.hasMetaTagByName("Deprecated"))
														{
															// Properties whose definitions carry Deprecated
															// metadata are dropped from the list.
															prop = null;
														} else
														{
															prop.setDefinition(document, inspectable);
														}
													} else if (attrs[i] instanceof ITagEffectAttribute)
													{
														prop.setDefinition(document, ((ITagEffectAttribute)attrs[i]).getEffectTag());
													} else if (attrs[i] instanceof ITagStyleAttribute)
													{
														IStyleDefinition styleTag = ((ITagStyleAttribute)attrs[i]).getStyleTag();
														
														if (styleTag != null)
														{
															// Styles that do not apply to the document's theme
															// are left out.
															if (validator.isValidForTheme(styleTag))
															{
																prop.setDefinition(document, styleTag);
															} else
															{
																shouldAdd = false;
															}
														}
													} else if (attrs[i] instanceof ITagEventAttribute)
													{
														prop.setDefinition(document, ((ITagEventAttribute)attrs[i]).getEventTag());
													} else if (attrs[i] instanceof ILanguageAttribute)
													{
														if (version != null)
														{
															prop.setNamespace(version.getLanguageNamespace(), false);
														} else
														{
															prop.setNamespace(document.getMXMLVersion().getLanguageNamespace(), false);
														}
													}
													
													if (prop != null && shouldAdd)
													{
														// The quote text is appended here. With caAutoQuote
														// on, 'width' becomes 'width=""' and the cursor
														// lands at 5 + 0 + 2 = 7, between the quotes.
														adaptProposalForDisplay(prop, offset, replacementOffset, quoteCursorOffset, "", quoteTrailingChars, false);
														set.add(prop);
													}
												}
											}
										}
									}
								}
							}
							
							// A caret at the very end of the document may not be recognised as
							// inside the last tag, so the context is read once more at offset - 1.
							if (!hintInfoFound && tryPrevious)
							{
								String docText = viewer.getDocument().get();
								
								// Possible off by one, so try getting the previous offset and see.
								if (offset == docText.length())
								{
									info = new MXMLOffsetInformation(offset-1, document);
									tryPrevious = false;
								} else
								{
									info = null;
								}
							} else
							{
								info = null;
							}
						}
					}
					
					// Templates are added when the state allows them, and either no branch
					// disabled template hints or the caret is on an attribute name.
					// isStateValidForTemplateHints fails for a null fState, so fState is non-null
					// below.
					if (isStateValidForTemplateHints(contextType) && (!disableTemplateHints || contextType != null))
					{
						if (set == null)
						{
							// Template proposals still need a set when no branch produced one; it
							// matches against whatever alreadyTyped holds at this point.
							set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped, new BasicCompletionSorter(), fMatcher); 
							
							ProposalCycle cycle = fState.getCycle(new PropertyValidator());
							
							if (cycle != null)
							{
								set.setProposalFilter(cycle.getFilter());
							}
						}
						
						addTemplateProposals(viewer, offset, set, contextType);
					}
					
					if (set != null)
					{
						return set.toArray();
					}
				}
			}
		} catch (BadLocationException e)
		{
			return null;
		} finally
		{
			// Runs on every exit, including early returns and exceptions, so no cached state
			// survives one request.
			clearCache();
		}

		return null;
	}
	
	/**
	 * Example: 'width' with visualized state 'hover' becomes 'width.hover'; compiler properties
	 * such as id are returned unchanged.
	 */
	private String getReplacementStringWithState(String replacementString, String visualizedState)
    {
	    if ( !isCompilerProperty(replacementString) )
        	return replacementString.concat(new StringBuilder().append('.').append(visualizedState).toString());
        else    // compiler properties take no state suffix
            return replacementString;
    }
	
	/**
	 * Resets to null first, so a missing editor, or one that is not the core MXML editor, leaves
	 * no stale state from an earlier request.
	 */
	protected void findVisualizedState()
    {
		fVisualizedState = null;
		
		IFlexEditor editor = EditorUtility.getActiveEditor();
    	if ( editor != null && editor instanceof IMXMLEditor )
    	{
    		IMXMLEditor mxmlEditor = (IMXMLEditor)editor;
    		ITextEditor textEditor = mxmlEditor.getTextEditor();
    		
    		if ( textEditor instanceof MXMLCoreEditor )
    		{    
    			fVisualizedState = ((MXMLCoreEditor)textEditor).getVisualizedState();
    		}
    	}
    }
	
	protected String getVisualizedState()
	{
		return fVisualizedState;
	}
	
	/*
	 * Returns true if this state can try and do complex things
	 * with code templates and existing code templates.
	 */
	private boolean isStateValid()
	{
		// False without a state, when the trigger character is '>', or when a space triggered the
		// request.
		if (fState == null || fState.getTriggerChar() == '>' ||
			(fState.isTriggerChar() && (fState.isTriggerChar() && fState.getTriggerChar() == ' ')))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Equivalent to: the state is valid, or a non-null state was triggered by a space while the
	 * caret is on an attribute name. A null state always yields false.
	 */
	private boolean isStateValidForTemplateHints(String contextType)
	{
		if (!isStateValid() && (fState == null || 
				(fState.getTriggerChar() != ' ') ||
				(fState.getTriggerChar() == ' ' && !MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE.equals(contextType))))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Template proposals for the given context type go into the same set, so they are matched and
	 * sorted with the rest. A null set adds nothing.
	 */
	private void addTemplateProposals(ITextViewer viewer, int offset, ProposalSet<IFlexCompletionProposal> set, String contextType)
	{
		if (set == null)
			return;
		
		MXMLCodeTemplateCompletionProcessor templateProcessor = new MXMLCodeTemplateCompletionProcessor();
		IFlexCompletionProposal[] templateProposals = templateProcessor.computeCompletionProposals(viewer, offset, contextType);
		
		for (int i=0; i<templateProposals.length; i++)
		{
			set.add(templateProposals[i]);
		}
	}
	
	/**
	 * Builds the proposals for an event attribute's value. The first one inserts a newly generated
	 * handler named from the tag's id. It is followed by one proposal per existing function of the
	 * enclosing class, found with private access and immediate-member scope, whose single
	 * parameter accepts the event type; these are sorted with a Collator. Returns an empty array
	 * when the attribute has no event definition.
	 */
	protected MXMLCompletionProposal[] createAdditionalProposalsForEvent(MXMLOffsetInformation info, ITagEventAttribute attr, ITagInformation information, IMXMLDataProvider provider, int offset)
	{
		List<MXMLCompletionProposal> results = new ArrayList<MXMLCompletionProposal>();
		
		IEventDefinition eventAttribute = attr.getEventTag();
		
		if (eventAttribute == null)
			return new MXMLCompletionProposal[0];
		
		String eventType = eventAttribute.getTypeAsDisplayString();
		
		MXMLOffsetInformation offsetInformation = new MXMLOffsetInformation(offset, provider);
		
		MXMLTagData tagData = offsetInformation.getTagData();

		// A tag without an id gets a numbered id, so the generated handler name is unique.
		String id = tagData.getRawAttributeValue("id");
		IClassDefinition iClass = information.getClassForTag();
		
		String componentName = (iClass != null) ? iClass.getBaseName() : tagData.getXMLName().getName();
		
		if (id == null || id.length() == 0)
		{
			/*
			 *  Without an id, generate an auto numbered one and bump the
			 *  number until the resulting handler name is not yet defined.
			 */
			id = getID((MXMLDocument)provider, offsetInformation, information);
			
			// The id is expected to be the lowercased component name followed by digits. Example:
			// 'Button' with id 'button3' parses 3. If a handler for 'button3' already exists, the
			// loop tries 'button4', and so on until the name is free. A non-numeric suffix throws
			// NumberFormatException, which keeps the id as it came back.
			String className = componentName.toLowerCase();
		
			String numStr = id.substring(className.length());
			int num = -1;
			try
			{
				num = Integer.parseInt(numStr);
				String name = null; 
				while (true)
				{
					name = EventHandlerUtility.getHandlerName(id, attr.getName());
					if(!((MXMLDocument)provider).definitionExists(name, offset))
						break;
					num++;
					id = className + num;
					 
				}
			} catch (NumberFormatException e)
			{
			}
		}
		
		boolean quotePresent = false;
		
		String value = info.getAttributeValueWithQuotes();
				
		// When the value already ends with a double quote, the handler text does not add a closing
		// one.
		if (value != null && value.length() > 1)
		{
			if (value.charAt(value.length()-1) == '"')
			{
				quotePresent = true;
			}
		}

		String handlerName = EventHandlerUtility.getHandlerName(id, componentName, attr.getName());
		String replacementString = EventHandlerUtility.getHandlerSignature(handlerName) + (quotePresent ? "" : "\"");
		
		// Capitalizes the event name for the display text, so 'click' shows as 'Click'.
		String eventName = (attr.getName().charAt(0)+"").toUpperCase() +
			attr.getName().substring(1);
		
		String displayString = MessageFormat.format(
				Messages.getString("MXMLCompletionProcessor.EventDisplayText"),	 //$NON-NLS-1$
				eventName);
				
		MXMLEventCompletionProposal eventProposal = new MXMLEventCompletionProposal(provider.getMXMLVersion(),
									displayString, replacementString,
									HintClassification.SPECIAL,
									HintType.EVENT_HANDLER);
		
		eventProposal.setIsAutoInserting(false);
		eventProposal.setAddEventHandler(true);
		eventProposal.setQualifiedImportName(eventType);
		eventProposal.setEventHandlerName(handlerName);
		// Records where the attribute value ends, for the event proposal's own use when it is
		// applied.
		eventProposal.setEventAttributeValueEndOffset(offsetInformation.getTagAttributeData().getEnd());
		
		results.add(eventProposal);
		
		List<MXMLCompletionProposal> remainingMethods = new ArrayList<MXMLCompletionProposal>();
		
		ASOffsetInformation asInfo = ((IASDataProvider)provider).getOffsetInformation(offset);
		org.apache.flex.compiler.projects.ICompilerProject compilerProject = provider.getClassBridge().getIProject().getCompilerProject();
		IASNode node = asInfo.getContainingNode();
		
		if (node != null)
		{
			// Functions are searched in the scope of the MXML class definition. Failing that, the
			// enclosing ActionScript class's scoped node is used, and the search is skipped when
			// neither exists.
			IASNode ancestor = node.getAncestorOfType(IMXMLClassDefinitionNode.class);
			
			if (ancestor == null)
			{
				ancestor = node.getAncestorOfType(IClassNode.class);
				
				if (ancestor != null)
					ancestor = ((IClassNode)ancestor).getScopedNode();
			}
			
			if (ancestor instanceof IScopedNode)
			{
				IScopedNode scopedNode = (IScopedNode)ancestor;
				List<IDefinition> members = new ArrayList<IDefinition>();
				
				ASScopeUtils.findAllDefinitions(scopedNode.getScope(), compilerProject, new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS, 
                        ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.PRIVATE, scopedNode),
                        members);
				
				List<String> functions = new ArrayList<String>();
				
				for (IDefinition definition : members)
				{
					// Variables are skipped and every other member is cast to IFunctionDefinition,
					// which assumes the FUNCTIONS filter returned only variables and functions.
					if (definition instanceof IVariableDefinition)
					{
						continue;
					}

					IFunctionDefinition function = (IFunctionDefinition)definition;
					IParameterDefinition[] arguments = function.getParameters();
					
					// Only functions with exactly one parameter are proposed. The parameter type
					// must resolve, and must either be an instance of the event type or be exactly
					// flash.events.Event.
					if (arguments != null && arguments.length == 1)
					{
						IParameterDefinition argument = arguments[0];
						
						ITypeDefinition type = argument.resolveType(compilerProject);
						
						if (type == null)
						{
							continue;
						}
						
						String variableType = type.getQualifiedName();
						
						if (type.isInstanceOf(eventType, compilerProject) || variableType.equals("flash.events.Event"))
						{
							// The proposal inserts a call that passes the handler's event
							// argument, for example 'onClick(event)'.
							String replacement = function.getBaseName() + "(event)";
							functions.add(replacement);
						}
					}
				}
				
				// Uses locale-sensitive collation, not the comparators of this class.
				Collections.sort(functions, Collator.getInstance());
				
				for (String name : functions)
				{
					MXMLCompletionProposal proposal = new MXMLEventCompletionProposal(provider.getMXMLVersion(),
							name, name, HintClassification.SPECIAL, HintType.EVENT_HANDLER);
					
					proposal.setIsAutoInserting(false);
					results.add(proposal);
				}
				
				results.addAll(remainingMethods);
			}
		}
		
		return results.toArray(new MXMLCompletionProposal[results.size()]);
	}
	
	/**
	 * Reuses a numbered id already used by another event handler on the same tag; otherwise it
	 * asks the model for a new auto-numbered value. Returns an empty string if generation throws.
	 */
	private String getID(MXMLDocument document, MXMLOffsetInformation info, ITagInformation tagInfo)
	{
		String id = "";
		
		String attrName = info.getAttributeName();
		MXMLTagData tagData = info.getTagData();
		IClassDefinition iClass = tagInfo.getClassForTag();
		String className = (iClass != null) ? iClass.getBaseName().toLowerCase() : tagData.getXMLName().getName().toLowerCase();
		String[] attrNames = tagData.getAttributeNames();
		boolean found = false;
		// Matches the lowercased class name followed by digits at the start of a handler value.
		// Example: class 'Button' and another event attribute 'button2_clickHandler(event)' give
		// 'button2'.
		Pattern cdata = Pattern.compile("^" + className + "\\d+");
		for (int i=0; i<attrNames.length; i++)
		{	
			ITagAttribute attr1 = tagInfo.getTagAttribute(attrNames[i]);
			if(attr1 != null && attr1 instanceof ITagEventAttribute)
			{
				// The attribute being completed is skipped, so its own partial value cannot supply
				// the id.
				if(!attrNames[i].equals(attrName))
				{
					String handlerName = tagData.getRawAttributeValue(attrNames[i]);
					if(handlerName != null && handlerName.length() > 0)
					{
						Matcher matcher = cdata.matcher(handlerName);
						if(matcher.find())
						{
							id = matcher.group();
							found = true;
							break;
						}
					}
				}
			}			
		}
		if(!found)
		{			
			try
			{				
				// For a stateful model the number is generated from its base model.
				IMXMLModel  model = document.getStatefulModel();
				if(model instanceof IStatefulMXMLModel)
				{
					id = ModelUtils.generateAutoNumberedValueForEvents(((IStatefulMXMLModel)model).getBaseModel(), className);
				} else
					id = ModelUtils.generateAutoNumberedValueForEvents(model, className);	
			}catch (Exception e)
			{
				MXMLCorePlugin.log("Could not generate ID", e);
			}
		}
		return id;
	}
	
	/**
	 * Extension point for skinClass values; here it returns no proposals. Whatever a subclass
	 * returns is placed ahead of the skin-class type proposals.
	 */
	protected MXMLCompletionProposal[] createAdditionalProposalsForStyle(ITagStyleAttribute attr, ITagInformation information, IMXMLDataProvider provider, int offset)
	{
		// Overrideable.
		return new MXMLCompletionProposal[0];
	}
	
	/**
	 * With potential matches shown, plain proposals are created; otherwise validating proposals
	 * are used. Every proposal-building path in this class except event handlers and states goes
	 * through here.
	 */
	protected MXMLCompletionProposal buildProposal(boolean showPotential, MXMLVersion version, String displayString, String replacementString, HintClassification classification, HintType type)
	{
		if (showPotential)
		{
			return new MXMLCompletionProposal(version, displayString, replacementString, classification, type);
		} else
		{
			return new ValidatingMXMLCompletionProposal(version, displayString, replacementString, classification, type);
		}
	}
	
	/**
	 * Looks up the tag information of a definition tag in the core
	 * MXML language namespace.
	 */
	protected ITagInformation findDefinitionTagInfo(IProject curProj, MXMLDocument document, String tagName)
	{
		// Returns null unless the document uses MXML 4, the tag's prefix resolves to the core
		// language URI, and the class bridge is an MXML4ClassBridge.
		ITagInformation tagInfo = null;
	
		if (document.getCoreMXMLLanguage() instanceof IMXML4Language)
		{
			PrefixedXMLName name = new PrefixedXMLName(tagName, document.getPrefixToXmlNamespaceMap());
			
			if (name.getXMLNamespace().compareTo(document.getCoreMXMLLanguage().getCoreLanguageURI()) == 0)
			{
				MXMLClassBridge classBridge = document.getClassBridge();
				
				if (classBridge instanceof MXML4ClassBridge)
				{
					tagInfo = ((MXML4ClassBridge)classBridge).getDefinitionTagInformation(name);
				}
			}
		}
		
		return tagInfo;
	}
	
	/**
	 * Returns SPECIAL when the tag derives from one of the property's accepted types. With
	 * containment checking, a valid child is LANGUAGE_TAG or MAPPED_TAG and anything else is
	 * ILLEGAL. Without it, language tags are ILLEGAL outside the root, the definition tag is
	 * ILLEGAL at the root, application tags are ILLEGAL, and the rest are LANGUAGE_TAG or
	 * MAPPED_TAG.
	 */
	private MXMLCompletionProposal.HintClassification getHintClassification(XMLName tagName, String qualTypes[], boolean ignoreContainment, boolean isRoot, IMXMLChildTagResolver resolver)
	{
		com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider dataProvider = resolver.getIMXMLDataProvider();
		IMXMLCoreLanguage language = dataProvider.getCoreMXMLLanguage();
		
		IMXMLChildTagResolver tagToCheck = language.getResolver(dataProvider, tagName, resolver.getIProject());
		
		if (tagToCheck.isDerivedFrom(qualTypes))
		{
			return MXMLCompletionProposal.HintClassification.SPECIAL;
		}
		
		if (!ignoreContainment)
		{
			if (resolver.isValidChildTag(tagName, isRoot))
			{
				return language.isLanguageTag(tagName) ? MXMLCompletionProposal.HintClassification.LANGUAGE_TAG : MXMLCompletionProposal.HintClassification.MAPPED_TAG;
			}
		} else
		{
			if (!isRoot && dataProvider.getCoreMXMLLanguage().isLanguageTag(tagName))
			{
				return MXMLCompletionProposal.HintClassification.ILLEGAL;
			} else if (isRoot && (dataProvider.getCoreMXMLLanguage() instanceof IMXML4Language) &&
					((IMXML4Language)dataProvider.getCoreMXMLLanguage()).resolveDefinition().equals(tagName))
			{
				return MXMLCompletionProposal.HintClassification.ILLEGAL;
			} else
			{
				IMXMLChildTagResolver checkForApp = dataProvider.getCoreMXMLLanguage().getResolver(dataProvider, tagName, resolver.getIProject());
				
				if (!checkForApp.isApplication())
				{
					return language.isLanguageTag(tagName) ? MXMLCompletionProposal.HintClassification.LANGUAGE_TAG : MXMLCompletionProposal.HintClassification.MAPPED_TAG;
				}
			}
		}
		
		return MXMLCompletionProposal.HintClassification.ILLEGAL;
	}
	
	/**
	 * Builds tag-name proposals for the caret's position. These are child property tags of the
	 * containing tag, language tags at the root, mapped tags, MXML 4 library definitions, and tags
	 * from namespaces without a prefix. Each is classified against the containing tag's resolver
	 * and the accepted types of the property being filled. leading and trailing wrap every
	 * replacement string, and addLessThan prefixes '<'.
	 */
	private ProposalSet<IFlexCompletionProposal> buildTagProposals(String typed, ITagInformationIndex tagIndex, MXMLOffsetInformation info, MXMLDocument document, String leading, String trailing, int offset, int replaceOffset, boolean addLessThan)
	{
		// Becomes true when the containing tag or property holds a list or typed items, so child
		// validity is not checked against the parent tag.
		boolean ignoreContainment = false;
		
		MXMLTagData parent = null;
		MXMLTagData tagData = info.getContainingTag();
		MXMLTagData containingTag = tagData;
		
		MXMLOffsetInformation containing = null;
		XMLName containingTagName = null;
		boolean showPotentialMatches = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("mxmlPotentialMatch");
		
		if (containingTag != null)
		{
			// Reading the context at the containing tag's start gives that tag's own parent, which
			// the resolver needs.
			containing = new MXMLOffsetInformation(containingTag.getStart(), document);
		}
		
		IMXMLChildTagResolver resolver = null;
		IProject projectForDocument = CMFactory.getManager().getProjectForDocument(document);
		
		if (containing != null && containingTag != null)
		{
			parent = containing.getContainingTag();
			containingTagName = new PrefixedXMLName(containingTag.getName(), document.getPrefixToXmlNamespaceMap());
			XMLName parentTagName = null;
			
			if (parent != null)
			{
				parentTagName = new PrefixedXMLName(parent.getName(), document.getPrefixToXmlNamespaceMap());
			}
			
			resolver = document.getCoreMXMLLanguage().getResolver(document, containingTagName, parentTagName, projectForDocument);
		}
		
		MXMLVersion version = document.getMXMLVersion();
		
		// Build hints.
		ProposalSet<IFlexCompletionProposal> set;
		// The sorter puts property tags into the property-first branch when the containing tag is
		// not a Flex container; with no resolver, tag-first ordering is used.
		set =new ProposalSet<IFlexCompletionProposal>(typed, new PriorityCompletionSorter((resolver != null) ? (!resolver.isFlexContainer()) : false), fMatcher);
		
		
		if (fState != null)
		{
			ProposalCycle cycle = fState.getCycle(null);
			
			if (cycle != null)
			{
				set.setProposalFilter(cycle.getFilter());
			}
		}
		
		ITagInformation tagInfo;
		
		// Default with null indexes; it has no accepted types, so no tag becomes SPECIAL through
		// it.
		TypeInfo typeInfo = new TypeInfo(null, null);
		
		if (tagData != null)
		{
	        tagInfo = null;
	        if(parent != null)
	        {
	            // Tag information is looked up in the context of the parent tag when there is one.
	            tagInfo = tagIndex.getTagInformation(tagData.getName(), parent.getName(), document);
	        } else
	        {
	            tagInfo = tagIndex.getTagInformation(tagData.getName(), document);
	        }

	        if (tagInfo == null)
			{
				if (document.getCoreMXMLLanguage() instanceof IMXML4Language)
				{
					tagInfo = findDefinitionTagInfo(projectForDocument, document, tagData.getName());
				}
			}
	        
			if (tagInfo != null)
			{
				String prefix = "";
				
				// Child property tags reuse the containing tag's prefix; 's:Group' gives 's:'.
				int colonIndex = tagData.getName().indexOf(":");
				
				if ( colonIndex != -1 )
					prefix = tagData.getName().substring(0, colonIndex+1);
				
				IClassDefinition tagClass = tagInfo.getClassForTag();
				ITagAdapter[] tagAdapters = tagInfo.getChildTags();
				boolean shouldAdd = true;
				SDKThemeValidator validator = new SDKThemeValidator(document.getLocation());
				validator.setAcceptUnknownThemeStyles(true);
				
				String visualizedState = getVisualizedState();
                boolean setVisualizedState = false;
                if ( visualizedState != null && visualizedState.length() > 0 )
                	setVisualizedState = true;
                
                for (int i=0; i<tagAdapters.length; i++)
				{
					shouldAdd = true;
					MXMLCompletionProposal.HintClassification classification = null;
					
					// Child adapters that are tags themselves become SPECIAL; attribute-like
					// children become PROPERTY.
					if (tagAdapters[i] instanceof ITagInformation)
					{
						classification = MXMLCompletionProposal.HintClassification.SPECIAL;
					}else
					{
						classification = MXMLCompletionProposal.HintClassification.PROPERTY;
					}
					
					String tagName = tagAdapters[i].getTagName(prefix);
					String replacementString = tagName;
                    if ( setVisualizedState )
                    {
                    	replacementString = getReplacementStringWithState(tagName, visualizedState);
                    }
					
					MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, tagName, replacementString, classification, HintType.valueOf(tagAdapters[i]));
					
					adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing, addLessThan);
					
					// Documentation comments and definitions are attached only when the containing
					// tag maps to a class. Styles invalid for the theme are dropped from the list.
					if (tagClass != null)
					{
						if (classification == HintClassification.PROPERTY)
						{
							ITagAttribute attribute = null;
							
							if (tagAdapters[i] instanceof ITagAttribute)
							{
								attribute = (ITagAttribute)tagAdapters[i];
							} else
							{
								attribute = tagInfo.getTagAttribute(tagAdapters[i].getTagName(""));
							}
							
							if (attribute != null)
							{
								if (attribute instanceof ITagEventAttribute)
								{
									IEventDefinition eventTag = ((ITagEventAttribute)attribute).getEventTag();
									
									if (eventTag != null)
									{
										prop.setComment(ASDocUtils.getCommentForDefinition(projectForDocument.getCompilerProject(), eventTag));
										prop.setDefinition(document, eventTag);
									}
									
								} else if (attribute instanceof ITagStyleAttribute)
								{
									IStyleDefinition styleTag = ((ITagStyleAttribute)attribute).getStyleTag();
									
									if (styleTag != null)
									{
										if (validator.isValidForTheme(styleTag))
										{
											prop.setComment(ASDocUtils.getCommentForDefinition(projectForDocument.getCompilerProject(), styleTag));
											prop.setDefinition(document, styleTag);
										} else
										{
											shouldAdd = false;
										}
									}
									
								}
								else if (attribute instanceof ITagEffectAttribute)
								{
									IEffectDefinition effectTag = ((ITagEffectAttribute)attribute).getEffectTag();
									
									if (effectTag != null)
									{
										prop.setComment(ASDocUtils.getCommentForDefinition(projectForDocument.getCompilerProject(), effectTag));
										prop.setDefinition(document, effectTag);
									}
								}
								else if (attribute instanceof ITagInspectableAttribute)
								{
									IDefinition variable = ((ITagInspectableAttribute)attribute).getInspectable();
									
									if (variable != null)
									{
										prop.setComment(ASDocUtils.getCommentForDefinition(projectForDocument.getCompilerProject(), variable));
										prop.setDefinition(document, variable);
									}
								}
							}
						} else 
						{
							prop.setComment(ASDocUtils.getCommentForDefinition(projectForDocument.getCompilerProject(), tagClass));
							prop.setDefinition(document, tagClass);
						}
					}
					
					if (shouldAdd)
					{
						set.add(prop);
					}
				}
				
				if (tagClass != null)
				{
					// When the class has a DefaultProperty, the accepted types of that property
					// decide which children are SPECIAL. An Array-typed default property also
					// turns off the containment check.
					IMetaTag[] tags = tagClass.getMetaTagsByName("DefaultProperty");
					
					if (tags.length > 0)
					{
						String propName = tags[0].getValue();
						
						typeInfo = getTypeInfo(document, tagClass, propName);
						
						if (typeInfo.isArrayType() == true)
						{
							ignoreContainment = true;
						}
					}
				}
				
				// Children of the language's Array or Vector tags may be any tag, so containment
				// is not checked.
				if ( isArrayType(tagData.getName(), document) )
					ignoreContainment = true;
			} else
			{
				if ( isArrayType(tagData.getName(), document) )
				{
					ignoreContainment = true;
				} else
				{
					// Must be a property?
					containingTag = (MXMLTagData) tagData.getContainingTag(tagData.getStart());
					
					// A tag with no tag information is treated as a property of its parent. Its
					// accepted types come from that property, and containment is not checked.
					if (containingTag != null)
					{
						tagInfo = tagIndex.getTagInformation(containingTag.getName(), document);
						
						if (tagInfo != null)
						{
							IClassDefinition currentClass = tagInfo.getClassForTag();
							String name = tagData.getName();
							
							// The prefix is stripped to get the property name; 's:dataProvider'
							// becomes 'dataProvider'.
							int index = name.indexOf(':');
							
							if (index != -1)
							{
								name = name.substring(index+1);
							}
							
							typeInfo = getTypeInfo(document, currentClass, name);
							ignoreContainment = true;
							
							/* This could be a factory, so try and handle it correctly */
							XMLName containingTagName2 = new PrefixedXMLName(containingTag.getName(), document.getPrefixToXmlNamespaceMap());
							
							IMXMLChildTagResolver resolver2 = document.getCoreMXMLLanguage().getResolver(document, containingTagName2, projectForDocument);
							boolean isFactory = resolver2.attributeIsIFactory(name);
							
							// For a factory property, the language's Component tag is offered once
							// for each prefix bound to its namespace. Containment checking is then
							// restored for the other tags.
							if (isFactory)
							{
								XMLName component = document.getCoreMXMLLanguage().resolveComponent();
								
								PrefixMap prefixToXmlNamespaceMap = document.getPrefixToXmlNamespaceMap();
								String prefixesForNamespace[] = prefixToXmlNamespaceMap.getPrefixesForNamespace(component.getXMLNamespace());
								
								for (int i=0; i<prefixesForNamespace.length; i++)
								{
									MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, component.getName(), component.getName(), HintClassification.SPECIAL, HintType.PROPERTY);
									
									String prefixText = prefixesForNamespace[i];
						
									if (prefixText.length() > 0)
										prefixText = prefixText + ":";
									
									adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading + prefixText, trailing, addLessThan);
									prop.setNamespace(component.getXMLNamespace(), false);
									set.add(prop);
								}
								
								ignoreContainment = false;
							}
						}
					}
				}
			}
		}
		
		boolean isRoot = false;
		
		// With no resolver, meaning there is no containing tag, every known tag name is offered as
		// a mapped tag and the method returns early.
		if (resolver == null)
		{
			// Must not be MXML, default to original tags.
			String[] basicTagNames = tagIndex.getTagNames(document, false);
			
			for (int i=0; i<basicTagNames.length; i++)
			{
				MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, basicTagNames[i], basicTagNames[i], HintClassification.MAPPED_TAG, HintType.TAG);
				adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing, addLessThan);
				set.add(prop);
			}
			
			return set;
		}
		
		// When the property branch found no parent, the tag at the caret is used for the root
		// test.
		if (containingTag == null)
			containingTag = tagData;
		
		isRoot = containingTag != null ? (containingTag.isDocumentRoot()) : false;
		
		// In 2009 documents, a tag whose parent is the definition tag is treated as root level,
		// and the resolver's parent is set to match. The cast assumes such documents have an
		// IMXML4Language core language.
		if (!isRoot && document.getMXMLVersion().isEquivalent(MXMLVersion.MXML_2009) && containingTag != null)
		{
			MXMLTagData maybeLib = (MXMLTagData) containingTag.getContainingTag(containingTag.getStart());
			
			if (maybeLib != null)
			{
				XMLName nameToCheck = new PrefixedXMLName(maybeLib.getName(), document.getPrefixToXmlNamespaceMap());
				
				if (((IMXML4Language)document.getCoreMXMLLanguage()).resolveDefinition().equals(nameToCheck))
				{
					isRoot = true;
					resolver.setParent(nameToCheck);
				}
			}
		}
		
		// Add language tags first.
		if (isRoot)
		{
			// At the root, each valid language element is proposed once for every prefix bound to
			// its namespace, marked with that namespace.
			XMLName[] elements = document.getCoreMXMLLanguage().getAllLanguageElements();
			
			for (int i=0; i<elements.length; i++)
			{
				if (resolver.isValidChildTag(elements[i], true))
				{
					PrefixMap prefixToXmlNamespaceMap = document.getPrefixToXmlNamespaceMap();
					String prefixesForNamespace[] = prefixToXmlNamespaceMap.getPrefixesForNamespace(elements[i].getXMLNamespace());
					
					for (int t=0; t<prefixesForNamespace.length; t++)
					{
						MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, elements[i].getName(), elements[i].getName(), HintClassification.LANGUAGE_TAG, HintType.TAG);
						prop.setNamespace(elements[i].getXMLNamespace(), true);
						String prefixText = prefixesForNamespace[t];
						
						if (prefixText.length() > 0)
							prefixText = prefixText + ":";
						
						adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading + prefixText, trailing, addLessThan);
						set.add(prop);
					}
				}
			}
		}
		
		String[] basicTagNames = tagIndex.getTagNames(document, !isRoot);
		String[] qualifiedNames = typeInfo.getQualifiedNames();
		
		for (int i=0; i<basicTagNames.length; i++)
		{
			XMLName tagName = new PrefixedXMLName(basicTagNames[i], document.getPrefixToXmlNamespaceMap());
			
			// ILLEGAL tags are dropped; the others keep the classification computed here.
			MXMLCompletionProposal.HintClassification classification = getHintClassification(tagName, qualifiedNames, ignoreContainment, isRoot, resolver);
			
			if ( classification == MXMLCompletionProposal.HintClassification.ILLEGAL )
				continue;
			
			MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, basicTagNames[i], basicTagNames[i], classification, HintType.TAG);
			
			ITagInformation information = tagIndex.getTagInformation(tagName, document);
			
			// Non-builtin tags carry their class definition for documentation; builtin tags only
			// record their namespace, flagged as builtin.
			if (information != null && information.getClassForTag() != null && !information.isActionScriptBuiltin() && !information.isFlexBuiltin())
			{
				prop.setDefinition(document, information.getClassForTag());
			} else if (information != null)
			{
				prop.setNamespace(tagName.getXMLNamespace(), information.isActionScriptBuiltin() || information.isFlexBuiltin());
			}
			
			adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing, addLessThan);
				
			set.add(prop);
			
			classification = getHintClassification(tagName, qualifiedNames, ignoreContainment, isRoot, resolver);
		}
		
		if (document.getCoreMXMLLanguage() instanceof IMXML4Language)
		{
			// We are 2009 compatible and can do unmapped libraries.
			String[] namespaces = document.getPrefixToXmlNamespaceMap().getPrefixesForNamespace("http://ns.adobe.com/mxml/2009");
			// MXML 4 library definitions are offered as unmapped tags, once for each prefix bound
			// to the 2009 language namespace.
			ITagInformation[] definitions = ((MXML4ClassBridge)document.getClassBridge()).getLibraryDefinitionsTagInformation();
			
			IMXMLChildTagResolver tagResolver = document.getCoreMXMLLanguage().getResolver(document, containingTagName, projectForDocument);
			
			for (int i=0; i<definitions.length; i++)
			{
				// Validity is checked by rebuilding the definition's name in the core language
				// URI, unless containment is ignored.
				if (ignoreContainment || tagResolver.isValidChildTag(new XMLName(document.getCoreMXMLLanguage().getCoreLanguageURI(), definitions[i].getName().getName()), isRoot))
				{
					for (int n=0; n<namespaces.length; n++)
					{
						MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, definitions[i].getName().getName(), definitions[i].getName().getName(), HintClassification.UNMAPPED_TAG, HintType.TAG);
						prop.setDefinition(document, definitions[i].getClassForTag());
						
						String ns = namespaces[n];
		
						if (ns.length() > 0)
							ns = ns + ":";
						
						adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading + ns, trailing, addLessThan);
						set.add(prop);
					}
				}
			}
		}
		
		// Add the non-MXML tags.
		PrefixManager prefixManager = new PrefixManager(document); 
		
		// Tags from namespaces the document has not declared get a fresh prefix and a request to
		// add the xmlns declaration when chosen.
		XMLName[] unmappedTagNames = tagIndex.getUnmappedTagNames(document);
		
		for (int i=0; i<unmappedTagNames.length; i++)
		{
			String xmlNamespace = unmappedTagNames[i].getXMLNamespace();
			String tagName = unmappedTagNames[i].getName();
			String prefix = prefixManager.createUnusedPrefix(xmlNamespace, ActionScriptCore.getProject(document.getIFile()).getProject());
			String uiPrefix = prefix + ((prefix.length() > 0) ? ":" : "");
			
			// The classification is used only to drop ILLEGAL tags; these proposals are always
			// UNMAPPED_TAG.
			HintClassification classification = getHintClassification(unmappedTagNames[i], typeInfo.getQualifiedNames(), ignoreContainment, isRoot, resolver);
			
			if ( classification == MXMLCompletionProposal.HintClassification.ILLEGAL )
				continue;
			
			MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, uiPrefix + tagName, uiPrefix + tagName, HintClassification.UNMAPPED_TAG, HintType.TAG);
			
			ITagInformation information = tagIndex.getTagInformation(unmappedTagNames[i], document);
			
			if (information != null && information.getClassForTag() != null)
			{
				prop.setDefinition(document, information.getClassForTag());
			} else
			{
				prop.setNamespace(unmappedTagNames[i].getXMLNamespace(), false);
			}
			
			prop.setShouldAddXMLNS(prefix, new String [] { xmlNamespace });
			adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing, addLessThan);
			set.add(prop);
		}
		
		return set;
	}
		
	/**
	 * Returns the text appended after an attribute name, and the cursor shift past that name. It
	 * is '=""' with the caAutoQuote preference and '="' without; in both cases a shift of 2 places
	 * the caret just after the opening quote.
	 */
	private Pair<String,Integer> getAutoQuoteInformation(IDocument document, int offset)
	{
		String trailingChars = "";
		int cursorOffset = 0;
		
		if (MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean("caAutoQuote"))
		{
			trailingChars = "=\"\"";
			cursorOffset = 2;
		} else
		{
			trailingChars = "=\"";
			cursorOffset = 2;
		}
		
		try
		{
			char followingChar = document.getChar(offset);
			
			// A following identifier character gets a separating space. Example: inserting before
			// 'height' gives 'width="" height', with the caret still inside the quotes.
			if (CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(followingChar))
			{
				trailingChars = trailingChars + ' ';
			}
			
			// If '=' or a quote already follows the caret, nothing is appended and the cursor
			// stays at the end of the name. At the document end, getChar throws and the defaults
			// stand.
			switch (followingChar)
			{
				case '=':
				case '"':
				case '\'':
					trailingChars = "";
					cursorOffset = 0;
					break;
			}
		} catch (BadLocationException e)
		{
		}
		
		return new Pair<String,Integer>(trailingChars, cursorOffset);
	}
	
	/**
	 * Lists every state of the class bridge as a validating STATE proposal sorted by
	 * BasicCompletionSorter. Only attribute-name suffixes (isAttr) get the auto-quote text, as in
	 * 'width.hover=""'; tag names and attribute values get the bare state name.
	 */
	private ICompletionProposal[] getStateProposals(IMXMLDataProvider provider, MXML4ClassBridge bridge, String alreadyTyped, int offset, int replacementOffset, boolean isAttr)
	{
		ProposalSet<IFlexCompletionProposal> set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped, new BasicCompletionSorter(), fMatcher);
		
		IStateDefinitionBase[] states = bridge.getStates();
		
		Pair<String,Integer> information = getAutoQuoteInformation((IDocument)provider, offset);
		
		// Only attribute names get the automatic quoting.
		if (!isAttr)
		{
			information = new Pair<String,Integer>("", 0);
		}
		
		for (int i=0; i<states.length; i++)
		{
			ValidatingMXMLCompletionProposal prop = new ValidatingMXMLCompletionProposal(provider.getMXMLVersion(), states[i].getBaseName(), states[i].getBaseName(), HintClassification.STATE, HintType.STATE);
			adaptProposalForDisplay(prop, offset, replacementOffset, information.getRight(), "", information.getLeft(), false);
			set.add(prop);
		}
		
		return set.toArray();
	}
	
	/**
	 * True for the language's Array tag, and for its Vector tag in MXML 4 documents.
	 */
	private boolean isArrayType(String tagName, IMXMLDataProvider provider)
	{
		XMLName arrayName = provider.getCoreMXMLLanguage().resolveArray();
		
		XMLName ourTag = new PrefixedXMLName(tagName, provider.getPrefixToXmlNamespaceMap());
		
		if (ourTag.equals(arrayName))
		{
			return true;
		} else
		{
			if (provider.getCoreMXMLLanguage() instanceof IMXML4Language)
			{
				return ((IMXML4Language)provider.getCoreMXMLLanguage()).resolveVector().equals(ourTag);
			} else
			{
				return false;
			}
		}
	}
	
	/**
	 * Works out which types a property named name of clazz accepts. Returns an empty TypeInfo
	 * without a class, a file or a project.
	 */
	private TypeInfo getTypeInfo(MXMLDocument provider, IClassDefinition clazz, String name)
	{
		if (clazz == null) return new TypeInfo(null, null);
		
		// Only public, non-static variables in all scopes count as properties here.
		ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
				ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
				ASDefinitionFilter.AccessValue.PUBLIC, clazz);
		filter.setExcludedModifier(ASModifier.STATIC);
		
		IFile iFile = provider.getIFile();
		
		if (iFile == null)
			return new TypeInfo(null, null);
		
		IProject project = CMFactory.getManager().getProjectForFile(iFile.getLocation());
		
		if (project == null)
			return new TypeInfo(null, null);
		
		IDefinition type = MemberedDefinitionUtils.getMemberByName(clazz, project.getCompilerProject(), name, filter);
		
		IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
		
		IInterfaceNameIndex interfaceNameIndex = (IInterfaceNameIndex)project.getIndex("interface");
		
		TypeInfo retVal = new TypeInfo(interfaceNameIndex, classNameIndex);
		
		boolean isTypedProperty = false;
		
		// When no such variable exists, the name is treated as a style: the style type from each
		// tag mapped to the class is collected.
		if (!(type instanceof IVariableDefinition))
		{
			// Try styles
			ITagInformationIndex tagInformationIndex = (ITagInformationIndex)project.getIndex("tagInfo");
			
			XMLName[] forClass = tagInformationIndex.getTagsForClass(clazz);
			
			for (int i=0; i<forClass.length; i++)
			{
				ITagInformation tagInformation = tagInformationIndex.getTagInformation(forClass[i], provider);
				
				if (tagInformation != null)
				{
					ITagAttribute attribute = tagInformation.getTagAttribute(name);
					
					if (attribute == null || !(attribute instanceof ITagStyleAttribute))
					{
						continue;
					}
					
					IStyleDefinition metaAttribute = ((ITagStyleAttribute)attribute).getStyleTag();
					String value = metaAttribute.getTypeAsDisplayString();
					
					if (value != null)
					{
						retVal.add(value);
					}
				}
			}
			
			return retVal;
		}
		
		IDefinition varType = ((IVariableDefinition)type).resolveType(project.getCompilerProject());
		boolean isArrayObjectType = false;
		
		IDefinition attrs = type;
		if (attrs != null)
		{
			// Inspectable metadata with a type either allows core data types (for Array) or names
			// the type. It also blocks the declared-type fallback below, and its arrayType is
			// added when present.
			IMetaTag attribute = attrs.getMetaTagByName("Inspectable");
			
			if (attribute != null)
			{
				String singleValue = attribute.getAttributeValue("type");
				
				if (singleValue != null && singleValue.length() > 0) {
					isArrayObjectType = true;
					
					if (singleValue.equals(ITypeConstants.Array))
					{
						retVal.setAddDataTypes(true);
					} else
					{
						retVal.add(singleValue);
					}
				}
				
				retVal.add(attribute.getAttributeValue("arrayType"));
			}
			
			// ArrayElementType, InstanceType and RichTextContent each add an element type and mark
			// the property as typed.
			attribute = attrs.getMetaTagByName("ArrayElementType");
			
			if (attribute != null) 
			{
				String singleValue = attribute.getValue();
				
				if (singleValue != null) {
					retVal.add(singleValue);
					isTypedProperty = true;
				}
			}
			
			attribute = attrs.getMetaTagByName("InstanceType");
			
			if (attribute != null) 
			{
				String value = attribute.getValue();
				
				if (value != null) {
					retVal.add(value);
					isTypedProperty = true;
				}
			}
			
			attribute = attrs.getMetaTagByName("RichTextContent");
			
			if (attribute != null)
			{
				retVal.add("flashx.textLayout.elements.FlowElement");
				isTypedProperty = true;
			}
		}
		
		// The declared type is used last. Object allows core data types. Array allows them too and
		// is flagged as a plain array unless metadata typed its elements. Any other type is added
		// unless Inspectable already gave one, using the element type for a Vector, so
		// Vector.<Foo> adds Foo.
		if (varType != null) {
			if (varType.getQualifiedName().equals(ITypeConstants.Object)) {
				retVal.setAddDataTypes(true);
			} else if (varType.getQualifiedName().equals(ITypeConstants.Array)) {
				retVal.setAddDataTypes(true);
				
				if (!isTypedProperty) {
					retVal.setIsArrayType(true);
				}
			} else if (!isArrayObjectType) {
				if (varType instanceof IAppliedVectorDefinition)
				{
					varType = ((IAppliedVectorDefinition)varType).resolveElementType(project.getCompilerProject());
				}
				
				if (varType != null) {
					retVal.add(varType.getQualifiedName());
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * This processor offers no context information; the related validator and activation-character
	 * getters below also return null.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	/**
	 * The MXML plugin's autoChars, followed by the editor core's own autoChars when its
	 * customTriggers preference is on; characters in both appear twice.
	 */
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		String defaultChars = MXMLCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
		
		if (EditorCore.getDefault().getPreferenceStore().getBoolean("customTriggers"))
		{
			defaultChars += EditorCore.getDefault().getPreferenceStore().getString("autoChars");
		}
		
		return defaultChars.toCharArray();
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
	 * Shorthand with no cursor shift, no leading or trailing text and no '<'.
	 */
	protected void adaptProposalForDisplay(FlexCompletionProposal proposal, int offset, int replacementOffset)
	{
		adaptProposalForDisplay(proposal, offset, replacementOffset, 0, "", "", false);
	}
	
	/**
	 * Replaces the text from replacementOffset up to the caret. Example: replacement 'Button',
	 * leading 's:', addLessThan true, offset 105, replacementOffset 100 give '<s:Button' over 5
	 * characters, a display string prefixed with 's:', and cursor offset 6 + 2 + 0 + 1 = 9, the
	 * end of the inserted text.
	 */
	protected void adaptProposalForDisplay(FlexCompletionProposal proposal, int offset, int replacementOffset, int cursorOffset, String leading, String trailing, boolean addLessThan)
	{
		String replaceString = proposal.getReplacementString();
		
		proposal.setIntialOffset(offset);
		
		String replacementString = leading + replaceString + trailing;
		
		if (addLessThan)
		{
			replacementString = '<' + replacementString;
		}
		
		proposal.setReplacementString(replacementString);
		proposal.setDisplayString(leading + proposal.getDisplayString());
		proposal.setReplacementOffset(replacementOffset);
		proposal.setReplacementLength(offset - replacementOffset);
		proposal.setCursorOffset(replaceString.length() + leading.length() + cursorOffset + (addLessThan ? 1 : 0));
	}

	public FlexProposalState getProposalState()
	{
		return fState;
	}

	/**
	 * May be set to null; every use in this class either checks for null or follows a check that
	 * rules it out.
	 */
	public void setProposalState(FlexProposalState state)
	{
		fState = state;
	}

	/**
	 * '/' is the only character returned here, the character that also turns '</' into close-tag
	 * completion.
	 */
	public char[] getImplicitCompletionProposalRequeryChars()
	{
		return new char[] { '/' };
	}

	/**
	 * Unlike getCompletionProposalAutoActivationCharacters, this never adds the editor core's
	 * custom characters.
	 */
	public char[] getDefaultAutoActivationChars()
	{
		String defaultChars = MXMLCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
		return defaultChars.toCharArray();
	}

	/**
	 * Orders pairs that involve a non-MXML proposal. Two templates compare case-insensitively, and
	 * a tie returns 1 so neither is reported equal. A template sorts after an MXML proposal and an
	 * MXML proposal before a template. Any other pair compares display strings case-sensitively.
	 */
	private int compareTemplateProposals(IFlexCompletionProposal proposal1, IFlexCompletionProposal proposal2)
	{
		int compareTo = proposal1.getDisplayString().compareTo(proposal2.getDisplayString());
		
		if ( (proposal1 instanceof MXMLCodeTemplateCompletionProposal) && (proposal2 instanceof MXMLCodeTemplateCompletionProposal) )
		{
			compareTo = proposal1.getDisplayString().compareToIgnoreCase(proposal2.getDisplayString());
			
			if ( compareTo == 0 )
				return 1;
		}
		
		if ( (proposal1 instanceof MXMLCodeTemplateCompletionProposal) && (proposal2 instanceof MXMLCompletionProposal) )
		{
			return 1;
		}
		
		if ( (proposal2 instanceof MXMLCodeTemplateCompletionProposal) && (proposal1 instanceof MXMLCompletionProposal) )
		{
			return -1;
		}
		
    	return compareTo;
	}
}
