/*
 * Uses the platform's default double-click text selection for CSS, unchanged.
 */
package com.adobe.flexbuilder.editors.css;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;

public class CSSDoubleClickStrategy extends DefaultTextDoubleClickStrategy {

    // nothing unique
}
