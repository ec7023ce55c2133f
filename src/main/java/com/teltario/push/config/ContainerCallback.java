/*
 * Lets lookups queued before the config container loads be resumed or failed.
 */
package com.teltario.push.config;

interface ContainerCallback {
    void onSuccess();

    void onFailure();
}
