/*
 * Pairs one student with a list of family members; both parts are null until their setters run.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 请求1603的一行：一个学生和他的家长。
 */
public class StudentManagerInfo {
	private StudentManagerChild child;
	/**
	 * The list reference is stored and returned without copying.
	 */
	private List<StudentManagerFamily> family;

	public StudentManagerChild getChild() {
		return child;
	}

	public void setChild(StudentManagerChild child) {
		this.child = child;
	}

	public List<StudentManagerFamily> getFamily() {
		return family;
	}

	public void setFamily(List<StudentManagerFamily> family) {
		this.family = family;
	}
}
