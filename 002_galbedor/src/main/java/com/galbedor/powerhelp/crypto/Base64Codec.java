/*
 * Converts between bytes and standard Base64 text, using the A-Z, a-z, 0-9, + and / alphabet with
 * = padding. The static initializer builds encodeTable, from value to character, and decodeTable,
 * from ASCII code to value, and every call shares both tables. encode works in 3-byte groups and
 * pads a final group of one or two bytes. decode strips whitespace in place, then requires a
 * multiple of four characters and returns null for any invalid character, misplaced padding or
 * nonzero unused bits.
 */
package com.galbedor.powerhelp.crypto;

public final class Base64Codec {

    private static char[] encodeTable = new char[64];
    private static byte[] decodeTable = new byte[128]; // only support ASCII
    private static char padChar = '=';

    static {
        // -1 marks every code outside the alphabet; isBase64Char relies on this.
        for (int idx = 0; idx < 128; idx++) {
            decodeTable[idx] = -1;
        }
        for (int idx = 'Z'; idx >= 'A'; idx--) {
            decodeTable[idx] = (byte) (idx - 'A');
        }
        for (int idx = 'z'; idx >= 'a'; idx--) {
            decodeTable[idx] = (byte) (idx - 'a' + 26);
        }
        for (int idx = '9'; idx >= '0'; idx--) {
            decodeTable[idx] = (byte) (idx - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // Tables
        for (int idx = 0; idx <= 25; idx++) {
            encodeTable[idx] = (char) ('A' + idx);
        }
        int idx = 26;
        for (int i = 0; i <= 25; i++, idx++) {
            encodeTable[idx] = (char) ('a' + i);
        }
        idx = 52;
        for (int i = 0; i <= 9; i++, idx++) {
            encodeTable[idx] = (char) ('0' + i);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    private static boolean isPad(char c) {
        return (c == padChar);
    }

    private static boolean isBase64Char(char c) {
        // The c < 0x80 test runs before the table lookup, so characters outside ASCII are rejected
        // instead of indexing past the 128-entry table.
        return (c < 0x80 && decodeTable[c] != -1);
    }

    /**
     * remove white space and return the new length of array
     *
     * @param data chars to compact in place
     * @return number of remaining chars
     */
    private static int removeWhitespace(char[] data) {
        if (data == null)
            return 0;

        // Compacts in place by moving kept characters to the front; entries past the returned
        // length are stale and must not be read.
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i]))
                data[newSize++] = data[i];
        }
        return newSize;
    }

    /**
     * encode data to base64 string
     *
     * @param data byte array to encode
     * @return string
     */
    public static String encode(byte[] data) {
        if (data == null)
            return null;

        // Bits per 3-byte group, so modulus is 0, 8 or 16 leftover bits.
        int modulusLen = 24;

        int dataSize = data.length * 8;
        if (dataSize == 0) {
            return "";
        }

        int modulus = dataSize % modulusLen;
        int fullBlocks = dataSize / modulusLen;
        int dataBlockSize = fullBlocks;

        if (modulus != 0) {
            dataBlockSize++;
        }
        // Four characters for each full or partial group; 4 bytes are 32 bits, giving 1 full group
        // and 1 partial one, so 8 characters.
        int blocks = dataBlockSize * 4;
        char[] chars = new char[blocks];

        int idx = 0;
        int i = 0;

        // Splits 24 bits into four 6-bit indexes. For "Man" (77, 97, 110) the indexes are 19, 22,
        // 5 and 46, giving "TWFu".
        for (i = 0; i < fullBlocks; i++) {
            byte a = data[idx++];
            byte b = data[idx++];
            byte c = data[idx++];

            byte bHigh = (byte) (b & 0x0f);
            byte aLowO2 = (byte) (a & 0x03);

            // Shifting a negative byte copies its sign bit into the high bits, and the XOR masks
            // clear them, so each index stays within 0..63. For example, a = -1 gives a >> 2 = -1,
            // and XOR 0xc0 then yields 0x3F, which is 63.
            int sign = a & 0x80;
            byte high6bitA = sign == 0 ? (byte) (a >> 2) : (byte) (a >> 2 ^ 0xc0);
            sign = b & 0x80;
            byte high4bitB = sign == 0 ? (byte) (b >> 4) : (byte) (b >> 4 ^ 0xf0);
            sign = c & 0x80;
            byte high2bitC = sign == 0 ? (byte) (c >> 6) : (byte) (c >> 6 ^ 0xfc);

            chars[i * 4] = encodeTable[high6bitA];
            chars[i * 4 + 1] = encodeTable[high4bitB | aLowO2 << 4];
            chars[i * 4 + 2] = encodeTable[high2bitC | bHigh << 2];
            chars[i * 4 + 3] = encodeTable[c & 0x3f];
        }
        // i becomes the output position where the tail group starts.
        i = i * 4;

        // One leftover byte gives two characters plus "=="; byte 77 encodes as "TQ==".
        if (modulus == 8) {
            byte d0 = data[idx];
            byte lowBits = (byte) (d0 & 0x03);

            int sign = d0 & 0x80;
            byte hDo = sign == 0 ? (byte) (d0 >> 2) : (byte) (d0 >> 2 ^ 0xc0);

            chars[i++] = encodeTable[hDo];
            chars[i++] = encodeTable[lowBits << 4];
            chars[i++] = padChar;
            chars[i++] = padChar;
        } else if (modulus == 16) {
            // Two leftover bytes give three characters plus one "="; "Ma" (77, 97) encodes as
            // "TWE=".
            byte d1 = data[idx++];
            byte d2 = data[idx];

            byte d2Low = (byte) (d2 & 0x0f);
            byte d1Low = (byte) (d1 & 0x03);

            int sign = d1 & 0x80;
            byte dh1 = sign == 0 ? (byte) (d1 >> 2) : (byte) (d1 >> 2 ^ 0xc0);
            sign = d2 & 0x80;
            byte dh2 = sign == 0 ? (byte) (d2 >> 4) : (byte) (d2 >> 4 ^ 0xf0);

            chars[i++] = encodeTable[dh1];
            chars[i++] = encodeTable[d1Low << 4 | dh2];
            chars[i++] = encodeTable[d2Low << 2];
            chars[i++] = padChar;
        }
        return new String(chars);
    }

