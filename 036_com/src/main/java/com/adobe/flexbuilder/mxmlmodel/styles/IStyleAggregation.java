package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.Map;
import java.util.Set;

/**
 * Used to represent a collection of applicable 
 * {@link IStyleRule}s for a specified selector. 
 * 
 * <p>See the Design Model API's {@link IStyle}.</p> 
 * 
 */
public interface IStyleAggregation
{
	/** 
	 * A flag for specifying any available {@link IStyleBlock}s in the {@link IStyleAggregation} implementation. 
	 */
    public static final int STYLEBLOCK_ANY = 0; 
    /** 
     * A flag for specifying any available {@link IStyleBlock}s that have an external style source in the {@link IStyleAggregation} implementation. 
     */
    public static final int STYLEBLOCK_SOURCE = 1;
    /** 
     * A flag for specifying any available {@link IStyleBlock}s that don't have an external style source in the {@link IStyleAggregation} implementation. 
     */
    public static final int STYLEBLOCK_NO_SOURCE = 2;
    
    /**
     * Returns the {@link ISelectorFullName} being modified by this 
     * {@link IStyleAggregation}.
     * 
     * @return An {@link ISelectorFullName} specifying the
     * selector for this {@link IStyleAggregation}.
     */
	public ISelectorFullName getStyleSelector();
	
    /**
     * Provides information on the {@link IMXMLModel} that this {@link IStyleAggregation} is modifying.
     * 
     * @param model The associated MXML model.
     */
	public void setModel(IMXMLModel model);

    /**
     * Returns the {@link IMXMLModel} that this {@link IStyleAggregation} is modifying.
     * 
     * @return The associated MXML model associated with this
     * {@link IStyleAggregation}.
     */
	public IMXMLModel getModel();
	
	/**
     * Returns a mapping of all {@link IStyleRule}s and their containing {@link IStyleBlock}s that apply to the selector specified in this {@link IStyleAggregation}.
     * 
     * @return Returns a {@link Map} of key-value pairs where
     *  <ul>
     *      <li>Key - {@link IStyleRule}</li>
     *      <li>Value - {@link IStyleBlock}</li>
     *  </ul>
     */
	public Map<IStyleRule, IStyleBlock> getStyleRules();
	
	/**
     * Returns the last style block, of the type specified by flag, associated with the selector defined in this {@link IStyleAggregation}.
     * 
     * @param flag A flag used to specify the type of style block. The following flag types are available:
     *  <ul>
     *      <li>{@link IStyleAggregation#STYLEBLOCK_ANY}</li>
     *      <li>{@link IStyleAggregation#STYLEBLOCK_NO_SOURCE}</li>
     *      <li>{@link IStyleAggregation#STYLEBLOCK_SOURCE}</li>
     *  </ul>
     *  
     * @return The last style block associated with the specified selector.
     * Returns <code>null</code> if no style blocks are found.
     */
	public IStyleBlock getLastStyleBlock(int flag);
	
	/**
     * Returns a {@link Set} of all applicable {@link IStyleBlock}s associated with the selector specified for this {@link IStyleAggregation}.
     * 
     * @return Returns a {@link Set} of Objects of type {@link IStyleBlock};
     */
	public Set<IStyleBlock> getStyleBlocks();
	
	/**
	 * Create a new {@link IStyleBlock} and return its reference. 
	 * 
	 * @param inline Specifies whether the style block will be an 
	 * inline block or an external file. A value of <code>true</code> indicates 
	 * an inline style block. A value of <code>false</code> indicates an external style block.
	 *
	 * @return A new {@link IStyleBlock}.
	 */
	public IStyleBlock createStyleBlock(boolean inline);
	
    /**
     * Returns a Boolean flag indicating whether any {@link IStyleRule}s are 
     * in this {@link IStyleAggregation}.
     * 
     * @return The Boolean flag specifying the presence (or lack) of rules
     * in this {@link IStyleAggregation} where:
     * <ul>
     *      <li>Value <code>true</code> indicates {@link IStyleRule}s exist.</li>
     *      <li>Value <code>false</code> indicates no {@link IStyleRule}s exist.</li>
     * </ul>
     */
	public boolean hasStyleRules();

	/**
     * Performs necessary clean up operations.
     */
	public void dispose();
}
