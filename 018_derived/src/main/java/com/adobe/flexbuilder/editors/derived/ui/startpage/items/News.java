package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's News list (see StartPageConfiguration).
 */
public class News
{
}
