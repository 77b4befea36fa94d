package com.adobe.flexbuilder.css.editor.ui.sample;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

// Maintains a record of a sample component name and a sample style name appropriate for the selected rule.
// If such values change, it will notify all listeners.
public class StyleSample implements ISelectionChangedListener
{
	/*package*/ IDesignModel myModel;
	/*package*/ IPath myProjectPath;
	
	/*package*/ IStyleRule myTargetRule;
	/*package*/ String myTargetRuleName = IMXMLConstants.emptyString;
	/*package*/ String mySampleCompFullName = IMXMLConstants.emptyString;
	/*package*/ String mySampleStyleName = IMXMLConstants.emptyString;
	/*package*/ ArrayList<ISampleListener> myListeners = new ArrayList<ISampleListener>();
	
	/*package*/ String myPreviewComponentName = IMXMLConstants.emptyString;
	/*package*/ Map<String, String> myStyleToPreviewComponentMap;

	/**
	 * Registers itself with the model's selection provider; dispose() must be called to remove
	 * that registration again.
	 */
	public StyleSample(IDesignModel inModel, IProject inProject)
	{
		myModel = inModel;
		myProjectPath = inProject.getSpecification().getPath();

		myStyleToPreviewComponentMap = new HashMap<String, String>();
		
		ISelectionProvider selProvider = myModel.getSelectionProvider();
		if (selProvider != null)
			selProvider.addSelectionChangedListener(this);
	}

