package com.adobe.flexbuilder.editors.derived.ui.startpage;

/**
 * The start page as its links see it: a browser page that can be navigated.
 */
public interface IStartPage
{
	public void openUrl(String url);

	/**
	 * back and forward move through the start page browser's history.
	 */
	public void back();

	public void forward();
}
