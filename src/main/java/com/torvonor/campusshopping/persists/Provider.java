/*
 * Declares the persistence operations: create, find by key or field, store with a sync flag,
 * delete.
 */
package com.torvonor.campusshopping.persists;

import java.util.List;

public interface Provider<T> {
	public T createObject();

    public T findById(T t);

    public List<T> findListById(String fieldName, String keyval);

    public String store(T t);

    public String store(T t, boolean sync);

    public String delete(T t);
}
