/*
 * Carries out the actions of a data source tab: saving the edited selection back into the cluster
 * registry and configuration, moving sources between clusters, duplicating and adding sources,
 * setting credentials, and filtering imported hosts. State is shared through the selection model,
 * the cluster registry and the configuration controller given to the constructor, and most actions
 * take their input from the selection model. Saving runs a fixed chain of guards (profiles in use,
 * open SSH consoles, a deletion confirmation, a disconnect confirmation) before applying sources.
 * User-facing texts come from a table decoded once at class load and picked by index.
 */
package com.lannevan.ui.datasource.actions;

import com.google.common.base.Objects;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.api.matching.DataSourceMatching;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.controller.SourceComparator;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.importer.HostSettings;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.hosts.view.HostDialogFactory;
import com.lannevan.ui.hosts.view.HostSelectDialog;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.hosts.naming.HostNameUtils;
import com.lannevan.ui.ssh.view.SSHConsoleTab;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.n.d.MainTabFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Logic related to cluster and profile actions.
 */
public class DataSourceActions
{

	private final TabItemHostModel view;

	private final DataSourceRegistry clusters;

	private final ConfigurationController configuration;

	private final SelectionModel settings;

	private final ProfilesUsedBySearchOrTailController profiles;

	/**
	 * Message texts for status events and dialogs, looked up only by fixed index, so reordering
	 * the table changes which text every call site shows.
	 */
	private static final String[] TEXTS;

	static
	{
		// The texts are kept encoded and decoded once when the class loads.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "" };

		TEXTS = new String[ encoded.length ];

		for ( int index = 0; index < encoded.length; index++ )
		{
			TEXTS[ index ] = decode( encoded[ index ] );
		}
	}

	/**
	 * Reverses the stored form by XOR-ing each character with one of five keys chosen by position
	 * modulo 5, so positions 0, 5 and 10 share a key, positions 1, 6 and 11 share the next, and so
	 * on; applying the same XOR twice restores the input, and the result is interned.
	 */
	private static String decode( String value )
	{
		char[] chars = value.toCharArray();

		for ( int position = 0; position < chars.length; position++ )
		{
			int key;

			switch ( position % 5 )
			{
				case 0:
					key = 57;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 123;
					break;
			}

			chars[ position ] = (char)( chars[ position ] ^ key );
		}

		return new String( chars ).intern();
	}

	public DataSourceActions( TabItemHostModel view, DataSourceRegistry clusters, SelectionModel settings,
			ConfigurationController configuration )
	{
		this.view = view;
		this.clusters = clusters;
		this.settings = settings;
		this.configuration = configuration;
		profiles = ProfilesUsedBySearchOrTailController.getInstance();
	}

	public TabItemHostModel getView()
	{
		return view;
	}

	public SelectionModel getSettings()
	{
		return settings;
	}

	public DataSourceRegistry getClusters()
	{
		return clusters;
	}

	public Optional<ShellDataSource> getSelectedDataSource()
	{
		return settings.getSingleSource();
	}

	/**
	 * Recomputed on every call by matching the currently available items against
	 * configuration.getProfiles(); nothing is cached.
	 */
	public Set<DataProfile> getProfiles()
	{
		List<DataSource> options = settings.getAvailableItems();

		return findProfiles( options );
	}

	/**
	 * Recomputed on every call by matching the available items against all configured data
	 * sources.
	 */
	public Set<DataPath> getEndpoints()
	{
		List<DataSource> options = settings.getAvailableItems();

		return findEndpoints( options );
	}

	/**
	 * Find sources that will be consumed based on the given data source options.
	 * 
	 * @param options
	 *            data source options.
	 * 
	 * @return the sources that would be used  by the options
	 */
	private Set<DataPath> findEndpoints( List<DataSource> options )
	{
		return DataSourceMatching.matchEndpoints( options, configuration.getAllDataSources() );
	}

