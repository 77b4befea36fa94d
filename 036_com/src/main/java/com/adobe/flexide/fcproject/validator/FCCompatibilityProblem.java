package com.adobe.flexide.fcproject.validator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import org.apache.flex.compiler.common.ISourceLocation;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.FlashCatalystProblem;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;

/**
 * A potential Flash Catalyst compatibility problem in a project.
 */
public class FCCompatibilityProblem
{
    /**
     * Ordered by file path, then line, then column, with a missing line or column sorting before
     * any number.
     */
    public static class Location implements Comparable<Location>
    {
        public IResource file; 
        /**
         * Null when no offset was resolved, such as a file-only location or a negative offset.
         */
        public Integer lineStart;
        public Integer columnStart;
        /**
         * Set by setFile; the problem constructor uses it to raise severity to
         * PROJECT_INCOMPATIBLE.
         */
        public boolean isInMainApp = false;

        public Location(IDesignItem item)
        {
            loadFromItem(item);
        }
        
        /**
         * Construct a location for a component instance representing all the specified properties of
         * that component.
         */
        public Location(IComponentInstance component, Collection<IMXMLProperty> properties)
        {
            // With no properties, the component itself is located instead, so an empty collection
            // never fails.
            if (properties.isEmpty())
                loadFromItem(component);
            else
            {
                // Sort the properties into document order => we can get the location of any of them, we just choose the 1st one.
                ArrayList<IDesignItem> propList = new ArrayList<IDesignItem>(properties);
                // Only the first property in document order gives the location, so the result does
                // not depend on the collection's iteration order.
                List<IDesignItem> sortedProps = component.getModel().sortIntoDocumentOrder(propList);
                loadFromItem(sortedProps.get(0));
            }
        }
        
        public Location(IDesignModel model, int offset)
        {
            loadFromTextProviderAndOffset(model.getTextProvider(), offset);
        }

        /**
         * @param cmNode code model node or meta tag representing a specific location in an ActionScript file.
         * @throws InternalException
         */
        public Location(ISourceLocation cmNode) throws InternalException
        {
            assert cmNode != null;
            loadFromCMNode(cmNode.getSourcePath(), cmNode.getStart());
        }

        /**
         * @param cmDefinition code model definition declared at a specific location in an ActionScript file.
         * @throws InternalException
         */
        public Location(IDefinition cmDefinition) throws InternalException
        {
            assert cmDefinition != null;
            loadFromCMNode(cmDefinition.getSourcePath(), cmDefinition.getStart());
        }
        
        /**
         * @param project
         * @param cscQName the fully-qualified name of a Class in the given project
         * @throws InternalException
         */
        public static Location fromClassInProject(IProject project, String cscQName) throws InternalException
        {
            IClassDefinition cmClass = ModelUtils.getCodeModelClass(project, cscQName);
            return new Location(cmClass);
        }
        
        /**
         * @param project
         * @param cscQName the fully-qualified name of a class part of SkinnableComponent skin.
         * @param partName a name of a part in the SkinnableComponent.
         * @throws InternalException
         */
        public static Location fromSkinPart(IProject project, String cscQName, String partName) throws InternalException
        {
            assert project != null;
            assert cscQName != null;
            assert partName != null;
            
            IClassDefinition cscClass = ModelUtils.getCodeModelClass(project, cscQName);
            
            // Look for a field or accessors with this name
            IDefinition part = MemberedDefinitionUtils.getMemberByName(cscClass, CMFactory.getManager().getCompilerProjectForDefinition(cscClass), partName, ASDefinitionFilter.createAllObjectsFilter(new DefinitionFilterContext(cscClass)));
            // The name comes from a skin part of this class, so the member is expected to exist;
            // with assertions off a null part would fail in the Location constructor.
            assert part != null; // there's a part with this name, so the member must exist
            
            return new Location(part);
        }
        
