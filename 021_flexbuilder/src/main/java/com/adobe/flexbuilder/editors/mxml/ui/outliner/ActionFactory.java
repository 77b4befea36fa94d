/*
 * Declares an empty class with no fields or methods.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

public class ActionFactory
{
}
