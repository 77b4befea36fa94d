package com.adobe.flexide.editorcore.ui.folding;

/**
 * Identifier interface for the language that will be passed back to determine 
 * fold points
 */
public interface IFoldingType {}
