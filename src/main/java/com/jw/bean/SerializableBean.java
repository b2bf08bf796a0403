/*
 * Common base that only makes subclasses java.io.Serializable; it holds no state.
 */
package com.jw.bean;

import java.io.Serializable;

public class SerializableBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}	
}
