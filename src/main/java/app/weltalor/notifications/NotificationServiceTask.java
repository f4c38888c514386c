/*
 * Runnable that calls updateState on the NotificationService it was built with, whenever and
 * wherever it is run.
 */
package app.weltalor.notifications;

import app.weltalor.services.NotificationService;

public final class NotificationServiceTask implements Runnable {
    public final NotificationService service;

    public NotificationServiceTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.updateState();
    }
}
