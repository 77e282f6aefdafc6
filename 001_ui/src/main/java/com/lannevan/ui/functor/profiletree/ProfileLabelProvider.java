package com.lannevan.ui.functor.profiletree;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.logging.activity.ActivityLogger;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.datasource.auth.TokenAuthenticator;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.c.a.ProfileNodeRegistry;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.NodeValue;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.c.FilteredCheckboxTreeViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * TreeNode label provider responsible for generating the textual and iconographic data
 * for each item in the profile tree. Labels and images are created on the basis of the
 * encapsulated {@link com.lannevan.ui.functor.nodes.TreeNode TreeNode} and
 * {@link com.lannevan.ui.functor.nodes.NodeType NodeType} pair.
 * <p>
 * Labels are composite and multi-colored, the content indicating the type of object and its
 * relationship with its parent. The following table is a summary of case data:
 * <p>
 * <table border="1">
 *   <tr>
 *     <td><b>Instance Data</b></td>
 *     <td><b>Individual Label Strings</b></td>
 *   </tr>
 *   <tr>
 *     <td><tt>NodeType.DATA_PROFILE</tt></td>
 *     <td>name + <tt>strings[9]</tt> (count 0), <tt>strings[7]</tt> (count 1), or
 *         <tt>strings[3]</tt> + count + <tt>strings[10]</tt></td>
 *   </tr>
 *   <tr>
 *     <td><tt>NodeType.DATA_SOURCE</tt></td>
 *     <td>description + <tt>strings[5]</tt> + count + <tt>strings[11|4]</tt> + <tt>strings[1]</tt></td>
 *   </tr>
 *   <tr>
 *     <td><tt>NodeType.DATA_PATH</tt></td>
 *     <td>path + <tt>strings[6]</tt> + parent description</td>
 *   </tr>
 *   <tr>
 *     <td><tt>NodeType.GROUP</tt></td>
 *     <td>group value + <tt>strings[2]</tt> + parent description</td>
 *   </tr>
 *   <tr>
 *     <td><tt>NodeType.WILDCARD_PATH</tt></td>
 *     <td>wildcard-path + <tt>strings[8]</tt> + parent description + <tt>strings[0]</tt></td>
 *   </tr>
 * </table>
 *
 * @see com.lannevan.ui.functor.c.a.ProfileNodeRegistry ProfileNodeRegistry
 */
public class ProfileLabelProvider extends StyledCellLabelProvider {

    private final static String[] strings;

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Defines whether the label provider is active or not. If this value is not true,
     * node text and image content is ignored and no label or image is modeled by this
     * provider.
     * <p>
     * This value starts with a <tt>true</tt> value.
     */
    private boolean enabled = true;

    /** The file icon with the wildcard overlay, made once and shared like the other icons. */
    private static Image wildcardImage;

    /**
     * Storage mechanism for all <tt>ViewerCell</tt> instances covered by the label
     * generations of this label provider. Content is maintained by the
     * {@link #update(org.eclipse.jface.viewers.ViewerCell) update} method, keyed by
     * the <tt>TreeNode</tt>.
     */
    private final Map<TreeNode, ViewerCell> cells = new HashMap <TreeNode, ViewerCell>();

    /**
     * Storage mechanism for all <tt>ProfileTreeEditor</tt> instances covered by the label
     * generations of this label provider. Content is maintained by the
     * {@link #update(org.eclipse.jface.viewers.ViewerCell) update} method, keyed by
     * the <tt>TreeNode</tt>.
     * <p>
     * When a cell is refreshed via a call to the {@link #update(org.eclipse.jface.viewers.ViewerCell) update}
     * method, a loading editor for that cell is hidden and disposed, a new editor is created,
     * and the tree editor map is updated to reflect the current value.
     *
     * @see ProfileTreeEditor
     */
    private final Map<TreeNode, ProfileTreeEditor> editors = new HashMap <TreeNode, ProfileTreeEditor>();

    /**
     * The activity logger handed to every tree editor created by this label provider.
     */
    private final ActivityLogger context;

    private ProfileNodeRegistry registry;

    /**
     * Creates a new, empty profile label provider.
     */
    public ProfileLabelProvider(final ActivityLogger context) {
        super();
        this.context = context;
        registry = ApplicationRegistry.getBean(ProfileNodeRegistry.class);
    }

