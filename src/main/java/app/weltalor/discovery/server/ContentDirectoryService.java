/*
 * Serves a UPnP content directory that advertises one live stream per AudioFormat, and opens a TCP
 * server the first time the track list is browsed. The browse result depends on the flag and the
 * object id: metadata returns root container "0", the children of "0" are container "1", and any
 * other id lists the tracks. The static serverSocket is opened lazily under the class lock, its
 * port is saved in preferences for reuse, and a background thread is started next to it.
 * acceptConnections turns each accepted connection into a sink until cleanUp closes the socket.
 */
package app.weltalor.discovery.server;

import android.content.SharedPreferences;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.MusicTrack;

import app.sinks.server.ServerSink;
import unnamed.AudioFormat;
import unnamed.DispatchRunnable;
import unnamed.SinkDevice;

public class ContentDirectoryService extends AbstractContentDirectoryService {

    /**
     * Shared by all instances; null means nothing is listening, and the next track listing in
     * browse opens a new socket, even after cleanUp has cleared it following a failed close.
     */
    private static ServerSocket serverSocket;

    /**
     * Runs the blocking accept loop of the given instance on the calling thread and returns only
     * when that loop ends.
     */
    public static void runAcceptLoop(ContentDirectoryService instance) {
        instance.acceptConnections();
    }

    public static void cleanUp() {
        if (serverSocket != null) {
            try {
                CommonUtils.log(Log.DEBUG, "Stopping server..", null);
                serverSocket.close();
                CommonUtils.log(Log.DEBUG, "Server stopped!", null);
            } catch (IOException e) {
                CommonUtils.log(Log.ERROR, "Exception while stopping server!", e);
            }
            serverSocket = null;
        }
    }

    /**
     * Wraps the accepted socket in a ServerSink, registers it with SinkManager and connects it; if
     * any step throws, the socket is closed so it is not left open.
     */
    private void handleRequest(final Socket inSocket) {
        try {
            final ServerSink sink = new ServerSink(inSocket);
            SinkManager.addOrUpdateSink(sink);
            SinkManager.connectSink(sink);
        } catch (final Exception e) {
            CommonUtils.log(Log.ERROR, "Exception while accepting connection on Media Server!", e);
            try {
                inSocket.close();
            } catch (IOException ignored) {
                /* do nothing */
            }
        }
    }

    private void acceptConnections() {
        try {
            while (true) {
                // accept blocks until a client connects; closing the socket from cleanUp makes it
                // throw, which ends the loop, and that exception is only logged at debug level.
                handleRequest(serverSocket.accept());
            }
        } catch (final Exception e) {
            CommonUtils.log(Log.DEBUG, "Stopped server!", e);
            /* do nothing */
        }
    }

