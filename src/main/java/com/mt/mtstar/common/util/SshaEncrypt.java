package com.mt.mtstar.common.util;

import java.util.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/** Content digests of imported records; equal contents give equal digests (no random salt). */
public final class SshaEncrypt {
    private static final SshaEncrypt INSTANCE = new SshaEncrypt();

    private SshaEncrypt() {}

    public static SshaEncrypt getInstance() {
        return INSTANCE;
    }

    /** Base64 of the SHA-1 of the UTF-8 text. */
    public String createDigest(String text) {
        // SHA-1 gives 20 bytes, so the digest is always 28 Base64 characters.
        return Base64.getEncoder().encodeToString(DigestUtils.sha1(text));
    }
}
