/*
 * Records one search entry: its text, creation time and a type taken from the TYPE_ constants. The
 * three-argument constructor derives the id from the text and type. Entries with the same text and
 * type therefore get the same id, while equals and hashCode ignore the creation time.
 */
package com.fentelin.qxkj.base.dao.model;

public class SearchCacheBean {

	/**
	 * These type codes are stored in the type field and fed into the id derivation.
	 */
	public static int TYPE_SCHOOL_SEARCH = 0;
	public static int TYPE_CIRCLE_SEARCH = 1;
	public static int TYPE_SHOP_SEARCH = 2;
	public static int TYPE_SCHOOL_BABY_SEARCH = 3;

	private Long id;

	private String searchText;

	private long createTime;

	private int type;


	public SearchCacheBean(){}

	public SearchCacheBean(Long id){
		this.id = id;
	}

	public SearchCacheBean(Long id,String searctText,long createTime,int type){
		this.id = id;
		this.searchText = searctText;
		this.createTime = createTime;
		this.type = type;
	}

	/**
	 * Unlike the other constructors, this one computes the id instead of accepting it. Searching
	 * "math" with type 1 always gives the same id.
	 */
	public SearchCacheBean(String searctText,long createTime,int type){
		this.searchText = searctText;
		this.createTime = createTime;
		this.type = type;
		this.id = getCacheSearchId(searctText,type);
	}

	/**
	 * Joins the text and the type into one string and takes its String hashCode, which is widened
	 * from int to long. For example, "abc" with type 2 hashes "abc2". A null text becomes "null2"
	 * through string concatenation, so no exception is thrown.
	 */
	public long getCacheSearchId(String searctText,int type){
		return (searctText + type).hashCode();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchCacheBean that = (SearchCacheBean) o;

		if (type != that.type) return false;
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		return !(searchText != null ? !searchText.equals(that.searchText) : that.searchText != null);

	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (searchText != null ? searchText.hashCode() : 0);
		result = 31 * result + type;
		return result;
	}
}
