/*
 * Serializable wrapper around a single string kept in a field named $ref, exposed through get$ref
 * and set$ref and echoed by toString.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class studentChild implements Serializable{
	private String $ref ;

	public String get$ref() {
		return $ref;
	}

	public void set$ref(String $ref) {
		this.$ref = $ref;
	}

	@Override
	public String toString() {
		return "studentChild [$ref=" + $ref + "]";
	}
}
