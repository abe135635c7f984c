/*
 * A ViewModel base that hands out one MutableLiveData per Class key. Each holder is created on
 * first request and then cached for the ViewModel's lifetime, so every caller asking with the same
 * Class shares one holder. Single values and lists are cached in separate maps. ResultAns is a
 * plain carrier of a code, a message, a type and either one item or a list.
 */
package com.velvono.util.lifecycle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractViewModel extends ViewModel {

	/**
	 * Only getMutableLiveData fills this map, so each value's type parameter matches its Class
	 * key.
	 */
	private final Map<Class<?>, MutableLiveData<?>> map = new HashMap<>();
	private final Map<Class<?>, MutableLiveData<?>> map2 = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> MutableLiveData<T> getMutableLiveData(Class<T> tClass) {
		MutableLiveData<T> data = (MutableLiveData<T>) map.get(tClass);
		if (data == null) {
			data = new MutableLiveData<>();
			map.put(tClass, data);
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public <T> MutableLiveData<List<T>> getMutableLiveDataList(Class<T> tClass) {
		// This map is kept apart from the single-value map, so a List<T> holder never replaces the
		// T holder for the same class.
		MutableLiveData<List<T>> data = (MutableLiveData<List<T>>) map2.get(tClass);
		if (data == null) {
			data = new MutableLiveData<>();
			map2.put(tClass, data);
		}
		return data;
	}

	public static class ResultAns<T> {
		public static final int TYPE_NONE = 1;
		private int code;
		private String message;
		private int type;
		private T mData;
		private List<T> mList;

		public ResultAns() {
			// TYPE_NONE is passed as the code, so a default result has code 1, an empty message
			// and type TYPE_NONE.
			this(TYPE_NONE, "");
		}

		public final void set(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public ResultAns(int code, String message) {
			this(code, message, TYPE_NONE);
		}

		public ResultAns(int code, String message, int type) {
			this.code = code;
			this.message = message;
			this.type = type;
		}

		public ResultAns(int code, String message, int type, T data) {
			this.code = code;
			this.message = message;
			this.type = type;
			this.mData = data;
		}

		/**
		 * The list is copied into a new ArrayList, so later changes to the caller's list don't
		 * show here; a null list leaves mList null.
		 */
		public ResultAns(int code, String message, int type, List<T> list) {
			this(code, message, type);
			if (list != null) {
				mList = new ArrayList<>(list.size());
				mList.addAll(list);
			}
		}

		public int getCode() {
			return code;
		}

		public T getData() {
			return mData;
		}

		public final List<T> getList() {
			return mList;
		}

		public String getMessage() {
			return message;
		}

		public final int getType() {
			return type;
		}

		/**
		 * Only the type field is compared; code and message play no part.
		 */
		public final boolean isMatch(int type) {
			return this.type == type;
		}

		public final void setType(int type) {
			this.type = type;
		}
	}
}
