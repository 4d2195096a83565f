package store.baniyas.stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HS256 JSON Web Tokens holding the user id in {@code sub} and the expiry in {@code exp} (epoch
 * seconds), the claim the app's JwtHelper reads, plus the HMAC-SHA256 the server also uses for
 * payment signatures.
 */
final class Jwt {
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    private static final String HEADER = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");

    private Jwt() {
    }

    static String sign(String subject, long expEpochSeconds, byte[] secret) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", subject);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("exp", expEpochSeconds);
        String unsigned = HEADER + "." + encode(claims.toString());
        return unsigned + "." + ENCODER.encodeToString(hmacSha256(secret, unsigned));
    }

    /** Returns the token's subject, or null when it is malformed, wrongly signed or expired. */
    static String verify(String token, byte[] secret) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) return null;
        try {
            JsonObject header = JsonParser.parseString(decode(parts[0])).getAsJsonObject();
            if (!header.has("alg") || !"HS256".equals(header.get("alg").getAsString())) return null;
            String expected = ENCODER.encodeToString(hmacSha256(secret, parts[0] + "." + parts[1]));
            // Compared as text: decoding first would accept other spellings of the same bytes.
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                    parts[2].getBytes(StandardCharsets.US_ASCII))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(decode(parts[1])).getAsJsonObject();
            if (!claims.has("exp") || !claims.has("sub")) return null;
            if (claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) return null;
            return claims.get("sub").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] hmacSha256(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return ENCODER.encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }
}
