package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionProvider;

/**Represents the style state of the current selection.
 * 
 */
public class StyleState 
{ 
    private ArrayList<IComponentInstance> fSelectedComps = new ArrayList<IComponentInstance>();
    private ArrayList<IProperty> fLocalStyleProps = new ArrayList<IProperty>();
    private ArrayList<IStyleRule> fApplyingStyles = new ArrayList<IStyleRule>();
    private String fSelectedStyleName;
    private boolean fSelectedShareStyle;
	private IMXMLModel fSelectedFile;
	private IMXMLModel fSelectedApp;
	private PropertiesModel fPropModel;
	private boolean fHasInvalidStyles;
	
	
	//This is used to get an equivalent rule from a file other than the one being edited.
	private HashMap<IStyleRule, IFile> fStylesToFiles = new HashMap<IStyleRule, IFile>();
	
	//This maps an IStyleRule to an an index. The index is the number of style rules 
	//inside the file that have the same selector.
	//The indices are in ascending order.
	private HashMap<IStyleRule, Integer> fStylesToIndices = new HashMap<IStyleRule,Integer>();
	
    /**
     * Only the selection lists and flags are copied. The rule-to-file and rule-to-index maps and
     * the properties model stay empty in the clone, so getEquivRule(IStyleRule, IDesignModel) and
     * getFileForStyle cannot be used on it.
     */
    @Override
    public Object clone() 
    {
        StyleState state = new StyleState();
        state.fSelectedApp = fSelectedApp;
        state.fSelectedFile = fSelectedFile;
        state.fApplyingStyles = new ArrayList<IStyleRule>(fApplyingStyles);
        state.fHasInvalidStyles = fHasInvalidStyles;
        state.fLocalStyleProps = new ArrayList<IProperty>(fLocalStyleProps);
        state.fSelectedComps = new ArrayList<IComponentInstance>(fSelectedComps);
        state.fSelectedStyleName = fSelectedStyleName;
        state.fSelectedShareStyle = fSelectedShareStyle;
        return state;
    }
    
