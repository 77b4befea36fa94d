/*
 * Adds a Canvas accessor, an available view size as a FloatPoint, and a start call.
 */
package com.adobe.flexbuilder.designview;

import org.eclipse.swt.widgets.Canvas;

public interface IDesignViewWidget extends IDesignViewSWF {
	public Canvas getSWTFlashPlayerWidget();
	public FloatPoint getAvailableViewSize();
	public void StartDesignView() throws Exception;
}
