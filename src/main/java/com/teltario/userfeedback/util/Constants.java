package com.teltario.userfeedback.util;

public class Constants {
    public static final boolean DEBUG = false;
}
