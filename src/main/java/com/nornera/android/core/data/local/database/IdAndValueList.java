/*
 * Pairs each long id with a value by position in two parallel lists that add always extends
 * together, so index i of one matches index i of the other.
 */
package com.nornera.android.core.data.local.database;

import java.util.ArrayList;
import java.util.List;

public class IdAndValueList<E>
{

	private ArrayList<Long> ids = new ArrayList<Long>();
	private ArrayList<E> values = new ArrayList<E>();

	public IdAndValueList()
	{
	}

	public void add(long id, E value)
	{
		ids.add(id);
		values.add(value);
	}

	public long getId(int position)
	{
		return ids.get(position).longValue();
	}

	public E getValue(int position)
	{
		return values.get(position);
	}

	/**
	 * Returns the backing list itself, so changes made through it bypass add's pairing.
	 */
	public List<Long> getIds()
	{
		return ids;
	}

	public List<E> getValues()
	{
		return values;
	}

	public int size()
	{
		return ids.size();
	}

	public boolean isEmpty()
	{
		return ids.size() == 0;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("IdAndValueList");
		sb.append("{mIdList=").append(ids);
		sb.append(", mValueList=").append(values);
		sb.append('}');
		return sb.toString();
	}
}
