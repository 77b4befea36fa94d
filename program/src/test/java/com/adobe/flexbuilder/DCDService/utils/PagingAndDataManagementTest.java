package com.adobe.flexbuilder.DCDService.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.internal.EntityManageParams;
import com.adobe.flexbuilder.DCDService.core.internal.PageParams;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility.ValidationErrors;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Enabling paging for an operation and enabling data management for a data type: the
 * checks the wizards run and what enabling writes onto the data type.
 */
class PagingAndDataManagementTest
{
	private IFlexService service;
	private IComplexEntityType product;

	private IFlexServiceOperation operation(String name, String returnType, boolean array, String... intArgs)
	{
		IFlexServiceOperation op = ServicesFactory.newFlexServiceOperation(name, service);
		for (String arg : intArgs)
			op.addInputType(new OperationTypeInfo(arg, false), ServicesFactory.newSimpleType("integer"));
		if (returnType != null)
			op.setReturnType(new OperationTypeInfo(returnType, array),
					returnType.equals("Product") ? product : ServicesFactory.newSimpleType(returnType));
		service.addOperation(op);
		return op;
	}

	@BeforeEach
	void service()
	{
		service = ServicesFactory.newFlexService("ProductService", ServicesFactory.newFlexServiceConfig(), null, "/tmp/m.fml");
		service.setServerType("PHP");
		product = ServicesFactory.newComplexEntityType("Product", null, "/tmp/m.fml");
		product.addDataProperty("id", "integer", false);
		product.addDataProperty("name", "string", false);
		service.addType(product);
	}

	@Test
	void pagingNeedsAnArrayOfATypeAndTwoTrailingNumbers()
	{
		assertEquals(ValidationErrors.NONE,
				DataManagementUtility.canPagingBeEnabled(operation("getProductsPaged", "Product", true, "startIndex", "numItems")));
		assertEquals(ValidationErrors.RETURN_TYPE_ERROR,
				DataManagementUtility.canPagingBeEnabled(operation("getProduct", "Product", false, "startIndex", "numItems")));
		assertEquals(ValidationErrors.REQUIRED_ARGS_MISSING,
				DataManagementUtility.canPagingBeEnabled(operation("getAll", "Product", true)));
		IFlexServiceOperation byName = ServicesFactory.newFlexServiceOperation("byName", service);
		byName.addInputType(new OperationTypeInfo("name", false), ServicesFactory.newSimpleType("string"));
		byName.addInputType(new OperationTypeInfo("max", false), ServicesFactory.newSimpleType("integer"));
		byName.setReturnType(new OperationTypeInfo("Product", true), product);
		assertEquals(ValidationErrors.ARGS_TYPE_ERROR, DataManagementUtility.canPagingBeEnabled(byName));
	}

	@Test
	void enablingPagingRecordsPageSizeAndCountOperationOnTheType()
	{
		IFlexServiceOperation paged = operation("getProductsPaged", "Product", true, "startIndex", "numItems");
		IFlexServiceOperation count = operation("count", "integer", false);
		PageParams params = new PageParams();
		params.setPageSize(20);
		params.setCountOperation(count);
		paged.setIsPaged(params);

		assertTrue(product.getIsPagingEnabled(paged));
		assertEquals(Integer.valueOf(20), product.getPageParams(paged).getPageSize());
		assertEquals("count", product.getPageParams(paged).getCountOperation().getName());
		assertEquals("ProductService", product.getManagingService());
		assertTrue(DataManagementUtility.isPagingEnabledForAnyOperation(service));

		product.removePaging(paged);
		assertFalse(product.getIsPagingEnabled(paged));
	}

	@Test
	void aCountOperationTakingTheSameLeadingTypeIsValid()
	{
		IFlexServiceOperation paged = ServicesFactory.newFlexServiceOperation("findProductsPaged", service);
		paged.addInputType(new OperationTypeInfo("filter", false), product);
		paged.addInputType(new OperationTypeInfo("startIndex", false), ServicesFactory.newSimpleType("integer"));
		paged.addInputType(new OperationTypeInfo("numItems", false), ServicesFactory.newSimpleType("integer"));
		paged.setReturnType(new OperationTypeInfo("Product", true), product);
		IFlexServiceOperation count = ServicesFactory.newFlexServiceOperation("countProducts", service);
		count.addInputType(new OperationTypeInfo("filter", false), product);
		count.setReturnType(new OperationTypeInfo("integer", false), ServicesFactory.newSimpleType("integer"));
		assertEquals(ValidationErrors.NONE, DataManagementUtility.validateCountOperation(paged, count));
	}

	@Test
	void pagingAColdFusionOperationKeepsItsOriginalSignature()
	{
		service.setServerType("ColdFusion");
		IFlexServiceOperation paged = ServicesFactory.newFlexServiceOperation("getProductsPaged", service);
		paged.addInputType(new OperationTypeInfo("startIndex", false), ServicesFactory.newSimpleType("string"));
		paged.addInputType(new OperationTypeInfo("numItems", false), ServicesFactory.newSimpleType("string"));
		paged.setReturnType(new OperationTypeInfo("Product", true), product);
		service.addOperation(paged);
		PageParams params = new PageParams();
		params.setPageSize(20);
		paged.setIsPaged(params);

		assertEquals(Arrays.asList("string", "string"), paged.getOriginalInputParamTypes());
		assertEquals("integer", paged.getInputTypes().values().iterator().next().getName());
	}

	@Test
	void dataManagementRecordsTheManagedOperationsAndTheFillOperations()
	{
		IFlexServiceOperation create = operation("createProduct", "integer", false);
		create.addInputType(new OperationTypeInfo("item", false), product);
		IFlexServiceOperation get = operation("getProductByID", "Product", false, "itemID");
		IFlexServiceOperation update = operation("updateProduct", null, false);
		update.addInputType(new OperationTypeInfo("item", false), product);
		IFlexServiceOperation delete = operation("deleteProduct", null, false, "itemID");
		operation("getAllProducts", "Product", true);
		product.setEntityIdProperties(Arrays.asList("id"));

		EntityManageParams params = new EntityManageParams();
		params.setCreateFunction(create);
		params.setGetFunction(get);
		params.setUpdateFunction(update);
		params.setDeleteFunction(delete);
		product.setIsManaged(service, params);

		assertTrue(product.getIsManaged());
		assertEquals("createProduct", product.getInfo("DataManagement", "create"));
		assertEquals("updateProduct", product.getInfo("DataManagement", "update"));
		assertEquals("deleteProduct", product.getInfo("DataManagement", "delete"));
		assertEquals("getAllProducts", product.getInfo("DataManagement", "fillFunc"));
		assertEquals(1, product.getIdProperties().size());

		product.setIsManaged(service, new EntityManageParams());
		assertFalse(product.getIsManaged());
		assertNull(product.getDataManagementInfo());
	}
}
