<?php
/**
 * ${service.name}: a sample service. Each public method becomes an operation of the service in
 * the client; write the methods your application calls.
 */
class ${service.name}
{
	/**
	 * @param string $name
	 * @return string
	 */
	public function greet($name)
	{
		return "Hello, $name";
	}
}
