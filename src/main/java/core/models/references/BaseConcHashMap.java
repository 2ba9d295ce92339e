/*
 * Extends ConcurrentHashMap with an entry iterator and a search that collects each value accepted
 * by a given check into a new list, in the map's iteration order.
 */
package core.models.references;

import core.api.basemodels.BaseList;
import core.interfaces.CheckContains;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseConcHashMap<K, V>
extends ConcurrentHashMap<K, V>
{
	public Iterator<Map.Entry<K, V>> getIterator()
	{
		return this.entrySet().iterator();
	}
	
	public BaseList<V> findAll( CheckContains<V> checkStrategy )
	{
		BaseList<V> list = new BaseList<V>();
		// A null check yields an empty list, not all of the values.
		if ( checkStrategy == null )
		{
			return list;
		}
		Iterator<Map.Entry<K, V>> itr = this.getIterator();
		while ( itr.hasNext() )
		{
			V value = itr.next().getValue();
			if ( !checkStrategy.contains( value ) ) continue;
			list.add( value );
		}
		return list;
	}
}
