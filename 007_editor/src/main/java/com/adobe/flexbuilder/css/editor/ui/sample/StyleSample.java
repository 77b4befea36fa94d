package com.adobe.flexbuilder.css.editor.ui.sample;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.css.editor.ui.dialogs.PreviewStyleForComponentDialog;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Tracks design-model selection and turns the selected style rule into a sample (rule, full
 * component name, style name) that it pushes to ISampleListener instances. It also remembers which
 * preview component was last chosen for each style name.
 */
public class StyleSample implements ISelectionChangedListener
{

    /**
     * Registers itself with the model's selection provider, so dispose() must be called to
     * unregister it.
     */
    public StyleSample(IDesignModel model, IProject project)
    {
        myModel = model;
        myProjectPath = project.getSpecification().getPath();

        myStyleToPreviewComponentMap = new HashMap<String, String>();
        ISelectionProvider selProvider = myModel.getSelectionProvider();
        if (selProvider != null)
        {
            selProvider.addSelectionChangedListener(this);
        }
    }

    /**
     * After dispose the listener list is null, so addListener and removeListener become no-ops.
     */
    public void dispose()
    {
        if (myModel != null)
        {
            ISelectionProvider selProvider = myModel.getSelectionProvider();
            if (selProvider != null)
            {
                selProvider.removeSelectionChangedListener(this);
            }
            myModel = null;
        }
        myListeners = null;
    }

    public void addListener(ISampleListener l)
    {
        if (myListeners != null)
        {
            myListeners.add(l);
        }
    }

    public void removeListener(ISampleListener l)
    {
        if (myListeners != null)
        {
            myListeners.remove(l);
        }
    }

    public IStyleRule getTargetRule()
    {
        return myTargetRule;
    }

    public String getTargetRuleName()
    {
        return myTargetRuleName;
    }

    public String getSampleComponentFullName()
    {
        return mySampleCompFullName;
    }

    public String getPreviewComponentName()
    {
    	return myPreviewComponentName;
    }

    public String getSampleStyleName()
    {
        return mySampleStyleName;
    }

