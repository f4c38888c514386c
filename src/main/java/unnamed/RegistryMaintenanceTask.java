/*
 * Calls registry.maintain() every 3000 ms on the calling thread until another thread sets the
 * volatile stopped flag or the sleep is interrupted.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Periodically runs the registry's maintenance until stopped or interrupted.
 */
public final class RegistryMaintenanceTask
        implements
        Runnable {

    public static final Logger LOGGER = Logger.getLogger(RegistryMaintenanceTask.class.getName());

    final public DeviceInfo registry;
    volatile public boolean stopped = false;

    public RegistryMaintenanceTask(DeviceInfo registry) {
        this.registry = registry;
	}
	
	@Override
	public final void run() {
        // The flag is cleared on entry, so a stop requested before run starts is lost and the task
        // can be run again.
        stopped = false;
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Running registry maintenance loop every milliseconds: 3000");
        }

        while (!stopped) {
            try {

                registry.maintain();

                Thread.sleep(3000L);

            } catch (InterruptedException ex) {
                // Interruption ends the loop after the current pass; any other exception from
                // maintain() ends run at once.
                stopped = true;
            }
        }

        LOGGER.fine("Stopped status on thread received, ending maintenance loop");
	}

}
