<?php
/*
 * Stand-in for the server-side database inspection service the PHP service wizard calls through
 * the AMF gateway (source Zend_Amf_Adobe_DbInspector) to generate a sample service from a MySQL
 * table: connect, getTables and describeTable, each with the driver name ("Mysqli") and the
 * connection settings (dbname, host, username, password, port) the user entered. It asks the
 * MySQL/MariaDB server itself (mysqli, information_schema) and throws its errors back.
 */
class Zend_Amf_Adobe_DbInspector
{
	private function connection($driver, $settings)
	{
		if (strcasecmp($driver, 'Mysqli') != 0)
			throw new Exception("Unsupported database driver $driver");
		mysqli_report(MYSQLI_REPORT_ERROR | MYSQLI_REPORT_STRICT);
		return new mysqli($settings->host, $settings->username, $settings->password, $settings->dbname,
			empty($settings->port) ? 3306 : (int) $settings->port);
	}

	public function connect($driver, $settings)
	{
		$this->connection($driver, $settings)->close();
		return true;
	}

	/** The names of the database's tables. */
	public function getTables($driver, $settings)
	{
		$tables = array();
		foreach ($this->connection($driver, $settings)->query('SHOW TABLES')->fetch_all() as $row)
			$tables[] = $row[0];
		return $tables;
	}

	/** The table's columns by name, each with its position, type, default, nullability and keys. */
	public function describeTable($driver, $settings, $table)
	{
		$db = $this->connection($driver, $settings);
		$statement = $db->prepare('SELECT COLUMN_NAME, ORDINAL_POSITION, COLUMN_TYPE, COLUMN_DEFAULT, IS_NULLABLE, COLUMN_KEY, EXTRA'
			. ' FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION');
		$statement->bind_param('ss', $settings->dbname, $table);
		$statement->execute();
		$columns = array();
		foreach ($statement->get_result()->fetch_all(MYSQLI_ASSOC) as $c)
			$columns[$c['COLUMN_NAME']] = array('COLUMN_NAME' => $c['COLUMN_NAME'], 'COLUMN_POSITION' => (int) $c['ORDINAL_POSITION'],
				'DATA_TYPE' => $c['COLUMN_TYPE'], 'DEFAULT' => $c['COLUMN_DEFAULT'], 'NULLABLE' => $c['IS_NULLABLE'] == 'YES',
				'PRIMARY' => $c['COLUMN_KEY'] == 'PRI', 'IDENTITY' => stripos($c['EXTRA'], 'auto_increment') !== false);
		if (!$columns)
			throw new Exception("Table $table does not exist in {$settings->dbname}");
		return $columns;
	}
}
