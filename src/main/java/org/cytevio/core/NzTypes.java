/*
 * Defines integer type codes and stateless helpers that turn little-endian byte arrays into Java
 * integers. Each reader walks the bytes from the highest index down. It shifts the running value
 * left eight bits and ORs in the next byte masked with 0xFF, so a negative byte cannot smear sign
 * bits upward. uint32ByteArrAsInt64 keeps the 32 bits unsigned in a long, and
 * NzNumeric.decodeNumeric calls it to load each four-byte word of a numeric. No lengths are
 * checked, so a short array throws ArrayIndexOutOfBoundsException.
 */
package org.cytevio.core;

/**
 * Constants types in the NZ world
 * 
 */
public class NzTypes {

    /**
     * The codes run from 1 to 27 without gaps. As compile-time constants they are copied into
     * calling classes, which must be recompiled if a value changes.
     */
    public  static final int    NzTypeRecAddr       = 1; 
    public  static final int    NzTypeDouble        = 2; 
    public  static final int    NzTypeInt           = 3; 
    public  static final int    NzTypeFloat         = 4; 
    public  static final int    NzTypeMoney         = 5; 
    public  static final int    NzTypeDate          = 6; 
    public  static final int    NzTypeNumeric       = 7; 
    public  static final int    NzTypeTime          = 8; 
    public  static final int    NzTypeTimestamp     = 9; 
    public  static final int    NzTypeInterval      = 10; 
    public  static final int    NzTypeTimeTz        = 11; 
    public  static final int    NzTypeBool          = 12; 
    public  static final int    NzTypeInt1          = 13; 
    public  static final int    NzTypeBinary        = 14; 
    public  static final int    NzTypeChar          = 15; 
    public  static final int    NzTypeVarChar       = 16; 
    public  static final int    NzTypeText          = 17; 
    public  static final int    NzTypeUnknown       = 18; 
    public  static final int    NzTypeInt2          = 19; 
    public  static final int    NzTypeInt8          = 20; 
    public  static final int    NzTypeVarFixedChar  = 21; 
    public  static final int    NzTypeNucl          = 22; 
    public  static final int    NzTypeProt          = 23; 
    public  static final int    NzTypeBlob          = 24; 
    public  static final int    NzTypeNChar         = 25; 
    public  static final int    NzTypeNVarChar      = 26; 
    public  static final int    NzTypeNText         = 27; 

    public static short byteArrToInt16(byte[] arr) {
        int x = 0;
        // Reads arr[1] first, so bytes {0x34, 0x12} give 0x1234. The final cast keeps only the low
        // 16 bits, so 0xFFFF comes out as -1.
        for (int i = 1; i >= 0; i--) {
            x = (x << 8) | (0xFF & arr[i]);
        }
        return (short) x;
    }

    public static int byteArrToInt32(byte[] arr) {
        return byteArrToInt32(arr, 0);
    }

    /**
     * Needs arr.length >= offset + 4. Bytes {0x01, 0, 0, 0x80} give 0x80000001, which is a
     * negative int.
     */
    public static int byteArrToInt32(byte[] arr, int offset) {
        int x = 0;
        for (int i = 3; i >= 0; i--) {
            x = (x << 8) | (0xFF & arr[i+offset]);
        }
        return x;
    }

    public static long byteArrToInt64(byte[] arr) {
        return byteArrToInt64(arr, 0);
    }

    public static long byteArrToInt64(byte[] arr, int offset) {
        long x = 0;
        for (int i = 7; i >= 0; i--) {
            x = (x << 8) | (0xFF & arr[i+offset]);
        }
        return x;
    }

    public static long uint32ByteArrAsInt64(byte[] arr) {
        return uint32ByteArrAsInt64(arr, 0);
    }

    public static long uint32ByteArrAsInt64(byte[] arr, int offset) {
        long x = 0;
        // Uses the same loop as byteArrToInt32 but accumulates in a long, so bit 31 is not a sign
        // bit: four 0xFF bytes give 4294967295 rather than -1.
        for (int i = 3; i >= 0; i--) {
            x = (x << 8) | (0xFF & arr[i+offset]);
        }
        return x;
    }

    public static long uintToLong(int v) {
        // Reverses the byte order, so 0x01020304 becomes 0x04030201. The first term is computed as
        // an int and can go negative, which sign-extends on widening; the mask below restores an
        // unsigned result.
        long x = ((v& 0x000000FF) << 24) | ((v& 0x0000FF00) << 8) | ((v& 0x00FF0000) >>> 8)  | ((v& 0xFF000000) >>> 24) ;
        return x&  0xFFFFFFFFL;
    }

}
