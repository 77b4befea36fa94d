/*
 * Supplies the cell editing for a table of skin artwork items. The constructor loads the project's
 * code model and builds two structures. One is a map from class base name to class definition,
 * holding classes that declare a Class-typed Style and are not in a spark namespace. The other is
 * a sorted list of those names plus fixed sub-part ids. canModify fills one shared enum editor
 * with that list for the style column, or with the chosen component's Class-typed style names for
 * the part column. getValue and modify then read and write the item.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.EnumCellEditor;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

/**
 * The TraverseListener and Listener methods are empty; the class implements them only so it can be
 * passed as both listeners to its own EnumCellEditor.
 */
public class SkinItemCellModifier implements ICellModifier, TraverseListener, Listener
{
    /**
     * Maps class base names to their definitions; it stays null when the code model yields no
     * project or class-name index.
     */
    private Map<String, IClassDefinition> componentsList;
    /**
     * Holds the map's keys plus 13 hyphenated sub-part ids, sorted; it stays null when the map is
     * null or empty.
     */
    private String[] componentsStringList;    
    private EnumCellEditor myEnumEditor;
    private CellEditor[] myCellEditors;
    
    public SkinItemCellModifier(Composite inCellView, IProject project)
    {
        myEnumEditor = new EnumCellEditor(inCellView, this, this);
        // Slot 3 is never filled here, so it stays null.
        myCellEditors = new CellEditor[4];
        // This is a little set for the correct order of the cell edit dialogs
        myCellEditors[0] = myEnumEditor;  // Item name
        // Slots 0 to 2 hold the same editor instance, so its choices are valid only for the column
        // that the last canModify call configured.
        myCellEditors[1] = myCellEditors[2] = myEnumEditor;
        // componentsList is only assigned when the code model yields a project and a class-name
        // index. Otherwise it stays null, and no component is known.
        getProjectComponentsList(project);
    }
    
    /**
     * Only the style and part properties of an ISkinArtworkItem are editable; "name" and any other
     * property return false and leave the editor untouched.
     */
    public boolean canModify(Object element, String property)
    {
        boolean modifiable = false;
        if (element instanceof ISkinArtworkItem)
        {
            if (property.equals("style"))
            {
                modifiable = true;
                myEnumEditor.setEnumerations(componentsStringList);
                myEnumEditor.setActualValues(null);
                myEnumEditor.setVisibleItemCount(10);
            }
            else if (property.equals("part"))
            {
                modifiable = true;
                List<String> partNames = new ArrayList<String>();
                
                // If somebody changes the style, we then need to get the parts list for that component name
                synchronized (CMFactory.getLockObject())
                {
                    ISkinArtworkItem item = (ISkinArtworkItem) element;
                    
                    String componentName = item.getStyle();  // Button, ButtonBar, etc
                    if (componentName != null)
                    {
                        // Hyphenated sub-part ids draw their parts from a hosting class:
                        // "ComboBox-dropdown" looks up List, and any other id, such as
                        // "TabBar-firstTab", looks up Button.
                        if (componentName.indexOf('-') != -1)
                        {
                            if (componentName.startsWith("ComboBox-drop"))
                                componentName = "List";
                            else
                                componentName = "Button";
                        }
                        
                        // A null map or an unknown name leaves partNames empty, so the editor
                        // offers no parts.
                        IClassDefinition componentClass = componentsList != null ? componentsList.get(componentName) : null;
                        if (componentClass != null)
                        {
                            IMetaTag[] tagsByName = componentClass.getMetaTagsByName("Style");
                            for (int m=0; m < tagsByName.length; m++)
                            {
                                if (tagsByName[m] instanceof IStyleDefinition)
                                {
                                    // Only Class-typed styles count as parts, the same test used
                                    // when building componentsList.
                                    if (((IStyleDefinition) tagsByName[m]).getTypeAsDisplayString().equals("Class"))
                                        partNames.add(((IStyleDefinition) tagsByName[m]).getBaseName());
                                }
                            }
                        }
                    }
                }
                
                myEnumEditor.setEnumerations(partNames.toArray(new String[0]));
                myEnumEditor.setActualValues(null);
                myEnumEditor.setVisibleItemCount(5);
            }
        }
        return modifiable;
    }
    
