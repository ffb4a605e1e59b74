package com.selnelin.mreehbataxi;

/**
 * The "client" object of TestClientResponse; no screen reads one.
 */
public class TestClientDetail {
}
