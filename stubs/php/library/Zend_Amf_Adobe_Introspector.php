<?php
/*
 * Stand-in for the server-side introspection service the PHP service wizard calls through the
 * AMF gateway (source Zend_Amf_Adobe_Introspector, operation introspect, one argument: the PHP
 * class name). It loads the class from the gateway's service directories and describes it with
 * PHP reflection in the service-description XML the program reads: its public methods (arguments
 * and return types from the declarations or the @param/@return doc tags) and the classes they use
 * (public properties, typed or @var-tagged).
 */
class Zend_Amf_Adobe_Introspector
{
	const NS = 'http://ns.adobe.com/flex/service-description/2008';
	private static $simple = array('int', 'integer', 'float', 'double', 'string', 'bool', 'boolean', 'array', 'object', 'void', 'number', 'binary');
	private $types = array();

	public function introspect($serviceName)
	{
		if (!AmfGateway::loadClass($serviceName))
			throw new Exception("Class $serviceName does not exist in the service directories");
		$class = new ReflectionClass($serviceName);
		$operations = '';
		foreach ($class->getMethods(ReflectionMethod::IS_PUBLIC) as $method) {
			if ($method->isConstructor() || $method->isStatic() || substr($method->getName(), 0, 2) == '__')
				continue;
			$tags = self::tags($method->getDocComment());
			$operations .= self::element('operation', array('name' => $method->getName(),
				'returnType' => $this->type($method->getReturnType(), isset($tags['return']['']) ? $tags['return'][''] : 'unknown')), false);
			foreach ($method->getParameters() as $p)
				$operations .= self::element('argument', array('name' => $p->getName(),
					'type' => $this->type($p->getType(), isset($tags['param'][$p->getName()]) ? $tags['param'][$p->getName()] : 'unknown')));
			$operations .= "</operation>\n";
		}
		$types = '';
		for ($i = 0; $i < count($this->types); $i++) {
			$name = array_keys($this->types)[$i];
			$types .= self::element('type', array('name' => $name), false);
			foreach ((new ReflectionClass($name))->getProperties(ReflectionProperty::IS_PUBLIC) as $p) {
				$tags = self::tags($p->getDocComment());
				if (!$p->isStatic())
					$types .= self::element('property', array('name' => $p->getName(),
						'type' => $this->type($p->getType(), isset($tags['var']['']) ? $tags['var'][''] : 'unknown')));
			}
			$types .= "</type>\n";
		}
		return '<?xml version="1.0" encoding="UTF-8"?>' . "\n" . self::element('service-description', array('xmlns' => self::NS, 'name' => $serviceName), false)
			. "<types>\n$types</types>\n<operations>\n$operations</operations>\n</service-description>\n";
	}

	private static function element($name, $attributes, $empty = true)
	{
		$text = "<$name";
		foreach ($attributes as $k => $v)
			$text .= " $k=\"" . htmlspecialchars($v, ENT_QUOTES | ENT_XML1) . '"';
		return $text . ($empty ? "/>\n" : ">\n");
	}

	/** @param, @return and @var tags of a doc comment: tag => (variable name or '' => type). */
	private static function tags($comment)
	{
		$tags = array();
		preg_match_all('/@(param|return|var)\s+([^\s*]+)(?:\s+\$(\w+))?/', (string) $comment, $m, PREG_SET_ORDER);
		foreach ($m as $tag)
			$tags[$tag[1]][isset($tag[3]) && $tag[1] == 'param' ? $tag[3] : ''] = $tag[2];
		return $tags;
	}

	/** The introspected name of a declared type (else of the doc tag's); classes are described too. */
	private function type($declared, $tagged)
	{
		$name = $declared instanceof ReflectionNamedType ? $declared->getName() : $tagged;
		$name = ltrim(preg_replace('/\|null$|^null\||^\?/i', '', $name), '\\');
		$element = substr($name, -2) == '[]' ? substr($name, 0, -2) : $name;
		if (in_array(strtolower($element), self::$simple))
			return strtolower($name);
		if (!class_exists($element) && !AmfGateway::loadClass($element))
			return 'unknown';
		$this->types[$element] = true;
		return $name;
	}
}