    /**Returns true if the incoming rule has property values that
     * conflict with properties that are local to the set of 
     * selected components. Conflicting simply means that if you selected
     * a set of components that shared properties but the properties were
     * not equal.
     */
    public boolean stylesConflict(IStyleRule dest)
    {
        // Properties the rule does not define never conflict; only a differing string value for
        // the same name does.
        for (Iterator<IProperty> i = fLocalStyleProps.iterator(); i.hasNext();) 
        {
            IProperty prop = i.next();
            IProperty styleProp = dest.getProperty(prop.getName().getName());
            
            if (styleProp != null &&
                !prop.getStringValue().equals(styleProp.getStringValue()))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean hasLocalStyles()
    {
        return ! fLocalStyleProps.isEmpty();
    }
    
    /**
     * The live internal list is returned, and the next setSelection replaces or clears it.
     */
    public ArrayList<IProperty> getLocalStyles()
    {
        return fLocalStyleProps;
    }
    
    public ArrayList<IComponentInstance> getSelectedComponents() 
    {
        return fSelectedComps;
    }
    
    public ArrayList<IStyleRule> getApplyingStyleRules()
    {
        return fApplyingStyles;
    }

    public boolean selectedShareStyleName() 
    {
        return fSelectedShareStyle;
    }

    public String getSelectedStyleName() 
    {
        return fSelectedStyleName;
    }

	public IMXMLModel getSelectedModel() {
		return fSelectedFile;
	}
    
    /**Used to determine if the current selected document 
     * has invalid styles.
     * 
     */
    public boolean foundInvalidStyles()
    {
        return fHasInvalidStyles;
    }
	
    /**Initializes this StyleState from the selection of the given model,
     * then collects the applying style rules and the shared local style
     * properties of the selected components.
     * 
     * @param model
     * @param propModel
     */
	public void setSelection(IMXMLModel model, PropertiesModel propModel)
    {           
        DesignModelSelection sel = null;                        
        ISelectionProvider sp;
        if ((sp = model.getSelectionProvider()) != null) 
        {
            sel = (DesignModelSelection)sp.getSelection();
        }
        
        // State is cleared before the project check, so an early return leaves an empty selection
        // rather than the previous one. fHasInvalidStyles and fSelectedStyleName are not reset
        // here.
        cleanup();
        
        fSelectedFile = model;
        fPropModel = propModel;
        IActionScriptProject proj = EditorUtility.getActiveActionScriptOrFlexProject();
        if (proj == null)
        {
            return;
        }
        IFile mainFile = proj.getMainApplication();
        try
        {
        	// Being the main application file means this model itself also serves as the
        	// application model for global styles.
        	if (mainFile.equals(fSelectedFile.getTextProvider().getFile()))
        	{
        		fSelectedApp = fSelectedFile;        		
        	}
        	else
        	{
        		// The main application model is loaded only for Flex projects whose main file
        		// exists. Otherwise only the edited file's own styles are scanned.
        		if ((proj instanceof IFlexProject) && ( mainFile.exists()))
        		{
        			fSelectedApp = DesignModelManager.getSharedMXMLModel(mainFile);
        		}
        		else
        		{
        			fSelectedApp = null;
        		}
        	}                
        }
        catch(Exception e)
        {
        	return;
        }
        
        // An invalid model stops before any components or rules are collected, so the lists stay
        // empty from cleanup.
        if (!model.isValid())
        {
            fHasInvalidStyles = true;
            return;
        }
        
        fHasInvalidStyles = false;
        
        if (sel != null)
        {
	        Object[] selArray = sel.toArray();                        
	        
	        String styleName = null;
	        fSelectedShareStyle = true;            
	        for (int i = 0; i < selArray.length; i++) 
	        {                
	            IComponentInstance comp = (selArray[i] instanceof IComponentInstance) ? (IComponentInstance) selArray[i] : null;                    
	            
	            //We don't allow styling of non-IComponentInstances.
	            if (comp == null)
	            {
	                fSelectedComps = new ArrayList<IComponentInstance>();
	                break;
	            }
	            
	            fSelectedComps.add(comp);
	        }
	        
	        IComponentInstance prev = null;
	        //Don't allow re-styling if you select different comps with different styleNames
	        for (Iterator<IComponentInstance> i = fSelectedComps.iterator();
	             i.hasNext();) 
	        {
	            IComponentInstance comp = i.next();
	            
	            styleName = comp.getPropertyStringValue("styleName");
	            // This is reset per component, so after the loop it is false only if some adjacent
	            // pair differed. With one or zero components it stays true.
	            fSelectedShareStyle = true;
	            
	            //two styleNames don't match...               
	            if (prev != null)
	            {
		            String prevStyle = prev.getPropertyStringValue("styleName");
	
		            // The reference check treats two nulls as equal. Otherwise both must be
		            // non-null and equal as strings for the selection to share a style name.
		            if (prevStyle != styleName && 
		                (prevStyle == null || styleName == null ||
		                 !styleName.equals(prevStyle)))
		            {
		                fSelectedShareStyle = false;
		                break;    
		            }
	            }
	            
	            prev = comp;
	        }
	        
	        if (fSelectedShareStyle)
	        {            
	        	fSelectedStyleName = styleName;            
	        }  
        }
        
        // This must run after fSelectedComps is filled, since both methods filter by the selected
        // components.
        fApplyingStyles = getApplyingStyles();
        fLocalStyleProps = getSharedProperties(); 
    }
	
	public void cleanup()
	{
		fSelectedComps.clear();
        fApplyingStyles.clear();
        fLocalStyleProps.clear();
        fStylesToFiles.clear();
        fStylesToIndices.clear();
        fSelectedApp = null;
        fSelectedFile = null;
        fSelectedShareStyle = false;
	}
    
    /**Finds and returns the shared style properties for all selected components.
     * 
     * Essentially a component has a property if all the selected components 
     * share that property. Additionally, if there is only one component,
     * that component is its own set of shared properties..
     */
    private ArrayList<IProperty> getSharedProperties()
    {
        ArrayList<IProperty> props = new ArrayList<IProperty>();
        IComponentInstance firstComp = null;
        
        if (! fSelectedComps.isEmpty())
        {
            Object first = fSelectedComps.get(0);
            
            if (first instanceof IComponentInstance)
            {
                firstComp = (IComponentInstance) first;
            }
        }
        
        if (firstComp == null)
        {
            return new ArrayList<IProperty>();
        }
        
        //Find all properties shared by the first and the rest
        Iterator<? extends IMXMLProperty> i = firstComp.getProperties().iterator();
        while (i.hasNext()) 
        {
            // A property counts as shared only if every selected component has it with the same
            // string value as the first one checked.
            IProperty prop = i.next();
            boolean hasProp = true;
            String propValue = null;
            boolean currentCompButton = false;
            
            //loop through components again and check for a match.
            for (Iterator<IComponentInstance> j = fSelectedComps.iterator(); j.hasNext();) 
            {
                Object next = j.next();
                
                IComponentInstance comp = (next instanceof IComponentInstance) ? 
                                          (IComponentInstance) next : null;
                if (comp == null)
                {
                    return new ArrayList<IProperty>();
                }
                
                if (comp.isInstanceOf("spark.components.Button") ||
                comp.isInstanceOf("mx.controls.Button")) 
                {
                    currentCompButton = true;
                } 
                else 
                {
                    currentCompButton = false;
                }

                IProperty compProp = comp.getProperty(prop.getName().getName());
                if (compProp == null)
                {
                    hasProp = false;
                    break; //out of for comps loop.
                }

                //if there is an existing value, it should match the current value.
                if (propValue != null && !propValue.equals(compProp.getStringValue()))
                {
                    hasProp = false;
                    break; //out of for comps loop.
                }
                
                if (propValue == null)
                {
                    propValue = compProp.getStringValue();
                    assert (propValue != null);
                }
                
                // A Button whose value is s:MultiDPIBitmapSource excludes that property from the
                // shared list.
                if (propValue != null && propValue.equals("s:MultiDPIBitmapSource") && currentCompButton) { 
                    hasProp = false;
                }
            }
            
            if (hasProp && isStyle(prop) &&
                //databinding shouldn't count as a style property
                !AttributeItem.valueIsADataBinding(propValue))
            {
                props.add(prop);
            }                                    
        }
        
        return props;
    }
    
    private boolean isStyle(IProperty prop)
    {
        AttributeItem attr = fPropModel.getAttributeByName(prop.getName().getName());
        if(attr == null || attr.getCategory() == null)
        {
        	return false;
        }
       // A property is a style only if the properties model lists it in the Styles category.
       // Unknown names are not styles.
       return attr.getCategory().equals(IViewConstants.cat_Styles);        
    }
    
    private ArrayList<IStyleRule> getApplyingStyles()
    {
        ArrayList<IStyleRule> styles = new ArrayList<IStyleRule>();
        if (!fSelectedFile.isValid())
        {
        	return styles;
        }
        
        IMXMLItem root = fSelectedFile.getRoot();
    
        getStylesForMXMLFile(root, styles);
            
        //Also get the styles from the flex application root
        //(Because apps are allowed to create global styles.)
        if (root instanceof IComponentInstance)
        {
        	// Code model queries are made while holding the shared code model lock.
        	synchronized (CMFactory.getLockObject()) 
        	{
	            IClassDefinition codeModelClass = ((IComponentInstance) root).getCodeModelClass();
	           
	            // A file whose root is itself an Application does not scan the main app again,
	            // which would otherwise add its rules twice.
	            if (codeModelClass != null &&
	               !codeModelClass.isInstanceOf("mx.core.Application", DesignModelManager.getCompilerProject(root)) &&
	               !codeModelClass.isInstanceOf("spark.components.Application", DesignModelManager.getCompilerProject(root)) &&
	               fSelectedApp != null)
	            {
	                root = fSelectedApp.getRoot();
	                getStylesForMXMLFile(root, styles);
	            }
        	}
        }
            
        //Now that we have a list of all styles in the document, find the 
        //ones that apply to the components. A style applies if 
        //at least one of its selectors applies to each of the selected 
        //components.
        ArrayList<IStyleRule> applyingStyles = new ArrayList<IStyleRule>();
        for (Iterator<IStyleRule> style = styles.iterator(); style.hasNext();) 
        {
            IStyleRule rule = style.next();

            boolean applies = true;
            for (Iterator<IComponentInstance> comp = fSelectedComps.iterator(); comp.hasNext();) 
            {
                Object next = comp.next();
                
                if (! (next instanceof IComponentInstance) || 
                    ! styleApplies(rule, (IComponentInstance) next))
                {
                    applies=false;
                }
            }
            
            if (applies)
            {
                applyingStyles.add(rule);
            }
        }
        
        return applyingStyles;
    }
    
    /**Searches a single mxml file for style rules and adds them to styles.
     * 
     * @param root
     * @param styles
     */
    private void getStylesForMXMLFile(IMXMLItem root, ArrayList<IStyleRule> styles)
    {
		Iterator<? extends IMXMLItem> items = root.getChildren().iterator();
    	// Counts are kept per call, so indices restart at 0 for each MXML file scanned. The
    	// application file scanned second has its own numbering.
    	Map<String,Integer> selectorsToCount = new HashMap<String, Integer>();
    	
        while (items.hasNext()) 
        {
            IMXMLItem i = items.next();
                        
            if (i instanceof IStyle)
            {
                List<? extends IStyleRule> rules = ((IStyle) i).getRules();
                
                if (rules != null)
                {   
                    IFile srcFile = i.getSourceFile();                    
                    //The source file can be null; fall back to the rule's parent or model.
                    if(srcFile == null)
                    {
                        if (rules.size() > 0)
                        {
                            // The fallback looks at the last rule only. If it yields no file,
                            // every rule in this block is skipped.
                            IDesignItem parentItem = rules.get(rules.size() - 1).getParentItem();
                            if (parentItem instanceof IMXMLItem)
                            {
                                srcFile = ((IMXMLItem) parentItem).getSourceFile();
                            }
                            
                            if (srcFile == null)
                            {
                                IDesignModel model = rules.get(rules.size() - 1).getDesignModel();
                                if (model != null)
                                {
                                    srcFile = model.getTextProvider().getFile();
                                }
                            }
                        }
                        
                        if (srcFile == null)
                        {                        
                            continue;
                        }
                    }
                    
                    for (IStyleRule rule:rules) 
                    {
                    	String selectors = getSelectorString(rule.getSelectors());
                    	//Count the number of times each style selector is hit in this MXMLFile.
                    	if(selectorsToCount.containsKey(selectors))
                    	{
                    		int oldVal = selectorsToCount.get(selectors).intValue();
                    		Integer newVal = new Integer(oldVal + 1);
                    		selectorsToCount.put(selectors, newVal);                   		
                    		
                    		assert (! fStylesToIndices.containsKey(rule));
                    		fStylesToIndices.put(rule, newVal);                    		
                    	}
                    	else
                    	{
                    		fStylesToIndices.put(rule, new Integer (0));
                    		selectorsToCount.put(selectors, new Integer(0));
                    	}
                    	                    	
                        styles.add(rule);                        
                        // Every collected rule gets a file entry here, which getFileForStyle
                        // relies on for any rule in fApplyingStyles.
                        fStylesToFiles.put(rule, srcFile);
                    }
                }
            }            
        }        
    }
    
    private String getSelectorString(IStyleSelector[] styleSelectors)
    {
    	String toReturn = "";
    	
    	for(int i = 0; i < styleSelectors.length; i++)
    	{
    		// Selector names are joined with no separator, so two different selector lists can
    		// produce the same key when their names concatenate to the same text.
    		toReturn += styleSelectors[i].getFullName().toString();
    	}
    	
    	return toReturn;
    }
    
    private static boolean styleApplies(IStyleRule rule, 
                                        IComponentInstance comp)
    {
        for (IStyleSelector selector : rule.getSelectors()) 
        {
            if (selectorApplies(selector, comp))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static boolean selectorApplies(IStyleSelector selector,
                                          IComponentInstance comp)
    {
        // A plain "global" selector with no conditions and no ancestor applies to every component
        // without further checks.
        if (selector.getSubject().equals("global") && 
            selector.getConditions().length == 0 && 
            selector.getAncestor() == null)
        {
            return true;
        }
        
        if (!selectorClassNameApplies(selector, comp))
        {
            return false;
        }
        
        if (!selectorStylesApply(selector, comp))
        {
            return false;
        }
                        
        if (!selectorIdMatches(selector, comp))
        {
            return false;
        }
        
        if (!selectorAncestorMatches(selector, comp))
        {
            return false;
        }
        
        return true;
    }
    
    public static boolean selectorClassNameApplies(IStyleSelector selector,
                                                   IComponentInstance comp)
    {   
        String selectorClassName = selector.getSubject();
        
        if (selectorClassName.equals("*"))
        {
            return true;
        }
        
        //Get a node's ancestors from the Code Model.
        String[] compAncestorClasses = null;
        synchronized (CMFactory.getLockObject()) 
        {
	        IClassDefinition compClass = comp.getCodeModelClass();
	        if (compClass == null)
	        {
	            return false;
	        }
	        IClassDefinition[] classes = compClass.resolveAncestry(DesignModelManager.getCompilerProject(comp));
	        compAncestorClasses = new String[classes.length];
	        
	        for (int i = 0; i < classes.length; i++)
	        {
	            compAncestorClasses[i] = classes[i].getQualifiedName();
	        }
        }        
        
        boolean classNameMatches = false;
        
        boolean followsFlex3Rules = selector.followsFlex3Rules();
        
        // Under Flex 3 rules, the unqualified class names are compared;
        // otherwise the qualified names must match.
        if (followsFlex3Rules)
        {
        	// Under Flex 3 rules only the last dotted segment is compared, so "a.Button" and
        	// "b.Button" both match a selector of "Button".
        	selectorClassName = unqualifiedFromQualified(selectorClassName);
        }
        
        for (int i = 0; !classNameMatches && i < compAncestorClasses.length; i++) 
        {
        	String compAncestorClass;  
        	        	
        	// The ancestry walk stops at mx.core.UIComponent, so selectors naming UIComponent or
        	// any class above it never match by class name.
        	if (compAncestorClasses[i].equals("mx.core.UIComponent"))
        	{
        		// no need to search any higher
        		break;
        	}
        	else
        	{
        		if (followsFlex3Rules)
        		{
        			compAncestorClass = unqualifiedFromQualified(compAncestorClasses[i]);        		
        		}
        		else
        		{
        			compAncestorClass = compAncestorClasses[i];	
        		}
        		
        		if (selectorClassName.equals(compAncestorClass))
                {
                     classNameMatches = true;
                }
        	}
        }
        
        return classNameMatches;
    }
    
    public static String unqualifiedFromQualified(String classname)
    {
    	int lastDot = classname.lastIndexOf('.');
    	if (lastDot != -1)
    	{
    		return classname.substring(lastDot+1);
    	}
    	else
    	{
    		return classname;
    	}
    }
    
    public static boolean selectorStylesApply(IStyleSelector selector,
                                           IComponentInstance comp)
    {
        String[] styles;
        boolean stylesMatch = true;
        
        String styleName = comp.getPropertyStringValue("styleName");
        if (styleName != null)
        {
            // Trimming first keeps leading whitespace from producing an empty first token in the
            // split.
            styleName = styleName.trim();
            /*
             * Splitting by any whitespace is more robust than just
             * splitting by the space character. It looks like the styleName can
             * be delimited by any whitespace character.
             */ 
            styles = styleName.split("\\s+");
        }
        else
        {
            styles = new String[0];
        }
        
        final Set<String> compStyleSet = new HashSet<String>(styles.length);
        compStyleSet.addAll( Arrays.asList(styles) );
        
        String selectorStyles[] = selector.getStyles();
        for (String s : selectorStyles) 
        {
            // Every style class required by the selector must appear in the component's styleName.
            // A selector with no style classes always matches.
            if (! compStyleSet.contains(s))
            {
                stylesMatch = false;
                break;
            }
        }                
        
        return stylesMatch;
    }
    
    public static boolean selectorIdMatches(IStyleSelector selector,
                                            IComponentInstance comp)
    {
        boolean idMatches = true;
        
        String selectorID = selector.getID();
        // A null selector ID places no constraint. Otherwise the component ID must equal it
        // exactly, and a component without an ID fails.
        if (selectorID != null)
        {
            String compID = comp.getID();
            if (!selectorID.equals(compID))
            {
                idMatches = false;
            }
        }
        
        return idMatches;
    }
    
    public static boolean selectorAncestorMatches(IStyleSelector selector,
                                                  IComponentInstance comp)
    {
        boolean ancestorMatches = true;
        IStyleSelector selectorAncestor = selector.getAncestor();
        
        if (selectorAncestor != null)
        {
            ancestorMatches = false;
            IDesignItem ancestorItem = comp;
            
            //The ancestor selector can match any ancestor of the component.
            while (null != (ancestorItem = ancestorItem.getParentItem()))
            {
                if (ancestorItem instanceof IComponentInstance &&
                    selectorApplies(selectorAncestor,
                                    (IComponentInstance) ancestorItem))
                {
                    ancestorMatches = true;
                }
            }
        }
        
        return ancestorMatches;
    }
    
    /**Searches model to find a rule equivalent to rule. The stored index
     * of the rule indicates which rule to find among the rules that share
     * the same selectors: it is the count of the exact selector matches 
     * seen prior to arriving at the matching rule in the file.
     * 
     * @param rule
     * @param model
     * @return the equivalent rule, or null if none was found
     */
    public IStyleRule getEquivRule(IStyleRule rule, IDesignModel model)
    {
    	assert(fApplyingStyles.contains(rule));
    	// The index exists only for rules gathered by the last setSelection, so the rule must come
    	// from getApplyingStyleRules.
    	assert (fStylesToIndices.containsKey(rule));
    	
    	int ruleIndex = fStylesToIndices.get(rule).intValue();    	
    	return getEquivRule(rule, model, ruleIndex);    	
    }
    
    public static IStyleRule getEquivRule(IStyleRule rule, IDesignModel model, int index)
    {
        if (model instanceof IMXMLModel)
        {
            return getEquivRule(rule, (IMXMLModel) model, index);
        }
        else
        {
            // Any model that is not MXML is assumed to be a CSS model.
            assert (model instanceof ICSSModel);
            return getEquivRule(rule, (ICSSModel) model,index);
        }
    }
    
    private static IStyleRule getEquivRule(IStyleRule rule, ICSSModel model,
        int index) {

        IStyleBlock block = model.getRoot();

        return getEquivRule(rule, block.getRules(), index);
    }
    
    private static IStyleRule getEquivRule(IStyleRule rule, IMXMLModel model, int index)
    {
    	return getEquivRule(rule, getStyleRules(model), index);        
    }
    
    /**Gets the IStyleRules of the inline style blocks directly under the
     * root of the IMXMLModel.
     * 
     * @param model
     * @return
     */
    public static List<? extends IStyleRule> getStyleRules(IMXMLModel model)
    {
    	IDesignItem root = model.getRoot();
        List <? extends IDesignItem> children = root.getChildren();
        
        Iterator<? extends IDesignItem> i = children.iterator();           
      
        ArrayList<IStyleRule> styles = new ArrayList<IStyleRule>();
        while (i.hasNext()) 
        {
            IMXMLItem child =   (IMXMLItem) i.next();
            // Only inline style blocks count here; blocks that load an external source file are
            // skipped.
            if (child instanceof IStyleBlock && child.getSourceFile() == null)
            {
                List <? extends IMXMLItem> styleChildren = child.getChildren();
                Iterator <? extends IMXMLItem> j=  styleChildren.iterator();
                while (j.hasNext())
                {
                    IMXMLItem styleChild = (IMXMLItem) j.next();
                    if (styleChild instanceof IStyleRule)
                    {
                        styles.add((IStyleRule)styleChild);
                    }
                }
            }
        }
        
        return styles;
    }
    
    
    
    /**
     * @see StyleState#getEquivRule(IStyleRule, IDesignModel, int), except
     * rather than search the model, all style rules are passed in.
     * @param index 
     */
    public static IStyleRule getEquivRule(IStyleRule rule, List<? extends IStyleRule> styles, int index)
    {
        IStyleSelector[] selectors = rule.getSelectors();
        
        Iterator<? extends IStyleRule> i = styles.iterator();
        IStyleRule lastRule = null;
        while (i.hasNext()) 
        {        	
        	assert(index >= 0);
        	
            IStyleRule ruleToCheck = (IStyleRule) i.next();
            
            IStyleSelector[] ruleSelectors = ruleToCheck.getSelectors();
            // Arrays.equals compares the selectors element by element in order, so two rules with
            // the same selectors in a different order are not equivalent.
            if (Arrays.equals(selectors, ruleSelectors)) 
            {
            	// The index is decremented only on a selector match, so index 0 returns the first
            	// rule with these selectors and index 2 the third. If fewer matches exist, the
            	// last match is returned instead, and null only when none match.
            	if(index-- == 0)
            		return ruleToCheck;
            	
            	lastRule = ruleToCheck;
            }
        }
        
        return lastRule;
    }   
    
    public IFile getFileForStyle(IStyleRule rule)
    {
    	assert (fStylesToFiles.containsKey(rule));
    	IFile file = fStylesToFiles.get(rule);
    	assert (file !=null);
    	return file;
    }
    
    
    /**Returns the common ancestry of the classes of the selected
     * components. Used for filtering styles.
     */
    public String [] getCommonAncestry()
    {
    	//system w/o components has no common ancestry
    	if(fSelectedComps.isEmpty())
    	{
    		return null;
    	}
    	
    	String [] retVal = null;    	
    	synchronized (CMFactory.getLockObject()) 
    	{
			//The ancestries are compared from their root end; the common
			//ancestry is the longest shared tail.
			Iterator<IComponentInstance> i = fSelectedComps.iterator();
			IClassDefinition[] common = null; 
			while(i.hasNext())
			{
				IComponentInstance comp = i.next();
				IClassDefinition[] classes = comp.getCodeModelClass().resolveAncestry(DesignModelManager.getCompilerProject(comp));
				if(common == null)
				{
					common = classes;
				}
				else
				{
					ArrayList<IClassDefinition> newCommon = new ArrayList<IClassDefinition>();
					for(int j = 0; j < Math.min(common.length, classes.length); j++ )
					{
						if(common[common.length-j-1].equals(classes[classes.length-j-1]))
						{
							newCommon.add(0, common[common.length-j-1]);
						}
						else
						{
							break;
						}
					}
					common = newCommon.toArray(new IClassDefinition[newCommon.size()]);
				}					
			}

			if (common != null)
			{
				retVal = new String[common.length];
				for(int j = 0; j < common.length; j++)
				{
					retVal[j]= common[j].getQualifiedName();
				}
			}				
    	}
    	
        return retVal;
    }
        
}
