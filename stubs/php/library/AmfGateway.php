<?php
/*
 * Stand-in for the PHP AMF gateway framework that the PHP service type deploys into the web server
 * (not in the tree and served nowhere). It is written from what the program's AMF client sends and
 * expects: an AMF0 envelope (object encoding 3) whose body holds one AMF3 RemotingMessage naming a
 * PHP class (source), its method (operation) and the arguments (body). The gateway loads the class
 * from the directories of amf_config.ini (or this library), calls the method and answers
 * "<response>/onResult" with an AcknowledgeMessage carrying the return value, or
 * "<response>/onStatus" with an ErrorMessage when the call fails. Only the AMF types such calls
 * carry are read and written (no externalizable classes other than the collection wrappers); AMF
 * objects arrive as PHP objects, lists as arrays.
 */

class AmfGatewayInput
{
	private $d, $p = 0, $strings = array(), $objects = array(), $traits = array();

	function __construct($data) { $this->d = $data; }
	function u8() { return ord($this->d[$this->p++]); }
	function u16() { $v = unpack('n', $this->bytes(2)); return $v[1]; }
	function u32() { $v = unpack('N', $this->bytes(4)); return $v[1]; }
	function bytes($n) { $s = (string) substr($this->d, $this->p, $n); $this->p += $n; return $s; }
	function number() { $v = unpack('E', $this->bytes(8)); return $v[1]; }
	function utf() { return $this->bytes($this->u16()); }

	function amf0()
	{
		$t = $this->u8();
		switch ($t) {
			case 0: return $this->number();
			case 1: return $this->u8() != 0;
			case 2: return $this->utf();
			case 12: return $this->bytes($this->u32());
			case 5: case 6: return null;
			case 11: $ms = $this->number(); $this->u16(); return $ms / 1000;
			case 10: $a = array(); for ($n = $this->u32(), $i = 0; $i < $n; $i++) $a[] = $this->amf0(); return $a;
			case 8: $this->u32(); // fall through: an ECMA array reads like an object
			case 3: case 16:
				if ($t == 16) $this->utf();
				$o = array();
				while (($k = $this->utf()) !== '') $o[$k] = $this->amf0();
				$this->u8();
				return $o;
			case 17: return $this->amf3();
		}
		throw new Exception("Unsupported AMF0 type $t");
	}

	function u29()
	{
		$v = 0;
		for ($i = 0; $i < 3; $i++) {
			$b = $this->u8();
			if ($b < 0x80) return ($v << 7) | $b;
			$v = ($v << 7) | ($b & 0x7f);
		}
		return ($v << 8) | $this->u8();
	}

	function string3()
	{
		$r = $this->u29();
		if (($r & 1) == 0) return $this->strings[$r >> 1];
		$s = $this->bytes($r >> 1);
		if ($s !== '') $this->strings[] = $s;
		return $s;
	}

	function amf3()
	{
		$t = $this->u8();
		switch ($t) {
			case 0: case 1: return null;
			case 2: return false;
			case 3: return true;
			case 4: $v = $this->u29(); return ($v & 0x10000000) ? $v - 0x20000000 : $v;
			case 5: return $this->number();
			case 6: return $this->string3();
		}
		$r = $this->u29();
		if (($r & 1) == 0) return $this->objects[$r >> 1];
		$index = count($this->objects);
		$this->objects[] = null;
		switch ($t) {
			case 7: case 11: case 12: $v = $this->bytes($r >> 1); break;
			case 8: $v = $this->number() / 1000; break;
			case 9:
				$v = array();
				while (($k = $this->string3()) !== '') $v[$k] = $this->amf3();
				for ($i = 0; $i < ($r >> 1); $i++) $v[] = $this->amf3();
				break;
			case 10:
				if (($r & 2) == 0) $traits = $this->traits[$r >> 2];
				else {
					$traits = array('ext' => ($r & 4) != 0, 'dynamic' => ($r & 8) != 0, 'class' => $this->string3(), 'names' => array());
					for ($i = 0; $i < ($r >> 4); $i++) $traits['names'][] = $this->string3();
					$this->traits[] = $traits;
				}
				if ($traits['ext']) {
					if (!in_array($traits['class'], array('flex.messaging.io.ArrayCollection', 'flex.messaging.io.ObjectProxy')))
						throw new Exception('Unsupported externalizable class ' . $traits['class']);
					$v = $this->amf3();
					break;
				}
				$v = array();
				foreach ($traits['names'] as $name) $v[$name] = $this->amf3();
				if ($traits['dynamic'])
					while (($k = $this->string3()) !== '') $v[$k] = $this->amf3();
				$v = (object) $v;
				break;
			default: throw new Exception("Unsupported AMF3 type $t");
		}
		$this->objects[$index] = $v;
		return $v;
	}
}

/** An AMF3 object of a named class (sealed members) for the answers. */
class AmfGatewayTyped
{
	public $className, $members;
	function __construct($className, $members) { $this->className = $className; $this->members = $members; }
}

class AmfGatewayOutput
{
	public $b = '';
	private $strings = array();

