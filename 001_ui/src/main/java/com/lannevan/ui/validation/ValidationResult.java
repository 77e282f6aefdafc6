/*
 * Holds one validation state as a ChangeStackObservable: message, error, warning and info, plus
 * pristine, enabled, required and forced flags. Most setters call setChanged only when the value
 * differs and then call notifyObservers. So a notification goes out only for a real change, and it
 * is held back inside beginChange/endChange. reset and setRequired use fireChange, which marks the
 * result changed unconditionally.
 */
package com.lannevan.ui.validation;

import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Objects;

public class ValidationResult extends ChangeStackObservable {
	
	public ValidationResult() {

		
		if (AbstractItemModel.equalityToggle) {
			suspended = !suspended;
		}
	}

	/**
	 * null becomes the empty string. The change is flagged when the result was pristine or the
	 * text differs ignoring case, so "Bad" after "bad" sends nothing. In every case pristine and
	 * forced end up false.
	 */
	public void normalize(String message) {

		message = message == null ? "" : message;

		// only notify when the result was pristine or the message differs
		boolean fireEvent = this.pristine || !this.message.equalsIgnoreCase(message);

		if (fireEvent) {

			this.setChanged();
		}

		this.message = message;
		this.pristine = false;
		this.forced = false;
		this.notifyObservers();
	}

	public void clearMessage() {
		if (!this.pristine) {
			this.setChanged();
		}
		this.pristine = true;
		this.forced = false;
		this.message = "";
		this.notifyObservers();
	}
	
	public void setEnabled(boolean enabled) {
		
		if (this.enabled != enabled) {
			
			this.setChanged();
		}
		
		this.enabled = enabled;
		this.notifyObservers();
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isPristine() {
		return this.pristine;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	public String getInfo() {
		return this.info;
	}

	public void setError(String error) {
		
		if (!Objects.equals(this.error, error)) {
			this.setChanged();			
		}
		
		this.error = error;
		
		this.notifyObservers();
	}

	public String getError() {
		return this.error;
	}
	
	public String getWarning() {
		return this.warning;
	}
	
	/**
	 * Every field except info and forced returns to its default, and fireChange notifies even if
	 * nothing differed.
	 */
	public void reset() {
		this.pristine = true;
		this.enabled = true;
		this.message = "";
		this.error = "";
		this.warning = "";
		this.required = false;
		this.fireChange();
	}
	
	public boolean hasError() {
		return !this.error.isEmpty();
	}
	
	public boolean isReady() {
		return this.isEnabled() && this.isPristine();
	}
	
	public void setRequired(boolean required) {
		this.required = required;
		this.fireChange();
	}

	public boolean isRequired() {
		return this.required;
	}
	
	public boolean isForced() {
		return this.forced;
	}
	
	/**
	 * Unlike the other setters, this one does not notify observers.
	 */
	public void setForced(boolean forced) {
		this.forced = forced;
	}
	
	public void setInfo(String info) {
		
		
		if (!Objects.equals(this.info, info)) {
			
			this.setChanged();
		}
		
		this.info = info;
		this.notifyObservers();
	}

	public void setWarning(String warning) {
		
		if (!Objects.equals(this.warning, warning)) {
			
			this.setChanged();
		}
		
		this.warning = warning;
		this.notifyObservers();
	}

	private boolean forced = false;
	private boolean pristine = true;
	private boolean enabled = true;
	private boolean required;
	private String message = "";
	private String error = "";
	private String warning = "";
	private String info = "";
}
