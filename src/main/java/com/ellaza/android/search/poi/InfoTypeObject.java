/*
 * One node of a category tree. Each node holds its name, code and flag, and children holds nested
 * nodes of the same type, so the tree can be of any depth.
 */
package com.ellaza.android.search.poi;

import java.util.List;

/**
 * 周边分类（子分类在 children 中）
 */
public class InfoTypeObject {
	private String typeName;
	private String typeCode;
	private String expandFlag;
	/**
	 * A node whose children were never set returns null here, not an empty list, so code that
	 * walks the tree must check for both.
	 */
	private List<InfoTypeObject> children;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getExpandFlag() {
		return expandFlag;
	}

	public void setExpandFlag(String expandFlag) {
		this.expandFlag = expandFlag;
	}

	public List<InfoTypeObject> getChildren() {
		return children;
	}

	public void setChildren(List<InfoTypeObject> children) {
		this.children = children;
	}
}
