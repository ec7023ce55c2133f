package com.teltario.push.backend;

import android.content.Context;

/**
 * Asus Messgae backend interface
 */
public interface PushBackend {

    /**
     * Make register message backend, and return status
     *
     * @return http status
     */
    int register(Context context, String token);


    /**
     * Make update message backend, and return status
     *
     * @return http status
     */
    int update(Context context, String token);

}
