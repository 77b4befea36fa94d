/*
 * Turns a CSS selector, given as source text, as a SAC selector tree or as a full-name string,
 * into a small model of subject, id, state, style names and an optional ancestor, and renders that
 * model back as a full, flex or source name. The text constructor wraps the selector in a one-rule
 * stylesheet, parses it, and hands the single selector to initFromSelector, which walks the tree
 * through isValid and isValidCondition and fills the fields as a side effect. getName climbs the
 * ancestor chain recursively and uses convertSubject for each subject. Whether the project follows
 * Flex 3 rules, read from settings, compiler arguments or the SDK version, changes both validation
 * and name formatting.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.cssutils.css.FontFaceRule;
import com.adobe.flexbuilder.cssutils.css.Logger;
import com.adobe.flexbuilder.cssutils.css.Rule;
import com.adobe.flexbuilder.cssutils.css.RuleList;
import com.adobe.flexbuilder.cssutils.css.StyleSheet;
import com.adobe.flexbuilder.cssutils.fonts.FontFace;
import com.adobe.flexbuilder.cssutils.fonts.FontManager;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.osgi.framework.Version;
import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * A StyleSelector can retrieve the selector name for a given selector.
 * It can return the name needed in a variety of contexts - the flex display
 * name, the source name with namespace prefixes, or the fully-qualified name.
 * 
 * For example, for the class spark.components.Label the full name is
 * "spark.components::Label". The source name maps the class to the tag used
 * in MXML source, such as "s|Label", and adds namespaces to the file as
 * necessary.
 */
public class StyleSelector implements IStyleSelector 
{
	/**
	 * full yields "package::Class" subjects; flex drops the package, and under Flex 3 rules also
	 * drops the subject when conditions exist; source yields "prefix|Class" tags and records any
	 * prefixes it had to invent.
	 */
	private enum NameType { full, flex, source };
	
	/**
	 * "*" is the universal subject; after a tree walk this holds the qualified class name when the
	 * tag resolves, otherwise the bare local tag name.
	 */
	private String subject = "*";
	private String id;
	private String state;
	/**
	 * Starts empty so getStyles, getConditions and hashCode never meet null; addStyle replaces the
	 * array rather than mutating it.
	 */
	private String[] styles = new String[0];
	/**
	 * The selector to the left of a descendant combinator; a chain of ancestors renders as "A B
	 * C".
	 */
	private IStyleSelector ancestor;
	
	/** true if this is a valid selector/rule that we understand */
	public boolean isValid;

	/**
	 * May be null; the compatibility version then falls back to the current one, so Flex 3 rules
	 * don't apply and no tag lookups are made.
	 */
	private IProject project;
	
	/**
	 * Initialize from a source selector (someplace in the project).
	 * This handles parsing the style name and matching any namespace
	 * names into flexnames if possible.
	 */
	public StyleSelector(String sourceSelector, IProject project, 
					org.apache.flex.compiler.common.PrefixMap namespaces)
	{
		// Set before parsing because initFromSelector reads it for the compatibility check and tag
		// lookups.
		this.project = project;
		StyleSheet ss = new StyleSheet();
		StringBuilder sb = new StringBuilder();
		if (namespaces != null)
		{
			for (String namespacePrefix : namespaces.getAllPrefixes())
			{
				// Declaring every known prefix lets a namespaced selector such as s|Label parse
				// with its namespace URI attached to the element.
				sb.append("@namespace "+namespacePrefix+" \""+
							namespaces.getNamespaceForPrefix(namespacePrefix)+"\";\n");
			}
		}
		// An empty declaration block turns the bare selector into a complete rule the parser
		// accepts.
		sb.append(sourceSelector+" {}\n");
			
		// Messages are discarded and no fonts are loaded, so parsing has no side effects; failure
		// is detected afterwards through errorsExist.
		ss.parse(IMXMLConstants.emptyString, 
					new StringReader(sb.toString()), 
					new StyleParseLogger(), 
					new DummyFontManager());
		isValid = !ss.errorsExist();
		if (isValid)
		{
			RuleList rules = ss.getCssRules();
			// Reset so that only the two accepted shapes set it back: a single style rule with
			// exactly one selector, or a font-face rule; "A, B", several rules or other rule types
			// stay invalid.
			isValid = false;
			if (rules.getLength() == 1)
			{
				Rule rule = rules.item(0);
				if (rule instanceof com.adobe.flexbuilder.cssutils.css.StyleRule)
				{
					com.adobe.flexbuilder.cssutils.css.StyleRule styleRule = (com.adobe.flexbuilder.cssutils.css.StyleRule)rule;
					SelectorList sl = styleRule.getSelectorList();
					if (sl.getLength() == 1)
					{
						// Set before the walk, but initFromSelector overwrites it with its own
						// result.
						isValid = true;
						initFromSelector(sl.item(0));
					}
				}
				else if (rule instanceof FontFaceRule)
				{
					isValid = true;
					initFontFaceRule((FontFaceRule)rule);
				}
			}
		}
	}
	
