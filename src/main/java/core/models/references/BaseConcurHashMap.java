/*
 * Stores reference rows under an integer key and adds linear scans over the values: by guid, by
 * code, by a caller's check, plus a bulk reset of isChecked. The scans use ConcurrentHashMap's
 * weakly consistent iterator, so rows added or removed during a scan may or may not be seen. When
 * several rows match, the one returned depends on iteration order.
 */
package core.models.references;

import core.api.basemodels.BaseList;
import core.interfaces.CheckContains;
import core.models.ApiGUID;

import java.util.Iterator;
import java.util.Map;

public class BaseConcurHashMap<T extends DBaseRefRow>
extends BaseConcHashMap<Integer, T>
{
	public void setIsChecked( boolean is )
	{
		Iterator<Map.Entry<Integer, T>> itReferences = this.entrySet().iterator();
		while ( itReferences.hasNext() )
		{
			DBaseRefRow value = itReferences.next().getValue();
			value.isChecked = is;
		}
	}
	
	/**
	 * This overloads the map's get rather than overriding it. An int or Integer argument still
	 * selects the key lookup; only an ApiGUID takes this scan, which returns null when no row
	 * matches.
	 */
	public T get( ApiGUID guid )
	{
		T result = null;
		Iterator<Map.Entry<Integer, T>> itReferences = this.getIterator();
		while ( itReferences.hasNext() )
		{
			T value = itReferences.next().getValue();
			if ( !ApiGUID.isEquals( value.guid, guid ) ) continue;
			result = value;
			break;
		}
		return result;
	}
	
	public T findByCode( int code )
	{
		T result = null;
		Iterator<Map.Entry<Integer, T>> itReferences = this.getIterator();
		while ( itReferences.hasNext() )
		{
			T value = itReferences.next().getValue();
			if ( value.code != code ) continue;
			result = value;
			break;
		}
		return result;
	}
	
	public T find( CheckContains<T> checkStrategy )
	{
		T result = null;
		if ( checkStrategy == null )
		{
			return result;
		}
		Iterator<Map.Entry<Integer, T>> it = this.getIterator();
		while ( it.hasNext() )
		{
			T value = it.next().getValue();
			if ( !checkStrategy.contains( value ) ) continue;
			result = value;
			break;
		}
		return result;
	}
	
	@Override
	public BaseList<T> findAll( CheckContains<T> checkStrategy )
	{
		BaseList<T> list = new BaseList<T>();
		if ( checkStrategy == null )
		{
			return list;
		}
		Iterator<Map.Entry<Integer, T>> it = this.getIterator();
		while ( it.hasNext() )
		{
			T value = it.next().getValue();
			if ( !checkStrategy.contains( value ) ) continue;
			list.add( value );
		}
		return list;
	}
}
