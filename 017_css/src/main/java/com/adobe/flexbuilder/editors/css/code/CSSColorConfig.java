/*
 * Declares a public class in the CSS code package with no fields or methods.
 */
package com.adobe.flexbuilder.editors.css.code;

public class CSSColorConfig 
{
}
