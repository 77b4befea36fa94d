/*
 * Supplies the text, icons and styled text for each node of the search-results tree: resources,
 * files, SWC archives, individual ActionScript matches, package groups and match groups. The plain
 * `getText(Object)` adds a match count straight onto a group's name. `getStyledText` asks the
 * private `getText` for the bare name and then adds the count separately in the counter style.
 * That split keeps the count from showing up twice. Package groups also show their context after "
 * - " in the qualifier style.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.search.ActionScriptMatch;
import com.adobe.flexide.as.core.search.SWCResource;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class TreeSearchLabelProvider extends LabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
    /**
     * Picks the label by the element's runtime type, testing the types in order. When
     * `addMatchInfo` is true, a match group's name gets its match count added straight after it,
     * with no space.
     */
    private String getText(Object element, boolean addMatchInfo)
    {
        String text;

        if (element instanceof IResource)
        {
            text = ((IResource)element).getName();
        }
        else if (element instanceof File)
        {
            text = ((File)element).getPath();
        }
        else if (element instanceof SWCResource)
        {
            // SWC names are treated as paths, so only the final segment shows, e.g.
            // "libs/core.swc" becomes "core.swc".
            text = new Path(((SWCResource)element).getName()).lastSegment();
        }
        else if (element instanceof ActionScriptMatch)
        {
            text = ((ActionScriptMatch)element).getContainerName();
        }
        else if (element instanceof PackageContainer)
        {
            text = ((PackageContainer)element).getName();
        }
        else if (element instanceof MatchContainer)
        {
            text = ((MatchContainer)element).getName();

            // For class and interface groups, everything up to the last dot is dropped, e.g.
            // "a.b.Foo" becomes "Foo". A name with no dot is left as it is.
            if (((MatchContainer)element).getType() == ASType.CLASS ||
            	((MatchContainer)element).getType() == ASType.INTERFACE)
            {
                // we want to strip off the package name
                int temp = text.lastIndexOf(".");
                if (temp != -1)
                    text = text.substring(temp + 1);
            }

            if (addMatchInfo)
            {
                text += getMatchString(((MatchContainer)element)
                        .getChildCount());
            }
        }
        else
        {
            // Falls back to JFace's default, which is the element's toString, or an empty string
            // for null.
            text = super.getText(element);
        }

        return text;
    }

    /**
     * Builds "(count word)", e.g. 3 gives "(3 " plus the localized plural word plus ")". Only a
     * count of exactly 1 uses the singular key, so 0 also takes the plural.
     */
    private String getMatchString(int childCount)
    {
        final StringBuilder message = new StringBuilder();
        message.append("("); //$NON-NLS-1$
        message.append(childCount);
        message.append(" "); //$NON-NLS-1$
        if (childCount == 1)
        {
            message.append(Messages.getString("SearchResults.match")); //$NON-NLS-1$
        }
        else
        {
            message.append(Messages.getString("SearchResults.matches")); //$NON-NLS-1$
        }
        message.append(")"); //$NON-NLS-1$

        return message.toString();
    }

    public String getText(Object element)
    {
        return getText(element, true);
    }

    /**
     * Chooses an icon per element type; any type not listed gets the JFace default, which is null.
     */
    public Image getImage(Object element)
    {
        Image image = null;

        if (element instanceof PackageContainer)
        {
            image = FlexImageDatabase.get("package"); //$NON-NLS-1$
        }
        else if (element instanceof MatchContainer)
        {
            image = ((MatchContainer)element).getImage();
        }
        else if (element instanceof ActionScriptMatch)
        {
            final ASType type = ((ActionScriptMatch)element).getContainerType();
            // Matches inside a package, event, effect or style get a shared image from the
            // database. Every other container type keeps the icon the match supplies itself.
            if (type == ASType.PACKAGE)
                image = FlexImageDatabase.get("import"); //$NON-NLS-1$
            else if (type == ASType.EVENT)
                image = FlexImageDatabase.get("event"); //$NON-NLS-1$
            else if (type == ASType.EFFECT)
                image = FlexImageDatabase.get("effect"); //$NON-NLS-1$
            else if (type == ASType.STYLE)
                image = FlexImageDatabase.get("cssProp"); //$NON-NLS-1$
            else
                image = ((ActionScriptMatch)element).getImage();
        }
        else
        {
            image = super.getImage(element);
        }

        return image;
    }

    /**
     * Package groups are built here from their name and context. Everything else reuses the
     * private text lookup and then adds styled segments.
     */
    public StyledString getStyledText(Object element)
    {
        StyledString text = new StyledString();

        if (element instanceof PackageContainer)
        {
            text.append(((PackageContainer)element).getName());
            text.append(" - "); //$NON-NLS-1$

            // The context is drawn in the qualifier style, so it reads as secondary to the package
            // name.
            text.append(((PackageContainer)element).getContext(),
                    StyledString.QUALIFIER_STYLER);
        }
        else
        {
            // Passing false here keeps the count out of the base text, because the next step adds
            // it with its own style.
            text.append(getText(element, false));

            if (element instanceof MatchContainer)
            {
                // The count is separated from the name by a space and drawn in the counter style.
                text.append(" " + getMatchString(((MatchContainer) element).getChildCount()), //$NON-NLS-1$
                                StyledString.COUNTER_STYLER);
        	}
        }

        return text;
    }
}
