/*
 * Answers questions about a shell data source by comparing it with the other shell sources that
 * ConfigurationController holds. validate hands off to a new ShellDataSourceValidator, and
 * isDuplicate and findSameHosts both rely on findHostsByUuid.
 */
package com.lannevan.ui.importer;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class HostValidator {
	
	public static IStatus validate(ShellDataSource source) {
		return new ShellDataSourceValidator(source).validate();
	}
	
	public static boolean isDuplicate(ShellDataSource source) {
		return hasDuplicateDescription(source.getUuid(), source.getDescription());
	}

	/**
	 * Returns false as soon as another shell source has an equal description and true when none
	 * does, so isDuplicate returns false when the description clashes. Null descriptions compare
	 * as equal to each other.
	 */
	public static boolean hasDuplicateDescription(String uuid, String description) {
		List<ShellDataSource> sources = findHostsByUuid(uuid);
		for (ShellDataSource source : sources) {
			if (StringUtils.equals(description, source.getDescription())) {
				return false;
			}
		}
		return true;
	}
	
	static List<ShellDataSource> findSameHosts(ShellDataSource source) {
		return findHostsByUuid(source.getUuid());
	}
	
	/**
	 * Skips any source whose uuid equals the given one, which is how the source itself is left
	 * out, and keeps only ShellDataSource instances.
	 */
	private static List<ShellDataSource> findHostsByUuid(String uuid) {
		List<ShellDataSource> result = new ArrayList<ShellDataSource>();
		ConfigurationController controller = ApplicationRegistry.getBean(ConfigurationController.class);
		Set<DataSource> sources = controller.getDataSources();
		for (DataSource sourceCandidate : sources) {
			if (StringUtils.equals(uuid, sourceCandidate.getUuid()) || !(sourceCandidate instanceof ShellDataSource)) {
				continue;
			}
			result.add((ShellDataSource) sourceCandidate);
		}
		return result;
	}


}
