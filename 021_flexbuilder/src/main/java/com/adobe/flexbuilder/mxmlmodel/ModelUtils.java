package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class ModelUtils {

	// @return whether two IMXMLItems are equivalent. Note that this doesn't
	// necessarily mean they are the same object.
	public static boolean isEquivalent(IMXMLItem a, IMXMLItem b) {
		// Both calls run before any check, so a null argument fails here with
		// NullPointerException.
		a.toString();
		b.toString();
		if (a instanceof IComponentInstance) {
			if (!isEquivalent((IComponentInstance) a, b))
				return bool(false);
		}
		if (a instanceof IData) {
			if (!isEquivalent((IData) a, b))
				return bool(false);
		}
		if (a instanceof IOtherTag) {
			if (!isEquivalent((IOtherTag) a, b))
				return bool(false);
		}
		if (a instanceof IProperty) {
			if (!isEquivalent((IProperty) a, b))
				return bool(false);
		}
		if (a instanceof IStringData) {
			if (!isEquivalent((IStringData) a, b))
				return bool(false);
		}
		if (a instanceof IStyle) {
			if (!isEquivalent((IStyle) a, b))
				return bool(false);
		}
		if (a instanceof IStyleProperty) {
			if (!isEquivalent((IStyleProperty) a, b))
				return bool(false);
		}
		if (a instanceof IStyleRule) {
			if (!isEquivalent((IStyleRule) a, b))
				return bool(false);
		}
		if (a instanceof IUnknownTag) {
			if (!isEquivalent((IUnknownTag) a, b))
				return bool(false);
		}

		// Properties are compared by local name only; other items compare their full XMLName.
		if (a instanceof IProperty) {
			if (!a.getName().getName().equals(b.getName().getName()))
				return bool(false);
		} else {
			if (!a.getName().equals(b.getName()))
				return bool(false);
		}

		List aKids = a.getChildren();
		List bKids = b.getChildren();
		// Children are compared pairwise in order, so the same children in a different order are
		// not equivalent.
		if (aKids.size() != bKids.size())
			return bool(false);
		Iterator aIt = aKids.iterator();
		Iterator bIt = bKids.iterator();
		while (aIt.hasNext()) {
			// Sizes were checked equal above, so both iterators run out together.
			assert bIt.hasNext();
			IMXMLItem aKid = (IMXMLItem) aIt.next();
			IMXMLItem bKid = (IMXMLItem) bIt.next();
			if (!isEquivalent(aKid, bKid))
				return bool(false);
		}

		return true;
	}

	private static boolean isEquivalent(IComponentInstance a, IMXMLItem b) {
		return (b instanceof IComponentInstance);
	}

	private static boolean isEquivalent(IData a, IMXMLItem b) {
		return (b instanceof IData);
	}

	private static boolean isEquivalent(IOtherTag a, IMXMLItem b) {
		return (b instanceof IOtherTag);
	}

	private static boolean isEquivalent(IProperty a, IMXMLItem b) {
		if (!(b instanceof IProperty))
			return false;
		Object aValue = a.getValue();
		Object bValue = ((IProperty) b).getValue();
		// Covers identical objects and both values being null.
		if (aValue == bValue)
			return true;
		if ((aValue instanceof String) && (bValue instanceof String)) {
			return aValue.equals(bValue);
		}
		if ((aValue instanceof IMXMLItem) && (bValue instanceof IMXMLItem)) {
			return isEquivalent((IMXMLItem) aValue, (IMXMLItem) bValue);
		}
		// Values of different kinds, or one null and one not, are never equivalent.
		return false;
	}

	private static boolean isEquivalent(IStringData a, IMXMLItem b) {
		if (!(b instanceof IStringData))
			return false;
		// Throws NullPointerException if a's string data is null.
		return a.getStringData().equals(((IStringData) b).getStringData());
	}

	private static boolean isEquivalent(IStyle a, IMXMLItem b) {
		return (b instanceof IStyle);
	}

	private static boolean isEquivalent(IStyleProperty a, IMXMLItem b) {
		return (b instanceof IStyleProperty);
	}

	private static boolean isEquivalent(IStyleRule a, IMXMLItem b) {
		return (b instanceof IStyleRule);
	}

	private static boolean isEquivalent(IUnknownTag a, IMXMLItem b) {
		return (b instanceof IUnknownTag);
	}

	private static boolean bool(boolean b) {
		if (!b) {
			b = b && b;
		}
		return b;
	}

	public static String dumpTreeByShortString(IMXMLItem root) {
		return dumpTreeByShortString(root, IMXMLConstants.emptyString);
	}

	public static String dumpTreeByShortString(IMXMLItem root, String indent) {
		String result = indent + root.toShortString() + "\n";
		Iterator kids = root.getChildren().iterator();
		while (kids.hasNext()) {
			result += dumpTreeByShortString((IMXMLItem) kids.next(), indent
					+ "    ");
		}
		return result;
	}

	// @return whether the first argument is an ancestor (direct or indirect
	// parent) of the second argument
	public static boolean isAncestorOf(IMXMLItem ancestor, IMXMLItem child) {
		if (child == null)
			return false;
		// Starts from the parent, so an item is never its own ancestor. A null ancestor is never
		// matched because the loop stops at null.
		for (IMXMLItem parent = child.getParent(); parent != null; parent = parent
				.getParent()) {
			if (parent == ancestor) {
				return true;
			}
		}
		return false;
	}

	// Returns the sibling immediately before item in the iterator
	public static IMXMLItem getPrevSibling(Iterator siblings, IMXMLItem item) {
		if (siblings == null)
			return null;
		IMXMLItem previousItem = null;
		while (siblings.hasNext()) {
			IMXMLItem sibling = (IMXMLItem) siblings.next();
			// Identity comparison; an equal but distinct item is not found. Returns null when item
			// is first or absent.
			if (sibling == item) {
				return previousItem;
			}
			previousItem = sibling;
		}
		return null;
	}

	// Returns the sibling immediately after item in the iterator
	public static IMXMLItem getNextSibling(Iterator siblings, IMXMLItem item) {
		if (siblings == null)
			return null;
		boolean returnNext = false;
		while (siblings.hasNext()) {
			IMXMLItem sibling = (IMXMLItem) siblings.next();
			// Returns null when item is last or absent.
			if (returnNext)
				return sibling;
			if (sibling == item)
				returnNext = true;
		}
		return null;
	}

	// Visit the model tree.
	public static void visit(IMXMLItem item, IMXMLModel.IMXMLModelVisitor visitor) {
		visitor.preVisit(item);
		Iterator e = item.getChildren().iterator();
		while (e.hasNext()) {
			// Non-item children are skipped, so visitors only see IMXMLItems; each child recurses
			// through its own visit method.
			Object child = (Object) e.next();
			if (child instanceof IMXMLItem) {
				((IMXMLItem) child).visit(visitor);
			}
		}
		visitor.postVisit(item);
	}

	// Finds a property by name in a list
	public static IProperty getProperty(List propertyList, String name) {
		for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
			IProperty property = (IProperty) iter.next();
			if (property.getName().getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	// Finds item with a given ID. If item is a tag with an "id" attribute equal
	// to ID, then return it.
	// Otherwise, recursively scan its children.
	public static IMXMLItem findItemByID(IMXMLItem item, String id) {
		if (item == null)
			return null;
		// Attribute properties, style properties and style rules are never returned and their
		// subtrees are not searched.
		if (item instanceof AttributeProperty)
			return null;
		if (item instanceof IStyleProperty)
			return null;
		if (item instanceof IStyleRule)
			return null;

		String tagId = item.getID();
		// Depth-first and pre-order: the item itself wins over any matching descendant, and the
		// first match in child order is returned.
		if ((tagId != null) && tagId.equals(id)) {
			return item;
		}

		Iterator e = item.getChildren().iterator();
		while (e.hasNext()) {
			Object child = (Object) e.next();
			if (child instanceof IMXMLItem) {
				IMXMLItem result = findItemByID((IMXMLItem) child, id);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	// Finds list of elements with a passed tag name
	public static void findElementsByName(final Collection result,
			IMXMLItem item, XMLName name) {
		if (item == null)
			return;
		// Properties are never added, but their children are still searched.
		if (!(item instanceof IProperty)) {
			if (item.getName().equals(name)) {
				result.add(item);
			}
		}

		Iterator e = item.getChildren().iterator();
		while (e.hasNext()) {
			Object child = (Object) e.next();
			if (child instanceof IMXMLItem) {
				findElementsByName(result, (IMXMLItem) child, name);
			}
		}
	}

	private static class AutoNumberVisitor implements IMXMLModel.IMXMLModelVisitor {
		private int myLastNumber = 0;
		private String myAttrName;
		private String myAutoValuePrefix;

		public AutoNumberVisitor(String attrName, String autoValuePrefix) {
			myAttrName = attrName;
			myAutoValuePrefix = autoValuePrefix;
		}

		public int getLastNumber() {
			return myLastNumber;
		}

		public void preVisit(IMXMLItem item) {
			if (item instanceof IComponentInstance) {
				IComponentInstance component = (IComponentInstance) item;
				String attrValue = component
						.getPropertyStringValue(myAttrName);
				// Values like "mx12" count; "help" or "mxabc" are ignored, and the highest number
				// seen is kept, starting from 0.
				if (attrValue != null
						&& attrValue.startsWith(myAutoValuePrefix)) {
					attrValue = attrValue.substring(myAutoValuePrefix.length());
					try {
						int number = Integer.parseInt(attrValue);
						if (number > myLastNumber)
							myLastNumber = number;
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		public void postVisit(IMXMLItem item) {
		}
	}

	public static class MultiIterator implements Iterator {
		Iterator[] iterators;
		int current = 0;

		MultiIterator(Iterator[] someIterators) {
			iterators = someIterators;
		}

		/**
		 * Removes through whichever iterator is current, which after hasNext may already be the
		 * next one.
		 */
		public void remove() {
			iterators[current].remove();
		}

		/**
		 * Moves past exhausted iterators; current is left past the end once all are exhausted, and
		 * an empty array fails on the first call.
		 */
		public boolean hasNext() {
			if (iterators[current].hasNext())
				return true;
			current++;
			if (current < iterators.length)
				return hasNext();
			return false;
		}

		public Object next() {
			return iterators[current].next();
		}
	}

	public interface IStateVisitor {
		void preVisitState(IState state);

		void postVisitState(IState state);
	}

	// Generate a value for a component attribute, incrementing a value
	// automatically.
	// For example, given an attribute name "id" and an attribute prefix "mx",
	// if a component tree contains
	//
	// <Foo id="mx111" />
	// <Bar id="mx116" />
	// <Goo id="help" />
	// <Goo id="mx421" />
	//
	// then the generated name for this function will be "mx422".

	public static String generateAutoNumberedValue(IMXMLModel model,
			String attrName, String autoValuePrefix) {
		AutoNumberVisitor visitor = new AutoNumberVisitor(attrName,
				autoValuePrefix);
		model.visit(visitor);
		// With no matching values the first generated value is the prefix followed by 1.
		return autoValuePrefix + (visitor.getLastNumber() + 1);
	}

	/**
	 * Read from an input stream and return the contained text.
	 * 
	 * @param inputStream
	 *            input stream containing text
	 * @return contained text of the input stream
	 */
	public static String readInputStream(InputStream inputStream)
			throws IOException {
		char[] buf = new char[8192];

		StringBuffer result = new StringBuffer();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		int len;
		// read returns -1 at end of stream; the loop stops there. The text is always decoded as
		// UTF-8 and the reader is not closed here.
		while ((len = reader.read(buf)) > 0) {
			result.append(buf, 0, len);
		}

		return result.toString();
	}

	public static String readFileFromAbsPath(String absPath) throws Exception {
		InputStream inputStream = getAbsPathFileStream(absPath);
		// A null stream from getAbsPathFileStream fails inside readInputStream.
		try {
			return readInputStream(inputStream);
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
	}

	/**
	 * The path must be a URL string such as a file: URL; a plain file path is malformed and yields
	 * null.
	 */
	public static InputStream getAbsPathFileStream(String absPath) {
		URL url;
		try {
			url = new URL(absPath);
			return url.openStream();
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	// @stateName1/2: null means default state
	public static boolean referToSameState(String stateName1, String stateName2) {
		// Null and empty both mean the default state, so null and "" refer to the same state.
		if ((stateName1 == null || stateName1
				.equals(IMXMLConstants.emptyString))
				&& (stateName2 == null || stateName2
						.equals(IMXMLConstants.emptyString)))
			return true;
		if (stateName1 != null && stateName2 != null
				&& stateName1.equals(stateName2))
			return true;
		return false;
	}

	public static String toDisplayString(IMXMLItem item) {
		if (item instanceof IProperty)
			return item.getName().getName() + "="
					+ ((IProperty) item).getStringValue();
		if (item instanceof Tag)
			return ((Tag) item).getDisplayString();
		return item.getName().toString();
	}

	// Traceback a number levels for debugging purposes
	// @param numLevels
	// @return String
	public static String traceback(int numLevels) {
		StringBuffer result = new StringBuffer();

		try {
			// The throwable is used only to capture the current stack; index 0 is this method, so
			// the trace starts at the caller.
			throw new Throwable();
		} catch (Throwable t) {
			StackTraceElement[] stackTrace = t.getStackTrace();

			for (int i = 1; i <= numLevels && i < stackTrace.length; i++) {
				StackTraceElement element = stackTrace[i];
				String elementString = element.toString();
				result.append("   ... ");
				result.append(elementString);
				result.append("\n");
			}
		}

		return result.toString();
	}

	// Convert between position strings and integers
	public static int getAddChildPosition(String position) {
		// Unknown or null positions fall back to 3, the same as "lastChild".
		if (position != null) {
			if (position.equals("before"))
				return 0;
			else if (position.equals("after"))
				return 1;
			else if (position.equals("firstChild"))
				return 2;
			else if (position.equals("lastChild"))
				return 3;
		}

		return 3;
	}

	// Visit startState and then, recursively, every state derived from it,
	// calling preVisitState before and postVisitState after the derived
	// states of each state.
	public static void visitStates(IMXMLModel model, IState startState,
			IStateVisitor visitor) {
		// The root must be a component instance because the cast below is unchecked.
		assert model instanceof MXMLModel;
		visitor.preVisitState(startState);

		IState[] derivedStates;
		IComponentInstance root = (IComponentInstance) model.getRoot();
		// A null start state asks for states derived from the default state.
		derivedStates = root.getDerivedStates(startState == null ? null
				: startState.getStateName());

		for (int i = 0; i < derivedStates.length; i++) {
			visitStates(model, derivedStates[i], visitor);
		}

		visitor.postVisitState(startState);
	}

	// Returns the first non-property child of the parent IMXMLItem.
	// Return null if the parent IMXMLItem don't have any non-property child
	// tags.
	// @param parent
	// @return IMXMLItem
	public static IMXMLItem getFirstNonPropertyChild(IMXMLItem parent) {
		IMXMLItem firstNonPropertyChild = null;
		// Returns null for no children as well as for only property children.
		List children = parent.getChildren();

		if (children != null) {
			Iterator childIt = children.iterator();
			while (childIt.hasNext()) {
				IMXMLItem child = (IMXMLItem) childIt.next();
				if (!(child instanceof IProperty)) {
					firstNonPropertyChild = child;
					break;
				}
			}
		}

		return firstNonPropertyChild;
	}

	private static String[] colorNames = { "transparent", "black", "blue",
			"green", "gray", "silver", "lime", "olive", "white", "yellow",
			"maroon", "navy", "red", "purple", "teal", "fuchsia", "aqua",
			"magenta", "cyan", "halogreen", "haloblue", "haloorange",
			"halosilver", };
	private static Map colorNameMap = null;

	private static String[] percentablePropertyNames = { "width", "height" };
	private static Map percentablePropertyNameMap = null;

	static {
		// Set up the color name map
		Object junk = new Object();
		colorNameMap = new HashMap();
		for (int i = 0; i < colorNames.length; i++) {
			colorNameMap.put(colorNames[i], junk);
		}

		// Set up the percentable property names map
		percentablePropertyNameMap = new HashMap();
		for (int i = 0; i < percentablePropertyNames.length; i++) {
			percentablePropertyNameMap.put(percentablePropertyNames[i], junk);
		}
	}

	/**
	 * Accepts forms like "2", "-3.0", ".5" and "5." but no exponent or leading plus.
	 */
	static final String NUMBER_REGEX = "\\-?((\\d*\\.?\\d+)|(\\d+\\.?\\d*))";
	private static Pattern numberPattern = Pattern.compile(NUMBER_REGEX);
	private static Pattern percentPattern = Pattern.compile(NUMBER_REGEX
			+ "\\%?");
	
	// Hex numbers, e.g. #333 or 0x333, that we can support for colors and
	// numbers
	static final String HEXNUMBER_REGEX = "(\\#|0x)[A-Fa-f0-9]+";
	private static Pattern hexNumberPattern = Pattern.compile(HEXNUMBER_REGEX);
	
	public static final XMLName arrayTagName = new XMLName("http://www.adobe.com/2006/mxml","Array");
	
	public static final XMLName label99TagName = new XMLName("http://www.adobe.com/2006/mxml","Label99");
	
	private static boolean validColor(String colorValue) {
		// Case and surrounding spaces are ignored, so " Black " and "0XFF" are matched as "black"
		// and "0xff".
		colorValue = colorValue.trim().toLowerCase();
		if (colorNameMap.containsKey(colorValue))
			return true;
		// Check number range
		int colorNumber;
		try {
			if (colorValue.startsWith("#"))
				colorNumber = Integer.parseInt(colorValue.substring(1), 16);
			else if (colorValue.startsWith("0x"))
				colorNumber = Integer.parseInt(colorValue.substring(2), 16);
			else
				colorNumber = Integer.parseInt(colorValue);
		} catch (NumberFormatException e) {
			return false;
		}
		// Colors must fit in 24 bits; "#FFFFFF" gives 16777215 and passes, "0x1000000" gives
		// 16777216 and fails. A leading minus parses but is rejected here.
		if (colorNumber < 0 || colorNumber > 0xFFFFFF)
			return false;
		return true;
	}

	private static boolean validNumber(final String name, final String value) {
		// Check if it's hex numbers
		// Check if it's numbers e.g. 2, 3.0
		if (hexNumberPattern.matcher(value).matches())
			return true;
		// Plain numbers are accepted before the percent check, so only the "%" suffix depends on
		// the property name; "50%" passes for width and height only.
		if (numberPattern.matcher(value).matches())
			return true;

		// Check if it's percent numbers
		if (percentablePropertyNameMap.containsKey(name)
				&& percentPattern.matcher(value).matches())
			return true;
		else
			return false;
	}

	private static boolean validBoolean(String value) {
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
			return true;
		else
			return false;
	}
	
	private static boolean validArray(String value) {
		// Only the surrounding brackets are checked, not the contents.
		return value.matches("\\s*\\[.*\\]\\s*");
	}
	
	private static boolean validColorArray(String value){
		Pattern pattern = Pattern.compile("^\\s*\\[(.*)\\]\\s*$");
		Matcher matcher = pattern.matcher(value);
		
		// The pattern is anchored, so at most one match is found; the loop body always returns on
		// its first pass.
		while(matcher.find()){
			String valueSpecified = matcher.group(1);
			
			// An empty list "[]" splits to one empty string, which fails validColor, so an empty
			// color array is invalid.
			String[] values = valueSpecified.split(",");
			
			for(int j = 0 ; j < values.length ; j++){
				String valueString = values[j];
				valueString = valueString.trim();
				if(!validColor(valueString))
					return false;
			}
			return true;
		}	
		
		return false;
	}
	
	private static boolean validValue(String name, String value, String type,
			String format) {
		
		// An Array with Color format is checked before the binding test, so a "{...}" value here
		// must still parse as a bracketed list of colors.
		if(type.equals("Array") && format.equals("Color")){
			return validColorArray(value);
		}
		
		// Values with data binding is always valid
		if (value.matches("\\{.*\\}"))
			return true;
	
		// The format take precedence over type.
		// If format specifies "color", any string that looks like a color name
		// can pass
		if (format.equals("Color")) {
			return validColor(value);
		} else if (!format.equals(IMXMLConstants.emptyString)) {
			return true;
		}

		// Check number if type == "Number"
		if (type.equals("Number")) {
			return validNumber(name, value);
		}
		
		// An Array whose name ends with "Colors" is validated element by element as colors, even
		// without a Color format.
		if (type.equals("Array") && name.endsWith("Colors")) {
			return validColorArray(value);
		}
		
		if (type.equals("Array")) {
			return validArray(value);
		}

		// Check boolean if type == "Boolean"
		if (type.equals("Boolean")) {
			return validBoolean(value);
		}

		return true;
	}

	public static boolean validValue(String name, String value,
			ITagInspectableAttribute inspectableAttribute) {
		String type = null;

		IDefinition inspectable = inspectableAttribute.getInspectable();
		if (inspectable instanceof IVariable) {
			type = ((IVariable) inspectable).getVariableType();
		}
		// Inspectables that are not variables, or have no type, accept any value.
		if (type == null)
			return true;

		// Strip out the base type, e.g. return "Number" from
		// "mx.core.Number"
		String[] tokens = type.split("\\.");
		if (tokens != null && tokens.length > 0)
			type = tokens[tokens.length - 1];

		// Inspectable attributes carry no format, so the empty string sends them straight to the
		// type checks.
		return validValue(name, value, type, IMXMLConstants.emptyString);
	}

	public static boolean validValue(String name, String value,
			ITagStyleAttribute styleAttribute) {
		IMetaAttribute metaAttribute = styleAttribute.getMetaAttribute();
		String type = metaAttribute.getValue("type",
				IMXMLConstants.emptyString);
		String format = metaAttribute.getValue("format",
				IMXMLConstants.emptyString);
		return validValue(name, value, type, format);
	}

	// Truncate a filepath that is too long by dropping leading parts up to
	// a separator (. : \ /) and prefixing the rest with "..." and the last
	// dropped separator
	private static String truncatePath(String path, int maxLength) {
		boolean didTruncate = false;
		char sep = 'x';
		// Each pass drops text up to and including the first separator until the path fits or no
		// separator remains. With maxLength 25, "com.adobe.flexbuilder.mxmlmodel.Foo" (35 chars)
		// loses "com." then "adobe.", giving "flexbuilder.mxmlmodel.Foo" (25), shown as
		// "....flexbuilder.mxmlmodel.Foo".
		while (path.length() > maxLength) {
			Pattern p = Pattern.compile("[\\.\\:\\\\\\/]");
			Matcher matcher = p.matcher(path);
			if (!matcher.find())
				break;
			int sepIdx = matcher.start();

			didTruncate = true;
			sep = path.charAt(sepIdx);
			path = path.substring(sepIdx + 1);
		}
		if (didTruncate) {
			// The prefix is added after the loop, so the result may exceed maxLength by up to four
			// characters, and a path with no separator is returned longer than maxLength
			// unchanged.
			path = "..." + Character.toString(sep) + path;
		}
		return path;
	}

	private static String truncateStr(String str, int maxLength) {
		if (str.length() > maxLength) {
			str = str.substring(0, maxLength);
			// The result is maxLength plus three characters long when truncated.
			str += "...";
		}
		return str;
	}

	private static String tidyPropertyValue(String value, boolean isPath) {
		// Make the multi-lines & multi-spaces into one
		value = value.replaceAll("\\s+", " ");

		String MAXLENGTH_STR = "25";
		int MAXLENGTH = Integer.parseInt(MAXLENGTH_STR);

		// Processing the multi-case values
		// @Embed([]) and {} require special processing
		if (value.startsWith("@Embed(") && value.endsWith(")")) {
			// Get value out of @Embed(source="localPath") or
			// @Embed("/fullPath")

			// Get rid of @Embed
			value = value.substring("@Embed(".length());
			// Drops the closing parenthesis already confirmed by endsWith.
			value = value.substring(0, value.length() - 1);

			// Get rid of ' or "
			value = value.replaceAll("[\\'\\\"]", IMXMLConstants.emptyString);

			// Truncate
			value = truncatePath(value, MAXLENGTH);
		} else if (value.startsWith("{") && value.endsWith("}")) {
			// Format it into a ClassName.staticVariableName
			value = value.substring(1, value.length() - 1);
			// Dotted identifiers such as "Foo.bar" are cut at separators; other expressions are
			// cut at a fixed length.
			if (value.matches("\\w+(\\.\\w+)*")) {
				// Any string with only word characters and dots will be
				// treated as a filepath
				value = truncatePath(value, MAXLENGTH);
			} else {
				value = truncateStr(value, MAXLENGTH);
			}
			// Dress with {}
			value = " {" + value + "}";
			// Binding values return early with braces instead of the parentheses added below.
			return value;
		} else {
			if (isPath) {
				value = truncatePath(value, MAXLENGTH);
			} else {
				value = truncateStr(value, MAXLENGTH);
			}
		}

		// Process by adding a space in front and dress it with ()
		value = " (" + value + ")";

		return value;
	}

	// Get the value of a tag property from the model
	// item - the tag
	// propertyName - name of the tag's property to extract
	// @return String - the value, or null if missing or blank
	private static String getPropertyValue(IMXMLItem item, String propertyName) {
		IProperty property = item.getChildProperty(propertyName);
		String value = property != null ? property.getStringValue() : null;
		// Blank means the empty string; whitespace-only values are returned.
		if (value != null && !value.equals(IMXMLConstants.emptyString)) {
			return value;
		} else {
			return null;
		}
	}

	// Generates a short text that is displayed in the model-nav control
	// Requirements:
	// (1) Always display "Tagname id"
	// (2) clip label,htmlText,text,icon,title properties to 25 characters
	// (3) do not display a value that is blank
	// (4) if one of the above properties has a blank value, and source exists
	// (non-null), display it, clipped to 25 characters
	// (5) if source, label, htmlText, text, icon and title are all missing,
	// display name property if its exists
	public static String createBriefText(IMXMLItem tag) {
		String text = tag.getName().getName();

		String id = getPropertyValue(tag, "id");
		if (id != null) {
			text += " " + id;
		}

		String value = null;
		boolean isPath = false;
		// The fallback chain is ordered: the first non-blank property wins, and isPath records
		// whether that value is cut at separators or by length. Only icon and source are treated
		// as paths.
		if (value == null) {
			value = getPropertyValue(tag, "label");
			isPath = false;
		}
		if (value == null) {
			value = getPropertyValue(tag, "htmlText");
			isPath = false;
		}
		if (value == null) {
			value = getPropertyValue(tag, "text");
			isPath = false;
		}
		if (value == null) {
			value = getPropertyValue(tag, "icon");
			isPath = true;
		}
		if (value == null) {
			value = getPropertyValue(tag, "title");
			isPath = false;
		}
		if (value == null) {
			// Source is used as returned, so unlike the properties it is not filtered for being
			// blank.
			value = tag.getSource();
			isPath = true;
		}
		if (value == null) {
			value = getPropertyValue(tag, "name");
			isPath = false;
		}
		if (value == null) {
			value = getPropertyValue(tag, "tooltip");
			isPath = false;
		}

		// With no value found the text is just the tag name and optional id.
		if (value != null) {
			text += ModelUtils.tidyPropertyValue(value, isPath);
		}

		return text;

	}

	// Get the IProject containing this file,
	// or null if not found.
	// if fileDescriptor is null, then return null.
	public static IProject getProject(IFile fileDescriptor) {
		if (null == fileDescriptor)
			return null;
		IProject project = null;
		IPath filePath = fileDescriptor.getLocation();
		if (null != filePath) {
			project = CMFactory.getManager().getProjectForFile(filePath);
		}
		return project;
	}

	// Get the ITagInformationIndex from the IProject containing this file,
	// or null if not found.
	// if fileDescriptor is null, then return null.
	public static ITagInformationIndex getTagInfoIndex(IFile fileDescriptor) {
		if (null == fileDescriptor)
			return null;
		IProject project = null;
		IPath filePath = fileDescriptor.getLocation();
		if (null != filePath) {
			project = CMFactory.getManager().getProjectForFile(filePath);
		}
		if (null != project) {
			return (ITagInformationIndex) project
					.getIndex("tagInfo");
		}
		return null;
	}

	// Returns the base state of a state
	public static IState getBaseState(IComponentInstance root, IState curState) {
		String baseStateName = curState.getBasedOn();
		// Null or empty basedOn means the state has no base state.
		if (baseStateName == null
				|| baseStateName.equals(IMXMLConstants.emptyString))
			return null;
		return root.getState(baseStateName);
	}
	
	// Returns whether the property type is "Object"
	// or not
	public static boolean isPropertyTypeObject(IProperty property){
		if(property != null){
			IMXMLItem component = property.getParent();
			if(component instanceof IComponentInstance){
				// Assumes the property is an MXMLItem; other implementations fail on this cast.
				String propertyType = ClassManager.getShortPropertyType(component.getName(), property.getName().getName(), ((MXMLItem)property).getContext());
				if(propertyType.equals("Object")){
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isDataBindingExpression(String stringData) {
		boolean returnValue = false;
		if (stringData != null) {
			String trimmedStringData = stringData.trim();
			// Surrounding whitespace is trimmed, so " {x} " counts as a binding. A lone "{}" also
			// counts.
			if (trimmedStringData.startsWith(new String("{")) == true
					&& trimmedStringData.endsWith(new String("}")) == true) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	public static boolean eq(Object a, Object b) {
		boolean retval = true;
		// Null-safe equality: two nulls are equal, one null is never equal to a non-null.
		if (a != b) {
			if (a == null) {
		       retval = false;
			}
			else if (b == null) {
			   retval = false; 	
			}
			else {
			   retval = a.equals(b);
		    }			
		}
		return retval;
	}
	
	public static boolean canHaveID(IMXMLItem item){
    	boolean result = true;
    	// Only component instances, data and unknown tags can carry an id.
    	if (!(item instanceof IComponentInstance) && !(item instanceof IData) && !(item instanceof IUnknownTag)){
    		result = false;
    	}
    	return result;
    }
	
	/************** Utility functions to perform Sorting functionality on IMXMLItem objects. *****************/
	public static class PropertySortComparator implements Comparator {
		public int compare (Object o1, Object o2) {
			// Properties sort before all other items, case-insensitively by local name;
			// non-properties keep equal rank so a stable sort leaves their order unchanged.
			if (o1 instanceof IProperty) {
				if (o2 instanceof IProperty) {
					String aPropName = ((IProperty)o1).getName().getName();
					String bPropName = ((IProperty)o2).getName().getName();
						
					return aPropName.compareToIgnoreCase(bPropName);
				}
				else
					return -1;
			}
			else if (o2 instanceof IProperty)
				return 1;
			else
				return 0;
		}
	}
	
	public static List sortCollection (Collection aCollection, Comparator comparator) {
		Object[] objects = aCollection.toArray();
		// Arrays.sort on objects is stable, so items that compare equal stay in collection order.
		Arrays.sort(objects, comparator);

		List result = new ArrayList();

		for(int i = 0; i < objects.length; i++)
			result.add(objects[i]);

		return result;
	}																			
	/*************** End of the utility functions. *************************/
}
