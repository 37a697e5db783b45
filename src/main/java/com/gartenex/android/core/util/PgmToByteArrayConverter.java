package com.gartenex.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Scanner;

/**
 * Turns PGM images into ARGB ints indexed [row][column]. Pixel data is read as raw unsigned bytes,
 * one byte per pixel.
 */
public class PgmToByteArrayConverter{
    
    // Gray level that is drawn as transparent background
    private static final int DEFAULT_BACKGROUND_COLOR = 127;

    // Default alfa value
    private final static int DEFAULT_ALFA = 255;

    /**
     * Runs the file variant on a path relative to the working directory and discards the result.
     */
    public static void main( String[] args ) throws Exception {

        pgm22DIntArrayJSE("assets/gabor.pgm");

    }

    public static int[][] pgm22DIntArrayJSE(String fname) throws Exception {

        FileInputStream pgmHeaderInput = new FileInputStream(fname);
        FileInputStream pgmInput = null;
        try {
            Scanner pgmScanner = new Scanner(pgmHeaderInput);
            pgmScanner.nextLine(); // just skip the first line (magic type P2 or whatever)
            // This count of newline-terminated lines to skip holds only if width and height share one
            // line and the max value sits alone on the next. Comment lines are counted only when they
            // come before the dimensions.
            int offset = 3; // header lines to skip: magic type, dimensions and max value
            while (!pgmScanner.hasNextInt()) {
                // there may be a comment line or more, we need to keep skipping
                // until we reach a number. Still, keep track of how many lines
                // were skipped, so we can return to the data segment manually
                // later
                pgmScanner.nextLine();
                offset += 1;
            }
            int width = pgmScanner.nextInt();
            int length = pgmScanner.nextInt();
            pgmScanner.nextInt(); // max value is ignored
            // The Scanner buffers ahead past the header, so its stream position is unknown. The data
            // is opened again and the header lines are skipped by byte.
            pgmHeaderInput.close(); // time to read all over again
            pgmInput = new FileInputStream(fname);
            DataInputStream data = new DataInputStream(pgmInput); // convenience method for our purposes
            for (; offset > 0; --offset) {
                // Consumes bytes up to and including each '\n'. Throws EOFException if the input ends
                // first.
                while (((char) data.readUnsignedByte()) != '\n') {
                }
            }

            // Same as new int[length][width]; length is the image height.
            int[][] result = (int[][]) Array.newInstance(int.class, length, width); // data array ([HEIGHT][WIDTH]!!)
            for (int y = 0; y < length; ++y) {
                for (int x = 0; x < width; ++x) {
                    // Throws EOFException if fewer than width * height bytes follow the header.
                    int readByte = data.readUnsignedByte();
                    result[y][x] = convertPgmByteToBitmapInt(readByte);

                }
            }
            return result;
        } finally {
            pgmHeaderInput.close();
            if (pgmInput != null) {
                pgmInput.close();
            }
        }
    }

    /**
     * Same parsing as the file variant, but the byte array is wrapped twice instead of a file
     * being opened twice.
     */
    public static int[][] pgm22DIntArrayJSE(byte[] bytes) throws Exception {

        InputStream pgmHeaderInput = new ByteArrayInputStream(bytes);
        Scanner pgmScanner = new Scanner(pgmHeaderInput);
        pgmScanner.nextLine(); // just skip the first line (magic type P2 or whatever)
        int offset = 3; // header lines to skip: magic type, dimensions and max value
        while (!pgmScanner.hasNextInt()) {
            // there may be a comment line or more, we need to keep skipping
            // until we reach a number. Still, keep track of how many lines
            // were skipped, so we can return to the data segment manually
            // later
            pgmScanner.nextLine();
            offset += 1;
        }
        int width = pgmScanner.nextInt();
        int length = pgmScanner.nextInt();
        pgmScanner.nextInt(); // max value is ignored
        pgmHeaderInput.close(); // time to read all over again
        InputStream pgmInput = new ByteArrayInputStream(bytes);
        DataInputStream data = new DataInputStream(pgmInput); // convenience method for our purposes
        for (; offset > 0; --offset) {
            while (((char) data.readUnsignedByte()) != '\n') {
            }
        }

        int[][] result = (int[][]) Array.newInstance(int.class, length, width); // data array ([HEIGHT][WIDTH]!!)
        for (int y = 0; y < length; ++y) {
            for (int x = 0; x < width; ++x) {
                int readByte = data.readUnsignedByte();
                result[y][x] = convertPgmByteToBitmapInt(readByte);

            }
        }

        return result;
    }


