package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's Tip list (see StartPageConfiguration).
 */
public class Tip
{
}
