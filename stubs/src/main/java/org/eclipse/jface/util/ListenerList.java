/* Stand-in for org.eclipse.jface.util.ListenerList (removed from current JFace): the same list as
 * org.eclipse.core.runtime.ListenerList, under the old name; the int argument is the comparison mode. */
package org.eclipse.jface.util;

@SuppressWarnings("rawtypes")
public class ListenerList extends org.eclipse.core.runtime.ListenerList {

	public ListenerList() {
		super();
	}

	public ListenerList(int mode) {
		super(mode);
	}
}