	/**
	 * Initialize from component pieces of a selector.
	 */
	public StyleSelector(IStyleSelector ancestor, String name, String conditions,
					IProject project)
	{
		if (name == null || name.length() == 0)
			name = "*";
		if (conditions != null)
		{
			// The lookahead split keeps each delimiter at the front of its piece: ".a.b#x:up"
			// gives ".a", ".b", "#x", ":up". Pieces without a delimiter are ignored, and a later
			// id or state overwrites an earlier one.
			String[] conds = conditions.split("(?=[:.#])");
			List<String> tmpStyles = new ArrayList<String>(conds.length);
			for (String cond : conds)
			{
				if (cond.startsWith("."))
					tmpStyles.add(cond.substring(".".length()));
				else if (cond.startsWith("#"))
					this.id = cond.substring("#".length());
				else if (cond.startsWith(":"))
					this.state = cond.substring(":".length());
			}
			this.styles = tmpStyles.toArray(new String[tmpStyles.size()]);
		}
		this.ancestor = ancestor;
		this.subject = name;
		this.project = project;
		// With null conditions the styles stay empty and validity rests on subject, ancestor and
		// project alone.
		isValid = areFieldsValid();
	}
	
	/**
	 * Determines whether the fields of the selector make a valid selector.
	 * Flex 3 (or Flex 3 compatible) projects only allow a type selector or a
	 * single style name, without ancestor, id or state; otherwise any
	 * combination is valid.
	 * @return - true if the selector is valid, false otherwise.
	 */
	private boolean areFieldsValid() 
	{
		// Under Flex 3 rules "Button", ".red" and "Button.red" pass, while "*", ".a.b", "A B",
		// "#x" and ":up" fail; without those rules every combination passes.
		if (isFlex3orFlex3Compatible(project)) 
		{ 
			if (getSubject().equals("*") && getStyles().length == 0)
				return false;
			if (getAncestor() != null)
				return false;
			if (getID() != null)
				return false;
			if (getState() != null)
				return false;
			if (getStyles().length > 1)
				return false;
		}
		
		return true;
	}

	/**
	 * Builds from a SAC tree; setAncestor uses this for each ancestor, which gets its own validity
	 * flag.
	 */
	public StyleSelector(Selector sumoSelector, IProject project)
	{
		this.project = project;
		initFromSelector(sumoSelector);
	}

	private void initFromSelector(Selector selector)
	{
		// The walk fills the fields, so areFieldsValid must run after it; short-circuiting skips
		// the field check when the walk already failed.
		isValid = isValid(selector, isFlex3orFlex3Compatible(project)) && areFieldsValid();		
	}
	
