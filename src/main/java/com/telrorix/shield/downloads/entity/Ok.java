package com.telrorix.shield.downloads.entity;

/**
 * The value an operation emits when it succeeded and has nothing else to give.
 */
public class Ok {
}
