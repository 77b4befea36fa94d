/*
 * Builds a tree with services first: one root node per service, each holding a data types node
 * with that service's own complex types, followed by one node per operation. An operation expands
 * to the data and derived properties of its complex return type. All nodes are built when they are
 * constructed, so the tree shows the services as they were at that time.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.views.internal.DataTypeNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.EntityNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.OperationNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.ServiceNodeBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * model for ServiceCentric view
 * 
 */
public class ServiceCentricTreeModel implements IServiceTreeModel
{
	private Collection<IFlexService> serviceCollection;
	private Collection<ServiceNode> serviceNodeCollection= new ArrayList<ServiceNode>();
	
	public ServiceCentricTreeModel(Collection<IFlexService> serviceCollection)
	{
		this.serviceCollection = serviceCollection;
		this.createModel();
	}
	
	/**
	 * The constructor already calls this. Each extra call appends another node per service to the
	 * same list.
	 */
	public void createModel()
	{
		for(IFlexService service : this.serviceCollection)
		{
			ServiceNode node = new ServiceNode(service);
			this.serviceNodeCollection.add(node);
		}
	}
	
	public Object[] getChildren()
	{
		return this.serviceNodeCollection.toArray();
	}
	
	class ServiceNode extends ServiceNodeBase
	{
		private DataTypeNode dataTypeNode;
		private List<Object> holderList = new ArrayList<Object>();
		
		public ServiceNode(IFlexService service)
		{
			super(service);
			this.createModel();
		}
		
		/**
		 * The data type node is added first, so it is always child 0, ahead of the operations.
		 */
		protected void createModel()
		{
			this.dataTypeNode = new DataTypeNode(this.service);
			holderList.add(this.dataTypeNode);
			Collection<IFlexServiceOperation> opList = this.service.getOperations();
			for (IFlexServiceOperation operation : opList)
			{
				OperationNode opNode = new OperationNode(operation);
				holderList.add(opNode);
			}
		}
		
		public Object[] getChildren()
		{
			return this.holderList.toArray();
		}
		
		class DataTypeNode extends DataTypeNodeBase
		{
			private IFlexService parentService;
			
			public DataTypeNode(IFlexService service)
			{					
				this.parentService = service;
				this.createModel();
			}
			
			public IFlexService getParentService()
			{
				return this.parentService;				
			}
			
			public String getName()
			{
				return Messages.getString("ServiceExplorerView.data_type");			
			}
			
			protected void createModel()
			{
				Collection<IComplexType> entities = this.parentService.getTypes();
				for (IComplexType entity : entities)
				{
					EntityNode treeEntity = new EntityNode();
					treeEntity.setEntity(entity);
					this.treeEntityList.add(treeEntity);
				}
			}

			/**
			 * Prefixes the enclosing service's name, e.g. 'OrderService.' followed by this node's
			 * name.
			 */
			public String getQualifiedName()
			{
				return ServiceNode.this.getName()+"."+this.getName();//$NON-NLS-1$
			}
		}
		
		class OperationNode extends OperationNodeBase implements IOperationNode
		{
			private EntityNode entity;
			
			public OperationNode(IFlexServiceOperation operation)
			{
				super(operation);
				this.createModel();
			}
			
			@Override
			protected void createModel()
			{
				// The EntityNode always exists, so getChildren can delegate to it without a null
				// check. It holds an entity only for complex return types.
				this.entity = new EntityNode();
				IDataType returnEntity = this.operation.getReturnType();
				if (returnEntity instanceof IComplexType)
				{
					this.entity.setEntity((IComplexType)returnEntity);
					this.entity.setEntityInfo(this.operation.getReturnTypeInfo());
				}
			}
			public String getQualifiedName()
			{
				return ServiceNode.this.getName()+"."+this.getName();				 //$NON-NLS-1$
			}

			/**
			 * Delegates to the return-type node, so an operation's children are the properties of
			 * its return type.
			 */
			public Object[] getChildren()
			{
				return this.entity.getChildren();
			}
			
		}
		
		class EntityNode extends EntityNodeBase implements IEntityNode
		{
			public Object[] getChildren()
			{
				// A null entity gives an empty array, not null.
				if(this.entity != null)
				{
					Collection dataProperties = this.entity.getDataAndDerivedProperties();
					return dataProperties.toArray();
				}
				
				return new Object[0];
			}

			public String getQualifiedName()
			{
				return ServiceNode.this.getName()+"."+this.getName();
			}
		}
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public Collection<?> getServiceNodes()
	{
		return this.serviceNodeCollection;
	}

}
