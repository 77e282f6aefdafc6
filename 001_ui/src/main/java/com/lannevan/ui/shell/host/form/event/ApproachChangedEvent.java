/*
 * Identity event that also carries the identity change mode; the facade fills it with
 * IdentityChangeMode.fromSudoApproach of the new approach.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.sudo.identity.IdentityChangeMode;

public class ApproachChangedEvent extends IdentityEvent {

	private final IdentityChangeMode approach;

	public ApproachChangedEvent(ShellDataSource dataSource, IdentityChangeMode approach) {
		super(dataSource);
		this.approach = approach;
	}

	public IdentityChangeMode getApproach() {
		return this.approach;
	}

}
