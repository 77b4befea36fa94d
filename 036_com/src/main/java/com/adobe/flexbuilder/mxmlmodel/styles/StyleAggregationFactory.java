package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class StyleAggregationFactory
{
	public static final int STYLEBLOCK_ANY 	= 0;
	public static final int STYLEBLOCK_SOURCE = 1;
	public static final int STYLEBLOCK_NO_SOURCE = 2;
	
	private class StylePropertyAggregation extends StyleRuleAggregation implements IStylePropertyAggregation {
		
		protected IStylePropertyModificationStrategy fStrategy;
		
		/**
		 * The strategy is kept twice: the superclass keeps it as a rule strategy for shouldUseRule
		 * during population, and this field keeps the property-specific type for setPropertyValue
		 * and removeProperty.
		 */
		public StylePropertyAggregation(IMXMLModel designModel, ISelectorFullName selector, IStylePropertyModificationStrategy strategy)
		{
			super(designModel, selector, strategy);
			fStrategy = strategy;
		}
		
		public Object getPropertyValue(String propertyName) {
			
			Object value = null;
			IStyleProperty prop = getLastStyleProperty(propertyName);
			
			if (prop != null) {
				//return the property from the rule with the higher offset in file
				value = prop.getValue();
			}
			
			return value;
		}
		
		/**
		 * Returns null when no collected rule with the aggregation's selector sets the property
		 * under either spelling.
		 */
		public IStyleProperty getLastStyleProperty(String propertyName) {
			int lastRuleOffset = -1;
			int lastPropertyOffset = -1;
			IStyleProperty lastProperty = null;
			
			for (IStyleRule rule : fStyleRules.keySet()) {
				IStyleProperty property = rule.getProperty(propertyName);
				// Both the name as given and its hyphenated CSS form are looked up, so a rule
				// written as "font-size" is found when asked for "fontSize"; when the names are
				// equal only one lookup is done.
				IStyleProperty property2 = null;//property under the hyphenated CSS name, if that name differs
				String hyphenatedProperty = CSSNameConverter.createCSSName(propertyName);
				if(!hyphenatedProperty.equals(propertyName))
				{
					property2 = rule.getProperty(hyphenatedProperty);
				}
				
				if (property != null) {
					//the parent rule of property contains a list of selectors;
					//check whether one of them matches the fSelectorName field
					boolean hasTargetSelector = false;
					// The cast assumes every property returned by rule.getProperty has an
					// IStyleRule as its parent item; any other parent throws ClassCastException.
					IStyleSelector[] selectors = ((IStyleRule) property.getParentItem()).getSelectors();
					for (int i=0;i<selectors.length && !hasTargetSelector;i++)
					{
						if (selectors[i].getFullName().equals(fSelectorName))
							hasTargetSelector = true;
					}
					if (hasTargetSelector)
					{
						//Search for last modified rule, else search for last property
						int ruleOffset = rule.getOffset();
						if (rule instanceof CSSStyleRule)
							//use offset from styleblock for rules that don't implement the offset method.
							ruleOffset = fStyleRules.get(rule).getOffset();
						
						// A later rule always wins over an earlier one; within the same rule
						// offset, the property further down wins. Example: rules at offsets 40 and
						// 120 both set color, so the one at 120 is returned whatever the property
						// offsets are.
						if (ruleOffset > lastRuleOffset)
						{
							lastRuleOffset = ruleOffset;
							lastProperty = property;
							lastPropertyOffset = property.getOffset();
						}
						else if ((ruleOffset == lastRuleOffset) && (lastRuleOffset > -1) && (property.getOffset() > lastPropertyOffset))	
						{
							lastProperty = property;
							lastPropertyOffset = property.getOffset();
							lastRuleOffset = ruleOffset;
						}
					}
				}
				// This repeats the selection above for the hyphenated name, so if a rule sets both
				// spellings the one with the greater offset is returned.
				if (property2 != null) {
					//the parent rule of property2 contains a list of selectors;
					//check whether one of them matches the fSelectorName field
					boolean hasTargetSelector = false;
					IStyleSelector[] selectors = ((IStyleRule) property2.getParentItem()).getSelectors();
					for (int i=0;i<selectors.length && !hasTargetSelector;i++)
					{
						if (selectors[i].getFullName().equals(fSelectorName))
							hasTargetSelector = true;
					}
					if (hasTargetSelector)
					{
						//Search for last modified rule, else search for last property
						int ruleOffset = rule.getOffset();
						if (rule instanceof CSSStyleRule)
							//use offset from styleblock for rules that don't implement the offset method.
							ruleOffset = fStyleRules.get(rule).getOffset();
						
						if (ruleOffset > lastRuleOffset)
						{
							lastRuleOffset = ruleOffset;
							lastProperty = property2;
							lastPropertyOffset = property2.getOffset();
						}
						else if ((ruleOffset == lastRuleOffset) && (lastRuleOffset > -1) && (property2.getOffset() > lastPropertyOffset))	
						{
							lastProperty = property2;
							lastPropertyOffset = property2.getOffset();
							lastRuleOffset = ruleOffset;
						}
					}
				}

			}
			
			return lastProperty;
		}
		
		/**
		 * Unlike getLastStyleProperty, only the exact property name is looked up; the hyphenated
		 * form is not tried.
		 */
		public Set<IStyleProperty> getStyleProperties(String propertyName)
		{
			Set<IStyleProperty> properties = new HashSet<IStyleProperty>();
			
			for (IStyleRule rule : fStyleRules.keySet()) {
				IStyleProperty property = rule.getProperty(propertyName);
				if (property != null) {
					//read ISelectorName from rule and compare fields
					IStyleSelector[] selectors = ((IStyleRule) property.getParentItem()).getSelectors();
					for (int i=0;i<selectors.length;i++) {
						if (selectors[i].getFullName().equals(fSelectorName)) {
							properties.add(property);
							break;
						}
					}
				}
			}
			
			return properties;
		}


		public IFile[] setPropertyValue(String propertyName, String value) throws ModelEditException {
			
			//pass IStylePropertyAggregation to IStylePropertyModificationStrategy
			assert (fStrategy != null);
			return fStrategy.setPropertyValue(this, propertyName, value);
		}
		
		/**
		 * This override duplicates the superclass dispose, and also clears the field that shadows
		 * the superclass strategy.
		 */
		@Override
		public void dispose(){
			fMXMLModel = null;
			fStrategy = null;
			fSelectorName = null;
			
			if (fStyleBlocks != null)
			{
				fStyleBlocks.clear();
				fStyleBlocks = null;
			}
			if (fStyleRules != null)
			{
				fStyleRules.clear();
				fStyleRules = null;
			}
		}
		
		public IFile[] removeProperty(String propertyName) throws ModelEditException {
			return fStrategy.removeProperty(this, propertyName);
		}

		@Override
		public IStylePropertyModificationStrategy getModificationStrategy() {
			return fStrategy;
		}
	}
	
	private class StyleRuleAggregation implements IStyleRuleAggregation {
		
		protected IMXMLModel fMXMLModel;
		protected Map<IStyleRule,IStyleBlock> fStyleRules;
		protected Set<IStyleBlock> fStyleBlocks;
		protected ISelectorFullName fSelectorName;
		protected IStyleRuleModificationStrategy fStrategy;
		
		/**
		 * Rules are collected here in the constructor, so the strategy must be non-null and ready
		 * for shouldUseRule before construction.
		 */
		public StyleRuleAggregation(IMXMLModel designModel, ISelectorFullName selector, IStyleRuleModificationStrategy strategy) {
			
			fMXMLModel = designModel;
			fSelectorName = selector;
			fStrategy = strategy; 
			populateStyleRules();
		}
		
		public IStyleRuleModificationStrategy getModificationStrategy() {
			return fStrategy;
		}
		
		public void dispose(){
			fMXMLModel = null;
			fStrategy = null;
			fSelectorName = null;
			
			if (fStyleBlocks != null)
			{
				fStyleBlocks.clear();
				fStyleBlocks = null;
			}
			if (fStyleRules != null)
			{
				fStyleRules.clear();
				fStyleRules = null;
			}
		}
		
		/**
		 * Rebuilds both collections from scratch, so calling it again drops blocks added through
		 * createStyleBlock unless they are now found in the model. Each rule maps to the Style tag
		 * it came from, whether the rules were inline or loaded from a linked file.
		 */
		protected void populateStyleRules() {
			
			fStyleRules = new HashMap<IStyleRule,IStyleBlock>();
			fStyleBlocks = new HashSet<IStyleBlock>();
			
			// find all Style tags
			XMLName xmlName = new XMLName(fMXMLModel.getNamespaceHelper().getCoreLanguage().resolveStyle());
			Collection<? extends IMXMLItem> styleRule = fMXMLModel.findElementsByName(xmlName);
			
			for (IMXMLItem item : styleRule) {
				
				if (item instanceof IStyleBlock)
				{
					fStyleBlocks.add((IStyleBlock)item);
					
					//if the Style tag has a source properties set, process the 
					//CSS file for relevant rules
					IMXMLProperty sourceProperty = ((ITag)item).getAttribute("source");
					
					if (sourceProperty != null) {
						
						// The first segment, the project name, is dropped so the path becomes
						// project-relative, and the source attribute is resolved against the MXML
						// file's folder. Example: /proj/src/app/Main.mxml with source "a.css"
						// gives src/app/a.css.
						IPath designModelPath = fMXMLModel.getTextProvider().getFile().getFullPath().removeFirstSegments(1);
						String sourceFilename = designModelPath.removeLastSegments(1).append((String)sourceProperty.getValue())
																					.toString();
						IFile cssFile = fMXMLModel.getContext().getProject().getFile(sourceFilename);
						
						//if the linked file was not found, look in the project's source 
						//containers for the file
						if (cssFile != null && !cssFile.exists()) {
							
							//get a IProject of AS type
							IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject( fMXMLModel.getContext()
																											.getProject());
							if (asProject != null) {
								for (IContainer sourceContainer:asProject.getSourceContainers()) {
									cssFile = sourceContainer.getFile(new Path((String)sourceProperty.getValue()));
									if ((cssFile != null) && cssFile.exists())
										break;
								}
							}
						}
						//add style rules of the linked file
						if ((cssFile != null) && cssFile.exists()) {
							
							ICSSModel cssModel = (ICSSModel) DesignModelManager.getSharedModel(cssFile);
							if ((cssModel != null) && (cssModel.getRoot() != null)) {
								
								List<? extends IStyleRule> rules = cssModel.getRoot().getRules();
								for (IStyleRule rule:rules) {
									// The strategy decides which rules belong in the aggregation;
									// rules it rejects are never seen by any lookup.
									if (fStrategy.shouldUseRule(rule))
										fStyleRules.put(rule, (IStyleBlock)item);
								}
							}
						}
						
					
					} else { // no source, content is in the MXML file
						
						//get all rules from within the Style tag
						List<? extends IDesignItem> rules = ((IStyleBlock)item).getChildren();
						for (IDesignItem r:rules)
						{
							if ((r instanceof IStyleRule) && (fStrategy.shouldUseRule((IStyleRule)r)))
								fStyleRules.put((IStyleRule) r, (IStyleBlock)item);
						}
					}
				}
			}
		}
		
		public IStyleBlock createStyleBlock(boolean twoPart) {
			
			// The edit batch is always ended in the finally block, even when newChildTag fails; on
			// failure the exception is logged and null is returned.
			fMXMLModel.beginEditBatch();
			
			XMLName styleName = new XMLName(fMXMLModel.getNamespaceHelper()
									.getCoreLanguage().resolveStyle());
			
			try {
				// A two-part tag takes TWOPART and a single tag ONEPART; it is inserted at
				// position 3 of the root item.
				IStyleBlock block = (IStyleBlock)fMXMLModel.newChildTag(
						styleName, 
						(twoPart)? IMXMLModel.TWOPART : IMXMLModel.ONEPART,
							fMXMLModel.getRootItem().getPosition(3));
				
				fStyleBlocks.add(block);
				
				return block;
				
			} catch (ModelEditException e) {
				GlobalLog.log(e.getMessage(), e);
			} finally {
				fMXMLModel.endEditBatch();
			}
			
			return null;
		}
		
		public Set<IStyleBlock> getStyleBlocks() {
			
			return fStyleBlocks;
		}
		
		public Map<IStyleRule,IStyleBlock> getStyleRules() {
			
			return fStyleRules;
		}
		
		public ISelectorFullName getStyleSelector() {
			
			return fSelectorName;
		}
		
		/**
		 * Throws NullPointerException after dispose, because dispose sets the rule map to null.
		 */
		public boolean hasStyleRules() {
			
			if (fStyleRules.size() > 0)
				return true;
			else
				return false;
		}
		
	
		/**
		 * Changing the model rebuilds the rule and block collections so they describe the new
		 * model's Style tags.
		 */
		public void setModel(IMXMLModel newModel){
		    
		    fMXMLModel = newModel;
		    
		    // update the style rules list
		    populateStyleRules();
		}
		
		public IMXMLModel getModel(){
		    return fMXMLModel;
		}
		
		/**
		 * Returns the block with the greatest offset that meets the requirement, or null if none
		 * does. A block with offset -1 or below is never chosen. Any value other than the three
		 * constants matches no block.
		 */
		public IStyleBlock getLastStyleBlock(int requires) {
		    
		    int lastBlockOffset = -1;
			IStyleBlock lastBlock = null;
			for (IStyleBlock block : fStyleBlocks) {
				// Requires == 0 (STYLEBLOCK_ANY) will accept any style block
				// Requires == 1 (STYLEBLOCK_SOURCE) will accept any style block that are linked to another style file
				// Requires == 2 (STYLEBLOCK_NO_SOURCE) will accept any style block that are not linked to another style file
				if ((block.getOffset() > lastBlockOffset) &&
					(requires == STYLEBLOCK_ANY
					|| (requires == STYLEBLOCK_SOURCE && ((IStyle)block).getSource() != null)
					|| (requires == STYLEBLOCK_NO_SOURCE && ((IStyle)block).getSource() == null))) {
					lastBlockOffset = block.getOffset();
					lastBlock = block;
				}
			}
			return lastBlock;
		}
		
		/**
		 * A rule matches only when every requested property exists and its value's string form
		 * equals the requested string exactly. An empty map matches every rule that carries the
		 * selector.
		 */
		public Set<IStyleRule> getRulesWithProperties(Map<String,String> properties) {
			
			HashSet<IStyleRule> rules = new HashSet<IStyleRule>();
			
			for (IStyleRule rule: fStyleRules.keySet()) {
				
				//test the rule for matching fSelectorName field
				boolean hasTargetSelector = false;
				IStyleSelector[] selectors = rule.getSelectors();
				for (int i=0;i<selectors.length && !hasTargetSelector;i++)
					if (selectors[i].getFullName().equals(fSelectorName))
						hasTargetSelector = true;
				if (hasTargetSelector) {
					
					//loop across the requested properties 
					boolean hasAllProperties = true;
					for (String property:properties.keySet()) {
						IStyleProperty p = rule.getProperty(property);
						if (p == null)
							hasAllProperties = false;
						else
							if (!p.getValue().toString().equals(properties.get(property)))
							hasAllProperties = false;

					}
					
					// if this rule contains all of the properties, add the rule
					if (hasAllProperties) {
						rules.add(rule);
					}				
				}
			}
			
			return rules;
		}
		
		public IFile[] addRule(Map<String,String> properties)
		{
			return fStrategy.addRule(this, properties);
		}

		public IFile[] removeRule(Map<String, String> properties) {
			return fStrategy.removeRule(this, properties); 
		}
		
	}
	
	public IStyleRuleAggregation getStyleRuleAggregation(IMXMLModel mxmlModel, ISelectorFullName selector, IStyleRuleModificationStrategy strategy)
	{
		return new StyleRuleAggregation(mxmlModel, selector, strategy);
	}
	
	/**
	 * Return a IStylePropertyAggregation from the given MXML model and a specific ISelectorFullName
	 */
	public IStylePropertyAggregation getStylePropertyAggregation(IMXMLModel mxmlModel, ISelectorFullName selector, IStylePropertyModificationStrategy strategy)
	{
		return new StylePropertyAggregation(mxmlModel, selector, strategy);
	}
}
