package com.adobe.flexbuilder.editors.common.ui.folding;

/**
 * Identifies a kind of foldable region.
 */
public interface IFoldingType {

}
