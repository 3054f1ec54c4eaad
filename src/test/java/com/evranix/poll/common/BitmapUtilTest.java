/*
 * Checks two byte helpers in BitmapUtil. One is a one-byte additive checksum over a prefix of an
 * array. The other turns packed 4-bit gray pixels into an 8-bit palettized BMP.
 */
package com.evranix.poll.common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class BitmapUtilTest {
    @Test
    public void checksumKeepsTheLowByteOfTheSignedSum() {
        // With a count of 2, only the first two bytes are summed, as signed values: -128 + 1 =
        // -127, whose low byte is 0x81. Summing all three bytes would give 0.
        assertEquals(0x81, BitmapUtil.byteSum(new byte[] {(byte) 0x80, 0x01, 0x7f}, 2));
    }

    @Test
    public void nibblesBecomeAGrayBmpBehindItsHeaders() {
        byte[] bmp = BitmapUtil.expandNibblesToBmp(new byte[] {(byte) 0xA5, 0x0F}, 4, 1);
        assertEquals('B', bmp[0]);
        assertEquals('M', bmp[1]);
        // 1078 is the 14-byte file header plus the 40-byte info header plus a palette of 256
        // four-byte entries. The header fields are little-endian.
        assertEquals(4 + 1078, (bmp[2] & 0xff) | (bmp[3] & 0xff) << 8);
        assertEquals(4 + 1078, bmp.length);
        assertEquals(1078, (bmp[10] & 0xff) | (bmp[11] & 0xff) << 8);
        assertEquals(4, bmp[18]);
        assertEquals(1, bmp[22]);
        assertEquals(8, bmp[28]);
        assertArrayEquals(new byte[] {3, 3, 3, 0}, java.util.Arrays.copyOfRange(bmp, 54 + 12, 54 + 16));
        // Each input byte yields two pixels, high nibble first, each moved into the top four bits:
        // 0xA5 gives 0xA0 and 0x50, and 0x0F gives 0x00 and 0xF0.
        assertArrayEquals(new byte[] {(byte) 0xA0, 0x50, 0x00, (byte) 0xF0},
            java.util.Arrays.copyOfRange(bmp, 1078, 1082));
    }
}
