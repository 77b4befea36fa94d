package __AS3__.vec
{
public dynamic class Vector
{
}
}
