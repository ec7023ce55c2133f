/*
 * Defines the backend contract for device installations: create one for a token and return its id,
 * or refresh an existing one.
 */
package com.teltario.push.parse;

import android.content.Context;

public interface InstallationApi {
    boolean updateInstallation(Context context, String installationId, String deviceToken) throws Exception;

    String createInstallation(Context context, String deviceToken) throws Exception;
}
