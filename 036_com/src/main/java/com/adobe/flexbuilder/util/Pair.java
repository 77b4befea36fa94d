package com.adobe.flexbuilder.util;

/**
 * A simple pair type.
 * 
 * @param <L> The type of the left object
 * @param <R> The type of the right object
 */
public class Pair<L, R>
{
	/**
	 * Creates a pair with the given objects; these values are immutable and final.
	 */
	public Pair(L l, R r)
	{
		fLeft = l;
		fRight = r;
	}
	
	/**
	 * 
	 * @return The left object in this pairing
	 */
	public L getLeft()
	{
		return fLeft;
	}
	
	/**
	 * 
	 * @return The right object in this pairing
	 */
	public R getRight()
	{
		return fRight;
	}
	
	/**
	 * Two pairs are the same if their members are pairwise the same, using their respective equals():<br>
	 * <br>
	 * if (obj instanceof Pair) {<br>
	 * &nbsp;&nbsp;return (fLeft == otherPair.fLeft || (fLeft != null && fLeft.equals(otherPair.fLeft))) &&<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(fRight == otherPair.fRight || (fRight != null && fRight.equals(otherPair.fRight)));<br>
	 * }
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class comparison keeps equals symmetric if Pair is subclassed, unlike an
		// instanceof check.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Null members are equal only to null members, matching the null handling in hashCode.
		if (fLeft == null)
		{
			if (other.fLeft != null)
			{
				return false;
			}
		}
		else if (!fLeft.equals(other.fLeft))
		{
			return false;
		}
		if (fRight == null)
		{
			if (other.fRight != null)
			{
				return false;
			}
		}
		else if (!fRight.equals(other.fRight))
		{
			return false;
		}
		return true;
	}
	
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal pairs always have equal hash codes; null counts
		// as 0.
		result = prime * result + ((fLeft == null) ? 0 : fLeft.hashCode());
		result = prime * result + ((fRight == null) ? 0 : fRight.hashCode());
		return result;
	}
	
	public String toString()
	{
		return "(" + fLeft + ", " + fRight + ")";
	}

	private final L fLeft;
	private final R fRight;
}
