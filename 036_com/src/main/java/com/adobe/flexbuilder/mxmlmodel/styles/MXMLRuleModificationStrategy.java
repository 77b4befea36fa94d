package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLStyleRule;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * An implementation of {@link IStyleRuleModificationStrategy} which
 * will directly modify a Language Model.
 */
public class MXMLRuleModificationStrategy extends AbstractStyleModificationStrategy implements IStyleRuleModificationStrategy
{
	/**
	 * Creates a new {@link IStyleRule} in the aggregation's model.
	 */
	public IFile[] addRule(IStyleRuleAggregation aggregation, Map<String, String> properties)
	{
		// Adds the new rule to the last inline (sourceless) style block, creating an inline block
		// when there is none.
		boolean success = true;
		IMXMLModel mxmlModel = aggregation.getModel();
		try
		{
			mxmlModel.beginEditBatch();
			// get the style block
			IStyleBlock block = this.getStyleBlock(aggregation);
			// create the style block
			if (block == null)
			{
				block = aggregation.createStyleBlock(true);
			}
			IStyleRule newRule = null;

			// fontFace doesn't get a selector
			if (!aggregation.getStyleSelector().toString().equals("@font-face"))  //$NON-NLS-1$
			{
				newRule = block.newRule(aggregation.getStyleSelector(), -1);
				newRule.setProperties(
						properties.keySet().toArray(new String[0]),
						properties.values().toArray(new String[0]));
			}
			else
			{
				String fontFamily = properties.get("fontFamily"); //$NON-NLS-1$
				String fontWeight = properties.get("fontWeight"); //$NON-NLS-1$
				String fontStyle = properties.get("fontStyle"); //$NON-NLS-1$
				String src = properties.get("src"); //$NON-NLS-1$
				String cff = properties.get("embedAsCFF"); //$NON-NLS-1$

				// fontFamily must be given for @font-face. Weight and style stay null when absent,
				// so "not given" differs from false.
				assert fontFamily != null;
				Boolean isBold = fontWeight != null ? Boolean.valueOf("bold".equals(fontWeight)) : null; //$NON-NLS-1$
				Boolean isItalic = fontStyle != null ? Boolean.valueOf("italic".equals(fontStyle)) : null; //$NON-NLS-1$
				newRule = block.newFontFace(fontFamily, isBold, isItalic);
				// Unlike the external CSS strategy, embedAsCFF gets no default here and
				// unicodeRange is never written.
				if (src != null)
				{
					newRule.setProperty("src", src); //$NON-NLS-1$
				}
				if (cff != null)
				{
					newRule.setProperty("embedAsCFF", cff); //$NON-NLS-1$
				}
			}

			aggregation.getStyleRules().put(newRule, block);
			// Added unconditionally, since a block created above is not yet in the set. Adding an
			// existing block again leaves the set unchanged.
			aggregation.getStyleBlocks().add(block);
			DesignModelManager.saveDiskModel(block.getDesignModel());
		}
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		finally
		{
			mxmlModel.endEditBatch();
		}
		return success ? new IFile[]{mxmlModel.getTextProvider().getFile()} : new IFile[0];
	}

	/**
	 * Removes only MXML rules whose values all equal the given ones. Values are compared as given,
	 * with no url() stripping. An empty map removes every MXML rule in the aggregation.
	 */
	public IFile[] removeRule(IStyleRuleAggregation aggregation, Map<String, String> properties)
	{
		boolean success = true;
        IMXMLModel mxmlModel = aggregation.getModel();

        try
        {
	        mxmlModel.beginEditBatch();
	        
	        Set<IStyleRule> rulesToRemove = new HashSet<IStyleRule>();

	        // create a list of rules to remove
	        for (IStyleRule rule : aggregation.getStyleRules().keySet())
	        {
	            if (rule instanceof MXMLStyleRule)
	            {
		            boolean hasAllProperties = true;
		            
		            // check if this rule has all of the properties that we're looking for
		            for (String property : properties.keySet())
		            {
		                IStyleProperty styleProperty = rule.getProperty(property);
		                String propertyValue = properties.get(property);

		                if (styleProperty == null || !styleProperty.getValue().toString().equals(propertyValue))
		                {
		                    hasAllProperties = false;
		                    break;
		                }
		            }
		            
		            if (hasAllProperties)
		            {
		                // if all of the given properties were found in this rule, add this to the list
		                // of rules to remove
		            	rulesToRemove.add(rule);
		            }
	            }
	        }

	        // remove all of the rules that we sorted out from the aggregation
	        for (IStyleRule rule : rulesToRemove)
	        {
	            rule.remove();
	            aggregation.getStyleRules().remove(rule);
	        }
	        // Only the MXML model is saved, which fits because only MXML rules were removed.
	        DesignModelManager.saveDiskModel(mxmlModel);
        }
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
        finally
        {
	        mxmlModel.endEditBatch();
        }
        return success ? new IFile[]{mxmlModel.getTextProvider().getFile()} : new IFile[0];
	}

	/**
	 * Every rule is used; no rule is filtered out.
	 */
	public boolean shouldUseRule(IStyleRule sR)
	{
		// internal style block always uses all of its rules
		return true;
	}

	@Override
	protected IStyleBlock getStyleBlock(IStyleRuleAggregation aggregation)
	{
		// Limits this strategy to blocks without an external source, leaving those to the CSS
		// strategy.
		return aggregation.getLastStyleBlock(IStyleAggregation.STYLEBLOCK_NO_SOURCE);
	}
}
