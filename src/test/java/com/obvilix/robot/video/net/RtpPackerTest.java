/*
 * Round-trips H.264 and audio frames through the RTP packers and unpackers, and checks the packet
 * rules in between: fragment sizes, header fields, marker bits, repeated parameter sets, loss
 * handling, header extensions and duplicates. A Collector takes the place of the send thread, so
 * each test can read the packets a packer queues. received() rebuilds each packet from its wire
 * bytes the way a socket would, and unpackAll feeds them in order to an unpacker and joins
 * whatever it returns.
 */
package com.obvilix.robot.video.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.NaluAssembler;
import com.obvilix.robot.video.rtp.RtpAudioPacket;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.RtpVideoPacket;
import com.obvilix.robot.video.rtp.TimestampComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RtpPackerTest {

    /** Collects what a packer queues for sending. */
    static class Collector implements ISendThread {
        final List<RtpPacket> packets = new ArrayList<>();

        public int start() {
            return 0;
        }

        public void stop() {
        }

        public void add(IData data) {
            // Each queued item is cast, so anything but an RtpPacket would throw
            // ClassCastException here.
            packets.add((RtpPacket) data);
        }
    }

    /**
     * The first byte is the NAL header and the rest repeat i * 7, wrapped to a byte, so a
     * byte-for-byte comparison catches any shift.
     */
    static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        nal[0] = (byte) header;
        for (int i = 1; i < length; i++) {
            nal[i] = (byte) (i * 7);
        }
        return nal;
    }

    /**
     * Joins NAL units into an Annex B access unit, each preceded by the four-byte start code 00 00
     * 00 01.
     */
    static byte[] accessUnit(byte[]... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    static RtpPacket frame(int payloadType, byte[] data, int timestamp) {
        // Wraps a whole encoded frame, copied from offset 0, as a packer's input, with SSRC 7 in
        // its ident and sequence number 0.
        return RtpPacket.createCopy(new RtpIdent(payloadType, 7), (short) 0, timestamp, data, 0, data.length);
    }

    /** What arrives: each packet's bytes decoded as the receiving socket does. */
    static RtpPacket received(RtpPacket sent) {
        // Only the packet's own slice of its buffer is copied and the media type picks the parser,
        // so header fields are read back from bytes, not from the sent object.
        byte[] wire = Arrays.copyOfRange(sent.getData(), sent.getOffset(), sent.getOffset() + sent.getLength());
        return sent instanceof RtpVideoPacket ? new RtpVideoPacket(wire, 0, wire.length)
                : new RtpAudioPacket(wire, 0, wire.length);
    }

    static byte[] unpackAll(IRtpUnpacker unpacker, List<RtpPacket> packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RtpPacket packet : packets) {
            IData data = unpacker.unpack(received(packet));
            // Unpackers return null while a unit is incomplete or dropped; only non-null results
            // are appended.
            if (data != null) {
                out.write(data.getData(), data.getOffset(), data.getLength());
            }
        }
        return out.toByteArray();
    }

    @Test
    public void h264AccessUnitComesBackByteIdentical() {
        // SPS (0x67), PPS (0x68) and a 2500-byte IDR slice (0x65) that is too big for one packet,
        // so the round trip covers both whole and fragmented NAL units.
        byte[] au = accessUnit(nal(0x67, 12), nal(0x68, 5), nal(0x65, 2500));
        Collector sent = new Collector();
        IRtpPacker packer = RtpPackerFactory.createRtpPacker(96);
        packer.setSendThread(sent);
        packer.setPayloadType(96);
        packer.setSSRC(7);
        packer.pack(frame(96, au, 3000));

        // Start codes are written back as well, so the unpacked bytes equal the original Annex B
        // access unit.
        assertArrayEquals(au, unpackAll(RtpUnpackerFactory.createRtpUnpacker(96), sent.packets));
    }

    @Test
    public void videoPacketRules() {
        Collector sent = new Collector();
        RtpVideoPacker packer = new RtpVideoPacker();
        packer.setSendThread(sent);
        packer.setPayloadType(96);
        packer.setSSRC(7);
        // With interval 2, the second frame packed below is followed by the parameter sets again.
        packer.setSpsInterval(2);
        packer.pack(frame(96, accessUnit(nal(0x67, 12), nal(0x68, 5), nal(0x65, 2500)), 3000));

        // SPS, PPS whole; 2500 bytes as FU-A fragments of 1010, 1010 and 479 payload bytes
        assertEquals(5, sent.packets.size());
        int[] lengths = new int[5];
        for (int i = 0; i < 5; i++) {
            RtpVideoPacket p = (RtpVideoPacket) received(sent.packets.get(i));
            // Sequence numbers start at 0 and rise by one per packet, and every packet of the
            // frame carries its timestamp 3000.
            assertEquals(i, p.seq_no);
            assertEquals(3000, p.timestamp);
            assertEquals(7, p.ssrc);
            assertEquals(96, p.payload);
            // The marker is set on the whole SPS and PPS packets and on the last fragment, and not
            // on the first two fragments.
            assertEquals(i < 2 || i == 4 ? 1 : 0, p.marker);
            lengths[i] = p.getLength();
        }
        // Each length is the 12-byte RTP header plus payload: 12+12 and 12+5 for SPS and PPS.
        // Fragments add a 2-byte FU indicator and header, and the 2500-byte NAL drops its own
        // header byte, so its 2499 bytes split as 1010+1010+479.
        assertArrayEquals(new int[] {24, 17, 1024, 1024, 12 + 2 + 479}, lengths);
        RtpVideoPacket first = (RtpVideoPacket) received(sent.packets.get(2));
        // FU indicator type 28 marks FU-A; the FU header carries the start bit and the original
        // type, 0x65 & 0x1F = 5.
        assertEquals(28, first.getFuiType());
        assertEquals(1, first.getFuhStartBit());
        assertEquals(5, first.getFuhType());
        assertEquals(1, ((RtpVideoPacket) received(sent.packets.get(4))).getFuhEndBit());

        // the same fragment read from further into a buffer
        byte[] shifted = new byte[5 + 1024];
        System.arraycopy(sent.packets.get(2).getData(), 0, shifted, 5, 1024);
        // Offset 5 checks that parsing is relative to the given offset: the payload starts at 5 +
        // 12 + 2 = 19, leaving 1024 - 14 = 1010 bytes.
        RtpVideoPacket inside = new RtpVideoPacket(shifted, 5, 1024);
        assertEquals(28, inside.getFuiType());
        assertEquals(5, inside.getFuhType());
        assertEquals(19, inside.getPayloadOffset());
        assertEquals(1010, inside.getPayloadLength());

        // a fragment whose start was lost is not added to the unit before it
        NaluAssembler assembler = new NaluAssembler();
        // A single NAL is accepted with 0, while the second fragment without the first before it
        // returns -1.
        assertEquals(0, assembler.addSingleNalu((RtpVideoPacket) received(sent.packets.get(0))));
        assertEquals(-1, assembler.addFragmentation((RtpVideoPacket) received(sent.packets.get(3))));
        // A zero-length copy is allowed and reports length 0.
        assertEquals(0, DataPacket.createCopy(shifted, 0, 0).getLength());

        // every second frame is followed by the first SPS and PPS again
        packer.pack(frame(96, accessUnit(nal(0x41, 20)), 6000));
        // Packets 5 to 7 are the one-packet slice of the second frame, then SPS and PPS; byte 12
        // is the first payload byte after the RTP header.
        assertEquals(8, sent.packets.size());
        assertEquals(0x67, sent.packets.get(6).getData()[12]);
        assertEquals(0x68, sent.packets.get(7).getData()[12]);
    }

    @Test
    public void videoUnpackerWaitsForParameterSetsAndDropsAfterALoss() {
        Collector sent = new Collector();
        IRtpPacker packer = RtpPackerFactory.createRtpPacker(96);
        packer.setSendThread(sent);
        packer.setPayloadType(96);
        // Packet 0 is a lone slice; the second frame gives 1 (SPS), 2 (PPS), 3 to 5 (three
        // fragments of the 2500-byte slice) and 6 (the 30-byte slice).
        packer.pack(frame(96, accessUnit(nal(0x41, 20)), 1));
        packer.pack(frame(96, accessUnit(nal(0x67, 12), nal(0x68, 5), nal(0x41, 2500), nal(0x41, 30)), 2));

        IRtpUnpacker unpacker = RtpUnpackerFactory.createRtpUnpacker(96);
        // a slice before any SPS/PPS is not decodable
        assertNull(unpacker.unpack(received(sent.packets.get(0))));
        // Each complete NAL comes back with its start code: 4 + 12 = 16 for the SPS, 4 + 5 = 9 for
        // the PPS.
        assertEquals(16, unpacker.unpack(received(sent.packets.get(1))).getLength());
        assertEquals(9, unpacker.unpack(received(sent.packets.get(2))).getLength());
        // the middle fragment is lost: the rest of that NAL and what follows it are dropped
        assertNull(unpacker.unpack(received(sent.packets.get(3))));
        assertNull(unpacker.unpack(received(sent.packets.get(5))));
        assertNull(unpacker.unpack(received(sent.packets.get(6))));
    }

    @Test
    public void audioFrameComesBackWhole() {
        byte[] aac = nal(0x21, 300);
        Collector sent = new Collector();
        IRtpPacker packer = RtpPackerFactory.createRtpPacker(98);
        packer.setSendThread(sent);
        packer.setPayloadType(98);
        packer.setSSRC(9);
        packer.pack(frame(98, aac, 40));
        // The 2-byte and 1013-byte frames in between produce no packet, so the next frame sent
        // gets sequence number 1.
        packer.pack(frame(98, new byte[2], 60));
        packer.pack(frame(98, new byte[1013], 80));
        packer.pack(frame(98, aac, 100));

        // what is not sent takes no sequence number
        assertEquals(2, sent.packets.size());
        assertEquals(1, received(sent.packets.get(1)).seq_no);
        RtpPacket in = received(sent.packets.get(0));
        assertEquals(98, in.payload);
        assertEquals(9, in.ssrc);
        assertEquals(40, in.timestamp);
        // Each audio frame goes whole in one packet, so its marker is set.
        assertEquals(1, in.marker);
        RtpPacket out = (RtpPacket) RtpUnpackerFactory.createRtpUnpacker(98).unpack(in);
        assertArrayEquals(aac, Arrays.copyOfRange(out.getData(), out.getOffset(), out.getLength()));
        // The unpacked packet keeps the sender's payload type and SSRC as its ident.
        assertEquals(new RtpIdent(98, 9), out.getRtpIdent());

        // a header extension of one word (16-bit profile, 16-bit length) is skipped
        RtpPacket sentIn = sent.packets.get(0);
        byte[] wire = new byte[sentIn.getLength() + 8];
        System.arraycopy(sentIn.getData(), 0, wire, 0, 12);
        // Sets the extension bit, 0x10 in the first byte, and a length of 1 in byte 15, so the
        // 4-byte extension header at bytes 12 to 15 is followed by one 4-byte word. The payload
        // then starts at 12 + 4 + 4 = 20, hence the 8 extra bytes.
        wire[0] |= 0x10;
        wire[15] = 1;
        System.arraycopy(sentIn.getData(), 12, wire, 20, aac.length);
        RtpPacket extended = new RtpAudioPacket(wire, 0, wire.length);
        assertEquals(20, extended.getPayloadOffset());
        assertEquals(aac.length, extended.getPayloadLength());
    }

    @Test
    public void receiveSetKeepsOneCopyOfADuplicateAndSendQueueKeepsBothMedia() {
        Collector sent = new Collector();
        IRtpPacker packer = RtpPackerFactory.createRtpPacker(98);
        packer.setSendThread(sent);
        packer.setPayloadType(98);
        packer.pack(frame(98, nal(0x21, 30), 20));
        RtpPayloadHandler handler = new RtpPayloadHandler(new RtpIdent(98, 0), null, null, null);
        handler.addRtpPacket(received(sent.packets.get(0)));
        // The same packet arriving twice is kept once in the handler's set.
        handler.addRtpPacket(received(sent.packets.get(0)));
        assertEquals(1, handler.getRtpPackets().size());

        // an audio and a video packet with the same timestamp and number are both sent
        TreeSet<RtpPacket> queue = new TreeSet<>(new TimestampComparator());
        RtpPacket audio = received(sent.packets.get(0));
        RtpPacket video = received(sent.packets.get(0));
        // Only the payload type differs, so the comparator must tell the two apart for the set to
        // keep both.
        video.payload = 96;
        queue.add(audio);
        queue.add(video);
        assertEquals(2, queue.size());
    }
}
