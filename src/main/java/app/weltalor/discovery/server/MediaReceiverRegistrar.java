/*
 * Implements the registrar service with fixed answers: every device is reported as authorized and
 * validated with 1, registration returns an empty byte array, and the overridden getters only
 * return the superclass values.
 */
package app.weltalor.discovery.server;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.xmicrosoft.AbstractMediaReceiverRegistrarService;

public class MediaReceiverRegistrar extends AbstractMediaReceiverRegistrarService {

    /**
     * The argument is never read, so unknown or null ids also get 1.
     */
    public int isAuthorized(String deviceId) {
        return 1;
    }

    public int isValidated(String deviceId) {
        return 1;
    }

    public byte[] registerDevice(byte[] registrationReqMsg) {
        return new byte[0];
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return super.getPropertyChangeSupport();
    }

    @Override
    public UnsignedIntegerFourBytes getAuthorizationGrantedUpdateID() {
        return super.getAuthorizationGrantedUpdateID();
    }

    @Override
    public UnsignedIntegerFourBytes getAuthorizationDeniedUpdateID() {
        return super.getAuthorizationDeniedUpdateID();
    }

    @Override
    public UnsignedIntegerFourBytes getValidationSucceededUpdateID() {
        return super.getValidationSucceededUpdateID();
    }

    @Override
    public UnsignedIntegerFourBytes getValidationRevokedUpdateID() {
        return super.getValidationRevokedUpdateID();
    }
}
