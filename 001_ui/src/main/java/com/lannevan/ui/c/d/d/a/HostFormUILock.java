/*
 * Switches the host form between a busy and an idle state by queuing a UIJob, whose body runs on
 * the SWT UI thread, so these methods can be called from background work. lock and unlock also
 * call enableControls on the shared ToolItemRegistry, where HostListComposite registers its tool
 * items and host tree. showLoader only shows the animation. Job names come from a table decoded
 * once when the class loads.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

class HostFormUILock {

	final LoaderAnimation animation;

	private static final String[] jobNames;

	static {
		// Each character is XORed with a key chosen by its position in the string.
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// The key repeats every five characters, so position 7 takes 7 % 5 = 2 and is
				// XORed with 118.
				switch (pos % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 57;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		jobNames = decoded;
	}


	HostFormUILock(LoaderAnimation animation) {
		this.animation = animation;
	}

	void lock() {
		new UIJob(jobNames[0]) {
			public IStatus runInUIThread(IProgressMonitor arg0) {
				ToolItemRegistry.INSTANCE.enableControls(false);
				animation.setVisible(true);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	void unlock() {
		new UIJob(jobNames[2]) {
			public IStatus runInUIThread(IProgressMonitor arg0) {
				ToolItemRegistry.INSTANCE.enableControls(true);
				animation.setVisible(false);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	void showLoader() {
		new UIJob(jobNames[1]) {
			public IStatus runInUIThread(IProgressMonitor arg0) {
				animation.setVisible(true);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

}
