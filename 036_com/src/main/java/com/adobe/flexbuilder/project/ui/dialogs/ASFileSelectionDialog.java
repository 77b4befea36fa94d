package com.adobe.flexbuilder.project.ui.dialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;

/**
 * Lets the user pick a ActionScript file (.as) below a folder of the file system (the input, a
 * {@link File}). The result holds {@link File}s.
 */
public class ASFileSelectionDialog extends ElementTreeSelectionDialog
{
    private static final String EXTENSION = ".as"; //$NON-NLS-1$

    public ASFileSelectionDialog(Shell parent)
    {
        super(parent, new FileLabelProvider(), new FileContentProvider());
        setAllowMultiple(false);
        // No viewer sorting, so the tree keeps the order FileContentProvider returns: folders
        // first, then by name.
        setComparator(null);
        setValidator(new ISelectionStatusValidator()
        {
            public IStatus validate(Object[] selection)
            {
                // Only a file can be chosen, not a folder.
                if (selection.length == 1 && selection[0] instanceof File && ((File)selection[0]).isFile())
                    return new Status(IStatus.OK, FlexBuilderProjectUI.PLUGIN_ID, ""); //$NON-NLS-1$
                // An error status keeps OK disabled; the empty message leaves the status line
                // blank.
                return new Status(IStatus.ERROR, FlexBuilderProjectUI.PLUGIN_ID, ""); //$NON-NLS-1$
            }
        });
    }

    /** Folders (not hidden) and .as files, folders first, each sorted by name. */
    private static class FileContentProvider implements ITreeContentProvider
    {
        public Object[] getElements(Object input)
        {
            // The input folder itself is not shown; its entries are the roots.
            return getChildren(input);
        }

        public Object[] getChildren(Object parent)
        {
            if (!(parent instanceof File))
                return new Object[0];
            File[] files = ((File)parent).listFiles();
            // listFiles gives null for something that is not a folder or cannot be read; shown as
            // no children.
            if (files == null)
                return new Object[0];
            List<File> result = new ArrayList<File>();
            for (File f : files)
            {
                if (f.isHidden())
                    continue;
                // The extension is matched without regard to case, so Main.AS counts; folders are
                // kept even when they hold no .as file.
                if (f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION))
                    result.add(f);
            }
            File[] sorted = result.toArray(new File[result.size()]);
            Arrays.sort(sorted, new Comparator<File>()
            {
                public int compare(File a, File b)
                {
                    if (a.isDirectory() != b.isDirectory())
                        return a.isDirectory() ? -1 : 1;
                    // Within folders and within files, names sort ignoring case.
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            return sorted;
        }

        public Object getParent(Object element)
        {
            return element instanceof File ? ((File)element).getParentFile() : null;
        }

        public boolean hasChildren(Object element)
        {
            // True for every folder, even an empty or unreadable one, so the folder is not listed
            // just to draw the expand arrow.
            return element instanceof File && ((File)element).isDirectory();
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    private static class FileLabelProvider extends LabelProvider
    {
        public String getText(Object element)
        {
            return element instanceof File ? ((File)element).getName() : super.getText(element);
        }

        public Image getImage(Object element)
        {
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            if (element instanceof File && ((File)element).isDirectory())
                return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
            return images.getImage(ISharedImages.IMG_OBJ_FILE);
        }
    }
}