        public static Location fromSkinState(IProject project, String cscQName, String stateName) throws InternalException
        {
            IClassDefinition cscClass = ModelUtils.getCodeModelClass(project, cscQName);
            IMetaTag[] skinStatesTags = cscClass.getMetaTagsByName("SkinState");
            // we should always find the meta tag we want, since the SkinState is coming from this file.
            for (IMetaTag tag : skinStatesTags)
            {
                // SkinState metadata holds the state name as its single unnamed value.
                if (stateName.equals(tag.getValue()))
                    return new Location(tag);
            }
            // shouldn't get here, but at least we'll go to the class
            assert false;
            // If no SkinState tag matches, the location falls back to the class definition.
            return Location.fromClassInProject(project, cscQName);
        }        
        
        public Location(IResource file)
        {
            assert file != null;
            
            setFile(file);
        }
        
        public Location(IResource file, int lineStart, int columnStart)
        {
            assert file != null;
            
            setFile(file);
            
            this.lineStart = lineStart;
            this.columnStart = columnStart;
        }

        @Override
        public int compareTo(Location o)
        {
            // Any location sorts after null.
            if (o == null)
                return 1;
            
            int result = 0;
            
            // Paths are compared as strings, so ordering is lexicographic; file must be non-null
            // on both sides.
            result = file.getFullPath().toString().compareTo(o.file.getFullPath().toString());
            if (result != 0)
                return result;
            
            result = compareLocation(lineStart, o.lineStart);
            if (result != 0)
                return result;
            
            result = compareLocation(columnStart, o.columnStart);
            if (result != 0)
                return result;
            
            // Equal file, line and column; equals relies on this zero.
            return result; // = 0
        }
        
        /**
         * @return negative if mine is smaller, 0 if equal and positive if mine is larger
         */
        private int compareLocation(Integer mine, Integer other)
        {
            if (mine == null) 
            {
                if (other == null)
                    return 0;
                else
                    return -1;
            }
            else 
            {
                if (other == null)
                    return 1;
                else
                    return mine.compareTo(other);
            }
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof Location)
            {
                // Equality matches compareTo, so two locations with the same file, line and column
                // are equal. hashCode is not overridden, so these should not be used as hash keys.
                if (this.compareTo((Location) obj) == 0)
                    return true;
            }
            return false;
        }
        
        public String toString()
        {
            return file + " : " + lineStart;
        }

        private void setFile(IResource file)
        {
            this.file = file;
            // A null file, for example when no workspace file is found for a path, leaves
            // isInMainApp false.
            if (file != null)
            {
                IActionScriptProject asProj = ActionScriptCore.getProject(file.getProject());
                if (asProj != null)
                {
                    // Marks locations inside the project's main application file.
                    isInMainApp = file.equals(asProj.getMainApplication());
                }
            }
        }
        
        private void loadFromItem(IDesignItem item)
        {
            ITextProvider textProvider = item.getDesignModel().getTextProvider();
            int offset = item.getOffset();
            loadFromTextProviderAndOffset(textProvider, offset);
        }
        
       private void loadFromTextProviderAndOffset(ITextProvider textProvider, int offset)
        {
            setFile(textProvider.getFile());
            
            // A negative offset leaves line and column null, so the problem is reported against
            // the whole file.
            if(offset >= 0)
            {
                Pair<Integer,Integer> startLineAndColumn = this.designModelToLineAndColumn(textProvider, offset);
                
                this.lineStart = startLineAndColumn.getLeft();
                this.columnStart = startLineAndColumn.getRight();
            }
        }
        
        private Pair<Integer, Integer> designModelToLineAndColumn(ITextProvider textProvider, int offset)
        {
            try
            {
                ITextProvider.IDocumentLocation documentLocation = textProvider.getDocumentLocation(offset);
                return new Pair<Integer, Integer>(documentLocation.getLineNumber(), documentLocation.getColumnNumber());
            }
            catch (ITextProvider.UnresolvedOffsetException e)
            {
                // should never get here, since we got the offset from the text provider
                assert false;
                // When assertions are disabled, an unresolved offset yields a null line and column
                // rather than an exception.
                return new Pair<Integer, Integer>(null, null);
            }
        }

