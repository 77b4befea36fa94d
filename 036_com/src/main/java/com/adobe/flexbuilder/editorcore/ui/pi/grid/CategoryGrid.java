package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ITagAttribute;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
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

/**
 * 
 * Category Grid Class.
 * Categorizes the attributes to show the attributes in their respective categories.
 *  
 *
 */
public class CategoryGrid implements IAttributesPanel
{
	
	/**
	 * An instance of a custom tree grid.
	 */
	private TreeGridImpl myGrid = new TreeGridImpl();
	
	/**
	 * An instance of an abstract Tree Viewer
	 */
	private AbstractTreeViewer myTreeViewer;
	private CatLabelProvider myLabelProvider;
	
	/**
	 * A list storing the category states.
	 */
	private ArrayList myCategoryStates;
	
	/**
	 * 
	 * Attribute Grid Element.
	 *  
	 *
	 */
	private class CategoryAttributeElement extends AttributeGridElement
	{
		/**
		 * An instance of the CategoryNameElement class
		 */
		private CategoryNameElement myCategory;
		
		/**
		 * Constructs an instance of this class.
		 * 
		 * @param inAttribute	Attribute Item.
		 * @param inCategory	The CategoryNameElement.
		 */
		CategoryAttributeElement(AttributeItem inAttribute, CategoryNameElement inCategory)
		{
			super(inAttribute);
			myCategory = inCategory;
			myCategory.addAttribute(this);
		}
		
		/**
		 * Method which gets the category of the attribute.
		 * @return	Attribute's category.
		 */
		CategoryNameElement getCategory()
		{
			return myCategory;
		}
	}
	
	/**
	 * 
	 * A class which stores the element of the category.
	 *
	 */
	private class CategoryNameElement implements Comparable
	{
		/**
		 * String which specifies the name of the category.
		 */
		private String myName;
		
		/**
		 * An ArrayList which stores all attributes of this category
		 */
		private ArrayList myAttributeList = new ArrayList();
		
		/**
		 * Constructs an instance of this class.
		 * @param inName	Category name
		 */
		CategoryNameElement(String inName)
		{
			myName = inName;
		}
		
		/**
		 * Getter method to return the name
		 * @return	Category name
		 */
		public String getName()
		{
			return myName;
		}
		
		/**
		 * Method implementation to add attributes to this category
		 * @param inAttribute	An instance of the CategoryAttributeElement.
		 */
		public void addAttribute(CategoryAttributeElement inAttribute)
		{
			myAttributeList.add(inAttribute);
		}
		
		/**
		 * Method implementation to return attributes of this category
		 * @return 	Attribute array
		 */
		public Object[] getAttributes()
		{
			return myAttributeList.toArray();
		}
		
		/**
		 * Method implementation to sort attributes in the category
		 */
		public void sortAttributes()
		{
			Collections.sort(myAttributeList);
		}

		/**
		 * Compares categories by name.
		 * @param inObject Category which needs to be compared
		 */
		public int compareTo(Object inObject)
		{
			return getName().compareTo(((CategoryNameElement)inObject).getName());
		}
	}
	
	/**
	 * 
	 * A class which implements the class of ITreeContentProvider - it a special class to provide information about structure of the elements.
	 * 
	 */
	private class CatContentProvider implements IStructuredContentProvider, ITreeContentProvider
	{
		/**
		 * An array of AttributeItem.
		 */
		private AttributeItem[] myDisplayAttributes;
		
		/**
		 * An ArrayList which stores all categories of attribute.
		 */
		private ArrayList myCategories = new ArrayList();
		
		/**
		 * Implementation of the method to get all attribute elements from the input.
		 * @param parent The viewer input or a parent element.
		 * @return	Object array
		 */
		public Object[] getElements(Object parent)
		{
			// The viewer input is the raw AttributeItem array, so identity with it marks the root
			// request; any other object is treated as a tree node.
			return (parent == myDisplayAttributes) ? getCategories():getChildren(parent);
		}
		
