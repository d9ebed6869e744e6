/*
 * Spinner item for car models or services, holding an id and a name.
 */
package com.example.carhelp.entity;

/**
 * 下拉框选项(车型、服务)：id和名称，显示名称
 */
public class cartlist {
	private int id;
	private String name;

	public cartlist() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name so an ArrayAdapter can show the name directly; an unset name gives null.
	 */
	@Override
	public String toString() {
		return name;
	}
}
