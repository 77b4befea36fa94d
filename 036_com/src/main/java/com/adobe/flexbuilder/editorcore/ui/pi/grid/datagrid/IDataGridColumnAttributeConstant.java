package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Attribute names and values used for data grid columns
 */
public interface IDataGridColumnAttributeConstant 
{

	/**
	 * Same string as HEADERTEXT; both name the header text attribute.
	 */
	public static final String NAME = "headerText"; //$NON-NLS-1$

	public static final String WIDTH = "width"; //$NON-NLS-1$

	public static final String SORTABLE = "sortable"; //$NON-NLS-1$

	public static final String DRAGGABLE = "draggable"; //$NON-NLS-1$
	
	/**
	 * The name has a double S, but the value is the correct "resizable" attribute.
	 */
	public static final String RESSIZABLE = "resizable"; //$NON-NLS-1$
	
	public static final String WORDWRAP = "wordWrap"; //$NON-NLS-1$

	public static final String EDITABLE = "editable"; //$NON-NLS-1$

	public static final String DATAFIELD = "dataField"; //$NON-NLS-1$
	
	public static final String FONTSTYLE_ITALICS = "fontStyle"; //$NON-NLS-1$
	
	public static final String FONTSIZE = "fontSize"; //$NON-NLS-1$
	
	public static final String COLOR = "color"; //$NON-NLS-1$
	
	public static final String FONTWEIGHT_BOLD = "fontWeight"; //$NON-NLS-1$
	
	public static final String FONTFAMILY = "fontFamily"; //$NON-NLS-1$
	
	public static final String TEXTDECORATION_UNDERLINE = "textDecoration"; //$NON-NLS-1$
	
	public static final String FONT_TOGGLE_DEFAULT_VALUE = "normal"; //$NON-NLS-1$
	
	public static final String FONT_BOLD_VALUE = "bold"; //$NON-NLS-1$
	
	public static final String FONT_ITALIC_VALUE = "italic"; //$NON-NLS-1$
	
	public static final String TEXT_UNDERLINE_VALUE = "underline"; //$NON-NLS-1$
	
	/**
	 * Marks a column value that falls back to the grid-level setting; compared without regard to
	 * case.
	 */
	public static final String DEFAULT_ATTRIBUTE_VALUE = "DEFAULT"; //$NON-NLS-1$
	
	public static final String ITEM_RENDERER = "itemRenderer"; //$NON-NLS-1$
	
	/** TEXT_DECORATION_DEFAULT_VALUE is the default property value for text decoration property ***/
	public static final String TEXTDECORATION_DEFAULT_VALUE = "none";
	
	//Button image state values
	public static final String TOGGLEUP = "TOGGLEUP";
	/**
	 * Toggle button states; FontConverter turns them into model values.
	 */
	public static final String TOGGLEDOWN = "TOGGLEDOWN";
	
	/** Specifies the minimum pixel width of the column */
	public static final String MINWIDTH = "minWidth"; //$NON-NLS-1$;
	
	/** Specifies the maximum pixel width of the column */
	public static final String MAXWIDTH = "maxWidth"; //$NON-NLS-1$;
	
	public static final String HEADERTEXT = "headerText"; //$NON-NLS-1$;
	
	
	
	
}
