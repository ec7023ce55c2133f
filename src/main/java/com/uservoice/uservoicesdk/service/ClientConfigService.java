/*
 * Loads the client configuration, publishes it through UserVoice.setClientConfig, then passes it
 * to the caller's callback, which may be null. The static UserVoiceApiConfig key and secret pick
 * the endpoint: if either is non-empty, getConfig is requested. If both are empty,
 * getDefaultConfig is requested, and the returned key and secret are also stored as
 * UserVoiceApiConfig.TOKEN. Default-site requests go to a network client and a client built with
 * the cache flag, each created lazily and reused. The site/key/secret form builds a fresh network
 * client on every call and uses only that one.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ClientConfigApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserVoiceApiConfig;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClientConfigService extends BaseService {

    /**
     * Both are created on first use and kept. The error handler in place at that moment is the one
     * each client holds from then on.
     */
    private ClientConfigApi clientConfigApi;
    private ClientConfigApi cacheClientConfigApi;

    public ClientConfigService(Context context) {
        super(context);
    }

    /**
     * Both clients receive the same wrapper, so setClientConfig and the caller's callback can run
     * once per client response. A failure is only forwarded and leaves the current config
     * untouched.
     */
    public void getClientConfig(final Callback<ClientConfig> callback) {
        // Either value being non-empty selects the keyed config. For example, an empty KEY with a
        // non-empty SECRET still takes this branch.
        if (!TextUtils.isEmpty(UserVoiceApiConfig.KEY) || !TextUtils.isEmpty(UserVoiceApiConfig.SECRET)) {

            Callback<ClientConfig> configCallback = new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig config, Response response) {
                    UserVoice.setClientConfig(config);
                    if (callback != null) {
                        callback.success(config, response);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (callback != null) {
                        callback.failure(retrofitError);
                    }
                }
            };

            getService().getConfig(configCallback);
            getCacheService().getConfig(configCallback);

        } else { //Without key and secret the default config is read and its key and secret become the token
            Callback<ClientConfig> defaultConfigCallback = new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig config, Response response) {
                    // TOKEN is assigned before setClientConfig and before the caller is notified,
                    // so code in the caller's success handler already reads the new token.
                    UserVoiceApiConfig.TOKEN = new Token(config.getKey(), config.getSecret());
                    UserVoice.setClientConfig(config);
                    if (callback != null) {
                        callback.success(config, response);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (callback != null) {
                        callback.failure(retrofitError);
                    }
                }
            };

            getService().getDefaultConfig(defaultConfigCallback);
            getCacheService().getDefaultConfig(defaultConfigCallback);
        }
    }

    /**
     * Same branches as getClientConfig. Here the network request gets a callback that ignores both
     * outcomes, so only the cache-flag client's result sets the config and token and reaches the
     * caller.
     */
    public void getClientConfigFromCache(final Callback<ClientConfig> callback) {
        if (!TextUtils.isEmpty(UserVoiceApiConfig.KEY) || !TextUtils.isEmpty(UserVoiceApiConfig.SECRET)) {

            Callback<ClientConfig> configCallback = new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig config, Response response) {
                    UserVoice.setClientConfig(config);
                    if (callback != null) {
                        callback.success(config, response);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (callback != null) {
                        callback.failure(retrofitError);
                    }
                }
            };

            // The request is still sent, but both outcomes are discarded. Neither setClientConfig
            // nor the caller runs from this response.
            getService().getConfig(new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig clientConfig, Response response) {
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });

            getCacheService().getConfig(configCallback);

        } else { // Without key and secret the default config is read and its key and secret become the token
            Callback<ClientConfig> defaultConfigCallback = new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig config, Response response) {
                    UserVoiceApiConfig.TOKEN = new Token(config.getKey(), config.getSecret());
                    UserVoice.setClientConfig(config);
                    if (callback != null) {
                        callback.success(config, response);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (callback != null) {
                        callback.failure(retrofitError);
                    }
                }
            };

            getService().getDefaultConfig(new Callback<ClientConfig>() {
                @Override
                public void success(ClientConfig clientConfig, Response response) {
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
            getCacheService().getDefaultConfig(defaultConfigCallback);
        }
    }

    /**
     * Ignores UserVoiceApiConfig KEY, SECRET and TOKEN, and never writes TOKEN. It sends getConfig
     * once through a fresh client for the given site and makes no cache-flag request.
     */
    public void getClientConfig(String site, String key, String secret, final Callback<ClientConfig> callback) {
        Callback<ClientConfig> configCallback = new Callback<ClientConfig>() {
            @Override
            public void success(ClientConfig config, Response response) {
                UserVoice.setClientConfig(config);
                if (callback != null) {
                    callback.success(config, response);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null) {
                    callback.failure(retrofitError);
                }
            }
        };
        getService(site, key, secret).getConfig(configCallback);
    }

    /**
     * Lazily created and reused. Unlike ArticleService there is no switch here choosing a NoCF
     * variant.
     */
    private ClientConfigApi getService() {
        if (clientConfigApi == null) {
            clientConfigApi = ServiceGenerator
                .createService(getContext(), false, ClientConfigApi.class, getErrorHandler());
        }
        return clientConfigApi;
    }

    private ClientConfigApi getCacheService() {
        if (cacheClientConfigApi == null) {
            cacheClientConfigApi = ServiceGenerator
                .createService(getContext(), true, ClientConfigApi.class, getErrorHandler());
        }
        return cacheClientConfigApi;
    }

    /**
     * Not stored; each call builds a new client for the given site, key and secret.
     */
    private ClientConfigApi getService(String site, String key, String secret) {
        return ServiceGenerator
            .createService(getContext(), site, key, secret, false, ClientConfigApi.class, getErrorHandler());
    }

}