        /**
         * Retrieves the line/column of an offset in a source file of the code model. It assumes that it's
         * not saved directly in an integer, so it looks up the IFile for the source path, then looks
         * up the line/column by rewinding the file to the correct offset.
         * 
         * @param sourcePath the absolute path of the source file, as the code model holds it
         * @param offset the offset in that file
         * @throws InternalException
         */
        private void loadFromCMNode(String sourcePath, int offset) throws InternalException
        {
            // getFileForLocation expects an absolute filesystem path.
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(sourcePath));
            
            // Load the file information
            setFile(file);
            
            // Load the line/column information
            Pair<Integer,Integer> lineAndColumn = this.codeModelToLineAndColumn(offset, file);
            this.lineStart = lineAndColumn.getLeft();
            this.columnStart = lineAndColumn.getRight();
        }

        /**
         * Returns the line/column for an offset in file.
         * 
         * @throws InternalException if we can't get an IDocument for the file.
         */
        private Pair<Integer, Integer> codeModelToLineAndColumn(int offset, IFile file) throws InternalException
        {
            try
            {
                IASModel doc = ASModelProvider.getProvider().getModel(file);
                if (doc == null)
                    throw new InternalException("Unable to get a document for file " + file);
                
                try {
                    // The line is made 1-based by adding one; the column is used as the document
                    // returns it. For example, offset on document line 0 becomes line 1.
                    return new Pair<Integer, Integer>(doc.getLineOfOffset(offset)+1, doc.getColumnForOffset(offset));
                } finally {
                    // The model obtained from the provider is closed even when the offset lookup
                    // throws.
                    doc.close();
                }
            }
            catch (BadLocationException e)
            {
                // offset is invalid for the AS/MXML document held open for the given file
                assert false;
                // With assertions off, a bad offset gives a null line and column, which become -1
                // in toCompilerProblem.
                return new Pair<Integer, Integer>(null,null);
            }
        }
    }
    
    /**
     * Codes without an explicit severity default to FILE_INCOMPATIBLE.
     */
    public static enum Code
    {
        BAD_ASSET_PATH(Severity.PROJECT_INCOMPATIBLE),
        BAD_CONFIGURATION(Severity.PROJECT_INCOMPATIBLE),
        BAD_FONT_EMBEDDING(Severity.PROJECT_INCOMPATIBLE),
        BAD_HOST_COMPONENT,
        BAD_MAIN_STYLE_TAG,
        BAD_MXML_LANGUAGE_VERSION,
        BAD_PART_TYPE,
        BAD_PROPERTY_VALUE,
        BAD_ROOT_TAG,
        BAD_STATE_COLOR,
        BAD_STATE_NAME,
        BAD_TRANSITION_STATES,
        CANT_PARSE_MXML,
        CIRCULAR_DEPENDENCY(Severity.PROJECT_INCOMPATIBLE),
        
        // Skinnable Components with invalid metatags (MXML)
        CSC_BAD_INHERITANCE(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE), 
        CSC_BAD_OPTIONAL_PART(Severity.SKINNABLE_COMPONENT_PART_NOT_ASSIGNABLE), 
        CSC_BAD_REQUIRED_PART(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),
        CSC_DUPLICATE_SKIN_STATE(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),
        CSC_INVALID_SKIN_STATE(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),
        CSC_REQUIRED_PART_CYCLE(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),
        CSC_TOO_MANY_SKIN_STATES(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),
        CSC_UNRESOLVED_REQUIRED_PART(Severity.SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE),

        // DEVLIST = DeveloperList
        DEVLIST_BAD_BINDING_COLUMN(Severity.DEVELOPER_LIST_DEFINITION),
        DEVLIST_BAD_BINDING_LOCATION(Severity.DEVELOPER_LIST_DEFINITION),
        DEVLIST_CONTAGIOUS(Severity.DEVELOPER_LIST_DEFINITION),
        DEVLIST_DUPLICATE_COLUMN_BINDING(Severity.DEVELOPER_LIST_DEFINITION),
        DEVLIST_HETEROGENEOUS_COLUMNS(Severity.DEVELOPER_LIST_DEFINITION),
        DEVLIST_INSTANCE_SKIN_PART(Severity.DEVELOPER_LIST_INSTANCE),
        DEVLIST_INSTANCE_WITHOUT_DATA(Severity.DEVELOPER_LIST_INSTANCE), 
        DEVLIST_ITEM_RENDERER_USED_BY_MULTIPLE_SKINS(Severity.DEVELOPER_LIST_DEFINITION), 
        DEVLIST_STATEFUL_BINDING_LOCATION(Severity.DEVELOPER_LIST_DEFINITION),
        
        DUPLICATE_STATE,
        ENUM_PROPERTY_OUT_OF_RANGE,
        
        GEOM_BAD_HORIZONTAL_BOUNDS_COMBINATION, 
        GEOM_BAD_ROOT_SIZE, 
        GEOM_BAD_VERTICAL_BOUNDS_COMBINATION, 
        GEOM_CONSTRAINTS_ONLY_ALLOWED_ON_TOP_LEVEL_LAYOUT_ITEM, 
        GEOM_NO_HEIGHT_ON_SIZEFUL_COMPONENT, 
        GEOM_NO_WIDTH_ON_SIZEFUL_COMPONENT, 
        GEOM_SIZE_SET_ON_SIZELESS_COMPONENT, 
        GEOM_XY_SET_ON_XYLESS_COMPONENT, 
        GEOM_TOO_MANY_LINE_ENDPOINTS,

        INCOMPATIBLE_SKINNABLE_COMPONENT,
        INSTANCE_IN_NO_STATES,
        MALFORMED_BINDING,
        MISSING_BINDING_TARGET,
        MISSING_CHILD,
        MISSING_FILE(Severity.PROJECT_INCOMPATIBLE),
        MISSING_PROPERTY,
        MISSING_STATE,
        MULTIPLE_TRACKS_WITH_SAME_TARGET,
        NON_COMPILED_FILE(Severity.WARNING),
        NUMERIC_PROPERTY_OUT_OF_RANGE,
        PROJECT_DOESNT_COMPILE(Severity.PROJECT_INCOMPATIBLE),
        PROPERTY_MAY_NOT_BE_DATABOUND,
        PROPERTY_MUST_BE_DECIMAL,
        PROPERTY_MUST_BE_EMBED,
        PROPERTY_MUST_BE_HEX,
        PROPERTY_MUST_BE_NON_EMBED,
        PROPERTY_MUST_BE_SET_IN_ALL_OR_NO_STATES,
        PROPERTY_ON_BLACKLIST, 
        PROPERTY_ONLY_ALLOWED_ON_ROOT,        
        REFERENCE_TO_FILE_IN_UNEXPECTED_LOCATION,
        SKINNABLE_COMPONENT_WITH_WRONG_SKIN,
        SKIN_PART_IN_WRONG_CONTEXT,
        SKIN_PART_PROPERTY_SET_ON_INSTANCE,
        STRING_MAY_NOT_BE_DATA_BOUND,
        STRING_TOO_LONG,
        TOO_MANY_STATES,    
        UNEXPECTED_BINDING_TARGET,
        UNEXPECTED_CHILD,
        UNEXPECTED_CHILD_EXPECTED_EFFECT,
        UNEXPECTED_CHILD_EXPECTED_VISUAL_COMPONENT,
        UNEXPECTED_EFFECT_PROPERTY,
        UNEXPECTED_FILE(Severity.PROJECT_INCOMPATIBLE),
        UNEXPECTED_FILE_EXTENSION,
        UNEXPECTED_ID,
        UNEXPECTED_INHERITING_STYLE, 
        UNEXPECTED_META_TAG,
        UNEXPECTED_PERCENT_PROP_VALUE,
        UNEXPECTED_PROJECT_TYPE(Severity.PROJECT_INCOMPATIBLE),
        UNEXPECTED_PROPERTY,
        UNEXPECTED_SERVER_PROJECT(Severity.PROJECT_INCOMPATIBLE),
        UNEXPECTED_STATE,
        UNEXPECTED_STATEFUL_OBJECT,
        UNEXPECTED_STATEFUL_PROPERTY,
        UNEXPECTED_STYLE(Severity.PROJECT_INCOMPATIBLE),
        UNEXPECTED_VIRTUAL_PROPERTY,
        UNRESOLVED_BINDING_TARGET,
        UNRESOLVED_CLASS_VALUED_PROP,
        UNRESOLVED_FILE_VALUED_PROP
        ;
     
        final Severity defaultSeverity;
        Code() 
        {
            // The severity here is only the default; the problem constructor may raise it for the
            // main application.
            this(Severity.FILE_INCOMPATIBLE);
        }
        Code(Severity defaultSeverity) 
        {
            this.defaultSeverity = defaultSeverity;
        }
    }
    
    /**
     * Declaration order matters: the problem constructor compares against FILE_INCOMPATIBLE with
     * compareTo, so every constant from FILE_INCOMPATIBLE on counts as at least file level. Adding
     * a constant shifts that threshold.
     */
    public static enum Severity
    {
        /**
         * Compilation/export will still succeed
         */
        WARNING,

        /**
         * CSC Part not assignable to the new skin or optional parts.
         * Not considered a hard error, but compilation will still succeed
         */
        SKINNABLE_COMPONENT_PART_NOT_ASSIGNABLE,
        
        /**
         * Only the skinnable component definition is affected.  Compilation of the
         * entire project will still succeed.  Skinning the component will fail, however,
         * as will dropping it on the canvas.
         */
        SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE,

        /**
         * Only the developer list instance is affected. Compilation of the entire project will still
         * succeed. Binding from the instance will fail.
         */
        DEVELOPER_LIST_INSTANCE,
        
        /**
         * The item renderer definition is affected. Compilation of the entire project will still
         * succeed. Developers might still select this item renderer in the DataGrid (though no data will be displayed), and
         * If this item renderer assigned to a DataGrid the designer will bind data to it.
         */
        DEVELOPER_LIST_DEFINITION,
        
        /**
         * Only the Catalyst file containing the incompatibility is affected.  Compilation
         * of the entire project will still succeed.
         */
        FILE_INCOMPATIBLE,
        
        /**
         * The incompatibility is outside of Catalyst files, and project-level.
         * Compilation is not guaranteed to succeed.
         */
        PROJECT_INCOMPATIBLE
    }

    public FCCompatibilityProblem(String message, Severity severity, Code problemCode, Location location)
    {
        this.message = message;
        this.problemCode = problemCode;
        // if it's in the main app and at least file_incompatible, change it to project_incompatible.
        if (location.isInMainApp && severity.compareTo(Severity.FILE_INCOMPATIBLE) >= 0)
            severity = Severity.PROJECT_INCOMPATIBLE;
        this.severity = severity;
        this.location = location; 
    }    
    
    public FCCompatibilityProblem(String message, Code problemCode, Location location)
    {
        // The code's default severity is still subject to the main-application promotion in the
        // main constructor.
        this(message, problemCode.defaultSeverity, problemCode, location);
    }    

    /**
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return a Code that identifies which problem this is.
     */
    public Code getCode() {
        return problemCode;
    }
    
    /**
     * @return severity
     */
    public Severity getSeverity() {
        return severity;
    }
    
    /**
     * Sets the new severity of this problem.
     */
    public void setSeverity(Severity value)
    {
        // Sets the severity directly, so the main-application promotion done in the constructor is
        // not reapplied.
        severity = value;
    }

    /**
     * @return location Location of the problem in its parent file
     */
    public Location getLocation() {
        return location;
    }
    
    /**
     * @return url for help about this problem
     */
    public String getURL()
    {
        return helpURL;
    }

    /**
     * Sets the url for help about this problem
     */
    public void setURL(String value)
    {
        helpURL = value;
    }
    
    /**
     * @return A measure of how "squeaky" this problem is, for purposes of masking other problems
     */
    public int getSqueakiness()
    {
        return squeakiness;
    }
    
    /**
     * Sets how "squeaky" this problem is; whether it should mask other problems in this file
     */
    public void setSqueakiness(int value)
    {
        squeakiness = value;
    }
    
    /**
     * Debugging method
     */
    public String toString()
    {
        return "Message: " + message + "\nCode: " + problemCode + "\nLocation: " + location;
    }
    
    /**
     * Converts this to a Problem which the Flex compile and problem console system can understand
     */
    public Problem toCompilerProblem()
    {
        String msg = getMessage();
        // The help suffix is added only when a URL is set, so the message mentions help only when
        // a link exists.
        if (getURL() != null)
            msg = msg + " " + FCProjectMessages.getString("Validator.HasHelpURLSuffix"); 
        
        ProblemType problemType = ProblemType.FLASHCATALYST_PROBLEM;
        // Every severity reports as INFO except PROJECT_INCOMPATIBLE, which becomes WARNING.
        ProblemSeverity problemSeverity = ProblemSeverity.INFO;

        switch (severity)
        {
        case FILE_INCOMPATIBLE:
            problemType = ProblemType.FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM;
            break;
        case PROJECT_INCOMPATIBLE:
            // UNEXPECTED_SERVER_PROJECT stays a generic Flash Catalyst problem at INFO level, even
            // though its severity is project-level.
            if (problemCode != Code.UNEXPECTED_SERVER_PROJECT)
            {
                problemType = ProblemType.FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM;
                problemSeverity = ProblemSeverity.WARNING;
            }
            break;
        case SKINNABLE_COMPONENT_DEFINITION_INCOMPATIBLE:
            problemType = ProblemType.FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM;
            break;
        case DEVELOPER_LIST_INSTANCE:
        case DEVELOPER_LIST_DEFINITION:
            problemType = ProblemType.FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM;
            break;
        // WARNING and SKINNABLE_COMPONENT_PART_NOT_ASSIGNABLE keep the generic problem type.
        default:
            break;
        }
        
        // location.file must be non-null here; a location built from an unresolved file path would
        // throw. A missing line or column is passed as -1.
        return new FlashCatalystProblem(
                problemSeverity, // Level
                problemType, // problem type 
                location.file.getProject(), // projectRelativePath 
                location.file instanceof IFile ? (IFile)location.file : null, // fileRelativePath
                new IResource[] { location.file }, // sourcePaths
                location.file.getFullPath(), // location 
                location.lineStart == null ? -1 : location.lineStart, // line 
                location.columnStart == null ? -1 : location.columnStart, // column
                msg, // errorMsg 
                null, // errorClass
                getURL()); // url
    }

    private String message;
    private Severity severity;
    private Code problemCode;
    private Location location; 
    private String helpURL;
    
    /**
     * A measure of how damaging this problem is in the file it's found, in terms of whether it masks other problems in the same file.
     * The higher the number, the more it masks other lower numbered problems (0/default or custom squeakiness) in the same file.
     * Squeaky problems will (only in the UI) replace other problems in the same file.
     */
    private int squeakiness = SQUEAKINESS_DEFAULT;

    /**
     * Default squeakiness for problems. Choose something -inbetween - so unless you set it to something greater, or it's to mask a problem greater than this,
     * it won't mask/be masked by other problems.
     */
    public static int SQUEAKINESS_DEFAULT = 0;

    /**
     * Squeakiness for problems which mask others in the same file in the UI.
     */
    public static int SQUEAKINESS_MASK_OTHER_PROBLEMS_IN_FILE = 10;
}
