package com.lannevan.ui.status3;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.ItemModel;

import java.util.Date;
import java.util.Objects;

/**
 * One message of the status log: shown in the status tab and, for warnings, errors and feedback, in the message
 * bar of the tab given as detail. Two entries are equal when title, text, level and tab are.
 */
public class StatusEntry {

	private String title;
	private String text;
	private Severity level;
	private Date date = new Date();
	private ItemModel detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Severity getLevel() {
		return level;
	}

	public void setLevel(Severity level) {
		this.level = level;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** @return the tab the message belongs to, or null when it concerns no tab */
	public ItemModel getDetail() {
		return detail;
	}

	public void setDetail(ItemModel detail) {
		this.detail = detail;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		StatusEntry other = (StatusEntry) obj;
		return Objects.equals(title, other.title) && Objects.equals(text, other.text) && level == other.level
				&& Objects.equals(detail, other.detail);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, text, level, detail);
	}
}
