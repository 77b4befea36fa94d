/*
 * Inherits every action contribution from FlexActionContributor, adding or overriding nothing.
 */
package com.adobe.flexide.fxg.core.editor;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

public class FXGActionContributor extends FlexActionContributor
{}
