package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.batik.css.parser.Scanner;

/**
 * CSS text model: one CSSRoot holds the parsed rules, and text edits trigger a full reparse.
 */
public class CSSModel extends DesignModel implements ICSSModel {

	//---------------------------------
	// Static fields
	//---------------------------------
	private static Collection<IDesignModel> emptyCollection = new ArrayList<IDesignModel>();
	
	//---------------------------------
	// Instance fields
	//---------------------------------
	private CSSRoot rootCSSItem = new CSSRoot(this);
	private boolean valid = false;
	private String lastErrorMessage = null;
	private int lastErrorLine = 0;
	/**
	 * Set when a text change arrives during a notification batch, so the reparse runs once when
	 * the batch ends instead of once per change.
	 */
	private boolean receivedDocumentEvent = false;
	
	//---------------------------------
	// Constructor
	//---------------------------------
	
	/**
	 * Creates the model and registers it with the design model plugin
	 */
	public CSSModel()
	{
		// Registration happens in the constructor, so every CSSModel created is known to the
		// plugin even before it has text.
		DesignModelPlugin.getDefault().addModel(this);
	}
	
	//---------------------------------
	// Public methods
	//---------------------------------
	
	/**
	 * Returns the root item of the style sheet
	 * 
	 * @return the root item of the style sheet
	 */
	public ICSSRoot getRoot()
	{
		return rootCSSItem;
	}

	/**
	 * Called by the model item root when the text content of the style sheet
	 * has changed.  This notification is generally produced by the model items
	 * themselves as a result of model item updates.
	 * <p>
	 * If inNotificationBatch() returns <tt>true</tt>, a flag is set.  Otherwise,
	 * refreshFromText() is called immediately.  The flag that is set is examined
	 * by endNotificationBatch().  If its value is <tt>false</tt>, nothing is
	 * done.  However, if its value is <tt>true</tt>, refreshFromText() is called.
	 * <p>
	 * The parameters are not used.
	 * <p>
	 * @param deletedLength
	 * @param offset
	 * @param text
	 */
    public void documentEvent( int deletedLength, int offset, String text )
    {
		// Inside a batch the text may be only partly edited, so the reparse is deferred.
		if ( inNotificationBatch() )
			receivedDocumentEvent = true;
		else
			refreshFromText();
    }
    
    /**
     * Looks at the refresh flag that was set by {@link #documentEvent} and,
     * if it is <tt>true</tt>, refreshes the model from the text and clears
     * the flag.  Then lets the superclass end the batch.
     */
    public void endNotificationBatch()
    {
    	if ( receivedDocumentEvent )
    	{
    		// The reparse runs before the superclass ends the batch, so listeners notified at
    		// batch end see the updated items.
    		refreshFromText();
    		receivedDocumentEvent = false;
    	}
    	
		super.endNotificationBatch();
    }
    
	/**
	 * Returns a DesignModelSelection object that represents the model items
	 * corresponding to a range in the underlying text.
	 * <p>
	 * If any style rules or style properties overlap the range, the selection
	 * holds them, ordered by offset; if any rule overlaps, overlapping
	 * properties are replaced by their parent rule.  Otherwise the selection
	 * holds the closest rule or property before the start of the range.
	 * <p>
	 * @param begin the start offset of the range
	 * @param end the end offset of the range
	 * <p>
	 * @return a code editor selection object
	 */
	public DesignModelSelection findSelection(int begin, int end)
	{
		Range range = new Range(begin,end);
		CSSItem currentItem = null;
		// Items are kept in offset order, and the comparator treats two items at the same offset
		// as equal, so only the first one added is kept.
		Set<IDesignItem> matches = new TreeSet<IDesignItem>(new CSSItemComparator());
		
		// Despite its name, this flag is set only when a rule, not a property, overlaps the range.
		boolean matchingProperty = false;
		
		// Collect all rules and properties that overlap the range.  The flag
		// records whether at least one rule overlaps it.
		Iterator<? extends IStyleRule> ruleIter = rootCSSItem.getRules().iterator();
		while ( ruleIter.hasNext() )
		{
			CSSStyleRule rule = (CSSStyleRule)ruleIter.next();
			if ( rule.overlaps( range ) )
			{
				matchingProperty = true;
				matches.add( rule );
			}
			Iterator<? extends IStyleProperty> propertyIter = rule.getChildren().iterator();
			while ( propertyIter.hasNext() )
			{
				CSSStyleProperty property = (CSSStyleProperty)propertyIter.next();
				if ( property.overlaps( range ) )
				{
					matches.add( property );
				}
			}
		}

		// If nothing overlaps, pick the closest item before the start offset.
		if ( matches.isEmpty() )
		{
			// Start with the root item and try to find something more specific.
			boolean beyondLastProperty = false;
			// The root is the fallback when the offset precedes every rule.
			currentItem = rootCSSItem;
			
			Iterator<? extends IStyleRule> rulesIter = rootCSSItem.getRules().iterator();
	
			while ( rulesIter.hasNext() )
			{	
				CSSStyleRule rule = (CSSStyleRule)rulesIter.next();
					
				// If the location is at or past the rule's opening curly brace, select the rule
				if (begin >= rule.getStyleRule().getOpenCurlyOffset())
				{
					currentItem = rule;
					beyondLastProperty = false;
				}
			
				Iterator<? extends IStyleProperty> propertyIter = rule.getChildren().iterator();
				
				while ( propertyIter.hasNext() )
				{
					CSSStyleProperty property = (CSSStyleProperty)propertyIter.next();
					
					// If the location is beyond this property, select the property and look
					// further for a better selection.
					if (begin >= property.getEndIndex())
					{
						currentItem = property;
						beyondLastProperty = true;
					}
				}
				
				// If the location is beyond this rule, select the rule
				if (begin >= rule.getEndIndex())
				{
					currentItem = rule;
					// beyondLastProperty tells the selection the caret sits after the chosen item,
					// not inside it.
					beyondLastProperty = true;;
				}
				
				// This runs once per rule, so while no rule has matched, the first rule replaces
				// the root as the selection.
				if (currentItem == rootCSSItem)
				{
					// Nothing found yet, so fall back to the first style rule
					IDesignItem firstItem = rootCSSItem.getFirstNonPropertyChild();
					
					if (firstItem instanceof CSSStyleRule){
						currentItem = (CSSItem)firstItem;
					}									
				}
			}

			return new DesignModelSelection(currentItem, beyondLastProperty);	
		}
		else
		{
			// If a rule overlaps the range, replace each matched property
			// with its parent rule.
			if (matchingProperty)
			{
				Iterator<IDesignItem> matchesIter = matches.iterator();
				while ( matchesIter.hasNext() )
				{
					CSSItem item = (CSSItem)matchesIter.next();
					if ( item instanceof CSSStyleProperty )
					{
						// Removing the property and adding its parent during one pass over the
						// TreeSet can make the iterator throw ConcurrentModificationException; a
						// parent already present is deduplicated by offset.
						matchesIter.remove();
						matches.add( item.getParentItem() );
					}
				}
			}

			return new DesignModelSelection( matches.toArray( new IDesignItem[] {} ) );
		}
	}

