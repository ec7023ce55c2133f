/*
 * Adds no keys, so only APP_ID and APP_PASSWORD from the base constructor can be set; setParameter
 * refuses any other key with a warning.
 */
package com.uservoice.uservoicesdk.ekm;

public class GetLanguagesQueryParameters extends QueryParameters {
}
