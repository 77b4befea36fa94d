/*
 * Top of the filter tree; the filter dialog uses it as its viewer input.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

public interface IFilterTreeRoot extends IFilterTreeContent {

}
