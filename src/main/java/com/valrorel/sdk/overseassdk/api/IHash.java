/*
 * Hashes a string with MD5 or SHA-256 and returns the digest as a string.
 */
package com.valrorel.sdk.overseassdk.api;

public interface IHash {
    public String md5(String data);
    public String sha256(String data);
}