    /**
     * decode base64 string to byte array
     *
     * @param content base64 text
     * @return result data, or null if the text is not valid base64
     */
    public static byte[] decode(String content) {
        if (content == null)
            return null;

        byte[] data = null;
        char[] chars = content.toCharArray();
        // Whitespace is removed before the length check, so wrapped or indented input still
        // decodes.
        int len = removeWhitespace(chars);

        // data is still null here, so input whose length is not a multiple of 4 returns null.
        if (len % 4 != 0)
            return data;

        int dblocks = len / 4;
        // Empty or all-whitespace input decodes to an empty array.
        if (dblocks == 0) {
            return new byte[0];
        }

        // Sized for three bytes per quartet; padded endings copy into a shorter array instead.
        data = new byte[(dblocks) * 3];
        int idx = 0;
        int b4idx = 0;
        // Every quartet except the last must be four alphabet characters, since padding may appear
        // only at the end.
        for (; b4idx < dblocks - 1; b4idx++) {
            char A = chars[idx++];
            char B = chars[idx++];
            char C = chars[idx++];
            char D = chars[idx++];
            if (!isBase64Char(A) || !isBase64Char(B) || !isBase64Char(C) || !isBase64Char(D)) {
                return null;
            }
            byte b1 = decodeTable[A];
            byte b2 = decodeTable[B];
            byte b3 = decodeTable[C];
            byte b4 = decodeTable[D];
            // Rebuilds the 24 bits; indexes 19, 22, 5 and 46 yield 77, 97 and 110.
            data[b4idx * 3] = (byte) (b1 << 2 | b2 >> 4);
            data[b4idx * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
            data[b4idx * 3 + 2] = (byte) (b3 << 6 | b4);
        }

        // In the last quartet the first two characters must always be alphabet characters.
        char A = chars[idx++];
        char B = chars[idx++];
        if (!isBase64Char(A) || !isBase64Char(B)) {
            return null;
        }
        byte b1 = decodeTable[A];
        byte b2 = decodeTable[B];

        char C = chars[idx++];
        char D = chars[idx++];
        // With no padding the last quartet fills the final three bytes and the full array is
        // returned.
        if (isBase64Char(C) && isBase64Char(D)) {
            byte b3 = decodeTable[C];
            byte b4 = decodeTable[D];
            data[b4idx * 3] = (byte) (b1 << 2 | b2 >> 4);
            data[b4idx * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
            data[b4idx * 3 + 2] = (byte) (b3 << 6 | b4);
        } else if (isPad(C) && isPad(D)) {
            // "==" means one byte, and the second character's low 4 bits are unused and must be
            // zero. "TQ==" (Q=16) gives [77], while "TR==" returns null.
            if ((b2 & 0x0f) == 0) {
                byte[] tmp = new byte[b4idx * 3 + 1];
                System.arraycopy(data, 0, tmp, 0, 3 * b4idx);
                tmp[b4idx * 3] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else {
                return null;
            }
        } else if (isBase64Char(C) && isPad(D)) {
            byte b3 = decodeTable[C];
            // "X=" means two bytes, and the third character's low 2 bits must be zero. "TWE="
            // (E=4) gives [77, 97].
            if ((b3 & 0x03) == 0) {
                byte[] tmp = new byte[b4idx * 3 + 2];
                System.arraycopy(data, 0, tmp, 0, 3 * b4idx);
                tmp[b4idx * 3] = (byte) (b1 << 2 | b2 >> 4);
                tmp[b4idx * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
                return tmp;
            } else {
                return null;
            }
        } else {
            return null;
        }
        return data;
    }
}
