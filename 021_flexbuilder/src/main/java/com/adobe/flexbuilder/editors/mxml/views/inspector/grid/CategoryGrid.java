/*
 * Shows a list of attributes as a two-column tree grid of names and values, grouped under
 * collapsible category rows. Each attribute array given to the viewer goes through the content
 * provider. It groups attributes by category name, puts the common category first and the
 * uncategorized one last, and sorts the attributes within each. The label provider then draws the
 * text, an invalid-value marker or a colour swatch. Category expansion is kept by name in a list
 * that outlives input changes and is written to and read from dialog settings, while a tree mouse
 * listener shows invalidity reasons as tooltips.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ColorAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Components;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CategoryGrid implements IAttributesPanel {

    private TreeGridImpl myGrid = new TreeGridImpl();
    private AbstractTreeViewer myTreeViewer; // see setDisplayAttributeList
    private CatLabelProvider myLabelProvider;
    /**
     * Created lazily on the first save or restore, so it stays null until then. Entries are unique
     * by name and accumulate across inputs, so categories not in the current input keep their
     * remembered state.
     */
    private ArrayList myCategoryStates; // list of CategoryState objects

    /**
     * CategoryAttributeElement
     *
     * Subtype of AttributeGridElement specifically for the CategoryGrid.
     * Used as element in tree view to represent one instance of an attribute.
     */
    private class CategoryAttributeElement extends AttributeGridElement {
        /**
         * The category row this attribute row sits under. The content provider returns it as the
         * tree parent.
         */
        private CategoryNameElement myCategory;

        CategoryAttributeElement(AttributeItem inAttribute, CategoryNameElement inCategory) {
            super(inAttribute);
            myCategory = inCategory;
            // Registering here means constructing the element is enough to place it in its
            // category; callers need not keep the reference.
            myCategory.addAttribute( this );
        }

        CategoryNameElement getCategory() { return myCategory; }
    }

    /**
     * CategoryNameElement
     *
     * Used as element in tree view to represent name of category as a pseudo-attribute
     */
    private class CategoryNameElement implements Comparable {
        /**
         * Used both as the row label and as the key for grouping and for saved expansion state.
         */
        private String myName;
        private ArrayList myAttributeList = new ArrayList();

        CategoryNameElement(String inName) { myName = inName; }

        public String getName() { return myName; }
        public void addAttribute(CategoryAttributeElement inAttribute) { myAttributeList.add(inAttribute); }
        /**
         * Returns a snapshot array; a category built by the content provider always holds at least
         * one attribute, since it is created only when an attribute needs it.
         */
        public Object[] getAttributes() { return myAttributeList.toArray(); }

        /**
         * Orders by the attribute elements' natural ordering, so they must be mutually comparable
         * or the sort throws.
         */
        public void sortAttributes() { Collections.sort(myAttributeList); }
        /**
         * Case-sensitive String ordering of category names; used by the content provider to sort
         * the non-special categories.
         */
        public int compareTo(Object inObject) { return getName().compareTo( ((CategoryNameElement)inObject).getName()); }
    }


    /**
     * CatContentProvider
     *
     * Handles the getting and storing of the list of attributes to display.
     * Pretty much the key driver class here.
     */
    private class CatContentProvider implements IStructuredContentProvider, ITreeContentProvider {
        /**
         * The viewer's current input. It is held so that getElements can tell the root request
         * from a request for a category's children.
         */
        private AttributeItem[] myDisplayAttributes;
        private ArrayList myCategories = new ArrayList();

        CatContentProvider() {}

        public Object[] getElements(Object parent) {
            // The viewer asks for top-level rows by passing its input array, which yields the
            // categories; any other parent is treated as a category and yields its attributes.
            // With a null input, null matches null and the empty category list comes back.
            return (parent==myDisplayAttributes) ? getCategories() : getChildren(parent);
        }

        public void dispose() {
            /* no reference counted resources just yet */
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Categories are rebuilt from scratch on every input change, so old element objects
            // are discarded. Expansion state therefore has to be matched by name rather than by
            // identity.
            myCategories.clear();
            myDisplayAttributes = (AttributeItem[])newInput;

            if (myDisplayAttributes==null) return;

            // For each AttributeItem, create/insert in correct place in array of categories:
            for (int i=0; i<myDisplayAttributes.length; i++) {
                AttributeItem attrItem = myDisplayAttributes[i];
                // Categories are created in first-seen order and found by linear name search, so a
                // category with many attributes is looked up once per attribute.
                CategoryNameElement catElement = findCategory(attrItem.getCategory());
                if (catElement==null) {
                    catElement = new CategoryNameElement(attrItem.getCategory());
                    myCategories.add(catElement); // categories will be sorted later
                }
                new CategoryAttributeElement(attrItem, catElement);
            }

            // Remove the special categories from the list, sort, then re-add in required order:
            CategoryNameElement commonCategory = null;
            CategoryNameElement otherCategory = null;
            Iterator catIter = myCategories.iterator();
            while (catIter.hasNext()) {
                CategoryNameElement catElement = (CategoryNameElement)catIter.next();
                // Example: first-seen categories B, cat_Common, A, cat_Uncategorized. The two
                // special ones are lifted out here, leaving B, A, which sort to A, B and end as
                // cat_Common, A, B, cat_Uncategorized.
                if (catElement.getName().equals(Components.cat_Common)) { commonCategory = catElement; catIter.remove(); }
                else if (catElement.getName().equals(Components.cat_Uncategorized)) { otherCategory = catElement; catIter.remove(); }
            }
            // Sorting must happen after the special categories are removed, or they would be
            // placed alphabetically instead of at the ends.
            Collections.sort(myCategories);
            if (commonCategory!=null) myCategories.add(0, commonCategory);
            if (otherCategory!=null) myCategories.add(otherCategory);

            // Now sort the attributes within categories:
            for (int i=0; i<myCategories.size(); i++)
                ((CategoryNameElement)myCategories.get(i)).sortAttributes();
        }

        public Object[] getChildren(Object parentElement) {
            return (parentElement instanceof CategoryNameElement)
                ? ((CategoryNameElement)parentElement).getAttributes()
                : new Object[0];
        }

        /**
         * Category rows are roots and have no parent; only attribute rows report their category.
         */
        public Object getParent(Object element) {
            return (element instanceof CategoryAttributeElement)
                ? ((CategoryAttributeElement)element).getCategory()
                : null;
        }

        public boolean hasChildren(Object element) {
            // Every category reports children without checking, which holds because an empty
            // category is never created.
            return (element instanceof CategoryNameElement);
        }

        // Private functions:

        private Object[] getCategories() {
            return myCategories.toArray();
        }

        private CategoryNameElement findCategory(String inName) {
            for (int i=0; i<myCategories.size(); i++) {
                CategoryNameElement element = (CategoryNameElement)myCategories.get(i);
                if (inName.equals(element.getName())) return element;
            }
            return null;
        }
    }


    /**
     * CatLabelProvider
     *
     * Formatting mechanism used to control how attribute elements are displayed in grid
     */
    private class CatLabelProvider extends LabelProvider implements ITableLabelProvider {
        CatLabelProvider() {}

        /**
         * Column 0 shows the name of either kind of row; column 1 shows a value only for attribute
         * rows, so category rows leave it blank.
         */
        public String getColumnText(Object obj, int index) {
            // Name column:
            if (index==0) {
                if (obj instanceof CategoryAttributeElement)
                    return ((CategoryAttributeElement)obj).getName();
                else if (obj instanceof CategoryNameElement)
                    return ((CategoryNameElement)obj).getName();
            }
            // Value column of attribute rows:
            if (index==1) {
                if (obj instanceof CategoryAttributeElement) {
                    CategoryAttributeElement element = (CategoryAttributeElement) obj;
                    return element.getValueString();
                }
            }
            return "";
        }

        public Image getColumnImage(Object obj, int index) {
            // Only attribute elements have images to show:
            if (! (obj instanceof CategoryAttributeElement)) return null;
            CategoryAttributeElement element = (CategoryAttributeElement) obj;
            // Column 0 never gets an image, and column 1 gets one only for an invalid value or a
            // specified value of format 7.
            Image theImage = null;

            if (index==1) {
                if (! element.hasValidValue()) {
                    // The invalid marker takes precedence, so an invalid value never shows a
                    // swatch.
                    theImage = FlexImageDatabase.get("inspector/InvalidValue.gif");
                } else if (element.getValueFormat()==7 && element.getAttribute().valueIsSpecified()) {
                    // color values get a swatch image
                    RGB colorValue = ((ColorAttribute)element.getAttribute()).getColorValue();
                    // Swatches are cached per RGB under this label provider as owner. A colour
                    // seen before reuses its image, and all of them are freed together when the
                    // panel is disposed.
                    theImage = FlexImageDatabase.getTemporaryImage(this, colorValue);
                    if (theImage==null) {
                        theImage = ColorStyleCellEditor.makeColorSwatchImage(colorValue);
                        FlexImageDatabase.registerTemporaryImage(this, colorValue, theImage);
                    }
                }
            }
            return theImage;
        }
    }


    /**
     * CategoryState
     *
     * Internally-used class to save/restore expansion states of categories
     */
    private class CategoryState {
        public String name;
        public boolean expanded;
        CategoryState(String inName, boolean inExpanded) { name=inName; expanded=inExpanded; }
    }

    /**
     * ToolTipManager
     *
     * Handles the displaying of warning message tooltips when appropriate.
     * Clears the tooltip whenever the mouse moves.
     */
    private class ToolTipManager extends MouseTrackAdapter implements MouseMoveListener {
        private Tree myTree;

        /**
         * The manager registers itself on the tree when constructed, so no reference to it needs
         * to be kept. The tooltip starts empty.
         */
        public ToolTipManager() {
            myTree = myGrid.getTree();
            myTree.addMouseTrackListener(this);
            myTree.addMouseMoveListener(this);
            myTree.setToolTipText("");
        }

        public void mouseHover(MouseEvent inEvent) {
            String tipMessage = "";
            TreeItem item = myTree.getItem(new Point(inEvent.x, inEvent.y));

            if (item!=null && item.getData() instanceof AttributeGridElement) {
                AttributeItem attribute = ((AttributeGridElement)item.getData()).getAttribute();
                if (attribute!=null) {
                    String invalidMessage = attribute.getReasonForInvalidity();
                    if (invalidMessage!=null) {
                        // The tip appears only when the pointer is over the image in column 1,
                        // where the invalid-value marker is drawn, not anywhere on an invalid row.
                        Rectangle warningBounds = item.getImageBounds(1);
                        if (warningBounds.contains(inEvent.x, inEvent.y))
                            tipMessage = invalidMessage;
                    }
                }
            }
            myTree.setToolTipText(tipMessage);
        }

        public void mouseExit(MouseEvent inEvent) { myTree.setToolTipText(""); }
        /**
         * Any movement clears a shown tip so it does not linger away from the marker. The check
         * skips redundant sets when the tip is already empty.
         */
        public void mouseMove(MouseEvent inEvent) { if (!myTree.getToolTipText().equals("")) myTree.setToolTipText(""); }
    }



    // Class Methods:


    // Constructor:

    public CategoryGrid(Composite inParent, IPropertiesModel inModel, EditorActions inEditorActions) {
        myGrid.initialize(inParent, inModel, inEditorActions);
        myGrid.setColumnNames(GridMessages.getString("GridMessages.Property"), GridMessages.getString("GridMessages.Value"));
        // Initial widths in pixels for the name and value columns; restoreSettings may later
        // override them through the grid.
        myGrid.setColumnWidths(130, 78);
        myGrid.setColumnProperties("name", "value");

        myTreeViewer = myGrid.getTreeViewer();
        myTreeViewer.setContentProvider( new CatContentProvider() );
        myLabelProvider = new CatLabelProvider();
        myTreeViewer.setLabelProvider( myLabelProvider );

        // Kept alive only by the listeners it registers on the tree.
        new ToolTipManager();
    }


    // Private methods:

    private void saveCategoryStates() {
        if (myGrid==null) return;
        // Reads the categories of the current input. This must run before setInput replaces them,
        // because inputChanged discards the old category elements.
        Object[] catElements = ((CatContentProvider)myTreeViewer.getContentProvider()).getElements( myTreeViewer.getInput() );
        for (int i=0; i<catElements.length; i++)
            setCategoryState( ((CategoryNameElement)catElements[i]).getName(), myTreeViewer.getExpandedState(catElements[i]) );
    }

    private void restoreCategoryStates() {
        if (myGrid==null) return;
        Object[] catElements = ((CatContentProvider)myTreeViewer.getContentProvider()).getElements( myTreeViewer.getInput() );
        for (int i=0; i<catElements.length; i++)
            myTreeViewer.setExpandedState(catElements[i], getCategoryState(((CategoryNameElement)catElements[i]).getName()) );
    }

    private void setCategoryState(String inCategoryName, boolean inExpanded) {
        if (myGrid==null) return;
        if (myCategoryStates==null) myCategoryStates = new ArrayList();
        // Linear search by name. An existing entry is updated in place, otherwise a new one is
        // appended, so names never repeat.
        for (int i=0; i<myCategoryStates.size(); i++)
            if (inCategoryName.equals(((CategoryState)myCategoryStates.get(i)).name)) {
                ((CategoryState)myCategoryStates.get(i)).expanded = inExpanded;
                return;
            }
        myCategoryStates.add( new CategoryState(inCategoryName, inExpanded) );
    }

    private boolean getCategoryState(String inCategoryName) {
        if (myCategoryStates!=null)
            for (int i=0; i<myCategoryStates.size(); i++)
                if (inCategoryName.equals(((CategoryState)myCategoryStates.get(i)).name))
                    return ((CategoryState)myCategoryStates.get(i)).expanded;
        // With no stored entry, only the common category opens expanded. Example: a first-seen
        // cat_Common yields true and any other name yields false.
        return inCategoryName.equals(Components.cat_Common); // default for Common is expanded, others not
    }


    // Public Methods:


    /* see interface */
    public Control getControl() { return (myGrid!=null) ? myGrid.getControl() : null; }

    /* see interface */
    public void setFocus() { if (myGrid!=null) myGrid.getControl().setFocus(); }


    /* see interface */
    public void setDisplayAttributeList(AttributeItem[] inAttributes) {
        if (myTreeViewer==null) return;
        myTreeViewer.setInput(inAttributes);
    }


    /* see interface */
    public void switchDisplayAttributeList(AttributeItem[] inAttributes) {
        if (myTreeViewer==null) return;
        // Redraw stays off while the input is swapped and state is restored, so the collapsed
        // rebuilt tree is not painted between steps.
        myGrid.getControl().setRedraw(false);
        myGrid.saveScrollPosition();
        // Saving before setInput and restoring after carries expansion state across inputs by
        // category name. The scroll position is restored only after the categories are expanded
        // again, so the rows it refers to exist.
        saveCategoryStates();
        myTreeViewer.setInput(inAttributes);
        restoreCategoryStates();
        myGrid.restoreScrollPosition();
        myGrid.getControl().setRedraw(true);
    }


    /* see interface */
    public void updateAttribute(IAttributeHolder inAttribute) {
        if (myTreeViewer==null) return;
        // A grid element is refreshed directly by the viewer. Any other holder is located through
        // the grid by its attribute data.
        if (inAttribute instanceof AttributeGridElement)
            myTreeViewer.update(inAttribute, null);
        else
            myGrid.updateItemWithData(inAttribute.getAttribute());
    }


    /* see interface */
    public void applyEditorValue() {
        if (myGrid==null) return;
        myGrid.applyEditorValue();
    }

    /* see interface */
    public void saveSettings(IDialogSettings inSettings) {
        if (myGrid==null) return;
        // Captures the live tree first, so the stored states include the current expansion as well
        // as remembered categories not currently shown.
        saveCategoryStates();
        if (myCategoryStates!=null) {
            String[] categoryNames = new String[myCategoryStates.size()];
            String[] categoryExpanded = new String[myCategoryStates.size()];
            for (int i=0; i<myCategoryStates.size(); i++) {
                categoryNames[i] = ((CategoryState)myCategoryStates.get(i)).name;
                // Stored as parallel string arrays of "true" or "false" at matching indexes;
                // restoreSettings pairs them by index.
                categoryExpanded[i] = String.valueOf(((CategoryState)myCategoryStates.get(i)).expanded);
            }
            inSettings.put("CategoryNames", categoryNames);
            inSettings.put("CategoryExpanded", categoryExpanded);
        }
        myGrid.saveSettings(inSettings);
    }

    /* see interface */
    public void restoreSettings(IDialogSettings inSettings) {
        if (myGrid==null) return;
        if (myCategoryStates!=null) myCategoryStates.clear();
        String[] theCategoryNames = inSettings.getArray("CategoryNames");
        String[] theCategoryExpanded = inSettings.getArray("CategoryExpanded");
        // Both arrays must exist with equal lengths, or no states are loaded and every category
        // falls back to the default. Previous states were cleared above either way.
        if (theCategoryNames!=null && theCategoryExpanded!=null && theCategoryNames.length==theCategoryExpanded.length) {
            if (myCategoryStates==null) myCategoryStates = new ArrayList(theCategoryNames.length);
            else myCategoryStates.ensureCapacity(theCategoryNames.length);
            for (int i=0; i<theCategoryNames.length; i++)
                setCategoryState(theCategoryNames[i], Boolean.valueOf(theCategoryExpanded[i]).booleanValue());
        }
        // Applies the loaded states to whatever input is already shown; later inputs pick them up
        // through switchDisplayAttributeList.
        restoreCategoryStates();
        myGrid.restoreSettings(inSettings);
    }

    /* see interface */
    public void dispose() {
        // Frees the colour swatch images registered under the label provider.
        FlexImageDatabase.disposeTemporaryImages(myLabelProvider);
    }
}
