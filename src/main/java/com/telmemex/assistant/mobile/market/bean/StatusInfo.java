/*
 * Mutable holder for a status entry: id, title, description, level, rank and priority. id can be
 * set but has no getter. The numbers start at 0 and the strings at null until set.
 */
package com.telmemex.assistant.mobile.market.bean;

public final class StatusInfo {
	private int id;
	private String title;
	private String description;
	private int level;
	private int rank;
	private int priority;
	
	public final int getPriority(){
		return this.priority;
	}
	
	public final void setPriority(int priority){
		this.priority = priority;
	}
	
	public final void setTitle(String title){
		this.title = title;
	}
	
	public final int getRank(){
		return this.rank;
	}
	
	public final void setRank(int rank){
		this.rank = rank;
	}
	
	public final void setDescription(String description){
		this.description = description;
	}
	
	public final String getTitle(){
		return this.title;
	}
	
	public final void setId(int id) {
		this.id = id;
	}
	
	public final String getDescription(){
		return this.description;
	}

	public final void setLevel(int level){
		this.level = level;
	}
	
	public final int getLevel(){
		return this.level;
	}
}
