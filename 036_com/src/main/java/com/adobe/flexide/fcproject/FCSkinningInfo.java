package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils.SkinPartInfo;
import com.adobe.flexbuilder.util.GraphUtil;
import com.adobe.flexbuilder.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class FCSkinningInfo {

	/**
	 * Defines which components Catalyst can use in stand-lone mode
	 * (ie, generate skins and allow the <skins> tag in the Declarations),
	 * which components can be edited (if the component is stand-alone and
	 * editable, it will generate an MXML skin),
	 * which components can be assigned as a part (ie, VSlider can be
	 * added to CSCs, but cannot be used by themselves; also, HSlider
	 * can be a part of other components, but cannot have parts itself), and
	 * which FlexType the component is associated with.
	 */
	private static enum WhitelistElement
	{
		BITMAP_IMAGE			("spark.primitives.BitmapImage",			true,	true,	true,	FlexType.PRIMITIVE),
		DATA_GROUP				("spark.components.DataGroup",				false,	true,	true,	FlexType.PRIMITIVE),
		ELLIPSE					("spark.primitives.Ellipse",				true,	true,	true,	FlexType.PRIMITIVE),
		GRAPHIC					("spark.primitives.Graphic",				true,	true,	true,	FlexType.PRIMITIVE),
		GROUP					("spark.components.Group",					true,	true,	true,	FlexType.PRIMITIVE),
		LINE					("spark.primitives.Line",					true,	true,	true,	FlexType.PRIMITIVE),
		PATH					("spark.primitives.Path",					true,	true,	true,	FlexType.PRIMITIVE),
		RECT					("spark.primitives.Rect",					true,	true,	true,	FlexType.PRIMITIVE),
		RICH_EDITABLE_TEXT		("spark.components.RichEditableText",		false,	true,	false,	FlexType.PRIMITIVE),
		RICH_TEXT				("spark.components.RichText",				true,	true,	true,	FlexType.PRIMITIVE),
		TEXT_BASE				("spark.components.supportClasses.TextBase",false,	false,	false,	FlexType.PRIMITIVE),
		VIDEO_DISPLAY			("spark.components.VideoDisplay",           true,   true,   true,	FlexType.PRIMITIVE),

		SKINNABLE_CONTAINER		("spark.components.SkinnableContainer",		true,	true,	false,	FlexType.SKINNABLE_CONTAINER),

		BUTTON					("spark.components.Button",					true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		CHECK_BOX				("spark.components.CheckBox",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		H_SCROLLBAR				("spark.components.HScrollBar",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		H_SLIDER				("spark.components.HSlider",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		LIST					("spark.components.List",					true,	true,	false, FlexType.SKINNABLE_COMPONENT),
		RADIO_BUTTON			("spark.components.RadioButton",			true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		TEXT_INPUT				("spark.components.TextInput",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		TOGGLE_BUTTON			("spark.components.ToggleButton",			true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		V_SCROLLBAR				("spark.components.VScrollBar",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
		V_SLIDER				("spark.components.VSlider",				true,	true,	true,	FlexType.SKINNABLE_COMPONENT),
        VIDEO_PLAYER			("spark.components.VideoPlayer",			true,	false,	true,	FlexType.SKINNABLE_COMPONENT),

        // stand-alone=true, editable=false
        COMBO_BOX				("spark.components.ComboBox",				true,	false,	false,	FlexType.SKINNABLE_COMPONENT),
        DROP_DOWN_LIST			("spark.components.DropDownList",			true,	false,	false,	FlexType.SKINNABLE_COMPONENT),
        TAB_BAR					("spark.components.TabBar",					true,	false,	false,	FlexType.SKINNABLE_COMPONENT),
        BUTTON_BAR				("spark.components.ButtonBar",				true,	false,	false,	FlexType.SKINNABLE_COMPONENT),

        // stand-alone=true, editable=false
        NUMERIC_STEPPER			("spark.components.NumericStepper",           true,   false,   true,	FlexType.SKINNABLE_COMPONENT),

		IEDITABLE_TEXT			("spark.core.IEditableText",		false, false,	true,	FlexType.INTERFACE),
		IDISPLAY_TEXT			("spark.core.IDisplayText",			false, false,	true,	FlexType.INTERFACE),
		;

		public final String qName;
		public final boolean catalystStandAlone;
		public final boolean catalystEditable;
		public final boolean catalystAssignableAsPart;
		public final FlexType catalystType;

		WhitelistElement(String name, boolean standAlone, boolean editable, boolean partAssignable, FlexType fxType)
		{
			this.qName = name;
			this.catalystStandAlone = standAlone;
			this.catalystEditable = editable;
			this.catalystAssignableAsPart = partAssignable;
			this.catalystType = fxType;
		}

		public boolean isCatalystSkinnableComponent() {
			// A whitelisted class counts as a skinnable component only when it is stand-alone,
			// editable and a component or container type. For example, ComboBox (not editable) and
			// Group (primitive) both return false.
			if(catalystStandAlone &&
				catalystEditable &&
				(catalystType.equals(FlexType.SKINNABLE_COMPONENT) ||
						catalystType.equals(FlexType.SKINNABLE_CONTAINER)))
			{
				return true;
			}
			return false;
		}

		public boolean isCatalystAssignableAsPart(boolean developerComponent) {
			// A developer component can take only stand-alone, assignable whitelisted parts, while
			// a spark host only needs the assignable flag.
			if (developerComponent) {
				if (catalystStandAlone &&
					catalystAssignableAsPart) {
					return true;
				}
			} else {
				return catalystAssignableAsPart;
			}
			return false;
		}

		private static final Map<String, WhitelistElement> whitelist = new HashMap<String, WhitelistElement>();
		static {
			for (WhitelistElement elem : WhitelistElement.values())
				whitelist.put(elem.qName, elem);
		}

		public static WhitelistElement lookup(String name)
		{
			return whitelist.get(name);
		}
	}

	private static enum FlexType
	{
		SKINNABLE_COMPONENT,
		SKINNABLE_CONTAINER,
		PRIMITIVE,
		INTERFACE,
		OTHER
	};
	
	/**
	 * When this is false, any unassignable part, required or not, would invalidate a component.
	 */
	private static final boolean ALLOW_REQUIRED_PARTS = true;

	/**
	 * These are pairs of host class and part name that are offered as suggested parts. Matching is
	 * done on the exact host qualified name.
	 */
	private static Set<Pair<String, String>> PSEUDO_REQUIRED_PARTS;
	static
	{
		PSEUDO_REQUIRED_PARTS = new HashSet<Pair<String, String>>();
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.List", "dataGroup"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.SkinnableContainer", "contentGroup"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.TextInput", "textDisplay"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.HScrollBar", "thumb"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.HScrollBar", "track"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.VScrollBar", "thumb"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.VScrollBar", "track"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.HSlider", "thumb"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.HSlider", "track"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.VSlider", "thumb"));
		PSEUDO_REQUIRED_PARTS.add(new Pair<String, String>("spark.components.VSlider", "track"));
	}

	/**
	 * This handler ignores every report, for callers that only need the boolean result.
	 */
	private static ISkinningInfoResultHandler nullResultHandler = new ISkinningInfoResultHandler() {
		public void errorBadInheritance(String cscQName, String expectedSuperclass)
		{
		}

		public void errorBadPart(String cscQName, String partName, String asClass, boolean required)
		{
		}

		public void errorComponentInRequriedPartCycle(String cscQName, List<PartNameAndType> cycle)
		{
		}

		public void errorDuplicateState(String cscQName, String stateName)
		{
		}

		public void errorInvalidState(String cscQName, String stateName)
		{
		}

		public void errorTooManyStates(String cscQName, int actual, int max)
		{
		}

		public void errorComponentClassNotFound(String cscQName)
		{
		}

		public void errorPartClassNotFound(String cscQName, String partName, String partTypeLiteral)
		{
		}
	};

	/**
	 * Null fields mean not yet determined. Setters replace the values without copying them.
	 */
	private static class FCSkinningCacheItem
	{
		private Boolean isSkinnable;
		private List<String> states;
		private List<? extends CatalystSkinPartInfo> parts;

		/**
		 * @return the cached skinnability, or null if not yet determined
		 */
		public Boolean getSkinnable()
		{
			return isSkinnable;
		}

		public void setSkinnable(Boolean flag)
		{
			this.isSkinnable = flag;
		}

		/** 
		 * @return the cached parts, or null if not yet determined
		 */
		public List<? extends CatalystSkinPartInfo> getParts()
		{
			return parts;
		}

		public void setParts(List<? extends CatalystSkinPartInfo> parts)
		{
			this.parts = parts;
		}

		/**
		 *
		 * @return
		 * 		List<String> of states defined in the skin.
		 */
		public List<String> getStates()
		{
			return states;
		}

		public void setStates(List<String> strings)
		{
			this.states = strings;
		}
	};

	public static class FCSkinningCache
	{
		private Map<String, FCSkinningCacheItem> cache;
		private final IProject project;
		public FCSkinningCache(IProject currentProject) {
			this.project = currentProject;
			cache = new HashMap<String, FCSkinningCacheItem>();
		}

		private FCSkinningCacheItem get(IProject project, String qName)
		{
			// A cache is bound to a single project, and keys are qualified class names only.
			assert (this.project == project);
			return cache.get(qName);
		}

		private FCSkinningCacheItem getOrCreate(IProject project, String qName)
		{
			FCSkinningCacheItem item = get(project, qName);
			if (item == null) {
				item = new FCSkinningCacheItem();
				put(project, qName, item);
			}
			return item;
		}

		private void put(IProject project, String qName,
				FCSkinningCacheItem item)
		{
			assert (this.project == project);
			cache.put(qName, item);
		}

		public Set<String> getCachedClassnames()
		{
			// This returns a copy, so callers can iterate it while the cache changes.
			return new HashSet<String>(cache.keySet());
		}

		public void clear()
		{
			cache.clear();
		}

	}

	/**
	 * Checks whitelist first. If not in whitelist, then checks
	 * whether it is a developer skinnable component.
	 *
	 * @param project
	 * @param qName
	 * @return
	 */
	public static boolean isCatalystSkinnableComponent(IProject project, String qName, FCSkinningCache cache)
	{
		// Without a cache, a throwaway cache is used, so results are not kept between calls.
		if (cache == null) {
			cache = new FCSkinningCache(project);
		}

		if (   isWhitelistSkinnableComponent(qName)
				|| isDeveloperSkinnableComponent(project, qName, cache)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCatalystAssignablePart(IProject project, String classname, SkinPartInfo partInfo, FCSkinningCache cache) {
		return isCatalystAssignablePart(project, classname, partInfo, cache, nullResultHandler);
	}

	/**
	 * This is used to determine if a part is assignable to a given component.
	 *
	 * @param project
	 * @param hostComponent
	 * @param partInfo
	 * @param cache
	 * @return
	 */
	private static boolean isCatalystAssignablePart(IProject project, String hostComponent, SkinPartInfo partInfo,
			FCSkinningCache cache, ISkinningInfoResultHandler resultHandler) {
		WhitelistElement info = WhitelistElement.lookup(partInfo.asClass);

		// Whitelisted part classes never reach the developer checks. A host outside "spark."
		// counts as a developer component, so its whitelisted parts must also be stand-alone. For
		// example, IEditableText can be a part of spark.components.TextInput but not of a custom
		// component.
		if (info != null) return info.isCatalystAssignableAsPart(!hostComponent.startsWith("spark."));

		// A part whose class could not be resolved is reported with the declared type text from
		// the host's member, when one is found. It is never assignable.
		if (partInfo.asClass == null) {
			String partTypeLiteral = null;
			synchronized (CMFactory.getLockObject()) {
				IClassDefinition cscClass = ModelUtils.getCodeModelClass(project, hostComponent);
				if (cscClass != null) {
					IDefinition partDefn = MemberedDefinitionUtils.getMemberByName(cscClass, CMFactory.getManager().getCompilerProjectForDefinition(cscClass), partInfo.name,
						ASDefinitionFilter.createAllObjectsFilter(new DefinitionFilterContext(cscClass)));
					if (partDefn instanceof IVariableDefinition) {
						partTypeLiteral = ((IVariableDefinition)partDefn).getTypeAsDisplayString();
					}
				}
			}
			resultHandler.errorPartClassNotFound(hostComponent, partInfo.name, partTypeLiteral);
			return false;
		}

		// A non-whitelisted part class must itself pass every developer-component check, so
		// validation recurses through parts. The cycle check in validateParts stops infinite
		// recursion for cycles that include the host.
		return isDeveloperSkinnableComponent(project, partInfo.asClass, cache, resultHandler);
	}

	/**
	 *
	 * @param hostComponent
	 * @return
	 * 		If there is no metadata, returns a null.
	 * 		If there is metadata, returns the states in declaration order, reversed
	 * 			for whitelisted components.
	 */
	public static List<String> getSkinStatesForType(IProject project,
			String hostComponent)
	{
		boolean isCSC = treatAsCSC(project, hostComponent);

		// Get states
		synchronized (CMFactory.getLockObject())
		{
			IClassDefinition cmClass =  ModelUtils.getCodeModelClass(project, hostComponent);
			if (cmClass != null) {

				// ItemRenderer subclasses get a fixed state list, and their SkinState metadata is
				// ignored. The list comes from Arrays.asList, so it is fixed-size, and the sort in
				// validateStates reorders it in place.
				if (cmClass.isInstanceOf("spark.components.supportClasses.ItemRenderer", CMFactory.getManager().getCompilerProjectForDefinition(cmClass))) {
					return Arrays.asList("normal", "hovered", "selected");
				}

				IMetaTag[] skinStatesTags = cmClass.getMetaTagsByName("SkinState");
		
				if (skinStatesTags.length > 0) {
					List<String> values = new ArrayList<String>();
					for (IMetaTag tag : skinStatesTags) {
						// Each SkinState tag contributes its single unnamed value, so one tag
						// declares one state.
						values.add(tag.getValue());
					}
	
					// Whitelisted classes get their metadata order reversed, while developer
					// components keep declaration order.
					if (!isCSC) {
						Collections.reverse(values);
					}
					
					return values;
				}
			}
		}

		return null;
	}

	/**
	 * Retrieve the skin parts for a specific type.
	 * 
	 * @param project
	 *            the project for which to retrieve the parts
	 * 
	 * @param qualifiedName
	 *            The type that is being checked for skin parts, and may itself
	 *            have skin parts
	 * 
	 * @return null if no skin parts info is available for the type.
	 */
	public static ModelUtils.SkinPartsInfo getSkinPartsForType(IProject project,
			String qualifiedName, FCSkinningCache cache)
	{
		if (cache == null) {
			cache = new FCSkinningCache(project);
		}

		// The caller is assumed to be on the same project the cache was built for, and the cache
		// asserts this.
		FCSkinningCacheItem c = cache.get(project, qualifiedName);
		if (c != null) {
			if (c.getParts() != null) {
				// A cache hit gives a fresh wrapper around the cached list. Only developer
				// components are ever cached, because getFriendlyParts stores parts only when
				// isCSC is true.
				return new ModelUtils.SkinPartsInfo(c.getParts());
			}
		}
		
		ModelUtils.SkinPartsInfo realParts = ModelUtils.getSkinPartsForType(project, qualifiedName);
		if (realParts == null)
		{
			return null;
		}
		
		return getFriendlyParts(project, qualifiedName, realParts, cache);
	}

	public static boolean isWhitelistSkinnableComponent(String qName) {
		WhitelistElement info = WhitelistElement.lookup(qName);
		if (info != null && info.isCatalystSkinnableComponent()) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean validateParts(IProject project, String qName,
			FCSkinningCache cache, ISkinningInfoResultHandler resultHandler) {
		// Verify parts are valid for the skin class type
		ModelUtils.SkinPartsInfo partsInfo = ModelUtils.getSkinPartsForType(project, qName);
		// Check for a cycle in the part hierarchy first.
		PartDependencyGraph graph = new PartDependencyGraph(project);
		PartNameAndType searchRoot = new PartNameAndType(null, qName);
		// The root's name is null because it is the component itself rather than a part. Any part
		// typed as qName matches it, because equality ignores the name.
		List<PartNameAndType> cycle = GraphUtil.findCycleContaining(graph,  searchRoot);
		if (cycle != null)
		{
			assert (cycle.contains(searchRoot));
			resultHandler.errorComponentInRequriedPartCycle(qName, cycle);
			return false;
		}
		
		boolean result = true;

		// This reads partsInfo without a null check, so it assumes the earlier isInstanceOf
		// SkinnableComponent test ensures that parts info exists.
		for (ModelUtils.SkinPartInfo partInfo : partsInfo.parts) {
			boolean assignable = isCatalystAssignablePart(project, qName, partInfo, cache, resultHandler);
			if (!assignable) {
				resultHandler.errorBadPart(qName, partInfo.name, partInfo.asClass, partInfo.required);
				// only a bad required part makes the component invalid
				if (!ALLOW_REQUIRED_PARTS || partInfo.required) {
					result = false;
				}
			}
		}

		
		return result;
	}
	
	public static class PartNameAndType
	{
		public final String name;
		public final String type;
		
		public PartNameAndType(String name, String type)
		{
			this.name = name;
			this.type = type;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof PartNameAndType)
			{
				PartNameAndType otherAsType = (PartNameAndType)o;
				// Equality compares only type, ignoring name, so two parts of the same class under
				// different names are the same graph node. This lets the cycle search match the
				// root (null name) against a part of the same type. hashCode is not overridden, so
				// these objects should not be put in hash-based sets or used as map keys.
				return (type == null ? otherAsType.type == null : type.equals(otherAsType.type));				
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return name + ":" + type;
		}
	}
	
	private static class PartDependencyGraph implements GraphUtil.IDirectedGraph<PartNameAndType>
	{
		private final IProject project;
		
		public PartDependencyGraph(IProject project)
		{
			this.project = project;
		}

		public Collection<PartNameAndType> getNextNodes(PartNameAndType node)
		{
			List<PartNameAndType> result = new ArrayList<PartNameAndType>();
			
			// Every part is followed, required or not. An unresolved part class (asClass null)
			// becomes a node whose type is null, and this call is made with a null type for it.
			ModelUtils.SkinPartsInfo parts = ModelUtils.getSkinPartsForType(project, node.type);
			if (parts != null)
			{
				for (ModelUtils.SkinPartInfo part : parts.parts)
				{
					result.add(new PartNameAndType(part.name, part.asClass));
				}
				return result;
			}
			else
				return result;
		}
		
	}
	private static class SkinPartSort implements Comparator<SkinPartInfo> {	
		public int compare(SkinPartInfo o1, SkinPartInfo o2) {
			return o1.name.compareTo(o2.name);
		}	
	}

	
	private static boolean validateInheritance(IClassDefinition cmClass, ISkinningInfoResultHandler resultHandler)
	{
		IClassDefinition[] ancestors = cmClass.resolveAncestry(CMFactory.getManager().getCompilerProjectForDefinition(cmClass));
		
		if (cmClass.isInstanceOf("spark.components.supportClasses.SkinnableComponent", CMFactory.getManager().getCompilerProjectForDefinition(cmClass)))
		{
			// getAncestry is walked nearest first. SkinnableComponent must be the first spark
			// class reached. A developer class extending Button, for example, fails here because
			// spark.components.Button is met first.
			for (IClassDefinition ancestor : ancestors)
			{
				if (ancestor.getQualifiedName().equals("spark.components.supportClasses.SkinnableComponent"))
				{
					return true;
				}

				// any other spark class reached first means the component does not
				// derive from SkinnableComponent directly through developer classes
				if (ancestor.getQualifiedName().startsWith("spark."))
				{
					resultHandler.errorBadInheritance(cmClass.getQualifiedName(), "spark.components.supportClasses.SkinnableComponent");
					return false;
				}
			}
		}
		else
		{
			// A class that is not a SkinnableComponent fails without a report.
			return false;
		}

		// This point is reached only when SkinnableComponent never appears in the ancestry even
		// though isInstanceOf held.
		resultHandler.errorBadInheritance(cmClass.getQualifiedName(), "spark.components.supportClasses.SkinnableComponent");
		return false;
	}
	
	// The max number of states we'll allow
	private static final int MAX_STATES = 20;

 	private static boolean validateStates(IProject project, String qName, ISkinningInfoResultHandler resultHandler)
	{
		List<String> states = getSkinStatesForType(project, qName);
		if (states == null) return true;

		boolean result = true;

		// Check for too many states, then go on to validate them
		if (states.size() > MAX_STATES) {
			resultHandler.errorTooManyStates(qName, states.size(), MAX_STATES);
			result = false;
		}

		// Report duplicate and invalid states
		Collections.sort(states);
		String prev = null;
		for (String curr : states)
		{
			if(!ModelUtils.isValidStateName(curr))
			{
				resultHandler.errorInvalidState(qName, curr);
				result = false;
			}

			if (prev != null && curr.equals(prev)) {
				resultHandler.errorDuplicateState(qName, curr);
				result = false;
			}

			prev = curr;
		}

		return result;
	}
	
	/**
	 * Uses a more thorough approach to determine if the given fully qualified name is 
	 * a developer skinnable component.  This approach requires the whole AS code model
	 * class definition and validates inheritance, parts and states.
	 * 
	 * @param resultHandler - used to report problems with a skinnable component via errorXxxx calls.  
	 * 		Callers can use parameters passed in to the errorxxxx calls or hook in their own context
	 * 		and determine how much to report back.
	 * @return - true if the component is valid for use, false otherwise
	 */
	public static boolean isDeveloperSkinnableComponent(IProject project, String qName, FCSkinningCache cache,
			ISkinningInfoResultHandler resultHandler) 
	{
		// Check whitelist first.
		if (!treatAsCSC(project, qName)) {
			return false;
		}

		if (cache == null) {
			cache = new FCSkinningCache(project);
		}

		FCSkinningCacheItem item = cache.getOrCreate(project, qName);
		// A cached verdict skips all validation, so error callbacks fire only the first time a
		// given cache evaluates a class.
		if (item.getSkinnable() != null) { 
			return item.getSkinnable();
		}

		boolean isValid = false;
		synchronized (CMFactory.getLockObject())
		{
			IDefinition definition = ModelUtils.getCodeModelDefinition(project, qName);
			if (definition != null)
			{
				// Must be a SkinnableComponent class that is not from a SWC and has valid
				// inheritance, parts and states.
				if (	definition instanceof IClassDefinition
						&& ((IClassDefinition)definition).isInstanceOf("spark.components.supportClasses.SkinnableComponent", CMFactory.getManager().getCompilerProjectForDefinition(definition))
						&& !definition.getContainingFilePath().endsWith(".swc") //$NON-NLS-1$
						&& validateInheritance((IClassDefinition)definition, resultHandler)
						&& validateParts(project, qName, cache, resultHandler)
						&& validateStates(project, qName, resultHandler))
				{
					isValid = true;
				}
			}
			else
			{
				resultHandler.errorComponentClassNotFound(qName);
			}
		}
		
		// The verdict is stored even when false and even when the class was not found, so it stays
		// until the cache is cleared. The item is created before validation, while this qName is
		// still unresolved.
		item.setSkinnable(isValid);
		
		return isValid;
	}

	public static boolean isDeveloperSkinnableComponent(IProject project, String qName, FCSkinningCache cache) {
		return isDeveloperSkinnableComponent(project, qName, cache, nullResultHandler);
	}

	/**
	 * The project is not consulted. Only whitelist membership decides.
	 */
	private static boolean treatAsCSC(IProject project, String qName) {
		if (WhitelistElement.lookup(qName) == null) {
			return true;
		}
		return false;
	}

	public static class CatalystSkinPartInfo extends SkinPartInfo
	{
		public final boolean suggested;

		public CatalystSkinPartInfo(String name, String asClass, boolean required, boolean suggested) 
		{
			super(name, asClass, required);
			this.suggested = suggested;
		}		
	}

	private static ModelUtils.SkinPartsInfo getFriendlyParts(IProject project, String hostComponentClass,
			ModelUtils.SkinPartsInfo realParts, FCSkinningCache cache)
	{
		boolean isCSC = treatAsCSC(project, hostComponentClass);

		List<CatalystSkinPartInfo> result = new ArrayList<CatalystSkinPartInfo>();
		for (SkinPartInfo part : realParts.parts)
		{
			// Suggested marks parts listed for this host in PSEUDO_REQUIRED_PARTS. Those entries
			// name whitelisted hosts, so they never match a developer component.
			boolean suggested = PSEUDO_REQUIRED_PARTS.contains(new Pair<String, String>(hostComponentClass, part.name));

			// Only developer components have their parts filtered by assignability
			if (isCSC && !isCatalystAssignablePart(project, hostComponentClass, part, cache, nullResultHandler))
			{
				continue;
			}

			result.add(new CatalystSkinPartInfo(part.name, part.asClass, part.required, suggested));
		}

		if (isCSC) {
			// Only developer-component parts are sorted by name and cached. Whitelisted hosts keep
			// the order returned by ModelUtils.
			Collections.sort(result, new SkinPartSort());

			FCSkinningCacheItem item = cache.getOrCreate(project, hostComponentClass);
			item.setParts(result);
		}
		
		return new ModelUtils.SkinPartsInfo(result);
	}

	/**
	 * Defines the callbacks of type 'errorXxx' that will be passed to the 
	 * method isDeveloperSkinnableComponent.  
	 * Callers will implement this interface and use the parameters passed 
	 * to the errorXxxx calls in order to decide how much information to 
	 * report and possibly add their own contexts as well.
	 */
	public interface ISkinningInfoResultHandler
	{
		/**
		 * The class does not correctly inherit from the spark.components.supportClasses.SkinnableComponent superclass.
		 * 
		 * @param cscQName - fully qualified name of class with the issue
		 * @param expectedSuperclass - the expected class that the component should inherit from
		 */
		public void errorBadInheritance(String cscQName, String expectedSuperclass);
		
		/**
		 * There is are duplicate skin states in the component.  
		 * 
		 * @param cscQName - fully qualified name of class with the issue
		 * @param stateName - name of the duplicated state which caused the failure
		 */
		void errorDuplicateState(String cscQName, String stateName);
		
		/**
		 * There is an invalid skin state in the component, as determined by
		 * ModelUtils.isValidStateName.
		 * 
		 * @param cscQName - fully qualified name of class with the issue
		 * @param stateName - name of the invalid state which caused the failure
		 */
		void errorInvalidState(String cscQName, String stateName);

		/**
		 * There is too many skin states in the component.
		 * 
		 * @param cscQName - fully qualified name of class with the issue
		 * @param actual - the number of states that was found in the component
		 * @param max - the max number of states allowed
		 */
		void errorTooManyStates(String cscQName, int actual, int max);
		
		void errorBadPart(String cscQName, String partName, String asClass, boolean required);
		
		/**
		 * The component is part of a cycle in the part hierarchy.
		 * @param cscQName - fully qualified name of the class with the issue
		 * @param cycle - List of names and types in the cycle.  Must have at least one element.
		 */
		public void errorComponentInRequriedPartCycle(String cscQName, List<PartNameAndType> cycle);

		/**
		 * The class could not be found in the current project.
		 * 
		 * @param cscQName - fully qualified name of the class with the issue.
		 */
		public void errorComponentClassNotFound(String cscQName);	
		
		/**
		 * The class of a part is not known in the project.
		 * @param cscQName - fully qualified name of the host class with the issue
		 * @param partName - name of the part whose class is unknown
		 * @param partTypeLiteral - The part type hint to use or null if not specified
		 */
		public void errorPartClassNotFound(String cscQName, String partName, String partTypeLiteral);
	}
}