    @Override
    public BrowseResult browse(String objectID, BrowseFlag flag, String filter,
                               long firstResult, long maxResults, SortCriterion[] orderBy)
            throws ContentDirectoryException {

        try {
            Long sizeInBytes = 176400L;

            String title = WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title);
            String appName = WeltaLorApplication.getAppContext().getString(R.string.app_name);
            DIDLContent content = new DIDLContent();

            // Metadata on any object id returns just the root container "0", with parent "-1" and
            // a child count of 1.
            if (BrowseFlag.METADATA.equals(flag)) {
                StorageFolder rootContainer = new StorageFolder("0", "-1",
                        title, appName, 1, null);

                rootContainer.setSearchable(false);
                rootContainer.setRestricted(true);
                content.addContainer(rootContainer);
            }

            if (BrowseFlag.DIRECT_CHILDREN.equals(flag)) {
                // The root's only child is container "1", whose child count equals the number of
                // AudioFormat values.
                if ("0".equals(objectID)) {
                    StorageFolder rootContainer = new StorageFolder("1", "0",
                            title, appName, AudioFormat.values().length, null);
                    rootContainer.setSearchable(false);
                    rootContainer.setRestricted(true);
                    content.addContainer(rootContainer);
                } else {
                    // Any other object id lists the tracks; the class lock stops two concurrent
                    // browses from both opening a server socket.
                    synchronized (ContentDirectoryService.class) {
                        if (serverSocket == null) {
                            SharedPreferences p = WeltaLorApplication.preferences;
                            try {
                                // Reuses the last saved port; 0, the default when none is saved,
                                // lets the system pick any free port.
                                final int lastFixedPort = p.getInt("proxySinkPort", 0);
                                serverSocket = new ServerSocket(lastFixedPort);
                            } catch (IOException e) {
                                CommonUtils.log(Log.INFO, "Failed to listen at specified port, using a new one.", e);
                                // If the saved port cannot be bound, a free port is used instead;
                                // a failure here escapes to the outer catch.
                                serverSocket = new ServerSocket(0);
                            }
                            CommonUtils.log(Log.DEBUG, "Listening at: "
                                    + SinkDevice.getLocalIpOrDefault() + ":"
                                    + serverSocket.getLocalPort(), null);
                            // Saves the port actually bound, so later runs try that same port
                            // first.
                            SharedPreferences.Editor e = p.edit();
                            e.putInt("proxySinkPort", serverSocket.getLocalPort());
                            e.commit();

                            // Started only when a socket has just been opened, so one thread is
                            // created per opened socket.
                            new Thread(new DispatchRunnable(15, this)).start();
                        }
                    }

                    final String baseUrl = "http://" + SinkDevice.getLocalIpOrDefault() + ":" + serverSocket.getLocalPort() + "/WeltaLor";

                    PersonWithRole role = new PersonWithRole(appName, "Performer");
                    // Incremented before use, so the first track gets id "101", the second "102",
                    // and so on; every track's parent is container "1".
                    int i = 100;

                    for (AudioFormat fmt : AudioFormat.values()) {
                        i++;

                        ProtocolInfo protocolInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", fmt.mimeType, "DLNA.ORG_PN=" + fmt.name() + ";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                        Res res = new Res(protocolInfo, 2147483647L, null, sizeInBytes, null);
                        String url = baseUrl + "." + fmt.name();
                        // Chosen by the format's position: the first gets no size, bitrate 176400,
                        // 16 bits per sample and 2 channels; the second gets no size and bitrate
                        // 320000; the third gets size 4294967295, the largest unsigned 32-bit
                        // value, and bitrate 176400.
                        switch (fmt.ordinal()) {
                            case 0:
                                res.setValue(url);
                                res.setSize(null);
                                res.setBitrate(176400L);
                                res.setBitsPerSample(16L);
                                res.setNrAudioChannels(2L);
                                break;
                            case 1:
                                res.setValue(url);
                                res.setSize(null);
                                res.setBitrate(320000L);
                                break;
                            case 2:
                                res.setValue(url);
                                res.setSize(4294967295L);
                                res.setBitrate(176400L);
                                break;
                            default:
                        }

                        MusicTrack mt = new MusicTrack(String.valueOf(i), "1", title + " (" + fmt.name() + ")", appName, title, role, new Res[]{res});
                        URI uri = new URI(baseUrl + ".jpeg");

                        mt.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(uri));
                        content.addItem(mt);
                    }
                }
            }


            DIDLParser writer = new DIDLParser();
            // The item count is passed as both the returned and the total matches, so firstResult
            // and maxResults never trim the listing.
            return new BrowseResult(writer.generate(content), content.getCount(),
                    content.getCount());
        } catch (Exception ex) {
            // Any failure, such as a malformed URI or no bindable port, is reported as a
            // ContentDirectoryException with code 3 and the exception text.
            throw new ContentDirectoryException(3,
                    ex.toString());
        }
    }

    @Override
    public BrowseResult search(String containerId,
                               String searchCriteria, String filter,
                               long firstResult, long maxResults,
                               SortCriterion[] orderby) throws ContentDirectoryException {

        // Passes a null flag, which matches neither branch in browse, so every search returns an
        // empty DIDL document.
        return browse(containerId, null, filter,
                firstResult, maxResults, orderby);
    }
}
