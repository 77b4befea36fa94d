/*
 * Supplies a JFace tree viewer with the workspace's Flex and ActionScript projects. Given the
 * workspace root, getChildren sorts every project by name, then keeps a project only if it passes
 * the open/closed check and FlexProjectManager recognizes it as a Flex or ActionScript project.
 * getElements and hasChildren both delegate to getChildren, so any input other than the root
 * yields nothing and listed projects never expand.
 */
package com.adobe.flexbuilder.debug.ui.sourcelookup;

import com.adobe.flexbuilder.project.FlexProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider for the Flex and ActionScript projects in the workspace.
 */
public class FlexProjectContentProvider implements ITreeContentProvider
{
    public void dispose()
    {
    }

    public Object[] getChildren( Object parent )
    {
        if ( parent instanceof IWorkspaceRoot )
        {
            IProject[] projects = ( ( IWorkspaceRoot )parent ).getProjects();
            // Sorting happens before filtering, so the kept projects stay in name order; the
            // comparison ignores case, so "alpha" comes before "Beta".
            Arrays.sort( projects, new Comparator()
            {
                public int compare( Object projA, Object projB )
                {
                    IProject a = ( IProject )projA;
                    IProject b = ( IProject )projB;
                    return a.getName().compareToIgnoreCase( b.getName() );
                }
            } );
            ArrayList list = new ArrayList( projects.length );
            for( int i = 0; i < projects.length; i++ )
            {
                // The flag starts true and nothing here changes it, so closed projects pass this
                // check too.
                if ( fShowClosedProjects || projects[ i ].isOpen() )
                {
                    // only show Flex or AS3 projects
                    if ( FlexProjectManager.getActionScriptOrFlexProject( projects[ i ] ) != null )
                    {
                        list.add( projects[ i ] );
                    }
                }
            }

            return list.toArray();
        }
        // Any other input, including a project or null, has no children here.
        return new Object[ 0 ];
    }

    public Object[] getElements( Object parent )
    {
        return getChildren( parent );
    }

    public Object getParent( Object child )
    {
        // A resource reports its container, so a listed project maps back to the workspace root.
        if ( child instanceof IResource )
        {
            return ( ( IResource )child ).getParent();
        }
        return null;
    }

    public boolean hasChildren( Object parent )
    {
        // This builds the full sorted, filtered list only to test whether it is empty, so it is
        // true only for the workspace root when it holds at least one matching project.
        Object[] children = getChildren( parent );
        if ( children.length > 0 )
            return true;
        return false;
    }

    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
    }

    private boolean fShowClosedProjects = true;
}
