/*
 * Loads the application's PNG icons into SWT images when the class is first used, one static field
 * per image. Each load resolves its file against this package's class resources and counts the
 * image in imageCount. Workbench shared images are reached through a forwarding ISharedImages
 * rather than a captured registry. A small set of helpers turns any of these images into an
 * ImageDescriptor.
 */
package com.lannevan.ui.images;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Shared SWT images, loaded once from the class resources of this package. Every public {@link Image} field is
 * counted in {@link #imageCount} and disposed by {@link ImageDisposer}. The workbench's shared images are reached
 * through {@link #SHARED_IMAGES} (also named {@link #IMAGE_REGISTRY}, {@link #registry}, {@link #imageRegistry}).
 * The class may be first used before the workbench runs (splash screen) or outside the UI thread.
 */
public final class ImageConstants {

    /**
     * Incremented once per call to load. The 250 Image fields below therefore raise it by 250
     * during class initialization. It is public, so other code may change it too.
     */
    public static final AtomicInteger imageCount = new AtomicInteger();

    /**
     * Static fields initialize in textual order, so this line must stay above the first image
     * field. If it moved below, load would read a still-null display.
     */
    private static final Display display = findDisplay();

    /** The workbench's shared images, looked up when asked for, as the workbench may not run yet. */
    public static final ISharedImages SHARED_IMAGES = new ISharedImages() {
        // Each call goes to the workbench at that moment. A call made before the workbench has
        // been created fails inside PlatformUI.getWorkbench rather than returning null.
        @Override
        public Image getImage(String symbolicName) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(symbolicName);
        }

        // Forwards in the same way as getImage, so it too works only once the workbench exists.
        @Override
        public ImageDescriptor getImageDescriptor(String symbolicName) {
            return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(symbolicName);
        }
    };
    /**
     * The three aliases below are the same object as SHARED_IMAGES, so comparing any of them with
     * == gives true.
     */
    public static final ISharedImages IMAGE_REGISTRY = SHARED_IMAGES;
    public static final ISharedImages registry = SHARED_IMAGES;
    public static final ISharedImages imageRegistry = SHARED_IMAGES;

    /**
     * Every image below is created during class initialization, in declaration order. Each file
     * name is the field name in lower case plus ".png", for example ADD_COLLAPSED_PROFILE reads
     * add_collapsed_profile.png from this package.
     */
    public static final Image ADD = load("add.png");
    public static final Image ADD_COLLAPSED_PROFILE = load("add_collapsed_profile.png");
    public static final Image ADD_DATA_SOURCE = load("add_data_source.png");
    public static final Image ADD_EXPANDED_PROFILE = load("add_expanded_profile.png");
    public static final Image ADD_HOSTS = load("add_hosts.png");
    public static final Image ADD_ICON = load("add_icon.png");
    public static final Image APPLY_ICON = load("apply_icon.png");
    public static final Image ASSIGN_TO = load("assign_to.png");
    public static final Image AUTOFIND = load("autofind.png");
    public static final Image BACKGROUND_IMAGE = load("background_image.png");
    public static final Image BAR_CHART_VIEW_ICON = load("bar_chart_view_icon.png");
    public static final Image BOOKMARKS = load("bookmarks.png");
    public static final Image BOOKMARKS_HOT = load("bookmarks_hot.png");
    public static final Image BOOKMARK_ICON = load("bookmark_icon.png");
    public static final Image BOOKMARK_TAB_ICON = load("bookmark_tab_icon.png");
    public static final Image BROWSE_IMAGE = load("browse_image.png");
    public static final Image BUG_ICON = load("bug_icon.png");
    /**
     * An exception thrown by any load aborts class initialization with
     * ExceptionInInitializerError. After that, every later use of the class fails with
     * NoClassDefFoundError.
     */
    public static final Image BUSY_OVERLAY = load("busy_overlay.png");
    public static final Image BUTTON_ACTIVE = load("button_active.png");
    public static final Image BUTTON_DISABLED = load("button_disabled.png");
    public static final Image BUTTON_INACTIVE = load("button_inactive.png");
    public static final Image CANCEL = load("cancel.png");
    public static final Image CANCEL_ICON = load("cancel_icon.png");
    public static final Image CATEGORY = load("category.png");
    public static final Image CHANGE_PATH = load("change_path.png");
    public static final Image CHECK_COLUMN_HEADER = load("check_column_header.png");
    public static final Image CHOOSE_ONE_ICON = load("choose_one_icon.png");
    public static final Image CLEAR_CONFIG = load("clear_config.png");
    public static final Image CLEAR_ICON = load("clear_icon.png");
    public static final Image CLEAR_RESULT = load("clear_result.png");
    public static final Image CLEAR_RESULT_HOT = load("clear_result_hot.png");
    public static final Image CLONE = load("clone.png");
    public static final Image CLONE_ICON = load("clone_icon.png");
    public static final Image CLONE_TO = load("clone_to.png");
    public static final Image CLOSE_ALL_ICON = load("close_all_icon.png");
    public static final Image CLOSE_ICON = load("close_icon.png");
    public static final Image CLUSTER = load("cluster.png");
    public static final Image CLUSTER_EMPTY = load("cluster_empty.png");
    public static final Image CLUSTER_ICON = load("cluster_icon.png");
    public static final Image COLLAPSE = load("collapse.png");
    public static final Image COLLAPSE_ALL_ICON = load("collapse_all_icon.png");
    public static final Image COLLAPSE_ICON = load("collapse_icon.png");
    public static final Image COLLAPSE_IMAGE = load("collapse_image.png");
    public static final Image COMPOSE = load("compose.png");
    public static final Image COMPOSE_HOT = load("compose_hot.png");
    public static final Image CONFIGURATION = load("configuration.png");
    public static final Image CONFIGURE = load("configure.png");
    public static final Image CONFIGURE_HOT = load("configure_hot.png");
    public static final Image CONFIG_SOURCE = load("config_source.png");
    public static final Image CONNECT = load("connect.png");
    public static final Image CONNECT_ICON = load("connect_icon.png");
    public static final Image CONNECT_MAC = load("connect_mac.png");
    public static final Image CONSOLE = load("console.png");
    public static final Image CONTEXT_SEARCH = load("context_search.png");
    public static final Image COPY = load("copy.png");
    public static final Image COPY_CONFIG = load("copy_config.png");
    public static final Image COPY_SOURCE = load("copy_source.png");
    public static final Image CORRELATION_CHART_VIEW_ICON = load("correlation_chart_view_icon.png");
    public static final Image CREATE_TAB = load("create_tab.png");
    public static final Image CREATE_TAB_HOT = load("create_tab_hot.png");
    public static final Image DATA_SOURCES = load("data_sources.png");
    public static final Image DATA_SOURCES_HOT = load("data_sources_hot.png");
    public static final Image DATE_FILTER_ICON = load("date_filter_icon.png");
    public static final Image DB = load("db.png");
    public static final Image DEFAULT = load("default.png");
    public static final Image DEFAULT_CONFIGURATION = load("default_configuration.png");
    public static final Image DEFAULT_FILE = load("default_file.png");
    public static final Image DEFAULT_TOOLTIP_ICON = load("default_tooltip_icon.png");
    public static final Image DELETE = load("delete.png");
    public static final Image DELETE_SOURCES = load("delete_sources.png");
    public static final Image DEVICE = load("device.png");
    public static final Image DISABLED = load("disabled.png");
    public static final Image DISCOVER = load("discover.png");
    public static final Image DOWN = load("down.png");
    public static final Image DRAG_IMAGE = load("drag_image.png");
    public static final Image DUPLICATE = load("duplicate.png");
    public static final Image EDIT = load("edit.png");
    public static final Image EDIT_ICON = load("edit_icon.png");
    public static final Image ENABLED = load("enabled.png");
    public static final Image ENABLE_ALL_ICON = load("enable_all_icon.png");
    public static final Image ERROR = load("error.png");
    public static final Image ERROR_BADGE = load("error_badge.png");
    public static final Image ERROR_ICON = load("error_icon.png");
    public static final Image ERROR_IMAGE = load("error_image.png");
    public static final Image ERROR_OVERLAY = load("error_overlay.png");
    public static final Image EXPAND = load("expand.png");
    public static final Image EXPAND_ALL_ICON = load("expand_all_icon.png");
    public static final Image EXPAND_ICON = load("expand_icon.png");
    public static final Image EXPLODE_WINDOW = load("explode_window.png");
    public static final Image EXPLODE_WINDOW_HOT = load("explode_window_hot.png");
    public static final Image EXPORT = load("export.png");
    public static final Image FILE = load("file.png");
    public static final Image FILE_MANAGER = load("file_manager.png");
    public static final Image FILE_MANAGER_HOT = load("file_manager_hot.png");
    public static final Image FILE_SCROLLER_IMAGE = load("file_scroller_image.png");
    public static final Image FILTER_IMAGE = load("filter_image.png");
    public static final Image FIND_IMAGE = load("find_image.png");
    public static final Image FIND_NEXT_HOT_ICON = load("find_next_hot_icon.png");
    public static final Image FIND_NEXT_ICON = load("find_next_icon.png");
    public static final Image FIND_PREVIOUS_HOT_ICON = load("find_previous_hot_icon.png");
    public static final Image FIND_PREVIOUS_ICON = load("find_previous_icon.png");
    public static final Image FOLDER = load("folder.png");
    public static final Image FONT_CHOOSER = load("font_chooser.png");
    public static final Image GO = load("go.png");
    public static final Image GROUP = load("group.png");
    public static final Image HELP = load("help.png");
    public static final Image HELP_ICON = load("help_icon.png");
    public static final Image HIDE_FILTERED_OUT = load("hide_filtered_out.png");
    public static final Image HINT_ICON = load("hint_icon.png");
    public static final Image HINT_ICON_MAC = load("hint_icon_mac.png");
    /**
     * Each of these fields names its own image file, so every field holds a separate Image object
     * even where file names differ only by a suffix.
     */
    public static final Image HISTORY = load("history.png");
    public static final Image HISTORY_HOT = load("history_hot.png");
    public static final Image HISTORY_ICON = load("history_icon.png");
    public static final Image HOME_DIRECTORY = load("home_directory.png");
    public static final Image HOSTS_IMAGE = load("hosts_image.png");
    public static final Image HOST_IMAGE = load("host_image.png");
    public static final Image HOST_MANAGER = load("host_manager.png");
    public static final Image HOST_MANAGER_HOT = load("host_manager_hot.png");
    public static final Image HOST_TAB = load("host_tab.png");
    public static final Image ICON_ADD = load("icon_add.png");
    public static final Image ICON_EDIT = load("icon_edit.png");
    public static final Image ICON_REMOVE = load("icon_remove.png");
    public static final Image IDLE_OVERLAY = load("idle_overlay.png");
    public static final Image IMAGE = load("image.png");
    public static final Image IMPLODE_TABS = load("implode_tabs.png");
    public static final Image IMPLODE_TABS_HOT = load("implode_tabs_hot.png");
    public static final Image INFO = load("info.png");
    public static final Image INFO_ICON = load("info_icon.png");
    public static final Image INFO_IMAGE = load("info_image.png");
    public static final Image JUMP_HOST_IMAGE = load("jump_host_image.png");
    public static final Image KEY = load("key.png");
    public static final Image KEY_IMAGE = load("key_image.png");
    public static final Image L = load("l.png");
    public static final Image LINUX = load("linux.png");
    public static final Image LOCAL_SOURCE = load("local_source.png");
    public static final Image LOCAL_SOURCE_IMAGE = load("local_source_image.png");
    public static final Image LOCK_ICON = load("lock_icon.png");
    public static final Image LOG_LEVEL_FILTERED_ICON = load("log_level_filtered_icon.png");
    public static final Image LOG_LEVEL_HIGHLIGHT = load("log_level_highlight.png");
    public static final Image LOG_LEVEL_ICON = load("log_level_icon.png");
    public static final Image MANAGE_VIEWS_BUTTON = load("manage_views_button.png");
    public static final Image MESSAGE = load("message.png");
    public static final Image MOVE_DOWN = load("move_down.png");
    public static final Image MOVE_UP = load("move_up.png");
    public static final Image NAME_ICON = load("name_icon.png");
    public static final Image NEW = load("new.png");
    public static final Image NEWDOCUMENT = load("newdocument.png");
    public static final Image NEW_ICON = load("new_icon.png");
    public static final Image NEXT = load("next.png");
    public static final Image NOTIFICATION_ICON = load("notification_icon.png");
    public static final Image OK_OVERLAY = load("ok_overlay.png");
    public static final Image OPEN_ENTRY = load("open_entry.png");
    public static final Image OPEN_SELECTION = load("open_selection.png");
    public static final Image PASSWORD = load("password.png");
    public static final Image PASSWORD_IMAGE = load("password_image.png");
    public static final Image PASTE_CONFIG = load("paste_config.png");
    public static final Image PASTE_SOURCE = load("paste_source.png");
    public static final Image PATH_HOP_ICON = load("path_hop_icon.png");
    public static final Image PATH_SEPARATOR = load("path_separator.png");
    public static final Image PATH_START_ICON = load("path_start_icon.png");
    public static final Image PREVIOUS = load("previous.png");
    public static final Image PRIMARY_CATEGORY = load("primary_category.png");
    public static final Image PRIMARY_CATEGORY_ICON = load("primary_category_icon.png");
    public static final Image PROBLEM = load("problem.png");
    public static final Image PROFILE = load("profile.png");
    public static final Image PROFILE_DRAG = load("profile_drag.png");
    public static final Image PROFILE_ICON = load("profile_icon.png");
    public static final Image PROFILE_IMAGE = load("profile_image.png");
    public static final Image PUTTY_ICON = load("putty_icon.png");
    public static final Image REFRESH = load("refresh.png");
    public static final Image REFRESH_IMAGE = load("refresh_image.png");
    public static final Image REMOVE = load("remove.png");
    public static final Image REMOVE_ICON = load("remove_icon.png");
    public static final Image RENAME = load("rename.png");
    public static final Image RENAME_ICON = load("rename_icon.png");
    public static final Image ROOT_DIRECTORY = load("root_directory.png");
    public static final Image SAVE = load("save.png");
    public static final Image SAVE_HOT_ICON = load("save_hot_icon.png");
    public static final Image SAVE_ICON = load("save_icon.png");
    public static final Image SAVE_IMAGE = load("save_image.png");
    public static final Image SCROLL_OFF_HOT_ICON = load("scroll_off_hot_icon.png");
    public static final Image SCROLL_OFF_ICON = load("scroll_off_icon.png");
    public static final Image SCROLL_ON_HOT_ICON = load("scroll_on_hot_icon.png");
    public static final Image SCROLL_ON_ICON = load("scroll_on_icon.png");
    public static final Image SEARCH = load("search.png");
    public static final Image SEARCH_IMAGE = load("search_image.png");
    public static final Image SEARCH_OVERLAY = load("search_overlay.png");
    public static final Image SECONDARY_CATEGORY = load("secondary_category.png");
    public static final Image SECONDARY_CATEGORY_ICON = load("secondary_category_icon.png");
    public static final Image SESSION_ICON = load("session_icon.png");
    public static final Image SEVERITY_CHART_VIEW_ICON = load("severity_chart_view_icon.png");
    public static final Image SHELL_SOURCE = load("shell_source.png");
    public static final Image SIZE_ICON = load("size_icon.png");
    public static final Image SOCKET_OVERLAY = load("socket_overlay.png");
    public static final Image SOURCES = load("sources.png");
    public static final Image SOURCES_HOT = load("sources_hot.png");
    public static final Image SOURCES_TAB = load("sources_tab.png");
    /**
     * Loaded with all the others during class initialization. Whichever code first touches this
     * class triggers all 250 loads, even if it needs only one image.
     */
    public static final Image SPLASH_LOGO = load("splash_logo.png");
    public static final Image SSH_CONSOLE = load("ssh_console.png");
    public static final Image SSH_CONSOLE_ICON = load("ssh_console_icon.png");
    public static final Image SSH_ICON = load("ssh_icon.png");
    public static final Image STATIC_LABEL_ICON = load("static_label_icon.png");
    public static final Image STATIC_LABEL_IMAGE = load("static_label_image.png");
    public static final Image STATUS = load("status.png");
    public static final Image STATUS_HOT = load("status_hot.png");
    public static final Image STATUS_TAB_IMAGE = load("status_tab_image.png");
    public static final Image SWING_TABLE_VIEW_ICON = load("swing_table_view_icon.png");
    public static final Image SYMLINK_OVERLAY = load("symlink_overlay.png");
    public static final Image SYSTEM_PROFILE = load("system_profile.png");
    public static final Image TABLE_VIEW_ICON = load("table_view_icon.png");
    public static final Image TAB_DEFAULT_DISABLED = load("tab_default_disabled.png");
    public static final Image TAB_DEFAULT_DISABLED_SELECTED = load("tab_default_disabled_selected.png");
    public static final Image TAB_DEFAULT_ENABLED = load("tab_default_enabled.png");
    public static final Image TAB_DEFAULT_ENABLED_SELECTED = load("tab_default_enabled_selected.png");
    public static final Image TAB_TYPED_DISABLED = load("tab_typed_disabled.png");
    public static final Image TAB_TYPED_DISABLED_SELECTED = load("tab_typed_disabled_selected.png");
    public static final Image TAB_TYPED_ENABLED = load("tab_typed_enabled.png");
    public static final Image TAB_TYPED_ENABLED_SELECTED = load("tab_typed_enabled_selected.png");
    public static final Image TAIL_OVERLAY = load("tail_overlay.png");
    public static final Image TEST_CONNECTION_ICON = load("test_connection_icon.png");
    public static final Image TEST_CONNECTION_OK_ICON = load("test_connection_ok_icon.png");
    public static final Image TEXT_VIEW_ICON = load("text_view_icon.png");
    public static final Image TIME_FILTER = load("time_filter.png");
    public static final Image TIME_FRAME_MENU = load("time_frame_menu.png");
    public static final Image TIME_SERIES_VIEW_ICON = load("time_series_view_icon.png");
    public static final Image TOGGLE_IMAGE = load("toggle_image.png");
    public static final Image TOGGLE_OFF = load("toggle_off.png");
    public static final Image TOGGLE_ON = load("toggle_on.png");
    public static final Image TOOLS_ICON = load("tools_icon.png");
    public static final Image TOOLTIP_ICON = load("tooltip_icon.png");
    public static final Image TRANSFER_ICON = load("transfer_icon.png");
    public static final Image TYPE_ICON = load("type_icon.png");
    public static final Image UNREADABLE_OVERLAY = load("unreadable_overlay.png");
    public static final Image UP = load("up.png");
    public static final Image USAGE_IMAGE = load("usage_image.png");
    public static final Image USAGE_IMAGE_MAC = load("usage_image_mac.png");
    public static final Image USER_PROFILE = load("user_profile.png");
    public static final Image VIEWER_MENU = load("viewer_menu.png");
    public static final Image WARNING = load("warning.png");
    public static final Image WARNING_BADGE = load("warning_badge.png");
    public static final Image WARNING_ICON = load("warning_icon.png");
    public static final Image WARNING_IMAGE = load("warning_image.png");
    public static final Image WILDCARD_OVERLAY = load("wildcard_overlay.png");
    public static final Image aF = load("af.png");
    public static final Image aG = load("ag.png");
    public static final Image aH = load("ah.png");
    public static final Image aI = load("ai.png");
    public static final Image bQ = load("bq.png");
    public static final Image bR = load("br.png");
    /**
     * The last image loaded. After this line imageCount has grown by 250 since the class began
     * loading.
     */
    public static final Image expandAllImage = load("expandallimage.png");

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ImageConstants() {
    }

    /** The display of the current thread, else the workbench display; images need no particular thread. */
    private static Display findDisplay() {
        // Display.getCurrent returns null on a thread that has no display of its own.
        Display current = Display.getCurrent();
        if (current != null) {
            return current;
        }
        // Display.getDefault creates a display if none exists yet, and the thread that creates it
        // becomes that display's user-interface thread.
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
    }

    /**
     * The descriptor only records the class and file name; the file is read when createImage runs.
     */
    private static Image load(String file) {
        ImageDescriptor descriptor = ImageDescriptor.createFromFile(ImageConstants.class, file);
        // With true, an unreadable or missing file yields the JFace placeholder image instead of
        // null. That placeholder is still counted.
        Image image = descriptor.createImage(true, display);
        // Counts after creation, so a load that throws is not counted.
        imageCount.incrementAndGet();
        return image;
    }

    /** No descriptor for a missing image (a shared image looked up under a hidden key). */
    public static ImageDescriptor getDescriptor(Image image) {
        // A non-null image is wrapped in a descriptor built from it; null in gives null out.
        return image == null ? null : ImageDescriptor.createFromImage(image);
    }

    /**
     * Same result as getDescriptor, including null for a null image.
     */
    public static ImageDescriptor getImageDescriptor(Image image) {
        return getDescriptor(image);
    }

    /**
     * A third name for getDescriptor, behaving identically.
     */
    public static ImageDescriptor toDescriptor(Image image) {
        return getDescriptor(image);
    }
}
