/*
 * Lets the user pick a style name for the selected component from a combo, next to a drop-down
 * tool button listing the style rules that apply and a button that moves local styles. Each
 * instance registers with the shared StyleNotifier on construction, and refresh rebuilds the
 * drop-down menu from the notifier's state and enables or disables both buttons. Choosing a menu
 * item asks the notifier to display that rule by its position, and disposing the tool item
 * deregisters the instance and disposes the menu. initialize fills the combo from the document's
 * Style elements, and an empty attribute is shown and written back through the no-style entry.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.actions.MoveStylesAction;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.StyleNotifier;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class StyleProperty extends ComboProperty implements DisposeListener, SelectionListener
{
    private static final String NO_STYLE = CommonMessages.getString("StyleProperty.NoStyle");
    /**
     * Controls whether the NO_STYLE entry is offered; set it through setDisplayNoStyle before
     * initialize runs for it to affect the list.
     */
    private boolean fDisplayNoStyle = true;
    private ToolItem fEditStyle;
    private Menu fStylesMenu;
    private Button fMoveStyles;
    /**
     * Cast to IMXMLPropertiesModel in initialize, so the model passed in must be one.
     */
    private IPropertiesModel fModel;
    private Composite fComposite;
    
    public StyleProperty(String id, String name, IPropertiesModel model)
    {
        super(id, name);
        fModel = model;
        // The matching deregister happens in widgetDisposed, when the edit tool item is disposed.
        StyleNotifier.getInstance().register(this);
    }
    
    /**
     * Uses the tool item, button and menu from createControl and does nothing once the tool item
     * is disposed; menu items are added in the order of getApplyingStyleRules, which
     * widgetSelected relies on.
     */
    public void refresh()
    {
        //rebuild the menu of applying styles, and enable/disable the buttons
        ArrayList applyingStyles = StyleNotifier.getInstance().getState().getApplyingStyleRules();
        if(!fEditStyle.isDisposed())
        {
            // Editing is offered only when at least one style rule applies.
            fEditStyle.setEnabled(!applyingStyles.isEmpty());
            // Moving needs local styles, a selected share style name and no invalid styles, all at
            // once.
            fMoveStyles.setEnabled
                (StyleNotifier.getInstance().getState().hasLocalStyles() &&
                StyleNotifier.getInstance().getState().selectedShareStyleName() &&
                !StyleNotifier.getInstance().getState().foundInvalidStyles());
            // Old items lose their listener and are disposed first, so the menu does not grow with
            // each refresh.
            MenuItem[] oldItems = fStylesMenu.getItems();
            for(int i=0; i<oldItems.length; i++)
            {
                oldItems[i].removeSelectionListener(this);
                oldItems[i].dispose();
            }
            Iterator i = applyingStyles.iterator();
            while(i.hasNext())
            {
                MenuItem item = new MenuItem(fStylesMenu, SWT.PUSH);
                item.setText(((IStyleRule)i.next()).toDisplayString());
				item.addSelectionListener(this);
            }
        }
    }
    
    
    /**
     * when a style is selected, fire the notifier to select it
     */
    public void widgetSelected(SelectionEvent e)
	{
		// The clicked item's position equals its index in the applying-rules list from the last
		// refresh, and that index is what the notifier receives.
		MenuItem[] items = fStylesMenu.getItems();
		for(int i=0; i<items.length; i++)
		{
			if(items[i] == e.getSource())
			{
				StyleNotifier.getInstance().displayStyle(i);
			}
		}
	}
	public void widgetDefaultSelected(SelectionEvent e)
	{
		
	}
    
    /**
     * Lays the combo and tool bar side by side in a two-column composite and puts the move button
     * centred under them spanning both columns, then calls refresh to fill the menu and set the
     * button states.
     */
    protected void createControl(Composite parent)
    {
        fComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        fComposite.setLayout(layout);
        
        super.createControl(fComposite);
        
        final ToolBar bar = new ToolBar(fComposite, SWT.FLAT);
        fEditStyle = new ToolItem(bar, SWT.DROP_DOWN);
        fEditStyle.setImage(FlexImageDatabase.get("C_Edit_Style_md.png"));
        fEditStyle.setToolTipText(Messages.getString("StyleProperty.EditStyleTooltip"));

        // The menu is parented on the shell rather than the tool bar, which is why widgetDisposed
        // disposes it explicitly.
        fStylesMenu = new Menu(parent.getShell(), SWT.POP_UP);
        fEditStyle.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // The menu opens at the tool item's bottom-left corner, converted from tool bar
                // coordinates to display coordinates.
                Rectangle rect = fEditStyle.getBounds();
                Point pt = new Point(rect.x, rect.y + rect.height);
                pt = bar.toDisplay(pt);
                
                Rectangle bounds = fStylesMenu.getDisplay().getBounds();
                Point menuSize = fStylesMenu.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
                // When x plus the computed width exceeds the display width less 17, x is moved
                // right by the tool item's width.
                if(pt.x + menuSize.x > bounds.width - 17)
                {
                    pt.x += rect.width;
                }
                
                fStylesMenu.setLocation(pt.x, pt.y);
                fStylesMenu.setVisible(true);
            }
        });
        fEditStyle.addDisposeListener(this);

        fMoveStyles = new Button(fComposite, SWT.PUSH);
        fMoveStyles.setText(Messages.getString("StyleProperty.MoveStyles"));
        fMoveStyles.setToolTipText(Messages.getString("StyleProperty.MoveStylesTooltip"));
        GridData data = new GridData();
        data.horizontalAlignment = SWT.CENTER;
        data.horizontalSpan = 2;
        fMoveStyles.setLayoutData(data);
        final Shell shell = parent.getShell();
        fMoveStyles.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Nothing happens without an active project.
                IActionScriptProject proj = EditorUtility.getActiveActionScriptOrFlexProject();
                if (proj == null) return;
                
                // Only a Flex project has a main application; for other projects appModel stays
                // null.
                IFile defaultApp = (proj instanceof IFlexProject ? proj.getMainApplication() : null);

                try {
                    IMXMLModel appModel = null;
                    IMXMLModel model = (IMXMLModel)DesignModelPlugin.getDefault().getEditorOrDiskModelForFile(EditorUtility.getActiveDocument().getIFile(), false);
                	
                    if(defaultApp != null)
                    {
	                    appModel = (IMXMLModel)DesignModelPlugin.getDefault().getEditorOrDiskModelForFile(defaultApp, false);
	                    
	                    // When the edited document's root is an Application instance, its own
	                    // model is used as the application model in place of the main application.
	                    IDesignItem root = model.getRootItem();
	                    if (root instanceof IComponentInstance)
	                    {
	                        // The code model class is queried while holding the code model's
	                        // shared lock.
	                        synchronized(CMFactory.getLockObject())
	                        {
		                        if (((IComponentInstance)root).getCodeModelClass().isInstanceOf("mx.core.Application"))
		                        {
		                            appModel = model;
		                        }
	                        }
	                    }
                    }
                    MoveStylesAction action = new MoveStylesAction(model, 
                    		appModel, StyleNotifier.getInstance().getState(), shell);
                    action.run();
                }
                catch (Exception e)
                {
                    // Any failure while building or running the action is only logged, and the
                    // user sees no message.
                    MXMLPlugin.log("Error moving styles", e);
                }
            }
        });

        //refresh will refresh the styles names, and enable/disable the styles button
        refresh();
    }
    
    /**
     * Fired when the edit tool item is disposed, as registered in createControl.
     */
    public void widgetDisposed(DisposeEvent e)
    {
        StyleNotifier.getInstance().deregister(this);
        if (fStylesMenu != null && !fStylesMenu.isDisposed())
        {
            fStylesMenu.dispose();
        }
    }
    
    public Point computeSize(int wHint, int hHint)
    {
        // Measures the wrapping composite so the tool bar and move button are counted along with
        // the combo.
        return fComposite.computeSize(wHint, hHint);
    }
    
    protected void initialize(AttributeItem item)
    {
        try
        {
            // Clearing first keeps repeated initialize calls from duplicating entries; a null item
            // leaves the combo empty, and any exception is swallowed, which can leave the list
            // partly filled.
            removeAll();
            
            //make sure we have an attribute to choose the style for - and if not fail silently
            if(item != null)
            {
                //Query stored styles from mxml model
                IMXMLPropertiesModel mModel = (IMXMLPropertiesModel)fModel;
                // Collects every Style element of the edited document's model, matched by
                // namespace and element name.
                Collection styleList = mModel.getMXMLEditor().getModel().findElementsByName(new XMLName("http://www.adobe.com/2006/mxml", "Style"));
                
                //Add the "no style" selection
                if (fDisplayNoStyle)
                {
                    add(NO_STYLE);
                }
                
                //Get the basic class name
                String selectedItemClass = fModel.getCommonBaseClass();
                // Reduces a qualified name such as "mx.controls.Button" to "Button"; a name with
                // no dot is kept whole.
                int lastDot = selectedItemClass.lastIndexOf('.');
                if(lastDot >= 0)
                    selectedItemClass = selectedItemClass.substring(lastDot+1);

                //Add all styles that can be applied
                Iterator it = styleList.iterator();
                while(it.hasNext())
                {
                    IStyle thisStyle = (IStyle)it.next();
                    List children = thisStyle.getChildren();
                    Iterator cit = children.iterator();
                    while (cit.hasNext())
                    {
                        IStyleRule rule = (IStyleRule)cit.next();
                        String[] strings = rule.getSelectors();
                        for (int i=0; i< strings.length; i++)
                        {
                            String ruleName  = strings[i];
                            // For example ".big" adds "big" for any class, "Button.big" adds "big"
                            // only when the simple class name is Button, and "Button" with no dot
                            // is skipped.
                            int dot = ruleName.indexOf(".");
                            if(dot == 0)
                            {
                                //global style
                                add(ruleName.substring(1));
                            }
                            else if(dot > 0)
                            {
                                String className = ruleName.substring(0, dot);
                                if(className.equals(selectedItemClass))
                                    add(ruleName.substring(dot+1));
                            }
                        }
                    }
                }
                
                //Set up the value
                setValue(item.getStringValue());
                // fItem is set only after the list has been filled and the value shown.
                fItem = item;
            }
        }
        catch(Exception e)
        {
        }
    }

    protected void updateAttribute(String value)
    {
        // Choosing the no-style entry writes an empty string, so the stored value never contains
        // the NO_STYLE label.
        if (value.equals(NO_STYLE))
        {
            value = "";
        }
        super.updateAttribute(value);
    }

    public void setValue(String value)
    {
        // A null or empty value shows NO_STYLE only when that entry is enabled; otherwise the
        // combo's selection is left unchanged.
        if (value == null || value.equals(""))
        {
            if (fDisplayNoStyle)
            {
                super.setValue(NO_STYLE);
            }
        }
        else
        {
            super.setValue(value);
        }
    }
    
    /**
     * Takes effect on the next initialize or setValue call.
     */
    public void setDisplayNoStyle(boolean display)
    {
    	fDisplayNoStyle = display;
    }
}
