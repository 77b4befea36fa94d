package com.adobe.flexbuilder.ui.search;

import java.net.URL;

import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngineResult2;

/**
 * This class implements the search result used by the CHC search engine.
 * 
 */
public class CHCSearchResult implements ISearchEngineResult2
{
	private String _id;
	private String _label;
	private String _description;
	/**
	 * Score supplied by the engine; CHCSearchEngine always passes 1.
	 */
	private float _score;

	public CHCSearchResult(String id, String label, String description, float score)
	{
		super();
		_id = id;
		_label = label;
		_description = description;
		_score = score;
	}

	/**
	 * Check whether the result can be opened.
	 * 
	 * @return always <code>true</code>
	 */
	public boolean canOpen()
	{
		return true;
	}

	/**
	 * Get the icon URL of the result's category.
	 * 
	 * @return always <code>null</code>
	 */
	public URL getIconURL()
	{
		return null;
	}

	/**
	 * Get the unique identifier that represents the result.
	 * 
	 * @return unique identifier of this result
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Get the category this result belongs to.
	 * 
	 * @return always <code>null</code>, the category is not known
	 */
	public IHelpResource getCategory()
	{
		return null;
	}

	/**
	 * Get the description of the result.
	 * 
	 * @return description of the result
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * Whether the result must be shown in an external browser window.
	 * 
	 * @return always <code>false</code>
	 */
	public boolean getForceExternalWindow()
	{
		return false;
	}

	/**
	 * Get the address of the result.
	 * 
	 * @return always <code>null</code>
	 */
	public String getHref()
	{
		// No href, so opening goes through the engine's open(id) instead of a page address.
		return null;
	}

	/**
	 * Get the label of the result.
	 * 
	 * @return label of the result.
	 */
	public String getLabel()
	{
		return _label;
	}

	/**
	 * Get the score of this result.
	 * 
	 * @return score of this result
	 */
	public float getScore()
	{
		return _score;
	}

	/**
	 * This result has no href, so no absolute href is returned.
	 * 
	 * @return always <code>null</code>
	 */
	public String toAbsoluteHref( String href, boolean restoreFrames )
	{
		return null;
	}
}
