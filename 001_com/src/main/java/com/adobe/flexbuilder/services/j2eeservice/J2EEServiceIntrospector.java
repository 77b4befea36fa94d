/*
 * Introspects a server-side service over RDS and fills an IFlexService with the operations and
 * complex types it describes. createOperationsAndTypes reads the root URL and context root from
 * the service's info and opens an RDSServer. It sends an RDS command naming the service type and
 * destination, and treats the response from its first '<' onward as an FML document. generate
 * loads and resolves that document into a fiber Model. generateServices and generateTypes turn its
 * structured types into complex types keyed by name, and generateOperations, getOperation,
 * setReturnType and addInputType turn one chosen Service's functions into operations.
 * getAllFlexServices runs the other way, rebuilding a model from an implicit service's types and
 * styles and splitting it into generated services.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.generation.DCDServicesGenerator;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.rds.core.RDSServer;

import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.view.View;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.util.StringUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

import com.adobe.flexbuilder.services.j2eeservice.actions.IntrospectionService;
import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

/**
 * Introspects j2ee services and converts them to the flexservice model.
 * 
 */
public class J2EEServiceIntrospector implements IServiceIntrospector
{

    public static final String MODEL_UNRESOLVED = "Unresolved Model"; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector#init(com.adobe.flexbuilder.DCDService.core.IFlexService)
     */
    public void init(IFlexService service)
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector#createOperationsAndTypes(com.adobe.flexbuilder.DCDService.core
     * .IFlexService)
     */
    public boolean createOperationsAndTypes(IFlexService service) throws IntrospectionException
    {
        //this is done for FB Import fml workflow. We shouldnot allow the user to refresh a implicit service for lcds.
        if (service.isImplicitService())
        {
            // An implicit service whose ServerProperties ServerType is "LCDS" is refused: the
            // refusal is logged at INFO and false is returned before any server contact, so the
            // service is left unchanged. A null server type passes this check.
            String serverType = service.getInfo("ServerProperties", "ServerType"); //$NON-NLS-1$ //$NON-NLS-2$
            if (serverType != null && serverType.equals("LCDS")) //$NON-NLS-1$
            {
                J2EEServicePlugin.log(IStatus.INFO, "Refresh of dataservice imported throgh fml import workflow is not allowed", null); //$NON-NLS-1$
                return false;
            }
        }

        // Both values are required and are later copied onto entities. If either is blank (null,
        // empty or whitespace per StringUtils.isBlank), an IntrospectionException is thrown before
        // any RDS call.
        String serverRootUrl = service.getInfo("ServiceConfig", "rootUrl"); //$NON-NLS-1$ //$NON-NLS-2$
        String serverContextRoot = service.getInfo("ServiceConfig", "contextRoot"); //$NON-NLS-1$ //$NON-NLS-2$

        boolean properlySet = !(StringUtils.isBlank(serverRootUrl) || StringUtils.isBlank(serverContextRoot));

        if (!properlySet)
        {

            IntrospectionException introspectionException = new IntrospectionException(
                    Messages.getString("DataServiceIntrospector.FBSpecificPropertiesNotSet")); //$NON-NLS-1$
            throw introspectionException;
        }

        // Only the root URL and context root are handed to RDSServerUtil, keyed by their
        // ProjectConfigParams constants.
        HashMap<ProjectConfigParams, String> fProjectSettings = new HashMap<ProjectConfigParams, String>();
        fProjectSettings.put(ProjectConfigParams.SERVER_ROOT_URL, serverRootUrl);
        fProjectSettings.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, serverContextRoot);

        RDSServer rdsServer = null;
        try
        {
            // Any failure here marks the last RDS success for this root URL as false. An
            // AuthCancelException then ends the call with false and no change, while every other
            // exception is wrapped in an IntrospectionException.
            rdsServer = RDSServerUtil.getRDSServer(fProjectSettings, new Shell());
        }
        catch (Exception e1)
        {
            RDSPasswordManager.setLastSuccess(serverRootUrl, false);

            if (e1 instanceof AuthCancelException)
            {
                return false;
            }
            else
            {
                throw new IntrospectionException(e1);
            }
        }
        IntrospectionService introspectionService = new IntrospectionService();
        HashMap<String, String> rdsParams = new HashMap<String, String>();
        String destinationSource = null;
        String destinationId = null;
        // A RemoteObject service uses its own destination and source with servicetype
        // "remoting-service". Every other type reads Destination and AssemblerClass from
        // ImplicitServiceProperties, requires a non-blank destination and sends "data-service".
        // destinationSource is later matched against assembler class names.
        if (service.getServiceType().equals(ServiceTypeEnum.RemoteObject))
        {
            destinationId = service.getDestination();
            rdsParams.put("servicetype", "remoting-service"); //$NON-NLS-1$ //$NON-NLS-2$
            rdsParams.put("destinationid", destinationId); //$NON-NLS-1$
            destinationSource = service.getSource();
        }
        else
        {
            destinationId = service.getInfo("ImplicitServiceProperties", "Destination"); //$NON-NLS-1$ //$NON-NLS-2$
            if (StringUtils.isBlank(destinationId))
            {
                throw new IntrospectionException(Messages.getString("DataServiceIntrospector.FBSpecificPropertiesNotSet")); //$NON-NLS-1$
            }
            rdsParams.put("servicetype", "data-service"); //$NON-NLS-1$ //$NON-NLS-2$
            rdsParams.put("destinationid", destinationId); //$NON-NLS-1$
            destinationSource = service.getInfo("ImplicitServiceProperties", "AssemblerClass"); //$NON-NLS-1$ //$NON-NLS-2$

        }

        // The empty array is only a starting value: if the command fails, the catch below throws,
        // so this value is never parsed.
        byte[] response = new byte[0];

        try
        {
            // The RDS command code 2 is sent with rdsParams. A failure again clears the
            // last-success flag for the root URL before it is rethrown as an
            // IntrospectionException.
            response = introspectionService.ExecuteRDSCommand(rdsServer, (byte) 2, rdsParams);
        }
        catch (Exception exception)
        {
            RDSPasswordManager.setLastSuccess(serverRootUrl, false);
            throw new IntrospectionException(exception);
        }

        // The bytes are decoded with the platform default charset, only to locate the markup and
        // to build an error message.
        String responseText = new String(response);

        // A response without any '<' is taken as an error text, and everything after its first ':'
        // becomes the message. For example, "Error: no destination" gives " no destination". With
        // no ':' at all, indexOf returns -1, so substring(0) keeps the whole text.
        int index = responseText.indexOf('<');
        if (index == -1)
        {
            String errorMessage = responseText.substring(responseText.indexOf(':') + 1);
            throw new IntrospectionException(errorMessage);
        }
        else
        {
            int fmlFileLength = -1;
            int fmlStartIndex = -1;
            fmlStartIndex = index;
            // The stream covers the response from the '<' to its end. For example, a 120-byte
            // response with '<' at index 8 yields a 112-byte stream starting at offset 8.
            fmlFileLength = response.length - fmlStartIndex;

            ByteArrayInputStream fmlFileInputStream = new ByteArrayInputStream(response, fmlStartIndex, fmlFileLength);
            try
            {
                // generate sets the operations and types on service, so the types read on the next
                // line are the freshly converted ones.
                generate(fmlFileInputStream, service);

                Collection<IComplexType> entityCollection = service.getTypes();

                // The extra entity settings apply only to non-RemoteObject services whose
                // AssemblerClass was present.
                if (!service.getServiceType().equals(ServiceTypeEnum.RemoteObject) && null != destinationSource)
                {
                    if (destinationSource.equals("fiber.data.assemblers.FiberAssembler") //$NON-NLS-1$
                            || destinationSource.equals("fiber.data.assemblers.ViewAssembler")) //$NON-NLS-1$
                    {
                        // For these two assembler classes, each entity gets a destination built
                        // from the part of the service destination before its last '.' plus the
                        // entity name. For example, "app.model.Orders" and entity "Customer" give
                        // "app.model.Customer", used as both RemoteClass and Destination. An id
                        // without '.' makes substring(0, -1) throw.
                        int lastIndexOfDotInDestinationId = destinationId.lastIndexOf("."); //$NON-NLS-1$
                        String destinationIdSubStringBeforeDot = destinationId.substring(0, lastIndexOfDotInDestinationId);
                        for (IComplexType entity : entityCollection)
                        {
                            //setting destination
                            String destinationIdForEntity = destinationIdSubStringBeforeDot + "." + entity.getName(); //$NON-NLS-1$
                            entity.setInfo("ServerProperties", "RemoteClass", destinationIdForEntity); //$NON-NLS-1$ //$NON-NLS-2$
                            entity.setInfo("ServerProperties", "Destination", destinationIdForEntity); //$NON-NLS-1$ //$NON-NLS-2$

                            //setting channel
                            entity.setInfo("ASChannelSet", "channel", service.getInfo( //$NON-NLS-1$ //$NON-NLS-2$
                                    "ASChannelSet", "channel")); //$NON-NLS-1$ //$NON-NLS-2$

                            //setting Assemblerclass
                            entity.setInfo("FbEntityProperties", "AssemblerClass", destinationSource); //$NON-NLS-1$ //$NON-NLS-2$

                            //setting ServerRooturl and Context Root
                            entity.setInfo("FbEntityProperties", "contextRoot", serverContextRoot); //$NON-NLS-1$ //$NON-NLS-2$
                            entity.setInfo("FbEntityProperties", "rootUrl", serverRootUrl); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    else
                    {
                        // For any other assembler, only entities that already carry a non-blank
                        // ServerProperties Destination annotation get the channel, the assembler
                        // class, the context root and the root URL. Their destination is left as
                        // annotated.
                        for (IComplexType entity : entityCollection)
                        {

                            boolean shouldSet;

                            String annotationItem = entity.getAnnotationItem("ServerProperties", //$NON-NLS-1$
                                    "Destination"); //$NON-NLS-1$
                            shouldSet = !StringUtils.isBlank(annotationItem);

                            if (shouldSet)
                            {
                                entity.setInfo("ASChannelSet", "channel", service.getInfo( //$NON-NLS-1$ //$NON-NLS-2$
                                        "ASChannelSet", "channel")); //$NON-NLS-1$ //$NON-NLS-2$

                                //setting Assemblerclass
                                entity.setInfo("FbEntityProperties", "AssemblerClass", destinationSource); //$NON-NLS-1$ //$NON-NLS-2$

                                //setting ServerRooturl and Context Root
                                entity.setInfo("FbEntityProperties", "contextRoot", serverContextRoot); //$NON-NLS-1$ //$NON-NLS-2$
                                entity.setInfo("FbEntityProperties", "rootUrl", serverRootUrl); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    }
                }

                // true reports that the service was repopulated from the server's FML.
                return true;
            }
            catch (IOException e)
            {
                // Only the IOException's message is kept in the IntrospectionException.
                throw new IntrospectionException(e.getMessage());
            }
        }
    }

    /**
     * The fml-stream is parsed and the services of this fiber model are converted to the flexservice model.
     * 
     * @param fmlFileInputStream
     * @param service
     * @throws IOException
     */
    private void generate(InputStream fmlFileInputStream, IFlexService service) throws IOException
    {

        // Build messages collect in this writer. If loading returns no model, its text becomes the
        // exception message.
        StringWriter stringWriter = new StringWriter();
        BuildContext buildContext = ServicesFactory.getBuildContext(stringWriter);
        Model model;
        Location defaultLocation = ServicesFactory.defaultLocation;

        FmlModelPersistenceFactory f = new FmlModelPersistenceFactory();

        // The reader wraps the byte stream with the default charset and uses the shared definition
        // factory and default location from ServicesFactory.
        model = f.newModelLoader(ServicesFactory.definitionFactory).loadModel(new InputStreamReader(fmlFileInputStream),
                defaultLocation, buildContext, false);

        if (model == null)
        {
            IntrospectionException introspectionException = new IntrospectionException(stringWriter.toString());
            J2EEServicePlugin.log("Invalid FML", introspectionException); //$NON-NLS-1$
            throw introspectionException;
        }
        //our validator finds the model-services
        if (service.isImplicitService())
        {
            // The validator must be registered before resolve below. generateServices fetches this
            // same instance back by its class name and reads the services from it.
            ClientSideValidator clientValidator = new ClientSideValidator();
            model.registerAnnotationValidator(clientValidator);
        }

        // A fresh writer keeps resolve errors separate from load messages, so an unresolved model
        // reports only its own problems.
        stringWriter = new StringWriter();
        buildContext = ServicesFactory.getBuildContext(stringWriter);

        boolean resolved = model.resolve(buildContext);
        if (!resolved)
        {
            IntrospectionException introspectionException = new IntrospectionException(stringWriter.toString());
            J2EEServicePlugin.log("Unresolved FML", introspectionException); //$NON-NLS-1$
            throw introspectionException;
        }

        //Copy the Styles to the service
        service.addModelStyles(model.getStyles());

        // Types and operations are generated only after the model resolved successfully.
        generateServices(model, service);
    }

    private void generateServices(Model model, IFlexService flexService)
    {
        //generate types and put the flex-types to flextypeMap
        Map<String, IComplexType> modelEntityMap = generateTypes(model, flexService);

        // The name is set before the implicit-service lookup below, so that lookup asks the
        // validator for a service named "Dummy".
        flexService.setName("Dummy");//$NON-NLS-1$

        //put the map to the service
        flexService.setTypes(modelEntityMap.values());

        Service service = null;
        if (flexService.isImplicitService())
        {

            // The cast relies on generate having registered a ClientSideValidator for implicit
            // services. If no validator were registered, the cast of null passes and the next line
            // throws.
            ClientSideValidator clientSideValidator = (ClientSideValidator) model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator"); //$NON-NLS-1$
            // At least one service must be found, since next() on an empty collection throws
            // NoSuchElementException. The first service from getAllServices is the fallback when
            // no service carries the name set above.
            Collection<Service> services = clientSideValidator.getAllServices();
            //we need just one
            service = services.iterator().next();

            if (flexService.isImplicitService())
            {
                Service tempService = clientSideValidator.getService(flexService.getName());
                if (tempService != null)
                {
                    service = tempService;
                }
            }
        }
        else
        {
            // For non-implicit services, only the first service of the model is converted; any
            // further services are not read. An empty collection makes next() throw.
            Collection<Service> services = model.getServices();
            service = services.iterator().next();
        }
        generateOperations(flexService, model, service, modelEntityMap);
    }

    /**
     * converts Fiber StructuredTypes to Flex-Types
     */
    private Map<String, IComplexType> generateTypes(Model model, IFlexService flexService)
    {
        // Types are keyed by their name, so a later type with the same name replaces an earlier
        // one in the result.
        Map<String, IComplexType> flexTypeMap = new HashMap<String, IComplexType>();

        Collection<StructuredType> typeCollection = model.getStructuredTypes();
        DefinitionFactory f = new DefinitionFactoryImpl();
        // Each converted type is also added to this separate model, which requires the complex
        // types from ServicesFactory to be StructuredType instances (see the cast at 379).
        Model serviceModel = f.newModel();
        Iterator<StructuredType> typeIterator = typeCollection.iterator();

        while (typeIterator.hasNext())
        {
            StructuredType structuredType = typeIterator.next();
            IComplexType flexType = null;

            IComplexType complexType = null;
            // Entities become entity types carrying their persistent flag. Every other structured
            // type is cast to View and keeps its order expression, so a non-entity type that is
            // not a View throws ClassCastException.
            if (structuredType.isEntity())
            {
                complexType = ServicesFactory.newComplexEntityType(structuredType.getName(),
                        structuredType.isPersistentEntity(), flexService.getProject(), flexService.getModelFileLocation());
            }
            else
            {
                complexType = ServicesFactory.newComplexViewType(structuredType.getName(),
                        ((View) structuredType).getOrderExpression(), flexService.getProject(), flexService.getModelFileLocation());
            }

            Collection<StructuredTypeChild> typeChildren = structuredType.getTypeChildren();
            // The fiber children are added unchanged, in the order getTypeChildren returns them.
            for (StructuredTypeChild childNode : typeChildren)
            {
                complexType.addChild(childNode);
            }

            // Annotation groups are copied one group at a time; a null group map leaves the
            // complex type without annotations.
            if (structuredType.getAnnotationGroups() != null)
            {
                for (Map.Entry<String, Map<String, String>> entry : structuredType.getAnnotationGroups().entrySet())
                {
                    complexType.setAnnotationGroup(entry.getKey(), entry.getValue());
                }
            }

            flexTypeMap.put(complexType.getName(), complexType);
            serviceModel.addStructuredType((StructuredType) complexType);
        }
        return flexTypeMap;
    }

    private void generateOperations(IFlexService flexService, Model model, Service service, Map<String, IComplexType> modelEntityMap)
    {
        // Both names refer to the same map, so the types set at the end are the same values
        // generateServices already set.
        Map<String, IComplexType> serviceEntityMap = modelEntityMap;
        Collection<Function> functions = service.getFunctions();
        //copying all the operations from model service to the flex service
        for (Function function : functions)
        {
            // getOperation already sets the info map; it is set again from the same function
            // before the operation is added to the service.
            IFlexServiceOperation operation = getOperation(function, flexService, modelEntityMap);
            operation.setInfoMap(function.getAnnotationGroups());
            flexService.addOperation(operation);
        }
        List<IComplexType> serviceEntities = new ArrayList<IComplexType>();
        // The list is rebuilt from the map's values in HashMap order and replaces the type
        // collection set in generateServices.
        for (String key : serviceEntityMap.keySet())
        {
            IComplexType entity = serviceEntityMap.get(key);
            serviceEntities.add(entity);
        }
        flexService.setTypes(serviceEntities);
    }

    /**
     * converts a model function to flexServiceOperation..
     * 
     * @param function
     * @param flexService
     * @param modelEntityMap
     * @return the operation
     */
    private IFlexServiceOperation getOperation(Function function, IFlexService flexService, Map<String, IComplexType> modelEntityMap)
    {
        IFlexServiceOperation operation = null;
        // A server type of "HTTPService" selects an HTTP operation, and any other value a general
        // one. A null server type makes equals throw NullPointerException.
        String serviceType = flexService.getServerType();

        if (serviceType.equals("HTTPService")) //$NON-NLS-1$
        {

            operation = ServicesFactory.newHTTPServiceOperation(function.getName(), flexService);
        }
        else
        {
            operation = ServicesFactory.newFlexServiceOperation(function.getName(), flexService);
        }
        operation.setInfoMap(function.getAnnotationGroups());
        //getting Return Type
        setReturnType(operation, function.getReturnTypeDeclaration().getTypeExpression().trim(), modelEntityMap);
        // Parameters are added in declaration order. Only when there is at least one are the
        // resulting input types also stored as the original input types.
        List<Parameter> parameters = function.getParameters();

        //Adding function's Parameters as input parameter of operation
        if (parameters.size() > 0)
        {
            for (Parameter parameter : parameters)
            {
                addInputType(operation, parameter, modelEntityMap);
            }

            operation.setOriginalInputParamTypes(operation.getInputTypes());
            return operation;
        }

        return operation;
    }

    /**
     * set the return type of the operation; complex types are taken from the model entity map.
     * 
     * @param operation
     * @param returnExpression
     * @param modelEntityMap
     */
    private void setReturnType(IFlexServiceOperation operation, String returnExpression, Map<String, IComplexType> modelEntityMap)
    {
        // A "[]" suffix marks an array, and "void" sets no return type at all. For example,
        // "Customer[]" gives entityType "Customer" with isArray true. If "Customer" is a key of
        // the map, that complex type is used; otherwise a simple type named "Customer" is created.
        boolean isArray = returnExpression.endsWith("[]"); //$NON-NLS-1$

        IDataType dataType;
        String entityType;

        if (returnExpression.equals("void")) //$NON-NLS-1$
        {
            return;
        }

        if (isArray)
        {
            entityType = returnExpression.substring(0, returnExpression.length() - "[]".length()); //$NON-NLS-1$
        }
        else
        {
            entityType = returnExpression;
        }

        if (modelEntityMap.containsKey(entityType))
        {
            dataType = modelEntityMap.get(entityType);
        }
        else
        {
            dataType = ServicesFactory.newSimpleType(entityType);
        }
        // The original return type is taken from the resolved data type's name, so it holds the
        // element name without "[]".
        operation.setReturnType(new OperationTypeInfo(entityType, isArray), dataType);
        operation.setOriginalReturnType(dataType.getName());

    }

    /**
     * add Flex IDataTypes and parameter types to operation as input parameters
     * 
     * @param operation
     * @param parameter
     * @param modelTypeMap
     */
    private static void addInputType(IFlexServiceOperation operation, Parameter parameter, Map<String, IComplexType> modelTypeMap)
    {
        // typeName is the parameter's own name, not its type. It becomes the name of the input
        // type info, while typeExpression picks the data type.
        String typeName = parameter.getName().trim();
        String typeExpression = parameter.getTypeExpression().trim();
        // An array is detected by "[]" anywhere, but only the last two characters are stripped.
        // For example, "int[]" gives "int", and "int[][]" gives "int[]", which is looked up as is
        // and otherwise becomes a simple type of that name.
        boolean isArray = typeExpression.contains("[]"); //$NON-NLS-1$
        IDataType dataType;
        if (isArray)
        {
            typeExpression = typeExpression.substring(0, typeExpression.length() - "[]".length()); //$NON-NLS-1$
        }

        if (modelTypeMap.containsKey(typeExpression))
        {
            dataType = modelTypeMap.get(typeExpression);
        }
        else
        {
            dataType = ServicesFactory.newSimpleType(typeExpression);
        }
        OperationTypeInfo inputTypeInfo = new OperationTypeInfo(typeName, isArray);
        inputTypeInfo.setInfoMap(parameter.getAnnotationGroups());

        operation.addInputType(inputTypeInfo, dataType);
    }

    /**
     * creates the services for implicit service types; any other service is returned as it is.
     */
    public IFlexService[] getAllFlexServices(IFlexService jse, HashMap<ProjectConfigParams, String> projectSettings)
    {

        // A non-implicit service is returned unchanged as a one-element array.
        if (jse.isImplicitService() == false)
        {
            return new IFlexService[]
            { jse };
        }

        // The model is placed at the service's model file location and is filled with the
        // service's types and styles, so null collections simply add nothing.
        Model fibermodel = ServicesFactory.definitionFactory.newModel();
        fibermodel.setLocation(new LocationImpl(jse.getModelFileLocation()));

        Collection<IComplexType> entityCollection = jse.getTypes();
        if (entityCollection != null)
        {
            for (IComplexType entity : entityCollection)
            {
                fibermodel.addStructuredType(entity);
            }
        }

        Collection<Style> styles = jse.getModelStyles();
        if (styles != null)
        {
            for (Style style : styles)
            {
                fibermodel.addStyle(style);
            }
        }

        // A ClientSideValidator is registered before resolving, as in generate. The model is
        // resolved with a fresh BuildContextImpl.
        ClientSideValidator clientValidator = new ClientSideValidator();
        fibermodel.registerAnnotationValidator(clientValidator);
        fibermodel.resolve(new BuildContextImpl());

        // The project is looked up by the PROJECT_NAME setting, and DCDServicesGenerator builds
        // the services from the resolved model, keyed by name.
        IProject project = DCRADServiceUtility.getProject(projectSettings.get(ProjectConfigParams.PROJECT_NAME));
        HashMap<String, IFlexService> serviceMap = DCDServicesGenerator.generateServices(project, fibermodel);

        Iterator<Map.Entry<String, IFlexService>> servicemapIterator = serviceMap.entrySet().iterator();
        while (servicemapIterator.hasNext())
        {
            Map.Entry<String, IFlexService> entry = servicemapIterator.next();
            // Every generated service receives the styles of the implicit service it was split
            // from.
            entry.getValue().addModelStyles(jse.getModelStyles());

        }

        // The array's order follows the HashMap's iteration order, not any order in the model.
        return serviceMap.values().toArray(new IFlexService[]
        {});
    }
}
