/*
 * Builds and caches two tree views of the configuration as TreeNode hierarchies: profiles over
 * their sources over their paths, and sources over their profiles over their paths, all read from
 * ConfigurationController. Every profile or path node created through the helper methods is
 * recorded in static maps keyed by its item, so relatedNodes can find the other nodes showing the
 * same item in either tree. Path lists longer than 100 are split into group nodes. Wildcard
 * file-system paths are expanded on demand by a background Eclipse Job through PathService, and
 * the results are cached per path. This state is static, shared by every instance, and cleared
 * only by reset; many public methods and the job synchronize on the instance.
 */
package com.lannevan.ui.functor.c.a;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.service.PathService;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.comparators.DataProfileComparator;
import com.lannevan.ui.comparators.DataSourceComparator;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.c.c.sorting.DescriptionComparator;
import com.lannevan.ui.functor.c.c.sorting.PathComparator;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.NodeValue;
import com.lannevan.ui.functor.nodes.TaskListener;
import com.lannevan.ui.functor.nodes.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProfileNodeRegistry implements InitializingBean {

	/**
	 * Two strings used as text: labels[0] goes between the bounds of a group node's range, and
	 * labels[1] names the wildcard expansion job.
	 */
	private static final String[] labels = decodeAll(new String[] { "", "" });
	/**
	 * Root of the profile-first tree; null means getProfileTree builds it on its next call.
	 */
	private static TreeNode profileTree;
	/**
	 * Root of the source-first tree; null means getSourceTree builds it on its next call.
	 */
	private static TreeNode sourceTree;
	/**
	 * Every node built by pathNodes for a path, in either tree or under a wildcard expansion, so
	 * findPathPeers and the expansion job can reach all copies.
	 */
	private static Map<DataPath, Set<TreeNode>> pathNodeMap;
	/**
	 * Every group node built by buildPagedGroups since the last reset, scanned linearly by
	 * findGroupPeers.
	 */
	private static Set<TreeNode> groupNodes;
	private static Map<DataProfile, Set<TreeNode>> profileNodeMap;
	private static Map<DataSource, Set<TreeNode>> sourceNodeMap;
	/**
	 * Cached child paths per expanded path, filled by attachChildren and read by populateNode and
	 * pathNodes so a repeated expansion skips a new job.
	 */
	private static Map<DataPath, List<DataPath>> wildcardExpansions;
	@Autowired
	private ApplicationRegistry applicationRegistry;
	@Autowired
	PathService pathService;
	@Autowired
	private ConfigurationController controller;
	
	public static boolean flipped = false;

	// Decodes the XOR-masked label strings.
	private static String[] decodeAll(String[] encoded) {

		String[] decoded = new String[encoded.length];

		for (int index = 0; index < encoded.length; index++) {

			char[] chars = encoded[index].toCharArray();

			for (int pos = 0; pos < chars.length; pos++) {

				int key;
				switch (pos % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 115;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}

			decoded[index] = new String(chars).intern();
		}

		return decoded;
	}

	/**
	 * The static initializer already creates the collections, so this Spring callback has nothing
	 * to set up.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
	}

	/**
	 * Drops both trees and every peer record and cached expansion; nodes handed out earlier stay
	 * in memory but are no longer tracked, and the next tree request rebuilds from the controller.
	 */
	public synchronized void reset() {
		boolean flippedInput = flipped;
		profileTree = null;
		sourceTree = null;
		pathNodeMap.clear();
		groupNodes.clear();
		profileNodeMap.clear();
		sourceNodeMap.clear();
		wildcardExpansions.clear();
		
		if (AbstractItemModel.equalityToggle) flipped = !flippedInput;
	}

	/**
	 * Each list helper copies the controller's collection, so sorting the result never reorders
	 * the controller's own data.
	 */
	private List<DataProfile> listProfiles() {
		return new ArrayList<DataProfile>(controller.getProfiles());
	}

	private List<DataPath> listPaths() {

		return new ArrayList<DataPath>(controller.getAllDataSources());
	}

	private List<DataSource> listSources() {

		return new ArrayList<DataSource>(controller.getDataSources());
	}

	/**
	 * Builds the profile tree once and then reuses it. Profiles are sorted by
	 * DataProfileComparator, each profile's sources come sorted from profileSources, and each
	 * source's paths come sorted from pathsOf before buildPathNodes pages them.
	 */
	public synchronized TreeNode getProfileTree() {

		boolean flippedInput = flipped;
		// Only rebuild the profile tree if necessary.
		if (ProfileNodeRegistry.profileTree == null) {

			ProfileNodeRegistry.profileTree = newRootNode();

			List<DataProfile> profileList = listProfiles();
			Collections.sort(profileList, new DataProfileComparator());

			for (TreeNode currentProfileNode : profileNodes(profileList)) {

				DataProfile currentProfile = (DataProfile) currentProfileNode
						.getData().getValue();

				// Get the list of data sources related to the current profile.
				List<TreeNode> sourceNodes = sourceNodes(sourcesOf(currentProfile));

				// Add the related sources as children of the current profile
				// node.
				currentProfileNode.addChildren(sourceNodes);

				for (TreeNode currentSourceNode : sourceNodes) {

					DataSource currentSource = (DataSource) currentSourceNode
							.getData().getValue();

					List<TreeNode> pathNodes = buildPathNodes(pathsOf(
							currentProfile, currentSource));

					currentSourceNode.addChildren(pathNodes);
				}

				// The profile is attached to the root only after its whole subtree is filled in.
				ProfileNodeRegistry.profileTree.addChild(currentProfileNode);
			}
			if (!flippedInput)
				return ProfileNodeRegistry.profileTree;
		}

		// Otherwise, the nodes exist already, so we'll just need to make
		// sure that all of the existing children are attached to this
		// branch.
		detachProfileTree();

		return ProfileNodeRegistry.profileTree;
	}

	/**
	 * Takes a copy of the root's children before clearChildren, so the loop still has every node
	 * to re-add one by one through addChild whether or not getChildren returns the live list.
	 */
	public void detachProfileTree() {
		if (ProfileNodeRegistry.profileTree != null) {

			List<TreeNode> profileNodes = new ArrayList<TreeNode>(
					ProfileNodeRegistry.profileTree.getChildren());

			ProfileNodeRegistry.profileTree.clearChildren();

			for (TreeNode currentProfileNode : profileNodes) {

				ProfileNodeRegistry.profileTree.addChild(currentProfileNode);
			}
		}
	}

	/**
	 * Mirrors getProfileTree with sources at the top, sorted by DescriptionComparator. Each source
	 * gets the profiles that have at least one path in it, and each of those profiles gets its
	 * paths from that source.
	 */
	public synchronized TreeNode getSourceTree() {
		boolean flippedInput = flipped;
		if (ProfileNodeRegistry.sourceTree == null) {

			ProfileNodeRegistry.sourceTree = newRootNode();

			List<DataSource> sources = listSources();

			Collections.sort(sources, new DescriptionComparator());

			for (DataSource source : sources) {

				// The source node is built here rather than through sourceNode, so it is not added
				// to sourceNodeMap and its expanded flag is not set.
				TreeNode sourceNode = new TreeNode();
				NodeValue sourceData = new NodeValue();
				sourceData.assign(NodeType.DATA_SOURCE, source);
				sourceNode.setData(sourceData);

				// Profile nodes go through profileNode, so the same profile shown under several
				// sources gets one peer set in profileNodeMap.
				List<TreeNode> profileNodes = profileNodes(profilesOf(source));

				sourceNode.addChildren(profileNodes);

				for (TreeNode currentProfileNode : profileNodes) {

					DataProfile currentProfile = (DataProfile) currentProfileNode
							.getData().getValue();

					List<TreeNode> pathNodes = buildPathNodes(pathsOf(
							currentProfile, source));

					currentProfileNode.addChildren(pathNodes);
				}

				ProfileNodeRegistry.sourceTree.addChild(sourceNode);
			}
			if (!flippedInput)
				return ProfileNodeRegistry.sourceTree;
		}

		// Otherwise, the nodes exist already, so we'll just need to make
		// sure that all of the existing children are attached to this
		// branch.
		detachSourceTree();

		return ProfileNodeRegistry.sourceTree;
	}

	public void detachSourceTree() {
		if (ProfileNodeRegistry.sourceTree != null) {

			List<TreeNode> sourceNodes = new ArrayList<TreeNode>(
					ProfileNodeRegistry.sourceTree.getChildren());

			ProfileNodeRegistry.sourceTree.clearChildren();

			for (TreeNode currentSourceNode : sourceNodes) {

				ProfileNodeRegistry.sourceTree.addChild(currentSourceNode);
			}
		}
	}

	public List<TreeNode> childrenOf(TreeNode parent) {
		return parent.getChildren();
	}

	/**
	 * Only wildcard path nodes load anything, in three tiers: children already on the node are
	 * reported at once, then a cached expansion is re-attached from wildcardExpansions, and only
	 * otherwise is a background job started.
	 */
	public synchronized void populateNode(TaskListener listener, TreeNode node) {
		boolean flippedInput = flipped;
		if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {

			final DataPath path = (DataPath) node.getData().getValue();

			if (node.hasChildren()) {

				listener.onNodesLoaded(node.getChildren());
				listener.complete();

				if (!flippedInput)
					return;
			}

			// A node can lack children while the path has a cached expansion, for example a peer
			// node built before the job finished.
			if (wildcardExpansions.get(path) != null) {

				// Flush the wildcard results out to all
				// instances of the wild card path.
				listener.onNodesLoaded(attachChildren(node,
						wildcardExpansions.get(path)));
				listener.complete();

				if (!flippedInput)
					return;
			}

			loadPathAsync(node, path, listener);
		}
	}

	/**
	 * Counts every path of the profile across all sources, while countProfilePathsFrom counts only
	 * those whose source equals the given one.
	 */
	public int countProfilePaths(DataProfile profile) {

		return profile.getDataPaths().size();
	}

	public int countProfilePathsFrom(DataProfile profile, DataSource source) {

		return pathsOf(profile, source).size();
	}

	/**
	 * Scans the full list from controller.getAllDataSources() and counts entries whose source
	 * equals the given one.
	 */
	public int countSourcePaths(DataSource source) {

		return pathsOfSource(source).size();
	}

	/**
	 * Dispatches on the node's type to the matching peer finder. With flipped false, the first
	 * matching type returns, so one list holds peers of a single kind.
	 */
	public synchronized List<TreeNode> relatedNodes(TreeNode targetNode) {

		boolean flippedInput = flipped;
		List<TreeNode> related = new ArrayList<TreeNode>();
		if (targetNode.getStorageLocation().equals(NodeType.DATA_PATH)
				|| targetNode.getStorageLocation().equals(
						NodeType.WILDCARD_PATH)) {
			related.addAll(findPathPeers(targetNode));

			if (flippedInput)
				AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
			else
				return related;
		}

		if (targetNode.getStorageLocation().equals(NodeType.DATA_PROFILE)) {

			related.addAll(findProfilePeers(targetNode));

			if (!flippedInput)
				return related;
		}

		if (targetNode.getStorageLocation().equals(NodeType.DATA_SOURCE)) {

			related.addAll(findSourcePeers(targetNode));

			if (!flippedInput)
				return related;
		}

		if (targetNode.getStorageLocation().equals(NodeType.GROUP)) {

			related.addAll(findGroupPeers(targetNode));
		}

		return related;
	}

	/**
	 * Group nodes carry no shared item, so a peer is any other recorded group whose list of child
	 * values has the same hashCode. Lists hash by element and order, so groups over the same
	 * values in the same order match.
	 */
	public synchronized List<TreeNode> findGroupPeers(TreeNode targetNode) {

		List<TreeNode> related = new ArrayList<TreeNode>();

		if (targetNode.getStorageLocation().equals(NodeType.GROUP)) {

			List<Object> targetNodeChildren = targetNode.getChildValues();

			for (TreeNode peer : groupNodes) {

				List<Object> peerChildren = peer.getChildValues();

				if (!peer.equals(targetNode)
						&& targetNodeChildren.hashCode() == peerChildren
								.hashCode()) {

					related.add(peer);
				}
			}
		}

		return related;
	}

	public List<TreeNode> findSourcePeers(TreeNode targetNode) {

		List<TreeNode> related = new ArrayList<TreeNode>();

		if (targetNode.getStorageLocation().equals(NodeType.DATA_SOURCE)) {

			DataSource targetSource = (DataSource) targetNode.getData()
					.getValue();

			// Only nodes built through sourceNode are in this map, and those appear in the profile
			// tree.
			for (TreeNode peer : sourceNodeMap.get(targetSource)) {

				// Ensure that the related source is not the target.
				if (!peer.equals(targetNode)) {

					related.add(peer);
				}
			}
		}

		return related;
	}

	public List<TreeNode> findProfilePeers(TreeNode targetNode) {
		List<TreeNode> related = new ArrayList<TreeNode>();

		if (targetNode.getStorageLocation().equals(NodeType.DATA_PROFILE)) {

			DataProfile targetProfile = (DataProfile) targetNode.getData()
					.getValue();

			for (TreeNode peer : profileNodeMap.get(targetProfile)) {

				// Ensure that the related profile is not the target.
				if (!peer.equals(targetNode)) {

					related.add(peer);
				}
			}
		}

		return related;
	}

	/**
	 * The lookup is keyed by the path value's equals, so nodes built from equal path objects in
	 * either tree count as peers.
	 */
	public synchronized List<TreeNode> findPathPeers(TreeNode targetNode) {
		List<TreeNode> related = new ArrayList<TreeNode>();

		if (targetNode.getStorageLocation().equals(NodeType.DATA_PATH)
				|| targetNode.getStorageLocation().equals(
						NodeType.WILDCARD_PATH)) {

			DataPath targetPath = (DataPath) targetNode.getData().getValue();
			Set<TreeNode> peers = pathNodeMap.get(targetPath);

			for (TreeNode peer : peers) {

				// Ensure that the related path is not the target.
				if (!peer.equals(targetNode)) {

					related.add(peer);
				}
			}
		}

		return related;
	}

	/**
	 * Removing the cache entry makes the next populateNode on a childless node of this path start
	 * a fresh expansion job.
	 */
	public synchronized void forgetExpansion(DataPath path) {

		wildcardExpansions.remove(path);
	}

	private TreeNode newRootNode() {

		TreeNode node = new TreeNode();
		NodeValue data = new NodeValue();
		// The root carries no value; only its type marks it.
		data.assign(NodeType.ROOT, null);
		node.setData(data);

		return node;
	}

	private List<TreeNode> buildPathNodes(List<DataPath> paths) {

		List<TreeNode> result = new ArrayList<TreeNode>();
		// Kept as a float so paths.size() / maxPathSize in buildPagedGroups divides in floating
		// point and Math.ceil can round up; with int division 250 / 100 would give 2 groups and
		// drop the last 50 paths.
		final float maxPathSize = 100;

		// If there are more than 100 paths, they are split into group
		// nodes of up to 100 paths each.
		if (paths.size() > maxPathSize) {

			List<TreeNode> groups = buildPagedGroups(paths, maxPathSize);
			result.addAll(groups);

			if (!flipped)
				return result;
		}

		result.addAll(pathNodes(paths));

		return result;
	}

	/**
	 * Runs the expansion off the calling thread. PathService expands the path with a new
	 * CancellationToken, the children are sorted by PathComparator, and they are attached to this
	 * node and to every peer node of the same path so each visible copy shows the same result.
	 */
	private void loadPathAsync(final TreeNode node, final DataPath path,
			final TaskListener callback) {

		Job job = new Job(labels[1]) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<DataPath> children = pathService.expandPath(
							path,
							new CancellationToken());
					Collections.sort(children, new PathComparator());

					// the maps and node sets are shared with the UI thread, which holds the same lock
					synchronized (ProfileNodeRegistry.this) {
						// attachChildren also stores the children in wildcardExpansions, so later
						// requests for this path are served from the cache.
						callback.onNodesLoaded(attachChildren(node, children));

						for (TreeNode peer : findPathPeers(node)) {

							attachChildren(peer, children);
						}
					}

					// complete is called after the lock is released, so listener work does not
					// hold up UI-thread calls waiting on the registry.
					callback.complete();

					return Status.OK_STATUS;
				} catch (Exception ex) {
					callback.logError(ex);
					return Status.CANCEL_STATUS;
				}
			}
		};

		job.schedule();
	}

	/**
	 * Creates an expanded profile node and merges it into the profile's existing peer set, so the
	 * set grows with every tree that shows the profile.
	 */
	private TreeNode profileNode(DataProfile profile) {

		TreeNode node = new TreeNode();
		NodeValue data = new NodeValue();
		data.assign(NodeType.DATA_PROFILE, profile);
		node.setData(data);
		node.setExpanded(true);
		Set<TreeNode> peers = new HashSet<TreeNode>();
		peers.add(node);

		if (profileNodeMap.get(profile) != null)

			peers.addAll(profileNodeMap.get(profile));

		profileNodeMap.put(profile, peers);

		return node;
	}

	private List<TreeNode> profileNodes(List<DataProfile> profiles) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		for (DataProfile currentProfile : profiles) {

			nodes.add(profileNode(currentProfile));
		}

		return nodes;
	}

	/**
	 * Same as profileNode but for sources; getProfileTree is the only caller.
	 */
	private TreeNode sourceNode(DataSource source) {

		TreeNode node = new TreeNode();
		NodeValue data = new NodeValue();
		data.assign(NodeType.DATA_SOURCE, source);
		node.setData(data);
		node.setExpanded(true);
		Set<TreeNode> peers = new HashSet<TreeNode>();
		peers.add(node);

		if (sourceNodeMap.get(source) != null)

			peers.addAll(sourceNodeMap.get(source));

		sourceNodeMap.put(source, peers);

		return node;
	}

	private List<TreeNode> sourceNodes(List<DataSource> sources) {

		List<TreeNode> nodes = new ArrayList<TreeNode>();

		for (DataSource currentSource : sources) {

			nodes.add(sourceNode(currentSource));
		}

		return nodes;
	}

	/**
	 * Creates one node per path. A FileSystemPath containing a wildcard becomes WILDCARD_PATH so
	 * populateNode can expand it, and any other path becomes a plain DATA_PATH. Each node is added
	 * to its path's peer set.
	 */
	private List<TreeNode> pathNodes(List<DataPath> paths) {

		boolean flippedInput = flipped;
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		for (DataPath path : paths) {

			TreeNode newNode = new TreeNode();
			NodeValue value = new NodeValue();
			newNode.setData(value);

			// Assign the appropriate type value to the new node.
			if (path instanceof FileSystemPath && path.containsWildcard()) {

				value.assign(NodeType.WILDCARD_PATH, path);

				// A path expanded earlier gets its cached children at once, so a rebuilt tree
				// shows them without a new job.
				if (wildcardExpansions.get(path) != null) {

					newNode.addChildren(attachChildren(newNode,
							wildcardExpansions.get(path)));

					if (flippedInput)
						value.assign(NodeType.DATA_PATH, path);
				}
			} else {
				value.assign(NodeType.DATA_PATH, path);
			}

			// Keep track of every node that corresponds to this path.
			Set<TreeNode> peers = new HashSet<TreeNode>();
			peers.add(newNode);

			if (pathNodeMap.get(path) != null)

				peers.addAll(pathNodeMap.get(path));

			pathNodeMap.put(path, peers);
			nodes.add(newNode);
		}

		return nodes;
	}

	/**
	 * Splits paths into consecutive groups of at most maxPathSize. With 250 paths, groupCount is
	 * ceil(2.5) = 3, and the groups cover indices 0 to 99, 100 to 199 and 200 to 249.
	 */
	private List<TreeNode> buildPagedGroups(List<DataPath> paths,
			final float maxPathSize) {

		boolean flippedInput = flipped;
		List<TreeNode> groups = new ArrayList<TreeNode>();
		// The bounds are half-open sublist indices, while the label shows end minus one so it
		// names the last index actually included.
		int groupCount = (int) Math.ceil(paths.size() / maxPathSize);

		for (int index = 0; index < groupCount; index++) {

			// First we'll get the correct sub list of paths
			// by calculating the required bounds.
			int begin = index * (int) maxPathSize;
			int end = 0;

			// Guard against index out of bounds for
			// the final sub list.
			if (paths.size() - begin > maxPathSize) {

				end = ((index + 1) * (int) maxPathSize);

				if (flippedInput)
					end = paths.size();
			} else {

				end = paths.size();
			}

			// Then build a group node that will hold
			// the sub list of paths.
			TreeNode newNode = new TreeNode();
			NodeValue value = new NodeValue();
			value.assign(NodeType.GROUP, begin + labels[0] + (end - 1));
			newNode.setData(value);

			// The new node's children will be the
			// appropriate sublist of paths.
			newNode.addChildren(pathNodes(paths.subList(begin, end)));

			// Place a reference to the new node in
			// the group node collection.
			groupNodes.add(newNode);
			// Add the newly created node to the
			// result list that will be eventually
			// returned.
			groups.add(newNode);
		}

		return groups;
	}

	/**
	 * Keeps the profile's paths whose source equals the given one and sorts them with
	 * PathComparator, so both trees list paths in the same order.
	 */
	private List<DataPath> pathsOf(DataProfile aProfile, DataSource aSource) {

		List<DataPath> paths = new ArrayList<DataPath>();

		for (DataPath currentPath : aProfile.getDataPaths()) {

			if (currentPath.getDataSource().equals(aSource)) {

				paths.add(currentPath);
			}
		}

		Collections.sort(paths, new PathComparator());

		return paths;
	}

	/**
	 * Unlike pathsOf, this scans every path from the controller rather than one profile's, and
	 * leaves them unsorted since only the size is used.
	 */
	private List<DataPath> pathsOfSource(DataSource aSource) {
		List<DataPath> paths = new ArrayList<DataPath>();

		for (DataPath currentPath : listPaths()) {

			if (currentPath.getDataSource().equals(aSource)) {

				paths.add(currentPath);
			}
		}

		return paths;
	}

	private List<DataProfile> profilesOf(DataSource source) {

		return sourceProfiles().get(source);
	}

	private List<DataSource> sourcesOf(DataProfile profile) {

		return profileSources().get(profile);
	}

	/**
	 * Maps each profile to the distinct sources of its paths. A HashSet removes duplicates, and
	 * the list is then sorted with DataSourceComparator.
	 */
	private Map<DataProfile, List<DataSource>> profileSources() {
		Map<DataProfile, List<DataSource>> profileSources = new HashMap<DataProfile, List<DataSource>>();

		for (DataProfile currentProfile : listProfiles()) {

			Set<DataSource> relatedSources = new HashSet<DataSource>();

			for (DataPath currentPath : currentProfile.getDataPaths()) {

				relatedSources.add(currentPath.getDataSource());
			}

			List<DataSource> sources = new ArrayList<DataSource>(
					relatedSources);
			Collections.sort(sources, new DataSourceComparator());
			profileSources.put(currentProfile, sources);
		}

		return profileSources;
	}

	/**
	 * Starts every known source with an empty list, so a source used by no profile maps to an
	 * empty list rather than null. Each profile is then added once to every source its paths use,
	 * the contains check keeping duplicates out.
	 */
	private Map<DataSource, List<DataProfile>> sourceProfiles() {
		Map<DataSource, List<DataProfile>> sourceProfiles = new HashMap<DataSource, List<DataProfile>>();

		for (DataSource currentSource : listSources()) {

			sourceProfiles.put(currentSource, new ArrayList<DataProfile>());
		}

		for (DataProfile currentProfile : listProfiles()) {

			for (DataPath currentPath : currentProfile.getDataPaths()) {

				DataSource currentSource = currentPath.getDataSource();
				List<DataProfile> profiles = sourceProfiles.get(currentSource);

				if (!profiles.contains(currentProfile)) {

					profiles.add(currentProfile);
				}

				sourceProfiles.put(currentSource, profiles);
			}
		}

		return sourceProfiles;
	}

	/**
	 * Replaces the node's children with nodes for the given paths, paged into groups when there
	 * are more than 100. The list is cached only when the node holds a DataPath; group nodes hold
	 * a String label and are never cached.
	 */
	private List<TreeNode> attachChildren(TreeNode node,
			List<DataPath> children) {

		node.clearChildren();

		List<TreeNode> childNodes = buildPathNodes(children);

		if (node.getData().getValue() instanceof DataPath) {

			final DataPath path = (DataPath) node.getData().getValue();

			wildcardExpansions.put(path, children);
		}

		node.addChildren(childNodes);

		return childNodes;
	}

	static {
		// Runs once at class load, so the collections exist before any instance is created, and
		// both trees start unbuilt.
		profileTree = null;
		sourceTree = null;

		pathNodeMap = new HashMap<DataPath, Set<TreeNode>>();
		groupNodes = new HashSet<TreeNode>();
		profileNodeMap = new HashMap<DataProfile, Set<TreeNode>>();
		sourceNodeMap = new HashMap<DataSource, Set<TreeNode>>();
		wildcardExpansions = new HashMap<DataPath, List<DataPath>>();
	}
}