	//---------------------------------
	// Inner classes
	//---------------------------------

	private class CSSItemComparator implements Comparator
	{
		public int compare(Object arg0, Object arg1)
		{
			// Ordering is by offset alone, so items at equal offsets count as duplicates.
			int offset0 = ((ICSSItem)arg0).getOffset();
			int offset1 = ((ICSSItem)arg1).getOffset();

			if ( offset0 < offset1 )
				return -1;
			else if ( offset0 > offset1 )
				return 1;
			else
				return 0;
		}
	}

	//*******************************************************************************************
	// JavaDoc model methods
	//*******************************************************************************************

	/**
	 * An optional model item method that returns an error message string when
	 * <tt>isValid()</tt> returns <tt>false</tt>.    <p>
	 * @return error message explaining why the model is not valid
	 */
	public String getLastErrorMessage()
	{
		return lastErrorMessage;
	}
	
	/**
	 * An optional model item method that returns the line number
	 * where an error occurred in the model.
	 * <p>
	 * @return error line number
	 */
	public int getLastErrorPosition()
	{
		return lastErrorLine;
	}
		
    /**
     * A collection of models that might interact in some way with the model on which you call this method.
     * For example, an ActionScript model would include a collection of containing MXML models.
     * Other ActionScript and MXML models that fall into a similar category would not be in this
     * collection unless they are children (such as script blocks or children classes).  This method is
     * convenient to use, for example, when trying to update or delete information from an open model.
     * If any related models have unsaved changes, then the user can be prompted to save them first, to
     * maintain an accurate document trail.
     * <p>
     * This may cause the model itself to be included in the collection.
     * <p>
	 * To always get an up-to-date collection of models, call this method each time the collection is
	 * referenced.
	 * <p> 
     * @return Collection of related IDesignModel objects
     */			
    public Collection<? extends IDesignModel> getRelatedModels()
    {
    	// Always the same shared empty list; a CSS file has no related models.
    	return emptyCollection;
    }

    /**
     * Returns the root of the tree representing this model
     * 
     * @return the root of the tree representing this model
     */
    public IDesignItem getRootItem()
    {
    	return rootCSSItem;
    }

	/**
	 * Refreshes the model to the current contents of the document
	 */
    public void refreshFromText()
    {
		// Rebuilds the entire rule tree from the current text rather than patching it.
		rootCSSItem.setContent( textProvider.getText() );
    }
    
    /**
     * Checks to make sure various model parts are consistent with one another
     * and throws an AssertionError if not
     */
    public boolean sanityCheck()
    {
    	// An invalid model may not match its text, so only a valid one is checked.
    	return valid ? rootCSSItem.sanityCheck() : true;
    }

    
    
	//-------------------------------------------------------------------------------------------
	// Package methods
	//-------------------------------------------------------------------------------------------

    void doTextEdit( int offset, int deleteLength, String text )
    {
		// perform the primitive text edit operation
    	getTextProvider().edit( offset, deleteLength, text );
    	
    	// check that the model matches the text
    	((CSSItem)getRoot()).sanityCheck();
    }
    
	//-------------------------------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------------------------------

	public static Range toRange( Scanner.OffsetRange offsetRange )
	{
		Range result = new Range();
		result.setFirst( offsetRange.start );
		// Batik's end offset is exclusive and Range.last is inclusive: start 4, end 10 gives 4..9.
		result.setLast( offsetRange.end - 1 );	
		return result;
	}
	
	public void setValid( boolean valid, String message, int line )
	{
		// VALID/INVALID events fire only on a change of state; the message and line are still
		// updated each time.
		if ( this.valid != valid )
		{
			this.valid = valid;
			changed( rootCSSItem, valid ? DesignModelEvent.Type.VALID : DesignModelEvent.Type.INVALID );
		}
		
		lastErrorMessage = message;
		lastErrorLine = line;
	}

	/**
	 * Determines whether or not this model is in a valid state.
	 * <p>
	 * @return <tt>true</tt> if the model is valid
	 */
	public boolean isValid()
	{
	    return valid;
	}

}
