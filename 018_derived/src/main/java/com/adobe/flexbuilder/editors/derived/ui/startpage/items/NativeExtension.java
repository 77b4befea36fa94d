package com.adobe.flexbuilder.editors.derived.ui.startpage.items;

/**
 * An entry of the start page's NativeExtension list (see StartPageConfiguration).
 */
public class NativeExtension
{
}
