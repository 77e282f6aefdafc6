/*
 * Registers the table result service when the bundle starts, and logs a debug message on start and
 * on stop. start reads the static countingEnabled flag once and installs a new TableService
 * through UIBeanConfig. It then constructs a FileScrollerInitializer, and increments
 * AbstractTableViewer.sharedCounter only when the flag was set. The log texts come from the
 * messages array, which the static initializer fills before either lifecycle method runs.
 */
package com.lannevan.ui.table;

import com.lannevan.ui.spring.UIBeanConfig;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;
import com.lannevan.ui.table.scroller.support.FileScrollerInitializer;
import com.lannevan.ui.table.service.TableService;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class UITableActivator implements BundleActivator {
	private static final Logger logger = Logger.getLogger(UITableActivator.class);
	
	public static boolean countingEnabled;
	private static final String[] messages;

	public void start(BundleContext context) throws Exception {
		boolean bl = countingEnabled;
		logger.debug(messages[1]);
		UIBeanConfig.setResultService(new TableService());
		new FileScrollerInitializer();
		if (bl) {
			AbstractTableViewer.sharedCounter += 1;
		}
	}

	public void stop(BundleContext context) throws Exception {
		logger.debug(messages[0]);
	}

	// Decodes the XOR-encoded log messages.
	static {
		String[] decoded = new String[2];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int stage = -1;
		// Each pass XORs every character with a key that cycles through five values by position,
		// interns the result and stores it. The first pass (stage -1) fills slot 0, then switches
		// to slot 1 and stage 0; the second pass publishes the array to messages and leaves the
		// loop.
		outer:
		while (true) {
			int currentStage = stage;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean decodeNext = length == 1;
			while (true) {
				if (decodeNext) {
					int key;
					switch (pos % 5) {
						case 0: key = 'y';
						break;
						case 1: key = 'e';
						break;
						case 2: key = '2';
						break;
						case 3: key = 9;
						break;
						default: key = 'V';
						break;
					}
					chars[pos] = (char) (chars[pos] ^ key);
					pos += 1;
					decodeNext = false;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (currentStage) {
						case 0:
							target[index] = value;
							messages = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							stage = 0;
							continue outer;
					}
				}
				decodeNext = true;
			}
		}
	}
}
