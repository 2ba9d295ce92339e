package core.api.basemodels;

import core.models.references.BaseClass;

import java.util.ArrayList;

public class BaseGroupList<T extends BaseClass> extends ArrayList<T> {
	

	public BaseGroupList() {
		super();
	}
	
	
	/**
	 * Возвращает список элементов, являющихся детьми для метки id
	 * 
	 * @param parent_id
	 * @return
	 */
	public BaseGroupList<T> getChildren(int parent_id) {
		// A parent_id of zero or below has no children, so items without a parent are never
		// matched as children.
		BaseGroupList<T> children = new BaseGroupList<T>();
		if (parent_id > 0) {
			for (T t : this)
				if (t.parent_ident == parent_id)
					children.add(t);
		}
		return children;
	}

	
	/**
	 * Этот метод проверяет удаленных, и устанавливает удалеными все дочерние элементы
	 */
	private void setDropped(T refCl) {
		// Recurses through parent_ident links. A cycle in those links never ends.
		BaseGroupList<T> children = getChildren(refCl.ident);
		for (T child : children) {
			child.isDropped = true;
			setDropped(child);
		}
		refCl.isDropped = true;
	}

	
	/**
	 * Помечает удалеными все дочерние узлы коллекции
	 */
	public void markDropped() {
		// Every dropped item starts the cascade, a top-level one too.
		for (int i = 0; i < this.size(); i++) {
			T refCl = get(i);
			if (refCl.isDropped) {
				setDropped(refCl);
			}
		}
	}
	
}
