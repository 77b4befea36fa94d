<?php
/*
 * Stand-in for the framework's version class: the version of the stand-in library, which the
 * program's installer reads from the web root's copy (ZendInstaller.isValidVersion, the VERSION
 * constant below) to decide whether that copy needs an upgrade.
 */
final class Zend_Version
{
	const VERSION = '1.11.0';
}
