package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.designview.DesignViewCommander;

/**
 * This class is used to communicate changes in preview application to the Eclipse plugin environment.
 * An object of this class will communicate with the plugin.
 */
public abstract class CSSDesignViewCommander extends DesignViewCommander implements ICSSDesignViewCommander{
}