    /**
     * Same parsing on an asset, which is opened twice through the AssetManager.
     */
    public static int[][] pgm22DIntArray(Context context, String fname) throws Exception {
        InputStream pgmHeaderInput = context.getAssets().open(fname);
        int offset;
        int width;
        int length;
        try {
            Scanner pgmScanner = new Scanner(pgmHeaderInput);
            pgmScanner.nextLine(); // just skip the first line (magic type P2 or whatever)
            offset = 3; // header lines to skip: magic type, dimensions and max value
            while (!pgmScanner.hasNextInt()) {
                // there may be a comment line or more, we need to keep skipping
                // until we reach a number. Still, keep track of how many lines
                // were skipped, so we can return to the data segment manually
                // later
                pgmScanner.nextLine();
                offset += 1;
            }
            width = pgmScanner.nextInt();
            length = pgmScanner.nextInt();
            pgmScanner.nextInt(); // max value is ignored
        } finally {
            pgmHeaderInput.close(); // time to read all over again
        }
        InputStream pgmInput = context.getAssets().open(fname);
        try {
            DataInputStream data = new DataInputStream(pgmInput); // convenience method for our purposes
            for (; offset > 0; --offset) {
                while (((char) data.readUnsignedByte()) != '\n') {
                }
            }

            int[][] result = (int[][]) Array.newInstance(int.class, length, width); // data array ([HEIGHT][WIDTH]!!)
            for (int y = 0; y < length; ++y) {
                for (int x = 0; x < width; ++x) {
                    int readByte = data.readUnsignedByte();
                    result[y][x] = convertPgmByteToBitmapInt(readByte);

                }
            }
            return result;
        } finally {
            pgmInput.close();
        }
    }

    /**
     * Same as pgm22DIntArrayJSE(byte[]).
     */
    public static int[][] pgm22DIntArray(byte[] bytes) throws Exception {
        InputStream pgmHeaderInput = new ByteArrayInputStream(bytes);
        Scanner pgmScanner = new Scanner(pgmHeaderInput);
        pgmScanner.nextLine(); // just skip the first line (magic type P2 or whatever)
        int offset = 3; // header lines to skip: magic type, dimensions and max value
        while (!pgmScanner.hasNextInt()) {
            // there may be a comment line or more, we need to keep skipping
            // until we reach a number. Still, keep track of how many lines
            // were skipped, so we can return to the data segment manually
            // later
            pgmScanner.nextLine();
            offset += 1;
        }
        int width = pgmScanner.nextInt();
        int length = pgmScanner.nextInt();
        pgmScanner.nextInt(); // max value is ignored
        pgmHeaderInput.close(); // time to read all over again
        InputStream pgmInput = new ByteArrayInputStream(bytes);
        DataInputStream data = new DataInputStream(pgmInput); // convenience method for our purposes
        for (; offset > 0; --offset) {
            while (((char) data.readUnsignedByte()) != '\n') {
            }
        }

        int[][] result = (int[][]) Array.newInstance(int.class, length, width); // data array ([HEIGHT][WIDTH]!!)
        for (int y = 0; y < length; ++y) {
            for (int x = 0; x < width; ++x) {
                int readByte = data.readUnsignedByte();
                result[y][x] = convertPgmByteToBitmapInt(readByte);

            }
        }
        return result;
    }

    /**
     * Gray 127 gives 0x007F7F7F: alpha 0, colour kept. Any other gray g is opaque, so 200 gives
     * 0xFFC8C8C8.
     */
    private static int convertPgmByteToBitmapInt(int readByte) {

        if(readByte==DEFAULT_BACKGROUND_COLOR){
            // background pixels get zero alpha (fully transparent)
            return 0 +
                    (readByte << 16) +
                    (readByte << 8) + (readByte);
        } else {
            // 255 << 24 overflows to a negative int, which is exactly the ARGB bit pattern.
            return ((DEFAULT_ALFA << 24) +
                    (readByte << 16) + // red
                    (readByte << 8) + // green
                    (readByte));  // blue
        }
    }

    /**
     * Flattens row by row. Needs at least one row, and every row at least as long as row 0. Longer
     * rows are cut to that width.
     */
    public static Bitmap bitmapFromArray(int[][] pixels){

        int height = pixels.length;
        int width = pixels[0].length;
        int[] pixelsLinear = new int[width*height];

        int j = 0;

        for (int y = 0; y < height; y++){
            for (int x = 0; x < width; x++){

                pixelsLinear[j] = pixels[y][x];
                j++;
            }
        }

        return Bitmap.createBitmap(pixelsLinear, width, height, Bitmap.Config.ARGB_8888);

    }
}
