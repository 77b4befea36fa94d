/*
 * Narrows the component index to types based on mx.core.IUIComponent, leaves out
 * mx.core.Application, and turns inclusion off by default. Registered listeners hear about each
 * change through markDirty and about shutdown through beforeClose. Each notice carries the project
 * looked up by this index's project name. Adding or removing a listener asserts that the code
 * model lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndexListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashSet;
import java.util.Iterator;

public class VisibleComponentIndex extends ComponentIndex
        implements IVisibleComponentIndex
{
        /**
         * Java sets this field only in the constructor body, after super(project) returns, so a
         * markDirty call made during superclass construction sees null and skips notifying.
         */
        protected HashSet fListeners = null;

        protected String[] getIncludeBaseNames()
        {
                String[] includeBaseNames = {"mx.core.IUIComponent"};
                return includeBaseNames;
        }

        protected String[] getExcludeBaseNames()
        {
                String[] excludeBaseNames = {"mx.core.Application"};
                return excludeBaseNames;
        }

        public void addListener(IVisibleComponentIndexListener listener)
        {
                assert (CMFactory.hasLockObject());

                // The contains check keeps each listener at most once; the HashSet would also
                // ignore a duplicate add.
                if (!fListeners.contains(listener))
                        fListeners.add(listener);
        }

        public void removeListener(IVisibleComponentIndexListener listener)
        {
                assert (CMFactory.hasLockObject());

                fListeners.remove(listener);
        }

        protected boolean includeByDefault()
        {
                return false;
        }


        //=========================== Constructor ===============================
        public VisibleComponentIndex(IProject project)
        {
                super(project);

                fListeners = new HashSet();
        }

        //=========================== Public Methods ========================

        public String getIndexID()
        {
                return "visibleComponent";
        }

        //========================= Method to notify the listeners =======================

        protected void markDirty()
        {
                super.markDirty();

                // Listeners are told on every markDirty call, and the project is looked up again
                // by name each time.
                if (fListeners != null)
                {
                        String projName = fProject.getSpecification().getProjectName();
                        IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(projName);

                        // A listener that adds or removes listeners inside its callback changes
                        // the HashSet mid-iteration, which makes the iterator throw
                        // ConcurrentModificationException.
                        for (Iterator it = fListeners.iterator(); it.hasNext(); )
                        {
                                IVisibleComponentIndexListener listener =
                                        (IVisibleComponentIndexListener) it.next();
                                listener.visibleComponentIndexChanged(proj);
                        }
                }
        }

        /**
         * Sends a closed notice instead of a change notice and leaves every listener registered.
         */
        public void beforeClose()
        {
                if (fListeners != null)
                {
                        String projName = fProject.getSpecification().getProjectName();
                        IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(projName);

                        for (Iterator it = fListeners.iterator(); it.hasNext(); )
                        {
                                IVisibleComponentIndexListener listener =
                                        (IVisibleComponentIndexListener) it.next();
                                listener.visibleComponentIndexClosed(proj);
                        }
                }
        }
}