	/**
	 * Find matching profiles based on the given list of sources.
	 * 
	 * @param options existing data source models in the tree
	 * 
	 * @return the matching profiles
	 */
	private Set<DataProfile> findProfiles( List<DataSource> options )
	{
		return DataSourceMatching.matchProfiles( options, configuration.getProfiles() );
	}

	/**
	 * Each guard returns early. The first two record a warning on this tab, while a declined
	 * dialog returns silently. Sources are applied only after both the deletion warning, when one
	 * exists, and the disconnect question are accepted.
	 */
	public void save()
	{
		List<ShellDataSource> sources = settings.getAvailableSources();

		// The stream collects a new list, so the profiles controller receives a separate list
		// object rather than the one from the selection model.
		boolean profilesExist = profiles.isUsedBySources( sources.stream().collect( Collectors.toList() ) );
		
		if ( profilesExist )
		{
			StatusController.getInstance().recordEventForTab( Severity.WARN, getView(), TEXTS[ 26 ] );
			
			return;
		}
		else if ( hasActiveConsoleFor( sources ) )
		{
			StatusController.getInstance().recordEventForTab( Severity.WARN, getView(), TEXTS[ 24 ] );
			
			return;
		}
		
		Optional<String> deletionWarning = buildDeletionWarning();

		if ( deletionWarning.isPresent() )
		{
			boolean doContinue = MessageDialog.openConfirm( getActiveShell2(), TEXTS[ 25 ], deletionWarning.get() );

			if ( !doContinue )
			{
				return;
			}
		}


		if ( confirmDisconnect() )
		{
			applyDataSources( sources );
		}
	}

	/**
	 * Scans every tab of every main tab folder; only SSH console tabs count, and the match uses
	 * List.contains, so equals on the console's data source decides.
	 */
	private boolean hasActiveConsoleFor( List<ShellDataSource> sources )
	{
		return MainTabFolder.getAllTabFolders().stream()
				.flatMap( tabFolder -> Arrays.stream( tabFolder.getTabs() ) )
				.filter( SSHConsoleTab.class::isInstance )
				.map( SSHConsoleTab.class::cast )
				.map( SSHConsoleTab::getConsole )
				.anyMatch( console -> sources.contains( console.getDataSource() ) );
	}

	/**
	 * Yields a warning only when there is at least one available item and those items match at
	 * least one profile or endpoint; otherwise it is empty and save skips the confirmation.
	 */
	private Optional<String> buildDeletionWarning()
	{
		List<DataSource> options = settings.getAvailableItems();
		int hostCount = options.size();
		final int profileCount = findProfiles( options ).size();
		final int endpointCount = findEndpoints( options ).size();

		if ( hostCount > 0 &&
				( profileCount > 0 || endpointCount > 0 ) )
		{
			StringBuilder out = new StringBuilder();
			
			out.append( TEXTS[ 17 ] );
			// Texts are chosen by singular or plural count; for 2 hosts, 1 profile and 3 endpoints
			// the trace picks host texts 7, 4, 13, 3 and 5, profile text 9 after "1", connector 11
			// because endpoints follow, and endpoint text 19 after "3".
			out.append( hostCount > 1 ? TEXTS[ 7 ] : TEXTS[ 10 ] );
			
			if ( profileCount > 0 )
			{
				out.append( hostCount > 1 ? TEXTS[ 4 ] : TEXTS[ 8 ] );
				out.append( profileCount );
				out.append( profileCount > 1 ? TEXTS[ 21 ] : TEXTS[ 9 ] );
				
				if ( endpointCount > 0 )
				{
					out.append( TEXTS[ 11 ] );
				}
			}
			if ( endpointCount > 0 )
			{
				out.append( hostCount > 1 ? TEXTS[ 13 ] : TEXTS[ 2 ] );
				out.append( endpointCount );
				out.append( endpointCount > 1 ? TEXTS[ 19 ] : TEXTS[ 15 ] );
			}
			
			out.append( TEXTS[ 20 ] );
			out.append( hostCount > 1 ? TEXTS[ 3 ] : TEXTS[ 18 ] );
			out.append( TEXTS[ 16 ] );
			out.append( hostCount > 1 ? TEXTS[ 5 ] : TEXTS[ 6 ] );
			out.append( TEXTS[ 12 ] );
			out.append( TEXTS[ 14 ] );
			
			return Optional.of( out.toString() );
		}
		else
		{
			return Optional.<String> empty();
		}
	}

