/*
 * Lets the user pick one ActionScript class or interface from a code-model project. The
 * constructor normalizes the type, builds the prompt from an Eclipse project name or the active
 * code-model project, and loads a given project's code model. open() then gathers definitions from
 * the project's class and interface indices, drops excluded and optionally final ones, records the
 * count and hands them to the list dialog. Exclusions and the final filter take effect only if set
 * before open.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.dialogs.CodeModelProjectLoadDialog;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class OpenTypeDialog extends ElementListSelectionDialog
{
	/**
	 * Bit flags: CLASSES is 1, INTERFACES is 2 and ALL is 3; any other value, such as 0 or 4,
	 * falls back to CLASSES in the constructor.
	 */
	public static final int CLASSES = 1;
	public static final int INTERFACES = 1 << 1;
	public static final int ALL = CLASSES | INTERFACES;
	
	private int fType = CLASSES;
	/**
	 * Stays 0 until open has gathered the elements.
	 */
	private int fElementSize = 0;
	private IProject fProject = null;
	private boolean fShowFinal = true;
	
	/**
	 * The filter loop reads its length, so it must be an array (possibly empty) by the time open
	 * runs and an element passes the type check.
	 */
	private IDefinition[] fExcludes = null;
	
	public OpenTypeDialog(
			Shell parent,
			int type,
			IDefinition[] exclude,
			IProject project)
	{
		super(parent, new ActionScriptClassLabelProvider());
		
		if ((type != CLASSES) && (type != INTERFACES) && (type != ALL))
		{
			fType = CLASSES;
		}
		else
		{
			fType = type;
		}
		
		fProject = project;
		fExcludes = exclude;

    	String projectName = null;
    	// With no Eclipse project, the name comes from the active code-model project; if neither
    	// exists, the message omits the project.
    	if (fProject != null)
    	{
    		projectName = fProject.getName();
    	}
    	else
    	{
    		// Code-model access is serialized on the shared lock, as open does when reading
    		// indices.
    		synchronized (CMFactory.getLockObject())
    		{
    			com.adobe.flexbuilder.codemodel.project.IProject cmProject = EditorUtility.getActiveCodeModelProject(true);
    			if (cmProject != null)
    			{
    				projectName = cmProject.getSpecification().getProjectName();
    			}
    		}
    	}
    	
		setTitle(Messages.getString("OpenTypeDialog.OpenType")); //$NON-NLS-1$
		if (projectName == null)
		{
			setMessage(Messages.getString("OpenTypeDialog.SelectAType")); //$NON-NLS-1$
		}
		else
		{
			// The project name is passed as the single format argument of the localized pattern.
			setMessage(MessageFormat.format(Messages.getString("OpenTypeDialog.SelectATypeFrom"),projectName)); //$NON-NLS-1$
		}

		setAllowDuplicates(true);
		setStatusLineAboveButtons(true);
		setEmptyListMessage(Messages.getString("OpenTypeDialog.NoTypesError")); //$NON-NLS-1$
		setEmptySelectionMessage(Messages.getString("OpenTypeDialog.EmptySelectionError")); //$NON-NLS-1$
		setMultipleSelection(false);
		
    	// Loading here, before open gathers elements, lets an unregistered project be registered
    	// first so its indices can be read.
    	if (fProject !=null)
    	{
    		loadProject(fProject);
    	}
	}
	
	public OpenTypeDialog(Shell parent, int type, IDefinition[] filter)
	{
		this(parent, type, filter, null);
	}
	
	public void setDefinitionsToExclude(IDefinition[] exclude)
	{
		fExcludes = exclude;
	}
	
	public int getElementSize()
	{
		return fElementSize;
	}
	
	public void setShowFinalElements(boolean showFinal)
	{
		fShowFinal = showFinal;
	}
	
	private IDefinition[] getElementList(int type, IDefinition[] exclude)
	{
		// Only reachable with a bad type through a direct call, since the constructor already
		// normalizes fType.
		if ((type != CLASSES) && (type != INTERFACES) && (type != ALL))
		{
			return new IDefinition[0];
		}
		com.adobe.flexbuilder.codemodel.project.IProject project = null;
		
		if (fProject == null)
		{
			project = EditorUtility.getActiveCodeModelProject(true);
		}
		else
		{
			project = EditorUtility.getProjectForEclipseProject(fProject, false);
		}
		
		// With no project the list is empty, and the dialog shows its no-types message.
		if (project == null)
		{
			return new IClass[0];
		}
		
		IDefinition[] all = (IDefinition[])null;
		
		if (type == CLASSES)
		{
			IClassNameIndex index = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
			all = index.getAllClasses();
		}
		else if (type == INTERFACES)
		{
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex) project.getIndex("interface"); //$NON-NLS-1$
			all = iIndex.getAllInterfaces();
		}
		else if (type == ALL)
		{
			IClassNameIndex index = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
			IDefinition[] classes = index.getAllClasses();
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex) project.getIndex("interface"); //$NON-NLS-1$
			IDefinition[] interfaces = iIndex.getAllInterfaces();

			// For 3 classes and 2 interfaces, all has 5 entries: classes at 0..2, interfaces at
			// 3..4.
			all = new IDefinition[interfaces.length+classes.length];
			System.arraycopy(classes, 0, all, 0, classes.length);
			System.arraycopy(interfaces, 0, all, classes.length, interfaces.length);
		}
		
		ArrayList list = new ArrayList(all.length);
		
		for (int i = 0; i<all.length; i++)
		{
			Object o = null;
			
			// Each entry is re-checked against the requested kind, so index results of the wrong
			// type are dropped.
			if (type == CLASSES)
			{
				if (all[i] instanceof IClass) o = (IClass)all[i];
			}
			else if (type == INTERFACES)
			{
				if (all[i] instanceof IInterface) o = (IInterface)all[i];
			}
			else if (type == ALL)
			{
				if ((all[i] instanceof IInterface) || (all[i] instanceof IClass))
					o = all[i];
			}
			
			// determine if it was filtered
			if (o != null)
			{
				// Exclusion uses equals, and the first match drops the element.
				for (int t = 0; t<exclude.length; t++)
				{
					if (exclude[t].equals(o))
					{
						o = null;
						break;
					}
				}
				if (o!=null)
				{
					if (fShowFinal)
					{
						list.add(o);
					}
					else
					{
						// When final elements are hidden, any definition carrying the "final"
						// modifier is skipped.
						if (!((IDefinition)o).hasModifier("final")) //$NON-NLS-1$
						{
							list.add(o);
						}
					}
				}
			}
		}
		
		IDefinition currentItemForAdd = null;
		
		list.trimToSize();
		IDefinition[] nodes;
		// The array's runtime type matches the requested kind, so callers can cast CLASSES results
		// to IClass[] and INTERFACES results to IInterface[].
		if (type == CLASSES)
			nodes = new IClass[list.size()];
		else if (type == INTERFACES)
			nodes = new IInterface[list.size()];
		else
			nodes = new IDefinition[list.size()];

		list.toArray(nodes);
		list.clear();
		
		return nodes;
	}
	
	
	/**
	 * Load the code model project if its not already loaded
	 */
	protected void loadProject(IProject project)
	{
		// Loading runs only for an accessible project not yet registered; a failed or interrupted
		// load returns silently and the dialog is still built.
		if (project != null && project.isAccessible())
		{
			if (!CMFactory.getRegistrar().isProjectRegistered(project))
			{
				CodeModelProjectLoadDialog dlg = new CodeModelProjectLoadDialog(getShell());
				try
				{
					dlg.runLoadProject(project);
				}
				catch (InvocationTargetException e)
				{
					return;
				}
				catch (InterruptedException e)
				{
					return;
				}
			}				
		}
	}
	
	public int open()
	{
		IDefinition[] elementList;
		// The index reads happen under the code-model lock; the count is stored before super.open
		// so callers can check getElementSize afterward.
		synchronized (CMFactory.getLockObject())
		{
			elementList = getElementList(fType, fExcludes);
		}
		fElementSize = elementList.length;
		setElements(elementList);
		return super.open();
	}
}
