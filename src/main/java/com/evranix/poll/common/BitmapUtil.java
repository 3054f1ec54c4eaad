/*
 * Static bitmap and byte helpers: a pixel recolouring pass, PNG saving to a path, date formatting,
 * byte copying and little-endian packing, and an 8-bit grayscale BMP encoder. expandNibblesToBmp
 * widens packed 4-bit pixels to one byte each and passes them to encodeBmp. encodeBmp builds its
 * headers with intToLittleEndianBytes and appends a fixed gray palette before the pixel bytes.
 */
package com.evranix.poll.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成bmp图片的工具类
 */

public class BitmapUtil {
    /**
     * Adds the first len bytes as signed values and keeps the low 8 bits, so {0x80, 0x81} gives
     * -128 + -127 = -255, masked to 0x01; a len above data.length throws.
     */
    public static int byteSum(byte[] data, int len) {

        int sum = 0;
        int i;
        for (i = 0; i < len; i++) {
            sum += data[i];
        }
        return 0xff & sum;
    }

    /**
     * Builds a new bitmap pixel by pixel in row-major order, forcing red to 0xFF and keeping green
     * and blue; the result is ARGB_4444, so each channel is cut to 4 bits.
     */
    public static Bitmap makeGreenTransparent(Bitmap bmpIn)
        {
            int   A, G, B;
            int width, height;

            width = bmpIn.getWidth();
            height = bmpIn.getHeight();
            int[]	pixels = new int[width * height];
            int pix = 0;

            for ( int y = 0; y < height; y++)
            for ( int x = 0; x < width; x++)
            {
                int color = bmpIn.getPixel(x, y);
                A = Color.alpha(color);
                G = Color.green(color);
                B = Color.blue(color);

                // Only a green value of exactly 240 makes the pixel fully transparent; every other
                // pixel keeps its original alpha.
                if ( G == 240)
                    pixels[pix] = Color.argb(0, 0xff, G, B);
                else
                    pixels[pix] = Color.argb(A, 0xff, G, B);

                    pix++;
            }

            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
        }

        /**
         * Compresses to PNG in memory before touching the file, then replaces any existing file;
         * returns the file Uri, or null when opening or writing fails.
         */
        public static Uri savePng(String path, Bitmap bmp){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imgData = baos.toByteArray();
            Uri uri=null;
            if(imgData != null) {
                File file = new File(path);
                if(file.exists())
                    file.delete();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(imgData);
                    } finally {
                        // Closing in finally releases the stream even when write throws; that
                        // IOException then reaches the catch below and uri stays null.
                        fos.close();
                    }
                    uri=Uri.fromFile(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return uri;
        }

        /**
         * 毫秒时间转换成字符串形式
         *
         * @param format 转换格式
         */
        public static String formatDate(long time, String format) {
            // Creates a new formatter on each call, using the default locale and time zone; an
            // invalid pattern throws IllegalArgumentException.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(new Date(time));
        }

        /**
         * Copies one byte at a time in ascending order; an index past either array's end throws
         * ArrayIndexOutOfBoundsException, and the bytes copied before that remain in dstBuf.
         */
        public static void copyBytes(byte[] dstBuf, int nStartIndex, byte[] srcBuf, int srcStartIndex, int Length)
        {
            for(int j=0;j<Length;j++)
                dstBuf[nStartIndex+j] = srcBuf[srcStartIndex+j];
        }

        public  static byte[] intToLittleEndianBytes(int intVal)
        {
            byte buf[] = new byte[4];
            // Shifting left and then arithmetic right isolates one byte per slot, so 0x12345678
            // packs as 78 56 34 12, lowest byte first.
            buf[0] = (byte) (intVal << 24 >> 24);
            buf[1] = (byte) (intVal << 16 >> 24);
            buf[2] = (byte) (intVal << 8 >> 24);
            buf[3] = (byte) (intVal >> 24);
            return buf;
        }

        /**
         * Writes a 14-byte file header, a 40-byte info header and a 1024-byte palette, so pixel
         * data starts at offset 1078; any exception, including one from a null dib, is printed and
         * null is returned.
         */
        public static byte[] encodeBmp(int nWidth, int nHeight, byte[] dib) {

            byte[] bmp = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                int nSize = nWidth * nHeight;
                // "BM" signature, written big-endian
                short bmp_tag = 0x424d;
                dos.writeShort(bmp_tag);
                // The file size counts one byte per pixel with no row padding, so a 4 by 2 image
                // records 8 + 1078 = 1086.
                dos.write(intToLittleEndianBytes(nSize + 14 + 40 + 1024), 0, 4);
                // Two-byte fields write only the first two packed bytes, which hold the low-order
                // half of the value.
                dos.write(intToLittleEndianBytes(0), 0, 2);
                dos.write(intToLittleEndianBytes(0), 0, 2);
                dos.write(intToLittleEndianBytes(14 + 40 + 1024), 0, 4);
                dos.write(intToLittleEndianBytes(40), 0, 4);
                dos.write(intToLittleEndianBytes(nWidth), 0, 4);
                dos.write(intToLittleEndianBytes(nHeight), 0, 4);
                dos.write(intToLittleEndianBytes(0x01), 0, 2);
                // Eight bits per pixel, so each dib byte indexes the 256-entry palette written
                // below, which this header also declares as fully used.
                dos.write(intToLittleEndianBytes(8), 0, 2);
                dos.write(intToLittleEndianBytes(0), 0, 4);
                dos.write(intToLittleEndianBytes(nSize), 0, 4);
                dos.write(intToLittleEndianBytes(0), 0, 4);
                dos.write(intToLittleEndianBytes(0), 0, 4);
                dos.write(intToLittleEndianBytes(0x100), 0, 4);
                dos.write(intToLittleEndianBytes(0), 0, 4);
                byte[] mRGBQUAD = new byte[256 * 4];
                for(int j=0;j<256;j++)
                {
                    // Blue, green and red all equal j, giving a gray ramp from black at 0 to white
                    // at 255; the fourth byte is reserved and stays 0.
                    mRGBQUAD[4*j] = (byte)j;
                    mRGBQUAD[4*j+1] = (byte)j;
                    mRGBQUAD[4*j+2] = (byte)j;
                    mRGBQUAD[4*j+3] = 0;
                }
                dos.write(mRGBQUAD);

                // dib is written exactly as given; with a positive height, BMP readers take its
                // first row as the bottom of the image.
                dos.write(dib);

                dos.flush();

                bmp = baos.toByteArray();

                dos.close();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return bmp;
        }

    /**
     * Each input byte yields two: the high nibble, then the low nibble shifted up. 0xA5 gives
     * 0xA0, 0x50. nibbles must hold nWidth*nHeight/2 bytes, two pixels each.
     */
    public static byte[] expandNibblesToBmp(byte[] nibbles, int nWidth, int nHeight) {
        if(nibbles==null){
            return null;
        }
        // The output holds one byte per pixel; when nWidth*nHeight is odd, the loop stops one pair
        // short and the last byte stays 0.
        byte bytesBuffer[] = new byte[nWidth * nHeight];
        for(int j=0;j< nWidth * nHeight / 2;j++)
        {
            bytesBuffer[2*j] = (byte) (nibbles[j] & 0xF0);
            bytesBuffer[2*j+1] = (byte) ((nibbles[j] << 4) & 0xF0);
        }
        return  encodeBmp(nWidth, nHeight, bytesBuffer);
}
}
