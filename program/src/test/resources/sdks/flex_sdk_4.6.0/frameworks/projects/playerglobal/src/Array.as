package
{
public dynamic class Array
{
public var length:uint;
}
}
