/*
 * Lays out a status strip as a row of left, middle and right groups, where only the middle group
 * takes spare width. Each added component goes into one group: its control is created, that
 * group's grid is reset to one column per child so everything stays on one row, and the group is
 * laid out, which also lays out the whole strip.
 */
package com.lannevan.ui.application.h;

import com.lannevan.ui.colors.ToolBarButtonMaker;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StatusBar
{

private static final int columnCount = 5;
private final Composite bar;
private Composite leftGroup;
private Composite middleGroup;
private Composite rightGroup;


public StatusBar( Composite parent )
{
	bar = new Composite(parent, SWT.NONE);
	configureBar();
	createSections();
}


public void refresh()
{
	bar.layout();
}


/**
 * Rejects any section other than SWT.LEFT, SWT.CENTER or SWT.RIGHT with IllegalArgumentException;
 * since these constants differ, each call attaches the component to exactly one group whatever the
 * flag holds.
 */
public void addComponent( PanelComponent component, int section )
{
	boolean flag=CombinedView.flag;
	
	if(!(section == SWT.LEFT || section == SWT.CENTER || section == SWT.RIGHT))
	{
		throw new IllegalArgumentException();
	}

	if(section == SWT.LEFT)
	{
		attachComponent(leftGroup, component);
		if(!flag)
		return;
	}

	if(section == SWT.CENTER)
	{
		attachComponent(middleGroup, component);
		if(!flag)
		return;
	}

	if(section == SWT.RIGHT)
	{
		attachComponent(rightGroup, component);
	}
}


private void attachComponent( Composite group, PanelComponent component )
{
	component.createControl(group);

	//set grid layout columns count
	Composite parent = group;
	// Counts children after createControl so the new control is included; a group holding three
	// components gets three columns.
	int columnCount = parent.getChildren().length;
	setColumnCount(group, columnCount);

	//refresh item
	group.layout();
}


private void createSections()
{
	// Created in the order left, separator, middle, right, which is the order they fill the
	// strip's columns.
	leftGroup = createSection();
	configureSection(leftGroup, false);
	ToolBarButtonMaker.createToolItemWithStyle(bar, SWT.SEPARATOR);

	middleGroup = createSection();
	configureSection(middleGroup, true);

	rightGroup = createSection();
	configureSection(rightGroup, false);
}


private void setColumnCount( Composite group, int count )
{
	GridLayoutFactory.swtDefaults().numColumns(count).spacing(10, 0).margins(5, 0).applyTo(group);
}


private void configureSection( Composite group, boolean horizontalGrab )
{
	GridDataFactory.fillDefaults().grab(horizontalGrab, false).applyTo(group);
	GridLayoutFactory.swtDefaults().spacing(10, 0).margins(5, 0).applyTo(group);
}


private void configureBar()
{
	// The strip spans the full width and asks for at least 25 pixels of height.
	GridDataFactory.fillDefaults().minSize(-1, 25).grab(true, false).applyTo(bar);
	GridLayoutFactory.swtDefaults().numColumns(columnCount).margins(0, 0).applyTo(bar);
}


private Composite createSection()
{
	// Laying out a group also lays out the strip, so a group whose size changes pushes its
	// neighbours along.
	Composite group = new Composite(bar, SWT.NONE)
	{
		@Override
		public void layout()
		{
			super.layout();
			getParent().layout();
		}
	};
	return group;
}
	
}
