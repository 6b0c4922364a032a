/*
 * Identifies an RTP stream by payload type and SSRC, with an optional role and id attached.
 * Equality uses only the payload type and SSRC.
 */
package com.obvilix.robot.video.net;

public class RtpIdent {
    public int PayloadType;
    public int SSRC;

    /**
     * Role and Id are not part of equality, so two idents that differ only in these fields are
     * equal.
     */
    public String Role;
    public long Id;

    public RtpIdent() {

    }

    public RtpIdent(int payloadType, int SSRC) {
        PayloadType = payloadType;
        this.SSRC = SSRC;
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with equals for any field values, but every instance
        // falls into the same bucket of a hash-based collection.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof RtpIdent) {
            RtpIdent that = (RtpIdent) obj;
            return (this.PayloadType == that.PayloadType && this.SSRC == that.SSRC);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RtpIdent [PayloadType=").append(PayloadType);
        stringBuilder.append(", SSRC=").append(SSRC);
        stringBuilder.append("]");

        return stringBuilder.toString();
    }
}
