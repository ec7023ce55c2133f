package com.uservoice.uservoicesdk.bean;

/**
 * The admin response to a suggestion.
 */
public class Response extends Comment {
}
