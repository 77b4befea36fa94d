/*
 * Answers whether an MXML item or anything walked beneath it references fonts, by running a
 * ModelWalker with this visitor as its callback target. Only beginItem and processItem do work:
 * they send each component instance either to an FXG check, which parses the asset's file for font
 * references, or to ProjectFontVisitor.shouldVisitInstance. Both paths can only set the single
 * foundFonts flag to true, and the static entry point reads it after the walk returns. The other
 * callbacks are empty or return fixed values and gather nothing.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.modeltree.ModelWalker;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class FontItemVisitor implements IItemVisitor
{
	/**
	 * Checks whether the given item or any of its descendants reference fonts.
	 */
	public static boolean itemContainsFonts ( IMXMLModel model, IMXMLItem startItem )
	{
		// Exit early if we know the list of items to search is empty.
		boolean containsFonts = false; // Default to false
		// A null item or one with no parent returns false without walking, because visitMXMLItem
		// below takes the parent as its second argument.
		if ( startItem == null || startItem.getParent() == null )
		{
			return containsFonts;
		}
		if ( model instanceof IStatefulMXMLModel )
		{
			model = ( (IStatefulMXMLModel) model ).getBaseModel();
		}

		// The constructor is private, so each search builds a fresh visitor here whose flag starts
		// false, and no visitor is shared between searches.
		FontItemVisitor visitor = new FontItemVisitor();
		ModelWalker walker = new ModelWalker( visitor, true );
		walker.visitMXMLItem( startItem, startItem.getParent() );
		// Nothing resets the flag once an item has set it, so one match anywhere in the walk
		// decides the answer.
		containsFonts = visitor.foundFonts;

		return containsFonts;
	}

	/*
	 * IItemVisitor implementation
	 */
	public void beginVisit ( )
	{
	}

	/**
	 * Begin callbacks like this one return true unconditionally and record nothing; font checks
	 * happen only in beginItem and processItem.
	 */
	public boolean beginArrayProperty ( IMXMLItem inHostItem,
		IMXMLProperty inArrayProperty, List<IMXMLItem> inElements )
	{
		return true;
	}

	public boolean beginArrayBlock ( IMXMLItem inArrayBlock, String inBlockID )
	{
		return true;
	}

	public boolean beginComponentBlock ( IMXMLItem inComponentBlock,
		String inBlockID, IMXMLItem inParent )
	{
		return true;
	}

	public int beginCustomComponent ( IMXMLModel inCustomModel,
		IMXMLItem inClientItem,
		IMXMLItem inClientParentItem,
		List<IMXMLProperty> inAttrProperties,
		List<IMXMLProperty> inArrayProperties,
		List<IMXMLProperty> inObjectProperties,
		List<IMXMLItem> inSubItems )
	{
		return 255;
	}

	public boolean beginStyleBlock ( IStyleBlock inStyleBlock )
	{
		return true;
	}

	public boolean beginDeclarations ( IMXMLItem inDeclarations )
	{
		return true;
	}

	public int beginItem ( IMXMLItem inItem,
		IMXMLItem inParentItem,
		List<IMXMLProperty> inAttrProperties,
		List<IMXMLProperty> inArrayProperties,
		List<IMXMLProperty> inObjectProperties,
		List<IMXMLItem> inSubItems )
	{
		// Every item handed to beginItem is checked before the fixed value is returned;
		// processItem below runs the same check, so items arriving through either callback are
		// covered.
		checkItemForFonts( inItem );
		return 255;
	}

	private void checkInstanceForFonts ( final IComponentInstance instance )
	{

		// A true result from shouldVisitInstance is taken as evidence of fonts; a false result
		// leaves the flag as it was rather than clearing it.
		if ( ProjectFontVisitor.shouldVisitInstance( instance ) )
		{
			this.foundFonts = true;
		}
	}

	private void checkItemForFonts ( final IMXMLItem inItem )
	{
		// Only component instances are examined, and FXG instances are judged by the contents of
		// their asset file instead of by the instance itself.
		if ( inItem instanceof IComponentInstance )
		{
			final IComponentInstance instance = ( IComponentInstance ) inItem;

			if ( ModelUtils.isFXGInstance( instance ) )
			{
				checkFXGItem( instance );
			}
			else
			{
				checkInstanceForFonts( instance );
			}
		}
	}

	private void checkFXGItem ( final IComponentInstance inItem )
	{
		// Parse the FXG asset behind this item and check whether it references
		// any fonts
		try
		{
			final IFile fxgFile = ModelUtils.getDefinitionForFXGAsset( inItem );
			// With no definition file there is nothing to parse, and the flag stays unchanged.
			if ( fxgFile != null )
			{
				final FXGFontReferenceFinder finder = new FXGFontReferenceFinder();
				finder.findFonts( fxgFile );
				// A single font reference found in the file is enough to set the flag.
				if ( finder.getFonts().size() > 0 )
				{
					this.foundFonts = true;
				}
			}
		}
		catch ( final Exception e )
		{
			// Any exception while locating or parsing the asset is logged and swallowed, so an
			// unreadable FXG file counts as having no fonts and the walk carries on.
			GlobalLog.log(
				"FontReferenceFinder.gatherFontFromFXGItem(): Couldn't parse FXG file",
				e );
		}
	}

	public void processItem ( IMXMLItem inItem,
		IMXMLItem inParentItem,
		List<IMXMLProperty> inAttrProperties )
	{
		checkItemForFonts( inItem );
	}

	public boolean beginObjectProperty ( IMXMLItem inHostItem,
		IMXMLProperty inObjectProperty )
	{
		return true;
	}

	public void processObjectProperty ( IMXMLItem inHostItem,
		IMXMLProperty inObjectProperty,
		IMXMLItem inObject,
		List<IMXMLProperty> inAttrProperties )
	{
	}

	public void visitXMLData ( IData inXMLData, IMXMLItem inParentItem )
	{
	}

	public void visitStringData ( IStringData inStringData, IMXMLItem inParentItem )
	{
	}

	public void visitMixedContent ( IMixedContentHost inMixedContent,
		IMXMLProperty inProperty,
		IMXMLItem inHostItem )
	{
	}

	public void visitStyleRule ( IStyleRule inStyleRule )
	{
	}

	public boolean beginVectorProperty ( IMXMLItem inHostItem,
		IMXMLProperty inVectorProperty,
		List<IMXMLItem> inElements,
		boolean suppressChildChangedCalls )
	{
		return true;
	}

	public void endVectorProperty ( IMXMLProperty inVectorProperty )
	{
	}

	public void endArrayProperty ( IMXMLProperty inArrayProperty )
	{
	}

	public void endArrayBlock ( IMXMLItem inArrayBlock, String inBlockID )
	{
	}

	public void endComponentBlock ( IMXMLItem inComponentBlock, String inBlockID )
	{
	}

	public void endStyleBlock ( IStyleBlock inStyleBlock )
	{
	}

	public void endDeclarations ( IMXMLItem inDeclarations )
	{
	}

	public void endObjectProperty ( IMXMLProperty inObjectProperty )
	{
	}

	public void endItem ( IMXMLItem inItem, IMXMLItem inParentItem )
	{
	}

	public void endCustomComponent ( IMXMLModel inCustomModel,
		IMXMLItem inClientItem,
		IMXMLItem inClientParentItem )
	{
	}

	public void endVisit ( )
	{
	}

	/*
	 * Constructors - hide
	 */
	private FontItemVisitor ( )
	{
	}

	/*
	 * Data
	 */
	private boolean foundFonts = false;

	/**
	 * The root item gets no font check of its own here; it only returns the same 255 as beginItem.
	 */
	public int beginRootItem ( IComponentInstance inAppRoot,
		List<IMXMLProperty> inAttrProperties,
		List<IMXMLProperty> inArrayProperties,
		List<IMXMLProperty> inObjectProperties,
		List<IMXMLItem> inSubItems )
	{
		return 255;
	}

	public void endRootItem ( IComponentInstance inAppRoot )
	{
	}

	/**
	 * This hook ignores the custom component it is given.
	 */
	public void examineCustomComponent ( IComponentInstance item )
	{
	}
}
