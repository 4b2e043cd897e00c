/*
 * Stand-in for the sign-in service and the licence server at the environment URL, for runs and
 * tests on this machine. It signs in one user (OAuth authorization code with PKCE), serves its
 * signing key, issues tokens, and as licence server always refuses: it never issues a licence.
 *
 * Start: java stubs/LicenseServer.java PORT [EMAIL]   (binds 127.0.0.1:PORT)
 * Each request is logged on standard error.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LicenseServer {

    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long TOKEN_LIFETIME = 3600;

    private final KeyPair keyPair;
    private final String kid;
    private final String email;
    /** One-time codes: code to {client_id, redirect_uri, code_challenge, nonce}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Tokens it issued: access token or refresh token to the user's e-mail. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    LicenseServer(String email) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
        this.kid = randomId(8);
        this.email = email;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        LicenseServer stub = new LicenseServer(args.length > 1 ? args[1] : "user@example.com");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.err.println("LicenseServer listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.err.println(method + " " + path + (query == null ? "" : "?" + query));
        try {
            if (path.equals("/")) {
                send(exchange, 200, "text/plain", "ok");
            } else if (method.equals("GET") && path.endsWith("/user/oauth20/authz")) {
                authorize(exchange, parseForm(query));
            } else if (method.equals("GET") && path.equals("/.well-known/jwks.json")) {
                RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
                send(exchange, 200, "application/json", "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"" + kid
                        + "\",\"e\":\"" + unsigned(key.getPublicExponent()) + "\",\"n\":\"" + unsigned(key.getModulus()) + "\"}]}");
            } else if (method.equals("POST") && path.equals("/user/oauth20/token")) {
                token(exchange, parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (method.equals("POST") && path.equals("/authz/.jwt")) {
                if (authorized(exchange)) {
                    String feature = query == null ? "" : query.split("&")[0];
                    Map<String, Object> claims = new LinkedHashMap<>();
                    claims.put("iss", issuer(exchange));
                    claims.put("iat", Instant.now().getEpochSecond());
                    claims.put(feature + "_errorCode", "noLicenseFound");
                    send(exchange, 200, "application/jwt", sign(claims));
                }
            } else if (method.equals("POST") && path.equals("/authz/.json")) {
                if (authorized(exchange)) {
                    send(exchange, 404, "application/json", "{\"error\":\"noLicenseFound\"}");
                }
            } else if (method.equals("GET") && path.endsWith("/user/oauth20/signout")) {
                accessTokens.clear();
                refreshTokens.clear();
                send(exchange, 200, "text/html", "<html><body><p>You are signed out.</p></body></html>");
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"notFound\"}");
            }
        } catch (Exception e) {
            System.err.println("  failed: " + e);
            send(exchange, 500, "application/json", "{\"error\":\"serverError\"}");
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirectUri = params.get("redirect_uri");
        if (redirectUri == null) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_request\"}");
            return;
        }
        String state = URLEncoder.encode(params.getOrDefault("state", ""), StandardCharsets.UTF_8);
        String location;
        if (!"code".equals(params.get("response_type")) || !"S256".equals(params.get("code_challenge_method"))) {
            location = redirectUri + "?error=invalid_request&state=" + state;
        } else {
            String code = randomId(16);
            codes.put(code, new String[] { params.get("client_id"), redirectUri, params.get("code_challenge"), params.get("nonce") });
            location = redirectUri + "?code=" + code + "&state=" + state;
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String clientId = form.get("client_id");
        String nonce = null;
        String user = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            String[] grant = form.get("code") == null ? null : codes.remove(form.get("code"));
            String verifier = form.get("code_verifier");
            if (grant != null && grant[0].equals(clientId) && grant[1].equals(form.get("redirect_uri")) && verifier != null
                    && B64URL.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))).equals(grant[2])) {
                user = email;
                nonce = grant[3];
            }
        } else if ("refresh_token".equals(form.get("grant_type")) && form.get("refresh_token") != null) {
            user = refreshTokens.get(form.get("refresh_token"));
        }
        if (user == null || clientId == null) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = Instant.now().getEpochSecond();
        String accessToken = randomId(24);
        String refreshToken = randomId(24);
        accessTokens.put(accessToken, user);
        refreshTokens.put(refreshToken, user);
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", issuer(exchange));
        claims.put("aud", clientId);
        claims.put("email", user);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        claims.put("iat", now);
        claims.put("exp", now + TOKEN_LIFETIME);
        send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken
                + "\",\"expires_in\":" + TOKEN_LIFETIME + ",\"issued_at\":" + now + ",\"id_token\":\"" + sign(claims) + "\"}");
    }

    /** Answers 401 unless the bearer token is one that it issued. */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ") && accessTokens.containsKey(header.substring(7))) {
            return true;
        }
        send(exchange, 401, "application/json", "{\"error\":\"notAuthorized\"}");
        return false;
    }

    private static String issuer(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    /** An RS256 JWT over the claims, whose values are strings or numbers. */
    private String sign(Map<String, Object> claims) throws Exception {
        StringBuilder payload = new StringBuilder("{");
        for (Map.Entry<String, Object> claim : claims.entrySet()) {
            if (payload.length() > 1) {
                payload.append(',');
            }
            payload.append(quote(claim.getKey())).append(':');
            payload.append(claim.getValue() instanceof Number ? claim.getValue().toString() : quote(String.valueOf(claim.getValue())));
        }
        payload.append('}');
        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + kid + "\"}";
        String signingInput = B64URL.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + B64URL.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + B64URL.encodeToString(signature.sign());
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Base64url of the number's big-endian bytes without the sign byte. */
    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        byte[] magnitude = new byte[bytes.length - start];
        System.arraycopy(bytes, start, magnitude, 0, magnitude.length);
        return B64URL.encodeToString(magnitude);
    }

    /** Letters and digits only, as the client's loopback listener reads codes. */
    private static String randomId(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, random));
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println("  -> " + status);
    }
}
