package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Class which represents the different types (e.g. compilation issues,
 * configuration problems) which can be generated during a project
 * validation/compilation.
 */
public class ProblemType
 {
    /**
     * Attribute key used to store the type of a problem
     */
    public static final String TYPE_MARKER_ATTRIBUTE_KEY = "com.adobe.flexbuilder.project.marker.type"; //$NON-NLS-1$

    /**
     * Attribute key used to store the application of a problem
     */
    public static final String APPLICATION_MARKER_ATTRIBUTE_KEY = "com.adobe.flexbuilder.project.marker.application"; //$NON-NLS-1$

    /**
     * Attribute key used to store the URL with more information about the problem
     */
    public static final String URL_MARKER_ATTRIBUTE_KEY = "com.adobe.flexbuilder.project.marker.url"; //$NON-NLS-1$

    /**
     * Problem type that indicates a Flex compiler problem.
     */
    public static final ProblemType COMPILER_PROBLEM 
        = new ProblemType("compilerError"); //$NON-NLS-1$

    /**
     * Problem type that indicates a Flex transient configuration problem.
     * These problems are not stored in the project model.
     */
    public static final ProblemType TRANSIENT_PROJECT_CONFIGURATION_PROBLEM 
        = new TransientProblemType("projectConfigurationProblem"); //$NON-NLS-1$
    
    /**
     * Problem type that indicates a Flex persistent configuration problem.
     * These problems are stored in the project model.
     */
    public static final ProblemType PERSISTENT_PROJECT_CONFIGURATION_PROBLEM 
        = new ProblemType("persistentProjectConfigurationProblem"); //$NON-NLS-1$
    
    /**
     * Transient global problem.
     */
    public static final ProblemType TRANSIENT_GLOBAL_PROBLEM 
        =  new TransientProblemType("globalProblem"); //$NON-NLS-1$
    
    /**
     * Internal errors.
     */
    public static final ProblemType INTERNAL_ERROR
        = new TransientProblemType("internalError"); //$NON-NLS-1$
    
    /**
     * Style error.
     */
    public static final ProblemType STYLE_PROBLEM
        = new ProblemType("styleError"); //$NON-NLS-1$
    
    /**
     * These Flash Catalyst types and DESIGNVIEW_PROBLEM are not in ALL_TYPES, so
     * ALL_TYPES.isTypeOf does not match their markers.
     */
    public static final ProblemType FLASHCATALYST_PROBLEM = new ProblemType("flashcatalystproblem"); //$NON-NLS-1$

    public static final ProblemType FLASHCATALYST_PROJECT_INCOMPATIBILITY_PROBLEM = new ProblemType("flashcatalystprojectincompatibilityproblem"); //$NON-NLS-1$

    public static final ProblemType FLASHCATALYST_FILE_INCOMPATIBILITY_PROBLEM = new ProblemType("flashcatalystfileincompatibilityproblem"); //$NON-NLS-1$

    public static final ProblemType FLASHCATALYST_DESIGNTIMEDATA_INCOMPATIBILITY_PROBLEM = new ProblemType("flashcatalystdesigntimedataincompatibilityproblem"); //$NON-NLS-1$

    public static final ProblemType FLASHCATALYST_SKINNABLECOMPONENT_INCOMPATIBILITY_PROBLEM = new ProblemType("flashcatalystskinnablecomponentincompatibilityproblem"); //$NON-NLS-1$

    /**
     * DesignView problem.
     */
    public static final ProblemType DESIGNVIEW_PROBLEM
        = new ProblemType("designViewProblem"); //$NON-NLS-1$
    
    /**
     * HTML template problems.
     */
    public static final ProblemType HTML_TEMPLATE_PROBLEM
    	= new ProblemType("htmlTemplateError"); //$NON-NLS-1$
    
    /**
     * Problem type which represents all issues. 
     * 
     */
    public static final CombinedProblemType ALL_TYPES 
        = new CombinedProblemType(new ProblemType[] {COMPILER_PROBLEM,
                                                     TRANSIENT_PROJECT_CONFIGURATION_PROBLEM,
                                                     PERSISTENT_PROJECT_CONFIGURATION_PROBLEM,
                                                     INTERNAL_ERROR,
                                                     STYLE_PROBLEM,
                                                     HTML_TEMPLATE_PROBLEM});

    // string that identifies the problem type
    private final String persistenceToken;
    
    /**
     * Constructor.
     * 
     * @param persistenceToken the string that identifies the problem type
     */
    protected ProblemType(String persistenceToken)
    {
        // The token is the value compared against the marker's TYPE_MARKER_ATTRIBUTE_KEY attribute
        // in isTypeOf. Changing a token stops existing markers that carry the old value from
        // matching.
        this.persistenceToken = persistenceToken;
    }

    /**
     * Whether this is a type of problem that should not be persisted.
     * 
     * @param problem the problem
     * @return <code>true</code> if this is a type of problem that should not be
     * persisted
     */
    public boolean isTransient(Problem problem)
    {
        // Plain types are persistent; only TransientProblemType overrides this to true.
        return false;
    }
    
    /**
     * Problem type that indicates a transient (not actually persisted) problem
     * with some item in the project.
     */
    static class TransientProblemType extends ProblemType
    {
        /**
         * Constructor.
         * 
         * @param typeString the type of the problem that will be the persistence token
         */
        public TransientProblemType(String typeString)
        {
            super(typeString);
        }
        
        /**
         * Whether this is a type of problem that should not be persisted.
         * 
         * @param problem the problem
         * @return <code>true</code> if this is a type of problem that should not be
         * persisted
         */
        public boolean isTransient(Problem problem)
        {
            return true;
        }
    }
    
    /**
     * Problem type which represents all issues. 
     * 
     */
    public static class CombinedProblemType extends ProblemType
    {
        private final ProblemType[] types;
        
        /**
         * Constructor.
         * 
         * @param types the set of problem types that this represents
         */
        public CombinedProblemType(ProblemType[] types)
        {
            // This token is never used for matching: isTypeOf and toString are overridden to use
            // the member types.
            super("combinedProblemType"); //$NON-NLS-1$
            // The array is kept without copying, so changes by the caller change the set of types.
            this.types = types;
        }
        
        /**
         * Whether this is a type of problem that should not be persisted.
         * 
         * @param problem the problem
         * @return <code>true</code> if this is a type of problem that should not be
         * persisted
         */
        public boolean isTransient(Problem problem)
        {
            // Transient only if every member is. ALL_TYPES includes COMPILER_PROBLEM, which is
            // never transient, so ALL_TYPES is never transient. An empty array gives true.
            for(int i=0;i<types.length;i++)
            {
                ProblemType type = types[i];
                if (!type.isTransient(problem))
                    return false;
            }
            return true;
        }
        
        public String toString()
        {
            StringBuffer b = new StringBuffer();
            
            // Joins member tokens with ';' and no trailing separator, for example
            // "compilerError;styleError".
            for(int i=0;i<types.length;i++)
            {
                ProblemType type = types[i];
                b.append(type.toString());
                if (i+1 < types.length)
                    b.append(';');
            }
            
            return b.toString();
        }
        
        /**
         * Does this type equal the type of the marker?
         * 
         * @param marker the marker
         * @return <code>true</code> if the marker represents a problem of this type
         */
        public boolean isTypeOf(IMarker marker)
        {
            // Matches if any member matches; an empty array matches nothing.
            for(int i=0;i<types.length;i++)
            {
                ProblemType type = types[i];
                if (type.isTypeOf(marker))
                    return true;
            }
            return false;
        }
    }
    
    /**
     * Does this type equal the type of the marker?
     * 
     * @param marker the marker
     * @return <code>true</code> if the marker represents a problem of this type
     */
    public boolean isTypeOf(IMarker marker)
    {
        Object attribute;
        
        try
		{
			attribute = marker.getAttribute(TYPE_MARKER_ATTRIBUTE_KEY);
		} 
        catch (CoreException e)
		{
        	// A failed read is logged and treated as "not this type" instead of passing the
        	// exception to the caller.
        	GlobalLog.log("Could not retrieve ProblemType marker attribute for " + marker.getId(), e); //$NON-NLS-1$
        	return false;	
		}
        
        // A marker with no type attribute gets null here, so it is logged as "not a string" and
        // does not match.
        if(attribute instanceof String)
        {
            // Exact, case-sensitive comparison with the token.
            return ((String)attribute).equals(persistenceToken);
        }
        else
        {
        	GlobalLog.log("ProblemType attribute was not a string for marker " + marker.getId(), null); //$NON-NLS-1$
        	return false;
        }
    }
        
    public String toString()
    {
        // The persistence token doubles as the display form; CombinedProblemType joins its
        // members' tokens.
        return persistenceToken;
    }
}
