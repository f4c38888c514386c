/*
 * Runs one of six jobs chosen by kind, using three untyped argument slots whose meaning differs
 * per kind. Kind 0 turns an error map or a response into a ResultCallback call, 1 resolves a host
 * name and posts the outcome to a ResolveCallback, 2 serves one HTTP client socket until it
 * closes, 3 adds a remote device to a RegistryDiscovery, 4 runs a CallableTask and posts its
 * result on a Handler, and any other kind notifies an AnimationListener and starts a
 * ValueAnimator. Constructors fix the kind and fill the slots that kind's branch casts; the
 * no-argument one leaves the slots unset.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jupnp.model.meta.RemoteDevice;

public final class DispatchTask2 implements Runnable {
    public Object firstArg;
    public final int kind;
    public Object secondArg;
    public Object thirdArg;

    public DispatchTask2(Map map, ResultCallback resultCallback, Object object) {
        this.kind = 0;
        this.firstArg = map;
        this.secondArg = resultCallback;
        this.thirdArg = object;
    }

    /**
     * Argument order differs from field order: the first parameter goes to thirdArg.
     */
    public DispatchTask2(Object thirdArg, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    /**
     * Kind 4 reads all three slots in run, so they must be assigned through the public fields
     * after this constructor.
     */
    public DispatchTask2() {
        this.kind = 4;
    }

    /**
     * bounds is not stored; the animation branch uses only the view, listener and animator.
     */
    public DispatchTask2(View view, AnimationBounds bounds, AnimationListener listener, ValueAnimator animator) {
        this.kind = 5;
        this.firstArg = view;
        this.secondArg = listener;
        this.thirdArg = animator;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object response = this.thirdArg;
                ResultCallback resultCallback = (ResultCallback) this.secondArg;
                Map error = (Map) this.firstArg;
                String errorName = "error";
                long code = -1;
                // An error map wins over any response; for example a code of "404" yields 404,
                // while "abc" throws during parsing and keeps -1.
                if (error != null) {
                    try {
                        Object rawCode = error.get("code");
                        if (rawCode instanceof String) {
                            code = Long.parseLong((String) rawCode);
                        } else if (rawCode instanceof Integer) {
                            code = ((Integer) rawCode).intValue();
                        } else if (rawCode instanceof Long) {
                            code = (Long) rawCode;
                        }
                    } catch (Exception exception) {
                        // an unreadable code is reported as -1
                    }

                    String name = (String) error.get("name");
                    String message = (String) error.get("message");
                    // name falls back to "error" when absent, and message is passed through even
                    // when null.
                    resultCallback.onError(new ErrorInfo(code, name != null ? name : errorName, message));
                } else if (response instanceof Map) {
                    // A NullPointerException while mapping is reported as an error with code -1
                    // and the raw response text.
                    try {
                        resultCallback.onSuccess(ResponseMapper.fromMap((Map) response));
                    } catch (NullPointerException exception) {
                        String message = "Unexpected response: " + response.toString();
                        resultCallback.onError(new ErrorInfo(-1, "error", message));
                    }
                } else {
                    // Anything that is neither an error nor a map, including null, is handed over
                    // unchanged.
                    resultCallback.onSuccess(response);
                }
                return;
            }
            case 1: {
                ResolveCallback resolveCallback = (ResolveCallback) this.thirdArg;
                try {
                    InetAddress[] inetAddressArray = InetAddress.getAllByName((String) this.firstArg);
                    // An empty result is thrown so that it reaches the same failure path as a
                    // lookup exception; outcomes are posted with 5 for addresses and 6 for the
                    // failure.
                    if (inetAddressArray == null || inetAddressArray.length == 0) {
                        throw new NoAddressException("no addresses for host");
                    }
                    resolveCallback.post(new MultiTaskRunnable(this, 5, inetAddressArray));
                } catch (Exception exception) {
                    resolveCallback.post(new MultiTaskRunnable(this, 6, exception));
                }
                return;
            }
            case 2: {
                InputStream inputStream = (InputStream) this.firstArg;
                HttpServerUtils server = (HttpServerUtils) this.thirdArg;
                Socket socket = (Socket) this.secondArg;
                OutputStream outputStream = null;
                try {
                    outputStream = socket.getOutputStream();
                    SessionLimits limits = new SessionLimits(2);
                    SessionHandler session = new SessionHandler(server, limits, (InputStream) this.firstArg,
                            outputStream, socket.getInetAddress());
                    // The session is driven repeatedly until the socket closes or an exception
                    // leaves the loop.
                    while (!socket.isClosed()) {
                        session.execute();
                    }
                } catch (Exception exception) {
                    // a server shutdown or a read timeout ends the connection quietly
                    if (!(exception instanceof SocketException && "NanoHttpd Shutdown".equals(exception.getMessage())
                            || exception instanceof SocketTimeoutException)) {
                        HttpServerUtils.logger.log(Level.SEVERE,
                                "Communication with the client broken, or an bug in the handler code",
                                exception);
                    }
                } finally {
                    // Output, input and socket are closed whatever happened, and this task is
                    // removed from the server's client list.
                    HttpServerUtils.safeClose(outputStream);
                    HttpServerUtils.safeClose(inputStream);
                    HttpServerUtils.safeClose(socket);
                    ((List) server.runner.clients).remove(this);
                }
                return;
            }
            case 3: {
                RegistryDiscovery registryDiscovery = (RegistryDiscovery) this.firstArg;
                DeviceInfo deviceDetails = ((DeviceHolder) this.thirdArg).info;
                // secondArg must hold the RemoteDevice and firstArg the registry.
                registryDiscovery.addDevice((RemoteDevice) this.secondArg);
                return;
            }
            case 4: {
                Object result = null;
                try {
                    result = ((CallableTask) this.firstArg).call();
                } catch (Exception exception) {
                    // a failed call posts a null result
                }
                // The result is posted to the handler even when the call failed, so the holder
                // receives a post either way, possibly with null.
                ResultHolder resultHolder = (ResultHolder) this.secondArg;
                ((Handler) this.thirdArg).post(new MultiTaskRunnable(resultHolder, result, 22, false));
                return;
            }
            default: {
                View view = (View) this.firstArg;
                // The listener is notified before the animator starts.
                ViewAnimations.dispatchStart(view, (AnimationListener) this.secondArg);
                ((ValueAnimator) this.thirdArg).start();
                return;
            }
        }
    }
}
