<#assign table = model.tableName>
<#assign name = model.canonicalTableName>
<#assign pk = model.PK>
<?php
/**
 * ${service.name}: a sample service reading and writing the ${table} table of the MySQL database
 * ${model.DBName}. Each public method becomes an operation of the service in the client.
 * The connection settings were entered in the wizard: keep this file away from public access.
 */
class ${service.name}
{
	var $username = '${model.DBUsername?replace("\\", "\\\\")?replace("'", "\\'")}';
	var $password = '${model.DBPassword?replace("\\", "\\\\")?replace("'", "\\'")}';
	var $server = '${model.DBHost}';
	var $port = '${model.DBPort}';
	var $databasename = '${model.DBName}';
	var $tablename = '${table}';

	var $connection;

	public function __construct()
	{
		mysqli_report(MYSQLI_REPORT_ERROR | MYSQLI_REPORT_STRICT);
		$this->connection = new mysqli($this->server, $this->username, $this->password, $this->databasename, (int) $this->port);
	}

	/** @return array */
	public function getAll${name}()
	{
		return $this->connection->query("SELECT * FROM `$this->tablename`")->fetch_all(MYSQLI_ASSOC);
	}

	/**
	 * @param integer $startIndex
	 * @param integer $numItems
	 * @return array
	 */
	public function get${name}_paged($startIndex, $numItems)
	{
		$stmt = $this->connection->prepare("SELECT * FROM `$this->tablename` LIMIT ?, ?");
		$stmt->bind_param('ii', $startIndex, $numItems);
		$stmt->execute();
		return $stmt->get_result()->fetch_all(MYSQLI_ASSOC);
	}

	/**
	 * @param ${pk.phpType} $itemID
	 * @return object
	 */
	public function get${name}ByID($itemID)
	{
		$stmt = $this->connection->prepare("SELECT * FROM `$this->tablename` WHERE `${pk.name}` = ?");
		$stmt->bind_param('${pk.bindParamType}', $itemID);
		$stmt->execute();
		return $stmt->get_result()->fetch_object();
	}

	/**
	 * @param object $item
	 * @return ${pk.phpType}
	 */
	public function create${name}($item)
	{
		$stmt = $this->connection->prepare("INSERT INTO `$this->tablename` (<#list model.tableColumnsWithoutPK as c>`${c.name}`<#if c_has_next>, </#if></#list>) VALUES (<#list model.tableColumnsWithoutPK as c>?<#if c_has_next>, </#if></#list>)");
		$stmt->bind_param('<#list model.tableColumnsWithoutPK as c>${c.bindParamType}</#list>'<#list model.tableColumnsWithoutPK as c>, $item->${c.name}</#list>);
		$stmt->execute();
		return $stmt->insert_id;
	}

	/** @param object $item */
	public function update${name}($item)
	{
		$stmt = $this->connection->prepare("UPDATE `$this->tablename` SET <#list model.tableColumnsWithoutPK as c>`${c.name}` = ?<#if c_has_next>, </#if></#list> WHERE `${pk.name}` = ?");
		$stmt->bind_param('<#list model.tableColumnsWithoutPK as c>${c.bindParamType}</#list>${pk.bindParamType}'<#list model.tableColumnsWithoutPK as c>, $item->${c.name}</#list>, $item->${pk.name});
		$stmt->execute();
	}

	/** @param ${pk.phpType} $itemID */
	public function delete${name}($itemID)
	{
		$stmt = $this->connection->prepare("DELETE FROM `$this->tablename` WHERE `${pk.name}` = ?");
		$stmt->bind_param('${pk.bindParamType}', $itemID);
		$stmt->execute();
	}

	/** @return integer */
	public function count()
	{
		return (int) $this->connection->query("SELECT COUNT(*) FROM `$this->tablename`")->fetch_row()[0];
	}
}
