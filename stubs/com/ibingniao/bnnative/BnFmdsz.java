// Stand-in for the native text encoding of the protocol (com.ibingniao.bnnative.BnFmdsz): our own
// small reversible encoding. textEncode gives base64url(key) + "." + base64url(text XOR key);
// textDecode reverses it without being given the key.
package com.ibingniao.bnnative;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BnFmdsz {

    public String textEncode(Context context, String text, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(k) + "."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8), k));
    }

    /**
     * @return the plain text, "" when text is not in this encoding
     */
    public String textDecode(Context context, String text) {
        try {
            int dot = text.indexOf('.');
            byte[] k = Base64.getUrlDecoder().decode(text.substring(0, dot));
            return new String(mix(Base64.getUrlDecoder().decode(text.substring(dot + 1)), k), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

    private static byte[] mix(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ (key.length == 0 ? 0x5a : key[i % key.length]) ^ (i * 31));
        }
        return out;
    }
}