	function u29($v)
	{
		$v &= 0x1fffffff;
		if ($v < 0x80) $this->b .= chr($v);
		elseif ($v < 0x4000) $this->b .= chr(($v >> 7) | 0x80) . chr($v & 0x7f);
		elseif ($v < 0x200000) $this->b .= chr(($v >> 14) | 0x80) . chr((($v >> 7) & 0x7f) | 0x80) . chr($v & 0x7f);
		else $this->b .= chr(($v >> 22) | 0x80) . chr((($v >> 15) & 0x7f) | 0x80) . chr((($v >> 8) & 0x7f) | 0x80) . chr($v & 0xff);
	}

	function string3($s)
	{
		$s = (string) $s;
		if ($s !== '' && isset($this->strings[$s])) { $this->u29($this->strings[$s] << 1); return; }
		if ($s !== '') $this->strings[$s] = count($this->strings);
		$this->u29((strlen($s) << 1) | 1);
		$this->b .= $s;
	}

	function object($class, $members, $dynamic)
	{
		$this->b .= "\x0A";
		$this->u29($dynamic ? 0x0B : (count($members) << 4) | 3);
		$this->string3($class);
		if (!$dynamic) {
			foreach ($members as $k => $v) $this->string3($k);
			foreach ($members as $v) $this->amf3($v);
			return;
		}
		foreach ($members as $k => $v) { $this->string3($k); $this->amf3($v); }
		$this->string3('');
	}

	function amf3($v)
	{
		if ($v === null) $this->b .= "\x01";
		elseif (is_bool($v)) $this->b .= $v ? "\x03" : "\x02";
		elseif (is_int($v) && $v >= -0x10000000 && $v < 0x10000000) { $this->b .= "\x04"; $this->u29($v); }
		elseif (is_int($v) || is_float($v)) $this->b .= "\x05" . pack('E', $v);
		elseif (is_string($v)) { $this->b .= "\x06"; $this->string3($v); }
		elseif ($v instanceof AmfGatewayTyped) $this->object($v->className, $v->members, false);
		elseif (is_object($v)) $this->object('', get_object_vars($v), true);
		elseif (array_keys($v) === range(0, count($v) - 1) || !$v) {
			// a list is sent as the collection the client reads as a java.util.List
			$this->b .= "\x0A\x07";
			$this->string3('flex.messaging.io.ArrayCollection');
			$this->b .= "\x09";
			$this->u29((count($v) << 1) | 1);
			$this->string3('');
			foreach ($v as $item) $this->amf3($item);
		}
		else $this->object('', $v, true);
	}
}

class AmfGateway
{
	/** Directories the services' classes are loaded from. */
	public static $directories = array();

	public static function loadClass($class)
	{
		foreach (array_merge(self::$directories, array(__DIR__)) as $dir)
			if (is_file($file = rtrim($dir, '/') . '/' . $class . '.php')) {
				require_once $file;
				return class_exists($class, false);
			}
		return false;
	}

	public static function handle($request)
	{
		$in = new AmfGatewayInput($request);
		$version = $in->u16();
		for ($n = $in->u16(), $i = 0; $i < $n; $i++) { $in->utf(); $in->u8(); $in->u32(); $in->amf0(); }
		$out = new AmfGatewayOutput();
		$bodies = $in->u16();
		$out->b = pack('nnn', $version, 0, $bodies);
		for ($i = 0; $i < $bodies; $i++) {
			$in->utf();
			$response = $in->utf();
			$in->u32();
			$args = $in->amf0();
			$message = is_array($args) && isset($args[0]) ? $args[0] : $args;
			list($status, $answer) = self::call($message);
			$out->b .= pack('n', strlen($response . $status)) . $response . $status . pack('n', 4) . 'null' . pack('N', 0xFFFFFFFF) . "\x11";
			$out->amf3($answer);
		}
		return $out->b;
	}

	private static function call($message)
	{
		$reply = array('correlationId' => isset($message->messageId) ? $message->messageId : null,
			'messageId' => strtoupper(bin2hex(random_bytes(16))), 'clientId' => null, 'destination' => null,
			'timestamp' => round(microtime(true) * 1000), 'timeToLive' => 0);
		try {
			$class = $message->source;
			if (!self::loadClass($class))
				throw new Exception("Class $class does not exist");
			$method = new ReflectionMethod($class, $message->operation);
			$body = isset($message->body) && is_array($message->body) ? array_values($message->body) : array();
			$reply['body'] = $method->invokeArgs($method->isStatic() ? null : new $class(), $body);
			return array('/onResult', new AmfGatewayTyped('flex.messaging.messages.AcknowledgeMessage', $reply));
		} catch (Throwable $e) {
			$reply += array('body' => null, 'faultCode' => get_class($e), 'faultString' => $e->getMessage(),
				'faultDetail' => basename($e->getFile()) . ':' . $e->getLine());
			return array('/onStatus', new AmfGatewayTyped('flex.messaging.messages.ErrorMessage', $reply));
		}
	}
}
