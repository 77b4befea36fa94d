<?php
/*
 * Stand-in for the PHP service type's gateway page (the product's own page is not in the tree):
 * deployed beside amf_config.ini into the project's output folder. It reads the settings the
 * program writes there (zend_path: where the AMF library stands; webroot and amf.directories[]:
 * where the services' classes are) and hands the AMF request to the library.
 */
ob_start();
$config = parse_ini_file(__DIR__ . '/amf_config.ini', false, INI_SCANNER_RAW);
$webroot = empty($config['webroot']) ? $_SERVER['DOCUMENT_ROOT'] : trim($config['webroot']);
// zend_path names the framework's folder; else it stands where the wizard installs it, in the web root
$library = empty($config['zend_path']) ? $webroot . '/ZendFramework/library' : trim($config['zend_path'], "\"' ");
require_once $library . '/AmfGateway.php';
foreach (isset($config['amf.directories']) ? (array) $config['amf.directories'] : array() as $dir)
	AmfGateway::$directories[] = $dir[0] == '/' ? $dir : $webroot . '/' . $dir;
AmfGateway::$directories[] = __DIR__ . '/services';
$answer = AmfGateway::handle(file_get_contents('php://input'));
ob_end_clean();
header('Content-Type: application/x-amf');
echo $answer;
