package com.obvilix.robot.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the robot's main service (a host program, not in this repo): the local socket
 * server "com.obvilix.robot.mainservice.tcp.server" that YYDVideoServer talks to, and the friend
 * list it keeps, served through its content provider. It reads the framing LocalSocketEx writes
 * (type 2, 7 reserved bytes, length, JSON length, JSON, body length, body) and answers each command
 * with its response: ret 0, or 1 for what it refuses (an unknown login id, a friend it does not
 * have). It keeps the friends the commands add, remove and rename, forwards resend requests
 * (/media/room/redirect) back to the clients, and can push requests of its own.
 */
public class MainServiceStandIn {
    public static final String SOCKET_NAME = "com.obvilix.robot.mainservice.tcp.server";
    public static final String FRIENDS_AUTHORITY = "com.obvilix.robot.mainservice.provider";
    public static final int REFUSED = 1;

    private final Map<Long, String> mAccounts = new HashMap<>();
    private final List<String[]> mFriends = new ArrayList<>(); // role, id, name, phone
    private final Set<String> mUnanswered = new HashSet<>();
    private final List<OutputStream> mClients = new CopyOnWriteArrayList<>();
    /** Every command received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private ServerSocketChannel mServer;

    public synchronized MainServiceStandIn addAccount(long id, String nickname) {
        mAccounts.put(id, nickname);
        return this;
    }

    /** Leaves every command of that name unanswered. */
    public synchronized void ignore(String cmd) {
        mUnanswered.add(cmd);
    }

    public void start() throws IOException {
        Path path = ShadowLocalSocket.pathOf(SOCKET_NAME);
        Files.deleteIfExists(path);
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(path));
        final ServerSocketChannel server = mServer;
        new Thread(() -> {
            try {
                while (true) {
                    SocketChannel client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }).start();
    }

    /** Closes the socket and every connection, as when the service dies. */
    public void stop() throws IOException {
        mServer.close();
        for (OutputStream client : mClients) {
            client.close();
        }
        mClients.clear();
        Files.deleteIfExists(ShadowLocalSocket.pathOf(SOCKET_NAME));
    }

    public int clientCount() {
        return mClients.size();
    }

    /** Sends a request of the service's own, cmd plus key/value pairs, to every client. */
    public void push(String cmd, Object... keyValues) throws JSONException, IOException {
        JSONObject json = new JSONObject().put("cmd", cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        for (OutputStream client : mClients) {
            write(client, json);
        }
    }

    private void serve(SocketChannel channel) {
        OutputStream out = ShadowLocalSocket.outputOf(channel);
        mClients.add(out);
        try (DataInputStream in = new DataInputStream(ShadowLocalSocket.inputOf(channel))) {
            while (true) {
                byte type = in.readByte();
                in.readFully(new byte[7]);
                in.readInt(); // message length
                byte[] json = new byte[in.readInt()];
                in.readFully(json);
                in.readFully(new byte[in.readInt()]); // body, unused by these commands
                if (type == 2) {
                    JSONObject request = new JSONObject(new String(json, StandardCharsets.UTF_8));
                    received.add(request);
                    answer(out, request);
                }
            }
        } catch (IOException | JSONException e) {
            mClients.remove(out);
        }
    }

    private synchronized void answer(OutputStream out, JSONObject request) throws JSONException, IOException {
        String cmd = request.getString("cmd");
        if (mUnanswered.contains(cmd)) {
            return;
        }
        long id = request.optLong("id");
        JSONObject reply = new JSONObject().put("cmd", cmd + "/response").put("ret", 0)
                .put("role", request.optString("role")).put("id", id);
        switch (cmd) {
            case "/localserver/login":
                reply.put("cmd", "/localserver/login/callback");
                if (mAccounts.containsKey(id)) {
                    reply.put("nickname", mAccounts.get(id));
                } else {
                    reply.put("ret", REFUSED);
                }
                break;
            case "/media/friend/add":
                if (findFriend(request) == null) {
                    boolean phone = "Phone".equalsIgnoreCase(request.getString("type"));
                    String number = Long.toString(request.getLong("number"));
                    mFriends.add(new String[] {phone ? "User" : "Robot", number, null, phone ? number : null});
                }
                break;
            case "/media/friend/remove":
                if (!mFriends.remove(findFriend(request))) {
                    reply.put("ret", REFUSED);
                }
                break;
            case "/media/friend/modify":
                String[] friend = findFriend(request);
                if (friend == null) {
                    reply.put("ret", REFUSED);
                } else {
                    friend[2] = request.optString("alias", null);
                }
                break;
            case "/media/room/redirect":
                // the sender of the lost packet is asked to send it again
                for (OutputStream client : mClients) {
                    write(client, request);
                }
                break;
            default:
                break;
        }
        write(out, reply);
    }

    private String[] findFriend(JSONObject request) throws JSONException {
        String number = Long.toString(request.getLong("number"));
        for (String[] friend : mFriends) {
            if (friend[1].equals(number)) {
                return friend;
            }
        }
        return null;
    }

    private static void write(OutputStream out, JSONObject json) throws IOException {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(frame);
        data.writeByte(2);
        data.write(new byte[7]);
        data.writeInt(4 + text.length + 4);
        data.writeInt(text.length);
        data.write(text);
        data.writeInt(0);
        synchronized (out) {
            out.write(frame.toByteArray());
        }
    }

    /** Registers the provider of the friend list (columns role, id, name, phone) with the host. */
    public void registerFriends() {
        Robolectric.setupContentProvider(Friends.class, FRIENDS_AUTHORITY).mService = this;
    }

    public static class Friends extends ContentProvider {
        MainServiceStandIn mService;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"role", "id", "name", "phone"});
            synchronized (mService) {
                for (String[] friend : mService.mFriends) {
                    cursor.addRow(friend);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
