package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's Promotion list (see StartPageConfiguration).
 */
public class Promotion
{
}
