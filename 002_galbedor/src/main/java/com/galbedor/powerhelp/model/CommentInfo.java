/*
 * Serializable holder of an id and three values, so it can travel in intent extras; text fields
 * start empty and likes starts at 0, so unset values never read as null.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;

/**
 * 求购信息 (purchase requirement): title holds the date, likes the state
 */
public class CommentInfo implements Serializable {

	private int id;
	private String content = "";
	private String title = "";
	private int likes;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getLikes() { return likes; }
	public void setLikes(int likes) { this.likes = likes; }
}
