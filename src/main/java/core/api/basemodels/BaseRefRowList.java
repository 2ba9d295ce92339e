/*
 * List of reference rows whose getByGUID returns the first row matching the GUID by
 * ApiGUID.isEquals, or null if none matches.
 */
package core.api.basemodels;

import core.models.ApiGUID;
import core.models.references.DBaseRefRow;

import java.util.ArrayList;

public class BaseRefRowList<T extends DBaseRefRow> extends ArrayList<T> {

	/**
	 * Ищет элемент по гуид
	 * 
	 * @param guid
	 * @return
	 */
	public T getByGUID(ApiGUID guid) {
		for (T roleAction : this) {
			if (ApiGUID.isEquals(guid, roleAction.guid))
				return roleAction;
		}
		return null;
	}
}
