/*
 * Builds Retrofit services for the feedback APIs: every createService and createNoCFService
 * variant ends in create. create sets the endpoint, a converter that strips a single root key
 * before Gson reads the answer, a client that OAuth-signs requests and caches GET answers on disk,
 * and an error handler. The converter and client are built anew for each service; only the Gson
 * instance, with its date format and the instant-answer deserializer, is shared.
 */
package com.uservoice.uservoicesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.BaseModel;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.SimpleHttpRequest;
import oauth.signpost.signature.QueryStringSigningStrategy;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class ServiceGenerator {

    private static final String TAG = ServiceGenerator.class.getSimpleName();

    private static final Gson GSON = new GsonBuilder().setDateFormat(BaseModel.DATE_FORMAT)
            .registerTypeAdapter(ListInstantAnswers.class, new ListInstantAnswers.Deserializer()).create();

    public static <S> S createService(Context context, boolean useCache, Class<S> serviceClass,
            ErrorHandler errorHandler) {
        return create(context, UserVoiceZenUIApiConfig.API_URL, null, null, useCache, serviceClass,
                errorHandler);
    }

    /**
     * No consumer is passed, so sign falls back to the key from UserVoiceApiConfig and adds this
     * access token.
     */
    public static <S> S createService(Context context, boolean useCache, Class<S> serviceClass, Token accessToken) {
        return create(context, UserVoiceZenUIApiConfig.API_URL, null, accessToken, useCache, serviceClass,
                null);
    }

    public static <S> S createService(Context context, String site, String key, String secret, boolean useCache,
            Class<S> serviceClass, ErrorHandler errorHandler) {
        return create(context, site, new Token(key, secret), null, useCache, serviceClass, errorHandler);
    }

    /**
     * Takes the same path as createService with the same arguments.
     */
    public static <S> S createNoCFService(Context context, boolean useCache, Class<S> serviceClass,
            ErrorHandler errorHandler) {
        return createService(context, useCache, serviceClass, errorHandler);
    }

    public static <S> S createNoCFService(Context context, String site, String key, String secret,
            boolean useCache, Class<S> serviceClass, ErrorHandler errorHandler) {
        return createService(context, site, key, secret, useCache, serviceClass, errorHandler);
    }

    private static <S> S create(Context context, String site, Token consumer, Token accessToken,
            boolean useCache, Class<S> serviceClass, ErrorHandler errorHandler) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(site)
                .setConverter(new RootConverter())
                .setClient(new SigningClient(context, consumer, accessToken, useCache));
        // A caller's handler wins; otherwise the SDK-wide default is used, and if that is null
        // too, Retrofit keeps its own.
        ErrorHandler handler = errorHandler != null ? errorHandler : UserVoice.getDefaultErrorHandler();
        if (handler != null) {
            builder.setErrorHandler(handler);
        }
        return builder.build().create(serviceClass);
    }

    /**
     * Typed answers come under one root key ({"forum": {...}}); it is taken away before Gson reads them.
     */
    static class RootConverter implements Converter {
        private final GsonConverter converter = new GsonConverter(GSON);

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                JsonElement json = JsonParser.parseReader(new InputStreamReader(body.in(), "UTF-8"));
                // Unwraps only when the target is not JsonElement and the answer is an object with
                // exactly one key whose value is an object: {"forum":{"id":1}} becomes {"id":1},
                // while {"articles":[...]} or {"a":1,"b":2} are read as they are.
                if (type != JsonElement.class && json.isJsonObject() && json.getAsJsonObject().size() == 1) {
                    JsonElement root = json.getAsJsonObject().entrySet().iterator().next().getValue();
                    if (root.isJsonObject()) {
                        json = root;
                    }
                }
                return GSON.fromJson(json, type);
            } catch (IOException | RuntimeException e) {
                // Gson's parse errors are RuntimeExceptions, so both kinds reach Retrofit as a
                // ConversionException.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Request bodies are written by plain Gson, without adding a root key.
            return converter.toBody(object);
        }
    }

    /**
     * Signs each request with OAuth 1.0a (consumer: the given key, else UserVoiceApiConfig), and keeps the GET
     * answers on disk: the cache client answers from there with an empty reason, the network on a miss.
     */
    static class SigningClient implements Client {
        private final Client network = new UrlConnectionClient();
        private final File cacheDir;
        private final Token consumer;
        private final Token accessToken;
        private final boolean useCache;

        SigningClient(Context context, Token consumer, Token accessToken, boolean useCache) {
            this.cacheDir = new File(context.getCacheDir(), "uservoice");
            this.consumer = consumer;
            this.accessToken = accessToken;
            this.useCache = useCache;
        }

        @Override
        public Response execute(Request request) throws IOException {
            boolean get = "GET".equals(request.getMethod());
            // The cache key is the MD5 of the unsigned URL; the signed URL carries a fresh nonce
            // and timestamp each time, so it would never match.
            File cached = new File(cacheDir, md5(request.getUrl()));
            // useCache only decides whether the disk is read; a successful GET is written to the
            // cache either way.
            if (useCache && get && cached.exists()) {
                // A cached answer has status 200, an empty reason and no headers, which is how it
                // differs from a network answer.
                return new Response(request.getUrl(), 200, "", new ArrayList<Header>(),
                        new TypedByteArray("application/json", read(new FileInputStream(cached))));
            }
            // Headers and body are passed on; only the URL is swapped for the signed one.
            Response response = network.execute(new Request(request.getMethod(), sign(request.getUrl()),
                    request.getHeaders(), request.getBody()));
            // an error answer may come without a body (a null stream)
            InputStream in = response.getBody() == null ? null : response.getBody().in();
            // The body is read fully here, since the stream can be consumed only once and is
            // needed both for the cache and for the returned Response.
            byte[] body = in == null ? new byte[0] : read(in);
            if (get && response.getStatus() == 200) {
                // written aside, then moved in: the cache client never reads a half-written answer
                cacheDir.mkdirs();
                File partial = File.createTempFile(cached.getName(), null, cacheDir);
                OutputStream out = new FileOutputStream(partial);
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                partial.renameTo(cached);
            }
            // The answer is rebuilt around the buffered bytes; the mime type is null when the
            // network gave no body.
            return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                    new TypedByteArray(response.getBody() == null ? null : response.getBody().mimeType(), body));
        }

        /**
         * Uses the given consumer, else UserVoiceApiConfig's KEY and SECRET when KEY is set, else
         * its TOKEN; with no key, or a key whose token is empty, the URL is sent unsigned.
         */
        private String sign(String url) throws IOException {
            Token key = consumer;
            if (key == null) {
                key = !TextUtils.isEmpty(UserVoiceApiConfig.KEY)
                        ? new Token(UserVoiceApiConfig.KEY, UserVoiceApiConfig.SECRET) : UserVoiceApiConfig.TOKEN;
            }
            if (key == null || TextUtils.isEmpty(key.getOauthToken())) {
                return url;
            }
            OAuthConsumer oauth = new DefaultOAuthConsumer(key.getOauthToken(), key.getOauthTokenSecret());
            // The query-string strategy puts the oauth_ parameters and the signature into the URL
            // itself rather than into a header, so the returned URL is all that changes.
            oauth.setSigningStrategy(new QueryStringSigningStrategy());
            if (accessToken != null) {
                oauth.setTokenWithSecret(accessToken.getOauthToken(), accessToken.getOauthTokenSecret());
            }
            try {
                return oauth.sign(new SimpleHttpRequest(url)).getRequestUrl();
            } catch (Exception e) {
                LogUtils.w(TAG, "signing failed", e);
                // Wrapped as an IOException, so Retrofit treats a signing failure like a network
                // failure.
                throw new IOException(e);
            }
        }

        private static String md5(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                // %032x pads leading zeros, so every name is 32 hex digits; a digest whose first
                // byte is 0x0a still gives a name starting with "0a".
                return String.format("%032x", new BigInteger(1, digest));
            } catch (Exception e) {
                // If MD5 or UTF-8 is unavailable, the file name falls back to the URL's hash code.
                return String.valueOf(text.hashCode());
            }
        }

        /**
         * Reads in 4 KB chunks and closes the stream even when reading fails.
         */
        private static byte[] read(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
