/*
 * Creates host tabs while holding the lock on a static flag. The flag is true only while the
 * HostTab constructor runs, so isCreating reports construction in progress, and the finally block
 * clears the flag even if the constructor throws.
 */
package com.lannevan.ui.hosts.tab;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;

public class HostTabFactory {

	private static final AtomicBoolean creating = new AtomicBoolean();

	public BaseTabItem create(CTabFolder tabFolder, TabItemHostModel model, int index) {
		int count = HostTab.createCount;
		BaseTabItem tabItem;
		synchronized (creating) {
			try {
				creating.set(true);
				tabItem = new HostTab(tabFolder, model, SWT.CLOSE, index);
			} finally {
				creating.set(false);
			}
		}
		if (AbstractItemModel.equalityToggle) {
			count++;
			HostTab.createCount = count;
		}
		return tabItem;
	}

	public static boolean isCreating() {
		return creating.get();
	}

}
