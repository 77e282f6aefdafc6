/*
 * Keeps sizes for UI controls, keyed first by control name and then by SWT platform, with an
 * optional default per control, behind one shared instance. The static initializer reads
 * SWT.getPlatform() once and then builds the instance, whose constructor matches that name against
 * the Platform constants. putSize records sizes, and getSize answers for the detected platform,
 * falling back to the control's default and then to a (-1, -1) point.
 */
package com.lannevan.ui.events;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * <p> Provides UI elements with sizes that depend on the SWT platform the
 * process runs on. Sizes are registered per element and platform, optionally
 * also as the element's default for all platforms. </p>
 */
public class PlatformSizes {

	private static final String PLATFORM_NAME;

	private static Platform platform;

	private Map<String,Map<Platform,Point>> sizesByPlatform;
	private Map<String,Point> defaultSizes;

	private static PlatformSizes INSTANCE;

	static {
		PLATFORM_NAME = SWT.getPlatform();
		// win32 is the fallback: detectPlatform leaves it in place when the SWT name matches none
		// of the checked constants.
		platform = Platform.win32;
		// Built last, so detectPlatform in the constructor already sees PLATFORM_NAME set; because
		// platform is static, this detection decides it for every caller.
		INSTANCE = new PlatformSizes();
	}

	public static final PlatformSizes getInstance() {
		return( INSTANCE );
	}

	private PlatformSizes() {
		this.sizesByPlatform = new HashMap<String,Map<Platform,Point>>();
		this.defaultSizes = new HashMap<String,Point>();
		detectPlatform();
	}

	private void detectPlatform() {

		if (Platform.win32.toString().equals(PLATFORM_NAME)) {
			platform = Platform.win32;
		}

		else if (Platform.motif.toString().equals(PLATFORM_NAME)) {
			platform = Platform.motif;
		}

		else if (Platform.gtk.toString().equals(PLATFORM_NAME)) {
			platform = Platform.gtk;
		}
		
		else if (Platform.photon.toString().equals(PLATFORM_NAME)) {
			platform = Platform.photon;
		}
		
		else if (Platform.cocoa.toString().equals(PLATFORM_NAME)) {
			platform = Platform.cocoa;
		}
		
		else if (Platform.wpf.toString().equals(PLATFORM_NAME)) {
			platform = Platform.wpf;
		}
	}
	
	protected String getPlatformName() { return( PLATFORM_NAME ); }
	protected Platform getPlatform() { return( platform ); }

	public Point getSize(String control_) {
		Map<Platform,Point> sizesByComponent = sizesByPlatform.get(control_);
		// A control with no registered platform map yields null here, so the default lookup below
		// still applies.
		Point size = null == sizesByComponent ? null : sizesByComponent.get(platform);

		if (null == size) {
			size = defaultSizes.get(control_);
		}

		if (null == size) {
			// Unknown controls get (-1, -1), the same value as SWT.DEFAULT, rather than null.
			size = new Point(-1, -1);
		}

		return(size);
	}

	/**
	 * For example, putSizeAt("ok", Platform.gtk, 80, 25, true) stores one Point (80, 25) under gtk
	 * and as the default for "ok".
	 */
	public void putSizeAt(String component, Platform platform, int width, int height, boolean isDefault) {
		putSize(component, platform, new Point( width, height ), isDefault);
	}
	/**
	 * The platform parameter hides the static field, so the entry is stored under the given
	 * platform, not the detected one; a later call with isDefault true replaces an earlier
	 * default.
	 */
	public synchronized void putSize(String component, Platform platform, Point size, boolean isDefault) {
		Map<Platform,Point> sizesByComponent = sizesByPlatform.get(component);

		if (null == sizesByComponent) {
			sizesByComponent = new HashMap<Platform,Point>();
			sizesByPlatform.put(component, sizesByComponent);
		}

		sizesByComponent.put(platform, size);

		if (isDefault) {
			defaultSizes.put(component, size);
		}
	}
}
