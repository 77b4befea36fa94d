package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An effect element of the model, exposing duration, delay and target accessors and the links to a
 * parent composite effect or transition.
 */
public class Effect extends NonVisualComponentInstance implements IEffect 
{
    private final static String attrDuration = "duration";
    private final static String attrStartDelay = "startDelay";
    private final static String attrTarget = "target";
	private final static String attrTargets = "targets";
	
	private final static String attrChildren = "children";
	
	public boolean supportsIncludeExcludeAttributes() 
	{ 
		return false; 
	}
	
	// Properties and methods common to all Effects
	public void setDuration(int duration) throws ModelEditException
	{
		if (supportsDuration())
			setProperty(attrDuration, Integer.valueOf(duration));
	}
	
	public int getDuration()
	{
		// Falls back to 500 when the property is missing or not an integer. A null string also
		// lands here, because Integer.parseInt(null) throws NumberFormatException.
		int duration = 500;
		try
		{
			String durStr = getPropertyStringValue(attrDuration);
			duration = Integer.parseInt(durStr);
		}
		catch (NumberFormatException e) {}
		
		return duration;
	}
	
	public boolean supportsDuration()
	{
		// CallAction and SetAction take no duration, so setDuration leaves the property untouched
		// for them.
		return !isInstanceOf("spark.effects.CallAction") && !isInstanceOf("spark.effects.SetAction");
	}

	public void setStartDelay(int startValue) throws ModelEditException
    {
		setProperty(attrStartDelay, Integer.valueOf(startValue));
    }
	
	public int getStartDelay()
	{
		// Falls back to 0 when the property is missing or unparsable, since a null value throws
		// NumberFormatException.
		int startValue = 0;
	
		try
		{
			startValue = Integer.parseInt(getPropertyStringValue(attrStartDelay));
		}
		catch (NumberFormatException e) {}

		return startValue;
	}
	
	public void setTarget(String target) throws ModelEditException
	{
		setProperty(attrTarget, target);
	}
	
	/**
	 * With stripBinding, the text between the first "{" and the last "}" is returned and trimmed,
	 * so "{ foo }" gives "foo". When there is no "{", beginIndex is -1 and the whole string is
	 * kept.
	 */
	public String getTarget(boolean stripBinding)
	{
		String target = getPropertyStringValue(attrTarget);

		if (target == null || !stripBinding)
			return target;
		
		int beginIndex = target.indexOf("{");

		int endIndex = target.lastIndexOf("}");

		// No closing brace after the opening one: take the rest of the string
		if (endIndex <= beginIndex)
			endIndex = target.length();

		target = target.substring(beginIndex + 1, endIndex);

		target = target.trim();

		return target;
	}
	
	public List<String> getEffectTargetList()
	{
		// The value may be a binding such as "{[foo, bar]}", which ends up as ["foo", "bar"].
		String targets = getTargets();
		
		if (targets == null)
			return Collections.emptyList();
		
		String[] targetStrs;
		
		//string will look like "{[foo, bar, x]}" -- remove braces and brackets
		if (targets.charAt(0) == '{' &&
				targets.charAt(targets.length() - 1) == '}')
			targets = targets.substring(1, targets.length() - 1);
		// The bracket check runs on the already de-braced string, so both wrappers can be removed
		// in turn. An empty property string would throw here, because charAt(0) is out of range.
		if (targets.charAt(0) == '[' &&
				targets.charAt(targets.length() - 1) == ']')
			targets = targets.substring(1, targets.length() - 1);
		
		//Split by commas, trim
		targetStrs = targets.split(",");
		for (int i = 0; i < targetStrs.length; i++)
			targetStrs[i] = targetStrs[i].trim();
		
		return Arrays.asList(targetStrs);
	}

	public void setTargets(String targets) throws ModelEditException
	{
		setProperty(attrTargets, targets);
	}
	
	public String getTargets()
	{
		// The singular "target" property is used when "targets" is absent, so the getters below
		// accept either attribute. The raw, unstripped target is returned here.
		String targets = getPropertyStringValue(attrTargets);

		if (targets == null)
			targets = getTarget(false);
		
		return targets;
	}
	
	/**
	 * Return the component which this effect targets.
	 * If the model could not find this component yet,
	 * returns null
	 */
	public IMXMLItem getTargetItem(IMXMLModel model)
	{
		IMXMLItem targetItem = null;
		
		String targetStr = getTarget(true);
		if (targetStr != null)
			targetItem = model.findItemByID(targetStr);
		
		return targetItem;
	}
	