	private void initFontFaceRule(FontFaceRule rule)
	{
		// Only the subject changes, so every name type renders just "@font-face", since
		// convertSubject finds no dot in it.
		subject = "@font-face";
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IStyleSelector#getFullName()
	 */
	public ISelectorFullName getFullName()
	{
		// The prefix manager and map may be null here because only the source name type touches
		// them.
		return new SelectorFullName(getName(this, project, NameType.full, null, null));
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IStyleSelector#getFlexName()
	 */
	public ISelectorFlexName getFlexName()
	{
		return new SelectorFlexName(getName(this, project, NameType.flex, null, null));
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IStyleSelector#getSourceName(org.apache.flex.compiler.common.PrefixMap)
	 */
	public ISelectorSourceName getSourceName(org.apache.flex.compiler.common.PrefixMap prefixesInSourceCode)
	{
		// Collects prefixes invented anywhere along the ancestor chain so the caller can add
		// matching declarations to the source file.
		PrefixMap newSourcePrefixes = new PrefixMap();
		PrefixManager pm = new PrefixManager(prefixesInSourceCode);
		String nameString = getName(this, project, NameType.source, pm, newSourcePrefixes);
		return new SelectorSourceName(nameString, newSourcePrefixes);
	}
	
	private static String getName(IStyleSelector selector, IProject project, 
					NameType nameType, PrefixManager pm, PrefixMap newSourcePrefixes)
	{
		StringBuilder result = new StringBuilder();
		if (selector.getAncestor() != null)
		{
			// Recursing first puts outer selectors first, e.g. "mx.containers::HBox
			// spark.components::Label".
			result.append(getName(selector.getAncestor(), project, nameType, pm, newSourcePrefixes));
			result.append(" "); // descendant combinator
		}
		String[] conditions = selector.getConditions();
		// A flex name under Flex 3 rules with conditions omits the subject, so Button with style
		// red gives ".red". Elsewhere the subject is written, except that "*" is dropped when
		// conditions follow, turning "*.red" into ".red".
		if ((nameType != NameType.flex) || (conditions.length <= 0) || !isFlex3orFlex3Compatible(project)) 
		{			
			if (selector.getSubject().equals("*"))
			{
				if (conditions.length == 0)
					result.append("*");
			}
			else
			{
				result.append(convertSubject(selector, project, nameType, pm, newSourcePrefixes));
			}
		}
		// Conditions come out as styles, then id, then state, matching getConditions.
		for (String condition : conditions)
		{
			result.append(condition);
		}
		
		return result.toString();
	}
	
	private static String convertSubject(IStyleSelector selector, IProject project, 
					NameType nameType, PrefixManager pm, PrefixMap newSourcePrefixes) 
	{
		// A subject with no dot is already unqualified and is returned unchanged for every name
		// type.
		int lastDot = selector.getSubject().lastIndexOf('.');
		if (lastDot == -1)
		{
			return selector.getSubject();
		}
		String unqualifiedSubject = selector.getSubject().substring(lastDot+1);
		if (nameType == NameType.source)
		{
			if (isFlex3orFlex3Compatible(project))
			{
				// pre Flex4 projects don't handle source namespaces
				return unqualifiedSubject;
			}
			else if (project != null)
			{
				// Code model lookups run under the shared lock, the same one getFullyQualifiedName
				// takes.
				synchronized (CMFactory.getLockObject())
				{
					INamespaceHelper helper = NamespaceUtils.createHelper(project);
					XMLName xn = helper.getTagForClass(selector.getSubject());
					if (xn != null)
					{
						// A tag with an empty namespace needs no prefix, so only its local name is
						// used.
						if (xn.getXmlNamespace().length() == 0)
							return xn.getName();
						
						// An existing prefix is reused; otherwise an unused one is created for the
						// namespace and recorded so that the returned name and the new
						// declarations agree.
						String prefix = pm.getExistingPrefix(xn.getXmlNamespace());
						if (prefix == null)
						{
							prefix = pm.createUnusedPrefix(xn.getXmlNamespace(), project);
							newSourcePrefixes.add(prefix, xn.getXmlNamespace());
						}
						// An empty prefix stands for the default namespace, so the name is written
						// bare.
						if (prefix.length() > 0)
							return prefix + "|" + unqualifiedSubject;
						else
							return unqualifiedSubject;
					}
				}
			}
			// Reached when the project is null or no tag maps to the class; the unqualified name
			// is the fallback.
			GlobalLog.log("Could not map '"+selector.getSubject()+"' to a selector", null);
			return unqualifiedSubject;
		}
		else if ((nameType != NameType.flex) || !isFlex3orFlex3Compatible(project))
		{
			// "spark.components.Label" has its last dot at index 16, giving "spark.components" +
			// "::" + "Label".
			return selector.getSubject().substring(0, lastDot) + "::" + unqualifiedSubject;
		}
		else
		{
			// Flex names under Flex 3 rules show only the class name.
			return unqualifiedSubject;
		}
	}

	public boolean followsFlex3Rules() 
	{
		return isFlex3orFlex3Compatible(project);
	}
	
	/**
	 * If the Project is Flex 3 or Flex 3 compatible return true.
	 * 
	 * Example: Flex 4 where compatibilty mode set to Flex 3.
	 */
	public static boolean isFlex3orFlex3Compatible(IProject project)
	{
		Version version = getFlexCompatibilityVersion(project);
		// Any version below 4, including one forced by compatibility settings, counts as Flex 3.
		if (version.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
			return true;

		return false;
	}

	/**
	 * Precedence: the compatibility-mode setting, then a -compatibility-version argument, then the
	 * SDK version, else the current version.
	 */
	private static Version getFlexCompatibilityVersion(IProject project) 
	{
		if (project != null) 
		{
			IActionScriptProject asProject = ActionScriptCore.getProject(project);
			if (asProject != null)
			{
				IActionScriptProjectSettings settings = asProject.getProjectSettings();
				if (settings.isFlex3CompatibilityMode())
					return FlexProjectConstants.FLEX_VERSION_3;

				// If compatiblity- command set .. get it and check.
				String args = settings.getAdditionalCompilerArgs();
				// Matches "-compatibility-version=3.0.0" or with a space, capturing "3.0.0"; a
				// value Version rejects falls through to the SDK check.
				Pattern p = Pattern.compile("-compatibility-version[ =]([0-9.]+)");
				Matcher m = p.matcher(args);
				if (m.find()) 
				{
					String version = m.group(1);
					try 
					{
						return new Version(version);
					}
					catch (IllegalArgumentException e) {}
				}

				IFlexSDK sdk = settings.getFlexSDK();
				if (sdk != null)
					return sdk.getVersion();
			}
		}
		return FlexProjectConstants.FLEX_VERSION_CURRENT;
	}

	@Override
	public String toString()
	{
		// this will return the full name, but it's not necessarily the best string
		// representation to use when debugging.
		return getFullName().toString();
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Accepts any IStyleSelector and compares through its getters; ancestors are compared
		// through their own equals, while isValid and project are ignored.
		if (other instanceof IStyleSelector)
		{
			IStyleSelector otherSel = (IStyleSelector) other;
			if (!objectsEqual(subject, otherSel.getSubject()))
				return false;
			if (!objectsEqual(id, otherSel.getID()))
				return false;
			if (!objectsEqual(state, otherSel.getState()))
				return false;
			if (!Arrays.equals(styles, otherSel.getStyles()))
				return false;
			if (!objectsEqual(ancestor, otherSel.getAncestor()))
				return false;
			return true;
		}
		return false;
	}
    
	private boolean objectsEqual(Object obj1, Object obj2) 
	{
		return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
	}

	@Override
	public int hashCode()
	{
		// Sums the hashes of the same fields equals compares, so equal selectors give equal
		// hashes.
		int result = subject.hashCode();
		if (id != null)
			result += id.hashCode();
		if (state != null)
			result += state.hashCode();
		for (String style : styles)
		{
			result += style.hashCode();
		}
		if (ancestor != null)
			result += ancestor.hashCode();
		return result;
	}

	/**
	 * Handles translating from SUMO to our internal Selectors and Names.
	 */
	private boolean isValid(Selector selector, boolean isFlex3orFlex3Compatible)
	{
		// Conditional selectors pair a simple selector with conditions, and descendant selectors
		// pair an ancestor with a simple selector; each part is validated recursively.
		switch (selector.getSelectorType())
		{
			case Selector.SAC_CONDITIONAL_SELECTOR: // .style1, #id1, :state 
				ConditionalSelector conditionalSelector = (ConditionalSelector)selector;
				// first deal with the simple selector
				if (!isValid(conditionalSelector.getSimpleSelector(), isFlex3orFlex3Compatible))
					return false;
				// now deal with the conditions
				if (!isValidCondition(conditionalSelector.getCondition()))
					return false;
				break;
			case Selector.SAC_ELEMENT_NODE_SELECTOR: // Button
				ElementSelector elementSelector = (ElementSelector)selector;
				// Under Flex 3 rules the namespace is dropped, so getFullyQualifiedName keeps the
				// local name, e.g. "Button".
				String namespace = isFlex3orFlex3Compatible ? "" : elementSelector.getNamespaceURI();
				String tag = elementSelector.getLocalName();
				subject = getFullyQualifiedName(new XMLName(namespace, tag));
				break;
			case Selector.SAC_DESCENDANT_SELECTOR: // HBox Button
				DescendantSelector descendantSelector = (DescendantSelector)selector;
				Selector ancestor = descendantSelector.getAncestorSelector();
				// The ancestor subtree becomes its own StyleSelector; an invalid ancestor makes
				// this selector invalid too.
				this.setAncestor(ancestor);
				if (!this.ancestor.isValid())
					return false;
				// now deal with the actual selector
				if (!isValid(descendantSelector.getSimpleSelector(), isFlex3orFlex3Compatible))
					return false;
				break;
			default: 
				// not a simple selector or one that we understand.
				return false;
		}
		
		return true;
	}

	private String getFullyQualifiedName(final XMLName xn) 
	{
		// An empty local name is the universal element, so it maps back to "*".
		if (xn.getName().length() == 0)
		{
			return "*";
		}
		else if (xn.getXmlNamespace().length() == 0)
		{
			return xn.getName();
		}
		else 
		{
			synchronized(CMFactory.getLockObject()) 
			{
				// A tag that resolves to a class yields the class's qualified name; one that
				// doesn't keeps its local name.
				IClassDefinition cls = getClass(xn);
				if (cls != null)
				{
					return cls.getQualifiedName();
				}
				else
				{
					return xn.getName();
				}
			}
		}
	}

	private IClassDefinition getClass(XMLName xn) 
	{
		ITagInformation ti = getTagInformation(xn);
		if (ti != null)
			return ti.getClassForTag();
		else
			return null;
	}

	private ITagInformation getTagInformation(XMLName xn) 
	{
		if (project != null)
		{
			// Looks up the code model project and its "tagInfo" index; any missing link returns
			// null, which leaves the tag unresolved.
			com.adobe.flexbuilder.codemodel.project.IProject pr = CMFactory.getManager().getProjectFor(project);
			if (pr != null)
			{
				ITagInformationIndex tagInfoIndex = 
					(ITagInformationIndex) pr.getIndex("tagInfo");
				if (tagInfoIndex != null) 
				{
					DefaultMXMLProvider provider = new DefaultMXMLProvider(project.getLocation());
					return tagInfoIndex.getTagInformation(new org.apache.flex.compiler.common.XMLName(xn.getXmlNamespace(), xn.getName()), provider);
				}
			}
		}
		return null;
	}

	private boolean isValidCondition(Condition condition)
	{
		switch (condition.getConditionType())
		{
			// Compound conditions such as ".style:state" are checked side by side; repeated
			// classes accumulate through addStyle, while a repeated id or state overwrites.
			case Condition.SAC_AND_CONDITION: // .style:state
				CombinatorCondition cc = (CombinatorCondition)condition;
				if (!isValidCondition(cc.getFirstCondition()))
					return false;
				if (!isValidCondition(cc.getSecondCondition()))
					return false;
				break;
			case Condition.SAC_ID_CONDITION: // #id
				String idString = appendCondition("#", condition);
				setID(idString);
				break;
			case Condition.SAC_CLASS_CONDITION: // .style
				String classString = appendCondition(".", condition);
				addStyle(classString);
				break;
			case Condition.SAC_PSEUDO_CLASS_CONDITION: // :state
				String pseudoSelectorName = appendCondition(":", condition);
				setState(pseudoSelectorName);
				break;
			default:
				return false;
		}
	
		return true;
	}

	private String appendCondition(String iInitialString, Condition condition) 
	{
		// Returns the bare value without a delimiter; getConditions adds ".", "#" or ":" back when
		// rendering.
		AttributeCondition attributeCondition = (AttributeCondition)condition;
		return attributeCondition.getValue();
	}

	public boolean isValid()
	{
		return isValid;
	}
	
	private void setAncestor(Selector ancestor)
	{
		this.ancestor = new StyleSelector(ancestor, this.project);
	}

	private void setID(String id)
	{
		this.id = id;
	}
	
	private void setState(String state)
	{
		this.state = state;
	}
	
	private void addStyle(String styleName)
	{
		// Grows the array by one and appends, keeping styles in the order they appeared.
		String[] newstyles = new String[styles.length+1];
		System.arraycopy(styles, 0, newstyles, 0, styles.length);
		newstyles[newstyles.length-1] = styleName;
		styles = newstyles;
	}

	public IStyleSelector getAncestor()
	{
		return ancestor;
	}
	
	/**
	 * Returns an array of the condition strings (i.e., "." + style names; "#" + id; ":" + state)
	 */
	public String[] getConditions()
	{
		// A new array is built on each call, in the order styles, id, state.
		List<String> result = new ArrayList<String>();
		for (String style : styles)
		{
			result.add("."+style);
		}
		if (id != null)
			result.add("#"+id);
		if (state != null)
			result.add(":"+state);
		return result.toArray(new String[0]);
	}
	
	/**
	 * Returns the id, or null.
	 */
	public String getID()
	{
		return id;
	}
	
	/**
	 * Returns the state, or null.
	 */
	public String getState()
	{
		return state;
	}
		
	/**
	 * Return the array of style names (no . prefix). May be empty (never null).
	 */
	public String[] getStyles()
	{
		return styles;
	}
	
	/**
	 * Returns the subject. May be * if not specified.
	 */
	public String getSubject()
	{
		return subject;
	}
	
	/**
	 * Drops every parse message; the text constructor checks errorsExist instead.
	 */
	private class StyleParseLogger implements Logger
	{
		public void logError(String message)
		{
		}

		public void logWarning(String message)
		{
		}

		public void logError(String path, int line, String message)
		{
		}

		public void logWarning(String path, int line, String message)
		{
		}
	}
	
	/**
	 * Returns no fonts, so parsing a font-face rule resolves nothing.
	 */
	private class DummyFontManager extends FontManager 
	{
		@Override
		public void initialize(Properties props) {}
		
		@Override
		public FontFace getEntryFromLocation(URL location, int compoundFontStyle){ return null; }

		@Override
		public FontFace getEntryFromSystem(String fontFamily, int compoundFontStyle) { return null; }
	}

	public static IStyleSelector selectorFromFullName(
					ISelectorFullName fullName, IProject project)
	{
		// Whitespace separates descendant parts; each part takes the previous one as its ancestor,
		// and the last is returned. An empty name yields a single "*" selector.
		String fullNameText = fullName.toString().trim();
		String[] selectors = fullNameText.split("\\s+");
		IStyleSelector ancestorSelector = null;
		for (int i = 0; i < selectors.length; i++)
		{
			String sel = selectors[i];
			IStyleSelector simpleSelector = simpleSelectorFromString(sel, ancestorSelector, project);
			ancestorSelector = simpleSelector;
		}
		return ancestorSelector;
	}
	
	/**
	 * Group 1 lazily takes the subject up to the first ".", ":" or "#", and group 2 takes the
	 * rest: "Button.red:over" gives "Button" and ".red:over".
	 */
	private final static Pattern conditionDetector = Pattern.compile("^(.*?)([.:#].*)$");
	
	private static IStyleSelector simpleSelectorFromString(String sel,
					IStyleSelector ancestorSelector, IProject project)
	{
		String subject = "";
		String conditions = "";
		// "::" separates package from class, so "spark.components::Label.red" gives base package
		// "spark.components." and selector "Label.red", and so subject "spark.components.Label"
		// with conditions ".red".
		int m = sel.indexOf("::");
		String basePackage;
		if (m == -1)
		{
			basePackage = "";
		}
		else
		{
			basePackage = sel.substring(0, m);
			if (basePackage.length() > 0)
				basePackage = basePackage + ".";
			sel = sel.substring(m+2);
		}
		Matcher mm = conditionDetector.matcher(sel);
		if (mm.matches())
		{
			subject = basePackage + mm.group(1);
			conditions = mm.group(2);
		}
		else
		{
			subject = basePackage + sel;
			conditions = null; // everything is the subject
		}
		return new StyleSelector(ancestorSelector, subject, conditions, project);
	}
	
}