    /**
     * Returns "" for an item whose requested value is null or whose property is unknown, so the
     * editor never gets null for an item; a non-item element yields null.
     */
    public Object getValue(Object element, String property)
    {
        Object value = null;
        if (element instanceof ISkinArtworkItem)
        {
            ISkinArtworkItem item = (ISkinArtworkItem) element;
            if (property.equals("name"))
                value = item.getName();
            else if (property.equals("style"))
                value = item.getFullStyleName();
            else if (property.equals("part"))
                value = item.getPart();
            
            if (value == null)
                value = "";
        }
        return value;
    }
    
    public void modify(Object element, String property, Object value)
    {
        // A null value from the editor is ignored rather than cleared on the item.
        if (value == null)
            return;
        
        // Viewers can pass the table widget item rather than the model, so the element is
        // unwrapped to its data first.
        if (element instanceof Item) 
            element = ((Item) element).getData();
 
        if (element instanceof ISkinArtworkItem)
        {
            ISkinArtworkItem item = (ISkinArtworkItem) element;
            String stringValue = value.toString();
            if (property.equals("style"))
            {
                // The setter runs only when the text actually differs from the current full style
                // name.
                if (!stringValue.equals(item.getFullStyleName()))
                	item.setFullStyleName(stringValue);
            }
            else if (property.equals("part"))
            {
                if (!stringValue.equals(item.getPart()))
                	item.setPart(stringValue);                            
            }
        }
    }
    
    public CellEditor[] getCellEditors()
    {
        return myCellEditors;
    }
    
    public void keyTraversed(TraverseEvent e)
    {
    }
    
    public void handleEvent(Event event)
    {
    }  
    