		/**
		 * Nothing to dispose.
		 */
		public void dispose()
		{
		}
		
		/**
		 * Implementation to do appropriate actions in the case if the input content changes.
		 * @param viewer	Viewer 
		 * @param oldInput	Old content
		 * @param newInput	New content
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// Categories are rebuilt from scratch on every input change, so category objects from
			// the previous input are never reused; expanded state survives only by name through
			// the saved category states.
			myCategories.clear();
			
			// A null input leaves the category list empty, so the tree shows nothing.
			myDisplayAttributes = (AttributeItem[])newInput;
			if (myDisplayAttributes != null)
			{
				for (int i=0; i<myDisplayAttributes.length; ++i)
				{
					AttributeItem attrItem = myDisplayAttributes[i];
					
					// The child attributes of a tag attribute are added before the attribute itself.
					if (attrItem instanceof ITagAttribute)
					{
						// Children are grouped by their own category, which need not be the
						// category of the tag attribute that owns them.
						Collection<AttributeItem> childItems = ((ITagAttribute)attrItem).getChildAttributes();
						if (childItems != null)
						{
							for (AttributeItem item : childItems)
							{
								createAttributeElement(item);
							}
						}
						
					}
					
					createAttributeElement(attrItem);
				}
				
				// Common and Uncategorized are pulled out before sorting so that Common always
				// comes first and Uncategorized always comes last, whatever their names sort to.
				CategoryNameElement commonCategory = null;
				CategoryNameElement otherCategory = null;
				Iterator catIter = myCategories.iterator();
				while(catIter.hasNext())
				{
					CategoryNameElement catElement = (CategoryNameElement)catIter.next();
					if (catElement.getName().equals(IViewConstants.cat_Common))
					{
						commonCategory = catElement;
						// Removal goes through the iterator because removing from the list
						// directly while iterating would throw a concurrent modification error.
						catIter.remove();
					}
					else if (catElement.getName().equals(IViewConstants.cat_Uncategorized))
					{
						otherCategory = catElement;
						catIter.remove();
					}
				}
							
				// Only the remaining categories are sorted by name, using
				// CategoryNameElement.compareTo.
				Collections.sort(myCategories);
				
				if (commonCategory!=null)
				{
					myCategories.add(0, commonCategory);
				}
				
				if (otherCategory!=null)
				{
					myCategories.add(otherCategory);
				}
				
				// Attributes are sorted only after every element has been created, so children
				// added ahead of their tag attribute still end up in sorted order.
				for (int i=0; i<myCategories.size(); ++i)
				{
					((CategoryNameElement)myCategories.get(i)).sortAttributes();
				}
			}
		}
		
		/**
		 * Creates the attribute element.
		 * @param attrItem	An instance of AttributeItem.
		 */
		private void createAttributeElement(AttributeItem attrItem)
		{
			// Matching is by exact name, and a new category is created the first time a name is
			// seen; a null category name would throw inside findCategory.
			CategoryNameElement catElement = findCategory(attrItem.getCategory());
			if (catElement == null)
			{
				catElement = new CategoryNameElement(attrItem.getCategory());
				myCategories.add(catElement);
			}

			// The constructor registers the element with its category, so discarding the returned
			// reference does not lose it.
			new CategoryAttributeElement(attrItem, catElement);
		}
		
		/**
		 * Implementation to return all children attributes of the parent elements.
		 * @param parentElement 	Parent element.
		 */
		public Object[] getChildren(Object parentElement)
		{
			// Only categories have children, which limits the tree to two levels: categories and
			// attributes. Child attributes of a tag are siblings within a category and are not
			// nested under the tag.
			return (parentElement instanceof CategoryNameElement)
				? ((CategoryNameElement)parentElement).getAttributes() : new Object[0];
		}
		
		/**
		 * Implementation to return the parent category of the element.
		 * @param element 	An interface Attribute Holder.
		 */
		public Object getParent(Object element)
		{
			return (element instanceof CategoryAttributeElement) ? ((CategoryAttributeElement)element).getCategory(): null;
		}
		