    /**
     * Reverses the character-wise XOR applied to the label strings.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            chars[position] = (char) (chars[position] ^ keyFor(position));
            position++;
        }
        return new String(chars).intern();
    }

    private static int keyFor(final int position) {
        switch (position % 5) {
            case 0:
                return 5;
            case 1:
                return 3;
            case 2:
                return 44;
            case 3:
                return 117;
            default:
                return 118;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Tooltip text returned by this provider is based on the type of object
     * represented by the cell instance's <code>TreeNode</code>. The possibilities are
     * summarized in the following table below.</p>
     *
     * <table border="1">
     *   <tr>
     *     <td><b>NodeType</b></td>
     *     <td><b>Description</b></td>
     *   </tr>
     *   <tr>
     *     <td><code>DATA_PATH</code></td>
     *     <td>Path, encoding and, if set, the date format and locale of the strategy</td>
     *   </tr>
     *   <tr>
     *     <td><code>DATA_SOURCE</code></td>
     *     <td>Description and, for shell sources, the user name and authentication kind</td>
     *   </tr>
     *   <tr>
     *     <td><code>GROUP</code></td>
     *     <td>The first and the last child of the group</td>
     *   </tr>
     * </table>
     *
     * <p>If the node does not have a value that is appropriate for tooltip display,
     * or this label provider is inactive, a value of <code>null</code> is returned.</p>
     *
     * @param element The object for which the tooltip text is to be retrieved
     */
    @Override
    public String getToolTipText(final Object element) {
        String tooltip = null;
        if (enabled && element instanceof TreeNode) {
            final TreeNode node = (TreeNode) element;
            if (node.getStorageLocation().equals(NodeType.DATA_PATH)) {
                final DataPath path = (DataPath) node.getData().getValue();
                tooltip = strings[21] + path.getPath() + strings[15] + path.getEncoding();
                if (path.getStrategy() != null) {
                    if (path.getStrategy().getDateFormat() != null) {
                        tooltip += strings[13] + path.getStrategy().getDateFormat() + strings[17] + path.getStrategy().getDateLocale() + "";
                    }
                }
            } else if (node.getStorageLocation().equals(NodeType.DATA_SOURCE)) {
                final DataSource source = (DataSource) node.getData().getValue();
                tooltip = strings[20] + source.getDescription();
                if (source instanceof ShellDataSource) {
                    final Authenticator auth = ((ShellDataSource) source).getAuthenticator();
                    tooltip += strings[18] + auth.getUsername();
                    if (auth instanceof KeyAuthenticator) {
                        tooltip += strings[19];
                    } else if (auth instanceof PasswordAuthenticator) {
                        tooltip += strings[22];
                    } else if (auth instanceof TokenAuthenticator) {
                        tooltip += strings[16];
                    }
                }
            } else if (node.getStorageLocation().equals(NodeType.GROUP)) {
                final String first = ((TreeNode) node.getChildren().get(0)).getData().getValue().toString();
                final String last = ((TreeNode) node.getChildren().get(node.getChildren().size() - 1)).getData().getValue().toString();
                tooltip = first + strings[14] + last;
            }
        }
        return tooltip;
    }

    /**
     * Creates label content for the specified cell.
     * <p>
     * This method is called whenever a viewer encounters an item that is ready
     * to be styled for display. The image, text and style ranges of the cell are
     * set, and a new tree editor is registered for the cell's node.
     * <p>
     * This method does nothing if the label provider not active at the time the
     * call is made.
     *
     * @param cell The object for which the content is to be generated
     */
    @Override public void update(final ViewerCell cell) {
        final Object element = cell.getElement();
        if (enabled && element instanceof TreeNode) {
            final TreeNode node = (TreeNode) element;
            cell.setImage(iconFor(node.getData()));
            final StyledString string = buildLabel(node);
            cell.setText(string.getString());
            cell.setStyleRanges(string.getStyleRanges());
            //==========  Manage and update the editor objects  ==========
            ProfileTreeEditor editor = editors.get(node);
            if (editor != null) {
                if (editor.getState() == EditorState.LOADING) {
                    editor.setEditorVisible(false);
                    editor.dispose();
                }
            }
            editor = new ProfileTreeEditor(cell, (FilteredCheckboxTreeViewer) getViewer(), this.context);
            editors.put(node, editor);
            cells.put(node, cell);
            super.update(cell);
        }
    }