    private void getProjectComponentsList(IProject eclipseProject)
    {
        // Get the components in the project
        com.adobe.flexbuilder.codemodel.project.IProject curProject = null;
        
        // The project is loaded before the lock is taken, so the manager can find it below.
        CMLoadServiceProvider.getLoadService().loadProject(eclipseProject);
        synchronized (CMFactory.getLockObject())
        {
            curProject = CMFactory.getManager().getProjectFor(eclipseProject);
            if (curProject != null)
            {
                ITagInformationIndex tagIndex = (ITagInformationIndex) curProject.getIndex("tagInfo");  //$NON-NLS-1$
                IClassNameIndex componentIndex = (IClassNameIndex) curProject.getIndex("className");   //$NON-NLS-1$
                if (componentIndex != null)
                {
                    IClassDefinition[] allComponents = componentIndex.getAllClasses();
                    // Sized to the class count, the upper bound on entries.
                    componentsList = new HashMap<String, IClassDefinition>(allComponents.length);
            
                    for (int i = 0; i < allComponents.length; i++)
                    {
                        // Auto detect if the class has a style part that could be a skin
                        // Check for style part with a class type
                        IMetaTag[] tagsByName = allComponents[i].getMetaTagsByName("Style");
                        for (int m=0; m < tagsByName.length; m++)
                        {
                            if (tagsByName[m] instanceof IStyleDefinition)
                            {
                                // A class qualifies on its first Class-typed Style; each branch
                                // below ends with a break, so the style loop is left and every
                                // class is judged once.
                                if (((IStyleDefinition) tagsByName[m]).getTypeAsDisplayString().equals("Class"))
                                {
	                                boolean isHalo = false;
	                                boolean isSpark = false;
                                    // See if it is a known component
                                    XMLName[] tags = tagIndex.getTagsForClass(allComponents[i]);
	                                // The first namespace that matches decides: a spark match sets
	                                // isSpark and stops the scan, even if a later tag is halo.
	                                for (XMLName xmlName : tags)
	                                {
	                                	String namespace = xmlName.getXMLNamespace();
		                                if (namespace.equals("library://ns.adobe.com/flex/spark") || // spark  //$NON-NLS-1$
		                                    namespace.startsWith("spark") ||   // in-line spark internal namespaces (spark.skins.default) //$NON-NLS-1$
		                                    namespace.startsWith("mx.skins.spark"))  // Skins being used by components
		                                {
		                                	isSpark = true;
		                                	break;
		                                }
		                                else if (namespace.equals("library://ns.adobe.com/flex/mx") ||  //$NON-NLS-1$
		                                		 namespace.equals("http://www.adobe.com/2006/mxml")) // Halo comps //$NON-NLS-1$
		                                {
		                                    isHalo = true;
		                                    break;
		                                }
	                                }
	                                if (!isSpark)
	                                {
	                                	// Spark components are skipped. A halo component replaces an entry
	                                	// with the same name; any other component keeps the existing entry.
	                                	if (componentsList.containsKey(allComponents[i].getBaseName())
	                                			&& !isHalo)
	                                		break;
	                                	componentsList.put(allComponents[i].getBaseName(), allComponents[i]);
	                                	// Leaves the style loop once the class has been recorded.
	                                	break;
	                                }
	                            }
                            }
                        }
                    }
                    // Now convert to string array
                    if (componentsList.size() > 0)
                    {
                        Set<String> keys = componentsList.keySet();
                        Iterator<String> iter = keys.iterator();
                        // The 13 extra slots match the 13 assignments below exactly. With 40 class
                        // names the array holds 53 entries, and adding an id without raising this
                        // count overflows the array.
                        componentsStringList = new String[keys.size() + 13]; // add some because the item ids can map to elements inside a component, such as ButtonBar-button
                        int i = 0;
                        while (iter.hasNext())
                        {
                            String className = iter.next();
                            componentsStringList[i] = className;
                            i++;
                        }
                        // Here is where we add in the items that map to sub-parts of components
                        componentsStringList[i++] = "ButtonBar-button";
                        componentsStringList[i++] = "ButtonBar-firstButton";
                        componentsStringList[i++] = "ButtonBar-lastButton";
                        componentsStringList[i++] = "ToggleButtonBar-button";
                        componentsStringList[i++] = "ToggleButtonBar-firstButton";
                        componentsStringList[i++] = "ToggleButtonBar-lastButton";
                        componentsStringList[i++] = "TabBar-tab";
                        componentsStringList[i++] = "TabBar-firstTab";
                        componentsStringList[i++] = "TabBar-lastTab";
                        componentsStringList[i++] = "TabNavigator-tab";
                        componentsStringList[i++] = "TabNavigator-firstTab";
                        componentsStringList[i++] = "TabNavigator-lastTab";
                        componentsStringList[i++] = "ComboBox-dropdown";
                        // The sort is plain String order, so each sub-part id lands right after
                        // its component, e.g. "ButtonBar" before "ButtonBar-button", and "TabBar"
                        // before "TabBar-firstTab".
                        Arrays.sort(componentsStringList, new Comparator<String>()
                                {
                                    public int compare(String o1, String o2)
                                    {
                                        return o1.compareTo(o2);
                                    }
                                });
                    }
                }
            }
        }   
    }
    
    /**
     * Strips everything from the first hyphen, so "TabBar-tab" is checked as "TabBar". Unlike
     * canModify, it does not map the id to Button or List. It returns false when the map was never
     * built.
     */
    public boolean isKnownComponent(String componentName)
    {
        int i = componentName.indexOf('-');
        if (i != -1)
        	componentName = componentName.substring(0, i);
        
        return componentsList != null && componentsList.containsKey(componentName);
    }
}
