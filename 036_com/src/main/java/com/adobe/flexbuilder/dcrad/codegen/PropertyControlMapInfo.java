/*
 * A tree node pairing a form item with the name of the control that will show it. It holds parent
 * and child links plus selected, selectable and enabled flags, all of which start true. Iterating
 * a node walks its whole subtree in pre-order, collecting every node into a list up front.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.dcrad.codegen.internal.IFormItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyControlMapInfo implements Iterable<PropertyControlMapInfo>
{
	// We've included support for Flex 4 Spark components.
	final public static String TEXT_INPUT = "TextInput"; //$NON-NLS-1$

	final public static String TEXT = "Text"; //$NON-NLS-1$

	final public static String TEXT_AREA = "TextArea"; //$NON-NLS-1$

	final public static String LABEL = "Label"; //$NON-NLS-1$

	final public static String RICH_TEXT = "RichText"; //$NON-NLS-1$

	final public static String RICH_EDITABLE_TEXT = "RichEditableText"; //$NON-NLS-1$

	final public static String RICH_TEXT_EDITOR = "RichTextEditor"; //$NON-NLS-1$

	/**
	 * Marks a node whose children make up a nested form; the generator also uses it for
	 * complex-type input parameters.
	 */
	final public static String CHILD_FORM = "Sub Form"; //$NON-NLS-1$

	final public static String DATE_FIELD = "DateField"; //$NON-NLS-1$

	final public static String CHECK_BOX = "CheckBox"; //$NON-NLS-1$

	/**
	 * The AS_ constants are compared with IFormItem type expressions to choose default and
	 * possible controls.
	 */
	final public static String AS_INT_TYPE = ITypeConstants._int;
	
	final public static String AS_STRING_TYPE = ITypeConstants.String;
	
	final public static String AS_NUMBER_TYPE = ITypeConstants.Number;
	
	final public static String AS_DATE_TYPE = ITypeConstants.Date;
	
	final public static String AS_BOOLEAN_TYPE = ITypeConstants.Boolean;
	
	final public static String AS_OBJECT_TYPE = ITypeConstants.Object;
	
	/**
	 * Control name of the root node that the generator creates for a whole entity.
	 */
	final public static String FORM = "Form"; //$NON-NLS-1$

	private String fControlName;

	private IFormItem fFormItem;

	/**
	 * Checked state in the tree; the generator clears it for nested forms once the generation
	 * depth reaches MAX_DEPTH.
	 */
	private boolean fSelected = true;
	
	/**
	 * When false, updateChildrenStates in the generator leaves this node's selected flag
	 * unchanged.
	 */
	private boolean fSelectable = true;

	/**
	 * Stays null until setChildren is called, so callers test for null as well as for an empty
	 * list.
	 */
	private List<PropertyControlMapInfo> fChildren;

	/**
	 * Null for a root; updateChildrenStates counts steps along this link to find a node's depth.
	 */
	private PropertyControlMapInfo fParent;

	public PropertyControlMapInfo(IFormItem item, String controlName)
	{
		this.fFormItem = item;
		this.fControlName = controlName;
	}

	public PropertyControlMapInfo getParent()
	{
		return fParent;
	}

	public void setParent(PropertyControlMapInfo parent)
	{
		this.fParent = parent;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Starts true; the generator sets it false for array, blob and complex input parameters.
	 */
	private boolean enabled = true;

	public boolean isSelected()
	{
		return fSelected;
	}

	public void setSelected(boolean selected)
	{
		fSelected = selected;
	}

	public List<PropertyControlMapInfo> getChildren()
	{
		return fChildren;
	}

	public void setChildren(List<PropertyControlMapInfo> children)
	{
		fChildren = children;
	}

	public String getName()
	{
		return fFormItem.getLabel();
	}

	public String getControlName()
	{
		return fControlName;
	}

	public String getPropertyType()
	{
		return fFormItem.getTypeExpression();
	}

	public String getDisplayType()
	{
		return fFormItem.getDisplayType();
	}

	public void setControlType(String text)
	{
		this.fControlName = text;
	}

	/**
	 * Each call builds a fresh snapshot, so an iterator already created does not see children
	 * added afterwards.
	 */
	public Iterator<PropertyControlMapInfo> iterator()
	{
		return new PropertyControlMapIterator(this);
	}

	public class PropertyControlMapIterator implements Iterator<PropertyControlMapInfo>
	{
		private ArrayList<PropertyControlMapInfo> nodes = new ArrayList<PropertyControlMapInfo>();

		private Iterator<PropertyControlMapInfo> iterator;

		public PropertyControlMapIterator(PropertyControlMapInfo node)
		{
			this.traverse(node);
			iterator = this.nodes.iterator();
		}

		public boolean hasNext()
		{
			return this.iterator.hasNext();
		}

		public PropertyControlMapInfo next()
		{
			return iterator.next();
		}

		/**
		 * Always throws, so nodes cannot be removed through the iterator.
		 */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Adds the node before recursing into its children in list order. For example, a root with
		 * children A (which has child A1) and B yields root, A, A1, B.
		 */
		private void traverse(PropertyControlMapInfo node)
		{
			this.nodes.add(node);
			if (node.getChildren() != null && node.getChildren().size() > 0)
			{
				Iterator<PropertyControlMapInfo> nodeTterator = node.getChildren().iterator();

				while (nodeTterator.hasNext())
				{
					traverse(nodeTterator.next());
				}
			}
		}
	}

	public IFormItem getFormItem()
	{
		return this.fFormItem;
	}
	
	public void setSelectable(boolean selectable)
	{
		this.fSelectable = selectable;
	}
	
	public boolean isSelectable()
	{
		return fSelectable;
	}
}
