package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;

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

	public ModelUtils() {
	}
	
	// ======== preorder tree compare
	static public boolean isEquivalent(IDesignItem left, IDesignItem right) {

		// both items are dereferenced up front, so neither may be null
		left.toString();
		right.toString();
		
		if(left instanceof IComponentInstance) {
			if(!isEquivalent((IComponentInstance)left,right))
				return bool(false);
		}
		
		if(left instanceof IData) {
			if(!isEquivalent((IData)left,right))
				return bool(false);
		}
		
		if(left instanceof IOtherTag) {
			if(!isEquivalent((IOtherTag)left,right))
				return bool(false);
		}
		
		if(left instanceof IProperty) {
			if(!isEquivalent((IProperty)left,right))
				return bool(false);
		}
		
		if(left instanceof IStringData) {
			if(!isEquivalent((IStringData)left,right))
				return bool(false);
		}
		
		if(left instanceof IStyle) {
			if(!isEquivalent((IStyle)left,right))
				return bool(false);
		}
		
		if(left instanceof IStyleProperty) {
			if(!isEquivalent((IStyleProperty)left,right))
				return bool(false);
		}
		
		if(left instanceof IStyleRule) {
			if(!isEquivalent((IStyleRule)left,right))
				return bool(false);
		}
		
		if(left instanceof IUnknownTag) {
			if(!isEquivalent((IUnknownTag)left,right))
				return bool(false);
		}
		
		// any other kind of thing is name-only, except for Property, which has "any" name
		
		if(left instanceof IProperty) {
			// Properties are matched by local name only, so the same attribute name under
			// different namespaces counts as equal.
			if(!left.getName().getName().equals(right.getName().getName())) {
				return bool(false);
			}
		} else {
			if(!left.getName().equals(right.getName())) {
				return bool(false);
			}
		}
			
		List leftChildren = left.getChildren();
		List rightChildren = right.getChildren();
			
		if(leftChildren.size() != rightChildren.size()) {
			return bool(false);
		}
			
		Iterator leftIterator = leftChildren.iterator();
		Iterator rightIterator = rightChildren.iterator();
			
		// The sizes were checked above, so the right iterator cannot run out before the left one.
		while(leftIterator.hasNext()) {
			assert rightIterator.hasNext();
			IDesignItem leftChild = (IDesignItem) leftIterator.next();
			IDesignItem rightChild = (IDesignItem) rightIterator.next();
			if(!isEquivalent(leftChild, rightChild)) {
				return bool(false);
			}
				
			
		}

		return bool(true);
		
	}
	
	static private boolean isEquivalent(IComponentInstance left, IDesignItem right) {
		if(!(right instanceof IComponentInstance))
			return false;
		return true;
	}
	
	static private boolean isEquivalent(IData left, IDesignItem right) {
		if(!(right instanceof IData))
			return false;
		return true;
	}
	
	
	// IOtherTag gets a name-only comparison
	static private boolean isEquivalent(IOtherTag left, IDesignItem right) {
		if(!(right instanceof IOtherTag))
			return false;
		return true;
	}
	
	static private boolean isEquivalent(IProperty left, IDesignItem right) {

		if(!(right instanceof IProperty)) {
			return false;
		}
			
		Object leftValue = ((IProperty)left).getValue();
		Object rightValue = ((IProperty)right).getValue();
		
		// The identity test also covers both values being null. Exactly one null value falls
		// through to false.
		if(leftValue == rightValue) {
			return true;
		}
		
		// String values compare by content. Design-item values are compared recursively as whole
		// subtrees. Any other pair of types is unequal unless identical.
		if((leftValue instanceof String) && (rightValue instanceof String)) {
			return leftValue.equals(rightValue);
		}
		
		if((leftValue instanceof IDesignItem) && (rightValue instanceof IDesignItem)) {
			return isEquivalent((IDesignItem) leftValue, (IDesignItem) rightValue);
		}
		return false;
		
	}

	static private boolean isEquivalent(IStringData left, IDesignItem right) {
		if(!(right instanceof IStringData)) {
			return false;
		}
		String leftString = left.getStringData();
		String rightString = ((IStringData)right).getStringData();
		// A null string on the left would throw here. A null on the right only yields false.
		return leftString.equals(rightString);
	}
	
	static private boolean isEquivalent(IStyle left, IDesignItem right) {
		if(!(right instanceof IStyle))
			return false;
		return true;
	}
	
	static private boolean isEquivalent(IStyleProperty left, IDesignItem right) {
		if(!(right instanceof IStyleProperty)) {
			return false;
		}
		IStyleProperty rightStyle = (IStyleProperty)right;
		if(!left.getName().equals(((IStyleProperty)rightStyle).getName()))
			return false;
		if(!left.getValue().equals(((IStyleProperty)rightStyle).getValue()))
			return false;
		return true;
			
	}
	
	static private boolean isEquivalent(IStyleRule left, IDesignItem right) {
		if(!(right instanceof IStyleRule)) {
			return false;
		}

		// Selectors must match in count, order and exact spelling; for example ["A","B"] is not
		// equivalent to ["B","A"].
		return isEquivalent(((IStyleRule) left).getSelectors(),((IStyleRule)right).getSelectors());
	}
	
	static private boolean isEquivalent(String[] left, String[] right) {
		if(left.length != right.length)
			return false;
		for(int i=0; i<left.length; i++) {
			if(!left[i].equals(right[i]))
				return false;
		}
		return true;
	}
		
	static private boolean isEquivalent(IUnknownTag left, IDesignItem right) {
		if(!(right instanceof IUnknownTag))
			return false;
		return true;
	}
	
	static private boolean bool(boolean b) {
		if(!b)
			b = b && b;
		return b;
		
	}
	
	static public String dumpTreeByShortString(IDesignItem root) {
		String nilString = IMXMLConstants.emptyString;
		return dumpTreeByShortString(root,nilString);
	}
	
	static public String dumpTreeByShortString(IDesignItem root, String indent) {
				
		String out = new StringBuffer(String.valueOf(indent)).append(root.toShortString()).append("\n").toString();
			
		List children = root.getChildren();
		for( Iterator iter=children.iterator(); iter.hasNext(); out=new StringBuffer(String.valueOf(out)).append(dumpTreeByShortString((IDesignItem)iter.next(),new StringBuffer(String.valueOf(indent)).append("    ").toString())).toString()) { }
				
		return out;
	}
	
	/**
	 * Only strict ancestors count; an item is not its own ancestor.
	 */
	static public boolean isAncestorOf(IDesignItem searchFor, IDesignItem searchFrom) {
		if(searchFrom == null) {
			return false;
		}
		IDesignItem parent = searchFrom.getParentItem();
		while(parent != null) {
			if(parent == searchFor) {
				return true;
			}
			parent = parent.getParentItem();
		}
		return false;
		
	}
		
	/**
	 * Consumes the iterator. Returns null when node is first or absent.
	 */
	static public IDesignItem getPrevSibling(Iterator itr, IDesignItem node) {
		if(itr == null)
			return null;
				
		IDesignItem out = null;
		while(itr.hasNext()) {
			IDesignItem child = (IDesignItem)itr.next();
			if(child == node)
				return out;
			out = child;
		}
		
		return null;
	}
	
	/**
	 * Returns null when node is last or absent. The iterator is left positioned after the returned
	 * item.
	 */
	static public IDesignItem getNextSibling(Iterator itr, IDesignItem node) {
		if(itr == null)
			return null;

		boolean foundIt = false;
		while(itr.hasNext()) {
			IDesignItem curr = (IDesignItem)itr.next();
			if(foundIt)
				return curr;
			if(curr == node)
				foundIt = true;
		}
		
		return null;
	}
	
	static public void visit(IDesignItem design, IDesignModel.IDesignModelVisitor visitor) {
		visitor.preVisit(design);
		for(Iterator iter=design.getChildren().iterator(); iter.hasNext();)
		{
			Object itemObj = iter.next();
			// Children that are not design items are skipped. The others recurse through their own
			// visit.
			if(!(itemObj instanceof IDesignItem)) {
				continue;
			}
			IDesignItem item = (IDesignItem)itemObj;
			item.visit(visitor);
		}

		visitor.postVisit(design);
	}
	
	static public IProperty getProperty(List propertyList, String name) {
		Iterator iter = propertyList.iterator();
		while(iter.hasNext()) {
			IProperty curr = (IProperty)iter.next();
			if(curr.getName().getName().equals(name))
				return curr;
		}
		return null;
	}
	
	static public IMXMLItem findItemByID(IMXMLItem root, String itemID) {
		if(root == null)
			return null;
			
		// Attribute properties, style properties and style rules are never searched, neither they
		// nor their children.
		if(root instanceof AttributeProperty) {
    		return null;
    	}
    	
    	if(root instanceof IStyleProperty) {
    		return null;
    	}
    	
    	if(root instanceof IStyleRule) {
    		return null;
    	}
		
		String currID = root.getID();
		if(currID != null) {
			if(currID.equals(itemID)) {
				return root;
			}
		}
		for( Iterator iter=root.getChildren().iterator(); iter.hasNext();) {
			Object childObj = (Object)iter.next();
			if(childObj instanceof IMXMLItem) {
				IMXMLItem child = (IMXMLItem)childObj;
				IMXMLItem target = findItemByID(child, itemID);
				if(target != null) {
					return target;
				}
			}
		}
		
		return null;
	}
	
	static public void findElementsByName(Collection results, IMXMLItem root, XMLName name) {
		if(root == null)
			return;
		
		// Properties are never added to the results, but their children are still searched.
		if(!(root instanceof IProperty)) {
    	    if(root.getName().equals(name)) {
    	    	results.add(root);
    	    }
		}
		
		for( Iterator iter=root.getChildren().iterator(); iter.hasNext();) {
			Object childObj = (Object)iter.next();
			if(childObj instanceof IMXMLItem) {
				IMXMLItem child = (IMXMLItem)childObj;
				findElementsByName(results, child, name);
			}
		}
		
	}
	
	static public void findComponentInstanceByClassname(Collection results, 
														   IMXMLItem root, 
														   String className) {
		if(root == null)
			return;
		
		if(!(root instanceof IProperty)) {
    	    if(root.isInstanceOf(className)) {
    	    	results.add(root);
    	    }
		}
		
		for( Iterator iter=root.getChildren().iterator(); iter.hasNext();) {
			Object childObj = (Object)iter.next();
			if(childObj instanceof IMXMLItem) {
				IMXMLItem child = (IMXMLItem)childObj;
				findComponentInstanceByClassname(results, child, className);
			}
		}
		
	}
	
	// ===== Auto number generation ===== //
	
	/**
	 * Scans mxmlModel for an attribute with name attrName whose value begins with 
	 *  the string defined by autoValuePrefix, followed by a number.  Returns a string
	 *  formed from autoValuePrefix followed by the next unused number.
	 * 
	 * For example, if the following property is in the MXML, attrName="id", 
	 *  autoValuePrefix="BlueButton", then this function will return "BlueButton1":
	 *  
	 *      id="BlueButton0"
	 *      
	 *  If the following properties are in the MXML, attrName="id", autoValuePrefix="RedButton",
	 *  this function will return "RedButton9":
	 *    
	 *    id="RedButton6"
	 *    id="RedButton 7z"			... ignored
	 *    id="RedButton27z"			... ignored
	 *    id="RedButton8"
	 */
	static private class AutoNumberVisitor implements IDesignModel.IDesignModelVisitor
	{
		private int myLastNumber = 0;
		private String myAutoValuePrefix;
		private String myAttrName;

		public AutoNumberVisitor(String attrName, String autoValuePrefix)
		{
			myAttrName = attrName;
			myAutoValuePrefix = autoValuePrefix;
		}
		
		public int getLastNumber() {
			return myLastNumber;
		}
		
		public void preVisit(IDesignItem item) {
			if(item instanceof IComponentInstance)
			{
				IComponentInstance comp = (IComponentInstance)item;
				String value = comp.getPropertyStringValue(myAttrName);
				if(value == null)
					return;
				
				if(!value.startsWith(myAutoValuePrefix)) {
					return;
				}
				
				// If the value equals the prefix, the remainder is empty and parseInt throws, so
				// the value is ignored.
				String remainder = value.substring(myAutoValuePrefix.length());
				
				try {
					int n = Integer.parseInt(remainder);
					// Only numbers above the current maximum count. Negative suffixes such as "-4"
					// parse but never raise it above 0.
					if(n > myLastNumber) {
						myLastNumber = n;
					}
				}
				catch(NumberFormatException e) {
					return;
				}
			}
		}
		
		
		public void postVisit(IDesignItem item) {
		}
	}

	public static String generateAutoNumberedValue(IMXMLModel root, String attrName, String autoValuePrefix)
	{
		AutoNumberVisitor visitor = new AutoNumberVisitor(attrName, autoValuePrefix);
		root.visit(visitor);
		
		// Example: with ids "Btn3" and "Btn7" in the model and the prefix "Btn", this returns
		// "Btn8". With no matching ids it returns "Btn1", because the counter starts at 0.
		return new StringBuffer(String.valueOf(autoValuePrefix)).append(String.valueOf(visitor.getLastNumber() + 1)).toString();
	}
	
	public static class MultiIterator implements Iterator
	{
		int current = 0;
		Iterator[] iterators;
		
		MultiIterator(Iterator[] iterators)
		{
			this.iterators = iterators;
		}

		public void remove() {
			iterators[current].remove();
		}

		/**
		 * Skips over exhausted iterators by advancing current and retrying, so next() always reads
		 * from the iterator that last reported an element. The array must hold at least one
		 * iterator.
		 */
		public boolean hasNext() {
			if(iterators[current].hasNext())
				return true;
			
			current++;
			if(current >= iterators.length)
				return false;
			
			return hasNext();
		}

		public Object next() {
			return iterators[current].next();
		}
		
	}
	
	public interface IStateVisitor {
		void preVisitState(IState state);
		void postVisitState(IState state);
	}
	
	public static String readInputStream(InputStream stream) throws IOException {
		char[] buffer = new char[8192];
		StringBuffer sb = new StringBuffer();

		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		int numRead = 0;
		// read returns -1 at end of stream, which ends the loop. The stream is decoded as UTF-8
		// and is left open.
		while ((numRead = reader.read(buffer)) > 0) {
			sb.append(buffer, 0, numRead);
		}
		
		return sb.toString();
	}
	
	public static String readFileFromAbsPath(String filePath) throws Exception {
		InputStream stream = getAbsPathFileStream(filePath);
		return readInputStream(stream);		
	}
	
	/**
	 * Returns null for a malformed URL or a failed open, instead of throwing. readFileFromAbsPath
	 * passes that null straight on to readInputStream.
	 */
	public static InputStream getAbsPathFileStream(String filePath) {
		try {
			URL url = new URL(filePath);
			InputStream stream;
			stream = url.openStream();
			return stream;
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Null and the empty string both name the base state, so either one matches the other.
	 */
	public static boolean referToSameState(String state1, String state2) {
		if((state1 == null || state1.equals(IMXMLConstants.emptyString))
			&&
		   (state2 == null || state2.equals(IMXMLConstants.emptyString))) {
			return true;
		}
		
		if(state1 != null && state2 != null && state1.equals(state2)) {
			return true;
		}
		
		return false;
	}
	
	public static String toDisplayString(IDesignItem designItem) {
		if(designItem instanceof IProperty) {
			return new StringBuffer(String.valueOf( designItem.getName().getName() )).append("=").append(((IProperty)designItem).getStringValue()).toString();
		} else if(designItem instanceof Tag) {
			return ((Tag)designItem).getDisplayString();
		} else {
			return designItem.getName().toString();
		}
	}
	
	public static String traceback(int numFrames) {
		
		StringBuffer sb = new StringBuffer();
		
		try {
			throw new Throwable();
		}
		catch(Throwable t) {
			StackTraceElement[] trace = t.getStackTrace();
			// Starting at 1 skips the frame of traceback itself. At most numFrames caller frames
			// are listed, fewer if the stack is shorter.
			for(int i=1; i <= numFrames && i < trace.length; i++) {
				String curr = trace[i].toString();
				sb.append("   ... ");
				sb.append(curr);
				sb.append("\n");
			}
			return sb.toString();
		}
		
	}
	
	public static int getAddChildPosition(String placement) {
		if(placement != null) {
			if(placement.equals("before")) {
				return 0;
			}
			if(placement.equals("after")) {
				return 1;
			}
			// The codes are 0 before, 1 after, 2 firstChild, 3 lastChild. Null or unknown text
			// maps to 3.
			if(placement.equals("firstChild")) {
				return 2;
			}
			if(placement.equals("lastChild")) {
				return 3;
			}
		}
		// anything else is treated as lastChild
		return 3;
	}
	
	public static void visitStates(IMXMLModel mxmlModel, IState state, 
								   IStateVisitor visitor) {
		assert(mxmlModel instanceof MXMLModel);
		
		// Depth-first walk. Each state's pre-visit comes before all states derived from it, and
		// its post-visit after them. A null state stands for the base state.
		visitor.preVisitState(state);
		// The model root must be an IComponentInstance, or this cast throws.
		IComponentInstance root = (IComponentInstance) mxmlModel.getRoot();

		IState derivativeStates[] = root.getDerivedStates(state == null ? null : state.getStateName());
		for (int i = 0; i < derivativeStates.length; ++i) {
			visitStates(mxmlModel, derivativeStates[i], visitor);
		}
		visitor.postVisitState(state);
	}
	
	public static IDesignItem getFirstNonPropertyChild(IDesignItem node) {
		IDesignItem firstChild = null;
		List children = node.getChildren();
		if(children != null) {
			Iterator iter = children.iterator();
			while(iter.hasNext()) {
				// Every child must be an IDesignItem, or this cast throws.
				IDesignItem child = (IDesignItem)iter.next();
				if(!(child instanceof IProperty)) {
					firstChild = child;
					break;
				}
			}
		}
		return firstChild;
	}
	
	// ======== color names and percentable properties
	
	static private String[] colorNames = new String[] {"transparent", "black", "blue", "green", "gray", "silver", "lime", "olive", "white", "yellow", "maroon", "navy", "red", "purple", "teal", "fuchsia", "aqua", "magenta", "cyan", "halogreen", "haloblue", "haloorange", "halosilver" };
	static private Map colorNameMap = null;
	
	static private String[] percentablePropertyNames = new String[] {"width", "height" };
	static private Map percentablePropertyNameMap = null;

	static {
		// The maps serve as sets; only the keys matter.
		Object dummy = new Object();
		
		colorNameMap = new HashMap();
		for(int i=0; i< colorNames.length; i++)
			colorNameMap.put(colorNames[i], dummy);
			
		percentablePropertyNameMap = new HashMap();
		for(int i=0; i< percentablePropertyNames.length; i++)
			percentablePropertyNameMap.put(percentablePropertyNames[i], dummy);
	}
	
    /**
     * Accepts forms like "-1.5", ".5", "5." and "12". It rejects a leading "+" and exponents such
     * as "1e3".
     */
    static final String NUMBER_REGEX = "\\-?((\\d*\\.?\\d+)|(\\d+\\.?\\d*))";
    static private Pattern numberPattern = Pattern.compile(NUMBER_REGEX);
    /**
     * Same number with an optional trailing "%", as in "50%". It is only used for width and
     * height.
     */
    static private Pattern percentPattern = Pattern.compile(NUMBER_REGEX + "\\%?");
    
    static final String HEXNUMBER_REGEX = "(\\#|0x)[A-Fa-f0-9]+";
	static private Pattern hexNumberPattern = Pattern.compile(HEXNUMBER_REGEX);

	public static final XMLName arrayTagName = new XMLName("http://www.adobe.com/2006/mxml", "Array");
	public static final XMLName label99TagName = new XMLName("http://www.adobe.com/2006/mxml", "Label99");

    private static boolean validColor(String value) {
    	
    	// Names are matched case-insensitively after trimming. For numbers, "#FF0000" and
    	// "0xFF0000" both parse to 16711680. Plain decimal is also allowed.
    	value = value.trim().toLowerCase();
    	
    	if(colorNameMap.containsKey(value))
    		return true;
    	
    	long color = 0;
		try {
			if(value.startsWith("#"))
				color = Long.parseLong(value.substring(1),16);
			else if(value.startsWith("0x"))
				color = Long.parseLong(value.substring(2), 16);
			else
				color = Long.parseLong(value);
		}
		catch (NumberFormatException ex) {
			return false;
		}

		// The upper bound is 0xFFFFFFFF, so eight hex digits are accepted. Negative values are
		// rejected.
		long max = Long.parseLong("FFFFFFFF", 16);
		if (color < 0 || color > max)
			return false;
		
		return true;
    	
    }

    private static boolean validNumber(String name, String val) {
    	if(hexNumberPattern.matcher(val).matches())
    		return true;

    	if(numberPattern.matcher(val).matches())
    		return true;
    	
    	if(percentablePropertyNameMap.containsKey(name)) {
	    	if(percentPattern.matcher(val).matches()) {
	    		return true;
	    	}
		}
    		
    	return false;
    }

    private static boolean validBoolean(String val) {
    	if(val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
    		return true;
    	} else {
    		return false;
		}
    }
    	
    private static boolean validArray(String val) {
    	return true;
    }

    private static boolean validValue(String name, String val, String type, String format) {
    	
    	// Any value wrapped in braces is taken as a binding and accepted unchecked, whatever the
    	// type.
    	if(val.matches("\\{.*\\}")) {
	    	// a valid binding statement
	    	return true;
    	}

    	if(type.equals("Array"))
    		return validArray(val);
    	
    	if(format.equals("Color"))
    		return validColor(val);
    	
    	// A non-empty format other than Color is accepted without checking the value.
    	if(!format.equals(IMXMLConstants.emptyString))
    		return true;
    	
    	if(type.equals("Number"))
    		return validNumber(name, val);
    	
    	if(type.equals("Boolean"))
    		return validBoolean(val);

    	return true;
    }

    public static boolean validValue(String name, String val, ITagInspectableAttribute attr) {
    	String typeStr = null;
		IVariable var = attr.getInspectable();
		if(var instanceof IVariable) {
			typeStr = ((IVariable)var).getVariableType();
		}
		// Inspectables with no known type accept any value.
		if(typeStr == null) {
			return true;
		}
		
		// Keeps only the last segment of a dotted type; for example "mx.core.Number" becomes
		// "Number".
		String[] typeParts = typeStr.split("\\.");
		if(typeParts != null && typeParts.length > 0) {
			typeStr = typeParts[typeParts.length-1];
		}
		
		return validValue(name, val, typeStr, IMXMLConstants.emptyString);
    }
    
    public static boolean validValue(String name, String val, ITagStyleAttribute attr) {
		IStyleTag style = attr.getStyleTag();
		return validValue(name, val, style.getTypeName(), style.getFormat());
    }
    
    private static String truncatePath(String path, int width) {
    	
    	boolean abbrev = false;
    	char lastSeparator = 'x';
		
		// Drops leading segments up to and including the first '.', ':', '\\' or '/' until the
		// path fits. Example, width 8: "com.foo.bar.Baz" becomes "bar.Baz", shown as "....bar.Baz"
		// (three dots plus the last removed separator). A path without separators is left long.
		while(path.length() > width) {
			Pattern pattern = Pattern.compile("[\\.\\:\\\\\\/]");
			Matcher matcher = pattern.matcher(path);
			if(!matcher.find())
				break;
			int separatorId = matcher.start();
			lastSeparator = path.charAt(separatorId);
			abbrev = true;
			path = path.substring(separatorId+1);
		}
		
		if(abbrev)
			path = new StringBuffer("...").append(Character.toString(lastSeparator)).append(path).toString();
    	
    	return path;
    }
    
    private static String truncateStr(String propValue, int width) {
		// Keeps the first width characters and appends "...", so the result can be width+3 long.
		if(propValue.length() > width) {
			propValue = new StringBuffer(String.valueOf(propValue.substring(0, width))).append("...").toString();
		}
		return propValue;
    }

    private static String tidyPropertyValue(String value, boolean isPath) {
    	final int width = 25;
    	// Runs of whitespace, including newlines, become single spaces before any length checks.
    	String out = value.replaceAll("\\s+", " ");
    	
    	// for short display and to save space, remove @Embed(), {}, '', and ""
    	if(out.startsWith("@Embed(") && out.endsWith(")")) {
    		// 7 is the length of "@Embed(". The next line strips the closing ")".
    		String newout = out.substring(7);
    		newout = newout.substring(0, newout.length()-1);
    		newout = newout.replaceAll("[\\'\\\"]",IMXMLConstants.emptyString);
    		out = truncatePath(newout, width);
    	} else if(out.startsWith("{") && out.endsWith("}")) {
    		String newout = out.substring(1,out.length()-1);
    		
    		// newout now contains the statement with removed braces
    		//  if newout is a valid property path, truncatePath()
    		//   otherwise truncateStr()
    		// then we prepend " {" and append "}".
    		if(newout.matches("\\w+(\\.\\w+)*")) {
    			newout = truncatePath(newout, width);
    		} else {
        		newout = truncateStr(newout, width);
    		}
    		out = new StringBuffer(" {").append(newout).append("}").toString();
    		// Bindings return here with a leading " {" and skip the parentheses added below.
    		return out;
    	} else {
    		if(isPath) {
        		out = truncatePath(out, width);
    		} else {
        		out = truncateStr(out, width);
    		}
    	}
    	
    	// anything that is not a binding gets parenthesized
    	out = new StringBuffer(" (").append(out).append(")").toString();
    	return out;
    }

    private static String getPropertyValue(IMXMLItem mxmlItem, String key) {
    	String value = null;
    	IProperty prop = mxmlItem.getChildProperty(key);
    	if(prop != null) {
    		value = prop.getStringValue();
    	}
    	// Empty values are treated as absent, so the fallback chain keeps looking.
    	if(value == null || value.equals(IMXMLConstants.emptyString)) {
    		value = null;
    	}
    	return value;
    }
    
    public static String createBriefText(IDesignItem item) {
    	String out = item.getName().getName();
    	
    	// if has id, add id
    	if(item instanceof IMXMLItem) {
    		IMXMLItem mxml = (IMXMLItem)item;

    		String propertyID = getPropertyValue(mxml, "id");
    		if(propertyID != null) {
    			out = new StringBuffer(String.valueOf(out)).append(" ").append(propertyID).toString();
    		}
    	}
    	
    	// try, in order: the style property's outliner text, label, htmlText,
    	//  text, icon, title, source, name, tooltip

    	String desc = null;
    	boolean isPath = false;
    	
    	// The first non-null source wins. isPath records whether the winning value gets path-style
    	// truncation (icon, source) or plain truncation.
    	if(desc == null && item instanceof IStyleProperty) {
    		desc = ((IStyleProperty)item).getOutlinerStringValue();
    		isPath = false;
    	}
    	
    	if(item instanceof IMXMLItem) {
    		IMXMLItem mxml = (IMXMLItem)item;
    		
    		if(desc == null) {
    			desc = getPropertyValue(mxml, "label");
    			isPath = false;
    		}
        	
    		if(desc == null) {
        		desc = getPropertyValue(mxml, "htmlText");
        		isPath = false;
    		}
        	
    		if(desc == null) {
        		desc = getPropertyValue(mxml, "text");
        		isPath = false;
    		}
    		
    		if(desc == null) {
    			desc = getPropertyValue(mxml, "icon");
    			isPath = true;
    		}
    		
    		if(desc == null) {
    			desc = getPropertyValue(mxml, "title");
    			isPath = false;
    		}
    		
    		if(desc == null) {
    			// The source is taken as is; an empty source, unlike the properties, stops the
    			// search.
    			desc = ((IMXMLItem) mxml).getSource();
    			isPath = true;
    		}
    		
    		if(desc == null) {
    			desc = getPropertyValue(mxml, "name");
    			isPath = false;
    		}
    		

    		if(desc == null) {
    			desc = getPropertyValue(mxml, "tooltip");
    			isPath = false;
    		}
    	}
    	
    	if(desc != null) {
    		out = new StringBuffer(String.valueOf(out)).append(tidyPropertyValue(desc, isPath)).toString();
    	}
    	
    	return out;
    }
    
    public static IProject getProject(IFile f) {
		if( f != null )
		{
			IPath p = f.getLocation();
			if( p != null )
			{
				return CMFactory.getManager().getProjectForFile(p);
			}
		}
		return null;
	}

    public static ITagInformationIndex getTagInfoIndex(IFile f) {
		if( f != null )
		{
			IPath p = f.getLocation();
			if( p != null )
			{
				IProject project = CMFactory.getManager().getProjectForFile(p);
				if( project != null )
				{
					return (ITagInformationIndex) project.getIndex("tagInfo");
				}
			}
		}
		return null;
	}    
    
    // given a state and the component that contains it, find the state that the
    //  given state is based on.  IComponentInstance is required to find the state
    //  based on the given state's "basedOn" property; this is required be
    //  our model to be in a working state, since all state references are by name
	public static IState getBaseState(IComponentInstance component, IState state) {
		final String basedOnStr = state.getBasedOn();
		if(basedOnStr == null || basedOnStr.equals(IMXMLConstants.emptyString)) {
			return null;
		}
		return component.getState(basedOnStr);
	}

/**
 * Whether a property value is an instance of Object (does not necessarily means the value
 * is an anonymous object)
 */
    public static boolean isPropertyTypeObject(IProperty property)
    {
        if(null != property)
        {
            IDesignItem i = property.getParentItem(); 

            if(null != i && 
               i instanceof IComponentInstance)
            {  
                // The property is assumed to be an MXMLItem for its context; another
                // implementation would fail this cast.
                if(ClassManager.getShortPropertyType(i.getName(), 
                                                     property.getName().getName(), 
                                                     ((MXMLItem)property).getContext()).equals("Object"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
            
        return false;
    }

    public static boolean isDataBindingExpression(String s)
    {
        if(null != s)
        {
            final String trimmedStr = s.trim();
            
            // Leading and trailing whitespace is ignored, so " {x} " counts as a binding.
            return trimmedStr.startsWith(new String("{")) && 
                   trimmedStr.endsWith(new String("}"));
        }
        
        return false;
    }

    /** Object.equals() fans out to the receiver so you always have to be sure 
     *  one of the objects isn't null.  If one object is null and you are 
     *  testing equals, you need to reverse the order of the objects in the
     *  condition.  
     *
     *  By using eq(..) you don't have to make sure the order is correct,
     *  nor do you have to specifically test either object for null.
     */
    public static boolean eq(Object a, Object b)
    {
        // Null-safe equality: two nulls are equal, and one null never is.
        if (a == b)
            return true;
        else if (a == null)
        	return false;
        else if (b == null)
        	return false;
        else
            return a.equals(b);
    }    
    
    public static boolean canHaveID(IDesignItem item)
    {
        if((item instanceof IComponentInstance)  ||
            (item instanceof IData)              ||                        
            (item instanceof IUnknownTag))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static class PropertySortComparator implements Comparator
    {
        public int compare(Object obj1, Object obj2)
        {
            if( obj1 instanceof IProperty &&
                obj2 instanceof IProperty )
            {
                XMLName xmlName1 = ((IProperty) obj1).getName();
                XMLName xmlName2 = ((IProperty) obj2).getName();
                
                String localName1 = xmlName1.getName();
                String localName2 = xmlName2.getName();
                
                // Properties are ordered by local name, ignoring case and namespace.
                return localName1.compareToIgnoreCase( localName2 );
            }
            
            // properties go first
            if( obj1 instanceof IProperty )
            {
              return -1;
            }
            else if( obj2 instanceof IProperty )
            {
                return 1;
            }
            
            return 0;
        }
    }
    
    public static List sortCollection(Collection collection, Comparator comparator)
    {
        Object[] array = collection.toArray();
        
        Arrays.sort(array, new PropertySortComparator());
        
        List result = new ArrayList();
        
        for( int i=0; i<array.length; i++ )
        {
            result.add(array[i]);
        }
        
        return result;
        
    }
    
    public static IMXMLModel getModelForCustomComponent(String className, IDesignModelContext context) {
    	if(className == null)
    		return null;
    	
    	if(context == null) {
    		return null;
    	}
    	
    	// Class lookup and model loading happen under the code-model lock.
    	synchronized(CMFactory.getLockObject()) {

    		// do the following so that we can possibly sort this out by package:
    		//  parse qname as package.Classname
    		//  exctract last piece as classname
    		//  attach * to package part for package name
    		// then ask for XMLName(packageName, className)
    		
    		int lastDot = className.lastIndexOf(".");
    		String localName = className.substring(lastDot+1);
    		String namespace = new StringBuffer(String.valueOf(className.substring(0,lastDot+1))).append("*").toString();

	    	IClass classDef = ClassManager.getClass(new XMLName(namespace, localName), context);
	    	if(classDef == null) {
	    		return null;
	    	}
	    	
	    	String fqName = classDef.getQualifiedName();
	    	if(fqName == null) {
	    		return null;
	    	}
	    	
	    	// Example: "a.b.Foo" maps to the file "a/b/Foo.mxml", looked up through the context.
	    	String filePathNoExt = fqName.replaceAll("\\.","/");
	    	String filePathMxml = new StringBuffer(String.valueOf(filePathNoExt)).append(".mxml").toString();
	    	
	    	IFile mxmlFile = context.getFile(filePathMxml);
	    	
	    	if(mxmlFile == null) {
	    		return null;
	    	}
	    	
	    	IMXMLModel model = null;
	    	try {
				// Any failure while loading is printed and turns into a null model.
				model = (IMXMLModel) DesignModelPlugin.getDefault().getModelForFile(mxmlFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return model;
    	}
  	}
    
    public static String compressWhitespace(String input) {
    	// Removes every whitespace character rather than collapsing runs; "a b" becomes "ab".
    	return input.replaceAll("\\s", "");
    }

    public static String removeXMLComments(String input) {
    	// The match is reluctant, so adjacent comments are removed separately. Without DOTALL, '.'
    	// does not cross line breaks, so comments spanning lines are left in place.
    	return input.replaceAll("\\<\\!\\-\\-.*?\\-\\-\\>", "");
    }

}