		/**
		 * Verifies whether the element has children.
		 * @param element 	Element to be verified.
		 */
		public boolean hasChildren(Object element)
		{
			return (element instanceof CategoryNameElement);
		}
		
		/**
		 * Returns the categories.
		 * @return	Category array.
		 */
		private Object[] getCategories()
		{
			return myCategories.toArray();
		}
		
		/**
		 * Finds the category.
		 * @param inName	Category name.
		 * @return	Category Name Element. 
		 */
		private CategoryNameElement findCategory(String inName)
		{
			for (int i=0; i<myCategories.size(); ++i)
			{
				CategoryNameElement element = (CategoryNameElement)myCategories.get(i);
				// Calling equals on inName means a null name throws here rather than matching a
				// category with a null name.
				if (inName.equals(element.getName()))
				{
					return element;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * 
	 * A class which implements the class of ITableLabelProvider - it a special class to provide labels for the table.
	 * 
	 */
	private class CatLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Implementation to get the matching text to place in the column of the table.
		 * @param obj 	Attribute Holder object.
		 * @param index Column Index
		 * @return 	Return the string name of the column.
		 */
		public String getColumnText(Object obj, int index)
		{
			// Column 0 shows the name for both rows; column 1 shows a value only for attribute
			// rows, so category rows are blank there.
			if (index == 0)
			{
				if (obj instanceof CategoryAttributeElement)
				{
					return ((CategoryAttributeElement)obj).getName();
				}
				else if (obj instanceof CategoryNameElement)
				{
					return ((CategoryNameElement)obj).getName();
				}
			}
			if (index == 1 && obj instanceof CategoryAttributeElement)
			{
				CategoryAttributeElement element = (CategoryAttributeElement)obj;
				return element.getValueString();
			}
			
			return "";
		}
		
		/**
		 * Implementation to get the matching image to place in the column of the table.
		 * @param obj 	Attribute Holder object.
		 * @param index Column Index
		 * @return 	Return an image of the column.
		 */
		public Image getColumnImage(Object obj, int index)
		{
			if (!(obj instanceof CategoryAttributeElement))
			{
				return null;
			}
			
			CategoryAttributeElement element = (CategoryAttributeElement)obj;
			
			Image theImage = null;
			// Images are drawn only in the value column. An invalid value takes precedence over a
			// colour swatch.
			if (index == 1)
			{
				if (!element.hasValidValue())
				{
					// invalid style value
					theImage = FlexImageDatabase.get("InvalidValue.gif"); //$NON-NLS-1$
				}
				else if (element.getValueFormat() == 7 && element.getAttribute().valueIsSpecified())
				{
					// color value: show a swatch
					RGB colorValue = ((ColorAttribute)element.getAttribute()).getColorValue();
					// Swatches are cached per RGB value and keyed to this provider, so each colour
					// is built only once. They are released through
					// FlexImageDatabase.disposeTemporaryImages.
					theImage = FlexImageDatabase.getTemporaryImage(this, colorValue);
					if (theImage == null)
					{
						theImage = ColorStyleCellEditor.makeColorSwatchImage(colorValue);
						FlexImageDatabase.registerTemporaryImage(this, colorValue, theImage);
					}
				}
			}
			
			return theImage;
		}
	}
	
	/**
	 * 
	 * Class which stores the state of the category.
	 *
	 */
	private class CategoryState
	{
		/**
		 * Name of the category.
		 */
		public String name;
		
		/**
		 * State of the category.
		 */
		public boolean expanded;
		
		/**
		 * Constructs an instance of this class.
		 * @param inName		Category Name.
		 * @param inExpanded	State of the Category.
		 */
		CategoryState(String inName, boolean inExpanded)
		{
			name = inName;
			expanded = inExpanded;
		}
	}
	
	/**
	 * 
	 * A tool tip class.
	 *
	 */
	private class ToolTipManager extends MouseTrackAdapter implements MouseMoveListener
	{
		/**
		 * An instance of the Tree class.
		 */
		private Tree myTree;
		
		/**
		 * Constructor of this class.
		 */
		public ToolTipManager()
		{
			myTree = myGrid.getTree();
			myTree.addMouseTrackListener(this);
			myTree.addMouseMoveListener(this);
			// An empty string rather than null is set here so that mouseMove can call equals on
			// the current tip text.
			myTree.setToolTipText(""); //$NON-NLS-1$
		}

		/**
		 * Implementation to set the tool tip when hovering is in effect on the tree elements.
		 * @param inEvent	Mouse event.
		 */
		public void mouseHover(MouseEvent inEvent)
		{
			String tipMessage = ""; //$NON-NLS-1$
			
			TreeItem item = myTree.getItem(new Point(inEvent.x, inEvent.y));
			if (item != null && item.getData() instanceof AttributeGridElement)
			{
				AttributeItem attribute = ((AttributeGridElement)item.getData()).getAttribute();
				if (attribute != null)
				{
					String invalidMessage = attribute.getReasonForInvalidity();
					if (invalidMessage != null)
					{
						// The invalidity message is shown only while the pointer is over the image
						// in the value column, which is where the warning icon is drawn.
						Rectangle warningBounds = item.getImageBounds(1);
						
						if (warningBounds.contains(inEvent.x, inEvent.y))
						{
							tipMessage = invalidMessage;
						}
					}
				}
			}
			
			myTree.setToolTipText(tipMessage);
		}
		
		/**
		 * Implementation method to clear the tool tip text.
		 * @param inEvent	Mouse event.
		 */
		public void mouseExit(MouseEvent inEvent)
		{
			myTree.setToolTipText(""); //$NON-NLS-1$
		}

		/**
		 * Implementation to clear the tool tip text if it is not empty.
		 * 
		 * @param inEvent	Mouse event.
		 */
		public void mouseMove(MouseEvent inEvent)
		{
			// Any movement clears the tip, so a tip appears only after a fresh hover event over
			// the warning icon.
			if (!myTree.getToolTipText().equals("")) //$NON-NLS-1$
			{
				myTree.setToolTipText(""); //$NON-NLS-1$
			}
		}
	}
	
	/*************************************************************************/
	
	/**
	 * Constructs an instance of this class.
	 * @param inParent
	 */
	public CategoryGrid(Composite inParent)
	{
		myGrid.initialize(inParent);
		myGrid.setColumnNames(GridMessages.getString("GridMessages.Property"), GridMessages.getString("GridMessages.Value")); //$NON-NLS-1$ //$NON-NLS-2$
		myGrid.setColumnWidths(130, 78);
		myGrid.setColumnProperties("name", "value"); //$NON-NLS-1$ //$NON-NLS-2$
		
		myTreeViewer = myGrid.getTreeViewer();
		myTreeViewer.setContentProvider(new CatContentProvider());
		myLabelProvider = new CatLabelProvider();
		myTreeViewer.setLabelProvider(myLabelProvider);
		
		// The manager registers itself as a listener on the tree in its constructor, so no
		// reference to it needs to be kept.
		new ToolTipManager();
	}
	
	/**
	 * Creates associated tool bar.
	 * @param parent 	Composite parent.
	 */
	public Composite createAssociatedToolbar(Composite parent)
	{
		return null;
	}
	
	/**
	 * Sets the properties model
	 * @param model 	Model to display                
	 */
	public void setPropertiesModel(IPropertiesModel model)
	{
		myGrid.setPropertiesModel(model);
	}
	
	/**
	 * Saves the category state.
	 */
	private void saveCategoryStates()
	{
		if(myGrid == null) return;
		
		CatContentProvider cProvider = (CatContentProvider)myTreeViewer.getContentProvider();
		Object[] catElements = cProvider.getElements(myTreeViewer.getInput());
		for (int i=0; i<catElements.length; ++i)
		{
			// This assumes the root elements are categories, which holds because getElements
			// returns categories for the current input array.
			setCategoryState(((CategoryNameElement)catElements[i]).getName(), myTreeViewer.getExpandedState(catElements[i]));
		}
	}
	
	/**
	 * Restores the category state.
	 */
	private void restoreCategoryStates()
	{
		if(myGrid == null) return;
		
		CatContentProvider cProvider = (CatContentProvider)myTreeViewer.getContentProvider();
		Object[] catElements = cProvider.getElements(myTreeViewer.getInput());
		for (int i=0; i<catElements.length; ++i)
		{
			myTreeViewer.setExpandedState(catElements[i], getCategoryState(((CategoryNameElement)catElements[i]).getName()));
		}
	}
	
	/**
	 * Sets the category state.
	 * 
	 * @param inCategoryName	Category name.
	 * @param inExpanded		The state of the category
	 */
	private void setCategoryState(String inCategoryName, boolean inExpanded)
	{
		if(myGrid == null) return;
		
		if (myCategoryStates == null)
		{
			myCategoryStates = new ArrayList();
		}
		
		for (int i=0; i<myCategoryStates.size(); ++i)
		{
			if (inCategoryName.equals(((CategoryState)myCategoryStates.get(i)).name))
			{
				((CategoryState)myCategoryStates.get(i)).expanded = inExpanded;
				return;
			}
		}
		
		myCategoryStates.add(new CategoryState(inCategoryName, inExpanded));
	}
	
	/**
	 * Gets the state of the category.
	 * 
	 * @param inCategoryName	Name of the category
	 */
	private boolean getCategoryState(String inCategoryName)
	{
		if (myCategoryStates != null)
		{
			for (int i=0; i<myCategoryStates.size(); ++i)
			{
				if (inCategoryName.equals(((CategoryState)myCategoryStates.get(i)).name))
				{
					return ((CategoryState)myCategoryStates.get(i)).expanded;
				}
			}
		}
		
		// A category with no saved state starts expanded only if it is Common.
		return inCategoryName.equals(IViewConstants.cat_Common);
	}
	
	/**                                
	 * Gets the control for the panel.   
	 */
	public Control getControl()
	{
		return myGrid != null ? myGrid.getControl() : null;
	}
	
	/**
	 * Sets the focus.
	 */
	public void setFocus()
	{
		if(myGrid != null)
		{
			myGrid.getControl().setFocus();
		}
	}
	
	/**
	 * Sets the display attribute.
	 * 
	 * @param inAttributes 		AttributeItem array.    
	 */
	public void setDisplayAttributeList(AttributeItem[] inAttributes)
	{
		switchDisplayAttributeList(inAttributes);
	}
	
	/**
	 * Switches to the display attribute.
	 * 
	 * @param inAttributes	Attribute Item array.
	 */
	public void switchDisplayAttributeList(AttributeItem[] inAttributes)
	{
		if (myTreeViewer == null)
		{
			return;
		}
		
		// Redraw is suspended so that the rebuild and the restored expansion and scroll state
		// appear in one step without flicker.
		myGrid.getControl().setRedraw(false);
		
		myGrid.saveScrollPosition();
		// States must be saved before setInput, because setInput rebuilds the categories and the
		// old expansion state can no longer be read once they are gone.
		saveCategoryStates();
		myTreeViewer.setInput(inAttributes);
		restoreCategoryStates();
		myGrid.restoreScrollPosition();
		
		myGrid.getControl().setRedraw(true);
	}
	
	/**
	 * Updates the attribute
	 * @param inAttribute 	Attribute Holder.     
	 */
	public void updateAttribute(IAttributeHolder inAttribute)
	{
		if (myTreeViewer == null)
		{
			return;
		}
		
		AttributeItem attr = inAttribute.getAttribute();
		if (attr instanceof ITagAttribute && ((ITagAttribute)attr).isChildrenChangesBasedOnValue())
		{
			saveCategoryStates();
			// Setting a new content provider makes the viewer rebuild its categories from the
			// current input. This picks up child attributes that depend on the tag attribute's
			// value.
			myTreeViewer.setContentProvider(new CatContentProvider());
			restoreCategoryStates();
		}
		else if (inAttribute instanceof AttributeGridElement)
		{
			myTreeViewer.update(inAttribute, null);
		}
		else
		{
			myGrid.updateItemWithData(inAttribute.getAttribute());
		}
	}
	
	/**
	 * Applys the simulated cell editor value to the tree item
	 */
	public void applyEditorValue()
	{
		if(myGrid == null) return;
		
		myGrid.applyEditorValue();
	}
	
	/**
	 * Saves the settings into dialog settings.
	 * 
	 * @param inSettings 	Settings information
	 */
	public void saveSettings(IDialogSettings inSettings)
	{
		if(myGrid == null) return;
		
		saveCategoryStates();
		// Names and expanded flags are stored as two arrays of equal length in matching order;
		// restoreSettings ignores both if their lengths differ.
		if (myCategoryStates != null)
		{
			String[] categoryNames = new String[myCategoryStates.size()];
			String[] categoryExpanded = new String[myCategoryStates.size()];
			for (int i=0; i<myCategoryStates.size(); ++i)
			{
				categoryNames[i] = ((CategoryState)myCategoryStates.get(i)).name;
				categoryExpanded[i] = String.valueOf(((CategoryState)myCategoryStates.get(i)).expanded);
			}
			
			inSettings.put("CategoryNames", categoryNames); //$NON-NLS-1$
			inSettings.put("CategoryExpanded", categoryExpanded); //$NON-NLS-1$
		}		
		
		myGrid.saveSettings(inSettings);
	}
	
	/**
	 * Restores the settings from Dialog settings.
	 * 
	 * @param inSettings	Settings information.     
	 */
	public void restoreSettings(IDialogSettings inSettings)
	{
		if(myGrid == null) return;
		
		// Previously held states are dropped even when the stored arrays are missing or
		// mismatched. In that case every category falls back to the default where only Common is
		// expanded.
		if (myCategoryStates != null)
		{
			myCategoryStates.clear();
		}
		
		String[] theCategoryNames = inSettings.getArray("CategoryNames"); //$NON-NLS-1$
		String[] theCategoryExpanded = inSettings.getArray("CategoryExpanded"); //$NON-NLS-1$
		if (theCategoryNames != null && theCategoryExpanded != null &&
				theCategoryNames.length == theCategoryExpanded.length)
		{
			if (myCategoryStates == null)
			{
				myCategoryStates = new ArrayList(theCategoryNames.length);
			}
			else
			{
				myCategoryStates.ensureCapacity(theCategoryNames.length);
			}
			
			for (int i=0; i<theCategoryNames.length; ++i)
			{
				// Any text other than "true" (ignoring case) parses as collapsed. A name that
				// appears twice keeps its last value.
				setCategoryState(theCategoryNames[i], Boolean.valueOf(theCategoryExpanded[i]).booleanValue());
			}
		}
		
		restoreCategoryStates();
		
		myGrid.restoreSettings(inSettings);
	}
	
	/**
	 * Disposes the temporary images.
	 */
	public void dispose()
	{
		FlexImageDatabase.disposeTemporaryImages(myLabelProvider);
	}

	/**
	 * Opens the events node.
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#openEventsNode()
	 */
	public void openEventsNode()
	{
		if ((null == myTreeViewer) || (!(myTreeViewer instanceof TreeViewer)))
			return;

		TreeViewer viewer = (TreeViewer)myTreeViewer;
		Tree tree = viewer.getTree();
		for (TreeItem item : tree.getItems())
		{
			// Matching is on the displayed text of top-level items, so the category label must
			// equal IViewConstants.cat_Events exactly.
			if (item.getText().equals(IViewConstants.cat_Events))
			{
				if (!item.getExpanded())
				{
					myTreeViewer.setExpandedState(item.getData(), true);
				}
				
				tree.setSelection(item);
				
				break;
			}
		}
	}
}
