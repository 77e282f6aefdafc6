/*
 * Validates one ShellDataSource and gathers every problem found into a single Eclipse status.
 * validate runs the checks in a fixed order, and each failed check appends an error, or a warning
 * for an equivalent existing host, to the errors list. The status messages and plugin ids come
 * from the texts array, which the static block fills when the class loads. Because errors is never
 * cleared, each instance is meant for one validate call, as HostValidator.validate does by
 * creating a new one.
 */
package com.lannevan.ui.importer;

import com.google.common.base.Preconditions;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.timeframe.KeyFileValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ShellDataSourceValidator {

	private final ShellDataSource source;
	private final List<IStatus> errors = new ArrayList<IStatus>();
	private static final String[] texts;

	// Decodes the XOR-masked message texts.
	static {
		// Each pass XORs one character at a time with a key that repeats every five positions and
		// interns the result. Steps -1 through 11 store values at indices 0 through 12, and the
		// last step assigns the array to texts.
		String[] decoded = new String[13];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int slot = position;
					while (true) {
						char ch = work[slot];
						int key;
						switch (position % 5) {
							case 0:
								key = 73;
								break;
							case 1:
								key = 12;
								break;
							case 2:
								key = 126;
								break;
							case 3:
								key = 61;
								break;
							default:
								key = 76;
								break;
						}
						work[slot] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						slot = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (currentStep) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "";
							step = 4;
							continue outer;
						case 4:
							target[index] = value;
							target = decoded;
							index = 6;
							encoded = "";
							step = 5;
							continue outer;
						case 5:
							target[index] = value;
							target = decoded;
							index = 7;
							encoded = "";
							step = 6;
							continue outer;
						case 6:
							target[index] = value;
							target = decoded;
							index = 8;
							encoded = "";
							step = 7;
							continue outer;
						case 7:
							target[index] = value;
							target = decoded;
							index = 9;
							encoded = "";
							step = 8;
							continue outer;
						case 8:
							target[index] = value;
							target = decoded;
							index = 10;
							encoded = "";
							step = 9;
							continue outer;
						case 9:
							target[index] = value;
							target = decoded;
							index = 11;
							encoded = "";
							step = 10;
							continue outer;
						case 10:
							target[index] = value;
							target = decoded;
							index = 12;
							encoded = "";
							step = 11;
							continue outer;
						case 11:
							target[index] = value;
							texts = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public ShellDataSourceValidator(ShellDataSource source) {
		// A null source fails here with a NullPointerException, not later during validation.
		Preconditions.checkNotNull(source);
		this.source = source;
	}
	
	public IStatus validate() {
		runChecks();
		// Calling validate again on the same instance runs the checks a second time and adds every
		// status again.
		return errors.isEmpty() ? createOkStatus() : createMultiStatus();
	}

	private IStatus createOkStatus() {
		// With Status(severity, pluginId, message), texts[3] serves as the plugin id and texts[2]
		// as the message.
		return new Status(Status.OK, texts[3], texts[2]);
	}
	
	private IStatus createMultiStatus() {
		// The children go in in the order runChecks produced them, and MultiStatus takes the
		// highest child severity, so a result that holds only the duplicate warning is a warning,
		// not an error.
		return new MultiStatus(texts[0], Status.OK, errors.toArray(new IStatus[0]), texts[1], null);
	}
	
	/**
	 * Order here only fixes the order of statuses, since every check runs regardless of earlier
	 * failures, except that a null authenticator skips the credential checks.
	 */
	private void runChecks() {
		checkNotDuplicate();
		checkHost();
		checkPort();
		checkAuthenticator();
		checkJumpHost();
		checkDuplicateWarning();
	}

	private void checkNotDuplicate() {
		// isDuplicate returns false when another source already uses this description, so that
		// clash is what triggers this error.
		if (!HostValidator.isDuplicate(source)) {
			errors.add(ValidationStatus.error(texts[5]));
		}
	}
	
	private void checkHost() {
		if (StringUtils.isEmpty(source.getHost())) {
			errors.add(ValidationStatus.error(texts[4]));
		}
	}
	
	private void checkPort() {
		// Only zero and negative ports are rejected, so a value such as 70000 passes.
		if (source.getPort() <= 0) {
			errors.add(ValidationStatus.error(texts[8]));
		}
	}
	
	private void checkJumpHost() {
		if (isRecursiveJumpHost()) {
			errors.add(ValidationStatus.error(texts[7]));
		}
	}

	private boolean isRecursiveJumpHost() {
		ShellDataSource jumpThroughHost = source.getJumpThroughHost();
		// A source with no jump host cannot form a cycle, so it passes.
		if (jumpThroughHost == null) {
			return false;
		}
		return jumpThroughHost.isRecursivelyReferencingGivenHostAsJumpHost(source);
	}
	
	private void checkDuplicateWarning() {
		if (hasDuplicateSource()) {
			// This is the one check that adds a warning rather than an error.
			errors.add(ValidationStatus.warning(texts[6]));
		}
	}
	
	private boolean hasDuplicateSource() {
		List<ShellDataSource> sameHosts = HostValidator.findSameHosts(source);
		for (ShellDataSource sameHost : sameHosts) {
			// Sources are compared by their password-free comparable, so two sources that differ
			// only in password count as equivalent, and the first match ends the search.
			if (source.getLogicallyEquivalentComparableWithoutPassword().equals(sameHost.getLogicallyEquivalentComparableWithoutPassword())) {
				return true;
			}
		}
		return false;
	}

	private void checkAuthenticator() {
		Authenticator authenticator = source.getAuthenticator();
		// Returning early stops the username, password and key checks from calling methods on a
		// null authenticator.
		if (authenticator == null) {
			errors.add(ValidationStatus.error(texts[11]));
			return;
		}
		checkUsername(authenticator);
		checkPassword(authenticator);
		checkKeyPath(authenticator);
	}

	private void checkUsername(Authenticator authenticator) {
		if (StringUtils.isEmpty(authenticator.getUsername())) {
			errors.add(ValidationStatus.error(texts[10]));
		}
	}

	private void checkPassword(Authenticator authenticator) {
		// Only password authenticators get a password check and only key authenticators get a key
		// file check, so any other Authenticator type gets only the username check.
		if (authenticator instanceof PasswordAuthenticator) {
			PasswordAuthenticator passwordAuthenticator = (PasswordAuthenticator) authenticator;
			if (StringUtils.isEmpty(passwordAuthenticator.getPassword())) {
				errors.add(ValidationStatus.error(texts[12]));
			}
		}
	}
	
	private void checkKeyPath(Authenticator authenticator) {
		if (authenticator instanceof KeyAuthenticator) {
			KeyAuthenticator keyAuthenticator = (KeyAuthenticator) authenticator;
			boolean isValidKey = KeyFileValidator.isValid(keyAuthenticator.getKeyPath());
			if (!isValidKey) {
				errors.add(ValidationStatus.error(texts[9]));
			}
		}
	}
	
}
