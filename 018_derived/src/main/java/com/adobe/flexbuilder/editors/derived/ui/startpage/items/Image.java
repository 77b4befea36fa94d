package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's Image list (see StartPageConfiguration).
 */
public class Image
{
}
