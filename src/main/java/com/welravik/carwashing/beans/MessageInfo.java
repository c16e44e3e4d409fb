/*
 * Holds one message to the user: id, title, creation time and content, all as text. The class is
 * Serializable so a message can be put into an Intent or a Bundle.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

/**
 * A message to the user.
 */
public class MessageInfo implements Serializable {

	/**
	 * A serialized stream written with a different value fails to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8358097137101631660L;

	private String id;
	private String title;
	private String createTime;
	private String content;

	public MessageInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
