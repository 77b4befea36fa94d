package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLStyleRule;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * An implementation of {@link IStylePropertyModificationStrategy} which will
 * directly modify a Language Model.
 */
public class MXMLPropertyModificationStrategy extends MXMLRuleModificationStrategy implements IStylePropertyModificationStrategy
{
	/**
	 * Sets the property on the rule that already holds it, otherwise on the target rule, otherwise
	 * on a new inline block and rule. The name is converted to its CSS form first.
	 */
	public IFile[] setPropertyValue(IStylePropertyAggregation sPA, String propertyName, String value) throws ModelEditException
	{
		boolean success = true;
		Map<IStyleRule, IStyleBlock> styleRules = sPA.getStyleRules();
		IMXMLModel mxmlModel = sPA.getModel();
		
		try
		{
			mxmlModel.beginEditBatch();
			// set the property value on the last style property if it exists
			IStyleProperty property = sPA.getLastStyleProperty(propertyName);
			// use the rule containing that property
			IStyleRule lastRule = property != null ? (IStyleRule)property.getParentItem() : null;
			// if there isn't one, then search for the target style rule
			if (lastRule == null)
			{
				lastRule = this.getTargetStyleRule(sPA);
			}
			if (lastRule != null)
			{
				// add the property to the rule, or replace the current one
				lastRule.setProperty(CSSNameConverter.createCSSName(propertyName), value);
			}
			else
			{
				// didn't find a targetStyleRule, so we'll have to create a new one
				IStyleBlock styleBlock = sPA.createStyleBlock(true);
				IStyleRule styleRule = styleBlock.newRule(sPA.getStyleSelector(), -1);
				styleRule.setProperty(CSSNameConverter.createCSSName(propertyName), value);
		        styleRules.put(styleRule, styleBlock);
			}
		}
		catch (ModelEditException e)
		{
			success = false;
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			mxmlModel.endEditBatch();
		}
		return success ? new IFile[]{mxmlModel.getTextProvider().getFile()} : new IFile[0];
	}

	/**
	 * Returns the MXML rule having the aggregation's selector that sits at the highest offset, or
	 * null if none exists. Rules from external files are not considered.
	 */
	public IStyleRule getTargetStyleRule(IStylePropertyAggregation sPA)
	{
		Map<IStyleRule, IStyleBlock> styleRules = sPA.getStyleRules();
		IStyleRule lastRule = null;
		int lastRuleOffset = -1;
		// look through the rules for one with the same selector, which should be
		// the last one in the file
		for (IStyleRule rule : styleRules.keySet())
		{
			// only MXML rules with a matching selector count; the one with the highest offset wins
			if (rule instanceof MXMLStyleRule)
			{
				IStyleSelector[] selectors = rule.getSelectors();
				boolean hasSelector = false;
				// Stops at the first selector that matches the aggregation's full name.
				for (int i = 0; i < selectors.length && !hasSelector; i++)
				{
					hasSelector = selectors[i].getFullName().equals(sPA.getStyleSelector());
				}
				if (hasSelector)
				{
					int ruleOffset = rule.getOffset();
					if (ruleOffset > lastRuleOffset)
					{
						lastRuleOffset = ruleOffset;
						lastRule = rule;
					}
				}
			}
		}
		return lastRule;
	}

	/**
	 * Always returns an empty array. With assertions on, it fails instead.
	 */
	public IFile[] removeProperty(IStylePropertyAggregation sPA, String propertyName) throws ModelEditException
	{
		// removing properties is not supported by this strategy
		assert false;
		return new IFile[0];
	}
}
