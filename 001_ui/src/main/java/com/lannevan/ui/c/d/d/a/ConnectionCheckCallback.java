/*
 * Relays the result of an asynchronous connection check into the host form's connection model and
 * status updater. The create factory registers the callback as a reset listener on the model.
 * onReset then marks it inactive and cancels its token, so later onResult, onError or onComplete
 * calls skip their form updates. They still unregister, and an error still reports the stop.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.c.d.d.a.ShellHostComposite.ConnectionCheckerCallbackUpdater;
import com.lannevan.ui.c.d.c.HostFormConnectionModel;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.ConnectionStatus;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.HostFormConnectionModelResetListener;

class ConnectionCheckCallback extends ApiCallback<DetectionResult> implements HostFormConnectionModelResetListener {
	private final Runnable onSuccess;
	private final HostFormConnectionModel model;
	private final ConnectionCheckerCallbackUpdater statusUpdater;
	// Cleared on reset so that late results no longer touch the form.
	private boolean active = true;
	
	private ConnectionCheckCallback(Runnable onSuccess, HostFormConnectionModel model, ConnectionCheckerCallbackUpdater statusUpdater) {
		super(new CancellationToken());
		this.onSuccess = onSuccess;
		this.model = model;
		this.statusUpdater = statusUpdater;
	}
	
	/**
	 * Use this factory rather than the constructor, because only it adds the reset listener that
	 * onCancelled, onError, onComplete and onReset remove again.
	 */
	static ConnectionCheckCallback create(Runnable onSuccess, HostFormConnectionModel model, ConnectionCheckerCallbackUpdater statusUpdater) {
		ConnectionCheckCallback wrapper = new ConnectionCheckCallback(onSuccess, model, statusUpdater);
		model.addResetListener(wrapper);
		return wrapper;
	}
	
	private void unregister() {
		model.removeResetListener(this);
	}
	
	@Override
	public void onCancelled() {
		unregister();
		statusUpdater.onCheckStopped();
	}

	@Override
	public void onError(Exception e) {
		// Even after a reset, an error still unregisters and sends onCheckStopped; only the ERROR
		// status and the finish notice are skipped.
		if (active) {
			statusUpdater.setStatus(ConnectionStatus.ERROR);
			statusUpdater.onCheckFinished();
		}
		unregister();
		statusUpdater.onCheckStopped();
	}

	@Override
	public void onComplete() {
		if (active) {
			statusUpdater.setStatus(ConnectionStatus.OK);
			onSuccess.run();
			statusUpdater.onCheckFinished();
		}
		unregister();
	}

	@Override
	public void onResult(DetectionResult result) {
		if (active) {
			model.setConnectionMessages(result.getMessages());
			statusUpdater.onMessagesChanged();
		}
	}
	
	@Override
	public void onReset() {
		active = false;
		getCancellationToken().cancel();
		unregister();
		statusUpdater.onCheckFinished();
	}
}
