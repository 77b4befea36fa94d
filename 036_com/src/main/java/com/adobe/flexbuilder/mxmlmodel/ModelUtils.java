package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.designmodel.StringBufferTextProvider;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;

public class ModelUtils {

	/** when not null, written before every line of the XML that items generate */
	public static String toXMLOverallIndent = null;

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
			
		Object leftValue = left.getValue();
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
		if(!left.getName().equals(rightStyle.getName()))
			return false;
		if(!left.getValue().equals(rightStyle.getValue()))
			return false;
		return true;
			
	}
	
	static private boolean isEquivalent(IStyleRule left, IDesignItem right) {
		if(!(right instanceof IStyleRule)) {
			return false;
		}

		// Selectors must match in count, order and exact spelling; for example ["A","B"] is not
		// equivalent to ["B","A"].
		return isEquivalent(left.getSelectors(),((IStyleRule)right).getSelectors());
	}
	
	static private boolean isEquivalent(IStyleSelector[] left, IStyleSelector[] right) {
		if (left.length != right.length)
			return bool(false);
		for (int i = 0; i < left.length; i++) {
			if (!left[i].equals(right[i]))
				return bool(false);
		}
		return true;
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
			Object childObj = iter.next();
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
			Object childObj = iter.next();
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
			Object childObj = iter.next();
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
	
	/**
	 * Visited once for each state of a stateful model, with the model showing that state.
	 */
	public interface ISimpleStateVisitor {
		/**
		 * @param state the name of the state shown, null for the base state
		 */
		void visit(String state) throws ModelEditException;
	}
	
	/**
	 * Shows each state of the stateful model in turn, starting with the given one and going
	 * down the states derived from it (null: the base state and every state), and calls the
	 * visitor while it is shown. The state shown before is shown again at the end.
	 */
	public static void visitStates(IStatefulMXMLModel statefulModel, IState state,
								   ISimpleStateVisitor visitor) throws ModelEditException {
		IStatefulComponentInstance root = (IStatefulComponentInstance) statefulModel.getRoot();
		String viewedState = root.getViewedState();
		try {
			visitStatesFrom(statefulModel.getBaseModel(), root, state, visitor);
		} finally {
			root.setViewedState(viewedState);
		}
	}
	
	/**
	 * Same as {@link #visitStates(IStatefulMXMLModel, IState, ISimpleStateVisitor)} for the
	 * base model of a stateful model; the visitor itself switches the state shown, if needed.
	 */
	public static void visitStates(IBaseMXMLModel baseModel, IState state,
								   ISimpleStateVisitor visitor) throws ModelEditException {
		visitStatesFrom(baseModel, null, state, visitor);
	}
	
	private static void visitStatesFrom(IMXMLModel baseModel, IStatefulComponentInstance statefulRoot,
										IState state, ISimpleStateVisitor visitor) throws ModelEditException {
		String stateName = state == null ? null : state.getStateName();
		if (statefulRoot != null)
			statefulRoot.setViewedState(stateName);
		visitor.visit(stateName);
		IBaseComponentInstance root = (IBaseComponentInstance) baseModel.getRoot();
		IState derivativeStates[] = root.getDerivedStates(stateName);
		for (int i = 0; i < derivativeStates.length; ++i) {
			visitStatesFrom(baseModel, statefulRoot, derivativeStates[i], visitor);
		}
	}
	
	/**
	 * One skin part declared by a host component ([SkinPart] metadata).
	 */
	public static class SkinPartInfo {
		/** name of the part (the host component's variable) */
		public final String name;
		/** qualified name of the part's class */
		public final String asClass;
		/** true if a skin must supply the part */
		public final boolean required;
		
		public SkinPartInfo(String name, String asClass, boolean required) {
			this.name = name;
			this.asClass = asClass;
			this.required = required;
		}
	}
	
	/**
	 * The skin parts of a host component.
	 */
	public static class SkinPartsInfo {
		public final List<? extends SkinPartInfo> parts;
		
		public SkinPartsInfo(List<? extends SkinPartInfo> parts) {
			this.parts = parts;
		}
	}
	
	/**
	 * A design model listener that hands each event on to another listener later, on the
	 * user interface thread.
	 */
	public static class DeferredDesignModelListener implements IDesignModelListener {
		final IDesignModelListener listener;
		
		public DeferredDesignModelListener(IDesignModelListener listener) {
			this.listener = listener;
		}
		
		public void modelAboutToBeChanged(DesignModelEvent event) {
			Display.getDefault().asyncExec(new DeferredModelAboutToChange(this, event));
		}
		
		public void modelChanged(DesignModelEvent event) {
			Display.getDefault().asyncExec(new DeferredModelChanged(this, event));
		}
	}
	
	/**
	 * A state change listener that hands each change on to another listener later, on the user
	 * interface thread.
	 */
	public static class DeferredStateChangeListener implements IStatefulMXMLModel.IStateChangeListener {
		final IStatefulMXMLModel.IStateChangeListener listener;
		
		public DeferredStateChangeListener(IStatefulMXMLModel.IStateChangeListener listener) {
			this.listener = listener;
		}
		
		public void stateChanged(IStatefulComponentInstance component, String oldState) {
			Display.getDefault().asyncExec(new DeferredStateChanged(this, component, oldState));
		}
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
	
	/**
	 * Reads a file's contents; the name only tells which file it is.
	 */
	public static String readInputStream(InputStream stream, String fileName) throws IOException {
		return readInputStream(stream);
	}
	
	public static String readFileFromAbsPath(String filePath) throws Exception {
		InputStream stream = getAbsPathFileStream(filePath);
		try {
			return readInputStream(stream);
		} finally {
			if (stream != null)
				stream.close();
		}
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
		IBaseComponentInstance root = (IBaseComponentInstance) mxmlModel.getRoot();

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
		IDefinition var = attr.getInspectable();
		if(var != null) {
			typeStr = var.getTypeAsDisplayString();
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
		IStyleDefinition style = attr.getStyleTag();
		return validValue(name, val, style.getTypeAsDisplayString(), style.getFormat());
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

    static String tidyPropertyValue(String value, boolean isPath) {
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
    			desc = mxml.getSource();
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
		return ((IBaseComponentInstance)component).getState(basedOnStr);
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
        
        Arrays.sort(array, comparator);
        
        List result = new ArrayList();
        
        for( int i=0; i<array.length; i++ )
        {
            result.add(array[i]);
        }
        
        return result;
        
    }
    
    public static IBaseMXMLModel getModelForCustomComponent(String className, IDesignModelContext context) {
    	return getModelForCustomComponent(className, context, false);
    }
    
    /**
     * The model of the MXML file defining the class, found through the context: a read-only copy
     * read from the file when inReadOnly is set, else the shared model.
     */
    public static IBaseMXMLModel getModelForCustomComponent(String className, IDesignModelContext context, boolean inReadOnly) {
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

	    	IClassDefinition classDef = ClassManager.getClass(new XMLName(namespace, localName), context);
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
	    	
	    	IBaseMXMLModel model = null;
	    	try {
				// Any failure while loading is printed and turns into a null model.
				model = inReadOnly ? DesignModelManager.getReadOnlyMXMLModel(mxmlFile)
					: (IBaseMXMLModel) DesignModelPlugin.getDefault().getModelForFile(mxmlFile);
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

	// ======== helpers shared by the model, the design view and the validators

	/**
	 * @return the Array tag of the document's language (fx:Array, mx:Array...)
	 */
	public static XMLName arrayTagName(IDesignModelContext context, IPropertyHolder propertyHolder, String propertyName) {
		if (context != null && !context.isNull() && context.getNamespaceHelper() != null)
			return new XMLName(context.getNamespaceHelper().getLanguageNamespace(), IMXMLConstants.sfArray);
		return arrayTagName;
	}

	/**
	 * Writes a number without a useless fraction: 10.0 gives "10", 2.5 gives "2.5".
	 */
	public static String formatNumber(Number value) {
		if (value == null)
			return null;
		double d = value.doubleValue();
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
			return Long.toString((long)d);
		return value.toString();
	}

	public static String doubleToString(Double value) {
		return formatNumber(value);
	}

	/**
	 * @return "{id}", a data binding to the item of that id
	 */
	public static String createBindingExpression(String id) {
		return "{" + id + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The ids bound by a value such as "{a}", "{[a, b]}" or "a, b".
	 */
	public static String[] getBoundItemIDArray(String value) {
		if (value == null)
			return new String[0];
		String s = value.trim();
		if (s.startsWith("{") && s.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
			s = s.substring(1, s.length() - 1).trim();
		if (s.startsWith("[") && s.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
			s = s.substring(1, s.length() - 1).trim();
		List<String> ids = new ArrayList<String>();
		for (String part : s.split(",")) { //$NON-NLS-1$
			String id = part.trim();
			if (id.length() > 0)
				ids.add(id);
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * @return true if two property values mean the same: equal, or both null or empty
	 */
	public static boolean isValueEquivalent(Object a, Object b) {
		if (a == null || "".equals(a)) //$NON-NLS-1$
			return b == null || "".equals(b); //$NON-NLS-1$
		if (a instanceof String && b instanceof String)
			return ((String)a).trim().equals(((String)b).trim());
		return a.equals(b);
	}

	/**
	 * @return true for a name that can be used as a state name in includeIn/excludeFrom
	 */
	public static boolean isValidStateName(String name) {
		if (name == null || name.length() == 0)
			return false;
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * @return how many elements of the list that come before the item are in the set
	 */
	public static int countPredecessorsInSet(List<?> list, Collection<?> set, Object item) {
		int count = 0;
		for (Object o : list) {
			if (o == item)
				break;
			if (set.contains(o))
				++count;
		}
		return count;
	}

	/**
	 * @return the index of the item among the array's items, or -1
	 */
	public static int getItemIndex(IArray array, IMXMLItem item) {
		int index = 0;
		for (IMXMLItem child : array) {
			if (child == item)
				return index;
			++index;
		}
		return -1;
	}

	/**
	 * @return the component instances held directly by the holder
	 */
	public static List<IComponentInstance> getChildInstances(IInstanceHolder holder) {
		List<IComponentInstance> result = new ArrayList<IComponentInstance>();
		for (IInstance instance : holder.getInstances()) {
			if (instance instanceof IComponentInstance)
				result.add((IComponentInstance)instance);
		}
		return result;
	}

	/**
	 * @return the base items of stateful items (other items as they are), in order
	 */
	public static List<IMXMLItem> getBaseItems(Collection<? extends IMXMLItem> items) {
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		for (IMXMLItem item : items) {
			IMXMLModel model = item.getModel();
			if (model instanceof IStatefulMXMLModel)
				result.add(((IStatefulMXMLModel)model).getBaseItem(item));
			else
				result.add(item);
		}
		return result;
	}

	/**
	 * @return the prefix -> namespace mappings in scope at the tag (inner mappings win)
	 */
	public static Map<String, String> getAllPrefixes(ITag tag) {
		List<ITag> chain = new ArrayList<ITag>();
		for (IMXMLItem item = tag; item != null; item = item.getParent()) {
			if (item instanceof ITag)
				chain.add(0, (ITag)item);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (ITag t : chain) {
			for (ITag.PrefixInfo info : t.getPrefixes())
				result.put(info.prefix, info.nameSpace);
		}
		return result;
	}

	/**
	 * @return the item's id, after giving it a new unique one if it had none
	 */
	public static String getOrCreateId(IMXMLItem item) throws ModelEditException {
		String id = item.getID();
		if (id == null || id.length() == 0) {
			String base = item.getName().getName();
			base = Character.toLowerCase(base.charAt(0)) + base.substring(1);
			id = generateAutoNumberedValue(item.getModel(), "id", base); //$NON-NLS-1$
			item.setID(id);
		}
		return id;
	}

	/**
	 * @return a new id for an event handler's component: the class name (first letter in lower
	 *         case) followed by a number no component of the model uses yet
	 */
	public static String generateAutoNumberedValueForEvents(IMXMLModel model, String className) {
		String base = className;
		int dot = base.lastIndexOf('.');
		if (dot >= 0)
			base = base.substring(dot + 1);
		if (base.length() > 0)
			base = Character.toLowerCase(base.charAt(0)) + base.substring(1);
		return generateAutoNumberedValue(model, "id", base); //$NON-NLS-1$
	}

	/**
	 * @return the text between the item's open and close tags
	 */
	public static String getTagContentAsString(IMXMLItem item) {
		if (item instanceof Tag) {
			String text = ((Tag)item).getInnerText();
			return text == null ? "" : text; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return the ids (or tag names) of the item and its ancestors, outermost first, joined by
	 *         dots; with skipRoot the document root is left out
	 */
	public static String getNormalizedPath(IMXMLItem item, boolean skipRoot) {
		List<String> names = new ArrayList<String>();
		for (IMXMLItem i = item; i != null; i = i.getParent()) {
			if (skipRoot && i.getParent() == null)
				break;
			if (i.isAttribute() || i instanceof VirtualArray)
				continue;
			String id = i.getID();
			names.add(0, id != null && id.length() > 0 ? id : i.getName().getName());
		}
		StringBuilder result = new StringBuilder();
		for (String name : names) {
			if (result.length() > 0)
				result.append('.');
			result.append(name);
		}
		return result.toString();
	}

	/**
	 * Visits the items and their children, the private ones (e.g. fx:Private) too.
	 */
	public static void visitIncludingPrivate(IDesignItem item, IDesignModel.IDesignModelVisitor visitor) {
		visitor.preVisit(item);
		List<? extends IDesignItem> children = item instanceof Tag ? ((Tag)item).getTagChildren() : item.getChildren();
		if (children != null) {
			for (IDesignItem child : new ArrayList<IDesignItem>(children))
				visitIncludingPrivate(child, visitor);
		}
		visitor.postVisit(item);
	}

	/**
	 * Visits the item, then its children (the private ones, e.g. fx:Private, only if the visitor
	 * wants them), until the visitor stops; SkipChildren skips the item's subtree.
	 * 
	 * @return false if the visitor stopped the traversal
	 */
	public static boolean visit(IDesignItem item, IDesignModel.IDesignModelVisitor2 visitor) {
		IDesignModel.IDesignModelVisitor2.VisitResult result = visitor.visit(item);
		if (result == IDesignModel.IDesignModelVisitor2.VisitResult.StopImmediately)
			return false;
		if (result == IDesignModel.IDesignModelVisitor2.VisitResult.SkipChildren)
			return true;
		List<? extends IDesignItem> children = visitor.wantPrivateTags() && item instanceof Tag ? ((Tag)item).getTagChildren() : item.getChildren();
		if (children != null) {
			for (IDesignItem child : new ArrayList<IDesignItem>(children)) {
				if (!visit(child, visitor))
					return false;
			}
		}
		return true;
	}

	/**
	 * @return true if a is b or one of b's ancestors (parents only, no other checks)
	 */
	public static boolean isAncestorOfFAST(IDesignItem a, IDesignItem b) {
		for (IDesignItem i = b; i != null; i = i.getParentItem()) {
			if (i == a)
				return true;
		}
		return false;
	}

	/**
	 * @return true for an inline component definition (a Component tag of the language)
	 */
	public static boolean isComponentBlock(IMXMLItem item) {
		if (item == null || item.getName() == null)
			return false;
		if (!"Component".equals(item.getName().getName())) //$NON-NLS-1$
			return false;
		IMXMLModel model = item.getModel();
		IDesignModelContext context = model == null ? null : model.getContext();
		if (context == null || context.isNull() || context.getNamespaceHelper() == null)
			return true;
		return context.getNamespaceHelper().getLanguageNamespace().equals(item.getName().getXMLNamespace());
	}

	/**
	 * @return true if the item is the transitions property of a component
	 */
	public static boolean isTransitions(IDesignItem item) {
		return item instanceof IMXMLProperty && "transitions".equals(((IMXMLProperty)item).getPropertyName()); //$NON-NLS-1$
	}

	/**
	 * @return the closest component ancestor that holds the item in its content (children)
	 */
	public static IComponentInstance getContentParent(IMXMLItem item) {
		if (item == null)
			return null;
		for (IMXMLItem parent = item.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof IContentHolder)
				return (IComponentInstance)parent;
			if (parent instanceof IMXMLProperty && !(parent instanceof DefaultProperty))
				return null;
		}
		return null;
	}

	public static IComponentInstance getContentParent(IComponentInstance item) {
		return getContentParent((IMXMLItem)item);
	}

	/**
	 * @return the closest component ancestor of the item, through content or a property
	 */
	public static IComponentInstance getContentOrPropertyParent(IMXMLItem item) {
		if (item == null)
			return null;
		for (IMXMLItem parent = item.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof IComponentInstance)
				return (IComponentInstance)parent;
		}
		return null;
	}

	public static IComponentInstance getContentOrPropertyParent(IComponentInstance item) {
		return getContentOrPropertyParent((IMXMLItem)item);
	}

	/**
	 * @return the component whose layout places the item
	 */
	public static IComponentInstance getLayoutParent(IComponentInstance item) {
		return getContentParent(item);
	}

	/**
	 * @return true if the container places its children where their x and y say: an MX Canvas,
	 *         an MX container with layout="absolute", or a Spark container with a basic layout
	 */
	public static boolean usesAbsolutePositioning(IComponentInstance container, IComponentInstance child) {
		if (container == null)
			return false;
		String asClass = container.getAsClass();
		if ("mx.containers.Canvas".equals(asClass) || container.isInstanceOf("mx.containers.Canvas")) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		Object layout = container.getPropertyValue("layout"); //$NON-NLS-1$
		if (layout instanceof String)
			return "absolute".equals(((String)layout).trim()); //$NON-NLS-1$
		if (layout instanceof IMXMLItem)
			return "BasicLayout".equals(((IMXMLItem)layout).getName().getName()); //$NON-NLS-1$
		if (container.isInstanceOf("spark.components.HGroup") || container.isInstanceOf("spark.components.VGroup") //$NON-NLS-1$ //$NON-NLS-2$
				|| container.isInstanceOf("spark.components.TileGroup")) //$NON-NLS-1$
			return false;
		return container.isInstanceOf("spark.components.Group") //$NON-NLS-1$
				|| container.isInstanceOf("spark.components.SkinnableContainer"); //$NON-NLS-1$
	}

	/**
	 * @return 1 if the container places its children absolutely, 0 if it lays them out itself,
	 *         -1 when the model does not tell (no layout set and no container class known here)
	 */
	public static int usesAbsolutePositioningNew(IComponentInstance container, IComponentInstance child) {
		if (container == null)
			return 0;
		if (container.getPropertyValue("layout") == null && !container.isInstanceOf("mx.containers.Canvas") //$NON-NLS-1$ //$NON-NLS-2$
				&& !container.isInstanceOf("spark.components.Group") //$NON-NLS-1$
				&& !container.isInstanceOf("spark.components.SkinnableContainer")) //$NON-NLS-1$
			return -1;
		return usesAbsolutePositioning(container, child) ? 1 : 0;
	}

	/**
	 * @return true if an ancestor places the item with a layout of its own (not absolute)
	 */
	public static boolean hasManagedLayoutAncestor(IBaseMXMLItem item) {
		IComponentInstance child = item instanceof IComponentInstance ? (IComponentInstance)item : null;
		for (IComponentInstance parent = getContentParent(item); parent != null; parent = getContentParent(parent)) {
			if (!usesAbsolutePositioning(parent, child))
				return true;
			child = parent;
		}
		return false;
	}

	/**
	 * @return true if the item is a component shown on screen (its class is a display object
	 *         component or a graphic element)
	 */
	public static boolean isVisualComponent(IMXMLItem item) {
		if (!(item instanceof IComponentInstance))
			return false;
		IMXMLModel model = item.getModel();
		if (model == null || model.getContext() == null || model.getContext().isNull())
			return false;
		String asClass = ((IComponentInstance)item).getAsClass();
		return MXMLQueries.isVisualComponent(asClass,
				EditorUtility.getProjectForEclipseProject(model.getContext().getProject(), false));
	}

	/**
	 * @return true if a component directly inside the item is shown on screen
	 */
	public static boolean hasVisualSubComponents(IMXMLItem item) {
		if (item == null)
			return false;
		for (IMXMLItem child : item.getChildren()) {
			if (isVisualComponent(child))
				return true;
			if (child instanceof IMXMLProperty || child instanceof VirtualArray || child instanceof IArray) {
				if (hasVisualSubComponents(child))
					return true;
			}
		}
		return false;
	}

	public static boolean hasVisualSubComponents(IComponentInstance item) {
		return hasVisualSubComponents((IMXMLItem)item);
	}

	/**
	 * @return the source file (.mxml, then .as) of a class, found on the source paths of the
	 *         model's context
	 */
	public static IFile getDefinitionFile(IDesignModelContext context, String asClass) {
		if (asClass == null || context == null || context.isNull())
			return null;
		String path = asClass.replace('.', '/');
		IFile file = context.getFile(path + ".mxml"); //$NON-NLS-1$
		if (file != null && file.exists())
			return file;
		file = context.getFile(path + ".as"); //$NON-NLS-1$
		if (file != null && file.exists())
			return file;
		return null;
	}

	/**
	 * @return the source file of the class named by the component's property (e.g. skinClass)
	 */
	public static IFile getFactoryDefinitionFile(IComponentInstance component, String propertyName) {
		String className = component.getPropertyStringValue(propertyName);
		if (className == null)
			return null;
		className = className.trim();
		if (className.startsWith("{") && className.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
			className = className.substring(1, className.length() - 1).trim();
		return getDefinitionFile(component.getModel().getContext(), className);
	}

	/**
	 * @return the MXML or FXG file of the project that defines the component's class
	 */
	public static IFile getVisualDefinitionSourceInProject(IComponentInstance component) {
		IDesignModelContext context = component.getModel() == null ? null : component.getModel().getContext();
		String asClass = component.getAsClass();
		if (asClass == null || context == null || context.isNull())
			return null;
		String path = asClass.replace('.', '/');
		IFile file = context.getFile(path + ".mxml"); //$NON-NLS-1$
		if (file != null && file.exists())
			return file;
		file = context.getFile(path + ".fxg"); //$NON-NLS-1$
		if (file != null && file.exists())
			return file;
		return null;
	}

	/**
	 * @return true if the item is an instance of a graphic defined by an FXG file
	 */
	public static boolean isFXGInstance(IMXMLItem item) {
		if (!(item instanceof IComponentInstance))
			return false;
		IFile file = getVisualDefinitionSourceInProject((IComponentInstance)item);
		return file != null && "fxg".equalsIgnoreCase(file.getFileExtension()); //$NON-NLS-1$
	}

	public static boolean isFXGInstance(IComponentInstance item) {
		return isFXGInstance((IMXMLItem)item);
	}

	/**
	 * @return the FXG file defining the graphic the component is an instance of
	 */
	public static IFile getDefinitionForFXGAsset(IComponentInstance item) throws CoreException {
		IFile file = getVisualDefinitionSourceInProject(item);
		if (file == null || !"fxg".equalsIgnoreCase(file.getFileExtension())) //$NON-NLS-1$
			throw new CoreException(new Status(IStatus.ERROR, "com.adobe.flexbuilder.mxmlmodel", //$NON-NLS-1$
					"No FXG definition for " + item.getAsClass())); //$NON-NLS-1$
		return file;
	}

	/**
	 * @return the class of the code model of the project, or null
	 */
	public static IClassDefinition getCodeModelClass(org.eclipse.core.resources.IProject project, String qualifiedName) {
		if (project == null || qualifiedName == null)
			return null;
		synchronized (CMFactory.getLockObject()) {
			IProject cmProject = EditorUtility.getProjectForEclipseProject(project, false);
			if (cmProject == null)
				return null;
			IClassNameIndex index = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
			return index == null ? null : index.getByQualifiedName(qualifiedName);
		}
	}

	/**
	 * @return the compiler project of the code model project of the project, or null
	 */
	private static ICompilerProject getCompilerProject(org.eclipse.core.resources.IProject project) {
		IProject cmProject = EditorUtility.getProjectForEclipseProject(project, false);
		return cmProject == null ? null : cmProject.getCompilerProject();
	}

	public static IDefinition getCodeModelDefinition(org.eclipse.core.resources.IProject project, String qualifiedName) {
		return getCodeModelClass(project, qualifiedName);
	}

	/**
	 * @return true if the definition was read from the file
	 */
	public static boolean isContentsOfFile(IDefinition definition, IFile file) {
		if (definition == null || file == null || file.getLocation() == null)
			return false;
		String path = definition.getSourcePath();
		if (path == null)
			path = definition.getContainingFilePath();
		return path != null && new org.eclipse.core.runtime.Path(path).equals(file.getLocation());
	}

	/**
	 * @return the path of the source file of a skin class, or null if it is not in source
	 */
	public static IPath getSkinSourceFilePath(org.eclipse.core.resources.IProject project, String skinClass) {
		IClassDefinition c = getCodeModelClass(project, skinClass);
		if (c == null)
			return null;
		String path = c.getContainingSourceFilePath(getCompilerProject(project));
		return path == null ? null : new org.eclipse.core.runtime.Path(path);
	}

	/**
	 * @return the class named by the HostComponent metadata of the document (a skin), or null
	 */
	public static String getHostComponentClass(IMXMLModel model) {
		if (!(model instanceof AbstractMXMLModel) || ((AbstractMXMLModel)model).getMetadataTag() == null)
			return null;
		String text = getTagContentAsString(((AbstractMXMLModel)model).getMetadataTag());
		Matcher m = Pattern.compile("\\[\\s*HostComponent\\s*\\(\\s*[\"']([^\"']+)[\"']").matcher(text); //$NON-NLS-1$
		return m.find() ? m.group(1).trim() : null;
	}

	/**
	 * @return the skin parts ([SkinPart] variables) of the class and of its base classes
	 */
	public static SkinPartsInfo getSkinPartsForType(org.eclipse.core.resources.IProject project, String qualifiedName) {
		List<SkinPartInfo> parts = new ArrayList<SkinPartInfo>();
		IClassDefinition c = getCodeModelClass(project, qualifiedName);
		if (c != null) {
			synchronized (CMFactory.getLockObject()) {
				IMetaTag[] attributes = c.findSkinParts(getCompilerProject(project), new ArrayList<ICompilerProblem>()); //$NON-NLS-1$
				if (attributes != null) {
					for (IMetaTag attribute : attributes) {
						// the attribute is named after the variable it decorates
						String required = attribute.getAttributeValue("required"); //$NON-NLS-1$
						parts.add(new SkinPartInfo(attribute.getDecoratedDefinition().getBaseName(), attribute.getDecoratedDefinition().getTypeAsDisplayString(), //$NON-NLS-1$
								"true".equals(required))); //$NON-NLS-1$
					}
				}
			}
		}
		return new SkinPartsInfo(parts);
	}

	/**
	 * @return true if the skin document defines (by id) every required part of its host
	 *         component; with checkAll, every part
	 */
	public static boolean hasRequiredSkinParts(IComponentInstance skinRoot, boolean checkAll) {
		IMXMLModel model = skinRoot.getModel();
		String host = getHostComponentClass(model);
		if (host == null || model.getContext() == null || model.getContext().isNull())
			return true;
		SkinPartsInfo info = getSkinPartsForType(model.getContext().getProject(), host);
		for (SkinPartInfo part : info.parts) {
			if ((checkAll || part.required) && model.findItemByID(part.name) == null)
				return false;
		}
		return true;
	}

	/**
	 * @return true if the component's id is the name of a skin part of the document's host
	 *         component
	 */
	public static boolean isAssignedPart(IComponentInstance component) {
		String id = component.getID();
		IMXMLModel model = component.getModel();
		String host = getHostComponentClass(model);
		if (id == null || host == null || model.getContext() == null || model.getContext().isNull())
			return false;
		for (SkinPartInfo part : getSkinPartsForType(model.getContext().getProject(), host).parts) {
			if (id.equals(part.name))
				return true;
		}
		return false;
	}

	/**
	 * @return true if the value names a class of the project's source (styling code such as a
	 *         skin class)
	 */
	public static boolean hasStylingCode(String value, IDesignModelContext context, org.eclipse.core.resources.IProject project) {
		if (value == null || value.length() == 0)
			return false;
		String className = value.trim();
		if (className.startsWith("{") && className.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
			className = className.substring(1, className.length() - 1).trim();
		if (getDefinitionFile(context, className) != null)
			return true;
		return getSkinSourceFilePath(project, className) != null;
	}

	/**
	 * @return the element type of a Vector property ("Vector.&lt;T&gt;" gives T), or null
	 */
	public static String getVectorPropertyType(IMXMLProperty property) {
		IMXMLItem component = property.getComponent();
		if (!(component instanceof IPropertyHolder))
			return null;
		ITagAttribute info = ((IPropertyHolder)component).getPropertyInfo(property.getPropertyName());
		String type = null;
		if (info instanceof ITagInspectableAttribute) {
			Object definition = ((ITagInspectableAttribute)info).getInspectable();
			if (definition instanceof IDefinition)
				type = ((IDefinition)definition).getTypeAsDisplayString();
		}
		if (type == null)
			return null;
		Matcher m = Pattern.compile("Vector\\.<(.+)>").matcher(type); //$NON-NLS-1$
		return m.matches() ? m.group(1) : null;
	}

	/**
	 * @return true if the property is a style declared as inheriting
	 */
	public static boolean isInheritingStyle(IMXMLProperty property) {
		IMXMLItem component = property.getComponent();
		if (!(component instanceof IPropertyHolder))
			return false;
		ITagAttribute info = ((IPropertyHolder)component).getPropertyInfo(property.getPropertyName());
		return info instanceof ITagStyleAttribute && ((ITagStyleAttribute)info).getStyleTag() != null
				&& ((ITagStyleAttribute)info).getStyleTag().isInheriting();
	}

	/**
	 * @return the names of the text layout format properties (styles of the text components)
	 */
	public static Collection<String> getAllTextLayoutProperties(org.eclipse.core.resources.IProject project) {
		List<String> result = new ArrayList<String>();
		IClassDefinition c = getCodeModelClass(project, "spark.components.RichEditableText"); //$NON-NLS-1$
		if (c != null) {
			synchronized (CMFactory.getLockObject()) {
				for (IClassDefinition ancestor : c.resolveAncestry(getCompilerProject(project))) {
					IMetaTag[] styles = ancestor.getMetaTagsByName("Style"); //$NON-NLS-1$
					if (styles == null)
						continue;
					for (IMetaTag style : styles) {
						String name = style.getAttributeValue("name"); //$NON-NLS-1$
						if (name != null && !result.contains(name))
							result.add(name);
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return true if the custom component the content holder instantiates shows children of its
	 *         own (its definition has visual content)
	 */
	public static boolean definitionHasVisibleChildren(IContentHolder holder) {
		IMXMLModel model = holder.getModel();
		if (model == null || model.getContext() == null || model.getContext().isNull())
			return false;
		IMXMLModel definition = getModelForCustomComponent(holder.getAsClass(), model.getContext());
		if (definition == null || !(definition.getRoot() instanceof IContentHolder))
			return false;
		for (IMXMLItem child : ((IContentHolder)definition.getRoot()).getContent()) {
			if (isVisualComponent(child))
				return true;
		}
		return false;
	}

	/**
	 * Sets the property to the mixed content (text with tags) of the host.
	 */
	public static void copyMixedContentValueIntoProperty(PropertyHolder holder, String propertyName, IMixedContentHost host) throws ModelEditException {
		IMixedContentHost newValue = holder.newMixedContentPropertyValue(propertyName);
		for (IMixedContentItem item : host.getMixedContentChildren()) {
			if (item instanceof IMixedContentString)
				newValue.newChildString(((IMixedContentString)item).getStringData(), null);
			else if (item instanceof IMixedContentTag)
				newValue.newChildTag(((IMixedContentTag)item).getName().getName(), null);
		}
	}

	/**
	 * @return a stateful model over a copy of the base model of the given one
	 */
	public static IStatefulMXMLModel cloneStatefulModel(IStatefulMXMLModel model) {
		IBaseMXMLModel base = model.getBaseModel();
		MXMLModel copy = new MXMLModel();
		copy.setContext(base.getContext());
		copy.setTextProvider(new StringBufferTextProvider(new StringBuffer(base.getTextProvider().getText()),
				base.getTextProvider().getProject()));
		IStatefulMXMLModel result = StatefulMXMLModelFactory.getStatefulModel(copy);
		((IStatefulComponentInstance)result.getRoot()).setViewedState(
				((IStatefulComponentInstance)model.getRoot()).getViewedState());
		return result;
	}
}
