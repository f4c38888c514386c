/*
 * Tracks the channel's participants by id and resolves two special entries from that map: the host
 * and this connection's own client, each cached in a field once found.
 */
package net.valroza;

import java.util.HashMap;
import java.util.Map;

public class Clients {
    public Client hostClient;
    public Client myClient;
    public String myClientId;
    public final Map<String, Client> clientsById;

    public Clients(SocketClient socketClient) {
        this.clientsById = new HashMap();
    }

    public Client getClientById(String id) {
        return this.clientsById.get(id);
    }

    public Client getHostClient() {
        // The map is searched only while nothing is cached; with several host entries, whichever
        // the HashMap yields first wins.
        if (this.hostClient == null) {
            for (Client client : this.clientsById.values()) {
                if (client.host) {
                    this.hostClient = client;
                    break;
                }
            }
        }

        return this.hostClient;
    }

    public Client getMyClient() {
        if (this.myClientId != null) {
            Client byId = getClientById(this.myClientId);

            // Because Client.equals compares ids only, the cached object is replaced when it is
            // null or has another id, not when a newer object with the same id arrives.
            if (byId != null && !byId.equals(this.myClient)) {
                this.myClient = byId;
            }
        }

        return this.myClient;
    }

    @Override
    public String toString() {
        return new StringBuilder("Clients(clients=").append(this.clientsById).append(", myClientId=").append(this.myClientId).append(", host=").append(getHostClient()).append(")").toString();
    }
}
