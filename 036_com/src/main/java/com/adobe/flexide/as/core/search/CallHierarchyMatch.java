/*
 * Represents one node of a call hierarchy tree, built from a definition and the occurrences found
 * for it. The constructor derives a display name (with an argument signature for functions) and a
 * description from the enclosing type or package, then sorts the occurrences by start offset.
 * Offset, line number and snippet for each occurrence are recorded later through setOccurreceInfo
 * and read back by occurrence key. Children start as null, meaning not yet computed. setChildren,
 * setCancelled and setError replace them, and dispose frees the subtree recursively.
 */
package com.adobe.flexide.as.core.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.lookup.ASDefinition;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class CallHierarchyMatch implements Comparable<CallHierarchyMatch> {

	private static final CallHierarchyMatch[] EMPTY = new CallHierarchyMatch[0];

	/**
	 * Sorts occurrences ascending by start offset, so index 0 is the earliest occurrence;
	 * compareTo relies on that first element.
	 */
	private static final Comparator<IDefinitionOccurrence> fOccurrenceSorter = new Comparator<IDefinitionOccurrence>() {
		public int compare(IDefinitionOccurrence o1, IDefinitionOccurrence o2) {
			return o1.getStart() - o2.getStart();
		}
	};

	private ASDefinition fASDef;

	/** indicates that this match is recursive **/
	private boolean fRecursive;

	/** parent call hierarchy match **/
	private CallHierarchyMatch fParent;

	/**
	 * Children of this call hierarchy match. A <code>null</code> value
	 * indicates that the children haven't been calculated yet. An array of length 0
	 * means no children.
	 */
	private CallHierarchyMatch[] fChildren;

	/**
	 * image for the definition
	 */
	private Image fImage;

	private IDefinitionOccurrence[] fOccurrences;

	private String fName, fDescription;

	/** store offsets of occurrences **/
	private Map<IDefinitionOccurrence, Integer> fOffsetMap;

	/** store line number of occurrences **/
	private Map<IDefinitionOccurrence, Integer> fLineNumberMap;

	/** store snippet of occurrences **/
	private Map<IDefinitionOccurrence, String> fTextMap;

	private boolean fCancelled;

	private boolean fError;


	CallHierarchyMatch(CallHierarchyMatch parent,
			IDefinition definition, List<IDefinitionOccurrence> occurenceList) {
		fParent = parent;
		fASDef = new ASDefinition(definition);

		// A definition counts as anonymous when its type is OTHER or MEMBER_FUNCTION and its
		// qualified name is empty; it is then shown under the localized anonymous label instead of
		// its base name.
		boolean isAnonymous = ((
				fASDef.getASType() == ASType.OTHER)
				|| (fASDef.getASType() == ASType.MEMBER_FUNCTION))
				&& fASDef.getDefinitionQualifiedName().length() == 0;

		if (definition != null) {

			String shortName = isAnonymous ? Messages.getString("CallHierarchyMatch.ANONYMOUS") : definition.getBaseName();
			fImage = ASDefinitionLabelProvider.getImageForDefinition(definition);

			if (definition instanceof IFunctionDefinition) {
				// Generated names keep only the text after the last underscore, so
				// "__flexbuilder__a_onClick" becomes "onClick". A name ending in '_' falls back to
				// "event-handler".
				if (shortName.startsWith("__flexbuilder__")) {
					int last = shortName.lastIndexOf('_');
					if (last != -1 && (last + 1) < shortName.length()) {
						shortName = shortName.substring(last + 1);
					} else {
						shortName = "event-handler";
					}
				}
				fName = shortName + ASDefinitionLabelProvider.getArgumentSignature((IFunctionDefinition) definition);
			} else {
				fName = definition.getBaseName();
			}

			// Uses the enclosing type's qualified name, with the default-package label appended
			// when that type has no package. Without a type, it uses the definition's own package
			// name, or the label alone when that is empty.
			ITypeDefinition type = (ITypeDefinition) definition.getAncestorOfType(ITypeDefinition.class);
			if (type != null) {
				fDescription = type.getQualifiedName();
				if (type.getPackageName() == null || type.getPackageName().length() == 0){
					fDescription += " " + Messages.getString("ActionScriptMatch.defaultPackage"); 
				}
			} else {
				fDescription = definition.getPackageName();
				if (fDescription == null || fDescription.length() == 0){
					fDescription = Messages.getString("ActionScriptMatch.defaultPackage"); 
				}
			}

		} else {

			// With no definition, both name and description come from the ASDefinition wrapper.
			fName = fASDef.getDefinitionShortName();
			fDescription = fASDef.getContainingType();
		}

		assert(fName != null && fDescription != null);

		fOccurrences = null;
		fChildren = null;
		// The three info maps exist only when a list is given, and the occurrence accessors below
		// need them. Their capacity is twice the occurrence count, e.g. 5 occurrences give 10.
		if (occurenceList != null) {
			fOccurrences = occurenceList.toArray(new IDefinitionOccurrence[occurenceList.size()]);
			int size = fOccurrences.length * 2;
			fOffsetMap = new HashMap<IDefinitionOccurrence, Integer>(size);
			fLineNumberMap = new HashMap<IDefinitionOccurrence, Integer>(size);
			fTextMap = new HashMap<IDefinitionOccurrence, String>(size);
			Arrays.sort(fOccurrences, fOccurrenceSorter);
		}

		fCancelled = false;
		fError = false;
	}

	public CallHierarchyMatch getParent() {
		return fParent;
	}

	public IDefinitionLink getDefinitionLink() {
		return fASDef.getDefinitionLink();
	}

	/** Returns an array of child matches. <code>null</code> if the array hasn't been calculated yet.
	 *
	 * @return an array of child matches.
	 * <code>null</code> if the children haven't been calculated.
	 */
	public CallHierarchyMatch[] getChildren() {
		return fChildren;
	}

	public void setChildren(CallHierarchyMatch[] children) {
		// Only clearing to null disposes the current children, and each child's dispose recurses
		// into its own children. Passing a new array just replaces the reference.
		if (children == null && fChildren != null) {
			for (CallHierarchyMatch child : fChildren) {
				if (child != null) {
					child.dispose();
				}
			}
		}
		fChildren = children;
	}

	/** Get the image representing this match.
	 * @return image */
	public Image getImage() {
		return fImage;
	}

	public IDefinitionOccurrence[] getOccurrences() {
		return fOccurrences;
	}

	/** Get the name matched corresponding to the match.
	 * @return the name matched */
	public String getName() { return fName; }

	/** Get the description of the ancestor node.
	 * @return string description */
	public String getDescription() { return fDescription; }

	/**
	 * All three maps are filled together by setOccurreceInfo, so checking the line map alone tells
	 * whether info was recorded.
	 */
	public boolean hasSnippet(IDefinitionOccurrence occurrence) {
		return fLineNumberMap.containsKey(occurrence);
	}

	void setOccurreceInfo(IDefinitionOccurrence occurrence, int offset, int lineNumber, String text) {
		fOffsetMap.put(occurrence, offset);
		fLineNumberMap.put(occurrence, lineNumber);
		fTextMap.put(occurrence, text);
	}

	/**
	 * Unboxes the stored Integer, so it must only be called for an occurrence already passed to
	 * setOccurreceInfo, otherwise it throws NullPointerException.
	 */
	public int getStart(IDefinitionOccurrence occurrence) { return fOffsetMap.get(occurrence); }

	public int getLineNumber(IDefinitionOccurrence occurrence) { return fLineNumberMap.get(occurrence); }

	public String getText(IDefinitionOccurrence occurrence) { return fTextMap.get(occurrence); }

	public boolean isCancelled() {
		return fCancelled;
	}

	/**
	 * An empty, non-null array marks the children as computed, so the node shows no children
	 * instead of looking uncalculated.
	 */
	public void setCancelled() {
		fChildren = EMPTY;
		fCancelled = true;
	}


	public boolean isError() {
		return fError;
	}

	public void setError() {
		fChildren = EMPTY;
		fError = true;
	}

	/**
	 * Compares case-insensitively by name, then description, then first occurrence start. For
	 * example, "Foo()" and "foo()" in the same type are ordered by offset, which requires both
	 * matches to have at least one occurrence.
	 */
	public int compareTo(CallHierarchyMatch o) {
		int nameCompare = getName().toLowerCase().compareTo(o.getName().toLowerCase());
		if (nameCompare != 0) {
			return nameCompare;
		}
		nameCompare = getDescription().toLowerCase().compareTo(o.getDescription().toLowerCase());
		if (nameCompare != 0) {
			return nameCompare;
		}
		//now offset
		return getOccurrences()[0].getStart() - o.getOccurrences()[0].getStart();
	}

	public void dispose() {
		fASDef = null;
		fParent = null;
		// Releases the children first, recursively, before dropping this node's own maps and
		// occurrences.
		setChildren(null);
		if (fLineNumberMap != null) {
			fLineNumberMap.clear();
			fLineNumberMap = null;
		}
		if (fTextMap != null) {
			fTextMap.clear();
			fTextMap = null;
		}
		if (fOffsetMap != null) {
			fOffsetMap.clear();
			fOffsetMap = null;
		}
		fOccurrences = null;

	}


	public ASDefinition getASDefinition() {
		return fASDef;
	}

	/**
	 * Marks whether this match is recursive.
	 */
	public void setRecursive(boolean recursive) {
		fRecursive = recursive;
	}

	/**
	 * Whether this match is recursive.
	 */
	public boolean isRecursive() {
		return fRecursive;
	}

	@Override
	public String toString() {
		// Needs the info maps, so it only works on a match built with an occurrence list and not
		// yet disposed.
		return String.format("Name: %s, Description: %s, Line Numbers: %s, Snippets: %s", fName, fDescription, fLineNumberMap.toString(), fTextMap.toString());
	}
}
