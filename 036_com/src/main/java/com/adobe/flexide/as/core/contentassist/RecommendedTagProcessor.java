/*
 * Works out from a class definition's metadata whether the class is still recommended for the
 * project's MXML version, whether it is discouraged, and which replacement class to point at. All
 * the work happens in the three-argument constructor. It first scans Alternative tags. Only if the
 * class is still recommended and the project has the multiplatform nature does it then scan
 * DiscouragedForProfile tags for mobile profiles. The getters afterwards report the fields it set,
 * and the replacement link is resolved on demand.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

public class RecommendedTagProcessor
{
    /**
     * Starts true, so a null project, a null class or a class with no Alternative tags counts as
     * recommended.
     */
    private boolean fRecommended = true;

    private Version fVersion;

    /**
     * Holds the raw replacement attribute, the literal "none", or an empty string when the named
     * class could not be found.
     */
    private String fUseInstead;

    private IDefinitionLink fLink;

    private boolean fDiscouraged = false;

    private String fDiscouragedProfile = null;

    public RecommendedTagProcessor(IClassDefinition definitionClass, IProject project)
    {
        // The MXML version comes from the project's specification; with a null project it is null,
        // and the other constructor then skips all metadata.
        this(definitionClass, project, (project != null) ? project.getSpecification()
                .getMXMLVersion() : null);
    }

    public RecommendedTagProcessor(IClassDefinition definitionClass, IProject project, MXMLVersion version)
    {
        if (project != null)
        {
            IClassDefinition metaTags = definitionClass;
            // Leaves every field at its default, so the class reads as recommended.
            if (metaTags == null)
            {
                return;
            }
            IMetaTag metaTag[] = metaTags.getMetaTagsByName("Alternative");

            for (int i = 0; i < metaTag.length; i++)
            {
                if (metaTag[i] != null)
                {
                    String sinceVersion = metaTag[i].getAttributeValue("since");
                    if (sinceVersion != null)
                    {
                        try
                        {
                            fVersion = new Version(sinceVersion);
                            // Recommended only while the project's version is older than the since
                            // version. For example, project 4.0 with since="4.5" gives 4.0 < 4.5,
                            // so the class is recommended; project 4.5 with since="4.0" is not. A
                            // tag without since keeps the verdict of the previous tag.
                            fRecommended = (version.compareTo(fVersion) < 0);
                        }
                        catch (Exception e)
                        {
                            // If we have a tag that doesn't have valid version info then suppress
                            // the recommended info
                            fRecommended = false;
                        }
                    }
                    // Each non-recommended tag marks the class discouraged and records its
                    // replacement, overwriting what earlier tags recorded.
                    if (!fRecommended)
                    {
                        fDiscouraged = true;
                        fUseInstead = metaTag[i].getAttributeValue("replacement");
                        IClassNameIndex clsIndex = (IClassNameIndex)project
                                .getIndex("className");
                        // A replacement of "none" means there is nothing to link to, so no lookup
                        // is made.
                        if (fUseInstead != null && fUseInstead.compareTo("none") != 0)
                        {
                            IClassDefinition linkedClass = clsIndex.getByQualifiedName(fUseInstead);
                            if (linkedClass != null)
                            {
                                fLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(linkedClass), linkedClass);
                                // The first replacement that resolves in the class-name index wins
                                // and ends the scan.
                                break;
                            }
                            else
                            {
                                // If we can't find the replacement class,
                                // don't show the recommended info
                                fRecommended = false;
                                // An unresolvable replacement keeps the class non-recommended but
                                // clears the name, so later tags can still supply one.
                                fUseInstead = "";
                            }
                        }
                    }
                }
            }

            //If the class is recommend, check if it should be marked as discouraged for a platform profile
            if (fRecommended)
            {
                //Only multiplatform (mobile) projects check the profile
                IActionScriptProject asProject = FlexProjectManager
                        .getActionScriptOrFlexProject(project.getSpecification().getProjectName());
                boolean mobileProfileEnabled = false;
                try
                {
                    // A CoreException from the nature check is swallowed, which leaves the profile
                    // check off.
                    mobileProfileEnabled = asProject.getProject().hasNature(
                            "com.adobe.flexide.project.multiplatform.multiplatformnature");
                }
                catch (CoreException e)
                {
                }
                if (mobileProfileEnabled)
                {
                    //Look for the Discouraged tag and get the profile for mobile device
                    metaTag = metaTags.getMetaTagsByName("DiscouragedForProfile");
                    if (metaTag != null)
                    {
                        for (int i = 0; i < metaTag.length; i++)
                        {
                            if (metaTag[i] != null)
                            {
                                String profile = metaTag[i].getAttributeValue("single");
                                if (profile == null || profile.length() == 0)
                                {
                                    // The profile name is read from the single attribute, falling
                                    // back to profile when single is missing or empty.
                                    profile = metaTag[i].getAttributeValue("profile");
                                }
                                if (profile != null)
                                {
                                    // Either mobile profile name, compared trimmed and
                                    // case-insensitively, marks the class discouraged while it
                                    // stays recommended and sets a localized profile message. The
                                    // first match ends the scan.
                                    if (profile.trim().equalsIgnoreCase("mobileDevice")
                                            || profile.trim().equalsIgnoreCase(
                                                    "extendedMobileDevice"))
                                    {
                                        fDiscouraged = true;
                                        fDiscouragedProfile = Messages
                                                .getString("ActionScriptCompletionProposal.DiscouragedProfileMobile");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            fRecommended = true;
        }
    }

    public boolean isRecommended()
    {
        return fRecommended;
    }

    public boolean isDiscouraged()
    {
        return fDiscouraged;
    }

    public String getDiscouragedProfile()
    {
        return fDiscouragedProfile;
    }

    public Version getSinceVersion()
    {
        return fVersion;
    }

    public boolean hasAlternative()
    {
        // True only for a non-recommended class whose replacement is set and is not exactly
        // "none".
        if (fUseInstead != null && !fRecommended)
        {
            if (fUseInstead.compareTo("none") != 0)
            {
                return true;
            }
        }
        return false;
    }

    public String getRecommendedAlternative()
    {
        return fUseInstead;
    }

    public IClassDefinition getRecommendedClass()
    {
        if (fLink != null)
        {
            // The link is resolved on every call; the result is null when no replacement class was
            // found.
            return (IClassDefinition)fLink.resolveLink();
        }
        return null;
    }

}
