package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's Resource list (see StartPageConfiguration).
 */
public class Resource
{
}