    public void syncToModelSelection()
    {
        if (myModel == null)
        {
            return;
        }

        // Only a DesignModelSelection can produce a sample; other selection kinds leave the
        // current sample unchanged.
        ISelection pms = myModel.getSelectionProvider().getSelection();
        if (pms instanceof DesignModelSelection)
        {
            DesignModelSelection sel = (DesignModelSelection) pms;
            setSampleFromSelection(sel);
        }
    }

    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelection sel = event.getSelection();
        if (sel instanceof DesignModelSelection)
        {
        	Display display = PlatformUI.getWorkbench().getDisplay();
            final DesignModelSelection dms = (DesignModelSelection)sel;

            // Without a workbench display, the sample is updated on the calling thread right away.
            if (display == null)
            {
                setSampleFromSelection(dms);
            }
            else
            {
                // Update asynchronously on the display thread.
                display.asyncExec(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (myListeners != null)
                        {
                            setSampleFromSelection(dms);
                        }
                    }
                });

            }
        }
    }

    private void setSampleFromSelection(final DesignModelSelection sel)
    {
        // Prefers the last selected item and falls back to the first element. Either may be null,
        // and that yields no rule and an empty selector.
        IDesignItem selectedItem = sel.getLastSelectedItem();

        // Fall back to the first element if there is no last selected item.
        if (selectedItem == null)
        {
            selectedItem = sel.getFirstElement();
        }

        // Find the rule.
        IStyleRule targetRule = determineTargetRule(selectedItem);
        String targetSelector = determineTargetSelector(targetRule);

        // Update sample UI model. This will fire update events to listeners.
        setSampleSelector(targetRule, targetSelector);

        // done with target rule
        if (targetRule != null)
        {
            targetRule = null;
            targetSelector = null;
        }
    }

    /**
     * Set input selector
     * 
     * @param targetRule rule
     * @param targetSelector selector
     */
    public void setSampleSelector(IStyleRule targetRule,
                                   String targetSelector)
    {
        String compName = "";
        String selectorStyle = "";
        String targetSelectorOrRule = targetSelector;
        // True when there is a rule or a non-empty selector. Line 276 uses it to tell "nothing
        // selected" apart from "selected but unresolved".
        boolean selectionProvided =
                                new Boolean((targetRule != null)
                                    || ((targetSelectorOrRule != null) && !targetSelectorOrRule
                                        .equals("")));

        if (targetRule != null)
        {
            // Splits on the first '.', for example "Button.disabled" gives component "Button" and
            // style "disabled". ".foo" gives component "" and style "foo". "Button" gives
            // component "Button" and style "".
            compName = determineComponentNameFromSelector(targetSelector);
            selectorStyle = determineStyleNameFromSelector(targetSelector);
            // A bare "global" selector has no component and is reported with the pseudo style
            // "-global-".
            if (compName.equals("global"))
            {
                compName = "";
                selectorStyle = "-global-";
            }

            IFlexEditor curEditor = EditorUtility.getActiveEditor();
            // A style-only selector names no component, so a preview component is looked up or
            // chosen here.
            if (compName.length() == 0)
            {
            	// Skipped during unit tests so that no modal dialog is opened. compName then stays
            	// empty.
            	if (!EditorUtility.getUnitTestsRunning())
            	{
            		// See if we have a component already associated with
            		// the style name.
            		compName = getPreviewCompForStyleName(selectorStyle);
            		
            		try
            		{
            			// The dialog is only offered when the active CSS editor edits this rule's
            			// model and its design view is active. Otherwise the remembered component
            			// or the placeholder is used without asking.
            			boolean useDefault = ((curEditor instanceof CSSEditor) && (((CSSEditor)curEditor).getModel() == targetRule
            					.getParentItem().getDesignModel())
            					&& ((CSSEditor)curEditor).isDesignEditorActive());
            			
            			if (!useDefault)
            			{
            				setPreviewAsButton(compName.length() != 0 ? compName : SELECT_COMPONENT_PREVIEW,
            						selectorStyle, curEditor);
            			}
            			else
            			{
            				if (compName.length() == 0)
            				{            					
            					// Before showing the modal dialog, set the sample
            					// without a preview component.
            					setSampleComponent(targetRule, compName, selectorStyle);
            					
            					// Query user for a component
            					PreviewStyleForComponentDialog dialog = 
            						 new PreviewStyleForComponentDialog(CSSEditorPlugin.getDefault().getWorkbench()
     								.getDisplay().getActiveShell(), curEditor);
            					
            					if (dialog.open() == Dialog.OK)
            					{
            						compName = dialog.getComponentName();
            					}
            					else
            					{
            						// On cancel, the placeholder is stored for this style, so
            						// later selections of the same style reuse it without asking
            						// again.
            						compName = SELECT_COMPONENT_PREVIEW;
            					}
            				}
            				
            				setPreviewAsButton(compName, selectorStyle, curEditor);
            			}
            		}
            		catch (ModelEditException e)
            		{
            			GlobalLog.log("CSSModel: Exception thrown while trying to get model", e);
            		}
            	}
            }
            else
            {
            	// The selector names its own component, so any remembered button preview is
            	// cleared.
            	if ((curEditor != null) && (compName.length() != 0))
            	{
            		// Reset the active preview.
            		setPreviewAsButton("", selectorStyle, curEditor);
            	}
            }

            if (compName.length() != 0)
            {
                // names starting with @ are kept as they are
                if (compName.indexOf("@") != 0)
                {
                    compName = determineComponentFullName(compName);
                }
            }
        }

        // If a selection was provided, but neither the component nor the
        // style name was determined, then set the style to be unknown.
        if (selectionProvided
            && (compName.equals("") && selectorStyle.equals("")))
        {
            // The result is "-unknown-" whenever a selection was given but neither part was found.
            selectorStyle = "-unknown-";
        }

        setSampleComponent(targetRule, compName, selectorStyle);
    }

	private String getPreviewCompForStyleName(String styleName) 
	{
		String compName = myStyleToPreviewComponentMap.get(styleName);
		compName = (compName == null) ? "" : compName;
		return compName;
	}
	
	/**
	 * Records componentName as the preview for selectorStyle, even when it is "" or the
	 * placeholder. The last call for a style wins.
	 */
	public void setPreviewAsButton(String componentName, String selectorStyle, IFlexEditor curEditor)
	{
		if (curEditor instanceof CSSEditor)
		{
			((CSSEditor)curEditor).setPreviewAsButton(componentName);
		}
		
		myPreviewComponentName = componentName;
		myStyleToPreviewComponentMap.put(selectorStyle, componentName);
	}
	
    /**
     * Set input value
     * 
     * @param targetRule
     *            rule
     * @param defn
     *            component full name
     * @param styleName
     *            style name
     */
    public void setSampleComponent(IStyleRule targetRule,
                                    String defn,
                                    String styleName)
    {
        // Style names can have a leading "."
        if (styleName.startsWith("."))
        {
            styleName = styleName.substring(1);
        }
        
        // Listeners are notified only when the rule (by identity), the component or the style
        // actually changes. Repeated selections of the same rule therefore fire nothing.
        if ((myTargetRule == targetRule)
            && mySampleCompFullName.equals(defn)
            && mySampleStyleName.equals(styleName))
        {
            return;
        }

        myTargetRule = targetRule;
        mySampleCompFullName = defn;
        mySampleStyleName = styleName;
        for (int i = 0; i < myListeners.size(); i++)
        {
            myListeners.get(i).sampleChanged(myTargetRule,
                                                    mySampleCompFullName,
                                                    mySampleStyleName);
        }
    }

    /**
     * Find target rule.
     * 
     * @param inSelectedItem
     *            root selected item
     * @return target rule, if found
     */
    static public IStyleRule determineTargetRule(IDesignItem inSelectedItem)
    {
        IStyleRule result = null;
        IDesignItem item = inSelectedItem;
        // Walks up the parent chain from the selected item and returns the nearest enclosing
        // IStyleRule, or null.
        while (item != null)
        {
            if (item instanceof IStyleRule)
            {
                result = (IStyleRule) item;
                break;
            }
            item = item.getParentItem();
        }
        return result;
    }

    /**
     * Determine component full name from -short- name
     * 
     * @param inShortName
     * @return full name
     */
    public String determineComponentFullName(String inShortName)
    {
        // Code-model access is serialized on the CMFactory lock.
        synchronized(CMFactory.getLockObject())
        {
			IProject project = CMFactory.getManager().getProjectFor(
					myProjectPath);
        	
            if (project == null)
            {
                GlobalLog.log("Project not found: "
                    + myProjectPath);
                // If the project is unknown, the short name is returned unchanged.
                return inShortName;
            }
    
            IClassNameIndex classNames =
                (IClassNameIndex) project.getIndex("className");
            IClassDefinition[] defs = classNames.getByShortName(inShortName);
            // A class in the mx package is preferred; otherwise the first
            // definition found is used.
            String result = "";
            int idx;
            // Scans from last to first and stops at the first "mx." name found. If none matches,
            // the loop ends on defs[0]. For example, [spark.components.Button, mx.controls.Button]
            // gives mx.controls.Button, while [a.X, b.X] gives a.X.
            for (idx = defs.length - 1; idx >= 0; idx--)
            {
                result = defs[idx].getQualifiedName();
                if (result.startsWith("mx."))
                {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * @param inTargetRule
     * @return the first source selector of the rule, or an empty string
     */
    static private String determineTargetSelector(IStyleRule inTargetRule)
    {
        String result = "";
        if (inTargetRule != null)
        {
            // Only the first source selector is used for a rule that has several.
            ISelectorSourceName[] ssn = inTargetRule.getSourceSelectors();
            if (ssn.length > 0)
            {
                result = ssn[0].toString();
            }
        }
        return result;
    }

    /**
     * Given a selector name including component name and style name, this
     * function determines the component name or returns the entire selector if
     * no "." character is found, indicating that the selector is only a style
     * name.
     * 
     * @param inSelector
     *            selector, e.g. Button.disabled
     * @return component name, i.e. Button
     */
    static public String determineComponentNameFromSelector(String inSelector)
    {
        int idx = inSelector.indexOf(".");
        return (idx == -1) ? inSelector : inSelector.substring(0, idx);
    }

    /**
     * Given a selector name including component name and style name, this
     * function determines the style name or returns an empty string if no "."
     * character is found, indicating that the selector only contained a style
     * name and the entire selector string is the style name.
     * 
     * @param inSelector
     *            selector, e.g. Button.disabled
     * @return style name, i.e. disabled
     */
    static public String determineStyleNameFromSelector(String inSelector)
    {
        int idx = inSelector.indexOf(".");
        // Returns the text after the first '.' only, so "A.b.c" yields "b.c".
        return (idx == -1) ? "" : inSelector.substring(idx + ".".length());
    }

    public String getPreviewComponentForStyle()
    {
    	// Returns null when no preview has been recorded for the current style.
    	return myStyleToPreviewComponentMap.get(this.mySampleStyleName);
    }
    
    /** target rule */
    IStyleRule myTargetRule;
    /** target style name */
    String myTargetRuleName = "";
    /** Sample component full name */
    String mySampleCompFullName = "";
    /** Sample style name */
    String mySampleStyleName = "";
    /** design model providing the selection */
    IDesignModel myModel;
    /** listeners */
    ArrayList<ISampleListener> myListeners = new ArrayList<ISampleListener>();
    
    String myPreviewComponentName = "";
    
    /** Map(styleName, PreviewComponentName) **/
    Map<String, String> myStyleToPreviewComponentMap;
 
    /** Project path where model is defined */
    IPath myProjectPath;
    
    private static final String SELECT_COMPONENT_PREVIEW = "selectComponentPreview";
}
