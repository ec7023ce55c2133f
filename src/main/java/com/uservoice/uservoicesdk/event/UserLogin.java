/*
 * Has no fields; instances carry nothing but their type.
 */
package com.uservoice.uservoicesdk.event;

public class UserLogin {
}