	/**
	 * Getter for inheritedTargets
	 * 
	 * @return [String] Targets used by this effect, for display purposes
	 */
	public String getInheritedTargets()
	{
		// When neither "targets" nor "target" is set, lookup climbs through the enclosing
		// composite effects. It returns null only when no ancestor has targets.
		String targets = getTargets();
		
		if (targets == null)
		{
			IEffect parentEffect = getParentEffect();
			if (parentEffect != null)
				return parentEffect.getInheritedTargets();
		}
		
		return targets;
	}

	/**
	 * method for returning a list of components represented by the targets
	 * 
	 * @param model (IMXMLModel)
	 * 
	 * @return A list of IMXMLItems represented by this effect's targets
	 */
	public List<IMXMLItem> getTargetList(IMXMLModel model)
	{
		List<IMXMLItem> targetList = new ArrayList<IMXMLItem>();
		
		String targetStr = getTargets();
		if (targetStr != null)
		{
			String[] targets = ModelUtils.getBoundItemIDArray(targetStr);
			targetList = idsToItems(targets, model);
		}
		
		return targetList;
	}
	
	/**
	 * method for returning a list of inherited components represented by the targets. 
	 * It will get the inherited targets of this effect. If this effect does not
	 * contain a targets property, then the targets of the enclosing composite
	 * effect will be returned.
	 * 
	 * @param model (IMXMLModel)
	 * 
	 * @return A list of IMXMLItems represented by this effect's targets
	 */
	public List<IMXMLItem> getInheritedTargetsList(IMXMLModel model)
	{
		String[] targets = getInheritedTargetsIDList();
		return idsToItems(targets, model);
	}
	
	/**
	 * method for returning a String[] of Id Strings used by an effect.
	 * 
	 * @return String[]
	 */
	public String[] getInheritedTargetsIDList()
	{
		String[] targets = new String[0];
		String inheritedTargets = getInheritedTargets();
		if (inheritedTargets != null)
			targets = ModelUtils.getBoundItemIDArray(inheritedTargets);
		
		return targets;
	}

	/**
	 * DO NOT USE THIS UNLESS YOU KNOW WHAT YOU'RE DOING!!
	 * see #getInheritedTargetsIDList()
	 * 
	 * method for returning a String[] of Id Strings used by an effect.
	 * 
	 * @return String[]
	 */
	public String[] getTargetsIDList()
	{
		String[] targets = new String[0];
		String inheritedTargets = getTargets();
		if (inheritedTargets != null)
			targets = ModelUtils.getBoundItemIDArray(inheritedTargets);
		
		return targets;
	}	
	
	private List<IMXMLItem> idsToItems(String[] idList, IMXMLModel model)
	{
		List<IMXMLItem> targetList = new ArrayList<IMXMLItem>();

		// IDs that do not resolve to an item in the model are dropped silently, so the result can
		// be shorter than idList.
		if (idList.length > 0)
		{
			for(String target : idList)
			{
				IMXMLItem targetItem = model.findItemByID(target);
				if (targetItem != null)
					targetList.add(targetItem);
			}
		}
			
		return targetList;
	}
	
	/**
	 * Test to see if the id of an item is set as a target in this effect. 
	 * @param inTarget - (String) Id of item to be tested for.
	 * 
	 * @return true - id found in target list.
	 */
	public Boolean hasTarget(String inTarget)
	{
		String targetList[];
		
		if (inTarget == null)
			return false;
		
		String targetsStr = getTargets();

		if (targetsStr == null)
			return false;

		targetList = ModelUtils.getBoundItemIDArray(targetsStr);
		
		if (targetList == null)
			return false;
		
		for(String target : targetList)
			if (inTarget.equals(target))
				return true;
		
		return false;
	}

	/**
	 * used for determining if this effect is a <code>Parallel</code> effect.
	 *
	 * @return (Boolean) true - this is a <code>Parallel</code> effect
	 */
	public Boolean isParallel()
	{
		return isInstanceOf("mx.effects.Parallel");
	}

	/**
	 * used for determining if this effect is a <code>Sequence</code> effect.
	 *
	 * @return (Boolean) true - this is a <code>Sequence</code> effect
	 */
	public Boolean isSequence()
	{
		return isInstanceOf("mx.effects.Sequence");
	}

