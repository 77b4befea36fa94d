package com.adobe.flexbuilder.css.editor.design;

/**
 * This class is used to communicate changes in the Eclipse plugin environment to preview application.
 */
abstract public class CSSDesignViewController implements ICSSDesignViewController{
}
