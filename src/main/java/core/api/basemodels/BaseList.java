/*
 * ArrayList with predicate lookups and a depth-first flattening of nested lists. Results keep the
 * runtime subclass of the list they came from.
 */
package core.api.basemodels;

import core.helpers.CommonHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.function.Predicate;

public class BaseList<T> extends ArrayList<T> {

	@SuppressWarnings("unchecked")
	private BaseList<T> createInstance() {
		BaseList<T> connectionList = new BaseList<T>();
		try {
			connectionList = (BaseList<T>) getClass().newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			try {
				connectionList = (BaseList<T>) CommonHelper.createClass(getClass());
			} catch (IllegalAccessException | InvocationTargetException | InstantiationException | NoSuchMethodException e1) {
				e1.printStackTrace();
			}
		}
		return connectionList;
	}



	private BaseList<T> getChild(T parent) throws IllegalAccessException {
		// Looks only at fields declared by the element's own class and takes the first whose type
		// is exactly this list's class. An inaccessible field throws, which getAllLines treats as
		// no children.
		Field[] fields = parent.getClass().getDeclaredFields();

		for (Field field : fields) {
			if (field.getType() == getClass()) {
				return (BaseList<T>) field.get(parent);
			}
		}
		return null;
	}

	private BaseList<T> getAllLines(BaseList<T> children) {
		BaseList<T> result = createInstance();

		// Each element is followed by its flattened children, so A with children B and C, where B
		// holds D, gives A, B, D, C.
		for (T t : children) {
			result.add(t);

			BaseList<T> list = null;
			try {
				list = getChild(t);
			} catch (IllegalAccessException e) {

			}
			if (list != null && list.size() > 0) {
				result.addAll(getAllLines(list));
			}
		}
		return result;
	}

	public BaseList<T> getAllLines() {
		return getAllLines(this);
	}

	public T get(Predicate<T> action) {
		for (int i = 0; i < size(); i++) {
			T result = get(i);
			if (action.test(result))
				return result;
		}
		return null;
	}

	public BaseList<T> select(Predicate<T> action) {
		BaseList<T> result = createInstance();
		for (int i = 0; i < size(); i++) {
			T res = get(i);
			if (action.test(res))
				result.add(res);
		}
		return result;
	}

	public int count(Predicate<T> action) {
		int result = 0;
		for (T res: this)
			if (action.test(res))
				result++;
		return result;
	}



}