	/**
	 * Lists each item from getMissingChildren on its own line between an opening and a closing
	 * text; with no missing children it returns true without showing a dialog.
	 */
	private boolean confirmDisconnect()
	{
		List<DataSource> disconnects = settings.getMissingChildren();

		if ( disconnects.size() > 0 )
		{
			StringBuilder message = new StringBuilder( TEXTS[ 22 ] );
			
			disconnects.stream()
					.forEach( dataSource -> message.append( TEXTS[ 27 ] ).append( dataSource.getDescription() ).append( "\n" ) );
			
			message.append( TEXTS[ 23 ] );

			MessageBox box = new MessageBox( getActiveShell2(), SWT.ICON_QUESTION | SWT.YES | SWT.NO );
			
			box.setMessage( message.toString() );
			
			int result = box.open();

			// Any result other than No, including closing the box another way, counts as consent.
			return result != SWT.NO;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Parent for dialogs; SWT returns null here when no shell of the default display is active.
	 */
	private Shell getActiveShell2()
	{
		return Display.getDefault().getActiveShell();
	}

	/**
	 * Apply data sources to the tree.
	 * 
	 * @param sources
	 *            to apply
	 */
	void applyDataSources( List<ShellDataSource> sources )
	{
		List<DataSourceCluster> selectedClusters = settings.getActiveClusters();
		
		boolean noSources = sources.isEmpty();
		
		// Active clusters are removed before anything is added, and the registry is told whether
		// the incoming list is empty.
		if ( !selectedClusters.isEmpty() )
		{
			clusters.removeClusters( selectedClusters, noSources );
		}
		
		// Add sources to the registry
		
		if ( !sources.isEmpty() )
		{
			// Runs before configuration receives the sources, so it sees the registry after the
			// removal above.
			closeEmptyClusters( sources );
			
			configuration.addDataSources( sources.stream().collect( Collectors.toList() ) );
		}
	}
	
	/**
	 * Passes to the registry each cluster of the given sources whose sources are all
	 * among the given ones and which is not inactive.
	 * 
	 * @param sources which are added
	 */
	private void closeEmptyClusters( List<ShellDataSource> sources )
	{
		// Clusters listed as inactive are never passed on below.
		List<DataSourceCluster> inactiveClusters = settings.getInactiveClusters();
		
		// Each cluster is handled only once
		
		Set<DataSourceCluster> modifiedClusters = new HashSet<>();
		
		// Test each of the added hosts
		
		for ( ShellDataSource source: sources )
		{
			// Lookup is by each source's cluster name; a source whose cluster is not registered is
			// skipped by ifPresent.
			Optional<DataSourceCluster> result = clusters.findCluster( source.getCluster() );
			
			result.ifPresent( selectedCluster -> 
			{	
				if ( !modifiedClusters.contains( selectedCluster ) )
				{
					if ( !inactiveClusters.contains( selectedCluster ) )
					{
						// Cluster A holding s1 and s2 is passed on once for sources [s1, s2] (the
						// set stops a second pass via s2) but not for [s1]; a cluster with no
						// sources always passes containsAll.
						if ( sources.containsAll( selectedCluster.getSources() ) )
						{
							clusters.addCluster( selectedCluster );
							
							modifiedClusters.add( selectedCluster );
						}
					}
				}
			});
		}
	}
	
	/**
	 * Move selected sources to another cluster.
	 * 
	 * @param clusterName
	 *            target
	 */
	public void moveToCluster( String clusterName )
	{	
		// Gather the sources that need to be moved.

		List<DataSource> moved = findSourcesOutsideCluster( clusterName );
		
		// Returns when every selected source already carries the target name, including a null
		// target when all sources have a null cluster.
		if ( moved.isEmpty() )
		{
			return;
		}
		
		// The cast throws ClassCastException for any selected source that is not a
		// ShellDataSource.
		List<ShellDataSource> all = moved.stream()
				.map( mover -> (ShellDataSource)mover )
				.collect( Collectors.toList() );

		// Must run before setCluster below, because it reads each source's old cluster name.
		updateClusterHandles( clusterName, all );

		all.forEach( source -> source.setCluster( clusterName ) );
		
		// Remove the data sources.
		
		configuration.removeDataSources( moved );
		
		// Re-select the data sources.

		settings.setSelected( moved.stream().collect( Collectors.toList() ) );
	}

	/**
	 * @param clusterName
	 *            target cluster
	 * @return the sources not already in the target cluster
	 */
	private List<DataSource> findSourcesOutsideCluster( String clusterName )
	{
		// Objects.equal is null-safe, so a null clusterName keeps only sources whose cluster is
		// non-null.
		return settings.getDataSources()
				.stream()
				.map( mover -> (ShellDataSource)mover )
				.filter( mover -> !Objects.equal( clusterName, mover.getCluster() ) )
				.collect( Collectors.toList() );
	}

	/**
	 * Remove each source from a copy of its old cluster; copies left empty are passed to the registry.
	 * 
	 * @param newClusterName
	 *            target cluster
	 * @param all
	 *            the moved sources
	 */
	private void updateClusterHandles( String newClusterName, List<ShellDataSource> all )
	{
		// Keyed by old cluster name so each old cluster is copied once, however many moved sources
		// leave it.
		Map<String, DataSourceCluster> updateClusters = new HashMap<>();
		
		all.forEach( mover -> 
		{
			String oldClusterName = mover.getCluster();
			
			// Sources with no cluster, or already in the target, leave no cluster behind to
			// update.
			if ( ( oldClusterName != null ) && !oldClusterName.equals( newClusterName ) )
			{			
				DataSourceCluster existing = updateClusters.get( oldClusterName );
				
				if ( existing == null )
				{
					// get() throws NoSuchElementException when the registry has no cluster with
					// the old name.
					existing = clusters.findCluster( oldClusterName ).get().copy();
					
					updateClusters.put( oldClusterName, existing );
				}
				
				existing.removeSource( mover );
			}
		} );
		
		
		// If cluster B holds b1 and b2, moving both leaves its copy empty and it is passed to the
		// registry; moving only b1 leaves b2 in the copy, so nothing is passed.
		updateClusters.values().stream()
				.filter( DataSourceCluster::isEmpty )
				.forEach( cluster -> clusters.addCluster( cluster ) );
	}
	
	/**
	 * Duplicate the current data source with a copy of all of its configuration.
	 * The copied source is selected.
	 */
	public void duplicate()
	{
		// Does nothing when getSingleSource is empty.
		settings.getSingleSource().ifPresent( source -> 
		{
			ShellDataSource current = copyDataSource( source );
			
			configuration.removeDataSource( current );
				
			settings.setSelected( Arrays.asList( current ) );
		} );
	}
	
	/**
	 * Copy the data source with a new unique description.
	 * 
	 * @param source
	 *            to duplicate
	 * 
	 * @return the copy
	 */
	private ShellDataSource copyDataSource( ShellDataSource source )
	{
		// The copy is built from the original's cluster, host, port, authenticator, jump host,
		// sudo, nice, connection limit and encoding values; the description is set separately
		// below.
		ShellDataSource current = ShellDataSourceFactory.create(
				source.getCluster(),
				source.getHost(),
				source.getPort(),
				source.getAuthenticator(),
				source.getJumpThroughHost(),
				source.getSudoConfig(),
				source.getNiceAdjustment(),
				source.getMaximalConnectionCount(),
				source.getTerminalEncoding() );
		
		// The description is replaced by nextUniqueName checked against the registry, so the copy
		// does not reuse the original's description.
		current.setDescription( HostNameUtils.nextUniqueName( clusters, source.getDescription() ) );
		
		return current;
	}
	
	public void addDataSource()
	{
		// When the TEXTS[0] description is already in use, warning TEXTS[1] is recorded and no
		// dialog opens.
		if ( HostNameUtils.isDescriptionUsed( clusters, TEXTS[ 0 ] ) )
		{
			String message = TEXTS[ 1 ];
			
			StatusController.getInstance().recordEventForTab( Severity.WARN, view, message );
			return;
		}
		else
		{
			HostSelectDialog dialog = new HostDialogFactory().createDialog( clusters, settings );
			
			if ( dialog.open() == Window.OK )
			{
				ShellDataSource source = ShellDataSourceFactory.createDefault(); 
				// The cluster is set only when the dialog returns a result; otherwise the factory
				// default stays.
				dialog.getResult().ifPresent( id -> source.setCluster( id ) );
				
				configuration.removeDataSource( source );
				
				settings.setSelected( Arrays.asList( source ) );
			}
		}
	}

	public void saveDataSource( ShellDataSource current )
	{
		// The caller's description is replaced by whatever nextUniqueName returns for it against
		// the registry.
		current.setDescription( HostNameUtils.nextUniqueName( clusters, current.getDescription() ) );
		configuration.removeDataSource( current );
		settings.setSelected( Arrays.asList( current ) );
	}

	public void setPasswordCredentials( List<ShellDataSource> sources, String username, String password )
	{
		List<DataSource> items = new ArrayList<>();
		
		for ( ShellDataSource source : sources )
		{
			// Every source must use a PasswordAuthenticator; otherwise the cast throws partway
			// through, after earlier sources have already been changed.
			PasswordAuthenticator authenticator = (PasswordAuthenticator)source.getAuthenticator();
			
			authenticator.setUsername( username );
			authenticator.setPassword( password );
			
			items.add( source );
		}
		
		configuration.removeDataSources( items );
	}
	
	public void setKeyCredentials( List<ShellDataSource> sources, String username, String keyFileName, String keyPassword )
	{
		List<DataSource> items = new ArrayList<>();
		
		for ( ShellDataSource source : sources )
		{
			// Every source must use a KeyAuthenticator; a different kind throws ClassCastException
			// after earlier sources were already updated.
			KeyAuthenticator authenticator = (KeyAuthenticator)source.getAuthenticator();
			
			authenticator.setUsername( username );
			authenticator.setKeyPath( keyFileName );
			authenticator.setKeyPassword( keyPassword );
			
			items.add( source );
		}
		
		configuration.removeDataSources( items );
	}

	/**
	 * Discard candidates matching existing data sources attributes.
	 * 
	 * @param candidates
	 *            to filter
	 * 
	 * @return the non-matching candidates
	 */
	public List<HostSettings> selectNonDuplicates( List<HostSettings> candidates )
	{
		SourceComparator comparator = new SourceComparator();
		
		// A HashSet collapses candidates that are equal to each other and does not keep input
		// order.
		Set<HostSettings> result = new HashSet<>();
		
		Set<ShellDataSource> existing = configuration.getDataSourcesOfType( ShellDataSource.class );
		
		for ( HostSettings candidate: candidates )
		{
			boolean found = false;
			
			for ( ShellDataSource source: existing )
			{
				// Any compare result other than 1 counts as a match, so a candidate is dropped at
				// the first existing source not ranked 1; toDataSource is called again for each
				// comparison.
				if ( comparator.compare( source, candidate.toDataSource() ) != 1 )
				{
					found = true;
					
					break;
				}
			}
			
			if ( !found )
			{
				result.add( candidate );
			}
		}
		
		return new ArrayList<>( result );
	}

}
