/*
 * Models one HTTP service operation: its method, content type, URL parts and the input entities
 * derived from them. Setting the method, the relative URL or XML content calls generateParameters,
 * which rebuilds the entity list from REST-style {token} segments, query-string pairs or a single
 * XML body entity and records the resulting signature. setHTTPOperationData copies the fields into
 * the operation's info groups, and loadCustomData reads them back. The parent service must be an
 * HTTPFlexService, because the base URL is taken from it.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class HTTPServiceOperation extends AbstractFlexServiceOperation
{

    /**
     * The input entities of this operation.
     */
    private List<HTTPServiceEntity> fServiceEntities;
    /**
     * The method used for the operation.
     */
    private String fMethod;
    /**
     * The content type .
     */
    private String fContent;
    /**
     * The url without any query string params
     */
    private String fUrl;
    /**
     * The complte url used for the URL Section
     */
    private String fCompleteUrl;
    /**
     * The relative url used in the operation.
     */
    private String fRelativeUrl;

    private static final String QUOTES = "\"";
    /**
     * As a regex replacement this yields a backslash followed by a quote, and as a pattern it
     * matches that same two-character sequence; ESCAPEDQUOTES is the plain-text form used with
     * contains.
     */
    private static final String REGEX_ESCAPEDQUOTES = "\\\\\"";
    private static final String ESCAPEDQUOTES = "\\\"";
    private static final String GET = "GET";
    private static final String QUESTION_MARK = "\\?";
    private static final String AMP = "\\&";
    private static final String EQUALS = "=";

    /**
     * Matches a brace-delimited token with at least one character and no closing brace inside,
     * such as {id}; empty braces {} do not match.
     */
    private static final Pattern REST_URL_PATTERN = Pattern.compile("\\{[^}]+\\}");
    /**
     * Finds any character, an equals sign and another character, that is, a name=value pair
     * anywhere in the text.
     */
    private static final Pattern QUERY_PARAMETER_PATTERN = Pattern.compile("(.=.)+");

    public String oldMethod;
    public String oldContent;
    public String oldRelativeUrl;
    public String oldCompleteUrl;
    public String oldName;
    public Map<OperationTypeInfo, IDataType> oldInputEntities;

    public HTTPServiceOperation()
    {
        super(null, null);
    }

    /**
     * @param name
     * @param fdtService
     */
    public HTTPServiceOperation(String name, IFlexService fdtService)
    {
        super(name, fdtService);
    }

    /**
     * @param entity
     */
    public void addHTTPInputEntity(HTTPServiceEntity entity)
    {
        // The list is created lazily, so it stays null until the first entity is added or a list
        // is set.
        if (fServiceEntities == null)
        {
            fServiceEntities = new ArrayList<HTTPServiceEntity>();
        }
        fServiceEntities.add(entity);
    }

    /**
     * Sets the generated part of the HTTP SERVICE operation
     */
    public void setHTTPOperationData()
    {
        // fUrl must already hold a value from setRelativeUrl or loadCustomData, since it is read
        // unconditionally below; blank content leaves the stored content type and request body
        // flag untouched.
        if (!StringUtils.isBlank(fContent))
        {
            setInfo("ActionScriptGeneration", "contentType", fContent);
            // The request body flag is true only when the content type is the XML post type.
            String requestParam = "false";
            if (fContent.equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName()))
            {
                requestParam = "true";
            }
            setInfo("ActionScriptGeneration", "requestBodyParameter", requestParam);
        }

        // Quotes end up escaped exactly once: text with no backslash-quote has every quote
        // escaped, otherwise existing escapes are undone first and then every quote is escaped, so
        // a"b\"c becomes a\"b\"c rather than doubling the second escape.
        if (!fUrl.contains(ESCAPEDQUOTES))
        {
            fUrl = fUrl.replaceAll(QUOTES, REGEX_ESCAPEDQUOTES);
        }
        else
        {
            fUrl = fUrl.replaceAll(REGEX_ESCAPEDQUOTES, QUOTES);
            fUrl = fUrl.replaceAll(QUOTES, REGEX_ESCAPEDQUOTES);
        }

        setInfo("ActionScriptGeneration", "url", fUrl);
        setInfo("ActionScriptGeneration", "method", fMethod);
        setInfo("url group", "completeURL", fCompleteUrl);
        // The old list is removed first so that a stale value does not remain when no URL
        // parameters are left.
        removeInfo("Properties", "urlParamNames");

        if (!StringUtils.isBlank(computeUrlParameters()))
            setInfo("Properties", "urlParamNames", computeUrlParameters());
    }

    /**
     * Joins the names of URL-type entities with commas, e.g. entities id (URL), q (GET) and last
     * (URL) give "id,last"; returns an empty string when there are no entities or none is of URL
     * type.
     */
    private String computeUrlParameters()
    {
        String urlParams = "";
        if (fServiceEntities == null)
        {
            return urlParams;
        }

        for (HTTPServiceEntity entity : fServiceEntities)
        {
            if (HTTPServiceEntity.PARAM_TYPE_URL.equals(entity.getParameterType()))
            {
                urlParams = urlParams + entity.getName() + ",";
            }
        }

        if (urlParams.length() > 0)
        {
            urlParams = urlParams.substring(0, urlParams.length() - 1);
        }

        return urlParams;
    }

    public List<String> getUrlParameters()
    {
        // Reads back the comma-separated list stored by setHTTPOperationData and trims each name;
        // returns null, not an empty list, when nothing is stored.
        String urlParamExpression = getInfo("Properties", "urlParamNames");

        if (!StringUtils.isBlank(urlParamExpression))
        {
            String[] paramsArray = urlParamExpression.split(",");
            List<String> paramsList = new ArrayList<String>();

            for (int i = 0; i < paramsArray.length; i++)
            {
                paramsList.add(paramsArray[i].trim());
            }
            return paramsList;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.core.AbstractFlexServiceOperation#equals(java.lang.Object)
     */
    public boolean equals(Object otherObject)
    {
        // The superclass check runs first and the HTTP fields are compared only when it passes;
        // getContent and getRelativeUrl map null to an empty string, so an unset value equals an
        // empty one.
        boolean equal = super.equals(otherObject);

        if (equal)
        {
            if (!(otherObject instanceof HTTPServiceOperation))
            {
                return false;
            }
            HTTPServiceOperation otherHTTPService = (HTTPServiceOperation) otherObject;

            if (!getRelativeUrl().equals(otherHTTPService.getRelativeUrl()))
            {
                return false;
            }
            if (!getContent().equals(otherHTTPService.getContent()))
            {
                return false;
            }
            // Methods are compared null-safely, so an unset method on either side does not
            // throw.
            if (!StringUtils.equals(fMethod, otherHTTPService.getMethod()))
            {
                return false;
            }
        }

        return equal;
    }

    /**
     * @param entity
     */
    public void removeHTTPInputEntity(HTTPServiceEntity entity)
    {
        // Requires the entity list to exist already, from addHTTPInputEntity, setHTTPInputEntities
        // or generateParameters.
        fServiceEntities.remove(entity);
    }

    /**
     * Sets entities.
     *
     * @param entities
     */
    public void setHTTPInputEntities(List<HTTPServiceEntity> entities)
    {
        this.fServiceEntities = entities;
    }

    /**
     * @return
     */
    public List<HTTPServiceEntity> getHTTPInputEntities()
    {
        return fServiceEntities;
    }

    /**
     * @param method
     */
    public void setMethod(String method)
    {
        this.fMethod = method;
        // Every method change rebuilds the input entities from the current URL and content.
        generateParameters();
    }

    public String getMethod()
    {
        return fMethod;
    }

    /**
     * @param content
     */
    public void setContent(String content)
    {
        this.fContent = content;
        // content must be non-null; only the XML post type triggers a rebuild, other content types
        // are stored without regenerating entities.
        if (content.equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName()))
        {
            generateParameters();
        }
    }

    public String getContent()
    {
        if (this.fContent == null)
        {
            return "";
        }
        return fContent;
    }

    /**
     * @param completeUrl
     */
    public void setCompleteUrl(String completeUrl)
    {
        this.fCompleteUrl = completeUrl;

    }

    /**
     * Rebuilds the input entities from scratch: the list and input types are reset, URL tokens are
     * added for every method, then query-string pairs for GET or a single string entity named
     * strXml for an XML POST. Finally the original signature entries are removed and rewritten
     * from getInputTypes.
     */
    public void generateParameters()
    {
        setHTTPInputEntities(new ArrayList<HTTPServiceEntity>());
        setInputTypes(null);
        addUrlParameters();
        if (DCRADServiceUtility.HTTPMethodTypes.GET.toString().equals(getMethod()))
        {
            addGetParameters();
        }
        else if (DCRADServiceUtility.HTTPMethodTypes.POST.toString().equals(getMethod()) && DCRADServiceUtility.HTTPPostTypes.XML.typeName().equals(fContent))
        {
            // The XML body entity takes the method name as its parameter type.
            HTTPServiceEntity entity = new HTTPServiceEntity("strXml");
            entity.setEntityType(FiberToASTypeMap.getASType("string"));
            entity.setParameterType(getMethod());
            addHTTPInputEntity(entity);
        }

        Map<OperationTypeInfo, IDataType> inputEntities = getInputTypes();

        removeOriginalInputParamNames();
        removeOriginalInputParamTypes();
        setOriginalInputParamNames(inputEntities);
        setOriginalInputParamTypes(inputEntities);
    }

    /**
     * Creates a GET input entity for every name value pair of the query string.
     */
    private void addGetParameters()
    {
        // There are no post parameters
        fContent = "";

        // Three URL shapes are handled: the text after the first '?' split on '&'; no '?' but an
        // '&', where the whole URL is split; or a single '='. Only pairs with a value become
        // entities, so "a=" and "flag" are skipped, names are trimmed and values kept as they are;
        // "list?a=1&b=2" adds a=1 and b=2.
        String url = getRelativeUrl();

        String[] urlTokens = url.split(QUESTION_MARK);
        if (urlTokens.length > 1)
        {
            String allGetParams = urlTokens[1];
            String[] params = allGetParams.split(AMP);
            for (int j = 0; j < params.length; j++)
            {
                String[] param = params[j].split(EQUALS);
                String value;
                if (param.length > 1)
                {
                    value = param[1];
                    HTTPServiceEntity entity = new HTTPServiceEntity(param[0].trim());
                    entity.setEntityType(FiberToASTypeMap.getASType("string"));
                    entity.setValue(value);
                    entity.setParameterType(GET);
                    addHTTPInputEntity(entity);
                }
            }
        }
        else if (url.indexOf('&') > -1)
        {
            String[] params = url.split(AMP);
            for (int j = 0; j < params.length; j++)
            {
                String[] param = params[j].split(EQUALS);
                String value;
                if (param.length > 1)
                {
                    value = param[1];
                    HTTPServiceEntity entity = new HTTPServiceEntity(param[0].trim());
                    entity.setEntityType(FiberToASTypeMap.getASType("string"));
                    entity.setValue(value);
                    entity.setParameterType(GET);
                    addHTTPInputEntity(entity);
                }
            }
        }
        // there is just one parameter name value pair
        else if (url.indexOf('=') > -1)
        {
            String[] param = url.split(EQUALS);
            String value;
            if (param.length > 1)
            {
                value = param[1];
                HTTPServiceEntity entity = new HTTPServiceEntity(param[0].trim());
                entity.setEntityType(FiberToASTypeMap.getASType("string"));
                entity.setValue(value);
                entity.setParameterType(GET);
                addHTTPInputEntity(entity);
            }

        }
    }


    /**
     * For a url http://api.example:4040/getContacts/{id}/{first}/{last}?a=b&p=q, this would
     * return the tokens as id, first, last
     */
    private List<String> parseForRESTStyleTokens(String url)
    {
        Matcher matcher = REST_URL_PATTERN.matcher(url);
        List<String> tokens = new ArrayList<String>();

        while (matcher.find())
        {
            String token = matcher.group();
            // Drops the surrounding braces, so {id} is returned as id.
            tokens.add(token.substring(1, token.length() - 1));
        }

        return tokens;
    }

    private void addUrlParameters()
    {
        // The service base URL and the operation's own URL are scanned together, so a token in
        // either part becomes a URL parameter.
        String baseUrl = ((HTTPFlexService)getService()).getBaseUrl();
        if (baseUrl == null)
        {
            baseUrl = "";
        }

        List<String> urlParams = parseForRESTStyleTokens(baseUrl + getUrl());

        for (String urlParam : urlParams)
        {
            HTTPServiceEntity entity = new HTTPServiceEntity(urlParam);
            entity.setEntityType(FiberToASTypeMap.getASType("string"));
            entity.setParameterType(HTTPServiceEntity.PARAM_TYPE_URL);
            addHTTPInputEntity(entity);
        }
    }


    public String getCompleteUrl()
    {
        return this.fCompleteUrl;
    }

    public void setRelativeUrl(String relativeUrl)
    {
        // A null URL is ignored: no field changes and no rebuild.
        if (relativeUrl == null)
        {
            return;
        }

        relativeUrl = relativeUrl.trim();
        this.fRelativeUrl = relativeUrl;

        // The query string is cut off for fUrl, e.g. "items/{id}?x=1" gives "items/{id}".
        if (relativeUrl.indexOf('?') != -1)
        {
            this.fUrl = relativeUrl.substring(0, relativeUrl.indexOf('?'));
        }
        else if (relativeUrl.indexOf('&') != -1)
        {
            // check if it is an invalid GET url like http://host.example/rest/aaa&b=c&d=a
            // valid GET urls have a ? followed by the & sign
            Matcher matcher = QUERY_PARAMETER_PATTERN.matcher(relativeUrl);
            // Any name=value pair makes the whole text count as a query, so "rest/aaa&b=c" leaves
            // fUrl as an empty string.
            if (matcher.find())
            {
                this.fUrl = "";
            }
            else
            {
                this.fUrl = relativeUrl;
            }
        }
        else
        {
            this.fUrl = relativeUrl;
        }

        // Runs after fRelativeUrl and fUrl are set, because addGetParameters and addUrlParameters
        // read them.
        generateParameters();
    }

    public String getUrl()
    {
        return this.fUrl;
    }


    /**
     * Perform any custom loading of data which is not stored in the default location.
     */
    public void loadCustomData()
    {
        // Restores the fields from the info groups written by setHTTPOperationData, so fUrl comes
        // back in its quote-escaped form; the input entities are not rebuilt here.
        fContent = getInfo("ActionScriptGeneration", "contentType");
        fUrl = getInfo("ActionScriptGeneration", "url");
        fMethod = getInfo("ActionScriptGeneration", "method");
        fCompleteUrl = getInfo("url group", "completeURL");

        String baseUrl = getService().getInfo("ActionScriptGeneration", "rootURL");

        if (baseUrl != null)
        {
            fRelativeUrl = fCompleteUrl.substring(baseUrl.length());
        }
        else
        {
            fRelativeUrl = fCompleteUrl;
        }
    }

    public String getRelativeUrl()
    {
        if (this.fRelativeUrl == null)
        {
            return "";
        }
        return fRelativeUrl;
    }

    public Object cloneForRefresh(HTTPFlexService newService)
    {
        // Method and content are set before the relative URL because setRelativeUrl regenerates
        // the parameters last, and only that pass sees the URL together with the method and
        // content.
        HTTPServiceOperation newOp = new HTTPServiceOperation(getName(), newService);

        newOp.setMethod(getMethod());
        newOp.setContent(getContent());
        newOp.setOriginalReturnType(getOriginalReturnType());
        newOp.setCompleteUrl(getCompleteUrl());
        newOp.setRelativeUrl(getRelativeUrl());
        newOp.setXPath(getXPath());

        return newOp;
    }

    /**
     * Clears the input parameter types recorded under the original signature group;
     * generateParameters calls this before writing new ones.
     */
    public void removeOriginalInputParamTypes()
    {
        removeInfo("original signature", "inputParams");
    }

    public void removeOriginalInputParamNames()
    {
        removeInfo("original signature", "inputParamNames");
    }

}