    /**
     * Helper method responsible for formatting a node based on type. These are the
     * various type cases that are handled by this method:
     * <table border="1">
     *   <tr>
     *     <td><b>Instance Data</b></td>
     *     <td>Data Type</td>
     *     <td><b>Content</b></td>
     *   </tr>
     *   <tr>
     *     <td><tt>NodeType.DATA_PROFILE</tt></td>
     *     <td><tt>DataProfile</tt></td>
     *     <td>name + <tt>strings[9]</tt>, <tt>strings[7]</tt> or <tt>strings[3]</tt> + count + <tt>strings[10]</tt></td>
     *   </tr>
     *   <tr>
     *     <td><tt>NodeType.DATA_SOURCE</tt></td>
     *     <td><tt>DataSource</tt></td>
     *     <td>description + <tt>strings[5]</tt> + count + <tt>strings[11|4]</tt> + <tt>strings[1]</tt></td>
     *   </tr>
     *   <tr>
     *     <td><tt>NodeType.DATA_PATH</tt></td>
     *     <td><tt>DataPath</tt></td>
     *     <td>path + <tt>strings[6]</tt> + parent description</td>
     *   </tr>
     *   <tr>
     *     <td><tt>NodeType.GROUP</tt></td>
     *     <td>group value</td>
     *     <td>group value + <tt>strings[2]</tt> + parent description</td>
     *   </tr>
     *   <tr>
     *     <td><tt>NodeType.WILDCARD_PATH</tt></td>
     *     <td><tt>DataPath</tt></td>
     *     <td>wildcard-path + <tt>strings[8]</tt> + parent description + <tt>strings[0]</tt></td>
     *   </tr>
     * </table>
     * <p>
     * If the <tt>TreeNode</tt> has no children and is neither a data path nor a
     * wildcard path, the whole text is styled with a colour from the colour registry.
     *
     * @param node The node to format
     *
     * @return The formatted, styled <tt>StyledString</tt> instance representing the label
     */
    private StyledString buildLabel(final TreeNode node) {
        final StyledString string = new StyledString();
        if (node.getStorageLocation().equals(NodeType.DATA_PROFILE)) {
            //==========  Determines content for the DATA_PROFILE case  ==========
            final DataProfile profile = (DataProfile) node.getData().getValue();
            string.append(profile.getName());
            int children = 0;
            if (node.getParent().getStorageLocation().equals(NodeType.DATA_SOURCE)) {
                final DataSource parent = (DataSource) node.getParent().getData().getValue();
                children = registry.countProfilePathsFrom(profile, parent);
            } else {
                children = registry.countProfilePaths(profile);
            }
            if (children == 0) {
                string.append(strings[9], StyledString.COUNTER_STYLER);
            } else if (children == 1 ) {
                string.append(strings[7], StyledString.COUNTER_STYLER);
            } else {
                string.append(strings[3] + children + strings[10], StyledString.COUNTER_STYLER);
            }
        }
        if (node.getStorageLocation().equals(NodeType.DATA_SOURCE)) {
            //==========  Determines content for the DATA_SOURCE case  ==========
            final DataSource source = (DataSource) node.getData().getValue();
            string.append(source.getDescription());
            int children = 0;
            if (node.getParent().getStorageLocation().equals(NodeType.DATA_PROFILE)) {
                final DataProfile parent = (DataProfile) node.getParent().getData().getValue();
                children = registry.countProfilePathsFrom(parent, source);
            } else {
                children = registry.countSourcePaths(source);
            }
            string.append(strings[5] + children + " " + (children > 1 ? strings[11] : strings[4]) + strings[1], StyledString.COUNTER_STYLER);
        }
        if (node.getStorageLocation().equals(NodeType.DATA_PATH)) {
            //==========  Determines content for the DATA_PATH case  ==========
            final DataPath path = (DataPath) node.getData().getValue();
            string.append(path.toString());
            if (!node.getParent().getExpanded()) {
                String parent = "";
                if (node.getParent().getStorageLocation().equals(NodeType.DATA_SOURCE)) {
                    parent = ((DataSource) node.getParent().getData().getValue()).toString();
                }
                if (node.getParent().getStorageLocation().equals(NodeType.DATA_PROFILE)) {
                    parent = ((DataProfile) node.getParent().getData().getValue()).toString();
                }
                string.append(strings[6] + parent + "", StyledString.COUNTER_STYLER);
            }
        }
        if (node.getStorageLocation().equals(NodeType.GROUP)) {
            //==========  Determines content for the GROUP case  ==========
            string.append(node.getData().getValue().toString());
            String parent = "";
            if (node.getParent().getStorageLocation().equals(NodeType.DATA_SOURCE)) {
                parent = ((DataSource) node.getParent().getData().getValue()).toString();
            }
            if (node.getParent().getStorageLocation().equals(NodeType.DATA_PROFILE)) {
                parent = ((DataProfile) node.getParent().getData().getValue()).toString();
            }
            string.append(strings[2] + parent + "", StyledString.COUNTER_STYLER);
        }
        if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
            //==========  Determines content for the WILDCARD_PATH case  ==========
            final DataPath path = (DataPath) node.getData().getValue();
            string.append(path.toString());
            if (!node.getParent().getExpanded()) {
                String parent = "";
                if (node.getParent().getStorageLocation().equals(NodeType.DATA_SOURCE)) {
                    parent = ((DataSource) node.getParent().getData().getValue()).toString();
                }
                if (node.getParent().getStorageLocation().equals(NodeType.DATA_PROFILE)) {
                    parent = ((DataProfile) node.getParent().getData().getValue()).toString();
                }
                string.append(strings[8] + parent + "", StyledString.COUNTER_STYLER);
            }
            string.append(strings[0]);
        }
        if (!node.hasChildren() && !node.getStorageLocation().equals(NodeType.DATA_PATH) && !node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
            final StyledString.Styler linkStyler = StyledString.createColorRegistryStyler(strings[12], null);
            string.setStyle(0, string.getString().length(), linkStyler);
        }
        return string;
    }

    /**
     * Chooses the icon for the specified node value based on its node type and value.
     *
     * @param value The {@link com.lannevan.ui.functor.nodes.NodeValue NodeValue} instance describing the node
     *
     * @return The image (icon) representing the object
     */
    private Image iconFor(final NodeValue value) {
        Image image = ImageConstants.FILE;
        if (value.getLocation().equals(NodeType.DATA_PROFILE)) {
            image = ImageConstants.PROFILE;
        }
        if (value.getLocation().equals(NodeType.DATA_PATH)) {
            final DataPath path = (DataPath) value.getValue();
            if (!(path instanceof FileSystemPath)) {
                return image;
            }
            final FileSystemPath fsp = (FileSystemPath) path;
            if (fsp.isDirectory()) {
                image = ImageConstants.FOLDER;
            } else if (fsp.containsWildcard()) {
                image = wildcardImage();
            }
        }
        if (value.getLocation().equals(NodeType.DATA_SOURCE)) {
            final DataSource source = (DataSource) value.getValue();
            if (source instanceof LocalDataSource) {
                image = ImageConstants.LOCAL_SOURCE;
            } else if (source instanceof ShellDataSource) {
                image = ImageConstants.SHELL_SOURCE;
                final ShellDataSource shell = (ShellDataSource) source;
            }
        }
        if (value.getLocation().equals(NodeType.GROUP)) {
            image = ImageConstants.GROUP;
        }
        if (value.getLocation().equals(NodeType.WILDCARD_PATH)) {
            image = wildcardImage();
        }
        return image;
    }

    private static Image wildcardImage() {
        if (wildcardImage == null) {
            wildcardImage = new DecorationOverlayIcon(ImageConstants.FILE, ImageDescriptor.createFromImage(ImageConstants.WILDCARD_OVERLAY), IDecoration.BOTTOM_RIGHT).createImage();
        }
        return wildcardImage;
    }

    /**
     * Sets the active state of the label provider. By default, label providers are
     * enabled while constructed.
     *
     * @param enabled <code>true</code> to make the label provider active, or <code>false</code> to disable it
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Performs a full reset on the editor and cell maps of this label provider.
     * <p>
     * Also returns the label provider to an active state.
     *
     * @see #setEnabled(boolean)
     */
    public void reset() {
        editors.clear();
        cells.clear();
        enabled = true;
    }

    /**
     * Sets the state of the editor instance that is modeling the node in the tree.
     * If no tree editor exists for the specified node value, a call to this method
     * is ignored.
     *
     * @param node The node for which the tree editor state is to be modified
     * @param state Symbolic state of the editor, used for internal logic
     */
    public void setEditorState(final TreeNode node, final EditorState state) {
        final ProfileTreeEditor editor = editors.get(node);
        if (editor != null) {
            editor.setState(state);
        }
    }

    /**
     * Sets the visibility of the editor that is associated with the cell
     * associated with the specified node, if there is one.
     *
     * @param node The node for which the editor is active
     * @param visible <code>true</code> to make the editor visible, or <code>false</code>
     */
    public void setEditorLoading(final TreeNode node, final boolean visible) {
        if (editors.get(node) != null) {
            editors.get(node).setEditorVisible(visible);
        }
    }

    /**
     * Returns the tree editor for the specific node in the tree if one exists.
     * Returns <code>null</code> for any node for which a tree editor does not exist.
     *
     * @return The editor if one exists, <code>null</code> otherwise
     *
     * @param node The node for which the editor is to be returned
     */
    public ProfileTreeEditor getEditor(final TreeNode node) {
        return editors.get(node);
    }

}