	/**
	 * used for determining if this effect is a composite effect.
	 *
	 * @return (Boolean) true - this is a <code>Parallel</code> or <code>Sequence</code> effect
	 */
	public Boolean isComposite()
	{
		// Only the mx Parallel and Sequence classes count as composites here.
		return isParallel() || isSequence();
	}
	
	/**
	 * return the <code>children</code> property if it exists.
	 * 
	 * @return (IArray) The <code>children</code> array accessor
	 */
	public IArray getChildEffectsArray()
	{
		return getArrayAccessor(attrChildren);
	}

	/**
	 * return a list of child effect objects.
	 * 
	 * @return (List<IEffect>) List of all child effects
	 */
	public List<IEffect> getChildEffects()
	{
		List<IEffect> effectChildren = new ArrayList<IEffect>();
		
		IArray children = getArrayAccessor(attrChildren);
				
		for(IMXMLItem childItem : children)
		{
			if (childItem instanceof IEffect)
			{
				IEffect childEffect = (IEffect)childItem;
				effectChildren.add(childEffect);
			}
		}
		
		return effectChildren;
	}
	
	public IEffect newChildEffect(XMLName name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		IArray childEffects = getArrayAccessor(attrChildren);
		// The children array must provide an insertion point before newInstance can add to it.
		childEffects.makeInsertionPosition();

		// Parallel and Sequence are created with two parts, while other effects get one.
		int parts = 1;
		if (name.getName().equals("Parallel") || name.getName().equals("Sequence"))
			parts = 2;

		IEffect newEffect;
		if (position == null)
			newEffect = (IEffect) childEffects.newInstance(name, null, parts);
		else
		{
			String qualifiedName;
			// The class lookup runs under the code-model lock, which is shared with other
			// code-model users.
			synchronized (CMFactory.getLockObject())
			{
				qualifiedName = ClassManager.getClass(name, getModel().getContext()).getQualifiedName();
			}
			newEffect = (IEffect) childEffects.newInstance(qualifiedName, position, parts); 
		}
					
		return newEffect;
	}

	/**
	 * Determines if this item is a legal target to share with an effect, which
	 * usually means visibility in a view, but not hidden behind toplevel components.
	 */
	public static Boolean isLegalEffectTarget(IDesignItem item)
	{
		if (item == null)
			return false;

		if (item instanceof IComponentInstance)
		{
			IComponentInstance comp = (IComponentInstance) item;
			IMXMLItem parent = comp.getParent();
			// A visual component qualifies only if it has a parent, and that parent has a parent
			// item of its own. This excludes the document root and its direct children.
			if (comp.isVisual() && parent != null && parent.getParentItem() != null)
				return true;
			else
				return false;
		}
		else if (item instanceof IDesignLayer)
			return true;
		else
			return false;
	}
	
	/**
	 * If I am a child of a composite effect, return my parent effect
	 * 
	 * @return (IEffect) If I am a child of a composite effect, return my parent. null if not.
	 */
	public IEffect getParentEffect()
	{
		// The expected chain is effect, then the array, then "children", then Parallel or
		// Sequence. Any other shape gives null.
		IMXMLItem parentItem = getParent();
		IEffect result = null;
		
		if (parentItem instanceof IArray)
		{
			parentItem = parentItem.getParent();
			String parentName = parentItem.getName().getName();
			if (parentName.equals("children")) // May need a more robust check here
			{
				parentItem = parentItem.getParent();
				parentName = parentItem.getName().getName();
				if (parentName.equals("Parallel") || parentName.equals("Sequence"))
					result = (IEffect)parentItem;
			}
		}
		
		return result;
	}
	
	public ITransitionInstance getParentTransition()
	{
		ITransitionInstance result = null;
		IMXMLItem parentItem;
		String parentName;
		// Any exception on the walk up, such as a null parent, is treated as "no transition".
		try
		{
			parentItem = getParent();
			parentName = parentItem.getName().getName();
			if (parentName.equals("effect"))
			{
				parentItem = parentItem.getParent();
				parentName = parentItem.getName().getName();
				if (parentName.equals("Transition"))
					result = (ITransitionInstance) parentItem;
			}
		}
		catch (Exception e) 
		{
			result = null;
		}
			
		return result;
	}
}
