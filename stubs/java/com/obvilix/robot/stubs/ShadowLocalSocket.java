/*
 * Lets a LocalSocket connect in tests by carrying it over a Unix-domain socket, whose file is the
 * socket's name under the temporary directory, and gives streams that read and write that channel
 * directly.
 */
package com.obvilix.robot.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;

/**
 * Stand-in for android.net.LocalSocket, which Robolectric does not implement ("socket not
 * created"). A named local socket is carried over a Unix-domain socket on this machine, at the
 * path {@link #pathOf} gives for the name. Enabled in src/test/resources/robolectric.properties.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel mChannel;

    /** Where the socket named name lives: that name in the temporary directory. */
    public static Path pathOf(String name) {
        return Path.of(System.getProperty("java.io.tmpdir"), name);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            // Only the name is used and the namespace is ignored, unlike Android, where the
            // namespace decides where the name is looked up.
            channel.connect(UnixDomainSocketAddress.of(pathOf(endpoint.getName())));
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        mChannel = channel;
    }

    private SocketChannel channel() throws IOException {
        if (mChannel == null) {
            throw new IOException("socket not connected");
        }
        return mChannel;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return inputOf(channel());
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return outputOf(channel());
    }

    @Implementation
    protected void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
        }
    }

    /** Reads straight from the channel, so a blocked read does not hold up writes. */
    static InputStream inputOf(final SocketChannel channel) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    static OutputStream outputOf(final SocketChannel channel) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }
}
