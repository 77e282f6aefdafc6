package com.lannevan.ui.application.registry;

public interface Action {
	public void perform();
}