	public void dispose()
	{
		if (myModel != null)
		{
			ISelectionProvider selProvider = myModel.getSelectionProvider();
			if (selProvider != null)
				selProvider.removeSelectionChangedListener(this);
			myModel = null;
		}
		// After dispose() the listener list is null, so add/remove become no-ops, while a later
		// setSampleComponent that gets past its no-change check would fail on the null list.
		myListeners = null;
	}
	public void addListener(ISampleListener inListener)
	{
		if (myListeners != null)
			myListeners.add(inListener);
	}
	public void removeListener(ISampleListener inListener)
	{
		if (myListeners != null)
			myListeners.remove(inListener);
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
	

	// Synchronize the selected sample component and style name to the current model selection.
	public void syncToModelSelection()
	{
		if (myModel == null)
			return;

		// Get the currently selected design objects. 
		ISelection currentSelection = myModel.getSelectionProvider().getSelection();
		if (currentSelection instanceof DesignModelSelection)
			setSampleFromSelection((DesignModelSelection)currentSelection);
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		ISelection selection = event.getSelection();
		if (selection instanceof DesignModelSelection)
		{
			Display display = PlatformUI.getWorkbench().getDisplay();
			final DesignModelSelection dms = (DesignModelSelection)selection;
			if (display == null)
			{
				setSampleFromSelection(dms);
			}
			else
			{
				// The update is deferred to the UI thread, so the sample changes after
				// selectionChanged returns, not during it.
				display.asyncExec(new Runnable() {
					public void run()
					{
						// Skipped once dispose() has run, since the listener list is then null.
						if (myListeners != null)
							setSampleFromSelection(dms);
					}
				});
			}
		}
	}
	private void setSampleFromSelection(DesignModelSelection inSelection)
	{
		// Get the last selected design item (the theoretical 'primary' selection).
		IDesignItem selectedItem = inSelection.getLastSelectedItem();
		if (selectedItem == null)
			selectedItem = inSelection.getFirstElement();

		// Walks up from the selected item to its enclosing rule; a selection outside any rule
		// gives a null rule and an empty selector, which clears the sample.
		IStyleRule targetRule = determineTargetRule(selectedItem);
		String targetSelector = determineTargetSelector(targetRule);
		setSampleSelector(targetRule, targetSelector);

		// Clean up...
		if (targetRule != null)
		{	targetRule = null;
			targetSelector = null;
		}
	}
	
	public void setSampleSelector(IStyleRule inRule, String inSelector)
	{
		String componentName = IMXMLConstants.emptyString;
		String styleName = IMXMLConstants.emptyString;
		
		boolean hasRuleOrSelector = false;
		// The && binds tighter than ||, so this is true for any rule or for any non-empty
		// selector.
		if (inRule != null || inSelector != null && !inSelector.equals(IMXMLConstants.emptyString))
		{
			hasRuleOrSelector = true;
		}

		if (inRule != null)
		{
			// Selector "Button.myStyle" gives component "Button" and style "myStyle"; selector
			// ".myStyle" gives an empty component and style "myStyle".
			componentName = determineComponentNameFromSelector(inSelector);
			styleName = determineStyleNameFromSelector(inSelector);
			
			// Use proper names for global styles
			if (componentName.equals("global")) {
				componentName = IMXMLConstants.emptyString;
				styleName = "-global-";
			}
			
			IFlexEditor curEditor = EditorUtility.getActiveEditor();
			
			// An empty component means a bare style name, so a preview component has to be
			// remembered, chosen in the dialog, or left as "selectComponentPreview".
			if (componentName.length() == 0)
			{
				// don't always activate the preview panes from unit test
				if (!EditorUtility.getUnitTestsRunning())
				{
					// reuse the component previously chosen for this style name, if any
					componentName = getPreviewCompForStyleName(styleName);
					try {
						// The dialog is only offered when the active CSS editor shows this rule's
						// model in design mode and no component was remembered for this style.
						if (curEditor instanceof CSSEditor
								&& ((CSSEditor)curEditor).getModel() == inRule.getParentItem().getDesignModel()
								&& ((CSSEditor)curEditor).isDesignEditorActive())
						{
							// component should only be autochosen if we come out of showing design surface
							if (componentName.length() == 0)
							{
								// setting this here is redundant but cannot otherwise be removed because
								// otherwise the dialog has nothing to which to defaultly compare its contents
								setSampleComponent(inRule, componentName, styleName);
							
								// show a chooser dialog
								PreviewStyleForComponentDialog dialog = 
									new PreviewStyleForComponentDialog(CSSEditorPlugin.getDefault().getWorkbench().
													getDisplay().getActiveShell(), 
													curEditor);
								// A return of 0 means the dialog was confirmed; anything else is
								// treated as cancel.
								if (dialog.open() == 0)
								{
									componentName = dialog.getComponentName();
								}
								else
								{
									// if the cancel button was clicked
									componentName = "selectComponentPreview";
								}
							}
							
							// Remembering the choice per style name means the dialog does not
							// reappear for the same style.
							setPreviewAsButton(componentName, styleName, curEditor);
						}
						else
						{
							setPreviewAsButton(componentName.length()!=0? componentName : "selectComponentPreview", styleName, curEditor);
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
				// the selector names a component, so no preview component needs to be chosen
				if (curEditor != null && componentName.length() != 0)
					setPreviewAsButton(IMXMLConstants.emptyString, styleName, curEditor);
			}

			// If we were given a short class name, we need to get the full name.
			if (componentName.length() != 0 && componentName.indexOf("@")!=0)
			{
				componentName = determineComponentFullName(componentName);
			}
		}
		// A rule whose selector yields neither component nor style is labelled "-unknown-" so
		// listeners still get a non-empty style.
		if (hasRuleOrSelector && componentName.equals(IMXMLConstants.emptyString) && styleName.equals(IMXMLConstants.emptyString))
			// No component or style name was found in the selector.
			styleName = "-unknown-";
		setSampleComponent(inRule, componentName, styleName);
	}

	private String getPreviewCompForStyleName(String styleName)
	{
		String componentName = myStyleToPreviewComponentMap.get(styleName);
		if (componentName == null)
		{
			componentName = IMXMLConstants.emptyString;
		}
		return componentName;
	}

	public void setPreviewAsButton(String componentName, String styleName, IFlexEditor curEditor)
	{
		if (curEditor instanceof CSSEditor)
		{
			((CSSEditor)curEditor).setPreviewAsButton(componentName);
		}
		myPreviewComponentName = componentName;
		myStyleToPreviewComponentMap.put(styleName, componentName);
	}

	public void setSampleComponent(IStyleRule inRule, String inComponentName, String inStyleName)
	{
		// A leading "." is dropped, so ".myStyle" and "myStyle" compare equal and do not trigger a
		// notification.
		if (inStyleName.startsWith("."))
			inStyleName = inStyleName.substring(1);

		// No need to set it if it's the same value.
		if (myTargetRule == inRule && mySampleCompFullName.equals(inComponentName) && mySampleStyleName.equals(inStyleName))
			return;

		myTargetRule = inRule;
		mySampleCompFullName = inComponentName;
		mySampleStyleName = inStyleName;

		// Notify listeners.
		for (int x = 0; x < myListeners.size(); x++)
			myListeners.get(x).sampleChanged(myTargetRule, mySampleCompFullName, mySampleStyleName);
	}

	public static IStyleRule determineTargetRule(IDesignItem inSelectedItem)
	{
		IStyleRule selectedRule = null;

		// Make sure we're always working with a style rule.
		while (inSelectedItem != null)
		{
			if (inSelectedItem instanceof IStyleRule)
			{
				selectedRule = (IStyleRule)inSelectedItem;
				break;
			}
			inSelectedItem = inSelectedItem.getParentItem();
		}
		return selectedRule;
	}

	public String determineComponentFullName(String inShortName)
	{
		// Project lookup and index query run under the code model's shared lock.
		synchronized (CMFactory.getLockObject())
		{
			IProject project = CMFactory.getManager().getProjectFor(myProjectPath);
			if (project == null)
			{
				GlobalLog.log("Project not found: " + myProjectPath);
				return inShortName;
			}

			IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
			IClass[] targetClasses = classNameIndex.getByShortName(inShortName);
			String fullName = IMXMLConstants.emptyString;
			// Scans from the end and stops at the first "mx." name; with no "mx." match the result
			// is the first array entry, and with no match at all it is empty.
			for (int x = targetClasses.length - 1; x >= 0; x--)
			{
				fullName = targetClasses[x].getQualifiedName();
				// Always prefer an actual component name.
				// Increases the chance of getting something like "mx.containers.Panel" rather than "mx.containers.utilityClasses.Panel"
				if (fullName.startsWith("mx."))
					break;
			}
			return fullName;
		}
	}

	// Get the source selector name for the passed style rule.
	// If the source selector includes a class name, it will return something like "Button.myStyleName".
	// That selector can then be fed into determineComponentNameFromSelector() and determineStyleNameFromSelector().
	private static String determineTargetSelector(IStyleRule inTargetRule)
	{
		String targetSelector = IMXMLConstants.emptyString ;
		if (inTargetRule != null)
		{
			// Only the first source selector is used; a rule without selectors yields an empty
			// string.
			ISelectorSourceName[] selectors = inTargetRule.getSourceSelectors();
			if (selectors.length > 0)
				targetSelector = selectors[0].toString();
		}
		return targetSelector;
	}

	// Get the component name for the passed full or short selector.
	// If no period can be found, this assumes a selector name was passed since selector names
	// generally can't contain periods anyway.
	public static String determineComponentNameFromSelector(String inSelector)
	{
		int firstDotIndex = inSelector.indexOf(".");
		// Splits at the first dot only: "A.b.c" gives "A".
		return (firstDotIndex == -1) ? inSelector : inSelector.substring(0, firstDotIndex);
	}
	// Get the style name for the passed full or short selector.
	// If no period can be found, this assumes a selector name was passed and no
	// class name was associated with the selector.
	public static String determineStyleNameFromSelector(String inSelector)
	{
		int firstDotIndex = inSelector.indexOf(".");
		// Everything after the first dot is kept: "A.b.c" gives "b.c"; no dot gives an empty
		// style.
		return (firstDotIndex == -1) ? IMXMLConstants.emptyString : inSelector.substring(firstDotIndex + ".".length());
	}
	
	public String getPreviewComponentForStyle()
	{
		// Returns null when no preview component has been recorded for the current style.
		return myStyleToPreviewComponentMap.get(mySampleStyleName);
	}
	
	// constant defining that you'd like the preview pane to choose a component for you
	private final static String SELECT_COMPONENT_PREVIEW = "selectComponentPreview";
}
