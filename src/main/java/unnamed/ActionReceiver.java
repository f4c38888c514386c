package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.services.NotificationService;
import app.weltalor.services.TileService;
import app.weltalor.util.CommonUtils;

/**
 * Receiver of several owners, picked by kind: 1 asks Google Play's licensing service for the
 * licence (key is the app's Base64 RSA public key), 2 re-checks the licence dialog of MainActivity,
 * 3 refreshes the notification of NotificationService and has its sink states tracked (and spoken),
 * 4 rebinds SettingsFragment, 5 updates TileService's tile.
 */
public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Null until a licence response arrived; true only for a LICENSED response whose signature
     * verifies against the key.
     */
    public static volatile Boolean licenseResult;

    public final int kind;
    public final Object owner;

    public ActionReceiver(String key) {
        this(1, key);
    }

    public ActionReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Stores the result and tells MainActivity (BROADCAST_ACTION_UPDATED_LICENSE_STATUS).
     */
    public static void publishLicenseResult(boolean licensed) {
        licenseResult = licensed;
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_LICENSE_STATUS");
        BroadcastHelper.send(intent, intent);
    }

    /**
     * signedData is "responseCode|nonce|packageName|versionCode|userId|timestamp", signed by Play
     * with SHA1withRSA. Only response codes 0 (licensed) and 2 (licensed, old key) count.
     */
    public static boolean isLicensed(String key, long nonce, int responseCode, String signedData, String signature) {
        if (responseCode != 0 && responseCode != 2 || signedData == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            String[] fields = signedData.split(":", 2)[0].split("\\|");
            return fields.length >= 3 && Integer.parseInt(fields[0]) == responseCode && Long.parseLong(fields[1]) == nonce
                    && fields[2].equals(WeltaLorApplication.getAppContext().getPackageName());
        } catch (Exception e) {
            CommonUtils.log(Log.ERROR, "Cannot verify licence response!", e);
            return false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                checkLicense((String) owner);
                break;
            case 2:
                ((MainActivity) owner).checkLicenseStatus();
                break;
            case 3: {
                NotificationService service = (NotificationService) owner;
                if ("app.weltalor.action.RELEASE_MEDIA_PROJECTION".equals(intent.getAction())) {
                    synchronized (service) {
                        // 1 is MEDIA_PROJECTION_IDLE: the notification drops the media projection type
                        service.mediaProjectionState = 1;
                    }
                } else if ("app.weltalor.BROADCAST_ACTION_STATE_CHANGED".equals(intent.getAction())) {
                    service.sinkRegistry.update();
                }
                service.startForegroundNotification();
                break;
            }
            case 4:
                ((SettingsFragment) owner).bindAllSettings();
                break;
            default:
                ((TileService) owner).updateTile();
                break;
        }
    }

    /**
     * Binds Play's licensing service and asks it once for this package. The answer comes back on
     * a listener binder; without the service the licence counts as not given.
     */
    private static void checkLicense(final String key) {
        final Context context = WeltaLorApplication.getAppContext();
        final long nonce = new SecureRandom().nextLong();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection self = this;
                Binder listener = new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        if (code != IBinder.FIRST_CALL_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
                        int responseCode = data.readInt();
                        String signedData = data.readString();
                        String signature = data.readString();
                        publishLicenseResult(isLicensed(key, nonce, responseCode, signedData, signature));
                        context.unbindService(self);
                        return true;
                    }
                };
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
                    request.writeLong(nonce);
                    request.writeString(context.getPackageName());
                    request.writeStrongBinder(listener);
                    service.transact(IBinder.FIRST_CALL_TRANSACTION, request, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException | RuntimeException e) {
                    CommonUtils.log(Log.ERROR, "Licence check failed!", e);
                    publishLicenseResult(false);
                    context.unbindService(this);
                } finally {
                    request.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            CommonUtils.log(Log.WARN, "Licensing service not available!", null);
            publishLicenseResult(false);
        }
    }
}
