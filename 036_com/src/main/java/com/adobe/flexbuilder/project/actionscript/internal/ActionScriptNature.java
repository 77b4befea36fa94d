package com.adobe.flexbuilder.project.actionscript.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The ActionScript project nature adds or removes the ActionScript builder to a
 * project.
 */
public class ActionScriptNature implements IProjectNature
{
    private IProject project;

    public ActionScriptNature()
    {
        super();
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    /**
     * Puts the builder into the project's build spec and saves the description, keeping local
     * history.
     */
    public void configure() throws CoreException
    {
        IProjectDescription description = getProject().getDescription();
        addBuildSpec("com.adobe.flexbuilder.project.flexbuilder", description);
        getProject().setDescription(description, IResource.KEEP_HISTORY, null);
    }

    /**
     * Takes every command for the builder out of the build spec and saves the description.
     */
    public void deconfigure() throws CoreException
    {
        IProjectDescription description = getProject().getDescription();
        removeBuildSpec("com.adobe.flexbuilder.project.flexbuilder", description);
        getProject().setDescription(description, IResource.KEEP_HISTORY, null);
    }

    /**
     * Adds a new build spec to the description.
     * 
     * @param builderID
     *            the unique identifier of the build spec to add.
     * @param description
     *            the current project description.
     */
    public static void addBuildSpec(String builderID, IProjectDescription description)
    {
        ICommand[] oldBuildSpecs = description.getBuildSpec();
        ICommand newBuildSpecs[];

        // With an empty spec the builder becomes the only command.
        if (oldBuildSpecs.length > 0)
        {
            // Look for the build spec within the already existing command
            // array. If it exists then simply replace.
            int index = -1;

            for (int i = 0; i < oldBuildSpecs.length; ++i)
            {
                ICommand command = oldBuildSpecs[i];
                // We found it!
                if (builderID.equals(command.getBuilderName()))
                {
                    index = i;
                    break;
                }
            }

            // A builder that is not yet in the spec goes first, so it runs before the existing
            // builders. For example, [A, B] becomes [new, A, B].
            if (index < 0)
            {
                newBuildSpecs = new ICommand[oldBuildSpecs.length + 1];

                // Always true, because the array length is oldBuildSpecs.length + 1.
                if (newBuildSpecs.length > 0)
                {
                    System.arraycopy(oldBuildSpecs, 0, newBuildSpecs, 1, oldBuildSpecs.length);
                }

                newBuildSpecs[0] = createBuildCommand(builderID, description);
            }
            else
            {
                // The builder is already there: its command is replaced in place and the order of
                // the others is kept.
                newBuildSpecs = oldBuildSpecs;
                newBuildSpecs[index] = createBuildCommand(builderID, description);
            }
        }
        else
        {
            newBuildSpecs = new ICommand[]
            {   createBuildCommand(builderID, description)};
        }

        // Commit the spec change into the project description
        description.setBuildSpec(newBuildSpecs);
    }

    /**
     * Removes a build spec from the description.
     * 
     * @param builderID
     *            the unique identifier of the build spec to remove.
     * @param description
     *            the current project description.
     */
    public static void removeBuildSpec(String builderID, IProjectDescription description)
    {
        ICommand[] oldBuildSpecs = description.getBuildSpec();

        if (oldBuildSpecs.length > 0)
        {
            List<ICommand> commands = new ArrayList<ICommand>(oldBuildSpecs.length);

            for (int i = 0; i < oldBuildSpecs.length; ++i)
            {
                ICommand command = oldBuildSpecs[i];

                if (!builderID.equals(command.getBuilderName()))
                {
                    commands.add(command);
                }
            }
            // If nothing was filtered out, the description is left untouched. This also holds when
            // the spec is empty.
            if (commands.size() == oldBuildSpecs.length)
            {
                return; // The build spec was not found - nothing to remove
            }
            description.setBuildSpec(commands.toArray(new ICommand[]
            {}));
        }
    }

    /**
     * The new command carries only the builder name, with no arguments.
     */
    private static ICommand createBuildCommand(String builderID, IProjectDescription description)
    {
        ICommand newCommand = description.newCommand();
        newCommand.setBuilderName(builderID);
        return newCommand;
    }
}
